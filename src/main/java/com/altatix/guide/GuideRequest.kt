/*
 * Bundles a question with the current view name and earlier question-and-answer turns.
 */
package com.altatix.guide

data class GuideRequest(
    val question: String = "",
    val currentView: String = "",
    val history: List<GuideTurn> = emptyList(),
)
