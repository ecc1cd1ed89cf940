package expo.modules.blurview.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.view.ViewTreeObserver
import expo.modules.blurview.enums.TintStyle
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

/**
 * Draws, under its React children, a blurred copy of what lies behind it in the window, clipped to
 * its corner radii and covered by its tint. The backdrop is captured before each frame while
 * [autoUpdate], once otherwise.
 */
class BlurView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  var autoUpdate = true
  var downsampleFactor = 4f
  var blurEnabled = true
  var intensity = 50f
  var blurRadius = 0f
  var blurReductionFactor = 4f
  var blurRounds = 2
  private var tint = TintStyle.DEFAULT
  private var tintColor = 0
  private val radii = FloatArray(8)
  private val backdrop = Backdrop(this)
  private val preDraw = ViewTreeObserver.OnPreDrawListener {
    if (blurEnabled && (autoUpdate || backdrop.bitmap == null)) {
      backdrop.capture(downsampleFactor, if (blurRadius > 0f) blurRadius else intensity / blurReductionFactor, blurRounds)
    }
    true
  }

  init {
    setWillNotDraw(false)
  }

  fun setTint(style: TintStyle) {
    tint = style
  }

  /** A colour other than 0 takes the place of the tint style's. */
  fun setTintColor(color: Int) {
    tintColor = color
  }

  fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
    floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft).copyInto(radii)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    viewTreeObserver.addOnPreDrawListener(preDraw)
  }

  override fun onDetachedFromWindow() {
    viewTreeObserver.removeOnPreDrawListener(preDraw)
    super.onDetachedFromWindow()
  }

  override fun draw(canvas: Canvas) {
    if (!backdrop.capturing) super.draw(canvas)
  }

  override fun onDraw(canvas: Canvas) {
    val saved = canvas.save()
    canvas.clipPath(Path().apply { addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radii, Path.Direction.CW) })
    if (blurEnabled) backdrop.draw(canvas)
    canvas.drawColor(tintAt(if (tintColor != 0) tintColor else tint.color, intensity))
    canvas.restoreToCount(saved)
  }
}
