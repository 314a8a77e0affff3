/*
 * Reads the feature list from the guide/features.json classpath resource on first access and keeps
 * it for later reads.
 */
package com.altatix.guide.knowledge

import com.altatix.client.Json

object GuideCatalog {

    val features: List<GuideFeature> by lazy(::loadFeatures)

    private fun loadFeatures(): List<GuideFeature> {
        // A missing resource throws IllegalStateException; lazy then stays uninitialised, so the
        // next access tries again.
        val resource = checkNotNull(GuideCatalog::class.java.classLoader.getResource("guide/features.json")) {
            "The guide's catalog guide/features.json is missing."
        }
        return Json.mapper.readValue(resource.readText(), File::class.java).features
    }

    /**
     * Matches the file's top-level object, of which only the features array is kept.
     */
    private data class File(val features: List<GuideFeature> = emptyList())
}
