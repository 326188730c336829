/*
 * Drives AccountServiceImpl against LoginEndpoints on a local BackendServer and checks that its
 * results reach the caller's callback, AccountManager's static state, the saved preferences and a
 * registered LoginStateListener. setUp stores the application in OpenPlatform by reflection and
 * points LoginService and RiskVerifyManager at the server, then initialises the service and adds
 * the listener; tearDown removes the listener before logging out. Answers and Listener record what
 * arrives, so tests can assert on the first callback and on the order of login events.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.LoginServiceTest;
import com.ximalaya.ting.android.loginservice.LoginUrlConstants;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.SpKeys;
import com.ximalaya.ting.android.tool.risk.RiskVerifyConfig;
import com.ximalaya.ting.android.tool.risk.RiskVerifyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import shadows.ShadowLoginEncryptUtil;
import backend.LoginEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceImplTest {

    /** What a LoginCallback was handed. */
    static final class Answers implements AccountManager.LoginCallback {
        /**
         * Successes are stored as maps and failures as LoginFailMsg, in arrival order.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void a(Map<String, Object> map) {
            got.add(map);
        }

        @Override
        public void a(LoginFailMsg msg) {
            got.add(msg);
        }

        /**
         * Idles the main looper up to 500 times with 10 ms sleeps so posted callbacks run, fails
         * if nothing arrived, and returns only the first item.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 500 && got.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertFalse("no answer", got.isEmpty());
            return got.get(0);
        }
    }

    static final class Listener implements LoginStateListener {
        /**
         * Entries look like "login <uid>", "updated <uid>" or "logout", so tests can compare both
         * kind and order.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onLogin(LoginInfoModelNew info) {
            events.add("login " + info.getUid());
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onUserInfoUpdated(LoginInfoModelNew info) {
            events.add("updated " + info.getUid());
        }
    }

    /**
     * Both are fresh for each test instance, so no listener events carry over between tests.
     */
    private final AccountServiceImpl service = new AccountServiceImpl();
    private final Listener listener = new Listener();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // OpenPlatform.initialize keeps the application; only that step is wanted here.
        Field field = OpenPlatform.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, app);
        BackendServer server = BackendServer.start();
        LoginEndpoints.register(server);
        LoginUrlConstants.passportBaseUrl = server.baseUrl() + "/";
        LoginService.getInstance().init(app, new LoginServiceTest.Transport());
        // The risk check URL is on the local server, with a fixed device id, user id -1 and an
        // empty cookie from the proxy.
        RiskVerifyManager.getInstance().init(app, new RiskVerifyConfig.Builder()
                .setCheckVerifyUrl(server.baseUrl() + "/captcha-web/check/slide/get")
                .setDeviceClientProxy(new RiskVerifyConfig.IDeviceClientProxy() {
                    @Override
                    public String getDeviceId() {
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
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The service is initialised and the listener added before any test logs in, so the first
        // login shows up as events.get(0).
        service.init(app);
        service.addLoginListener(listener);
    }

    @After
    public void tearDown() {
        // The listener is removed first, so the teardown logout is not recorded into a finished
        // test's events.
        service.removeLoginListener(listener);
        service.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordLoginFromTheServiceIsTheAppsLoginStateUntilLogout() throws Exception {
        long uid = LoginEndpoints.registerAccount("bob", "pa55");
        // Baseline: no login carried over from earlier tests.
        assertFalse(AccountManager.isLoggedIn());

        Answers answers = new Answers();
        service.loginWithPassword(activity, "bob", "pa55", "86", answers);
        Map<?, ?> map = (Map<?, ?>) answers.await();

        assertEquals(0, map.get("ret"));
        // The uid is read as a Number and widened to long, so the check holds whichever numeric
        // type the map stores.
        assertEquals(uid, ((Number) ((Map<?, ?>) map.get("data")).get("uid")).longValue());
        assertTrue(AccountManager.isLoggedIn());
        assertEquals(uid, AccountManager.getUid());
        assertNotNull(AccountManager.getToken());
        assertEquals(uid, service.getLoginInfo().getUid());
        assertEquals("login " + uid, listener.events.get(0));
        // kept for the next start
        // (the store AccountManager reads at start; the singleton keeps the first application's)
        String saved = AccountManager.getInstance().preferences.getString(SpKeys.KEY_LOGIN_RESULT_NEW, null);
        // The saved login is JSON whose uid matches the logged-in user.
        assertEquals(uid, new JSONObject(saved).getLong("uid"));

        service.logout(RuntimeEnvironment.getApplication());
        assertFalse(AccountManager.isLoggedIn());
        assertNull(service.getLoginInfo());
        assertEquals("logout", listener.events.get(listener.events.size() - 1));
        // Logout removes the saved entry as well as the in-memory state.
        assertNull(AccountManager.getInstance().preferences.getString(SpKeys.KEY_LOGIN_RESULT_NEW, null));
    }

    @Test
    public void aRefusedLoginIsAFailureAndLeavesTheUserLoggedOut() throws Exception {
        LoginEndpoints.registerAccount("carol", "right");

        Answers answers = new Answers();
        service.loginWithPassword(activity, "carol", "wrong", "86", answers);
        LoginFailMsg fail = (LoginFailMsg) answers.await();

        // A refused login comes back as a LoginFailMsg with code 20001, leaves AccountManager
        // logged out and adds no listener events.
        assertEquals(20001, fail.getErrorCode());
        assertFalse(AccountManager.isLoggedIn());
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void authLoginAnswersOnceWhenLoggedOutOrWithoutTheAuthApp() throws Exception {
        Answers loggedOut = new Answers();
        service.checkAuthStateLogin(activity, loggedOut);
        assertEquals(-1, ((LoginFailMsg) loggedOut.await()).getErrorCode());
        // A null callback while logged out must not throw.
        service.checkAuthStateLogin(activity, null);

        LoginEndpoints.registerAccount("dave", "pw");
        Answers login = new Answers();
        service.loginWithPassword(activity, "dave", "pw", "86", login);
        login.await();
        assertTrue(AccountManager.isLoggedIn());

        // no authorizing app is installed: the abort is the only answer
        Answers noApp = new Answers();
        service.checkAuthStateLogin(activity, noApp);
        assertEquals(-1, ((LoginFailMsg) noApp.await()).getErrorCode());
        // Thirty more idle rounds give any second answer time to arrive before the count is
        // checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The abort must be the only answer.
        assertEquals(1, noApp.got.size());

        // started without a callback, a cancel answers no one and does not crash
        new AccountAuthCallback(AccountManager.getInstance(), null).onLoginCancel();
    }

    @Test
    public void passwordUpdateAndCodeLoginSendTheFieldsTheirRequestsRead() throws Exception {
        BackendServer server = BackendServer.start();
        Answers update = new Answers();
        service.updatePassword("old-pw", "new-pw", update);
        update.await();
        // received lists the requests the server got on that path; the last one is the request
        // just made.
        List<BackendServer.Request> sent = server.received("/mobile/pwd/update");
        JSONObject body = new JSONObject(sent.get(sent.size() - 1).bodyText());
        // decipher reverses the shadowed login encryption, showing each password field holds the
        // given value in encrypted form.
        assertEquals("old-pw", ShadowLoginEncryptUtil.decipher(body.getString("oldPwd")));
        assertEquals("new-pw", ShadowLoginEncryptUtil.decipher(body.getString("newPwd")));

        Answers codeLogin = new Answers();
        // The first argument becomes smsKey and the second bizKey, as the asserted body fields
        // show.
        service.loginWithVerifyCode("sms-key-1", "biz-key-1", codeLogin);
        codeLogin.await();
        sent = server.received("/mobile/login/validate");
        body = new JSONObject(sent.get(sent.size() - 1).bodyText());
        assertEquals("biz-key-1", body.getString("bizKey"));
        assertEquals("sms-key-1", body.getString("smsKey"));

        Answers bind = new Answers();
        // Arguments are biz key, phone and sms key; only bizKey is checked in the body.
        service.bindPhone("biz-key-2", "13900000000", "sms-key-2", bind);
        bind.await();
        sent = server.received("/mobile/bind/phone");
        body = new JSONObject(sent.get(sent.size() - 1).bodyText());
        assertEquals("biz-key-2", body.getString("bizKey"));
    }
}
