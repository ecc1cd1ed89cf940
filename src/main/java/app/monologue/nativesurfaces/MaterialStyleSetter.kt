/*
 * Only the exact string "opaque" passes; every other value, even "Opaque", becomes "system" for
 * setMaterial.
 */
package app.monologue.nativesurfaces

internal object MaterialStyleSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setMaterial(if (value == "opaque") "opaque" else "system")
}
