/*
 * Holds a video's title and URL plus an optional list of ProgressInfo ranges, each with a start,
 * an end and a timestamp, which addResolution appends in call order.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import com.ximalaya.ting.android.xmplaysdk.video.model.ProgressInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class VideoSource {
   /**
    * Null until the first addResolution call, so readers must handle a null list.
    */
   public List<ProgressInfo> resolutions;
   public final String title;
   public final String url;

   public VideoSource(String title, String url) {
      this.title = title;
      this.url = url;
   }

   public void addResolution(int rangeStart, int rangeEnd) {
      AppMethodBeat.i(41059);
      // The two-argument form records a timestamp of 0.
      this.addResolution(rangeStart, rangeEnd, 0L);
      AppMethodBeat.o(41059);
   }

   public void addResolution(int rangeStart, int rangeEnd, long timestamp) {
      AppMethodBeat.i(41060);
      if(this.resolutions == null) {
         // Created lazily; duplicate ranges are appended again rather than merged.
         this.resolutions = new ArrayList();
      }

      ProgressInfo info = new ProgressInfo();
      info.rangeStart = rangeStart;
      info.rangeEnd = rangeEnd;
      info.timestamp = timestamp;
      this.resolutions.add(info);
      AppMethodBeat.o(41060);
   }
}
