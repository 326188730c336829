/*
 * Runs the share service singleton against a real activity with no share apps present, so every
 * path ends in a failure reported through IShareResultCallBack. Successes are counted and failures
 * collected, so each test can assert how many of each arrived. The weixin and qq types fail at
 * once with their own error codes. tSina first starts SinaWBShareActivity and fails only when that
 * screen is created. The last test shows that a new share detaches the callback of the previous
 * share type.
 */
package com.ximalaya.ting.android.shareservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
    private Activity activity;
    private final List<ShareFailMsg> failures = new ArrayList<>();
    /**
     * Successes are only counted, because onShareSuccess carries no data.
     */
    private int successes;
    private final IShareResultCallBack callback = new IShareResultCallBack() {
        @Override
        public void onShareSuccess() {
            successes++;
        }

        @Override
        public void onShareFail(ShareFailMsg failMsg) {
            failures.add(failMsg);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void weChatShareEndsNotInstalled() {
        // A web-type mini-program content with URL and title set; the expected outcome is still a
        // single failure with code 6.
        ShareModel.ShareMiniProgramContent content = new ShareModel.ShareMiniProgramContent(0, ShareModel.SHARE_CONTETN_WEB);
        content.setWebpageUrl("https://example.invalid/track/1");
        content.setTitle("track");

        // The type is looked up by name, and the failure arrives before share returns, since it is
        // asserted right after the call.
        ShareServiceImpl.SingletonHolder.INSTANCE.share("weixin", activity, content, callback);

        assertEquals(1, failures.size());
        assertEquals(6, failures.get(0).getErrorCode());
        assertEquals("请安装微信", failures.get(0).getErrorMsg());
    }

    @Test
    public void qqShareEndsNotInstalledAndHandsItsListenerToThePage() {
        ShareModel.ShareDestContent content = new ShareModel.ShareDestContent(0);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("targetUrl", "https://example.invalid/track/1");
        content.setBundle(bundle);
        List<Object> listeners = new ArrayList<>();
        // The lifecycle listener collects whatever the share hands it; exactly one object is
        // expected even though the share then fails.
        content.setSdkShareLifeCycleListener(listeners::add);

        ShareServiceImpl.SingletonHolder.INSTANCE.share("qq", activity, content, callback);

        assertEquals(1, listeners.size());
        assertEquals(1, failures.size());
        // The qq failure uses code 1 and an English message, while the weixin failure above uses
        // code 6.
        assertEquals(1, failures.get(0).getErrorCode());
        assertEquals("QQ is not installed", failures.get(0).getErrorMsg());
    }

    @Test
    public void weiboShareRunsThroughItsScreenAndFailsWithoutWeibo() {
        ShareModel.ShareContentWithDefault content = new ShareModel.ShareContentWithDefault(ShareModel.SHARE_CONTENT_TEXT);
        content.setContent("listen https://example.invalid/t");
        content.setShareUrl("https://example.invalid/t");

        ShareServiceImpl.SingletonHolder.INSTANCE.share("tSina", activity, content, callback);
        // tSina does not fail at once: it starts SinaWBShareActivity and leaves the callback
        // waiting.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinaWBShareActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(failures.isEmpty());

        // Building the screen from the captured intent runs the share inside it, and the screen
        // finishes with failure code 6 and no success.
        SinaWBShareActivity screen = Robolectric.buildActivity(SinaWBShareActivity.class, started).create().get();

        assertTrue(screen.isFinishing());
        assertEquals(1, failures.size());
        assertEquals(6, failures.get(0).getErrorCode());
        assertEquals(0, successes);
    }

    @Test
    public void aNewShareReleasesTheCallbackOfTheLastOne() {
        // This content type is rejected by the weixinGroup type, which produces the
        // unsupported-type failure message.
        ShareModel.ShareMiniProgramContent content = new ShareModel.ShareMiniProgramContent(1, 42);
        AbstractShareType circle = ShareServiceImpl.SingletonHolder.INSTANCE.queryShareType("weixinGroup");
        ShareServiceImpl.SingletonHolder.INSTANCE.share(circle, activity, content, callback);
        assertEquals("暂时不支持此类型的分享！", failures.get(0).getErrorMsg());

        // Sharing with a null type still replaces the stored callback, so circle.shareSuccess()
        // afterwards reaches no callback and successes stays 0.
        ShareServiceImpl.SingletonHolder.INSTANCE.share((AbstractShareType) null, activity, content, callback);
        circle.shareSuccess();

        assertEquals(0, successes);
        // An unknown name gives null rather than a default type.
        assertNull(ShareServiceImpl.SingletonHolder.INSTANCE.queryShareType("unknown"));
    }
}
