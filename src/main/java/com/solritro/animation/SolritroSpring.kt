package com.solritro.animation

import android.os.Handler
import android.os.Looper
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * A single spring animation driving a progress value from 0 to 1. The spring itself runs
 * from 0 to a larger scale for precision, and updates are scaled back down.
 */
class SolritroSpring private constructor(
  private val animation: SpringAnimation,
  private val onUpdate: (Float) -> Unit,
) {
  private var pendingStart: Runnable? = null

  /**
   * A delayed start that is still pending counts as running.
   */
  val isRunning: Boolean get() = animation.isRunning || pendingStart != null

  fun cancel() {
    // Cancelling during the delay removes the runnable, so the spring never starts.
    pendingStart?.let { handler.removeCallbacks(it) }
    pendingStart = null
    if (animation.isRunning) animation.cancel()
  }

  private fun start(delayMs: Long) {
    if (delayMs <= 0) {
      animation.start()
      return
    }
    val runnable = Runnable {
      pendingStart = null
      animation.start()
    }
    pendingStart = runnable
    handler.postDelayed(runnable, delayMs)
  }

  companion object {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The spring runs to 1000 and updates are divided back down, so 500 reports 0.5. Start
     * velocity is scaled the same way.
     */
    private const val SCALE = 1000f

    /** Starts a spring, optionally after a delay; `onUpdate` receives progress from 0 to 1. */
    fun start(
      config: SolritroSpringConfig,
      velocity: Float = 0f,
      delayMillis: Long = 0,
      onUpdate: (Float) -> Unit,
      onEnd: ((finished: Boolean) -> Unit)? = null,
    ): SolritroSpring {
      val holder = FloatValueHolder(0f)
      val spring = SpringAnimation(holder)
        .setSpring(config.toSpringForce().setFinalPosition(SCALE))
        .setStartVelocity(velocity * SCALE)

      val handle = SolritroSpring(spring, onUpdate)

      spring.addUpdateListener { _, value, _ ->
        onUpdate(value / SCALE)
      }

      spring.addEndListener { _, canceled, _, _ ->
        if (!canceled) {
          // This snaps the last update to exactly 1, since the spring may settle just short of it.
          onUpdate(1f)
        }
        onEnd?.invoke(!canceled)
      }

      handle.start(delayMillis)
      return handle
    }

    /**
     * lerp(10, 20, 0.25) is 12.5. Progress outside 0..1 extrapolates.
     */
    fun lerp(from: Float, to: Float, progress: Float) = from + (to - from) * progress
  }
}
