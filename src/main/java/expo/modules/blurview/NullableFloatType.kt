/*
 * Returns the reflected KType for Float with its nullability kept.
 */
package expo.modules.blurview

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableFloatType : () -> KType {
  override fun invoke(): KType = typeOf<Float?>()
}
