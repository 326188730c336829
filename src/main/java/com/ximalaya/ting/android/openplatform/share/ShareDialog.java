/*
 * Bottom-anchored share dialog that lists share targets in one or two horizontal grids. The
 * constructor stores the screen width and an item width of screen/4.5. onCreate builds the content
 * through getGridView, which calls initUI to inflate the layout, choose the targets and optionally
 * split off a top row, and then initListener to wire both grids and the cancel button. Tapping a
 * target dismisses the dialog, writes the chosen channel into the ShareContent and notifies the
 * selection listener. dismiss() detaches the adapter listeners, and a dialog cancel is forwarded
 * to the ShareCancelCallback.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.openplatform.view.SafeDialog;
import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShareDialog extends SafeDialog {
   private static final int COUNT_DIVIDED = 7;
   /**
    * Static descriptor of the LayoutInflater.inflate(int, ViewGroup) call made in initUI. It is
    * filled by the static initializer before any instance exists.
    */
   private static JoinPoint.StaticPart inflateJoinPoint = null;
   private Activity activity;
   private BaseGridAdapter mGridAdapter;
   /**
    * Width of one grid cell. For example, a 1080 px wide screen gives (int)(1080 / 4.5) = 240 px.
    */
   private int mItemWidth;
   ShareDialog.ShareCancelCallback mOnCancelListener;
   private BaseGridAdapter mTopGridAdapter;
   private int mColumnNumber;
   private int mScreenWidth;
   private ShareContent contentModel;
   private LinearLayout shareGridPanel;
   /**
    * Replaced in initUI. When a top row is built, its entries are removed from this list, so it
    * then holds only the main-grid targets.
    */
   private List<AbstractShareType> shareDstTypes;
   private ShareManager.OnShareTypeSelectedListener shareDstTypeSelectListener;

   static {
      AppMethodBeat.i(40489);
      initJoinPoints();
      AppMethodBeat.o(40489);
   }

   public ShareDialog(Activity activity, ShareContent contentModel, ShareManager.OnShareTypeSelectedListener shareDstTypeSelectListener) {
      super(activity, R.style.host_share_dialog);
      AppMethodBeat.i(40479);
      this.shareDstTypes = new ArrayList();
      this.mColumnNumber = 4;
      this.activity = activity;
      this.contentModel = contentModel;
      this.shareDstTypeSelectListener = shareDstTypeSelectListener;
      this.mScreenWidth = DisplayUtil.getScreenWidth(activity);
      double screenWidth = (double)this.mScreenWidth;
      Double.isNaN(screenWidth);
      // The same screen/4.5 formula is recomputed in initUI for the main grid width, so both stay
      // in step.
      this.mItemWidth = (int)(screenWidth / 4.5D);
      // This resolves to Dialog's own setOnCancelListener; it bridges a dialog cancel to the
      // separate ShareCancelCallback, if one is set.
      this.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
            AppMethodBeat.i(39631);
            if(ShareDialog.this.mOnCancelListener != null) {
               ShareDialog.this.mOnCancelListener.onCancel2();
            }

            AppMethodBeat.o(39631);
         }
      });
      AppMethodBeat.o(40479);
   }

   private static void initJoinPoints() {
      AppMethodBeat.i(40491);
      Factory factory = new Factory("ShareDialog.java", ShareDialog.class);
      // The signature describes a public inflate(int resource, ViewGroup root) call on
      // LayoutInflater that returns a View.
      inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 110);
      AppMethodBeat.o(40491);
   }

   /**
    * This only stores the value; initUI sets each grid's column count from its list size.
    */
   public void setColumnNumbers(int columnNumber) {
      this.mColumnNumber = columnNumber;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      AppMethodBeat.i(40480);
      super.onCreate(savedInstanceState);
      // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or
      // Android throws.
      this.requestWindowFeature(1);
      // The whole content tree, adapters and listeners are built here, so they only exist after
      // the dialog is first created.
      this.setContentView(this.getGridView());
      Window window = this.getWindow();
      if(window != null) {
         WindowManager.LayoutParams attributes = window.getAttributes();
         // -1 is MATCH_PARENT for the width, and gravity 80 is Gravity.BOTTOM, so the dialog spans
         // the screen at its bottom edge.
         attributes.width = -1;
         window.setGravity(80);
         window.setWindowAnimations(R.style.host_popup_window_from_bottom_animation);
         window.setAttributes(attributes);
      }

      AppMethodBeat.o(40480);
   }

   /**
    * An overload distinct from Dialog.setOnCancelListener; it only stores the callback that the
    * constructor's cancel bridge calls.
    */
   public void setOnCancelListener(ShareDialog.ShareCancelCallback onCancelListener) {
      this.mOnCancelListener = onCancelListener;
   }

   private View getGridView() {
      AppMethodBeat.i(40481);
      // initUI must run first, because initListener dereferences mGridAdapter and shareGridPanel,
      // which initUI creates.
      this.initUI();
      this.initListener();
      LinearLayout panel = this.shareGridPanel;
      AppMethodBeat.o(40481);
      return panel;
   }

   /** The inflate call woven around by LayoutInflaterAspect (run by ShareDialogInflater). */
   static final View inflate_aroundBody0(ShareDialog dialog, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
      return inflater.inflate(resource, root);
   }

   private void initUI() {
      // Any Throwable is rethrown unchanged through rethrow, without being wrapped.
      try {
         AppMethodBeat.i(40482);
         LayoutInflater inflater = LayoutInflater.from(this.getContext());
         int layoutId = R.layout.host_view_share_grid;
         // The join point records this dialog, the inflater, the boxed layout id and a null root
         // as the call's arguments.
         JoinPoint inflateCall = Factory.makeJP(inflateJoinPoint, this, inflater, Integer.valueOf(layoutId), (ViewGroup)null);
         LayoutInflaterAspect.getInstance();
         // State order is dialog, inflater, layout id, root, join point, matching the woven
         // inflate method's parameters.
         Object[] closureState = new Object[]{this, inflater, Integer.valueOf(layoutId), null, inflateCall};
         // The advice returns the inflated view. With a null root it is not attached to a parent,
         // and the cast requires the layout's root element to be a LinearLayout.
         this.shareGridPanel = (LinearLayout)(View)LayoutInflaterAspect.aroundLayoutInflate(new ShareDialogInflater(closureState).linkClosureAndJoinPoint(4112));
         GridView shareGrid = (GridView)this.shareGridPanel.findViewById(R.id.host_share_grid);
         // More than one channel name selects targets by name. Null, empty or single-name channels
         // fall back to the four predefined targets; for example, channels {"qq"} gives the
         // predefined list.
         if(this.contentModel.channels != null && this.contentModel.channels.length > 1) {
            this.shareDstTypes = this.getShareDstTypesByNames(this.contentModel.channels);
         } else {
            this.shareDstTypes = this.getPredefineShareTypes();
         }

         GridView topGrid = (GridView)this.shareGridPanel.findViewById(R.id.host_share_top_gv);
         View topLine = this.shareGridPanel.findViewById(R.id.host_share_top_line);
         // The top row is split off only when there are at least 7 targets. For example, 8 targets
         // including qq and weixin leave 2 in the top row and 6 in the main grid.
         if((this.shareDstTypes == null?0:this.shareDstTypes.size()) >= 7) {
            // QQ and WeChat targets are moved into a separate top row
            ArrayList topTypes = new ArrayList();
            Iterator iterator = this.shareDstTypes.iterator();

            while(iterator.hasNext()) {
               AbstractShareType type = (AbstractShareType)iterator.next();
               boolean isTopType;
               if(!"qq".equals(type.getEnName()) && !"weixin".equals(type.getEnName()) && !"weixinGroup".equals(type.getEnName())) {
                  isTopType = false;
               } else {
                  isTopType = true;
               }

               if(isTopType) {
                  topTypes.add(type);
                  // Iterator.remove deletes during the walk without a
                  // ConcurrentModificationException.
                  iterator.remove();
               }
            }

            // If none of qq, weixin or weixinGroup is present, the top grid and its divider are
            // hidden (8 is GONE, 0 is VISIBLE).
            if(!ToolUtil.isEmpty(topTypes)) {
               topGrid.setVisibility(0);
               topLine.setVisibility(0);
               // The top grid is sized exactly to its items. For example, 3 targets with 240 px
               // items give 720 px, and the height is MATCH_PARENT.
               int topWidth = topTypes.size() * this.mItemWidth;
               topGrid.setLayoutParams(new LinearLayout.LayoutParams(topWidth, -1));
               topGrid.setColumnWidth(this.mItemWidth);
               topGrid.setNumColumns(topTypes.size());
               this.mTopGridAdapter = new BaseGridAdapter(this.activity, topTypes);
               topGrid.setAdapter(this.mTopGridAdapter);
            } else {
               topGrid.setVisibility(8);
               topLine.setVisibility(8);
            }
         } else {
            topGrid.setVisibility(8);
            topLine.setVisibility(8);
         }

         double screenWidth = (double)this.mScreenWidth;
         Double.isNaN(screenWidth);
         // The main grid is as wide as all its cells, so it can exceed the screen. For example, 6
         // targets × 240 px = 1440 px on a 1080 px screen, with a height of 120 dp.
         int gridWidth = (int)(screenWidth / 4.5D) * this.shareDstTypes.size();
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, DisplayUtil.dp2px(this.getContext(), 120.0F));
         // Gravity 16 is CENTER_VERTICAL.
         params.gravity = 16;
         shareGrid.setLayoutParams(params);
         shareGrid.setColumnWidth(this.mItemWidth);
         List types = this.shareDstTypes;
         int columns;
         if(types != null) {
            columns = types.size();
         } else {
            columns = 0;
         }

         shareGrid.setNumColumns(columns);
         this.mGridAdapter = new BaseGridAdapter(this.activity, this.shareDstTypes);
         shareGrid.setAdapter(this.mGridAdapter);
         AppMethodBeat.o(40482);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Inflates the resource under root, attaching it when root is non-null, with the same arguments
    * as the recorded join point.
    */
   static final View inflateGridView(ShareDialog dialog, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
      AppMethodBeat.i(40490);
      View view = inflater.inflate(resource, root);
      AppMethodBeat.o(40490);
      return view;
   }

   /**
    * Order follows the given names. Names that ShareManager cannot resolve are skipped, and a null
    * array yields an empty list.
    */
   private List<AbstractShareType> getShareDstTypesByNames(String... names) {
      AppMethodBeat.i(40483);
      ArrayList types = new ArrayList();
      if(names != null) {
         for(int i = 0; i < names.length; ++i) {
            AbstractShareType type = ShareManager.findShareType(names[i]);
            if(type != null) {
               types.add(type);
            }
         }
      }

      AppMethodBeat.o(40483);
      return types;
   }

   /**
    * Fixed order of four targets. Results are added unfiltered, so an entry can be null;
    * performItemClick answers a null selection with a failure toast.
    */
   private List<AbstractShareType> getPredefineShareTypes() {
      AppMethodBeat.i(40484);
      ArrayList types = new ArrayList();
      types.add(ShareManager.findShareType("weixinGroup"));
      types.add(ShareManager.findShareType("weixin"));
      types.add(ShareManager.findShareType("mSina"));
      types.add(ShareManager.findShareType("qq"));
      AppMethodBeat.o(40484);
      return types;
   }

   private void initListener() {
      AppMethodBeat.i(40485);
      // Both grids route taps to performItemClick with their own list, so position indexes that
      // grid's list, not the full target set.
      this.mGridAdapter.listener = new BaseGridAdapter.OnShareItemClickListener() {
         @Override
         public final void onItemClick(View view, AbstractShareType type, int position, List<AbstractShareType> types) {
            AppMethodBeat.i(40185);
            ShareDialog.this.performItemClick(view, type, position, types);
            AppMethodBeat.o(40185);
         }
      };
      // The top adapter exists only when initUI built a top row.
      if(this.mTopGridAdapter != null) {
         this.mTopGridAdapter.listener = new BaseGridAdapter.OnShareItemClickListener() {
            @Override
            public final void onItemClick(View view, AbstractShareType type, int position, List<AbstractShareType> types) {
               AppMethodBeat.i(40817);
               ShareDialog.this.performItemClick(view, type, position, types);
               AppMethodBeat.o(40817);
            }
         };
      }

      ((Button)this.shareGridPanel.findViewById(R.id.host_cancle_share_and_dismiss)).setOnClickListener(new CancelClickListener(this));
      AppMethodBeat.o(40485);
   }

   private void performItemClick(View view, AbstractShareType type, int position, List<AbstractShareType> types) {
      AppMethodBeat.i(40486);
      // On tablets, orientation 1 (SCREEN_ORIENTATION_PORTRAIT) is requested before the dialog
      // closes.
      if(this.activity != null && DeviceUtil.isTablet(this.activity)) {
         this.activity.setRequestedOrientation(1);
      }

      // Dismissing first clears both adapter listeners; the current call still completes.
      this.dismiss();
      // A negative or out-of-range position, a null list or a null entry all end in the same
      // failure toast, and no listener call is made.
      if(position >= 0 && types != null && position < types.size()) {
         AbstractShareType selected = (AbstractShareType)types.get(position);
         if(selected != null) {
            // The channel is written to the shared content before the listener runs, so the
            // listener sees the chosen channel.
            this.contentModel.channel = selected.getEnName();
            if(this.shareDstTypeSelectListener != null) {
               this.shareDstTypeSelectListener.onShareTypeSelected(selected);
            }
         } else {
            LogUtil.showFailToast("无效的选择，请重新尝试！");
         }
      } else {
         LogUtil.showFailToast("无效的选择，请重新尝试！");
      }

      AppMethodBeat.o(40486);
   }

   @Override
   public void dismiss() {
      AppMethodBeat.i(40487);
      // Listeners are cleared after the base dismiss, so the adapters no longer call back into
      // this dialog.
      super.dismiss();
      if(this.mGridAdapter != null) {
         this.mGridAdapter.listener = null;
      }

      if(this.mTopGridAdapter != null) {
         this.mTopGridAdapter.listener = null;
      }

      AppMethodBeat.o(40487);
   }

   /**
    * T is erased, so this unchecked cast rethrows any Throwable, checked or not, as is. The method
    * never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Notified when the dialog is cancelled; it is set through the overloaded setOnCancelListener.
    */
   public interface ShareCancelCallback {
      void onCancel2();
   }
}
