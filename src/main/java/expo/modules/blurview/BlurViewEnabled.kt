/*
 * Turns BlurView blurring on or off, leaving it enabled unless the prop is explicitly false.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewEnabled : (BlurView, Boolean?) -> Unit {
  override fun invoke(view: BlurView, enabled: Boolean?) {
    view.blurEnabled = enabled ?: true
  }

}
