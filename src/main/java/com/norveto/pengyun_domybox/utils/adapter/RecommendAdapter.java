/*
 * Feeds a RecyclerView with three kinds of rows: position 0 is a video row built from the first
 * HomeVideoBean, position 1 is a QR-code row with up to three buttons taken from qrCodeDatas, and
 * each position from 2 on shows recommendDatas[position - 2]. getItemViewType picks the layout by
 * position, onCreateViewHolder inflates it, and onBindViewHolder fills it and stores the video and
 * QR holders in fields so that onFocusChange and playOrPause can reach them later. Key, click and
 * focus events go to listeners set by the caller, each tagged with the row position. playOrPause
 * does nothing until row 0 has been bound, and it keeps the paused playback position in
 * videoCurPosition between calls.
 */
package com.norveto.pengyun_domybox.utils.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.HomeVideoBean;
import com.norveto.pengyun_domybox.bean.QrCodeBean;
import com.norveto.pengyun_domybox.bean.RecommendBean;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.viewholder.BaseRecyclerViewHolder;
import com.norveto.pengyun_domybox.utils.adapter.viewholder.RecommendViewHolder;
import com.norveto.pengyun_domybox.utils.adapter.viewholder.RecommendZXingCodeViewHolder;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.imageload.FrescoLoadImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnFocusChangeListener so that the three QR buttons can share this adapter as
 * their focus listener.
 */
public class RecommendAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> implements View.OnFocusChangeListener {

    private List<RecommendBean> recommendDatas = new ArrayList<>();
    private List<HomeVideoBean> homeVideoDatas = new ArrayList<>();
    private List<QrCodeBean> qrCodeDatas = new ArrayList<>();

    private Context context;
    /**
     * Last value returned by getItemViewType.
     */
    private int viewType;
    /**
     * Layout type of the QR row; getItemViewType returns it and onCreateViewHolder matches it to
     * inflate item_fg_recommend_zxingcode.
     */
    private final int LAYOUT_ZXING_CODE = 2;
    /**
     * Layout type shared by the video row and every recommend row; onBindViewHolder tells them
     * apart by position.
     */
    private final int LAYOUT_RECOMMEND = 3;
    /**
     * Number of fixed rows (video and QR) ahead of the recommend items, so position 5 shows
     * recommendDatas.get(3) and getItemCount adds 2 to the list size.
     */
    private final int NUMBER_DEF = 2;
    private OnItemClickListener mOnItemClickListener;
    private OnKeyListener mOnKeyListener;
    private OnFocusListener mOnFocusListener;
    /**
     * Playback position saved when playOrPause pauses the video; it is read back, minus 1000 and
     * floored at 0, when playback resumes.
     */
    private int videoCurPosition;
    /**
     * Video URL and cover URL taken from the first HomeVideoBean at bind time and reused by
     * playOrPause to restart playback.
     */
    private String videoUrl;
    private String videoImgUrl;
    /**
     * Set to 1, 2 or 3 in onBindViewHolder from the QR list size; a bind with no entries leaves
     * the old value in place.
     */
    private int position1size = -1;  //显示的二维码按钮个数，未绑定时为-1

    /**
     * Holders for row 1 and row 0, saved during binding; onFocusChange uses mQrCodeHolder and
     * playOrPause uses mRecommendHolder.
     */
    private BaseRecyclerViewHolder mQrCodeHolder;
    private BaseRecyclerViewHolder mRecommendHolder;

    public int getVideoCurPosition() {
        return videoCurPosition;
    }

    public int getPosition1size() {
        return position1size;
    }

    public void setPosition1size(int position1size) {
        this.position1size = position1size;
    }

    /**
     * Keeps the caller's list references as given, so the later clear and addAll calls in
     * resetDatas and addDatas change those same lists.
     */
    public RecommendAdapter(Context context, List<RecommendBean> recommendDatas,  List<HomeVideoBean> homeVideoDatas, List<QrCodeBean> qrCodeDatas) {
        this.context = context;
        this.recommendDatas = recommendDatas;
        this.homeVideoDatas = homeVideoDatas;
        this.qrCodeDatas = qrCodeDatas;
    }


    /**
     * Clears the list and then copies in the new items; a null argument empties the list without
     * calling notifyDataSetChanged.
     */
    public void resetDatas(List<RecommendBean> datas) {

        if (recommendDatas != null) {
            recommendDatas.clear();
        } else {
            recommendDatas = new ArrayList<>();
        }

        if (datas != null) {
            recommendDatas.addAll(datas);

            notifyDataSetChanged(); ///////////////////////////////数据改变，刷新。
        }

    }

    /**
     * Inserts at a list index, not an adapter position: list index 0 is shown at adapter position
     * 2. ArrayList.addAll(int, ...) throws when position is below 0 or above the current size.
     */
    public void addDatas(int position, List<RecommendBean> datas) {

        if (recommendDatas == null) {
            recommendDatas = new ArrayList<>();
        }

        if (datas != null) {
            recommendDatas.addAll(position, datas);

            notifyDataSetChanged(); ///////////////////////////////数据改变，刷新。
        }

    }

    public void addDatas(List<RecommendBean> datas) {

        if (recommendDatas == null) {
            recommendDatas = new ArrayList<>();
        }

        if (datas != null) {
            recommendDatas.addAll(datas);

            notifyDataSetChanged(); ///////////////////////////////数据改变，刷新。
        }

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RecommendBean> getDatas() {
        return recommendDatas;
    }


    @Override
    public int getItemViewType(int position) {

        // Only position 1 gets the QR layout; position 0 and all positions from 2 on share
        // LAYOUT_RECOMMEND.
        switch (position) {
            case 1:
                // The result is also stored in the viewType field; onBindViewHolder reads the
                // holder's own type instead, since other positions may be asked for in between.
                viewType = LAYOUT_ZXING_CODE;
                break;
            default:
                viewType = LAYOUT_RECOMMEND;
                break;
        }

        return viewType;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        BaseRecyclerViewHolder holder = null;

        if (viewType == LAYOUT_ZXING_CODE) {

            View itemView = inflater.inflate(R.layout.item_fg_recommend_zxingcode, parent, false);

            holder = new RecommendZXingCodeViewHolder(itemView);

        } else if (viewType == LAYOUT_RECOMMEND) {

            if (ValidateUtils.isNullStr(context)) {
                return holder;
            }

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_fg_recommend, parent, false);

            holder = new RecommendViewHolder(itemView);

            // Recommend holders are marked not recyclable, so RecyclerView does not hand a bound
            // holder on to another position; this keeps the holder saved in mRecommendHolder tied
            // to row 0.
            holder.setIsRecyclable(false);

        }



        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {

        Log.e("XRG", "onBindViewHolder");
        // The holder's own type picks the branch; the QR row is always position 1.
        if (holder.getItemViewType() == LAYOUT_ZXING_CODE && position == 1) {

            // Saved so that onFocusChange can later load the focused button's QR image into this
            // row.
            mQrCodeHolder = holder;
            // Entry 0 sets both the button text and the shared QR image, while entries 1 and 2 set
            // only text (drawee is null), so the image first shows entry 0. setZXingCode returns
            // early for an index the list does not have.
            setZXingCode(0, holder.recommendWXACGroup, holder.recommendZXingCode);
            setZXingCode(1, holder.recommendWXPublicNumber, null);
            setZXingCode(2, holder.recommendApp, null);

            if (!ValidateUtils.isNullStr(qrCodeDatas)) {

                int size = qrCodeDatas.size();

                // Shows one button per entry, up to three: with 5 entries all three show and
                // position1size becomes 3, and with 2 entries the app button is hidden and
                // position1size becomes 2. With 0 entries all buttons are hidden and position1size
                // keeps its old value.
                if (size > 2) {

                    setPosition1size(3);
                    holder.recommendWXACGroup.setVisibility(View.VISIBLE);
                    holder.recommendWXPublicNumber.setVisibility(View.VISIBLE);
                    holder.recommendApp.setVisibility(View.VISIBLE);

                } else if (size == 2) {
                    setPosition1size(2);
                    holder.recommendWXACGroup.setVisibility(View.VISIBLE);
                    holder.recommendWXPublicNumber.setVisibility(View.VISIBLE);
                    holder.recommendApp.setVisibility(View.INVISIBLE);
                } else if (size == 1) {
                    setPosition1size(1);
                    holder.recommendWXACGroup.setVisibility(View.VISIBLE);
                    holder.recommendApp.setVisibility(View.INVISIBLE);
                    holder.recommendWXPublicNumber.setVisibility(View.INVISIBLE);
                } else {
                    holder.recommendWXACGroup.setVisibility(View.INVISIBLE);
                    holder.recommendWXPublicNumber.setVisibility(View.INVISIBLE);
                    holder.recommendApp.setVisibility(View.INVISIBLE);
                }
            }




            // All three buttons send focus changes to this adapter's onFocusChange, which swaps
            // the QR image.
            holder.recommendWXACGroup.setOnFocusChangeListener(this);
            holder.recommendWXPublicNumber.setOnFocusChangeListener(this);
            holder.recommendApp.setOnFocusChangeListener(this);

            if (holder instanceof RecommendZXingCodeViewHolder) {

                if (!ValidateUtils.isNullStr(qrCodeDatas)) {

                    // The last argument tells the caller which button got the key: 0 for the group
                    // button, 1 for the public-number button and 2 for the app button. The row
                    // position is passed in place of the key code.
                    holder.recommendApp.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onKey(v, position, event, 2) : false;
                        }
                    });
                    holder.recommendWXPublicNumber.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onKey(v, position, event, 1) : false;
                        }
                    });
                    holder.recommendWXACGroup.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onKey(v, position, event, 0) : false;
                        }
                    });


                }

            }


        } else if (holder.getItemViewType() == LAYOUT_RECOMMEND){

            // Row 0 is the video row: it shows the video view and start icon and hides the picture
            // and title.
            if (position == 0) {

                mRecommendHolder = holder;
                //视频控件显示，背景图隐藏
                holder.recommendVideoView.setVisibility(View.VISIBLE);
                holder.recommendVideoViewStartImg.setVisibility(View.VISIBLE);
                holder.itemFgRecommendImg.setVisibility(View.INVISIBLE);
                holder.itemFgRecommentTitleTxt.setVisibility(View.INVISIBLE);


                // When the video gains focus, the caller is notified and the checked edge is
                // drawn; losing focus restores the default edge.
                holder.recommendVideoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            mOnFocusListener.onFocus(v, position, hasFocus);
                            holder.itemFgRecommendRl.setBackgroundResource(R.drawable.edge_checked);
                        } else {
                            holder.itemFgRecommendRl.setBackgroundResource(R.drawable.edge_def);
                        }
                    }
                });

                // The first HomeVideoBean supplies the cover and hd URLs, which are stored in
                // fields for playOrPause; playback starts at 0.
                if (!ValidateUtils.isNullStr(homeVideoDatas) && homeVideoDatas.size() > 0) {


                    HomeVideoBean homeVideoBean = homeVideoDatas.get(0);

                    if (!ValidateUtils.isNullStr(homeVideoBean)) {

                        videoImgUrl = homeVideoBean.getImg_url();
                        videoUrl = homeVideoBean.getHd_url();
                        RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;

                        recommendViewHolder.playOrPauseVideo(context, videoUrl, videoImgUrl, 0);
                        // Records the cover URL in the same image tag that recommend rows compare
                        // against before reloading.
                        holder.itemFgRecommendImg.setTag(videoImgUrl);
                    }
                }

            } else {

                //holder下的原视频控件隐藏，背景图显示
                holder.recommendVideoView.setVisibility(View.INVISIBLE);
                holder.recommendVideoViewStartImg.setVisibility(View.INVISIBLE);
                holder.itemFgRecommendImg.setVisibility(View.VISIBLE);
                holder.itemFgRecommentTitleTxt.setVisibility(View.VISIBLE);

                // Shifts past the two fixed rows, so position 2 reads index 0.
                RecommendBean recommendBean = recommendDatas.get(position - NUMBER_DEF);


                if (!ValidateUtils.isNullStr(recommendBean)) {
                    String url = recommendBean.getImg_url();
                    // The tag holds the URL that was last loaded into this image. The tag is
                    // updated first, and the old value is kept in a local so that the image is
                    // reloaded only when the URL is new.
                    String tag = (String) holder.itemFgRecommendImg.getTag();

                    holder.itemFgRecommendImg.setTag(url);

                    if (ValidateUtils.isNullStr(tag) || !(tag.equals(url))) {

                        if (!ValidateUtils.isNullStr(url)) {
                            Log.i("XRG", "position----" + position + "____url____" + url);
                            FrescoLoadImageUtils.loadWebPic(null, holder.itemFgRecommendImg, url);
                        } else {
                            // An empty URL loads the default recommend picture from resources.
                            FrescoLoadImageUtils.loadResPic(context, holder.itemFgRecommendImg, R.mipmap.recommend_fg_def);
                        }

                    }

                    String title = recommendBean.getTitle();
                    Log.i("XRG", "title----" + title);
                    // An empty title leaves whatever text the view already had.
                    if (!ValidateUtils.isNullStr(title)) {

                        holder.itemFgRecommentTitleTxt.setText(title);
                        holder.itemFgRecommentTitleTxt.setVisibility(View.VISIBLE);
                    }

                }

                // Makes the picture focusable, including in touch mode, so that D-pad focus can
                // land on it and the focus listener below fires.
                holder.itemFgRecommendImg.setFocusable(true);
                holder.itemFgRecommendImg.setFocusableInTouchMode(true);

                holder.itemFgRecommendImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {

                            mOnFocusListener.onFocus(v, position, hasFocus);
                            holder.itemFgRecommendRl.setBackgroundResource(R.drawable.edge_checked);
                        } else {
                            holder.itemFgRecommendRl.setBackgroundResource(R.drawable.edge_def);
                        }
                    }
                });


            }



            // Click and key listeners are attached to the video row and to recommend rows.
            // itemData stays null for row 0 because its position is below NUMBER_DEF, so a click
            // on the video row reports a null item.
            if (holder instanceof RecommendViewHolder) {

                RecommendBean curItemData = null;
                if (position >= NUMBER_DEF) {
                    curItemData = recommendDatas.get(position - NUMBER_DEF);
                }
                RecommendBean itemData = curItemData;

                ((RecommendViewHolder) holder).setOnItemViewClickListener(
                        new RecommendViewHolder.OnItemViewClickListener() {
                            @Override
                            public void onItemViewClick(View itemView) {

                                if (!ValidateUtils.isNullStr(mOnItemClickListener)) {
                                    mOnItemClickListener.onItemClick(itemView, position, recommendDatas, itemData);
                                }
                            }
                        }
                );

                ((RecommendViewHolder) holder).setOnKeyListener(new RecommendViewHolder.OnKeyListener() {
                    @Override
                    public boolean onkey(View itemView, int keyCode, KeyEvent event) {
                        // Recommend rows pass -1 as the last argument, which keeps them apart from
                        // the QR buttons' 0 to 2.
                        return !ValidateUtils.isNullStr(mOnKeyListener) ? mOnKeyListener.onKey(itemView, position, event, -1) : false;
                        }
                });



        }}


    }

    @Override
    public int getItemCount() {
        // The item count is the list size plus the two fixed rows: 4 items give 6 rows, and an
        // empty or null list still gives 2.
        return !ValidateUtils.isNullStr(recommendDatas) ? recommendDatas.size() + NUMBER_DEF : NUMBER_DEF;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        // Matches the three QR button ids; a focused button loads its own entry's image into the
        // shared QR view. Losing focus does nothing, so the last focused entry's image stays
        // shown.
        switch (v.getId()) {

            case R.id.recommendWXACGroupId:
                if (hasFocus) {
                    setZXingCode(0, mQrCodeHolder.recommendWXACGroup, mQrCodeHolder.recommendZXingCode);
                }
                break;
            case R.id.recommendWXPublicNumberId:
                if (hasFocus) {
                    setZXingCode(1, mQrCodeHolder.recommendWXPublicNumber, mQrCodeHolder.recommendZXingCode);
                }
                break;
            case R.id.recommendAppId:
                if (hasFocus) {
                    setZXingCode(2, mQrCodeHolder.recommendApp, mQrCodeHolder.recommendZXingCode);
                }
                break;
        }}

    /**
     * With isPause true and the video playing, saves the position, pauses, and shows the cover
     * picture and start icon. With isPause false, the stored "isManualPlay" flag decides: when it
     * is set, only the cover image is reloaded; otherwise a stopped video is resumed from the
     * saved position.
     */
    public void playOrPause(boolean isPause) {

        if (!ValidateUtils.isNullStr(mRecommendHolder)) {
            boolean isManualPlay = false;
            if (isPause) {
                if (!ValidateUtils.isNullStr(homeVideoDatas) && homeVideoDatas.size() > 0) {
                    if (mRecommendHolder.recommendVideoView.isPlaying()) {

                        videoCurPosition = mRecommendHolder.recommendVideoView.getCurrentPosition();
                        mRecommendHolder.recommendVideoView.pause();

                        if (!ValidateUtils.isNullStr(homeVideoDatas) && homeVideoDatas.size() > 0) {
                            HomeVideoBean homeVideoBean = homeVideoDatas.get(0);

                            if (!ValidateUtils.isNullStr(homeVideoBean)) {
                                String imgUrl = homeVideoBean.getImg_url();
                                FrescoLoadImageUtils.loadWebPic(null, mRecommendHolder.itemFgRecommendImg, imgUrl);
                            } else {
                                FrescoLoadImageUtils.loadResPic(context, mRecommendHolder.itemFgRecommendImg, R.mipmap.recommend_fg_def);
                            }

                        }

                        mRecommendHolder.itemFgRecommendImg.setVisibility(View.VISIBLE);
                        mRecommendHolder.recommendVideoViewStartImg.setVisibility(View.VISIBLE);
                    }
                }

            } else {

                isManualPlay = SharedData.readBoolean(context, "isManualPlay");//手动播放
                if (isManualPlay) {

                    if (!ValidateUtils.isNullStr(homeVideoDatas) && homeVideoDatas.size() > 0) {
                        HomeVideoBean homeVideoBean = homeVideoDatas.get(0);

                        if (!ValidateUtils.isNullStr(homeVideoBean)) {
                            String imgUrl = homeVideoBean.getImg_url();

                            if (!ValidateUtils.isNullStr(imgUrl)) {
                                Log.i("XRG", "playOrPause----" + "____url____" + imgUrl);
                                FrescoLoadImageUtils.loadWebPic(null, mRecommendHolder.itemFgRecommendImg, imgUrl);

                            } else {
                                FrescoLoadImageUtils.loadResPic(context, mRecommendHolder.itemFgRecommendImg, R.mipmap.recommend_fg_def);
                            }

                        }
                    }
                } else {
                    if (!mRecommendHolder.recommendVideoView.isPlaying()) {
                        // Resumes 1000 before the saved point, floored at 0: a saved 4500 resumes
                        // at 3500, and a saved 600 resumes at 0.
                        videoCurPosition = videoCurPosition - 1000;
                        videoCurPosition = videoCurPosition < 0 ? 0 : videoCurPosition;
                        mRecommendHolder.recommendVideoView.seekTo(videoCurPosition);

                        RecommendViewHolder recommendViewHolder = (RecommendViewHolder) mRecommendHolder;

                        // Restarts with the URLs stored when row 0 was bound, then hides the cover
                        // and start icon so that the video shows.
                        recommendViewHolder.playOrPauseVideo(context, videoUrl, videoImgUrl, videoCurPosition);
                        mRecommendHolder.itemFgRecommendImg.setVisibility(View.INVISIBLE);
                        mRecommendHolder.recommendVideoViewStartImg.setVisibility(View.INVISIBLE);

                    }
                }
            }

        }

    }

    /**
     * Shows QR entry position on btn and, when draweeView is given, loads its image there. It
     * returns early when the list lacks that index: with 2 entries, index 2 does nothing. Empty
     * titles and URLs leave the existing text or image.
     */
    private void setZXingCode(int position, Button btn, SimpleDraweeView draweeView) {

        if (ValidateUtils.isNullStr(qrCodeDatas)) {
            return;
        }

        if (qrCodeDatas.size() <= position) {
            return;
        }

        QrCodeBean bean = qrCodeDatas.get(position);
        String title =  bean.getTitle();
        String imgUrl = bean.getImg_url();

        if (!ValidateUtils.isNullStr(title)) {
            btn.setText(title);
        }

        if (!ValidateUtils.isNullStr(imgUrl)) {
            if (!ValidateUtils.isNullStr(draweeView)) {
                Log.i("XRG", "setZXingCode----" + "____url____" + imgUrl);
                FrescoLoadImageUtils.loadWebPic(null, draweeView, imgUrl);
            }
        }
    }



    /**
     * Receives the row position, the whole recommend list, and the clicked item, which is null for
     * row 0.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View v, int selectedPosition, List<RecommendBean> recommendDatas, RecommendBean itemData);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * childAdapterPosition is the QR button index (0 to 2) for the QR row and -1 for the video and
     * recommend rows.
     */
    public interface OnKeyListener {
        boolean onKey(View v, int selectedPosition, KeyEvent event, int childAdapterPosition);
    }

    public interface OnFocusListener {
        /**
         * Called only on gaining focus, with the row position of the focused view.
         */
        void onFocus(View v, int selectedPosition, boolean hasFocus);
    }

    public void setOnKeyListener(OnKeyListener onKeyListener){
        mOnKeyListener = onKeyListener;
    }
    public void setOnFocusListener(OnFocusListener onFoucsListener) {
        mOnFocusListener = onFoucsListener;

    }

}
