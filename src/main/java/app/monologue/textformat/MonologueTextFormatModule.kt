package app.monologue.textformat

import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.TextWatcher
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
import android.view.inputmethod.BaseInputConnection
import android.widget.EditText

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.lang.ref.WeakReference
import java.util.WeakHashMap

class MonologueTextFormatModule : Module() {

  // The editor under management, held weakly so this module never keeps a dead field alive.
  private var field: WeakReference<EditText?> = WeakReference(null)

  // The callbacks that were installed before us, restored on disable.
  private var previousCallback: ActionMode.Callback? = null
  private var previousInsertionCallback: ActionMode.Callback? = null

  // The exact spans this module put on the field. We never touch a span we did not create.
  private val ownedSpans = WeakHashMap<EditText, MutableList<Owned>>()

  // Spans opened at the caret for the pending typing styles, not yet committed to characters.
  private val caretSpans = WeakHashMap<EditText, MutableList<Owned>>()

  // The style types pending for the next insertion, as last set by `setTypingStyles`.
  private var pendingTypes: List<String>? = null

  private var latestAppearance: ComposeAppearance? = null

  // Retry budget for a paint that could not run yet. Bounded; the next real change re-arms.
  private var attempts = 0
  private val repaint = Runnable { paint() }

  // The selection most recently seen, and when it last changed.
  private var lastSelectionStart = -1
  private var lastSelectionEnd = -1
  private var lastSelectionChange = 0L

  // Repaints after every text change.
  private val textObserver = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
      scheduleRender()
    }
  }

  // Installed as the selection and the insertion action-mode callback while enabled, each handing
  // on to the callback of its own kind that was there before.
  private val selectionCallback = relay { previousCallback }
  private val insertionCallback = relay { previousInsertionCallback }

  private fun relay(previous: () -> ActionMode.Callback?) = object : ActionMode.Callback {
    // With no earlier callback, creating returns true so the action mode still appears. Preparing
    // returns false, meaning the menu is unchanged.
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean =
      previous()?.onCreateActionMode(mode, menu) ?: true

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean =
      previous()?.onPrepareActionMode(mode, menu) ?: false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean =
      previous()?.onActionItemClicked(mode, item) ?: false

    override fun onDestroyActionMode(mode: ActionMode?) {
      previous()?.onDestroyActionMode(mode)
    }
  }

  override fun definition() = ModuleDefinition {
    Name("MonologueTextFormat")

    Constants("protocol" to 3)

    Events("onFormat", "onSelectionTools")

    Function("enable") { _: Map<String, String> ->
      appContext.currentActivity?.runOnUiThread {
        val view = appContext.currentActivity?.currentFocus as? EditText ?: return@runOnUiThread
        // Re-enabling the same field is a no-op. Otherwise our own callback would be saved as the
        // previous one.
        if (field.get() === view) return@runOnUiThread

        // The earlier field is released first, so its listener and callbacks are restored before
        // the new field is attached.
        detach()
        field = WeakReference(view)
        // Lists from an earlier attach to this view are kept, so the spans laid then stay tracked
        // and the next paint replaces them.
        ownedSpans.getOrPut(view) { mutableListOf() }
        caretSpans.getOrPut(view) { mutableListOf() }

        view.addTextChangedListener(textObserver)

        // The existing callbacks must be read before they are overwritten so that detach can put
        // them back.
        previousCallback = view.customSelectionActionModeCallback
        previousInsertionCallback = view.customInsertionActionModeCallback
        view.customSelectionActionModeCallback = selectionCallback
        view.customInsertionActionModeCallback = insertionCallback

        scheduleRender()
      }
    }

    Function("renderCompose") { appearance: ComposeAppearance ->
      appContext.currentActivity?.runOnUiThread {
        latestAppearance = appearance
        scheduleRender()
      }
    }

    // Replaces all of the pending style types.
    Function("setTypingStyles") { types: List<String> ->
      appContext.currentActivity?.runOnUiThread { setTypingStyles(types) }
    }

    Function("clearTypingStyles") {
      appContext.currentActivity?.runOnUiThread { setTypingStyles(emptyList()) }
    }

    Function("disable") {
      appContext.currentActivity?.runOnUiThread { detach() }
    }

    OnDestroy {
      appContext.currentActivity?.runOnUiThread { detach() }
    }
  }

  private fun detach() {
    val view = field.get()
    if (view != null) {
      view.removeCallbacks(repaint)
      view.removeTextChangedListener(textObserver)
      // A callback is restored only if ours is still installed, so one set by others since is left
      // in place.
      if (view.customSelectionActionModeCallback === selectionCallback) {
        view.customSelectionActionModeCallback = previousCallback
      }
      if (view.customInsertionActionModeCallback === insertionCallback) {
        view.customInsertionActionModeCallback = previousInsertionCallback
      }
    }
    field.clear()
    previousCallback = null
    previousInsertionCallback = null
    // Pending typing styles do not carry over to the next attached field.
    pendingTypes = null
  }

  private fun scheduleRender() {
    val view = field.get() ?: return
    // Removing the pending repaint first coalesces a burst of changes into one paint per frame.
    view.removeCallbacks(repaint)
    // Vsync-aligned rather than a timer.
    view.postOnAnimation(repaint)
  }

  private fun retryLater(view: EditText) {
    view.removeCallbacks(repaint)
    // The retry budget is 40 tries at 60 ms, about 2.4 s. It is reset only once a paint gets past
    // the checks.
    if (attempts < 40) {
      attempts++
      view.postDelayed(repaint, 60)
    }
  }

  // The colour with its alpha replaced by the given opacity, capped at 1.
  private fun faint(color: Int, opacity: Double): Int =
    Color.argb(
      (255 * opacity.coerceAtMost(1.0)).toInt(),
      Color.red(color),
      Color.green(color),
      Color.blue(color))

  // True while a non-empty selection has changed within the last 150ms.
  private fun selectionMoving(text: Editable): Boolean {
    val start = Selection.getSelectionStart(text)
    val end = Selection.getSelectionEnd(text)
    val now = SystemClock.uptimeMillis()
    if (start != lastSelectionStart || end != lastSelectionEnd) {
      lastSelectionStart = start
      lastSelectionEnd = end
      lastSelectionChange = now
    }
    // The selection is sampled only when paint runs, so "moving" means it differed from the
    // previous paint within 150 ms.
    return start != end && now - lastSelectionChange < 150
  }

  private fun paint() {
    val view = field.get() ?: return
    val appearance = latestAppearance ?: return
    val text = view.text

    // Nothing to do without focus. A focused field that does not yet show the described text,
    // or whose selection is still moving, is tried again shortly.
    if (!view.hasFocus()) return
    // A mismatch can mean the field holds an edit that the described text has not caught up with
    // yet.
    if (text.toString() != appearance.text || selectionMoving(text)) {
      retryLater(view)
      return
    }
    attempts = 0

    // Caret spans committed here are owned with kind "caret", which no wanted span ever matches,
    // so the loop below removes them unless they touch the composition.
    settleCaretSpans(view)
    val composingStart = BaseInputConnection.getComposingSpanStart(text)
    val composingEnd = BaseInputConnection.getComposingSpanEnd(text)

    // The described font size in the field's pixels, or the field's own size when none is given.
    val density = view.resources.displayMetrics.density
    val baseSize = if (appearance.fontSize > 0) (appearance.fontSize * density).toFloat()
                   else view.textSize

    val desired = mutableListOf<Want>()
    for (run in appearance.runs) {
      // Runs are clamped to the text, so an inverted or out-of-range run becomes empty and is
      // skipped. For example, a run from 5 to 3 is clamped to 5 to 5.
      val start = run.start.coerceIn(0, text.length)
      val end = run.end.coerceIn(start, text.length)
      if (end <= start) continue
      val types = run.types.toSet()

      // A run with several heading types takes the first: heading, then heading2, then heading3.
      val heading = when {
        "heading" in types -> 0
        "heading2" in types -> 1
        "heading3" in types -> 2
        else -> -1
      }
      val bold = "bold" in types || heading >= 0
      val italic = "italic" in types || "quote" in types

      // Fewer than three heading scales leaves headings at the base size.
      val scale = if (heading >= 0 && appearance.headingScale.size >= 3) appearance.headingScale[heading]
                  else 1.0
      // For example, a fontSize of 16 at density 2.5 gives a base of 40 px, and a heading scale of
      // 1.5 gives 60 px.
      val rendered = Math.round(scale.toFloat() * baseSize)
      // No size span is laid when the result is within half a pixel of the field's own size.
      if (Math.abs(rendered - view.textSize) > 0.5f) {
        // The value is the rendered size, so a size change never matches the old span and replaces
        // it.
        desired += Want("size", start, end, rendered.toLong(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE or (200 shl Spanned.SPAN_PRIORITY_SHIFT)) {
          AbsoluteSizeSpan(rendered, false)
        }
      }

      when {
        bold && italic -> {
          // The value is the Typeface style. Since the value is part of the match, switching style
          // replaces the span.
          desired += Want("style", start, end, Typeface.BOLD_ITALIC.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { StyleSpan(Typeface.BOLD_ITALIC) }
        }
        bold -> {
          desired += Want("style", start, end, Typeface.BOLD.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { StyleSpan(Typeface.BOLD) }
        }
        italic -> {
          desired += Want("style", start, end, Typeface.ITALIC.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { StyleSpan(Typeface.ITALIC) }
        }
      }
      if ("underline" in types) {
        desired += Want("underline", start, end, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { UnderlineSpan() }
      }
      if ("strike" in types) {
        desired += Want("strike", start, end, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { StrikethroughSpan() }
      }
      if ("monospace" in types || "codeblock" in types) {
        desired += Want("mono", start, end, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { TypefaceSpan("monospace") }
      }
      // A marker colour of 0 turns the highlight off, and the run then falls through to the
      // quote/code fill.
      if ("highlight" in types && appearance.markerColor != 0L) {
        val color = appearance.markerColor.toInt()
        desired += Want("fill", start, end, color.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { BackgroundColorSpan(color) }
        // Marked text takes the marker's text colour, unless the run is hidden.
        if (!run.hidden && appearance.markerTextColor != 0L) {
          val ink = appearance.markerTextColor.toInt()
          desired += Want("ink", start, end, ink.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { ForegroundColorSpan(ink) }
        }
      } else if ("quote" in types || "monospace" in types || "codeblock" in types) {
        val color = appearance.backgroundColor.toInt()
        desired += Want("fill", start, end, color.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { BackgroundColorSpan(color) }
      }
      // A hidden run is drawn in the page's ink at the symbol opacity, or fully transparent
      // when no opacity is given.
      if (run.hidden) {
        // For example, an opacity of 0.4 gives alpha 102 over the page colour. A value of 0 is
        // fully transparent.
        val ink = if (appearance.symbolOpacity > 0) faint(appearance.color.toInt(), appearance.symbolOpacity)
                  else 0
        desired += Want("hidden", start, end, ink.toLong(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) { ForegroundColorSpan(ink) }
      }
    }

    // Mutated in place, never reassigned: the WeakHashMap keeps its own reference.
    val owned = ownedSpans.getOrPut(view) { mutableListOf() }
    val kept = mutableListOf<Owned>()

    var needsRetry = false
    var changed = false

    // Keep owned spans that still match a wanted span exactly; remove the rest, except those
    // touching the IME composition, which wait for a retry.
    for (mine in owned) {
      val start = text.getSpanStart(mine.span)
      val end = text.getSpanEnd(mine.span)
      // Each owned span consumes at most one matching want, so two identical wants need two owned
      // spans. A span no longer in the text reports -1 and never matches.
      val index = desired.indexOfFirst {
        it.kind == mine.kind && it.value == mine.value && it.start == start && it.end == end
      }
      if (index >= 0) {
        desired.removeAt(index)
        kept += mine
        continue
      }

      // A span overlapping the IME composition is left in place, because changing it
      // mid-composition can disturb the input method. The paint is retried instead.
      if (start >= 0 && touchesComposing(composingStart, composingEnd, start, end)) {
        kept += mine
        needsRetry = true
        continue
      }

      text.removeSpan(mine.span)
      changed = true
    }

    for (wanted in desired) {
      // Wanted spans over the composition are deferred the same way and are added on a retry.
      if (touchesComposing(composingStart, composingEnd, wanted.start, wanted.end)) {
        needsRetry = true
        continue
      }
      val span = wanted.create()
      text.setSpan(span, wanted.start, wanted.end, wanted.flags)
      kept += Owned(span, wanted.kind, wanted.value)
      changed = true
    }

    // The list is refilled rather than replaced, so the map keeps pointing at the same list.
    owned.clear()
    owned.addAll(kept)

    // Invalidate only when this write actually changed spans.
    if (changed) view.invalidate()

    if (needsRetry) retryLater(view)
    // Caret spans are opened after reconciling, so the loop above never sees them. They are
    // tracked apart from owned spans.
    openCaretSpans(view)
  }

  // --- Typing styles, applied at the caret ---

  // Replaces the pending style types: commits the caret spans already laid, then opens new ones.
  private fun setTypingStyles(types: List<String>) {
    val view = field.get() ?: return
    pendingTypes = types

    settleCaretSpans(view)
    openCaretSpans(view)
  }

  // Commits every caret span: one that now covers characters becomes an ordinary owned span,
  // an empty one is removed.
  private fun settleCaretSpans(view: EditText) {
    val text = view.text
    val kept = ownedSpans.getOrPut(view) { mutableListOf() }
    val open = caretSpans.getOrPut(view) { mutableListOf() }
    for (mine in open) {
      val start = text.getSpanStart(mine.span)
      val end = text.getSpanEnd(mine.span)
      // A span no longer in the text is dropped when the list is cleared.
      if (start < 0) continue
      if (end <= start) {
        text.removeSpan(mine.span)
        continue
      }
      // Re-setting the span as exclusive stops it from growing into later typing.
      text.setSpan(mine.span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      kept += Owned(mine.span, "caret", 0)
    }
    open.clear()
  }

  // Opens an empty span at a collapsed caret for every pending type. INCLUSIVE_INCLUSIVE, so it
  // widens to cover whatever is inserted at its position.
  private fun openCaretSpans(view: EditText) {
    val types = pendingTypes ?: return
    val text = view.text
    val open = caretSpans.getOrPut(view) { mutableListOf() }
    // Spans that are already open are left alone, so repeated paints never stack duplicates at the
    // caret.
    if (open.isNotEmpty()) return

    val cursor = Selection.getSelectionStart(text)
    // Caret spans are opened only for a collapsed caret, not for a range selection.
    if (cursor < 0 || cursor != Selection.getSelectionEnd(text)) return
    if ("bold" in types) openCaretSpan(text, cursor, open, "bold", StyleSpan(Typeface.BOLD))
    if ("italic" in types) openCaretSpan(text, cursor, open, "italic", StyleSpan(Typeface.ITALIC))
    if ("underline" in types) openCaretSpan(text, cursor, open, "underline", UnderlineSpan())
    if ("strike" in types) openCaretSpan(text, cursor, open, "strike", StrikethroughSpan())
    if ("monospace" in types) openCaretSpan(text, cursor, open, "mono", TypefaceSpan("monospace"))
  }

  private fun openCaretSpan(
    text: Editable,
    cursor: Int,
    open: MutableList<Owned>,
    kind: String,
    style: Any,
  ) {
    text.setSpan(style, cursor, cursor, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    open += Owned(style, kind, 0)
  }

  // True when [start, end) overlaps the active IME composition.
  private fun touchesComposing(compStart: Int, compEnd: Int, start: Int, end: Int): Boolean =
    compStart >= 0 && start < compEnd && end > compStart

}
