package com.norveto.pengyun_domybox;

import com.facebook.soloader.SoLoader;

public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
