/*
 * Checks that Expo's registry on a live ExampleHost holds every module the package list names. It
 * also checks that two of those modules sit under their expected names and that the clipboard
 * module exports its constants.
 */
package app.monologue.mobile

import app.monologue.clipboard.MonologueClipboardModule
import app.monologue.example.ExampleHost
import app.monologue.textformat.MonologueTextFormatModule
import expo.modules.ExpoModulesPackageList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpoModulesPackageListTest {
  @Test
  fun expoRegistersEveryListedModuleUnderItsName() {
    val host = ExampleHost()
    // Maps each registered module name to its class; if a name repeats, associate keeps only the
    // last entry.
    val registered = host.proxy.kotlinInteropModuleRegistry.appContext.registry.associate { it.name to it.module.javaClass }

    // containsAll lets the registry hold modules beyond the listed ones without failing the test.
    assertTrue(registered.values.containsAll(ExpoModulesPackageList().getModulesMap().keys))
    assertEquals(MonologueClipboardModule::class.java, registered["MonologueClipboard"])
    assertEquals(MonologueTextFormatModule::class.java, registered["MonologueTextFormat"])
    assertEquals(mapOf("protocol" to 1, "translation" to true), host.constants("MonologueClipboard"))
  }
}
