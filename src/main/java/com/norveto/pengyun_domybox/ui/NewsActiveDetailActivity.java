/*
 * Shows the images of one news item, one at a time. The id taken from the intent is posted to the
 * detail endpoint. The single parsed NewsActiveBean supplies up to five non-empty image URLs,
 * which are collected into imgList, and the first is loaded with Fresco. D-pad up and down move
 * curImgListPosition through imgList and load that image. They also swap two animated arrows: a
 * bouncing down arrow while later images remain, and an up arrow once the last image is reached.
 */
package com.norveto.pengyun_domybox.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewsActiveBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */

public class NewsActiveDetailActivity extends BaseActivity {
    private final String TAG = NewsActiveDetailActivity.class.getSimpleName();
    private NewsActiveDetailActivity mMain = NewsActiveDetailActivity.this;
    private CustomProgressDialog progressDialog;
    private final int NEWS_ACTIVE_DETAIL = 1;
    private String id;
    private NewsActiveBean bean;
    /**
     * Image URLs in the bean's one-to-five order; curImgListPosition indexes into it.
     */
    private List<String> imgList = new ArrayList<>();
    private int curImgListPosition = 0;
    private SimpleDraweeView newsDetailImg;
    private ImageView newsDetailBefore1, newsDetailNext1;
    private TranslateAnimation downArrowAnimation, upArrowAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_active_detail);

        init();
        setContent();
    }

    @Override
    protected void getIntentParams() {
        // setContent posts this id, so it must be set before setContent runs.
        id = getIntent().getStringExtra("id");
    }

    public void init() {
        newsDetailImg = (SimpleDraweeView) findViewById(R.id.newsDetailImgId);
        newsDetailBefore1 = (ImageView) findViewById(R.id.newsDetailBefore1Id);
        newsDetailNext1 = (ImageView) findViewById(R.id.newsDetailNext1Id);
    }

    protected void setContent() {
        progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);

        Map<String, String> map = new HashMap<>();
        Log.e(TAG, "start request NewsActiveDetail");
        map.put("id", id);
        NetRequest.okhttpFormPost(mResponseBack, "http://api.example/getActivityInfo", map, NEWS_ACTIVE_DETAIL, mMain);
    }

    public void setListener() {

    }

    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            // The dialog is closed before checking the request code, so any successful reply
            // dismisses it.
            progressDialog = util.closeProgressDialog(progressDialog);
            switch (what) {
                case NEWS_ACTIVE_DETAIL:
                    Log.i(TAG, "消息活动详情—————" + what + "__" + response);
                    newsActiveDetailParse(response);
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {
            progressDialog = util.closeProgressDialog(progressDialog);
            Log.e(TAG, "消息活动详情请求错误——————————" + what + "____" + object.toString());

        }
    };

    private void newsActiveDetailParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            Map<String, Object> map = DataParse.getJsonNoList(res, NewsActiveBean.class);
            final String code = (String) map.get("code");
            if ("10000".equals(code)) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    imgList.retainAll(imgList);
                    bean = (NewsActiveBean) data;

                    // Empty URL fields are skipped, so indices stay dense. For example, only
                    // one_url and three_url set gives [one, three], two images, and a visible next
                    // arrow.
                    String url = bean.getOne_url();
                    if (!ValidateUtils.isNullStr(url)) {
                        imgList.add(url);
                    }
                    url = bean.getTwo_url();
                    if (!ValidateUtils.isNullStr(url)) {
                        imgList.add(url);
                    }
                    url = bean.getThree_url();
                    if (!ValidateUtils.isNullStr(url)) {
                        imgList.add(url);
                    }
                    url = bean.getFour_url();
                    if (!ValidateUtils.isNullStr(url)) {
                        imgList.add(url);
                    }
                    url = bean.getFive_url();
                    if (!ValidateUtils.isNullStr(url)) {
                        imgList.add(url);
                    }
                    //加载第一个
                    if (!ValidateUtils.isNullStr(imgList) && imgList.size() > 0) {
                        // A single image needs no next arrow; two or more show it and start its
                        // bounce. The up arrow is left as the layout set it.
                        if (imgList.size() < 2) {
                            newsDetailNext1.setVisibility(View.GONE);
                        } else {
                            newsDetailNext1.setVisibility(View.VISIBLE);
                            initDownArrow(newsDetailNext1);
                        }
                        curImgListPosition = 0;
                        FrescoLoadImageUtils.loadWebPic(mMain, newsDetailImg, imgList.get(0));
                    } else {
                        newsDetailNext1.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // At the first image the key is consumed and nothing changes.
                if (curImgListPosition != 0) {
                    curImgListPosition--;
                    Log.e(TAG, "准备进入向上事件___position----" + curImgListPosition);
                    if (!ValidateUtils.isNullStr(imgList) && imgList.size() > curImgListPosition && curImgListPosition >= 0) {
                        Log.e(TAG, "进入向上事件___position----" + curImgListPosition);
                        // Any step back means a later image exists, so the down arrow returns and
                        // the up arrow is hidden. For example, with three images, going from 2 to
                        // 1 shows the down arrow.
                        newsDetailNext1.setVisibility(View.VISIBLE);
                        newsDetailBefore1.setAnimation(null);
                        newsDetailBefore1.setVisibility(View.GONE);
                        initDownArrow(newsDetailNext1);
                        FrescoLoadImageUtils.loadWebPic(mMain, newsDetailImg, imgList.get(curImgListPosition));
                    }
                } else {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Also covers an empty imgList: size - 1 is -1, and position 0 >= -1 consumes the
                // key.
                if (!ValidateUtils.isNullStr(imgList) && curImgListPosition >= imgList.size() - 1) {
                    return true;
                } else {
                    curImgListPosition++;
                    Log.e(TAG, "准备进入向下事件___position----" + curImgListPosition);
                    if (!ValidateUtils.isNullStr(imgList) && imgList.size() > curImgListPosition) {
                        Log.e(TAG, "进入向下事件___position----" + curImgListPosition);
                        FrescoLoadImageUtils.loadWebPic(mMain, newsDetailImg, imgList.get(curImgListPosition));
                    }
                    // On reaching the last index the arrows swap. With three images, moving 0 to 1
                    // leaves them alone, and moving 1 to 2 hides the down arrow and shows the
                    // bouncing up arrow.
                    if (!ValidateUtils.isNullStr(imgList) && curImgListPosition >= imgList.size() - 1) {//说明已经到达结尾位置
                        newsDetailNext1.setAnimation(null);
                        newsDetailNext1.setVisibility(View.GONE);
                        initUpArrow(newsDetailBefore1);
                        newsDetailBefore1.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
        // Handled up and down keys still reach the superclass.
        return super.onKeyDown(keyCode, event);
    }

    private void initDownArrow(ImageView img) {
        // The animation object is made once and reused. It moves the arrow from 0 to 20 pixels
        // down over one second and reverses forever, giving a bounce.
        if (ValidateUtils.isNullStr(downArrowAnimation)) {
            downArrowAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 20);
        }
        downArrowAnimation.setDuration(1000);
        downArrowAnimation.setRepeatCount(Animation.INFINITE);
        downArrowAnimation.setRepeatMode(Animation.REVERSE);
        img.setAnimation(downArrowAnimation);
    }

    private void initUpArrow(ImageView img) {
        // Same bounce as the down arrow, but moving 20 pixels up.
        if (ValidateUtils.isNullStr(upArrowAnimation)) {
            upArrowAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20);
        }
        upArrowAnimation.setDuration(1000);
        upArrowAnimation.setRepeatCount(Animation.INFINITE);
        upArrowAnimation.setRepeatMode(Animation.REVERSE);
        img.setAnimation(upArrowAnimation);

    }

}
