/*
 * Draws two icons stacked in one frame and cross-fades between them by a percentage. init adds a
 * full-size, centered low-layer ImageView and then a high-layer one on top, which stays hidden
 * until it gets an icon. It also reads optional icon and background drawables from XML attributes,
 * found by name through ResourceLookup. The fade percent, kept in 0..100 by
 * setCrossFadePercentage, becomes a high-layer alpha of percent*255/100 and a low-layer alpha of
 * 255 minus that. These alphas are applied to the low icon, the low background and the high icon.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class CrossFadeIcon extends FrameLayout {

    /**
     * Bottom layer: it is added to the frame first, so it draws beneath highLayerView, and it also
     * carries lowLayerBackground.
     */
    protected ImageView lowLayerView;
    protected ImageView highLayerView;
    protected Drawable lowLayerIcon;
    protected Drawable highLayerIcon;
    protected Drawable lowLayerBackground;
    /**
     * Fade position: 0 shows only the low layer and 100 only the high one; both alpha getters read
     * it.
     */
    protected int fadePercent = 0;

    /**
     * Stores the value as given, without clamping it or touching any drawable; alphas change only
     * at the next setCrossFadePercentage or icon setter, and getHighLayerAlpha clamps whatever is
     * stored.
     */
    public void setmFadePercent(int fadePercent) {
        this.fadePercent = fadePercent;
    }

    /**
     * Only AttributeSet constructors exist, so code that builds this view directly must pass one,
     * which may be null to skip attribute parsing.
     */
    public CrossFadeIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(32235);
        init(context, attrs);
        AppMethodBeat.o(32235);
    }

    public CrossFadeIcon(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        AppMethodBeat.i(32236);
        init(context, attrs);
        AppMethodBeat.o(32236);
    }

    private void init(final Context context, final AttributeSet attrs) {
        AppMethodBeat.i(32237);
        this.lowLayerView = new ImageView(context);
        this.lowLayerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        final FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        p1.gravity = Gravity.CENTER;
        this.lowLayerView.setLayoutParams(p1);
        this.addView(this.lowLayerView);
        this.highLayerView = new ImageView(context);
        this.highLayerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        final FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        p2.gravity = Gravity.CENTER;
        this.highLayerView.setLayoutParams(p2);
        this.addView(this.highLayerView);
        // Starts hidden; showHighLayer makes it visible once a high icon exists.
        this.highLayerView.setVisibility(View.GONE);
        // With no attributes, or in the layout editor's edit mode, no drawables are loaded and
        // both image views stay empty.
        if (attrs != null && !isInEditMode()) {
            // Attribute ids are looked up by name at runtime; -1 is the default for an attribute
            // that is not set, and the checks below skip it.
            final TypedArray ta = context.obtainStyledAttributes(attrs, ResourceLookup.getStyleableArray(getContext(), "CrossFadeIcon"));
            final int lowLayerIconResId = ta.getResourceId(ResourceLookup.getStyleableId(getContext(), "CrossFadeIcon_lowLayerIcon"), -1);
            final int highLayerIconResId = ta.getResourceId(ResourceLookup.getStyleableId(getContext(), "CrossFadeIcon_highLayerIcon"), -1);
            final int lowLayerIconBGResId = ta.getResourceId(ResourceLookup.getStyleableId(getContext(), "CrossFadeIcon_lowLayerBackground"), -1);
            if (lowLayerIconResId != -1) {
                // mutate() gives this drawable its own state, so later setAlpha calls do not
                // change other drawables loaded from the same resource.
                this.lowLayerIcon = context.getResources().getDrawable(lowLayerIconResId).mutate();
                this.lowLayerIcon.setAlpha(255);
                this.lowLayerView.setImageDrawable(this.lowLayerIcon);
            }
            if (highLayerIconResId != -1) {
                this.highLayerIcon = context.getResources().getDrawable(highLayerIconResId).mutate();
                // Shows the high layer at alpha 0, which matches the starting fadePercent of 0, so
                // the low icon is what appears first.
                showHighLayer(0);
                this.highLayerView.setImageDrawable(this.highLayerIcon);
            }
            if (lowLayerIconBGResId != -1) {
                this.lowLayerBackground = context.getResources().getDrawable(lowLayerIconBGResId).mutate();
                this.lowLayerBackground.setAlpha(255);
                this.lowLayerView.setBackgroundDrawable(this.lowLayerBackground);
            }
            // The TypedArray must be recycled after all reads and must not be used afterwards.
            ta.recycle();
        }
        AppMethodBeat.o(32237);
    }

    public void setCrossFadePercentage(final int percentage) {
        AppMethodBeat.i(32238);
        // Clamped, e.g. 150 becomes 100 and -5 becomes 0; with 40, the high alpha is
        // (int)(0.4*255)=102 and the low alpha is 153.
        this.fadePercent = Math.max(0, Math.min(percentage, 100));
        final int alpha = getLowLayerAlpha();
        if (this.lowLayerIcon != null) {
            this.lowLayerIcon.setAlpha(alpha);
            // Setting the same drawable again and invalidating forces a redraw with the new alpha.
            this.lowLayerView.setImageDrawable(this.lowLayerIcon);
            this.lowLayerView.invalidate();
        }
        if (this.lowLayerBackground != null) {
            this.lowLayerBackground.setAlpha(alpha);
            this.lowLayerView.setBackgroundDrawable(this.lowLayerBackground);
        }
        // 255 - alpha equals getHighLayerAlpha, e.g. 255-153=102; this step is skipped when there
        // is no high icon, since showHighLayer dereferences it.
        if (highLayerIcon != null) {
            showHighLayer(255 - alpha);
        }
        AppMethodBeat.o(32238);
    }

    /**
     * Requires highLayerIcon to be non-null. Every call makes the high view visible and redraws
     * both layers, so the low layer is repainted under the new overlay.
     */
    private void showHighLayer(int alpha) {
        AppMethodBeat.i(32239);
        this.highLayerView.setVisibility(View.VISIBLE);
        this.highLayerIcon.setAlpha(alpha);
        this.highLayerView.setImageDrawable(highLayerIcon);
        this.highLayerView.invalidate();
        this.lowLayerView.invalidate();
        AppMethodBeat.o(32239);
    }

    public void setLowLayerIconResId(int lowLayerIconResId) {
        AppMethodBeat.i(32240);
        this.lowLayerIcon = getContext().getResources().getDrawable(lowLayerIconResId).mutate();
        // The new icon takes the current low-layer alpha, so swapping icons keeps the fade
        // position.
        this.lowLayerIcon.setAlpha(getLowLayerAlpha());
        this.lowLayerView.setImageDrawable(this.lowLayerIcon);
        this.lowLayerView.invalidate();
        AppMethodBeat.o(32240);
    }

    public void setLowLayerIconBackground(int lowLayerIconBackgroundResId) {
        AppMethodBeat.i(32241);
        this.lowLayerBackground = getContext().getResources().getDrawable(lowLayerIconBackgroundResId).mutate();
        // Unlike the icon, the new background starts fully opaque whatever the fade is; the next
        // setCrossFadePercentage brings it to the low-layer alpha.
        this.lowLayerBackground.setAlpha(255);
        this.lowLayerView.setBackgroundDrawable(this.lowLayerBackground);
        AppMethodBeat.o(32241);
    }

    public void setHighLayerIconResId(int highLayerIconResId) {
        AppMethodBeat.i(32242);
        this.highLayerIcon = getContext().getResources().getDrawable(highLayerIconResId).mutate();
        // Applies the current fade, so a high icon set at 100 percent appears fully opaque at
        // once.
        showHighLayer(getHighLayerAlpha());
        AppMethodBeat.o(32242);
    }

    private int getHighLayerAlpha() {
        AppMethodBeat.i(32243);
        // The clamp covers values stored unchecked by setmFadePercent: 200 gives 510, which is cut
        // to 255, and -10 gives (int)-25.5 = -25, which is raised to 0.
        int alpha = Math.max(0, Math.min((int) (this.fadePercent / 100f * 255), 255));
        AppMethodBeat.o(32243);
        return alpha;
    }

    protected int getLowLayerAlpha() {
        AppMethodBeat.i(32244);
        // The complement of the high alpha, so the two layers' alphas always add up to 255.
        int alpha = 255 - getHighLayerAlpha();
        AppMethodBeat.o(32244);
        return alpha;
    }

}
