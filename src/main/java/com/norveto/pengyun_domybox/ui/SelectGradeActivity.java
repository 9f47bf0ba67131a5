/*
 * Lets the user pick a grade for an identity chosen on the previous screen, then submits that
 * choice to the server. The identity id, name and image URL arrive as intent extras. They drive
 * the header views and a grade-list request whose reply fills the grid. Tapping a grade saves it
 * to SharedData and posts an update through the same mResponse callback. A success code opens
 * MainFragmentActivity, returns RESULT_OK and closes this screen. The back key opens the main
 * screen directly when the "grade" extra is true.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.IdentityGradeBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.SelectIdentityGradeAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGradeActivity extends BaseActivity {
    /**
     * Kept so the anonymous listener and callback classes can pass this activity as the context to
     * helpers.
     */
    private SelectGradeActivity mMain = this;

    //头像显示
    private GridView identityGrid;
    private SimpleDraweeView identityHeadImg;
    private TextView identityNameTxt;
    private SimpleDraweeView identityBgImg;

    private SelectIdentityGradeAdapter identityGradeAdapter;
    private List<IdentityGradeBean> identityGradeBeanList;

    /**
     * Starts as "0", and getIntentParams resets it to "0" when the extra is missing, so the list
     * URL's last path segment is never empty.
     */
    private String identityId = "0";
    private String identityImgUrl;
    private String identityName;

    /**
     * Both requests report to the one mResponse callback, and these request codes are how it tells
     * the list reply from the update reply.
     */
    private final int IDENTITY_LIST_WHAT = 1;
    private final int UPDATE_IDENTITY_WHAT = 2;
    //获取所有年级传2
    private String type = "2";
    /**
     * Sent as the selectType form field; it stays "0" until a grid tap sets it to "1" just before
     * the update is posted.
     */
    private String selectType = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // init must find the views before setListener attaches to the grid and setContent writes
        // to the header; the other order would use null views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_grade);
        init();
        setListener();
        setContent();
    }

    //布局初始化
    @Override
    protected void init() {
        identityBgImg = (SimpleDraweeView) findViewById(R.id.selectGradeIdentityBgImgId);
        identityHeadImg = (SimpleDraweeView) findViewById(R.id.selectGradeIdentityImgId);
        identityNameTxt = (TextView) findViewById(R.id.selectGradeIdentityNameId);
        identityGrid = (GridView) findViewById(R.id.selectGradeGridId);
    }

    //监听器
    @Override
    protected void setListener() {
        identityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until the adapter and list exist and the position is inside the
                // list; with 3 grades, position 3 is skipped.
                if (!ValidateUtils.isNullStr(identityGradeAdapter)
                        && !ValidateUtils.isNullStr(identityGradeBeanList)
                        && identityGradeBeanList.size() > position) {
                    IdentityGradeBean identityBean = identityGradeBeanList.get(position);
                    selectType = "1";
                    //保存到SharedPreferences
                    saveIdentityInfo(identityBean);
                    updateUserIdentity(identityBean.getIdentityId());
                }
            }
        });
    }

    //提交用户选择的身份、年级
    private void updateUserIdentity(String identityId) {
        // The dialog opened here is closed by mResponse in both its success and error paths.
        progressDialog = util.showProgressDialog(progressDialog,
                getResources().getString(R.string.submiting), mMain);
        String urlStr = "http://api2.learning.example/identity/updateUserIdentity/" +
                identityId;
        // Form body: uid from MyUserUtil, channel fixed at "1", and the current selectType.
        Map<String, String> parmMap = new HashMap<String, String>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        parmMap.put("uid", uid);
        parmMap.put("channel", "1");
        parmMap.put("selectType", selectType);
        NetRequest.okhttpFormPost(mResponse, urlStr, parmMap, UPDATE_IDENTITY_WHAT, mMain);
    }

    //页面控件设置参数内容
    @Override
    protected void setContent() {
        // Name and image come from the intent extras; each is skipped when empty, leaving the
        // layout's defaults.
        if (!ValidateUtils.isNullStr(identityName)) {
            identityNameTxt.setText(identityName);
        }
        if (!ValidateUtils.isNullStr(identityImgUrl)) {
            FrescoLoadImageUtils.loadWebPic(null, identityHeadImg, identityImgUrl);
            // The same URL is loaded twice, once as the head image and once blurred as the
            // background.
            FrescoLoadImageUtils.loadImageBlur(identityBgImg, identityImgUrl);
        }
        //加载身份数据
        if (!ValidateUtils.isNullStr(identityId)) {
            // The path carries type "2" and the identity id, and the reply is routed with
            // IDENTITY_LIST_WHAT to identityParse.
            progressDialog = util.showProgressDialog(progressDialog,
                    getResources().getString(R.string.loading), mMain);
            String urlStr = "http://api2.learning.example/identity/getIdentityList/" + type + "/" + identityId;
            NetRequest.okhttpFormPost(mResponse, urlStr, null, IDENTITY_LIST_WHAT, mMain);
        }
    }

    //获取传入的参数
    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        // These fields affect the screen only if this runs before setContent reads them.
        identityId = intent.getStringExtra("identityId");
        if (ValidateUtils.isNullStr(identityId)) {
            identityId = "0";
        }
        identityImgUrl = intent.getStringExtra("identityImgUrl");
        identityName = intent.getStringExtra("identityName");
        // Defaults to false; only when true does the back key open the main screen instead of
        // closing normally.
        grade = intent.getBooleanExtra("grade",false);
    }

    //解析数据并显示
    private void identityParse(String result) {
        if (!ValidateUtils.isNullStr(result)) {
            // The parsed map holds "code" and "data", and only the string "10000" counts as
            // success; any other code, missing data or an empty list leaves the grid as it was.
            Map<String, Object> map = DataParse.getJsonList(result, IdentityGradeBean.class);
            Object codeObj = map.get("code");
            if ("10000".equals(codeObj)) {
                Object dataObj = map.get("data");
                if (!ValidateUtils.isNullStr(dataObj)) {
                    identityGradeBeanList = (List<IdentityGradeBean>) dataObj;
                    if (!ValidateUtils.isNullStr(identityGradeBeanList)
                            && identityGradeBeanList.size() > 0) {
                        // An adapter is built only once, and only while the activity is not
                        // finishing; a later reply replaces identityGradeBeanList, which the click
                        // handler reads, but keeps the existing adapter.
                        if (ValidateUtils.isNullStr(identityGradeAdapter)
                                && !isFinishing()) {
                            identityGradeAdapter
                                    = new SelectIdentityGradeAdapter(mMain, identityGradeBeanList);
                            identityGrid.setAdapter(identityGradeAdapter);
                        }
                    }
                }
            }
        }
    }


    //网络通讯辅助类
    private CustomProgressDialog progressDialog = null;
    private boolean grade = false;
    /**
     * The dialog is closed first on both success and error; errors give no other feedback here.
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String result, int requestFlag) {
            progressDialog = util.closeProgressDialog(progressDialog);
            switch (requestFlag) {
                case IDENTITY_LIST_WHAT:
                    identityParse(result);
                    break;
                case UPDATE_IDENTITY_WHAT:
                    updateIdentityParse(result);
                    break;
            }
        }

        @Override
        public void onResponseError(Object error, int requestFlag) {
            progressDialog = util.closeProgressDialog(progressDialog);
        }
    };

    //解析更新用户身份信息返回数据
    private void updateIdentityParse(String result) {
        if (!ValidateUtils.isNullStr(result)) {
            // With no bean class, only the "code" entry of the reply is used.
            Map<String, Object> map = DataParse.getJsonNoList(result, null);
            Object codeObj = map.get("code");
            if ("10000".equals(codeObj)) {
                startMainFragmentActivity();
            } else {
                // On a non-success code the screen stays open, so the user can tap another grade.
                util.showToast(mMain, "请求失败，请稍后重试");
            }
        }
    }

    //启动主程序界面
    private void startMainFragmentActivity() {
        Intent intent = new Intent();
        intent.setClass(mMain, MainFragmentActivity.class);
        startActivity(intent);
        // SelectIdentityActivity starts this screen with request code 153 and finishes itself on
        // RESULT_OK, so both pickers close once the update succeeds.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a key press is handled here; repeats and other keys fall
        // through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                //如果是grade那么启动MainFragment
                if (KeyEvent.KEYCODE_BACK == keyCode && grade) {
                    Intent intent = new Intent();
                    intent.setClass(mMain, MainFragmentActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //保存用户选择的身份和年级到SharePreference中
    private void saveIdentityInfo(IdentityGradeBean identityBean) {
        // gradename and gradeid come from the tapped bean, while identityname, identityid and
        // identityurl come from the intent extras; SelectIdentityActivity later reads gradename,
        // identityname and gradeid.
        if (!ValidateUtils.isNullStr(identityBean)) {
            String identityGrade = identityBean.getIdentityName();
            SharedData.addString(mMain, "gradename", identityGrade);
            String identityGradeId = identityBean.getIdentityId();
            SharedData.addString(mMain, "gradeid", identityGradeId);

            SharedData.addString(mMain, "identityname", identityName);
            SharedData.addString(mMain, "identityid", identityId);

            SharedData.addString(mMain,"identityurl",identityImgUrl);

        }
    }
}
