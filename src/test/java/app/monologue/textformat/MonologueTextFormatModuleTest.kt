/*
 * Tests the MonologueTextFormat module against ExampleHost's text field. enable attaches it,
 * renderCompose lays spans described by run JSON onto the field's text, and disable detaches it.
 * setTypingStyles and clearTypingStyles open and close a span at the caret. Every call idles the
 * main looper for 100 ms so posted work runs before the asserts. The appearance JSON gives the
 * text the runs were computed for, the sizes and colours, and runs with start, end, style types
 * and a hidden flag.
 */
package app.monologue.textformat

import android.graphics.Typeface
import android.os.Looper
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.monologue.example.ExampleHost
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonologueTextFormatModuleTest {
  private val host = ExampleHost()
  /**
   * A getter, so each read sees the field's current text.
   */
  private val text get() = host.field.text

  private fun call(function: String, vararg args: Any) {
    host.call("MonologueTextFormat", function, JSONArray(args))
    // Module work posted to the main looper runs during this 100 ms idle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
  }

  private fun run(start: Int, end: Int, vararg types: String, hidden: Boolean = false) =
    JSONObject().put("start", start).put("end", end).put("types", JSONArray(types)).put("hidden", hidden)

  /**
   * fontSize is 10, the first heading scale is 2, and the hidden run's colour is color at
   * symbolOpacity.
   */
  private fun appearance(text: String, vararg runs: JSONObject) = JSONObject()
    .put("text", text).put("fontSize", 10).put("headingScale", JSONArray(listOf(2, 1.5, 1.25)))
    .put("markerColor", 0xFFFFFF00).put("markerTextColor", 0xFF000000).put("backgroundColor", 0xFFEEEEEE)
    .put("color", 0xFF112233).put("symbolOpacity", 0.4).put("runs", JSONArray(runs))

  /**
   * Returns each span of type T with its start and end, so asserts can compare ranges.
   */
  private inline fun <reified T> spans() = text.getSpans(0, text.length, T::class.java).map { Triple(text.getSpanStart(it), text.getSpanEnd(it), it) }

  @Test
  fun renderComposeLaysTheRunsSpansAndReplacesOnlyWhatChanged() {
    host.field.setText("bold ital head line gone mono mark hide")
    call("enable", JSONObject())
    // The runs cover each word, but "gone" at 20–24 has none.
    call("renderCompose", appearance(text.toString(), run(0, 4, "bold"), run(5, 9, "italic"), run(10, 14, "heading"),
      run(15, 19, "underline", "strike"), run(25, 29, "monospace"), run(30, 34, "highlight"), run(35, 39, hidden = true)))

    val density = host.field.resources.displayMetrics.density
    // The heading gets a bold style as well as a larger size.
    assertEquals(listOf(0 to 4 to Typeface.BOLD, 5 to 9 to Typeface.ITALIC, 10 to 14 to Typeface.BOLD),
      spans<StyleSpan>().map { it.first to it.second to it.third.style })
    val sizes = spans<AbsoluteSizeSpan>().associate { it.first to it.third.size }
    // The heading's size is 10 × 2 = 20, scaled by density to pixels; plain text at 0 gets 10 ×
    // density.
    assertEquals(Math.round(20 * density), sizes[10])
    assertEquals(Math.round(10 * density), sizes[0])
    assertEquals(listOf(15 to 19), spans<UnderlineSpan>().map { it.first to it.second })
    assertEquals(listOf(15 to 19), spans<StrikethroughSpan>().map { it.first to it.second })
    assertEquals("monospace", spans<TypefaceSpan>().single().third.family)
    // Monospace gets the backgroundColor, and highlight gets the markerColor.
    assertEquals(mapOf(25 to 0xFFEEEEEE.toInt(), 30 to 0xFFFFFF00.toInt()), spans<BackgroundColorSpan>().associate { it.first to it.third.backgroundColor })
    // Highlight text gets markerTextColor; the hidden run gets color with alpha 0.4 × 255 = 102,
    // which is 0x66.
    assertEquals(mapOf(30 to 0xFF000000.toInt(), 35 to 0x66112233), spans<ForegroundColorSpan>().associate { it.first to it.third.foregroundColor })

    val bold = spans<StyleSpan>().first().third
    call("renderCompose", appearance(text.toString(), run(0, 4, "bold"), run(5, 9, "bold", "italic")))
    // The unchanged bold run at 0–4 keeps the very same span object, so only changed runs are
    // replaced.
    assertSame(bold, spans<StyleSpan>().first().third)
    assertEquals(listOf(Typeface.BOLD, Typeface.BOLD_ITALIC), spans<StyleSpan>().map { it.third.style })
    // Runs absent from the new render lose their spans.
    assertTrue(spans<UnderlineSpan>().isEmpty() && spans<BackgroundColorSpan>().isEmpty())
  }

  @Test
  fun aTextThatDiffersFromTheFieldIsRetriedNotPainted() {
    host.field.setText("hello")
    call("enable", JSONObject())
    call("renderCompose", appearance("hello!", run(0, 5, "bold")))
    // The field holds "hello", not "hello!", so nothing is painted yet.
    assertTrue(spans<StyleSpan>().isEmpty())
    host.field.text.append("!")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    // Once the field matches, a later retry within 200 ms paints the bold run.
    assertEquals(1, spans<StyleSpan>().size)
  }

  @Test
  fun typingStylesOpenACaretSpanThatCoversTypedTextUntilCleared() {
    host.field.setText("ab")
    host.field.setSelection(2)
    call("enable", JSONObject())
    call("setTypingStyles", JSONArray(listOf("bold")))
    text.insert(2, "cd")
    call("clearTypingStyles")
    text.insert(4, "ef")
    // "cd", typed while bold was on, is covered at 2–4; "ef", typed after clearing at 4–6, stays
    // unstyled.
    assertEquals(listOf(2 to 4), spans<StyleSpan>().map { it.first to it.second })
  }

  /**
   * onCreateActionMode returns [creates], so a test can tell which callback was asked.
   */
  private fun callback(creates: Boolean) = object : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = creates
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
    override fun onDestroyActionMode(mode: ActionMode?) {}
  }

  @Test
  fun disableRemovesTheListenerAndRestoresTheEarlierCallbacks() {
    val earlier = callback(true)
    val insertion = callback(false)
    host.field.customSelectionActionModeCallback = earlier
    host.field.customInsertionActionModeCallback = insertion
    host.field.setText("bold")
    call("enable", JSONObject())
    // enable installs its own selection callback in place of the earlier one.
    assertTrue(host.field.customSelectionActionModeCallback !== earlier)
    // The caret menu still asks the field's own insertion callback.
    assertEquals(false, host.field.customInsertionActionModeCallback.onCreateActionMode(null, null))
    call("disable")
    assertSame(earlier, host.field.customSelectionActionModeCallback)
    // disable puts back the exact objects that were there before enable.
    assertSame(insertion, host.field.customInsertionActionModeCallback)
    call("renderCompose", appearance("bold", run(0, 4, "bold")))
    // While disabled, renderCompose lays no spans.
    assertTrue(spans<StyleSpan>().isEmpty())

    // Spans laid before a disable are still replaced after enabling again.
    call("enable", JSONObject())
    // Enabling again yields the bold span, though the last renderCompose arrived while disabled.
    assertEquals(1, spans<StyleSpan>().size)
    call("disable")
    call("enable", JSONObject())
    call("renderCompose", appearance("bold"))
    // An appearance with no runs removes it.
    assertTrue(spans<StyleSpan>().isEmpty())
  }
}
