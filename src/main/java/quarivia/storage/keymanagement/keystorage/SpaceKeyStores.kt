/*
 * Declares a cloud key store, built from its backend, the credential properties and JDK key
 * wrapping, and a local key store that takes no arguments.
 */
package quarivia.storage.keymanagement.keystorage

import java.security.*
import quarivia.backend.cloud.CloudKeyStoreBackend
import quarivia.context.config.ApplicationProperties
import quarivia.core.keymanagement.KeyWrapping
import quarivia.core.space.keystore.SpaceKeyStore

class CloudSpaceKeyStore(
    backend: CloudKeyStoreBackend,
    credentialsStore: ApplicationProperties,
    keyWrapping: KeyWrapping<PublicKey, PrivateKey>
) : SpaceKeyStore

class LocalSpaceKeyStore : SpaceKeyStore
