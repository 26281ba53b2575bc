/*
 * Lists four error constants without data; ordinal follows declaration order.
 */
package quarivia.core.space.backend.authorizer

enum class AuthorizationError {
  BAD_ROOT,
  BAD_OWNER,
  NO_READ_ACCESS,
  NO_WRITE_ACCESS,
}
