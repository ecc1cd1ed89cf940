/*
 * Sets the BlurView blur radius, using 0 when no value arrives.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewRadius : (BlurView, Float?) -> Unit {
  override fun invoke(view: BlurView, radius: Float?) {
    view.blurRadius = radius ?: 0f
  }

}
