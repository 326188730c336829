/*
 * Serves the Flutter method channel "History" by turning each call into a message for
 * StatisticsManager and answering the Flutter side. Query calls build a parameter map tagged with
 * a "type" and hand it to queryAndReply, which sends message 7. When the Reportable's bind later
 * receives the data, the reply is posted on the main looper as a JSON string, or as an error when
 * the data is null. The trigger and merge calls fire their work and reply success straight away.
 * Method names with no case get notImplemented.
 */
package com.ximalaya.android.sleeping.flutter.channels.statistics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.statistics.StatisticsManager;
import com.ximalaya.android.sleeping.statistics.adapter.Reportable;
import com.ximalaya.android.sleeping.statistics.adapter.SyncLogModelManager;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public final class HistoryPlugin extends MethodChannelDispatcher {

    public HistoryPlugin(PluginRegistry.Registrar registrar) {
        super(registrar);
    }

    @Override
    public final String channelName() {
        return "History";
    }

    @Override
    public final void dispatch(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        // Each handled case returns by itself, so only method names that match no case reach
        // notImplemented at the end.
        switch (call.method) {
            case "queryHistory": {
                // The caller's own argument map is changed in place: "type" is set to "log" on it,
                // replacing any type the caller sent, and the map is then passed on.
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                if (params != null && params.containsKey("pageSize") && params.containsKey("pageNum")) {
                    params.put("type", "log");
                    queryAndReply(params, result);
                } else {
                    // A missing map, or a map without either paging key, fails here before any
                    // message is sent.
                    result.error("fail", "param can't exist", null);
                }
                return;
            }
            case "queryAlbumSchedule": {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "album");
                queryAndReply(params, result);
                return;
            }
            case "queryTodayPlayDuration": {
                // This Reportable's toMap returns null, so message 8 carries no parameters. Unlike
                // queryAndReply, the data is replied as the raw object and not converted to JSON.
                StatisticsManager.getInstance().sendMessage(8, new Reportable() {
                    @Override
                    public Map<String, Object> toMap() {
                        return null;
                    }

                    @Override
                    public void bind(Object data) {
                        // Posting to the main looper keeps the reply on the platform thread, where
                        // Flutter's MethodChannel.Result must be answered.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (data == null) {
                                    result.error("-1", "query failed", null);
                                } else {
                                    result.success(data);
                                }
                            }
                        });
                    }
                });
                return;
            }
            case "querySleepDuration": {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "statistics");
                queryAndReply(params, result);
                return;
            }
            case "mergeCloudHistory": {
                // Success is replied as soon as pullRemoteLogs returns and carries no result from
                // the pull.
                SyncLogModelManager.getInstance().pullRemoteLogs();
                result.success(null);
                return;
            }
            case "queryAlbumSoundsPlayOrder": {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "albumSoundsOrder");
                // putAll runs after "type" is set, so every key in the arguments wins, and a
                // "type" sent by the caller replaces "albumSoundsOrder".
                params.putAll((Map<String, Object>) call.arguments);
                queryAndReply(params, result);
                return;
            }
            case "triggerStatistics": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                if (params != null && params.containsKey("type")) {
                    String type = (String) params.get("type");
                    // Only "merge" (message 2) and "statistics" (message 3) send anything. Any
                    // other type string still gets a success reply.
                    switch (type) {
                        case "merge": {
                            StatisticsManager.getInstance().sendMessage(2, null);
                            break;
                        }
                        case "statistics": {
                            StatisticsManager.getInstance().sendMessage(3, null);
                            break;
                        }
                    }
                    result.success(null);
                } else {
                    result.error("fail", "param can't exist", null);
                }
                return;
            }

        }
        result.notImplemented();
    }

    /**
     * Shared path for every query call: it checks that a type is present, then sends message 7
     * carrying params and answers the result once, from bind.
     */
    private void queryAndReply(Map<String, Object> params, MethodChannel.Result result) {
        if (params == null || !params.containsKey("type")) {
            result.error("fail", "param can't exist", null);
            return;
        }
        StatisticsManager.getInstance().sendMessage(7, new Reportable() {
            @Override
            public Map<String, Object> toMap() {
                // Returning the same map lets the receiver read the query type and any paging or
                // album fields the caller added.
                return params;
            }

            @Override
            public void bind(Object data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null) {
                            result.error("-1", "query failed", null);
                        } else {
                            Log.i("hbtest", "run: " + JsonUtil.gson.toJson(data));
                            // gson turns the data into a JSON string, so the Flutter side receives
                            // a String that it must decode itself.
                            result.success(JsonUtil.gson.toJson(data));
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void registerChannels() {
    }
}
