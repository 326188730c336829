/*
 * Acts as an aspect singleton whose methods receive AspectJ join points from woven hooks around
 * activity and fragment calls, keeping a popup container view in step with a PopFragment tagged
 * "pop_fragment". ensureContainer adds a hidden full-screen FrameLayout with id
 * firework_container_id to an activity's root view once that fragment exists.
 * hideFragmentContainer sets that frame GONE when the fragment is hidden and FireworkApi's
 * popupGuard allows it. onActivityResumed asks FireworkApi to hide the container, skipping repeat
 * resumes of the same activity within 500 ms, and a static lifecycle observer removes the tagged
 * fragment when its FragmentActivity is destroyed.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import com.ximalaya.ting.android.firework.base.PopFragment;
import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

import java.util.List;

public final class FireworkAgent {

    /**
     * Null only if the constructor threw during class initialization; getInstance then reports the
     * stored cause.
     */
    public static final FireworkAgent INSTANCE;
    /**
     * Cause kept from the failed construction so getInstance can attach it to the exception it
     * throws.
     */
    private static Throwable initError;
    private static LifecycleEventObserver activityDestroyObserver;

    /**
     * Hash of the last activity that passed the resume check; 0 means none yet, so the first
     * resume is never skipped.
     */
    private int lastActivityHash = 0;
    private long lastActivityTime = 0;

    /**
     * Never returns null: a failed static initialization surfaces as NoAspectBoundException
     * carrying the original error, on every call.
     */
    public static FireworkAgent getInstance() {
        AppMethodBeat.i(6045);
        if (INSTANCE == null) {
            NoAspectBoundException exception = new NoAspectBoundException("com.ximalaya.ting.android.firework.FireworkAgent",initError);
            AppMethodBeat.o(6045);
            throw exception;
        }
        AppMethodBeat.o(6045);
        return INSTANCE;
    }

    /** The aspect accessor the woven hooks call; same instance as getInstance(). */
    public static FireworkAgent aspectOf() {
        return getInstance();
    }

    static {
        AppMethodBeat.i(6044);
        // removes the pop fragment once its activity is destroyed
        activityDestroyObserver = new LifecycleEventObserver() {
            @Override
            public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                AppMethodBeat.i(6004);
                // Any event other than ON_DESTROY, or an owner that is not a FragmentActivity, is
                // ignored.
                if (event != Lifecycle.Event.ON_DESTROY) {
                    AppMethodBeat.o(6004);
                    return;
                }
                if (!(owner instanceof FragmentActivity)) {
                    AppMethodBeat.o(6004);
                    return;
                }
                FragmentActivity activity = (FragmentActivity) owner;
                try {
                    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                    if (fragments == null || fragments.size() == 0) {
                        AppMethodBeat.o(6004);
                        return;
                    }
                    boolean hasPopFragment = false;
                    // All matching fragments go into one transaction, committed only if at least
                    // one matched; commitAllowingStateLoss is used because a destroyed activity
                    // may already have saved its state, where a plain commit would throw.
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    for (Fragment frag : fragments) {
                        if (frag instanceof PopFragment && "pop_fragment".equals(frag.getTag())) {
                            hasPopFragment = true;
                            transaction.remove(frag);
                        }
                    }
                    if (hasPopFragment) {
                        transaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    // Exceptions from the fragment manager are swallowed so destroy handling does
                    // not propagate them.
                    AppMethodBeat.o(6004);
                    return;
                }
                AppMethodBeat.o(6004);
            }
        };
        // Construction is guarded so an error leaves INSTANCE null and is recorded, instead of
        // failing initialization of the class itself.
        FireworkAgent instance = null;
        try {
            instance = new FireworkAgent();
        } catch (Throwable throwable) {
            initError = throwable;
        }
        INSTANCE = instance;
        AppMethodBeat.o(6044);
    }

    public final void onActivityResumed(JoinPoint joinPoint) {
        AppMethodBeat.i(6041);
        if (!(joinPoint.getThis() instanceof Activity)) {
            AppMethodBeat.o(6041);
            return;
        }

        // Example: the same activity resumes at server time 1000 and again at 1400; 1400 - 1000 =
        // 400 <= 500, so the second call returns without hiding or updating the stored time, while
        // a resume at 1600 proceeds.
        if (lastActivityHash != 0
                && joinPoint.getThis().hashCode() == lastActivityHash
                && ServerTime.getServerTime() - lastActivityTime <= 500) {

            AppMethodBeat.o(6041);
            return;
        }

        // Recorded before hiding so the next resume is compared against this one.
        lastActivityHash = joinPoint.getThis().hashCode();
        lastActivityTime = ServerTime.getServerTime();

        FireworkApi.getInstance().hideFireworkContainer((Activity) joinPoint.getThis());

        AppMethodBeat.o(6041);
    }

    /**
     * Only acts on a FragmentActivity target that already holds a PopFragment tagged
     * "pop_fragment"; without that fragment no container is created.
     */
    public static void ensureContainer(JoinPoint joinPoint) {
        AppMethodBeat.i(6042);
        if (!(joinPoint.getTarget() instanceof Activity)) {
            AppMethodBeat.o(6042);
            return;
        }

        Activity curActivity = (Activity) joinPoint.getTarget();

        if (curActivity == null) {
            AppMethodBeat.o(6042);
            return;
        }

        if (!(curActivity instanceof FragmentActivity)) {
            AppMethodBeat.o(6042);
            return;
        }

        FragmentManager fm = ((FragmentActivity) curActivity).getSupportFragmentManager();

        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            Fragment fragment = null;
            if (fragments != null && fragments.size() > 0) {
                for (Fragment frag : fragments) {
                    if (frag instanceof PopFragment && "pop_fragment".equals(frag.getTag())) {
                        fragment = frag;
                        break;
                    }
                }
            }

            if (fragment == null) {
                AppMethodBeat.o(6042);
                return;
            }

            ViewGroup contentView = FireworkUtils.getRootView(curActivity);

            // No root view means there is nowhere to attach the container, so the call ends.
            if (contentView == null) {
                AppMethodBeat.o(6042);
                return;
            }

            // The id lookup means repeated calls add at most one container, created GONE so it
            // stays invisible until other code shows it.
            if (contentView.findViewById(R.id.firework_container_id) == null) {
                FrameLayout container = new FrameLayout(curActivity);
                container.setId(R.id.firework_container_id);
                contentView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.setVisibility(View.GONE);
            }
        }
        AppMethodBeat.o(6042);
    }

    //当碎片隐藏的时候，我只需要隐藏我的那个FrameLayout
    public static void hideFragmentContainer(JoinPoint joinPoint) {
        // Returns early unless FireworkApi's popupGuard exists and is enabled, and the join point
        // target is a FragmentManager.
        AppMethodBeat.i(6043);
        FireworkApi api = FireworkApi.getInstance();
        if (api.popupGuard == null || !api.popupGuard.isEnabled()) {
            AppMethodBeat.o(6043);
            return;
        }

        if (!(joinPoint.getTarget() instanceof FragmentManager)) {
            AppMethodBeat.o(6043);
            return;
        }
        Fragment fragment = null;
        List<Fragment> fragments = ((FragmentManager) joinPoint.getTarget()).getFragments();
        if (fragments == null || fragments.size() == 0) {
            AppMethodBeat.o(6043);
            return;
        }

        // Only the first PopFragment tagged "pop_fragment" is considered.
        for (Fragment frag : fragments) {
            if (frag instanceof PopFragment && "pop_fragment".equals(frag.getTag())) {
                fragment = frag;
                break;
            }
        }

        if (fragment == null) {
            AppMethodBeat.o(6043);
            return;
        }
        // A visible fragment leaves the container alone; only the hidden state goes on to the
        // check below.
        if (!fragment.isHidden()) {
            AppMethodBeat.o(6043);
            return;
        }

        FireworkApi api2 = FireworkApi.getInstance();
        // The guard is re-checked for null before shouldHideContainer. The frame is hidden only
        // when the fragment's view sits directly inside the container, recognised by its id.
        if ((api2.popupGuard != null && api2.popupGuard.shouldHideContainer())
                && fragment.getView() != null
                && fragment.getView().getParent() instanceof View) {
            View contentView = (View) fragment.getView().getParent();
            if (contentView.getId() == R.id.firework_container_id) {
                contentView.setVisibility(View.GONE);
            }
        }

        AppMethodBeat.o(6043);
    }
}
