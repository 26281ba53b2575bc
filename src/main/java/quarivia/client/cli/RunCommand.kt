/*
 * Picocli subcommand that loads every configured sync connection and creates and enables one
 * SyncEngine per connection. It then blocks the calling thread indefinitely so the engines keep
 * running. With no connections it prints a hint and returns at once.
 */
package quarivia.client.cli

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.runBlocking

import picocli.CommandLine.Command
import picocli.CommandLine.Option

import quarivia.sync.SyncEngine

@Command(
    name = "run", description = ["Starts continues synchronization jobs for the configured sync connections in foreground"]
)
class RunCommand : Runnable {
    @Suppress("unused")
    @Option(names = ["-h", "--help"], usageHelp = true)
    var helpRequested: Boolean = false

    override fun run() {
        val syncCons = runBlocking { loadSyncConnections() }
        if (syncCons.isNotEmpty()) {
            for (syncCon in syncCons) {
                // loadSpaceLimits is called again for each connection, blocking until it returns.
                val syncEngine = SyncEngine(
                    db = CliUtils.appContext.db,
                    spaceFrontendService = CliUtils.appContext.spaceFrontendService,
                    syncConfiguration = syncCon,
                    spaceLimits = runBlocking { loadSpaceLimits() }
                )
                // Enabling is the only step taken per engine, and no reference to the engine is
                // kept after the loop.
                syncEngine.enabled = true
            }

            // wait forever
            CountDownLatch(1).await()
        } else {
            println("No sync connections exist - there is nothing to do. Please call 'quarivia sync add'")
        }
    }
}
