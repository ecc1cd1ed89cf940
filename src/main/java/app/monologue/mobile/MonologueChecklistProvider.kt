package app.monologue.mobile

import expo.modules.widgets.ExpoWidgetsAppWidgetProvider

/** App widget provider for the `MonologueChecklist` widget. */
class MonologueChecklistProvider : ExpoWidgetsAppWidgetProvider("MonologueChecklist")
