package app.monologue.nativesurfaces;

public final class R {
  private R() {}
}
