/*
 * Statistic record for one layout-inflate window: start and end times plus a map from key to a
 * number kept as a decimal string. It converts to and from JSON and implements the AbsStatData
 * merge operations. add sums values per key and counts how many records fed each key in the
 * transient inflateCountMap. multiply divides each sum by that count, and bigger and less keep the
 * per-key maximum or minimum.
 */
package com.ximalaya.ting.android.apm.inflate;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InflateUploadItem extends AbsStatData {
    private long startTime;
    private long endTime;
    /**
     * Values are decimal strings; add, multiply and compareResult parse them as longs, so a
     * non-numeric value falls into their catch blocks.
     */
    private Map<String, String> inflateDetailMap;

    /**
     * Transient and never written by toJsonString, so a record read back through fromJson has no
     * counts.
     */
    private transient Map<String, Integer> inflateCountMap;

    public InflateUploadItem() {

    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to that map show up here.
     */
    public void setDroppedFrameDetail(Map<String, String> inflateDetailMap) {
        this.inflateDetailMap = inflateDetailMap;
    }

    public String toJsonString() {
        AppMethodBeat.i(15366);
        JSONObject result = new JSONObject();
        try {
            result.put("startTime", startTime);
            result.put("endTime", endTime);

            // A null or empty map omits the inflateDetailMap key; fromJson then leaves the field
            // null.
            if (inflateDetailMap != null && inflateDetailMap.size() > 0) {
                JSONObject inflateDetail = new JSONObject();
                for (String key : inflateDetailMap.keySet()) {
                    inflateDetail.put(key, inflateDetailMap.get(key));
                }
                result.put("inflateDetailMap", inflateDetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = result.toString();
        AppMethodBeat.o(15366);
        return str;
    }

    /**
     * Returns null when the string cannot be parsed as JSON; a failure after the item exists, such
     * as a non-object inflateDetailMap, returns a partly filled item instead.
     */
    public static InflateUploadItem fromJson(String jsonStr) {
        AppMethodBeat.i(15367);
        InflateUploadItem dropFrameItem = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            dropFrameItem = new InflateUploadItem();
            // optLong yields 0 for a missing or non-numeric time.
            dropFrameItem.startTime = jsonObject.optLong("startTime");
            dropFrameItem.endTime = jsonObject.optLong("endTime");

            if (jsonObject.has("inflateDetailMap")) {
                JSONObject jInflateDetailMap = jsonObject.optJSONObject("inflateDetailMap");
                Iterator iterator = jInflateDetailMap.keys();
                dropFrameItem.inflateDetailMap = new HashMap<String, String>();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    dropFrameItem.inflateDetailMap.put(key, jInflateDetailMap.getString(key));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppMethodBeat.o(15367);
        return dropFrameItem;
    }

    @Override
    public AbsStatData add(AbsStatData other) {
        AppMethodBeat.i(15368);
        // A different type, or a null map on either side, returns this unchanged instead of a
        // merged record.
        if (!(other instanceof InflateUploadItem)) {
            AppMethodBeat.o(15368);
            return this;
        }

        InflateUploadItem otherItem = (InflateUploadItem) other;
        if (inflateDetailMap == null || otherItem.inflateDetailMap == null) {
            AppMethodBeat.o(15368);
            return this;
        }

        InflateUploadItem targetItem = new InflateUploadItem();
        // The merged window covers both: the earliest start and the latest end.
        targetItem.startTime = Math.min(startTime, otherItem.startTime);
        targetItem.endTime = Math.max(endTime, otherItem.endTime);
        targetItem.inflateDetailMap = new HashMap<>(inflateDetailMap);

        // The first merge seeds this record's own keys with a count of 1 and caches that map on
        // this record; the target gets a copy to count on.
        if (inflateCountMap == null) {
            inflateCountMap = new HashMap<>();
            for (Map.Entry<String, String> entry : inflateDetailMap.entrySet()) {
                inflateCountMap.put(entry.getKey(), 1);
            }
        }
        targetItem.inflateCountMap = new HashMap<>(inflateCountMap);

        // Example: this {a:"10"} and other {a:"30", b:"5"} give detail {a:"40", b:"5"} and counts
        // {a:2, b:1}; multiply then yields {a:"20", b:"5"}.
        for (Map.Entry<String, String> entry : otherItem.inflateDetailMap.entrySet()) {
            String key = entry.getKey();
            if (targetItem.inflateDetailMap.containsKey(key)) {
                String countStr = targetItem.inflateDetailMap.get(key);
                // If either value fails to parse, the key is written as 0 rather than keeping its
                // earlier value.
                Long totalMilionSeconds = 0L;
                try {
                    totalMilionSeconds = Long.parseLong(countStr) + Long.parseLong(entry.getValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                targetItem.inflateDetailMap.put(key, String.valueOf(totalMilionSeconds));
            } else {
                targetItem.inflateDetailMap.put(entry.getKey(), entry.getValue());
            }

            if (targetItem.inflateCountMap.containsKey(key)) {
                Integer count = targetItem.inflateCountMap.get(key);
                count = count == null ? 0 : count;
                count += 1;
                targetItem.inflateCountMap.put(entry.getKey(), count);
            } else {
                targetItem.inflateCountMap.put(entry.getKey(), 1);
            }
        }
        AppMethodBeat.o(15368);
        return targetItem;
    }

    @Override
    public AbsStatData multiply(double ratio) {
        AppMethodBeat.i(15369);
        // The ratio argument is not read; each value is divided only by its count.
        if (inflateDetailMap == null) {
            AppMethodBeat.o(15369);
            return this;
        }

        // The result has no count map, so multiplying it again divides every value by 1.
        InflateUploadItem targetItem = new InflateUploadItem();
        targetItem.startTime = startTime;
        targetItem.endTime = endTime;
        targetItem.inflateDetailMap = new HashMap<>();
        for (Map.Entry<String, String> entry : inflateDetailMap.entrySet()) {
            long totalMilionSeconds = 0;
            // With no count map, as for a record that never went through add, every count is 1 and
            // values are copied unchanged.
            Integer count = inflateCountMap == null ? 1 : inflateCountMap.get(entry.getKey());
            // A key missing from the count map or counted 0 is dropped from the result, which also
            // keeps the division from dividing by zero.
            if (count == null || count == 0) {
                continue;
            }
            try {
                // Integer division truncates, so 41 with a count of 2 gives 20; an unparsable
                // value becomes 0.
                long localSeconds = Long.valueOf(entry.getValue());
                totalMilionSeconds = localSeconds / count;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            targetItem.inflateDetailMap.put(entry.getKey(), String.valueOf(totalMilionSeconds));
        }
        AppMethodBeat.o(15369);
        return targetItem;
    }

    @Override
    public boolean needStatistic() {
        return true;
    }

    @Override
    public String serialize() {
        AppMethodBeat.i(15370);
        String str = toJsonString();
        AppMethodBeat.o(15370);
        return str;
    }

    @Override
    public AbsStatData bigger(AbsStatData other) {
        AppMethodBeat.i(15371);
        AbsStatData targetData = compareResult(other, true);
        AppMethodBeat.o(15371);
        return targetData;
    }

    @Override
    public AbsStatData less(AbsStatData other) {
        AppMethodBeat.i(15372);
        AbsStatData targetData = compareResult(other, false);
        AppMethodBeat.o(15372);
        return targetData;
    }

    private AbsStatData compareResult(AbsStatData other, boolean isBigger) {
        AppMethodBeat.i(15373);
        if (!(other instanceof InflateUploadItem)) {
            AppMethodBeat.o(15373);
            return this;
        }

        InflateUploadItem otherItem = (InflateUploadItem) other;
        // Only a null map on the other side returns early; a null map here counts as empty, so the
        // other record's entries are simply copied in.
        if (otherItem.inflateDetailMap == null) {
            AppMethodBeat.o(15373);
            return this;
        }
        InflateUploadItem targetItem = new InflateUploadItem();
        // Times come from this record only, unlike add, which widens the window.
        targetItem.startTime = startTime;
        targetItem.endTime = endTime;
        targetItem.inflateDetailMap = inflateDetailMap == null ? new HashMap<String, String>()
                : new HashMap<String, String>(inflateDetailMap);
        // Example for bigger: this {a:"10"} and other {a:"30", b:"5"} give {a:"30", b:"5"}, while
        // less gives {a:"10", b:"5"}; keys found on one side only are kept.
        for (Map.Entry<String, String> entry : otherItem.inflateDetailMap.entrySet()) {
            if (targetItem.inflateDetailMap.containsKey(entry.getKey())) {
                try {
                    Long localMs = Long.parseLong(entry.getValue());
                    Long thisMs = Long.parseLong(targetItem.inflateDetailMap.get(entry.getKey()));
                    if (isBigger) {
                        targetItem.inflateDetailMap.put(entry.getKey(), String.valueOf(Math.max(thisMs, localMs)));
                    } else {
                        targetItem.inflateDetailMap.put(entry.getKey(), String.valueOf(Math.min(thisMs, localMs)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                targetItem.inflateDetailMap.put(entry.getKey(), entry.getValue());
            }
        }

        AppMethodBeat.o(15373);
        return targetItem;
    }
}
