// Stand-in for PdfiumAndroid's api package (io.legere.pdfiumandroid, not served by Maven Central):
// the password error and the range rect that app.monologue.pdf.PdfiumDocument uses.
package io.legere.pdfiumandroid.api

import android.graphics.RectF
import java.io.IOException

class PdfPasswordException : IOException("password required")

data class WordRangeRect(val rangeStart: Int, val rangeLength: Int, val rect: RectF)
