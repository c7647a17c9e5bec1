/*
 * Root of the user-activity reply: act is the status code, where StatisticsHelper treats 0 as
 * success, and message carries optional extra data such as the ad interval.
 */
package com.fenvabex.statistics.v1.reponse;

/**
 * describe: 用户活跃上报时，返回信息的根目录
 */

public class UserRootResponse {
    private int act;
    private UserMessageResponse message;

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public UserMessageResponse getMessage() {
        return message;
    }

    public void setMessage(UserMessageResponse message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "UserRootResponse{" +
                "act=" + act +
                ", message=" + message +
                '}';
    }
}
