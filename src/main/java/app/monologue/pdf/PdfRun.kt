package app.monologue.pdf

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** One styled run of a structured PDF page, as passed across the JS bridge. */
class PdfRun : Record {
    /**
     * Fields the JS side leaves unset keep these defaults: plain body text.
     */
    @Field var text: String = ""
    @Field var bold: Boolean = false
    @Field var italic: Boolean = false
    @Field var mono: Boolean = false
    /** Heading level; 0 for body text. */
    @Field var heading: Int = 0
    @Field var small: Boolean = false
}
