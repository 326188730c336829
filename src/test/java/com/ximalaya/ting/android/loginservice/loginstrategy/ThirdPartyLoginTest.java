/*
 * Checks that third-party sign-in and binding end in a not-installed or authorization error and
 * never in success. Sign-in goes through loginWithThirdSdk with a type number and strategyFor as
 * the factory; binding goes through bindWx, bindQQ and bindWeibo with a bind object. The shared
 * callback turns each error into "code:message" and each success into an entry, so the tests
 * compare errors in call order and expect no successes.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private FragmentActivity activity;
    private final List<String> errors = new ArrayList<>();
    private final List<Object> successes = new ArrayList<>();

    /**
     * One callback shape for any result type; both lists are instance fields, and JUnit makes a
     * new test instance for each test, so each starts empty.
     */
    private <T> IDataCallBackUseLogin<T> callback() {
        return new IDataCallBackUseLogin<T>() {
            @Override
            public void onSuccess(T object) {
                successes.add(object);
            }

            @Override
            public void onError(int code, String message) {
                errors.add(code + ":" + message);
            }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The strategies by login type, as the account manager's factory hands them out. */
    private static AbLoginStrategy strategyFor(int type) {
        // Types 4, 2 and 1 map to WXLogin, QQLogin and SinaWbLogin; any other type returns null.
        switch (type) {
            case 4:
                return new WXLogin();
            case 2:
                return new QQLogin();
            case 1:
                return new SinaWbLogin();
            default:
                return null;
        }
    }

    @Test
    public void signInWithAbsentAppsEndsNotInstalled() {
        LoginService service = LoginService.getInstance();
        IDataCallBackUseLogin<LoginInfoModelNew> callBack = callback();

        service.loginWithThirdSdk(4, ThirdPartyLoginTest::strategyFor, activity, callBack);
        service.loginWithThirdSdk(2, ThirdPartyLoginTest::strategyFor, activity, callBack);
        service.loginWithThirdSdk(1, ThirdPartyLoginTest::strategyFor, activity, callBack);

        // Codes differ per strategy, 1 for types 4 and 1 and 666 for type 2; no looper is idled
        // before these checks, so each error is expected to arrive during its own call.
        assertEquals("1:请安装微信", errors.get(0));
        assertEquals("666:QQ is not installed", errors.get(1));
        assertEquals("1:请安装微博", errors.get(2));
        assertTrue(successes.isEmpty());
    }

    @Test
    public void bindWithAbsentAppsEndsNotInstalled() {
        LoginService service = LoginService.getInstance();
        IDataCallBackUseLogin<BaseResponse> callBack = callback();

        service.bindWx(activity, new WXBind(), callBack);
        service.bindQQ(activity, new QQBind(), callBack);
        service.bindWeibo(activity, new SinaWbBind(), callBack);

        // Bind errors carry their own codes, 8, 6 and 7, and the third message differs from the
        // one sign-in gives.
        assertEquals("8:请安装微信", errors.get(0));
        assertEquals("6:请安装QQ", errors.get(1));
        assertEquals("7:微博授权失败", errors.get(2));
        assertTrue(successes.isEmpty());
    }
}
