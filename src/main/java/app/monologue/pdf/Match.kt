package app.monologue.pdf

/** A text match: its page and start offset. */
internal class Match(val page: Int, val start: Int)
