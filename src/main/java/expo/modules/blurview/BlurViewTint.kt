/*
 * Applies a tint style to a BlurView, using TintStyle.DEFAULT when the prop is null.
 */
package expo.modules.blurview

import expo.modules.blurview.enums.TintStyle
import expo.modules.blurview.views.BlurView

object BlurViewTint : (BlurView, TintStyle?) -> Unit {
  override fun invoke(view: BlurView, style: TintStyle?) {
    view.setTint(style ?: TintStyle.DEFAULT)
  }

}
