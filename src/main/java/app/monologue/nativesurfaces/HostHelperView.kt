package app.monologue.nativesurfaces

import android.content.Context
import android.view.View
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ReactPointerEventsView

/** A plain view that only receives touches while [hittable] is set. */
internal class HostHelperView(context: Context) : View(context), ReactPointerEventsView {
  var hittable = false

  /**
   * NONE lets touches fall through to the views beneath. AUTO makes this view a touch target.
   */
  override val pointerEvents: PointerEvents
    get() = if (hittable) PointerEvents.AUTO else PointerEvents.NONE
}
