/*
 * Forwards every property update for a container view straight to the base delegate, because the
 * container declares no properties of its own.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * U must be both a base view manager and the matching interface, so the delegate can hold and call
 * it.
 */
public class SolritroContainerViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & SolritroContainerViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public SolritroContainerViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    super.setProperty(view, propName, value);
  }
}
