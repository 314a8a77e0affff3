package com.altatix.guide.knowledge

/**
 * One step of a feature: text to say, with optional go, target and keys values.
 */
data class GuideStep(
    val say: String = "",
    val go: String? = null,
    val target: String? = null,
    val keys: String? = null,
)
