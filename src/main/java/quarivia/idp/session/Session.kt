/*
 * Holds a JWT and access policies. SessionStore calls its function once and reuses the session
 * after a successful result.
 */
package quarivia.idp.session

import kotlinx.serialization.Serializable

@Serializable
data class Session(val jwtToken: String, val accessPolicies: List<AccessPolicy>)

class SessionStore(
    private val sessionStoreFunction: suspend () -> Session
) {
    private var session: Session? = null

    suspend fun getSession(): Session = session ?: sessionStoreFunction().also { session = it }
}
