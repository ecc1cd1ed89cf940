/*
 * Sets ProgressiveBlurView intensity, using 50 when the prop is missing, the same default as
 * BlurView intensity.
 */
package expo.modules.blurview

import expo.modules.blurview.views.ProgressiveBlurView

object ProgressiveBlurViewIntensity : (ProgressiveBlurView, Float?) -> Unit {
  override fun invoke(view: ProgressiveBlurView, intensity: Float?) {
    view.setIntensity(intensity ?: 50f)
  }

}
