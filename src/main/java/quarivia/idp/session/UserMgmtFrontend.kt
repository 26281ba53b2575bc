/*
 * Turns the stored login and seed into a session through the user-management backend.
 */
package quarivia.idp.session

import quarivia.context.config.ApplicationProperties
import quarivia.core.keymanagement.*
import quarivia.core.user.backend.UserMgmtBackendRpcClient

class UserMgmtFrontend<PK, SK>(
    private val credentialsStore: ApplicationProperties,
    private val userMgmtBackend: UserMgmtBackendRpcClient,
    keyFactory: KeyFactory<PK, SK>,
    keyWrapping: KeyWrapping<PK, SK>,
    passwordHasher: PasswordHasher
) {
    /**
     * If login or seed is unset, throws IllegalStateException naming the missing property before
     * any network call.
     */
    suspend fun login(): Session = userMgmtBackend.login(
        credentialsStore.login ?: error("Set 'login' in application.properties"),
        credentialsStore.seed ?: error("Set 'seed' in application.properties")
    )
}
