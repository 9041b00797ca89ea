/*
 * Plays the video answer of a question on a SurfaceView, with a control bar, a seek bar and a
 * portrait/landscape toggle, and hosts a detail fragment in the same screen. onCreate registers a
 * local stop receiver, creates a wake lock, reads the question and thumbnail bytes from the
 * intent, sizes the surface to 16:9, adds the fragment and sends a Volley GET. The MediaPlayer is
 * built only once the surface exists; its onPrepared callback sets mPrepared and starts playback,
 * and startPlay begins a once-per-second handler loop that updates the time text and seek bar.
 * Local broadcasts let video and comment playback stop each other, and onDestroy unregisters the
 * receiver, cancels requests and releases the player.
 */
package com.solralix.snake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.entity.SingAnswer;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.fragments.DynamicMessageFragment;
import com.solralix.snake.learnsing.fragments.VideoDetailFragment;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.dLog;

public class LearnDetailActivity extends FragmentActivity implements SurfaceHolder.Callback {

    private View titleLayout;
    private View progressLayout;
    private View ctrlBar;

    private TextView changeMode;
    private TextView currentPos;
    private TextView videoDuring;
    private ImageView videoCtrl;
    private SeekBar seekbar;

    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    /**
     * Set to true only in onPrepared and never reset, so startPlay does nothing for taps that come
     * before asynchronous preparation finishes.
     */
    private boolean mPrepared;
    private SurfaceHolder mHolder;

    private SingQuestion mQuestion;
    /**
     * Tag shared by the Volley requests of this screen, so onDestroy can cancel them all with
     * cancelAll.
     */
    Object mRequestGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.learn_sing_detail);
        // Registered on the application-wide LocalBroadcastManager, so it has to be unregistered
        // in onDestroy or it would outlive the activity.
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(stopPlayMediaReceiver,
                new IntentFilter(STOP_PLAY_MEDIA_ACTION));
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here so it exists before onResume acquires it; onPause releases it, keeping the
        // screen on only while this screen is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        mQuestion = (SingQuestion) getIntent().getSerializableExtra("question");
        thumbs = getIntent().getByteArrayExtra("bitmap");
        initView();
        // Starts in portrait with a 16:9 surface, e.g. width 1080 gives 1080 * 9 / 16 = 607 after
        // integer division.
        updateSurfaceSize(SolraLixSnakeApp.screenwidth, SolraLixSnakeApp.screenwidth * 9 / 16);
        addFragment();
        getDetail();
    }

    /**
     * Thumbnail bytes from the intent, passed unchanged to the detail fragment.
     */
    byte[] thumbs;
    private void getDetail() {
        // A fresh tag on each call, stored so the request below can be cancelled later.
        mRequestGroup = new Object();
        String url = "http://api.example/app/squestion/get.json" + "?sqid=" + mQuestion.getId();
        dLog.i("url_get", url);
        StringRequest myReq = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dLog.e("vollery", "error:" + DynamicMessageFragment.class.getSimpleName());
            }
        });
        // Tagging the request lets onDestroy cancel it through mRequestGroup.
        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);
    }


    public void showLayer(){

    }
    public void hideLayer(){

    }

    private void initView() {

        titleLayout = findViewById(R.id.title_layout);
        progressLayout = findViewById(R.id.progress_layout);
        ctrlBar = findViewById(R.id.ctrl_bar);

        mSurfaceView = (SurfaceView) findViewById(R.id.video_view);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video both toggles the control bar and toggles play/pause.
                setController();
            }
        });
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        changeMode = (TextView) findViewById(R.id.change_mode);
        changeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configChange();
            }
        });
        currentPos = (TextView) findViewById(R.id.current_pos);
        videoDuring = (TextView) findViewById(R.id.during);
        videoCtrl = (ImageView) findViewById(R.id.video_ctrl);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress set by code, such as the handler loop's setProgress, and
                // changes made before a player exists.
                if (!fromUser || mMediaPlayer == null) {
                    return;
                }
                // Pauses first so the handler loop stops overwriting the bar; this listener never
                // resumes playback, so the user has to press play again.
                stopPlay();
                seekbar.setProgress(progress);
                int during = mMediaPlayer.getDuration();
                // The bar runs from 0 to 100 percent, so e.g. a 200000 ms video at progress 25
                // seeks to 50000 ms.
                int topos = (int) (during * (float) progress / 100f);
                mMediaPlayer.seekTo(topos);
            }
        });
        videoCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as setController without the bar change: pause if playing,
                // otherwise start and ask comment playback to stop.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    stopPlay();
                } else {
                    startPlay();
                    // The broadcast is sent even when startPlay does nothing because the player is
                    // not prepared yet.
                    notifyToVoiceComment();
                }
            }
        });

    }


    private void configChange() {
        // The current orientation decides the direction, so each tap flips between full-screen
        // landscape and portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // In landscape the surface width is the screen height, and the height is 9/16 of that
            // minus 80, e.g. 1920 gives 1840 * 9 / 16 = 1035.
            updateSurfaceSize(SolraLixSnakeApp.screenheight, (SolraLixSnakeApp.screenheight - 80)* 9 / 16);
            changeMode.setBackgroundResource(R.drawable.video_small);
            titleLayout.setVisibility(View.GONE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateSurfaceSize(SolraLixSnakeApp.screenwidth, SolraLixSnakeApp.screenwidth * 9 / 16);
            changeMode.setBackgroundResource(R.drawable.video_full);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setController(){
        if (ctrlBar.getVisibility() == View.VISIBLE) {
            ctrlBar.setVisibility(View.GONE);
        } else {
            ctrlBar.setVisibility(View.VISIBLE);
            // Removing the pending hide before posting it means the bar hides 3 seconds after the
            // latest show, not after the first one.
            ctrlBar.removeCallbacks(showRunnable);
            ctrlBar.postDelayed(showRunnable, 3000);
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            stopPlay();
        } else {
            startPlay();
            notifyToVoiceComment();
        }
    }

    /**
     * The layout params are changed in place and then set again, so the new size is laid out.
     */
    private void updateSurfaceSize(int width,int height){
        ViewGroup.LayoutParams vlp = mSurfaceView.getLayoutParams();
        vlp.width = width;
        vlp.height = height;
        mSurfaceView.setLayoutParams(vlp);
        mSurfaceView.invalidate();
    }

    private void initMediaplayer() {
        try {
            SingAnswer answer=mQuestion.getAnswer();
            // Playback needs the answer, its media detail, the info map and its "200-102" entry;
            // if any is missing, a toast is shown, the progress view is hidden and mMediaPlayer
            // stays null.
            if(answer == null || answer.getMediaDetail() == null
                    || answer.getMediaDetail().getMediaInfoHashMap() == null
                    || answer.getMediaDetail().getMediaInfoHashMap().get("200-102") == null){
                dLog.i("mediaplayer", "Video url is null!");
                Toast.makeText(SolraLixSnakeApp.app, "播放地址为空!", Toast.LENGTH_SHORT).show();
                progressLayout.setVisibility(View.GONE);
                return;
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if(mQuestion.getAnswer().getMediaDetail().getMediaInfoHashMap().size()>0)
            {
                mMediaPlayer.setDataSource(mQuestion.getAnswer().getMediaDetail().getMediaInfoHashMap().get("200-102").getUrl());
            }
            mMediaPlayer.setDisplay(mHolder);
            mMediaPlayer.setLooping(true);
            // Preparation runs asynchronously; playback starts from onPrepared below, not here.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    dLog.e("mediaplayer", "error code:" + what+" error extra:"+extra);
                    Toast.makeText(SolraLixSnakeApp.app, "播放视频失败", Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                    // Returning false means MediaPlayer also calls the completion listener after
                    // this error.
                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    startPlay();

                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }
            });
        } catch (Exception e) {
            // On any exception, such as a failing setDataSource, the player is released and
            // nulled, so the next surfaceCreated tries to build it again.
            dLog.e("mediaplayer", "", e);
            Toast.makeText(SolraLixSnakeApp.app, "播放视频失败", Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.GONE);
            releaseMediaPlayer();
            mMediaPlayer = null;
        }
    }

    private void startPlay() {
        // Does nothing until both a player exists and onPrepared has run.
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            progressLayout.setVisibility(View.GONE);
            videoCtrl.setClickable(true);
            videoCtrl.setImageResource(R.drawable.video_play);
            // Duration is converted from milliseconds to whole seconds before formatting.
            videoDuring.setText(TimeUtil.getFormatTimes(mMediaPlayer.getDuration() / 1000));
            // Starts the progress loop; each message schedules the next one while the player keeps
            // playing.
            progressHandler.sendEmptyMessage(0);
        }
    }


    public void stopPlay() {
        // Only a playing player is paused; removing message 0 stops the progress loop until
        // startPlay sends it again.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            progressHandler.removeMessages(0);
            videoCtrl.setImageResource(R.drawable.video_stop);
        }
    }


    /**
     * STOP_PLAY is both the value this screen sends to comment playback and the value its own
     * receiver reacts to.
     */
    public static final int STOP_PLAY = 1;
    public static final String STOP_PLAY_EXTRA = "stop_play_extra";
    public static final String STOP_PLAY_MEDIA_ACTION = "stop_mediaer_action";

    /**
     * Sends STOP_PLAY on the comment action so any receiver of that action can stop its own
     * playback before the video starts.
     */
    public void notifyToVoiceComment(){
        Intent intent = new Intent();
        intent.setAction("stop_play_comment_action");
        intent.putExtra("stop_play_comment_extra", STOP_PLAY);
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
    }

    private BroadcastReceiver stopPlayMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which is ignored.
            int what = intent.getIntExtra(STOP_PLAY_EXTRA, 0);
            if(what == STOP_PLAY && mMediaPlayer != null && mMediaPlayer.isPlaying()){
                stopPlay();
            }
        }
    };

    /**
     * Created while the activity is constructed, so the handler runs on that thread's looper and
     * can touch the views.
     */
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Ends the loop without rescheduling once playback pauses or the player is
                    // gone.
                    if (mMediaPlayer == null || !mMediaPlayer.isPlaying())
                        return;
                    int current = mMediaPlayer.getCurrentPosition() / 1000;
                    currentPos.setText(TimeUtil.getFormatTimes(current));
                    int during = mMediaPlayer.getDuration() / 1000;
                    // Percent of the video played, e.g. 30 s of a 120 s video gives 25.
                    int progress = (int) (current / (float) during * 100);
                    seekbar.setProgress(progress);
                    // Ticks once a second while playing.
                    sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is built on the first surface only; later surfaces reuse it and just bind the
        // new holder as its display.
        if (mMediaPlayer == null) {
            initMediaplayer();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback pauses whenever the surface goes away, for example when the screen is left.
        stopPlay();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(stopPlayMediaReceiver);
        if (videoCtrl != null) {
            videoCtrl.removeCallbacks(showRunnable);
        }
        // Cancels any request from getDetail that is still pending.
        if(mRequestGroup!=null){
            SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
        }
        // Frees the player before the activity is destroyed.
        releaseMediaPlayer();
        super.onDestroy();
    }

    /**
     * Stops only a playing player, then releases it; the field keeps its reference, and
     * initMediaplayer nulls it itself after calling this.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
    }

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;


    private void addFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment receives the same question and thumbnail bytes this screen got from its
        // intent.
        transaction.add(R.id.video_detial_container, VideoDetailFragment.newInstance(mQuestion, thumbs));
        // Commits even if the activity state has already been saved, so the fragment may not be
        // restored after state loss.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Auto-hide posted by setController three seconds after the bar is shown; it only hides a bar
     * that is still visible.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (ctrlBar.getVisibility() == View.VISIBLE) {
                ctrlBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back returns to the portrait layout, repeating the portrait branch of
        // configChange, instead of leaving the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateSurfaceSize(SolraLixSnakeApp.screenwidth, SolraLixSnakeApp.screenwidth * 9 / 16);
            changeMode.setBackgroundResource(R.drawable.video_full);
            titleLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
