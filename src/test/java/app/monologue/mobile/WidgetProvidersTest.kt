/*
 * Checks the four widget providers against the merged manifest. The first test requires each one
 * to be declared with its widget name and info resource. The second places a reminder widget,
 * sends it an update and polls the widget service until the rendered views show text.
 */
package app.monologue.mobile

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import androidx.work.Configuration
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetProvidersTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Maps each widget name to its provider-info XML; the provider class is expected to be that name
   * plus Provider.
   */
  private val widgets = mapOf(
    "MonologueChatPeek" to R.xml.monologue_chat_peek_info,
    "MonologueChecklist" to R.xml.monologue_checklist_info,
    "MonologuePinnedThought" to R.xml.monologue_pinned_thought_info,
    "MonologueReminder" to R.xml.monologue_reminder_info,
  )

  @Test
  fun eachProviderIsDeclaredWithItsWidgetInfo() {
    val receivers = app.packageManager.queryBroadcastReceivers(
      Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), PackageManager.GET_META_DATA)
    // Comparing whole maps also fails if the package declares any extra receiver for
    // ACTION_APPWIDGET_UPDATE.
    assertEquals(
      widgets.map { (name, info) -> "app.monologue.mobile.${name}Provider" to listOf(name, info) }.toMap(),
      receivers.associate { it.activityInfo.name to listOf(it.activityInfo.metaData.getString("expo.modules.widgets.NAME"),
        it.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) },
    )
  }

  @Test
  fun aPlacedWidgetShowsItsContentAfterAnUpdate() {
    // What androidx.startup does for the app when its merged manifest starts it.
    WorkManager.initialize(app, Configuration.Builder().build())
    // The shadow records which ids are bound to which provider and holds the views each update
    // produces.
    val manager = shadowOf(AppWidgetManager.getInstance(app))
    val provider = ComponentName(app, MonologueReminderProvider::class.java)
    val id = 7
    // The widget service knows every installed provider; this one's info stands for what it reads.
    manager.addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider })
    manager.bindAppWidgetId(id, provider)
    // Robolectric hands an explicit broadcast to every receiver whose filter matches; the system
    // hands it to the named one only.
    shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filter { it !is MonologueReminderProvider }
      .forEach { app.unregisterReceiver(it) }
    // An explicit update naming the provider, carrying only the bound id.
    app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    // Polls for up to 90 seconds. Each round runs 20 ms of main-looper work and sleeps 20 ms so
    // background threads can progress. The loop stops at the first non-empty list of texts.
    val deadline = System.currentTimeMillis() + 90_000
    var shown: List<String> = emptyList()
    while (shown.isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(20)
      shown = manager.getViewFor(id)?.let { texts(it) }.orEmpty()
    }
    // The reminder widget is expected to show exactly one text, its own name.
    assertEquals(listOf("MonologueReminder"), shown)
  }

  /**
   * Collects, depth first, every TextView's non-empty text under the given view.
   */
  private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }
}
