/*
 * A custom layout that serves as the on-screen controller for a video player. It inflates a
 * control bar, drives its seek bar from a MediaPlayer supplied through setMediaPlayer, and hides
 * or shows itself on timers. A single Handler runs everything as numbered messages: a
 * once-a-second progress tick, a 400 ms debounce that ends a burst of fast-forward or rewind
 * presses, hide and focus delays, and the hint text over the seek bar. Remote-control keys move
 * focus along a fixed row of five buttons and turn a held left or right on the seek bar into
 * repeated seek steps. Clicks go to a ControllMenu callback, which must be set first.
 */
package com.norveto.pengyun_domybox.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.StringUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

/**
 * Des: 视频播放界面的控制widget,实现了视频播放控制以及SeekBar拖动效果
 */
public class NewSeekBarControllView extends RelativeLayout implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {
    /**
     * Created in init with the no-argument constructor, so it runs on the Looper of the thread
     * that builds the view. Every timed behaviour here goes through it, and removeMessage clears
     * it.
     */
    private Handler mHandler;
    public RelativeLayout playerContainerRl;
    private TextView playerTitleTxt;
    private TextView playerTimeStartTxt;
    private TextView playerTimeENdTxt;
    private SeekBar seekbar_widget;
    private MediaPlayer mMediaPlayer;
    /**
     * Target position in milliseconds of the seek burst now in progress, or -1 when no burst is
     * running. Message 2 resets it to -1 once 400 ms pass with no new key press.
     */
    private int seekTo = -1;
    private int mutiSeekNum = 0;    //连续键控制次数
    /**
     * Last position chosen by a seek burst. play(false) hands it to MediaPlayer.seekTo, so
     * dragging only moves the bar and the player jumps later.
     */
    private int curSeekTo = 0;
    private RadioGroup playRadioGroup;
    public RadioButton playQingXi;
    public RadioButton playBeforeBtn;
    public RadioButton playBtn;
    public RadioButton playNextBtn;
    public RadioButton playXunHuan;
    public ImageView player_controll;
    private Context mContext;
    /**
     * Set to true when the seek bar loses focus and to false when it gains focus. Message 7 checks
     * it so the hint is not shown once focus has moved away.
     */
    private boolean isSelectSeekBar = false;
    private boolean isFirst = true;
    public MyCourseGridView playerDefinitionGrid;
    public TextView player_cue;

    public NewSeekBarControllView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NewSeekBarControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public NewSeekBarControllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public int getCurSeekTo() {
        return curSeekTo;
    }

    public void setCurSeekTo(int curSeekTo) {
        this.curSeekTo = curSeekTo;
    }

    public void setControllMenu(ControllMenu controllMenu) {
        this.controllMenu = controllMenu;
    }

    /**
     * Receives all five button clicks. onClick calls it with no null check, so it must be set
     * before the first click.
     */
    private ControllMenu controllMenu;

    /**
     * The Handler must exist before the layout is inflated, because initView and setListener can
     * trigger focus callbacks that post messages to it.
     */
    private void init() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://初始化widget完成
                        startUpdateWidget();
                        break;
                    case 1://开始更新进度条widget
                        updateProgress(-1);
                        break;
                    case 2: //完成当前多个连续seek操作，开始实际的seek操作
                        showProgressWidget();
                        // Ends the seek burst, so the next arrow press starts again from the
                        // player's current position and gets the smallest step again.
                        seekTo = -1;
                        mutiSeekNum = 0;
                        // Shows the play icon over the video only while the player is stopped
                        // after a seek. Exceptions from isPlaying in a bad player state are
                        // swallowed so the handler keeps running.
                        if (!ValidateUtils.isNullStr(mContext) && !ValidateUtils.isNullStr(mMediaPlayer)) {
                            try {
                                if (!mMediaPlayer.isPlaying()) {
                                    player_controll.setImageResource(R.mipmap.video_play);
                                } else {
                                    player_controll.setImageResource(android.R.color.transparent);
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (!isFirst) {
                            isFirst = false;
                            mHandler.sendEmptyMessageDelayed(4, 3000);
                        }
                        break;
                    case 4://开始隐藏widget
                        hiddenProgressWidget();
                        break;
                    case 5://延迟让播放按钮获取焦点
                        playBtn.requestFocus();
                        break;
                    case 6:
                        player_cue.setVisibility(GONE);
                        break;
                    case 7:
                        // Message 7 is posted one second after the seek bar gains focus. This
                        // check stops the hint from appearing if focus left in the meantime.
                        if (!isSelectSeekBar) {
                            player_cue.setVisibility(VISIBLE);
                        }
                        break;
                }
            }
        };
        // Inflated with a null parent and then added by hand, so this layout is the parent of the
        // control bar and the layout params in the XML root are not applied.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.course_player_controll_widget, null);
        addView(view);
        initView(view);
        setListener();
    }

    //开始完成更新进度条，并开始隐藏进度条widget
    private void startUpdateWidget() {
        // Starts the progress tick one second from now and hides the bar after five seconds.
        // Anything that later calls showProgressWidget must post its own message 4 to hide it
        // again.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        mHandler.sendEmptyMessageDelayed(4, 5000);
    }

    /**
     * 更新进度条
     *
     * @param progress 要设置的进度，只在快进/快退的时候才有用，其余情况传-1,获取当前Mediaplayer的current position
     */
    private void updateProgress(int progress) {
        // Removes a pending tick first, so repeated calls, such as one per seek step, never leave
        // two once-a-second loops running.
        mHandler.removeMessages(1);
        try {
            if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                int duration = mMediaPlayer.getDuration();
                // The max is taken from the duration on every tick, so the bar rescales once the
                // player reports a real duration.
                if (seekbar_widget.getMax() != duration)
                    seekbar_widget.setMax(duration);

                // A negative argument means "follow the player". Otherwise the argument is a
                // preview position capped at the duration. For example, 70000 with a 60000 ms
                // video shows 60000.
                int position = progress;
                if (progress < 0) {
                    position = mMediaPlayer.getCurrentPosition();
                } else if (progress >= duration) {
                    position = duration;
                }

                playerTimeStartTxt.setText(updateTimeWidget(position));
                playerTimeENdTxt.setText(updateTimeWidget(duration));
                seekbar_widget.setProgress(position);
                // The loop reposts itself only on success. An exception from the player, as in an
                // illegal state, is logged and stops the tick until something reposts message 1.
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } catch (Exception e) {
            Log.d("seek player", "Mediaplayer Exception is : " + e.getMessage());
        }
    }


    private void initView(View view) {
        playerContainerRl = (RelativeLayout) view.findViewById(R.id.playerContainerRlId);
        //顶部标题Txt
        playerTitleTxt = (TextView) view.findViewById(R.id.playerTitleTxtId);
        //底部左侧播放时间
        playerTimeStartTxt = (TextView) view.findViewById(R.id.playerTimeStartTxtId);
        //底部右侧总时间
        playerTimeENdTxt = (TextView) view.findViewById(R.id.playerTimeENdTxtId);

        seekbar_widget = (SeekBar) view.findViewById(R.id.seekbar_widget);
        playRadioGroup = (RadioGroup) view.findViewById(R.id.playRadioGroup);
        playQingXi = (RadioButton) view.findViewById(R.id.playQingXi);
        playBeforeBtn = (RadioButton) view.findViewById(R.id.playBeforeBtn);
        playBtn = (RadioButton) view.findViewById(R.id.playBtn);
        playNextBtn = (RadioButton) view.findViewById(R.id.playNextBtn);
        playXunHuan = (RadioButton) view.findViewById(R.id.playXunHuan);
        player_controll = (ImageView) view.findViewById(R.id.player_controll);
        playerDefinitionGrid = (MyCourseGridView) view.findViewById(R.id.playerDefinitionGridId);
        player_cue = (TextView) view.findViewById(R.id.player_cue);

        // Gives initial focus to the centre play button so remote keys start in the button row.
        playBtn.requestFocus();
    }

    private void setListener() {
        playQingXi.setOnClickListener(this);
        playBeforeBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        playNextBtn.setOnClickListener(this);
        playXunHuan.setOnClickListener(this);

        playQingXi.setOnKeyListener(this);
        playBeforeBtn.setOnKeyListener(this);
        playBtn.setOnKeyListener(this);
        playNextBtn.setOnKeyListener(this);
        playXunHuan.setOnKeyListener(this);
        // The seek bar gets key and focus listeners but no click listener. Its arrow keys are
        // handled in onKey and its focus drives the hint text.
        seekbar_widget.setOnKeyListener(this);
        seekbar_widget.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one ControllMenu method. This class changes no player state on a
        // click and leaves that to the callback.
        switch (v.getId()) {
            case R.id.playQingXi:
                controllMenu.playQingXi();
                break;
            case R.id.playBeforeBtn:
                controllMenu.playBefore();
                break;
            case R.id.playBtn:
                controllMenu.playOrPause();
                break;
            case R.id.playNextBtn:
                controllMenu.playNext();
                break;
            case R.id.playXunHuan:
                controllMenu.playXunHuan();
                break;
        }
    }

    /**
     * Throws if no MediaPlayer has been set. With isPause false, it first seeks to curSeekTo, the
     * end of the last seek burst. With isPause true, it resumes where the player is and hides the
     * bar after 300 ms.
     */
    public void play(boolean isPause) throws RuntimeException{
        if (checkMediaPlayer()) {
            boolean isPlaying = false;
            if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                if (!isPause) {
                    mMediaPlayer.seekTo(getCurSeekTo());
                }
                try {
                    // isPlaying can throw IllegalStateException. Here that is treated as "not
                    // playing", so start is tried anyway.
                    isPlaying = mMediaPlayer.isPlaying();
                } catch (IllegalStateException e) {
                }
            }
            // start is skipped when the player is already running, so calling play twice does not
            // restart anything.
            if (!isPlaying) {
                mMediaPlayer.start();
            }
            player_controll.setImageResource(android.R.color.transparent);
            playBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.play_stop_checked, 0, 0);
            showProgressWidget();
            // Restarts the progress tick. updateProgress removes any pending tick, so this does
            // not double the loop.
            mHandler.sendEmptyMessageDelayed(1, 1000);
            if (isPause) {
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessageDelayed(4, 300);
            }
        }
    }

    /**
     * Unlike play, this does not catch IllegalStateException from isPlaying. Removing message 4
     * keeps the bar on screen for as long as playback stays paused.
     */
    public void pause() {
        if (checkMediaPlayer()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            player_controll.setImageResource(R.mipmap.video_play);

            playBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.play_checked, 0, 0);
            showProgressWidget();
            mHandler.removeMessages(4);
        }
    }

    /**
     * The focus request is delayed 300 ms, which gives layout or visibility changes made in the
     * same pass time to settle first.
     */
    public void setFocus() {
        mHandler.sendEmptyMessageDelayed(5, 300);
    }

    //快退
    public void fastBackwardVideo() throws RuntimeException{
        // Each call moves the target back by one step. For example, from 12000 ms with a 5000 ms
        // step, the targets are 7000, then 2000, then 0, because negatives are clamped.
        if (checkMediaPlayer()) {
            // The first press of a burst starts from the live player position. Later presses build
            // on the accumulated target, so the player never has to seek between presses.
            if (seekTo == -1) {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                seekTo = currentPosition - getSeekStep();
            } else {
                seekTo -= getSeekStep();
            }
            if (seekTo <= 0) {
                seekTo = 0;
            }
            delaySeekTo(seekTo);
        }

    }

    /**
     * Uses the same burst logic as rewinding but clamps at the duration. An IllegalStateException
     * from the player is logged rather than thrown, while a missing player still throws through
     * checkMediaPlayer.
     */
    public void fastForwardVideo() throws RuntimeException{
        boolean isNoNull = checkMediaPlayer();
        try{
            if (isNoNull) {
                if (seekTo == -1) {
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    seekTo = currentPosition + getSeekStep();
                } else {
                    seekTo += getSeekStep();
                }
                if (seekTo >= mMediaPlayer.getDuration()) {
                    seekTo = mMediaPlayer.getDuration();
                }
                delaySeekTo(seekTo);
                if (seekTo > mMediaPlayer.getDuration()) {
                    seekTo = mMediaPlayer.getDuration() - 1000;
                    delaySeekTo(seekTo);
                }
            }
        }catch(IllegalStateException e){
            Log.e("NewSeekBarControllView",e.toString());
        }

    }

    /**
     * Records one more press for the step size, shows the bar and stores the target as curSeekTo.
     * It then restarts the 400 ms timer for message 2 and moves only the seek bar and time text to
     * the preview position.
     */
    private void delaySeekTo(int position) {
        mutiSeekNum++;
        showProgressWidget();
        if (position < 0) {
            seekTo = mMediaPlayer.getCurrentPosition();
        } else if (position >= mMediaPlayer.getDuration()) {
            seekTo = mMediaPlayer.getDuration();
        }
        setCurSeekTo(seekTo);
        mHandler.removeMessages(2);
        // Removing and reposting message 2 makes it a debounce: the burst ends only 400 ms after
        // the last press.
        mHandler.sendEmptyMessageDelayed(2, 400);
        updateProgress(seekTo);
    }

    /**
     * 获取连续快进值
     *
     * @return 通过时间的变化改变快进步进值
     */
    private int getSeekStep() {
        // Step is one sixtieth of the duration, capped by how many presses the current burst has
        // had. For a 10-minute video (600000 ms) the step is 10000, capped to 5000 for the first
        // 30 presses and then 10000. For a 60000 ms video it stays at 1000.
        int step = 0;
        checkMediaPlayer();
        try{
            // If the player is in an illegal state, the step stays 0 and the seek does not move.
            step = mMediaPlayer.getDuration() / 60;
        }catch(IllegalStateException e){

        }

        if (mutiSeekNum < 30) {//5s以内的seek
            if (step >= 5000) {
                step = 5000;
            }
        } else if (mutiSeekNum < 70) {//10s以内的seek
            if (step >= 10000) {
                step = 10000;
            }
        } else if (mutiSeekNum >= 70 && mutiSeekNum < 100) {//20s以内的seek
            if (step >= 20000) {
                step = 20000;
            }
        } else {                                        //120s以内的seek
            // From the hundredth press on, the cap rises to 120000. A 3-hour video (10800000 ms,
            // step 180000) therefore moves two minutes per press.
            if (step > 120000) {
                step = 120000;
            }

        }
        return step;
    }

    /**
     * 显示progress_widget
     */
    public void showProgressWidget() {
        // Only VISIBLE is checked, so both INVISIBLE and GONE are turned back to VISIBLE.
        if (!ValidateUtils.isNullStr(playerContainerRl)) {
            if (playerContainerRl.getVisibility() != View.VISIBLE) {
                playerContainerRl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏progress_widget
     */
    public void hiddenProgressWidget() {
        if (!ValidateUtils.isNullStr(playerContainerRl)) {
            int status = playerContainerRl.getVisibility();
            // Hides with INVISIBLE rather than GONE, so the control bar keeps its space in the
            // layout.
            if (status != View.INVISIBLE && status != View.GONE) {
                playerContainerRl.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Set through setControllMenu. The view calls exactly one method per button click and expects
     * the callback to decide what play, pause or episode changes do.
     */
    public interface ControllMenu {
        /**
         * 清晰度按钮
         */
        void playQingXi();

        /**
         * 点击播放按钮
         */
        void playOrPause();

        /**
         * 上一集
         */
        void playBefore();

        /**
         * 下一集
         */
        void playNext();

        /**
         * 循环播放的时候
         */
        void playXunHuan();

    }

    /**
     * 设置视频名字
     *
     * @param name video name
     */
    public void setVideoName(String name) {
        if (!ValidateUtils.isNullStr(playerTitleTxt)) {
            if (!ValidateUtils.isNullStr(name)) {
                // The name is parsed as HTML, so markup in it is rendered rather than shown as raw
                // text.
                playerTitleTxt.setText(Html.fromHtml(name));
            }
        }
    }

    /**
     * 设置当前MediaPlayer，并开始延迟更新widget
     *
     * @param mediaPlayer MediaPlayer
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // Replaces the player without clearing pending messages. The runnable below starts the
        // update cycle 500 ms later, giving the first tick at about 1.5 s and the hide at about
        // 5.5 s.
        mMediaPlayer = mediaPlayer;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpdateWidget();
            }
        }, 500);
    }

    /**
     * Never returns false. It either returns true or throws, so callers that ignore the result
     * still stop on a null player.
     */
    private boolean checkMediaPlayer() throws RuntimeException {
        if (mMediaPlayer == null) {
            throw new RuntimeException("参数mediaPlayer为空");
        }
        return true;
    }

    public void removeMessage() {
        if (!ValidateUtils.isNullStr(mHandler)) {
            // A null token clears every pending message and posted runnable, including the
            // progress tick and the delayed start from setMediaPlayer.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /* 根据视频时间更新底栏时间 */
    private String updateTimeWidget(int time) {
        // Converts milliseconds to whole seconds before formatting, so 65432 ms becomes 65 and any
        // remainder under a second is dropped.
        return StringUtils.formatTimeStr(time / 1000);
    }

    @Override
    public boolean isFocused() {
        // Reports focus only for the five buttons. The seek bar and this layout's own focus are
        // ignored, so the result is false while the seek bar holds focus.
        boolean playQingXi = this.playQingXi.isFocused();
        boolean playBeforeBtn = this.playBeforeBtn.isFocused();
        boolean playBtn = this.playBtn.isFocused();
        boolean playNextBtn = this.playNextBtn.isFocused();
        boolean playXunHuan = this.playXunHuan.isFocused();
        return playQingXi || playBeforeBtn || playBtn || playNextBtn || playXunHuan;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled. Key-up and unmatched keys return false and fall back
        // to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.seekbar_widget:
                    // A single press on the seek bar is not handled. Only held keys, with a repeat
                    // count above zero, seek, so one tap does not move playback.
                    if (event.getRepeatCount() > 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//快进
                            //当前如果是播放状态则切换为暂停
                            if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                                // Playback is paused before seeking so the player does not move on
                                // its own while the preview target is built up.
                                if (mMediaPlayer.isPlaying()) {
                                    pause();
                                }
                            }
                            fastForwardVideo();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//快退
                            if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                                if (mMediaPlayer.isPlaying()) {
                                    pause();
                                }
                            }
                            fastBackwardVideo();
                            return true;
                        }
                    }
                    break;
                case R.id.playQingXi:
                    // The buttons form a row: QingXi, Before, Play, Next, XunHuan. Left and right
                    // step along it, up goes to the seek bar, and repeats are ignored so holding a
                    // key moves focus by only one button.
                    if (event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            playBeforeBtn.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            seekbar_widget.requestFocus();
                            return true;
                        }
                    }
                    break;
                case R.id.playBeforeBtn:
                    if (event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            playBtn.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            playQingXi.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            seekbar_widget.requestFocus();
                            return true;
                        }
                    }
                    break;
                case R.id.playBtn:
                    if (event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            playNextBtn.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            playBeforeBtn.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            seekbar_widget.requestFocus();
                            return true;
                        }
                    }
                    break;
                case R.id.playNextBtn:
                    if (event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            playXunHuan.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            playBtn.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            seekbar_widget.requestFocus();
                            return true;
                        }
                    }
                    break;
                case R.id.playXunHuan:
                    if (event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            playNextBtn.requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            seekbar_widget.requestFocus();
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.seekbar_widget:
                // On focus the definition grid is closed and the hint text is set. The hint
                // appears after 1 s and disappears after 5 s, and any earlier hint timers are
                // cancelled first.
                if (hasFocus) {
                    if (!ValidateUtils.isNullStr(playerDefinitionGrid) && playerDefinitionGrid.getVisibility() == View.VISIBLE) {
                        playerDefinitionGrid.setVisibility(GONE);
                    }
                    mHandler.removeMessages(6);
                    mHandler.removeMessages(7);
                    isSelectSeekBar = false;
                    player_cue.setText("长按右键快进\n长按左键快退");
                    mHandler.sendEmptyMessageDelayed(7, 1000);
                    mHandler.sendEmptyMessageDelayed(6, 5000);
                } else {
                    // On losing focus, the pending hint messages are cancelled and the hint is
                    // hidden at once.
                    isSelectSeekBar = true;
                    mHandler.removeMessages(6);
                    mHandler.removeMessages(7);
                    player_cue.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * Unlike hiddenProgressWidget, this sets visibility directly and schedules no hide. A true
     * argument hides the bar, and false leaves it visible until something posts message 4.
     */
    public void setHideAll(boolean isLive) {
        if (isLive) {
            playerContainerRl.setVisibility(View.INVISIBLE);
        } else {
            playerContainerRl.setVisibility(View.VISIBLE);
        }
    }
}
