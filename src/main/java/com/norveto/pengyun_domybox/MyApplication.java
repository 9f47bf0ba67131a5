/*
 * Runs once when the app process starts, before any screen, to set up services shared by the whole
 * app.
 */
package com.norveto.pengyun_domybox;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.utils.MyUtils;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any of its image views is inflated, which is why this
        // happens first.
        Fresco.initialize(this);
        // Keeps the version name from MyUtils in shared static state for later reads.
        OtherConstant.versionName = MyUtils.getInstance().getCurrentVersionName(this);
    }
}
