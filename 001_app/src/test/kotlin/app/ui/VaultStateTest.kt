/*
 * Checks the key-vault startup rules against a temp directory. It covers when a file key store
 * counts as usable or lost, and when it may stand in for the OS keyring. It also checks that
 * building the dependency container creates no files, and how quarantining renames the data files.
 */
package app.ui

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class VaultStateTest {
    private val dir: File = Files.createTempDirectory("vault").toFile()

    @Test
    fun `the file vault is usable with its key, lost without it once data exists`() {
        val store = LocalFileKeyStore(dir)
        val db = File(dir, "garvozo_local.db")
        // With neither a key nor a database file the vault is Usable. Once a database exists
        // without a key it is Lost, and storing a key through send makes it Usable again.
        assertEquals(OsKeyVault.VaultState.Usable, VaultFactory.computeVaultState(store, db))
        db.writeText("x")
        assertEquals(OsKeyVault.VaultState.Lost, VaultFactory.computeVaultState(store, db))
        store.send("a2V5")
        assertEquals(OsKeyVault.VaultState.Usable, VaultFactory.computeVaultState(store, db))
    }

    @Test
    fun `the file store stands in only for a keyring that is unreachable and never held the key`() {
        // Of the three combinations, only an unreachable keyring that was never initialized allows
        // the file store.
        assertTrue(VaultFactory.shouldUseLocalFileStore(keyringReachable = false, keyringInitialized = false))
        assertFalse(VaultFactory.shouldUseLocalFileStore(keyringReachable = false, keyringInitialized = true))
        assertFalse(VaultFactory.shouldUseLocalFileStore(keyringReachable = true, keyringInitialized = false))
    }

    @Test
    fun `starting the container opens neither the key nor the local store before the vault check`() {
        val home = System.getProperty("user.home")
        // user.home is pointed at the temp directory so that AppDirs resolves the config directory
        // inside it. The finally block stops Koin and restores the property, so later tests start
        // clean.
        System.setProperty("user.home", dir.path)
        try {
            startKoin { modules(getModule()) }
            // An empty listing shows that creating the modules opened no key and created no
            // database.
            assertEquals(emptyList(), AppDirs.getConfigDir().list()!!.toList())
        } finally {
            stopKoin()
            System.setProperty("user.home", home)
        }
    }

    @Test
    fun `starting fresh moves the data files aside and forgets the keyring marker`() {
        listOf("garvozo_local.db", "garvozo_session.v1.enc", "settings.preferences_pb", ".vault_initialized", "other.txt")
            .forEach { File(dir, it).writeText("x") }
        assertTrue(OsKeyVault(dir).quarantineVault())
        val names = dir.list()!!.toList()
        // Of the five files, exactly three names must contain .unreadable-, the .vault_initialized
        // marker must be gone and other.txt must be left as it was.
        assertEquals(3, names.count { it.contains(".unreadable-") })
        assertFalse(".vault_initialized" in names)
        assertTrue("other.txt" in names)
    }
}
