/*
 * Passes a nullable downsample factor to a BlurView, substituting 0 when it is absent.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewDownsampleFactor : (BlurView, Float?) -> Unit {
  override fun invoke(view: BlurView, factor: Float?) {
    view.downsampleFactor = factor ?: 0f
  }

}
