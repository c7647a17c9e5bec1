/*
 * Stand-in for the Xiaomi game-centre SDK's logged-in account (com.xiaomi.gamecenter.sdk.entry.MiAccountInfo).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String sessionId;

    public MiAccountInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
