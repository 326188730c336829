/*
 * Runs a two-phase refresh, off the delivering thread, of which keys each process tracks. On a
 * type-10 broadcast, each receiving process writes its three local key sets to the local store
 * under names suffixed with its pid. The process whose pid matches the sender's then merges all
 * such entries into three global sets, stores them and broadcasts type 11. On a type-11 broadcast,
 * each process reloads the global sets into TriggerKeys. The pid suffix keeps processes from
 * overwriting each other's lists.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.broadcast.trigger.TriggerKeys;
import com.ximalaya.ting.android.xmlymmkv.broadcast.trigger.TriggerMMKV;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashSet;

/**
 * Description: 全局刷新广播接收器
 */
public class GlobalRefreshBroadCastReceiver extends BroadcastReceiver {

    // Log的tag长度不能超过23个字符
    private String TAG = "XmMMKV_RefreshBroadCastReceiver".substring(0, 23);

    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(6446);
        Log.i(TAG, "onReceive");

        // The store work runs on a new thread and onReceive returns at once without waiting for
        // it.
        Thread work = new Thread(new WorkRunnable(context,intent));
        work.start();
        AppMethodBeat.o(6446);
    }


    class WorkRunnable implements Runnable {
        private Context context;
        private Intent intent;

        public WorkRunnable(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            AppMethodBeat.i(6395);
            // A missing type extra defaults to 0, which matches neither branch, so such a
            // broadcast does nothing.
            int type = intent.getIntExtra("GLOBAL_REFRESH_TYE", 0);
            Log.i(TAG, "Type: " + type);

            if (10 == type) {
                int pid;

                // 保存本进程记录的keys
                pid = Process.myPid();
                TriggerMMKV.getInstance(context).saveLocalKeys("key_save" + pid, TriggerKeys.localSaveKeys);
                TriggerMMKV.getInstance(context).saveLocalKeys("key_delete" + pid, TriggerKeys.localDeleteKeys);
                TriggerMMKV.getInstance(context).saveLocalKeys("key_update" + pid, TriggerKeys.localUpdateKeys);

                // If the sender included no pid, this defaults to the receiver's own pid, so every
                // receiving process would take the merge role.
                int fromPid = intent.getIntExtra("key_pid", pid);
                if (pid == fromPid) {
                    // 汇总各进程的keys 发广播通知全局刷新
                    Thread thread = new Thread(new LocalToGlobalRunable(context));
                    thread.start();
                }
            } else if (11 == type) {
                // 重新加载全局keys
                TriggerKeys.loadKeys(context);
                Log.i(TAG, "UID: " + Process.myPid() + "   save:" + TriggerKeys.globalSaveKeys.toString());
            }
            AppMethodBeat.o(6395);
        }
    }

    class LocalToGlobalRunable implements Runnable {
        private Context context;
        private TriggerMMKV triggerStore;

        public LocalToGlobalRunable(Context context) {
            AppMethodBeat.i(6431);
            this.context = context;
            triggerStore = TriggerMMKV.getInstance(context);
            AppMethodBeat.o(6431);
        }

        @Override
        public void run() {
            AppMethodBeat.i(6432);
            try {
                // The short pause gives other processes time to write their pid-suffixed key lists
                // before the merge reads them. Nothing waits for them to finish.
                Thread.sleep(15);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            // 清空全局keys
            triggerStore.globalStore.remove("key_save");
            triggerStore.globalStore.remove("key_delete");
            triggerStore.globalStore.remove("key_update");

            // 重新从本地的key中汇总
            String[] allKeys = triggerStore.localStore.mmkv.allKeys();
            HashSet<String> global_save = new HashSet<>();
            HashSet<String> global_delete = new HashSet<>();
            HashSet<String> global_update = new HashSet<>();
            // Entries are matched by prefix. For example, key_save1234 and key_save5678 written by
            // two processes both merge into global_save, and duplicates collapse in the set.
            for (String allKey : allKeys) {
                if (allKey.startsWith("key_save")) {
                    global_save.addAll(triggerStore.getLocalKeys(allKey));
                }
                if (allKey.startsWith("key_delete")) {
                    global_delete.addAll(triggerStore.getLocalKeys(allKey));
                }
                if (allKey.startsWith("key_update")) {
                    global_update.addAll(triggerStore.getLocalKeys(allKey));
                }
            }
            triggerStore.saveGlobalKeys("key_save", global_save);
            triggerStore.saveGlobalKeys("key_delete", global_delete);
            triggerStore.saveGlobalKeys("key_update", global_update);

            // 发广播通知全局刷新
            Intent sendIntent = new Intent();
            // Type 11 makes receivers of this action run the reload branch, replacing their global
            // key sets with the merged ones just saved.
            sendIntent.putExtra("GLOBAL_REFRESH_TYE", 11);
            sendIntent.setAction("MMKV_BROADCAST_ACTION_REFRESH");
            context.sendBroadcast(sendIntent);
            AppMethodBeat.o(6432);
        }
    }

}
