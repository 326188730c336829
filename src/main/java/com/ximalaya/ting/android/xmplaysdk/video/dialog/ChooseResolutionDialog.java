/*
 * Presents a full-window popup that lists resolution names, highlights the entry at selectedIndex,
 * and closes after a tap on a row or on the area outside the panel. ResolutionAdapter draws the
 * list by reading items, context and selectedIndex straight from this dialog, so setItems and
 * setSelectedIndex must notify it after a change. Neither inflation nor a row tap runs directly:
 * each builds a JoinPoint and hands a closure (InflateDialogViewAction or ItemClickAction) to an
 * aspect's around method, and that closure calls back into the static inflateView or
 * applySelection here.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

public class ChooseResolutionDialog extends PopupWindow implements AdapterView.OnItemClickListener
{
    /**
     * Static descriptions of the inflate call and the onItemClick execution. They are built once
     * in the static block and reused for every JoinPoint this class creates.
     */
    private static final JoinPoint.StaticPart inflateCall;
    private static final JoinPoint.StaticPart itemClickExecution;
    /**
     * Package-visible so ResolutionAdapter can read it. It stays null until setItems is called,
     * and the adapter treats null as an empty list.
     */
    List<String> items;
    Context context;
    private View outsideView;
    private View contentView;
    private LinearLayout container;
    private ListView listView;
    private BaseAdapter adapter;

    /**
     * Index of the highlighted row. A row tap sets it through applySelection, setSelectedIndex
     * also sets it, and ResolutionAdapter reads it when drawing rows.
     */
    public int selectedIndex;

    static
    {
        AppMethodBeat.i(41115);
        Factory factory=new Factory("ChooseResolutionDialog.java",ChooseResolutionDialog.class);
        inflateCall=factory.makeSJP("method-call",
                factory.makeMethodSig("1","inflate","android.view.LayoutInflater","int:android.view.ViewGroup","resource:root","",
                "android.view.View"),38);
        itemClickExecution=factory.makeSJP("method-execution",
                factory.makeMethodSig("1","onItemClick","com.ximalaya.ting.android.xmplaysdk.video.view.ChooseResolutionDialog",
                "android.widget.AdapterView:android.view.View:int:long","adapterView:view:position:id","","void"),
                68);
        AppMethodBeat.o(41115);
    }

    public ChooseResolutionDialog(Context context,int selectedIndex) throws Throwable
    {
        super();
        AppMethodBeat.i(41110);
        // The adapter only keeps a reference to this dialog and reads its fields on demand, so it
        // can be created before the items or views exist.
        adapter=new ResolutionAdapter(this);
        this.context=context;
        this.selectedIndex=selectedIndex;
        LayoutInflater inflater=LayoutInflater.from(context);
        int layoutId=R.layout.video_choose_resolution_dialog;
        // The args array order (this, inflater, layout id, root, join point) is what
        // InflateDialogViewAction reads by index, so it must not be reordered.
        JoinPoint joinPoint=Factory.makeJP(inflateCall,this,inflater,Integer.valueOf(layoutId),null);
        LayoutInflaterAspect.getInstance();
        Object[] args={this,inflater,layoutId,null,joinPoint};
        View view=(View)LayoutInflaterAspect.aroundLayoutInflate(new InflateDialogViewAction(args).linkClosureAndJoinPoint(4112));
        setContentView(view);
        // Match-parent size with clipping off lets the popup cover the whole window, so the
        // outside view can catch the taps that close it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        container=(LinearLayout)view.findViewById(R.id.video_container);
        contentView=view.findViewById(R.id.video_content);
        outsideView=view.findViewById(R.id.v_outside);
        listView=(ListView)view.findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // A tap on the area around the panel goes through OutsideClickListener, which dismisses
        // this popup.
        outsideView.setOnClickListener(new OutsideClickListener(this));
        AppMethodBeat.o(41110);
    }

    /**
     * Performs the real inflation once the aspect proceeds. The root is null, so the view comes
     * back unattached.
     */
    static final View inflateView(LayoutInflater inflater,int layoutId,ViewGroup root)
    {
        AppMethodBeat.i(41116);
        View view=inflater.inflate(layoutId,root);
        AppMethodBeat.o(41116);
        return view;
    }

    /**
     * Stores the list by reference and refreshes the adapter. It returns this so the call can be
     * chained after the constructor.
     */
    public final ChooseResolutionDialog setItems(List<String> items)
    {
        AppMethodBeat.i(41111);
        this.items=items;
        adapter.notifyDataSetChanged();
        AppMethodBeat.o(41111);
        return this;
    }

    /**
     * Runs as the body of a row tap: it reports the click to PluginAgent, records the tapped
     * position as selectedIndex, and closes the popup. Because it dismisses straight away, the
     * list is not redrawn with the new highlight.
     */
    static final void applySelection(ChooseResolutionDialog dialog,int position,JoinPoint joinPoint)
    {
        AppMethodBeat.i(41117);
        PluginAgent.aspectOf().onItemLick(joinPoint);
        dialog.selectedIndex=position;
        dialog.dismiss();
        AppMethodBeat.o(41117);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        try
        {
            AppMethodBeat.i(41112);
            // Wraps the real handling in ItemClickAction and gives it to
            // ViewClickAspect.aroundClickChecked. The args layout must match what ItemClickAction
            // reads: the dialog at 0, the position at 3, the id at 4 and the join point at 5.
            JoinPoint joinPoint=Factory.makeJP(itemClickExecution,this,this,
                    new Object[]{parent,view,Integer.valueOf(position),Conversions.longObject(id)});
            ViewClickAspect.getInstance();
            Object[] args={this,parent,view,position,Conversions.longObject(id),joinPoint};
            ViewClickAspect.aroundClickChecked(new ItemClickAction(args).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(41112);
        }
        catch(Throwable throwable)
        {
            // Rethrows any throwable from the aspect unchanged, because onItemClick cannot declare
            // checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Changes the highlight without closing the popup. The adapter then redraws so the new row
     * gets the highlight colour.
     */
    public final void setSelectedIndex(int selectedIndex)
    {
        AppMethodBeat.i(41113);
        this.selectedIndex=selectedIndex;
        adapter.notifyDataSetChanged();
        AppMethodBeat.o(41113);
    }

    /**
     * Casts both views' params to LinearLayout.LayoutParams, so the content and outside views must
     * be direct children of the LinearLayout container.
     */
    public final void setVerticalLayout(boolean vertical)
    {
        AppMethodBeat.i(41114);
        LinearLayout.LayoutParams contentLayoutParams=(LinearLayout.LayoutParams)contentView.getLayoutParams();
        LinearLayout.LayoutParams outsideLayoutParams=(LinearLayout.LayoutParams)outsideView.getLayoutParams();
        // In vertical mode the panel spans the width at its natural height. The outside view takes
        // all the leftover height through weight 1 with height 0.
        if(vertical)
        {
            container.setOrientation(LinearLayout.VERTICAL);
            contentLayoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;

            outsideLayoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            outsideLayoutParams.height=0;
            outsideLayoutParams.weight=1;
        }
        else
        {
            // In horizontal mode the panel is a 140 dp column and the outside view is given the
            // rest of the screen width explicitly. For example, if dpToPx(140) returns 420 on a
            // 1080 px wide screen, the outside view gets 660 px.
            container.setOrientation(LinearLayout.HORIZONTAL);
            contentLayoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayoutParams.width=DisplayUtils.dpToPx(context,140);

            outsideLayoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
            outsideLayoutParams.width=DisplayUtils.getScreenWidth(context)-DisplayUtils.dpToPx(context,140);
        }
        // The params must be set back on the views for the container to lay out again with the new
        // sizes.
        contentView.setLayoutParams(contentLayoutParams);
        outsideView.setLayoutParams(outsideLayoutParams);
        AppMethodBeat.o(41114);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
