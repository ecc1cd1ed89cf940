/*
 * Applies a tint style to a ProgressiveBlurView; a null style becomes SYSTEM_ULTRA_THIN_MATERIAL,
 * not the DEFAULT fallback that BlurView uses.
 */
package expo.modules.blurview

import expo.modules.blurview.enums.TintStyle
import expo.modules.blurview.views.ProgressiveBlurView

object ProgressiveBlurViewTint : (ProgressiveBlurView, TintStyle?) -> Unit {
  override fun invoke(view: ProgressiveBlurView, style: TintStyle?) {
    view.setTint(style ?: TintStyle.SYSTEM_ULTRA_THIN_MATERIAL)
  }

}
