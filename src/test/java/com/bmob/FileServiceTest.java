/*
 * Exercises BmobProFile's upload, batch upload, download, resume, thumbnail, URL-signing,
 * access-URL and delete operations against a stub FileServer shared by the class. Before each
 * test, setUp resets the BmobProFile, RequestManager, LocalStore and DownloadManager singletons
 * through TestSupport and stores the stub's address under "file_server". It then obtains a fresh
 * BmobProFile, gives it a size limit, and defines scale model 1 as 20 by 10 both in the client's
 * settings and on the stub. Test files are written into the app's cache directory and sent or
 * fetched through listeners that fill a Reply. Results are then compared with the bytes the stub
 * holds. LocalStore records are read, and in one case written directly, to check repeated and
 * resumed transfers.
 */
package com.bmob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.util.LocalSettings;

import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadBatchListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.download.DownloadManager;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.h.ErrorCode;
import com.bmob.db.LocalStore;
import com.bmob.test.Reply;
import com.bmob.test.TestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.FileServer;

@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {

    private static FileServer server;
    private Context context;
    /**
     * Obtained after the singletons are reset, so each test works with a new instance rather than
     * one configured by an earlier test.
     */
    private BmobProFile proFile;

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
        // The reset must come before getInstance below; otherwise it would return the instance
        // left over from an earlier test.
        TestSupport.resetSingletons(BmobProFile.class, RequestManager.class, LocalStore.class, DownloadManager.class);
        new LocalSettings(context).putValue("file_server", server.address());
        proFile = BmobProFile.getInstance(context);
        // The limit is far above every file used here. anUploadPastTheUserFileLimitIsRefused
        // lowers it to 100 to test a refusal.
        proFile.spUtil.putValue("userFileLimit", "1000000");
        // The client's model list and the stub's scaleModel call must agree: model 1 scales to a
        // width of 20 and a height of 10.
        proFile.spUtil.putValue("userScaleModels", "[{\"id\":1,\"width\":20,\"height\":10}]");
        server.scaleModel(1, 20, 10);
    }

    static File write(Context context, String name, byte[] bytes) throws Exception {
        // Written into the cache directory, replacing any earlier file of the same name.
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so a given size always yields the same bytes.
        // uploadBatchSendsEachFileInTurn relies on this to rebuild its expected contents.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image encoded as real PNG, so the thumbnail code has something it can
        // decode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Appends every progress percentage in order of arrival, and stores the BmobFile on success or
     * the code and message on error.
     */
    static UploadListener uploadTo(final Reply reply, final List<Integer> progress) {
        return new UploadListener() {
            @Override
            public void onSuccess(String fileName, String url, BmobFile file) {
                reply.ok(file);
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    /** Uploads a file through BmobProFile and returns the server's name for it. */
    private String uploaded(String localName, byte[] bytes) throws Exception {
        Reply reply = new Reply();
        proFile.upload(write(context, localName, bytes).getPath(), uploadTo(reply, new ArrayList<Integer>()));
        return ((BmobFile) reply.await().value).getFilename();
    }

    /**
     * On success the reply value is the full local path of the downloaded file. Progress
     * percentages are collected as they arrive.
     */
    private DownloadListener downloadTo(final Reply reply, final List<Integer> progress) {
        return new DownloadListener() {
            @Override
            public void onSuccess(String fullPath) {
                reply.ok(fullPath);
            }

            @Override
            public void onProgress(String localPath, int percent) {
                progress.add(percent);
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    /**
     * On success the reply value is the path of the thumbnail written on the device.
     */
    private LocalThumbnailListener localTo(final Reply reply) {
        return new LocalThumbnailListener() {
            @Override
            public void onSuccess(String thumbnailPath) {
                reply.ok(thumbnailPath);
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        };
    }

    @Test
    public void uploadSendsTheFileReportsProgressAndAnswersARepeatFromItsRecord() throws Exception {
        byte[] bytes = randomBytes(10000);
        String path = write(context, "report.pdf", bytes).getPath();
        Reply reply = new Reply();
        List<Integer> progress = new ArrayList<>();
        // The returned response is read after the upload completes, both here and for the repeat
        // below.
        BTPFileResponse response = proFile.upload(path, uploadTo(reply, progress));
        BmobFile file = (BmobFile) reply.await().value;
        assertTrue(response.isExists());
        assertTrue(file.getFilename().endsWith(".pdf"));
        // The returned URL must be the one the stub gives for the stored name, and the stub must
        // hold exactly the bytes sent.
        assertEquals(server.url(file.getFilename()), file.getUrl());
        assertArrayEquals(bytes, server.file(file.getFilename()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The last report is 100, with at least three reports in all, so progress was reported
        // during the transfer.
        assertTrue(progress.size() >= 3);
        // LocalStore keeps the uploaded URL under the local path. The repeat below is expected to
        // be answered from that record.
        assertEquals(file.getUrl(), LocalStore.getInstance(context).getUploadedUrl(path));

        Reply again = new Reply();
        response = proFile.upload(path, uploadTo(again, new ArrayList<Integer>()));
        // Uploading the same path again returns the same stored name, with status
        // SDK_ERROR_FILE_UPLOADED on the response.
        assertEquals(file.getFilename(), ((BmobFile) again.await().value).getFilename());
        assertEquals(ErrorCode.SDK_ERROR_FILE_UPLOADED.getValue(), response.getStatusCode());

        Reply missing = new Reply();
        // A local path that does not exist is reported through onError with
        // SDK_ERROR_FILE_NOT_EXIST.
        proFile.upload(path + ".gone", uploadTo(missing, new ArrayList<Integer>()));
        assertEquals(ErrorCode.SDK_ERROR_FILE_NOT_EXIST.getValue(), missing.await().code);
    }

    @Test
    public void anUploadPastTheUserFileLimitIsRefused() throws Exception {
        // Lowered so that the 101-byte file below is one byte over. The refusal must appear both
        // in the callback and in the returned response.
        proFile.spUtil.putValue("userFileLimit", "100");
        Reply reply = new Reply();
        BTPFileResponse response = proFile.upload(write(context, "big.txt", randomBytes(101)).getPath(), uploadTo(reply, new ArrayList<Integer>()));
        assertEquals(ErrorCode.SDK_ERROR_FILE_SIZE_LIMIT.getValue(), reply.await().code);
        assertEquals(ErrorCode.SDK_ERROR_FILE_SIZE_LIMIT.getValue(), response.getStatusCode());
    }

    @Test
    public void uploadBatchSendsEachFileInTurn() throws Exception {
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Three files of 100, 101 and 102 bytes.
            paths[i] = write(context, "part" + i + ".txt", randomBytes(100 + i)).getPath();
        }
        final List<String> steps = new ArrayList<>();
        final Reply reply = new Reply();
        proFile.uploadBatch(paths, new UploadBatchListener() {
            @Override
            public void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] files) {
                // Records whether the batch is finished and whether the third slot is filled yet.
                // The expected string needs two unfinished callbacks with files[2] still null,
                // then a final one with it set.
                steps.add(isFinish + ":" + (files[2] != null));
                if (isFinish) {
                    reply.ok(files);
                }
            }

            @Override
            public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        });
        BmobFile[] files = (BmobFile[]) reply.await().value;
        assertEquals("[false:false, false:false, true:true]", steps.toString());
        for (int i = 0; i < 3; i++) {
            // Regenerating with the same sizes reproduces each file's original bytes.
            assertArrayEquals(randomBytes(100 + i), server.file(files[i].getFilename()));
        }
    }

    @Test
    public void downloadFetchesTheStoredFileOnceAndThenAnswersFromItsRecord() throws Exception {
        byte[] bytes = randomBytes(20000);
        // Placed straight on the stub, so this test does not depend on upload.
        server.putFile("movie.mp4", bytes);
        Reply reply = new Reply();
        List<Integer> progress = new ArrayList<>();
        proFile.download("movie.mp4", downloadTo(reply, progress));
        String path = (String) reply.await().value;
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The stub logs each download as name@index. "@0" shows the file was fetched from the
        // start.
        assertTrue(server.downloads().contains("movie.mp4@0"));

        Reply again = new Reply();
        BTPFileResponse response = proFile.download("movie.mp4", downloadTo(again, new ArrayList<Integer>()));
        // A repeat download returns the same local path, with status SDK_ERROR_FILE_DOWNLOADED on
        // the response.
        assertEquals(path, again.await().value);
        assertEquals(ErrorCode.SDK_ERROR_FILE_DOWNLOADED.getValue(), response.getStatusCode());

        Reply missing = new Reply();
        // A name the stub does not hold is reported with File_Download_File_Err.
        proFile.download("nothing.mp4", downloadTo(missing, new ArrayList<Integer>()));
        assertEquals(ErrorCode.File_Download_File_Err.getValue(), missing.await().code);
    }

    @Test
    public void aDownloadStartedDuringAnUploadLeavesTheUploadRunning() throws Exception {
        // 3 * 4096 + 7 = 12295 bytes.
        byte[] bytes = randomBytes(3 * 4096 + 7);
        server.putFile("other.bin", randomBytes(100));
        // The stub holds back upload chunks until this latch is counted down, which keeps the
        // upload in progress.
        CountDownLatch chunks = server.holdUploadChunks();
        Reply upload = new Reply();
        List<Integer> progress = new ArrayList<>();
        proFile.upload(write(context, "long.bin", bytes).getPath(), uploadTo(upload, progress));
        // Waits for the first progress report, so the download really begins while the upload is
        // under way.
        TestSupport.await(() -> !progress.isEmpty());
        Reply download = new Reply();
        proFile.download("other.bin", downloadTo(download, new ArrayList<Integer>()));
        // The download must finish while the upload is still being held.
        assertNotNull(download.await().value);
        // Releasing the latch lets the upload finish. Its stored bytes must still match in full.
        chunks.countDown();
        assertArrayEquals(bytes, server.file(((BmobFile) upload.await().value).getFilename()));
    }

    @Test
    public void pendingRequestsAreFoundByAnEqualPathOrName() throws Exception {
        RequestManager manager = RequestManager.getInstance(context);
        String path = write(context, "pending.bin", randomBytes(10)).getPath();
        // The requests are created and given their payloads but not run, so they can be looked up
        // while pending.
        BaseRequest upload = manager.createUpload(path, uploadTo(new Reply(), new ArrayList<Integer>()));
        upload.buildPayload();
        // new String gives an equal but distinct object, so the lookup must match by content, not
        // by reference. The 10 is the file's size.
        assertSame(upload, manager.findUpload(new String(path), 10));
        BaseRequest download = manager.createDownload("pending.bin", downloadTo(new Reply(), new ArrayList<Integer>()));
        download.buildPayload();
        assertSame(download, manager.findDownload(new String("pending.bin")));
    }

    @Test
    public void anInterruptedDownloadResumesFromItsSavedIndex() throws Exception {
        // 3 * 8192 + 5 = 24581 bytes.
        byte[] bytes = randomBytes(3 * 8192 + 5);
        server.putFile("resume.bin", bytes);
        File partial = new File(new File(context.getFilesDir(), "download"), "resume.bin");
        partial.getParentFile().mkdirs();
        // Leaves a partial file of the first 2 * 8192 = 16384 bytes in the download directory
        // under the app's files directory.
        Files.write(partial.toPath(), java.util.Arrays.copyOf(bytes, 2 * 8192));
        // A saved record matching that partial file: block size 8192 and index 2, which together
        // cover the 16384 bytes already on disk.
        LocalStore.getInstance(context).saveDownloadRecord("resume.bin", partial.getPath(), 8192, 2);
        Reply reply = new Reply();
        proFile.download("resume.bin", downloadTo(reply, new ArrayList<Integer>()));
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) reply.await().value).toPath()));
        // The stub saw a request starting at index 2, so only the rest of the file was fetched.
        assertTrue(server.downloads().contains("resume.bin@2"));
    }

    @Test
    public void thumbnailTasksScaleAStoredImageToTheModelsSize() throws Exception {
        // An 80 by 40 image is stored first to act as the original.
        String name = uploaded("photo.png", png(80, 40));
        final Reply reply = new Reply();
        ThumbnailListener listener = new ThumbnailListener() {
            @Override
            public void onSuccess(String thumbnailName, String thumbnailUrl) {
                reply.ok(thumbnailName);
            }

            @Override
            public void onError(int code, String msg) {
                reply.fail(code, msg);
            }
        };
        // Model 1 must produce a stored 20 by 10 image.
        proFile.submitThumnailTask(name, 1, listener);
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(server.file((String) reply.await().value)));
        assertEquals(20, thumbnail.getWidth());
        assertEquals(10, thumbnail.getHeight());

        reply.done = false;
        // Model 7 is not among the configured models and yields SDK_ERROR_THUMBNAIL_MODEL_ID_0.
        proFile.submitThumnailTask(name, 7, listener);
        assertEquals(ErrorCode.SDK_ERROR_THUMBNAIL_MODEL_ID_0.getValue(), reply.await().code);
        reply.done = false;
        // A name the stub does not hold yields THUMBNAIL_ORIGINAL_KEY_NOT_EXIST.
        proFile.submitThumnailTask("unknown.png", 1, listener);
        assertEquals(ErrorCode.THUMBNAIL_ORIGINAL_KEY_NOT_EXIST.getValue(), reply.await().code);
    }

    @Test
    public void localThumbnailsInTheirThreeFormsAndANonImage() throws Exception {
        String image = write(context, "local.png", png(60, 60)).getPath();
        Reply byModel = new Reply();
        proFile.getLocalThumbnail(image, 1, localTo(byModel));
        Bitmap model = BitmapFactory.decodeFile((String) byModel.await().value);
        // Model 1 turns the 60 by 60 source into 10 by 10: the square is fitted inside the 20 by
        // 10 model.
        assertEquals(10, model.getWidth());
        assertEquals(10, model.getHeight());
        Reply cached = new Reply();
        proFile.getLocalThumbnail(image, 1, localTo(cached));
        // A second request for the same image and model returns the same thumbnail path.
        assertEquals(byModel.value, cached.await().value);

        Reply sized = new Reply();
        // Form 2 with an explicit 30 by 15 produces exactly that size, although the source is
        // square.
        proFile.getLocalThumbnail(image, 2, 30, 15, localTo(sized));
        Bitmap exact = BitmapFactory.decodeFile((String) sized.await().value);
        assertEquals(30, exact.getWidth());
        assertEquals(15, exact.getHeight());
        Reply quality = new Reply();
        // Form 3 adds a quality of 50 to the size and still yields a width of 12.
        proFile.getLocalThumbnail(image, 3, 12, 12, 50, localTo(quality));
        assertEquals(12, BitmapFactory.decodeFile((String) quality.await().value).getWidth());

        Reply jpeg = new Reply();
        // PNG bytes under a .jpeg name are accepted and scaled like the .png file.
        proFile.getLocalThumbnail(write(context, "local.jpeg", png(60, 60)).getPath(), 1, localTo(jpeg));
        assertEquals(10, BitmapFactory.decodeFile((String) jpeg.await().value).getWidth());

        Reply text = new Reply();
        proFile.getLocalThumbnail(write(context, "notes.txt", randomBytes(10)).getPath(), 1, localTo(text));
        // A .txt file is refused with SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT.
        assertEquals(ErrorCode.SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT.getValue(), text.await().code);
    }

    @Test
    public void signUrlCarriesTheAccessKeyAndASignedExpiryOnlyWithASecret() throws Exception {
        // With an empty secret only t=2 and the access key are appended. No expiry or token is
        // added.
        assertEquals("http://f/a.png?t=2&a=AK", proFile.signURL("a.png", "http://f/a.png", "AK", 3600, ""));

        // With server_interval set to 20, the expiry is expected to be now - 20 + 3600. The values
        // before and after bracket the call.
        proFile.spUtil.putValue("server_interval", "20");
        long before = System.currentTimeMillis() / 1000 - 20 + 3600;
        String url = proFile.signURL("a.png", "http://f/a.png", "AK", 3600, "secret");
        long after = System.currentTimeMillis() / 1000 - 20 + 3600;
        // Pulls the e= value out of the signed URL.
        long expire = Long.parseLong(url.replaceAll(".*&e=(\\d+)&.*", "$1"));
        assertTrue(expire >= before && expire <= after);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA1"));
        // Recomputes the token as HMAC-SHA1, keyed by the secret, over "/a.png" followed by the
        // expiry. The result is Base64-encoded with no line wrap, and every + becomes - and every
        // / becomes _.
        String token = Base64.encodeToString(mac.doFinal(("/a.png" + expire).getBytes("UTF-8")), Base64.NO_WRAP).replace("+", "-").replace("/", "_");
        assertEquals("http://f/a.png?t=2&a=AK&e=" + expire + "&token=" + token, url);
    }

    @Test
    public void accessUrlsAndDeletionWorkOnStoredFilesOnly() throws Exception {
        // A 50-byte file is stored first, so the access and delete calls have a real name to work
        // on.
        String name = uploaded("keep.txt", randomBytes(50));
        final Reply access = new Reply();
        GetAccessUrlListener accessListener = new GetAccessUrlListener() {
            @Override
            public void onSuccess(BmobFile file) {
                access.ok(file.getUrl());
            }

            @Override
            public void onError(int code, String msg) {
                access.fail(code, msg);
            }
        };
        proFile.getAccessURL(name, accessListener);
        // The access URL for a stored name is the one the stub gives for it.
        assertEquals(server.url(name), access.await().value);

        final Reply deleted = new Reply();
        DeleteFileListener deleteListener = new DeleteFileListener() {
            @Override
            public void onSuccess() {
                deleted.ok("deleted");
            }

            @Override
            public void onError(int code, String msg) {
                deleted.fail(code, msg);
            }
        };
        proFile.deleteFile(name, deleteListener);
        assertEquals("deleted", deleted.await().value);
        // After deletion the stub no longer holds the file.
        assertNull(server.file(name));
        deleted.done = false;
        // Deleting the same name again fails with GETDATA8_DELETE_FILE_FAILURE.
        proFile.deleteFile(name, deleteListener);
        assertEquals(ErrorCode.GETDATA8_DELETE_FILE_FAILURE.getValue(), deleted.await().code);
        deleted.done = false;
        // An empty name is answered with SDK_ERROR_THUMBNAIL_FILE_NAME_NULL.
        proFile.deleteFile("", deleteListener);
        assertEquals(ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL.getValue(), deleted.await().code);

        access.done = false;
        // Asking for the access URL of the deleted name now gives GETDATA7_FILE_NOT_EXISTS.
        proFile.getAccessURL(name, accessListener);
        assertEquals(ErrorCode.GETDATA7_FILE_NOT_EXISTS.getValue(), access.await().code);
    }
}
