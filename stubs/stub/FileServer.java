package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the file server, for tests and the example: a TCP server on 127.0.0.1 that speaks
 * the library's socket protocol (frames of a 2-byte length, 2-byte serial, 1-byte type and a
 * payload; replies start with a 2-byte status, the code less 30000). It opens both handshakes,
 * issues a token and names itself as the next server, keeps uploaded files in memory, sends them
 * back in gzip chunks (from the index the client asks for), makes thumbnails at its scale models'
 * sizes, answers access and play URLs, deletes files, accepts slice tasks, and records reports,
 * play statistics and the tracker entries it is given.
 */
public final class FileServer {

    private static final int SHAKE_ONE = 11, SHAKE_TWO = 12, TRACKER = 15, UPLOAD = 16, DOWNLOAD = 17, BUSI = 18;
    private static final int SUCCESS = 20001;
    private static final int CHUNK = 4096;

    private final ServerSocket server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<Integer, int[]> scaleModels = new LinkedHashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final List<JsonObject> slices = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private JsonArray trackerEntries = new JsonArray();
    private volatile CountDownLatch uploadChunks = new CountDownLatch(0);

    private FileServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "file-server-connection");
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "file-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static FileServer start() throws IOException {
        return new FileServer();
    }

    /** The value for the library's "file_server" setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public String url(String name) {
        return "http://" + address() + "/group1/" + name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** Upload chunks that arrive from now on wait, unread, until the returned latch is counted down. */
    public CountDownLatch holdUploadChunks() {
        uploadChunks = new CountDownLatch(1);
        return uploadChunks;
    }

    public synchronized void scaleModel(int id, int width, int height) {
        scaleModels.put(id, new int[] {width, height});
    }

    /** The entries the address tracker answers with, as {ip, et, ed, ef, ft, rt}. */
    public synchronized void trackerEntries(JsonArray entries) {
        trackerEntries = entries;
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized List<JsonObject> slices() {
        return new ArrayList<>(slices);
    }

    /** Each download's file name and the chunk index it started from, as "name@index". */
    public synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    /** An upload or download in progress on one connection, keyed by its serial. */
    private static final class Transfer {
        String name;
        int bufferSize;
        int chunkCount;
        byte[] bytes;
        int received;
    }

    private void serve(Socket socket) {
        Map<Short, Transfer> transfers = new LinkedHashMap<>();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length = in.readUnsignedShort();
                short serial = in.readShort();
                int type = in.readUnsignedByte();
                byte[] payload = new byte[length - 3];
                in.readFully(payload);
                if (type == UPLOAD && payload[0] == 1) {
                    uploadChunks.await();
                }
                synchronized (this) {
                    switch (type) {
                        case SHAKE_ONE:
                        case SHAKE_TWO:
                            shakeHands(out, serial, type, payload);
                            break;
                        case TRACKER:
                            send(out, serial, TRACKER, SUCCESS, text(trackerEntries.toString()));
                            break;
                        case UPLOAD:
                            upload(out, serial, payload, transfers);
                            break;
                        case DOWNLOAD:
                            download(out, serial, payload, transfers);
                            break;
                        case BUSI:
                            business(out, serial, payload, s.getInetAddress().getHostAddress());
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception closed) {
            // the client went away
        }
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(DataOutputStream out, short serial, int type, int status, byte[] body) throws IOException {
        out.writeShort(3 + 2 + body.length);
        out.writeShort(serial);
        out.writeByte(type);
        out.writeShort(status);
        out.write(body);
        out.flush();
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /** A handshake is AES (key sent beside it) over DES keyed by serial, type, 1 and four key bytes. */
    private void shakeHands(DataOutputStream out, short serial, int type, byte[] payload) throws IOException {
        JsonObject request;
        byte[] key = Arrays.copyOfRange(payload, 1, 17);
        byte[] vector = {(byte) (serial >> 8), (byte) serial, (byte) type, 1, 1, 1, 1, 1};
        if (type == SHAKE_TWO) {
            System.arraycopy(key, 0, vector, 4, 4);
        }
        try {
            byte[] inner = crypt(Cipher.DECRYPT_MODE, "AES", key, Arrays.copyOfRange(payload, 17, payload.length));
            request = JsonParser.parseString(new String(crypt(Cipher.DECRYPT_MODE, "DES", vector, inner), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            send(out, serial, type, type == SHAKE_ONE ? 401 : 301, new byte[0]);
            return;
        }
        if (type == SHAKE_ONE) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject reply = new JsonObject();
            reply.addProperty("jser", address());
            reply.addProperty("tk", token);
            reply.addProperty("cn", request.get("key").getAsString());
            reply.addProperty("ct", request.get("ctype").getAsString());
            send(out, serial, type, SUCCESS, text(reply.toString()));
        } else {
            send(out, serial, type, tokens.contains(request.get("tk").getAsString()) ? SUCCESS : 105, new byte[0]);
        }
    }

    private static byte[] crypt(int mode, String algorithm, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, algorithm));
        return cipher.doFinal(data);
    }

    private static int index(byte[] payload, int offset, int width) {
        int value = 0;
        for (int i = 0; i < width; i++) {
            value = (value << 8) | (payload[offset + i] & 0xFF);
        }
        return value;
    }

    private static byte[] indexBytes(int index, int width) {
        byte[] bytes = new byte[width];
        for (int i = 0; i < width; i++) {
            bytes[width - 1 - i] = (byte) (index >> (8 * i));
        }
        return bytes;
    }

    private static JsonObject fileHandshake(int bufferSize, int netType, long size, int chunkCount) {
        JsonObject info = new JsonObject();
        info.addProperty("bz", bufferSize);
        info.addProperty("nt", netType);
        info.addProperty("fz", size);
        info.addProperty("ft", 0);
        info.addProperty("ct", chunkCount);
        return info;
    }

    private JsonObject fileInfo(String name) {
        JsonObject info = new JsonObject();
        info.addProperty("filename", name);
        info.addProperty("group", "group1");
        info.addProperty("fileoldhost", "http://" + address() + "/");
        info.addProperty("url", "group1/" + name);
        return info;
    }

    /** 0x00 and a JSON handshake opens an upload; 0x01, an index and data carry a chunk. */
    private void upload(DataOutputStream out, short serial, byte[] payload, Map<Short, Transfer> transfers) throws IOException {
        if (payload[0] == 0) {
            JsonObject request = JsonParser.parseString(new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8)).getAsJsonObject();
            Transfer upload = new Transfer();
            upload.name = request.get("fn").getAsString();
            upload.bytes = new byte[(int) request.get("fz").getAsLong()];
            upload.bufferSize = CHUNK;
            upload.chunkCount = Math.max(1, (upload.bytes.length + CHUNK - 1) / CHUNK);
            transfers.put(serial, upload);
            byte[] info = text(fileHandshake(CHUNK, 0, upload.bytes.length, upload.chunkCount).toString());
            send(out, serial, UPLOAD, SUCCESS, concat(new byte[] {0}, info));
            return;
        }
        Transfer upload = transfers.get(serial);
        int width = upload.chunkCount > 0xFFFF ? 4 : 2;
        int offset = index(payload, 1, width) * upload.bufferSize;
        System.arraycopy(payload, 1 + width, upload.bytes, offset, payload.length - 1 - width);
        if (++upload.received == upload.chunkCount) {
            transfers.remove(serial);
            files.put(upload.name, upload.bytes);
            send(out, serial, UPLOAD, SUCCESS, concat(new byte[] {1}, text(fileInfo(upload.name).toString())));
        }
    }

    /** 0x00 and a JSON handshake opens a download; 0x01, a mode and a number start it (mode 0) or finish it. */
    private void download(DataOutputStream out, short serial, byte[] payload, Map<Short, Transfer> transfers) throws IOException {
        if (payload[0] == 0) {
            JsonObject request = JsonParser.parseString(new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8)).getAsJsonObject();
            Transfer download = new Transfer();
            download.name = request.get("fn").getAsString();
            download.bytes = files.get(download.name);
            if (download.bytes == null) {
                send(out, serial, DOWNLOAD, 241, new byte[] {0});
                return;
            }
            download.bufferSize = request.get("bz").getAsInt() > 0 ? request.get("bz").getAsInt() : CHUNK;
            download.chunkCount = Math.max(1, (download.bytes.length + download.bufferSize - 1) / download.bufferSize);
            transfers.put(serial, download);
            byte[] info = text(fileHandshake(download.bufferSize, 1, download.bytes.length, download.chunkCount).toString());
            send(out, serial, DOWNLOAD, SUCCESS, concat(new byte[] {0}, info));
            return;
        }
        Transfer download = transfers.get(serial);
        if (payload[1] != 0) {
            transfers.remove(serial);
            return;
        }
        int start = index(payload, 2, 4);
        downloads.add(download.name + "@" + start);
        int width = download.chunkCount > 0xFFFF ? 4 : 2;
        for (int chunk = start; chunk < download.chunkCount; chunk++) {
            int from = chunk * download.bufferSize;
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(download.bytes, from, Math.min(download.bufferSize, download.bytes.length - from));
            }
            send(out, serial, DOWNLOAD, SUCCESS, concat(concat(new byte[] {1}, indexBytes(chunk, width)), zipped.toByteArray()));
        }
    }

    /** A business request: two bytes of business number, then its JSON. */
    private void business(DataOutputStream out, short serial, byte[] payload, String clientAddress) throws Exception {
        int number = index(payload, 0, 2);
        String body = new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8);
        JsonObject request = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (number) {
            case 0:
                send(out, serial, BUSI, SUCCESS, text(clientAddress));
                break;
            case 1:
                thumbnail(out, serial, request.get("fn").getAsString(), request.get("sid").getAsInt());
                break;
            case 2:
                reports.add(request);
                send(out, serial, BUSI, SUCCESS, new byte[0]);
                break;
            case 4:
                slice(out, serial, request);
                break;
            case 5:
                playUrl(out, serial, request.get("fn").getAsString());
                break;
            case 6:
                statistics.add(request);
                send(out, serial, BUSI, SUCCESS, new byte[0]);
                break;
            case 7:
                String name = request.get("filename").getAsString();
                send(out, serial, BUSI, files.containsKey(name) ? SUCCESS : 510, text(fileInfo(name).toString()));
                break;
            case 8:
                send(out, serial, BUSI, files.remove(request.get("file").getAsString()) != null ? SUCCESS : 520, new byte[0]);
                break;
            default:
                send(out, serial, BUSI, 102, new byte[0]);
        }
    }

    private void thumbnail(DataOutputStream out, short serial, String name, int modelId) throws IOException {
        byte[] original = files.get(name);
        int[] size = scaleModels.get(modelId);
        BufferedImage image = original == null ? null : ImageIO.read(new ByteArrayInputStream(original));
        if (image == null || size == null) {
            send(out, serial, BUSI, image == null ? 502 : 501, new byte[0]);
            return;
        }
        BufferedImage scaled = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
        scaled.createGraphics().drawImage(image, 0, 0, size[0], size[1], null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        String thumbnail = name.replaceAll("\\.[^.]*$", "") + "_" + modelId + ".png";
        files.put(thumbnail, png.toByteArray());
        send(out, serial, BUSI, SUCCESS, text(fileInfo(thumbnail).toString()));
    }

    /** Slice statuses: 1 accepted, 4 already submitted, 5 a bad size, 6 an unknown file. */
    private void slice(DataOutputStream out, short serial, JsonObject task) throws IOException {
        String name = task.get("sfn").getAsString();
        int status = 1;
        if (!files.containsKey(name)) {
            status = 6;
        } else if (!task.get("vs").getAsString().matches("\\d+x\\d+")) {
            status = 5;
        } else {
            for (JsonObject earlier : slices) {
                if (earlier.equals(task)) {
                    status = 4;
                }
            }
        }
        if (status == 1) {
            slices.add(task);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("r", status);
        reply.addProperty("p", 0);
        reply.addProperty("tfn", name.replaceAll("\\.[^.]*$", "") + ".m3u8");
        send(out, serial, BUSI, SUCCESS, text(reply.toString()));
    }

    /** The URL, AES-encrypted under a key made of the serial, the type and two counting runs. */
    private void playUrl(DataOutputStream out, short serial, String name) throws Exception {
        if (!files.containsKey(name)) {
            send(out, serial, BUSI, 510, new byte[0]);
            return;
        }
        byte[] key = new byte[16];
        key[0] = (byte) (serial >> 8);
        key[1] = (byte) serial;
        key[2] = BUSI;
        for (int i = 3; i < 12; i++) {
            key[i] = (byte) (i - 2);
        }
        for (int i = 12; i < 16; i++) {
            key[i] = (byte) (i - 12);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("rc", 0);
        reply.addProperty("ru", Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, "AES", key, text(url(name)))));
        reply.addProperty("au", "");
        reply.addProperty("aut", 0);
        send(out, serial, BUSI, SUCCESS, text(reply.toString()));
    }
}
