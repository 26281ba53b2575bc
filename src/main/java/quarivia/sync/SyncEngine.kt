/*
 * Keeps a local folder and a folder of a space in step by comparing content hashes. Each pass
 * lists the space and walks the local tree. For every relative path it compares the local hash,
 * the space hash, and the hash recorded in sync_state after the previous sync, then uploads,
 * downloads or only records. Setting enabled starts or stops a background loop that repeats the
 * pass every five seconds and reports outcomes as events.
 */
package quarivia.sync

import kotlin.io.path.*
import kotlinx.coroutines.*
import org.slf4j.LoggerFactory
import quarivia.context.Database
import quarivia.core.space.frontend.*
import quarivia.core.space.model.SpaceLimits
import quarivia.sync.SyncEngineEvent.Kind
import quarivia.sync.syncconnection.SyncConnection

class SyncEngine(
    private val db: Database,
    private val eventListener: (SyncEngineEvent) -> Unit = {},
    private val spaceFrontendService: SpaceFrontendService,
    private val syncConfiguration: SyncConnection,
    private val spaceLimits: SpaceLimits
) {
    private val log = LoggerFactory.getLogger(javaClass)

    private var job: Job? = null

    var enabled = false
        set(value) {
            field = value
            job?.cancel()
            // Any running loop is cancelled first, so each engine has at most one loop.
            job = if (!value) null else CoroutineScope(Dispatchers.IO).launch {
                while (true) {
                    // A failed pass is reported and retried after the delay. Cancellation is not
                    // reported.
                    runCatching { sync() }.onFailure { if (it !is CancellationException) emit(Kind.FAILED, it.toString()) }
                    delay(5000)
                }
            }
        }

    private fun emit(kind: Kind, detail: String) {
        val event = SyncEngineEvent(kind, detail)
        log.info("Sync connection {}: {}", syncConfiguration.id, event)
        eventListener(event)
    }

    /** L: local hash, R: space hash, S: hash at the last sync. Deletions are not synced. */
    suspend fun sync() {
        val con = syncConfiguration
        val tx = spaceFrontendService.startTransaction(con.spaceId)
        // "/docs/" and "/docs" both give "/docs/". Only space files under that folder match, and
        // their map keys become relative paths.
        val prefix = con.spaceDir.trimEnd('/') + "/"
        val remote = tx.listFiles().filter { it.path.startsWith(prefix) }.associateBy { it.path.removePrefix(prefix) }
        val local = con.localDir.walk().filter { it.isRegularFile() }.map { it.relativeTo(con.localDir).invariantSeparatorsPathString }
        for (path in (local + remote.keys).toSet()) {
            val file = con.localDir / path
            val bytes = if (file.isRegularFile()) file.readBytes() else null
            val l = bytes?.let { sha256Hex(it) }
            val r = remote[path]
            val s = db.query("SELECT hash FROM sync_state WHERE sync_con_id = ? AND path = ?", con.id, path) { it.getString(1) }
            when {
                // A local edit since the last sync (L differs from S) wins and is uploaded even if
                // the space changed too. An unchanged or missing local file takes the space copy.
                // A local file absent from the space with L equal to S stays untouched.
                r != null && l == r.hash -> record(path, r.hash)
                // An oversized file is not recorded, so it is reported again on every pass while
                // it stays unchanged.
                bytes != null && l != s.firstOrNull() -> if (bytes.size > spaceLimits.maxFileSize) {
                    emit(Kind.TOO_LARGE, path)
                } else {
                    record(path, tx.putFile(prefix + path, bytes).hash)
                    emit(Kind.UPLOADED, path)
                }
                r != null -> {
                    file.createParentDirectories().writeBytes(tx.readFile(r))
                    record(path, r.hash)
                    emit(Kind.DOWNLOADED, path)
                }
            }
        }
    }

    private fun record(path: String, hash: String) =
        db.execute("INSERT OR REPLACE INTO sync_state VALUES (?, ?, ?)", syncConfiguration.id, path, hash)
}
