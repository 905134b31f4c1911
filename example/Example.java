/*
 * Walks through the SDK under Robolectric in two parts. First it starts a DataServer, stores its
 * address under the "api" setting, adds user "ann" and a "greet" function, then saves a Note, logs
 * in by username and calls "greet", printing each result. Then it stops that server, starts a
 * FileServer, stores its address under "file_server", writes a small cache file, uploads it
 * through BmobProFile and downloads it again by the returned file name. Every asynchronous call
 * reports into its own Reply, and each step reads that Reply through await before the next step
 * begins, so the calls run one after another.
 */
import android.content.Context;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.api.BmobApi;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.util.LocalSettings;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.test.Reply;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.DataServer;
import stub.FileServer;

/** The README's example: a few library calls against the stand-in servers, printing what they returned. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A minimal table entity with a single text column added to what BmobObject holds.
     */
    public static class Note extends BmobObject {
        String text;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataServer data = DataServer.start();
        new LocalSettings(context).putValue("api", data.address());
        data.addUser("ann", "secret", "ann@example.com", null);
        // The function reads the "name" argument as a string, so the call below with name "Ann"
        // yields "hello, Ann".
        data.function("greet", args -> "hello, " + args.get("name").getAsString());

        // note and each Reply are final so the anonymous listeners can reach them.
        final Note note = new Note();
        note.text = "buy milk";
        final Reply saved = new Reply();
        note.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                saved.ok(note.getObjectId());
            }

            @Override
            public void onFailure(int code, String msg) {
                saved.fail(code, msg);
            }
        });
        // createdAt is read only after await, once the save callback has fired.
        System.out.println("save: objectId " + saved.await().value + ", created at " + note.getCreatedAt());

        final Reply login = new Reply();
        new BmobApi().loginByUsername(context, "ann", "secret", BmobUser.class, new LogInListener<BmobUser>() {
            @Override
            public void done(BmobUser user, BmobException e) {
                // One callback carries both outcomes: a null exception means success. The Reply is
                // completed with ok either way, so a failure shows up only in the printed text.
                login.ok(e == null ? "logged in as " + user.getUsername() + " (" + user.getEmail() + ")" : "failed: " + e.getMessage());
            }
        });
        // Reads the session token from the same settings store, or "" if none was stored.
        System.out.println("login: " + login.await().value + ", session " + new LocalSettings(context).getValue("sessionToken", ""));

        final Reply called = new Reply();
        new AsyncCustomEndpoints().callEndpoint(context, "greet", new JSONObject().put("name", "Ann"), new CloudCodeListener() {
            @Override
            public void onSuccess(Object result) {
                called.ok(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                called.fail(code, msg);
            }
        });
        System.out.println("cloud function greet: " + called.await().value);
        // The data server is stopped before the file part starts its own server.
        data.stop();

        FileServer files = FileServer.start();
        new LocalSettings(context).putValue("file_server", files.address());
        BmobProFile proFile = BmobProFile.getInstance(context);
        proFile.spUtil.putValue("userFileLimit", "1048576");
        File local = new File(context.getCacheDir(), "hello.txt");
        // Writes 18 bytes of UTF-8 text, the content the download step prints back.
        Files.write(local.toPath(), "hello, file server".getBytes("UTF-8"));
        final Reply upload = new Reply();
        proFile.upload(local.getPath(), new UploadListener() {
            @Override
            public void onSuccess(String fileName, String url, cn.bmob.v3.datatype.BmobFile file) {
                upload.ok(fileName);
                System.out.println("upload: " + fileName + " at " + url);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String msg) {
                upload.fail(code, msg);
            }
        });
        final Reply download = new Reply();
        // The download starts only after the upload's Reply has been awaited; its value is the
        // fileName passed to ok in onSuccess.
        proFile.download((String) upload.await().value, new DownloadListener() {
            @Override
            public void onSuccess(String fullPath) {
                download.ok(fullPath);
            }

            @Override
            public void onProgress(String localPath, int percent) {
            }

            @Override
            public void onError(int code, String msg) {
                download.fail(code, msg);
            }
        });
        String path = (String) download.await().value;
        // Prints the downloaded file's content, which reads "hello, file server" when the round
        // trip succeeds.
        System.out.println("download: " + path + " holds \"" + new String(Files.readAllBytes(new File(path).toPath()), "UTF-8") + "\"");
        files.stop();
    }
}
