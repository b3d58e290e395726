package com.jalrerex.sdk.common;

public final class R {
    public static final class style {
        public static final int Translucent = 2131558676;
    }

    private R() {
    }
}
