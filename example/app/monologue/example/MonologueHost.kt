package app.monologue.example

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.monologue.mobile.R
import com.facebook.react.PackageList
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.BatchEventDispatchedListener
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherListener
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTModernEventEmitter
import expo.modules.ExpoModulesPackage
import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.kotlin.events.EventEmitter
import expo.modules.kotlin.modules.Module
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/**
 * The example host. The app's JavaScript is not in this repo and React Native's runtime is native
 * code that cannot run on the JVM, so this plays their part: a React context with Expo's real
 * NativeModulesProxy and AppContext over the app's own package list, one activity window with a
 * focused text field standing in for the React screen, and React Native's event dispatcher, which
 * JavaScript would listen on. Calls and views go through it as JavaScript would make them.
 */
class ExampleHost(width: Int = 1080, height: Int = 1600) {
  val app: Application = RuntimeEnvironment.getApplication()
  val react = HostReactContext(app)

  init {
    // The window takes the given size in pixels (the default density is 1).
    RuntimeEnvironment.setQualifiers("+w${width}dp-h${height}dp")
  }

  private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
  val activity: AppCompatActivity = controller.get()
  val field: EditText
  val screen: LinearLayout
  val proxy: NativeModulesProxy
  private val viewManagers: List<ViewManager<*, *>>
  private val themed: ThemedReactContext
  private var nextTag = 2

  init {
    activity.setTheme(R.style.AppTheme)
    controller.setup()
    field = EditText(activity)
    screen = LinearLayout(activity).apply {
      orientation = LinearLayout.VERTICAL
      addView(field, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    activity.setContentView(screen)
    field.requestFocus()
    // Robolectric's activity reports the focus it is told, as a focused window would.
    shadowOf(activity).setCurrentFocus(field)
    val expo = PackageList(app).packages.filterIsInstance<ExpoModulesPackage>().single()
    react.modules = expo.createNativeModules(react)
    proxy = react.modules.filterIsInstance<NativeModulesProxy>().single()
    // What createViewManagers hands React Native, less its Fabric registry, which is C++.
    viewManagers = proxy.kotlinInteropModuleRegistry.exportViewManagerDelegates().map { it.toRNViewManager() }
    themed = ThemedReactContext(react, activity)
    // Module events reach JavaScript through JSI, which is native code: record them as it would receive them.
    val moduleEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventEmitter::class.java)) { _, _, args ->
      react.events.add(args[0] as String to toJson(args[1]) as JSONObject)
    }
    val emitter = Module::class.java.getDeclaredField("moduleEventEmitter\$delegate").apply { isAccessible = true }
    proxy.kotlinInteropModuleRegistry.appContext.registry.forEach { emitter.set(it.module, lazyOf(moduleEvents)) }
    proxy.kotlinInteropModuleRegistry.emitOnCreate()
    react.onHostResume(activity)
    idle()
  }

  /** Calls `module.function(args)` as JavaScript would and waits for its result. */
  fun call(module: String, function: String, args: JSONArray = JSONArray()): Result {
    // React Native's own arrays hand Expo plain maps and lists (their toArrayList is deep); JavaOnlyArray's is not.
    val arguments = JavaOnlyArray.from(toPlain(args) as List<*>)
    val holder = requireNotNull(proxy.kotlinInteropModuleRegistry.appContext.registry.getModuleHolder(module)) {
      "no module $module"
    }
    if (holder.definition.syncFunctions.containsKey(function)) {
      // JSI hands a synchronous function plain maps and lists.
      val value = holder.callSync(function, (0 until args.length()).map { toPlain(args.get(it)) }.toTypedArray())
      idle()
      return Result(value, null, null)
    }
    val promise = HostPromise()
    proxy.callMethod(module, function, arguments, promise)
    val deadline = System.currentTimeMillis() + 60_000
    // Robolectric's clock only moves when told: let it keep pace, so timers and background loopers run.
    while (promise.result == null && System.currentTimeMillis() < deadline) {
      idle(5)
      ShadowSystemClock.advanceBy(Duration.ofMillis(5))
    }
    return promise.result ?: Result(null, "TIMEOUT", "no answer from $module.$function")
  }

  fun constants(module: String): Map<String, Any?> =
    proxy.kotlinInteropModuleRegistry.appContext.registry.getModuleHolder(module)!!.definition.constantsProvider()

  /** Creates `Module[.ViewClass]` through the module's view manager and adds it to the window. */
  fun view(name: String, width: Int, height: Int): View {
    val manager = viewManager(name)
    val view = manager.createView(nextTag++, themed, null, null, null)
    screen.addView(view, LinearLayout.LayoutParams(width, height))
    idle()
    return view
  }

  /** Creates a child view and hands it to [parent]'s view manager, as React's reconciler would. */
  fun child(parentName: String, parent: View, name: String, index: Int): View {
    val child = viewManager(name).createView(nextTag++, themed, null, null, null)
    @Suppress("UNCHECKED_CAST")
    (viewManager(parentName) as ViewGroupManager<ViewGroup>).addView(parent as ViewGroup, child, index)
    idle()
    return child
  }

  /** Applies one batch of props, then lets the main looper and background work finish. */
  fun props(name: String, view: View, props: JSONObject) {
    @Suppress("UNCHECKED_CAST")
    (viewManager(name) as ViewManager<View, *>).updateProperties(view, ReactStylesDiffMap(toReadable(props) as ReadableMap))
    idle(50)
  }

  fun destroy(name: String, view: View) {
    @Suppress("UNCHECKED_CAST")
    (viewManager(name) as ViewManager<View, *>).onDropViewInstance(view)
    idle()
  }

  private fun viewManager(name: String): ViewManager<*, *> {
    val managerName = "ViewManagerAdapter_" + name.replace('.', '_')
    return viewManagers.single { it.name == managerName }
  }

  /** Runs the main looper until it is idle, and gives background threads [ms] to catch up. */
  fun idle(ms: Long = 0) {
    shadowOf(Looper.getMainLooper()).idle()
    if (ms > 0) Thread.sleep(ms)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** Draws the window into a PNG. */
  fun shot(file: File) {
    idle()
    val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    screen.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }

  /** The field's text and its spans: type, range and value. */
  fun fieldState(): JSONObject {
    val text = field.text
    val spans = JSONArray()
    text.getSpans(0, text.length, Any::class.java)
      .filter { text.getSpanFlags(it) and Spanned.SPAN_COMPOSING == 0 && it.javaClass.name.startsWith("android.text.style") }
      .forEach { span ->
        spans.put(JSONObject().put("type", span.javaClass.simpleName)
          .put("start", text.getSpanStart(span)).put("end", text.getSpanEnd(span)).put("value", spanValue(span)))
      }
    return JSONObject().put("text", text.toString()).put("spans", spans)
  }

  private fun spanValue(span: Any): Any? = when (span) {
    is android.text.style.StyleSpan -> span.style
    is android.text.style.RelativeSizeSpan -> span.sizeChange.toDouble()
    is android.text.style.AbsoluteSizeSpan -> span.size
    is android.text.style.ForegroundColorSpan -> String.format("#%08X", span.foregroundColor)
    is android.text.style.BackgroundColorSpan -> String.format("#%08X", span.backgroundColor)
    is android.text.style.TypefaceSpan -> span.family
    else -> JSONObject.NULL
  }

  data class Result(val value: Any?, val code: String?, val message: String?) {
    fun json(): String =
      if (code != null) JSONObject().put("code", code).put("message", message).toString() else toJson(value).toString()
  }

  private class HostPromise : Promise {
    @Volatile var result: Result? = null
    override fun resolve(value: Any?) { result = Result(value, null, null) }
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
      result = Result(null, code ?: "ERR_UNKNOWN", message ?: throwable?.message)
    }
    override fun reject(code: String?, message: String?) = reject(code, message, null, null)
    override fun reject(code: String?, throwable: Throwable?) = reject(code, null, throwable, null)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message, throwable, null)
    override fun reject(throwable: Throwable) = reject(null, null, throwable, null)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, null, throwable, userInfo)
    override fun reject(code: String?, userInfo: WritableMap) = reject(code, null, null, userInfo)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap) = reject(code, null, throwable, userInfo)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message, null, userInfo)
    override fun reject(message: String) = reject(null, message, null, null)
  }

  companion object {
    fun toReadable(json: Any?): Any? = when (json) {
      is JSONArray -> JavaOnlyArray.from((0 until json.length()).map { toReadable(json.get(it)) })
      is JSONObject -> JavaOnlyMap().also { map ->
        json.keys().forEach { key ->
          when (val value = toReadable(json.get(key))) {
            null -> map.putNull(key)
            is Boolean -> map.putBoolean(key, value)
            is Number -> map.putDouble(key, value.toDouble())
            is String -> map.putString(key, value)
            is ReadableArray -> map.putArray(key, value)
            is ReadableMap -> map.putMap(key, value)
          }
        }
      }
      JSONObject.NULL -> null
      is Number -> json.toDouble()
      else -> json
    }

    fun toPlain(json: Any?): Any? = when (json) {
      is JSONArray -> (0 until json.length()).map { toPlain(json.get(it)) }
      is JSONObject -> json.keys().asSequence().associateWith { toPlain(json.get(it)) }
      JSONObject.NULL -> null
      is Number -> json.toDouble()
      else -> json
    }

    fun toJson(value: Any?): Any? = when (value) {
      is ReadableMap -> toJson(value.toHashMap())
      is ReadableArray -> toJson(value.toArrayList())
      is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), toJson(v)) } }
      is Collection<*> -> JSONArray(value.map { toJson(it) })
      is Array<*> -> JSONArray(value.map { toJson(it) })
      null, Unit -> JSONObject.NULL
      else -> value
    }
  }
}

/**
 * The React context JavaScript would run in. Its event dispatcher hands each view event to the
 * modern event emitter interface that React's JavaScript side receives, and records it.
 */
class HostReactContext(base: Context) : BridgeReactContext(base), EventDispatcherProvider, RCTModernEventEmitter {
  var modules: List<NativeModule> = emptyList()
  val events = mutableListOf<Pair<String, JSONObject>>()

  override fun isBridgeless() = true
  override fun hasActiveReactInstance() = true
  override fun getNativeModules(): Collection<NativeModule> = modules

  override fun receiveEvent(
    surfaceId: Int, targetTag: Int, eventName: String, canCoalesceEvent: Boolean,
    customCoalesceKey: Int, event: WritableMap?, category: Int,
  ) {
    val body = ExampleHost.toJson(event?.toHashMap() ?: emptyMap<String, Any>()) as JSONObject
    events += eventName.replaceFirst("top", "on") to body
  }

  override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) =
    receiveEvent(-1, targetTag, eventName, false, 0, event, 0)

  private val dispatcher = object : EventDispatcher {
    override fun dispatchEvent(event: Event<*>) = event.dispatchModern(this@HostReactContext)
    override fun dispatchAllEvents() {}
    override fun addListener(listener: EventDispatcherListener) {}
    override fun removeListener(listener: EventDispatcherListener) {}
    override fun addBatchEventDispatchedListener(listener: BatchEventDispatchedListener) {}
    override fun removeBatchEventDispatchedListener(listener: BatchEventDispatchedListener) {}
    override fun onCatalystInstanceDestroyed() {}
  }

  override fun getEventDispatcher(): EventDispatcher = dispatcher
}

/**
 * The start command: `mvn -q test -Dtest=MonologueHost -Dcall=Module.function -Dargs='[…]'`, or
 * `-Dview=Module[.ViewClass] -Dprops='[{…}, …]' -Dsize=WxH`, with `-Dfield=text` and `-Dshot=file.png`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MonologueHost {
  @Test
  fun run() {
    val (width, height) = (System.getProperty("size") ?: "1080x1600").split("x").map { it.toInt() }
    val host = ExampleHost(width, height + 200) // room for the field above the view
    System.getProperty("field")?.let {
      host.field.setText(it)
      host.idle()
    }
    // Several calls (`A.f;B.g`) take one argument array each: -Dargs='[[…], […]]'.
    val calls = System.getProperty("call")?.split(";").orEmpty()
    val args = JSONArray(System.getProperty("args") ?: "[]")
    calls.forEachIndexed { i, call ->
      val (module, function) = call.trim().split(".", limit = 2)
      val result = host.call(module, function, if (calls.size > 1) args.getJSONArray(i) else args)
      println("$call -> ${result.json()}")
    }
    System.getProperty("view")?.let { name ->
      val view = host.view(name, width, height)
      // -Dchildren='[{"view":"Module.ViewName","props":{…}}, …]' adds React children in order.
      val children = JSONArray(System.getProperty("children") ?: "[]")
      for (i in 0 until children.length()) {
        val child = children.getJSONObject(i)
        host.props(child.getString("view"), host.child(name, view, child.getString("view"), i), child.getJSONObject("props"))
      }
      val props = JSONArray(System.getProperty("props") ?: "[{}]")
      for (i in 0 until props.length()) host.props(name, view, props.getJSONObject(i))
      host.idle(200)
    }
    host.react.events.forEach { (event, body) -> println("event $event $body") }
    if (System.getProperty("field") != null) println("field ${host.fieldState()}")
    // Views that render on a worker (PDF pages) need a moment before the screenshot.
    if (System.getProperty("shot") != null) host.idle(3000)
    System.getProperty("shot")?.let { host.shot(File(it)); println("shot $it") }
  }
}
