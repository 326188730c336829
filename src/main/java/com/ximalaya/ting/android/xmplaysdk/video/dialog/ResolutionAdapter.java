/*
 * Feeds a ChooseResolutionDialog's resolution names into its ListView, reading the dialog's items,
 * context and selectedIndex on every call instead of keeping copies. Because of that, the dialog
 * must call notifyDataSetChanged after changing them. New rows are inflated through
 * LayoutInflaterAspect, with InflateItemViewAction calling back into inflateView, while recycled
 * rows are reused. Each row is a single TextView whose colour marks the selected index.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ResolutionAdapter extends BaseAdapter {
    /**
     * Static description of the three-argument inflate call, built once and reused for every row
     * this adapter inflates.
     */
    private static final JoinPoint.StaticPart inflateCall;
    final ChooseResolutionDialog dialog;

    static {
        AppMethodBeat.i(41194);
        Factory factory = new Factory("ChooseResolutionDialog.java", ResolutionAdapter.class);
        inflateCall = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 92);
        AppMethodBeat.o(41194);
    }

    ResolutionAdapter(ChooseResolutionDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        AppMethodBeat.i(41191);
        // A null list counts as empty, so the ListView asks for no rows before setItems has been
        // called.
        int count = this.dialog.items == null ? 0 : this.dialog.items.size();
        AppMethodBeat.o(41191);
        return count;
    }

    @Override
    public Object getItem(int position) {
        AppMethodBeat.i(41192);
        // Relies on items being set. With a null list, getCount returns 0, so the ListView itself
        // asks for no item.
        Object item = this.dialog.items.get(position);
        AppMethodBeat.o(41192);
        return item;
    }

    /**
     * Passing attachToRoot as false gives the row layout params from the parent without adding it,
     * so the ListView can add the row itself.
     */
    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot) {
        AppMethodBeat.i(41195);
        View view = inflater.inflate(layoutId, root, attachToRoot);
        AppMethodBeat.o(41195);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is replaced.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            AppMethodBeat.i(41193);
            TextView textView;
            // A row is inflated only when the ListView has none to recycle. The row layout's root
            // must be a TextView, because the result is cast to one.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.dialog.context);
                int layoutId = R.layout.video_choose_resolution_dialog_item;
                JoinPoint joinPoint = Factory.makeJP(inflateCall, this, inflater,
                        new Object[]{Integer.valueOf(layoutId), parent, Boolean.FALSE});
                LayoutInflaterAspect.getInstance();
                // InflateItemViewAction reads the inflater at 1, the layout id at 2, the parent at
                // 3 and attachToRoot at 4.
                Object[] args = {this, inflater, layoutId, parent, Boolean.FALSE, joinPoint};
                textView = (TextView) (View) LayoutInflaterAspect.aroundLayoutInflate(new InflateItemViewAction(args).linkClosureAndJoinPoint(4112));
            } else {
                textView = (TextView) convertView;
            }
            // Text and colour are set on every call, recycled rows included, so a reused row never
            // keeps another row's state.
            textView.setText((CharSequence) this.dialog.items.get(position));
            // Only the row at selectedIndex gets the highlight colour and every other row gets
            // white. An index outside the list highlights no row.
            if (position == this.dialog.selectedIndex) {
                textView.setTextColor(Color.parseColor("#f86442"));
            } else {
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
            AppMethodBeat.o(41193);
            return textView;
        } catch (Throwable throwable) {
            // Rethrows whatever the aspect throws, because getView cannot declare checked
            // exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
