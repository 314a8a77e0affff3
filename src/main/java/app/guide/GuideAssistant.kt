/*
 * Answers a question about the app. It rejects the call when AI is unavailable or the question is
 * blank, builds system and user prompts, sends one chat request and passes the reply text to the
 * dispatcher. The same knowledge source feeds both prompt building and dispatch, so the reply is
 * read against the features the prompt described.
 */
package app.guide

import com.altatix.guide.GuideReply
import com.altatix.guide.GuideRequest
import com.altatix.guide.knowledge.GuideFeature
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.UserMessage
import dev.langchain4j.model.chat.request.ChatRequest

class GuideAssistant(
    private val client: AiService,
    private val knowledge: GuideSource = GuideKnowledge,
    private val promptBuilder: GuidePromptBuilder = DefaultGuidePromptBuilder(),
    private val formatter: GuideDispatcher = JsonReplyParser(),
    private val maxTokens: Int = 600,
) : GuideResponder {

    override fun getFeatures(): List<GuideFeature> = knowledge.features

    override suspend fun respond(request: GuideRequest): GuideReply {
        // This check runs before the question check, so a blank question with AI off fails with
        // AI_OFF.
        if (!client.config.available) {
            throw GuideException(
                code = "AI_OFF",
                message = "Set up AI in Settings to use the feature guide.",
            )
        }
        if (request.question.isBlank()) {
            throw GuideException(
                code = "GUIDE_EMPTY",
                message = "Ask what you want to learn in the app.",
            )
        }

        val chatRequest = ChatRequest.builder()
            .messages(SystemMessage.from(promptBuilder.buildSystemPrompt(knowledge, request)), UserMessage.from(promptBuilder.buildUserPrompt(request)))
            .maxOutputTokens(maxTokens)
            .build()
        val response = runAiCall { client.chat("feature-guide", chatRequest) }
        // A missing reply text becomes an empty string before dispatch.
        return formatter.dispatch(response.aiMessage().text().orEmpty(), knowledge)
    }

    companion object
}
