/*
 * Groups album schedules into a map keyed by album id, and each list keeps the input order. Null
 * entries and ids of zero or less are skipped. For example, two schedules for album 3 and one for
 * album 0 give {3: [both]}.
 */
package com.ximalaya.android.sleeping.statistics.adapter;

import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlbumScheduleGrouper {
    public static Map<Long, List<AlbumScheduleModel>> groupByAlbumId(List<AlbumScheduleModel> schedules) {
        AppMethodBeat.i(1384);
        Map<Long, List<AlbumScheduleModel>> result = new HashMap<>();

        // A null list throws NullPointerException here.
        for (AlbumScheduleModel schedule : schedules) {
            if (schedule == null) {
                continue;
            }
            long albumId = schedule.getAlbumId();
            if (albumId <= 0) {
                continue;
            }

            List<AlbumScheduleModel> albumScheduleModels;
            if (result.containsKey(albumId)) {
                albumScheduleModels = result.get(albumId);
                if (albumScheduleModels != null) {
                    albumScheduleModels.add(schedule);
                }
            } else {
                albumScheduleModels = new ArrayList<>();
                albumScheduleModels.add(schedule);
                result.put(albumId, albumScheduleModels);
            }
        }
        AppMethodBeat.o(1384);
        return result;
    }
}
