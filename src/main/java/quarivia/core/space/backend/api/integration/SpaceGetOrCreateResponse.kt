package quarivia.core.space.backend.api.integration

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import quarivia.core.space.backend.api.Space

@Serializable
class SpaceGetOrCreateResponse(
  val space: Space
) {
  // Serializes the message to a JSON String
  fun toJson(): String = Json.encodeToString(serializer(), this)
}
