package componentkey

/** The registry key of a component class: its class name. */
val Class<*>.key: String
    get() = name
