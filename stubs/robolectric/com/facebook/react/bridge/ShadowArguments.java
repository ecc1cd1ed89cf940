package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's native maps and arrays, which are backed by C++ that cannot load on
 * the JVM: the containers Expo creates for JavaScript become Java-only ones. Registered in
 * robolectric.properties for the tests and the example host.
 */
@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  @Implementation
  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
