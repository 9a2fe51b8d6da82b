/*
 * Plays the video named by the "video_url" extra in a square view and lets the user pause, resume
 * or close it by tapping. Any touch on the video pauses it and shows the iv_video overlay. Tapping
 * that overlay hides it and resumes playback, and tapping fl_video finishes the activity. When
 * playback completes it is started again. Without the extra, no video is set on the player.
 */
package com.fensarel.pet.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;

import org.xutils.common.util.LogUtil;

/**
 * 视频播放Activity
 */
public class AreaVideoPlayer extends BaseUI {
    private VideoView videoView;
    private View iv_video;
    private View fl_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_video_player);
        setImmersiveStatusBar(false, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        iv_video = findViewById(R.id.iv_video);
        fl_video = findViewById(R.id.fl_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        // Width and height are both set to the screen width, which gives a square player. The cast
        // requires the video view's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
        lp.height = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
        videoView.setLayoutParams(lp);
    }

    @Override
    protected void bindEvent() {
        String videoUrl = getIntent().getStringExtra("video_url");
        LogUtil.e(videoUrl);
        fl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //给播放器添加一个触摸事件，触摸后会停止播放
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event. Every event of a touch gesture (down, move,
                // up) calls pause again.
                videoView.pause();
                iv_video.setVisibility(View.VISIBLE);
                return true;
            }
        });
        iv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the overlay before restarting lets the next touch on the video show it
                // again.
                iv_video.setVisibility(View.GONE);
                videoView.start();
            }
        });


        // Playback starts as soon as the URI is set. A null extra leaves the player empty.
        if (videoUrl != null) {
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.requestFocus();
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                //设置视频循环播放
                videoView.start();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
    }
}
