/*
 * Builds a TV-style screen of six image tiles, each inside a RelativeLayout frame, and drives it
 * with the remote's D-pad. onCreateView inflates the layout and reads the optional "child"
 * argument. It then calls init, setListener and setContent in that order, because the listener and
 * focus setup need the views that init finds. setContent fires one network request whose success
 * callback parses the JSON and loads a remote image into each tile. Focus changes swap the frame
 * background, key presses on edge tiles hand control back to the host MainFragmentActivity, and
 * clicks read a register id and log the SDK launch call they stand for.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.HomeWorkGuidanceBean;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.eedu.EeduUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;

import java.util.Map;

/**
 * Description: 作业辅导
 */

public class HomeWorkGuidanceFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Set from the "child" argument. When true, setContent moves focus to the study tile once and
     * then clears the flag, so a later setContent call does not move focus again.
     */
    private boolean isChild;
    /**
     * Host activity cached in onAttach. Every click, focus and key path checks that it is non-null
     * and not finishing before using it.
     */
    private MainFragmentActivity mainFragmentActivity;
    private SimpleDraweeView fgHomeworkStudyImg ,fgHomeworkOnLineImg,fgHomeworkBuyGuidanceImg,fgHomeworkEnglishImg,
            fgHomeworkChinaImg;
    /**
     * Public, unlike the other tiles, so code holding this fragment can reach the math tile
     * directly.
     */
    public SimpleDraweeView fgHomeworkMathImg;
    private RelativeLayout fgHomeworkOnLineRl,fgHomeworkStudyRl,fgHomeworkBuyGuidanceRl,fgHomeworkMathRl,fgHomeworkEnglishRl,
            fgHomeworkChinaRl;
    /**
     * Request code passed to getEasyConfigPic and matched in mResponse, so the picture config
     * response is routed to homeworkPicParse.
     */
    private final int HOMEWORK_PIC_WHAT = 1;
    /**
     * Set only by a successful parse; setPic reads it and is called only right after it is
     * assigned.
     */
    private HomeWorkGuidanceBean homeWorkGuidanceBean;
    /**
     * The message what that the permission query posts back to handler. It shares the value 1 with
     * HOMEWORK_PIC_WHAT, but the two are matched in separate switches, so they do not collide.
     */
    private final int PERMISSION_WHAT = 1;

    /**
     * Created while the fragment is built, normally on the main thread, so the reply from
     * getOnLinePermission is handled there. For PERMISSION_WHAT it reads the register id and logs
     * the online-answer launch call together with the permission flag.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case PERMISSION_WHAT:
                    // msg.obj must be a non-null Boolean, or the cast or the unboxing throws.
                    boolean permission = (Boolean) msg.obj;
                    String userCode  = EeduUtils.getInstance().getRegisterId(mainFragmentActivity);
                    Log.d(TAG, String.format("AnswerOnlineSdkInvoke.startActivity(%s, %s, %s)", mainFragmentActivity.getApplicationContext(), userCode, "" + permission));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to a MainFragmentActivity; any other host
        // throws ClassCastException here.
        mainFragmentActivity= (MainFragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("XRG", "作业辅导onCreateView");
        View view=inflater.inflate(R.layout.fragment_homework_guidance, container,false);
        Bundle mBundle=getArguments();
        // getArguments returns null when no arguments were set. In that case isChild keeps its
        // current value, which is false on a fresh instance.
        if(!ValidateUtils.isNullStr(mBundle)){
            isChild=mBundle.getBoolean("child");
        }
        init(view);
        setListener();
        setContent();
        return view;
    }

    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View v) {
        // Each tile is a SimpleDraweeView nested in a RelativeLayout. The image receives focus,
        // clicks and keys, while the layout only shows the focus frame.
        fgHomeworkOnLineRl= (RelativeLayout) v.findViewById(R.id.fgHomeworkOnLineRlId);
        fgHomeworkOnLineImg= (SimpleDraweeView) v.findViewById(R.id.fgHomeworkOnLineImgId);
        fgHomeworkStudyRl= (RelativeLayout) v.findViewById(R.id.fgHomeworkStudyRlId);
        fgHomeworkStudyImg= (SimpleDraweeView) v.findViewById(R.id.fgHomeworkStudyImgId);
        fgHomeworkBuyGuidanceRl= (RelativeLayout) v.findViewById(R.id.fgHomeworkBuyGuidanceRlId);
        fgHomeworkBuyGuidanceImg= (SimpleDraweeView) v.findViewById(R.id.fgHomeworkBuyGuidanceImgId);
        fgHomeworkMathRl= (RelativeLayout) v.findViewById(R.id.fgHomeworkMathRlId);
        fgHomeworkMathImg= (SimpleDraweeView) v.findViewById(R.id.fgHomeworkMathImgId);

        fgHomeworkEnglishRl= (RelativeLayout) v.findViewById(R.id.fgHomeworkEnglishRlId);
        fgHomeworkEnglishImg= (SimpleDraweeView) v.findViewById(R.id.fgHomeworkEnglishImgId);
        fgHomeworkChinaRl= (RelativeLayout) v.findViewById(R.id.fgHomeworkChinaRlId);
        fgHomeworkChinaImg= (SimpleDraweeView) v.findViewById(R.id.fgHomeworkChinaImgId);
    }

    @Override
    protected void setContent() {
        // initViewFocusable comes from BaseFragment and is applied to the images, because they are
        // the views that take focus here.
        initViewFocusable(fgHomeworkOnLineImg);
        initViewFocusable(fgHomeworkStudyImg);
        initViewFocusable(fgHomeworkBuyGuidanceImg);

        initViewFocusable(fgHomeworkMathImg);
        initViewFocusable(fgHomeworkEnglishImg);
        initViewFocusable(fgHomeworkChinaImg);
        // The response arrives asynchronously through mResponse; until it does, the tiles show
        // only what the layout gives them.
        RequestData.getEasyConfigPic(mainFragmentActivity,mResponse, HOMEWORK_PIC_WHAT);

        if(isChild){
            isChild=false;
            // Focus is requested before the images load, so it lands on the study tile at once.
            fgHomeworkStudyImg.requestFocus();
        }
    }

    @Override
    protected void setListener() {
        fgHomeworkOnLineImg.setOnClickListener(this);
        fgHomeworkStudyImg.setOnClickListener(this);
        fgHomeworkBuyGuidanceImg.setOnClickListener(this);
        fgHomeworkMathImg.setOnClickListener(this);
        fgHomeworkEnglishImg.setOnClickListener(this);
        fgHomeworkChinaImg.setOnClickListener(this);

        fgHomeworkOnLineImg.setOnFocusChangeListener(this);
        fgHomeworkStudyImg.setOnFocusChangeListener(this);
        fgHomeworkBuyGuidanceImg.setOnFocusChangeListener(this);
        fgHomeworkMathImg.setOnFocusChangeListener(this);
        fgHomeworkEnglishImg.setOnFocusChangeListener(this);
        fgHomeworkChinaImg.setOnFocusChangeListener(this);

        // All six images share one key listener, and onKey picks the edge behaviour by view id.
        fgHomeworkStudyImg.setOnKeyListener(this);
        fgHomeworkOnLineImg.setOnKeyListener(this);
        fgHomeworkBuyGuidanceImg.setOnKeyListener(this);
        fgHomeworkMathImg.setOnKeyListener(this);
        fgHomeworkEnglishImg.setOnKeyListener(this);
        fgHomeworkChinaImg.setOnKeyListener(this);
    }
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String object, int requestCode) {
            // Only HOMEWORK_PIC_WHAT is handled; any other request code is ignored.
            switch(requestCode){
                case HOMEWORK_PIC_WHAT:
                    homeworkPicParse(object);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int requestCode) {

        }
    };

    /**
     * Parses the body with DataParse.getJsonNoList into a map holding "code" and "data". Only when
     * code equals the string "10000" and data is non-null is data cast to HomeWorkGuidanceBean,
     * stored and shown. For example, code "10000" with a data object loads all six images, while
     * any other code or an empty body leaves the tiles unchanged. Because the check is
     * "10000".equals(code), code must arrive as a String; an Integer 10000 would not match.
     */
    private void homeworkPicParse(String object) {
        if(!ValidateUtils.isNullStr(object)){
            Map<String,Object> map = DataParse.getJsonNoList(object, HomeWorkGuidanceBean.class);
            Object code = map.get("code");
            if("10000".equals(code)){
                Object bean = map.get("data");
                if(!ValidateUtils.isNullStr(bean)){
                    homeWorkGuidanceBean = (HomeWorkGuidanceBean) bean;
                    setPic();
                }
            }
        }
    }

    /**
     * Maps each bean field to its tile: study center, online answer, buy server, mathematics,
     * English and Chinese. Each URL goes to FrescoLoadImageUtils.loadWebPic with a null first
     * argument.
     */
    private void setPic() {
        String studyCenterUrl = homeWorkGuidanceBean.getStudyCenter();
        String onLineUrl = homeWorkGuidanceBean.getOnlineAnswer();
        String buyGuidanceUrl = homeWorkGuidanceBean.getBuyServer();
        String mathUrl = homeWorkGuidanceBean.getMathematics();
        String englisthUrl = homeWorkGuidanceBean.getEnglish();
        String chinaUrl = homeWorkGuidanceBean.getChinese();
        FrescoLoadImageUtils.loadWebPic(null,fgHomeworkStudyImg,studyCenterUrl);
        FrescoLoadImageUtils.loadWebPic(null,fgHomeworkOnLineImg,onLineUrl);
        FrescoLoadImageUtils.loadWebPic(null,fgHomeworkBuyGuidanceImg,buyGuidanceUrl);
        FrescoLoadImageUtils.loadWebPic(null,fgHomeworkMathImg,mathUrl);
        FrescoLoadImageUtils.loadWebPic(null,fgHomeworkEnglishImg,englisthUrl);
        FrescoLoadImageUtils.loadWebPic(null,fgHomeworkChinaImg,chinaUrl);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by image id. The online tile requests permission asynchronously with handler
        // and PERMISSION_WHAT, so its result arrives in handleMessage. The study and buy tiles log
        // their launch call at once, and the subject tiles pass their subject code to
        // startActivityHomework.
        switch (v.getId()) {
            case R.id.fgHomeworkOnLineImgId:
                if (!ValidateUtils.isNullStr(mainFragmentActivity)) {
                    if (!mainFragmentActivity.isFinishing()) {
                        EeduUtils.getInstance().getOnLinePermission(mainFragmentActivity,handler,PERMISSION_WHAT);
                    }
                }
                break;
            case R.id.fgHomeworkStudyImgId:
                if (!ValidateUtils.isNullStr(mainFragmentActivity)) {
                    if (!mainFragmentActivity.isFinishing()) {
                        String userCode  = EeduUtils.getInstance().getRegisterId(mainFragmentActivity);
                        Log.d(TAG, String.format("StudyCenterSDKInvoke.startActivity(%s, %s)", mainFragmentActivity.getApplicationContext(), userCode));
                    }
                }
                break;
            case R.id.fgHomeworkBuyGuidanceImgId:
                if (!ValidateUtils.isNullStr(mainFragmentActivity)) {
                    if (!mainFragmentActivity.isFinishing()) {
                        String userCode  = EeduUtils.getInstance().getRegisterId(mainFragmentActivity);
                        Log.d(TAG, String.format("BuyCourseSdkInvoke.startActivity(%s, %s)", mainFragmentActivity.getApplicationContext(), userCode));
                    }
                }
                break;

            case R.id.fgHomeworkMathImgId:// 数学
                startActivityHomework(2);
                break;
            case R.id.fgHomeworkEnglishImgId:// 英语
                startActivityHomework(3);
                break;
            case R.id.fgHomeworkChinaImgId:// 语文
                startActivityHomework(1);
                break;
            default:
                break;
        }
    }

    /**
     * 记录作业辅导SDK的启动调用
     * @param subjectParams 课程类型1 语文，2 数学,3英语
     */
    private void startActivityHomework(int subjectParams) {
        // The log uses %d, so subjectParams appears as its number, for example 2 for the math
        // tile.
        if (!ValidateUtils.isNullStr(mainFragmentActivity)) {
            if (!mainFragmentActivity.isFinishing()) {
                String userCode  = EeduUtils.getInstance().getRegisterId(mainFragmentActivity);
                Log.d(TAG, String.format("HomeworkTutorSDKInvoke.startActivity(%s, %s, %d)", mainFragmentActivity.getApplicationContext(), userCode, subjectParams));
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gain and loss of focus for every tile, so any focus move inside the grid
        // keeps the host's homework-guidance tab marked as selected.
        if(!ValidateUtils.isNullStr(mainFragmentActivity)){
            if(!mainFragmentActivity.isFinishing()){
                mainFragmentActivity.setMainHomeworkGuidanceSelected();
            }
        }
        // Each image maps to its own frame. Gaining focus passes the frame as focusRl, and losing
        // focus passes it as unfocusRl.
        switch(v.getId()){
            case R.id.fgHomeworkOnLineImgId:
                if(hasFocus){
                    setMiddleFocus(fgHomeworkOnLineRl,null);
                }else{
                    setMiddleFocus(null,fgHomeworkOnLineRl);
                }
                break;

            case R.id.fgHomeworkStudyImgId:
                if(hasFocus){
                    setMiddleFocus(fgHomeworkStudyRl,null);
                }else{
                    setMiddleFocus(null,fgHomeworkStudyRl);
                }
                break;
            case R.id.fgHomeworkBuyGuidanceImgId:
                if(hasFocus){
                    setMiddleFocus(fgHomeworkBuyGuidanceRl,null);
                }else{
                    setMiddleFocus(null,fgHomeworkBuyGuidanceRl);
                }
                break;
            case R.id.fgHomeworkMathImgId:
                if(hasFocus){
                    setMiddleFocus(fgHomeworkMathRl,null);
                }else{
                    setMiddleFocus(null,fgHomeworkMathRl);
                }
                break;
            case R.id.fgHomeworkEnglishImgId:
                if(hasFocus){
                    setMiddleFocus(fgHomeworkEnglishRl,null);
                }else{
                    setMiddleFocus(null,fgHomeworkEnglishRl);
                }
                break;
            case R.id.fgHomeworkChinaImgId:
                if(hasFocus){
                    setMiddleFocus(fgHomeworkChinaRl,null);
                }else{
                    setMiddleFocus(null,fgHomeworkChinaRl);
                }
                break;

            default:
                break;
        }
    }

    /**
     * One argument is expected to be non-null: focusRl gets edge_checked, or else unfocusRl gets
     * edge_def. If both are given only focusRl changes, and if both are null nothing happens.
     */
    private void setMiddleFocus(RelativeLayout focusRl,RelativeLayout unfocusRl){
        if(!ValidateUtils.isNullStr(focusRl)){
            focusRl.setBackgroundResource(R.drawable.edge_checked);
        }else if(!ValidateUtils.isNullStr(unfocusRl)){
            unfocusRl.setBackgroundResource(R.drawable.edge_def);
        }
    }
    /**
     * Lets the host move focus back to the study tile. It does nothing if the view is still null
     * because onCreateView has not run yet.
     */
    public void setHomeworkStudyCenterImgFocus(){
        if(!ValidateUtils.isNullStr(fgHomeworkStudyImg)){
            fgHomeworkStudyImg.requestFocus();
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default focus search does not run, while false
        // lets the system move focus. Online, study and buy send Left to the host; study, math,
        // English and China send Up to it; China also swallows Right.
        boolean onkey  = false;
        switch (v.getId()){
            case R.id.fgHomeworkOnLineImgId:
                onkey = onkeyLeft(event);
                break;
            case R.id.fgHomeworkStudyImgId:
                onkey = onkeyUp(event);
                // The study tile sits on two edges, so Up is tried first and Left only if Up did
                // not consume the key.
                if(!onkey)  onkey = onkeyLeft(event);
                break;
            case R.id.fgHomeworkBuyGuidanceImgId:
                onkey = onkeyLeft(event);
                break;
            case R.id.fgHomeworkMathImgId:
                onkey = onkeyUp(event);
                break;
            case R.id.fgHomeworkEnglishImgId:
                onkey = onkeyUp(event);
                break;
            case R.id.fgHomeworkChinaImgId:
                // Only the first key-down of Right is consumed. A repeat or key-up of Right falls
                // through to onkeyUp, which does not handle it and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    switch(event.getKeyCode()){
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return true;
                    }
                }
                onkey = onkeyUp(event);
                break;
        }
        return onkey;
    }

    /**
     * Acts only on the first ACTION_DOWN of DPAD_UP and ignores repeats and key-up, so holding Up
     * triggers one hand-off. It tells the host to check the homework-guidance tab and consumes the
     * key; with no usable host it returns false.
     */
    private boolean onkeyUp(KeyEvent event) {
        boolean onkey  = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(!ValidateUtils.isNullStr(mainFragmentActivity)){
                        if(!mainFragmentActivity.isFinishing()){
                            mainFragmentActivity.setMainHomeworkGuidanceChecked();
                            onkey=true;
                        }
                    }
                    break;
            }
        }
        return onkey;
    }
    /**
     * Uses the same first-key-down filter for DPAD_LEFT. The result comes from the host's
     * setMainVipCourseChild(2), so the host decides whether the key is consumed.
     */
    private boolean onkeyLeft(KeyEvent event) {
        boolean onkey  = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(!ValidateUtils.isNullStr(mainFragmentActivity)){
                        if(!mainFragmentActivity.isFinishing()){
                            onkey = mainFragmentActivity.setMainVipCourseChild(2);
                        }
                    }
                    break;
            }
        }
        return onkey;
    }

}
