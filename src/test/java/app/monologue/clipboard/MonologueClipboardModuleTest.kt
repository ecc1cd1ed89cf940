/*
 * Drives MonologueClipboard's functions through an ExampleHost under Robolectric and checks their
 * effects on the clipboard, the app cache and started activities. The tests cover three things:
 * copy-then-read round trips for images, a text clip that counts as no image, and the order in
 * which translation picks an activity.
 */
package app.monologue.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import app.monologue.example.ExampleHost
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonologueClipboardModuleTest {
  @get:Rule val dir = TemporaryFolder()
  private val host = ExampleHost()
  private val clipboard = host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

  /**
   * Wraps the arguments in a JSON array, calls the named function on MonologueClipboard and
   * unwraps the value of the result.
   */
  private fun call(function: String, vararg args: Any) = host.call("MonologueClipboard", function, JSONArray(args)).value

  @Test
  fun copyImagePutsTheFileUnderItsTypeOnTheClipboardAndReadImageCopiesItBack() {
    // The key of each entry is the extension the clipboard URI is expected to end with.
    val kinds = mapOf("jpg" to byteArrayOf(-1, -40, -1, -32), "gif" to "GIF89a".toByteArray(), "png" to byteArrayOf(-119, 80, 78, 71))
    for ((ext, bytes) in kinds) {
      val image = dir.newFile().apply { writeBytes(bytes) }
      assertEquals(true, call("copyImage", "file://${image.path}"))
      assertEquals(
        "content://app.monologue.mobile.monologue.clipboard/clipboard/copied-image.$ext",
        clipboard.primaryClip!!.getItemAt(0).uri.toString(),
      )
      assertEquals(true, call("hasImage"))
      val out = File(dir.root, "out.$ext")
      assertEquals(out.path, call("readImage", out.path))
      assertArrayEquals(bytes, out.readBytes())
    }
    // mapOf keeps insertion order, so png is copied last. Only its file is expected to remain,
    // which means each copy replaces the one before.
    assertEquals(listOf("copied-image.png"), File(host.app.cacheDir, "clipboard").list()!!.toList())
    // A path to a file that does not exist should make copyImage return false.
    assertEquals(false, call("copyImage", File(dir.root, "missing.png").path))
  }

  @Test
  fun aTextClipIsNoImage() {
    clipboard.setPrimaryClip(ClipData.newPlainText("text", "hello"))
    assertEquals(false, call("hasImage"))
    // With a text clip in place, readImage is expected to return null rather than a path.
    assertNull(call("readImage", File(dir.root, "out.png").path))
  }

  @Test
  fun presentTranslationPrefersTheTranslateAppThenAChooser() {
    // With checkActivities on, starting an intent that no activity resolves throws. This is why
    // the chooser gets a resolver before the first call.
    shadowOf(host.app).checkActivities(true)
    val resolved = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Activity" } }
    shadowOf(host.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), resolved)
    assertEquals(true, call("presentTranslation", "hola"))
    // Only the chooser resolves at this point, so the chooser is what gets started.
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.activity).nextStartedActivity.action)

    val translate = "com.google.android.apps.translate"
    // Once the translate app's package resolves a text/plain ACTION_PROCESS_TEXT, it is expected
    // to be targeted directly, with the text in EXTRA_PROCESS_TEXT.
    shadowOf(host.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").setPackage(translate), resolved)
    assertEquals(true, call("presentTranslation", "hola"))
    val started = shadowOf(host.activity).nextStartedActivity
    assertEquals(translate, started.`package`)
    assertEquals("hola", started.getStringExtra(Intent.EXTRA_PROCESS_TEXT))

    // Once the host is destroyed, presentTranslation is expected to return false.
    host.react.onHostDestroy()
    assertEquals(false, call("presentTranslation", "hola"))
  }
}
