/*
 * Applies layout and window styling for an authorization page. Static helpers convert dp sizes and
 * margins through UiUtils.dpToPx and write RelativeLayout.LayoutParams onto views. Others set
 * window flags, system UI visibility and dialog window attributes, and one plays a looping
 * background video with a first-frame placeholder. No state is shared between calls; each helper
 * works only on the objects passed in. The layoutView* helpers need a view that already holds
 * layout params, and their rules take effect only inside a RelativeLayout parent. A -1 in their dp
 * arguments selects a centred or anchored placement instead of a margin.
 */
package com.chuanglan.shanyan_sdk.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.util.LogUtil;
import com.chuanglan.shanyan_sdk.util.UiUtils;
import com.chuanglan.shanyan_sdk.view.ResizableVideoView;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;

/**
 * Description : 页面布局的辅助类
 */
public final class LayoutHelper {

    /**
     * 设置自定义控件的布局属性
     */
    public static void setCustomViewLayout(Context context, CustomViewSetting customView) {
        AppMethodBeat.i(38299);
        try {
            // customView.toString() runs first, so a null customView throws NullPointerException.
            // The catch below prints it and swallows it, leaving the view untouched.
            LogUtil.debug("UIShanYanTask", "clCustomViewSetting=" + customView.toString());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Margins go in as given, with no dp conversion, unlike width and height below.
            layoutParams.setMargins(customView.marginLeft, customView.marginTop, customView.marginRight, customView.marginBottom);

            //默认宽度铺满,高度自适应
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // A -1 keeps the default match-parent width or wrap-content height. Any other value is
            // read as dp, so a width of 100 becomes dpToPx(context, 100).
            if (-1 != customView.width) {
                layoutParams.width = UiUtils.dpToPx(context, customView.width);
            }
            if (-1 != customView.height) {
                layoutParams.height = UiUtils.dpToPx(context, customView.height);
            }

            // Both rules are added in their one-argument form, which marks them true. They fit
            // verbs such as ALIGN_PARENT_TOP or CENTER_HORIZONTAL, which need no anchor view.
            layoutParams.addRule(customView.horizontalRule);
            layoutParams.addRule(customView.verticalRule);

            // The new params replace the view's old ones, so any earlier rules or sizes on the
            // view are dropped.
            customView.view.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(38299);
    }

    /**
     * 设置状态栏和导航栏的样式
     *
     * @param window {@link Window}
     */
    public static void setSystemBarTint(Window window, AuthPageConfig config) {
        AppMethodBeat.i(38309);
        try {
            // 全屏与非全屏切换
            if (config.landscape) {
                // In landscape the window goes fullscreen, hiding the status bar. In portrait the
                // flag is cleared so that an earlier landscape call does not stay in force.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // setSystemUiVisibility replaces the whole flag set on each call, so this is only a
            // starting value that the branches below may overwrite. hasCustomLayout keeps the
            // plain visible flags; otherwise the light-status-bar flag asks for dark status bar
            // icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0及以上可设置状态栏字体颜色
                if (config.hasCustomLayout) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // screenWidth is used as a color here. A value of -1 selects a transparent status bar;
            // anything else is passed straight to setStatusBarColor and setNavigationBarColor.
            if (-1 == config.screenWidth) {// 未设置状态栏颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上透明状态栏
                    // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                    // added so that setStatusBarColor takes effect. LAYOUT_FULLSCREEN lets content
                    // draw under the transparent status bar.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // On API 23 and up this overwrites the value set just above. It keeps
                    // LAYOUT_FULLSCREEN and adds the light-status-bar flag unless hasCustomLayout
                    // is set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0及以上可设置状态栏字体颜色
                        if (config.hasCustomLayout) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        } else {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4-5.0透明状态栏,导航栏则不处理
                    // setStatusBarColor does not exist below API 21, so the translucent flag is
                    // the only option on these versions.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {// 设置了状态栏颜色
                // Below API 21 a given color is ignored and no flags change in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上设置状态栏及导航栏颜色
                    // Adding and then clearing FLAG_TRANSLUCENT_STATUS leaves translucent
                    // navigation on, translucent status off and system bar backgrounds drawn. Both
                    // bars then take the same color value.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(config.screenWidth);

                    window.setNavigationBarColor(config.screenWidth);
                }
            }

            // 是否允许NavigationBar覆盖布局
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && config.overlayAllowed) {// 5.0及以上透明导航栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // This step runs after the color branches, so with overlayAllowed the navigation
                // bar ends transparent even when a color was given. The hide-navigation layout
                // flag is ORed into the current visibility rather than replacing it, so the status
                // bar flags chosen above are kept.
                window.setNavigationBarColor(Color.TRANSPARENT);

                // 布局延伸到导航栏下方
                window.getDecorView().setSystemUiVisibility(
                        window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            // Any exception here, such as one from a null config, falls back to a transparent
            // status bar, with dark icons on API 23 and up. A failure inside the fallback is only
            // logged.
            e.printStackTrace();
            LogUtil.warn("ExceptionShanYanTask", "initSystemBarTint--Exception_e=" + e.toString());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上透明状态栏
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0及以上状态栏字体反色
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4-5.0透明状态栏,导航栏则不处理
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } catch (Exception e0) {
                e0.printStackTrace();
                LogUtil.warn("ExceptionShanYanTask", "initSystemBarTint--Exception_e=" + e0.toString());
            }
        }
        AppMethodBeat.o(38309);
    }

    /**
     * 设置沉浸模式
     *
     * @param activity {@link Activity}沉浸模式的{@code activity}
     */
    public static void setImmersiveMode(Activity activity) {
        AppMethodBeat.i(38307);
        try {
            // The LAYOUT_* flags lay content out as if the bars were hidden, so showing or hiding
            // them does not resize it. HIDE_NAVIGATION and FULLSCREEN actually hide both bars.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                    .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            // From API 19 the sticky variant is added, so bars swiped into view hide again by
            // themselves. Older versions get LOW_PROFILE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            // The combined flags are set in one call, replacing whatever system UI flags the decor
            // view had before.
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(38307);
    }

    /**
     * @param activity {@link Activity}
     * @param width    dialog的宽(单位dp)
     * @param height   dialog的高(单位dp)
     * @param xOffset  距离重力方向象限轴的偏移量(单位px)
     * @param yOffset  距离重力方向象限轴的偏移量(单位px),{@code isBottom}为true时不生效
     * @param isBottom 是否贴底显示
     */
    public static void setDialogWindowLayout(Activity activity, int width, int height, int xOffset, int yOffset,
                                             boolean isBottom) {
        AppMethodBeat.i(38306);
        // There is no try/catch here, so a null activity throws to the caller.
        Window window = activity.getWindow();
        //只设置DialogWindow的属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height go through dpToPx, while the x and y offsets are used as pixels. So a
        // width of 300 is converted, but an xOffset of 300 means 300 px.
        layoutParams.width = UiUtils.dpToPx(activity.getApplicationContext(), width);
        layoutParams.height = UiUtils.dpToPx(activity.getApplicationContext(), height);
        layoutParams.x = xOffset;
        // With isBottom, gravity becomes BOTTOM and y keeps whatever value the attributes already
        // held. Otherwise gravity is left unchanged and only y is written.
        if (isBottom) {
            layoutParams.gravity = Gravity.BOTTOM;
        } else {
            layoutParams.y = yOffset;
        }
        // Changes to the attributes object take effect only once it is passed back through
        // setAttributes.
        window.setAttributes(layoutParams);
        AppMethodBeat.o(38306);
    }

    /**
     * 设置View的尺寸(dp)
     *
     * @param context 上下文
     * @param view    {@link View}
     * @param width   宽度(单位dp)
     * @param height  高度(单位dp)
     */
    public static void setViewSizeDp(Context context, View view, int width, int height) {
        AppMethodBeat.i(38305);
        // The view must already hold layout params. The same object is changed and then set again
        // so that the view lays itself out anew.
        LayoutParams layoutParams = view.getLayoutParams();
        // Unlike in the layoutView* helpers, -1 has no special meaning here and is converted like
        // any other dp value.
        width = UiUtils.dpToPx(context, width);
        height = UiUtils.dpToPx(context, height);
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        AppMethodBeat.o(38305);
    }

    /**
     * @param context {@link Context}
     * @param view    {@link View}
     * @param left    与父控件的左边缘的距离(单位dp),-1代表水平居中
     * @param top     与父控件的上边缘的距离(单位dp)
     * @param bottom  与父控件的下边缘的距离(单位dp),-1代表按上边距布局
     */
    public static void layoutViewWithMargins(Context context, View view, int left, int top, int bottom) {
        AppMethodBeat.i(38303);
        //设置为自适应
        LayoutParams layoutParams2 = view.getLayoutParams();
        // These writes change the view's existing params object, which the copy below then reads.
        // So the new params start as wrap-content in both directions.
        layoutParams2.width = LayoutParams.WRAP_CONTENT;
        layoutParams2.height = LayoutParams.WRAP_CONTENT;
        MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // All three values are converted up front, even a -1 that the branches below then leave
        // unused. top is dropped whenever bottom is given.
        int topPx = UiUtils.dpToPx(context, top);
        int leftPx = UiUtils.dpToPx(context, left);
        int bottomPx = UiUtils.dpToPx(context, bottom);
        // The two -1 sentinels give four cases. For example, left -1 and bottom 20 give margins
        // (0, 0, 0, dpToPx(20)) plus ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL. Left 16 and bottom
        // -1 give (dpToPx(16), dpToPx(top), 0, 0) plus ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT.
        if (left == -1 && bottom == -1) {
            layoutParams.setMargins(0, topPx, 0, 0);
        } else if (left == -1 && bottom != -1) {
            layoutParams.setMargins(0, 0, 0, bottomPx);
        } else if (left != -1 && bottom == -1) {
            layoutParams.setMargins(leftPx, topPx, 0, 0);
        } else if (left != -1 && bottom != -1) {
            layoutParams.setMargins(leftPx, 0, 0, bottomPx);
        }
        // Built from the margin params, so it carries both sizes and margins. The rules that
        // follow repeat the same four cases, so margins and anchors agree.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        if (left == -1 && bottom == -1) {// 水平居中
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (left == -1 && bottom != -1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (left != -1 && bottom == -1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (left != -1 && bottom != -1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(relativeLayoutParams);
        AppMethodBeat.o(38303);
    }

    /**
     * @param context {@link Context}
     * @param view    {@link View}
     * @param left    与父控件的左边缘的距离(单位dp),-1代表水平居中
     * @param top     与父控件的上边缘的距离(单位dp)
     * @param bottom  与父控件的下边缘的距离(单位dp),-1代表按上边距布局
     * @param width   宽度(单位dp),-1代表左右各留47dp边距
     * @param height  高度(单位dp),-1代表不做设置
     */
    public static void layoutViewWithSize(Context context, View view, int left, int top, int bottom, int width,
                                          int height) {
        AppMethodBeat.i(38300);
        LayoutParams layoutParams = view.getLayoutParams();
        // Starts from match-parent width and wrap-content height. The width is narrowed only when
        // a dp width is given below.
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        MarginLayoutParams layoutParamsImg = new ViewGroup.MarginLayoutParams(layoutParams);
        int topPx = UiUtils.dpToPx(context, top);
        int leftPx = UiUtils.dpToPx(context, left);
        int bottomPx = UiUtils.dpToPx(context, bottom);
        if (left == -1 && bottom == -1) {
            layoutParamsImg.setMargins(0, topPx, 0, 0);
        } else if (left == -1 && bottom != -1) {
            layoutParamsImg.setMargins(0, 0, 0, bottomPx);
        } else if (left != -1 && bottom == -1) {
            layoutParamsImg.setMargins(leftPx, topPx, 0, 0);
        } else if (left != -1 && bottom != -1) {
            layoutParamsImg.setMargins(leftPx, 0, 0, bottomPx);
        }
        RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(layoutParamsImg);
        // A height of -1 keeps wrap-content.
        if (height != -1) {
            layoutParamsView.height = UiUtils.dpToPx(context, height);
        }
        // A width of -1 keeps match-parent and sets 47 dp on both sides, overwriting any left
        // margin from above. For example, left 20 with width -1 ends with a 47 dp left margin, not
        // 20 dp. Any other width is read as dp and keeps the chosen left margin.
        if (-1 == width) {
            layoutParamsView.leftMargin = UiUtils.dpToPx(context, 47.0F);
            layoutParamsView.rightMargin = UiUtils.dpToPx(context, 47.0F);
        } else {
            layoutParamsView.width = UiUtils.dpToPx(context, width);
        }
        // Anchoring follows the same four cases as layoutViewWithMargins.
        if (left == -1 && bottom == -1) {// 水平居中
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (left == -1 && bottom != -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (left != -1 && bottom == -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (left != -1 && bottom != -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(layoutParamsView);
        AppMethodBeat.o(38300);
    }

    /**
     * @param context {@link Context}
     * @param view    {@link View}
     * @param left    与父控件的左边缘的距离(单位dp)
     * @param top     与父控件的上边缘的距离(单位dp),-1代表垂直居中
     * @param right   与父控件的右边缘的距离(单位dp),-1代表靠左布局
     * @param w       {@code iv}的宽度(单位dp),-1时自适应
     * @param h       {@code iv}的高度(单位dp),-1时自适应
     * @param iv      {@code view}的{@link ImageView}
     */
    public static void layoutViewWithImage(Context context, View view, int left, int top, int right, int w, int h,
                                           ImageView iv) {
        AppMethodBeat.i(38302);
        LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        MarginLayoutParams layoutParamsImg = new ViewGroup.MarginLayoutParams(layoutParams);
        int topPx = UiUtils.dpToPx(context, top);
        int leftPx = UiUtils.dpToPx(context, left);
        int rightPx = UiUtils.dpToPx(context, right);

        // Here the sentinels are top and right: top -1 centres the view vertically, and right -1
        // anchors it to the left. For example, top -1 and right 12 give margins (0, 0, dpToPx(12),
        // 0) with ALIGN_PARENT_RIGHT and CENTER_VERTICAL, and left is ignored.
        if (top == -1 && right == -1) {
            layoutParamsImg.setMargins(leftPx, 0, 0, 0);
        } else if (top == -1 && right != -1) {
            layoutParamsImg.setMargins(0, 0, rightPx, 0);
        } else if (top != -1 && right == -1) {
            layoutParamsImg.setMargins(leftPx, topPx, 0, 0);
        } else if (top != -1 && right != -1) {
            layoutParamsImg.setMargins(0, topPx, rightPx, 0);
        }
        RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(layoutParamsImg);

        // iv must already have layout params. They are changed in place, so iv keeps its own
        // params type. A -1 in w or h means wrap-content for that side.
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        if (h != -1) {
            lp.height = UiUtils.dpToPx(context, h);
        } else {
            lp.height = LayoutParams.WRAP_CONTENT;
        }
        if (-1 == w) {
            lp.width = LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = UiUtils.dpToPx(context, w);
        }

        iv.setLayoutParams(lp);

        // The rules repeat the margin case chosen above, so the margins and anchors match.
        if (top == -1 && right == -1) {// 垂直居中
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsView.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (top == -1 && right != -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsView.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (top != -1 && right == -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (top != -1 && right != -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        view.setLayoutParams(layoutParamsView);
        AppMethodBeat.o(38302);
    }

    /**
     * @param context {@link Context}
     * @param view    {@link View}
     * @param left    与父控件的左边缘的距离(单位dp),-1代表水平居中
     * @param top     与父控件的上边缘的距离(单位dp)
     * @param bottom  与父控件的下边缘的距离(单位dp),-1代表按上边距布局
     * @param w       宽度(单位dp),-1代表不做设置
     * @param h       高度(单位dp),-1代表不做设置
     */
    public static void layoutViewWithSizeAndMargins(Context context, View view, int left, int top, int bottom, int w,
                                                    int h) {
        AppMethodBeat.i(38301);
        LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // Placement follows the same rules as layoutViewWithMargins; the only addition is an
        // optional fixed size.
        MarginLayoutParams layoutParamsImg = new ViewGroup.MarginLayoutParams(layoutParams);
        int topPx = UiUtils.dpToPx(context, top);
        int leftPx = UiUtils.dpToPx(context, left);
        int bottomPx = UiUtils.dpToPx(context, bottom);
        if (left == -1 && bottom == -1) {
            layoutParamsImg.setMargins(0, topPx, 0, 0);
        } else if (left == -1 && bottom != -1) {
            layoutParamsImg.setMargins(0, 0, 0, bottomPx);
        } else if (left != -1 && bottom == -1) {
            layoutParamsImg.setMargins(leftPx, topPx, 0, 0);
        } else if (left != -1 && bottom != -1) {
            layoutParamsImg.setMargins(leftPx, 0, 0, bottomPx);
        }
        RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(layoutParamsImg);
        // A w or h of -1 leaves that side at wrap-content. Unlike layoutViewWithSize, no 47 dp
        // side margins are added.
        if (h != -1) {
            layoutParamsView.height = UiUtils.dpToPx(context, h);
        }
        if (-1 != w) {
            layoutParamsView.width = UiUtils.dpToPx(context, w);
        }

        if (left == -1 && bottom == -1) {// 水平居中
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (left == -1 && bottom != -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (left != -1 && bottom == -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (left != -1 && bottom != -1) {
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(layoutParamsView);
        AppMethodBeat.o(38301);
    }

    /**
     * 设置{@link RelativeLayout}的内边距
     *
     * @param context {@link Context}
     * @param rl      {@link RelativeLayout}
     * @param left    左内边距(单位dp)
     * @param top     上内边距(单位dp)
     * @param right   右内边距(单位dp)
     * @param bottom  下内边距(单位dp)
     */
    public static void setLayoutPadding(Context context, RelativeLayout rl, int left, int top, int right, int bottom) {
        AppMethodBeat.i(38304);
        // All four padding values are replaced at once, each converted from dp separately.
        rl.setPadding(UiUtils.dpToPx(context, left), UiUtils.dpToPx(context, top), UiUtils.dpToPx(context, right),
                UiUtils.dpToPx(context, bottom));
        AppMethodBeat.o(38304);
    }

    /**
     * 设置视频背景
     *
     * @param videoView {@link ResizableVideoView} 视频控件
     * @param context   {@link Context} 上下文
     * @param path      视频背景地址
     */
    public static void startBgVideo(final ResizableVideoView videoView, final Context context, String path) {
        AppMethodBeat.i(38308);
        // bitmap is declared outside the try so the finally block can see it. It stays null if
        // frame extraction fails.
        Bitmap bitmap = null;
        try {
            // A null path throws here and is caught by the outer handler, so no video is set up.
            Uri uri = Uri.parse(path);
            videoView.setVideoURI(uri);
            videoView.setVisibility(View.VISIBLE);

            // A frame is pulled from the same source and set as the view's background, covering
            // the time before the video renders.
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                // http and https sources are read by URL with an empty header map. Anything else,
                // such as a file or content Uri, is opened through the context.
                if (path.startsWith("http://") || path.startsWith("https://")) {
                    metadataRetriever.setDataSource(path, new HashMap());
                } else {
                    metadataRetriever.setDataSource(context, uri);
                }
                bitmap = metadataRetriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The retriever is released whether or not extraction succeeded. A failure to
                // release is printed and does not stop playback.
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If no frame was obtained, the drawable wraps a null bitmap, so playback still
            // starts, only without a placeholder image.
            videoView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            videoView.start();

            // Restarting from the completion callback makes the video loop. Each loop also
            // installs an info listener that returns false, replacing the rendering-start listener
            // set in onPrepared.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) { // 循环播放视频
                    AppMethodBeat.i(38616);
                    videoView.start();
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });
                    AppMethodBeat.o(38616);
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 视频开始渲染后去掉首帧背景
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AppMethodBeat.i(38216);
                    // The info listener is set on the MediaPlayer once it is prepared.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            AppMethodBeat.i(37879);
                            // Only MEDIA_INFO_VIDEO_RENDERING_START clears the placeholder. Every
                            // info event, matched or not, is reported as handled by returning
                            // true.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) // video started
                            {
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            AppMethodBeat.o(37879);
                            return true;
                        }
                    });
                    AppMethodBeat.o(38216);
                }
            });
            // With this listener returning true, an error leaves the view as it is, still showing
            // the first-frame background if rendering never began.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) { // 出现错误，不需要做任何处理
                    return true; // 不弹出系统默认的错误提示
                }
            });

        } catch (Exception e) {
            // Any failure during setup is printed and the method returns. The finally block still
            // runs the AppMethodBeat.o call.
            e.printStackTrace();
        } finally {
            try {
                if (null != bitmap) bitmap.isRecycled();
            } catch (Exception e) {
                LogUtil.warn("ExceptionShanYanTask", "startBgVideo--Exception_e=" + e.toString());
                e.printStackTrace();
            }
            AppMethodBeat.o(38308);
        }
    }
}
