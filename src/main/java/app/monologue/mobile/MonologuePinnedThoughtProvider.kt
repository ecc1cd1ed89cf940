package app.monologue.mobile

import expo.modules.widgets.ExpoWidgetsAppWidgetProvider

/** App widget provider for the `MonologuePinnedThought` widget. */
class MonologuePinnedThoughtProvider : ExpoWidgetsAppWidgetProvider("MonologuePinnedThought")
