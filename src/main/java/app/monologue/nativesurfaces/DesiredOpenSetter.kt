/*
 * Passes the Boolean straight to the host's setOpen, with no mapping or check.
 */
package app.monologue.nativesurfaces

internal object DesiredOpenSetter : ((NativeSurfaceHost, Boolean) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: Boolean,
    ) = view.setOpen(value)
}
