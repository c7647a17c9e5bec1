package com.utils.xiaomi;

import wj.utils.BaseApplication;

//小米版 Application: 在开屏页询问 MimoSdk.isSdkReady() 之前初始化小米广告 SDK
public class MiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MiADImplement.INST.initAD(this);
    }
}
