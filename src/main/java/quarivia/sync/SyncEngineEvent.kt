/*
 * Describes one sync outcome: its kind and a path or an error text.
 */
package quarivia.sync

data class SyncEngineEvent(val kind: Kind, val detail: String) {
    enum class Kind { UPLOADED, DOWNLOADED, TOO_LARGE, FAILED }
}
