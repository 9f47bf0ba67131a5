/*
 * Shows the identity list in a cover flow and opens SelectGradeActivity for the identity the user
 * taps. It requests the list with type "1" and uses the first item's index position to choose the
 * initial selection. A subtitle with the stored identity and grade names is shown when the
 * "isShowUserInfo" extra is 1. When the grade screen returns RESULT_OK under request code 153,
 * this screen closes. The back key reads the stored grade id and either posts a default identity
 * update or opens MainFragmentActivity directly.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.IdentityBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.SelectIdentityAdapter;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.GameFancyCoverFlow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectIdentityActivity extends BaseActivity {

    private SelectIdentityActivity mMain = this;
    /**
     * Selection events only redraw the highlighted item, while click events open the grade screen.
     */
    private GameFancyCoverFlow coverFlow;
    private SelectIdentityAdapter identityAdapter;
    //身份列表
    private List<IdentityBean> identityBeanList;

    //是否显示用户已选的身份信息：1显示；0不显示
    private int isShowUserInfo = 0;
    //用户头像显示介绍
    private TextView identitySubtitle;
    /**
     * "1" selects the identity list, where the grade screen sends "2" for grades.
     */
    private String type = "1";
    //身份ID默认为空
    private String identityId = null;
    private final int IDENTITY_LIST_WHAT = 1;
    private final int UPDATE_IDENTITY_WHAT = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be found in init before setListener and setContent use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);
        init();
        setListener();
        setContent();
    }


    //布局初始化
    @Override
    protected void init() {
        coverFlow = (GameFancyCoverFlow) findViewById(R.id.gallery_cover_flow);
        identitySubtitle = (TextView) findViewById(R.id.identitySubtitleId);
    }

    //监听器
    @Override
    protected void setListener() {

        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Before the list loads the adapter is null and selections are ignored; afterwards
                // the position goes to the adapter's notifyDataSetChanged overload so it can
                // redraw the current item.
                if (!ValidateUtils.isNullStr(identityAdapter)) {
                    identityAdapter.notifyDataSetChanged(position, identityAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside the loaded list, or a tap before loading, opens nothing.
                if (!ValidateUtils.isNullStr(identityBeanList) && identityBeanList.size() > position) {
                    IdentityBean identityBean = identityBeanList.get(position);
                    startSelectGradeActivity(identityBean);
                }
            }
        });
    }

    //启动选择点击的身份对应的年级信息
    private void startSelectGradeActivity(IdentityBean bean) {
        Intent intent = new Intent();
        intent.setClass(mMain, SelectGradeActivity.class);
        identityId = bean.getIdentityId();
        String identityImgUrl = bean.getIdentityImgUrl();
        String identityName = bean.getIdentityName();
        intent.putExtra("identityId", identityId);
        intent.putExtra("identityImgUrl", identityImgUrl);
        intent.putExtra("identityName", identityName);
        // The request code 153 is the value onActivityResult checks.
        startActivityForResult(intent, 153);
    }

    //页面控件设置参数内容
    @Override
    protected void setContent() {
        //是否显示用户已选的身份和年级：1显示；0不显示
        if (isShowUserInfo == 0) {
            identitySubtitle.setVisibility(View.INVISIBLE);
        } else if (isShowUserInfo == 1) {
            identitySubtitle.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            String str = getResources().getString(R.string.user_selected_identity_hint);
            sb.append(str);
            String identityName = SharedData.readString(mMain, "identityname");
            sb.append(identityName);
            sb.append("　");
            String grade = SharedData.readString(mMain, "gradename");
            sb.append(grade);
            identitySubtitle.setText(sb);
        }
        // The list is always requested with id "0" and, unlike the update request, without a
        // progress dialog.
        String urlStr = "http://api2.learning.example/identity/getIdentityList/" + type + "/" + "0";
        NetRequest.okhttpFormPost(mResponse, urlStr, null, IDENTITY_LIST_WHAT, mMain);
    }


    //获取传入的参数
    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        if (!ValidateUtils.isNullStr(intent)) {
            // A missing extra keeps 0, so the subtitle stays hidden.
            isShowUserInfo = intent.getIntExtra("isShowUserInfo", 0);
        }

    }

    //解析身份信息并且显示
    private void identityParse(String result) {
        if (!ValidateUtils.isNullStr(result)) {
            Log.i("AA", "用户头像信息" + result);
            // Success again means the string code "10000" and a non-empty "data" list; anything
            // else leaves the cover flow empty.
            Map<String, Object> map = DataParse.getJsonList(result, IdentityBean.class);
            Object codeObj = map.get("code");
            if ("10000".equals(codeObj)) {
                Object dataObj = map.get("data");
                if (!ValidateUtils.isNullStr(dataObj)) {
                    identityBeanList = (List<IdentityBean>) dataObj;
                    if (!ValidateUtils.isNullStr(identityBeanList) && identityBeanList.size() > 0) {
                        //获取当前图像的位置
                        int indexPosition = identityBeanList.get(0).getIndexPosition();
                        if (ValidateUtils.isNullStr(identityAdapter) && !isFinishing()) {
                            identityAdapter = new SelectIdentityAdapter(mMain, identityBeanList);
                            identityAdapter.setCurPosition(indexPosition);
                            coverFlow.setAdapter(identityAdapter);
                            int size = identityBeanList.size();
                            // With 4 items, index 2 selects item 2 and index 6 falls back to item
                            // 0; the adapter's current position still receives the raw value.
                            if (indexPosition < size) {
                                coverFlow.setSelection(indexPosition);
                            } else {
                                if (size > 0) {
                                    coverFlow.setSelection(0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful update on the grade screen sends RESULT_OK; a plain back from there
        // leaves this screen open.
        if (requestCode == 153 && resultCode == RESULT_OK) {
            finish();
        }
    }



    //网络请求辅助类
    private CustomProgressDialog progressDialog = null;
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String result, int requestFlag) {
            // This handler does not close the dialog itself; updateIdentityParse closes it, and
            // the list request never opens one.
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
            // A toast appears only for failed updates; a failed list request just leaves the cover
            // flow empty.
            progressDialog = util.closeProgressDialog(progressDialog);
            if (requestFlag == UPDATE_IDENTITY_WHAT) {
                util.showToast(mMain,"请求失败，请稍后重试");
            }
        }
    };

    //监听手机的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back-key event; the stored gradeid decides the path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.i("AA", "onKeyDown");
            String identityId = SharedData.readString(mMain, "gradeid");
            // With no stored grade the key is consumed and an update is posted, whose success
            // opens the main screen. Otherwise the main screen opens at once and the event still
            // goes on to super.
            if (ValidateUtils.isNullStr(identityId)) {
                updateUserIdentity(identityId);
                return true;
            }
            Intent intent = new Intent();
            intent.setClass(mMain, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //更新用户身份信息
    private void updateUserIdentity(String gradeId) {
        progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
        // An empty gradeId is replaced by the fixed "42" in the path; calls from onKeyDown are
        // always this empty case.
        String urlStr = "http://api2.learning.example/identity/updateUserIdentity/" +
                (ValidateUtils.isNullStr(gradeId)? "42" : gradeId);

        Map<String, String> parmMap = new HashMap<String, String>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        parmMap.put("uid", uid);
        parmMap.put("channel", "1");
        // selectType is "0" here, where a grade tapped on SelectGradeActivity sends "1".
        parmMap.put("selectType", "0");
        NetRequest.okhttpFormPost(mResponse, urlStr, parmMap, UPDATE_IDENTITY_WHAT, mMain);
    }

    //解析更新用户身份信息返回数据
    private void updateIdentityParse(String result) {
        // The dialog is closed before parsing, including when the result is empty.
        progressDialog = util.closeProgressDialog(progressDialog);
        if (!ValidateUtils.isNullStr(result)) {
            Map<String, Object> map = DataParse.getJsonNoList(result, null);
            Object codeObj = map.get("code");
            // On the success code "10000" the main screen opens and this screen finishes; any
            // other code shows a toast and keeps it open.
            if ("10000".equals(codeObj)) {
                Intent intent = new Intent();
                intent.setClass(mMain, MainFragmentActivity.class);
                startActivity(intent);
                finish();
            } else {
                util.showToast(mMain,"请求失败，请稍后重试");
            }
        }
    }
}
