package app.monologue.textformat

/**
 * A span wanted on a range, with its kind, value, span flags and a factory that creates it.
 */
internal class Want(
  val kind: String,
  val start: Int,
  val end: Int,
  val value: Long,
  val flags: Int,
  val create: () -> Any,
)
