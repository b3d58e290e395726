package com.netease.nusdk.xiaomi;

public final class R {
  private R() {
  }
}
