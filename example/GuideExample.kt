// The app's part, in short: ask the guide the question given as the first argument, in the view given as the second.
package example

import app.guide.AiService
import app.guide.GuideAssistant
import app.guide.GuideException
import com.altatix.guide.GuideRequest
import kotlinx.coroutines.runBlocking
import stubs.StandInChatModel
import kotlin.system.exitProcess

/**
 * A missing argument becomes an empty string. A blank question then fails as GUIDE_EMPTY before
 * any model call, as GuideAssistantTest shows, and is printed with its code.
 */
fun main(args: Array<String>): Unit = runBlocking {
    val guide = GuideAssistant(AiService(StandInChatModel()))
    val reply = try {
        guide.respond(GuideRequest(question = args.getOrElse(0) { "" }, currentView = args.getOrElse(1) { "" }))
    } catch (e: GuideException) {
        System.err.println("${e.code}: ${e.message}")
        // exitProcess returns Nothing, so this branch ends the program and reply keeps the reply's
        // type.
        exitProcess(1)
    }
    if (reply.code) println("The codebase chat answers this question.") else println(reply.message)
    // A null target, or one that names no shipped feature, matches nothing, so no tour is printed.
    guide.getFeatures().firstOrNull { it.id == reply.target }?.let { feature ->
        println("Show me: ${feature.title}")
        // Steps are numbered from 1 for display.
        feature.steps.forEachIndexed { i, step -> println("  ${i + 1}. ${step.say}") }
    }
}
