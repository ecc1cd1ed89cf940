/*
 * Lays out a FrameLayout with four layers: the leaf, the pane holding the "surface" slot, the card
 * holding every other child, and a click target on top. Props only store fields; propsDidUpdate
 * then recolours the leaf, re-lays the card and heads toward `open`. The spring and the drag both
 * feed setProgress, which moves, scales, rounds and dims the card and helper. When the spring
 * ends, or motion is reduced, settle compares `target` with `shown` so that onOpen and onClose
 * fire once per real change.
 */
package app.monologue.nativesurfaces

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.viewevent.ViewEventCallback
import kotlin.math.abs
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Reveals its "surface" slot behind a card made of its other children. Progress p runs from 0
 * (closed) to 1 (open); the `open` prop springs it there and a drag moves it with the finger.
 */
class NativeSurfaceHost(context: Context) : FrameLayout(context) {
  /**
   * Each event is sent through send, so every body carries the current contextId.
   */
  private val onCommit by EventDispatcher()
  private val onCancel by EventDispatcher()
  private val onOpen by EventDispatcher()
  private val onClose by EventDispatcher()
  private val onProgress by EventDispatcher()
  private val onNativeAction by EventDispatcher()

  private var surface = ""
  private var contextId = ""
  private var open = false
  private var reducedMotion = false
  private var reducedTransparency = false
  private var dark = false
  private var gestureEnabled = true
  private var progressEvents = "none"
  private var revealDirection = "down"
  private var revealFraction = 0.36f
  private var cardScale = 0.94f
  private var cardRadius = 24f
  private var snapThreshold = 0.5f
  private var velocityThreshold = 600f
  private var interactiveRegion = "edge"
  private var material = "system"
  private var dim = "subtle"

  private val leaf = MaterialLeafView(context)
  private val pane = FrameLayout(context)
  private val card = FrameLayout(context)
  private val helper = HostHelperView(context)
  private val children = mutableListOf<View>()
  /**
   * The Compose content in init reads this state, so setting intValue recolours the leaf.
   */
  private val materialColor = mutableIntStateOf(Color.TRANSPARENT)
  private val density = resources.displayMetrics.density
  private var progress = 0f
  /**
   * target is where the last animateTo headed; shown is the state last reported through onOpen or
   * onClose.
   */
  private var target = false
  private var shown = false
  /**
   * Progress is clamped to 0..1. A canceled spring (a drag taking over, or teardown) never reaches
   * settle, so it sends no open or close event.
   */
  private val animation = SpringAnimation(FloatValueHolder())
    .setSpring(SpringForce().setStiffness(SpringForce.STIFFNESS_MEDIUM).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY))
    .setMinimumVisibleChange(0.001f).setMinValue(0f).setMaxValue(1f)
    .addUpdateListener { _, value, _ -> setProgress(value) }
    .addEndListener { _, canceled, _, _ -> if (!canceled) settle() }

  private val velocity = VelocityTracker.obtain()
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  private var downAt = 0f
  private var downProgress = 0f
  private var armed = false
  private var dragging = false

  init {
    leaf.compose.setContent { Box(Modifier.fillMaxSize().background(ComposeColor(materialColor.intValue))) }
    // Black foreground whose alpha layoutCard sets as the dim level.
    card.foreground = ColorDrawable(Color.BLACK)
    card.clipToOutline = true
    // The corner radius grows with progress: cardRadius 24 at density 2 and p 0.5 gives 24 px; at
    // p 0 the corners are square.
    card.outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) =
        outline.setRoundRect(0, 0, view.width, view.height, cardRadius * density * progress)
    }
    helper.setOnClickListener {
      send(onNativeAction, "action" to if (surface == "profile-sidebar") "profile-pane-close" else "close")
      animateTo(false)
    }
    // The helper takes clicks only after settle has shown the host open.
    helper.isClickable = false
    // Later views draw on top, so the helper covers the card, which covers the pane and the leaf.
    for (view in arrayOf(leaf, pane, card, helper)) addView(view)
    layoutCard()
  }

  val nativeChildCount get() = children.size

  fun getNativeChildAt(index: Int) = children[index]

  fun addNativeChild(child: View, index: Int) {
    children.add(index, child)
    registerSlot(child)
  }

  /** Puts [child] in the pane when it is the "surface" slot and in the card otherwise, in React's order. */
  fun registerSlot(child: View) {
    (child.parent as? ViewGroup)?.removeView(child)
    val into = if ((child as? NativeSurfaceSlot)?.role == "surface") pane else card
    // Index is the count of earlier children in React's order already in the same container: for
    // children [A, S(surface), B], B goes into the card at index 1.
    into.addView(child, children.takeWhile { it !== child }.count { it.parent === into })
  }

  fun removeNativeChild(index: Int) = removeNativeChild(children[index])

  fun removeNativeChild(child: View) {
    children.remove(child)
    (child.parent as? ViewGroup)?.removeView(child)
  }

  fun setSurface(value: String) { surface = value }
  fun setContextId(value: String) { contextId = value }
  fun setOpen(value: Boolean) { open = value }
  fun setReducedMotion(value: Boolean) { reducedMotion = value }
  fun setReducedTransparency(value: Boolean) { reducedTransparency = value }
  fun setColorScheme(value: String) { dark = value == "dark" }
  fun setGestureEnabled(value: Boolean) { gestureEnabled = value }
  fun setProgressEvents(value: String) { progressEvents = value }
  fun setRevealDirection(value: String) { revealDirection = value }
  fun setRevealFraction(value: Float) { revealFraction = value }
  fun setCardScale(value: Float) { cardScale = value }
  fun setCardRadius(value: Float) { cardRadius = value }
  fun setSnapThreshold(value: Float) { snapThreshold = value }
  fun setVelocityThreshold(value: Float) { velocityThreshold = value }
  fun setInteractiveRegion(value: String) { interactiveRegion = value }
  fun setMaterial(value: String) { material = value }
  fun setDim(value: String) { dim = value }

  fun propsDidUpdate() {
    val color = if (dark) 0xFF1C1C1E.toInt() else 0xFFF2F2F7.toInt()
    // Light translucent example: 0xFFF2F2F7 and 0xCCFFFFFF gives 0xCCF2F2F7, keeping the colour
    // but lowering alpha.
    materialColor.intValue = if (material == "opaque" || reducedTransparency) color else color and 0xCCFFFFFF.toInt()
    layoutCard()
    animateTo(open)
  }

  fun teardown() {
    animation.cancel()
    leaf.disposeComposition()
    // Iterates a copy because removeNativeChild mutates children.
    for (child in children.toList()) removeNativeChild(child)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = layoutCard()

  override fun onInterceptTouchEvent(event: MotionEvent) = drag(event)

  /**
   * Returning true while armed keeps the down event here, so later moves reach drag even when no
   * child handles them.
   */
  override fun onTouchEvent(event: MotionEvent) = drag(event) || armed

  private val horizontal get() = surface == "lab-sidebar" || surface == "profile-sidebar"

  // +1 or -1: the way the card moves, along x or y, as p goes up.
  private val sign: Float
    get() {
      // Under RTL the sidebars move the other way along x.
      val end = if (layoutDirection == LAYOUT_DIRECTION_RTL) -1f else 1f
      return when (surface) {
        "lab-sidebar" -> end
        "profile-sidebar" -> -end
        else -> if (revealDirection == "up") -1f else 1f
      }
    }

  /**
   * With revealFraction 0.36 and height 1600, a vertical card travels 576 px at p 1.
   */
  private val travel get() = revealFraction * if (horizontal) width else height

  private fun layoutCard() {
    // At sign 1, p 0.5 and travel 576 the shift is 288 px, and the scale is 1 + (0.94 - 1) * 0.5 =
    // 0.97.
    val shift = sign * progress * travel
    for (view in arrayOf(card, helper)) {
      view.translationX = if (horizontal) shift else 0f
      view.translationY = if (horizontal) 0f else shift
      view.scaleX = 1 + (cardScale - 1) * progress
      view.scaleY = view.scaleX
    }
    card.invalidateOutline()
    // With "strong" at p 1 the foreground alpha is 102.
    val level = when (dim) { "none" -> 0f; "strong" -> 0.4f; else -> 0.2f }
    card.foreground.alpha = (level * progress * 255).toInt()
  }

  private fun setProgress(value: Float) {
    // Skipping equal values avoids repeated layout and duplicate onProgress events.
    if (value == progress) return
    progress = value
    layoutCard()
    if (progressEvents != "none") send(onProgress, "progress" to value.toDouble())
  }

  private fun animateTo(open: Boolean, speed: Float = 0f) {
    target = open
    // Reduced motion jumps straight to the end value and settles at once.
    if (reducedMotion) {
      animation.cancel()
      setProgress(if (open) 1f else 0f)
      settle()
    } else {
      // Speed is in progress per second, since drag passes pixels per second divided by travel.
      animation.setStartValue(progress).setStartVelocity(speed).animateToFinalPosition(if (open) 1f else 0f)
    }
  }

  private fun settle() {
    // settle runs on each finished spring and on each reduced-motion jump; an unchanged state
    // sends nothing.
    if (target == shown) return
    shown = target
    helper.hittable = shown
    helper.isClickable = shown
    send(if (shown) onOpen else onClose)
  }

  // Returns true while a drag owns the touch stream.
  private fun drag(event: MotionEvent): Boolean {
    val at = if (horizontal) event.x else event.y
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        velocity.clear()
        // A drag arms only on a down inside the region. downProgress lets the drag move relative
        // to where the card already was.
        armed = gestureEnabled && inRegion(at)
        dragging = false
        downAt = at
        downProgress = progress
      }
      MotionEvent.ACTION_MOVE -> {
        // Cancelling the spring once past the slop stops it from fighting the finger.
        if (armed && !dragging && abs(at - downAt) > touchSlop) {
          dragging = true
          animation.cancel()
        }
        // From downProgress 0, a 288 px move in the card's direction over travel 576 sets p 0.5.
        if (dragging) setProgress((downProgress + sign * (at - downAt) / travel).coerceIn(0f, 1f))
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
        dragging = false
        velocity.addMovement(event)
        velocity.computeCurrentVelocity(1000)
        // Multiplying by sign makes a positive speed mean toward open.
        val speed = sign * if (horizontal) velocity.xVelocity else velocity.yVelocity
        // A fling faster than velocityThreshold decides by direction; a slower one decides by
        // position. At speed 400 and p 0.6 it opens (0.6 > 0.5).
        val open = if (abs(speed) > velocityThreshold) speed > 0 else progress > snapThreshold
        // Commit means the outcome differs from the state already reported.
        send(if (open != shown) onCommit else onCancel)
        animateTo(open, speed / travel)
        return true
      }
    }
    // Every event feeds the tracker. From onInterceptTouchEvent, returning dragging takes the
    // stream from the children once a drag starts.
    velocity.addMovement(event)
    return dragging
  }

  private fun inRegion(at: Float): Boolean {
    // How far the touch is from the edge the card moves away from.
    val fromEdge = if (sign > 0) at else (if (horizontal) width else height) - at
    val band = 32 * density
    return when (interactiveRegion) {
      "none" -> false
      "grip" -> fromEdge - progress * travel in 0f..band
      else -> fromEdge < band
    }
  }

  /**
   * contextId is placed first, so a body pair with the same key overrides it.
   */
  private fun send(event: ViewEventCallback<Map<String, Any>>, vararg body: Pair<String, Any>) =
    event(mapOf("contextId" to contextId, *body))
}
