/*
 * One State class, parameterised by a kind constant, implements every controller state. Each
 * factory method just creates a new State of the matching kind and ignores its context and extra
 * arguments. Only share, buy and buy-vip also attach the given listener. The kind decides which
 * ControllerViewHolder views are shown, and whether the controller may auto-hide, react to
 * gestures, show once, or move to the normal or hint state. It also decides how buffering and hint
 * events are handled. Normal, loading and hint count as playing.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.video.R;

/**
 * The controller's own states, handed out by VideoController.initStateFactory: normal (bars
 * shown), loading, error and no network (error view with retry), mobile-network prompt, the hint
 * states, share, buy, buy-vip and restart. Buy and buy-vip states keep the controller until the
 * app leaves them.
 */
public class DefaultControllerStateFactory implements IControllerStateFactory {
    /**
     * Kinds of State; only their distinctness matters, as the code compares them for equality and
     * never by order.
     */
    static final int NORMAL = 0, LOADING = 1, ERROR = 2, NO_NETWORK = 3, MOBILE = 4, HINT = 5, SHARE = 6,
            BUY = 7, BUY_VIP = 8, RESTART = 9;

    static final class State implements IControllerState {
        final int kind;
        private IStateEventListener listener;

        State(int kind) {
            this.kind = kind;
        }

        /**
         * The kinds in which the playback UI is active. The can-methods and the top and bottom bar
         * visibility all follow this test.
         */
        private boolean playing() {
            return kind == NORMAL || kind == LOADING || kind == HINT;
        }

        @Override
        public void updateViewVisibility(ControllerViewHolder holder, FrameLayout container) {
            boolean error = kind == ERROR || kind == NO_NETWORK || kind == MOBILE;
            // The error view is inflated from its stub the first time an error-like kind (error,
            // no network, mobile) is shown, and is reused after that. Retry clicks are wired to
            // the container only if it implements View.OnClickListener.
            if (error && holder.errorView == null && holder.stubError != null) {
                holder.errorView = holder.stubError.inflate();
                View retry = holder.errorView.findViewById(R.id.video_retry);
                if (retry != null && container instanceof View.OnClickListener) {
                    retry.setOnClickListener((View.OnClickListener) container);
                }
            }
            setVisible(holder.errorView, error);
            setVisible(holder.loading, kind == LOADING);
            // Restart keeps the top bar but not the bottom one. The mask covers every non-playing
            // kind. For example, LOADING shows the loading view and both bars and hides the mask
            // and error view.
            setVisible(holder.topBar, playing() || kind == RESTART);
            setVisible(holder.bottomBar, playing());
            setVisible(holder.mask, !playing());
        }

        /**
         * Views missing from the holder are skipped.
         */
        private static void setVisible(View view, boolean visible) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean canScheduleHide() {
            return playing();
        }

        @Override
        public boolean canResponseToGesture() {
            return playing();
        }

        @Override
        public boolean canShowOnce() {
            return playing();
        }

        @Override
        public boolean canGoToNormalState() {
            // Only the buy kinds refuse, so the controller stays in them until the app itself
            // moves it on.
            return kind != BUY && kind != BUY_VIP;
        }

        @Override
        public boolean canGoToHintState() {
            return playing();
        }

        @Override
        public void hideProgressBar() {
        }

        @Override
        public void showWithProgressBar() {
        }

        @Override
        public boolean onEvent(int event, IControllerStateContext context) {
            // Returns whether the event was consumed. Loading goes to normal on buffering end, and
            // hint goes to normal when its hint is gone, passing back goToNormalState's answer.
            // Normal goes to loading on buffering start, always consumed. Every other pair returns
            // false and is left to the caller.
            if ((kind == LOADING && event == TRIGGER_EVENT_BUFFERING_END)
                    || (kind == HINT && event == TRIGGER_EVENT_RESOLUTION_CHANGED_HINT_GONE)) {
                return context.goToNormalState(false);
            }
            if (kind == NORMAL && event == TRIGGER_EVENT_BUFFERING_START) {
                context.goToLoadingState();
                return true;
            }
            return false;
        }

        @Override
        public void setStateEventListener(IStateEventListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Every call builds a fresh State; states are never cached or shared.
     */
    private static State state(int kind) {
        return new State(kind);
    }

    private static State state(int kind, IStateEventListener listener) {
        State s = new State(kind);
        s.setStateEventListener(listener);
        return s;
    }

    @Override
    public IControllerState getLoadingState(IControllerStateContext c) {
        return state(LOADING);
    }

    @Override
    public IControllerState getErrorState(IControllerStateContext c) {
        return state(ERROR);
    }

    @Override
    public IControllerState getNoNetworkState(IControllerStateContext c) {
        return state(NO_NETWORK);
    }

    @Override
    public IControllerState getUseMobileNetworkState(IControllerStateContext c, Context context, long[] avaliableBlocktime) {
        return state(MOBILE);
    }

    @Override
    public IControllerState getSyncSoundHintState(IControllerStateContext c, int secondLeft, boolean isSmooth) {
        return state(HINT);
    }

    @Override
    public IControllerState getSyncSoundHintWithoutHintState(IControllerStateContext c, int secondLeft) {
        return state(HINT);
    }

    @Override
    public IControllerState getSmoothResolutionState(IControllerStateContext c) {
        return state(HINT);
    }

    @Override
    public IControllerState getSmoothResolutionWithoutHintState(IControllerStateContext c) {
        return state(HINT);
    }

    @Override
    public IControllerState getResolutionChangedStated(IControllerStateContext c, String text) {
        return state(HINT);
    }

    @Override
    public IControllerState getNextHintState(IControllerStateContext c, String text) {
        return state(HINT);
    }

    @Override
    public IControllerState getNextHintStateWithoutHintState(IControllerStateContext c, String text) {
        return state(HINT);
    }

    @Override
    public IControllerState getChangingResolutionState(IControllerStateContext c, String text) {
        return state(HINT);
    }

    @Override
    public IControllerState getChangingResolutionWithoutHintState(IControllerStateContext c, String text) {
        return state(HINT);
    }

    @Override
    public IControllerState getNormalState(IControllerStateContext c) {
        return state(NORMAL);
    }

    @Override
    public IControllerState getPortraitShareState(IControllerStateContext c, IStateEventListener listener) {
        return state(SHARE, listener);
    }

    @Override
    public IControllerState getBuyState(IControllerStateContext c, IStateEventListener listener) {
        return state(BUY, listener);
    }

    @Override
    public IControllerState getBuyVipState(IControllerStateContext c, IStateEventListener listener) {
        return state(BUY_VIP, listener);
    }

    @Override
    public IControllerState getRestartState(IControllerStateContext c) {
        return state(RESTART);
    }
}
