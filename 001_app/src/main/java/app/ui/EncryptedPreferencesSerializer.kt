/*
 * Stores DataStore preferences encrypted on disk: writeTo serializes with the stock
 * PreferencesSerializer into a memory buffer, then writes keyCipher's encryption of those bytes.
 * readFrom reverses this by decrypting the whole stored byte array and handing the plaintext back
 * to PreferencesSerializer. Both directions depend on keyCipher being able to reach its key.
 */
package app.ui

import ai.garvozo.data.KeyVaultUnavailableException
import androidx.datastore.core.okio.OkioSerializer
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import java.io.IOException

class EncryptedPreferencesSerializer(
    private val keyCipher: EncryptedKeyVault,
) : OkioSerializer<Preferences> {

    override val defaultValue: Preferences = PreferencesSerializer.defaultValue

    override suspend fun readFrom(source: BufferedSource): Preferences {
        val bytes = source.readByteArray()
        // An empty stored file yields the default preferences without calling decrypt.
        if (bytes.isEmpty()) return defaultValue

        // Bytes that fail to decrypt for any other reason are parsed as they are.
        val decrypted = try {
            keyCipher.decrypt(bytes)
        } catch (e: KeyVaultUnavailableException) {
            // Turning this into an IOException makes the read fail instead of parsing bytes that
            // are still encrypted.
            throw IOException("settings unreadable: OS key vault unavailable", e)
        } catch (e: Exception) {
            bytes
        }

        return PreferencesSerializer.readFrom(okio.Buffer().also { it.write(decrypted) })
    }

    override suspend fun writeTo(t: Preferences, sink: BufferedSink) {
        // The serialized form is collected in full first, because encrypt takes a complete byte
        // array rather than a stream.
        val builder = okio.Buffer()
        PreferencesSerializer.writeTo(t, builder)
        val ddata = builder.readByteArray()

        val encrypted = keyCipher.encrypt(ddata)
        sink.write(encrypted)
    }
}
