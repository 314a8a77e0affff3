/*
 * Shortens text to a character limit, adding an ellipsis and a note only when it cuts.
 */
package app.guide

object TextClipper {
    /** Text of at most [max] characters comes back as it is; longer text keeps its first [max], then the [note]. */
    fun clipText(text: String, max: Int, note: String): String =
        if (text.length <= max) text else "${text.take(max)}… $note"
}
