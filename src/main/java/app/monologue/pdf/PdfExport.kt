package app.monologue.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream

/**
 * Flattens the document to a real PDF: each page is rasterised through pdfium and
 * painted into an [android.graphics.pdf.PdfDocument] page of the SAME point size,
 * with annotation PNGs drawn on top of the page they belong to.
 */
object PdfExport {

    // Caps on the argb_8888 page buffers: a page is at most MAX_WIDTH pixels wide,
    // and all buffers of one export together stay under MAX_BYTES.
    private const val MAX_WIDTH = 1240 // A4 @ 150dpi
    private const val MAX_BYTES = 192L * 1024 * 1024

    fun export(inputUri: String, overlays: List<Pair<Int, String>>, outputUri: String): String {
        val out = pdfFileFor(outputUri)
        // Writing over the source would truncate the file we're still reading pages
        // through (the document's fd below IS the input file).
        if (out.canonicalPath == pdfFileFor(inputUri).canonicalPath) {
            throw PdfUnreadableException("output equals input")
        }
        val doc = PdfiumDocument.open(inputUri)
        val opened = mutableListOf<Bitmap>()
        val pdf = PdfDocument()
        try {
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            var decodedBytes = 0L
            for (i in 0 until doc.pageCount) {
                val (wPt, hPt) = doc.pageSizePoints(i)
                // 150dpi, capped at MAX_WIDTH; the height keeps the page's aspect ratio.
                val w = minOf(MAX_WIDTH, maxOf(1, Math.round(150f * wPt / 72f)))
                // Height follows the width that was actually used. For A4 (842pt tall at width
                // 1240) this is 1755px.
                val h = maxOf(1, Math.round(w * hPt.toFloat() / wPt))
                // The total is summed as a Long so it cannot overflow Int. One A4 page adds
                // 4·1240·1755 ≈ 8.3 MiB, so about 23 such pages fit.
                decodedBytes += 4L * w * h
                // The size is checked before allocating. Bitmaps already created are released in
                // the finally block.
                if (decodedBytes > MAX_BYTES) throw PdfUnreadableException("document too large to export")
                val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                // The bitmap is tracked before rendering, so it is recycled even if render throws.
                opened += bm
                doc.render(i, bm)
                // The page keeps its point size, and the larger raster is scaled down into it.
                val page = pdf.startPage(PdfDocument.PageInfo.Builder(wPt, hPt, i + 1).create())
                val rect = RectF(0f, 0f, wPt.toFloat(), hPt.toFloat())
                page.canvas.drawBitmap(bm, null, rect, paint)
                // Overlays whose index matches no page are never drawn. Several overlays on one
                // page stack in list order.
                for ((overlayPage, pngUri) in overlays) {
                    if (overlayPage != i) continue
                    // A PNG that fails to decode is skipped without failing the export.
                    val layer = BitmapFactory.decodeFile(pdfFileFor(pngUri).path) ?: continue
                    opened += layer
                    page.canvas.drawBitmap(layer, null, rect, paint)
                }
                pdf.finishPage(page)
            }
            out.parentFile?.mkdirs()
            // The output file is opened only after every page is finished, so an earlier failure
            // leaves any existing file untouched.
            FileOutputStream(out).use { pdf.writeTo(it) }
        } finally {
            pdf.close()
            opened.forEach { it.recycle() }
            doc.close()
        }
        return "file://" + out.absolutePath
    }
}
