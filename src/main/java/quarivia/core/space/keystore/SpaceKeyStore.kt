/*
 * Declares a key-store type and a cached variant built from a remote store and a local store.
 */
package quarivia.core.space.keystore

interface SpaceKeyStore

class CachedSpaceKeyStore(remote: SpaceKeyStore, localKeyStore: SpaceKeyStore) : SpaceKeyStore
