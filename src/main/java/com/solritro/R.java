package com.solritro;

public final class R {
  private R() {}
}
