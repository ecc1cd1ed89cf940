package app.monologue.textformat

/**
 * A span that has been applied, together with its kind and the value it was configured with.
 */
internal class Owned(val span: Any, val kind: String, val value: Long)
