package app.monologue.videoedit

/** Polling interval in milliseconds. */
private const val POLL_MS = 200L
