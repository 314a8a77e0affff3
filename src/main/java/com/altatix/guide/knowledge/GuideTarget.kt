package com.altatix.guide.knowledge

/**
 * Pairs a required id with its meaning text, which defaults to empty.
 */
data class GuideTarget(
    val id: String,
    val means: String = "",
)
