/*
 * Forwards calls to a real RPC service and records each method name in call order, for tests to
 * inspect.
 */
package quarivia.core.jvm.util.rpc

import quarivia.core.util.rpc.*

class SpyRpcService(private val delegate: BaseRpcService) : RpcService {
    val calls = mutableListOf<String>()

    override suspend fun call(method: String, body: String, authenticated: Boolean): String {
        calls += method
        return delegate.call(method, body, authenticated)
    }
}
