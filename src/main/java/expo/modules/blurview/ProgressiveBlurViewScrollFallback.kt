/*
 * Sets the ProgressiveBlurView scroll fallback flag, which stays on unless the prop is explicitly
 * false.
 */
package expo.modules.blurview

import expo.modules.blurview.views.ProgressiveBlurView

object ProgressiveBlurViewScrollFallback : (ProgressiveBlurView, Boolean?) -> Unit {
    override fun invoke(view: ProgressiveBlurView, fallback: Boolean?) {
        view.setScrollFallback(fallback ?: true)
    }
}
