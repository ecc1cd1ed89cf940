/*
 * Checks the React Native view manager delegates for Solritro host and switch views, and checks
 * SolritroSpring timing on the Robolectric main looper. The delegates get property names and raw
 * values through setProperty and must call a manager that just records each setter call. A null
 * value must arrive as the delegate's default, and a name the manager lacks, such as opacity, must
 * reach the view's base props instead. The spring tests advance the looper clock and record the
 * update and end callbacks.
 */
package com.solritro.animation

import android.os.Looper
import android.view.View
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.viewmanagers.SolritroHostViewManagerDelegate
import com.facebook.react.viewmanagers.SolritroHostViewManagerInterface
import com.facebook.react.viewmanagers.SolritroSwitchViewManagerDelegate
import com.facebook.react.viewmanagers.SolritroSwitchViewManagerInterface
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SolritroTest {
  /** A view manager as a library caller would hand in, recording each setter call. */
  class Manager : SimpleViewManager<View>(), SolritroHostViewManagerInterface<View>, SolritroSwitchViewManagerInterface<View> {
    /**
     * Setter calls in order, as name to value, compared as a whole in the asserts.
     */
    val calls = mutableListOf<Pair<String, Any?>>()
    override fun getName() = "Test"
    /**
     * Never used by the tests, which pass their own view to the delegate.
     */
    override fun createViewInstance(context: ThemedReactContext) = View(context)
    override fun setBackdropColor(v: View, x: Int?) { calls += "backdropColor" to x }
    override fun setBackdropOpacity(v: View, x: Double) { calls += "backdropOpacity" to x }
    override fun setFadeOnDrag(v: View, x: Boolean) { calls += "fadeOnDrag" to x }
    override fun setDraggable(v: View, x: Boolean) { calls += "draggable" to x }
    override fun setDismissible(v: View, x: Boolean) { calls += "dismissible" to x }
    override fun setFullScreen(v: View, x: Boolean) { calls += "fullScreen" to x }
    override fun setCardColor(v: View, x: Int?) { calls += "cardColor" to x }
    override fun setCornerRadius(v: View, x: Double) { calls += "cornerRadius" to x }
    override fun setCornerSmoothing(v: View, x: Double) { calls += "cornerSmoothing" to x }
    override fun setBottomOffset(v: View, x: Double) { calls += "bottomOffset" to x }
    override fun setDuration(v: View, x: Double) { calls += "duration" to x }
    override fun setOpen(v: View, x: Boolean) { calls += "open" to x }
    override fun setOriginTag(v: View, x: Int) { calls += "originTag" to x }
    override fun setStack(v: View, x: Boolean) { calls += "stack" to x }
    override fun setMorphSpring(v: View, x: ReadableMap?) { calls += "morphSpring" to x }
    override fun setPresentSpring(v: View, x: ReadableMap?) { calls += "presentSpring" to x }
    override fun setDismissSpring(v: View, x: ReadableMap?) { calls += "dismissSpring" to x }
    override fun setSnapSpring(v: View, x: ReadableMap?) { calls += "snapSpring" to x }
    override fun setLayoutSpring(v: View, x: ReadableMap?) { calls += "layoutSpring" to x }
    override fun setTransition(v: View, x: String?) { calls += "transition" to x }
    override fun setSpring(v: View, x: ReadableMap?) { calls += "spring" to x }
    override fun setDirection(v: View, x: String?) { calls += "direction" to x }
  }

  private val manager = Manager()
  private val view = View(RuntimeEnvironment.getApplication())

  @Test
  fun hostDelegateFillsDefaultsConvertsColoursAndPassesOthersOn() {
    val delegate = SolritroHostViewManagerDelegate(manager)
    val defaults = listOf(
      "backdropColor" to null, "backdropOpacity" to 0.3f.toDouble(), "fadeOnDrag" to true, "draggable" to true,
      "dismissible" to true, "fullScreen" to false, "cardColor" to null, "cornerRadius" to 32.0,
      "cornerSmoothing" to 0.6f.toDouble(), "bottomOffset" to 16.0, "duration" to 0.25, "open" to false,
      "originTag" to -1, "stack" to false, "morphSpring" to null, "presentSpring" to null,
      "dismissSpring" to null, "snapSpring" to null, "layoutSpring" to null,
    )
    // Every property is set to null, in the listed order.
    defaults.forEach { delegate.setProperty(view, it.first, null) }
    assertEquals(defaults, manager.calls)

    manager.calls.clear()
    val spring = JavaOnlyMap.of("stiffness", 300.0)
    // A colour arrives as a double and must reach the setter as an Int.
    delegate.setProperty(view, "cardColor", 0xFF336699.toInt().toDouble())
    delegate.setProperty(view, "originTag", 7.9)
    // A fractional originTag is truncated toward zero: 7.9 gives 7, and -7.9 gives -7.
    delegate.setProperty(view, "originTag", -7.9)
    delegate.setProperty(view, "snapSpring", spring)
    // opacity has no manager setter, so nothing is recorded, yet the view's alpha becomes 0.5.
    delegate.setProperty(view, "opacity", 0.5)
    assertEquals(listOf("cardColor" to 0xFF336699.toInt(), "originTag" to 7, "originTag" to -7, "snapSpring" to spring), manager.calls)
    assertEquals(0.5f, view.alpha)
  }

  @Test
  fun switchDelegateDefaultsOnlyDurationAndPassesOthersOn() {
    val delegate = SolritroSwitchViewManagerDelegate(manager)
    val spring = JavaOnlyMap.of("dampingRatio", 0.8)
    // Only duration has a non-null default, 0.25; the other three pass null.
    listOf("duration", "transition", "spring", "direction").forEach { delegate.setProperty(view, it, null) }
    delegate.setProperty(view, "duration", 0.4)
    delegate.setProperty(view, "transition", "slide")
    delegate.setProperty(view, "spring", spring)
    delegate.setProperty(view, "direction", "up")
    delegate.setProperty(view, "opacity", 0.25)
    assertEquals(listOf("duration" to 0.25, "transition" to null, "spring" to null, "direction" to null,
      "duration" to 0.4, "transition" to "slide", "spring" to spring, "direction" to "up"), manager.calls)
    assertEquals(0.25f, view.alpha)
  }

  @Test
  fun springRunsFromZeroToExactlyOne() {
    val progress = mutableListOf<Float>()
    val ends = mutableListOf<Boolean>()
    SolritroSpring.start(SolritroSpringConfig(400f, 1f), onUpdate = { progress += it }, onEnd = { ends += it })
    // Three seconds of looper time is enough for the spring to finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    // The first update is between 0 and 0.5, so the run starts near zero.
    assertTrue(progress.first() in 0f..0.5f)
    assertEquals(progress.sorted(), progress)
    assertEquals(1f, progress.last())
    // The values never decrease, end at exactly 1f, and are followed by one end callback carrying
    // true.
    assertEquals(listOf(true), ends)
  }

  @Test
  fun cancelDuringTheDelayNeverStartsTheSpring() {
    val progress = mutableListOf<Float>()
    val ends = mutableListOf<Boolean>()
    val spring = SolritroSpring.start(SolritroSpringConfig(400f, 1f), delayMillis = 200, onUpdate = { progress += it }, onEnd = { ends += it })
    // During the 200 ms delay, before any update, the spring already counts as running.
    assertTrue(spring.isRunning)
    spring.cancel()
    assertFalse(spring.isRunning)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertEquals(emptyList<Float>(), progress)
    // A second later there has been neither an update nor an end callback, so cancelling within
    // the delay sends no onEnd.
    assertEquals(emptyList<Boolean>(), ends)
  }

  @Test
  fun lerpInterpolatesAndExtrapolates() {
    // 10 + (20 − 10) × 0.25 = 12.5; t outside 0..1 extrapolates, so 1.5 gives 25 and −0.5 gives 5.
    assertEquals(12.5f, SolritroSpring.lerp(10f, 20f, 0.25f))
    assertEquals(25f, SolritroSpring.lerp(10f, 20f, 1.5f))
    assertEquals(5f, SolritroSpring.lerp(10f, 20f, -0.5f))
  }
}
