package app.monologue.videoedit;

public final class R {
  private R() {}
}
