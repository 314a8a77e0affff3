package com.altatix.guide

/**
 * One earlier exchange, pairing a question with the answer it received.
 */
data class GuideTurn(val question: String = "", val answer: String = "")
