/*
 * Wraps a ComposeView that fills the whole frame, and always reports NONE pointer events, so React
 * Native touch handling passes through it. Callers put content into compose and call
 * disposeComposition to release it.
 */
package app.monologue.nativesurfaces

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ReactPointerEventsView

/** A frame holding a full-size [ComposeView]; it never takes touches itself. */
internal class MaterialLeafView(context: Context) : FrameLayout(context), ReactPointerEventsView {
  val compose = ComposeView(context)

  init {
    addView(compose, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT,
    ))
  }

  fun disposeComposition() = compose.disposeComposition()

  override val pointerEvents: PointerEvents
    get() = PointerEvents.NONE
}
