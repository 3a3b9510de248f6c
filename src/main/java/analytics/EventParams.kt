package analytics

/**
 * Parameters of one analytics event, in the order they were put.
 */
class EventParams {
    /**
     * Order follows the first put of each key. Putting a key again replaces its value but keeps
     * its place.
     */
    private val params = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?): EventParams {
        params[key] = value
        return this
    }

    fun toMap(): Map<String, Any?> = params
}
