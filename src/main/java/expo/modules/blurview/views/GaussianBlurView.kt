package expo.modules.blurview.views

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

/** Blurs its own React children with a Gaussian render effect; a radius of 0 means none. */
class GaussianBlurView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  private var radius = 0f
  private var opaque = false

  fun setBlurRadius(radius: Float) {
    this.radius = radius
  }

  /** Opaque clamps the blur's edges instead of fading them out. */
  fun setOpaque(opaque: Boolean) {
    this.opaque = opaque
  }

  /** Sets the render effect; after each props batch, as React Native's view manager clears it in between. */
  fun applyBlur() {
    val edges = if (opaque) Shader.TileMode.CLAMP else Shader.TileMode.DECAL
    setRenderEffect(if (radius > 0f) RenderEffect.createBlurEffect(radius, radius, edges) else null)
  }
}
