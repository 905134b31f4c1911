/*
 * Turns an activity's touch events into video-player gesture callbacks. onTouchEvent hands each
 * event to a tap detector, then to a scale detector for multi-finger events, then to a scroll
 * detector, and stops at the first one that consumes it. An ACTION_UP that none of them consumes
 * reports the end of a gesture. A drag is classified by where it started: the right or left fifth
 * of the screen gives a vertical fraction, and the bottom quarter gives a seek amount. The enabled
 * flag gates long presses and drags, but not single taps.
 */
package com.bmob.video.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;

/**
 * Discription:手势处理方法
 */
public final class GestureHelper{
    private GestureDetectorCompat scrollDetector;
    private GestureDetectorCompat tapDetector;
    private ScaleGestureDetector scaleDetector;

    private Activity activity;
    private Callback callback;
    private boolean enabled;

    public GestureHelper(Activity activity) {
        this.activity = activity;
        scrollDetector = new GestureDetectorCompat(this.activity, new ScrollListener());
        tapDetector = new GestureDetectorCompat(this.activity, new TapListener());
        scaleDetector = new ScaleGestureDetector(this.activity, new ScaleListener());
    }

    /**
     * Both values can be replaced at any time; a null callback makes onTouchEvent ignore every
     * event.
     */
    public final void setCallback(Callback callback, boolean enabled) {
        this.callback = callback;
        this.enabled = enabled;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        if (callback == null) return false;

        if(tapDetector.onTouchEvent(event)) return true;
        // Scale handling only sees multi-pointer events; any exception it throws is printed and
        // the event then falls through to the scroll detector.
        if(event.getPointerCount()>1) {
            try{
                if (scaleDetector != null && scaleDetector.onTouchEvent(event))
                    return true;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if (scrollDetector.onTouchEvent(event)) return true;

        // Masking strips the pointer-index bits, so an ACTION_UP is matched whichever pointer it
        // carries.
        switch(event.getAction()&MotionEvent.ACTION_MASK) {
            default:
                break;
            case MotionEvent.ACTION_UP:
                callback.onGestureEnd();
                break;
        }
        return false;
    }

    public interface Callback {
        void onGestureStart();
        void onGestureEnd();
        void onLeftScroll(float val);
        void onRightScroll(float val);
        void onSeek(float seektime);
        void onSingleTap();
        void onLongPress();
    }

    final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            if (callback != null) callback.onSingleTap();
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            if (callback != null&&enabled)callback.onLongPress();
        }
    }

    @SuppressLint("NewApi")
    final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector d) {
            if (callback != null&&enabled) {
                d.getScaleFactor();
            }
            return true;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector d) {
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector d) {
        }
    }

    /**
     * The scrolling flag makes onGestureStart fire once per touch: onDown sets it and the first
     * accepted scroll clears it.
     */
    final class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        /**开始拖动时是否要通知*/
        private boolean scrolling=false;
        private float lastRawX;
        @Override
        public final boolean onDown(MotionEvent e) {
            scrolling = true;
            lastRawX = e.getRawX();
            return super.onDown(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // While disabled, the flag stays set, so the start notification waits for a scroll
            // that is accepted.
            if (callback == null || !enabled||e1 == null||e2 == null)return super.onScroll(e1, e2, dx, dy);
            if(scrolling && callback!=null){
                scrolling=false;
                callback.onGestureStart();
            }
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            lastRawX  = e2.getRawX();
            //将x方向变化的像素值转换为厘米值
            float x_changed =lastRawX -e1. getRawX();
            // Pixels divided by xdpi give inches, and times 2.54 give centimetres; for example,
            // 320 px at an xdpi of 320 is 2.54 cm.
            float xgesturesize=((x_changed/dm.xdpi)*2.54f);
            Display disp = ((WindowManager)activity.
                    getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth=disp.getWidth();
            int screenHeight=disp.getHeight();
            // Keeps the sign of the drag and grows with the fourth power of its length, with a
            // floor of 3000: 2.54 cm gives 600000 × 0.3175⁴ + 3000, about 9096.
            int jump= (int) ((Math.signum(xgesturesize)*(600000d*Math.pow((xgesturesize/8), 4)+3000d))) ;
            Log.i("smile", "mOldX = " + mOldX +"e2 X= "+ e2.getX()+",x_changed"+x_changed+",xgesturesize="+xgesturesize+",jump = "+jump);
            //幅度不超过倾斜0.5弧度暂不处理
            if(Math.abs(e2.getY(0)-mOldY)*2<=Math.abs(e2.getX(0)-mOldX))
                ;else if (mOldX > screenWidth*4.0/5)//右侧滑动
            {
                // Reached when the vertical travel is more than half the horizontal travel and the
                // drag began in the right fifth; upward travel is a positive fraction of the
                // screen height, for example 300 px on a 1920 px screen gives 0.156.
                callback.onRightScroll((mOldY-e2.getY(0))/screenHeight);
            } else if (mOldX < screenWidth/5.0)//左侧滑动
            {
                callback.onLeftScroll((mOldY-e2.getY(0))/screenHeight);
            }else if(mOldY > screenHeight*3.0/4){
                // Seeking also requires the steep-drag test above to pass and the start to lie
                // between the side fifths in the bottom quarter.
                callback.onSeek(jump);
            }
            return super.onScroll(e1, e2, dx, dy);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

    }
}
