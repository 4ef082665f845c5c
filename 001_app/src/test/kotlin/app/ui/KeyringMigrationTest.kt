/*
 * Where no Secret Service answers, checks that a key written by LocalFileKeyStore into a temporary
 * directory is reported as LOCAL_FILE. Moving it to the keyring must fail and leave the file key
 * in place.
 */
package app.ui

import ai.garvozo.data.LibSecretKeyring
import java.nio.file.Files
import org.junit.jupiter.api.Assumptions.assumeFalse
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KeyringMigrationTest {
    @Test
    fun withoutAReachableKeyringTheFileKeyStaysAndMovingItFails() {
        // Only where no Secret Service answers: elsewhere the move would write to the real keyring.
        assumeFalse(LibSecretKeyring.isServiceReachable())
        val dir = Files.createTempDirectory("keyring").toFile()
        LocalFileKeyStore(dir).send("file-key")

        assertEquals(KeyStorageMode.LOCAL_FILE, VaultFactory.getVaultLocation(dir))
        assertFalse(VaultFactory.migrateToKeyring(dir))
        assertTrue(LocalFileKeyStore(dir).hasKey())
        dir.deleteRecursively()
    }
}
