/*
 * Maps property updates for a switch view onto its manager's setters. Duration is unboxed with a
 * 0.25 default, string and map properties are cast and passed through, possibly as null, and other
 * names go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class SolritroSwitchViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & SolritroSwitchViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public SolritroSwitchViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "duration":
        mViewManager.setDuration(view, value == null ? 0.25 : (double) value);
        break;
      case "transition":
        // A non-String value would fail this cast; null passes through unchanged.
        mViewManager.setTransition(view, (String) value);
        break;
      case "spring":
        mViewManager.setSpring(view, (ReadableMap) value);
        break;
      case "direction":
        mViewManager.setDirection(view, (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
