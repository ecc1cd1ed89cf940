/*
 * Passes a blur radius to a GaussianBlurView, substituting 0 for a null prop.
 */
package expo.modules.blurview

import expo.modules.blurview.views.GaussianBlurView

object GaussianBlurViewRadius : (GaussianBlurView, Float?) -> Unit {
  override fun invoke(view: GaussianBlurView, radius: Float?) {
    view.setBlurRadius(radius ?: 0f)
  }

}
