// Stand-in for PdfiumAndroid (io.legere.pdfiumandroid, not served by Maven Central): only the
// members app.monologue.pdf.PdfiumDocument calls, handing on to Apache PDFBox for parsing, page
// sizes, rendering into the caller's Bitmap, page text and per-character boxes. Page rects here are
// in points from the page's top-left corner, so mapRectToDevice only scales.
package io.legere.pdfiumandroid

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import android.util.Size
import io.legere.pdfiumandroid.api.PdfPasswordException
import io.legere.pdfiumandroid.api.WordRangeRect
import java.awt.image.BufferedImage
import java.io.Closeable
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition

class PdfiumCore {
  fun newDocument(fd: ParcelFileDescriptor): PdfDocument = try {
    PdfDocument(Loader.loadPDF(FileInputStream(fd.fileDescriptor).readBytes()))
  } catch (e: InvalidPasswordException) {
    throw PdfPasswordException()
  }
}

class PdfDocument(internal val pdf: PDDocument) : Closeable {
  val pageCount: Int get() = pdf.numberOfPages

  fun getPageSize(index: Int, dpi: Int): Size =
    pdf.getPage(index).cropBox.let { Size(Math.round(it.width * dpi / 72), Math.round(it.height * dpi / 72)) }

  fun openPage(index: Int) = PdfPage(pdf, index)

  override fun close() = pdf.close()
}

class PdfPage(private val pdf: PDDocument, private val index: Int) : Closeable {
  private val box = pdf.getPage(index).cropBox

  fun renderPageBitmap(bitmap: Bitmap, startX: Int, startY: Int, drawSizeX: Int, drawSizeY: Int, renderAnnot: Boolean) {
    val (w, h) = bitmap.width to bitmap.height
    val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    // PDFBox clears the page area to the background first: transparent, as pdfium leaves it.
    g.background = java.awt.Color(0, true)
    g.translate(startX, startY)
    PDFRenderer(pdf).renderPageToGraphics(index, g, drawSizeX / box.width, drawSizeY / box.height)
    g.dispose()
    bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
  }

  fun openTextPage() = PdfTextPage(pdf, index)

  fun mapRectToDevice(startX: Int, startY: Int, sizeX: Int, sizeY: Int, rotate: Int, coords: RectF) = Rect(
    startX + (coords.left * sizeX / box.width).toInt(), startY + (coords.top * sizeY / box.height).toInt(),
    startX + (coords.right * sizeX / box.width).toInt(), startY + (coords.bottom * sizeY / box.height).toInt(),
  )

  override fun close() {}
}

class PdfTextPage(pdf: PDDocument, index: Int) : Closeable {
  private val text = StringBuilder()
  /** One box a char of [text]; null for the separators PDFBox adds. */
  private val boxes = ArrayList<RectF?>()

  init {
    object : PDFTextStripper() {
      override fun writeString(string: String, positions: List<TextPosition>) {
        for (p in positions) for (c in p.unicode) {
          text.append(c)
          boxes += RectF(p.xDirAdj, p.yDirAdj - p.heightDir, p.xDirAdj + p.widthDirAdj, p.yDirAdj)
        }
      }
      override fun writeWordSeparator() { text.append(' '); boxes += null }
      override fun writeLineSeparator() { text.append('\n'); boxes += null }
    }.apply { startPage = index + 1; endPage = index + 1 }.getText(pdf)
  }

  fun textPageCountChars() = text.length

  fun textPageGetText(start: Int, count: Int): String? = text.substring(start, start + count)

  /** [ranges] holds (start, length) pairs; the boxes of a range join into one rect a line. */
  fun textPageGetRectsForRanges(ranges: IntArray): List<WordRangeRect>? {
    val rects = ArrayList<WordRangeRect>()
    for (i in ranges.indices step 2) {
      var last: RectF? = null
      for (c in ranges[i] until ranges[i] + ranges[i + 1]) {
        val box = boxes.getOrNull(c) ?: continue
        if (last != null && last.top == box.top) last.union(box)
        else RectF(box).let { last = it; rects += WordRangeRect(ranges[i], ranges[i + 1], it) }
      }
    }
    return rects
  }

  override fun close() {}
}
