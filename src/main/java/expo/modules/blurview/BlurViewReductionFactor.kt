/*
 * Sets the BlurView blur reduction factor, defaulting to 4 when the prop is null.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewReductionFactor : (BlurView, Float?) -> Unit {
  override fun invoke(view: BlurView, factor: Float?) {
    view.blurReductionFactor = factor ?: 4f
  }

}
