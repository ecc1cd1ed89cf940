/*
 * Forwards the Boolean unchanged to the host's setGestureEnabled, adding no check or mapping.
 */
package app.monologue.nativesurfaces

internal object GestureEnabledSetter : ((NativeSurfaceHost, Boolean) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: Boolean,
    ) = view.setGestureEnabled(value)
}
