/*
 * Returns the KType of NativeSurfaceSlot through typeOf, so that view class can be referenced
 * reflectively.
 */
package app.monologue.nativesurfaces

import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("VISIBLE_MEMBER_INSERTED_INTO_PUBLIC_INLINE")
internal object SlotViewType : (() -> KType) {
    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke() = typeOf<NativeSurfaceSlot>()
}
