/*
 * Lets the user pick WeChat or Alipay for the plan passed in the Intent, then opens PayActivity
 * for a result with a payway code and the plan extras. A RESULT_OK from PayActivity is forwarded
 * to this activity's caller and closes it. Any other outcome leaves this screen open so the user
 * can try another way.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.net.NetRequest;

public class PayTypeActivity extends BaseActivity implements View.OnClickListener {

    // 微信按钮,支付宝按钮
    private Button wxapiPayBtn, aliPayBtn;

    // 课程id、名称、价格
    private String typeId, typeName, price;

    /**
     * Identifies the PayActivity launch in onActivityResult.
     */
    private final int requestCode = 0x08;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type);
        getIntentParams();
        init();
        setListener();
    }

    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        typeId = intent.getStringExtra("typeId");
        typeName = intent.getStringExtra("typeName");
        price = intent.getStringExtra("price");
    }

    @Override
    protected void init() {
        wxapiPayBtn = (Button) findViewById(R.id.payWayWxapiId);
        aliPayBtn = (Button) findViewById(R.id.payWayAliPayId);
    }

    @Override
    protected void setListener() {
        wxapiPayBtn.setOnClickListener(this);
        aliPayBtn.setOnClickListener(this);
    }

    @Override
    protected void setContent() {

    }

    @Override
    public void onClick(View v) {
        // The channel selects the code pair that PayActivity recognises: 25 for WeChat and 24 for
        // Alipay, or 34 and 33 when the channel is QIPO.
        String channel = "SHAFA";
        String payType_WX = "25";
        String payType_AliPay = "24";
        if ("QIPO".equals(channel)) {
            payType_WX = "34";
            payType_AliPay = "33";
        }
        switch (v.getId()) {
            case R.id.payWayWxapiId:
                startActivity(payType_WX);
                break;
            case R.id.payWayAliPayId:
                startActivity(payType_AliPay);
                break;
        }
    }

    /**
     * 启动Activity
     *
     * @param payway 支付方式
     */
    private void startActivity(String payway) {
        Intent intent = new Intent();
        intent.setClass(this, PayActivity.class);
        intent.putExtra("payway", payway);
        intent.putExtra("typeId", typeId);
        intent.putExtra("typeName", typeName);
        intent.putExtra("price", price);
        // Started for a result so that a successful payment can close this screen too.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // Only RESULT_OK is forwarded. PayActivity's other-payway button and back key finish
            // without a result, which returns the user here.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    // 监听左上角的返回键为支付类型界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Leaving by the back key shows a failure toast and sets no result for the caller.
            util.showToast(this, "购买失败");
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络请求返回体
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {

        }

        @Override
        public void onResponseError(Object object, int what) {

        }
    };
}
