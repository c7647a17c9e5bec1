/*
 * Data holder for the reply to an ad event report, carrying the numeric act and a message text,
 * with toString giving both for logging.
 */
package com.fenvabex.statistics.v1.reponse;

/**
 * describe: 广告事件上报时，返回信息的根目录
 */

public class AdRootResponse {
    private int act;
    private String message;

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdRootResponse{" +
                "act=" + act +
                ", message='" + message + '\'' +
                '}';
    }
}
