/*
 * Builds the consent sentence shown under an authorization page, turns each protocol name inside
 * it into a tappable link, and positions the view holding it. applyPrivacyText first picks joiner
 * words and affixes, either built-in defaults or all taken from config, then assembles fullText in
 * one of four shapes chosen by config.checkboxChecked and config.checkboxVisible. It then finds
 * each name in fullText with chained indexOf calls and attaches a ClickableSpan that opens
 * CTCCPrivacyProtocolActivity with a url and title. Last, it rebuilds spaceTop's layout params
 * from the offset arguments and sets the styled text on tv. The text pieces live in static fields
 * that every call overwrites.
 */
package com.chuanglan.shanyan_sdk.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.SdkConfig;
import com.chuanglan.shanyan_sdk.listener.PageListener;
import com.chuanglan.shanyan_sdk.listener.ResultListener;
import com.chuanglan.shanyan_sdk.util.AppUtils;
import com.chuanglan.shanyan_sdk.util.LogUtil;
import com.chuanglan.shanyan_sdk.util.StringUtils;
import com.chuanglan.shanyan_sdk.util.UiUtils;
import com.chuanglan.shanyan_sdk.view.CTCCPrivacyProtocolActivity;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 协议区块处理：负责拼接协议文案、设置可点击链接、绑定到TextView，并按配置做布局调整。
 */
public final class PrivacyTextHelper {

    /**
     * The assembled sentence; every span position is computed against this string, so it must
     * match exactly what is appended to spannableText.
     */
    private static String fullText;

    // 第1个附加协议的文案片段
    private static String firstLinkPart;
    // 第2个附加协议的文案片段
    private static String secondLinkPart;

    /**
     * Rebuilt on each call and emptied in the finally block of applyPrivacyText, whether the call
     * succeeded or failed.
     */
    private static SpannableStringBuilder spannableText;

    // 第3个附加协议的文案片段
    private static String thirdLinkPart;

    /**
     * Expects config and shanYanAlias to be non-null, since both are used without checks. The text
     * is built from config.privacyNameOne, config.privacyUrlOne and config.privacySuffix, but
     * links are placed by searching for the privacyNameOne, privacyNameTwo and privacyNameThree
     * arguments, so each argument must equal the matching config text for its link to land on it.
     * Any exception is caught and printed, and steps already done stay applied.
     */
    public static void applyPrivacyText(
            final AuthPageConfig config,
            final Context context,
            TextView tv,
            String shanYanAlias,
            final String privacyNameOne,
            final String privacyNameTwo,
            final String privacyNameThree,
            final String urlString,
            final String privacyUrlOne,
            final String privacyUrlTwo,
            final String privacyUrlThree,
            final int colorOne,
            int protocolColor,
            View spaceTop,
            int protocolYOffset,
            int checkBoxYOffset,
            int protocolOffset,
            final String authPageName) {
        // Each AppMethodBeat.i here is matched by AppMethodBeat.o with the same argument on every
        // exit path, including the early returns in the catch blocks.
        AppMethodBeat.i(38584);
        try {
            // The app name is used only in the default closing phrase.
            String appName = AppUtils.getAppName(context);
            String privacyTextPrefix; // 协议文案末尾的授权说明
            String agreeText; // 协议文案开头
            String firstJoiner; // 第1个附加协议的连接词
            String secondJoiner = "、"; // 第2个附加协议的连接词
            String thirdJoiner; // 第3个附加协议的连接词
            // Defaults apply only when all five config strings are empty. If any one is set, all
            // five come from config, so a caller overriding one must supply all five. A null one
            // would be joined as the text "null".
            if (StringUtils.isEmpty(config.identifierPrefix) && StringUtils.isEmpty(config.identifierSuffix) && StringUtils.isEmpty(config.loginHint) && StringUtils.isEmpty(config.loginTitle) && StringUtils.isEmpty(config.privacyTextPrefix)) {
                firstJoiner = "和";
                agreeText = "同意";
                privacyTextPrefix = "并授权" + appName + "获取本机号码";
                thirdJoiner = "、";
            } else {
                // Mapping of config fields to roles: identifierSuffix joins the first extra name,
                // loginHint the second, loginTitle the third, identifierPrefix opens the sentence
                // and privacyTextPrefix closes it.
                firstJoiner = config.identifierSuffix;
                secondJoiner = config.loginHint;
                thirdJoiner = config.loginTitle;
                agreeText = config.identifierPrefix;
                privacyTextPrefix = config.privacyTextPrefix;
            }

            // Four shapes. When unchecked, names are wrapped in 《》; when checked, they are bare.
            // When the checkbox is hidden, the alias comes first and each extra name is preceded
            // by its joiner. When it is visible, the extra names come first, each followed by its
            // joiner, and the alias comes last.
            if (!config.checkboxChecked) {
                if (!config.checkboxVisible) {

                    // An empty config string leaves its part as "", and the span step later reads
                    // these empty parts to decide whether to place that link.
                    if (StringUtils.isNotEmpty(config.privacyNameOne)) {
                        firstLinkPart = firstJoiner + "《" + config.privacyNameOne + "》";
                    } else {
                        firstLinkPart = "";
                    }

                    // The second part takes its text from config.privacyUrlOne and the third from
                    // config.privacySuffix.
                    if (StringUtils.isNotEmpty(config.privacyUrlOne)) {
                        secondLinkPart = secondJoiner + "《" + config.privacyUrlOne + "》";
                    } else {
                        secondLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacySuffix)) {
                        thirdLinkPart = thirdJoiner + "《" + config.privacySuffix + "》";
                    } else {
                        thirdLinkPart = "";
                    }

                    // With defaults, alias A, app name X and only a first name N1 this gives
                    // 同意《A》和《N1》并授权X获取本机号码.
                    fullText = agreeText + "《" + shanYanAlias + "》" + firstLinkPart + secondLinkPart + thirdLinkPart + privacyTextPrefix;
                } else {
                    if (StringUtils.isNotEmpty(config.privacyNameOne)) {
                        firstLinkPart = "《" + config.privacyNameOne + "》" + firstJoiner;
                    } else {
                        firstLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacyUrlOne)) {
                        secondLinkPart = "《" + config.privacyUrlOne + "》" + secondJoiner;
                    } else {
                        secondLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacySuffix)) {
                        thirdLinkPart = "《" + config.privacySuffix + "》" + thirdJoiner;
                    } else {
                        thirdLinkPart = "";
                    }

                    // Same inputs give 同意《N1》和《A》并授权X获取本机号码, because the joiner now follows its
                    // name and the alias moves to the end.
                    fullText = agreeText + firstLinkPart + secondLinkPart + thirdLinkPart + "《" + shanYanAlias + "》" + privacyTextPrefix;
                }
            } else {
                if (!config.checkboxVisible) {
                    if (StringUtils.isNotEmpty(config.privacyNameOne)) {
                        firstLinkPart = firstJoiner + config.privacyNameOne;
                    } else {
                        firstLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacyUrlOne)) {
                        secondLinkPart = secondJoiner + config.privacyUrlOne;
                    } else {
                        secondLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacySuffix)) {
                        thirdLinkPart = thirdJoiner + config.privacySuffix;
                    } else {
                        thirdLinkPart = "";
                    }

                    // Same inputs give 同意A和N1并授权X获取本机号码, with no brackets.
                    fullText = agreeText + shanYanAlias + firstLinkPart + secondLinkPart + thirdLinkPart + privacyTextPrefix;
                } else {
                    if (StringUtils.isNotEmpty(config.privacyNameOne)) {
                        firstLinkPart = config.privacyNameOne + firstJoiner;
                    } else {
                        firstLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacyUrlOne)) {
                        secondLinkPart = config.privacyUrlOne + secondJoiner;
                    } else {
                        secondLinkPart = "";
                    }

                    if (StringUtils.isNotEmpty(config.privacySuffix)) {
                        thirdLinkPart = config.privacySuffix + thirdJoiner;
                    } else {
                        thirdLinkPart = "";
                    }

                    // Same inputs give 同意N1和A并授权X获取本机号码.
                    fullText = agreeText + firstLinkPart + secondLinkPart + thirdLinkPart + shanYanAlias + privacyTextPrefix;
                }
            }
            // A new builder per call keeps spans from an earlier call off this text.
            spannableText = new SpannableStringBuilder();
            spannableText.append(fullText);

            // Link for the alias: opens CTCCPrivacyProtocolActivity with urlString as the url
            // extra and the alias as the title extra.
            ClickableSpan clickableSpan1 = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    AppMethodBeat.i(38436);
                    try {
                        if (SdkConfig.resultListener != null) {
                            ResultListener resultListener = SdkConfig.resultListener;
                            new StringBuilder().append(shanYanAlias);
                        }
                        if (SdkConfig.pageListener != null) {
                            PageListener pageListener = SdkConfig.pageListener;
                            new StringBuilder().append(shanYanAlias).append("|").append(authPageName);
                        }
                        Intent intent = new Intent(context, CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", urlString);
                        intent.putExtra("title", shanYanAlias);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity, such as an application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.error("ExceptionShanYanTask", "clickableSpan1--Exception_e=" + e.toString());
                        AppMethodBeat.o(38436);
                        return;
                    }
                    AppMethodBeat.o(38436);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    AppMethodBeat.i(38437);
                    try {
                        if (config != null && config.hideNavBack) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppMethodBeat.o(38437);
                        return;
                    }
                    AppMethodBeat.o(38437);
                }
            };
            // Link for the first extra protocol; it opens privacyUrlOne.
            ClickableSpan clickableSpan2 = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    AppMethodBeat.i(38488);
                    try {
                        if (SdkConfig.resultListener != null) {
                            ResultListener resultListener = SdkConfig.resultListener;
                            new StringBuilder().append(privacyNameOne);
                        }
                        if (SdkConfig.pageListener != null) {
                            PageListener pageListener = SdkConfig.pageListener;
                            new StringBuilder().append(privacyNameOne).append("|").append(authPageName);
                        }
                        String titleTem = privacyNameOne;
                        // The title prefers config.privacyNames[0]. For example, privacyNames
                        // {"T"} gives title T, while a null or empty array falls back to
                        // privacyNameOne.
                        if (config.privacyNames != null && config.privacyNames.length > 0) {
                            titleTem = config.privacyNames[0];
                        }

                        Intent intent = new Intent(context, CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", privacyUrlOne);
                        intent.putExtra("title", titleTem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.error("ExceptionShanYanTask", "clickableSpan2--Exception_e=" + e.toString());
                        AppMethodBeat.o(38488);
                        return;
                    }
                    AppMethodBeat.o(38488);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    AppMethodBeat.i(38489);
                    try {
                        if (config != null && config.hideNavBack) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppMethodBeat.o(38489);
                        return;
                    }
                    AppMethodBeat.o(38489);
                }
            };
            // Link for the second extra protocol; it opens privacyUrlTwo, and its title prefers
            // config.privacyNames[1].
            ClickableSpan clickableSpan3 = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    AppMethodBeat.i(37919);
                    try {
                        if (SdkConfig.resultListener != null) {
                            ResultListener resultListener = SdkConfig.resultListener;
                            new StringBuilder().append(privacyNameTwo);
                        }
                        if (SdkConfig.pageListener != null) {
                            PageListener pageListener = SdkConfig.pageListener;
                            new StringBuilder().append(privacyNameTwo).append("|").append(authPageName);
                        }
                        String titleTem = privacyNameTwo;
                        // A length above 1 is required so that index 1 exists. A one-element array
                        // falls back to privacyNameTwo.
                        if (config.privacyNames != null && config.privacyNames.length > 1) {
                            titleTem = config.privacyNames[1];
                        }

                        Intent intent = new Intent(context, CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", privacyUrlTwo);
                        intent.putExtra("title", titleTem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.error("ExceptionShanYanTask", "clickableSpan3--Exception_e=" + e.toString());
                        AppMethodBeat.o(37919);
                        return;
                    }
                    AppMethodBeat.o(37919);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    AppMethodBeat.i(37920);
                    try {
                        if (config != null && config.hideNavBack) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppMethodBeat.o(37920);
                        return;
                    }
                    AppMethodBeat.o(37920);
                }
            };
            // Link for the third extra protocol; it opens privacyUrlThree, and its title prefers
            // config.privacyNames[2] when the array has at least three entries.
            ClickableSpan clickableSpan4 = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    AppMethodBeat.i(37915);
                    try {
                        if (SdkConfig.resultListener != null) {
                            ResultListener resultListener = SdkConfig.resultListener;
                            new StringBuilder().append(privacyNameThree);
                        }
                        if (SdkConfig.pageListener != null) {
                            PageListener pageListener = SdkConfig.pageListener;
                            new StringBuilder().append(privacyNameThree).append("|").append(authPageName);
                        }
                        String titleTem = privacyNameThree;
                        if (config.privacyNames != null && config.privacyNames.length > 2) {
                            titleTem = config.privacyNames[2];
                        }

                        Intent intent = new Intent(context, CTCCPrivacyProtocolActivity.class);
                        intent.putExtra("url", privacyUrlThree);
                        intent.putExtra("title", titleTem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.error("ExceptionShanYanTask", "clickableSpan3--Exception_e=" + e.toString());
                        AppMethodBeat.o(37915);
                        return;
                    }
                    AppMethodBeat.o(37915);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    AppMethodBeat.i(37916);
                    try {
                        if (config != null && config.hideNavBack) {
                            ds.setUnderlineText(true);
                        } else {
                            ds.setUnderlineText(false);
                        }
                        ds.setColor(colorOne);
                        ds.clearShadowLayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppMethodBeat.o(37916);
                        return;
                    }
                    AppMethodBeat.o(37916);
                }
            };
            // 带书名号时链接范围向两侧各扩展一个字符
            if (!config.checkboxChecked) {
                // Unchecked with the alias placed first, either because the checkbox is hidden or
                // because there is no first extra name. Each span starts one character before the
                // match and ends two past its length, so it covers both brackets. For 同意《A》和《N1》…,
                // indexOf("A") is 3, firstOne is 2, and the span is [2,5), covering 《A》.
                if (!config.checkboxVisible || firstLinkPart == null || firstLinkPart.length() == 0) {
                    int firstOne = fullText.indexOf(shanYanAlias) - 1;
                    spannableText.setSpan(clickableSpan1, firstOne, firstOne + shanYanAlias.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int firstTwo = 0;
                    if (firstLinkPart != null && firstLinkPart.length() > 0) {
                        // Each search starts past the previous match, so a name that also occurs
                        // in earlier text is not linked at the wrong place.
                        firstTwo = fullText.indexOf(privacyNameOne, firstOne + shanYanAlias.length()) - 1;
                        spannableText.setSpan(clickableSpan2, firstTwo, firstTwo + privacyNameOne.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    int firstThree = 0;
                    if (secondLinkPart != null && secondLinkPart.length() > 0) {
                        // The start offset adds privacyNameOne's length to firstTwo, which stays 0
                        // when there was no first part.
                        firstThree = fullText.indexOf(privacyNameTwo, firstTwo + privacyNameOne.length()) - 1;
                        spannableText.setSpan(clickableSpan3, firstThree, firstThree + privacyNameTwo.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (thirdLinkPart != null && thirdLinkPart.length() > 0) {
                        int firstFour = fullText.indexOf(privacyNameThree, firstThree + privacyNameTwo.length()) - 1;
                        spannableText.setSpan(clickableSpan4, firstFour, firstFour + privacyNameThree.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // Unchecked with the checkbox visible and a first extra name present: names
                    // come before the alias, so privacyNameOne is searched first and the alias is
                    // searched after the last extra name present.
                    int firstOne = fullText.indexOf(privacyNameOne) - 1;
                    spannableText.setSpan(clickableSpan2, firstOne, firstOne + privacyNameOne.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (secondLinkPart != null && secondLinkPart.length() > 0) {
                        int firstTwo = fullText.indexOf(privacyNameTwo, firstOne + privacyNameOne.length()) - 1;
                        spannableText.setSpan(clickableSpan3, firstTwo, firstTwo + privacyNameTwo.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (thirdLinkPart != null && thirdLinkPart.length() > 0) {
                            int firstThree = fullText.indexOf(privacyNameThree, firstTwo + privacyNameTwo.length()) - 1;
                            spannableText.setSpan(clickableSpan4, firstThree, firstThree + privacyNameThree.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // With all three extra names present, the alias is found after the
                            // third one.
                            int firstFour = fullText.indexOf(shanYanAlias, firstThree + privacyNameThree.length()) - 1;
                            spannableText.setSpan(clickableSpan1, firstFour, firstFour + shanYanAlias.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // With only two extra names present, the alias is found after the
                            // second one.
                            int firstThree = fullText.indexOf(shanYanAlias, firstTwo + privacyNameTwo.length()) - 1;
                            spannableText.setSpan(clickableSpan1, firstThree, firstThree + shanYanAlias.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // With only the first extra name present, the alias is found right after
                        // it.
                        int firstTwo = fullText.indexOf(shanYanAlias, firstOne + privacyNameOne.length()) - 1;
                        spannableText.setSpan(clickableSpan1, firstTwo, firstTwo + shanYanAlias.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                // Checked text has no brackets, so each span covers exactly the name with no -1 or
                // +2 adjustment. This branch mirrors the bracketed visible-checkbox order.
                if (config.checkboxVisible && firstLinkPart != null && firstLinkPart.length() != 0) {
                    int firstOne = fullText.indexOf(privacyNameOne);
                    spannableText.setSpan(clickableSpan2, firstOne, firstOne + privacyNameOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int firstFour;
                    if (secondLinkPart != null && secondLinkPart.length() > 0) {
                        int firstTwo = fullText.indexOf(privacyNameTwo, firstOne + privacyNameOne.length());
                        spannableText.setSpan(clickableSpan3, firstTwo, firstTwo + privacyNameTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (thirdLinkPart != null && thirdLinkPart.length() > 0) {
                            int firstThree = fullText.indexOf(privacyNameThree, firstTwo + privacyNameTwo.length());
                            spannableText.setSpan(clickableSpan4, firstThree, firstThree + privacyNameThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // firstFour holds the alias position, set on whichever branch ran, and
                            // is used once after the branches.
                            firstFour = fullText.indexOf(shanYanAlias, firstThree + privacyNameThree.length());
                        } else {
                            firstFour = fullText.indexOf(shanYanAlias, firstTwo + privacyNameTwo.length());
                        }
                    } else {
                        firstFour = fullText.indexOf(shanYanAlias, firstOne + privacyNameOne.length());
                    }
                    spannableText.setSpan(clickableSpan1, firstFour, firstFour + shanYanAlias.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Alias-first order without brackets. For 同意A和N1…, indexOf("A") is 2 and the
                    // span is [2,3).
                    int firstOne = fullText.indexOf(shanYanAlias);
                    spannableText.setSpan(clickableSpan1, firstOne, firstOne + shanYanAlias.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int firstTwo = 0;
                    if (firstLinkPart != null && firstLinkPart.length() > 0) {
                        firstTwo = fullText.indexOf(privacyNameOne, firstOne + shanYanAlias.length());
                        spannableText.setSpan(clickableSpan2, firstTwo, firstTwo + privacyNameOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    int firstThree = 0;
                    if (secondLinkPart != null && secondLinkPart.length() > 0) {
                        firstThree = fullText.indexOf(privacyNameTwo, firstTwo + privacyNameOne.length());
                        spannableText.setSpan(clickableSpan3, firstThree, firstThree + privacyNameTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (thirdLinkPart != null && thirdLinkPart.length() > 0) {
                        int firstFour = fullText.indexOf(privacyNameThree, firstThree + privacyNameTwo.length());
                        spannableText.setSpan(clickableSpan4, firstFour, firstFour + privacyNameThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // 顶部边距
            float float1 = protocolYOffset;
            // 底部边距
            float float2 = checkBoxYOffset;
            // 左右边距
            float float3 = protocolOffset;

            // spaceTop must already have layout params, or this throws and the catch skips all
            // remaining layout and text steps. Width and height are forced to WRAP_CONTENT before
            // the params are copied.
            ViewGroup.LayoutParams params = spaceTop.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(params);

            // All three offsets are converted even when they hold the sentinel -1; converted
            // values are used only in the branches where the offset is set.
            int top = dpToPx(context, float1);
            int bottom = dpToPx(context, float2);
            int left = dpToPx(context, float3);

            // -1 means the offset is unset. When the top offset is unset, the view keeps a bottom
            // margin from checkBoxYOffset. When it is set, the top margin is used and the bottom
            // is dropped. For example, protocolOffset -1 and protocolYOffset 20 give margins (0,
            // px(20), 0, 0).
            if (float3 == -1d && float1 == -1d) {
                params1.setMargins(0, 0, 0, bottom);

            } else if (float3 != -1d && float1 == -1d) {
                params1.setMargins(left, 0, 0, bottom);

            } else if (float3 == -1d && float1 != -1d) {
                params1.setMargins(0, top, 0, 0);

            } else if (float3 != -1d && float1 != -1d) {
                params1.setMargins(left, top, 0, 0);
            }

            // The RelativeLayout rules below only take effect if spaceTop's parent is a
            // RelativeLayout. This copy keeps the width, height and margins set above.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(params1);
            if (float3 == -1d && float1 == -1d) {
                // With no side offset, margins default to 40 dp on the left and 60 dp on the
                // right, and the view is centered at the parent's bottom.
                params2.leftMargin = UiUtils.dp2px(context, 40);
                params2.rightMargin = UiUtils.dp2px(context, 60);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (float3 != -1d && float1 == -1d) {

                // A set side offset is used for both left and right margins, replacing the left
                // margin set earlier through setMargins.
                params2.leftMargin = UiUtils.dp2px(context, float3);
                params2.rightMargin = UiUtils.dp2px(context, float3);

                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Full-screen pages center the block; otherwise it hugs the parent's left edge.
                if (config != null && config.fullScreen) {
                    params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if (float3 == -1d && float1 != -1d) {
                // Top offset set with no side offset: the view uses the default 40/60 dp margins
                // and is anchored to the parent's top.
                params2.leftMargin = UiUtils.dp2px(context, 40);
                params2.rightMargin = UiUtils.dp2px(context, 60);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (float3 != -1d && float1 != -1d) {
                params2.leftMargin = UiUtils.dp2px(context, float3);
                params2.rightMargin = UiUtils.dp2px(context, float3);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (config != null && config.fullScreen) {
                    params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

            }

            // A checkboxTopOffset other than -1 overrides the width with that many dp. For
            // example, 300 gives a fixed width of about 300 dp in pixels instead of WRAP_CONTENT.
            if (config != null && config.checkboxTopOffset != -1) {
                params2.width = UiUtils.dp2px(context, config.checkboxTopOffset);
            }

            spaceTop.setLayoutParams(params2);

            // LinkMovementMethod is what routes taps to the ClickableSpans. A transparent
            // highlight color hides the pressed-link background.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // protocolColor colors the plain text only; link color comes from colorOne in
            // updateDrawState.
            tv.setTextColor(protocolColor);
            tv.setHighlightColor(Color.TRANSPARENT);

            // keyboardAdjust switches the text to left-aligned.
            if (config.keyboardAdjust) {
                tv.setGravity(Gravity.LEFT);
            } else {
                // 协议居中
                tv.setGravity(Gravity.CENTER);
            }

            tv.setText(spannableText);
        } catch (
                Exception e) {
            e.printStackTrace();
        } finally {

            // Runs on success and failure alike, emptying the shared static builder of both text
            // and spans once the call ends.
            spannableText.clear();
            spannableText.clearSpans();
            AppMethodBeat.o(38584);
        }
    }

    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    private static int dpToPx(Context context, float dpValue) {
        AppMethodBeat.i(38585);
        // density is pixels per dp. Adding 0.5 before the int cast rounds positive results to the
        // nearest pixel: 7 dp at density 1.5 is 10.5, plus 0.5 gives 11. The cast truncates toward
        // zero, so the sentinel -1 at density 2 becomes -1.
        float scale = context.getResources().getDisplayMetrics().density;
        int i = (int) (dpValue * scale + 0.5f);
        AppMethodBeat.o(38585);
        return i;
    }


}
