/*
 * Bridges the download queue to Flutter. Calls on the "Download" channel reach QueueHandler, which
 * reads the arguments and calls the DownloadManager singleton. Status changes travel back through
 * the listener the constructor installs. Building a plugin replaces whatever statusListener the
 * manager held, so only the newest plugin's event channel gets events.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatcher that MainActivity registers on "Download": puts DownloadManager's queue on a channel
 * and sends its status changes as {taskId, status, progress} on the "DownloadEvent" event channel.
 */
public final class DownloadPlugin extends MethodChannelDispatcher {

    public DownloadPlugin(PluginRegistry.Registrar registrar) {
        super(registrar);
        final XMEventChannel events = new XMEventChannel(registrar, "DownloadEvent");
        DownloadManager.getInstance().statusListener = new StatusListener() {
            @Override
            public void onStatusChanged(String taskId, int status, int progress) {
                // A fresh map is made per event. For example, task "12" running at progress 40
                // sends {taskId: "12", status: 2, progress: 40}.
                Map<String, Object> event = new HashMap<>();
                event.put("taskId", taskId);
                event.put("status", status);
                event.put("progress", progress);
                events.success(event);
            }
        };
    }

    @Override
    public String channelName() {
        return "Download";
    }

    @Override
    public void registerChannels() {
        register(new QueueHandler());
    }

    static final class QueueHandler extends AbstractChannelHandler {
        @Override
        public List<String> methodNames() {
            // These are the names this handler claims. handle switches on the same names, with
            // getTask taken by the default case, so a new name here needs its own case below.
            return Arrays.asList("enqueue", "pause", "pauseAll", "cancel", "resume", "restart", "remove", "getTask");
        }

        @Override
        public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
            DownloadManager manager = DownloadManager.getInstance();
            // taskId is null when the call carries no such argument. pause, cancel, resume,
            // restart, remove and getTask then pass null on to the manager.
            String taskId = call.hasArgument("taskId") ? (String) call.argument("taskId") : null;
            switch (call.method) {
                case "enqueue":
                    // All four arguments are cast to String, headers included, so a non-String
                    // value throws ClassCastException. The manager's return value is the call's
                    // answer.
                    result.success(manager.enqueue((String) call.argument("url"), (String) call.argument("savedDir"),
                            (String) call.argument("fileName"), (String) call.argument("headers")));
                    break;
                case "pause":
                    manager.pause(taskId);
                    // pause, pauseAll and cancel answer null once the manager call has returned.
                    result.success(null);
                    break;
                case "pauseAll":
                    manager.pauseAll();
                    result.success(null);
                    break;
                case "cancel":
                    manager.cancel(taskId);
                    result.success(null);
                    break;
                case "resume":
                    result.success(manager.resume(taskId));
                    break;
                case "restart":
                    result.success(manager.restart(taskId));
                    break;
                case "remove":
                    // remove maps to the manager's delete, and its return value goes back as the
                    // answer.
                    result.success(manager.delete(taskId));
                    break;
                default: {
                    // An unknown taskId is answered with null, not with an error.
                    TaskRecord task = manager.getTask(taskId);
                    if (task == null) {
                        result.success(null);
                        break;
                    }
                    // headers is read into TaskRecord but left out of the map sent to Flutter.
                    Map<String, Object> map = new HashMap<>();
                    map.put("taskId", task.taskId);
                    map.put("url", task.url);
                    map.put("status", task.status);
                    map.put("progress", task.progress);
                    map.put("fileName", task.fileName);
                    map.put("savedDir", task.savedDir);
                    result.success(map);
                }
            }
        }
    }
}
