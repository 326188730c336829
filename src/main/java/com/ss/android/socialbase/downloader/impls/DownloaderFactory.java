/*
 * Lazily creates and hands out two process-wide download handlers, one chosen by each value of the
 * flag, using double-checked locking on the class so each is built at most once.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadHandler;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class DownloaderFactory {
   /**
    * volatile makes the double check in getDownloader publish a fully built handler to threads
    * that skip the lock.
    */
   private static volatile DownloadHandler defaultHandler;
   private static volatile DownloadHandler alternateHandler;

   public static DownloadHandler getDownloader(boolean alternate) {
      AppMethodBeat.i(23520);
      DownloadHandler handler;
      if(alternate) {
         if(alternateHandler == null) {
            synchronized(DownloaderFactory.class) {
               // The second check inside the lock stops a thread that waited on the monitor from
               // building a second instance.
               if(alternateHandler == null) {
                  alternateHandler = new AlternateDownloadHandler();
               }
            }
         }

         handler = alternateHandler;
      } else {
         if(defaultHandler == null) {
            synchronized(DownloaderFactory.class) {
               if(defaultHandler == null) {
                  defaultHandler = new DefaultDownloadHandler();
               }
            }
         }

         handler = defaultHandler;
      }

      AppMethodBeat.o(23520);
      return handler;
   }
}
