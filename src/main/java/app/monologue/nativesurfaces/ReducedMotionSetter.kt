/*
 * Forwards the Boolean unchanged to the host's setReducedMotion, without any check or mapping.
 */
package app.monologue.nativesurfaces

internal object ReducedMotionSetter : ((NativeSurfaceHost, Boolean) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: Boolean,
    ) = view.setReducedMotion(value)
}
