package app.monologue.textformat

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * Text appearance passed in from JS. Colors are plain ARGB Longs.
 */
class ComposeAppearance : Record {
  /**
   * A value of 0, the default, is fully transparent when read as ARGB.
   */
  @Field
  var backgroundColor: Long = 0

  @Field
  var color: Long = 0

  @Field
  var fontSize: Double = 0.0

  @Field
  var markerColor: Long = 0

  @Field
  var markerTextColor: Long = 0

  @Field
  var symbolOpacity: Double = 0.0

  @Field
  var text: String = ""

  @Field
  var headingScale: List<Double> = emptyList()

  @Field
  var runs: List<ComposeRun> = emptyList()
}
