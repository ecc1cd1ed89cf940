package io.github.lukmccall.pika;

/**
 * Stand-in for what Pika's Kotlin compiler plugin would put in place of isIntrospectable<T>() calls
 * (no registry serves the plugin). It answers false, so Expo takes its reflection path. Test and
 * example class path only, compiled by javac.
 */
public final class IsIntrospectableKt {
  private IsIntrospectableKt() {}

  public static <T> boolean isIntrospectable() {
    return false;
  }
}
