/*
 * Gives all four BlurView corners one radius scaled by display density; a null radius becomes 0.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewCornerRadius : (BlurView, Float?) -> Unit {
  override fun invoke(view: BlurView, radius: Float?) {
    val density = view.resources.displayMetrics.density
    ((radius ?: 0f) * density).let { view.setCornerRadii(it, it, it, it) }
  }

}
