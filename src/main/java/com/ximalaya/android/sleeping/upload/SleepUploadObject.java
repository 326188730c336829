/*
 * Wraps one local audio file as an upload request: the constructor empties any inherited upload
 * items, then adds one item of the default audio type under the key "audioId", but only when the
 * path exists.
 */
package com.ximalaya.android.sleeping.upload;

import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.model.ToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

public final class SleepUploadObject extends ToUploadObject {
    public SleepUploadObject(String filePath) {
        AppMethodBeat.i(1445);
        getUploadItems();
        if (!ToolUtil.isEmpty(getUploadItems())) {
            getUploadItems().clear();
        }
        File file = new File(filePath);
        // A missing file leaves the object with no upload items instead of throwing.
        if (file.exists()) {
            addUploadItem(new UploadItem(filePath, UploadType.audioDefault.getName(), "audioId"));
        }
        AppMethodBeat.o(1445);
    }
}
