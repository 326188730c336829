/*
 * Holds settings for an authorization page as plain fields, with no methods or constructor. Every
 * value therefore starts at the Java default: 0 for numbers, false for flags, and null for
 * drawables, strings, views, arrays and lists. Code that reads an instance must decide whether
 * such a default means unset or is a real value, since nothing here fills one in. AuthPageManager
 * holds three references of this type, each null until assigned.
 */
package com.chuanglan.shanyan_sdk.layout;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.view.ViewConfig;
import com.chuanglan.shanyan_sdk.view.ViewState;

import java.util.ArrayList;

/**
 * Declared final, so subclasses cannot add fields. The fields without a modifier have no
 * accessors, so only classes in this same package can read or write them.
 */
public final class AuthPageConfig {

    public Drawable background;

    public String navTitle;

    public String logoImageName;

    int statusBarColor;

    boolean statusBarTransparent;

    boolean statusBarLight;

    boolean landscape;

    public int screenOrientation;

    public String authButtonText;

    public int navColor;

    public int titleTextColor;

    public boolean overlayAllowed;

    public boolean navHidden;

    public boolean hideNavBack;

    public int titleSize;

    public Drawable loadingDrawable;

    public int dialogWidth;

    public int dialogHeight;

    public int windowTopMargin;

    public int windowLeftMargin;

    public boolean fullScreen;

    public int windowBottomMargin;

    public int logoHeight;

    public int logoWidth;

    public int logoTopMargin;

    public int logoLeftMargin;

    public boolean dialogMode;

    public Drawable authButtonBackground;

    public int numberColor;

    public int numberSize;

    public int numberTopMargin;

    public boolean logoVisible;

    public int numberLeftMargin;

    public int sloganTopMargin;

    public int sloganLeftMargin;

    public int sloganColor;

    public int sloganSize;

    public int authButtonTopMargin;

    public int authButtonTextColor;

    public int authButtonWidth;

    public boolean authButtonEnabled;

    public int buttonsGap;

    public boolean numFieldHidden;

    public int maxWidth;

    public int navBackgroundColor;

    public int navTextColor;

    public int checkboxLeftMargin;

    public boolean logBtnToastHidden;

    public int checkboxTopMargin;

    public boolean sloganVisible;

    public int googleAuthTopMargin;

    public String carrierName;

    public boolean loadingVisible;

    public int googleAuthSize;

    public int checkboxGroupGap;

    public int checkboxWidth;

    public int checkboxHeight;

    public Drawable checkboxDrawable;

    public int privacyLinkColor;

    public int privacyTopMargin;

    int privacyLeftMargin;

    boolean clickAnimation;

    public Drawable closeDrawable;

    public Drawable pageBackground;

    public boolean authButtonHidden;

    boolean checkboxChecked;

    public boolean privacyCheckedDefault;

    public boolean checkboxVisible;

    public int privacyBottomMargin;

    public int privacyRightMargin;

    public boolean closeVisible;

    public int checkboxTopOffset;

    boolean keyboardAdjust;

    boolean backPressEnabled;

    String privacyTextPrefix;

    String privacySuffix;

    String identifierPrefix;

    String identifierSuffix;

    String brandText;

    public int textAlign;

    public String privacyNameOne;

    public String privacyNameTwo;

    public String privacyUrlOne;

    public String privacyUrlTwo;

    public String loginTitle;

    public String loginHint;

    public int textGravity;

    public int privacyTextSize;

    /**
     * A float, unlike the int numberSize, so a fractional size such as 14.5 is kept exactly. The
     * two fields are separate and nothing here keeps them in step.
     */
    public float numberTextSize;

    public float sloganTextSize;

    public int privacyTextColor;

    public int brandColor;

    public int brandSize;

    public int brandTopMargin;

    public int brandLeftMargin;

    public int privacyOffsetY;

    boolean hasCustomLayout;

    /**
     * Stores a Toast object beside its message text. Both are null until assigned, so a reader
     * must check for null before showing or using either.
     */
    public Toast toast;

    public String toastMessage;

    public boolean customFooterEnabled;

    public boolean wifiOnly;

    public int privacyVerticalSpacing;

    public int loginBottomMargin;

    public int closeTopMargin;

    public int closeLeftMargin;

    public float authButtonTextSize;

    /**
     * A View holds its Context, so keeping this config reachable also keeps that Context and the
     * view tree alive.
     */
    public View customFooterView;

    public View customHeaderView;

    public boolean gestureEnabled;

    public String agreementTitle;

    public String agreementHint;

    /**
     * Null by default, like every other reference field here, and only code in this package can
     * assign it.
     */
    String[] privacyNames;

    public int screenWidth;

    public int loginButtonRadius;

    public int navBackgroundAlpha;

    public boolean socialButtonsHidden;

    public int backLeft;

    public Drawable authButtonStateBackground;

    public int backTop;

    public int backRight;

    public int backBottom;

    public int dialogGravity;

    public boolean autoFinish;

    public ViewConfig popupHandler;

    /**
     * Starts null rather than empty, so the list must be created and assigned before anything is
     * added to it.
     */
    public ArrayList<ViewState> customViews;

    public ArrayList<CustomViewSetting> customViewSettings;
}
