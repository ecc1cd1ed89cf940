/*
 * Detaches a child from a ProgressiveBlurView by calling its removeView with that child.
 */
package expo.modules.blurview

import android.view.View
import expo.modules.blurview.views.ProgressiveBlurView

object ProgressiveBlurViewRemoveChild : (ProgressiveBlurView, View) -> Unit {
  override fun invoke(view: ProgressiveBlurView, child: View) {
    view.removeView(child)
  }

}
