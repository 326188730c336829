/*
 * Robolectric tests of two AspectJ around advices, called directly with hand-built join points and
 * closures. ViewClickAspect runs the click body only when every entry in ClickInterceptors agrees.
 * LayoutInflaterAspect inflates the view, tags it with its layout id and reports the inflate to
 * InflateMonitor listeners.
 */
package com.ximalaya.commonaspectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Join points built the way the woven call sites (OkClickListener, DialogBuilder...) build them. */
@RunWith(RobolectricTestRunner.class)
public class AspectsTest {
    /**
     * Factory builds the static join point parts; each method signature gives the modifiers, name,
     * declaring type, parameter types and names, exceptions and return type.
     */
    private static final Factory FACTORY = new Factory("AspectsTest.java", AspectsTest.class);
    private static final JoinPoint.StaticPart CLICK = FACTORY.makeSJP("method-execution",
            FACTORY.makeMethodSig("1", "onClick", "com.ximalaya.commonaspectj.AspectsTest", "android.view.View", "v", "", "void"), 40);
    private static final JoinPoint.StaticPart INFLATE = FACTORY.makeSJP("method-call",
            FACTORY.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 50);

    /**
     * Views whose click body actually ran; the closure adds to it, so its size tells whether the
     * advice proceeded.
     */
    private final List<View> clicked = new ArrayList<>();

    @After
    public void tearDown() {
        // The interceptor list is static, so it is emptied to keep one test's interceptors out of
        // the others.
        ClickInterceptors.interceptors.clear();
    }

    private void click(View v) throws Throwable {
        JoinPoint joinPoint = Factory.makeJP(CLICK, this, this, v);
        ViewClickAspect.getInstance();
        // The closure state is this, the clicked view and finally the join point; run reads the
        // view back from state[1].
        ViewClickAspect.aroundClick(new AroundClosure(new Object[] {this, v, joinPoint}) {
            @Override
            public Object run(Object[] args) {
                clicked.add((View) this.state[1]);
                return null;
            }
        }.linkClosureAndJoinPoint(69648));
    }

    @Test
    public void clicksProceedUnlessAnInterceptorRefuses() throws Throwable {
        View v = new View(RuntimeEnvironment.getApplication());
        click(v);
        assertEquals(1, clicked.size());
        assertSame(v, clicked.get(0));

        final int[] asked = {0};
        // Allows the click and counts how often it is asked; it always returns true because the
        // count is at least 1.
        ClickInterceptors.interceptors.add(() -> ++asked[0] > 0);
        ClickInterceptors.interceptors.add(() -> false);
        click(v);
        // The second interceptor refused, so the body did not run a second time, and the first
        // interceptor was asked exactly once.
        assertEquals(1, clicked.size());
        assertEquals(1, asked[0]);
    }

    @Test
    public void inflatedViewsAreTaggedWithTheirLayoutAndReported() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = android.R.layout.simple_list_item_1;
        final List<Integer> reported = new ArrayList<>();
        InflateMonitor.InflateListener listener = (view, id, cost) -> reported.add(id);
        InflateMonitor.addListener(listener);
        try {
            JoinPoint joinPoint = Factory.makeJP(INFLATE, this, inflater, Integer.valueOf(layoutId), null);
            LayoutInflaterAspect.getInstance();
            // state holds this, the inflater, the layout id, the null root and the join point; run
            // performs the real inflate from them.
            View view = (View) LayoutInflaterAspect.aroundLayoutInflate(new AroundClosure(new Object[] {this, inflater, layoutId, null, joinPoint}) {
                @Override
                public Object run(Object[] args) {
                    return ((LayoutInflater) this.state[1]).inflate(Conversions.intValue(this.state[2]), (ViewGroup) this.state[3]);
                }
            }.linkClosureAndJoinPoint(4112));

            assertEquals(layoutId, view.getTag(R.id.common_key_mark_inflate_layout_name));
            assertEquals(List.of(layoutId), reported);
        } finally {
            // InflateMonitor keeps its listeners statically, so this one is removed even when an
            // assertion fails.
            InflateMonitor.removeListener(listener);
        }
    }
}
