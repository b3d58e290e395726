package com.netease.g0.gamecenter;

public final class R {
    public static final class string {
        public static final int ngpush_oppo_appid = 2131492938;
        public static final int ngpush_oppo_appkey = 2131492939;
        public static final int system_default_channel = 2131493006;
    }

    private R() {
    }
}
