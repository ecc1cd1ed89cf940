/*
 * Returns the reflected KType of TintStyle marked nullable, built with typeOf.
 */
package expo.modules.blurview

import expo.modules.blurview.enums.TintStyle
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableTintStyleType : () -> KType {
  override fun invoke(): KType = typeOf<TintStyle?>()

}
