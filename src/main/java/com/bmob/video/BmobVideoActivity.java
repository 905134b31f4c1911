/*
 * Shows a landscape video player for one named video. onCreate reads the name and title from the
 * launching intent and wires the BmobVideoView to a loading layout and a BmobMediaController. It
 * then asks BmobVideo for the play address and starts playback once the plain-text address
 * arrives. When playback ends, a static listener takes over if one was set; otherwise the view is
 * rewound and stopped and the screen closes. onDestroy sends the view's play data as statistics,
 * then stops the player and releases the controller.
 */
package com.bmob.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.c.ResourceUtil;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.btp.e.a.PageDataRequest;
import com.bmob.btp.e.a.CipherResponse;
import com.bmob.utils.BmobLog;
import com.bmob.video.widget.BmobMediaController;
import com.bmob.video.widget.BmobVideoView;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("HandlerLeak")
public class BmobVideoActivity extends Activity implements MediaPlayer.OnCompletionListener{

	/**
	 * Stays empty until the play-address request succeeds.
	 */
	String playUrl = "";
	BmobVideoView videoView;
    private BmobMediaController mediaController;
    private LinearLayout loadingLayout;

	private String videoName,videoTitle;
	/**
	 * Static, so it outlives the activity; the three-argument start clears it, so a listener
	 * applies only to the launch that set it.
	 */
	private static OnVideoCompletionListener completionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are resolved by name through ResourceUtil.
		this.setContentView(ResourceUtil.getInstance(this).getLayout("bmob_video_view"));
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		videoName = intent.getStringExtra("videoName");
		videoTitle = intent.getStringExtra("videoTitle");

		loadingLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("bmob_layout_loading"));
        videoView = (BmobVideoView) findViewById(ResourceUtil.getInstance(this).getId("bmob_videoview"));
        // Hands the loading layout to the view as its buffering indicator.
        videoView.setMediaBufferingIndicator(loadingLayout);
        videoView.setOnCompletionListener(this);

        mediaController = new BmobMediaController(BmobVideoActivity.this);
        mediaController.setAnchorView(videoView);
        mediaController.setVideoName(videoName);
        mediaController.setVideoTitle(videoTitle);
        videoView.setMediaController(mediaController);

        mediaController.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BmobVideoActivity.this.finish();
            }
        });

		// The answer arrives asynchronously. If it fails, a toast shows the status and message and
		// the screen closes without playing.
		BmobVideo.getInstance(this).requestPlayUrl(videoName, new VideoPlayListener() {

            @Override
            public void onSuccess(boolean playAdFinish, Object object) {
                // Assumes the success object is a CipherResponse. Any other type throws
                // ClassCastException here.
                CipherResponse response = (CipherResponse)object;
                //获得视频可播放的真实地址
                BmobLog.i("MainActivity -requestPlayUrl :解密后真实地址="+response.getPlainText());
                //通过videoView来初始化媒体文件
                playUrl = response.getPlainText();
                // onDestroy sets videoView to null, so this guard covers an address that arrives
                // after the screen is gone.
                if (videoView != null) {
                    videoView.setVideoURI(Uri.parse(playUrl));
                    videoView.requestFocus();
                    videoView.start();
                }
            }

            @Override
            public void onError(int statuscode, String errormsg) {
                showToast("请求播放地址出错："+statuscode+"---"+errormsg);
                BmobVideoActivity.this.finish();
            }
        });
	}

    public static void start(Context context, String videoName, String videoTitle) {
        // Clears any listener from an earlier launch, so a plain launch gets the default rewind,
        // stop and finish on completion.
        completionListener = null;
        Intent intent = new Intent(context, BmobVideoActivity.class);
        intent.putExtra("videoName", videoName);
        intent.putExtra("videoTitle", videoTitle);
        context.startActivity(intent);
    }

    public static void start(Context context, String videoName, String videoTitle,OnVideoCompletionListener completionListener) {
		// Stored right after the launch is asked for, before the screen is created.
		start(context, videoName, videoTitle);
		// This also replaces the listener seen by any earlier player screen that is still open.
		BmobVideoActivity.completionListener = completionListener;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public void onCompletion(MediaPlayer mp) {
        BmobLog.i("播放完成-->onCompletion");
        // With a listener set, this method neither stops playback nor finishes. The listener gets
        // the activity so it can do either.
        if (completionListener != null){
            completionListener.onCompletion(this, mp);
        }else{
            if (videoView != null) {
                videoView.seekTo(0);
                videoView.stopPlayback();
            }
            BmobVideoActivity.this.finish();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while the player is in the foreground. onPause turns it off
        // again.
        getWindow().getDecorView().setKeepScreenOn(true);
        if (videoView != null){
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().getDecorView().setKeepScreenOn(false);
        if (videoView != null){
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //发送播放统计数据
        PageDataRequest data = videoView.getPlayData();
        BmobVideo.getInstance(this).sendPlayStatistics(data, new CommonListener() {
                    @Override
                    public void onSuccess() {
                        BmobLog.i("统计数据发送成功");
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        BmobLog.i("errorcode = " + errorcode +",errormsg = "+ errormsg);
                    }
                });

        if (videoView != null) {
            videoView.stopPlayback();
            // Dropping the view makes the late address callback and any later onResume or onPause
            // skip it.
            videoView = null;
        }
        if ( mediaController != null) {
            mediaController.release();
        }
    }

	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Lets a caller replace the default end-of-playback handling. It receives the activity and the
	 * finished MediaPlayer.
	 */
	public interface OnVideoCompletionListener{
		public void onCompletion(Activity activity, MediaPlayer mp);
	}
}
