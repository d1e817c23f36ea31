package com.elnotra.tsplatform;

public final class R {
  private R() {
  }
}
