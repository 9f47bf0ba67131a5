/*
 * Fetches an agreement text from the server and shows it as HTML in a scrollable TextView, under a
 * title taken from string resources. onCreate binds the views in init and then calls setContent,
 * which starts request only when util.checkNet passes. request opens a progress dialog and hands
 * mResponse to RequestData. The success callback closes the dialog and passes the body to
 * parseJson, while the error callback closes it and shows a failure toast.
 */
package com.norveto.pengyun_domybox.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.Map;

public class AgreementActivity extends BaseActivity {
    private TextView info;

    private MyUtils util = MyUtils.getInstance();
    private CustomProgressDialog progressSPDialog;
    private final static int CONTENT_WHAT = 1;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // init must run before setContent, which dereferences info and title.
        init();
        setContent();
    }

    @Override
    public void init() {
        info = (TextView) findViewById(R.id.agreementInfoId);
        title = (TextView) findViewById(R.id.includeTitleId);
    }

    @Override
    protected void setContent() {
        // Lets text longer than the view scroll inside the TextView itself.
        info.setMovementMethod(ScrollingMovementMethod.getInstance());
        title.setText(getString(R.string.personal_openVip));
        // Without a connection no request is sent, and the text view stays empty apart from the
        // toast.
        if (util.checkNet(this)) {
            request();
        } else {
            util.showToast(this, "网络在开小差,请检查网络!");
        }
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    public void setListener() {

    }

    /**
     * 请求
     */
    private void request() {
        // showProgressDialog takes the current dialog and returns the one to keep, so the field
        // must be reassigned here.
        progressSPDialog = util.showProgressDialog(progressSPDialog, getString(R.string.loading), this);
        RequestData.getProtocolByVIP(this,mResponse,AgreementActivity.CONTENT_WHAT);
    }

    /**
     * 返回结果
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String jsonString, int what) {
            progressSPDialog = util.closeProgressDialog(progressSPDialog);
            parseJson(jsonString);
        }

        @Override
        public void onResponseError(Object object, int what) {
            util.closeProgressDialog(progressSPDialog);
            util.showToast(AgreementActivity.this, "请求失败");
        }
    };

    /**
     * 解析数据
     *
     * @param response
     */
    private void parseJson(String response) {
        if (ValidateUtils.isNullStr(response)) {
            return;
        }
        Map<String, Object> contentMap = DataParse.getJsonNoClass(response, "content");
        String code = (String) contentMap.get("code");
        // A "code" of "1004" shows the no-data toast; any other code falls through to rendering
        // "data", which must then be a String for the cast to succeed.
        if ("1004".equals(code)) {
            util.showToast(this, "暂无数据！");
        } else {
            Object data = contentMap.get("data");
            // Null or empty data leaves the view unchanged.
            if (!ValidateUtils.isNullStr(data)) {
                String content = (String) data;
                info.setText(Html.fromHtml(content));
            }
        }
    }
}
