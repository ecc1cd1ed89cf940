/*
 * Applies optional per-corner radii to a BlurView after multiplying each by the display density to
 * get pixels.
 */
package expo.modules.blurview

import expo.modules.blurview.records.CornerRadii
import expo.modules.blurview.views.BlurView

object BlurViewCornerRadii : (BlurView, CornerRadii?) -> Unit {
  override fun invoke(
    view: BlurView,
    radii: CornerRadii?
  ) {
    // A null record leaves the corners as they are; at density 2, a radius of 10 becomes 20.
    radii?.let {
      val density = view.resources.displayMetrics.density
      view.setCornerRadii(
        it.topLeft * density,
        it.topRight * density,
        it.bottomRight * density,
        it.bottomLeft * density
      )
    }
  }

}
