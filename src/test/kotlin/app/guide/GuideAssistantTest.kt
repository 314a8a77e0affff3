/*
 * Runs GuideAssistant.respond end to end with an in-test ChatModel that records each request and
 * answers with fixed text. It checks the parsed reply, the token cap and both messages sent, and
 * then the error codes for no model, a blank question and a throwing provider.
 */
package app.guide

import com.altatix.guide.GuideReply
import com.altatix.guide.GuideRequest
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.UserMessage
import dev.langchain4j.model.chat.ChatModel
import dev.langchain4j.model.chat.request.ChatRequest
import dev.langchain4j.model.chat.response.ChatResponse
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class GuideAssistantTest {

    /**
     * Shared by all calls in a test, so assertions can check what reached the model, and whether
     * anything did.
     */
    private val sent = mutableListOf<ChatRequest>()

    private fun model(answer: () -> String) = object : ChatModel {
        override fun doChat(request: ChatRequest): ChatResponse {
            sent += request
            return ChatResponse.builder().aiMessage(AiMessage.from(answer())).build()
        }
    }

    private fun ask(service: AiService, question: String) = runBlocking { GuideAssistant(service).respond(GuideRequest(question, "Projects")) }

    private fun failure(service: AiService, question: String) = assertFailsWith<GuideException> { ask(service, question) }.code

    @Test
    fun `a question goes to the model with both prompts and its reply comes back`() {
        val reply = ask(AiService(model { """{"message":"Open Search.","target":"search","code":false}""" }), "How do I search?")
        assertEquals(GuideReply("Open Search.", "search"), reply)
        val request = sent.single()
        // The guide caps each model call at 600 output tokens.
        assertEquals(600, request.maxOutputTokens())
        assertContains((request.messages()[0] as SystemMessage).text(), "- search · Search: Search the open folder's files.")
        // With no history, an empty line sits between the view and the question.
        assertEquals("Current view: Projects\n\nUser: How do I search?", (request.messages()[1] as UserMessage).singleText())
    }

    @Test
    fun `AI off, a blank question and a failing provider give their codes`() {
        // With no model and a blank question the code is AI_OFF, so AI availability is checked
        // before the question.
        assertEquals("AI_OFF", failure(AiService(), " "))
        // Even with a model present, a blank question fails without a call; the empty sent list on
        // the next line proves it.
        assertEquals("GUIDE_EMPTY", failure(AiService(model { "{}" }), "  "))
        assertTrue(sent.isEmpty())
        assertEquals("AI_FAILED", failure(AiService(model { error("provider down") }), "How do I search?"))
    }
}
