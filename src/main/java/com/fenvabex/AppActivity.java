/*
 * Supplies a WJUtilsMI helper to the shared activity lifecycle and leaves ad and payment setup
 * empty.
 */
package com.fenvabex;

import com.utils.xiaomi.WJUtilsMI;

public class AppActivity extends BaseActivity<WJUtilsMI> {

    @Override
    protected WJUtilsMI getWJUtilsInstance() {
        return new WJUtilsMI();
    }

    @Override
    protected void initAD(WJUtilsMI wjUtils) {
    }

    @Override
    protected void initIap(WJUtilsMI wjUtils) {
    }

}
