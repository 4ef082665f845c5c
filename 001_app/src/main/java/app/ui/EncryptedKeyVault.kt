/*
 * Encrypts and decrypts bytes and text with one AES-GCM key that every call on the instance
 * shares. On first use the key is taken from textChannel as a Base64 raw key and decoded; if none
 * is returned, a new key is generated and its Base64 form is sent through textChannel. cachedKey
 * and encodedKey then keep the result for later calls.
 */
package app.ui

import dev.whyoleg.cryptography.CryptographyProvider
import dev.whyoleg.cryptography.algorithms.AES
import kotlin.io.encoding.Base64
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EncryptedKeyVault(private val textChannel: TextChannel) {
    private val cryptographyProvider: CryptographyProvider = CryptographyProvider.Default
    private val keyMutex = Mutex()
    @Volatile
    private var cachedKey: AES.GCM.Key? = null
    @Volatile
    private var encodedKey: String? = null

    private suspend fun loadOrCreateKey(): AES.GCM.Key {
        // This check runs without the lock, and the same check runs again under keyMutex, so two
        // first callers cannot both generate and send a key.
        cachedKey?.let { return@loadOrCreateKey it }
        keyMutex.withLock {
            cachedKey?.let { return@loadOrCreateKey it }
        val key = cryptographyProvider.get(AES.GCM)
        val keyBytes = textChannel.poll()
        return if (keyBytes != null) {
                encodedKey = keyBytes
                key
                    .keyDecoder()
                    .decodeFromByteArray(AES.Key.Format.RAW, Base64.decode(keyBytes))
            } else {
                val generatedKey =
                    key
                        .keyGenerator()
                        .generateKey()
                val rawKey =
                    Base64.encode(generatedKey.encodeToByteArray(AES.Key.Format.RAW))
                // The Base64 of the RAW encoding is what the poll branch decodes, so a key sent
                // here can be read back in the same format.
                textChannel.send(rawKey)
                encodedKey = rawKey
                generatedKey
            }.also {
                cachedKey = it
            }
        }
    }

    suspend fun getEncodedKey(): String {
        loadOrCreateKey()
        // Both branches of loadOrCreateKey set encodedKey before the key is cached, so it has a
        // value once that call returns.
        return encodedKey!!
    }

    suspend fun encryptText(text: String): ByteArray = encrypt(text.encodeToByteArray())

    suspend fun encrypt(plaintext: ByteArray): ByteArray {
        val aesKey = loadOrCreateKey()
        val aesCipher = aesKey.cipher()
        return aesCipher.encrypt(plaintext)
    }

    /**
     * This only reverses output that encrypt produced with the same key; a different key gives a
     * failure, not wrong text.
     */
    suspend fun decrypt(ciphertext: ByteArray): ByteArray {
        val aesKey = loadOrCreateKey()
        val aesCipher = aesKey.cipher()
        return aesCipher.decrypt(ciphertext)
    }

    suspend fun decryptToString(ciphertext: ByteArray): String =
        decrypt(ciphertext).decodeToString()
}
