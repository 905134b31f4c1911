/*
 * Robolectric tests of the startup handshake of BmobProFile.checkConnection against a FileServer
 * on the loopback address. Each test gives the server a tracker list, runs the handshake, then
 * polls until the effect shows up in LocalSettings, in the reports the server has collected, or in
 * the LocalStore tables. Setup clears the singletons and stores the server's address under
 * "file_server" before any request is made. The server is started once for the whole class, so its
 * reports pile up across tests and each test first notes how many already exist.
 */
package com.bmob.btp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.bmob.v3.util.LocalSettings;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.e.a.EventDetail;
import com.bmob.btp.e.a.EventRecord;
import com.bmob.btp.e.a.SourceInfo;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.g.PingTask;
import com.bmob.btp.g.TaskScheduler;
import com.bmob.db.LocalStore;
import com.bmob.test.Reply;
import com.bmob.test.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.FileServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

    /**
     * Shared by every test in the class; reports from earlier tests stay in it, so tests read only
     * entries past a count they take first.
     */
    private static FileServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FileServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Nulls each static field whose type is the class itself in these four classes, so no
        // object built with an earlier test's context survives in those fields.
        TestSupport.resetSingletons(BmobProFile.class, RequestManager.class, LocalStore.class, TaskScheduler.class);
        new LocalSettings(context).putValue("file_server", server.address());
    }

    private static JsonObject entry(int type, long flag, String duration) {
        JsonObject entry = new JsonObject();
        entry.addProperty("ip", "127.0.0.1");
        entry.addProperty("et", type);
        entry.addProperty("ed", "");
        entry.addProperty("ef", flag);
        entry.addProperty("ft", duration);
        entry.addProperty("rt", 0);
        return entry;
    }

    /** Connects and shakes hands as every file transfer does first. */
    private void shakeHands(JsonObject... entries) {
        JsonArray tracker = new JsonArray();
        for (JsonObject entry : entries) {
            tracker.add(entry);
        }
        // The entries are handed to the server before checkConnection, since each test expects
        // their effects to follow from this one handshake.
        server.trackerEntries(tracker);
        // Reply.await pumps the main looper, so a listener callback posted there can run while the
        // test waits.
        final Reply reply = new Reply();
        BmobProFile.getInstance(context).checkConnection(context, true, new CommonListener() {
            @Override
            public void onSuccess() {
                reply.ok("connected");
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        });
        // An onError call leaves value null, so a failed handshake ends in an assertion failure,
        // not a hang; its code and message stay in reply.
        assertEquals("connected", reply.await().value);
    }

    /**
     * The table name is concatenated into the SQL; callers pass only the fixed names "detail" and
     * "task". The cursor holds a single row and is closed before returning.
     */
    private int count(String table) {
        Cursor cursor = LocalStore.getInstance(context).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void aTrackerEntryOfTypeZeroStoresTheExtraAddress() {
        shakeHands(entry(0, 0, ""));
        LocalSettings settings = new LocalSettings(context);
        TestSupport.await(() -> !settings.getValue("extra_port", "").isEmpty());
        assertEquals("127.0.0.1", settings.getValue("extra_ip", ""));
        assertEquals("127.0.0.1", settings.getValue("extra_port", ""));
    }

    @Test
    public void aLocalNetworkEntryPingsTheOutsideAddressReportsAndClearsItsDetails() {
        // Counted before the handshake, so this test's report is the one at index before.
        int before = server.reports().size();
        shakeHands(entry(1, 50, "0,1"));
        TestSupport.await(() -> server.reports().size() > before);
        assertEquals("127.0.0.1", new LocalSettings(context).getValue("network_ip", ""));
        JsonObject report = server.reports().get(before);
        assertEquals(1, report.get("et").getAsInt());
        // "dr" holds a JSON array encoded as a string, so it is parsed a second time; the first
        // element is the detail checked.
        JsonObject detail = JsonParser.parseString(report.get("dr").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(0, detail.get("rs").getAsInt());
        assertTrue(detail.get("er").getAsString().contains("1 received"));
        // Reporting is expected to leave both local tables empty.
        TestSupport.await(() -> count("detail") == 0 && count("task") == 0);
    }

    @Test
    public void aStoredTaskIsResumedAfterTheHandshake() throws Exception {
        // Same keys that entry() writes, here with rt 60 and ft "1,5".
        EventRecord config = new EventRecord(new JSONObject("{\"ip\":\"127.0.0.1\",\"et\":1,\"ed\":\"\",\"ef\":1000,\"ft\":\"1,5\",\"rt\":60}"));
        LocalStore store = LocalStore.getInstance(context);
        // The task and the detail are saved under the same key, 1000L, which ties the detail to
        // the task.
        store.saveTask(new PingTask(context, 1000L, 1, 2, config));
        store.saveEventDetail(1000L, new EventDetail(new SourceInfo("10.0.0.9", (short) 0, "wifi", "phone", "15", "0"),
                "2026-01-01 00:00:00", "2026-01-01 00:00:01", "stored reply", 0, 3, 64));
        int before = server.reports().size();
        // No tracker entries are given, so the only source for a report is what was stored above;
        // its "stored reply" text must appear in dr.
        shakeHands();
        TestSupport.await(() -> server.reports().size() > before);
        assertTrue(server.reports().get(before).get("dr").getAsString().contains("stored reply"));
        TestSupport.await(() -> count("detail") == 0 && count("task") == 0);
    }
}
