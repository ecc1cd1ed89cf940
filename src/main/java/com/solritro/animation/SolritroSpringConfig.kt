package com.solritro.animation

import androidx.dynamicanimation.animation.SpringForce

/** A spring's stiffness and damping ratio, as [SolritroSpring] hands them to androidx. */
class SolritroSpringConfig(val stiffness: Float, val dampingRatio: Float) {
  fun toSpringForce(): SpringForce = SpringForce().setStiffness(stiffness).setDampingRatio(dampingRatio)
}
