/*
 * A closed internal set of three roles: Prefix, Core and Suffix.
 */
package expo.modules.contenttransition.enums

internal enum class SlotRole { Prefix, Core, Suffix }
