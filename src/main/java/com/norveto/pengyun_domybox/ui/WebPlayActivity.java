/*
 * Plays a video from the "videoUrl" intent extra full-screen through MediaPlayer on a SurfaceView,
 * controlled by remote-control keys. init registers the surface callback and hides the unused
 * control buttons, and setContent creates the player and registers its listeners. When the surface
 * is created, play sets the data source and prepares asynchronously, and onPrepared hands the
 * player to the control view and starts it. isAlreadyPlay gates the key handlers, isLive turns off
 * seeking, and isLongPress ties a held left or right key to the key-up that resumes playback.
 * Completion, errors and onStop all finish the activity, and onStop also releases the player.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.NewSeekBarControllView;

public class WebPlayActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener,
        NewSeekBarControllView.ControllMenu {
    private WebPlayActivity mMain = this;

    private NewSeekBarControllView controll_view;
    private MediaPlayer mMediaPlayer;
    private SurfaceView surface_view;
    private CustomProgressDialog progressDialog = null;
    private String videoUrl;    //播放地址
    private String videoName;   //视频名称
    /**
     * True only when the "isLive" extra is 1; live streams get no seek keys and a control view
     * with everything hidden.
     */
    private boolean isLive = false;
    /**
     * Set once onPrepared starts playback, or by play/pause and seek keys. While false and the
     * player exists but is not playing, the key handlers let only back through.
     */
    private boolean isAlreadyPlay = false;  //判断是否已经播放
    /**
     * Set while a left or right key is held to seek, and cleared on that key's key-up after
     * playback resumes.
     */
    private boolean isLongPress = false;    //判断长按

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole activity, not only while the surface shows video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_net_course_play);
        Log.e("WEB","进入onCreate");
        init();
        setContent();
    }

    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        if (!ValidateUtils.isNullStr(intent)) {
            videoUrl = intent.getStringExtra("videoUrl");
            Log.e("WEB","地址------"+videoUrl);
            videoName = intent.getStringExtra("videoName");
            // Any value other than 1, including a missing extra, which defaults to 0, means not
            // live.
            int mLiveFlag = intent.getIntExtra("isLive", 0);
            if (mLiveFlag == 1) {
                isLive = true;
            } else {
                isLive = false;
            }
            Log.i("XRG", "isLive__" + isLive);
        }
    }

    @Override
    public void init() {
        controll_view = (NewSeekBarControllView) findViewById(R.id.netCoursePlayScreenId);
        surface_view = (SurfaceView) findViewById(R.id.sufrace_view);
        surface_view.getHolder().setKeepScreenOn(true);
        surface_view.getHolder().setFixedSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surface_view.getHolder().addCallback(this);
        surface_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        controll_view.playQingXi.setVisibility(View.INVISIBLE);
        controll_view.playBeforeBtn.setVisibility(View.INVISIBLE);
        controll_view.playNextBtn.setVisibility(View.INVISIBLE);
        controll_view.playXunHuan.setVisibility(View.INVISIBLE);
        // 如果是直播则不能拖动快进
        controll_view.setHideAll(isLive);
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void setContent() {
        controll_view.setVideoName(videoName);
        // The player must exist before surfaceCreated calls play; otherwise play sets no data
        // source.
        initView(videoUrl);
        setMediaListener();
    }

    /**
     * Any existing player is detached from the display and released before a new one replaces it.
     */
    private void initView(String mUrl) {
        //创建播放器
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer = new MediaPlayer();
        }
    }

    private void setMediaListener() {
        // The control view calls back into playOrPause and the other ControllMenu methods of this
        // activity.
        controll_view.setControllMenu(this);
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // The control view receives the player only once it is prepared, so its seek
                    // and progress calls work on a ready player.
                    controll_view.setMediaPlayer(mMediaPlayer);
                    if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                        try {
                            //播放前等待500毫秒
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mMediaPlayer.start();//播放
                    isAlreadyPlay = true;
                }
            });


            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Toast.makeText(mMain, "课程播放结束,谢谢观看", Toast.LENGTH_LONG).show();
                    finish();
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(mMain, "视频停止播放,错误1005", Toast.LENGTH_LONG).show();
                    finish();
                    return true;
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // At buffering start a loading dialog is shown only if the network is
                            // up; otherwise only a toast.
                            if (util.checkNet(mMain)) {
                                progressDialog =
                                        util.showProgressDialog(progressDialog, "正在加载...", mMain);
                            } else {
                                util.showToast(mMain, "网络在开小差,请检查网络");
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            controll_view.hiddenProgressWidget();
                            util.closeProgressDialog(progressDialog);
                            break;
                    }
                    // Returns false, so the info event is reported as not handled.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAlreadyPlay = false;
        util.closeProgressDialog(progressDialog);
        // The player is released on every stop and the activity is finished, so playback never
        // resumes after the app is backgrounded.
        closePlayer();
        finish();
    }

    /**
     * 关闭视频播放
     */
    private void closePlayer() {
        // 关闭后移除发送的消息
        if (controll_view != null) {
            // Messages the control view has queued are removed so they do not act on the released
            // player.
            controll_view.removeMessage();
        }
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            // The player is paused, then stopped, then released and set to null, so later null
            // checks treat it as gone.
            pause();
            mMediaPlayer.stop();
            // 释放播放器
            mMediaPlayer.release();
            mMediaPlayer = null;
            System.gc();
        }

    }

    /**
     * 视频暂停
     */
    private void pause() {
        // isPlaying is checked first, so pause is only called on a player that is running.
        if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        play(videoUrl);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 视频播放
     *
     * @param path 播放地址
     */
    private void play(String path) {
        // An empty or null path shows error 1004 and finishes without touching the player.
        if (TextUtils.isEmpty(path)) {
            util.showToast(mMain, "该视频不存在,错误1004");
            finish();
        } else {
            try {
                if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.setDisplay(surface_view.getHolder());
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(path);
                    // Preparation is asynchronous; playback starts in onPrepared, not here.
                    mMediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
                util.showToast(mMain, "该视频不存在,错误1004");
                finish();
            }
        }
    }


    /******************************************遥控器操控 *******************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //退，开始
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            // Reached only when the gate passes. For example, during preparation the player is
            // non-null, not playing and isAlreadyPlay is false, so only back gets here. Menu
            // toggles the control panel: a visible panel hides it with its definition grid,
            // otherwise the panel is shown and focused.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:// menu
                    if (controll_view.playerContainerRl.getVisibility() == View.VISIBLE) {
                        controll_view.playerDefinitionGrid.setVisibility(View.GONE);
                        controll_view.hiddenProgressWidget();
                    } else {
                        controll_view.showProgressWidget();
                        controll_view.setFocus();
                    }
                    break;
                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /********************************
     * 处理上下左右遥控器返回事件
     ****************************************/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //退，开始
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            // For non-live video, releasing left or right after a held seek calls play(false) to
            // resume, then clears isLongPress. For live video these keys return false.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!isLive) {
                        if (isLongPress) { // 如果是长按的话，执行以下操作
                            if (util.checkNet(mMain)) {
                                controll_view.play(false);
                            } else {
                                util.showToast(mMain, "网络在开小差,请检查网络");
                            }
                            isLongPress = false;
                        }
                        break;
                    } else {
                        return false;
                    }
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    /********************************
     * 处理遥控器长按返回事件
     ****************************************/
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        //退，开始
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            // Long presses are passed to the seek handler only for non-live video; live video
            // returns false.
            if (!isLive) {
                kuaiJinKuaiTui(event);
                return super.onKeyLongPress(keyCode, event);
            }
        }
        return false;
    }

    /**
     * 监听事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //退，开始
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            // The first back press, while not finishing, goes straight to the normal dispatch. Any
            // other key is first run through kuaiJinKuaiTui for non-live video. For live video,
            // false is returned without calling super, so those keys never reach onKeyDown or
            // onKeyUp.
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && (event.getRepeatCount() == 0) && !isFinishing()) {
                return super.dispatchKeyEvent(event);
            } else {
                if (!isLive) {
                    kuaiJinKuaiTui(event);
                    return super.dispatchKeyEvent(event);
                }
            }
        }
        return false;
    }

    /**
     * 遥控器左右控制快进快退
     */
    private void kuaiJinKuaiTui(KeyEvent event) {
        // Only ACTION_DOWN events act. Center or enter toggles play and pause. Left and right seek
        // only while the key is held (repeat count above 0), so a single short press does nothing
        // here. For example, holding right gives down events with repeat 1, 2, 3 and so on, and
        // each calls fastForwardVideo and pauses a playing player; releasing it lets onKeyUp
        // resume.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (util.checkNet(mMain)) {
                        isAlreadyPlay = true;
                        pauseOrPlay();
                    } else {
                        util.showToast(mMain, "网络在开小差,请检查网络");
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (util.checkNet(mMain)) {
                        int repeatCountLeft = event.getRepeatCount();
                        if (repeatCountLeft > 0) {
                            isAlreadyPlay = true;
                            if (!ValidateUtils.isNullStr(controll_view)) {
                                isLongPress = true;
                                controll_view.fastBackwardVideo();
                                if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
                                    controll_view.pause();
                                }
                            }
                        }
                    } else {
                        util.showToast(mMain, "网络在开小差,请检查网络");
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (util.checkNet(mMain)) {
                        int repeatCountRight = event.getRepeatCount();
                        if (repeatCountRight > 0) {
                            isAlreadyPlay = true;
                            if (!ValidateUtils.isNullStr(controll_view)) {
                                isLongPress = true;
                                controll_view.fastForwardVideo();
                                if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
                                    controll_view.pause();
                                }
                            }
                        }
                    } else {
                        util.showToast(mMain, "网络在开小差,请检查网络");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 暂停或者是开始部分
     */
    private void pauseOrPlay() {
        // Pauses through the control view when playing. In every other case, including a null
        // player, it calls play(true).
        if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
            controll_view.pause();
        } else {
            controll_view.play(true);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

        // After a seek, playback restarts only if the network is up; otherwise the activity
        // finishes.
        if (util.checkNet(mMain)) {
            mMediaPlayer.start();
        } else {
            finish();
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    }

    @Override
    public void playQingXi() {

    }

    @Override
    public void playBefore() {

    }

    @Override
    public void playOrPause() {
        // Marks playback as started so the key gate opens before toggling.
        isAlreadyPlay = true;
        pauseOrPlay();
    }

    @Override
    public void playNext() {

    }

    @Override
    public void playXunHuan() {

    }
}
