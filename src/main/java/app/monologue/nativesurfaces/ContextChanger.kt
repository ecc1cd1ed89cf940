package app.monologue.nativesurfaces

internal object ContextChanger : ((NativeSurfaceHost, String) -> Unit) {
    /**
     * The string reaches setContextId as is, with no fallback mapping applied.
     */
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) = view.setContextId(value)
}
