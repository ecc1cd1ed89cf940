/*
 * Converts an optional Color to an ARGB int for the ProgressiveBlurView fallback color, forwarding
 * null as null rather than substituting a default.
 */
package expo.modules.blurview

import android.graphics.Color
import expo.modules.blurview.views.ProgressiveBlurView
import expo.modules.kotlin.types.ColorCompat

object ProgressiveBlurViewFallbackColor : (ProgressiveBlurView, Color?) -> Unit {
    override fun invoke(view: ProgressiveBlurView, color: Color?) {
        view.setFallbackColor(color?.let { ColorCompat.toArgb(it) })
    }
}
