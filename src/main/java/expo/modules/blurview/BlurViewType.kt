/*
 * Returns the Kotlin reflection type of BlurView, built with typeOf on each call.
 */
package expo.modules.blurview

import expo.modules.blurview.views.BlurView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object BlurViewType : () -> KType {
  override fun invoke(): KType = typeOf<BlurView>()

}
