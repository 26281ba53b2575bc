/*
 * Gives the command line one shared app context, rooted in a .quarivia folder under the user's
 * home, and one sync-connection manager built on that context. Both are created on first use.
 */
package quarivia.client.cli

import java.nio.file.Path
import quarivia.context.*
import quarivia.sync.syncconnection.SyncConnectionManager

object CliUtils {
    val appContext: AppContext by lazy {
        CloudAppContext(AppDataFolder(Path.of(System.getProperty("user.home"), ".quarivia")))
    }

    val syncConnectionManager by lazy {
        SyncConnectionManager(appContext.db, appContext.spaceFrontendService)
    }
}

suspend fun loadSyncConnections() = CliUtils.syncConnectionManager.list()

suspend fun loadSpaceLimits() = CliUtils.appContext.persistingSpaceBackend.getSpaceLimits()
