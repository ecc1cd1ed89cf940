package expo.modules.blurview.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.view.ViewTreeObserver
import expo.modules.blurview.enums.ProgressiveBlurEdge
import expo.modules.blurview.enums.TintStyle
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

/**
 * BlurView's blur and tint, strongest at [edge] and fading to none across the view from
 * startOffset (0–1 of its height). Where the backdrop cannot be blurred it paints the fallback
 * colour with the same fade; with scroll fallback on, the effect follows how far the scrolling view
 * behind it has scrolled under the edge.
 */
class ProgressiveBlurView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  private var intensity = 50f
  private var tint = TintStyle.SYSTEM_ULTRA_THIN_MATERIAL
  private var blurTintColor: Int? = null
  private var fallbackColor: Int? = null
  private var edge = ProgressiveBlurEdge.TOP
  private var startOffset = 0f
  private var scrollFallback = true
  private val backdrop = Backdrop(this)
  private val monitor = ScrollBlurMonitor(this) { invalidate() }
  private val mask = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
  // BlurView's defaults: downsample 4, radius intensity / 4, two rounds.
  private val preDraw = ViewTreeObserver.OnPreDrawListener {
    backdrop.capture(4f, intensity / 4f, 2)
    true
  }

  init {
    setWillNotDraw(false)
  }

  fun setIntensity(intensity: Float) {
    this.intensity = intensity
  }

  fun setTint(style: TintStyle) {
    tint = style
  }

  /** Takes the place of the tint style's colour; null gives it back. */
  fun setBlurTintColor(color: Int?) {
    blurTintColor = color
  }

  fun setFallbackColor(color: Int?) {
    fallbackColor = color
  }

  fun setEdge(edge: ProgressiveBlurEdge) {
    this.edge = edge
  }

  fun setStartOffset(offset: Float) {
    startOffset = offset
  }

  fun setScrollFallback(on: Boolean) {
    if (isAttachedToWindow && on != scrollFallback) if (on) monitor.start() else monitor.stop()
    scrollFallback = on
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    viewTreeObserver.addOnPreDrawListener(preDraw)
    if (scrollFallback) monitor.start()
  }

  override fun onDetachedFromWindow() {
    viewTreeObserver.removeOnPreDrawListener(preDraw)
    monitor.stop()
    super.onDetachedFromWindow()
  }

  override fun draw(canvas: Canvas) {
    if (!backdrop.capturing) super.draw(canvas)
  }

  override fun onDraw(canvas: Canvas) {
    val w = width.toFloat()
    val h = height.toFloat()
    val strength = if (scrollFallback) monitor.factor(edge) else 1f
    val layer = canvas.saveLayer(0f, 0f, w, h, null)
    if (backdrop.bitmap != null) {
      backdrop.draw(canvas)
      canvas.drawColor(tintAt(blurTintColor ?: tint.color, intensity))
    } else {
      fallbackColor?.let { canvas.drawColor(it) }
    }
    // Full strength from the edge to startOffset, then fading to none at the opposite side.
    val (from, to) = if (edge == ProgressiveBlurEdge.TOP) startOffset * h to h else (1 - startOffset) * h to 0f
    val full = Color.argb((strength * 255).toInt(), 0, 0, 0)
    mask.shader = LinearGradient(0f, from, 0f, to, full, Color.TRANSPARENT, Shader.TileMode.CLAMP)
    canvas.drawRect(0f, 0f, w, h, mask)
    canvas.restoreToCount(layer)
  }
}
