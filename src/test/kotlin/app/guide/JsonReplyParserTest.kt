/*
 * Checks JsonReplyParser.dispatch against a source offering only the target "search". It covers
 * fenced JSON, targets the source does not offer, fallback to the raw text, and the code hand-off.
 */
package app.guide

import com.altatix.guide.GuideReply
import com.altatix.guide.knowledge.GuideTarget
import kotlin.test.Test
import kotlin.test.assertEquals

class JsonReplyParserTest {

    private val source = object : GuideSource {
        override val targets = listOf(GuideTarget("search"))
        override fun describe() = ""
    }

    private fun parse(text: String) = JsonReplyParser().dispatch(text, source)

    @Test
    fun `a fenced reply gives its message and offered target`() {
        assertEquals(GuideReply("Open Search.", "search"), parse("Sure:\n```json\n{\"message\":\"Open Search.\",\"target\":\"search\",\"code\":false}\n```"))
    }

    @Test
    fun `a target the source does not offer becomes null`() {
        // "Search" differs from "search" only in case yet is dropped, so offered targets must
        // match exactly.
        assertEquals(GuideReply("Go.", null), parse("""{"message":"Go.","target":"Search"}"""))
    }

    @Test
    fun `a blank message or a reply that is not JSON falls back to the raw text`() {
        // A blank message keeps the parsed target but returns the trimmed raw text as the message.
        assertEquals(GuideReply("""{"message":" ","target":"search"}""", "search"), parse(""" {"message":" ","target":"search"} """))
        // Text without JSON comes back trimmed, with no target.
        assertEquals(GuideReply("Open Search, then type."), parse("  Open Search, then type.\n"))
    }

    @Test
    fun `a code reply hands the question on`() {
        // With code true, the message and target are dropped and GuideReply's defaults are
        // returned.
        assertEquals(GuideReply(code = true), parse("""{"message":"It parses files.","target":"search","code":true}"""))
    }
}
