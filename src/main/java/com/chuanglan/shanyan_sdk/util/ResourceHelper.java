/*
 * Resolves resources of the host app by name at runtime and inflates layouts found that way. It
 * uses the application context captured when the single shared instance is first built.
 * getInstance creates that instance lazily from the first context it receives and ignores the
 * contexts of later calls. inflateLayout, getId and getAnim all resolve names through
 * Resources.getIdentifier against that context's package. inflateLayout passes the inflation to
 * LayoutInflaterAspect.aroundLayoutInflate together with a join point that describes
 * LayoutInflater.inflate(int, ViewGroup).
 */
package com.chuanglan.shanyan_sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * description: ResourceHelper.java
 */
public class ResourceHelper {
    public Resources resources;
    public Context context = null;
    private LayoutInflater inflater;
    private static volatile ResourceHelper instance = null;
    private int fallbackId = 0;

    private ResourceHelper(Context context) {

        AppMethodBeat.i(38681);
        // With a null context the field stays null and the getResources call throws
        // NullPointerException. getInstance catches it and returns null.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.resources = this.context.getResources();
        this.inflater = LayoutInflater.from(this.context);
        AppMethodBeat.o(38681);

    }

    public static ResourceHelper getInstance(Context context) {
        AppMethodBeat.i(38682);
        // After the first successful build, the context argument is ignored and the existing
        // instance is returned.
        if (instance == null) {
            try {
                instance = new ResourceHelper(context);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.warn("ExceptionShanYanTask", "LCMResource()--Exception_e=" + e.toString());
            }
        }
        ResourceHelper resourceHelper = instance;
        AppMethodBeat.o(38682);
        return resourceHelper;
    }

    public final View inflateLayout(String layoutName) {
        AppMethodBeat.i(38683);
        if (this.resources == null) {
            AppMethodBeat.o(38683);
            return null;
        }
        // getIdentifier returns 0 when the package has no layout of that name. That case returns
        // null instead of inflating.
        int layoutResourceId = this.resources.getIdentifier(layoutName, "layout", this.context.getPackageName());
        if (this.inflater == null || layoutResourceId == 0) {
            AppMethodBeat.o(38683);
            return null;
        }
        LayoutInflaterAspect.getInstance();
        View inflateView;
        try {
            // The inflater, the layout id and a null root are wrapped with a join point and handed
            // to the aspect, which produces the inflated view.
            inflateView = (View) LayoutInflaterAspect.aroundLayoutInflate(new InflateViewTask(new Object[]{this, this.inflater, Integer.valueOf(layoutResourceId), (ViewGroup) null, Factory.makeJP(inflateJoinPoint, this, this.inflater, Integer.valueOf(layoutResourceId), null)}).linkClosureAndJoinPoint(4112));
        } catch (Throwable thrown) {
            // Rethrows whatever the aspect throws, including checked exceptions, without declaring
            // them. The throw keyword only satisfies the compiler, since sneakyThrow never returns
            // normally.
            throw sneakyThrow(thrown);
        }
        AppMethodBeat.o(38683);
        return inflateView;
    }

    public final int getId(String resourceName) {
        AppMethodBeat.i(38684);
        int id;
        // Without resources the method returns fallbackId. It starts at 0, which is also what
        // getIdentifier gives for an unknown name.
        if (this.resources != null) {
            id = this.resources.getIdentifier(resourceName, "id", this.context.getPackageName());
        } else {
            id = this.fallbackId;
        }
        AppMethodBeat.o(38684);
        return id;
    }

    public final int getAnim(String resourceName) {
        int identifier;

        AppMethodBeat.i(38685);
        try {
            if (this.resources != null) {
                // Unlike getId, getAnim also catches lookup exceptions, such as a null context,
                // and then returns fallbackId.
                identifier = this.resources.getIdentifier(resourceName, "anim", this.context.getPackageName());
            } else {
                identifier = this.fallbackId;
            }
            AppMethodBeat.o(38685);
            return identifier;
        } catch (Exception e) {
            e.printStackTrace();
            int i = this.fallbackId;
            AppMethodBeat.o(38685);
            return i;
        }
    }

    private static final JoinPoint.StaticPart inflateJoinPoint;

    static final View inflateView(LayoutInflater inflater, int layoutResourceId, ViewGroup root) {
        AppMethodBeat.i(38687);
        // A null root returns the view unattached, and the layout params of its root element are
        // not applied.
        View inflate = inflater.inflate(layoutResourceId, root);
        AppMethodBeat.o(38687);
        return inflate;
    }

    static {
        AppMethodBeat.i(38686);
        Factory factory = new Factory("<Unknown>", ResourceHelper.class);
        // Built once and reused for every inflateLayout call to describe a call to
        // LayoutInflater.inflate(int resource, ViewGroup root).
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 0);
        AppMethodBeat.o(38686);
    }

    // 不声明地重新抛出受检异常
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
