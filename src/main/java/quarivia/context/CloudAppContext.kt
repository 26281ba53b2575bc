/*
 * Wires the cloud-backed services of the application context. One RPC service is shared by the
 * user-management backend, the key-store backend and the space backend. Space content goes through
 * an S3 backend whose credentials come from the user-management backend. Every member is a lazy
 * property, so each is built at most once per context, on first access. The chain sessionStore,
 * userManagement, userMgmtBackend, rpcService loops back to sessionStore through the JWT lambda,
 * so construction terminates only as long as that lambda is not invoked while the chain is being
 * built.
 */
package quarivia.context

import java.security.PrivateKey
import java.security.PublicKey

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import quarivia.backend.aws.AwsCredentialsService
import quarivia.backend.cloud.CloudKeyStoreBackend
import quarivia.backend.http.JvmS3SpaceContentBackend
import quarivia.client.util.HostInfo
import quarivia.core.jvm.util.rpc.JvmRpcService
import quarivia.core.space.backend.SpaceBackendRpcClient
import quarivia.core.space.backend.api.SpaceBackend
import quarivia.core.space.content.SpaceContentBackend
import quarivia.core.space.keystore.CachedSpaceKeyStore
import quarivia.core.space.keystore.SpaceKeyStore
import quarivia.core.user.backend.UserMgmtBackendRpcClient
import quarivia.core.util.rpc.RpcService
import quarivia.idp.session.SessionStore
import quarivia.idp.session.UserMgmtFrontend
import quarivia.storage.keymanagement.JvmKeyFactory
import quarivia.storage.keymanagement.JvmKeyWrapping
import quarivia.storage.keymanagement.JvmPasswordHasher
import quarivia.storage.keymanagement.keystorage.CloudSpaceKeyStore

open class CloudAppContext internal constructor(
    appDataFolder: AppDataFolder
) : AppContext(appDataFolder) {
    private val log: Logger = LoggerFactory.getLogger(this.javaClass)

    override val sessionStore: SessionStore by lazy {
        SessionStore(
            sessionStoreFunction = sessionStoreFunction(userManagement)
        )
    }

    /**
     * Open and protected so a subclass can replace or wrap it. Every RPC-based member reads this
     * property, so an override reaches all of them.
     */
    protected open val rpcService: RpcService by lazy {
        createRpcService()
    }

    override val userManagement: UserMgmtFrontend<PublicKey, PrivateKey> by lazy {
        UserMgmtFrontend(
            credentialsStore = credentialStore,
            userMgmtBackend = userMgmtBackend,
            keyFactory = JvmKeyFactory(),
            keyWrapping = keyWrapping,
            passwordHasher = JvmPasswordHasher()
        )
    }

    override val keyStorage: SpaceKeyStore by lazy {
        val cloudKeyStorage = CloudSpaceKeyStore(
            backend = CloudKeyStoreBackend(rpcService),
            credentialsStore = credentialStore,
            keyWrapping = JvmKeyWrapping()
        )

        // Remote keys are fronted by a cache that uses localKeyStorage from the base context.
        CachedSpaceKeyStore(
            remote = cloudKeyStorage,
            localKeyStore = localKeyStorage
        )
    }

    private val userMgmtBackend by lazy {
        UserMgmtBackendRpcClient(
            rpcService = rpcService
        )
    }

    private val awsCredentialsService by lazy {
        AwsCredentialsService(userMgmtBackend)
    }

    override val persistingSpaceBackend: SpaceBackend by lazy {
        SpaceBackendRpcClient(
            rpcService = rpcService
        )
    }

    override val persistingSpaceContentBackend: SpaceContentBackend by lazy {
        JvmS3SpaceContentBackend(
            awsCredentialsService = awsCredentialsService
        )
    }

    /**
     * Builds a new service on every call. The rpcService property calls it once, and an override
     * can call it to wrap a fresh instance.
     */
    protected open fun createRpcService(): JvmRpcService = JvmRpcService(
        apiEndpoint = applicationProperties.backendApiEndpoint,
        userAgent = HostInfo.getUserAgent(),
        jwtTokenFlow = {
            sessionStore.getSession().jwtToken
        },
        stateHandler = apiStateHandler(apiStateEventBus)
    )

    /**
     * Only plain values are logged here, so none of the lazy members above is built by
     * construction.
     */
    init {
        log.debug("Creating app context, using app data folder {}", appDataFolder.dir)

        log.debug("Using backend ${applicationProperties.backendApiEndpoint} (stack: ${applicationProperties.stackName})")
    }
}
