/*
 * Shows a PDF as a vertical RecyclerView of page rows. Opening and rendering run on one worker
 * thread, and bitmaps go into an LruCache keyed by generation, page and render width. A generation
 * counter, bumped on each new uri and on dispose, lets stale results posted back to the UI thread
 * drop themselves. Pinch and double-tap change zoom, which resizes and rebinds the rows, and
 * horizontal pan is a translation applied to each row. Find searches page text on the worker, then
 * hands matches and highlight boxes to the rows and reports through onFindResult.
 */
package app.monologue.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.LruCache
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max

/**
 * Bitmaps are rendered at most this many pixels wide, and PageView scales them up to fill wider
 * rows.
 */
private const val MAX_RENDER_WIDTH = 2200

/**
 * Upper bound for zoom; the lower bound is 1.
 */
private const val MAX_ZOOM = 4f

/**
 * PDF viewer: pages rendered with Pdfium into an LruCache and shown in a RecyclerView,
 * with zoom and pan handled here and all document access on a single worker thread.
 */
class MonologuePdfView(
	context: Context,
	appContext: AppContext,
) : ExpoView(context, appContext) {
	private val onLoad by EventDispatcher()
	private val onPageChange by EventDispatcher()
	private val onFindResult by EventDispatcher()

	private val density = resources.displayMetrics.density
	/**
	 * The page gap in pixels, e.g. 21 at density 2.625 (8 × 2.625).
	 */
	private val gap = (8 * density).toInt()

	/**
	 * A single thread, so open, render, text extraction and close on the document never overlap
	 * and run in submission order.
	 */
	private val worker = Executors.newSingleThreadExecutor()
	/**
	 * Capacity is in bytes: a sixth of the heap, capped at 96 MiB. sizeOf counts byteCount, so a
	 * 2200×3111 ARGB_8888 page takes about 27 MB.
	 */
	private val cache = object : LruCache<String, Bitmap>(
		(Runtime.getRuntime().maxMemory() / 6).coerceAtMost(96L * 1024 * 1024).toInt(),
	) {
		override fun sizeOf(key: String, value: Bitmap) = value.byteCount
	}
	private var document: PdfiumDocument? = null
	/**
	 * Captured by cache keys and worker callbacks, so results from an older document can be
	 * recognized and ignored.
	 */
	private var generation = 0

	private var highlightColor: Paint? = null
	/**
	 * Page sizes in points as (width, height); their count is the adapter's item count.
	 */
	private var sizes: List<Pair<Int, Int>> = emptyList()

	private val recycler = RecyclerView(context)
	private val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
	private val adapter = PageAdapter()

	// Zoom (≥ 1) and pan (≤ 0 while zoomed, 0 otherwise).
	private var zoom = 1f
	/**
	 * The horizontal translation given to every row, kept in [width × (1 − zoom), 0].
	 */
	private var panX = 0f
	/**
	 * True between onScaleBegin and onScaleEnd; while it is set the touch listener claims the
	 * gesture.
	 */
	private var scaling = false
	private var focusX = 0f
	private var focusY = 0f
	/**
	 * The pinch factor relative to zoom, shown as a preview scale on the recycler until the pinch
	 * ends.
	 */
	private var scaleCorrection = 1f
	/**
	 * The last page sent through onPageChange; -1 makes the next report always fire.
	 */
	private var lastReportedPage = -1
	/**
	 * setUri ignores a uri equal to this one.
	 */
	private var loadedUri = ""

	init {
		recycler.layoutManager = layoutManager
		recycler.adapter = adapter
		// No item animator, so rebinding after a zoom or highlight change does not animate the
		// rows.
		recycler.itemAnimator = null
		recycler.overScrollMode = OVER_SCROLL_NEVER
		recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(
				outRect: Rect,
				view: View,
				parent: RecyclerView,
				state: RecyclerView.State,
			) {
				val position = parent.getChildAdapterPosition(view)
				// A gap goes above every page and below the last one too, e.g. three pages get
				// four gaps.
				outRect.set(0, gap, 0, if (position == state.itemCount - 1) gap else 0)
			}
		})
		recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			// Each scroll re-checks the centered page; reportPage sends only changes.
			override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = reportPage()
		})
		recycler.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
			override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
				// While zoomed, keep ancestors from intercepting the gesture.
				if (e.actionMasked == MotionEvent.ACTION_DOWN && zoom > 1f) {
					rv.parent?.requestDisallowInterceptTouchEvent(true)
				}
				// Manual zoom scaling owns the gesture while active.
				scaleDetector.onTouchEvent(e)
				// Panning is fed from interception, so it runs alongside the list's own vertical
				// scrolling.
				panDetector.onTouchEvent(e)
				// Returning true while scaling sends the rest of the gesture to onTouchEvent, so
				// the list does not scroll during a pinch.
				return scaling
			}

			override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
				// Once the gesture is intercepted, only the scale detector needs the remaining
				// events.
				scaleDetector.onTouchEvent(e)
			}
		})
		addView(recycler, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
	}

	// Sizes each page row from its aspect ratio and renders page bitmaps on the worker.
	private inner class PageAdapter : RecyclerView.Adapter<Holder>() {
		override fun getItemCount() = sizes.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(PageView(parent.context))

		override fun onBindViewHolder(holder: Holder, position: Int) {
			val page = holder.page
			val (pageWidth, pageHeight) = sizes[position]
			// Width is the available width scaled by zoom (RecyclerView scrolls
			// vertically); height keeps the aspect ratio. Bitmaps are rendered at most
			// MAX_RENDER_WIDTH wide and the view scales the result.
			val width = max(1, (this@MonologuePdfView.width * zoom).toInt())
			// Height keeps the page's aspect ratio and is computed in Long. For example, a 612×792
			// page at 1000 px wide gives 1294 px.
			val height = max(1, (width.toLong() * pageHeight / pageWidth).toInt())
			page.layoutParams = RecyclerView.LayoutParams(width, height)
			page.translationX = panX
			page.page = position
			page.contentDescription = "${position + 1}"
			// Only this page's boxes are passed, each tagged with its global match index, which
			// PageView compares with activeMatch.
			page.boxes = pageBoxes[position] ?: emptyList()
			page.activeMatch = matchIndex
			highlightColor?.let { page.highlightPaint = it }
			activeHighlightColor?.let { page.activePaint = it }
			// For example, at width 1080 and zoom 4 the row is 4320 px wide but the bitmap is 2200
			// px.
			val renderWidth = minOf(MAX_RENDER_WIDTH, width)
			val renderHeight = max(1, (renderWidth.toLong() * pageHeight / pageWidth).toInt())
			// A new document, or a zoom that changes the render width, produces a key the cache
			// does not hold.
			val key = "$generation:$position:$renderWidth"
			// Each bind bumps the row's token, so a render started for an earlier bind of this
			// recycled view is skipped or discarded.
			val token = ++page.token
			val cached = cache.get(key)
			// A null here clears the previous page's image until the render arrives.
			page.bitmap = cached
			page.invalidate()
			if (cached != null) return
			val document = document ?: return
			val gen = generation
			worker.execute {
				// Checked before rendering, so a superseded bind or a replaced document costs no
				// work.
				if (page.token != token || gen != this@MonologuePdfView.generation) return@execute
				try {
					val bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
					document.render(position, bitmap)
					// The bitmap is cached even if the row has moved on, so a later bind with the
					// same key can reuse it.
					cache.put(key, bitmap)
					page.post {
						// Checked again on the UI thread, because the row may have been rebound
						// while the render ran.
						if (page.token == token && gen == this@MonologuePdfView.generation) {
							page.bitmap = bitmap
							page.invalidate()
						}
					}
				} catch (_: Throwable) {
				}
			}
		}
	}

	private inner class Holder(val page: PageView) : RecyclerView.ViewHolder(page)

	// During the pinch the recycler is scaled as a preview; the zoom is applied when
	// the gesture ends, which rebinds and re-renders the pages.
	private val scaleDetector = ScaleGestureDetector(
		context,
		object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
			/**
			 * Records the focus at gesture start; applyZoom later uses this point, not the final
			 * focus.
			 */
			override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
				scaling = true
				scaleCorrection = 1f
				focusX = detector.focusX
				focusY = detector.focusY
				recycler.parent?.requestDisallowInterceptTouchEvent(true)
				return true
			}

			override fun onScale(detector: ScaleGestureDetector): Boolean {
				// The accumulated factor is clamped so zoom × scaleCorrection stays in [1,
				// MAX_ZOOM]. For example, at zoom 2 it ranges from 0.5 to 2.
				scaleCorrection = (scaleCorrection * detector.scaleFactor)
					.coerceIn(1f / zoom, MAX_ZOOM / zoom)
				recycler.pivotX = detector.focusX
				recycler.pivotY = detector.focusY
				recycler.scaleX = scaleCorrection
				recycler.scaleY = scaleCorrection
				return true
			}

			override fun onScaleEnd(detector: ScaleGestureDetector) {
				val correction = scaleCorrection
				scaling = false
				scaleCorrection = 1f
				recycler.scaleX = 1f
				recycler.scaleY = 1f
				// The preview scale is reset first, so the rebound rows at the new width are not
				// scaled a second time.
				applyZoom(zoom * correction, focusX, focusY)
			}
		},
	)

	private val panDetector = GestureDetector(
		context,
		object : GestureDetector.SimpleOnGestureListener() {
			override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
				// distanceX is the delta since the previous event, so subtracting it moves the
				// content with the finger; setPan clamps the result.
				if (zoom > 1f && !scaling) setPan(panX - distanceX)
				return false
			}

			// Any zoom above 1.01 returns to 1; otherwise it zooms to 2×.
			override fun onDoubleTap(e: MotionEvent): Boolean {
				// Toggle around the tap: zoom-in centered on it, zoom-out back to fit.
				applyZoom(if (zoom > 1.01f) 1f else 2f, e.x, e.y)
				return true
			}
		},
	)

	fun setCanvasColor(argb: Long?) {
		// A null color gives 0, a transparent background. The Long is truncated to its low 32 bits
		// as ARGB.
		recycler.setBackgroundColor((argb ?: 0L).toInt())
	}

	fun setHighlightColor(argb: Long?) {
		// A null value leaves each row's current paint in place, since binding assigns only a
		// non-null paint.
		highlightColor = argb?.let { Paint().apply { color = it.toInt() } }
		// Rebinding every row passes the new paint to the visible pages.
		adapter.notifyDataSetChanged()
	}

	private var activeHighlightColor: Paint? = null

	fun setActiveHighlightColor(argb: Long?) {
		activeHighlightColor = argb?.let { Paint().apply { color = it.toInt() } }
		adapter.notifyDataSetChanged()
	}

	fun setUri(uri: String) {
		if (uri == loadedUri) return
		loadedUri = uri
		// The new generation invalidates pending renders, searches and any open still in progress.
		val gen = ++generation
		resetFind()
		val old = document
		// Closed on the worker, so it runs after any render or search already queued for that
		// document.
		if (old != null) worker.execute { old.close() }
		document = null
		sizes = emptyList()
		zoom = 1f
		panX = 0f
		lastReportedPage = -1
		// Empties the list at once; the rows return when the open posts back.
		adapter.notifyDataSetChanged()
		// An empty uri only clears the view.
		if (uri.isEmpty()) return
		worker.execute {
			try {
				val opened = PdfiumDocument.open(uri)
				// All page sizes are read up front on the worker, before the UI thread uses the
				// document.
				val newSizes = (0 until opened.pageCount).map { opened.pageSizePoints(it) }
				post {
					// A newer setUri or dispose happened while opening, so this document is closed
					// and dropped.
					if (gen != generation) {
						opened.close()
						return@post
					}
					document = opened
					sizes = newSizes
					// One slot per page for extracted text, filled lazily by find.
					texts = arrayOfNulls(newSizes.size)
					adapter.notifyDataSetChanged()
					// error is empty on success. Failures send pageCount 0 with "encrypted" or
					// "failed".
					onLoad(mapOf("pageCount" to newSizes.size, "error" to ""))
					if (newSizes.isNotEmpty()) {
						// Page 0 is reported directly, and recorded so the first scroll callback
						// does not repeat it.
						lastReportedPage = 0
						onPageChange(mapOf("pageIndex" to 0, "pageCount" to newSizes.size))
					}
				}
			} catch (_: PdfEncryptedException) {
				post {
					if (gen == generation) onLoad(mapOf("pageCount" to 0, "error" to "encrypted"))
				}
			} catch (_: Throwable) {
				post {
					if (gen == generation) onLoad(mapOf("pageCount" to 0, "error" to "failed"))
				}
			}
		}
	}

	fun dispose() {
		// The generation bump makes posted open and render results drop themselves.
		generation++
		val old = document
		document = null
		// The close is queued before shutdown, so it still runs after the earlier tasks.
		worker.execute { old?.close() }
		worker.shutdown()
		cache.evictAll()
	}

	private fun setPan(pan: Float) {
		// The range shrinks to 0 at zoom 1. For example, width 1000 at zoom 2.5 allows −1500 to 0.
		panX = pan.coerceIn(width * (1f - zoom), 0f)
		// Only attached rows are moved here; the others take panX when they are bound.
		for (i in 0 until recycler.childCount) recycler.getChildAt(i).translationX = panX
	}

	private fun applyZoom(requested: Float, focusX: Float, focusY: Float) {
		val next = requested.coerceIn(1f, MAX_ZOOM)
		// Changes under 0.01 are ignored, which also covers a pinch that was already clamped at a
		// limit.
		if (abs(next - zoom) < 0.01f) return
		val ratio = next / zoom
		// Keep the first visible page anchored under the focus point while the
		// page sizes change.
		val anchor = layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)
		val anchorView = layoutManager.findViewByPosition(anchor)
		val anchorOffset = anchorView?.top ?: 0
		zoom = next
		// Keeps the content under focusX fixed. For example, focusX 500, panX 0 and zoom 1→2 give
		// 500 − 500 × 2 = −500, then clamped.
		panX = if (next <= 1f) 0f else (focusX - (focusX - panX) * ratio).coerceIn(width * (1f - next), 0f)
		adapter.notifyDataSetChanged()
		// Scales the anchor row's distance from focusY by the same ratio. For example, focusY 800,
		// top 200 and ratio 2 give 800 − 600 × 2 = −400.
		layoutManager.scrollToPositionWithOffset(anchor, (focusY - (focusY - anchorOffset) * ratio).toInt())
	}

	private fun reportPage() {
		// The row under the view's center counts as the current page; if the center falls in a
		// gap, the first visible row is used instead.
		val center = recycler.findChildViewUnder(width / 2f, height / 2f)
		val page = center?.let { recycler.getChildAdapterPosition(it) }
			?: layoutManager.findFirstVisibleItemPosition()
		// Skips a position of -1 and a page already reported.
		if (page < 0 || page == lastReportedPage) return
		lastReportedPage = page
		onPageChange(mapOf("pageIndex" to page, "pageCount" to sizes.size))
	}

	// --- Find in PDF ----------------------------------------------------------
	// The search runs page by page on the worker that owns the document and stops
	// as soon as a newer search starts.

	/** Matches in document order; matchIndex points into this list. */
	private var matches: List<Match> = emptyList()
	/**
	 * -1 when there is no current match.
	 */
	private var matchIndex = -1
	/**
	 * Incremented to cancel a running search; each worker loop compares it with its own id.
	 */
	private var searchId = 0
	/**
	 * Page text cache, one slot per page, replaced on each successful open.
	 */
	private var texts: Array<String?> = emptyArray()

	/** Page → [box, global Match index]. */
	private var pageBoxes: Map<Int, List<Pair<RectF, Int>>> = emptyMap()

	private var lastQuery = ""
	private var lastSeq = -1

	fun find(request: FindRequest?) {
		// A repeated seq is ignored, so repeating a command needs a new seq.
		if (request == null || request.seq == lastSeq) return
		lastSeq = request.seq
		// Without a loaded document the request is dropped, but its seq has already been recorded.
		val document = document ?: return
		if (request.query.isEmpty()) {
			resetFind()
			onFindResult(mapOf("query" to "", "count" to 0, "index" to -1))
			return
		}
		// A non-"first" direction with the same query steps through the existing matches without
		// searching again.
		if (request.direction != "first" && request.query == lastQuery && matches.isNotEmpty()) {
			// Wraps both ways. For example, with 5 matches, previous from 0 gives 4 and next from
			// 4 gives 0.
			matchIndex = if (request.direction == "previous") {
				(matchIndex - 1 + matches.size) % matches.size
			} else {
				(matchIndex + 1) % matches.size
			}
			refreshHighlights()
			announceFind()
			goToCurrent()
			return
		}
		// The new id cancels any search still running on the worker.
		val id = ++searchId
		val gen = generation
		lastQuery = request.query
		val query = lastQuery
		worker.execute {
			try {
				val foundMatches = ArrayList<Match>()
				val foundBoxes = HashMap<Int, List<Pair<RectF, Int>>>()
				val pageStart = HashMap<Int, Int>()
				for (page in 0 until document.pageCount) {
					if (id != searchId) return@execute // a newer search owns the results
					// Each page's text is extracted once per document and kept in texts for later
					// searches.
					val text = texts[page] ?: document.text(page).also { texts[page] = it }
					val hits = PdfSearch.findAll(text, query)
					if (hits.isEmpty()) continue
					// The global index of this page's first match, used to tag each box with its
					// position in foundMatches.
					pageStart[page] = foundMatches.size
					hits.forEach { foundMatches.add(Match(page, it)) }
					// formed is looked up by each hit's value; a hit with no entry gets no box.
					val formed = document.rangeBoxes(page, hits, query.length)
					val view = ArrayList<Pair<RectF, Int>>()
					// local is the hit's index on this page, and adding pageStart gives its global
					// index. For example, the third hit on a page starting at 7 is match 9.
					hits.forEachIndexed { local, absolute ->
						formed[absolute]?.forEach { view.add(it to (pageStart[page]!! + local)) }
					}
					foundBoxes[page] = view
				}
				post {
					// Dropped if a newer search or document replaced this one while it ran.
					if (id != searchId || gen != generation) return@post
					matches = foundMatches
					pageBoxes = foundBoxes
					// The first match becomes current, or -1 when nothing matched.
					matchIndex = if (foundMatches.isEmpty()) -1 else 0
					refreshHighlights()
					announceFind()
					goToCurrent()
				}
			} catch (_: Throwable) {
				post {
					if (id == searchId) {
						matches = emptyList()
						matchIndex = -1
						refreshHighlights()
						announceFind()
					}
				}
			}
		}
	}

	private fun resetFind() {
		// Bumping searchId also stops any search in progress.
		searchId++
		matches = emptyList()
		matchIndex = -1
		pageBoxes = emptyMap()
		lastQuery = ""
		refreshHighlights()
	}

	private fun announceFind() {
		onFindResult(mapOf("query" to lastQuery, "count" to matches.size, "index" to matchIndex))
	}

	private fun refreshHighlights() {
		// Rows re-bind with the current boxes and active match.
		adapter.notifyDataSetChanged()
	}

	private fun goToCurrent() {
		// There is nothing to scroll to when matchIndex is -1.
		val target = matches.getOrNull(matchIndex) ?: return
		val pageSize = sizes.getOrNull(target.page) ?: return
		// The rendered page height in pixels. For example, width 1000 at zoom 1 on a 612×792 page
		// gives about 1294.
		val rendered = width * zoom * pageSize.second / pageSize.first
		// The first box tagged with the current match; its coordinates are fractions of the page.
		val box = pageBoxes[target.page]?.firstOrNull { it.second == matchIndex }?.first
		// Places the match's top a third of the way down the view. For example, height 1800,
		// box.top 0.5 and a 1294 px page give 600 − 647 = −47.
		val offset = if (box == null) 0 else (height / 3f - box.top * rendered).toInt()
		layoutManager.scrollToPositionWithOffset(target.page, offset)
	}
}
