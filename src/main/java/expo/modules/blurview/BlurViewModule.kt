/*
 * Declares the Expo module named BlurView and its three native views, binding each JavaScript prop
 * name to a setter object. The views' setters mostly just store fields. That makes the
 * OnViewDidUpdateProps callbacks, which run once a batch of props has been set, the step that
 * shows new values, by redrawing or by rebuilding the render effect.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView
import expo.modules.blurview.views.GaussianBlurView
import expo.modules.blurview.views.ProgressiveBlurView
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BlurViewModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("BlurView")

    View(BlurView::class) {
      // RemoveChildView lets React take children back out of a BlurView, which draws its backdrop
      // under them.
      GroupView<BlurView> {
        RemoveChildView(BlurViewRemoveChild)
      }
      // Redrawing also captures the backdrop again while autoUpdate is on.
      OnViewDidUpdateProps { view: BlurView -> view.invalidate() }
      Prop("autoUpdate", BlurViewAutoUpdate)
      Prop("cornerRadii", BlurViewCornerRadii)
      Prop("cornerRadius", BlurViewCornerRadius)
      Prop("downsampleFactor", BlurViewDownsampleFactor)
      Prop("enabled", BlurViewEnabled)
      Prop("intensity", BlurViewIntensity)
      Prop("radius", BlurViewRadius)
      Prop("reductionFactor", BlurViewReductionFactor)
      Prop("rounds", BlurViewRounds)
      Prop("tint", BlurViewTint)
      Prop("tintColor", BlurViewTintColor)
    }

    View(GaussianBlurView::class) {
      // GaussianBlurView builds its RenderEffect only in applyBlur, so without this a change to
      // radius or opaque would never show.
      OnViewDidUpdateProps { view: GaussianBlurView -> view.applyBlur() }
      Prop("opaque", GaussianBlurViewOpaque)
      Prop("radius", GaussianBlurViewRadius)
    }

    View(ProgressiveBlurView::class) {
      GroupView<ProgressiveBlurView> {
        RemoveChildView(ProgressiveBlurViewRemoveChild)
      }
      // Redraws so that onDraw picks up the new edge, tint, offset and colours.
      OnViewDidUpdateProps { view: ProgressiveBlurView -> view.invalidate() }
      Prop("blurTintColor", ProgressiveBlurViewBlurTintColor)
      Prop("edge", ProgressiveBlurViewEdge)
      Prop("fallbackColor", ProgressiveBlurViewFallbackColor)
      Prop("intensity", ProgressiveBlurViewIntensity)
      Prop("scrollFallback", ProgressiveBlurViewScrollFallback)
      Prop("startOffset", ProgressiveBlurViewStartOffset)
      Prop("tint", ProgressiveBlurViewTint)
    }
  }
}
