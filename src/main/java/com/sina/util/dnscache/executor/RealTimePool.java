/*
 * Lazily creates one shared thread pool and runs tasks on it, or on a new plain thread when the
 * pool has not been created or is shut down. Tasks go to the pool only after getInstance has run
 * once, because that call creates the executor that the static execute reads. Pool threads come
 * from NamedThreadFactory, which gives them numbered names, non-daemon status and normal priority.
 */
package com.sina.util.dnscache.executor;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程线程池.
 */

public final class RealTimePool {
   private static RealTimePool instance = null;

   /**
    * Null until the first getInstance call, so until then execute starts a new thread for each
    * task.
    */
   private static ExecutorService executor = null;

    private static final Object lock;

    static {
        AppMethodBeat.i(6523);
        lock = new Object();
        AppMethodBeat.o(6523);
    }

   public static RealTimePool getInstance() {
      AppMethodBeat.i(6521);
      if (instance==null) {
          synchronized (lock) {
            if (instance==null) {
               instance = new RealTimePool();
               // One core thread and up to 100 in all, with extra idle threads ending after 120
               // seconds. A SynchronousQueue holds no tasks, so each task needs an idle or new
               // thread, and once 100 are busy DiscardPolicy drops the task without an exception.
               executor = new ThreadPoolExecutor(1, 100, 120L, TimeUnit.SECONDS, new SynchronousQueue(), new RealTimePool.NamedThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
            }
         }
      }

      RealTimePool result = instance;
       AppMethodBeat.o(6521);
      return result;
   }

   public static void execute(Runnable runnable) {
       AppMethodBeat.i(6522);
      if (executor!=null && !executor.isShutdown()) {
         executor.execute(runnable);
          AppMethodBeat.o(6522);
      } else {
         (new Thread(runnable)).start();
          AppMethodBeat.o(6522);
      }
   }

   static final class NamedThreadFactory implements ThreadFactory {
      /**
       * Shared by all factories, so each new factory takes the next pool number for its name
       * prefix.
       */
      private static final AtomicInteger poolNumber;
      private final ThreadGroup group;
      private final AtomicInteger threadNumber;
      private final String namePrefix;

      static {
         AppMethodBeat.i(6585);
         poolNumber = new AtomicInteger((int) 1L);
         AppMethodBeat.o(6585);
      }

      NamedThreadFactory() {
         AppMethodBeat.i(6583);
         this.threadNumber = new AtomicInteger((int) 1L);
         SecurityManager securityManager = System.getSecurityManager();
         if (securityManager!=null) {
            this.group = securityManager.getThreadGroup();
         } else {
            this.group = Thread.currentThread().getThreadGroup();
         }

         this.namePrefix = "RealTimeThreadPool-" + poolNumber.getAndIncrement() + "-thread-";
          AppMethodBeat.o(6583);
      }

      @Override
      public final Thread newThread(Runnable runnable) {
          AppMethodBeat.i(6584);
         // A stack size of 0 leaves the JVM default in place. The first thread of the first
         // factory is named RealTimeThreadPool-1-thread-1.
         Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
         // A new thread copies daemon status and priority from the thread that creates it, so both
         // are reset here.
         if (thread.isDaemon()) {
            thread.setDaemon(false);
         }

         if (thread.getPriority()!=Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
         }

         runnable = thread; AppMethodBeat.o(6584); return (Thread)runnable;
      }
   }
}
