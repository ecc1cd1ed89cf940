package app.monologue.nativesurfaces

import android.content.Context
import android.widget.FrameLayout

/** A child of [NativeSurfaceHost] that names its role; the "surface" slot is the pane it reveals. */
class NativeSurfaceSlot(context: Context) : FrameLayout(context) {
  var role = ""
    private set

  fun setSlot(slot: String) {
    role = slot
    // The host keeps its children in its pane or card, so it is the slot's grandparent.
    (parent?.parent as? NativeSurfaceHost)?.registerSlot(this)
  }
}
