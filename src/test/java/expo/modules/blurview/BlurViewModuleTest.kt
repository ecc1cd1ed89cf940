/*
 * Renders the blur module's views over a fixed two-colour backdrop in native graphics mode and
 * inspects the pixels they draw. The host window is 320×470. Each view is 320 wide, placed through
 * ExampleHost with JSON props, then drawn into a bitmap or caught in a host screenshot. The tests
 * cover the plain blur, corner clipping, the Gaussian render effect, the progressive fade per
 * edge, and a monitor that turns scroll position into effect strength.
 */
package expo.modules.blurview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RenderNode
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ScrollView
import app.monologue.example.ExampleHost
import expo.modules.blurview.enums.ProgressiveBlurEdge
import expo.modules.blurview.views.BlurView
import expo.modules.blurview.views.ProgressiveBlurView
import expo.modules.blurview.views.ScrollBlurMonitor
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurViewModuleTest {
  // A sharp backdrop: the window's left half red, its right half blue (the window is 320 wide).
  private val host = ExampleHost(320, 470).apply {
    // A 2×1 bitmap stretched across the screen without filtering, so the colour boundary stays
    // sharp at x 160.
    screen.background = BitmapDrawable(activity.resources, Bitmap.createBitmap(intArrayOf(Color.RED, Color.BLUE), 2, 1, Bitmap.Config.ARGB_8888))
      .apply { isFilterBitmap = false }
  }

  private fun view(name: String, props: String, height: Int = 40) =
    host.view(name, 320, height).also { host.props(name, it, JSONObject(props)) }

  /**
   * Draws the view into a fresh bitmap of its own size.
   */
  private fun pixels(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

  @Test
  fun blurViewBlursTheBackdropUnderItsTint() {
    val view = view("BlurView", """{"radius": 6, "downsampleFactor": 1, "tintColor": "#00FF00", "intensity": 0}""")
    // At x 160, on the boundary, the blur mixes both colours into middle values.
    val border = pixels(view).getPixel(160, 20)
    assertTrue(Color.red(border) in 40..215 && Color.blue(border) in 40..215)
    // At x 5, far from the boundary, the pixel is pure red, so with intensity 0 no tint shows.
    assertEquals(Color.RED, pixels(view).getPixel(5, 20))

    host.props("BlurView", view, JSONObject("""{"intensity": 50, "enabled": false}"""))
    // With blur off and intensity 50, only the tint shows, at alpha 0x80.
    assertEquals(0x8000FF00.toInt(), pixels(view).getPixel(160, 20))

    host.props("BlurView", view, JSONObject("""{"intensity": null, "rounds": null, "autoUpdate": null}"""))
    view as BlurView
    // Null props fall back to the defaults: intensity 50, 2 rounds and autoUpdate on.
    assertEquals(listOf(50f, 2, true), listOf(view.intensity, view.blurRounds, view.autoUpdate))
  }

  @Test
  fun cornerRadiiClipTheBlurAndTint() {
    val view = view("BlurView", """{"cornerRadius": 10}""")
    assertEquals(0, Color.alpha(pixels(view).getPixel(0, 0)))
    // The corner pixel is clipped to transparent, while (10, 10) is fully opaque.
    assertEquals(255, Color.alpha(pixels(view).getPixel(10, 10)))

    host.props("BlurView", view, JSONObject("""{"cornerRadii": {"topRight": 10}}"""))
    // With only topRight set, the top-left corner is square and the top-right one is clipped.
    assertEquals(listOf(255, 0), listOf(0, 319).map { Color.alpha(pixels(view).getPixel(it, 0)) })
  }

  @Test
  fun gaussianRadiusSetsARenderEffectAndZeroClearsIt() {
    val view = view("BlurView.GaussianBlurView", """{"radius": 8}""")
    // Reads the view's private render node by reflection.
    val node = View::class.java.getDeclaredField("mRenderNode").apply { isAccessible = true }.get(view) as RenderNode
    // Clearing the node's effect reports whether it had one.
    assertTrue(node.setRenderEffect(null))
    // After the clear above, setting radius 8 again restores an effect.
    host.props("BlurView.GaussianBlurView", view, JSONObject("""{"radius": 8, "opaque": true}"""))
    host.props("BlurView.GaussianBlurView", view, JSONObject("""{"radius": 0}"""))
    // Radius 0 has removed the effect, so clearing again returns false.
    assertFalse(node.setRenderEffect(null))
  }

  @Test
  fun progressiveBlurIsStrongAtItsEdgeAndFadesToNone() {
    // Rows 0, 20 and 39 of a 40 high view: 1 where the effect is (nearly) full, 0 where (nearly) none.
    fun strength(view: View) = pixels(view).let { p -> listOf(0, 20, 39).map { (Color.alpha(p.getPixel(5, it)) + 127) / 255 } }
    val view = view("BlurView.ProgressiveBlurView", """{"startOffset": 0.5}""")
    // The default edge is full at rows 0 and 20 and gone at row 39 with startOffset 0.5.
    assertEquals(listOf(1, 1, 0), strength(view))
    host.props("BlurView.ProgressiveBlurView", view, JSONObject("""{"edge": "bottom"}"""))
    // The bottom edge mirrors it.
    assertEquals(listOf(0, 1, 1), strength(view))

    // A view never blurred (here: never in a window) paints the fallback colour with the same fade.
    val loose = ProgressiveBlurView(host.activity, host.proxy.kotlinInteropModuleRegistry.appContext)
    loose.setFallbackColor(Color.RED)
    loose.layout(0, 0, 320, 40)
    // With no startOffset set, the fade has already reached none by row 20.
    assertEquals(listOf(1, 0, 0), strength(loose))
    assertEquals(0xFF0000, pixels(loose).getPixel(5, 0) and 0xFFFFFF)
  }

  @Test
  fun scrollMonitorFollowsHowFarContentScrolledUnderTheEdge() {
    val scroll = ScrollView(host.activity).apply { addView(View(host.activity).apply { minimumHeight = 1000 }) }
    // A 100-high scroll over 1000-high content has 900 px of scroll range.
    host.screen.addView(scroll, 320, 100)
    val view = view("BlurView.ProgressiveBlurView", "{}")
    val monitor = ScrollBlurMonitor(view) {}
    // Scrolls, then reads one factor per ProgressiveBlurEdge entry, in declared order.
    fun factors(y: Int) = scroll.scrollTo(0, y).let { ProgressiveBlurEdge.entries.map { monitor.factor(it) } }
    // 20 px scrolled gives the first edge 0.5; the second stays at 1 with 880 px still below.
    assertEquals(listOf(0.5f, 1f), factors(20))
    // At the end of the range, 900, the first edge is full and the second is zero.
    assertEquals(listOf(1f, 0f), factors(900))
    assertEquals(listOf(0f, 1f), factors(0))
    // With nothing scrolled under the top edge, the view shows none of its effect.
    assertEquals(0, Color.alpha(pixels(view).getPixel(5, 0)))
  }

  @Test
  fun screenshotShowsEachView() {
    val blur = view("BlurView", """{"tint": "dark", "intensity": 100}""")
    val progressive = view("BlurView.ProgressiveBlurView", """{"blurTintColor": "#FFFF00", "intensity": 100}""")
    view("BlurView.GaussianBlurView", """{"radius": 4}""")
    val shot = File.createTempFile("blur", ".png").apply { deleteOnExit() }.let { host.shot(it); BitmapFactory.decodeFile(it.path) }
    // A dark tint at full intensity pulls the red half's red below 150.
    assertTrue(Color.red(shot.getPixel(5, blur.top + 20)) < 150)
    // The yellow tint shows strongly at the progressive view's top row, while green has nearly
    // gone at its bottom row.
    assertTrue(Color.green(shot.getPixel(5, progressive.top)) > 150)
    assertTrue(Color.green(shot.getPixel(5, progressive.bottom - 1)) < 20)
  }
}

