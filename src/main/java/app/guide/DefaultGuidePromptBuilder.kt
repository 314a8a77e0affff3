/*
 * Builds the two prompts a guide call sends. The system prompt holds the answer rules, the target
 * choices and the app facts. The user prompt holds the open view, recent turns and the question.
 * For catalogs of 16 features or fewer, the facts are the source's own describe() text. For larger
 * catalogs they come from buildFeatureContext, which scores each feature against the question, the
 * view and the last two exchanges, and shows the top 16 in full. Both paths end in assemblePrompt,
 * which lists every target id. The user prompt clips each field to limits.guard characters and
 * keeps only the last limits.turns exchanges.
 */
package app.guide

import com.altatix.guide.GuideRequest
import com.altatix.guide.knowledge.GuideFeature
import com.altatix.guide.knowledge.GuideTarget
import com.altatix.guide.prompt.GuideLimits

/**
 * Assembles a feature guide's system prompt for any [GuideSource]. The feature descriptors and targets are the
 * source's data; this only templates them.
 *
 * Small catalogs ship whole. Large catalogs ship in full only the features a question is most likely about, and
 * list the rest by id and title.
 */
class DefaultGuidePromptBuilder(private val limits: GuideLimits = GuideLimits()) : GuidePromptBuilder {

    /** Whole-catalog prompt. For a large catalog prefer [buildSystemPrompt] with a request so only a relevant
     *  slice ships in full. */
    override fun buildSystemPrompt(source: GuideSource): String =
        assemblePrompt(source, source.describe())

    /** Per-question prompt: a small catalog ships whole (full [GuideSource.describe]); a large one ships the
     *  question-relevant features in full and one-line names for the rest. */
    override fun buildSystemPrompt(source: GuideSource, request: GuideRequest): String {
        // For small catalogs the source's describe() text reaches the model as it is, so its
        // format belongs to the source, not to this class.
        val features = source.features
        // At or below the threshold the whole catalog ships. Since the full-detail count is also
        // 16, culling only changes the prompt above 16 features. With 40 features, 16 ship in full
        // and 24 as names.
        if (features.size <= CULLING_THRESHOLD) return assemblePrompt(source, source.describe())

        // The slice takes the place of describe() entirely. A large catalog's facts therefore
        // always use this class's line format, whatever describe() would return.
        val slice = buildFeatureContext(features, request)
        return assemblePrompt(source, slice)
    }

    /** Renders the features relevant to this question in full — id, title, summary and any `needs` — grouped by
     *  [GuideFeature.group] in catalog order, each group headed by its own name. They score on the question, the
     *  current view, and the last two exchanges: the top hits are shown in full, and the remaining features are
     *  listed by id and title, one line per group. */
    fun buildFeatureContext(
        features: List<GuideFeature>,
        request: GuideRequest,
    ): String {
        // The last two exchanges count toward relevance, so a bare follow-up such as "next?" still
        // ranks the earlier topic's features.
        val relevant =
            request.question + " " + request.currentView + " " +
                request.history.takeLast(2).joinToString(" ") { it.question + " " + it.answer }
        // keywords covers the view and recent history as well as the question, with stop words and
        // one-letter words removed. For an empty request it is empty, every feature scores 0, and
        // the first 16 in catalog order ship in full.
        val keywords = tokenize(relevant)
        // viewTokens only adds a bonus for features whose name shares words with the open view.
        val viewTokens = tokenize(request.currentView)
        // A question word in a feature's id, title or group counts 4, one in its summary 2, and a word of the open
        // view in its id, title or group 3.
        fun score(feature: GuideFeature): Int {
            // The group is part of the name. A question word that matches a group label gives 4
            // points to every feature in that group.
            val name = tokenize("${feature.id} ${feature.title} ${feature.group}")
            val brief = tokenize(feature.summary)
            // The view text is also part of the keywords, so a view word in a feature's name
            // scores 4 + 3 = 7. Tokens are sets, so a word repeated in the question counts once.
            // For example, "search" in the name (4) plus "files" in the summary (2) gives 6.
            return 4 * keywords.count { it in name } + 2 * keywords.count { it in brief } +
                3 * viewTokens.count { it in name }
        }
        // Highest score first; catalog order breaks ties.
        val scored =
            features
                .mapIndexed { index, feature -> Triple(feature, score(feature), index) }
                .sortedWith(compareByDescending<Triple<GuideFeature, Int, Int>> { it.second }.thenBy { it.third })
        // Features are picked by id. If several features share an id and one of them ranks, they
        // all ship in full and none is listed among the rest.
        val fullIds = scored.take(FULL_DETAIL_COUNT).mapTo(LinkedHashSet()) { it.first.id }
        // Filtering the catalog rather than taking `scored` keeps catalog order, so groups and
        // members appear in catalog order, not score order.
        val full = features.filter { it.id in fullIds }

        // The block is the fixed app line, then the full-detail groups, then the name-only list.
        // trimEnd drops the final newline, so the template in assemblePrompt controls the spacing.
        return buildString {
            appendLine("A local app for understanding a codebase. Open a folder in Projects; it is indexed on this machine.")
            appendLine("Most relevant features:")

            // Full detail for the relevant features and, when present, what each one needs, grouped by group label.
            full.groupBy { it.group }.forEach { (group, members) ->
                appendLine("$group:")
                for (feature in members) {
                    // Each need is spelled through needLabel, in list order. An empty list adds
                    // nothing. Two needs read, for example, " Needs an open folder and an AI
                    // provider (Settings)."
                    val needs =
                        feature.needs.takeIf { it.isNotEmpty() }?.let { " Needs ${it.joinToString(" and ", transform = ::needLabel)}." }.orEmpty()
                    // Full lines take the form "- id · title: summary". GuideAssistantTest and
                    // StandInChatModel's fact parsing both read that form.
                    appendLine("- ${feature.id} · ${feature.title}: ${feature.summary}$needs")
                }
            }

            // The rest of the catalog as id and title, one line per group: enough for the guide to name a feature.
            val rest = features.filterNot { it.id in fullIds }
            // The header is only written when something is left to list.
            if (rest.isNotEmpty()) {
                appendLine("Other features (id · title):")
                // Groups appear in the order of their first leftover. With 20 alternating features
                // whose leftovers are f16 to f19, Even comes before Odd.
                rest.groupBy { it.group }.forEach { (group, members) ->
                    appendLine("- $group: ${members.joinToString(", ", transform = ::featureLabel)}")
                }
            }
        }.trimEnd()
    }

    /** The system prompt for a source: the answer format, the target choices, and the given app facts. */
    private fun assemblePrompt(
        source: GuideSource,
        facts: String,
    ): String {
        // Every target is listed, even one the catalog never describes. JsonReplyParser later
        // turns a target that is not in source.targets into null.
        val targetList = source.targets.joinToString(", ", transform = ::targetLabel)
        // Targets with a blank `means` are still valid in the target list; they only get no
        // "Choose" sentence.
        val actionChoices = source.targets.filter { it.means.isNotBlank() }.joinToString(" ", transform = ::targetChoice)

        // trimMargin strips everything up to each leading `|`, so the indentation never reaches
        // the model.
        return """
      |You are the app's ninja guide, a separate agent that teaches people this local code-understanding app. Answer
      |in one or two short, plain sentences: what to do next, in the app's own words. Use the conversation to go on
      |when they ask for the next step. Return ONLY JSON: {"message":"...","target":"...","code":false}.
      |target is the feature whose tour fits best, offered to them as "Show me": one of $targetList, or null. $actionChoices
      |The UI plays the tour; never claim to click, edit, run, post, or send anything.
      |If the question is about the open repository's code (what something does, where it is, how it works), it is not
      |yours: return {"message":"","target":null,"code":true} and the codebase chat answers it.
      |
      |App facts:
      |$facts
      |Do not invent controls, unsupported actions, or facts about the user's repository.
    """.trimMargin()
    }

    /** The per-turn block: the open view plus clipped prior turns, then the question. */
    override fun buildUserPrompt(request: GuideRequest): String {
        // A count of 0 keeps no turns, and a count above the history size keeps all of them. A
        // negative limits.turns makes takeLast throw IllegalArgumentException.
        val turns = request.history.takeLast(limits.turns)
        // For 5 turns with limits.turns 2, omitted is 3.
        val omitted = request.history.size - turns.size
        val lines =
            buildList {
                if (omitted > 0) {
                    // For 1 this gives "(1 earlier exchange is not shown.)"; for 3, "(3 earlier
                    // exchanges are not shown.)".
                    add("($omitted earlier exchange${if (omitted == 1) " is" else "s are"} not shown.)")
                }
                // The question and the answer are clipped separately, so each can run to
                // limits.guard characters plus the ellipsis and note.
                turns.forEach { turn ->
                    add("User: ${clip(turn.question)}\nGuide: ${clip(turn.answer)}")
                }
            }.joinToString("\n")
        // With no history, `lines` is empty and a blank line sits between the view and the
        // question. Only the question is trimmed before clipping.
        return "Current view: ${clip(request.currentView)}\n$lines\nUser: ${clip(request.question.trim())}"
    }

    /**
     * Each field is clipped on its own against `limits.guard`.
     */
    private fun clip(text: String): String = TextClipper.clipText(text, limits.guard, "Ask for a shorter question.")

    /**
     * Stateless constants and helpers. tokenize runs on the request text and on every feature each
     * time a large catalog is ranked.
     */
    private companion object {
        /** Above this many features only a question-relevant slice ships in full; at or below it the whole
         *  catalog ships every call. */
        private const val CULLING_THRESHOLD = 16

        // How many of the best-scoring features are shown in full for a given question; every other feature
        // still ships as a one-line name.
        private const val FULL_DETAIL_COUNT = 16

        // Text is lowercased first, and anything outside ASCII letters and digits, accented
        // letters included, acts as a separator.
        private val WORD_PATTERN = Regex("[a-z0-9]+")

        private val STOP_WORDS =
            setOf(
                "the",
                "and",
                "for",
                "how",
                "can",
                "you",
                "with",
                "this",
                "that",
                "from",
                "into",
                "what",
                "where",
                "does",
                "app",
                "use",
                "get",
                "see",
            )

        // Lowercase, split on anything non-alphanumeric, drop one-letter words and the noise words — the crude
        // signal behind the ranking.
        private fun tokenize(text: String): Set<String> = WORD_PATTERN.findAll(text.lowercase()).map { it.value }.filter { it.length >= 2 && it !in STOP_WORDS }.toSet()

        // A feature's id and title, for the name-only lines.
        private fun featureLabel(feature: GuideFeature): String = "${feature.id} (${feature.title})"

        // A target id plus what it means, so the model can pick rather than guess from the id alone. Targets with a
        // blank `means` are left out of these lines.
        private fun targetChoice(target: GuideTarget): String = "Choose ${target.id} for ${target.means}."

        // The list names targets by id alone; their meanings go in the separate "Choose"
        // sentences.
        private fun targetLabel(target: GuideTarget): String = target.id

        // A `needs` flag, spelled for the model: the setting to check, or that a folder must be open.
        private fun needLabel(need: String): String =
            when (need) {
                "ai" -> "an AI provider (Settings)"
                else -> "an open folder"
            }
    }
}
