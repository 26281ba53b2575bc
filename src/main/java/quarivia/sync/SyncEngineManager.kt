/*
 * Keeps one SyncEngine per sync connection id, built on first request and reused afterwards, and
 * merges every engine's events into one shared flow tagged with that id.
 */
package quarivia.sync

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.runBlocking
import quarivia.context.Database
import quarivia.core.space.frontend.SpaceFrontendService
import quarivia.core.space.model.SpaceLimits
import quarivia.sync.syncconnection.SyncConnection

class SyncEngineManager(
    val db: Database,
    val spaceFrontendService: SpaceFrontendService
) {
    data class Event(
        val syncConId: Int,
        val syncEngineEvent: SyncEngineEvent
    )

    private val engines = ConcurrentHashMap<Int, SyncEngine>()

    /**
     * With no replay or buffer, an event emitted while nobody collects is dropped; otherwise emit
     * waits until every collector has taken it.
     */
    private val eventBus = MutableSharedFlow<Event>()
    val events: SharedFlow<Event> = eventBus.asSharedFlow()

    fun getOrCreate(syncConnection: SyncConnection): SyncEngine =
        engines.getOrPut(syncConnection.id) {
            createSyncEngine(syncConnection)
        }

    fun list(): List<Pair<Int, SyncEngine>> = engines.toList()

    private fun createSyncEngine(syncConnection: SyncConnection): SyncEngine =
        SyncEngine(
            db = db,
            eventListener = { syncEngineEvent ->
                runBlocking { eventBus.emit(Event(syncConnection.id, syncEngineEvent)) }
            },
            spaceFrontendService = spaceFrontendService,
            syncConfiguration = syncConnection,
            spaceLimits = SpaceLimits.default
        )
}
