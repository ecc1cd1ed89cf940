/*
 * Sets the ProgressiveBlurView edge from a nullable prop, falling back to ProgressiveBlurEdge.TOP
 * when no edge is given.
 */
package expo.modules.blurview

import expo.modules.blurview.enums.ProgressiveBlurEdge
import expo.modules.blurview.views.ProgressiveBlurView

object ProgressiveBlurViewEdge : (ProgressiveBlurView, ProgressiveBlurEdge?) -> Unit {
    override fun invoke(view: ProgressiveBlurView, edge: ProgressiveBlurEdge?) {
        view.setEdge(edge ?: ProgressiveBlurEdge.TOP)
    }
}
