/*
 * Returns the reflected KType for a nullable android.graphics.Color value.
 */
package expo.modules.blurview

import android.graphics.Color
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableColorType : () -> KType {
  override fun invoke(): KType  = typeOf<Color?>()

}
