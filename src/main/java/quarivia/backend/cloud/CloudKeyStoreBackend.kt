/*
 * Declares a backend type that is built from an RPC service and has no members of its own.
 */
package quarivia.backend.cloud

import quarivia.core.util.rpc.RpcService

class CloudKeyStoreBackend(rpcService: RpcService)
