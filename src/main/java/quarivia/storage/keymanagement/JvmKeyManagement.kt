/*
 * Binds the key-handling interfaces to the JDK PublicKey and PrivateKey types, with no members.
 */
package quarivia.storage.keymanagement

import java.security.PrivateKey
import java.security.PublicKey
import quarivia.core.keymanagement.*

class JvmKeyFactory : KeyFactory<PublicKey, PrivateKey>

class JvmKeyWrapping : KeyWrapping<PublicKey, PrivateKey>

class JvmPasswordHasher : PasswordHasher
