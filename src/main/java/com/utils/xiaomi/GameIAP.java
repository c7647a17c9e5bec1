/*
 * Declares the purchase interface: SDK setup, purchase calls taking a product name, an environment
 * check and teardown.
 */
package com.utils.xiaomi;

public interface GameIAP {
    void initSDK();
    void repeatPurchase(String product, int count);
    void unRepeatPurchase(String product);
    void checkIAPEnvironmental();
    void onDestory();
}
