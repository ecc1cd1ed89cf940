package app.monologue.videoedit

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.Crop
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File

/** Polling interval in milliseconds. */
private const val POLL_MS = 200L

// Trims, rotates, flips, crops, mutes and overlays a video with one Media3 Transformer export.
// Transformer lives on the main looper, where its listener is called and its progress polled.
class MonologueVideoEditModule : Module() {
  override fun definition() =
    ModuleDefinition {
      Name("MonologueVideoEdit")

      Events("onProgress")

      // Resolves with the output's file:// uri once the export completes.
      AsyncFunction("exportVideo") { inputUri: String, outputUri: String, options: Map<String, Any>, promise: Promise ->
        val request = ExportRequest.from(options)
          ?: return@AsyncFunction promise.reject("ERR_VIDEO_OPTIONS", "Invalid export options: $options", null)
        val input = File(Uri.parse(inputUri).path ?: inputUri)
        if (!input.isFile || !input.canRead()) {
          return@AsyncFunction promise.reject("ERR_VIDEO_INPUT", "Cannot read $inputUri", null)
        }
        val output = File(Uri.parse(outputUri).path ?: outputUri)

        val clipping = MediaItem.ClippingConfiguration.Builder()
          .setStartPositionMs(request.startMs)
          .setEndPositionMs(request.endMs)
          .build()
        val item = MediaItem.Builder().setUri(Uri.fromFile(input)).setClippingConfiguration(clipping).build()
        // Fields at their neutral value add no effect, so a mute or a trim from 0 is copied, not re-encoded
        // (Media3 re-encodes a clip starting after 0, since that start need not be a key frame).
        val effects = mutableListOf<Effect>()
        if (request.rotation != 0 || request.flipped) {
          effects += ScaleAndRotateTransformation.Builder()
            .setScale(if (request.flipped) -1f else 1f, 1f)
            .setRotationDegrees(request.rotation.toFloat())
            .build()
        }
        // Crop takes normalized device coordinates (-1..1, y up); the request has fractions from top left.
        request.crop?.let { (x, y, width, height) ->
          effects += Crop(x * 2 - 1, (x + width) * 2 - 1, 1 - (y + height) * 2, 1 - y * 2)
        }
        request.overlay?.let {
          effects += OverlayEffect(listOf(BitmapOverlay.createStaticBitmapOverlay(BitmapFactory.decodeFile(it.path))))
        }
        val edited = EditedMediaItem.Builder(item)
          .setRemoveAudio(request.mute)
          .setEffects(Effects(listOf(), effects))
          .build()

        val transformer = Transformer.Builder(appContext.reactContext!!)
          .addListener(object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
              promise.resolve(Uri.fromFile(output).toString())
            }

            override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
              promise.reject(exportException.errorCodeName, exportException.message, exportException)
            }
          })
          .build()
        transformer.start(edited, output.path)

        // Polling stops once the export has ended and the progress state is back to not started.
        val handler = Handler(Looper.getMainLooper())
        val progress = ProgressHolder()
        handler.postDelayed(object : Runnable {
          override fun run() {
            val state = transformer.getProgress(progress)
            if (state == Transformer.PROGRESS_STATE_AVAILABLE) sendEvent("onProgress", mapOf("progress" to progress.progress / 100.0))
            if (state != Transformer.PROGRESS_STATE_NOT_STARTED) handler.postDelayed(this, POLL_MS)
          }
        }, POLL_MS)
      }.runOnQueue(Queues.MAIN)
    }
}
