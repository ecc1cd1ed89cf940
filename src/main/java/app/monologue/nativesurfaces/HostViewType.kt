/*
 * Returns the KType of NativeSurfaceHost via typeOf, so callers can refer to that view class
 * reflectively.
 */
package app.monologue.nativesurfaces

import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("VISIBLE_MEMBER_INSERTED_INTO_PUBLIC_INLINE")
internal object HostViewType : (() -> KType) {
    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke() = typeOf<NativeSurfaceHost>()
}
