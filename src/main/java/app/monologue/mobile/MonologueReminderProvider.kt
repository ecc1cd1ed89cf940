package app.monologue.mobile

import expo.modules.widgets.ExpoWidgetsAppWidgetProvider

/** App widget provider for the `MonologueReminder` widget. */
class MonologueReminderProvider : ExpoWidgetsAppWidgetProvider("MonologueReminder")
