/*
 * FrameLayout that lets the user drag its contents to the right to close the hosting Activity. It
 * holds a shadow view parked just past its left edge and a content container that callers fill
 * through getContentView. onInterceptTouchEvent claims a mostly horizontal rightward drag past the
 * touch slop. onTouchEvent then scrolls this view to a negative scrollX, and on release starts a
 * Scroller either back to 0 or out to minus the screen width. computeScroll runs that animation,
 * fades the shadow, and near a full-width offset finishes the Activity unless an
 * OnFinishListener's canFinish returns true.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SlideView extends FrameLayout {
    private boolean isSliding;//是否触发滑动
    /**
     * System touch slop in pixels; smaller moves never start a slide.
     */
    private int touchSlop;
    /**
     * onTouchEvent moves downX on each MOVE, so drag steps are measured from the previous event,
     * not from the first touch.
     */
    private float downX;
    private float downY;
    private boolean slideEnabled = true;//是否启用滑动事件，默认启用
    private Context context;
    private Scroller scroller;//手势
    private VelocityTracker velocityTracker;//速度追踪器
    private boolean touchActive;//是否拉动屏幕
    /**
     * Never cleared in the shown code, so the close logic runs at most once per view.
     */
    private boolean finishTriggered;//完成触发
    /**
     * Read from the Activity's display in init; stays 0 when the context is not an Activity.
     */
    private int screenWidth;//屏幕宽度
    /**
     * Set to this view in init, so scrolling it moves the shadow and the container together.
     */
    private View slideTarget;//滑动的目标
    private OnSlideListener onSlideListener;
    private OnFinishListener onFinishListener;
    private View shadowView;
    /**
     * contentView 为content容器，用于替换this，存放内容
     */
    private ViewGroup contentView;

    /**
     * backgroundColorRes is assigned before init because init uses it to colour the container; the
     * other constructors keep the field default.
     */
    public SlideView(Context context,int backgroundColorRes) {
        super(context);
        AppMethodBeat.i(40908);
        this.contentViewLayoutType = 0;
        this.backgroundColorRes = backgroundColorRes;
        init(context);
        AppMethodBeat.o(40908);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(40909);
        this.contentViewLayoutType = 0;
        init(context);
        AppMethodBeat.o(40909);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppMethodBeat.i(40910);
        this.contentViewLayoutType = 0;
        init(context);
        AppMethodBeat.o(40910);
    }

    private int backgroundColorRes = R.color.framework_color_ffffff_121212;
    /**
     * 是否允许在任意位置开始拉动，否则只允许从左边缘开始
     */
    private boolean fullSlideAble = true;
    private int contentViewLayoutType;
    /**
     * Builds the content container again as this type (1 RelativeLayout, 2 LinearLayout, else
     * FrameLayout), so it is set before getContentView() is filled.
     */
    public void setContentViewLayoutType(int contentViewLayoutType) {
        this.contentViewLayoutType = contentViewLayoutType;
        // Removes the shadow, the old container and anything added to it, so content must be added
        // after this call.
        removeAllViews();
        init(context);
    }

    public ViewGroup getContentView(){
        return this.contentView;
    }

    private void init(Context context) {
        AppMethodBeat.i(40911);
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        scroller = new Scroller(this.context);
        // This view's own background is cleared; the colour goes on the container instead.
        setBackgroundResource(0);
        if (context instanceof Activity) {
            // The slide math uses this field. The local screenWidth declared below shadows it and
            // only sizes the shadow.
            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        }

        shadowView = new View(context);
        shadowView.setBackgroundResource(R.drawable.framework_bg_shadow_left);
        // Falls back to 600dp for the shadow width when the helper reports no width.
        int screenWidth = DisplayUtil.getScreenWidth(context);
        if (screenWidth <= 0) {
            screenWidth = DisplayUtil.dp2px(context, 600);
        }
        LayoutParams lpShadow = new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT);
        // A negative left margin equal to its width puts the shadow just off the left edge, so it
        // shows only as the content scrolls right.
        lpShadow.setMargins(-screenWidth, 0, 0, 0);
        addView(shadowView, lpShadow);
        if(contentViewLayoutType == 1){
            contentView = new RelativeLayout(context);
        }else if(contentViewLayoutType == 2){
            contentView = new LinearLayout(context);
        }else{
            contentView = new FrameLayout(context);
        }
        // Being clickable, the container consumes ACTION_DOWN, so later MOVE events pass through
        // onInterceptTouchEvent, where a slide can be claimed.
        contentView.setClickable(true);
        contentView.setBackgroundColor(getResources().getColor(backgroundColorRes));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, lp);
        slideTarget = this;
        edgeThreshold = DisplayUtil.dp2px(this.context, 20);
        AppMethodBeat.o(40911);
    }

    private int edgeThreshold; //拉动的区域距离边界的最大值 ，超过这个值，则不触发拉动

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        AppMethodBeat.i(40912);
        if (!slideEnabled) {
            boolean result = super.onInterceptTouchEvent(event);
            AppMethodBeat.o(40912);
            return result;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts unclaimed from its down point.
                downX = x;
                downY = y;
                isSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:

                //不允许全屏拉动时，按下位置离左边缘太远则不拦截
                if (!fullSlideAble && downX > edgeThreshold) {
                    boolean result = super.onInterceptTouchEvent(event);
                    AppMethodBeat.o(40912);
                    return result;
                }

                float absX = Math.abs(x - downX);
                float absY = Math.abs(y - downY);
                //左滑不拦截， 右拉才拦截
                if (x - downX < 0 && absX > touchSlop) {//左滑
                    AppMethodBeat.o(40912);
                    return false;
                }

                // Claims only a mostly horizontal move past the slop. With slop 8, dx 12 and dy 5
                // claims the gesture, while dx 12 and dy 15 does not.
                if (absX > touchSlop && absX > absY) {
                    isSliding = true;
                    firstMove = true;
                }
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, and the child receives
        // ACTION_CANCEL.
        boolean result = isSliding ? isSliding : super.onInterceptTouchEvent(event);
        AppMethodBeat.o(40912);
        return result;
    }

    private boolean firstMove = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppMethodBeat.i(40913);
        // Obtained lazily on the first touch and kept for later gestures.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (firstMove) {
            firstMove = false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                // A new touch stops a running settle animation, so the finger takes over from the
                // current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                if (null != slideTarget) {
                    VelocityTracker velocity = velocityTracker;
                    // A unit of 100 gives velocity in pixels per 100 ms, so the ±50 thresholds
                    // equal 500 px/s.
                    velocity.computeCurrentVelocity(100);//要放在getXVelocity之前
                    float xVelocity = velocity.getXVelocity();
                    int scrollX = slideTarget.getScrollX();
                    int dx = 0;
                    // Checks run in order. Any overscroll past 0 springs back. Next, a fast
                    // rightward fling closes and a fast leftward fling springs back. Otherwise
                    // closing needs more than half the width. For example, with width 1080,
                    // scrollX -600 and a slow release: -600 < -540, so dx = -1080 + 600 = -480,
                    // ending at -1080.
                    if (scrollX > 0) {
                        //向左越界，在下面统一回弹
                    } else if (xVelocity > 50) {//速度大于50关闭
                        dx = -screenWidth - scrollX;
                    } else if (xVelocity < -50) {//速度小于-50，回弹
                        dx = -scrollX;
                    } else if (scrollX < -screenWidth / 2) {//超过一半，关闭
                        dx = -screenWidth - scrollX;
                    } else if (scrollX >= -screenWidth / 2) {//没有超過一半回弹
                        dx = -scrollX;
                    }
                    if (scrollX > 0) {
                        dx = -scrollX;
                    }
                    if (slideTarget != null) {
                        // Settles over 500 ms, and computeScroll advances the animation each
                        // frame.
                        scroller.startScroll(slideTarget.getScrollX(), slideTarget.getScrollY(), dx, slideTarget.getScrollY(), 500);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchActive = true;
                if (null != slideTarget) {

                    // dx is positive when the finger moves left, and moving downX makes each step
                    // incremental.
                    float dx = downX - x;
                    downX = x;

                    float sx = slideTarget.getScrollX();
                    sx += dx;

                    // The offset is capped at 0, so content never rests left of its home. For
                    // example, scrollX -30 with a 50 px leftward move gives sx 20, which is capped
                    // to 0. The -screenWidth floor applies only while moving right from an offset
                    // position.
                    if (sx > 0.0f) {
                        sx = 0.0f;
                    } else if (dx < 0.0f && slideTarget.getScrollX() < 0.0f) {//只向右拉动
                        if (sx > 0.0f) {
                            sx = 0.0f;
                        }
                        if (sx < -screenWidth) {
                            sx = -screenWidth;
                        }
                    }
                    slideTarget.scrollTo((int) sx, slideTarget.getScrollY());
                    updateShadowAlpha();
                }
                break;
        }
        AppMethodBeat.o(40913);
        return true;
    }

    @Override
    public void computeScroll() {
        AppMethodBeat.i(40914);
        if (slideTarget == null) {
            AppMethodBeat.o(40914);
            return;
        }
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = slideTarget.getScrollX();
                int oldY = slideTarget.getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();

                if (oldX != x || oldY != y) {
                    slideTarget.scrollTo(x, y);
                    updateShadowAlpha();

                    //拉动完成，交给外部listener处理或自动关闭页面
                    if (slideTarget.getScrollX() < -screenWidth + 10 && !finishTriggered) {
                        finishTriggered = true;
                        if (context != null) {
                            // If canFinish returns true, closing is left to the listener.
                            // Otherwise the target is hidden and the Activity is finished unless
                            // it is already finishing.
                            if (null == onFinishListener || !onFinishListener.canFinish()) {
                                if (null != slideTarget) {
                                    slideTarget.setVisibility(View.GONE);
                                }
                                if (context instanceof Activity) {
                                    if (!((Activity) context).isFinishing()) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }
                        }
                    }
                    if (slideTarget.getScrollX() < 0) {
                    }

                }
                // Keeps requesting frames until the Scroller reports it is done.
                postInvalidate();
                AppMethodBeat.o(40914);
                return;
            }

        } else {
            if (!touchActive) {
                //滑动结束，撤销阴影
                setBackgroundDrawable(null);
            }
        }
        AppMethodBeat.o(40914);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * 启用滑动
     *
     * @param slideEnabled
     */
    public void setSlide(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    /**
     * 禁用滑动
     *
     * @param forbidSlide
     */
    @Deprecated
    public void setForbidSlide(boolean forbidSlide) {
        this.slideEnabled = !forbidSlide;
    }

    /**
     * 设置滑动退场的监听
     *
     * @param onFinishListener
     */
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * slide的回调接口
     */
    public interface OnSlideListener {
    }

    public interface OnFinishListener {
        //如果设置了此返回true，则滑动退场完全由listener控制，否则进行自动退出。
        boolean canFinish();
    }


    /**
     * 更新shadow view的alpha属性
     */
    private void updateShadowAlpha() {
        AppMethodBeat.i(40915);
        if (shadowView == null) {
            AppMethodBeat.o(40915);
            return;
        }
        // Alpha runs from 1 at rest to 0 at a full-width offset. For example, width 1080 and
        // scrollX -270 gives 810/1080 = 0.75.
        shadowView.setAlpha((screenWidth * 1.0f + slideTarget.getScrollX()) / screenWidth);
        AppMethodBeat.o(40915);
    }

    /**
     * Applies to the container that holds the content, not to this view.
     */
    public void setContentViewBackgroundResource(int resid) {
        AppMethodBeat.i(40916);
        if (contentView != null) {
            contentView.setBackgroundResource(resid);
        }
        AppMethodBeat.o(40916);
    }

    /**
     * false limits sliding to gestures whose down point is within edgeThreshold (20dp) of the left
     * edge, as checked in onInterceptTouchEvent.
     */
    public void setFullSlideAble(boolean fullSlideAble) {
        this.fullSlideAble = fullSlideAble;
    }

}
