/*
 * Applies a nullable auto-update prop to a BlurView, treating an absent value as true.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView

object BlurViewAutoUpdate : (BlurView, Boolean?) -> Unit {
  override fun invoke(view: BlurView, autoUpdate: Boolean?) {
    view.autoUpdate = autoUpdate ?: true
  }
}
