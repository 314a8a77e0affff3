/*
 * Exposes the catalog features as guide knowledge, with one target per feature id and a text
 * description of the features grouped by feature group.
 */
package app.guide

import com.altatix.guide.knowledge.GuideCatalog
import com.altatix.guide.knowledge.GuideFeature
import com.altatix.guide.knowledge.GuideTarget

object GuideKnowledge : GuideSource {

    override val features: List<GuideFeature> get() = GuideCatalog.features

    /**
     * Recomputed from the catalog on every access.
     */
    override val targets: List<GuideTarget> get() = features.map { GuideTarget(it.id) }

    override fun describe(): String = buildString {
        appendLine("A local app for understanding a codebase. Open a folder in Projects; it is indexed on this machine.")
        // groupBy keeps groups in the order they first appear.
        for ((group, items) in features.groupBy { it.group }) {
            appendLine("$group:")
            items.forEach { feature ->
                val needs = feature.needs.joinToString(" and ") { describeRequirement(it) }
                // For needs ["ai", "x"], the line ends " Needs an AI provider (Settings) and an
                // open folder."; when there are no needs, nothing is added.
                val prereq = if (needs.isEmpty()) "" else " Needs $needs."
                appendLine("- ${feature.id} · ${feature.title}: ${feature.summary}$prereq")
            }
        }
    }.trimEnd()

    private fun describeRequirement(need: String): String = when (need) {
        "ai" -> "an AI provider (Settings)"
        else -> "an open folder"
    }
}
