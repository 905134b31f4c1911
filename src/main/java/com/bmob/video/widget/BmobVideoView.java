/*
 * Wraps a MediaPlayer in a SurfaceView; the surface may appear before or after the player exists,
 * so the display is attached by whichever of the two comes second. setVideoURI releases any
 * previous player and prepares the new one asynchronously. start before preparation only sets a
 * flag that the prepared callback honors, and pause clears that flag. Until the player is
 * prepared, duration and position return 0 and seeks do nothing.
 */
package com.bmob.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bmob.btp.e.a.PageDataRequest;
import com.bmob.utils.BtpUtils;

import java.io.IOException;

/**
 * 播放视频的 SurfaceView：持有一个 MediaPlayer，并作为 BmobMediaController 的播放控制；
 * 触摸交给控制器的手势处理
 */
public class BmobVideoView extends SurfaceView implements BmobMediaController.MediaPlayerControl, SurfaceHolder.Callback {

	private MediaPlayer player;
	private boolean surfaceReady;
	private boolean prepared;
	private boolean startWhenPrepared;
	private int bufferPercentage;
	private View loadingView;
	private BmobMediaController controller;
	private MediaPlayer.OnCompletionListener completionListener;

	public BmobVideoView(Context context) {
		this(context, null);
	}

	public BmobVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setMediaBufferingIndicator(View view) {
		loadingView = view;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setMediaController(BmobMediaController mediaController) {
		controller = mediaController;
		controller.setMediaPlayer(this);
	}

	public void setVideoURI(Uri uri) {
		// Releasing the old player first means only one MediaPlayer is held, and it also resets
		// the prepared and start flags.
		stopPlayback();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				removeLoadingView();
				if (startWhenPrepared) {
					start();
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null) {
					completionListener.onCompletion(mp);
				}
			}
		});
		try {
			player.setDataSource(getContext(), uri);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (surfaceReady) {
				player.setDisplay(getHolder());
			}
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
			player.prepareAsync();
		} catch (IOException e) {
			// If setDataSource throws, the loading view is not shown and the player never becomes
			// prepared.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The display is detached when the surface goes away, and surfaceCreated attaches it
		// again.
		surfaceReady = false;
		if (player != null) {
			player.setDisplay(null);
		}
	}

	@Override
	public void start() {
		if (prepared) {
			player.start();
		} else {
			startWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		startWhenPrepared = false;
		if (isPlaying()) {
			player.pause();
		}
	}

	/** 回到前台时继续播放 */
	public void resume() {
		// Before preparation this does nothing, and any pending start is left as it was.
		if (prepared) {
			start();
		}
	}

	public void stopPlayback() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		prepared = false;
		startWhenPrepared = false;
	}

	@Override
	public long getDuration() {
		// Returns 0 until prepared, so a controller that polls early sees an empty timeline.
		return prepared ? player.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(long pos) {
		if (prepared) {
			// The long position is narrowed to int for MediaPlayer.seekTo.
			player.seekTo((int) pos);
		}
	}

	@Override
	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// This is the last value from the buffering callback; setVideoURI does not reset it.
		return bufferPercentage;
	}

	@Override
	public void removeLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a controller set, the controller alone decides whether the touch is consumed.
		return controller != null ? controller.onTouchEvent(event) : super.onTouchEvent(event);
	}

	/**
	 * 播放统计：视频名、网络类型、拖动次数（序号）和暂停次数（器件编号）
	 */
	public PageDataRequest getPlayData() {
		// Without a controller the name is null and both counts are 0; the remaining arguments are
		// fixed.
		String name = controller == null ? null : controller.getVideoName();
		int drags = controller == null ? 0 : controller.getDragCount();
		int stops = controller == null ? 0 : controller.getStopCount();
		return new PageDataRequest(name, 1, false, BtpUtils.getNetworkType(getContext()), 0, 0, 0, 2, drags, stops, false, true);
	}
}
