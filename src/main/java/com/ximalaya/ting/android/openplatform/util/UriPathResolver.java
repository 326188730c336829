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
    @SuppressLint({"NewApi"})
    static String getPathFromUri(Context context, Uri uri) {
        String path;
        String str;
        AppMethodBeat.i(40237);
        int i = Build.VERSION.SDK_INT >= 19 ? 1 : 0;
        if (i != 0 && DocumentsContract.isDocumentUri(context, uri)) {
            // Expects ids of the form "type:id" for image, video or audio. Any other id yields null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                AppMethodBeat.o(40237);
                return null;
            }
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
            String[] strArr = new String[]{"_data"};
            Cursor query = null;
            try {
                query = context.getContentResolver().query(contentUri, strArr, "_id=?", new String[]{path}, null);
                if (query != null) {
                    int columnIndex = query.getColumnIndex(strArr[0]);
                    str = query.moveToFirst() ? query.getString(columnIndex) : null;
                } else {
                    str = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                str = null;
            } catch (Throwable th) {
                AppMethodBeat.o(40237);
                throw th;
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        } else {
            String[] strArr2 = new String[]{"_data"};
            Cursor query2 = null;
            try {
                query2 = context.getContentResolver().query(uri, strArr2, null, null, null);
                // When the provider gives no cursor, the Uri's own path is returned as is, even if
                // it is empty.
                if (query2 == null) {
                    path = uri.getPath();
                    AppMethodBeat.o(40237);
                    return path;
                }
                int columnIndex = query2.getColumnIndexOrThrow("_data");
                // The moveToFirst result is ignored. On an empty cursor, getString throws and the
                // catch turns that into null.
                query2.moveToFirst();
                str = query2.getString(columnIndex);
            } catch (Exception e) {
                e.printStackTrace();
                str = null;
            } catch (Throwable th) {
                AppMethodBeat.o(40237);
                throw th;
            } finally {
                if (query2 != null) {
                    query2.close();
                }
            }
        }
        // A blank column value becomes null, so callers get null for both missing and empty paths.
        if (TextUtils.isEmpty(str)) {
            AppMethodBeat.o(40237);
            return null;
        }
        AppMethodBeat.o(40237);
        return str;
    }
}
