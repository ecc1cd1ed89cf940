/*
 * Returns the reflected KType of ProgressiveBlurEdge with the nullable marker kept, built with
 * typeOf.
 */
package expo.modules.blurview

import expo.modules.blurview.enums.ProgressiveBlurEdge
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableProgressiveBlurEdgeType : () -> KType {
    override fun invoke(): KType = typeOf<ProgressiveBlurEdge?>()
}
