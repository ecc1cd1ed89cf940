/*
 * Tests a spring animation, the splitting of a text into slots with direction choice, and a view
 * that rolls its text to a new value, all under Robolectric with native graphics. The spring test
 * steps a SpringValue frame by frame and checks it against one long step. The view test drives the
 * main looper by hand so it can capture one frame in the middle of the roll. It then compares that
 * frame with the first and the final pictures.
 */
package expo.modules.contenttransition

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.monologue.example.ExampleHost
import expo.modules.contenttransition.animation.Spring
import expo.modules.contenttransition.animation.SpringValue
import expo.modules.contenttransition.enums.TransitionDirection
import expo.modules.contenttransition.views.resolve
import expo.modules.contenttransition.views.slots
import java.io.File
import java.time.Duration
import kotlin.math.abs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NumericTextTest {
  @Test
  fun springSettlesOnTargetMovingTowardItForEveryDamping() {
    // Covers an underdamped, a critically damped and an overdamped ratio.
    for (ratio in listOf(0.3f, 1f, 2.5f)) {
      // The value starts at -1 and has to end at 2.
      val stepped = SpringValue(-1f, 2f)
      val spring = Spring(0.5f, ratio)
      spring.advance(stepped, 1 / 60f)
      assertTrue("$ratio", stepped.value > -1f && stepped.velocity > 0f)
      // With the frame above, this makes thirty steps of 1/60 s, which is 0.5 s.
      repeat(29) { spring.advance(stepped, 1 / 60f) }
      // Thirty frames land where one half-second step does, so each step hands on the right velocity.
      val jumped = SpringValue(-1f, 2f).also { spring.advance(it, 0.5f) }
      assertEquals("$ratio", jumped.value, stepped.value, 1e-3f)
      assertEquals("$ratio", jumped.velocity, stepped.velocity, 1e-2f)
      // Only an underdamped spring reverses: the others keep moving toward the target.
      var reversed = false
      // 300 more frames is five more seconds, enough to settle. Any velocity below a small
      // negative tolerance counts as a reversal.
      repeat(300) { spring.advance(stepped, 1 / 60f); reversed = reversed || stepped.velocity < -1e-4f }
      assertEquals("$ratio", ratio < 1f, reversed)
      assertEquals("$ratio", 2f, stepped.value, 1e-3f)
    }
  }

  @Test
  fun splitsSlotsAndPicksTheAutomaticDirection() {
    // Text before the digits, the digits with their separators, and the trailing text make three
    // slots.
    assertEquals(listOf("$", "1,234.50", " USD"), slots("$1,234.50 USD").values.toList())
    // With no digits, the whole text goes in the first slot.
    assertEquals(listOf("n/a", "", ""), slots("n/a").values.toList())
    assertEquals(TransitionDirection.Up, TransitionDirection.Automatic.resolve("9", "10"))
    // Commas are ignored when comparing, so 1,000 is larger than 999.
    assertEquals(TransitionDirection.Down, TransitionDirection.Automatic.resolve("1,000", "999"))
    assertEquals(TransitionDirection.Down, TransitionDirection.Down.resolve("1", "2"))
  }

  @Test
  fun viewShowsTheTextAndRollsToANewValue() {
    val host = ExampleHost()
    val style = """"fontSize":64,"color":"#ff0000","alignment":"center""""
    val view = host.view("ContentTransition", 300, 100)
    host.props("ContentTransition", view, JSONObject("""{"text":"$41",$style}"""))
    val shot = File("target/numeric-text.png").also { host.shot(it) }.let { BitmapFactory.decodeFile(it.path) }
    assertTrue((0 until 300).any { x -> (0 until 100).any { y -> shot.getPixel(x, y) == Color.RED } })
    val shown = pixels(view)

    // Robolectric runs frames back to back while idling; paused, one frame per clock step.
    ShadowChoreographer.setPaused(true)
    // Only the text is sent, so the style given earlier must carry over.
    host.props("ContentTransition", view, JSONObject("""{"text":"$42"}"""))
    // Six paused frames of 16 ms catch the roll partway through.
    repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    val rolling = pixels(view)
    ShadowChoreographer.setPaused(false)
    // Once unpaused, a single idle runs the animation to its end.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    val settled = pixels(view)
    val fresh = host.view("ContentTransition", 300, 100)
    host.props("ContentTransition", fresh, JSONObject("""{"text":"$42",$style}"""))
    assertFalse(rolling.sameAs(shown) || rolling.sameAs(settled))
    // The settled view must match a new view that shows $42 with no animation.
    assertTrue(settled.sameAs(pixels(fresh)))
  }

  /**
   * Draws the view into a bitmap of its own size.
   */
  private fun pixels(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
