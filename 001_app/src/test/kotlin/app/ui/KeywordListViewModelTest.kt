/*
 * Drives KeywordListViewModel on a PRO fixture through creating, renaming and deleting lists and
 * keywords at the length limits, checking the server's copy after each change. A second test seeds
 * a list on the server and expects it at start, then expects it kept after a reload fails.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_keyword_too_long
import garvozo.composeapp.generated.resources.error_keywords_list_name_too_long
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class KeywordListViewModelTest {
    private val f = AiToolsFixture("PRO")

    @AfterTest
    fun stop() = f.close()

    /**
     * Pairs each list name with its keyword values in insertion order, read under the server state
     * lock.
     */
    private fun serverLists() = synchronized(f.server.state) { f.stubUser.keywordLists.values.map { it.first to it.second.values.toList() } }

    @Test
    fun `lists and keywords are created, renamed and removed, within the length limits`() {
        val vm = f.koin.get<KeywordListViewModel>()
        awaitState(vm.uiState) { !it.isLoading }

        // Thirty-one characters are refused and thirty are accepted below. The error is read at
        // once, so the length check happens before any request.
        vm.onEvent(KeywordListAction.CreateListAction("x".repeat(31)))
        assertEquals(ErrorMessage.Resource(Res.string.error_keywords_list_name_too_long), vm.uiState.value.snackbarMessage)
        vm.onEvent(KeywordListAction.ClearSnackbarAction)
        vm.onEvent(KeywordListAction.CreateListAction("Clients"))
        val listId = awaitState(vm.uiState) { it.lists.size == 1 && !it.isLoading }.selectedListId!!

        // Sixty-five characters are refused and sixty-four accepted, so the keyword limit is 64.
        vm.onEvent(KeywordListAction.AddKeywordAction(listId, "k".repeat(65)))
        assertEquals(ErrorMessage.Resource(Res.string.error_keyword_too_long), vm.uiState.value.snackbarMessage)
        vm.onEvent(KeywordListAction.AddKeywordAction(listId, "k".repeat(64)))
        awaitState(vm.uiState) { it.lists.single().keywords.size == 1 }
        vm.onEvent(KeywordListAction.AddKeywordAction(listId, "budget"))
        awaitState(vm.uiState) { it.lists.single().keywords.size == 2 }
        vm.onEvent(KeywordListAction.UpdateListAction(listId, "y".repeat(30)))
        awaitState(vm.uiState) { it.lists.single().name == "y".repeat(30) }
        // The server holds the renamed list with both keywords in the order they were added.
        assertEquals(listOf("y".repeat(30) to listOf("k".repeat(64), "budget")), serverLists())

        val budget = vm.uiState.value.lists.single().keywords.first { it.value == "budget" }
        vm.onEvent(KeywordListAction.DeleteKeywordAction(listId, budget.id))
        awaitState(vm.uiState) { it.lists.single().keywords.size == 1 }
        vm.onEvent(KeywordListAction.DeleteListAction(listId))
        awaitState(vm.uiState) { it.lists.isEmpty() && !it.isLoading }
        assertTrue(serverLists().isEmpty())
    }

    @Test
    fun `the lists load at start and a failed reload keeps them`() {
        // Seeded before the view model is created, so the first load, with no explicit action,
        // must bring it in.
        synchronized(f.server.state) { f.stubUser.keywordLists["l1"] = "Team" to linkedMapOf("k1" to "roadmap") }
        val vm = f.koin.get<KeywordListViewModel>()
        assertEquals("roadmap", awaitState(vm.uiState) { it.lists.isNotEmpty() }.lists.single().keywords.single().value)
        // With tokens expired the reload fails; it shows a snackbar but keeps the loaded list and
        // doesn't enter the error state.
        f.server.expireAccessTokens(f.email)
        vm.onEvent(KeywordListAction.LoadAction)
        val state = awaitState(vm.uiState) { it.snackbarMessage != null }
        assertEquals(1, state.lists.size)
        assertEquals(false, state.hasError)
    }
}
