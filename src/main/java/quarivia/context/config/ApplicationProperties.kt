/*
 * Merges properties from three sources into one read-only map: the bundled defaults resource, an
 * application.properties file in the app data folder, and a bundled application.local.properties.
 * Later sources override earlier keys. The map is loaded on construction and reloaded after each
 * write. Writes touch only the file in the app data folder, so a key that is also set in the
 * bundled local resource keeps that resource's value after a reload.
 */
package quarivia.context.config

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.Properties

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import quarivia.context.AppDataFolder

class ApplicationProperties(
    private val appDataFolder: AppDataFolder
) {
    private val log: Logger = LoggerFactory.getLogger(this.javaClass)

    private var applicationProperties: Map<String, String>

    init {
        applicationProperties = loadApplicationProperties()
    }

    /**
     * Required keys use !!, so a missing key throws NullPointerException when it is read, not at
     * load time.
     */
    val backendApiEndpoint: String
        get() = applicationProperties["backend_api_endpoint"]!!

    val stackName: String
        get() = applicationProperties["stack_name"]!!

    val login: String?
        get() = applicationProperties["login"]

    fun setLogin(value: String) = setLocalProperty("login", value)

    val seed: String?
        get() = applicationProperties["seed"]

    val websiteDomain: String
        get() = applicationProperties["website_domain"]!!

    private val localPropertiesFile: Path
        get() = appDataFolder.dir.resolve("application.properties").toAbsolutePath()

    private fun reload() {
        applicationProperties = loadApplicationProperties()
    }

    fun removeLocalProperty(key: String) {
        log.debug("Removing property '$key'")

        val localPropsFile = localPropertiesFile
        // If the file is absent nothing is written, but the map is still reloaded.
        if (Files.exists(localPropsFile)) {
            val props = Properties()
            Files.newInputStream(localPropsFile).use { props.load(it) }
            props.remove(key)
            Files.newBufferedWriter(localPropsFile).use { props.store(it, "") }
        }

        reload()
    }

    fun setLocalProperty(key: String, value: String) {
        log.debug("Setting local property '$key'")

        val localPropsFile = localPropertiesFile
        val props = Properties()
        if (Files.exists(localPropsFile)) {
            Files.newInputStream(localPropsFile).use { props.load(it) }
        }
        props.setProperty(key, value)
        // The whole file is rewritten from the Properties just loaded, so other keys survive and
        // only this key changes.
        Files.newBufferedWriter(localPropsFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
            .use { props.store(it, "") }
        reload()
    }

    private fun loadApplicationProperties(): Map<String, String> {
        val props = Properties()

        log.debug("Loading default application properties")
        // A missing resource yields null and is skipped, leaving no defaults.
        javaClass.getResourceAsStream("/application.properties")?.use { props.load(it) } // default props

        val localPropsFile = localPropertiesFile
        if (Files.exists(localPropsFile)) {
            log.debug("Loading application properties from $localPropsFile")
            Files.newInputStream(localPropsFile).use { props.load(it) }
        }

        javaClass.getResourceAsStream("/application.local.properties")?.use {
            log.debug("Loading application properties from bundled application.local.properties")
            props.load(it)
        }

        // Properties is typed with Any keys and values, but load only produces String pairs, which
        // the unchecked cast relies on.
        @Suppress("UNCHECKED_CAST")
        return props.toMap() as Map<String, String>
    }
}
