/*
 * Sets the BlurView blur rounds count, defaulting to 2 when the prop is null.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewRounds : (BlurView, Int?) -> Unit {
  override fun invoke(view: BlurView, rounds: Int?) {
    view.blurRounds = rounds ?: 2
  }

}
