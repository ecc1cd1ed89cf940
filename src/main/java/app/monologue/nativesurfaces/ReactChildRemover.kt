/*
 * Removes the given child View from the host by delegating to the host's removeNativeChild.
 */
package app.monologue.nativesurfaces

import android.view.View

internal object ReactChildRemover : ((NativeSurfaceHost, View) -> Unit) {
    override fun invoke(
        parent: NativeSurfaceHost,
        child: View,
    ) = parent.removeNativeChild(child)
}
