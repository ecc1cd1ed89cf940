/*
 * Internal alignment values that NumericTextAlignmentProp.toAlignment maps JS strings onto.
 */
package expo.modules.contenttransition.enums

internal enum class NumericTextAlignment {
  Start, Center, End;
}
