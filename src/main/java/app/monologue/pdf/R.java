package app.monologue.pdf;

public final class R {
  private R() {}
}
