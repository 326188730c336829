/*
 * Upload payload for one file-size report: the scan's start time, its total and skipped sizes, a
 * session id, an order number and a list of ApmFileSizeItem entries. serialize delegates to
 * toJsonString, which writes each scalar field and then a fileList array built from each item's
 * toJson. needStatistic reports false and fullSampling reports true to the AbsStatData base.
 */
package com.ximalaya.ting.android.apm.files.model;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApmFileSizeUploadItem extends AbsStatData {
    private long startTime;
    private long totalSize;
    private long skippedSize;
    private List<ApmFileSizeItem> fileList;
    private long fileSessionId;
    private long orderNum;



    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setSkippedSize(long skippedSize) {
        this.skippedSize = skippedSize;
    }

    public List<ApmFileSizeItem> getFileList() {
        return fileList;
    }

    /**
     * The list is stored by reference, so changes the caller makes to it before serializing show
     * up in the output.
     */
    public void setFileList(List<ApmFileSizeItem> fileList) {
        this.fileList = fileList;
    }

    public void setFileSessionId(long fileSessionId) {
        this.fileSessionId = fileSessionId;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

    public String toJsonString() {
        AppMethodBeat.i(9450);
        JSONObject result = new JSONObject();
        try {
            result.put("startTime", startTime);
            result.put("totalSize", totalSize);
            result.put("skippedSize", skippedSize);
            result.put("fileSessionId", fileSessionId);
            result.put("orderNum", orderNum);
            // A null or empty list leaves the fileList key out entirely rather than writing an
            // empty array.
            if (fileList != null && fileList.size() > 0) {
                JSONArray fileListJson = new JSONArray();
                for (ApmFileSizeItem item : fileList) {
                    fileListJson.put(item.toJson());
                }
                result.put("fileList", fileListJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = result.toString();
        AppMethodBeat.o(9450);
        return str;
    }

    @Override
    public String serialize() {
        AppMethodBeat.i(9451);
        String str = toJsonString();
        AppMethodBeat.o(9451);
        return str;
    }

    @Override
    public boolean fullSampling() {
        return true;
    }
}
