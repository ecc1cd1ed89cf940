package expo.modules.blurview.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import kotlin.math.roundToInt

/**
 * A blurred copy of what lies behind [view] in its window, shared by the blur views; [view] draws
 * nothing while [capturing], so it does not capture itself.
 */
internal class Backdrop(private val view: View) {
  /** The blurred backdrop, [view]'s size scaled down; null until captured or when the window cannot be drawn. */
  var bitmap: Bitmap? = null
  var capturing = false
  private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

  /** Draws the window scaled down by [downsample] (below 1 counts as 1), then box-blurs it. */
  fun capture(downsample: Float, radius: Float, rounds: Int) {
    val scale = 1f / downsample.coerceAtLeast(1f)
    val w = (view.width * scale).toInt().coerceAtLeast(1)
    val h = (view.height * scale).toInt().coerceAtLeast(1)
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    bitmap = try {
      (bitmap?.takeIf { it.width == w && it.height == h } ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)).also {
        it.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(it)
        canvas.scale(w / view.width.toFloat(), h / view.height.toFloat())
        canvas.translate(-at[0].toFloat(), -at[1].toFloat())
        capturing = true
        view.rootView.draw(canvas)
        boxBlur(it, radius.toInt().coerceAtMost(maxOf(w, h)), rounds)
      }
    } catch (e: RuntimeException) {
      // A window holding hardware bitmaps cannot be drawn in software.
      null
    } finally {
      capturing = false
    }
  }

  fun draw(canvas: Canvas) {
    bitmap?.let { canvas.drawBitmap(it, null, Rect(0, 0, view.width, view.height), paint) }
  }
}

/** [color] with its alpha scaled by [intensity] (0–100). */
internal fun tintAt(color: Int, intensity: Float): Int =
  (color and 0xFFFFFF) or ((Color.alpha(color) * intensity.coerceIn(0f, 100f) / 100f).roundToInt() shl 24)

private fun boxBlur(bitmap: Bitmap, radius: Int, rounds: Int) {
  if (radius <= 0) return
  val w = bitmap.width
  val h = bitmap.height
  val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
  val turned = IntArray(w * h)
  repeat(rounds) {
    // Each pass blurs rows and writes them as columns, so two passes blur both ways.
    blurRows(pixels, turned, w, h, radius)
    blurRows(turned, pixels, h, w, radius)
  }
  bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
}

private fun blurRows(from: IntArray, to: IntArray, w: Int, h: Int, radius: Int) {
  val sum = IntArray(4)
  val n = 2 * radius + 1
  for (y in 0 until h) {
    val row = y * w
    // A running sum over the window, edge pixels repeated past the ends.
    fun add(x: Int, sign: Int) {
      val p = from[row + x.coerceIn(0, w - 1)]
      for (c in 0..3) sum[c] += sign * (p ushr (c * 8) and 0xFF)
    }
    sum.fill(0)
    for (x in -radius..radius) add(x, 1)
    for (x in 0 until w) {
      to[x * h + y] = (sum[3] / n shl 24) or (sum[2] / n shl 16) or (sum[1] / n shl 8) or (sum[0] / n)
      add(x + radius + 1, 1)
      add(x - radius, -1)
    }
  }
}
