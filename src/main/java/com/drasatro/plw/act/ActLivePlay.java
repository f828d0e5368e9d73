/*
 * Plays one stream URL, read from AppPrefs, in a Media3 ExoPlayer, under a header bar and a button
 * that switches between portrait and landscape. onCreate sets up the window and views, then calls
 * initPlayer, so headerBar and videoInfo must already be set when the player and its listeners are
 * built. The header follows the player controller's visibility, and in full screen a Timer hides
 * it after 5 seconds by posting to a main-thread Handler. onPause pauses playback and onResume
 * prepares and starts it again, while onDestroy cancels the timer and releases the player.
 */
package com.drasatro.plw.act;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;

import com.drasatro.common.player.info.VideoInfo;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

import screen.ScreenAdapter;

public class ActLivePlay extends BaseActivity {

    PlayerView playerView;
    ExoPlayer player;
    Handler handler;
    private Timer hideTimer;
    boolean wasPlaying = false;
    /**
     * Volatile because the timer thread reads it as well as the UI thread; it is true only while
     * the landscape full-screen mode is active.
     */
    private volatile boolean isFullScreen = false;
    private VideoInfo videoInfo;
    private RelativeLayout headerBar = null;

    /**
     * Only one hide is ever pending: an earlier timer is cancelled and replaced, so each call
     * restarts the 5 s countdown.
     */
    private void scheduleHideHeader() {
        if (!isFullScreen) return;
        //5秒后隐藏header
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked again when the timer fires, because the user may have left full screen
                // during the 5 s; leaving full screen does not cancel the timer, so this check is
                // what keeps the header shown.
                if (!isFullScreen) return;
                // TimerTask runs on the Timer's own background thread, so the view change is
                // posted to the main-looper handler created in onCreate.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        headerBar.setVisibility(View.GONE);
                    }
                });
            }
        }, 5000);
    }


    private void initPlayer() {
        //使用媒体3播放器
        player = new ExoPlayer.Builder(this).build();
        // The player is attached to the view before the listener is set, so controller show/hide
        // events can drive the header bar.
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setPlayer(player);
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The header mirrors the controller: it is shown whenever the controls are shown
                // and hidden with them.
                if (visibility == View.VISIBLE) {
                    headerBar.setVisibility(View.VISIBLE);
                } else {
                    headerBar.setVisibility(View.GONE);
                }
            }
        });

        // The media item comes from videoInfo's URL, so videoInfo must be set before this method
        // runs.
        final MediaSource mediaSource = new DefaultMediaSourceFactory(this).createMediaSource(MediaItem.fromUri(videoInfo.getUrl()));
        player.setMediaSource(mediaSource);
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                Log.e("media", "STATE CHANGE:" + state);
                if (state == Player.STATE_ENDED) {
                    //重头开始播放
                    player.stop();
                    // On STATE_ENDED the player is stopped, prepared again with the same media
                    // source and started, rather than staying in the ended state.
                    player.prepare();
                    player.play();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Errors are only logged by name, and no retry or message to the user follows.
                Log.e("media", error.getErrorCodeName());
            }
        });
    }

    public void onClickEmptyArea(View v) {
        // Works only in full screen; it cancels any pending auto-hide so the timer cannot hide the
        // header right after this click, then forwards the click to the player view.
        if (!isFullScreen) return;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        playerView.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持常亮不变灰屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The activity starts in portrait, which matches the initial isFullScreen value of false.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置状态栏颜色
        Window window = getWindow();
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //状态栏设置成深灰色
        window.setStatusBarColor(0xFF282828);
        //半透明像素格式
        window.setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.actmedia);

        // Bound to the main looper so that runnables posted from the timer thread run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        headerBar = (RelativeLayout) findViewById(R.id.rl_header_bar);
        String zhiboDirectUrl = AppPrefs.getUrlZhiboDirect();
        // The title comes from a string resource and the URL from AppPrefs; initPlayer later reads
        // this object.
        videoInfo = new VideoInfo(getString(R.string.zhibo_zgtcw), zhiboDirectUrl);
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText(videoInfo.getTitle());

        //返回按钮
        ImageButton backBtn = (ImageButton) findViewById(R.id.ibtn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtn.performClick();
            }
        });

        //全屏、缩小屏幕按钮
        ImageButton screenControlBtn = (ImageButton) findViewById(R.id.ibtn_screen_control);
        // Each tap flips the state: it sets the orientation, calls ScreenAdapter.adapt, updates
        // isFullScreen and swaps the button icon. Only entry into full screen starts the header
        // auto-hide.
        screenControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFullScreen) {//当前是全屏，切换到半屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ScreenAdapter.adapt(ActLivePlay.this);
                    isFullScreen = false;
                    screenControlBtn.setBackgroundResource(R.drawable.btn_to_fullscreen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ScreenAdapter.adapt(ActLivePlay.this);
                    isFullScreen = true;
                    screenControlBtn.setBackgroundResource(R.drawable.btn_to_mini);

                    scheduleHideHeader();
                }
            }
        });

        initPlayer();
    }

    @Override
    protected void onDestroy() {
        Log.e("media", "stop and release");
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // wasPlaying is set only if playback was running at pause time, and onResume clears it
        // again.
        if (player != null && player.isPlaying()) {
            wasPlaying = true;
            //pause
            player.pause();
        }

        ActivityHelper.saveLastPauseTime(this, "player-ActMedia");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityHelper.showAdIfExpired(this, "player-ActMedia");
        if (wasPlaying) {
            wasPlaying = false;

            //resume
            if (player == null) {
                // initPlayer runs only if the player is null, and otherwise the existing player is
                // kept.
                initPlayer();
            }
            player.prepare();
            player.play();
        } else {
            if (player == null) {
                initPlayer();
            }
            // Both branches prepare and play, so playback starts on every resume, whether or not
            // it was playing at pause.
            player.prepare();
            player.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
