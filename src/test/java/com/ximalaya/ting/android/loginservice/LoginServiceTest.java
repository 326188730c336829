/*
 * Runs LoginService and LoginRequest against a BackendServer with LoginEndpoints registered,
 * through a real OkHttp transport, covering password login with the risk check, SMS code login,
 * login checks, password changes, picture captchas and failure paths. setUp points the passport
 * base URL and the risk-check URL at the server, initializes LoginService with the Transport and
 * RiskVerifyManager with a fixed device proxy, and builds a FragmentActivity for calls that need
 * one. Each request reports into a Result whose await idles the main looper until a callback
 * lands. ShadowLoginEncryptUtil lets the test read enciphered request fields back.
 */
package com.ximalaya.ting.android.loginservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.loginservice.model.BitmapCaptcha;
import com.ximalaya.ting.android.loginservice.model.CheckCaptchaModel;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.tool.risk.RiskVerifyConfig;
import com.ximalaya.ting.android.tool.risk.RiskVerifyDialogFragment;
import com.ximalaya.ting.android.tool.risk.RiskVerifyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.LoginEndpoints;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import shadows.ShadowLoginEncryptUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLoginEncryptUtil.class, instrumentedPackages = "com.ximalaya.ting.android.loginservice")
public class LoginServiceTest {

    /** The app's transport as OpenPlatform hands it to LoginService: GET with query, JSON POST. */
    public static final class Transport implements IRequestData {
        /**
         * One client serves all calls; cookie, when set, goes on every request as a Cookie header,
         * which is how a test switches between logged out and logged in.
         */
        final OkHttpClient client = new OkHttpClient();
        String cookie;

        @Override
        public String get(String url, Map<String, String> params) throws LoginException {
            // Parameters are added as encoded query parameters after any query the URL already
            // has; HttpUrl.get throws on a malformed URL instead of returning null.
            HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    b.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            return send(new Request.Builder().url(b.build()));
        }

        @Override
        public String postByJson(String url, Map<String, String> params) throws LoginException {
            // A null map posts {}; otherwise the map becomes a flat JSON object of string values.
            String json = new JSONObject(params == null ? new HashMap<>() : params).toString();
            return send(new Request.Builder().url(url).post(RequestBody.create(MediaType.get("application/json"), json)));
        }

        private String send(Request.Builder b) throws LoginException {
            if (cookie != null) {
                b.header("Cookie", cookie);
            }
            try (Response r = client.newCall(b.build()).execute()) {
                // Any non-2xx status becomes a LoginException carrying that status, so a 404 gives
                // code 404 and message "http 404"; the /nowhere/ case relies on this.
                if (!r.isSuccessful()) {
                    throw new LoginException(r.code(), "http " + r.code());
                }
                // try-with-resources closes the response once the body has been read as a string.
                return r.body().string();
            } catch (IOException e) {
                // Network-level failures get code 604, keeping them apart from HTTP statuses.
                throw new LoginException(604, e.getMessage());
            }
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    }

    /**
     * Holds one callback's outcome; done is set last in both paths, so await stops after either,
     * with value null after an error and code 0 after a success.
     */
    static final class Result<T> implements IDataCallBackUseLogin<T> {
        boolean done;
        T value;
        int code;
        String message;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        /**
         * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, about
         * five seconds; it fails with "no answer" if neither callback ran and returns itself so
         * calls can chain into value or code.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!done) {
                    Thread.sleep(10);
                }
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    private BackendServer server;
    private Transport transport;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        server = BackendServer.start();
        LoginEndpoints.register(server);
        // The passport base URL is a static, so requests keep going to this server until something
        // changes it; the failure test sets it back after pointing it elsewhere.
        LoginUrlConstants.passportBaseUrl = server.baseUrl() + "/";
        transport = new Transport();
        LoginService.getInstance().init(RuntimeEnvironment.getApplication(), transport);
        // as MainApplication.initRiskVerify does, with the check URL pointed at the stand-in
        RiskVerifyManager.getInstance().init(RuntimeEnvironment.getApplication(), new RiskVerifyConfig.Builder()
                .setCheckVerifyUrl(server.baseUrl() + "/captcha-web/check/slide/get")
                .setDeviceClientProxy(new RiskVerifyConfig.IDeviceClientProxy() {
                    @Override
                    public String getDeviceId() {
                        // Fixed answers: the device id is constant, the user id is -1 and every
                        // domain's cookie is empty.
                        return "device-1";
                    }

                    @Override
                    public long getUserId() {
                        return -1;
                    }

                    @Override
                    public String getCookie(String domain) {
                        return "";
                    }
                }).build());
        // The risk check's slider dialog is later looked up in this activity's fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void passwordLoginPassesRiskCheckAndLogsInOnlyWithTheRightPassword() throws Exception {
        // registerAccount returns the new uid, which the successful login must echo back.
        long uid = LoginEndpoints.registerAccount("alice", "s3cret");

        Result<LoginInfoModelNew> ok = new Result<>();
        LoginService.getInstance().loginWithPswd(activity, "alice", "s3cret", ok);
        ok.await();
        // On failure the assertion message shows the error text from the callback.
        assertNotNull(ok.message, ok.value);
        assertEquals(0, ok.value.getRet());
        assertEquals(uid, ok.value.getUid());
        assertNotNull(ok.value.getToken());
        // the request went out enciphered and with the risk check's token
        JSONObject body = new JSONObject(last("/mobile/login/pwd").bodyText());
        // optString with a null fallback gives null when fdsOtp is absent, so this asserts the
        // risk check's token field was sent.
        assertNotNull(body.optString("fdsOtp", null));
        // The account is expected enciphered in the body; the shadow's decipher turns it back into
        // the plain name.
        assertEquals("alice", ShadowLoginEncryptUtil.decipher(body.getString("account")));

        Result<LoginInfoModelNew> wrong = new Result<>();
        LoginService.getInstance().loginWithPswd(activity, "alice", "guess", wrong);
        wrong.await();
        assertNull(wrong.value);
        // A wrong password is expected to end in error 20001 with the server's message passed
        // through unchanged.
        assertEquals(20001, wrong.code);
        assertEquals("账号或密码错误", wrong.message);
    }

    @Test
    public void smsCodeLoginAndPasswordChanges() throws Exception {
        Map<String, String> send = new HashMap<>();
        send.put("mobile", "13800000001");
        Result<BaseResponse> sent = new Result<>();
        // The SMS is sent with the login type; LoginEndpoints keeps the last code per mobile so
        // the test can read it back.
        LoginRequest.sendSms(activity, LoginRequest.SEND_SMS_TYPE_FOR_LOGIN, transport, send, sent);
        assertEquals(0, sent.await().value.getRet());
        String code = LoginEndpoints.lastSmsCode("13800000001");

        Result<VerifySmsResponse> badCode = new Result<>();
        // Prefixing x gives a code that cannot match, which is expected to fail with 1006.
        LoginRequest.verifySms(transport, params("mobile", "13800000001", "code", "x" + code), badCode);
        assertEquals(1006, badCode.await().code);

        Result<VerifySmsResponse> verified = new Result<>();
        LoginRequest.verifySms(transport, params("mobile", "13800000001", "code", code), verified);
        // The bizKey from a successful verification is what loginQuick takes in place of a
        // password.
        String bizKey = verified.await().value.getBizKey();
        assertNotNull(bizKey);

        Result<LoginInfoModelNew> login = new Result<>();
        LoginService.getInstance().loginQuick(activity, "13800000001", bizKey, login);
        LoginInfoModelNew info = login.await().value;
        assertEquals(0, info.getRet());

        // without the session the passport answers "not logged in"; with it, true
        Result<Boolean> loggedOut = new Result<>();
        LoginRequest.checkIsLogin(transport, null, loggedOut);
        assertFalse(loggedOut.await().value);
        // The cookie is built as uid&token from the login answer; from here on every Transport
        // request carries it.
        transport.cookie = info.getUid() + "&" + info.getToken();
        Result<Boolean> loggedIn = new Result<>();
        LoginRequest.checkIsLogin(transport, null, loggedIn);
        assertTrue(loggedIn.await().value);

        Result<BaseResponse> set = new Result<>();
        // Both passwords go through LoginHelper.encryPsw before sending, yet passwordOf is
        // expected to give the plain text second2 after the update.
        LoginRequest.setPwd(transport, params("password", LoginHelper.encryPsw("first1")), set);
        assertEquals(0, set.await().value.getRet());
        Result<BaseResponse> update = new Result<>();
        LoginRequest.updatePwd(transport, params("oldPwd", LoginHelper.encryPsw("first1"), "newPwd", LoginHelper.encryPsw("second2")), update);
        assertEquals(0, update.await().value.getRet());
        assertEquals("second2", LoginEndpoints.passwordOf("13800000001"));
    }

    @Test
    public void pictureCaptchaIsFetchedAndCheckedOnce() throws Exception {
        Result<BitmapCaptcha> got = new Result<>();
        // The returned token is the key under which LoginEndpoints keeps this captcha's answer.
        LoginRequest.getBitmapCaptcha(transport, params("captchaId", "10086"), got);
        BitmapCaptcha captcha = got.await().value;
        String answer = LoginEndpoints.captchaAnswer(captcha.getToken());

        Result<CheckCaptchaModel> wrong = new Result<>();
        // Appending 0 guarantees a different answer, so 1234 would become 12340, and the check is
        // expected to fail with 1009.
        LoginRequest.checkCaptcha(transport, params("token", captcha.getToken(), "checkCode", answer + "0"), wrong);
        assertEquals(1009, wrong.await().code);
        // a wrong answer uses the captcha up
        Result<CheckCaptchaModel> late = new Result<>();
        LoginRequest.checkCaptcha(transport, params("token", captcha.getToken(), "checkCode", answer), late);
        // Even the right answer now gets 1009, since the token was spent by the wrong try.
        assertEquals(1009, late.await().code);

        Result<BitmapCaptcha> again = new Result<>();
        // A new captcha is needed for a successful check; null params make Transport send the GET
        // without a query.
        LoginRequest.getBitmapCaptcha(transport, null, again);
        String token = again.await().value.getToken();
        Result<CheckCaptchaModel> right = new Result<>();
        LoginRequest.checkCaptcha(transport, params("token", token, "checkCode", LoginEndpoints.captchaAnswer(token)), right);
        assertEquals(0, right.await().value.getRet());
    }

    @Test
    public void transportFailureAndClosedSliderEndInErrors() throws Exception {
        // a transport failure keeps its own code
        transport.cookie = null;
        // An unknown path under the server answers HTTP 404, which Transport reports as code 404
        // and the login is expected to pass on unchanged.
        LoginUrlConstants.passportBaseUrl = server.baseUrl() + "/nowhere/";
        Result<LoginInfoModelNew> down = new Result<>();
        LoginService.getInstance().loginWithPswd(activity, "bob", "pw", down);
        assertEquals(404, down.await().code);
        // Restored at once so the slider case below reaches the real endpoints.
        LoginUrlConstants.passportBaseUrl = server.baseUrl() + "/";

        // the risk check asks for the slider; the user closes it: code 2 stops the login
        LoginEndpoints.registerAccount("carol", "pw");
        // The slider is demanded for the business id of password login, so this login's risk check
        // shows the dialog.
        LoginEndpoints.requireSlider(LoginBpIdConstants.getInstance().getLoginByPswBpId());
        Result<LoginInfoModelNew> closed = new Result<>();
        LoginService.getInstance().loginWithPswd(activity, "carol", "pw", closed);
        RiskVerifyDialogFragment dialog = null;
        // The dialog appears asynchronously; the loop idles the main looper until the fragment is
        // attached under its tag, giving up after about five seconds.
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (RiskVerifyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RiskVerifyDialogFragment.TAG);
            Thread.sleep(10);
        }
        assertNotNull("slider not shown", dialog);
        // Clicking the close icon is expected to end the login with code 2.
        dialog.getView().findViewById(com.ximalaya.ting.android.tool.risk.R.id.risk_verify_iv_close).performClick();
        assertEquals(2, closed.await().code);
        // Checks every recorded /mobile/login/pwd body, so carol's request is expected never to
        // have been sent.
        assertTrue(server.received("/mobile/login/pwd").stream().noneMatch(r -> r.bodyText().contains("carol")));
    }

    private BackendServer.Request last(String path) {
        // Returns the most recent request to path; with none received the get at index -1 throws.
        java.util.List<BackendServer.Request> list = server.received(path);
        return list.get(list.size() - 1);
    }

    /**
     * Pairs arguments as key then value, so params("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws on the missing value, and a repeated key keeps the later value.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
