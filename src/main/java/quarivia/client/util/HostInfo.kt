/*
 * Builds a user-agent string that names the CLI and the host operating system.
 */
package quarivia.client.util

object HostInfo {
    fun getUserAgent(): String = "quarivia-cli (${System.getProperty("os.name")})"
}
