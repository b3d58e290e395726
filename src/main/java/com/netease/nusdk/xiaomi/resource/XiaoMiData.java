/*
 * Process-wide singleton holding the role and zone the game set most recently, in memory only.
 */
package com.netease.nusdk.xiaomi.resource;

/**
 * Data of the Xiaomi channel kept while the game runs: the role that the game last set.
 */
public class XiaoMiData {

    private static final XiaoMiData INSTANCE = new XiaoMiData();

    /**
     * Null until setGameInfo runs; the object is kept as given, not copied.
     */
    private gameZoneInfo gameInfo;

    public static XiaoMiData instance() {
        return INSTANCE;
    }

    /**
     * Plain holder in which every field, roleLevel included, is a string.
     */
    public static class gameZoneInfo {
        public String roleId;
        public String roleName;
        public String roleLevel;
        public String zoneId;
        public String zoneName;
    }

    public void setGameInfo(gameZoneInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public gameZoneInfo getGameInfo() {
        return gameInfo;
    }
}
