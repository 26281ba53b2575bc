/*
 * Defines the picocli command tree: a root quarivia command with run and sync subcommands. sync
 * add links a local folder to a folder of a space, with SPACE_DIR defaulting to the root, and
 * prints the stored connection.
 */
package quarivia.client.cli

import java.nio.file.Path
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import picocli.CommandLine
import picocli.CommandLine.*

@Command(name = "quarivia", mixinStandardHelpOptions = true, subcommands = [RunCommand::class, SyncCommand::class])
class QuariviaCommand

@Command(name = "sync")
class SyncCommand {
    @Command(name = "add", description = ["Joins a local folder with a folder of a space"])
    fun add(
        @Parameters(paramLabel = "LOCAL_DIR") localDir: Path,
        @Parameters(paramLabel = "SPACE") space: String,
        @Parameters(paramLabel = "SPACE_DIR", arity = "0..1", defaultValue = "/") spaceDir: String
    ) {
        println(runBlocking { CliUtils.syncConnectionManager.add(localDir, space, spaceDir) })
    }
}

/**
 * The exit code that picocli returns becomes the process exit status.
 */
fun main(args: Array<String>): Unit = exitProcess(CommandLine(QuariviaCommand()).execute(*args))
