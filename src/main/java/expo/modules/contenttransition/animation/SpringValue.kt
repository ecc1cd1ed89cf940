package expo.modules.contenttransition.animation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * A value moved toward [target] by [Spring.advance]. [value] is Compose state, so drawing that
 * reads it is redone on every write.
 */
internal class SpringValue(value: Float, val target: Float) {
  var value by mutableFloatStateOf(value)
    private set
  var velocity = 0f
    private set

  fun write(value: Float, velocity: Float) {
    this.value = value
    this.velocity = velocity
  }
}
