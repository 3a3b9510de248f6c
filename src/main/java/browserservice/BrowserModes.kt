package browserservice

/** Names of the browser's window modes for analytics: mode 1 is private. */
object BrowserModes {
    const val PRIVATE = 1

    /**
     * Any value other than 1, including 0, is named "normal".
     */
    fun nameOf(mode: Int): String = if (mode == PRIVATE) "private" else "normal"
}
