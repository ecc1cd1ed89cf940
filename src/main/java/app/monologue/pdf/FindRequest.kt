package app.monologue.pdf

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Find-in-document command. */
class FindRequest : Record {
  /**
   * Each field keeps its default when the incoming record leaves it out.
   */
  @Field var seq: Int = 0
  @Field var query: String = ""

  /** Search direction; defaults to "first". */
  @Field var direction: String = "first"
}
