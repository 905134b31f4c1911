/*
 * Robolectric tests of BmobVideo and BmobVideoActivity against a FileServer that holds a
 * three-byte "clip.mp4". The slice tests check which error code each bad task gets, and what an
 * accepted task, a play-URL request and a statistics request send to the server or get back. The
 * screen tests launch BmobVideoActivity from a host activity and tell ShadowMediaPlayer that the
 * clip runs 10 s. They then drive taps, drags and virtual time on the main looper. Each test
 * clears the singletons and stores the server's address under "file_server"; the server and what
 * it records are shared by all tests.
 */
package com.bmob.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bmob.v3.c.ResourceUtil;
import cn.bmob.v3.util.LocalSettings;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.btp.e.a.CipherResponse;
import com.bmob.btp.e.a.PageDataRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.h.ErrorCode;
import com.bmob.test.Reply;
import com.bmob.test.TestSupport;
import com.bmob.video.widget.BmobMediaController;
import com.bmob.video.widget.BmobVideoView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.FileServer;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

    private static FileServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FileServer.start();
        // The bytes are never decoded: open() gives ShadowMediaPlayer the clip's length for its
        // URL, so the file only has to exist on the server.
        server.putFile("clip.mp4", new byte[] {1, 2, 3});
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // ResourceUtil is cleared as well; the screen test fetches it again with
        // getInstance(activity).
        TestSupport.resetSingletons(BmobVideo.class, RequestManager.class, ResourceUtil.class);
        new LocalSettings(context).putValue("file_server", server.address());
    }

    /**
     * onSuccess stores "accepted" as the value, and onError stores the code and message.
     */
    private SubmitListener submitTo(final Reply reply) {
        return new SubmitListener() {
            @Override
            public void onSuccess() {
                reply.ok("accepted");
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    private static BmobSliceTask task(String name, int width, int height) {
        BmobSliceTask task = new BmobSliceTask();
        task.setFileName(name);
        task.setWidth(width);
        task.setHeight(height);
        return task;
    }

    /**
     * Only the code is returned, so a task that is accepted instead of refused gives 0, the int
     * default.
     */
    private int rejection(BmobSliceTask task) {
        Reply reply = new Reply();
        BmobVideo.getInstance(context).submitSliceTask(task, submitTo(reply));
        return reply.await().code;
    }

    @Test
    public void aSliceTaskWithoutAFileNameIsTurnedDown() {
        // The size is valid and the name is empty, so the name check is the one expected to refuse
        // it.
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_FILENAME_NULL.getValue(), rejection(task("", 320, 240)));
    }

    @Test
    public void sliceTasksWithABadSizeRateOrSegmentLengthAreTurnedDown() {
        // Each case changes one setting of an otherwise valid task, so the code that comes back
        // shows which check fired. The values are 49, 63999, 127999, 19 and 7999, each one below a
        // round number, and segment length 101, one above 100.
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_WIDTH_HEIGHT_50.getValue(), rejection(task("clip.mp4", 49, 240)));
        BmobSliceTask audio = task("clip.mp4", 320, 240);
        audio.setAudioBitrate(63999);
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_ABR_LIMIT.getValue(), rejection(audio));
        BmobSliceTask video = task("clip.mp4", 320, 240);
        video.setVideoBitrate(127999);
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_VBR_LIMIT.getValue(), rejection(video));
        BmobSliceTask fps = task("clip.mp4", 320, 240);
        fps.setVideoFps(19);
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_VFPS_LIMIT.getValue(), rejection(fps));
        BmobSliceTask sampling = task("clip.mp4", 320, 240);
        sampling.setAsmp(7999);
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_ASMP_LIMIT.getValue(), rejection(sampling));
        BmobSliceTask segment = task("clip.mp4", 320, 240);
        segment.setTst(101);
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_TS_LENGTH_5.getValue(), rejection(segment));
    }

    @Test
    public void sliceTasksPlayUrlsAndStatisticsGoToTheServer() throws Exception {
        BmobSliceTask slice = task("clip.mp4", 640, 360);
        Reply accepted = new Reply();
        BmobVideo.getInstance(context).submitSliceTask(slice, submitTo(accepted));
        assertEquals("accepted", accepted.await().value);
        // The server records the submitted fields. Width and height are joined as "640x360". asmp
        // 22050 and tst 10 were never set on the task, so they show what is filled in for unset
        // fields.
        assertEquals("640x360", server.slices().get(0).get("vs").getAsString());
        assertEquals(22050, server.slices().get(0).get("asmp").getAsInt());
        assertEquals(10, server.slices().get(0).get("tst").getAsInt());
        Reply repeated = new Reply();
        // The same task object is submitted a second time and is expected to be refused with the
        // REPEAT code.
        BmobVideo.getInstance(context).submitSliceTask(slice, submitTo(repeated));
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_REPEAT.getValue(), repeated.await().code);
        // none.mp4 was never put on the server.
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_FILENAME_NOT_EXISTS.getValue(), rejection(task("none.mp4", 640, 360)));

        final Reply play = new Reply();
        VideoPlayListener playListener = new VideoPlayListener() {
            @Override
            public void onSuccess(boolean playAdFinish, Object object) {
                // The answer object is cast to CipherResponse, and its plain text is expected to
                // be the server's URL for the file.
                play.ok(((CipherResponse) object).getPlainText());
            }

            @Override
            public void onError(int code, String msg) {
                play.fail(code, msg);
            }
        };
        BmobVideo.getInstance(context).requestPlayUrl("clip.mp4", playListener);
        assertEquals(server.url("clip.mp4"), play.await().value);
        // Resetting done makes await wait for the second answer instead of returning the first one
        // at once; only the code is checked afterwards.
        play.done = false;
        BmobVideo.getInstance(context).requestPlayUrl("none.mp4", playListener);
        assertEquals(ErrorCode.GETDATA7_FILE_NOT_EXISTS.getValue(), play.await().code);

        final Reply sent = new Reply();
        // Twelve positional arguments; the test checks only that the ninth, 3, reaches the server
        // as sn.
        PageDataRequest data = new PageDataRequest("clip.mp4", 1, false, "wifi", 0, 0, 0, 2, 3, 4, false, true);
        BmobVideo.getInstance(context).sendPlayStatistics(data, new CommonListener() {
            @Override
            public void onSuccess() {
                sent.ok("sent");
            }

            @Override
            public void onError(int code, String msg) {
                sent.fail(code, msg);
            }
        });
        assertEquals("sent", sent.await().value);
        // The last record is read, because earlier requests in the run may have added records
        // before it.
        assertEquals(3, server.statistics().get(server.statistics().size() - 1).get("sn").getAsInt());
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Starts the screen from a host activity, as an app would, and runs it until it plays. */
    private ActivityController<BmobVideoActivity> open(java.util.function.Consumer<Activity> start) {
        // A started host activity is needed because BmobVideoActivity.start takes one; the intent
        // it fires is captured instead of being launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Keyed by the same URL the screen will play: duration 10000 ms and preparation delay 0,
        // which later gives the "00:10" total.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(server.url("clip.mp4"))),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        start.accept(host);
        // The captured intent builds the real screen, and setup() takes it through create, start
        // and resume.
        ActivityController<BmobVideoActivity> controller = Robolectric.buildActivity(BmobVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        final BmobVideoActivity activity = controller.get();
        // The play URL has to arrive from the server before playback can start, so this waits on
        // the looper.
        TestSupport.await(() -> activity.videoView.isPlaying());
        return controller;
    }

    /** Sends a tap or a drag through the screen's window, as a phone delivers it. */
    private static void touch(Activity screen, float x, float fromY, float toY) {
        // All events share one down time: the move comes 50 ms later and the up 100 ms later.
        // Equal fromY and toY send only a down and an up, that is a tap.
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        if (fromY != toY) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, toY, 0));
        // Advancing 400 ms of virtual time runs whatever the touch posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void thePlayerScreenPlaysTogglesFollowsThePositionAndCloses() throws Exception {
        ActivityController<BmobVideoActivity> screen = open(host -> BmobVideoActivity.start(host, "clip.mp4", "A clip"));
        BmobVideoActivity activity = screen.get();
        BmobVideoView video = activity.videoView;
        BmobMediaController controller = (BmobMediaController) field(activity, "mediaController");
        ResourceUtil ids = ResourceUtil.getInstance(activity);
        ImageView playPause = controller.findViewById(ids.getId("bmob_id_mc_play_pause"));
        assertEquals("A clip", ((TextView) controller.findViewById(ids.getId("bmob_id_mc_video_name"))).getText().toString());

        // A tap at (160, 200) is expected to show the controller without stopping playback.
        touch(activity, 160, 200, 200);
        assertTrue(controller.isShowing());
        assertTrue(video.isPlaying());
        // After 3000 ms of virtual time on a 10 s clip, the assertion accepts a seek-bar progress
        // from 300 to 399. The times are shown as mm:ss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(3, ((SeekBar) controller.findViewById(ids.getId("bmob_id_mc_seekbar"))).getProgress() / 100);
        assertEquals("00:10", ((TextView) controller.findViewById(ids.getId("bmob_id_mc_total_time"))).getText().toString());
        assertEquals("00:03", ((TextView) controller.findViewById(ids.getId("bmob_id_mc_current_time"))).getText().toString());
        // While the clip plays, the play/pause button shows the pause image.
        assertEquals(ids.getDrawable("bmob_video_control_pause"), shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Disabling and then enabling the controller must leave the seek bar enabled.
        controller.setEnabled(false);
        controller.setEnabled(true);
        assertTrue(controller.findViewById(ids.getId("bmob_id_mc_seekbar")).isEnabled());

        // The first click pauses and swaps the button image to play; the second resumes playback.
        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(ids.getDrawable("bmob_video_control_play"), shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(video.isPlaying());

        // A second tap in the same place hides the controller.
        touch(activity, 160, 200, 200);
        assertFalse(controller.isShowing());

        // The width places the volume drag 5 px from the right edge; the brightness drag runs 5 px
        // from the left. Both drags move upward, from y 300 to 150 and from 300 to 100.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        touch(activity, 5, 300, 150);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
        assertEquals(View.VISIBLE, controller.findViewById(ids.getId("bmob_id_layout_brightness")).getVisibility());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        touch(activity, width - 5, 300, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // Counted before the clip ends, so the record that playback sends is the one at this
        // index.
        int statistics = server.statistics().size();
        // The touches and idles so far add up to about 4.6 s of virtual time. Another 8 s passes
        // the 10 s end, and with no completion listener the screen is expected to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertTrue(activity.isFinishing());
        // The statistics record is awaited only after the screen has been paused, stopped and
        // destroyed.
        screen.pause().stop().destroy();
        TestSupport.await(() -> server.statistics().size() > statistics);
        assertEquals("clip.mp4", server.statistics().get(statistics).get("fn").getAsString());
    }

    @Test
    public void aScreenLeftBeforeItsPlayAddressArrivesLeavesTheAddressUnplayed() {
        // The screen is created and destroyed at once, without start or resume. The play address
        // still arrives and is stored in playUrl, but videoView stays null.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BmobVideoActivity.start(host, "clip.mp4", "A clip");
        ActivityController<BmobVideoActivity> screen = Robolectric.buildActivity(BmobVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).create().destroy();
        TestSupport.await(() -> !screen.get().playUrl.isEmpty());
        assertNull(screen.get().videoView);
    }

    @Test
    public void completionGoesToTheListenerInsteadOfClosing() {
        // A one-element array lets the lambda record which screen completed.
        final Activity[] completed = new Activity[1];
        // This overload of start takes a completion callback, which gets the screen and the
        // player.
        BmobVideoActivity activity = open(host -> BmobVideoActivity.start(host, "clip.mp4", "A clip",
                (screen, mp) -> completed[0] = screen)).get();
        // 11000 ms passes the 10 s clip. Completion is expected to reach the callback, while the
        // screen stays open and keeps its video view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        assertSame(activity, completed[0]);
        assertFalse(activity.isFinishing());
        assertNotNull(activity.videoView);
    }
}
