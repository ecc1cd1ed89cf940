/*
 * Builds an A4 PDF from a title and styled text runs. Each run is appended to one spanned buffer
 * with size, weight, typeface and color spans. A StaticLayout wraps the buffer at the content
 * width, and the lines are then sliced into PdfDocument pages by their bottoms. An optional base64
 * logo is drawn on the first page only. The document is written to the file that pdfFileFor
 * returns for outputUri.
 */
package app.monologue.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.Base64
import java.io.FileOutputStream

object PdfCompose {
  private const val WIDTH = 595 // A4 portrait @ 72dpi
  private const val HEIGHT = 842
  private const val MARGIN = 56

  /** Writes the title and runs as a paginated PDF to the file for `outputUri`; returns `outputUri`. */
  fun compose(outputUri: String, title: String, logoBase64: String?, runs: List<PdfRun>): String {
    val output = pdfFileFor(outputUri)

    // paint the runs into one spanned text block, then paginate it
    val sb = SpannableStringBuilder()
    appendStyled(sb, "$title\n\n", bold = true, italic = false, mono = false, sizeSp = 24, color = Color.BLACK)
    for (r in runs) {
      // small takes precedence over heading, so a small heading-1 run is still 9 sp.
      val size = when {
        r.small -> 9
        r.heading == 1 -> 20
        r.heading == 2 -> 17
        r.heading == 3 -> 15
        else -> 12
      }
      // Heading runs are always bold; small runs are dark gray and all others black.
      appendStyled(sb, r.text, r.bold || r.heading > 0, r.italic, r.mono, size, if (r.small) Color.DKGRAY else Color.BLACK)
    }

    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12f }
    // 483 points (595 − 2 × 56); the layout wraps at this width.
    val contentWidth = WIDTH - 2 * MARGIN
    val layout = StaticLayout.Builder.obtain(sb, 0, sb.length, paint, contentWidth)
      .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(2f, 1f).build()

    // an undecodable logo is skipped
    val logoBitmap: Bitmap? = logoBase64?.let { encoded ->
      runCatching { Base64.decode(encoded, Base64.DEFAULT) }.getOrNull()
        ?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
    }

    val doc = PdfDocument()
    try {
      var lineIndex = 0
      var pageNo = 1
      // The pageNo == 1 clause forces one page even for an empty layout, and the break below ends
      // that case.
      while (lineIndex < layout.lineCount || pageNo == 1) {
        val page = doc.startPage(PdfDocument.PageInfo.Builder(WIDTH, HEIGHT, pageNo).create())
        val canvas = page.canvas
        var top = MARGIN
        // the first page carries the 28×28 logo above the text
        if (pageNo == 1 && logoBitmap != null) {
          canvas.drawBitmap(logoBitmap, null, RectF(MARGIN.toFloat(), 36f, (MARGIN + 28).toFloat(), 64f), null)
          // Text on page one starts at 78 instead of 56, below the logo drawn from y 36 to 64.
          top = MARGIN + 22
        }
        // The layout y of this page's first line, with the index clamped to a valid line.
        val bodyTop = layout.getLineTop(lineIndex.coerceAtMost(maxOf(0, layout.lineCount - 1)))
        // For example, 842 − 56 − 56 = 730 points normally, or 842 − 78 − 56 = 708 on a page with
        // the logo.
        val avail = HEIGHT - top - MARGIN
        // consume lines until this page is full
        var end = lineIndex
        // A line fits if its bottom lies within avail of this page's first line top.
        while (end < layout.lineCount && (layout.getLineBottom(end) - bodyTop) <= avail) end++
        if (end == lineIndex && lineIndex < layout.lineCount) end = lineIndex + 1 // guard: always advance at least one line
        if (layout.lineCount > 0) {
          canvas.save()
          // Clips to the consumed lines, so the next page's first line does not show at the bottom
          // of this one.
          canvas.clipRect(MARGIN.toFloat(), top.toFloat(), (WIDTH - MARGIN).toFloat(),
            (top + (layout.getLineBottom(end - 1) - bodyTop)).toFloat())
          // Shifts so bodyTop lands at top; drawing the whole layout then places this page's lines
          // inside the clip.
          canvas.translate(MARGIN.toFloat(), (top - bodyTop).toFloat())
          layout.draw(canvas)
          canvas.restore()
        }
        doc.finishPage(page)
        lineIndex = end
        pageNo++
        if (layout.lineCount == 0) break
      }
      // doc is closed in finally even when writing throws; the exception still propagates.
      FileOutputStream(output).use { doc.writeTo(it) }
    } finally {
      doc.close()
    }
    return outputUri
  }

  private fun appendStyled(
    sb: SpannableStringBuilder, text: String, bold: Boolean, italic: Boolean, mono: Boolean, sizeSp: Int, color: Int,
  ) {
    // Empty text adds nothing, so no zero-length spans are created.
    if (text.isEmpty()) return
    val start = sb.length
    sb.append(text)
    val end = sb.length
    val style = when {
      bold && italic -> Typeface.BOLD_ITALIC
      bold -> Typeface.BOLD
      italic -> Typeface.ITALIC
      else -> Typeface.NORMAL
    }
    // EXCLUSIVE_EXCLUSIVE keeps each style to its own run's range.
    if (style != Typeface.NORMAL) sb.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (mono) sb.setSpan(TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    sb.setSpan(AbsoluteSizeSpan(sizeSp, false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    sb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
}
