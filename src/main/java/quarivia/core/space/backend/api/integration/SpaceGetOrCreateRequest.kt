package quarivia.core.space.backend.api.integration

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The generated serializer() backs toJson; decoding fails when spaceName is absent, since it has
 * no default.
 */
@Serializable
class SpaceGetOrCreateRequest(
  val spaceName: String // The space-name (REQUIRED)
) {
  // Serializes the message to a JSON String
  fun toJson(): String = Json.encodeToString(serializer(), this)
}
