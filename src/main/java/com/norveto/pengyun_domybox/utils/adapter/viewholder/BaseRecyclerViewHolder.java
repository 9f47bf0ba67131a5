/*
 * Holds the shared set of item views that the recommend, QR-code and subject view holders fill
 * from their own layouts; each subclass looks up only the fields its layout has, so the rest stay
 * null and callers must use the fields that match the holder type.
 */
package com.norveto.pengyun_domybox.utils.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 碎片管理Viewholder控件的基类
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder{
    public RelativeLayout itemFgRecommendRl;//视频播放背景容器
    public SimpleDraweeView itemFgRecommendImg;//视频播放背景图片
    public TextView itemFgRecommentTitleTxt;//标题
    public VideoView recommendVideoView;//视频
    public ImageView recommendVideoViewStartImg;//视频播放提示图片
    public Button recommendWXACGroup;//微信小程序微信群
    public Button recommendWXPublicNumber;//微信公众号
    public Button recommendApp;//App
    public SimpleDraweeView recommendZXingCode;//二维码

    public BaseRecyclerViewHolder(View itemView){
        super(itemView);
    }
}
