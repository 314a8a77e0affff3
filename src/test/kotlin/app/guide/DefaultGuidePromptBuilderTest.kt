/*
 * Tests DefaultGuidePromptBuilder against an in-test GuideSource. It covers the whole-catalog path
 * at 16 features, the ranked slice above 16, and the user prompt's turn limit and clipping. The
 * limits are turns 2 and guard 20, so their effects show with short text.
 */
package app.guide

import com.altatix.guide.GuideRequest
import com.altatix.guide.GuideTurn
import com.altatix.guide.knowledge.GuideFeature
import com.altatix.guide.knowledge.GuideTarget
import com.altatix.guide.prompt.GuideLimits
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DefaultGuidePromptBuilderTest {

    private class Source(override val features: List<GuideFeature>) : GuideSource {
        override val targets get() = features.map { GuideTarget(it.id, "the ${it.title} tour") }
        override fun describe() = features.joinToString("\n") { "${it.id}: ${it.summary}" }
    }

    /**
     * Only the last feature is titled "Export report", so a question about exporting ranks it.
     * Even ids go to the Even group and odd ids to Odd.
     */
    private fun catalog(size: Int) = (1..size).map {
        GuideFeature(id = "f$it", title = if (it == size) "Export report" else "Tool $it", group = if (it % 2 == 0) "Even" else "Odd", summary = "Summary $it")
    }

    private val builder = DefaultGuidePromptBuilder(GuideLimits(turns = 2, guard = 20))

    @Test
    fun `a catalog of 16 features ships whole`() {
        val source = Source(catalog(16))
        // 16 equals the threshold, so describe() ships unchanged and no "Other features" block
        // appears.
        val prompt = builder.buildSystemPrompt(source, GuideRequest("export"))
        assertContains(prompt, source.describe())
        assertContains(prompt, "Choose f3 for the Tool 3 tour.")
        assertFalse(prompt.contains("Other features"))
    }

    @Test
    fun `above 16 features the question ranks a slice in full and names the rest`() {
        val prompt = builder.buildSystemPrompt(Source(catalog(20)), GuideRequest("How do I export?"))
        val full = prompt.substringAfter("Most relevant features:\n").substringBefore("Other features")
        // f20 ranks in on "export"; f1..f15 fill the rest in catalog order, grouped Odd then Even.
        assertTrue(full.startsWith("Odd:\n- f1 · Tool 1: Summary 1\n"))
        assertContains(full, "Even:\n- f2 · Tool 2: Summary 2\n")
        assertContains(full, "- f20 · Export report: Summary 20")
        // Only f20 scores, at 4, so exactly 16 ship in full: f20 plus f1 to f15 at score 0, in
        // catalog order.
        assertEquals(16, Regex("(?m)^- f").findAll(full).count())
        val rest = prompt.substringAfter("Other features (id · title):\n").substringBefore("\nDo not invent")
        // Even is listed first because f16 is the first leftover.
        assertEquals("- Even: f16 (Tool 16), f18 (Tool 18)\n- Odd: f17 (Tool 17), f19 (Tool 19)", rest)
    }

    @Test
    fun `the user prompt keeps the last turns and clips long fields`() {
        val history = (1..5).map { GuideTurn("question $it", "answer $it") }
        // The padded question is trimmed, then clipped to 20 characters with the note. Five turns
        // with limit 2 leave 3 unshown.
        val prompt = builder.buildUserPrompt(GuideRequest("  " + "x".repeat(30) + "  ", "Search", history))
        assertEquals(
            "Current view: Search\n(3 earlier exchanges are not shown.)\n" +
                "User: question 4\nGuide: answer 4\nUser: question 5\nGuide: answer 5\n" +
                "User: " + "x".repeat(20) + "… Ask for a shorter question.",
            prompt,
        )
        // Three turns with limit 2 leave one omitted, which checks the singular wording.
        assertContains(builder.buildUserPrompt(GuideRequest("q", history = history.take(3))), "(1 earlier exchange is not shown.)")
    }
}
