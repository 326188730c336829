/*
 * Feeds activity and fragment lifecycles into one LeakWatcher, calling watch on creation and
 * markDestroyed on destruction. A FragmentActivity gets the shared androidx callback set
 * registered on its support fragment manager, while other activities on API 26 and up get the
 * platform fragment callbacks through a FragmentRefWatcher that is built lazily and then reused.
 * Destruction first removes the fragment registration, then marks the activity destroyed. stop
 * unregisters lifecycleCallbacks from application and does nothing while that field is null.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.mm.watcher.LeakWatcher;

/**
 * 专门用来响应activity和fragment的生命周期数据结构。
 * 按照不同的Android版本，切换不同的注入策略。
 */
final class ActivityLifecycleWatcher {

    /**
     * The single LeakWatcher shared by the activity callbacks, the androidx fragment callbacks and
     * the FragmentRefWatcher.
     */
    LeakWatcher refWatcher;
    /**
     * Never assigned in this class; stop returns early while it is null.
     */
    Application application;

    /**
     * 监听Activity的生命周期，并为其注册fragment的生命周期监听
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            // The activity is handed to the watcher before any of its fragments can be reported.
            refWatcher.watch(activity);

            // 注册fragment
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(supportFragmentCallbacks, true);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One FragmentRefWatcher is created on the first such activity and reused for
                // every later one, because it holds a single callbacks object.
                if(null == fragmentWatcher) {
                    fragmentWatcher = new FragmentRefWatcher(refWatcher);
                }
                fragmentWatcher.watch(activity);
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            // The same branch choice as in onActivityCreated, so the manager that got the
            // callbacks is the one that loses them.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .unregisterFragmentLifecycleCallbacks(supportFragmentCallbacks);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fragmentWatcher != null){
                fragmentWatcher.stopWatching(activity);
            }
            // Marking happens after the fragment callbacks are removed, so no fragment events for
            // this activity reach the watcher afterwards.
            refWatcher.markDestroyed(activity);
        }
    };

    /**
     * Stays null until a non-FragmentActivity is created on API 26 or later, which is why the
     * destroy path checks it for null.
     */
    FragmentRefWatcher fragmentWatcher;

    /**
     * One instance serves every FragmentActivity, so unregistering this same object in
     * onActivityDestroyed removes exactly what was registered; true makes child fragments report
     * too.
     */
    androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks supportFragmentCallbacks = new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {

        @Override
        public final void onFragmentCreated(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment fragment, Bundle savedInstanceState) {
            // 监听androidx.fragment里面的生命周期回调。
            refWatcher.watch(fragment);
        }

        @Override
        public final void onFragmentDestroyed(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment fragment) {
            refWatcher.markDestroyed(fragment);
        }
    };


    ActivityLifecycleWatcher(LeakWatcher refWatcher) {
        this.refWatcher = refWatcher;
    }

    final void stop() {
        if(application == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    static final class FragmentRefWatcher {
        LeakWatcher refWatcher;

        FragmentRefWatcher(LeakWatcher refWatcher) {
            this.refWatcher = refWatcher;
        }

        FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentCreated(FragmentManager manager, android.app.Fragment fragment, Bundle bundle) {
                refWatcher.watch(fragment);
            }

            @Override
            public final void onFragmentDestroyed(FragmentManager manager, android.app.Fragment fragment) {
                refWatcher.markDestroyed(fragment);
            }
        };

        final void watch(Activity activity) {
            // true also reports nested child fragments, mirroring the androidx registration.
            activity.getFragmentManager().registerFragmentLifecycleCallbacks(callbacks, true);
        }

        final void stopWatching(Activity activity) {
            activity.getFragmentManager().unregisterFragmentLifecycleCallbacks(callbacks);
        }
    }
}
