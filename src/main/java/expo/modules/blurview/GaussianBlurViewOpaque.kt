/*
 * Sets the opaque flag of a GaussianBlurView, treating a missing value as false.
 */
package expo.modules.blurview

import expo.modules.blurview.views.GaussianBlurView

object GaussianBlurViewOpaque : (GaussianBlurView, Boolean?) -> Unit {
  override fun invoke(view: GaussianBlurView, opaque: Boolean?) {
    view.setOpaque(opaque ?: false)
  }
}
