/*
 * Horizontally scrolling view that stores a showCorner flag and, when the class loads, builds a
 * static descriptor for a LayoutInflater.inflate(int, ViewGroup) call. Both constructors just pass
 * their arguments to HorizontalScrollView.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShareView extends HorizontalScrollView {
   private static final JoinPoint.StaticPart joinPoint;
   private boolean showCorner;

   static {
      AppMethodBeat.i(40258);
      Factory factory = new Factory("ShareView.java", ShareView.class);
      // Built once per class load and shared by all instances; it describes a public inflate call
      // returning a View.
      joinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 52);
      AppMethodBeat.o(40258);
   }

   public ShareView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * Only stores the flag; no shown code reads it.
    */
   public void setShowCorner(boolean showCorner) {
      this.showCorner = showCorner;
   }
}
