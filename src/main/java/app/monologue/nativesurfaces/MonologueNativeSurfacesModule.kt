/*
 * Registers an Expo native module named MonologueNativeSurfaces that exposes two native view types
 * to JavaScript, along with constant metadata. NativeSurfaceSlot takes a single slot string.
 * NativeSurfaceHost receives configuration props, manages its children through its own native
 * child methods, and declares six events it can emit. Numeric props pass through bounded first, so
 * the host receives only finite Float values within each prop's range. Expo calls propsDidUpdate
 * after each batch of prop updates, and teardown runs when the view is destroyed.
 */
package app.monologue.nativesurfaces

import android.view.View
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlin.math.abs

class MonologueNativeSurfacesModule : Module() {
  override fun definition() =
    ModuleDefinition {
      Name("MonologueNativeSurfaces")
      // These constants are fixed when the module is defined and are readable from JavaScript; the
      // version and the capability lists are plain literals, not derived from the views.
      Constants(
        "protocolVersion" to 8,
        "capabilities" to
          mapOf(
            "surfaces" to
              listOf("lab-sidebar", "profile-sidebar", "merge-preview", "preview", "context-reveal", "focus-surface"),
            "interactions" to
              listOf("profile-pane-close", "react-touch-targets"),
          ),
      )

      View(NativeSurfaceSlot::class) {
        Prop("slot") { view: NativeSurfaceSlot, slot: String ->
          view.setSlot(slot)
        }
      }

      View(NativeSurfaceHost::class) {
        // Adding, counting, looking up and removing children all go to the host's own methods
        // instead of the default view group handling, so the host decides where React children are
        // placed.
        GroupView<NativeSurfaceHost> {
          AddChildView { view: NativeSurfaceHost, child: View, index: Int ->
            view.addNativeChild(child, index)
          }
          GetChildCount { view: NativeSurfaceHost ->
            view.nativeChildCount
          }
          GetChildViewAt { view: NativeSurfaceHost, index: Int ->
            view.getNativeChildAt(index)
          }
          RemoveChildViewAt { view: NativeSurfaceHost, index: Int ->
            view.removeNativeChild(index)
          }
          // Removal by reference and removal by index both end up in removeNativeChild overloads.
          RemoveChildView { view: NativeSurfaceHost, child: View ->
            view.removeNativeChild(child)
          }
        }

        Events("onCommit", "onCancel", "onOpen", "onClose", "onProgress", "onNativeAction")

        Prop("surface") { view: NativeSurfaceHost, surface: String ->
          view.setSurface(surface)
        }
        Prop("contextId") { view: NativeSurfaceHost, contextId: String ->
          view.setContextId(contextId)
        }
        Prop("open") { view: NativeSurfaceHost, open: Boolean ->
          view.setOpen(open)
        }
        Prop("reducedMotion") { view: NativeSurfaceHost, enabled: Boolean ->
          view.setReducedMotion(enabled)
        }
        Prop("reducedTransparency") { view: NativeSurfaceHost, enabled: Boolean ->
          view.setReducedTransparency(enabled)
        }
        Prop("colorScheme") { view: NativeSurfaceHost, scheme: String ->
          view.setColorScheme(scheme)
        }
        Prop("gestureEnabled") { view: NativeSurfaceHost, enabled: Boolean ->
          view.setGestureEnabled(enabled)
        }
        Prop("progressEvents") { view: NativeSurfaceHost, events: String ->
          view.setProgressEvents(events)
        }
        Prop("revealDirection") { view: NativeSurfaceHost, direction: String ->
          view.setRevealDirection(direction)
        }
        // Each bounded call passes the fallback, then the minimum, then the maximum; for example,
        // a fraction of 1.2 becomes 0.85 and NaN becomes 0.36.
        Prop("revealFraction") { view: NativeSurfaceHost, fraction: Double ->
          view.setRevealFraction(bounded(fraction, 0.36, 0.15, 0.85))
        }
        Prop("cardScale") { view: NativeSurfaceHost, scale: Double ->
          view.setCardScale(bounded(scale, 0.94, 0.85, 1.0))
        }
        Prop("cornerRadius") { view: NativeSurfaceHost, radius: Double ->
          view.setCardRadius(bounded(radius, 24.0, 0.0, 48.0))
        }
        Prop("snapThreshold") { view: NativeSurfaceHost, threshold: Double ->
          view.setSnapThreshold(bounded(threshold, 0.5, 0.2, 0.8))
        }
        Prop("velocityThreshold") { view: NativeSurfaceHost, threshold: Double ->
          view.setVelocityThreshold(bounded(threshold, 600.0, 200.0, 2000.0))
        }
        Prop("interactiveRegion") { view: NativeSurfaceHost, region: String ->
          view.setInteractiveRegion(region)
        }
        Prop("material") { view: NativeSurfaceHost, material: String ->
          view.setMaterial(material)
        }
        Prop("dim") { view: NativeSurfaceHost, dim: String ->
          view.setDim(dim)
        }
        // Runs once after all changed props of an update have been set.
        OnViewDidUpdateProps { view: NativeSurfaceHost ->
          view.propsDidUpdate()
        }
        OnViewDestroys { view: NativeSurfaceHost ->
          view.teardown()
        }
      }
    }

  // Clamps finite values into [minimum, maximum]; NaN and infinities use the fallback.
  private fun bounded(value: Double, fallback: Double, minimum: Double, maximum: Double): Float {
    // Taking abs does not change whether a value is finite, so this one check covers NaN,
    // +Infinity and -Infinity.
    return (
      if (abs(value).isFinite()) {
        // For example, a cornerRadius of -5.0 becomes 0.0 and 60.0 becomes 48.0.
        value.coerceIn(minimum, maximum)
      } else {
        fallback
      }
    ).toFloat()
  }
}
