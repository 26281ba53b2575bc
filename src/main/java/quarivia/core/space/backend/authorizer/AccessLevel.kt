package quarivia.core.space.backend.authorizer

/**
 * Defines the kind of access users have to the space.
 */
enum class AccessLevel(val level: Int) {
  /**
   * compareTo and ordinal follow declaration order, so PUBLIC sorts before PRIVATE, independent of
   * level.
   */
  PUBLIC(10),
  PRIVATE(40),
}
