/*
 * Lets only "grip" or "none" through; anything else, including empty or "Edge", reaches
 * setInteractiveRegion as "edge".
 */
package app.monologue.nativesurfaces

internal object InteractiveRegionSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setInteractiveRegion(value.takeIf { it in listOf("grip", "none") } ?: "edge")
}
