/*
 * Turns configuration responses into groups of items and applies server diffs to a local group
 * map. createConfig reads a full snapshot and parseBatchDiffData reads a per-group diff. Both
 * return null unless ret is 0 and a signature computed over the raw json text matches.
 * mergeCacheAndLocal walks a parsed Diff and applies refresh, add, update and delete steps to each
 * local Group. Through checkException it compares the resulting item count with the server's
 * itemNum, records any mismatch in the caller's exceptionGroups list and clears that group.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public int ret;
    public String msg;
    public String signature;
    /**
     * Raw text of the json member, kept so the signature is computed over exactly the text
     * received.
     */
    public String json;
    /**
     * Filled by createConfig, which parses the json text separately as a map from group name to
     * Group.
     */
    @SerializedName(value = "json")
    public ArrayMap<String, Group> groups;

    /**
     * 创建 config 数据
     *
     * @param json            json 字符串
     * @param createSignature 签名验证器
     * @return 对象
     */
    public static Config createConfig(String json, ICreateSignature createSignature) {
        AppMethodBeat.i(6208);
        Config config = new Config();
        try {
            // A missing ret, signature or json key throws JSONException, and the method then
            // returns null.
            JSONObject object = new JSONObject(json);
            config.ret = object.getInt("ret");
            // Any nonzero ret is rejected before the signature is read.
            if (config.ret != 0) {
                AppMethodBeat.o(6208);
                return null;
            }
            config.signature = object.getString("signature");
            config.json = object.getString("json");
            Map<String, String> force = new HashMap<>();
            force.put("json", config.json);
            // Only the json text is signed, under the key "json"; ret is not covered and msg is
            // never read.
            String signature = createSignature.createSignature(force);
            if (!config.signature.equals(signature)) {
                AppMethodBeat.o(6208);
                return null;
            }
            // Groups are parsed only after the signature matches, so a mismatched payload never
            // reaches the groups map.
            config.groups = new Gson().fromJson(
                    config.json,
                    new TypeToken<ArrayMap<String, Group>>() {
                    }.getType()
            );
        } catch (JSONException e) {
            e.printStackTrace();
            AppMethodBeat.o(6208);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(6208);
            return null;
        }
        AppMethodBeat.o(6208);
        return config;
    }

    /**
     * 解析 diff 数据
     *
     * @param json            json 串
     * @param createSignature 验证器
     * @return 结果
     */
    public static Diff parseBatchDiffData(String json, ICreateSignature createSignature) {
        AppMethodBeat.i(6209);
        Config config = new Config();
        try {
            // Here json is a nested object rather than a string; toString() re-serializes it, and
            // that compact text is what gets signed and parsed.
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            config.ret = jsonObject.get("ret").getAsInt();
            if (config.ret != 0) {
                AppMethodBeat.o(6209);
                return null;
            }
            config.signature = jsonObject.get("signature").getAsString();
            String diffStr = jsonObject.get("json").getAsJsonObject().toString();

            Map<String, String> force = new HashMap<>();
            force.put("json", diffStr);
            String signature = createSignature.createSignature(force);
            if (!config.signature.equals(signature)) {
                AppMethodBeat.o(6209);
                return null;
            }

            Diff diff = new Diff();
            diff.diff = new Gson().fromJson(
                    diffStr,
                    new TypeToken<ArrayMap<String, Diff.DiffData>>() {
                    }.getType()
            );
            // A null or empty diff map also yields null, the same result as a failed check, so
            // callers cannot tell "nothing changed" from a rejected response.
            if (diff.diff != null && diff.diff.size() > 0) {
                AppMethodBeat.o(6209);
                return diff;
            }
        } catch (Exception e) {
            // Unlike createConfig, failures here return null without printing a stack trace.
            AppMethodBeat.o(6209);
            return null;
        }
        AppMethodBeat.o(6209);
        return null;
    }

    /**
     * 合并本地和线上的配置
     *
     * @param allDiff       远程服务器下发的 diff 数据
     * @param localGroupMap 本地的配置项
     * @return 是否更新了本地的配置项
     */
    public static boolean mergeCacheAndLocal(Diff allDiff, ArrayMap<String, Group> localGroupMap, List<String> refreshGroupNames, List<ExceptionGroup> exceptionGroups, int firstLaunch) throws Exception {
        AppMethodBeat.i(6210);
        boolean updateSuccess = false;
        // Each group is merged inside its own try, so an exception in one group is printed and
        // skipped while the rest continue; the result is true if any group changed or was flagged.
        for (Map.Entry<String, Diff.DiffData> mapEntry : allDiff.diff.entrySet()) {
            try {
                Diff.DiffData diffData = mapEntry.getValue();
                // The map key is copied onto the DiffData so that refreshGroupNames and
                // checkException can name the group.
                diffData.groupName = mapEntry.getKey();
                // 解析diff差异数据
                diffData.parseDiffItems();
                Group group = localGroupMap.get(mapEntry.getKey());
                // 如果本地没有对应的组，实例化一个
                if (group == null) {
                    group = new Group();
                    // The new group is added before merging, so even a group whose diff changes
                    // nothing stays in localGroupMap.
                    localGroupMap.put(mapEntry.getKey(), group);
                }
                boolean dataOverlay = false;
                int itemNum = diffData.itemNum;
                // Copying refresh onto the local group matters because checkException skips the
                // count check for refreshed groups.
                group.refresh = diffData.refresh;
                // 如果指示要刷新，清空本地的组
                if (diffData.refresh) {
                    refreshGroupNames.add(diffData.groupName);
                    // The group is reset to version 0 with no items; item lists sent with a
                    // refresh are not applied, because diffItems is read only in the else branch.
                    group.version = 0;
                    group.items.clear();
                    updateSuccess = true;
                } else {
                    boolean clientHasItems = true;
                    // Captured before add, update and delete run, so a group that starts empty
                    // never goes through checkException.
                    if (group.items.size() == 0) {
                        clientHasItems = false;
                    }
                    // 如果指示这里有各种的 item
                    if (diffData.diffItems != null && diffData.diffItems.size() > 0) {
                        // 先处理add部分
                        List<Item> addItems = diffData.diffItems.get("addItems");
                        if (addItems != null && addItems.size() > 0) {
                            dataOverlay = true;
                            // Added items are appended without a name check, so adding a name
                            // already present leaves two entries.
                            group.items.addAll(addItems);
                        }
                        // 再处理update部分
                        List<Item> updateItems = diffData.diffItems.get("updateItems");
                        if (updateItems != null && updateItems.size() > 0) {
                            dataOverlay = true;
                            for (Item update : updateItems) {
                                boolean found = false;
                                for (Item origin : group.items) {
                                    // Items match by name using case-sensitive equals; an update
                                    // for a name not held locally is appended instead.
                                    if (origin.name.equals(update.name)) {
                                        group.version = diffData.version;
                                        origin.update(update);
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    group.items.add(update);
                                }
                            }
                        }
                        // 再处理delete部分
                        List<Item> deleteItems = diffData.diffItems.get("deleteItems");
                        if (deleteItems != null && deleteItems.size() > 0) {
                            dataOverlay = true;
                            // Matches are collected first and removed afterwards, because removing
                            // from group.items while iterating it would throw
                            // ConcurrentModificationException; every local item sharing a deleted
                            // name is removed.
                            List<Item> removeList = new ArrayList<>();
                            for (Item dltItem : deleteItems) {
                                for (Item lcItem : group.items) {
                                    if (lcItem.name.equals(dltItem.name)) {
                                        removeList.add(lcItem);
                                    }
                                }
                            }
                            if (removeList.size() > 0) {
                                group.items.removeAll(removeList);
                            }
                        }
                        // With any add, update or delete applied, updateSuccess is set; without
                        // one, the version still moves to the diff's, but this step does not set
                        // updateSuccess.
                        if (dataOverlay) {
                            if (!group.refresh) {
                                group.version = diffData.version;
                            } else {
                                group.items.clear();
                            }
                            updateSuccess = true;
                        } else {
                            group.version = diffData.version;
                        }
                        //根据条目数量来验证
                        if (itemNum == 0) {
                            group.items.clear();
                            updateSuccess = true;
                        } else if (clientHasItems && checkException(group, diffData.groupName, itemNum, exceptionGroups, firstLaunch)) {
                            updateSuccess = true;
                        }
                        localGroupMap.put(mapEntry.getKey(), group);
                    } else if (clientHasItems && checkException(group, diffData.groupName, itemNum, exceptionGroups, firstLaunch)) {
                        // 没有差异项时，本地有数据则只校验条目数量
                        updateSuccess = true;
                        localGroupMap.put(diffData.groupName, group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(6210);
        return updateSuccess;
    }

    //线上是否出现异常
    private static boolean isException(int groupSize, int itemNum) throws Exception {
        //itemNum小于0不验证
        if (itemNum < 0) {
            return false;
        }
        //两边条目数量都为0时视为正常
        if (groupSize == 0 && itemNum == 0) {
            return false;
        } else if (groupSize != itemNum) {
            return true;
        }
        return false;
    }

    /**
     * The check runs only when firstLaunch is 0 or less, so any positive value leaves the merged
     * group as it is. For example, 3 local items against itemNum 5 records clientItemNum 3 and
     * serverItemNum 5, then empties the group.
     */
    private static boolean checkException(Group group, String groupName, int itemNum, List<ExceptionGroup> exceptionGroupList, int firstLaunch) throws Exception {
        AppMethodBeat.i(6211);
        boolean exception = false;
        //检查是否线上出现异常，如果出现异常，就清空本地的组，并保证返回值为true
        if (!group.refresh && isException(group.items.size(), itemNum)
                && firstLaunch <= 0) {
            // Version and client count are read before the clear below, so the record reflects the
            // state that failed the check.
            ExceptionGroup exceptionGroup = new ExceptionGroup();
            exceptionGroup.groupName = groupName;
            exceptionGroup.version = group.version;
            exceptionGroup.clientItemNum = group.items.size();
            exceptionGroup.serverItemNum = itemNum;
            StringBuilder str = new StringBuilder();
            for (Item str_items : group.items) {
                // Names are joined with a trailing comma, for example "a,b,c,".
                str.append(str_items.name).append(",");
            }
            String result = str.toString();
            // 条目名过长时不记录
            if (result.length() <= 16384) {
                exceptionGroup.itemValues = result;
            }
            exceptionGroupList.add(exceptionGroup);
            exception = true;
            group.items.clear();
            group.version = 0;
        }
        AppMethodBeat.o(6211);
        return exception;
    }

    //签名校验
    private static boolean isExceptionGroup(ICreateSignature createSignature, Group group, String signature, int itemNum) throws Exception {
        AppMethodBeat.i(6212);
        if (createSignature == null) {
            AppMethodBeat.o(6212);
            return false;
        }
        Map<String, String> force = new HashMap<>(group.items.size());
        for (Item item : group.items) {
            force.put(item.name.toLowerCase(), item.value);
        }
        if (signature == null) {
            boolean result = isException(group.items.size(), itemNum);
            AppMethodBeat.o(6212);
            return result;
        }
        boolean result = !signature.equals(createSignature.createSignature(force));
        AppMethodBeat.o(6212);
        return result;
    }

}
