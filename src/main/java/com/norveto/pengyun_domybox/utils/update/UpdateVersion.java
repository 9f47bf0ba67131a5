package com.norveto.pengyun_domybox.utils.update;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.norveto.pengyun_domybox.bean.VersionUpdateBean;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本检测与升级
 */
public class UpdateVersion {
    // 升级包下载目录
    private String apkDir = Environment.getExternalStorageDirectory().getPath() + "/pengyun_domybox/apk/";

    /**
     * 请求最新版本信息，结果(或"error")通过handler的what消息返回
     */
    public void updateVersion(Context context, Handler handler, int what) {
        MyUtils util = MyUtils.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("versionCode", util.getCurrentVersion(context));
        map.put("versionName", util.getCurrentVersionName(context));
        NetRequest.okhttpJsonPost(handler, "http://api.service.example/interface/EduInterface.php", map, what,
                "checkVersion", "boxLogin");
    }

    /**
     * 删除以前下载的升级包
     */
    public void deleteDir() {
        File[] files = new File(apkDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 弹出升级提示框，确认后下载安装
     */
    public void updateVersion(VersionUpdateBean bean, Activity activity) {
        new DownLoadApk(bean.getUrl(), apkDir, activity, bean.getUpdateContent(), bean.getVersionName())
                .downLoadDialog(bean.getForceUpdate());
    }
}
