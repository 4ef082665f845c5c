/*
 * Drives the ChatViewModel from AiToolsFixture's Koin container against the fixture's server. One
 * test sends a message and clears the thread, checking both the view state and the server's stored
 * chat. The other sends with zero credits and expects the server's error text.
 */
package app.ui

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ChatViewModelTest {
    private val f = AiToolsFixture()

    @AfterTest
    fun stop() = f.close()

    /**
     * Sets the input and sends it to session s1, then returns the first state where streaming has
     * stopped.
     */
    private fun ChatViewModel.send(text: String): ChatUiState {
        handleIntent(ChatAction.SetInput(text))
        handleIntent(ChatAction.Send("s1"))
        return awaitState(state) { !it.isStreaming }
    }

    @Test
    fun `a sent message gets the server's reply, and clearing empties the thread`() {
        // Creates session s1 on the server's user record, holding the state lock while the map is
        // changed.
        synchronized(f.server.state) { f.stubUser.session("s1") }
        val vm = f.koin.get<ChatViewModel>()
        vm.handleIntent(ChatAction.LoadThread("s1"))
        awaitState(vm.state) { it.hasLoaded }

        val state = vm.send("What was decided?")
        assertEquals(listOf("user", "assistant"), state.messages.map { it.role })
        assertEquals("What was decided?", state.messages.first().content)
        assertNull(state.error)

        vm.handleIntent(ChatAction.ClearThread("s1"))
        awaitState(vm.state) { it.messages.isEmpty() }
        // Clearing must reach the server too: there the chat for s1 is absent or empty.
        assertTrue(synchronized(f.server.state) { f.stubUser.chats["s1"].isNullOrEmpty() })
    }

    @Test
    fun `without credits the send fails with the server's out-of-credits message`() {
        // With the balance at zero the server refuses the send, and the view model shows the
        // server's text as a dynamic message.
        f.server.setCredits(f.email, 0)
        val vm = f.koin.get<ChatViewModel>()
        vm.handleIntent(ChatAction.LoadThread("s1"))
        awaitState(vm.state) { it.hasLoaded }
        val error = assertIs<ErrorMessage.Dynamic>(vm.send("Anything?").error)
        assertTrue(error.value.startsWith("Not enough credits"))
    }
}
