/*
 * Sends a token-refresh request with both stored tokens and hands the reply to the caller's
 * listener. Nothing is saved here, so the caller stores the new tokens, as PayManager.tokenParse
 * does.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.content.Context;

import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

public class RefreshTokenManager {
    /**
     * 刷新token
     * @param context
     * @param mResponse
     * @param what 跟请求信息对应用于回调
     */
    public static void refreshToken(Context context, NetRequest.ResponseBack mResponse, int what) {
        // Reads the same preference keys that PayManager writes after a successful refresh.
        String accessToken = SharedData.readString(context, "accessToken");
        String refreshToken = SharedData.readString(context, "refreshToken");
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("refresh_token", refreshToken);
        mapParam.put("access_token", accessToken);
        NetRequest.okhttpJsonPost(mResponse, "https://api.learnbox.example/interface/EduInterface.php", mapParam,
                what, "refreshToken","User" );
    }
}
