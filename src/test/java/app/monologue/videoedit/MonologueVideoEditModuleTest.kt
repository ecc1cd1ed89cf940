/*
 * Calls MonologueVideoEdit.exportVideo through ExampleHost with file URIs and JSON options, using
 * as input a synthetic MP4 written by Media3's Mp4Muxer. On success the result's value is the
 * output URI; on failure its code names the error. The tests check a transmuxed trim by reading
 * box types and the mvhd duration straight from the output bytes. They also check progress events
 * and list option sets the module refuses.
 */
package app.monologue.videoedit

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import app.monologue.example.ExampleHost
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MonologueVideoEditModuleTest {
  private val host = ExampleHost()
  /**
   * Both files sit in the app cache directory, and writeInput rewrites the input for each test
   * that needs it.
   */
  private val input = File(host.app.cacheDir, "in.mp4")
  private val output = File(host.app.cacheDir, "out.mp4")

  private fun export(options: String, inputUri: String = "file://${input.path}") = host.call(
    "MonologueVideoEdit", "exportVideo", JSONArray().put(inputUri).put("file://${output.path}").put(JSONObject(options)),
  )

  /**
   * Turns each pair of hex digits into one byte, so the string length must be even.
   */
  private fun bytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

  /**
   * 100 s of 64x48 H.264 at 100 fps plus sparse AAC. Transmuxing never decodes, so each sample is
   * one IDR NAL byte; 10,000 of them keep Transformer busy over several progress polls.
   */
  private fun writeInput() = input.outputStream().use { stream ->
    val muxer = Mp4Muxer.Builder(stream).build()
    val sps = bytes("000000016742c00ad9047b011000000300100000030140f1226480")
    val video = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(64).setHeight(48)
      .setInitializationData(listOf(sps, bytes("0000000168cb804d2c80"))).build())
    val audio = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setSampleRate(8000)
      .setChannelCount(1).setInitializationData(listOf(bytes("1588"))).build())
    for (i in 0 until 10_000) {
      // Timestamps step by 10,000 µs, that is 100 fps, and every video sample is flagged as a key
      // frame.
      muxer.writeSampleData(video, ByteBuffer.wrap(bytes("0000000165")), BufferInfo(i * 10_000L, 5, C.BUFFER_FLAG_KEY_FRAME))
      // One audio sample per 100 video samples, once per second.
      if (i % 100 == 0) muxer.writeSampleData(audio, ByteBuffer.wrap(bytes("21")), BufferInfo(i * 10_000L, 1, C.BUFFER_FLAG_KEY_FRAME))
    }
    muxer.close()
  }

  @Test
  fun trimAndMuteTransmuxesAShorterMp4WithoutAudioAndReportsProgress() {
    writeInput()
    // Keeps the first 80 s of the 100 and drops the audio.
    val result = export("""{"startMs":0,"endMs":80000,"rotation":0,"mute":true}""")

    assertEquals("file://${output.path}", result.value)
    val mp4 = output.readBytes()
    val text = String(mp4, Charsets.ISO_8859_1)
    // ISO BMFF handler types: a video handler is present and no sound handler.
    assertTrue(text.contains("vide"))
    assertFalse(text.contains("soun"))
    // mvhd (version 0): timescale, then duration, 16 and 20 bytes after its type.
    val mvhd = text.indexOf("mvhd")
    // Duration divided by timescale gives seconds, which must be within 0.1 of 80.
    assertEquals(80.0, ByteBuffer.wrap(mp4).run { getInt(mvhd + 20).toDouble() / getInt(mvhd + 16) }, 0.1)
    val progress = host.react.events.filter { it.first == "onProgress" }.map { it.second.getDouble("progress") }
    // Every progress value lies within 0..1; the list itself is the failure message.
    assertTrue(progress.toString(), progress.isNotEmpty() && progress.all { it in 0.0..1.0 })
  }

  @Test
  fun anEffectThatMustDecodeRejectsWithTransformersErrorCode() {
    writeInput()
    // Robolectric has no video decoder and no GL, and the two race: whichever fails first names the error.
    val code = export("""{"startMs":0,"endMs":1000,"rotation":0,"crop":{"x":0,"y":0,"width":0.5,"height":0.5}}""").code
    assertTrue(code, code in setOf("ERROR_CODE_DECODING_FORMAT_UNSUPPORTED", "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"))
  }

  @Test
  fun optionsExportRequestRefusesAndAnUnreadableInputReject() {
    val times = """"startMs":0,"endMs":1000,"rotation":0"""
    // Each of these is refused: a missing startMs, startMs as a string, a negative start, an empty
    // range, rotation 45, a crop with no height, a crop whose x + width is 1.1, and a content
    // overlay URI.
    listOf(
      """{"endMs":1000,"rotation":0}""",
      """{"startMs":"0","endMs":1000,"rotation":0}""",
      """{"startMs":-1,"endMs":1000,"rotation":0}""",
      """{"startMs":500,"endMs":500,"rotation":0}""",
      """{"startMs":0,"endMs":1000,"rotation":45}""",
      """{$times,"crop":{"x":0,"y":0,"width":1}}""",
      """{$times,"crop":{"x":0.5,"y":0,"width":0.6,"height":1}}""",
      """{$times,"overlayUri":"content://media/external/images/1"}""",
    ).forEach { assertEquals(it, "ERR_VIDEO_OPTIONS", export(it).code) }
    // Valid options with a missing input file reject with ERR_VIDEO_INPUT.
    assertEquals("ERR_VIDEO_INPUT", export("{$times}", "file:///nowhere/in.mp4").code)
  }
}
