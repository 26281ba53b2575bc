/*
 * Holds the commit, timestamp and app version strings of a build.
 */
package quarivia.core.util

data class BuildInfo(val commit: String, val timestamp: String, val appVersion: String)
