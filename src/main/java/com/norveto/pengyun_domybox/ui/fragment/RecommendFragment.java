/*
 * Loads a home recommendation page (an intro video, recommendation cards and QR code data) with a
 * form POST, then shows it in a horizontal two-row grid driven by RecommendAdapter. A card click
 * opens a screen chosen by the card's content_type. A news or activity card first fetches its
 * detail through the same response callback, which tells the two requests apart by their flag. Key
 * and focus listeners write the shared curPosition. The handler reads curPosition to decide which
 * cell gets focus again and whether the intro video resumes. The grid, its adapter and the layout
 * manager exist only after the first successful response reaches setRecyclerView.
 */
package com.norveto.pengyun_domybox.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.HomeVideoBean;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.bean.QrCodeBean;
import com.norveto.pengyun_domybox.bean.RecommendBean;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.ui.CourseDetailActivity;
import com.norveto.pengyun_domybox.ui.CoursePlayActivity;
import com.norveto.pengyun_domybox.ui.MainFragmentActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveDetailActivity;
import com.norveto.pengyun_domybox.ui.NewsActiveWebActivity;
import com.norveto.pengyun_domybox.ui.OrganActivity;
import com.norveto.pengyun_domybox.ui.PersonalRecommendActivity;
import com.norveto.pengyun_domybox.ui.RecentPlayActivity;
import com.norveto.pengyun_domybox.ui.ThemeActivity;
import com.norveto.pengyun_domybox.ui.WebViewActivity;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ScreenUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.RecommendAdapter;
import com.norveto.pengyun_domybox.utils.adapter.itemdecoration.CustomItemDecoration;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.manager.DialogManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends BaseFragment{

    /**
     * Used both as the flag of the recommendation request and as a handler message. As a message
     * it focuses the saved cell beyond position 5, or else the video at position 0.
     */
    private static final int RECOMMEND_WHAT = 1;
    /**
     * Used both as the flag of the activity-detail request and as a handler message that gives
     * focus back to the cell at curPosition.
     */
    private static final int NEWS_ACTIVE_DETAIL = 2;

    /**
     * Public so other code holding this fragment's handler can send it; the handler then repeats
     * the whole recommendation request.
     */
    public static final int REFRESH_RECOMMEND_WHAT = 3;   //其他Fragment刷新执行发送消息

    private RecyclerView recommendRecyclerView;
    private RecommendAdapter recommendAdapter;

    private android.support.v7.widget.RecyclerView.LayoutManager layoutManager;

    /**
     * Replaced only by recommendParse when the response carries recommendData; handed to the
     * adapter and read at index curPosition-2 when the up key is pressed.
     */
    private List<RecommendBean> recommendListBean;    //精品推荐集合
    private List<HomeVideoBean> videoListBean;               //首页视频实体类
    private List<QrCodeBean> qrCodeListBean;       //二维码实体类

    private MainFragmentActivity mainFragmentActivity;

    private CustomProgressDialog progressDialog;

    /**
     * Set when a right key at positions 4 or 5 pauses the video. Only while it is set does a left
     * key at positions 2 or 3 resume playback.
     */
    private boolean isSelectMore = false;

    //是否已进入全屏播放
    private boolean isFullscreenPlay = false;

    /**
     * When true, setRecyclerView posts one focus-restoring message after the data arrives and then
     * clears it. It comes from setChild or from the "child" argument.
     */
    private boolean isChild = false;

    private int size = 0;

    /**
     * Chooses which message setRecyclerView posts: NEWS_ACTIVE_DETAIL when true, RECOMMEND_WHAT
     * otherwise. setChild sets it equal to the child flag.
     */
    private boolean endPosition = false;

    /**
     * Adapter position of the most recent key or focus event, including key-up and focus loss. The
     * handler uses it to pick the cell to refocus.
     */
    private int curPosition = 0;

    /**
     * Only whether position is zero matters; the value itself is not stored. Nonzero posts
     * NEWS_ACTIVE_DETAIL, which restores curPosition, while zero posts RECOMMEND_WHAT. The flags
     * also make setRecyclerView post one more delayed message when a response arrives later.
     */
    public void setChild(boolean child,int position) {
        isChild = child;
        endPosition = child;

        if(position != 0){
            handler.sendEmptyMessage(NEWS_ACTIVE_DETAIL);
        }else{
            handler.sendEmptyMessage(RECOMMEND_WHAT);
        }
    }

    /**
     * Returns 0 until the first successful response has created the adapter, and the adapter's
     * item count after that.
     */
    public int getSize() {
        size = 0;
        if(!ValidateUtils.isNullStr(recommendAdapter)){
            size = recommendAdapter.getItemCount();
        }
        return size;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainFragmentActivity; any other host makes this cast throw
        // ClassCastException.
        mainFragmentActivity = (MainFragmentActivity)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i("XRG","为您推荐 onCreateView");

        View v = inflater.inflate(R.layout.fragment_recommend,container,false);

        Bundle mBundle = getArguments();
        // Bundle.getBoolean gives false when the "child" key is absent, so an argument bundle
        // without it clears a flag set earlier.
        if(!ValidateUtils.isNullStr(mBundle)){
         isChild = mBundle.getBoolean("child");
        }

        // init must run first because the response path later uses recommendRecyclerView.
        init(v);
        setContent();

        return v;
    }

    @Override
    protected void getParams() {

    }

    @Override
    protected void init(View view) {
        recommendRecyclerView = (RecyclerView)view.findViewById(R.id.recommendRecyclerViewId);
    }

    @Override
    protected void setContent() {
        // The request is asynchronous; the grid is only built once mResponseBack receives the
        // response.
        requestNewsAndActive();
    }

    //获取精品推荐数据
    private void requestNewsAndActive(){
        // The dialog is closed in both the success and the error callback of mResponseBack.
        progressDialog = utils.showProgressDialog(progressDialog, "正在为您推荐内容...", mainFragmentActivity);

        Map<String,String> map = new HashMap<>();
        String parentIdentityId = SharedData.readString(mainFragmentActivity, "identityid");
        String identityId = SharedData.readString(mainFragmentActivity, "gradeid");
        // A missing stored identity or grade id is sent as "0".
        if(ValidateUtils.isNullStr(parentIdentityId)){
            parentIdentityId = "0";
        }
        if(ValidateUtils.isNullStr(identityId)){
            identityId = "0";
        }
        map.put("parentIdentityId",parentIdentityId);
        map.put("identityId",identityId);
        // The RECOMMEND_WHAT flag routes the response to recommendParse.
        NetRequest.okhttpFormPost(mResponseBack, "http://api.service.example/getNewHomeRecommend",map,RECOMMEND_WHAT,mainFragmentActivity);
    }

    //精品推荐数据返回监听
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String object, int flag) {
            progressDialog = utils.closeProgressDialog(progressDialog);

            switch (flag){
                case RECOMMEND_WHAT:{
                    recommendParse(object);

                    break;
                }
                case NEWS_ACTIVE_DETAIL:{
                    newsActiveDetailParse(object);
                    break;
                }
            }

        }

        @Override
        public void onResponseError(Object object, int flag) {
            progressDialog = utils.closeProgressDialog(progressDialog);
        }
    };

    //设置RecyclerView
    private void setRecyclerView(){
        if(!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
            // The layout manager and item decoration are created only once. Later refreshes reuse
            // them, because each addItemDecoration call adds one more decoration.
            if(ValidateUtils.isNullStr(layoutManager)){
                // Two rows filled column by column with the default one-span items: positions 0
                // and 1 form the first column, 2 and 3 the second, and so on. Even positions are
                // therefore the top row and odd ones the bottom row, which the key handling relies
                // on.
                layoutManager = new GridLayoutManager(mainFragmentActivity,2,GridLayoutManager.HORIZONTAL,false);
                recommendRecyclerView.setLayoutManager(layoutManager);
                recommendRecyclerView.addItemDecoration(new CustomItemDecoration().dividerHeight(-20).dividerColor(getResources().getColor(android.R.color.transparent)));
            }
            // A new adapter is built on every successful response. Its listeners must be attached
            // again through setListener, and isSelectMore is reset to match.
            recommendAdapter = new RecommendAdapter(mainFragmentActivity,recommendListBean,videoListBean,qrCodeListBean);
            recommendRecyclerView.setAdapter(recommendAdapter);

            isSelectMore = false;

            setListener();

            // The child flag is used once. The 800 ms delay gives the grid time to lay out before
            // the focus message looks up a cell view.
            if(isChild){
                isChild = false;

                if(endPosition){
                    endPosition = false;
                    handler.sendEmptyMessageDelayed(NEWS_ACTIVE_DETAIL,800);
                }else{
                    handler.sendEmptyMessageDelayed(RECOMMEND_WHAT,800);
                }

            }
        }

    }

    @Override
    protected void setListener() {
        if(!ValidateUtils.isNullStr(recommendAdapter)){
            //设置RecyclerView Item的点击事件监听
            recommendAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, List datas, RecommendBean itemData) {

                    // Position 0 is the video cell; clicking it opens the playback settings dialog
                    // instead of opening another screen.
                    if(position == 0){
                        //弹出播放设置框
                        popupVideoPlaySettingDialog();

                    }else{

                        if(ValidateUtils.isNullStr(itemData)){
                            return;
                        }

                        // The type is compared as a string; "1" and any unknown value do nothing.
                        String type = itemData.getContent_type();

                        //type：0:课程  3:专题   4:机构   5:网页   6:资讯活动  7:收到推荐
                        if("0".equals(type)){
                            homeStartActivity(itemData);
                        }else if("1".equals(type)){

                        }else if("3".equals(type)){
                            themeStartActivity(itemData);
                        }else if("4".equals(type)){
                            siteStartActivity(itemData);
                        }else if("5".equals(type)){
                            webStartActivity(itemData);
                        }else if("6".equals(type)){
                            newsAndActiveStartActivity(itemData);
                        }else if("7".equals(type)){
                            PersonalRecommendStartActivity(itemData);
                        }

                    }

                }
            });

            //设置RecyclerView Item的Key事件监听
            recommendAdapter.setOnKeyListener(new RecommendAdapter.OnKeyListener() {
                @Override
                public boolean onKey(View view, int position, KeyEvent keyEvent, int childPosition) {

                    curPosition = position;

                    // This local size shadows the field and always holds the current adapter
                    // count.
                    int size = recommendAdapter.getItemCount();

                    // Only the first press of a key is handled; key-ups and repeats skip to return
                    // false.
                    if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0){

                        // Left from the first column pauses the video and hands focus to the
                        // host's news tab (index 2). The host's return value decides whether the
                        // key is consumed; if the host is gone, the key is still consumed.
                        if((position == 0 || position == 1) && KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode()){
                            if(!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
                                recommendAdapter.playOrPause(true);   //停止视频播放
                                return mainFragmentActivity.setMainNewsActiveChild(2); //进入资讯活动
                            }
                            return true;
                        }
                        // The last column is size-1 and size-2; for example, with size 10 these
                        // are positions 8 and 9. Right from there pauses the video and moves to
                        // the host's VIP course tab (index 0).
                        if((position == (size-1) || position == (size-2)) && KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()){
                            if(!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
                                recommendAdapter.playOrPause(true);   //停止视频播放
                                return mainFragmentActivity.setMainVipCourseChild(0); //进入会员课程
                            }
                            return true;
                        }

                        // Moving right out of the third column with more than 6 items pauses the
                        // video and records that, but does not consume the key, so the default
                        // focus move still happens.
                        if((position == 4 || position == 5) && size > 6 && KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()){
                            isSelectMore = true;
                            recommendAdapter.playOrPause(true);
                        }else if((position == 2 || position == 3) && KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode()){
                            if(isSelectMore){
                                recommendAdapter.playOrPause(false);
                                isSelectMore = false;
                            }
                        }else if((position % 2 == 0) && KeyEvent.KEYCODE_DPAD_UP == keyEvent.getKeyCode()){
                            if(!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
                                //选中推荐观看导航
                                mainFragmentActivity.setMainRecommendChecked();
                            }

                            // Only top-row cells from position 4 on reload their image. Grid
                            // position p reads list element p-2; for example, position 4 reads
                            // element 2.
                            if(curPosition > 2){
                                View childView = layoutManager.findViewByPosition(curPosition);
                                if(!ValidateUtils.isNullStr(childView)){
                                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) childView.findViewById(R.id.itemFgRecommendImgId);
                                    RecommendBean bean = recommendListBean.get(curPosition-2);
                                    if(!ValidateUtils.isNullStr(bean)){
                                        String url = bean.getImg_url();
                                        FrescoLoadImageUtils.loadWebPic(null,simpleDraweeView,url);
                                    }
                                }
                            }
                            return true;
                        }else if((position % 2 == 1) && KeyEvent.KEYCODE_DPAD_DOWN == keyEvent.getKeyCode()){
                            if(!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                                if(position == 1){
                                    int position1size = recommendAdapter.getPosition1size();
                                    if(position1size-1 != childPosition){
                                        return false;
                                    }
                                }
                                //跳转到最近播放
                                Intent recentPlayIntent = new Intent(mainFragmentActivity, RecentPlayActivity.class);
                                startActivity(recentPlayIntent);
                                mainFragmentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);

                                return true;
                            }
                        }

                    }


                    // Unhandled keys return false so the RecyclerView's default focus search moves
                    // focus.
                    return false;
                }
            });

            //设置RecyclerView Item获取焦点监听
            recommendAdapter.setOnFocusListener(new RecommendAdapter.OnFocusListener() {
                @Override
                public void onFocus(View view, int position, boolean hasFocus) {
                    curPosition = position;

                    if(hasFocus){
                        // Gaining focus in the top row marks the recommend tab as selected in the
                        // host.
                        if (position % 2 == 0){
                            if(!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
                                //选中推荐观看导航
                                mainFragmentActivity.setMainRecommendSelected();
                            }
                        }
                    }

                }
            });

        }

    }

    //精品推荐数据解析
    private void recommendParse(String res){
        // An empty response is ignored; the dialog has already been closed by the caller.
        if (!ValidateUtils.isNullStr(res)) {

            Map<String, Object> map = DataParse.getJsonHomeRecommendList(res);

            Object code = map.get("code");

            // The code must be the String "10000"; a code of any other type fails equals and takes
            // the failure branch with a "request failed" toast.
            if ("10000".equals(code)) {

                Object videoData = map.get("videoData");
                Object recommendData = map.get("recommendData");
                Object qrData = map.get("qrData");

                // Each part is replaced only when present, so a response that lacks a part keeps
                // the list from an earlier response (null before the first one).
                if (!ValidateUtils.isNullStr(videoData)){
                    videoListBean = (List<HomeVideoBean>)videoData;
                }

                if (!ValidateUtils.isNullStr(recommendData)) {
                    recommendListBean = (List<RecommendBean>) recommendData;

                }

                if (!ValidateUtils.isNullStr(qrData)){
                    qrCodeListBean = (List<QrCodeBean>)qrData;
                }

                //设置RecyclerView
                setRecyclerView();

            } else {
                if (!ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {
                    utils.showToast(mainFragmentActivity, "请求失败");
                }
                return;
            }

        }
    }

    //精品推荐item跳转逻辑：跳转到课程详情
    private void homeStartActivity(RecommendBean bean){
        // Shows a "no data" toast when the card or the host is unusable; otherwise opens the
        // course detail with the card content as course id and fixed isLogin and isVipView extras.
        if(ValidateUtils.isNullStr(bean) || ValidateUtils.isNullStr(mainFragmentActivity) || mainFragmentActivity.isFinishing()){
            utils.showToast(getActivity(),"暂无数据");
        }else{
            if(!ValidateUtils.isNullStr(bean)){
                Intent intent = new Intent();
                intent.setClass(getActivity(),CourseDetailActivity.class);
                intent.putExtra("courseId",bean.getContent());
                intent.putExtra("isLogin", false);
                intent.putExtra("isVipView", true);
                startActivity(intent);
            }
        }

    }
    //精品推荐item跳转逻辑：专题
    private void themeStartActivity(RecommendBean bean){
        // Unlike the course and web handlers, this one does nothing when the guard fails, without
        // a toast.
        if(!ValidateUtils.isNullStr(bean) && !ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){
            Intent intent = new Intent();
            intent.setClass(getActivity(),ThemeActivity.class);
            intent.putExtra("themeId",bean.getContent());
            startActivity(intent);

        }
    }
    //精品推荐item跳转逻辑：机构
    private void siteStartActivity(RecommendBean bean){
        if(!ValidateUtils.isNullStr(bean) && !ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){

            Intent intent = new Intent();
            intent.setClass(getActivity(),OrganActivity.class);
            // The card content is sent as the organ id, together with the organ name.
            intent.putExtra("organId",bean.getContent());
            intent.putExtra("organName",bean.getOrganName());
            startActivity(intent);
        }
    }
    //精品推荐item跳转逻辑：网页
    private void webStartActivity(RecommendBean bean){
        if(ValidateUtils.isNullStr(bean) || ValidateUtils.isNullStr(mainFragmentActivity) || mainFragmentActivity.isFinishing()){
            utils.showToast(getActivity(),"暂无数据");
        }else{

            Intent intent = new Intent();
            intent.setClass(getActivity(),WebViewActivity.class);
            // The card content itself is used as the page url.
            intent.putExtra("url",bean.getContent());
            startActivity(intent);

        }
    }

    //精品推荐item跳转逻辑：收到推荐
    private void PersonalRecommendStartActivity(RecommendBean bean){
        if(ValidateUtils.isNullStr(bean) || ValidateUtils.isNullStr(mainFragmentActivity) || mainFragmentActivity.isFinishing()){
            utils.showToast(getActivity(),"暂无数据");
        }else{

            Intent intent = new Intent();
            // Sends the card's title and content to the personal recommendation screen.
            intent.setClass(mainFragmentActivity,PersonalRecommendActivity.class);
            intent.putExtra("title",bean.getTitle());
            intent.putExtra("content",bean.getContent());
            startActivity(intent);

        }
    }

    //精品推荐item跳转逻辑：资讯活动
    private void newsAndActiveStartActivity(RecommendBean bean){
        if(!ValidateUtils.isNullStr(bean) && !ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()){

            // The card content is the activity id. The detail is fetched first, and the screen to
            // open is chosen in newsActiveDetailParse.
            String id = bean.getContent();

            progressDialog = utils.showProgressDialog(progressDialog, "正在加载...", getActivity());

            Map<String,String> map = new HashMap<>();
            map.put("id",id);

            // The NEWS_ACTIVE_DETAIL flag routes this response to newsActiveDetailParse through
            // the shared callback.
            NetRequest.okhttpFormPost(mResponseBack, "http://api.service.example/getActivityInfo",map,NEWS_ACTIVE_DETAIL,getActivity());
        }
    }

    //资讯活动详情数据解析
    private void newsActiveDetailParse(String res){
        if(!ValidateUtils.isNullStr(res)){
            Map<String,Object> map = DataParse.getJsonNoList(res,NewsActiveBean.class);
            Object code = map.get("code");
            // A non-"10000" code or missing data does nothing, with no toast.
            if("10000".equals(code)){
                Object data = map.get("data");
                if(!ValidateUtils.isNullStr(data)){
                    NewsActiveBean bean = (NewsActiveBean)data;

                    if(!ValidateUtils.isNullStr(bean)){
                        int type = bean.getType();

                        // Type 1 opens the native detail screen by id, type 2 opens the web screen
                        // at one_url, and any other type does nothing.
                        if(type == 1){ //原生
                            String id = bean.getId();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NewsActiveDetailActivity.class);
                            intent.putExtra("id",id);
                            startActivity(intent);

                        }else if (type == 2){ //h5页面
                            String oneUrl = bean.getOne_url();

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NewsActiveWebActivity.class);
                            intent.putExtra("url",oneUrl);
                            startActivity(intent);
                        }
                    }


                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Message 4 arrives after 600 ms and resumes the video only if this fragment is still the
        // host's current fragment and autoplay is not turned off.
        handler.sendEmptyMessageDelayed(4,600);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page pauses the video and clears the global play flag through
        // playCourseware.
        playCourseware(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending focus retries and delayed messages so none of them runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /*
     * 如果是Pause状态 ，传入的参数为true,则代表Pause状态
     * 如果是开始播放 ，传入的参数为false,则代表播放状态
     */
    public void playCourseware(boolean isPause) {
        // The global flag is updated even when no adapter exists yet.
        OtherConstant.isStartPlay = !isPause;
        if (recommendAdapter != null) {
            recommendAdapter.playOrPause(isPause);
        }
    }

    /**
     * 弹出全屏播放/自动播放设置框
     */
    private void popupVideoPlaySettingDialog() {
        // The video is paused while the dialog is open; the back key or the autoplay button
        // decides whether it resumes.
        playCourseware(true);
        View view = LayoutInflater.from(mainFragmentActivity).inflate(R.layout.dialog_video_play, null);
        Button btnFullscreen = (Button) view.findViewById(R.id.dialogFullscreenBtnId);
        Button btnAutoplay = (Button) view.findViewById(R.id.dialogAutoplayBtnId);
        // A true "isManualPlay" means autoplay is off; the button's text and icon are chosen from
        // it.
        boolean isNoAutoPlaying = SharedData.readBoolean(mainFragmentActivity, "isManualPlay");
        if (isNoAutoPlaying) {
            btnAutoplay.setText(getString(R.string.autoplay_on));
            btnAutoplay.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_autoplay_on, 0, 0);
        } else {
            btnAutoplay.setText(getString(R.string.autoplay_off));
            btnAutoplay.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_autoplay_off, 0, 0);
        }
        btnAutoplay.setCompoundDrawablePadding(-18);
        final Dialog dialog = new Dialog(mainFragmentActivity, R.style.DialogTheme);
        final String uid = MyUserUtil.getInstance().getUid(mainFragmentActivity);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialogFullscreenBtnId:
                        if (dialog != null && !ValidateUtils.isNullStr(mainFragmentActivity) && !mainFragmentActivity.isFinishing()) {

                            // Fullscreen always uses the first video. With no videos the dialog
                            // just closes without starting the player.
                            if (videoListBean != null && !videoListBean.isEmpty()) {
                                HomeVideoBean homeVideoBean = videoListBean.get(0);
                                // The setting sent to the server joins the courseware id and the
                                // title with ", ".
                                String fullscreen = homeVideoBean.getCourseware_id() + ", " + homeVideoBean.getTitle();
                                RequestData.playSettings(uid, null, fullscreen, mainFragmentActivity, null, 0);
                                isFullscreenPlay = true;
                                Intent intent = new Intent();
                                intent.setClass(mainFragmentActivity,CoursePlayActivity.class);
                                intent.putExtra("videoUrl",homeVideoBean.getFhd_url());
                                intent.putExtra("videoSdUrl",homeVideoBean.getHd_url());
                                intent.putExtra("videoLdUrl",homeVideoBean.getSd_url());
                                intent.putExtra("videoId", homeVideoBean.getCourseware_id());
                                intent.putExtra("fragment",2);
                                // 全屏播放时将当前视频播放的点传给CoursePlayActivity
                                if(!ValidateUtils.isNullStr(recommendAdapter)){
                                    // The current playback point is passed on so the full-screen
                                    // player can continue from where the grid's video stopped.
                                    int point = recommendAdapter.getVideoCurPosition();
                                    intent.putExtra("timePoint",point);
                                }
                                // 视频的名称
                                intent.putExtra("VIDEO_NAME",homeVideoBean.getTitle());
                                intent.putExtra("activityName","RecommendFragment");
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                        break;
                    case R.id.dialogAutoplayBtnId:
                        if(dialog != null){
                            if (mainFragmentActivity != null && !mainFragmentActivity.isFinishing()) {
                                // Records that the user has made an autoplay choice, apart from
                                // the choice itself.
                                SharedData.addBoolean(mainFragmentActivity, "manualPlayBeenSet", true);
                                boolean isPlaying = SharedData.readBoolean(mainFragmentActivity, "isManualPlay");
                                // Toggles the setting. Turning autoplay on stores false, sends
                                // "true" and resumes playback; turning it off stores true, sends
                                // "false" and keeps the video paused.
                                if (isPlaying) {
                                    SharedData.addBoolean(mainFragmentActivity, "isManualPlay", false);
                                    RequestData.playSettings(uid, "true", null, mainFragmentActivity, null, 0);

                                    playCourseware(false);
                                } else {
                                    SharedData.addBoolean(mainFragmentActivity, "isManualPlay", true);
                                    RequestData.playSettings(uid, "false", null, mainFragmentActivity, null, 0);
                                    playCourseware(true);
                                }
                            }
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };
        // Back closes the dialog and resumes the video that the dialog paused, unless autoplay is
        // off. Other keys are not consumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            boolean isPause = SharedData.readBoolean(mainFragmentActivity, "isManualPlay");
                            if (!isPause) {
                                playCourseware(false);
                            }
                            dialog.dismiss();
                            return true;
                    }
                }
                return false;
            }
        });
        btnFullscreen.setOnClickListener(clickListener);
        btnAutoplay.setOnClickListener(clickListener);
        // The dialog is shown only while the host is alive, then sized to the screen width and
        // height through DialogManager.
        if (mainFragmentActivity != null && !mainFragmentActivity.isFinishing()) {
            dialog.setContentView(view);
            dialog.show();
            int screenWidth = ScreenUtils.getInstance().getScreenWidth(mainFragmentActivity);
            int screenHeight = ScreenUtils.getInstance().getScreenHeight(mainFragmentActivity);
            DialogManager.getInstance().setDialogScreen(mainFragmentActivity, dialog, screenWidth, screenHeight);
        }
    }


    //手动处理handler
    public final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Restores focus to curPosition. Positions 0 and 1 are handed to RECOMMEND_WHAT,
                // which focuses the video.
                case NEWS_ACTIVE_DETAIL:{
                    if(curPosition != 0 && curPosition != 1){
                        // Cells beyond position 5 are focused without touching playback; positions
                        // 2 to 5 first resume the video unless autoplay is off.
                        if(curPosition > 5){
                            View childView = layoutManager.findViewByPosition(curPosition);
                            if(!ValidateUtils.isNullStr(childView)){
                                SimpleDraweeView imgView = (SimpleDraweeView) childView.findViewById(R.id.itemFgRecommendImgId);

                                imgView.requestFocus();

                            }else{
                                // The cell may not be laid out yet, so the message is sent again
                                // every 100 ms until findViewByPosition returns a view.
                                handler.sendEmptyMessageDelayed(NEWS_ACTIVE_DETAIL,100);
                            }
                        }else{
                            boolean isNoAutoPlaying = SharedData.readBoolean(mainFragmentActivity, "isManualPlay");
                            if(!isNoAutoPlaying){
                                playCourseware(false);
                            }

                            View childView = layoutManager.findViewByPosition(curPosition);
                            if(!ValidateUtils.isNullStr(childView)){
                                SimpleDraweeView imgView = (SimpleDraweeView) childView.findViewById(R.id.itemFgRecommendImgId);

                                imgView.requestFocus();

                            }else{
                                handler.sendEmptyMessageDelayed(NEWS_ACTIVE_DETAIL,100);
                            }
                        }

                    }else{
                        handler.sendEmptyMessage(RECOMMEND_WHAT);
                    }


                    break;
                }
                case RECOMMEND_WHAT:{
                    // Beyond position 5 the saved cell gets focus. For any lower curPosition, even
                    // 2 to 5, focus goes to the video view at position 0 and playback resumes
                    // unless autoplay is off.
                    if(curPosition > 5){
                        View childView = layoutManager.findViewByPosition(curPosition);

                        if(!ValidateUtils.isNullStr(childView)){
                            SimpleDraweeView imgView = (SimpleDraweeView) childView.findViewById(R.id.itemFgRecommendImgId);

                            imgView.requestFocus();
                        }else{
                            handler.sendEmptyMessageDelayed(RECOMMEND_WHAT,100);
                        }

                    }else{
                        boolean isNoAutoPlaying = SharedData.readBoolean(mainFragmentActivity, "isManualPlay");
                        if(!isNoAutoPlaying){
                            playCourseware(false);
                        }

                        View childView = layoutManager.findViewByPosition(0);

                        if(!ValidateUtils.isNullStr(childView)){
                            VideoView videoView = (VideoView) childView.findViewById(R.id.recommendVideoViewId);
                            videoView.requestFocus();

                        }else{
                            // The video cell may not exist yet; the message is retried every 100
                            // ms until it does.
                            handler.sendEmptyMessageDelayed(RECOMMEND_WHAT,100);
                        }


                    }

                    break;
                }
                case REFRESH_RECOMMEND_WHAT:{
                    // Repeats the request; a successful response builds a new adapter through
                    // setRecyclerView.
                    requestNewsAndActive();
                    break;
                }
                case 4:{  //切换到当前页面
                    // Stops early unless the host's current fragment is this type of fragment, so
                    // a delayed message does not restart the video behind another page.
                    if(!ValidateUtils.isNullStr(mainFragmentActivity) && !ValidateUtils.isNullStr(mainFragmentActivity.currentFragment) && mainFragmentActivity.currentFragment instanceof RecommendFragment){
                    }else{
                        return;
                    }

                    boolean isNoAutoPlaying = SharedData.readBoolean(mainFragmentActivity, "isManualPlay");
                    if(!isNoAutoPlaying){
                        playCourseware(false);
                    }
                    break;
                }
            }
        }
    };


}
