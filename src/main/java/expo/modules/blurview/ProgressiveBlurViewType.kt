/*
 * Returns the reflected KType of ProgressiveBlurView, built with typeOf on each call.
 */
package expo.modules.blurview

import expo.modules.blurview.views.ProgressiveBlurView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ProgressiveBlurViewType : () -> KType {
  override fun invoke(): KType = typeOf<ProgressiveBlurView>()
}
