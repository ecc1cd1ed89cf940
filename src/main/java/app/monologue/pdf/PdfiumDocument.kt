package app.monologue.pdf

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import io.legere.pdfiumandroid.PdfDocument
import io.legere.pdfiumandroid.PdfiumCore
import io.legere.pdfiumandroid.api.PdfPasswordException
import java.io.Closeable
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.min

/**
 * One open document read through PdfiumAndroid: page sizes, rendering, page text
 * and the boxes of character ranges.
 */
internal class PdfiumDocument private constructor(
    private val document: PdfDocument,
    private val descriptor: ParcelFileDescriptor,
) : Closeable {

    val pageCount: Int = document.pageCount

    /** Point size (72/inch), clamped to 1×1 so the caller's buffer size and
     *  scale can never divide by zero. */
    fun pageSizePoints(index: Int): Pair<Int, Int> {
        // Asking at 72dpi makes the size come back in points.
        val size = document.getPageSize(index, 72)
        return max(size.width, 1) to max(size.height, 1)
    }

    /** Rasterises the whole page into a caller-owned [bitmap]. */
    fun render(index: Int, bitmap: Bitmap) {
        val page = document.openPage(index)
            ?: throw PdfUnreadableException("page $index")
        try {
            // The page is drawn scaled to the bitmap's full size; the bitmap stays owned and
            // recycled by the caller.
            page.renderPageBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, true)
        } finally {
            page.close()
        }
    }

    /** Page text with line breaks normalised to `\n`; empty when the page can't be opened. */
    fun text(index: Int): String {
        val page = document.openPage(index) ?: return ""
        try {
            val tp = page.openTextPage()
            try {
                val count = tp.textPageCountChars()
                // A page with no characters skips the text fetch.
                if (count <= 0) return ""
                return tp.textPageGetText(0, count).orEmpty()
                    .replace("\r\n", "\n").replace('\r', '\n')
            } finally {
                tp.close()
            }
        } finally {
            page.close()
        }
    }

    /** Boxes of each range (start from [starts], [length] chars) on the page, keyed by
     *  range start, as fractions of the page size. */
    fun rangeBoxes(index: Int, starts: IntArray, length: Int): Map<Int, List<RectF>> {
        // With no ranges, the page is never opened.
        if (starts.isEmpty()) return emptyMap()
        val page = document.openPage(index) ?: return emptyMap()
        try {
            val tp = page.openTextPage()
            try {
                // pdfium takes the ranges as flattened (start, length) pairs.
                val ranges = IntArray(starts.size * 2) { if (it % 2 == 0) starts[it / 2] else length }
                val boxes = HashMap<Int, MutableList<RectF>>()
                // A null result yields no boxes.
                for (range in tp.textPageGetRectsForRanges(ranges).orEmpty()) {
                    // Map onto a SCALE×SCALE device area, then normalise possibly
                    // inverted corners to a top-left box.
                    val r = page.mapRectToDevice(0, 0, SCALE, SCALE, 0, range.rect)
                    boxes.getOrPut(range.rangeStart) { ArrayList() }.add(
                        RectF(
                            min(r.left, r.right) / SCALE.toFloat(),
                            min(r.top, r.bottom) / SCALE.toFloat(),
                            max(r.left, r.right) / SCALE.toFloat(),
                            max(r.top, r.bottom) / SCALE.toFloat(),
                        )
                    )
                }
                return boxes
            } finally {
                tp.close()
            }
        } finally {
            page.close()
        }
    }

    override fun close() {
        // The document is closed before the descriptor it reads from. Each close is attempted on
        // its own, so one failure still lets the other run.
        try { document.close() } catch (_: Exception) { }
        try { descriptor.close() } catch (_: IOException) { }
    }

    companion object {
        /** Side of the device area range rects are mapped onto. */
        private const val SCALE = 1000

        /**
         * Created on first open and shared by every document.
         */
        private val core: PdfiumCore by lazy { PdfiumCore() }

        fun open(uri: String): PdfiumDocument {
            val file = pdfFileFor(uri)
            // A missing file is reported as unreadable before any descriptor is opened.
            if (!file.exists()) throw PdfUnreadableException("missing file")
            // On success the descriptor's ownership passes to the instance; every failure path
            // closes it here.
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            return try {
                PdfiumDocument(core.newDocument(fd), fd)
            } catch (e: PdfPasswordException) {
                fd.close()
                throw PdfEncryptedException()
            } catch (e: IOException) {
                fd.close()
                // A password failure can also arrive as a plain IOException.
                if (e.message?.contains("password", ignoreCase = true) == true) {
                    throw PdfEncryptedException()
                }
                // The exception prefixes the message with the ERR_PDF_UNREADABLE code.
                throw PdfUnreadableException(e.message ?: "cannot open")
            }
        }
    }
}
