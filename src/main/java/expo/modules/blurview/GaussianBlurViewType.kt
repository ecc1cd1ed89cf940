/*
 * Returns the reflected KType of GaussianBlurView, built with typeOf on each call.
 */
package expo.modules.blurview

import expo.modules.blurview.views.GaussianBlurView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object GaussianBlurViewType : () -> KType {
  override fun invoke(): KType = typeOf<GaussianBlurView>()
}
