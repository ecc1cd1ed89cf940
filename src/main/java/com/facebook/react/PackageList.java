package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;

import expo.modules.ExpoModulesPackage;

import java.util.ArrayList;
import java.util.Arrays;

/** The autolinked packages, as React Native's Gradle plugin would generate them for this app. */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new MainReactPackage(), new ExpoModulesPackage()));
  }
}
