/*
 * Exercises BmobApi's login, SMS, email, timestamp, schema and password calls against a stub
 * DataServer that is started once for the whole class, with Robolectric supplying the application
 * Context. Before each test the stub's address is stored under the "api" key in LocalSettings, for
 * BmobApi to read. Each call reports through a listener that copies either the result or the error
 * code and message into a Reply. The test then blocks on Reply.await() and asserts on value or
 * code. Users are seeded straight into the stub through signUp, and SMS codes are read back from
 * the stub with smsCode.
 */
package cn.bmob.v3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.DataServiceTest;
import cn.bmob.v3.datatype.BmobSmsState;
import cn.bmob.v3.datatype.BmobTableSchema;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.GetAllTableSchemaListener;
import cn.bmob.v3.listener.GetTableSchemaListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.OtherLoginListener;
import cn.bmob.v3.listener.QuerySMSStateListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.util.LocalSettings;

import com.bmob.test.Reply;
import com.bmob.test.TestSupport;
import com.google.gson.JsonElement;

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
public class BmobApiTest {

    /**
     * Shared by every test in the class and cleared by nothing here, so users and SMS records from
     * earlier tests stay on it for later ones.
     */
    private static DataServer server;
    /**
     * Static because JUnit builds a new instance for each test, and seeded names must stay unique
     * on the shared server. The pre-increment in signUp makes the first name "user1", the next
     * "user2", and so on.
     */
    private static int users;
    private final BmobApi api = new BmobApi();
    private Context context;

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
        // Runs before every test, so each test's calls find the stub's address under "api".
        new LocalSettings(context).putValue("api", server.address());
    }

    /**
     * Adds the user directly on the stub, bypassing BmobApi, and returns the generated name for
     * later logins. Email and phone may be null when a test does not need them.
     */
    private String signUp(String password, String email, String phone) {
        String name = "user" + ++users;
        server.addUser(name, password, email, phone);
        return name;
    }

    /**
     * Generic so one adapter serves whatever user class is passed to loginByUsername or
     * loginBySMSCode. A null exception means success and the user becomes the reply value;
     * otherwise only the error code and message are kept.
     */
    private <T> LogInListener<T> logIn(final Reply reply) {
        return new LogInListener<T>() {
            @Override
            public void done(T user, BmobException e) {
                if (e == null) {
                    reply.ok(user);
                } else {
                    reply.fail(e.getErrorCode(), e.getMessage());
                }
            }
        };
    }

    /**
     * On success the reply value is the SMS id that was issued for the request.
     */
    private RequestSMSCodeListener smsTo(final Reply reply) {
        return new RequestSMSCodeListener() {
            @Override
            public void done(Integer smsId, BmobException e) {
                if (e == null) {
                    reply.ok(smsId);
                } else {
                    reply.fail(e.getErrorCode(), e.getMessage());
                }
            }
        };
    }

    /**
     * Stores the fixed string "verified" on success, because this callback carries no data.
     */
    private VerifySMSCodeListener verifyTo(final Reply reply) {
        return new VerifySMSCodeListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    reply.ok("verified");
                } else {
                    reply.fail(e.getErrorCode(), e.getMessage());
                }
            }
        };
    }

    /**
     * Requests a "login" code, asserts that an SMS id came back, and only then reads the issued
     * code from the stub. The tests submit that code as if a user had typed it.
     */
    private String codeSentTo(String phone) {
        Reply reply = new Reply();
        api.requestSMSCode(context, phone, "login", smsTo(reply));
        assertNotNull(reply.await().value);
        return server.smsCode(phone);
    }

    @Test
    public void loginByUsernameChecksThePasswordAndKeepsTheSession() {
        String name = signUp("pw1", null, null);
        Reply wrong = new Reply();
        // A wrong password must fail with code 101 before the correct one is tried.
        api.loginByUsername(context, name, "nope", BmobUser.class, logIn(wrong));
        assertEquals(101, wrong.await().code);

        Reply reply = new Reply();
        api.loginByUsername(context, name, "pw1", BmobUser.class, logIn(reply));
        BmobUser user = (BmobUser) reply.await().value;
        assertEquals(name, user.getUsername());
        assertNotNull(user.getObjectId());
        // A successful login leaves a 32-character token under "sessionToken" in LocalSettings.
        assertEquals(32, new LocalSettings(context).getValue("sessionToken", "").length());
    }

    @Test
    public void loginWithAuthDataFindsOrCreatesTheSameUser() throws Exception {
        // Auth data nests one provider object holding a uid of "42" and an access token.
        JSONObject authData = new JSONObject().put("weibo", new JSONObject().put("uid", "42").put("access_token", "t"));
        final Reply reply = new Reply();
        OtherLoginListener listener = new OtherLoginListener() {
            @Override
            public void onSuccess(JSONObject data) {
                reply.ok(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        };
        api.loginWithAuthData(context, authData, listener);
        // The success callback must hand back the same authData that was sent.
        assertEquals(authData, reply.await().value);
        // The stored "user" setting from the first login is checked further down for the uid.
        String first = new LocalSettings(context).getValue("user", "");
        // The same listener and Reply are reused, so done is cleared before the second login.
        reply.done = false;
        api.loginWithAuthData(context, authData, listener);
        reply.await();
        // Two logins with identical authData must leave exactly one _User row carrying authData.
        // That means the second call found the first user instead of creating another.
        assertEquals(1, server.rows("_User").stream().filter(u -> u.has("authData")).count());
        assertTrue(first.contains("\"uid\":\"42\""));
    }

    @Test
    public void loginBySmsCodeTakesOnlyTheIssuedCodeOnce() {
        String name = signUp("pw", null, "13800000001");
        Reply wrong = new Reply();
        // A code that was never issued, here also containing a non-digit, is refused with 207.
        api.loginBySMSCode(context, "/8/login", "13800000001", "000000x", BmobUser.class, logIn(wrong));
        assertEquals(207, wrong.await().code);

        String code = codeSentTo("13800000001");
        Reply reply = new Reply();
        api.loginBySMSCode(context, "/8/login", "13800000001", code, BmobUser.class, logIn(reply));
        assertEquals(name, ((BmobUser) reply.await().value).getUsername());

        // Submitting the same code again after it succeeded gives 207 again, so a code is accepted
        // on its first use only.
        Reply again = new Reply();
        api.loginBySMSCode(context, "/8/login", "13800000001", code, BmobUser.class, logIn(again));
        assertEquals(207, again.await().code);
    }

    @Test
    public void emailVerifyAndResetAnswerOnlyForAKnownAddress() {
        // Only this address is registered. Each unknown address below must give 205, for both
        // verification and reset.
        signUp("pw", "known@example.com", null);
        final Reply verify = new Reply();
        EmailVerifyListener verifyListener = new EmailVerifyListener() {
            @Override
            public void onSuccess() {
                verify.ok("sent");
            }

            @Override
            public void onFailure(int code, String msg) {
                verify.fail(code, msg);
            }
        };
        api.requestEmailVerify(context, "known@example.com", verifyListener);
        assertEquals("sent", verify.await().value);
        verify.done = false;
        api.requestEmailVerify(context, "unknown@example.com", verifyListener);
        assertEquals(205, verify.await().code);

        final Reply reset = new Reply();
        ResetPasswordByEmailListener resetListener = new ResetPasswordByEmailListener() {
            @Override
            public void onSuccess() {
                reset.ok("sent");
            }

            @Override
            public void onFailure(int code, String msg) {
                reset.fail(code, msg);
            }
        };
        api.resetPasswordByEmail(context, "known@example.com", resetListener);
        assertEquals("sent", reset.await().value);
        reset.done = false;
        api.resetPasswordByEmail(context, "nobody@example.com", resetListener);
        assertEquals(205, reset.await().code);
    }

    @Test
    public void requestTimestampGivesTheServersClock() {
        final Reply reply = new Reply();
        api.requestTimestamp(context, new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                reply.ok(data.getAsLong());
            }

            @Override
            public void onFailure(int code, String msg) {
                reply.fail(code, msg);
            }
        });
        long seconds = (Long) reply.await().value;
        // The server's time comes back in seconds, so the local milliseconds are divided by 1000
        // before comparing. A gap of under 5 seconds is allowed.
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void smsCodesAreIssuedVerifiedOnceAndReportedInTheirState() {
        Reply plain = new Reply();
        // A plain-text SMS with an empty template, whose id anchors the next check.
        api.requestSMS(context, "13800000002", "your parcel is here", "", smsTo(plain));
        int plainId = (Integer) plain.await().value;

        Reply sent = new Reply();
        api.requestSMSCode(context, "13800000002", "verify", smsTo(sent));
        int codeId = (Integer) sent.await().value;
        // The code request sent right after must receive the next id, plainId + 1.
        assertEquals(plainId + 1, codeId);
        String code = server.smsCode("13800000002");
        assertTrue(code.matches("\\d{6}"));

        final Reply state = new Reply();
        QuerySMSStateListener stateListener = new QuerySMSStateListener() {
            @Override
            public void done(BmobSmsState smsState, BmobException e) {
                // Joins the send state and the verify state as "state/verify", so one string
                // comparison checks both.
                state.ok(smsState.getSmsState() + "/" + smsState.getVerifyState());
            }
        };
        api.querySMSState(context, codeId, stateListener);
        // Before any verification the message reads as sent, with its verify state false.
        assertEquals("SUCCESS/false", state.await().value);

        Reply wrong = new Reply();
        // The right code sent with a different phone number is refused with 207, so a code is tied
        // to its phone.
        api.verifySMSCode(context, "13800000009", code, verifyTo(wrong));
        assertEquals(207, wrong.await().code);
        Reply right = new Reply();
        api.verifySMSCode(context, "13800000002", code, verifyTo(right));
        assertEquals("verified", right.await().value);

        state.done = false;
        api.querySMSState(context, codeId, stateListener);
        // After a successful verification the same SMS id reports a verify state of true.
        assertEquals("SUCCESS/true", state.await().value);
    }

    @Test
    public void resetPasswordBySmsCodeSetsTheNewPassword() {
        String name = signUp("old", null, "13800000003");
        final Reply reset = new Reply();
        ResetPasswordByCodeListener listener = new ResetPasswordByCodeListener() {
            @Override
            public void done(BmobException e) {
                // Both outcomes go through ok: the string "reset" on success, or else the integer
                // error code. For that reason the assertions read value, not code.
                reset.ok(e == null ? "reset" : e.getErrorCode());
            }
        };
        api.resetPasswordBySMSCode(context, "123456x", "new", listener);
        assertEquals(207, reset.await().value);
        reset.done = false;
        // A code requested by codeSentTo with the "login" template is accepted for a password
        // reset.
        api.resetPasswordBySMSCode(context, codeSentTo("13800000003"), "new", listener);
        assertEquals("reset", reset.await().value);

        Reply login = new Reply();
        // Logging in with the new password proves the reset was stored.
        api.loginByUsername(context, name, "new", BmobUser.class, logIn(login));
        assertEquals(name, ((BmobUser) login.await().value).getUsername());
    }

    @Test
    public void schemasDescribeTheStoredTablesAndFields() {
        // Seeds a user with an email, so _User holds a row with an email field to describe.
        signUp("pw", "schema@example.com", null);
        final Reply all = new Reply();
        api.getAllTableSchemas(context, new GetAllTableSchemaListener() {
            @Override
            public void done(List<BmobTableSchema> schemas, BmobException e) {
                all.ok(schemas);
            }
        });
        @SuppressWarnings("unchecked")
        List<BmobTableSchema> schemas = (List<BmobTableSchema>) all.await().value;
        // The first schema in the list must be _User.
        assertEquals("_User", schemas.get(0).getClassName());

        final Reply one = new Reply();
        GetTableSchemaListener listener = new GetTableSchemaListener() {
            @Override
            public void done(BmobTableSchema schema, BmobException e) {
                if (e == null) {
                    one.ok(schema);
                } else {
                    one.fail(e.getErrorCode(), e.getMessage());
                }
            }
        };
        api.getTableSchema(context, "_User", listener);
        BmobTableSchema schema = (BmobTableSchema) one.await().value;
        // getFields maps each field name to its attributes, whose "type" entry names the field's
        // type.
        assertEquals("String", schema.getFields().get("email").get("type"));
        assertEquals("Date", schema.getFields().get("createdAt").get("type"));
        one.done = false;
        api.getTableSchema(context, "NoSuchTable", listener);
        // An unknown table name is answered with 101.
        assertEquals(101, one.await().code);
    }

    @Test
    public void updateUserPasswordNeedsTheSessionAndTheOldPassword() {
        String name = signUp("first", null, null);
        Reply login = new Reply();
        // Logs in first, which stores the session, and takes the objectId that updateUserPassword
        // addresses.
        api.loginByUsername(context, name, "first", BmobUser.class, logIn(login));
        String objectId = ((BmobUser) login.await().value).getObjectId();

        Reply wrong = new Reply();
        // A wrong old password fails with 210. DataServiceTest.updateTo adapts the callback into a
        // Reply, whose success value is "updated".
        api.updateUserPassword(context, objectId, "bad", "second", DataServiceTest.updateTo(wrong));
        assertEquals(210, wrong.await().code);
        Reply right = new Reply();
        api.updateUserPassword(context, objectId, "first", "second", DataServiceTest.updateTo(right));
        assertEquals("updated", right.await().value);

        Reply relogin = new Reply();
        // Logging in with the new password confirms that the change took effect.
        api.loginByUsername(context, name, "second", BmobUser.class, logIn(relogin));
        assertEquals(name, ((BmobUser) relogin.await().value).getUsername());
    }
}
