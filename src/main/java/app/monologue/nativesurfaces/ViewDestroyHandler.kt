/*
 * The View must be a NativeSurfaceHost: it is cast, then its teardown is called.
 */
package app.monologue.nativesurfaces

import android.view.View

internal class ViewDestroyHandler : ((View) -> Unit) {
    override fun invoke(view: View) {
        (view as NativeSurfaceHost).teardown()
    }
}
