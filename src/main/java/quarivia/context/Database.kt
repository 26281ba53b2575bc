/*
 * Wraps one JDBC connection, creates the sync and metadata tables when opened, and runs
 * parameterized statements one at a time.
 */
package quarivia.context

import java.sql.*

class Database(url: String) {
    private val connection = DriverManager.getConnection(url)

    init {
        execute("CREATE TABLE IF NOT EXISTS sync_connection (id INTEGER PRIMARY KEY, local_dir TEXT, space_id INTEGER, space_dir TEXT)")
        execute("CREATE TABLE IF NOT EXISTS sync_state (sync_con_id INTEGER, path TEXT, hash TEXT, PRIMARY KEY (sync_con_id, path))")
        execute("CREATE TABLE IF NOT EXISTS metadata (space_id INTEGER, key TEXT, json TEXT, PRIMARY KEY (space_id, key))")
    }

    fun execute(sql: String, vararg params: Any?) {
        query(sql, *params) {}
    }

    // Serializes all use of the single connection. Parameters bind in order starting at JDBC index
    // 1.
    @Synchronized
    fun <T> query(sql: String, vararg params: Any?, map: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { statement ->
            params.forEachIndexed { i, param -> statement.setObject(i + 1, param) }
            // execute() returns false for updates, which produce no result set, so updates map to
            // an empty list.
            if (!statement.execute()) return emptyList()
            statement.resultSet.use { rs -> generateSequence { if (rs.next()) map(rs) else null }.toList() }
        }
}
