/*
 * Sets the ProgressiveBlurView start offset, passing 0 for a null prop and applying no density
 * scaling.
 */
package expo.modules.blurview

import expo.modules.blurview.views.ProgressiveBlurView

object ProgressiveBlurViewStartOffset : (ProgressiveBlurView, Float?) -> Unit {
    override fun invoke(view: ProgressiveBlurView, offset: Float?) {
        view.setStartOffset(offset ?: 0f)
    }
}
