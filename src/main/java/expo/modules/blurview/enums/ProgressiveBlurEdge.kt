package expo.modules.blurview.enums

import expo.modules.kotlin.types.Enumerable

/** The edge a progressive blur is strongest at. */
enum class ProgressiveBlurEdge(val value: String) : Enumerable {
  TOP("top"),
  BOTTOM("bottom")
}
