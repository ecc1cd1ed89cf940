/*
 * Sets BlurView intensity from a nullable prop, falling back to 50 when it is absent.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewIntensity : (BlurView, Float?) -> Unit {

  override fun invoke(view: BlurView, intensity: Float?) {
    view.intensity = intensity ?: 50f
  }

}
