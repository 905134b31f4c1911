/*
 * Robolectric tests that run the data, cloud-function and push APIs against a local stub
 * DataServer, which is started once per class and written into LocalSettings as the api address
 * before each test. Each async call reports through a Reply, and the tests block on Reply.await
 * before checking the rows the server stored. GameScore is the shared table type, and the helper
 * methods adapt save, update and delete callbacks onto a Reply.
 */
package cn.bmob.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.util.LocalSettings;

import com.bmob.test.Reply;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.DataServer;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    /**
     * Test table type; its two fields become the playerName and score columns checked on the
     * server.
     */
    public static class GameScore extends BmobObject {
        String playerName;
        Integer score;

        GameScore(String playerName, int score) {
            this.playerName = playerName;
            this.score = score;
        }
    }

    private static DataServer server;
    private Context context;

    /**
     * One server serves the whole class, so rows from earlier tests remain, and the assertions
     * look rows up by objectId or filter them by name.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = DataServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        context = RuntimeEnvironment.getApplication();
        // This is set before every test because each test gets its application from
        // RuntimeEnvironment again.
        new LocalSettings(context).putValue("api", server.address());
    }

    /**
     * Success becomes ok with a marker string, and failure becomes fail with the server's code and
     * message.
     */
    public static SaveListener saveTo(final Reply reply) {
        return new SaveListener() {
            @Override
            public void onSuccess() {
                reply.ok("saved");
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    public static UpdateListener updateTo(final Reply reply) {
        return new UpdateListener() {
            @Override
            public void onSuccess() {
                reply.ok("updated");
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    private DeleteListener deleteTo(final Reply reply) {
        return new DeleteListener() {
            @Override
            public void onSuccess() {
                reply.ok("deleted");
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    private GameScore saved(String player, int score) {
        GameScore game = new GameScore(player, score);
        game.save(context, saveTo(new Reply())) ;
        // The Reply is never awaited, so the helper polls until the server's objectId has been
        // copied back.
        com.bmob.test.TestSupport.await(() -> game.getObjectId() != null);
        return game;
    }

    @Test
    public void saveStoresTheColumnsAndTakesTheServersIdAndTime() {
        // Records the callback order to check that start comes first, then success, and finish
        // comes last.
        final List<String> calls = new ArrayList<>();
        final Reply reply = new Reply();
        GameScore game = new GameScore("ann", 10);
        game.save(context, new SaveListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
                // finish is the last callback, so once await returns all three calls have been
                // recorded.
                reply.ok(null);
            }
        });
        reply.await();
        assertEquals(Arrays.asList("start", "success", "finish"), calls);
        JsonObject row = server.row("GameScore", game.getObjectId());
        assertEquals("ann", row.get("playerName").getAsString());
        assertEquals(10, row.get("score").getAsInt());
        // The local createdAt must equal the server's, which shows that reply fields are copied
        // back onto the object.
        assertEquals(row.get("createdAt").getAsString(), game.getCreatedAt());

        Reply badName = new Reply();
        // A class name that starts with a digit is refused with 9013.
        new BmobObject("9 bad name").save(context, saveTo(badName));
        assertEquals(9013, badName.await().code);
    }

    @Test
    public void updateSendsIncrementsAndArrayOperations() {
        GameScore game = saved("bob", 5);
        // increment sends a delta: 5 plus 3 is stored as 8.
        game.increment("score", 3);
        game.addAll("tags", Arrays.asList("a", "b"));
        Reply reply = new Reply();
        game.update(context, updateTo(reply));
        assertEquals("updated", reply.await().value);
        JsonObject row = server.row("GameScore", game.getObjectId());
        assertEquals(8, row.get("score").getAsInt());
        assertEquals("[\"a\",\"b\"]", row.get("tags").toString());
        assertEquals(row.get("updatedAt").getAsString(), game.getUpdatedAt());

        GameScore later = new GameScore("bob", 8);
        later.removeAll("tags", Arrays.asList("a"));
        Reply removed = new Reply();
        // later was never saved, but updating by game's objectId applies its removeAll to that
        // row, leaving ["b"].
        later.update(context, game.getObjectId(), updateTo(removed));
        removed.await();
        assertEquals("[\"b\"]", server.row("GameScore", game.getObjectId()).get("tags").toString());
    }

    @Test
    public void valuesAndIncrementsStayWithTheObjectTheyWereSetOn() {
        GameScore game = saved("dan", 1);
        GameScore other = saved("eve", 1);
        game.setValue("ratio", 1.5f);
        game.addAll("levels", Arrays.asList(1, 2));
        game.increment("score", 4);
        // Building another object between setting values and updating must not disturb game's
        // pending operations.
        new GameScore("fay", 0);
        Reply otherUpdated = new Reply();
        other.update(context, updateTo(otherUpdated));
        otherUpdated.await();
        // other's update carries none of game's pending changes, so its score is still 1.
        assertEquals(1, server.row("GameScore", other.getObjectId()).get("score").getAsInt());
        Reply updated = new Reply();
        game.update(context, updateTo(updated));
        updated.await();
        JsonObject row = server.row("GameScore", game.getObjectId());
        // 1 plus the pending increment of 4 gives 5.
        assertEquals(5, row.get("score").getAsInt());
        assertEquals(1.5, row.get("ratio").getAsDouble(), 0);
        assertEquals("[1,2]", row.get("levels").toString());
    }

    @Test
    public void deleteRemovesTheRowAndAnUnknownIdFails() {
        GameScore game = saved("cat", 1);
        Reply reply = new Reply();
        game.delete(context, deleteTo(reply));
        assertEquals("deleted", reply.await().value);
        assertNull(server.row("GameScore", game.getObjectId()));

        Reply again = new Reply();
        game.delete(context, deleteTo(again));
        // Deleting an id that was already removed fails with 101.
        assertEquals(101, again.await().code);
    }

    @Test
    public void batchesInsertUpdateAndDeleteUpToFiftyObjectsButNoUsers() {
        List<BmobObject> games = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            games.add(new GameScore("batch" + i, i));
        }
        Reply inserted = new Reply();
        new BmobObject().insertBatch(context, games, saveTo(inserted));
        inserted.await();
        List<BmobObject> stored = new ArrayList<>();
        for (JsonObject row : server.rows("GameScore")) {
            if (row.get("playerName").getAsString().startsWith("batch")) {
                // The copies carry score 100 and the stored objectIds, so updateBatch writes 100
                // to each row.
                GameScore game = new GameScore(row.get("playerName").getAsString(), 100);
                game.setObjectId(row.get("objectId").getAsString());
                stored.add(game);
            }
        }
        assertEquals(3, stored.size());

        Reply updated = new Reply();
        new BmobObject().updateBatch(context, stored, updateTo(updated));
        updated.await();
        assertEquals(100, server.row("GameScore", stored.get(2).getObjectId()).get("score").getAsInt());

        Reply deleted = new Reply();
        new BmobObject().deleteBatch(context, stored, deleteTo(deleted));
        deleted.await();
        assertNull(server.row("GameScore", stored.get(0).getObjectId()));

        List<BmobObject> tooMany = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            tooMany.add(new GameScore("x", i));
        }
        Reply refused = new Reply();
        new BmobObject().insertBatch(context, tooMany, saveTo(refused));
        // 51 objects are one more than the batch limit of 50 and are refused with 9005.
        assertEquals(9005, refused.await().code);

        Reply users = new Reply();
        new BmobObject().insertBatch(context, Arrays.<BmobObject>asList(new BmobUser()), saveTo(users));
        // A batch that contains a BmobUser is refused with 9011.
        assertEquals(9011, users.await().code);
    }

    @Test
    public void callEndpointRunsTheFunctionOnTheCallersParameters() throws Exception {
        // The stub function returns n times 2, and the result reaches the listener as the string
        // "42".
        server.function("double", args -> args.get("n").getAsInt() * 2);
        final Reply reply = new Reply();
        CloudCodeListener listener = new CloudCodeListener() {
            @Override
            public void onSuccess(Object result) {
                reply.ok(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        };
        new AsyncCustomEndpoints().callEndpoint(context, "double", new JSONObject().put("n", 21), listener);
        assertEquals("42", reply.await().value);

        // Resetting done lets the same Reply be awaited a second time.
        reply.done = false;
        new AsyncCustomEndpoints().callEndpoint(context, "missing", listener);
        assertEquals(404, reply.await().code);
    }

    @Test
    public void pushGoesToAllOrToTheQuerysInstallations() throws Exception {
        final Reply reply = new Reply();
        PushListener listener = new PushListener() {
            @Override
            public void onSuccess() {
                reply.ok("pushed");
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        };
        BmobPushManager<BmobInstallation> manager = new BmobPushManager<>(context);
        manager.pushMessageAll("hello all", listener);
        reply.await();
        JsonObject all = server.pushes().get(server.pushes().size() - 1);
        assertEquals("hello all", all.getAsJsonObject("data").get("alert").getAsString());
        // pushMessageAll sends no where clause, so the push is not narrowed by any query.
        assertFalse(all.has("where"));

        BmobQuery<BmobInstallation> query = new BmobQuery<>();
        query.addWhereEqualTo("installationId", "device-1");
        // After setQuery, pushes carry the query's conditions as their where clause.
        manager.setQuery(query);
        reply.done = false;
        manager.pushMessage(new JSONObject().put("title", "hi"), listener);
        reply.await();
        JsonObject byQuery = server.pushes().get(server.pushes().size() - 1);
        assertEquals("hi", byQuery.getAsJsonObject("data").get("title").getAsString());
        assertEquals("device-1", byQuery.getAsJsonObject("where").get("installationId").getAsString());
        assertTrue(server.pushes().size() >= 2);
    }
}
