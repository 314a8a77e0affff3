/*
 * Holds default limits: six turns and a guard of 4000.
 */
package com.altatix.guide.prompt

data class GuideLimits(
    val turns: Int = 6,
    val guard: Int = 4000,
)
