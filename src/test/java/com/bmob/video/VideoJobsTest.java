package com.bmob.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.h.ErrorCode;
import com.bmob.test.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private Context context;
    private final int[] error = new int[1];

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.resetSingletons(BmobVideo.class);
    }

    private int submit(BmobSliceTask task) {
        error[0] = 0;
        BmobVideo.getInstance(context).submitSliceTask(task, new SubmitListener() {
            @Override
            public void onSuccess() {
                error[0] = -1;
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code;
            }
        });
        TestSupport.await(() -> error[0] != 0);
        return error[0];
    }

    @Test
    public void aSliceTaskWithoutAFileNameIsTurnedDown() {
        BmobSliceTask task = new BmobSliceTask();
        task.setFileName("");
        task.setWidth(320);
        task.setHeight(240);
        assertEquals(ErrorCode.SDK_ERROR_VIDEO_SLICES_FILENAME_NULL.getValue(), submit(task));
    }
}
