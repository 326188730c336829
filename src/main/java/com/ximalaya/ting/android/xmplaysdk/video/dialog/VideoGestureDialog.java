/*
 * Base popup for gesture feedback such as brightness and progress. The constructor inflates the
 * layout named by the subclass's getLayoutId, measures it against the screen size, and fixes the
 * popup's width and height to that measured size. Those stored sizes back getWidth, getHeight and
 * showAtAnchorCenter, which places the popup so its centre lines up with the centre of an anchor
 * view.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class VideoGestureDialog extends PopupWindow
{
    private static final JoinPoint.StaticPart inflateCall;
    /**
     * Measured once in the constructor and never updated, so later content changes do not resize
     * the popup.
     */
    protected final int width;
    protected final int height;

    static
    {
        Factory factory=new Factory("VideoGestureDialog.java",VideoGestureDialog.class);
        inflateCall=factory.makeSJP("method-call",
                factory.makeMethodSig("1","inflate","android.view.LayoutInflater","int:android.view.ViewGroup","resource:root","",
                "android.view.View"),23);
    }

    public VideoGestureDialog(Context context)
    {
        try
        {
            LayoutInflater inflater=LayoutInflater.from(context);
            // getLayoutId runs from this constructor, before any subclass field is initialised, so
            // implementations must return a constant and not read their own fields.
            int layoutId=getLayoutId();
            JoinPoint joinPoint=Factory.makeJP(inflateCall,this,inflater,Integer.valueOf(layoutId),null);
            LayoutInflaterAspect.getInstance();
            Object[] args={this,inflater,layoutId,null,joinPoint};
            // DialogViewCreator is the closure the aspect runs to do the inflation, reading the
            // same slot order as args.
            View contentView=(View)LayoutInflaterAspect.aroundLayoutInflate(new DialogViewCreator(args).linkClosureAndJoinPoint(4112));
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // AT_MOST specs let the content take its natural size, capped at the screen size. For
            // example, on a 1080x1920 screen a layout that wants 300x200 measures as 300x200.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST);
            contentView.measure(widthMeasureSpec,heightMeasureSpec);
            width=contentView.getMeasuredWidth();
            height=contentView.getMeasuredHeight();

            setContentView(contentView);
            setWidth(width);
            setHeight(height);
        }
        catch(Throwable throwable)
        {
            // Throwables from the aspect escape unchanged, including checked ones the constructor
            // does not declare.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Inflates with a null root, so the view is unattached and its size comes only from the
     * explicit measure in the constructor.
     */
    static final View inflateView(LayoutInflater inflater,int layoutId,ViewGroup root)
    {
        return inflater.inflate(layoutId,root);
    }

    protected abstract int getLayoutId();

    /**
     * Returns the size measured at construction rather than the value PopupWindow itself tracks.
     */
    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    public final void showAtAnchorCenter(View anchor)
    {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // Centres the popup on the anchor in window coordinates. For example, an anchor at (100,
        // 200) sized 400x300 with a 200x100 popup gives x = 100+200-100 = 200 and y = 200+150-50 =
        // 300.
        int x=location[0]+anchor.getWidth()/2-width/2;
        int y=location[1]+anchor.getHeight()/2-height/2;

        // LEFT|TOP gravity makes x and y the popup's top-left offset, matching the computation
        // above.
        super.showAtLocation(anchor,Gravity.LEFT|Gravity.TOP,x,y);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
