package app.monologue.pdf

object PdfSearch {
    /**
     * Every char index (UTF-16 code-unit offset) where [query] occurs in [text] —
     * case-insensitive, non-overlapping, left to right.
     */
    fun findAll(text: String, query: String): IntArray {
        // An empty query would match at every offset, so it returns no hits.
        if (query.isEmpty() || text.length < query.length) return IntArray(0)
        val hits = mutableListOf<Int>()
        var i = 0
        // Stops at the last offset where the whole query still fits.
        while (i <= text.length - query.length) {
            // Comparison is char by char, so case folding never shifts offsets.
            if (text.regionMatches(i, query, 0, query.length, ignoreCase = true)) {
                hits += i
                // Skips past the match, so "aaaa" searched for "aa" gives [0, 2].
                i += query.length
            } else {
                i++
            }
        }
        return hits.toIntArray()
    }
}
