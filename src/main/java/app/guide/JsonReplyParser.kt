package app.guide

import com.altatix.ai.ModelJson
import com.altatix.client.Json
import com.altatix.guide.GuideReply

/**
 * A [GuideDispatcher] that reads the model's strict-JSON reply, dropping a target the source does not offer.
 * A reply that does not parse, or whose message is blank, falls back to the trimmed raw text as the message.
 */
class JsonReplyParser : GuideDispatcher {
    override fun dispatch(
        text: String,
        source: GuideSource,
    ): GuideReply {
        val raw = text.trim()
        // Any failure, in extraction or in mapping, yields null and falls through to the raw-text
        // reply.
        val parsed = runCatching { Json.mapper.readValue(ModelJson.extractJson(raw), GuideReply::class.java) }.getOrNull()
        // The model handed this to the codebase chat: reply with only the code flag.
        if (parsed?.code == true) return GuideReply(code = true)
        // A target the source does not offer becomes null rather than failing the reply.
        val target = parsed?.target?.takeIf(source::hasTarget)
        // A blank or missing message falls back to the whole trimmed reply text.
        val message = parsed?.message?.takeIf(String::isNotBlank) ?: raw
        return GuideReply(message, target)
    }
}
