/*
 * Internal direction values, where Automatic is what JS auto maps to.
 */
package expo.modules.contenttransition.enums

internal enum class TransitionDirection { Automatic, Up, Down;
}
