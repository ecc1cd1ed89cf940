package app.monologue.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileInputStream

// Clipboard bridge for images, plus a native "translate" action. Copies an image to the
// clipboard as a content uri served by our FileProvider. presentTranslation launches
// ACTION_PROCESS_TEXT, preferring Google Translate and falling back to a chooser; it returns
// whether an activity was launched.
class MonologueClipboardModule : Module() {
  private val context
    get() = appContext.reactContext ?: throw IllegalStateException("no context")
  private val manager
    get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

  override fun definition() =
    ModuleDefinition {
      Name("MonologueClipboard")

      Constants("protocol" to 1, "translation" to true)

      // Copies the image as a FileProvider uri; returns true if it was placed on the clipboard.
      AsyncFunction("copyImage") { uri: String ->
        val file = fileFor(uri)
        if (!file.exists()) return@AsyncFunction false
        val dir = File(context.cacheDir, "clipboard").apply { mkdirs() }
        // Map the content bytes to the right extension so image/* paste receivers accept it.
        // Magic-byte detection, png fallback.
        val ext = FileInputStream(file).use { input ->
          val head = ByteArray(4)
          // An empty file makes read return -1, so every length check fails and the extension
          // falls back to png.
          val n = input.read(head)
          when {
            n >= 3 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() -> "jpg"
            n >= 4 && head[0] == 'G'.code.toByte() && head[1] == 'I'.code.toByte() && head[2] == 'F'.code.toByte() -> "gif"
            else -> "png"
          }
        }
        // Earlier copies are removed first, so a previous copy saved under a different extension
        // does not linger in the directory.
        dir.listFiles()?.forEach { it.delete() }
        val out = File(dir, "copied-image.$ext")
        file.copyTo(out, overwrite = true)
        val content =
          FileProvider.getUriForFile(context, "${context.packageName}.monologue.clipboard", out)
        manager.setPrimaryClip(ClipData.newUri(context.contentResolver, "image", content))
        true
      }

      // Hands the text to a translator via ACTION_PROCESS_TEXT from the current activity:
      // Google Translate first, otherwise a chooser. Returns whether an activity was started.
      AsyncFunction("presentTranslation") { text: String ->
        val activity = appContext.currentActivity ?: return@AsyncFunction false
        val base = Intent(Intent.ACTION_PROCESS_TEXT)
          .setType("text/plain")
          .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
          .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)

        try {
          // setPackage limits the intent to that app. If it is not installed, startActivity throws
          // ActivityNotFoundException, which falls through to the chooser.
          activity.startActivity(Intent(base).setPackage("com.google.android.apps.translate"))
          true
        } catch (e: Exception) {
          try {
            // The chooser wraps the intent without a package, so any ACTION_PROCESS_TEXT handler
            // can be picked. It returns false only if even this cannot start.
            activity.startActivity(Intent.createChooser(base, null))
            true
          } catch (e: Exception) {
            false
          }
        }
      }

      // True if the clipboard holds an image.
      AsyncFunction("hasImage") {
        val clip = manager.primaryClip
        clip != null &&
          clip.itemCount > 0 &&
          clip.description.hasMimeType("image/*")
      }

      // Copies a clipboard image into the given file and returns its uri, or null if none.
      AsyncFunction("readImage") { outUri: String ->
        val clip = manager.primaryClip ?: return@AsyncFunction null
        if (clip.itemCount == 0 || !clip.description.hasMimeType("image/*")) return@AsyncFunction null
        // Only the first clip item is read.
        val source = clip.getItemAt(0).uri ?: return@AsyncFunction null
        val out = fileFor(outUri)
        context.contentResolver.openInputStream(source)?.use { input ->
          out.outputStream().use { input.copyTo(it) }
        } ?: return@AsyncFunction null
        outUri
      }
    }

  private fun fileFor(uri: String): File {
    val path = if (uri.startsWith("file://")) Uri.parse(uri).path ?: uri.removePrefix("file://") else uri
    return File(path)
  }
}
