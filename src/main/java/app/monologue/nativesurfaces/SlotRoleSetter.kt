package app.monologue.nativesurfaces

/** Declares the slot role of a child. */
internal object SlotRoleSetter : ((NativeSurfaceSlot, String) -> Unit) {
    override fun invoke(
        view: NativeSurfaceSlot,
        role: String,
    ) {
        // The role is stored even when the slot has no host parent yet.
        view.setSlot(role)
        // Register the slot with its host, if it is attached to one.
        (view.parent as? NativeSurfaceHost)?.registerSlot(view)
    }
}
