/*
 * Base for ListView adapters that reuse item views through a holder kept in the view's tag and
 * send every item click through one handler. getView inflates a layout only when no recycled view
 * is given, routing that inflate through LayoutInflaterAspect via GetViewClosure, then binds the
 * current item. onClick hands an OnClickClosure to ViewClickAspect; that closure's run calls
 * dispatchClick, which reads the position and data tags and calls onItemClick. Subclasses supply
 * the layout, holder creation and binding, and must set those tags on every view that has this
 * adapter as its click listener.
 */
package com.ximalaya.ting.android.openplatform.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

/**
 * 完成view的复用，以及item点击事件的统一处理
 * <p>
 * item view已经复用，必须在getView里每次都重写viewHolder的内容
 * <p>
 * 点击时从view的tag（R.id.framework_view_holder_position、R.id.framework_view_holder_data）中读取position与数据
 */
public abstract class HolderAdapter<T> extends ListDataAdapter<T> implements View.OnClickListener {
    // AspectJ织入：inflate调用与onClick执行的连接点
    private static final JoinPoint.StaticPart INFLATE_STATIC_PART;
    private static final JoinPoint.StaticPart CLICK_STATIC_PART;

    static {
        Factory factory = new Factory("HolderAdapter.java", HolderAdapter.class);
        INFLATE_STATIC_PART = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 34);
        CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.openplatform.adapter.HolderAdapter",
                        "android.view.View", "view", "", "void"), 96);
    }

    public HolderAdapter(Context context, List<T> list) {
        super(context, list);
    }

    /**
     * Plain inflate that GetViewClosure.run calls; it is package-private static so the closure in
     * this package can reach it.
     */
    static final View inflateView(LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            // With no recycled view, inflate with attachToRoot false because the ListView adds the
            // returned row to the parent itself. The holder is then created once and kept in the
            // tag, so later reuse skips both steps.
            if (convertView == null) {
                LayoutInflater inflater = this.inflater;
                int layoutId = getLayoutId();
                JoinPoint joinPoint = Factory.makeJP(INFLATE_STATIC_PART, this, inflater,
                        new Object[]{Integer.valueOf(layoutId), parent, Boolean.FALSE});
                LayoutInflaterAspect.getInstance();
                // GetViewClosure.run reads this array by index, so the order here and there must
                // change together.
                Object[] state = {this, inflater, layoutId, parent, Boolean.FALSE, joinPoint};
                convertView = (View) LayoutInflaterAspect.aroundLayoutInflate(new GetViewClosure(state).linkClosureAndJoinPoint(4112));
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                // A recycled view must carry the holder set above; a view carrying any other tag
                // makes this cast fail.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Binding runs on both new and recycled views, so bindViewHolder must overwrite every
            // field it uses. With 5 items and position 5, nothing is bound: when
            // ConstantsOpenSdk.isDebug is set an exception names the list and the position,
            // otherwise the view comes back showing whatever it held before.
            if (position < getCount()) {
                bindViewHolder(viewHolder, (T) getItem(position), position);
            } else if (ConstantsOpenSdk.isDebug) {
                throw new RuntimeException(getClass().getName() + " error:getView listData:" + items + "position:" + position);
            }
            return convertView;
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the caught Throwable unchanged, checked ones included, and
            // never returns normally; the throw keyword only lets the catch block end the method.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * @param viewHolder ViewHolder
     * @param data       数据
     * @param position   listview的position
     */
    public abstract void bindViewHolder(ViewHolder viewHolder, T data, int position);

    public abstract ViewHolder createViewHolder(View convertView);

    /**
     * 传入当前item的view的布局文件即可
     *
     * @return item view layout
     */
    public abstract int getLayoutId();

    /**
     * Reached from OnClickClosure.run. PluginAgent gets the click join point first, then the tags
     * supply position and data. The position tag must hold an Integer, and data is whatever
     * bindViewHolder stored, null included.
     */
    static final void dispatchClick(HolderAdapter adapter, View view, JoinPoint joinPoint) {
        PluginAgent.aspectOf().onClick(joinPoint);
        //处理item的点击事件
        int position = (Integer) view.getTag(R.id.framework_view_holder_position);
        Object data = view.getTag(R.id.framework_view_holder_data);
        view.getTag(R.id.framework_view_holder);
        adapter.onItemClick(view, data, position);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_STATIC_PART, this, this, v);
            ViewClickAspect.getInstance();
            Object[] state = {this, v, joinPoint};
            // ViewClickAspect receives the closure; dispatchClick runs only when that closure is
            // run.
            ViewClickAspect.aroundClick(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 统一处理item的点击事件,在bindViewHolder时，可以给view设置tag为当前的position
     */
    public abstract void onItemClick(View view, T data, int position);

    // 不声明地重新抛出受检异常
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased, so the original Throwable itself is thrown, whether checked or
        // not.
        throw (E) thrown;
    }

    /**
     * Empty base type; subclasses add the view fields that they bind.
     */
    public static class ViewHolder {
    }
}
