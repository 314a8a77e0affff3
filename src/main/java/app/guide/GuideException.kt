/*
 * Defines the guide's error, which carries a code, and runAiCall. runAiCall moves a blocking
 * provider call onto Dispatchers.IO and turns any other exception into a GuideException with code
 * AI_FAILED.
 */
package app.guide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/** A guide failure the UI shows: [code] names it, the message says it in plain words. */
class GuideException(val code: String, message: String) : Exception(message)

/**
 * Runs a blocking model call off the caller's thread; a failure of the provider becomes AI_FAILED.
 */
suspend fun <T> runAiCall(call: () -> T): T =
    try {
        withContext(Dispatchers.IO) { call() }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation still propagates instead of being reported as
        // AI_FAILED.
        throw e
    } catch (e: Exception) {
        throw GuideException(code = "AI_FAILED", message = "The AI provider did not answer. Try again, or check AI in Settings.")
    }
