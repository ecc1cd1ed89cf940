package app.monologue.example

import android.os.Looper
import android.view.View
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.viewmanagers.SolritroSwitchViewManagerDelegate
import com.facebook.react.viewmanagers.SolritroSwitchViewManagerInterface
import com.solritro.animation.SolritroSpring
import com.solritro.animation.SolritroSpringConfig
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A switch view manager as a library writes it: the delegate routes props to these setters. */
class SolritroSwitchManager : SimpleViewManager<View>(), SolritroSwitchViewManagerInterface<View> {
  override fun getName() = "SolritroSwitch"
  override fun createViewInstance(context: ThemedReactContext) = View(context)
  override fun setDuration(view: View, value: Double) = println("duration $value")
  override fun setTransition(view: View, value: String?) = println("transition $value")
  override fun setDirection(view: View, value: String?) = println("direction $value")

  override fun setSpring(view: View, value: ReadableMap?) {
    println("spring ${value?.toHashMap()}")
    if (value == null || !value.hasKey("stiffness") || !value.hasKey("dampingRatio")) {
      println("spring without stiffness and dampingRatio: not started")
      return
    }
    val config = SolritroSpringConfig(value.getDouble("stiffness").toFloat(), value.getDouble("dampingRatio").toFloat())
    SolritroSpring.start(config, onUpdate = { println("progress $it") }, onEnd = { println("finished $it") })
  }
}

/**
 * The vendored Solritro parts, called as a library would: `mvn -q test -Dtest=SolritroExample -Dprops='{…}'`
 * feeds each prop to [SolritroSwitchViewManagerDelegate] as React Native does; base props such as
 * `opacity` fall through to React Native's base view manager.
 */
@RunWith(RobolectricTestRunner::class)
class SolritroExample {
  @Test
  fun run() {
    val delegate = SolritroSwitchViewManagerDelegate(SolritroSwitchManager())
    val view = View(RuntimeEnvironment.getApplication())
    val props = JSONObject(System.getProperty("props") ?: "{}")
    props.keys().forEach { delegate.setProperty(view, it, ExampleHost.toReadable(props.get(it))) }
    println("alpha ${view.alpha}")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
  }
}
