/*
 * Stand-in for the Xiaomi game-centre SDK's purchase order (com.xiaomi.gamecenter.sdk.entry.MiBuyInfo).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {

    private String productCode;
    private int count;
    private String cpOrderId;
    private String cpUserInfo;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }
}
