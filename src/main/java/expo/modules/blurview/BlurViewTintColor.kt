/*
 * Converts an optional Color to an ARGB int for the BlurView tint; a null color sends 0 instead.
 */
package expo.modules.blurview

import android.graphics.Color
import expo.modules.blurview.views.BlurView
import expo.modules.kotlin.types.ColorCompat

object BlurViewTintColor : (BlurView, Color?) -> Unit {
  override fun invoke(view: BlurView, color: Color?) {
    view.setTintColor(color?.let { ColorCompat.toArgb(it) } ?: 0)
  }
}
