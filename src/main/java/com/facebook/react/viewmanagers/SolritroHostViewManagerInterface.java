/*
 * Lists the setters a host view manager must implement for the host delegate to call, one per
 * property.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface SolritroHostViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  /**
   * Colors are nullable because the delegate passes the converted color on without a default.
   */
  void setBackdropColor(T view, @Nullable Integer value);
  void setBackdropOpacity(T view, double value);
  void setFadeOnDrag(T view, boolean value);
  void setDraggable(T view, boolean value);
  void setDismissible(T view, boolean value);
  void setFullScreen(T view, boolean value);
  void setCardColor(T view, @Nullable Integer value);
  void setCornerRadius(T view, double value);
  void setCornerSmoothing(T view, double value);
  void setBottomOffset(T view, double value);
  void setDuration(T view, double value);
  void setOpen(T view, boolean value);
  /**
   * Receives the truncated integer, or -1 when the property is unset.
   */
  void setOriginTag(T view, int value);
  void setStack(T view, boolean value);
  /**
   * The five spring setters may receive null, since the delegate casts the map without supplying a
   * default.
   */
  void setMorphSpring(T view, @Nullable ReadableMap value);
  void setPresentSpring(T view, @Nullable ReadableMap value);
  void setDismissSpring(T view, @Nullable ReadableMap value);
  void setSnapSpring(T view, @Nullable ReadableMap value);
  void setLayoutSpring(T view, @Nullable ReadableMap value);
}
