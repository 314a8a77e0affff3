/*
 * Holds one guide answer: its message, an optional target id and a code flag.
 */
package com.altatix.guide

data class GuideReply(
    val message: String = "",
    val target: String? = null,
    val code: Boolean = false,
)
