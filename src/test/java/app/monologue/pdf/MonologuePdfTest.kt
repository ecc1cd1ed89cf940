/*
 * Exercises the MonologuePdf module's functions and its view. Small PDFs are built with PDFBox,
 * the module is called through ExampleHost, and the results are read back with PDFBox text
 * extraction and rendering. Generated files go to a temp directory made per test instance. A
 * function call yields a result whose value, json or message the asserts read, and failures show
 * as messages containing an ERR_PDF code. The view test polls the host's event list and
 * screenshots, because pages render asynchronously.
 */
package app.monologue.pdf

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.monologue.example.ExampleHost
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.Base64
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MonologuePdfTest {
  private val host by lazy { ExampleHost() }
  /**
   * Canonical, so the fd link targets read from /proc in openFds compare equal to these paths.
   */
  private val dir = Files.createTempDirectory("pdf").toFile().canonicalFile

  /** One page a text, page i sized (300 + 100·i) × 200 points; encrypted when a password is given. */
  private fun pdf(vararg texts: String, password: String? = null) = File(dir, "${texts[0]}$password.pdf").also { file ->
    PDDocument().use { doc ->
      texts.forEachIndexed { i, text ->
        PDPageContentStream(doc, PDPage(PDRectangle(300f + 100 * i, 200f)).also(doc::addPage)).use {
          it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 20f)
          // The baseline is 20 pt from the left and 160 pt up, near the top of the 200-pt-high
          // page.
          it.newLineAtOffset(20f, 160f); it.showText(text); it.endText()
        }
      }
      // The owner password is fixed and the user password is [password], so the file cannot be
      // read without it.
      password?.let { doc.protect(StandardProtectionPolicy("owner", it, AccessPermission())) }
      // Named from the first text plus the password, for example "first pagenull.pdf", so files
      // clash only if both parts match.
      doc.save(file)
    }
  }

  private fun redPng() = ByteArrayOutputStream().also {
    // A 1×1 PNG whose one pixel is pure red, used both as the overlay and as the logo.
    ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0xFF0000) }, "png", it)
  }.toByteArray()

  private fun call(function: String, vararg args: Any) = host.call("MonologuePdf", function, JSONArray(args))

  /**
   * Alpha is masked off, so predicates compare plain 0xRRGGBB values.
   */
  private fun BufferedImage.has(rgb: (Int) -> Boolean) =
    (0 until width).any { x -> (0 until height).any { y -> rgb(getRGB(x, y) and 0xFFFFFF) } }

  /**
   * A dark-pixel test: each channel must be below 0x80, so black text counts while red, blue,
   * white and light grey do not.
   */
  private val ink = { rgb: Int -> rgb and 0x808080 == 0 }

  /**
   * PDFBox's default render scale is 72 dpi, one pixel per point, so pixel coordinates match page
   * points.
   */
  private fun render(path: String) = Loader.loadPDF(File(path)).use { doc -> (0 until doc.numberOfPages).map { PDFRenderer(doc).renderImage(it) } }

  @Test
  fun countsPagesAndExtractsTextPerPage() {
    val path = pdf("first page", "second page").path
    // The page count comes back as JSON 2, and the text as one string per page.
    assertEquals("2", call("pageCount", path).json())
    assertEquals("""["first page","second page"]""", call("extractText", path).json())
    // A missing file and a password-protected one give different error codes in the rejection
    // message.
    assertTrue(call("pageCount", "$dir/missing.pdf").message!!.contains("ERR_PDF_UNREADABLE"))
    assertTrue(call("extractText", pdf("x", password = "pw").path).message!!.contains("ERR_PDF_ENCRYPTED"))
  }

  @Test
  fun exportsRasterPagesWithTheOverlayOnItsPage() {
    val input = pdf("first page", "second page").path
    val overlay = File(dir, "o.png").apply { writeBytes(redPng()) }
    val out = File(dir, "out.pdf")
    // There is one overlay, for page 0 only, given by a file URI.
    val overlays = JSONArray().put(JSONObject().put("pageIndex", 0).put("pngUri", "file://$overlay"))
    assertEquals("file://$out", call("exportPdf", input, overlays, "file://$out").value)
    Loader.loadPDF(out).use { doc ->
      assertEquals(listOf(300f to 200f, 400f to 200f), doc.pages.map { it.mediaBox.width to it.mediaBox.height })
      // No text can be extracted, so the pages are written as images.
      assertEquals("", PDFTextStripper().getText(doc).trim())
    }
    val (first, second) = render(out.path)
    // The 1×1 overlay covers the first page, so its centre reads red.
    assertEquals(0xFF0000, first.getRGB(150, 100) and 0xFFFFFF)
    // The second page has no overlay: it keeps its text ink, stays white at its bottom-right
    // corner and has no red anywhere.
    assertTrue(second.has(ink) && second.getRGB(390, 190) and 0xFFFFFF == 0xFFFFFF && !second.has { it == 0xFF0000 })
    // An output URI equal to the input path is rejected with ERR_PDF_UNREADABLE in the message.
    assertTrue(call("exportPdf", input, JSONArray(), "file://$input").message!!.contains("ERR_PDF_UNREADABLE"))
  }

  @Test
  fun composesA4PagesWithTitleRunsAndLogo() {
    // Each run is text plus style flags (a level-1 heading, bold, italic, mono and small), and
    // newlines inside the text break lines.
    val runs = JSONArray().put(JSONObject().put("text", "Heading\n").put("heading", 1))
      .put(JSONObject().put("text", "bold ").put("bold", true)).put(JSONObject().put("text", "italic ").put("italic", true))
      .put(JSONObject().put("text", "mono\n").put("mono", true)).put(JSONObject().put("text", "small").put("small", true))
    val out = File(dir, "c.pdf").path
    // The logo is passed as Base64 PNG, and the call returns the output path.
    assertEquals(out, call("composeTextPdf", "Title", out, Base64.getEncoder().encodeToString(redPng()), runs).value)
    // A4 at 72 points per inch is 595×842.
    Loader.loadPDF(File(out)).use { assertEquals(listOf(595f to 842f), it.pages.map { p -> p.mediaBox.width to p.mediaBox.height }) }
    render(out).single().let { page ->
      // The logo at x 56–84, y 36–64; the title below it, then the runs.
      assertEquals(0xFF0000, page.getRGB(70, 50) and 0xFFFFFF)
      // Ink must appear in a band at y 78–118 for the title and at y 130–210 for the runs.
      assertTrue(page.getSubimage(56, 78, 200, 40).has(ink) && page.getSubimage(56, 130, 200, 80).has(ink))
      // The small run comes last, in dark grey: no black in its lowest inked row.
      val last = (0 until page.height).last { y -> (0 until page.width).any { x -> ink(page.getRGB(x, y) and 0xFFFFFF) } }
      // In the lowest row holding any dark pixel, every pixel's blue channel is above 0x20, so
      // nothing there is near black.
      assertTrue((0 until page.width).all { x -> page.getRGB(x, last) and 0xFF > 0x20 })
    }
    // This call has an unreadable logo and 200 lines of text; no result is asserted, only the
    // pages written to the same path.
    call("composeTextPdf", "Title", out, "not a png", JSONArray().put(JSONObject().put("text", "line\n".repeat(200))))
    val pages = render(out)
    // The overflowing text continues onto further pages, and each of them has ink.
    assertTrue(pages.size > 1 && pages.all { it.has(ink) })
    // With no valid logo, the logo area stays white.
    assertEquals(0xFFFFFF, pages[0].getRGB(70, 50) and 0xFFFFFF)
  }

  /** Applies props and waits for the next [event], whose body it returns. */
  private fun send(view: View, props: JSONObject, event: String, wait: Long = 10_000): String? {
    // Only events added after this index count, so an earlier matching event is never returned.
    val before = host.react.events.size
    host.props("MonologuePdf", view, props)
    val deadline = System.currentTimeMillis() + wait
    while (System.currentTimeMillis() < deadline) {
      // Takes the latest matching new event, idling 10 ms between checks; it returns null once
      // [wait] runs out.
      host.react.events.drop(before).lastOrNull { it.first == event }?.let { return it.second.toString() }
      host.idle(10)
    }
    return null
  }

  @Test
  fun viewLoadsFindsScrollsAndReleases() {
    val file = pdf("first page", "second page")
    val view = host.view("MonologuePdf", 300, 300) as ViewGroup
    // Counts the process's file descriptors that link to this PDF, to see whether the view holds
    // the file open.
    fun openFds() = File("/proc/self/fd").listFiles()!!.count { runCatching { Files.readSymbolicLink(it.toPath()) }.getOrNull() == file.toPath() }
    // Pages render on the view's worker: waits until ink shows.
    fun shot(): BufferedImage {
      // Polls for up to 10 s.
      val deadline = System.currentTimeMillis() + 10_000
      while (true) {
        // Crops the host screenshot to the view's 300×300 area.
        val image = File(dir, "shot.png").also(host::shot).let(ImageIO::read).getSubimage(view.left, view.top, 300, 300)
        if (image.has(ink) || System.currentTimeMillis() > deadline) return image
        host.idle(50)
      }
    }
    // The canvas colour fills the area around the pages, and the two highlight colours mark
    // matches.
    val props = JSONObject().put("canvasColor", 0xFF0000FF).put("highlightColor", 0xFF00FF00).put("activeHighlightColor", 0xFFFF0000)
    assertEquals("""{"pageIndex":0,"pageCount":2}""", send(view, props.put("uri", file.path), "onPageChange"))
    // An empty error string with pageCount 2 marks a successful load.
    assertEquals("""{"error":"","pageCount":2}""", host.react.events.last { it.first == "onLoad" }.second.toString())
    // Row 2 at the top of the view shows the canvas colour, not a page.
    shot().let { assertTrue(it.has(ink)); assertEquals(0x0000FF, it.getRGB(150, 2) and 0xFFFFFF) }
    (view.getChildAt(0) as RecyclerView).scrollBy(0, 200)
    // After the 200 px scroll and an idle, the last event reports page index 1.
    host.idle()
    assertEquals("onPageChange" to """{"pageIndex":1,"pageCount":2}""", host.react.events.last().let { it.first to it.second.toString() })
    // Each request carries a seq; repeating a seq the view has already handled yields no result
    // within the 3 s wait.
    fun find(seq: Int, query: String, direction: String = "first") = send(view,
      JSONObject().put("findRequest", JSONObject().put("seq", seq).put("query", query).put("direction", direction)), "onFindResult", 3000)
    // Both pages contain "page", so the count is 2 and the first match is index 0.
    assertEquals("""{"count":2,"index":0,"query":"page"}""", find(1, "page"))
    // Both pages show: the active match in its colour, the other in the highlight colour.
    shot().let { assertTrue(it.has { rgb -> rgb == 0xFF0000 } && it.has { rgb -> rgb == 0x00FF00 }) }
    // next, next (wraps), the same seq again (ignored), previous (wraps), an empty query (clears)
    assertEquals(listOf(1, 0, null, 1), listOf(find(2, "page", "next"), find(3, "page", "next"), find(3, "page", "next"),
      find(4, "page", "previous")).map { it?.let { JSONObject(it).getInt("index") } })
    // An empty query clears the search: count 0 and index -1.
    assertEquals("""{"count":0,"index":-1,"query":""}""", find(5, ""))
    // The loaded view holds exactly one descriptor on the file.
    assertEquals(1, openFds())
    host.destroy("MonologuePdf", view)
    host.idle(100)
    // Destroying the view closes it.
    assertEquals(0, openFds())
    val other = host.view("MonologuePdf", 300, 300)
    val bad = File(dir, "bad.pdf").apply { writeText("not a pdf") }
    // Non-PDF bytes report failed and a password-protected file reports encrypted, each with 0
    // pages.
    assertEquals("""{"error":"failed","pageCount":0}""", send(other, JSONObject().put("uri", bad.path), "onLoad"))
    assertEquals("""{"error":"encrypted","pageCount":0}""", send(other, JSONObject().put("uri", pdf("x", password = "pw").path), "onLoad"))
  }
}
