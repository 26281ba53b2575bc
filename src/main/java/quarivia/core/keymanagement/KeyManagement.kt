/*
 * Declares empty key-handling interfaces, typed by their public and secret key types.
 */
package quarivia.core.keymanagement

interface KeyFactory<PK, SK>

interface KeyWrapping<PK, SK>

interface PasswordHasher
