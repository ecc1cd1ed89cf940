/*
 * Maps the JS direction strings auto, up and down onto TransitionDirection, one case for each.
 */
package expo.modules.contenttransition.enums

import expo.modules.kotlin.types.Enumerable

/**
 * JS-facing direction value, mapped to [TransitionDirection].
 */
internal enum class NumericTextDirectionProp(val value: String) : Enumerable {
  AUTO("auto"),
  UP("up"),
  DOWN("down");

  /**
   * Auto becomes Automatic, while up and down keep their own meaning.
   */
  internal fun toDirection(): TransitionDirection = when (this) {
    AUTO -> TransitionDirection.Automatic
    UP -> TransitionDirection.Up
    DOWN -> TransitionDirection.Down
  }
}
