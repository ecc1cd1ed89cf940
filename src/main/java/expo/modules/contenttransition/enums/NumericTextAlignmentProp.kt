/*
 * Maps the three JS alignment strings onto NumericTextAlignment, one case for each.
 */
package expo.modules.contenttransition.enums

import expo.modules.kotlin.types.Enumerable

/**
 * JS-facing alignment value, mapped to [NumericTextAlignment].
 */
internal enum class NumericTextAlignmentProp(val value: String) : Enumerable {
  START("start"),
  CENTER("center"),
  END("end");

  /**
   * The when has no else branch, so any added entry stops compiling until it is mapped.
   */
  internal fun toAlignment(): NumericTextAlignment = when (this) {
    START -> NumericTextAlignment.Start
    CENTER -> NumericTextAlignment.Center
    END -> NumericTextAlignment.End
  }
}
