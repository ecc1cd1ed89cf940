/*
 * Declares the setters the switch delegate calls; only duration is primitive, so the transition,
 * spring and direction setters must accept null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface SolritroSwitchViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setDuration(T view, double value);
  void setTransition(T view, @Nullable String value);
  void setSpring(T view, @Nullable ReadableMap value);
  void setDirection(T view, @Nullable String value);
}
