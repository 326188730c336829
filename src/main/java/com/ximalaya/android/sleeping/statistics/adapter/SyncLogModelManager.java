/*
 * Synchronises log records between a local statistics store and a cloud history service. Uploading
 * reads local logs through StatisticsManager, posts them as JSON to a merge endpoint, and stores
 * the sync point the server returns. Pulling reads the stored sync point, fetches one page of
 * records from a list endpoint, then stores the new sync point and hands the parsed models back in
 * a Bundle. Both directions do nothing while logged out and run their network work on the
 * manager's executor. One Gson with LogModelTypeAdapter is used both to serialise uploads and to
 * parse pulled entries; when a pull is requested with an upload, it is queued after the upload's
 * sync point has been sent.
 */
package com.ximalaya.android.sleeping.statistics.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.android.sleeping.statistics.StatisticsManager;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.ExecutorUtil;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncLogModelManager {
    private static SyncLogModelManager instance;
    /**
     * Public because fetchPage reaches it through getInstance(); the registered adapter handles
     * LogModel JSON in both directions.
     */
    public Gson gson;
    private final ExecutorService executor;

    private SyncLogModelManager() {
        gson = new GsonBuilder()
                .registerTypeAdapter(LogModel.class, new LogModelTypeAdapter())
                .create();

        // Network and store work is queued here, so the public sync methods return without waiting
        // for the server.
        executor = ExecutorUtil.createNamedExecutor("SyncLogModelManager");
    }

    public static SyncLogModelManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (SyncLogModelManager.class) {
                if (instance == null) {
                    instance = new SyncLogModelManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取服务器的日志
     */
    public final synchronized void pullRemoteLogs() {
        pullServerModel();
    }

    private synchronized void pullServerModel() {
        if (!AccountManager.isLogin()) {
            return;
        }

        // The synchronized modifier covers only queuing this task, not the request it makes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 查询上次的同步点
                SyncPointModel query = (SyncPointModel) StatisticsManager.getInstance().query(17);
                // A missing or negative stored point becomes 0, so a stored -5 requests records
                // from syncPoint=0.
                long syncTime = query != null ? query.getSyncTime() : 0;
                if (syncTime < 0) {
                    syncTime = 0;
                }
                PageResult pageResult = fetchPage(syncTime);
                // A null result (empty body, failed request or parse error) leaves the stored sync
                // point and the logs untouched.
                if (pageResult != null) {
                    try {
                        List<LogModel> models = pageResult.models;
                        // The server's totalCount is stored in the sync point's page size field.
                        SyncPointModel syncPointModel = createSyncPoint(pageResult.syncPoint, pageResult.totalCount);
                        syncPointModel.setType(1);
                        // 更新同步点
                        StatisticsManager.getInstance().sendMessage(18, syncPointModel);

                        Bundle pbundle = new Bundle();
                        // The cast holds for results from fetchPage, which always builds an
                        // ArrayList.
                        pbundle.putParcelableArrayList("models", (ArrayList<? extends Parcelable>) models);
                        // 保存拉取到的日志
                        StatisticsManager.getInstance().sendMessage(16, pbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步日志
     */
    public final synchronized void syncLogs() {
        syncLogsWithPull(false);
    }

    /**
     * With pull true, a pull is queued after a successful merge, or straight away when there are
     * no local logs.
     */
    public final synchronized void syncLogsWithPull(boolean pull) {
        uploadLocalLogs(pull);
    }

    private synchronized void uploadLocalLogs(final boolean pull) {
        if (!AccountManager.isLogin()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 查询本地日志
                List<LogModel> models = (List<LogModel>) StatisticsManager.getInstance().query(9);
                // An empty or null local list posts nothing.
                if (models != null && !models.isEmpty()) {
                    SyncPointModel syncPoint = mergeLogs(models);
                    // A failed merge returns null, so no sync point is stored and no pull is
                    // queued even when pull is true.
                    if (syncPoint != null) {
                        try {
                            syncPoint.setType(2);
                            StatisticsManager.getInstance().sendMessage(18, syncPoint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Being in finally, the pull is still queued if storing the sync point
                            // throws.
                            if (pull) {
                                // This queues a new task on the executor instead of pulling inside
                                // the current one.
                                pullRemoteLogs();
                            }
                        }
                    }
                } else if (pull) {
                    pullRemoteLogs();
                }
            }
        });
    }

    /**
     * One parsed page of the list response: the server's sync point, the decoded models and the
     * reported total count.
     */
    public static final class PageResult {
        public long syncPoint;
        public List<LogModel> models;
        public int totalCount;

        public PageResult(long syncPoint, List<LogModel> models, int totalCount) {
            this.syncPoint = syncPoint;
            this.models = models;
            this.totalCount = totalCount;
        }
    }

    /**
     * Stamps the current account uid at creation; the caller sets the type (1 for pull, 2 for
     * upload).
     */
    private static SyncPointModel createSyncPoint(long syncPoint, long totalCount) {
        SyncPointModel model = new SyncPointModel();
        model.setSyncTime(syncPoint);
        model.setUserId(AccountManager.getUid());
        model.setPageSize(totalCount);
        return model;
    }

    /**
     * Gives back the response body, or null when there is no response or the call throws; params
     * go to both the URL builder and the header step.
     */
    private static String httpGet(String url, Map<String, String> params) {
        try {
            Request.Builder builder = BaseBuilder.urlGet(url, params, true);
            Request request = CommonRequestM.getInstance().addHeader(builder, params, url, null).tag(Object.class, null).build();
            // This GET passes 0 as the timeout argument, while the POST passes
            // BaseCall.DEFAULT_TIMEOUT.
            Response response = BaseCall.getInstanse().doSync(request, 0);
            if (response != null) {
                BaseResponse baseResponse = new BaseResponse(response);
                return baseResponse.getResponseBodyToString();
            }
        } catch (XimalayaException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String httpPost(String url, String postData) {
        // An invalid URL yields null without sending a request.
        if (!CommonRequestM.checkUrlValid(url))
            return null;

        try {
            // An empty body posts with a null form map; otherwise the text is sent as an
            // application/json body.
            Request.Builder builder = TextUtils.isEmpty(postData) ? BaseBuilder.urlPost(url, (Map) null) : BaseBuilder.urlPost(url, postData, "application/json");
            Request request = CommonRequestM.getInstance().addHeader(builder, null, url, null).build();
            Response response = BaseCall.getInstanse().doSync(request, BaseCall.DEFAULT_TIMEOUT);
            if (response != null) {
                BaseResponse baseResponse = new BaseResponse(response);
                return baseResponse.getResponseBodyToString();
            }
        } catch (XimalayaException e) {
        } catch (IOException e) {
        }
        // Every failure path ends here and returns null without logging.
        return null;
    }

    /**
     * @return 传入为空或上传失败时返回null; 同步点的类型由调用者自行设置
     */
    private SyncPointModel mergeLogs(List<LogModel> models) {
        // Succeeds only when ret is 0 and data has syncPoint:
        // {"ret":0,"data":{"syncPoint":900,"totalCount":12}} gives sync time 900 and page size 12.
        try {

            if (models == null || models.isEmpty()) {
                return null;
            }

            // The whole list goes in one request body, each element written by the LogModel
            // adapter.
            String postData = gson.toJson(models);
            UrlConfig.getInstance();
            String url = UrlConfig.getBaseUrl()
                    + "head-space-app-explore/cloud/history/merge";

            String json = httpPost(url, postData);
            if (TextUtils.isEmpty(json))
                return null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                int ret = jsonObject.optInt("ret");
                if (ret == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        // Without a syncPoint key the merge counts as failed, even when ret is 0.
                        if (data.has("syncPoint")) {
                            long syncPoint = data.optLong("syncPoint");
                            long totalCount = data.optLong("totalCount");
                            return createSyncPoint(syncPoint, totalCount);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks for page 1 with up to 50 records newer than the given point; later pages are not
     * requested here.
     */
    private PageResult fetchPage(long syncPoint) {
        Map<String, String> paramPair = new HashMap<>();
        paramPair.put("syncPoint", String.valueOf(syncPoint));
        paramPair.put("pageSize", "50");
        paramPair.put("pageId", "1");
        UrlConfig.getInstance();
        String url = UrlConfig.getBaseUrl()
                + "head-space-app-explore/cloud/history/list";
        String json = httpGet(url, paramPair);
        if (TextUtils.isEmpty(json))
            return null;
        try {
            List<LogModel> models = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            int ret = jsonObject.optInt("ret");
            long currentSyncPoint = 0;
            int totalCount = 0;
            // A nonzero ret still produces a result, with sync point 0, an empty list and total 0,
            // which the pull task then stores.
            if (ret == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    JSONArray showInfoDtos = data.optJSONArray("showInfoDtos");
                    currentSyncPoint = data.optLong("syncPoint");
                    totalCount = data.optInt("totalCount");
                    if (showInfoDtos != null) {
                        for (int i = 0; i < showInfoDtos.length(); i++) {
                            // optString turns an object element into its JSON text, which Gson
                            // decodes through the adapter; empty entries are skipped.
                            String showInfoDto = showInfoDtos.optString(i);
                            if (!TextUtils.isEmpty(showInfoDto)) {
                                LogModel logModel = getInstance()
                                        .gson.fromJson(showInfoDto, new TypeToken<LogModel>() {
                                        }.getType());
                                models.add(logModel);
                            }
                        }
                    }
                }
            }
            return new PageResult(currentSyncPoint, models, totalCount);
        } catch (Exception e) {
            // Any parse failure returns null, so the pull stores nothing.
            return null;
        }
    }

    /**
     * Generic marker type that declares no members.
     */
    public interface Tagged<E> {

    }
}
