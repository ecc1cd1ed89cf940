package expo.modules.blurview.views

/** Smooth hermite interpolation: 0 at [edge0], 1 at [edge1]. */
fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
  // Clamped so any x beyond either edge yields exactly 0 or 1. For example, edges 0 and 10 with x
  // = 5 give 0.5.
  val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
  return t * t * (3f - 2f * t)
}
