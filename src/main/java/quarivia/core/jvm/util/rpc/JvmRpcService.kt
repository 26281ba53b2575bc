/*
 * Sends backend RPC calls as HTTP POSTs through the JDK HttpClient. Headers, authentication and
 * online state are handled by BaseRpcService.
 */
package quarivia.core.jvm.util.rpc

import java.net.URI
import java.net.http.*
import quarivia.core.util.rpc.*

class JvmRpcService(
    apiEndpoint: String,
    userAgent: String,
    jwtTokenFlow: suspend () -> String,
    stateHandler: (ApiState) -> Unit
) : BaseRpcService(apiEndpoint, userAgent, jwtTokenFlow, stateHandler) {
    private val client = HttpClient.newHttpClient()

    override suspend fun post(url: String, headers: List<String>, body: String): Pair<Int, String> {
        val request = HttpRequest.newBuilder(URI.create(url)).headers(*headers.toTypedArray()).POST(HttpRequest.BodyPublishers.ofString(body))
        // send blocks the calling thread until the response arrives. An IOException from it
        // reaches BaseRpcService, which marks the API offline.
        val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        return response.statusCode() to response.body()
    }
}
