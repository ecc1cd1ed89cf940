package app.monologue.mobile

import expo.modules.widgets.ExpoWidgetsAppWidgetProvider

/** App widget provider for the `MonologueChatPeek` widget. */
class MonologueChatPeekProvider : ExpoWidgetsAppWidgetProvider("MonologueChatPeek")
