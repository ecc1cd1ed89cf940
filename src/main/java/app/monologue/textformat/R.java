package app.monologue.textformat;

public final class R {
  private R() {}
}
