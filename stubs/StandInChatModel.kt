// A plain stand-in for the AI provider, which cannot be reached here: a langchain4j ChatModel that answers
// in the guide's JSON format, worked out from the request's own prompts. It is no language model.
package stubs

import com.altatix.client.Json
import dev.langchain4j.data.message.AiMessage
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.UserMessage
import dev.langchain4j.model.chat.ChatModel
import dev.langchain4j.model.chat.request.ChatRequest
import dev.langchain4j.model.chat.response.ChatResponse

/**
 * Picks the offered target whose id or title shares the most words with the user's question and answers with
 * that feature's line from the app facts; where none does, the target is null and the message names the targets.
 */
class StandInChatModel : ChatModel {

    /**
     * Only the request's messages are read. Its parameters, such as the guide's 600-token output
     * cap, are ignored, whereas a provider-backed langchain4j model passes them on to its
     * provider.
     */
    override fun doChat(request: ChatRequest): ChatResponse {
        val system = request.messages().filterIsInstance<SystemMessage>().joinToString("\n") { it.text() }
        val user = request.messages().filterIsInstance<UserMessage>().last().singleText()
        val question = words(user.substringAfterLast("\nUser: "))
        val targets = Regex("one of (.*), or null\\.").find(system)?.groupValues?.get(1)?.split(", ").orEmpty()
        // App facts lines read "- id · title: summary".
        val facts = system.lines().filter { it.startsWith("- ") && " · " in it }
            .associateBy({ it.removePrefix("- ").substringBefore(" · ") }, { it.removePrefix("- ") })
        val best = targets
            .map { id -> words("$id ${facts[id]?.substringAfter(" · ")?.substringBefore(":").orEmpty()}").let { name -> id to question.count(name::contains) } }
            .filter { it.second > 0 }
            .maxByOrNull { it.second }?.first
        val message = best?.let { facts[it] ?: it } ?: "I can show you one of these: ${targets.joinToString(", ")}."
        val reply = Json.mapper.writeValueAsString(mapOf("message" to message, "target" to best, "code" to false))
        return ChatResponse.builder().aiMessage(AiMessage.from(reply)).build()
    }

    private fun words(text: String): Set<String> = WORD.findAll(text.lowercase()).map { it.value }.toSet()

    private companion object {
        val WORD = Regex("[a-z0-9]+")
    }
}
