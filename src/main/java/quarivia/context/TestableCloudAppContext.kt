/*
 * Test-only cloud context whose RPC service is a spy around a freshly created one, and which
 * refuses to be built against the prod stack.
 */
package quarivia.context

import java.nio.file.Path

import quarivia.core.jvm.util.rpc.SpyRpcService

class TestableCloudAppContext private constructor(appDataFolder: AppDataFolder) :
    CloudAppContext(
        appDataFolder = appDataFolder
    ) {
    /**
     * Wraps a freshly created service.
     */
    public override val rpcService: SpyRpcService by lazy {
        SpyRpcService(createRpcService())
    }

    init {
        // The base constructor has already run here, so stack_name comes from the loaded
        // properties.
        if (applicationProperties.stackName == "prod") {
            throw IllegalStateException("testing against prod is not allowed")
        }
    }

    companion object {
        fun create(appDir: Path) = TestableCloudAppContext(AppDataFolder(appDir))
    }
}
