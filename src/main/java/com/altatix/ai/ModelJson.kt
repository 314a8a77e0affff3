/*
 * Extracts the outermost braced span of a reply by position, without parsing it.
 */
package com.altatix.ai

object ModelJson {
    /**
     * The JSON object in a model's reply, fenced or among prose: from its first `{` to its last `}`.
     * Throws IllegalArgumentException where there is none.
     */
    fun extractJson(text: String): String {
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        // Only positions are checked. For "a { b } c" the result is "{ b }", whether or not it is
        // valid JSON.
        require(start >= 0 && end > start) { "The model's reply holds no JSON object." }
        return text.substring(start, end + 1)
    }
}
