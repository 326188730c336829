/*
 * Turns a content Uri into a file-system path by reading the MediaStore _data column, and returns
 * null when no path is found. A document Uri is mapped by its type to the image, video or audio
 * table and looked up by id. Any other Uri is queried directly, and if the resolver returns no
 * cursor the Uri's own path is used.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class UriPathResolver {
    /**
     * Package-private. The KitKat check guards DocumentsContract, which does not exist on older
     * releases.
     */
    @SuppressLint({"NewApi"})
    static String getPathFromUri(Context context, Uri uri) {
        String path;
        String filePath;
        AppMethodBeat.i(40237);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Expects ids of the form "type:id" for image, video or audio. Any other id yields null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                AppMethodBeat.o(40237);
                return null;
            }
            // For example, document id image:42 selects the external images table and queries the
            // row with _id 42.
            path = split[1];
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                AppMethodBeat.o(40237);
                return null;
            }
            String[] projection = new String[]{"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(contentUri, projection, "_id=?", new String[]{path}, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    filePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                } else {
                    filePath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                filePath = null;
            } catch (Throwable th) {
                AppMethodBeat.o(40237);
                throw th;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            String[] projection = new String[]{"_data"};
            Cursor cursor = null;
            try {
                // A null cursor returns uri.getPath() as it is, skipping the empty check at the
                // end.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    path = uri.getPath();
                    AppMethodBeat.o(40237);
                    return path;
                }
                // A missing _data column or an empty result makes these calls throw, and the catch
                // turns that into null.
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
                filePath = null;
            } catch (Throwable th) {
                AppMethodBeat.o(40237);
                throw th;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Both branches also turn an empty or null _data value into null.
        if (TextUtils.isEmpty(filePath)) {
            AppMethodBeat.o(40237);
            return null;
        }
        AppMethodBeat.o(40237);
        return filePath;
    }
}
