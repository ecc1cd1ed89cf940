/*
 * Passes the string to the host's setSurface as is, with no mapping.
 */
package app.monologue.nativesurfaces

internal object SurfaceSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setSurface(value)
}
