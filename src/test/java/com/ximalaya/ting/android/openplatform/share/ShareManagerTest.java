/*
 * Tests ShareManager over a resumed activity, with OpenShareService registered in ServiceManager
 * and a callback that records each failure in order. link() builds the base link share, and
 * weChatImage turns it into a WeChat image share after installing a WeChat package in
 * Robolectric's package manager. The cases cover the share grid when no channel is set, the QZone
 * listener, bad requests rejected before any dialog, image shares whose file or URL is not an
 * image, and a Weibo link share with a local thumbnail. Most checks count failures, because
 * onShareSuccess records nothing.
 */
package com.ximalaya.ting.android.openplatform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;



import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.share.sina.SinaShareType;
import com.ximalaya.ting.android.openplatform.share.sina.WeiboShareParams;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private Activity activity;
    /**
     * Failures are kept in the order onShareFail is called, so index 0 is the first share that
     * failed.
     */
    private final List<ShareFailMsg> failures = new ArrayList<>();
    private final IShareResultCallBack callback = new IShareResultCallBack() {
        @Override
        public void onShareSuccess() {
        }

        @Override
        public void onShareFail(ShareFailMsg failMsg) {
            failures.add(failMsg);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ServiceManager's context is set directly before the share service is registered.
        ServiceManager.getInstance().context = activity.getApplicationContext();
        ServiceManager.getInstance().register(OpenShareService.class, OpenShareService.class);
    }

    private static ShareContent link() {
        ShareContent content = new ShareContent();
        content.title = "track";
        content.content = "listen";
        content.linkUrl = "http://127.0.0.1/track/1";
        content.type = "link";
        return content;
    }

    @Test
    public void shareWithoutChannelShowsTheGridAndWeChatEndsNotInstalled() {
        new ShareManager(activity, link(), callback).share();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.host_share_grid);
        // The grid is measured and laid out by hand at 1080 px wide and at most 1920 px high, so
        // the GridView creates its child views; before layout the adapter's items exist only as
        // data.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertTrue(grid.getAdapter().getCount() > 1);
        View weChat = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView title = item.findViewById(R.id.main_group_share_title);
            // The WeChat cell is found by its title text, which may be either of the two labels;
            // its image view is what gets clicked.
            if ("微信好友".contentEquals(title.getText()) || "微信".contentEquals(title.getText())) {
                weChat = item.findViewById(R.id.main_group_share_img);
            }
        }
        assertNotNull("no WeChat cell in the grid", weChat);

        weChat.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No WeChat package is installed in this test, and the click must close the dialog and
        // report exactly one failure with code 99.
        assertTrue(!dialog.isShowing());
        assertEquals(1, failures.size());
        assertEquals(99, failures.get(0).getErrorCode());
    }

    @Test
    public void qzoneShareHandsTheQqListenerToTheActivityResult() {
        ShareContent content = link();
        content.channel = "qzone";

        new ShareManager(activity, content, callback).share();
        shadowOf(Looper.getMainLooper()).idle();

        // A QZone share leaves a static QQ listener for the activity result to use, and one
        // failure is recorded.
        assertNotNull(QQShareHelper.getUiListener());
        assertEquals(1, failures.size());
    }

    @Test
    public void badRequestsFailBeforeAnyDialog() {
        // An image share without imageUrl and a share to an unknown channel must each fail at
        // once. Their messages come in call order, and neither share may open a dialog.
        ShareContent image = link();
        image.type = "image";
        new ShareManager(activity, image, callback).share();
        ShareContent unknown = link();
        unknown.channel = "nowhere";
        new ShareManager(activity, unknown, callback).share();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, failures.size());
        assertEquals("参数错误", failures.get(0).getErrorMsg());
        assertEquals("分享类型错误", failures.get(1).getErrorMsg());
    }

    private ShareContent weChatImage(String imageUrl) {
        // Installing a package named com.tencent.mm in Robolectric's package manager makes WeChat
        // look installed to the share code.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        ShareContent image = link();
        image.type = "image";
        image.channel = "weixin";
        image.imageUrl = imageUrl;
        return image;
    }

    /** A WeChat image share of a file that is no image ends failed, not silent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weChatShareOfAnUndecodableImageFails() throws Exception {
        // A file named .png that holds plain text; native graphics mode makes decoding real, so it
        // fails. The failure is counted without idling the looper, which means share() reports it
        // during the call.
        File notAnImage = new File(activity.getCacheDir(), "share.png");
        Files.write(notAnImage.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));

        new ShareManager(activity, weChatImage(notAnImage.getPath()), callback).share();

        assertEquals(1, failures.size());
    }

    /** An image URL that answers with a page, not an image, ends the WeChat share failed. */
    @Test
    public void weChatShareOfAUrlThatIsNoImageFails() throws Exception {
        BackendServer server = BackendServer.start();
        // The server answers this path with a JSON body, which is not an image. CommonRequestM is
        // initialized so the share can download it.
        server.handle("/share-test/page", request -> BackendServer.Response.json("{}"));
        CommonRequestM.getInstance().init(activity);

        new ShareManager(activity, weChatImage(server.baseUrl() + "/share-test/page"), callback).share();
        // Up to 500 passes of idle plus a 10 ms sleep, about 5 s at least, ending as soon as the
        // first failure arrives.
        for (int i = 0; i < 500 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, failures.size());
    }

    /** A Weibo link share with a local thumbnail image stays a link share. */
    @Test
    public void weiboLinkShareWithALocalImageStaysALink() throws Exception {
        File thumb = new File(activity.getCacheDir(), "thumb.jpg");
        Files.write(thumb.toPath(), "jpg".getBytes(StandardCharsets.UTF_8));
        ShareContent content = link();
        content.channel = SinaShareType.KEY_WB_TYPE;
        content.imageUrl = thumb.getPath();

        new ShareManager(activity, content, callback).share();

        // The Weibo share starts an activity whose intent carries WeiboShareParams; the test
        // expects content type 3 and the link URL, which keeps a local image from turning the
        // share into an image share.
        Intent started = shadowOf(activity).getNextStartedActivity();
        WeiboShareParams params = (WeiboShareParams) started.getSerializableExtra(SinaShareType.KEY_WB_SHARE_MODEL);
        assertEquals(3, params.getShareContentType());
        assertEquals(content.linkUrl, params.getShareUrl());
    }
}
