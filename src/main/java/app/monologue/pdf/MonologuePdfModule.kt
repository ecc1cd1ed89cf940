/*
 * Gives JavaScript a PDF module with async functions to count pages, read page text, export a PDF
 * with PNG overlays and compose a text PDF, plus a native viewer. Its props and events go to
 * MonologuePdfView. Each read opens its own document and closes it in the same call, so calls
 * share no open document.
 */
package app.monologue.pdf

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

// Expo Modules definition for the native PDF viewer.
class MonologuePdfModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("MonologuePdf")

        // Version numbers the JS side can read.
        Constants("protocol" to 1, "composeText" to 1)

        // With use, the document is closed after the count is read, and also if reading throws.
        AsyncFunction("pageCount") { path: String ->
            PdfiumDocument.open(path).use { it.pageCount }
        }

        // Returns one string per page in page order, so a document with zero pages gives an empty
        // list.
        AsyncFunction("extractText") { path: String ->
            PdfiumDocument.open(path).use { doc ->
                (0 until doc.pageCount).map { doc.text(it) }
            }
        }

        // Each overlay becomes a pageIndex to pngUri pair before export.
        AsyncFunction("exportPdf") { input: String, overlays: List<PdfOverlay>, outputPath: String ->
            PdfExport.export(input, overlays.map { it.pageIndex to it.pngUri }, outputPath)
        }

        // Deterministic text → PDF compose.
        AsyncFunction("composeTextPdf") { title: String, outputPath: String, logoBase64: String?, runs: List<PdfRun> ->
            PdfCompose.compose(outputPath, title, logoBase64, runs)
        }

        View(MonologuePdfView::class) {
            // Forwards the RN style props to the view.
            UseCSSProps()

            Events("onLoad", "onPageChange", "onSelection", "onFindResult")

            Prop("uri") { view: MonologuePdfView, uri: String ->
                view.setUri(uri)
            }
            Prop("findRequest") { view: MonologuePdfView, req: FindRequest? ->
                view.find(req)
            }
            // A null color reaches the view unchanged, and this also holds for the two highlight
            // props below.
            Prop("canvasColor") { view: MonologuePdfView, argb: Long? ->
                view.setCanvasColor(argb)
            }
            Prop("highlightColor") { view: MonologuePdfView, argb: Long? ->
                view.setHighlightColor(argb)
            }
            Prop("activeHighlightColor") { view: MonologuePdfView, argb: Long? ->
                view.setActiveHighlightColor(argb)
            }

            // Calls dispose when Expo destroys the view instance.
            OnViewDestroys { view: MonologuePdfView ->
                view.dispose()
            }
        }
    }
}
