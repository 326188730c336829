/*
 * Offers screens three ways to hand over trace data: a tag set on the view by bindData, an
 * IDataProvider that is asked for its data only when an event is built, and DataWrap, which pairs
 * a list item with its index. None of them keeps any state beyond the view's tag.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

/**
 * How screens hand data to the tracer: data bound to a view, data providers, and list items
 * wrapped with their index.
 */
public final class AutoTraceHelper {

    /** Supplies the data of a page or view when the event is built, which may be later than the bind. */
    public interface IDataProvider {
        Object getData();

        Object getModule();
    }

    /** A list item's data together with its position in the list. */
    public static class DataWrap {
        private final int index;
        private final Object data;

        /**
         * A DataWrap cannot change once built, and the index is kept as given with no range check.
         */
        public DataWrap(int index, Object data) {
            this.index = index;
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public Object getData() {
            return data;
        }
    }

    /** Binds data to a view; config expressions of the view's events ("datas.x") read it. */
    public static void bindData(View view, Object data) {
        // A null view is ignored, while null data is stored as the tag and replaces any earlier
        // binding.
        if (view != null) {
            view.setTag(R.id.trace_id_key_bind_trace_data, data);
        }
    }
}
