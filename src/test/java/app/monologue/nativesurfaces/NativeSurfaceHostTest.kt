/*
 * Drives the MonologueNativeSurfaces.NativeSurfaceHost view through ExampleHost under Robolectric.
 * Each test sets JSON props and feeds synthetic touches, then checks the pixels drawn and the
 * ordered events the host sends to React. JUnit makes a new instance per test, so each test starts
 * from a fresh 320×300 view. The helpers wrap prop updates, list events without progress noise,
 * and send touches that idle the host after every dispatch. That idling lets animation frames and
 * event delivery settle before the asserts run.
 */
package app.monologue.nativesurfaces

import android.graphics.BitmapFactory
import android.view.MotionEvent
import app.monologue.example.ExampleHost
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class NativeSurfaceHostTest {
  private val host = ExampleHost()
  private val name = "MonologueNativeSurfaces.NativeSurfaceHost"
  /**
   * Built at construction time, so every test gets a new view 320 wide; the drag test derives its
   * travel from that width.
   */
  private val view = host.view(name, 320, 300)

  private fun props(json: String) = host.props(name, view, JSONObject(json))

  /**
   * Progress events are dropped because their count depends on animation frames, so only the order
   * of the discrete events is compared.
   */
  private fun events() = host.react.events.map { it.first }.filter { it != "onProgress" }

  private fun touch(action: Int, x: Float, time: Long) {
    // Every touch is at y 150, the middle of the 300-high view, and shares down time 0, so
    // successive calls form one gesture timed by [time].
    view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 150f, 0))
    // Idling after each event runs posted frames and events before the next touch arrives.
    host.idle()
  }

  // Drags from the left edge by [by] px in 10 steps over [ms].
  private fun drag(by: Float, ms: Long) {
    touch(MotionEvent.ACTION_DOWN, 10f, 0)
    // Example: with by 40 and ms 1000, the moves go to x 14, 18, … 50 at 100 ms steps, a steady 40
    // px/s.
    for (i in 1..10) touch(MotionEvent.ACTION_MOVE, 10 + by * i / 10, ms * i / 10)
    touch(MotionEvent.ACTION_UP, 10 + by, ms)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun moduleBuildsTheHostFromJsonAndAShotShowsTheRevealedPane() {
    val slot = "MonologueNativeSurfaces.NativeSurfaceSlot"
    host.props(slot, host.child(name, view, slot, 0), JSONObject("""{"slot":"content","backgroundColor":-16776961}"""))
    host.props(slot, host.child(name, view, slot, 1), JSONObject("""{"slot":"surface","backgroundColor":-65536}"""))
    // Inserted before the others, so it lies under the blue content.
    host.props(slot, host.child(name, view, slot, 0), JSONObject("""{"slot":"content","backgroundColor":-16711936}"""))
    // reducedMotion skips the spring, so the shot shows the final state; with revealFraction 0.5,
    // x 80 shows the surface slot's colour and x 240 the first content slot's.
    props("""{"surface":"lab-sidebar","contextId":"c1","open":true,"reducedMotion":true,"revealFraction":0.5,"cardScale":1,"dim":"none"}""")
    val file = File.createTempFile("surface", ".png")
    host.shot(file)
    val shot = BitmapFactory.decodeFile(file.path)
    assertEquals(0xFFFF0000.toInt(), shot.getPixel(80, view.top + 150))
    assertEquals(0xFF0000FF.toInt(), shot.getPixel(240, view.top + 150))
    // With progressEvents unset, the whole event list is the single onOpen carrying the contextId.
    assertEquals(listOf("onOpen" to """{"contextId":"c1"}"""), host.react.events.map { it.first to it.second.toString() })
  }

  @Test
  fun openPropSpringsThereAndSendsEventsInOrder() {
    props("""{"surface":"preview","progressEvents":"all","open":true}""")
    // The last event is onOpen, which has no progress; dropping it leaves only the progress
    // values.
    val opening = host.react.events.map { it.second.optDouble("progress") }.dropLast(1)
    // The values must rise strictly and end at exactly 1.0, so no value above 1 is ever reported.
    assertTrue(opening.size > 3 && opening.zipWithNext().all { (a, b) -> a < b } && opening.last() == 1.0)
    props("""{"open":false}""")
    assertEquals(listOf("onOpen", "onClose"), events())
    // The event just before onClose is the final progress, at 0.0.
    assertEquals("onProgress" to 0.0, host.react.events.dropLast(1).last().let { it.first to it.second.getDouble("progress") })
  }

  @Test
  fun reducedMotionJumps() {
    props("""{"surface":"preview","progressEvents":"all","reducedMotion":true,"open":true}""")
    // With reducedMotion, one progress event jumps straight to 1.0, and onOpen follows it.
    assertEquals(listOf("onProgress" to 1.0, "onOpen" to null), host.react.events.map { it.first to it.second.opt("progress") })
  }

  @Test
  fun dragCommitsPastTheThresholdOrFlingSpeedAndCancelsShortOfThem() {
    props("""{"surface":"lab-sidebar"}""")
    // Travel is 36% of the 320 px width, that is 115.2 px, and drag distances are fractions of it.
    val travel = 320 * 0.36f
    // 30% of travel at a slow pace falls short and cancels; the later 70% drag commits and opens.
    drag(0.3f * travel, 1000)
    assertEquals(listOf("onCancel"), events())
    drag(0.7f * travel, 1000)
    assertEquals(listOf("onCancel", "onCommit", "onOpen"), events())
    // From now on only the grip region takes drags.
    props("""{"open":true,"interactiveRegion":"grip"}""")
    // Closed by a fast flick from the card's edge, though short of the threshold.
    touch(MotionEvent.ACTION_DOWN, travel + 5, 0)
    touch(MotionEvent.ACTION_MOVE, travel - 20, 30)
    // This moves from x 120.2 to 85.2 in 40 ms, 35 px or about 30% of travel at roughly 875 px/s.
    touch(MotionEvent.ACTION_UP, travel - 30, 40)
    assertEquals(listOf("onCancel", "onCommit", "onOpen", "onCommit", "onClose"), events())
    props("""{"open":false,"interactiveRegion":"none"}""")
    drag(0.7f * travel, 1000)
    // With interactiveRegion none, the same 70% drag that opened the card earlier adds no event.
    assertEquals(5, events().size)
  }

  @Test
  fun tapOnTheOpenCardClosesItNativelyAndClosedCardLetsTapsThrough() {
    props("""{"surface":"profile-sidebar","contextId":"c2","reducedMotion":true,"open":true}""")
    touch(MotionEvent.ACTION_DOWN, 160f, 0)
    // The first tap lands on the open card and closes it; the second, at 100–150 ms, hits the
    // closed view and adds nothing.
    touch(MotionEvent.ACTION_UP, 160f, 50)
    touch(MotionEvent.ACTION_DOWN, 160f, 100)
    touch(MotionEvent.ACTION_UP, 160f, 150)
    val action = """{"action":"profile-pane-close","contextId":"c2"}"""
    assertEquals(listOf("onOpen", "onNativeAction", "onClose"), events())
    // The second event is onNativeAction, carrying the action name and the contextId from props.
    assertEquals(action, host.react.events[1].second.toString())
  }
}
