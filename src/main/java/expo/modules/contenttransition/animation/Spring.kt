package expo.modules.contenttransition.animation

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Closed-form critically / under / over-damped spring solver.
 *
 * Advances with an exact analytic step per frame rather than per-frame Euler integration.
 */
internal class Spring(response: Float, dampingRatio: Float) {
  // Response converted once to omega (angular frequency).
  private val omega = (2.0 * PI / response.coerceAtLeast(1e-4f)).toFloat()
  // Damping ratio, clamped to a safe range.
  private val zeta = dampingRatio.coerceIn(1e-4f, 10f)

  /**
   * Advances [value] by [deltaTime].
   */
  fun advance(value: SpringValue, deltaTime: Float) {
    // Solved relative to the target, so every branch decays toward zero displacement.
    val displacement = value.value - value.target
    val velocity = value.velocity

    val newDisplacement: Float
    val newVelocity: Float
    when {
      zeta < 1f -> {
        // Underdamped
        val w = omega * sqrt(1f - zeta * zeta)
        // Envelope e^(-zeta*omega*t). For example, response 0.5 gives omega of about 12.57 rad/s.
        val decay = exp(-zeta * omega * deltaTime)
        // Chosen so the initial slope of the solution equals the current velocity.
        val a = (velocity + zeta * omega * displacement) / w
        val cosWt = cos(w * deltaTime)
        val sinWt = sin(w * deltaTime)

        newDisplacement = decay * (displacement * cosWt + a * sinWt)
        newVelocity = decay * ((a * w - zeta * omega * displacement) * cosWt -
          (displacement * w + zeta * omega * a) * sinWt)
      }
      // Exact float compare: only zeta of exactly 1 takes this branch. Nearby values use the other
      // formulas.
      zeta == 1f -> {
        // Critically damped
        val decay = exp(-omega * deltaTime)
        val b = velocity + omega * displacement
        newDisplacement = decay * (displacement + b * deltaTime)
        newVelocity = decay * (b - omega * (displacement + b * deltaTime))
      }
      else -> {
        // Overdamped
        val root = sqrt(zeta * zeta - 1f)
        val r1 = -omega * (zeta - root)
        val r2 = -omega * (zeta + root)
        // Solves c1 + c2 = displacement and c1*r1 + c2*r2 = velocity at time zero.
        val c2 = (velocity - r1 * displacement) / (r2 - r1)
        val c1 = displacement - c2

        val expR1 = exp(r1 * deltaTime)
        val expR2 = exp(r2 * deltaTime)

        newDisplacement = c1 * expR1 + c2 * expR2
        newVelocity = c1 * r1 * expR1 + c2 * r2 * expR2
      }
    }

    // Stored as an absolute position by adding the target back.
    value.write(
      value = value.target + newDisplacement,
      velocity = newVelocity
    )
  }
}
