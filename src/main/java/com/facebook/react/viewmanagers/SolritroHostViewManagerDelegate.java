/*
 * Turns each property update for a host view into a typed call on its view manager. setProperty
 * switches on the exact property name and converts the raw value by resolving colors, unboxing,
 * truncating or casting maps. It substitutes a fixed default when a primitive value is null, then
 * calls the matching setter of SolritroHostViewManagerInterface; names outside its list go to the
 * base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class SolritroHostViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & SolritroHostViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public SolritroHostViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "backdropColor":
        // ColorPropConverter resolves the raw value against the view's context into a nullable
        // Integer, so a color gets no default here.
        mViewManager.setBackdropColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "backdropOpacity":
        // A null value falls back to the fixed default; otherwise the value must be a boxed
        // Double, and any other type fails the cast with ClassCastException.
        mViewManager.setBackdropOpacity(view, value == null ? 0.30000001192092896 : (double) value);
        break;
      case "fadeOnDrag":
        mViewManager.setFadeOnDrag(view, value == null ? true : (boolean) value);
        break;
      case "draggable":
        mViewManager.setDraggable(view, value == null ? true : (boolean) value);
        break;
      case "dismissible":
        mViewManager.setDismissible(view, value == null ? true : (boolean) value);
        break;
      case "fullScreen":
        mViewManager.setFullScreen(view, value == null ? false : (boolean) value);
        break;
      case "cardColor":
        mViewManager.setCardColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "cornerRadius":
        // Example: a null cornerRadius reaches setCornerRadius as 32.0, while 12.0 passes through
        // unchanged.
        mViewManager.setCornerRadius(view, value == null ? 32.0 : (double) value);
        break;
      case "cornerSmoothing":
        mViewManager.setCornerSmoothing(view, value == null ? 0.6000000238418579 : (double) value);
        break;
      case "bottomOffset":
        mViewManager.setBottomOffset(view, value == null ? 16.0 : (double) value);
        break;
      case "duration":
        mViewManager.setDuration(view, value == null ? 0.25 : (double) value);
        break;
      case "open":
        mViewManager.setOpen(view, value == null ? false : (boolean) value);
        break;
      case "originTag":
        // Numbers arrive as Double and are truncated toward zero, so 7.0 and 7.9 both become 7;
        // null becomes -1.
        mViewManager.setOriginTag(view, value == null ? -1 : ((Double)value).intValue());
        break;
      case "stack":
        mViewManager.setStack(view, value == null ? false : (boolean) value);
        break;
      case "morphSpring":
        // Spring maps are cast without a default, so a null map reaches the setter as null.
        mViewManager.setMorphSpring(view, (ReadableMap) value);
        break;
      case "presentSpring":
        mViewManager.setPresentSpring(view, (ReadableMap) value);
        break;
      case "dismissSpring":
        mViewManager.setDismissSpring(view, (ReadableMap) value);
        break;
      case "snapSpring":
        mViewManager.setSnapSpring(view, (ReadableMap) value);
        break;
      case "layoutSpring":
        mViewManager.setLayoutSpring(view, (ReadableMap) value);
        break;
      default:
        // Any other name, such as an inherited view property, is left to BaseViewManagerDelegate.
        super.setProperty(view, propName, value);
    }
  }
}
