/*
 * Hands request outcomes to IDataCallBack instances on the thread of a given Handler. Each deliver
 * method wraps its outcome in a ResponseDeliveryRunnable and gives it to an executor that only
 * posts to the handler. Callbacks therefore run later on that handler's looper, never on the
 * calling thread. When it runs, each runnable records its own execution as an AspectJ join point
 * through CallLocationRecorder, then calls onSuccess or onError depending on which constructor
 * built it.
 */
package com.ximalaya.ting.android.openplatform.request;

import android.os.Handler;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.Executor;

import okhttp3.Headers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class ExecutorDeliveryM {
   private final Executor executor;

   public ExecutorDeliveryM(final Handler handler) {
      AppMethodBeat.i(39941);
      // The executor is just an adapter around handler.post, so delivery order follows the
      // handler's message queue.
      this.executor = new Executor() {
         @Override
         public final void execute(Runnable runnable) {
            AppMethodBeat.i(40885);
            handler.post(runnable);
            AppMethodBeat.o(40885);
         }
      };
      AppMethodBeat.o(39941);
   }

   /**
    * Success path: the result and response headers are captured now and handed to the callback
    * when the posted runnable runs.
    */
   public final <T> void deliverSuccess(IDataCallBack<T> callback, T result, Headers headers) {
      AppMethodBeat.i(39942);
      this.executor.execute(new ExecutorDeliveryM.ResponseDeliveryRunnable<T>(result, callback, headers));
      AppMethodBeat.o(39942);
   }

   /**
    * Error path: the code and message are captured now and reach callback.onError on the handler
    * thread.
    */
   public final <T> void deliverError(int errorCode, String errorMessage, IDataCallBack<T> callback) {
      AppMethodBeat.i(39943);
      this.executor.execute(new ExecutorDeliveryM.ResponseDeliveryRunnable<T>(errorCode, errorMessage, callback));
      AppMethodBeat.o(39943);
   }

   /**
    * resultType 0 means success with result and response headers. resultType 1 means error with code and
    * message.
    */
   static class ResponseDeliveryRunnable<T> implements Runnable {
      /**
       * Static descriptor of this class's run() execution, built once at class load and reused by
       * every run call.
       */
      private static final JoinPoint.StaticPart joinPoint;
      private IDataCallBack<T> callback;
      private int errorCode;
      private String errorMessage;
      private T result;
      private int resultType;
      private Headers headers;

      static {
         AppMethodBeat.i(39955);
         Factory factory = new Factory("ExecutorDeliveryM.java", ExecutorDeliveryM.ResponseDeliveryRunnable.class);
         joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.request.ExecutorDeliveryM$ResponseDeliveryRunnable", "", "", "", "void"), 87);
         AppMethodBeat.o(39955);
      }

      /**
       * Error constructor; it sets resultType 1 so run() dispatches to onError.
       */
      public ResponseDeliveryRunnable(int errorCode, String errorMessage, IDataCallBack<T> callback) {
         this.resultType = 1;
         this.errorCode = errorCode;
         this.errorMessage = errorMessage;
         this.callback = callback;
         this.result = null;
      }

      /**
       * Success constructor; it sets resultType 0 so run() dispatches to onSuccess.
       */
      public ResponseDeliveryRunnable(T result, IDataCallBack<T> callback, Headers headers) {
         this.resultType = 0;
         this.callback = callback;
         this.result = result;
         this.headers = headers;
      }

      @Override
      public void run() {
         AppMethodBeat.i(39954);
         // A fresh join point is made on each run, with this runnable as both the this and the
         // target object.
         JoinPoint runJoinPoint = Factory.makeJP(joinPoint, this, this);

         try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(runJoinPoint);
            // A null callback makes delivery a no-op, but the call site is still recorded.
            if(this.callback != null) {
               // Only resultType 0 or 1 triggers a callback; any other value delivers nothing.
               if(this.resultType == 0) {
                  this.callback.onSuccess(this.result);
               } else if(this.resultType == 1) {
                  this.callback.onError(this.errorCode, this.errorMessage);
               }
            }
         } finally {
            // Runs even when a callback throws, so the method-exit mark is always paired with the
            // entry mark. The exception still propagates to the looper.
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(39954);
         }

      }
   }
}
