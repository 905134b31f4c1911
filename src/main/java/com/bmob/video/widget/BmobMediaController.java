/*
 * Implements a video playback controller with a top bar (back button, title) and a bottom bar
 * (play/pause, seek bar, times). When inflated from XML it sits inline; otherwise it sits inside a
 * PopupWindow placed below an anchor view. All playback goes through the MediaPlayerControl given
 * to setMediaPlayer. show() schedules a FADE_OUT message, and a self-rescheduling SHOW_PROGRESS
 * message refreshes the seek bar about once a second while the bars are visible. Touches go to a
 * GestureHelper whose callbacks toggle the bars, toggle playback, or change the window brightness
 * or music volume. The handler, animations and views are only created in initViews, so inflation
 * or setAnchorView must come before show, hide or touch handling.
 */
package com.bmob.video.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bmob.v3.a.a.SystemUiFlags;
import cn.bmob.v3.c.ResourceUtil;

import com.bmob.utils.BmobLog;
import com.bmob.utils.BtpUtils;
import com.bmob.video.gesture.GestureHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * 播放控制器，支持手势调节声音和亮度。
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@SuppressLint("ClickableViewAccessibility")
public class BmobMediaController extends FrameLayout {
	
	/**
	 * Target of every button, key and seek action; several of these paths call it without a null
	 * check, so setMediaPlayer must run before the controller is shown or touched.
	 */
	private MediaPlayerControl mediaPlayer;
	/**
	 * Taken by casting the constructor's context; also used for window flags, system services and
	 * resource lookups.
	 */
	Activity activity;
	private PopupWindow popupWindow;
	private int animationStyle;
	private View anchorView;
	private View controllerView;
	/**
	 * True from the visible part of show() until hide(); gates the show block and the
	 * SHOW_PROGRESS loop.
	 */
	private boolean showing;
	/**
	 * Last duration read by the progress loop; the seek listener converts seek bar positions with
	 * it, so it stays 0 until the first SHOW_PROGRESS tick.
	 */
	private long duration;
	/**
	 * While true, SHOW_PROGRESS neither updates the views nor reschedules itself.
	 */
	private boolean dragging;
	//是否拖动后立即seek
	private boolean instantSeeking = false;
	/**
	 * Auto-hide delay in milliseconds, also reused as the delay before system UI is hidden again.
	 */
	private static final int sDefaultTimeout = 5000;
	private ImageView playPauseButton;
	//快进
	private OutlineTextView infoView;
	private ImageView backButton;
	private View.OnClickListener backClickListener;
	
	private OnShownListener showListener;
	private OnHiddenListener hiddenListener;
	
	private Animation slideInTopAnim,slideInBottomAnim,slideOutTopAnim,slideOutBottomAnim;
	//手势控制
	private GestureHelper gestureDetector;
	private AudioManager audioManager;
	private int maxVolume;
	/**
	 * Start-of-gesture brightness; onGestureStart never leaves it below 0.01.
	 */
	private float brightness = 0.01f;
	/**
	 * Start-of-gesture music volume (also refreshed on each volume key); right scrolls add their
	 * offset to this base rather than to the live volume.
	 */
	private int volume = 0;
	
	/**
	 * True only for the XML constructor; show and hide then toggle this view's visibility instead
	 * of using the popup.
	 */
	private boolean inline = false;
	//头部操作栏
	LinearLayout topLayout;
	//视频名称
	private TextView videoTitleView;
	
	//左右部操作栏：只包含亮度、音量
	LinearLayout brightnessLayout;
	LinearLayout volumeLayout;
	private ImageView brightnessIcon;
	private ImageView volumeIcon;
	private TextView brightnessPercentView;
	private TextView volumePercentView;
	
	//底部操作栏
	LinearLayout bottomLayout;
	//拖动进度
	private SeekBar seekBar;
	private TextView totalTimeView;
    private TextView currentTimeView;
    
	private String videoTitle;
	private String mName;
    
    /**
     * Inflation path: the controller is its own content view, and onFinishInflate binds the
     * children because controllerView is already set.
     */
    public BmobMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		controllerView = this;
		inline = true;
		dragCount=0;
		stopCount=0;
		//判断控制器依附在什么Activity上面
		initAudio(context);
	}
    
	/**
	 * inline is still false here, so this path always creates the PopupWindow; its content is
	 * supplied later by setAnchorView.
	 */
	public BmobMediaController(Context context) {
		super(context);
		dragCount=0;
		stopCount=0;
		if (!inline) {
			initAudio(context);
		    popupWindow = new PopupWindow(activity);
		    popupWindow.setFocusable(false);
		    popupWindow.setBackgroundDrawable(null);
		    popupWindow.setOutsideTouchable(true);
		    animationStyle = android.R.style.Animation;
		}
	}

	/**
	 * 初始化声音
	 */
	private boolean initAudio(Context context) {
		// Throws ClassCastException unless the context is an Activity.
		activity=(Activity) context;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return true;
	}
	
    @Override
    public void onFinishInflate() {
        if (controllerView != null) {
        	initViews(controllerView);
        }
    }
    
	/**
	 * Replaces any children with a freshly inflated layout, hands it to the popup when not inline,
	 * and rebinds every view; each call creates a new handler and gesture helper.
	 */
	public void setAnchorView(View view) {
		anchorView = view;
		removeAllViews();
		controllerView = makeControllerView();
		if (!inline) {
		    popupWindow.setContentView(controllerView);
		    popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		initViews(controllerView);
	}

	protected View makeControllerView() {
		int layoutId = ResourceUtil.getInstance(activity).getLayout("bmob_video_media_controller");
		LayoutInflater inflate = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, inflate attaches the layout and returns the root, so the
		// controller itself becomes the popup's content.
		return inflate.inflate(layoutId, this);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.mediaPlayer = player;
		// Refreshes the icon at once; updatePlayPauseIcon returns early if the views are not yet
		// bound.
		updatePlayPauseIcon();
	}

	private void initViews(View v) {
		//亮度、音量相关设置
		mHandler=new ControllerHandler(BmobMediaController.this);
		gestureDetector =new GestureHelper(activity);
		gestureDetector.setCallback(gestureListener, true);
		
		int slideOutBottomId=ResourceUtil.getInstance(activity).getAnim("bmob_video_slide_out_bottom");
		slideOutBottomAnim=AnimationUtils.loadAnimation(activity, slideOutBottomId);
		int slideOutTopId=ResourceUtil.getInstance(activity).getAnim("bmob_video_slide_out_top");
		slideOutTopAnim=AnimationUtils.loadAnimation(activity, slideOutTopId);
		int slideInBottomId=ResourceUtil.getInstance(activity).getAnim("bmob_video_slide_in_bottom");
		slideInBottomAnim=AnimationUtils.loadAnimation(activity, slideInBottomId);
		int slideInTopId=ResourceUtil.getInstance(activity).getAnim("bmob_video_slide_in_top");
		slideInTopAnim=AnimationUtils.loadAnimation(activity, slideInTopId);
		
        // Hiding ends with this animation on the top bar: both bars leave the layout only when it
        // finishes, and the system UI re-hide is timed from that moment.
        slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
            	bottomLayout.setVisibility(View.GONE);
        		topLayout.setVisibility(View.GONE);
            	mHandler.removeMessages(FADE_OUT_SYSTEM_UI);
            	mHandler.sendEmptyMessageDelayed(FADE_OUT_SYSTEM_UI, sDefaultTimeout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
		
		//设置系统状态栏显示
		applySystemUiVisibility(false);
		if (SystemUiFlags.isSupported()) {
            controllerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the navigation bar becomes visible again, a re-hide is scheduled; the
                    // handler hides it only if the controller is not showing by then.
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        mHandler.sendEmptyMessageDelayed(FADE_OUT_SYSTEM_UI, sDefaultTimeout);
                    }
                }
            });
        }
		
		//顶部
		topLayout=(LinearLayout) v.findViewById(ResourceUtil.getInstance(activity).getId("layout_top"));
		backButton = (ImageView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_img_back"));
		// backClickListener is read here, so a listener set later takes effect only on the next
		// initViews.
		if (backButton != null) {
			backButton.setOnClickListener(backClickListener);
		}
		videoTitleView=(TextView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_mc_video_name"));
		if (videoTitleView!=null) {
			// Applies a title that was set before the views existed.
			videoTitleView.setText(videoTitle);
		}
		//亮度、音量
		brightnessLayout =(LinearLayout) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_layout_brightness"));
		brightnessIcon=(ImageView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_img_brightness"));
		brightnessPercentView=(TextView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_tv_brightness_percent"));
		
		volumeLayout =(LinearLayout) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_layout_volume"));
		volumeIcon=(ImageView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_img_volume"));
		volumePercentView=(TextView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_tv_volume_percent"));
		
		//底部
		bottomLayout=(LinearLayout) v.findViewById(ResourceUtil.getInstance(activity).getId("layout_bottom"));
		playPauseButton = (ImageView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_mc_play_pause"));
		if (playPauseButton != null) {
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(playPauseListener);
		}
        seekBar = (SeekBar) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_mc_seekbar"));
        if (seekBar!=null) {
        	seekBar.setOnSeekBarChangeListener(seekBarListener);
            // Progress runs 0..1000 as per-mille of the duration; SHOW_PROGRESS and the seek
            // listener both convert with this scale.
            seekBar.setMax(1000);
		}
        
        totalTimeView=(TextView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_mc_total_time"));
        currentTimeView=(TextView) v.findViewById(ResourceUtil.getInstance(activity).getId("bmob_id_mc_current_time"));
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setWindowLayoutType() {
        // The popup's window type is set by reflection to an attached dialog. Any exception is only
        // logged, and the popup is then shown with its default type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
            	anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                Method setWindowLayoutType =
                        PopupWindow.class.getMethod("setWindowLayoutType", new Class[] {
                                Integer.TYPE});
                setWindowLayoutType.invoke(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            } catch (Exception e) {
            	BmobLog.smile("setWindowLayoutType e="+e);
            }
        }
    }

	/**
	 * Only popup mode has anything to dismiss; inline controllers are untouched.
	 */
	public void release(){
		if (popupWindow!=null) {
			popupWindow.dismiss();
			popupWindow=null;
		}
	}
	
	//设置拖动时是否立即seek
	public void setInstantSeeking(boolean seekWhenDragging) {
		this.instantSeeking = seekWhenDragging;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * The visible part runs only when not already showing and the anchor is attached to a window;
	 * the rest runs on every call, refreshing the icon, restarting progress updates and resetting
	 * the hide timer. A timeout of 0 keeps the bars up until hide() is called.
	 */
	public void show(int timeout) {
		if (!showing && anchorView != null && anchorView.getWindowToken() != null) {
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}
			if (inline) {
				setVisibility(View.VISIBLE);
			} else {
				int[] location = new int[2];
	
		        // The popup's top-left goes to the anchor's left edge and bottom; e.g. an anchor
		        // at (0, 200) with height 400 puts it at y = 600.
		        anchorView.getLocationOnScreen(location);
		        Rect anchorRect = 
		            new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] 
		                     + anchorView.getHeight());
	
		        popupWindow.setAnimationStyle(animationStyle);
				setWindowLayoutType();
		        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
			}
			// A pending system UI re-hide is cancelled before system UI is shown for the bars.
			mHandler.removeMessages(FADE_OUT_SYSTEM_UI);
			applySystemUiVisibility(true);
			bottomLayout.startAnimation(slideInTopAnim);
			topLayout.startAnimation(slideInBottomAnim);
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			
			showing = true;
			if (showListener != null) {
				showListener.onShown();
			}
		}
		updatePlayPauseIcon();
		// Starts the progress loop at once; it keeps itself going while showing and not dragging.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		// The window leaves fullscreen while the bars are up; hide() sets the flag again.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (timeout != 0) {
			// Removing first leaves only the latest timeout pending.
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}
	public boolean isShowing() {
		return showing;
	}
	/**
	 * Does nothing before setAnchorView. The exit animations start after the popup is dismissed or
	 * the view set GONE; the top bar's animation end then hides both bars.
	 */
	public void hide() {
		if (anchorView == null)
			return;

		if (showing) {
			try {
				// Stops the progress loop; it would also stop on its next tick, since showing
				// becomes false below.
				mHandler.removeMessages(SHOW_PROGRESS);
				if (inline) {
					setVisibility(View.GONE);
				} else {
					popupWindow.dismiss();
				}
			} catch (IllegalArgumentException ex) {
				BmobLog.smile("MediaController already removed");
			}
			bottomLayout.startAnimation(slideOutTopAnim);
			topLayout.startAnimation(slideOutBottomAnim);
			showing = false;
			if (hiddenListener != null) {
				hiddenListener.onHidden();
			}
			// runOnUiThread runs the block at once on the UI thread and posts it otherwise; it
			// puts the window back into fullscreen.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					
				}
			});
		}
	}
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT_SYSTEM_UI = 3;
	private static final int FADE_OUT_BRIGHTNESS =4;
	private static final int FADE_OUT_VOLUME =5;

	Handler mHandler;
	/**
	 * Holds the controller weakly, so queued messages do not keep it reachable; messages arriving
	 * after it is collected are dropped.
	 */
	static final class ControllerHandler extends Handler {
		
		private WeakReference<BmobMediaController> controllerRef;

	    public ControllerHandler(BmobMediaController controller) {
	        controllerRef = new WeakReference<BmobMediaController>(controller);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	    	BmobMediaController controller = controllerRef.get();
	        if (controller == null) {
	            return;
	        }
	        long pos;
			switch (msg.what) {
				case FADE_OUT:
					controller.hide();
					break;
				case SHOW_PROGRESS:
					// Returning here also skips the reschedule; the seek listener and show()
					// restart the loop.
					if (controller.dragging || !controller.showing) {
						return;
					}
					pos = 0;
					if (controller.mediaPlayer != null) {
						if (!controller.dragging) {
							pos = controller.mediaPlayer.getCurrentPosition();
							BmobLog.smile("当前播放点："+pos);
							long duration = controller.mediaPlayer.getDuration();
							BmobLog.smile("总播放时长："+duration);
							if (controller.seekBar != null) {
								if (duration > 0) {
									// Multiplying before dividing keeps precision: pos 30000 of
									// duration 120000 gives 1000*30000/120000 = 250. A duration of
									// 0 or less leaves the main progress unchanged.
									long ts= ((1000 * pos) / duration);
									controller.seekBar.setProgress((int) ts);
								}
								//以百分比来设置第二进度
								int bufferPercentage=controller.mediaPlayer.getBufferPercentage();
								BmobLog.smile("百分比："+bufferPercentage);
								// Maps the buffer percentage onto the 0..1000 scale, e.g. 40
								// becomes 400.
								controller.seekBar.setSecondaryProgress(bufferPercentage * 10);
							}
							controller.duration = duration;
							if (controller.totalTimeView!=null) {
								controller.totalTimeView.setText(BtpUtils.formatDuration(controller.duration));
				            }
							if (controller.currentTimeView!=null) {
								controller.currentTimeView.setText(BtpUtils.formatDuration(pos));
				            }
						}
					}
					msg = obtainMessage(SHOW_PROGRESS);
					// Times the next tick for when the position reaches the next multiple of 1000,
					// e.g. pos 30250 gives a 750 ms delay; with no player pos stays 0 and the
					// delay is a full 1000 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					controller.updatePlayPauseIcon();
					break;
				case FADE_OUT_SYSTEM_UI:
					// While the bars are showing, system UI is left visible.
					if (!controller.showing) {
						controller.applySystemUiVisibility(false);
					}
					break;
				case FADE_OUT_BRIGHTNESS:
					// These overlays hide 500 ms after the last scroll or volume change, because
					// each change re-posts its message.
					controller.brightnessLayout.setVisibility(View.GONE);
					break;
				case FADE_OUT_VOLUME:
					controller.volumeLayout.setVisibility(View.GONE);
					
					break;
			}
	    }
	}
	
	/**
	 * dragCount rises once per seek bar touch start; stopCount rises only on pauses made by
	 * togglePlayPause, not on the stop key.
	 */
	private int dragCount=0;//拖动次数
	private int stopCount=0;//暂停
	public int getDragCount() {
		return dragCount;
	}

	public int getStopCount() {
		return stopCount;
	}
	private OnClickListener playPauseListener = new OnClickListener() {
		public void onClick(View v) {
			// The timer restarts after the toggle, so the bars stay 5 s from the last click.
			togglePlayPause();
			show(sDefaultTimeout);
		}
	};
	
	//快进、快退操作
	private SeekBar.OnSeekBarChangeListener seekBarListener=new SeekBar.OnSeekBarChangeListener() {
		// Whether playback was paused when the drag began; with instant seeking it decides whether
		// to pause again when the drag ends.
		private boolean wasPaused = false;
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			BmobLog.smile("onStartTrackingTouch:progress = " + seekBar.getProgress());
			dragCount++;
			dragging = true;
			// An hour-long timeout keeps the bars from fading mid-drag; onStopTrackingTouch
			// restores the default.
			show(3600000);
			wasPaused = !mediaPlayer.isPlaying();
			mHandler.removeMessages(SHOW_PROGRESS);
			if (instantSeeking) {
				// With instant seeking the music stream is muted for the drag, and a paused player
				// is started.
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				if (wasPaused) {
					//其调用此方法暂停后，可以继续播放。
					mediaPlayer.start();
				}
			}
			if (infoView != null) {
				infoView.setText("");
				infoView.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			// Ignores setProgress calls made by SHOW_PROGRESS.
			if (!fromuser) {
				return;
			}
			// Example: duration 120000 with progress 250 gives 30000.
			long newPosition = (duration * progress) / 1000;
			String time = BtpUtils.formatDuration(newPosition);
			if (instantSeeking) {
				mediaPlayer.seekTo(newPosition);
			}
			if (infoView != null) {
				infoView.setText(time);
			}
			if (currentTimeView!=null) {
				currentTimeView.setText(time);
            }
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Same conversion with the final progress; without instant seeking this is the only
			// seek of the drag.
			long newPosition =duration * seekBar.getProgress()/1000;
			BmobLog.smile("拖拽结束后的时间点= "+newPosition);
			if (!instantSeeking) {
				mediaPlayer.seekTo(newPosition);
			}else{
				if (wasPaused) {
					mediaPlayer.pause();
				}
			}
			if (infoView != null) {
				infoView.setText("");
				infoView.setVisibility(View.GONE);
			}
			show(sDefaultTimeout);
			// Ensure that progress is properly updated in the future,
			// the call to show() does not guarantee this because it is a no-op if we are already showing.
			mHandler.removeMessages(SHOW_PROGRESS);
			// Unmute runs in both modes, though only instant seeking muted.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			//继续计算进度：拖动结束后，最大程度为1秒计算一次
			dragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
		}
	};
	
	//屏幕手势事件
	private GestureHelper.Callback gestureListener=new GestureHelper.Callback() {

		@Override
		public void onSingleTap() {
			if (showing) {
				hide();
			}else {
				show();
			}
			// Once fully buffered, a tap also asks the player to drop its loading view.
			if (mediaPlayer.getBufferPercentage()>=100) {
				mediaPlayer.removeLoadingView();
			}
		}

		@Override
		public void onLongPress() {
			// Unlike the button, a long press toggles without resetting the hide timer.
			togglePlayPause();
		}

		@Override
		public void onSeek(float percent) {
			long total =mediaPlayer.getCurrentPosition();
			long duration =mediaPlayer.getDuration();
		}

		@Override
		public void onGestureStart() {
			brightness = activity.getWindow().getAttributes().screenBrightness;
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量
			// A window that follows the system brightness reports a negative value, e.g. -1, which
			// starts the gesture from 0.5.
			if (brightness<=0) {
				brightness=0.5f;
			}
			if (brightness < 0.01f) {
				brightness = 0.01f;
			}
			if (volume<0) {
				volume=0;
			}
		}

		@Override
		public void onGestureEnd() {
			// Only the volume overlay hides here; the brightness overlay waits for
			// FADE_OUT_BRIGHTNESS.
			volumeLayout.setVisibility(View.GONE);
		}
		/**
		 * 计算亮度
		 * windowManager.WindowManager.LayoutParams.screenBrightness为当前Activity的亮度， 所以不能影响全局
		 */
		@Override
		public void onLeftScroll(float percent) {
			// The offset is measured from the start-of-gesture brightness and clamped to 0.01..1;
			// e.g. start 0.5 with percent 0.7 gives 1.2, stored as 1.0.
			float result = brightness + (percent);
			WindowManager.LayoutParams lPar = activity.getWindow().getAttributes();
			lPar.screenBrightness = result;
			if (lPar.screenBrightness > 1.0f) {
				lPar.screenBrightness = 1.0f;
			} else if (lPar.screenBrightness < 0.01f) {
				lPar.screenBrightness = 0.01f;
			}
			activity.getWindow().setAttributes(lPar);
			float lightness = activity.getWindow().getAttributes().screenBrightness;
			brightnessLayout.setVisibility(View.VISIBLE);
			volumeLayout.setVisibility(View.GONE);
			if (lightness>0) {
				brightnessIcon.setImageResource(ResourceUtil.getInstance(activity).getDrawable("bmob_video_drawable_brightness"));
			}else{
				brightnessIcon.setImageResource(ResourceUtil.getInstance(activity).getDrawable("bmob_video_drawable_darkness"));
			}
			// Rounds half-up through the value's decimal string, e.g. 0.125 gives 12.5 and shows
			// 13%.
			BigDecimal brightnessData = new BigDecimal(String.valueOf(lightness * 100));
			brightnessData= brightnessData.setScale(0, BigDecimal.ROUND_HALF_UP);
			brightnessPercentView.setText(brightnessData+"%");
			mHandler.removeMessages(FADE_OUT_BRIGHTNESS);
			mHandler.sendEmptyMessageDelayed(FADE_OUT_BRIGHTNESS, 500);
		}

		@Override
		public void onRightScroll(float percent) {
			// Example: maxVolume 15, start volume 5, percent 0.2 gives (int)3.0 + 5 = 8. The cast
			// truncates toward zero, so percent 0.05 gives 0.75, which becomes 0 and leaves the
			// volume unchanged.
			int dV = (int) (percent * maxVolume) + volume;
			setVolume(dV);
		}
	};


	/**
	 * The only way the controller reaches playback; seek math and the time labels use these
	 * positions and durations unchanged.
	 */
	public interface MediaPlayerControl {
		void start();
		void pause();
		long getDuration();
		long getCurrentPosition();
		void seekTo(long pos);
		boolean isPlaying();
		int getBufferPercentage();
		public void removeLoadingView();
	}
	
	//更新播放/暂停图标
	private void updatePlayPauseIcon() {
		// Returns early until the views are bound; past that, mediaPlayer must be non-null.
		if (controllerView == null || playPauseButton ==null) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			playPauseButton.setImageResource(ResourceUtil.getInstance(activity).getDrawable("bmob_video_control_pause"));
		} else {
			playPauseButton.setImageResource(ResourceUtil.getInstance(activity).getDrawable("bmob_video_control_play"));
		}
	}

	//开始/暂停
	private void togglePlayPause() {
		// Without a player the toggle is ignored.
		if (mediaPlayer!=null) {
			if (mediaPlayer.isPlaying()) {
				stopCount++;
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
			updatePlayPauseIcon();
		}
	}

	//音量变化
	private void setVolume(int index){
		// Clamps to 0..maxVolume before applying, so scrolls and keys past either end stay at the
		// limit.
		if (index > maxVolume) {
			index = maxVolume;
		} else if (index < 0) {
			index = 0;
		}
		// 变更声音
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		// 显示音量
		float dVolume=(float)index/maxVolume;
		volumeLayout.setVisibility(View.VISIBLE);
		brightnessLayout.setVisibility(View.GONE);
		if (dVolume>0) {
			volumeIcon.setImageResource(ResourceUtil.getInstance(activity).getDrawable("bmob_video_drawable_volume"));
		}else{
			volumeIcon.setImageResource(ResourceUtil.getInstance(activity).getDrawable("bmob_video_drawable_volume_mute"));
		}
		BigDecimal volumeData = new BigDecimal(String.valueOf(dVolume * 100));
		volumeData= volumeData.setScale(0, BigDecimal.ROUND_HALF_UP);
		volumePercentView.setText(volumeData+"%");
		mHandler.removeMessages(FADE_OUT_VOLUME);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_VOLUME, 500);
	}
	
	//手势事件处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch pushes the system UI re-hide 5 s further out.
		mHandler.removeMessages(FADE_OUT_SYSTEM_UI);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_SYSTEM_UI, sDefaultTimeout);
		// The whole gesture is kept, so that the detectors see the up event as well as the down.
		gestureDetector.onTouchEvent(event);
		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		// Returning false lets the trackball event continue to other handlers.
		return false;
	}

	/**
	 * 本地：通过按键方式控制播放和改变音量
	 */
	@SuppressLint("InlinedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// True only for the first down of a press, not auto-repeats or the release.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (uniqueDown && (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE)) {
			togglePlayPause();
			show(sDefaultTimeout);
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // The stop key pauses rather than stopping, does not count in stopCount, and is
            // consumed on both down and up.
            if (mediaPlayer.isPlaying()) {
            	mediaPlayer.pause();
            	updatePlayPauseIcon();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP		
        		||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {// 增大、减小音量
			// Reads the current system volume each time, so hardware keys step from the real level
			// one unit at a time, once per press (and per repeat while held), not again on release.
			volume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int step = 1;
			if (keyCode ==  KeyEvent.KEYCODE_VOLUME_DOWN) {
				step = -1;
			}
			// Both actions are consumed, but only the down changes the volume.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setVolume(volume+step);
			}
			
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// The mute key gets default handling without showing the bars.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Back and menu hide the bars and are consumed on both down and up.
			hide();
			return true;
		} else {
			// Any other key shows the bars, then is dispatched normally.
			show(sDefaultTimeout);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if (playPauseButton != null) {
			// Disabling also disables the play button and seek bar; gestures and keys are not
			// affected here.
			playPauseButton.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
	
	public void setVideoName(String name){
		// Only stored and returned by getVideoName; the title bar shows videoTitle instead.
		mName=name;
	}
	public String getVideoName(){
		return mName;
	}
	public void setVideoTitle(String title){
		videoTitle=title;
		if (videoTitleView!=null) {
			videoTitleView.setText(videoTitle);
		}
	}
	/**
	 * Optional overlay that shows the target time during seek drags and is hidden when the drag
	 * ends.
	 */
	public void setInfoView(OutlineTextView v) {
		infoView = v;
	}
	public void setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
	}
	
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void applySystemUiVisibility(boolean show) {
	    if (SystemUiFlags.isSupported()) {
	        // show true clears all flags; false dims the system bars and hides navigation.
	        int flag = 0;
	        if (!show) {
	            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        }
	        controllerView.setSystemUiVisibility(flag);
	    }
	}
	
	public void setOnShownListener(OnShownListener l) {
		showListener = l;
	}
	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}
	public void setOnBackClickListener(OnClickListener onBackClickListener){
		// Only stored; it reaches the back button on the next initViews.
		backClickListener=onBackClickListener;
	}
	public interface OnShownListener {
		void onShown();
	}
	public interface OnHiddenListener {
		void onHidden();
	}
}
