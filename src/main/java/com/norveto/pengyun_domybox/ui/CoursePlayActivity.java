/*
 * Plays a course video, and optionally a list of coursewares in sequence, on a SurfaceView through
 * a MediaPlayer, driven by remote-control keys and the buttons of the control view. The first
 * setStartPlay only builds the player, because there is no surface yet; surfaceCreated sets the
 * data source, and then onPrepared, seekTo and onSeekComplete start playback at the resume point.
 * While one item plays, the URLs of the next one are fetched in the background into
 * nextVipBeanUrl, which setNextPlay uses to switch items. A Handler loop posts watch-history
 * reports tagged with submitKey, and onStop reports progress, sends analytics and releases the
 * player.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortevex.android.utils.MD5Tools;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewVideoBean;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.manager.DialogManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.NewSeekBarControllView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Besides being the screen, the activity is the surface callback, the seek-complete listener and
 * the control view's menu, so control-bar buttons arrive in playQingXi, playBefore, playOrPause,
 * playNext and playXunHuan.
 */
public class CoursePlayActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnSeekCompleteListener, NewSeekBarControllView.ControllMenu {
    private CoursePlayActivity mMain = this;
    private NewSeekBarControllView controll_view_new;//控制器布局
    private MediaPlayer mMediaPlayer;
    private String videoName;
    private String videoUrl;
    private String videoSdUrl;
    private String videoLdUrl;
    /**
     * Resume or current position in milliseconds; onPrepared seeks here, and pause, the back key
     * and quality switches update it.
     */
    private int nowVideoLong = 0;
    /**
     * Launch mode from the intent: 2 means timePoint is already in milliseconds, completion just
     * closes the screen and onStop does not finish; 1 shows the play-over dialog at the end of the
     * list.
     */
    private int fragment = 0;
    private String videoId;
    private String courseId;
    private CustomProgressDialog progressDialog = null;
    private String jumpActivityName;
    private String version;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Stall counter for analytics; a HANDLER_CATON message adds one only while mCaton is false,
     * and buffering end sets mCaton true.
     */
    private int catonCount = 0;
    private boolean mCaton = false;
    private DecimalFormat df = new DecimalFormat("#.#");// 保留一位小数
    private SurfaceView surface_view;
    private String curUrl = null;
    /**
     * True until the first initView, which then only creates the player, because playback must
     * wait for surfaceCreated to supply a display.
     */
    private boolean isFirst = true;
    /**
     * Once true, every key passes the gate in the key handlers even when the player is paused.
     */
    private boolean isAlreadyPlay = false;
    /**
     * Set on natural completion, so onStop reports the full length as finished instead of the
     * current position.
     */
    private boolean isStudy = false;
    /**
     * Duration in milliseconds, filled in onSeekComplete; while it is 0, onStop sends no progress
     * report.
     */
    private int allVideoLong = 0;
    private final int RESULTCODE = 152;
    private final int RESULT_BACK_CODE = 153;
    private boolean isVipLast = false;//是否播放到最后一集
    private boolean isPlayError = false;//播放是否出错
    private final int VIDEO_URL_WHAT = 1;//请求URL
    private final int HANDLER_CATON = 2;//卡顿
    private final int XUNHUAN_WHAT = 3;//单集循环提示隐藏
    private final int HIDDENPROGRESS = 4;//进度条隐藏
    private int coursewarePlayStatus;//课件播放状态0：未看完   1：看完
    private boolean isLoginAndVip;//当前用户是否登陆，是否为vip
    /**
     * Playlist from the intent and the index into it; null when the caller passes none, which
     * turns off the next, previous and continue flows.
     */
    private List<NewVideoBean> vipBeans;//列表播放
    /**
     * List entry for the item to play next (name, id, status, view type), while nextVipBeanUrl
     * holds the server response with its URLs and is null while a request is pending.
     */
    private NewVideoBean nextVipBeanNoUrl;
    private NewVideoBean nextVipBeanUrl;
    private int vipPosition;

    private final int RECORD_WHAT = 5;
    private Dialog playOverDialog = null;
    private Button noticeReturnBtn = null;
    private Button noticeCycleBtn = null;
    /**
     * Set when the user leaves from the play-over dialog, so onStop skips the pause and the
     * progress report.
     */
    private boolean noUseAfter = false;
    private boolean isLooping = false;
    private String theme_id;
    /**
     * Quality key to URL, filled from the non-empty URLs each time the grid opens; PlayMenuAdapter
     * reads it.
     */
    private Map<String, String> map = new HashMap<>();
    private PlayMenuAdapter adapter = null;
    /**
     * playPosition is the last grid index picked and curPosition the index now playing; both are 0
     * to 2.
     */
    private int playPosition = 0;
    private int curPosition = 0;
    /**
     * True while the quality grid is open; back closes the grid first, and held left/right keys do
     * not seek.
     */
    private boolean isDialog = false;
    /**
     * Marks a previous or next request that is waiting for its URL response; coursewareUrlParse
     * finishes the switch when the matching id arrives.
     */
    private boolean playbefore = false;
    /**
     * Session key sent with each history report; it is regenerated whenever playback restarts, so
     * each run of reports shares one key.
     */
    private String submitKey;//上报记录视频播放时长的key
    private Random random = new Random();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole activity, not only while the player runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_net_course_play);
        if (progressDialog == null) {
            progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
        }
        // 32 hex characters from a UUID with the dashes removed, followed by the current time in
        // milliseconds.
        submitKey = "" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis();
        // init must find the views before setContent uses them; the delay of 0 posts the first
        // history report right away.
        init();
        setContent();
        myScheduledThread(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isPlayError is set only for player errors while the network was up, so those sessions
        // send error code 1005 instead of the normal stay-time event.
        if (isPlayError) {
            saveTongJi(1005);
        } else {
            sendUMeng();
        }
        isPlayError = false;
        // allVideoLong > 0 means playback really started, and noUseAfter means the user left from
        // the end dialog.
        if (!noUseAfter && allVideoLong > 0) {
            pause();
            int isVip = 0;
            if (isLoginAndVip) {
                isVip = 1;
            }
            // After the last item, setNextPlay has already reported it, so this report is skipped.
            if (!isVipLast) {
                // Less than 2 s left counts as finished: with a duration of 600000 and a position
                // of 598500 the gap is 1500, so 600 s is sent with status 1; otherwise the
                // position in seconds is sent and an item already marked finished keeps status 1.
                if (allVideoLong - nowVideoLong >= 2000 && !isStudy) {
                    if (coursewarePlayStatus == 1) {
                        afterWatchCourse((nowVideoLong / 1000), 1, isVip);
                    } else {
                        afterWatchCourse((nowVideoLong / 1000), 0, isVip);
                    }
                } else {
                    afterWatchCourse(allVideoLong / 1000, 1, isVip);
                }
            }
        }
        isAlreadyPlay = false;
        progressDialog = util.closeProgressDialog(progressDialog);
        // Stops the periodic report chain, then sends one last report for this session.
        handler.removeMessages(RECORD_WHAT);
        recordVideoHistory("onstop");
        closePlayer();
        // Every mode except 2 closes the screen once it is hidden; with mode 2 the player is still
        // released, and surfaceCreated rebuilds it if the screen comes back.
        if (!isFinishing() && fragment != 2) {
            finish();
        }
    }

    /**
     * Stops the control view's pending messages before the player is released, so they do not
     * touch a dead player.
     */
    private void closePlayer() {
        if (controll_view_new != null) {
            controll_view_new.removeMessage();
        }
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            // pause stores the current position in nowVideoLong before stop and release.
            pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            System.gc();
        }
    }

    /**
     * Takes the position only when the player is playing, so a paused player keeps the position
     * saved earlier.
     */
    private void pause() {
        if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
            nowVideoLong = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void getIntentParams() {
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        videoName = intent.getStringExtra("VIDEO_NAME");
        videoUrl = intent.getStringExtra("videoUrl");
        videoSdUrl = intent.getStringExtra("videoSdUrl");
        videoLdUrl = intent.getStringExtra("videoLdUrl");
        videoId = intent.getStringExtra("videoId");
        courseId = intent.getStringExtra("courseId");
        // Other modes pass seconds: a timePoint of 90 becomes 90000 ms.
        fragment = intent.getIntExtra("fragment", 0);
        if (fragment == 2) {
            nowVideoLong = intent.getIntExtra("timePoint", 0);
        } else {
            nowVideoLong = intent.getIntExtra("timePoint", 0) * 1000;
        }
        jumpActivityName = intent.getStringExtra("activityName");
        coursewarePlayStatus = intent.getIntExtra("coursewarePlayStatus", 0);
        isLoginAndVip = intent.getBooleanExtra("isLoginAndVip", false);
        // Unchecked cast of the serializable extra; it is null when no list was passed.
        vipBeans = (List<NewVideoBean>) intent.getSerializableExtra("vipBean");
        vipPosition = intent.getIntExtra("position", 0);
        theme_id = intent.getStringExtra("theme_id");
        // Stored as "versionName__versionCode" and sent with each progress report.
        version = util.getCurrentVersionName(mMain) + "__" + util.getCurrentVersion(mMain);
    }

    @Override
    protected void init() {
        controll_view_new = (NewSeekBarControllView) findViewById(R.id.netCoursePlayScreenId);
        surface_view = (SurfaceView) findViewById(R.id.sufrace_view);
    }

    @Override
    protected void setContent() {
        controll_view_new.setVideoName(videoName);
        // With isFirst still true, this creates the player, attaches listeners and prefetches the
        // next URL without playing; surfaceCreated then plays curUrl.
        setStartPlay(videoUrl, true);
        surface_view.getHolder().setKeepScreenOn(true);
        surface_view.getHolder().setFixedSize(-1, -1);
        // Registers the activity so surfaceCreated can start or rebuild playback once a display
        // exists.
        surface_view.getHolder().addCallback(this);
        surface_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * isQieHuan true also requests the URLs of the entry after vipPosition; listeners are attached
     * again each time because initView always makes a new player.
     */
    private void setStartPlay(String url, boolean isQieHuan) {
        initView(url);
        setListener();
        if (isQieHuan) {
            int nextPosition = vipPosition + 1;
            // No request is made past the end of the list or without a list, so nextVipBeanUrl
            // keeps its old value.
            if (vipBeans != null && nextPosition < vipBeans.size()) {
                nextVipBeanNoUrl = vipBeans.get(nextPosition);
                getPlayUrl(nextVipBeanNoUrl.getId());
            }
        }
    }

    /**
     * Records the URL for surfaceCreated and replaces any existing player with a new idle one,
     * since MediaPlayer accepts setDataSource only in the idle state.
     */
    private void initView(String url) {
        curUrl = url;
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer = new MediaPlayer();
        }
        // Skipped on the first call because the surface does not exist yet; later calls, such as
        // quality switches, play at once.
        if (!isFirst) {
            play(url);
        }
        isFirst = false;
    }

    /**
     * Empty URLs and failures from setDataSource or prepareAsync both send analytics code 1004,
     * show a toast and close the screen.
     */
    private void play(String path) {
        if (TextUtils.isEmpty(path)) {
            saveTongJi(1004);
            util.showToast(mMain, "该视频不存在,错误1004");
            if (!isFinishing()) {
                finish();
            }
        } else {
            try {
                if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.setDisplay(surface_view.getHolder());
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(path);
                    // Preparation finishes in onPrepared, which seeks and starts playback.
                    mMediaPlayer.prepareAsync(); // 异步准备
                }
            } catch (Exception e) {
                e.printStackTrace();
                saveTongJi(1004);
                util.showToast(mMain, "该视频不存在,错误1004");
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    /**
     * Name, id and status come from the list entry and the URLs from the server response; if the
     * response is null, the previous item's URLs stay.
     */
    private void setVipInfo(NewVideoBean bean) {
        videoName = nextVipBeanNoUrl.getName();
        if (!ValidateUtils.isNullStr(bean)) {
            // fhd, hd and sd map to grid slots 0, 1 and 2.
            videoUrl = bean.getFhd_url();
            videoSdUrl = bean.getHd_url();
            videoLdUrl = bean.getSd_url();
        }
        videoId = nextVipBeanNoUrl.getId();
        controll_view_new.setVideoName(videoName);
        coursewarePlayStatus = nextVipBeanNoUrl.getLearn_status();
    }

    @Override
    protected void setListener() {

        controll_view_new.setControllMenu(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The control view gets the player only once it is prepared, so it can read the
                // position and duration.
                controll_view_new.setMediaPlayer(mMediaPlayer);
                if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                    try {
                        // Waits 500 ms on the calling thread before seeking.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // onSeekComplete starts the player and reads the duration after this seek.
                mMediaPlayer.seekTo(nowVideoLong);
                // The player is not playing yet, so this takes the play branch: new submitKey,
                // control view play and an immediate history report.
                pauseOrPlay();
                progressDialog = util.closeProgressDialog(progressDialog);
                isAlreadyPlay = true;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Mode 2 ends with the video; other modes move on through the playlist.
                if (fragment == 2 && !isFinishing()) {
                    finish();
                } else {
                    boolean islooping = mediaPlayer.isLooping();
                    Log.e("XRG", "islooping------" + islooping);
                    // While single-item loop is on, the position does not advance.
                    if (!islooping) {
                        // Marks the item studied, advances the index, and setNextPlay reports it
                        // finished before switching.
                        isStudy = true;
                        vipPosition++;
                        setNextPlay(true);
                    }
                }
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(this);

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Without network only a toast is shown, so onStop sends the normal event; in both
                // cases the screen closes.
                if (util.checkNet(mMain)) {
                    isPlayError = true;
                } else {
                    util.showToast(mMain, "网络在开小差,请检查网络");
                }
                if (!isFinishing()) {
                    finish();
                }
                // Returning true tells MediaPlayer the error is handled, so OnCompletionListener
                // is not called as well.
                return true;
            }
        });

        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (util.checkNet(mMain)) {
                            if (progressDialog == null) {
                                progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
                            }
                            // A stall is counted 1.5 s after buffering starts, unless mCaton is
                            // already true by then.
                            handler.sendEmptyMessageDelayed(HANDLER_CATON, 1500);
                        } else {
                            util.showToast(mMain, "网络在开小差,请检查网络");
                        }

                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mCaton = true;
                        // Hides the control bar 3 s after buffering ends, and the loading dialog
                        // closes right away.
                        handler.sendEmptyMessageDelayed(HIDDENPROGRESS, 3000);
                        progressDialog = util.closeProgressDialog(progressDialog);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reports the outgoing item first, with its full duration in seconds; isFinish gives status 1
     * for natural completion and 0 for a manual switch. videoId still names the outgoing item here
     * because setVipInfo runs later.
     */
    private void setNextPlay(boolean isFinish) {
        if (isFinish) {
            if (isLoginAndVip) {
                afterWatchCourse(allVideoLong / 1000, 1, 1);//播放完成
            } else {
                afterWatchCourse(allVideoLong / 1000, 1, 0);//播放完成
            }
        } else {
            if (isLoginAndVip) {
                afterWatchCourse(allVideoLong / 1000, 0, 1);//vip播放
            } else {
                afterWatchCourse(allVideoLong / 1000, 0, 0);
            }
        }

        // In range: VIP users, or entries with view type 1, play here; other entries return
        // RESULTCODE with the new index so the caller can handle them.
        if (vipBeans != null && vipPosition < vipBeans.size()) {
            // Reset so the new item starts from 0 and onStop does not report the old duration.
            nowVideoLong = 0;
            allVideoLong = 0;
            if (isLoginAndVip) {
                sendUMeng();
                isStudy = false;
                progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
                handler.removeMessages(RECORD_WHAT);
                recordVideoHistory("setNextPlay__vip");
                // setVipInfo must run before setStartPlay, which plays videoUrl and prefetches the
                // entry after the new index.
                setVipInfo(nextVipBeanUrl);
                setStartPlay(videoUrl, true);
                // A new session key, with reports starting after 1 s.
                submitKey = "" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis();
                myScheduledThread(1000);
            } else {
                int type = nextVipBeanNoUrl.getView_type();
                if (type == 1) {
                    sendUMeng();
                    isStudy = false;
                    progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
                    handler.removeMessages(RECORD_WHAT);
                    recordVideoHistory("setNextPlay__试听");
                    setVipInfo(nextVipBeanUrl);
                    setStartPlay(videoUrl, true);
                    submitKey = "" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis();
                    myScheduledThread(1000);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("position", vipPosition);
                    setResult(RESULTCODE, intent);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        } else if (!ValidateUtils.isNullStr(vipBeans) && vipPosition >= vipBeans.size()) {
            // Past the end, the index steps back to the last item; mode 1 offers to start again
            // and other modes return RESULT_BACK_CODE.
            vipPosition = vipPosition - 1;
            if (fragment == 1) {
                setDialog();
            } else {
                isVipLast = true;
                Intent intent = new Intent();
                intent.putExtra("position", vipPosition);
                setResult(RESULT_BACK_CODE, intent);
                util.showToast(mMain, "课程播放结束,谢谢观看");
                if (!isFinishing()) {
                    finish();
                }
            }

        }
    }

    /**
     * Replaces any earlier end dialog and prefetches the first entry's URLs for the continue
     * button.
     */
    private void setDialog() {
        if (!ValidateUtils.isNullStr(playOverDialog)) {
            playOverDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_play_over, null);
        if (vipBeans != null && vipBeans.size() > 0) {
            nextVipBeanNoUrl = vipBeans.get(0);
            getPlayUrl(nextVipBeanNoUrl.getId());
        }
        noticeReturnBtn = (Button) view.findViewById(R.id.noticeReturnBtn);
        noticeCycleBtn = (Button) view.findViewById(R.id.noticeCycleBtn);
        noticeReturnBtn.setOnClickListener(clickListener);
        noticeCycleBtn.setOnClickListener(clickListener);
        playOverDialog = new Dialog(mMain, R.style.DialogTheme);
        playOverDialog.setContentView(view);
        playOverDialog.show();
        // Back closes the activity without a progress report because noUseAfter is set; returning
        // false lets normal handling continue.
        playOverDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (!ValidateUtils.isNullStr(playOverDialog)) {
                        playOverDialog.dismiss();
                    }
                    noUseAfter = true;
                    if (!isFinishing()) {
                        mMain.finish();
                    }
                }
                return false;
            }
        });
        // Width in dp is pixels * 160 / dpi: 1920 px at 320 dpi gives 960 dp and a 375x200 dialog,
        // while 1920 px at 240 dpi gives 1280 dp and keeps 500x266.
        int width = 500;
        int height = 266;
        int dp = util.getScreenWidth(this) * 160 / util.getScreenDpi(this);
        if (dp >= 960 && dp < 1280) {
            width = 375;
            height = 200;
        }
        DialogManager.getInstance().setDialogWidth(this, playOverDialog, width, height);
    }

    /**
     * Clears nextVipBeanUrl first so playNext can tell a request is pending; the reply reaches
     * coursewareUrlParse through mResponseBack with VIDEO_URL_WHAT.
     */
    private void getPlayUrl(String courseware_id) {
        Map<String, String> map = new HashMap<>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        map.put("uid", uid);
        map.put("courseware_id", courseware_id);
        map.put("platform_type", "1");
        nextVipBeanUrl = null;
        String url = "http://api.course-platform.example/getCoursewareInfo";
        NetRequest.okhttpFormPost(mResponseBack, url, map, VIDEO_URL_WHAT, mMain);
    }

    /**
     * Keeps the first element of the response's data list as the next item's URLs.
     */
    private void coursewareUrlParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            Object data = DataParse.getJsonNewList(res, NewVideoBean.class).get("data");
            if (!ValidateUtils.isNullStr(data)) {
                List<NewVideoBean> videoUrlbeans = (List<NewVideoBean>) data;
                if (!ValidateUtils.isNullStr(videoUrlbeans) && videoUrlbeans.size() > 0) {
                    nextVipBeanUrl = videoUrlbeans.get(0);
                    // A waiting previous or next switch runs only when the reply is for the id
                    // that was asked for; replies for other ids are just stored.
                    if (playbefore && nextVipBeanNoUrl.getId().equals(nextVipBeanUrl.getId())) {
                        playbefore = false;
                        setNextPlay(false);
                        controll_view_new.playXunHuan.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.play_no_cycle_checked, 0, 0);
                    }
                } else {
                    playbefore = false;
                    util.showToast(mMain, "获取播放地址失败,请稍后尝试");
                }
            }
        } else {
            util.showToast(mMain, "获取播放地址失败,请再次尝试");
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (util.checkNet(mMain)) {
            mMediaPlayer.start();
            allVideoLong = mMediaPlayer.getDuration();
        } else {
            if (!isFinishing()) {
                finish();
            }
            util.showToast(mMain, "网络在开小差,请检查网络");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A null player means it was released in onStop, so it is rebuilt and played; otherwise
        // the data source goes into the player created in setContent.
        if (ValidateUtils.isNullStr(mMediaPlayer)) {
            setStartPlay(curUrl, false);
        } else {
            play(curUrl);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Only URL lookups use VIDEO_URL_WHAT; history reports pass -1 and fall to default, and errors
     * are dropped, so nextVipBeanUrl stays null.
     */
    private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String response, int what) {
            switch (what) {
                case VIDEO_URL_WHAT:
                    coursewareUrlParse(response);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponseError(Object object, int what) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Keys are handled only after playback started, for back, with no player or while playing;
        // otherwise false is returned and super never sees the key.
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                        // Back closes the quality grid first, then the control bar, and only then
                        // sets RESULT_BACK_CODE and lets super close the screen.
                        nowVideoLong = mMediaPlayer.getCurrentPosition();
                        if (isDialog) {
                            isDialog = false;
                            controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
                            controll_view_new.playBtn.requestFocus();
                            return false;
                        }
                        if (controll_view_new.playerContainerRl.getVisibility() == View.VISIBLE) {
                            controll_view_new.hiddenProgressWidget();
                            return false;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("position", vipPosition);
                        setResult(RESULT_BACK_CODE, intent);
                    }
                    break;
                // Menu toggles the control bar and hides the quality grid.
                case KeyEvent.KEYCODE_MENU:
                    if (controll_view_new.playerContainerRl.getVisibility() == View.VISIBLE) {
                        controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
                        controll_view_new.hiddenProgressWidget();
                    } else {
                        controll_view_new.showProgressWidget();
                        controll_view_new.setFocus();
                    }
                    break;
            }
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isUp = false;
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Releasing left or right after a held seek resumes playback through the
                    // control view.
                    if (isLongPress) {
                        if (util.checkNet(mMain)) {
                            controll_view_new.play(false);
                        } else {
                            util.showToast(mMain, "网络在开小差,请检查网络");
                        }
                        isLongPress = false;
                    }
                    break;
            }
            isUp = super.onKeyUp(keyCode, event);
        }
        return isUp;
    }

    /**
     * Set when a held left or right key starts seeking, and cleared on key up.
     */
    private boolean isLongPress = false;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean isLong = false;
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            kuaiJinKuaiTui(event);
            isLong = super.onKeyLongPress(keyCode, event);
        }
        return isLong;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDis = false;
        // Every key event passes here before onKeyDown and onKeyUp, so seek and toggle logic runs
        // once per event; events that fail the gate are swallowed.
        if (isAlreadyPlay || KeyEvent.KEYCODE_BACK == event.getKeyCode() || ValidateUtils.isNullStr(mMediaPlayer) || mMediaPlayer.isPlaying()) {
            kuaiJinKuaiTui(event);
            isDis = super.dispatchKeyEvent(event);
        }
        return isDis;
    }

    /**
     * Acts on ACTION_DOWN only; a repeat count above 0 means the key is held, so a single tap does
     * not seek.
     */
    private void kuaiJinKuaiTui(KeyEvent event) {
        boolean focus = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (util.checkNet(mMain)) {
                        int repeatCountLeft = event.getRepeatCount();
                        if (repeatCountLeft > 0 && !isDialog) {
                            isAlreadyPlay = true;
                            if (!ValidateUtils.isNullStr(controll_view_new)) {
                                isLongPress = true;
                                controll_view_new.fastBackwardVideo();
                                // The first repeat pauses the player; later repeats find it paused
                                // and push the report back, so it fires 5 s after the last repeat.
                                if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
                                    controll_view_new.pause();
                                } else {
                                    handler.removeMessages(RECORD_WHAT);
                                    submitKey = ("" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis());
                                    myScheduledThread(5000);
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
                        if (repeatCountRight > 0 && !isDialog) {
                            isAlreadyPlay = true;
                            if (!ValidateUtils.isNullStr(controll_view_new)) {
                                isLongPress = true;
                                controll_view_new.fastForwardVideo();
                                if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
                                    controll_view_new.pause();
                                } else {
                                    handler.removeMessages(RECORD_WHAT);
                                    submitKey = ("" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis());
                                    myScheduledThread(5000);
                                }
                            }
                        }
                    } else {
                        util.showToast(mMain, "网络在开小差,请检查网络");
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Enter or center toggles play only when the control view itself is not
                    // focused.
                    focus = controll_view_new.isFocused();
                    if (!focus) {
                        if (util.checkNet(mMain)) {
                            isAlreadyPlay = true;
                            pauseOrPlay();
                        } else {
                            util.showToast(mMain, "网络在开小差,请检查网络");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Pausing stops the report chain and sends one final report; playing starts a new submitKey
     * and an immediate report.
     */
    private void pauseOrPlay() {
        if (!ValidateUtils.isNullStr(mMediaPlayer) && mMediaPlayer.isPlaying()) {
            controll_view_new.pause();
            controll_view_new.setFocus();
            controll_view_new.playBtn.setText("播放");
            Log.e("XRG", "移除任务----" + new Date());
            handler.removeMessages(RECORD_WHAT);
            recordVideoHistory("暂停");
        } else {
            controll_view_new.play(true);
            controll_view_new.playBtn.setText("暂停");
            submitKey = "" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis();
            myScheduledThread(0);
            Log.e("XRG", "重启任务");
        }
    }

    /**
     * 清晰度选择
     */
    private void setPlayMenuContent() {
        if (!ValidateUtils.isNullStr(controll_view_new) && controll_view_new.playerDefinitionGrid.getVisibility() != View.VISIBLE) {
            controll_view_new.playerDefinitionGrid.setVisibility(View.VISIBLE);
            controll_view_new.player_controll.setVisibility(View.GONE);
            if (videoUrl != null || videoLdUrl != null || videoSdUrl != null) {
                isDialog = true;
                map.clear();
                if (videoUrl != null && !"".equals(videoUrl)) {
                    map.put("videoUrl", videoUrl);
                }
                if (videoSdUrl != null && !"".equals(videoSdUrl)) {
                    map.put("videoSdUrl", videoSdUrl);
                }
                if (videoLdUrl != null && !"".equals(videoLdUrl)) {
                    map.put("videoLdUrl", videoLdUrl);
                }
                adapter = new PlayMenuAdapter();
                controll_view_new.playerDefinitionGrid.setAdapter(adapter);
                if (playPosition == 0) {
                    controll_view_new.playerDefinitionGrid.setSelection(0);
                } else if (1 == playPosition) {
                    controll_view_new.playerDefinitionGrid.setSelection(1);
                } else if (2 == playPosition) {
                    controll_view_new.playerDefinitionGrid.setSelection(2);
                }
                controll_view_new.playerDefinitionGrid.requestFocus();
                setPlayGridListener();
            }
        }
    }

    private void setPlayGridListener() {
        if (controll_view_new != null && controll_view_new.playerDefinitionGrid != null) {
            controll_view_new.playerDefinitionGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            controll_view_new.playerDefinitionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    playPosition = position;
                    if (adapter != null) {
                        String url = adapter.getItem(position);
                        if (url == null) {
                            saveTongJi(1004);
                            util.showToast(mMain, "该视频不存在,错误1004");
                        } else {
                            // Choosing the current quality only closes the grid.
                            if (curPosition == position) {
                                closePlayDialog();
                                curPosition = position;
                            } else {
                                if (!ValidateUtils.isNullStr(mMediaPlayer)) {
                                    // Saves the position so the new stream resumes at the same
                                    // point.
                                    nowVideoLong = mMediaPlayer.getCurrentPosition();
                                }
                                mCaton = false;
                                // The reload will register as a stall, and sendUMeng clamps a
                                // negative count to 0.
                                catonCount = catonCount - 1;

                                if (progressDialog == null) {
                                    progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
                                }
                                // isFirst is already false, so the new player plays at once; false
                                // skips the next-item prefetch.
                                setStartPlay(url, false);
                                closePlayDialog();
                                curPosition = position;
                            }
                        }
                    }

                }
            });
        }
    }


    /**
     * The quality button icon follows playPosition, and the control row is hidden.
     */
    private void closePlayDialog() {
        if (controll_view_new != null && controll_view_new.playerDefinitionGrid != null) {
            controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
            int mipmap = -1;
            if (playPosition == 0) {
                mipmap = R.mipmap.play_chao_da;
            } else if (1 == playPosition) {
                mipmap = R.mipmap.play_gao_da;
            } else if (2 == playPosition) {
                mipmap = R.mipmap.play_biao_da;
            }
            controll_view_new.playQingXi.setCompoundDrawablesWithIntrinsicBounds(0, mipmap, 0, 0);
            controll_view_new.player_controll.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void playQingXi() {
        setPlayMenuContent();
    }

    @Override
    public void playBefore() {
        isDialog = false;
        controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
        controll_view_new.player_controll.setVisibility(View.GONE);
        // Below 0 it snaps back and shows a 2 s cue; otherwise the switch waits for the URL reply,
        // where coursewareUrlParse calls setNextPlay(false).
        vipPosition = vipPosition - 1;
        if (vipPosition < 0) {
            vipPosition = 0;
            handler.removeMessages(XUNHUAN_WHAT);
            controll_view_new.player_cue.setText("已经是第一集");
            controll_view_new.player_cue.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(XUNHUAN_WHAT, 2000);
        } else {
            isLooping = false;
            playbefore = true;
            nextVipBeanNoUrl = vipBeans.get(vipPosition);
            getPlayUrl(nextVipBeanNoUrl.getId());
        }
    }

    @Override
    public void playOrPause() {
        isDialog = false;
        controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
        isAlreadyPlay = true;
        pauseOrPlay();
    }

    @Override
    public void playNext() {
        isDialog = false;
        controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
        controll_view_new.player_controll.setVisibility(View.GONE);
        vipPosition = vipPosition + 1;
        if (!ValidateUtils.isNullStr(vipBeans) && vipPosition < vipBeans.size()) {
            // The prefetch from setStartPlay was for vipPosition + 1, which is the new index, so a
            // loaded reply plays at once and a pending one is marked with playbefore.
            if (ValidateUtils.isNullStr(nextVipBeanUrl)) {
                playbefore = true;
            } else {
                setNextPlay(false);
            }
            controll_view_new.playXunHuan.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.play_no_cycle_checked, 0, 0);
            isLooping = false;
        } else {
            // At the end the index is restored and a 2 s cue is shown.
            vipPosition = vipPosition - 1;
            handler.removeMessages(XUNHUAN_WHAT);
            controll_view_new.player_cue.setText("已经是最后一集");
            controll_view_new.player_cue.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(XUNHUAN_WHAT, 2000);
        }

    }

    @Override
    public void playXunHuan() {
        isDialog = false;
        if (!ValidateUtils.isNullStr(mMediaPlayer)) {
            controll_view_new.playerDefinitionGrid.setVisibility(View.GONE);
            controll_view_new.player_controll.setVisibility(View.GONE);
            handler.removeMessages(XUNHUAN_WHAT);
            // isLooping mirrors the player's looping flag; each press flips both and updates the
            // icon and the 2 s cue.
            if (isLooping) {
                controll_view_new.player_cue.setText("单集循环已关闭");
                controll_view_new.playXunHuan.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.play_no_cycle_checked, 0, 0);
                mMediaPlayer.setLooping(false);
            } else {
                controll_view_new.player_cue.setText("单集循环已开启");
                controll_view_new.playXunHuan.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.play_cycle_checked, 0, 0);
                mMediaPlayer.setLooping(true);
            }
            controll_view_new.player_cue.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(XUNHUAN_WHAT, 2000);
            isLooping = !isLooping;
        }
    }

    /**
     * Sends progress only when online with a non-empty courseId; time is in seconds, and isFinish
     * and isVip are 0 or 1; the null callback means the reply is ignored.
     */
    private void afterWatchCourse(int currentP, int isFinish, int isVip) {
        if (util.checkNet(mMain)) {
            Map<String, String> map = new HashMap<>();
            String userId = MyUserUtil.getInstance().getUid(mMain);
            map.put("uid", userId);
            map.put("course_id", courseId);
            map.put("courseware_id", videoId);
            map.put("time_point", "" + currentP);
            map.put("status", "" + isFinish);
            map.put("is_vip", "" + isVip);
            map.put("activityName", jumpActivityName);
            map.put("versionName", version);
            if (!ValidateUtils.isNullStr(theme_id)) {
                map.put("theme_id", theme_id);
            }
            if (!ValidateUtils.isNullStr(courseId)) {
                NetRequest.okhttpFormPost(null, "http://api.course-platform.example/afterWatchCourse", map, -1, mMain);
            }
        }
    }

    private void sendUMeng() {
        endTime = System.currentTimeMillis();
        long continueTime = (endTime - startTime) / 1000;
        // 45 s becomes "45s"; 150 s becomes 150 / 60.0 = 2.5, so "2.5m".
        String stayTime = continueTime < 60 ? continueTime + "s" : df.format(continueTime / 60.0) + "m";
        if (catonCount < 0) {
            catonCount = 0;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("stay_time", stayTime);
        map.put("caton_count", catonCount + "次");
        String userId = MyUserUtil.getInstance().getUid(mMain);
        String version = util.getCurrentVersionName(mMain);
        map.put("userId", userId + "_" + version);
        map.put("courseId", courseId);
        map.put("videoName", videoName);
        map.put("videoId", videoId + "_" + version);
        MobclickAgent.onEvent(mMain, "caton_id", map);
        MobclickAgent.onEvent(mMain, "play_total_num");
        // Each session is measured from the last report, so calling it again counts only the new
        // stay.
        startTime = endTime;
        catonCount = 0;
        mCaton = false;
    }

    /**
     * Puts the error code in the videoId value, as in id_1004_versionName, and also counts a play.
     */
    private void saveTongJi(int code) {
        HashMap<String, String> map = new HashMap<>();
        String mobileUserId = MyUserUtil.getInstance().getUid(mMain);
        String version = util.getCurrentVersionName(mMain);
        map.put("mobileUserId", mobileUserId + "_" + version);
        map.put("courseId", courseId);
        map.put("videoName", videoName);
        map.put("videoId", videoId + "_" + code + "_" + version);
        MobclickAgent.onEvent(mMain, "play_vip", map);
        MobclickAgent.onEvent(mMain, "play_total_num");
    }

    /**
     * Grid of up to three qualities, with rows labelled by position and read from the map by fixed
     * key.
     */
    private class PlayMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from the highest key present: with videoUrl and videoLdUrl the count
            // is 3, and position 1 then returns null, which onItemClick handles as error 1004.
            return map.containsKey("videoLdUrl") ? 3 : map.containsKey("videoSdUrl") ? 2 : map.size();
        }

        @Override
        public String getItem(int position) {
            String url = null;
            switch (position) {
                case 0:
                    url = map.get("videoUrl");
                    break;
                case 1:
                    url = map.get("videoSdUrl");
                    break;
                case 2:
                    url = map.get("videoLdUrl");
                    break;
            }
            return url;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mMain).inflate(R.layout.item_qingxi, null);
                holder.tView = (TextView) convertView.findViewById(R.id.qingxiduTxt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String url = getItem(position);
            if (position == 0) {
                holder.tView.setText("超清");
            }

            if (position == 1) {
                holder.tView.setText("高清");
            }
            if (position == 2 && url != null) {
                holder.tView.setText("标清");
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tView;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Return closes the activity with noUseAfter set, so onStop sends no progress
                // report.
                case R.id.noticeReturnBtn:// 返回
                    if (!ValidateUtils.isNullStr(playOverDialog)) {
                        playOverDialog.dismiss();
                    }
                    noUseAfter = true;
                    if (!isFinishing()) {
                        mMain.finish();
                    }
                    break;
                case R.id.noticeCycleBtn:// 继续学习
                    if (!ValidateUtils.isNullStr(playOverDialog)) {
                        playOverDialog.dismiss();
                    }
                    // Continue restarts the list at index 0 from the start, using the first
                    // entry's URLs that setDialog prefetched.
                    isStudy = false;
                    nowVideoLong = 0;
                    allVideoLong = 0;
                    vipPosition = 0;
                    if (progressDialog == null) {
                        progressDialog = util.showProgressDialog(progressDialog, "正在加载...", mMain);
                    }
                    setVipInfo(nextVipBeanUrl);
                    setStartPlay(videoUrl, true);
                    submitKey = "" + (UUID.randomUUID()).toString().replace("-", "") + System.currentTimeMillis();
                    myScheduledThread(1000);
                    break;

            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Counts a stall only if buffering has not ended within the 1.5 s delay.
                case HANDLER_CATON:
                    if (!mCaton) {
                        catonCount++;
                    }
                    break;
                case XUNHUAN_WHAT:
                    controll_view_new.player_cue.setVisibility(View.GONE);
                    break;
                case HIDDENPROGRESS:
                    controll_view_new.hiddenProgressWidget();
                    break;
                case RECORD_WHAT:
                    // Reports, then posts itself again after OtherConstant.record_space_time, so
                    // one chain runs until RECORD_WHAT is removed.
                    recordVideoHistory("Handler");
                    handler.sendEmptyMessageDelayed(RECORD_WHAT, OtherConstant.record_space_time);
                    break;
            }
        }

    };

    private void myScheduledThread(int delayMillis) {
        Log.e("XRG", "开启统计时长定时任务-----delayMillis——————" + delayMillis);
        handler.sendEmptyMessageDelayed(RECORD_WHAT, delayMillis);
    }

    /**
     * Posts one watch-history report for the current courseware and submitKey; the reply is
     * ignored because of the -1 code.
     */
    private void recordVideoHistory(String name) {
        Log.e("XRG", "提交统计任务------" + new Date() + "_____name_____" + name);
        Map<String, String> map = new HashMap<>();
        String uid = MyUserUtil.getInstance().getUid(mMain);
        map.put("uid", uid);
        map.put("course_id", courseId);
        map.put("courseware_id", videoId);
        map.put("submitKey", submitKey);
        // A dashless UUID has 32 hex characters and begin is 0 to 19, so begin + 11 is at most 30
        // and the substring stays in range.
        int begin = random.nextInt(20);
        String randomStr = UUID.randomUUID().toString().replace("-", "").substring(begin, begin + 11);
        map.put("randomStr", randomStr);
        begin = random.nextInt(20);
        // A random parameter name starting with "a" and a random value are added; this pair is not
        // part of the signature.
        String randomKey = "a" + UUID.randomUUID().toString().replace("-", "").substring(begin, begin + 10);
        begin = random.nextInt(20);
        String randomValue = UUID.randomUUID().toString().replace("-", "").substring(begin, begin + 11);
        map.put(randomKey, randomValue);
        // The MD5 signature covers uid, courseId, submitKey, coursewareId and randomStr in this
        // fixed order.
        map.put("sign", MD5Tools.EncoderByMd5("uid=" + uid + "&courseId=" + courseId + "&submitKey=" + submitKey + "&coursewareId=" + videoId + "&randomStr=" + randomStr));
        NetRequest.okhttpFormPost(mResponseBack, "http://api.course-platform.example/log/recordVideoHistory", map, -1, mMain);
    }

}
