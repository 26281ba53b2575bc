/*
 * Exposes fixed build metadata (commit, timestamp, app version) as one top-level value.
 */
package quarivia

import quarivia.core.util.BuildInfo

val buildInfo = BuildInfo(
    commit = "05684010",
    timestamp = "2024-10-01T08:12:33Z",
    appVersion = "3.18"
)
