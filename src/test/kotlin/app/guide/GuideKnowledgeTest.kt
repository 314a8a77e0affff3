/*
 * Checks the catalog that GuideAssistant and GuideKnowledge ship. It covers feature order, the
 * tour steps, targets that match the features one to one, case-sensitive hasTarget, and the
 * grouped lines of describe().
 */
package app.guide

import com.altatix.guide.knowledge.GuideStep
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class GuideKnowledgeTest {

    @Test
    fun `the shipped catalog lists the features and their tours`() {
        val features = GuideAssistant(AiService()).getFeatures()
        assertEquals(listOf("open-folder", "search", "code-chat", "ai-settings"), features.map { it.id })
        assertEquals(GuideStep("Go to Settings.", go = "settings"), features.last().steps.first())
        assertTrue(features.all { it.steps.isNotEmpty() })
        // Targets follow the features in the same order, one per feature.
        assertEquals(features.map { it.id }, GuideKnowledge.targets.map { it.id })
        assertTrue(GuideKnowledge.hasTarget("code-chat"))
        // Ids must match exactly; a different case is not a target.
        assertFalse(GuideKnowledge.hasTarget("Code-chat"))
    }

    @Test
    fun `describe lists each group with its features and needs`() {
        val lines = GuideKnowledge.describe().lines()
        assertEquals(listOf("Projects:", "AI:"), lines.filter { it.endsWith(":") })
        // The fixed index pins where the search line falls, so any line added above it breaks this
        // check.
        assertEquals("- search · Search: Search the open folder's files. Needs an open folder.", lines[3])
        assertTrue(lines[5].endsWith("Needs an open folder and an AI provider (Settings)."))
        assertTrue(lines[6].endsWith("need one."))
    }
}
