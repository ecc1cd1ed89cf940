package app.monologue.pdf

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** One annotation overlay (a transparent PNG) composited onto a page by [PdfExport]. */
class PdfOverlay : Record {
    /**
     * Zero-based, matched against the export's page loop index.
     */
    @Field var pageIndex: Int = 0
    @Field var pngUri: String = ""
}
