package expo.modules.blurview.views

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import androidx.core.view.children
import expo.modules.blurview.enums.ProgressiveBlurEdge

/** Smooth hermite interpolation: 0 at [edge0], 1 at [edge1]. */
fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
  // Clamped so any x beyond either edge yields exactly 0 or 1. For example, edges 0 and 10 with x
  // = 5 give 0.5.
  val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
  return t * t * (3f - 2f * t)
}

/**
 * Follows the nearest [ScrollView] behind [view] (drawn before it or before one of its parents)
 * and calls [onChange] whenever something in the window scrolls.
 */
class ScrollBlurMonitor(private val view: View, private val onChange: () -> Unit) : ViewTreeObserver.OnScrollChangedListener {
  private var target: ScrollView? = null

  /**
   * How much of the effect to show at [edge]: smoothstep of how far content has scrolled under it,
   * over [view]'s height; 1 with no scrolling view behind.
   */
  fun factor(edge: ProgressiveBlurEdge): Float {
    val scroll = target ?: behind()?.also { target = it } ?: return 1f
    val under = if (edge == ProgressiveBlurEdge.TOP) {
      scroll.scrollY
    } else {
      (scroll.getChildAt(0)?.bottom ?: 0) + scroll.paddingBottom - scroll.height - scroll.scrollY
    }
    return smoothstep(0f, view.height.toFloat(), under.toFloat())
  }

  fun start() = view.viewTreeObserver.addOnScrollChangedListener(this)

  fun stop() {
    view.viewTreeObserver.removeOnScrollChangedListener(this)
    target = null
  }

  override fun onScrollChanged() = onChange()

  private fun behind(): ScrollView? {
    var child = view
    var parent = view.parent as? ViewGroup
    while (parent != null) {
      for (i in parent.indexOfChild(child) - 1 downTo 0) find(parent.getChildAt(i))?.let { return it }
      child = parent
      parent = parent.parent as? ViewGroup
    }
    return null
  }

  private fun find(view: View): ScrollView? =
    view as? ScrollView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
}
