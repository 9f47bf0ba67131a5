/*
 * Binds a recommend list item made of a cover image, a title, a video view and a start hint image,
 * and relays clicks and key presses on the cover and the video to listeners the adapter sets
 * later. playOrPauseVideo switches the item between a cover state and a playing state, based on a
 * saved manual-play flag and on whether a video URL is given. getPlayPosition reads back the
 * current position so the caller can pass it as seekTo on a later call. The wrappers read the
 * listener fields when an event arrives, so listeners may be set at any time after construction.
 */
package com.norveto.pengyun_domybox.utils.adapter.viewholder;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

/**
 * 碎片管理RecyclerView的Viewholder控件
 */
public class RecommendViewHolder extends BaseRecyclerViewHolder{

    private OnItemViewClickListener mOnItemViewClickListener;//图片或者视频点击监听
    private OnKeyListener mOnKeyListener;//控件按键监听

    public RecommendViewHolder(View itemView){
        super(itemView);
        itemFgRecommendRl = (RelativeLayout)itemView.findViewById(R.id.itemFgRecommendRlId);
        itemFgRecommendImg = (SimpleDraweeView)itemView.findViewById(R.id.itemFgRecommendImgId);
        itemFgRecommentTitleTxt = (TextView)itemView.findViewById(R.id.itemFgRecommentTitleTxtId);
        recommendVideoView = (VideoView) itemView.findViewById(R.id.recommendVideoViewId);
        recommendVideoViewStartImg = (ImageView)itemView.findViewById(R.id.recommendVideoViewStartImgId);
        // Each click wrapper reads mOnItemViewClickListener at click time, so a listener set after
        // binding still gets the event; with none set the click is dropped.
        itemFgRecommendImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ValidateUtils.isNullStr(mOnItemViewClickListener)){
                    mOnItemViewClickListener.onItemViewClick(v);
                }
            }
        });
        recommendVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ValidateUtils.isNullStr(mOnItemViewClickListener)){
                    mOnItemViewClickListener.onItemViewClick(v);
                }
            }
        });

        itemFgRecommendImg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // With no listener this returns false, leaving the key unconsumed so default
                // handling such as focus movement still runs.
                return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onkey(view, keyCode, keyEvent) : false;
            }
        });
        recommendVideoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onkey(view, keyCode, keyEvent) : false;
            }
        });
    }

    /**
     * 触发播放或停止
     * @param context
     * @param videoUrl
     * @param imgUrl
     * @param seekTo
     */
    public void playOrPauseVideo(final Context context, final String videoUrl, String imgUrl, final int seekTo) {
        if(!ValidateUtils.isNullStr(context)
				&& !ValidateUtils.isNullStr(recommendVideoView)
				&& !ValidateUtils.isNullStr(recommendVideoViewStartImg)
				&& !ValidateUtils.isNullStr(itemFgRecommendImg)){
			// The flag is read once per call and captured as final, so the prepared callback later
			// sees the value from this call, not a later change.
			final boolean isManualPlay = SharedData.readBoolean(context, "isManualPlay");
			// Cover state is taken when manual play is saved or when ValidateUtils.isNullStr
			// reports videoUrl empty; the video is paused rather than released.
			if(isManualPlay || ValidateUtils.isNullStr(videoUrl)){
				recommendVideoView.pause();
                String tagUrl = (String)itemFgRecommendImg.getTag();
				// The cover is reloaded only if the image has no tag or its tag equals imgUrl, so
				// a cover tagged with another URL is left as it is; an empty imgUrl loads the
				// bundled default picture instead.
				if(ValidateUtils.isNullStr(tagUrl) || tagUrl.equals(imgUrl)) {
                    if(!ValidateUtils.isNullStr(imgUrl)){
                        FrescoLoadImageUtils.loadWebPic(null, itemFgRecommendImg, imgUrl);
                    } else {
                        FrescoLoadImageUtils.loadResPic(context, itemFgRecommendImg, R.mipmap.recommend_fg_def);
                    }
                }
				recommendVideoViewStartImg.setVisibility(View.VISIBLE);
				itemFgRecommendImg.setVisibility(View.VISIBLE);
			} else {
				// Play state sets the path and hides the cover and hint at once, while the actual
				// start waits for the prepared callback below.
				recommendVideoView.setVideoPath(videoUrl);
				recommendVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(final MediaPlayer mp) {
                        Log.d("XRG", "------------------onPrepared___" + isManualPlay);
                        // This branch runs only when isManualPlay is false, so
                        // OtherConstant.isStartPlay as read at prepare time decides whether
                        // playback starts.
                        if(OtherConstant.isStartPlay && !isManualPlay){
                            mp.seekTo(seekTo);
                            // start is deferred until the seek completes so playback begins at
                            // seekTo, in milliseconds, rather than at the beginning; with seekTo 0
                            // it plays from the start and then loops.
                            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mediaPlayer) {
                                    mp.start();
                                }
                            });
                            mp.setLooping(true);
                        }
					}
				});
                recommendVideoViewStartImg.setVisibility(View.INVISIBLE);
				itemFgRecommendImg.setVisibility(View.INVISIBLE);
			}
		}
    }

    /**
     * 获取视频播放时间
     * @return
     */
    public int getPlayPosition() {
        // Returns 0 when the video view is missing, which as a later seekTo value plays from the
        // beginning.
        int curPosition = 0;
        if(!ValidateUtils.isNullStr(recommendVideoView)){
            curPosition = recommendVideoView.getCurrentPosition();
        }
        return curPosition;
    }

    /**
     * 点击事件监听回调
     */
    public interface OnItemViewClickListener {
        void onItemViewClick(View view);
    }

    public void setOnItemViewClickListener(RecommendViewHolder.OnItemViewClickListener onItemViewClickListener) {
        mOnItemViewClickListener = onItemViewClickListener;
    }

    public interface OnKeyListener {
        boolean onkey(View view, int keyCode, KeyEvent keyEvent);
    }

    public void setOnKeyListener(OnKeyListener onKeyListener){
        mOnKeyListener = onKeyListener;
    }
}
