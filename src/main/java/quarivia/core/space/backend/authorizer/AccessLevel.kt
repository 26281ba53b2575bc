package quarivia.core.space.backend.authorizer

/**
 * Defines the kind of access users have to the space.
 */
enum class AccessLevel(val owner: Int) {
  /**
   * compareTo and ordinal follow declaration order, so PUBLIC sorts before PRIVATE, independent of
   * owner.
   */
  PUBLIC(10),
  PRIVATE(40),
}
