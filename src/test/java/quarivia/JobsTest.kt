/*
 * Exercises the CLI, properties, JSON, the tiered metadata cache and the sync engine against
 * TestableCloudAppContext instances, each in its own temporary folder. Every instance uses a fresh
 * login built from nanoTime, so accounts do not collide. add() links a new temporary docs folder
 * to the space docs at /docs/.
 */
package quarivia

import java.io.*
import kotlin.io.path.*
import kotlin.test.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.*
import kotlinx.serialization.json.Json
import quarivia.client.cli.RunCommand
import quarivia.context.*
import quarivia.context.config.ApplicationProperties
import quarivia.core.space.backend.api.Space
import quarivia.core.space.backend.api.integration.*
import quarivia.core.space.model.*
import quarivia.idp.authorizer.Authorizer
import quarivia.idp.session.AccessPolicy
import quarivia.storage.metadata.*
import quarivia.sync.*
import quarivia.sync.SyncEngineEvent.Kind
import quarivia.sync.syncconnection.*

class JobsTest {
    private val login = "user-${System.nanoTime()}"

    private fun context(seed: String = "seed") = TestableCloudAppContext.create(createTempDirectory()).apply {
        applicationProperties.setLogin(login)
        applicationProperties.setLocalProperty("seed", seed)
    }

    private fun TestableCloudAppContext.add() = runBlocking {
        SyncConnectionManager(db, spaceFrontendService).add(createTempDirectory() / "docs", "docs", "/docs/")
    }

    @Test
    fun runWithoutConnectionsTellsToAddOne() {
        // An empty temporary home folder holds no sync connections, so the run must print the hint
        // to add one.
        System.setProperty("user.home", createTempDirectory().toString())
        val (stdout, out) = System.out to ByteArrayOutputStream()
        System.setOut(PrintStream(out))
        RunCommand().run()
        System.setOut(stdout)
        assertContains(out.toString(), "quarivia sync add")
    }

    @Test
    fun localPropertiesOverrideBundledOnesAndProdIsRefused() {
        val dir = createTempDirectory()
        val properties = ApplicationProperties(AppDataFolder(dir))
        properties.setLogin("ann")
        properties.setLocalProperty("stack_name", "prod")
        // A local stack_name of prod makes context creation throw. After it is removed, the
        // bundled value local shows through.
        assertFailsWith<IllegalStateException> { TestableCloudAppContext.create(dir) }
        properties.removeLocalProperty("stack_name")
        assertEquals("local", properties.stackName)
        assertEquals("ann", properties.login)
    }

    @Test
    fun getOrCreateJsonBothWaysNeedsSpaceName() {
        assertEquals("a", Json.decodeFromString<SpaceGetOrCreateRequest>(SpaceGetOrCreateRequest("a").toJson()).spaceName)
        assertEquals(Space(7, "a"), Json.decodeFromString<SpaceGetOrCreateResponse>(SpaceGetOrCreateResponse(Space(7, "a")).toJson()).space)
        assertFails { Json.decodeFromString<SpaceGetOrCreateRequest>("{}") }
    }

    @Test
    fun onlyPublicSpacesPersistAndReadsFallBack() = runBlocking {
        val (volatile, persistent) = List(2) { DbMetadataCache(Database("jdbc:sqlite::memory:")) }
        val cache = TierdMetadataCache(volatile, persistent) { Authorizer(listOf(AccessPolicy(1, 10, 40))) }
        val (dir, file) = DirectoryMetadata(2, "d", "/") to FileMetadata(1, "f", "/x", 1)
        cache.storeMetadata(1, listOf(), listOf(file))
        cache.storeMetadata(2, listOf(dir), listOf())
        // The Elvis chain makes the assertion require both that space 1's file is absent from the
        // volatile tier and that space 2's directory is absent from the persistent tier. Reads
        // through the tiered cache must still find both.
        assertNull(volatile.getFileOrNull(1, "f") ?: persistent.getDirectoryOrNull(2, "d"))
        assertEquals(file, cache.getFileOrNull(1, "f"))
        assertEquals(dir, cache.getDirectoryOrNull(2, "d"))
        cache.clear()
        assertNull(cache.getFileOrNull(1, "f") ?: cache.getDirectoryOrNull(2, "d"))
    }

    @Test
    fun filesTravelBothWaysLocalChangesWinWrongSeedFails() = runBlocking<Unit> {
        val (a, b) = List(2) { context() }
        val (conA, conB) = a.add() to b.add()
        suspend fun sync(context: TestableCloudAppContext, con: SyncConnection) =
            SyncEngine(context.db, {}, context.spaceFrontendService, con, SpaceLimits(5)).sync()
        val (fileA, fileB) = conA.localDir / "sub/x" to conB.localDir / "sub/x"
        fileA.createParentDirectories().writeText("one")
        (conA.localDir / "big").writeText("123456")
        sync(a, conA)
        sync(b, conB)
        assertEquals("one", fileB.readText())
        fileB.writeText("two")
        sync(b, conB)
        sync(a, conA)
        assertEquals("two", fileA.readText())
        // Both sides edit. A uploads "A" first. Then B's local hash differs from its recorded hash
        // of "two", so B uploads instead of downloading and keeps "B".
        fileA.writeText("A")
        fileB.writeText("B")
        sync(a, conA)
        sync(b, conB)
        assertEquals("B", fileB.readText())
        // big exceeded the limit on A, so it never reached the space or B.
        assertFalse((conB.localDir / "big").exists())
        assertContains(a.rpcService.calls, "space/putFile")
        // The same login with a different seed must not be able to sync, and the failure surfaces
        // as IOException.
        assertFailsWith<IOException> { sync(context("other"), conA) }
    }

    @Test
    fun managerKeepsOneEngineAndPassesItsEvents() = runBlocking {
        val a = context()
        val con = a.add()
        val manager = SyncEngineManager(a.db, a.spaceFrontendService)
        val engine = manager.getOrCreate(con)
        assertSame(engine, manager.getOrCreate(con))
        (con.localDir / "new").writeText("new")
        // Enabling inside onSubscription starts the loop only after the collector listens, so the
        // first upload event cannot be missed. The timeout bounds the wait.
        val event = withTimeout(9000) { manager.events.onSubscription { engine.enabled = true }.first() }
        // Disabling cancels the background loop so that it does not outlive the test.
        engine.enabled = false
        assertEquals(SyncEngineManager.Event(con.id, SyncEngineEvent(Kind.UPLOADED, "new")), event)
    }
}
