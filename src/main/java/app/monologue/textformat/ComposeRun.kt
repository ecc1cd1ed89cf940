package app.monologue.textformat

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * A formatted range of the text: its bounds, its format types and whether it is hidden.
 */
class ComposeRun : Record {
  @Field
  var start: Int = 0

  @Field
  var end: Int = 0

  /**
   * Empty by default, so such a run carries no format type.
   */
  @Field
  var types: List<String> = emptyList()

  @Field
  var hidden: Boolean = false
}
