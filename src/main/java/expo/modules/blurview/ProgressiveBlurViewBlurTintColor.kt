/*
 * Converts an optional Color to an ARGB int for the ProgressiveBlurView tint; unlike the BlurView
 * setter, it forwards null as null.
 */
package expo.modules.blurview

import android.graphics.Color
import expo.modules.blurview.views.ProgressiveBlurView
import expo.modules.kotlin.types.ColorCompat

object ProgressiveBlurViewBlurTintColor : (ProgressiveBlurView, Color?) -> Unit {
  override fun invoke(view: ProgressiveBlurView, color: Color?) {
    view.setBlurTintColor(color?.let { ColorCompat.toArgb(it) })
  }

}
