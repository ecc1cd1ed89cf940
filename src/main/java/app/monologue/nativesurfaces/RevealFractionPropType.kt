/*
 * Returns Double's KType, built by typeOf, each time this stateless function object is invoked.
 */
package app.monologue.nativesurfaces

import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("VISIBLE_MEMBER_INSERTED_INTO_PUBLIC_INLINE")
internal object RevealFractionPropType : (() -> KType) {
    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke() = typeOf<Double>()
}
