/*
 * Wires the client's shared services: the local SQLite database, an online/offline API state flow,
 * and the space frontend service. Subclasses supply the session store, user management, key
 * storage and the two persisting backends. The space frontend service pairs those backends with a
 * two-tier metadata cache, an in-memory database in front of the on-disk one. The cache's
 * authorizer takes its access policies from the current session.
 */
package quarivia.context

import java.security.*
import kotlinx.coroutines.flow.MutableStateFlow
import quarivia.context.config.ApplicationProperties
import quarivia.core.space.backend.api.SpaceBackend
import quarivia.core.space.content.SpaceContentBackend
import quarivia.core.space.frontend.SpaceFrontendService
import quarivia.core.space.keystore.SpaceKeyStore
import quarivia.core.util.rpc.ApiState
import quarivia.idp.authorizer.Authorizer
import quarivia.idp.session.*
import quarivia.storage.keymanagement.JvmKeyWrapping
import quarivia.storage.keymanagement.keystorage.LocalSpaceKeyStore
import quarivia.storage.metadata.*

abstract class AppContext(appDataFolder: AppDataFolder) {
    val applicationProperties = ApplicationProperties(appDataFolder)

    // Opened lazily. Constructing Database also creates its tables in quarivia.db inside the app
    // data folder.
    val db: Database by lazy { Database("jdbc:sqlite:${appDataFolder.dir.resolve("quarivia.db")}") }

    val apiStateEventBus = MutableStateFlow(ApiState.OFFLINE)

    // The abstract backends and sessionStore are read only inside this lazy block, so a subclass
    // has set them before first use.
    val spaceFrontendService: SpaceFrontendService by lazy {
        val metadataCache = TierdMetadataCache(DbMetadataCache(Database("jdbc:sqlite::memory:")), DbMetadataCache(db)) {
            Authorizer(sessionStore.getSession().accessPolicies)
        }
        SpaceFrontendService(persistingSpaceBackend, persistingSpaceContentBackend, metadataCache)
    }

    abstract val sessionStore: SessionStore
    abstract val userManagement: UserMgmtFrontend<PublicKey, PrivateKey>
    abstract val keyStorage: SpaceKeyStore
    abstract val persistingSpaceBackend: SpaceBackend
    abstract val persistingSpaceContentBackend: SpaceContentBackend

    protected val credentialStore = applicationProperties

    protected val keyWrapping = JvmKeyWrapping()

    protected val localKeyStorage = LocalSpaceKeyStore()

    // The returned lambda delays login until SessionStore first asks for a session.
    protected fun sessionStoreFunction(userManagement: UserMgmtFrontend<PublicKey, PrivateKey>): suspend () -> Session =
        { userManagement.login() }

    protected fun apiStateHandler(bus: MutableStateFlow<ApiState>): (ApiState) -> Unit = { bus.value = it }
}
