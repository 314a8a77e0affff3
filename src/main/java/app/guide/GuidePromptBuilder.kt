/*
 * Defines how prompt text is built; by default, the request-aware system prompt returns the
 * request-free one.
 */
package app.guide

import com.altatix.guide.GuideRequest

interface GuidePromptBuilder {
    fun buildSystemPrompt(source: GuideSource): String
    fun buildSystemPrompt(
        source: GuideSource,
        request: GuideRequest,
    ): String = buildSystemPrompt(source)

    fun buildUserPrompt(request: GuideRequest): String
}
