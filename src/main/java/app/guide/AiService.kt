/*
 * Holds an optional langchain4j chat model. config records at construction whether one was given.
 * chat forwards a request to that model, or throws IllegalStateException naming the feature when
 * there is none.
 */
package app.guide

import dev.langchain4j.model.chat.ChatModel
import dev.langchain4j.model.chat.request.ChatRequest
import dev.langchain4j.model.chat.response.ChatResponse

/**
 * The app's AI provider as set up in Settings: the chat model its creator hands in, or none while AI is not set up.
 */
class AiService(private val model: ChatModel? = null) {

    val config = Config(available = model != null)

    /** Sends the request of the named app feature to the provider's model. */
    fun chat(feature: String, request: ChatRequest): ChatResponse =
        checkNotNull(model) { "AI is not set up; $feature cannot chat." }.chat(request)

    data class Config(val available: Boolean)
}
