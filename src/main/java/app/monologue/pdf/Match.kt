package app.monologue.pdf

/** A text match: its page and start offset. */
private class Match(val page: Int, val start: Int)
