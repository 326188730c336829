/*
 * Calls FireworkAgent.ensureContainer directly with a hand-built AspectJ join point for
 * FragmentActivity.onPause, without weaving. A container appears on the decor view only after a
 * PopFragment is added, and it starts hidden. A repeated call adds no second one.
 */
package com.ximalaya.ting.android.firework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.firework.base.PopFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pause hook the screens call: a pop fragment gets a hidden container on the window. */
@RunWith(RobolectricTestRunner.class)
public class FireworkAgentTest {
    /**
     * This is the static part of an execution join point for a public void onPause on
     * FragmentActivity. Factory.makeJP pairs it with the activity as both this and target.
     */
    private static final JoinPoint.StaticPart PAUSE;

    static {
        Factory factory = new Factory("FireworkAgentTest.java", FireworkAgentTest.class);
        PAUSE = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onPause", "androidx.fragment.app.FragmentActivity", "", "", "", "void"), 1);
    }

    private static View container(FragmentActivity activity) {
        // The lookup searches the whole decor view by resource id, so the container is found
        // wherever it was attached. It answers null when the container is absent.
        return ((ViewGroup) activity.getWindow().getDecorView()).findViewById(R.id.firework_container_id);
    }

    @Test
    public void pauseAddsHiddenContainerOnlyWhenPopFragmentIsShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The aspect's singleton is touched before the hook is invoked.
        FireworkAgent.aspectOf();
        FireworkAgent.ensureContainer(Factory.makeJP(PAUSE, activity, activity));
        assertNull(container(activity));

        // commitNow adds the fragment synchronously, so the next hook call already sees it under
        // the tag "pop_fragment".
        activity.getSupportFragmentManager().beginTransaction().add(new PopFragment(), "pop_fragment").commitNow();
        FireworkAgent.ensureContainer(Factory.makeJP(PAUSE, activity, activity));
        View container = container(activity);
        assertNotNull(container);
        assertEquals(View.GONE, container.getVisibility());

        // a second pause keeps the one container
        FireworkAgent.ensureContainer(Factory.makeJP(PAUSE, activity, activity));
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Direct children of the decor view are counted because findViewById returns only the
        // first match and would hide a duplicate.
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.firework_container_id) count++;
        }
        assertEquals(1, count);
    }
}
