package app.monologue.nativesurfaces

internal object DarkSetter : ((NativeSurfaceHost, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceHost,
        value: String,
    ) {
        // The match is case-sensitive: only "dark" gives the dark scheme, so "Dark" or empty gives light.
        view.setColorScheme(if (value == "dark") "dark" else "light")
    }
}
