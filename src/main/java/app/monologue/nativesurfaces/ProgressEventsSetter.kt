/*
 * Hands the string to setProgressEvents as given, with no mapping, default or validation.
 */
package app.monologue.nativesurfaces

internal object ProgressEventsSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setProgressEvents(value)
}
