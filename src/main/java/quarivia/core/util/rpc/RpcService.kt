/*
 * Defines the RPC call contract and a base class that adds the user-agent and bearer headers,
 * posts to endpoint/method, and reports online or offline state.
 */
package quarivia.core.util.rpc

import java.io.IOException

enum class ApiState { ONLINE, OFFLINE }

interface RpcService {
    suspend fun call(method: String, body: String, authenticated: Boolean = true): String
}

abstract class BaseRpcService(
    private val apiEndpoint: String,
    private val userAgent: String,
    private val jwtTokenFlow: suspend () -> String,
    private val stateHandler: (ApiState) -> Unit
) : RpcService {
    protected abstract suspend fun post(url: String, headers: List<String>, body: String): Pair<Int, String>

    override suspend fun call(method: String, body: String, authenticated: Boolean): String {
        // Headers are flat name, value pairs. The token is fetched only for authenticated calls.
        val headers = listOf("User-Agent", userAgent) + if (authenticated) listOf("Authorization", "Bearer ${jwtTokenFlow()}") else listOf()
        val (status, answer) = try {
            post("$apiEndpoint/$method", headers, body)
        } catch (e: IOException) {
            stateHandler(ApiState.OFFLINE)
            throw e
        }
        // Any HTTP answer, even an error status, counts as online. Only a transport IOException
        // marks the API offline.
        stateHandler(ApiState.ONLINE)
        if (status != 200) throw IOException("Backend call '$method' failed with HTTP status $status")
        return answer
    }
}
