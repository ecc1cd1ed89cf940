package app.monologue.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * Draws one page: a white sheet, the rendered bitmap scaled to the view, and the search
 * highlight boxes (given in fractions of the page size) on top.
 */
internal class PageView(context: Context) : View(context) {
  var bitmap: Bitmap? = null
  var token: Int = 0
  var page: Int = -1
  var boxes: List<Pair<RectF, Int>> = emptyList()
  var activeMatch: Int = -1
  /**
   * Alpha 0x66 and 0x99 keep both highlights translucent, so the page text shows through.
   */
  var highlightPaint: Paint = Paint().apply { color = 0x66FFEB3B.toInt() }
  var activePaint: Paint = Paint().apply { color = 0x99FF9800.toInt() }
  private val sheet = Paint().apply { color = Color.WHITE }
  private val dest = RectF()

  override fun onDraw(canvas: Canvas) {
    val w = width.toFloat(); val h = height.toFloat()
    dest.set(0f, 0f, w, h)
    // The white sheet comes first, so an empty page or transparent bitmap areas still look like
    // paper.
    canvas.drawRect(dest, sheet)
    // A null source rect stretches the whole bitmap over the view, whatever its pixel size.
    bitmap?.let { canvas.drawBitmap(it, null, dest, null) }
    for ((box, match) in boxes) {
      // Fractions scale by the view size. For example, left 0.25 on a 400-px-wide view draws at x
      // = 100.
      canvas.drawRect(box.left * w, box.top * h, box.right * w, box.bottom * h,
        if (match == activeMatch) activePaint else highlightPaint)
    }
  }
}
