package expo.modules.contenttransition.views

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import expo.modules.contenttransition.animation.Spring
import expo.modules.contenttransition.animation.SpringValue
import expo.modules.contenttransition.enums.NumericTextAlignment
import expo.modules.contenttransition.enums.SlotRole
import expo.modules.contenttransition.enums.TransitionDirection
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ComposableScope
import expo.modules.kotlin.views.ExpoComposeView
import kotlin.math.abs

/**
 * A line of text whose changed digits roll vertically to their new glyphs, each on its own spring.
 */
internal class NumericTextView(context: Context, appContext: AppContext) :
  ExpoComposeView<NumericTextProps>(context, appContext, withHostingView = true) {
  override val props = NumericTextProps()
  private var shownText = ""

  @Composable
  override fun ComposableScope.Content() {
    val text = props.text.value
    val parts = slots(text)
    val core = parts.getValue(SlotRole.Core)
    val rolls = remember(text) {
      val oldCore = slots(shownText).getValue(SlotRole.Core)
      shownText = text
      val up = props.direction.value.toDirection().resolve(oldCore, core) == TransitionDirection.Up
      // Right-aligned with the old Core, so units roll against units; with no old Core nothing rolls.
      core.mapIndexed { i, c ->
        val old = oldCore.getOrNull(i + oldCore.length - core.length)
        if (oldCore.isEmpty() || old == c) null
        else Roll(old, if (up) 1f else -1f, Spring(props.response.value, props.dampingRatio.value))
      }
    }
    LaunchedEffect(rolls) {
      var last = withFrameNanos { it }
      var running = true
      while (running) {
        withFrameNanos { now ->
          running = rolls.filterNotNull().map { it.step((now - last) / 1e9f) }.any { it }
          last = now
        }
      }
    }

    val style = TextStyle(fontSize = props.fontSize.value.sp, color = props.color.value?.let { Color(it.toArgb()) } ?: Color.Black)
    val alignment = when (props.alignment.value.toAlignment()) {
      NumericTextAlignment.Start -> Alignment.CenterStart
      NumericTextAlignment.Center -> Alignment.Center
      NumericTextAlignment.End -> Alignment.CenterEnd
    }
    Box(Modifier.fillMaxSize(), contentAlignment = alignment) {
      Row {
        BasicText(parts.getValue(SlotRole.Prefix), style = style)
        core.forEachIndexed { i, c ->
          val roll = rolls[i]
          if (roll == null) {
            BasicText(c.toString(), style = style)
          } else {
            // Offsets are in glyph heights: the new glyph comes from `from` to 0, the old one leaves by as much.
            Box(Modifier.clipToBounds()) {
              BasicText(roll.old?.toString() ?: "", Modifier.graphicsLayer { translationY = (roll.offset.value - roll.from) * size.height }, style = style)
              BasicText(c.toString(), Modifier.graphicsLayer { translationY = roll.offset.value * size.height }, style = style)
            }
          }
        }
        BasicText(parts.getValue(SlotRole.Suffix), style = style)
      }
    }
  }

  private class Roll(val old: Char?, val from: Float, val spring: Spring) {
    val offset = SpringValue(from, 0f)

    /** Advances one frame; false once settled, with the offset snapped to 0. */
    fun step(deltaTime: Float): Boolean {
      spring.advance(offset, deltaTime)
      if (abs(offset.value) > 1e-3f || abs(offset.velocity) > 1e-2f) return true
      offset.write(0f, 0f)
      return false
    }
  }
}

/** Prefix: before the first digit; Core: first to last digit, separators included; Suffix: the rest. */
internal fun slots(text: String): Map<SlotRole, String> {
  val first = text.indexOfFirst { it.isDigit() }.let { if (it < 0) text.length else it }
  val last = maxOf(first, text.indexOfLast { it.isDigit() } + 1)
  return mapOf(SlotRole.Prefix to text.take(first), SlotRole.Core to text.substring(first, last), SlotRole.Suffix to text.substring(last))
}

/** Automatic rolls Up when the new Core's digits make a larger number, Down when smaller. */
internal fun TransitionDirection.resolve(oldCore: String, newCore: String): TransitionDirection = when {
  this != TransitionDirection.Automatic -> this
  digits(newCore) < digits(oldCore) -> TransitionDirection.Down
  else -> TransitionDirection.Up
}

private fun digits(core: String) = core.filter { it.isDigit() }.ifEmpty { "0" }.toBigInteger()
