/*
 * Shows a customer-service screen with a title, a hotline number stored in SharedData under
 * "kefuHotLine" and formatted into a string resource, the app version name, and a value fetched
 * from the server. onCreate calls init to bind the views and then setContent, which fills the
 * static lines and starts getQQ. The POST reply comes back on mResponse, which dispatches on its
 * what tag to parseQQ. A failed request is ignored, so that line keeps its layout text.
 */
package com.norveto.pengyun_domybox.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;

import java.util.HashMap;
import java.util.Map;

public class KeFuActivity extends BaseActivity {
    /**
     * Reference to this activity, used where a context is passed.
     */
    private KeFuActivity mMain = this;
    private TextView titleTxt, kefuPhone, qq, banben;
    /**
     * Tag sent with the request and matched in onResponseSuccess; a reply with any other tag is
     * dropped.
     */
    private final int QQ_WHAT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kefu);

        init();

        setContent();
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    public void init() {
        titleTxt = (TextView) findViewById(R.id.includeTitleId);

        qq = (TextView) findViewById(R.id.qqId);

        banben = (TextView) findViewById(R.id.banBenId);

        kefuPhone = (TextView) findViewById(R.id.kefuPhoneId);

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void setContent() {
        titleTxt.setText(getString(R.string.my_kefu));

        String phone = String.format(getString(R.string.personal_phoneNum),
                SharedData.readString(this, "kefuHotLine"));
        kefuPhone.setText(phone);

        // The version line is written only when a non-empty name comes back.
        String versionName = util.getCurrentVersionName(mMain);
        if (!ValidateUtils.isNullStr(versionName)) {
            banben.setText(getString(R.string.version) + versionName);
        }

        getQQ();
    }

    /**
     * 获取客服QQ
     */
    private void getQQ() {
        String url = "http://api.service.example/interface/EduInterface.php";
        Map<String, Object> params = new HashMap<String, Object>();

        // The params map is sent empty; the reply arrives asynchronously on mResponse, tagged with
        // QQ_WHAT.
        NetRequest.okhttpJsonPost(mResponse, url, params,
                QQ_WHAT, "getBoxServiceQQ", "boxLogin");
    }

    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

        @Override
        public void onResponseSuccess(String jsonString, int what) {
            switch (what) {
                case QQ_WHAT:
                    parseQQ(jsonString);
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onResponseError(Object object, int what) {

        }
    };

    /**
     * 解析QQ
     *
     * @param res
     */
    private void parseQQ(String res) {
        if (ValidateUtils.isNullStr(res)) {
            return;
        }
        // Only a "code" of "2002" with non-empty "data" updates the view, appending data to the
        // resource prefix; any other code leaves it as it is.
        Map<String, Object> map = DataParse.getJsonNoClass(res, "QQ");
        Object code = map.get("code");
        if ("2002".equals(code)) {
            Object data = map.get("data");
            if (!ValidateUtils.isNullStr(data)) {
                qq.setText(getResources().getString(R.string.personal_QQ) + data);
            }
        }
    }
}
