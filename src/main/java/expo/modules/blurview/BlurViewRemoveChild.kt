/*
 * Detaches the given child from a BlurView by calling its removeView with that child.
 */
package expo.modules.blurview

import android.view.View
import expo.modules.blurview.views.BlurView

object BlurViewRemoveChild : (BlurView, View) -> Unit {
  override fun invoke(view: BlurView, child: View) {
    view.removeView(child)
  }
}
