/*
 * Registers a module named ContentTransition that exposes NumericTextView as its one view, with
 * the UseCSSProps decorator applied to that view.
 */
package expo.modules.contenttransition

import expo.modules.contenttransition.views.NumericTextProps
import expo.modules.contenttransition.views.NumericTextView
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class ContentTransitionModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ContentTransition")

    View(NumericTextView::class) {
      UseCSSProps()
    }
  }
}
