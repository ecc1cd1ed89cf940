/*
 * Returns String's KType from typeOf on each invocation; it takes no arguments and holds no state.
 */
package app.monologue.nativesurfaces

import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("VISIBLE_MEMBER_INSERTED_INTO_PUBLIC_INLINE")
internal object DefinitionStringPropType : (() -> KType) {
    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke() = typeOf<String>()
}
