/*
 * Keeps "none" or "strong" as given; any other string, such as "light" or empty, becomes "subtle"
 * before setDim.
 */
package app.monologue.nativesurfaces

internal object DimSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setDim(value.takeIf { it in listOf("none", "strong") } ?: "subtle")
}
