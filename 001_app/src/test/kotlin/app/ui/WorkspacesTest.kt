/*
 * Runs HistoryViewModel2's workspace actions against the fixture's stub server. It checks both the
 * view state and the workspace records kept on the server. serverNames reads those records under
 * the server state's lock, as does every direct touch of the stub user's sessions. The flow starts
 * with a free plan refusing creation. On PRO it then creates, renames, recolors, activates and
 * deletes a workspace, checking that its session moves.
 */
package app.ui

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class WorkspacesTest {
    private val f = AiToolsFixture()

    @AfterTest
    fun stop() = f.close()

    private fun serverNames() = synchronized(f.server.state) { f.stubUser.workspaces.values.map { it["name"] } }

    @Test
    fun `workspaces load, switch, and are managed only on a paid plan`() {
        val vm = f.koin.get<HistoryViewModel2>()
        val settings = f.koin.get<SettingsStore>()
        // A fresh account has exactly one workspace, which single enforces. Its id is written to
        // the activeWorkspaceId setting.
        val personal = awaitState(vm.state) { it.list.isNotEmpty() && it.activeId != null }.list.single()
        assertEquals(personal.id, runBlocking { settings.activeWorkspaceId.first() })

        // Free plan: creating does nothing.
        assertFalse(vm.state.value.canManage)
        // canManage is false, so the request is dropped and the server still lists only Personal.
        vm.handleAction(WorkspaceAction.Create("Clients", "#1E88E5"))
        assertEquals(listOf<Any?>("Personal"), serverNames())

        f.setPlan("PRO")
        awaitState(vm.state) { it.canManage }
        vm.handleAction(WorkspaceAction.Create("Clients", "#1E88E5"))
        val clients = awaitState(vm.state) { it.list.size == 2 }.list.first { it.name == "Clients" }
        vm.handleAction(WorkspaceAction.Rename(clients.id, "Customers"))
        awaitState(vm.state) { s -> s.list.any { it.name == "Customers" } }
        vm.handleAction(WorkspaceAction.UpdateColor(clients.id, "#43A047"))
        awaitState(vm.state) { s -> s.list.any { it.color == "#43A047" } }

        vm.handleAction(WorkspaceAction.SetActive(clients.id))
        awaitState(vm.state) { it.activeId == clients.id }
        assertEquals(clients.id, runBlocking { settings.activeWorkspaceId.first() })

        // Deleting the active one moves its sessions and makes the target active.
        synchronized(f.server.state) { f.stubUser.session("s1").workspaceId = clients.id }
        vm.handleAction(WorkspaceAction.BeginDelete(clients.id))
        // ConfirmDelete names the workspace that receives the sessions. Because the deleted
        // workspace was active, the target is expected to become active.
        vm.handleAction(WorkspaceAction.ConfirmDelete(personal.id))
        awaitState(vm.state) { it.list.size == 1 && it.activeId == personal.id }
        assertEquals(listOf<Any?>("Personal"), serverNames())
        assertEquals(personal.id, synchronized(f.server.state) { f.stubUser.sessions.getValue("s1").workspaceId })
    }
}
