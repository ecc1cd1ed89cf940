/*
 * Turns the loosely typed options map into a checked export request, or null when a required value
 * is missing or out of range. The number helper accepts any numeric type as a Double, so whole and
 * fractional inputs both read.
 */
package app.monologue.videoedit

import android.net.Uri
import java.io.File

/** The bridge fed these through JS doubles, so everything is read loosely and validated. */
internal class ExportRequest(
  val startMs: Long,
  val endMs: Long,
  val rotation: Int,
  val flipped: Boolean,
  val crop: FloatArray?,
  val mute: Boolean,
  val overlay: File?,
) {
  companion object {
    private fun number(map: Map<*, *>, key: String): Double? = (map[key] as? Number)?.toDouble()

    fun from(options: Map<String, Any>): ExportRequest? {
      val startMs = number(options, "startMs")?.toLong() ?: return null
      val endMs = number(options, "endMs")?.toLong() ?: return null
      val rotation = number(options, "rotation")?.toInt() ?: return null
      // The clip must start at or after 0 and last at least 1 ms, so start 500 with end 500 is
      // rejected.
      if (startMs < 0 || endMs - startMs < 1L) return null
      if (rotation !in listOf(0, 90, 180, 270)) return null

      val crop: FloatArray? = run {
        val map = options["crop"] as? Map<*, *> ?: return@run null
        // These returns leave from, not just run, so a crop with a missing field rejects the whole
        // request instead of being dropped.
        val x = number(map, "x") ?: return null
        val y = number(map, "y") ?: return null
        val width = number(map, "width") ?: return null
        val height = number(map, "height") ?: return null
        // Fractions of the frame; the 1.0001 bound lets 0.25 + 0.75 pass despite rounding.
        if (x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > 1.0001 || y + height > 1.0001) {
          return null
        }
        floatArrayOf(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
      }

      val overlay = (options["overlayUri"] as? String)?.let { uriString ->
        val uri = Uri.parse(uriString)
        val path = uri.path
        // An overlay uri that is not a file uri with a path rejects the whole request.
        if (uri.scheme != "file" || path == null) return null
        File(path)
      }

      // A flipped or mute value that is absent or not a Boolean reads as false.
      return ExportRequest(
        startMs, endMs, rotation,
        flipped = options["flipped"] as? Boolean ?: false,
        crop = crop,
        mute = options["mute"] as? Boolean ?: false,
        overlay = overlay,
      )
    }
  }
}
