package com.altatix.guide.knowledge

/**
 * Describes one catalog feature: its id, title, group, summary, listed needs and ordered steps.
 */
data class GuideFeature(
    val id: String = "",
    val title: String = "",
    val group: String = "",
    val summary: String = "",
    val needs: List<String> = emptyList(),
    val steps: List<GuideStep> = emptyList(),
)
