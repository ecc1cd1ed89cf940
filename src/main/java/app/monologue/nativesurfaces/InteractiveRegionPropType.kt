/*
 * Returns String's KType from typeOf whenever invoked; it takes no arguments and keeps no state.
 */
package app.monologue.nativesurfaces

import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("VISIBLE_MEMBER_INSERTED_INTO_PUBLIC_INLINE")
internal object InteractiveRegionPropType : (() -> KType) {
    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke() = typeOf<String>()
}
