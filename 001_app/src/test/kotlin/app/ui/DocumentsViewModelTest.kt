/*
 * Drives DocumentsViewModel against the fixture's server. The generated helper creates a session,
 * loads it and generates a batch in pt-BR. It then waits until there is one document per requested
 * type. The tests check the listed documents and the selection, and what happens when a save is
 * partly refused.
 */
package app.ui

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DocumentsViewModelTest {
    private val f = AiToolsFixture()

    @AfterTest
    fun stop() = f.close()

    /**
     * Waits until the document count equals the number of requested types and no type is still
     * generating; two types yield two documents.
     */
    private fun generated(types: List<String> = listOf("EMAIL", "MINUTES")): DocumentsViewModel {
        synchronized(f.server.state) { f.stubUser.session("s1") }
        val vm = f.koin.get<DocumentsViewModel>()
        vm.onEvent(DocumentEvent.LoadDocuments("s1"))
        awaitState(vm.state) { it.hasLoaded }
        vm.onEvent(DocumentEvent.GenerateBatch("s1", types, "pt-BR"))
        awaitState(vm.state) { it.documents.size == types.size && !it.hasGeneratingTypes }
        return vm
    }

    @Test
    fun `generated documents are listed, the first selected, in the chosen language`() {
        val state = generated().state.value
        // The language is read from the server's stored documents, proving the chosen language
        // reached the request.
        assertEquals(setOf<String?>("pt-BR"), synchronized(f.server.state) { f.stubUser.documents.values.map { it.language }.toSet() })
        assertEquals(setOf("EMAIL", "MINUTES"), state.documents.map { it.type }.toSet())
        assertEquals(state.documents.first().id, state.selectedDocumentId)
        assertNull(state.error)
    }

    @Test
    fun `a saved edit keeps the field the server took and reverts the one it refused`() {
        val vm = generated(listOf("EMAIL"))
        val doc = vm.state.value.documents.first()
        vm.onEvent(DocumentEvent.EnterEditMode(doc.id))
        // The body is stored; a blank title is refused by the server.
        vm.onEvent(DocumentEvent.SaveEdit(doc.id, " ", "# New body"))
        // The refused title sets an error, so waiting for a non-null error also waits for the save
        // to finish.
        val state = awaitState(vm.state) { it.error != null }
        val shown = state.documents.first { it.id == doc.id }
        assertEquals("# New body", shown.content)
        // The title falls back to the document's original value while the accepted body stays, on
        // screen and on the server.
        assertEquals(doc.title, shown.title)
        assertEquals("# New body", synchronized(f.server.state) { f.stubUser.documents.getValue(doc.id).content })
        assertEquals(ErrorMessage.Dynamic("A title is required"), state.error)
    }
}
