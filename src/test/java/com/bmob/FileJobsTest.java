package com.bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.bmob.test.TestSupport;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private Context context;
    private BmobProFile proFile;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.resetSingletons(BmobProFile.class);
        proFile = BmobProFile.getInstance(context);
    }

    @Test
    public void signUrlCarriesTheAccessKeyAndASignedExpiryOnlyWithASecret() throws Exception {
        assertEquals("http://f/a.png?t=2&a=AK", proFile.signURL("a.png", "http://f/a.png", "AK", 3600, ""));

        proFile.spUtil.putValue("server_interval", "20");
        long before = System.currentTimeMillis() / 1000 - 20 + 3600;
        String url = proFile.signURL("a.png", "http://f/a.png", "AK", 3600, "secret");
        long after = System.currentTimeMillis() / 1000 - 20 + 3600;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA1"));
        String token = Base64.encodeToString(mac.doFinal("/a.png".getBytes("UTF-8")), Base64.NO_WRAP).replace("+", "-").replace("/", "_");
        long expire = Long.parseLong(url.replaceAll(".*&e=(\\d+)&.*", "$1"));
        assertTrue(expire >= before && expire <= after);
        assertEquals("http://f/a.png?t=2&a=AK&e=" + expire + "&token=" + token, url);
    }
}
