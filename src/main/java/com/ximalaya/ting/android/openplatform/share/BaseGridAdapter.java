/*
 * Fills a grid of share channels, where each cell shows a share type's icon and title from the
 * list given to the constructor. A tap on the icon is passed to the outer listener together with
 * that same list. Holders are built from one fixed item layout. Binding swaps in landscape icons
 * for a few channel keys when the adapter's context is an activity in landscape.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.a.HolderAdapter;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.openplatform.view.image.TouchableImageView;
import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public final class BaseGridAdapter extends HolderAdapter {

    /**
     * Read only when a holder is built, so changing it affects holders made later, not ones that
     * already exist. When true, the icon is resized to a 44 dp square.
     */
    private boolean compactIcons = false;

    /**
     * The same list handed to the superclass. Every element must be an AbstractShareType because
     * binding and clicks cast to it. The whole list is passed to the click listener.
     */
    private List<AbstractShareType> shareTypes;

    public BaseGridAdapter(Context context, List shareTypes) {
        super(context, shareTypes);
        this.shareTypes = shareTypes;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.host_item_panel_share_grid;
    }

    @Override
    public final ViewHolder createViewHolder(View convertView) {
        AppMethodBeat.i(40556);
        ShareItemViewHolder shareHolder = new ShareItemViewHolder(convertView);
        AppMethodBeat.o(40556);
        return shareHolder;
    }

    @Override
    public final void bindViewHolder(ViewHolder convertView, Object obj, int position) {
        AppMethodBeat.i(40557);
        AbstractShareType shareType = (AbstractShareType) obj;
        ShareItemViewHolder shareHolder = (ShareItemViewHolder) convertView;
        shareHolder.iconView.setImageResource(shareType.getIconResId());
        // The default icon set just above is replaced only for the keys "qq", "qzone", "tSina",
        // "weixinGroup" and "weixin". Any other key keeps its default icon, and a context that is
        // not an activity never gets a landscape icon.
        if (context instanceof Activity && DeviceUtil.isLandscape((Activity) context)) {
            if (shareType.getEnName().equals("qq")) {
                shareHolder.iconView.setImageResource(R.drawable.share_sv_main_share_qq_friend_land);
            } else if (shareType.getEnName().equals("qzone")) {
                shareHolder.iconView.setImageResource(R.drawable.share_sv_main_share_qq_zone_land);
            } else if (shareType.getEnName().equals("tSina")) {
                shareHolder.iconView.setImageResource(R.drawable.share_sv_main_share_weibo_land);
            } else if (shareType.getEnName().equals("weixinGroup")) {
                shareHolder.iconView.setImageResource(R.drawable.share_sv_main_share_weixin_circle_land);
            } else if (shareType.getEnName().equals("weixin")) {
                shareHolder.iconView.setImageResource(R.drawable.share_sv_main_share_weixin_land);
            }
        }
        shareHolder.titleView.setText(shareType.getTitle());
        View iconView = shareHolder.iconView;
        if (iconView != null) {
            // The adapter itself handles the click. The three tags store the position, the share
            // type and the holder on the icon view for that click.
            iconView.setOnClickListener(this);
            iconView.setTag(R.id.framework_view_holder_position, position);
            iconView.setTag(R.id.framework_view_holder_data, shareType);
            iconView.setTag(R.id.framework_view_holder, convertView);
            AutoTraceHelper.bindData(iconView, shareType);
        }
        AutoTraceHelper.bindData(shareHolder.iconView, shareType);
        AppMethodBeat.o(40557);
    }

    final class ShareItemViewHolder extends ViewHolder {
        final TextView titleView;
        final TouchableImageView iconView;

        /**
         * Looks up both views in the inflated item layout. The icon resize reads the outer
         * adapter's compactIcons at this moment, not later.
         */
        public ShareItemViewHolder(View convertView) {
            AppMethodBeat.i(40793);
            this.titleView = (TextView) convertView.findViewById(R.id.main_group_share_title);
            this.iconView = (TouchableImageView) convertView.findViewById(R.id.main_group_share_img);
            if (compactIcons) {
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                params.width = DisplayUtil.dp2px(iconView.getContext(), 44f);
                params.height = DisplayUtil.dp2px(iconView.getContext(), 44f);
                iconView.setLayoutParams(params);
            }
            AppMethodBeat.o(40793);
        }
    }

    /**
     * Package-visible and assigned from outside. While it is null, taps on an icon do nothing.
     */
    OnShareItemClickListener listener;

    @Override
    public final void onItemClick(View view, Object data, int position) {
        AppMethodBeat.i(40558);
        AbstractShareType shareType = (AbstractShareType) data;
        if (this.listener != null) {
            this.listener.onItemClick(view, shareType, position, shareTypes);
        }
        AppMethodBeat.o(40558);
    }

    public interface OnShareItemClickListener {
        void onItemClick(View view, AbstractShareType shareType, int position, List<AbstractShareType> shareTypes);
    }
}
