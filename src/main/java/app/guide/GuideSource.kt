package app.guide

import com.altatix.guide.knowledge.GuideFeature
import com.altatix.guide.knowledge.GuideTarget

/**
 * What the guide is allowed to know.
 */
interface GuideSource {
    /** Every id the guide may return. */
    val targets: List<GuideTarget>

    /** Application features known to the guide. */
    val features: List<GuideFeature> get() = emptyList()

    /** A plain-language description of the app and its features. */
    fun describe(): String

    /**
     * Exact, case-sensitive id match; each call reads targets again.
     */
    fun hasTarget(id: String): Boolean = targets.any { it.id == id }
}
