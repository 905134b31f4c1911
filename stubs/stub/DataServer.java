package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the cloud data service, for tests and the example: an HTTP server on 127.0.0.1
 * that keeps tables, users, SMS codes, pushes and cloud functions in memory and answers the
 * library's POSTs as {"result":{"code":200,"message":"ok"},"data":...}, or with another code and
 * the reason when a request fails.
 */
public final class DataServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<JsonObject> sms = new ArrayList<>();
    private final List<JsonObject> pushes = new ArrayList<>();
    private final Map<String, Function<JsonObject, Object>> functions = new LinkedHashMap<>();

    /** A request the server turns down with a code and a reason. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private DataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/8/", this::handle);
        server.start();
    }

    public static DataServer start() throws IOException {
        return new DataServer();
    }

    /** The value for the library's "api" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject row(String table, String objectId) {
        return table(table).get(objectId);
    }

    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** Signs a user up, as the service's console would; null fields are left out. */
    public synchronized void addUser(String username, String password, String email, String phone) {
        JsonObject user = new JsonObject();
        String[] fields = {"username", username, "password", password, "email", email, "mobilePhoneNumber", phone};
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                user.addProperty(fields[i], fields[i + 1]);
            }
        }
        try {
            create("_User", user);
        } catch (Refusal refusal) {
            throw new IllegalArgumentException(refusal.getMessage());
        }
    }

    /** The last code sent to this phone number. */
    public synchronized String smsCode(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (phone.equals(sms.get(i).get("phone").getAsString()) && sms.get(i).has("code")) {
                return sms.get(i).get("code").getAsString();
            }
        }
        return null;
    }

    public synchronized List<JsonObject> pushes() {
        return new ArrayList<>(pushes);
    }

    /** Registers a cloud function: it gets the caller's parameters and returns the results. */
    public synchronized void function(String name, Function<JsonObject, Object> body) {
        functions.put(name, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        JsonObject result = new JsonObject();
        try {
            if (!md5(body).equals(exchange.getRequestHeaders().getFirst("X-Bmob-Signature"))) {
                throw new Refusal(9017, "signature does not match the body");
            }
            JsonElement data;
            synchronized (this) {
                data = route(exchange.getRequestURI().getPath(), JsonParser.parseString(body).getAsJsonObject());
            }
            result.addProperty("code", 200);
            result.addProperty("message", "ok");
            reply.add("data", data);
        } catch (Refusal refusal) {
            result.addProperty("code", refusal.code);
            result.addProperty("message", refusal.getMessage());
        } catch (RuntimeException e) {
            result.addProperty("code", 500);
            result.addProperty("message", String.valueOf(e));
        }
        reply.add("result", result);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, JsonObject params) throws Refusal {
        JsonObject data = params.has("data") && params.get("data").isJsonObject() ? params.getAsJsonObject("data") : new JsonObject();
        String table = params.has("c") ? params.get("c").getAsString() : "";
        switch (path) {
            case "/8/create":
                return create(table, data);
            case "/8/update":
                return update(table, string(params, "objectId"), data);
            case "/8/delete":
                if (table(table).remove(string(params, "objectId")) == null) {
                    throw new Refusal(101, "object not found");
                }
                return message("ok");
            case "/8/batch":
                return batch(data.getAsJsonArray("requests"));
            case "/8/login":
                return session(data.has("smsCode") ? userByPhone(data) : userByPassword(data));
            case "/8/login_or_signup":
                return session(data.has("authData") ? userByAuthData(data.getAsJsonObject("authData")) : userOrSignUpByPhone(data));
            case "/8/email_verify":
            case "/8/reset":
                user("email", string(data, "email"));
                return message("email sent to " + string(data, "email"));
            case "/8/phone_reset":
                user("mobilePhoneNumber", useCode(null, string(data, "smsCode")).get("phone").getAsString())
                        .addProperty("password", string(data, "password"));
                return message("ok");
            case "/8/update_user_password":
                return updatePassword(string(params, "objectId"), string(params, "sessionToken"), data);
            case "/8/request_sms":
                return sendSms(string(data, "mobilePhoneNumber"), null);
            case "/8/request_sms_code":
                return sendSms(string(data, "mobilePhoneNumber"), String.format("%06d", RANDOM.nextInt(1000000)));
            case "/8/verify_sms_code":
                useCode(string(data, "mobilePhoneNumber"), string(data, "smsCode"));
                return message("ok");
            case "/8/query_sms":
                return smsState(data.get("smsId").getAsInt());
            case "/8/push":
                pushes.add(data);
                return message("ok");
            case "/8/schemas":
                return schemas(table);
            case "/8/timestamp":
                JsonObject time = new JsonObject();
                time.addProperty("S", System.currentTimeMillis() / 1000);
                return time;
            case "/8/functions":
                return callFunction(data);
            default:
                throw new Refusal(404, "unknown request " + path);
        }
    }

    private Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String string(JsonObject json, String key) throws Refusal {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            throw new Refusal(107, key + " is missing");
        }
        return json.get(key).getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("msg", text);
        return json;
    }

    private JsonObject create(String table, JsonObject data) throws Refusal {
        if (table.equals("_User") && data.has("username") && findUser("username", data.get("username").getAsString()) != null) {
            throw new Refusal(202, "username already taken");
        }
        JsonObject row = new JsonObject();
        row.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
        row.addProperty("createdAt", now());
        row.addProperty("updatedAt", row.get("createdAt").getAsString());
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            if (!field.getKey().matches("objectId|createdAt|updatedAt")) {
                apply(row, field.getKey(), field.getValue());
            }
        }
        table(table).put(row.get("objectId").getAsString(), row);
        JsonObject reply = new JsonObject();
        reply.add("objectId", row.get("objectId"));
        reply.add("createdAt", row.get("createdAt"));
        return reply;
    }

    private JsonObject update(String table, String objectId, JsonObject data) throws Refusal {
        JsonObject row = table(table).get(objectId);
        if (row == null) {
            throw new Refusal(101, "object not found");
        }
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            apply(row, field.getKey(), field.getValue());
        }
        row.addProperty("updatedAt", now());
        JsonObject reply = new JsonObject();
        reply.add("updatedAt", row.get("updatedAt"));
        return reply;
    }

    /** Sets a column, or applies its {"__op":...} operation. */
    private static void apply(JsonObject row, String key, JsonElement value) throws Refusal {
        if (!value.isJsonObject() || !value.getAsJsonObject().has("__op")) {
            row.add(key, value);
            return;
        }
        JsonObject op = value.getAsJsonObject();
        JsonArray current = row.has(key) && row.get(key).isJsonArray() ? row.getAsJsonArray(key) : new JsonArray();
        switch (op.get("__op").getAsString()) {
            case "Increment":
                double sum = (row.has(key) ? row.get(key).getAsDouble() : 0) + op.get("amount").getAsDouble();
                row.add(key, sum == Math.rint(sum) ? new JsonPrimitive((long) sum) : new JsonPrimitive(sum));
                return;
            case "Delete":
                row.remove(key);
                return;
            case "Add":
            case "AddRelation":
                current.addAll(op.getAsJsonArray("objects"));
                break;
            case "AddUnique":
                for (JsonElement item : op.getAsJsonArray("objects")) {
                    if (!current.contains(item)) {
                        current.add(item);
                    }
                }
                break;
            case "Remove":
                for (JsonElement item : op.getAsJsonArray("objects")) {
                    while (current.remove(item)) {
                        // every copy goes
                    }
                }
                break;
            default:
                throw new Refusal(105, "unknown operation " + op.get("__op"));
        }
        row.add(key, current);
    }

    private JsonArray batch(JsonArray requests) {
        JsonArray results = new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            String[] path = request.get("path").getAsString().split("/");
            JsonObject body = request.has("body") ? request.getAsJsonObject("body") : new JsonObject();
            JsonObject outcome = new JsonObject();
            try {
                switch (request.get("method").getAsString()) {
                    case "POST":
                        outcome.add("success", create(path[3], body));
                        break;
                    case "PUT":
                        outcome.add("success", update(path[3], path[4], body));
                        break;
                    default:
                        if (table(path[3]).remove(path[4]) == null) {
                            throw new Refusal(101, "object not found");
                        }
                        outcome.add("success", message("ok"));
                }
            } catch (Refusal refusal) {
                JsonObject error = new JsonObject();
                error.addProperty("code", refusal.code);
                error.addProperty("error", refusal.getMessage());
                outcome.add("error", error);
            }
            results.add(outcome);
        }
        return results;
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject user : table("_User").values()) {
            if (user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject user(String key, String value) throws Refusal {
        JsonObject user = findUser(key, value);
        if (user == null) {
            throw new Refusal(205, "no user with " + key + " " + value);
        }
        return user;
    }

    private JsonObject userByPassword(JsonObject data) throws Refusal {
        JsonObject user = findUser("username", string(data, "username"));
        if (user == null || !string(data, "password").equals(user.has("password") ? user.get("password").getAsString() : null)) {
            throw new Refusal(101, "username or password incorrect");
        }
        return user;
    }

    private JsonObject userByPhone(JsonObject data) throws Refusal {
        useCode(string(data, "mobilePhoneNumber"), string(data, "smsCode"));
        return user("mobilePhoneNumber", string(data, "mobilePhoneNumber"));
    }

    private JsonObject userOrSignUpByPhone(JsonObject data) throws Refusal {
        String phone = string(data, "mobilePhoneNumber");
        useCode(phone, string(data, "smsCode"));
        if (findUser("mobilePhoneNumber", phone) == null) {
            JsonObject fields = new JsonObject();
            fields.addProperty("username", phone);
            fields.addProperty("mobilePhoneNumber", phone);
            create("_User", fields);
        }
        return user("mobilePhoneNumber", phone);
    }

    private JsonObject userByAuthData(JsonObject authData) throws Refusal {
        for (JsonObject user : table("_User").values()) {
            if (authData.equals(user.get("authData"))) {
                return user;
            }
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("username", UUID.randomUUID().toString().substring(0, 8));
        fields.add("authData", authData);
        return row("_User", create("_User", fields).get("objectId").getAsString());
    }

    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("objectId").getAsString());
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        reply.addProperty("sessionToken", token);
        return reply;
    }

    private JsonObject updatePassword(String objectId, String token, JsonObject data) throws Refusal {
        if (!objectId.equals(sessions.get(token))) {
            throw new Refusal(206, "the session does not belong to this user");
        }
        JsonObject user = row("_User", objectId);
        if (!string(data, "oldPassword").equals(user.get("password").getAsString())) {
            throw new Refusal(210, "old password incorrect");
        }
        user.addProperty("password", string(data, "newPassword"));
        return message("ok");
    }

    private JsonObject sendSms(String phone, String code) {
        JsonObject record = new JsonObject();
        record.addProperty("smsId", sms.size() + 1);
        record.addProperty("phone", phone);
        record.addProperty("verified", false);
        if (code != null) {
            record.addProperty("code", code);
        }
        sms.add(record);
        JsonObject reply = new JsonObject();
        reply.add("smsId", record.get("smsId"));
        return reply;
    }

    /** Marks the unused code as verified; phone may be null when only the code is given. */
    private JsonObject useCode(String phone, String code) throws Refusal {
        for (JsonObject record : sms) {
            if (record.has("code") && record.get("code").getAsString().equals(code) && !record.get("verified").getAsBoolean()
                    && (phone == null || phone.equals(record.get("phone").getAsString()))) {
                record.addProperty("verified", true);
                return record;
            }
        }
        throw new Refusal(207, "SMS code incorrect");
    }

    private JsonObject smsState(int smsId) throws Refusal {
        if (smsId < 1 || smsId > sms.size()) {
            throw new Refusal(101, "no such SMS");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sms_state", "SUCCESS");
        reply.addProperty("verify_state", sms.get(smsId - 1).get("verified").getAsString());
        return reply;
    }

    private JsonObject schema(String table) {
        JsonObject fields = new JsonObject();
        for (JsonObject row : table(table).values()) {
            for (Map.Entry<String, JsonElement> column : row.entrySet()) {
                JsonObject field = new JsonObject();
                field.addProperty("type", type(column.getKey(), column.getValue()));
                fields.add(column.getKey(), field);
            }
        }
        JsonObject schema = new JsonObject();
        schema.addProperty("className", table);
        schema.add("fields", fields);
        return schema;
    }

    private static String type(String column, JsonElement value) {
        if (column.equals("createdAt") || column.equals("updatedAt")) {
            return "Date";
        }
        if (value.isJsonArray()) {
            return "Array";
        }
        if (value.isJsonObject()) {
            return value.getAsJsonObject().has("__type") ? value.getAsJsonObject().get("__type").getAsString() : "Object";
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? "Boolean" : primitive.isNumber() ? "Number" : "String";
    }

    private JsonElement schemas(String table) throws Refusal {
        if (!table.isEmpty()) {
            if (!tables.containsKey(table)) {
                throw new Refusal(101, "no table " + table);
            }
            return schema(table);
        }
        JsonArray results = new JsonArray();
        for (String name : tables.keySet()) {
            results.add(schema(name));
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    private JsonObject callFunction(JsonObject data) throws Refusal {
        Function<JsonObject, Object> body = functions.get(string(data, "_e"));
        if (body == null) {
            throw new Refusal(404, "no cloud function " + data.get("_e"));
        }
        JsonObject arguments = data.deepCopy();
        arguments.remove("_e");
        Object results = body.apply(arguments);
        JsonObject reply = new JsonObject();
        reply.add("results", results instanceof JsonElement ? (JsonElement) results : new JsonPrimitive(String.valueOf(results)));
        return reply;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
