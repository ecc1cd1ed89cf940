/*
 * Maps exactly "up" to "up"; any other string, such as "UP" or empty, becomes "down".
 */
package app.monologue.nativesurfaces

internal object RevealDirectionSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setRevealDirection(if (value == "up") "up" else "down")
}
