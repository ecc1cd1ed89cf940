package expo.modules.contenttransition.views

import android.graphics.Color
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import expo.modules.contenttransition.enums.NumericTextAlignmentProp
import expo.modules.contenttransition.enums.NumericTextDirectionProp
import expo.modules.kotlin.views.ComposeProps

/** Props of [NumericTextView]; `response` (seconds) and `dampingRatio` shape each glyph's spring. */
internal data class NumericTextProps(
  val text: MutableState<String> = mutableStateOf(""),
  val alignment: MutableState<NumericTextAlignmentProp> = mutableStateOf(NumericTextAlignmentProp.START),
  val direction: MutableState<NumericTextDirectionProp> = mutableStateOf(NumericTextDirectionProp.AUTO),
  val response: MutableState<Float> = mutableStateOf(0.5f),
  val dampingRatio: MutableState<Float> = mutableStateOf(1f),
  val fontSize: MutableState<Float> = mutableStateOf(17f),
  val color: MutableState<Color?> = mutableStateOf(null),
) : ComposeProps
