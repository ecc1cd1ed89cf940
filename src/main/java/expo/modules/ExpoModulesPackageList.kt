/*
 * Registers the app's native modules with Expo. Only the module map has entries; the package list
 * and the service list are empty. Both companion values are built once, and the getters return
 * those same instances.
 */
package expo.modules

import expo.modules.core.interfaces.Package
import expo.modules.kotlin.ModulesProvider
import expo.modules.kotlin.modules.Module

/** The Expo modules of this app and its npm packages, as Expo's autolinking would generate them. */
class ExpoModulesPackageList : ModulesProvider {
  companion object {
    val packagesList: List<Package> = listOf()

    /**
     * Each key is a module class; every value here is null.
     */
    val modulesMap: Map<Class<out Module>, String?> = mapOf(
      expo.modules.fetch.ExpoFetchModule::class.java to null,
      expo.modules.widgets.WidgetsModule::class.java to null,
      app.monologue.clipboard.MonologueClipboardModule::class.java to null,
      app.monologue.textformat.MonologueTextFormatModule::class.java to null,
      app.monologue.nativesurfaces.MonologueNativeSurfacesModule::class.java to null,
      expo.modules.blurview.BlurViewModule::class.java to null,
      expo.modules.contenttransition.ContentTransitionModule::class.java to null,
      app.monologue.videoedit.MonologueVideoEditModule::class.java to null,
      app.monologue.pdf.MonologuePdfModule::class.java to null,
    )

    @JvmStatic
    fun getPackageList(): List<Package> {
      return packagesList
    }
  }

  override fun getModulesMap(): Map<Class<out Module>, String?> {
    return modulesMap
  }

  override fun getServices(): List<Class<out expo.modules.kotlin.services.Service>> {
    return listOf()
  }
}
