/*
 * Marker interface for container view managers; it adds nothing beyond the inherited contract.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface SolritroContainerViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
}
