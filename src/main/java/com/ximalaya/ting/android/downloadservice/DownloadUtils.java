/*
 * Static helpers for downloads: they build save paths, write track rows through TrackDbUtils, hash
 * strings to hex, search album lists and remove saved track files.
 */
package com.ximalaya.ting.android.downloadservice;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.downloadservice.database.TrackMapper;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class DownloadUtils {

	public static String getDownloadDir(Context context, String filename) {
		String dir = null;
		// With external storage mounted, files go under the app's external files directory;
		// otherwise under the internal files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/"
					+ context.getPackageName()
					+ "/files/download";
		} else {
			dir = context.getFilesDir().getPath() + "/download";
		}
		File downloadDir = new File(dir);
		if (!downloadDir.exists())
			downloadDir.mkdirs();
		// The directory is created if needed, then joined with the name: "a.mp3" becomes
		// ".../files/download/a.mp3".
		return dir + File.separator + filename;
	}
	
	public static int saveTrackRecord(Track track) {
		ContentValues cv = buildContentValues(track);
		// Returns the count reported by TrackDbUtils.updateTrackValues.
		return TrackDbUtils.updateTrackValues(track, cv);
	}
	
	public static ContentValues buildContentValues(Track track){
		ContentValues cv = new ContentValues();
		TrackMapper.fillValues(track, cv);
		return cv;
	}
	
	/**
	 * md5编码.
	 * @return md5后字符串
	 */
    public static String md5(String content)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte[] mdbytes = md.digest();
            StringBuilder strbuilder = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++)
            {
                // Masking turns the signed byte into 0–255 so toHexString gives no negative form.
                int tempInt = mdbytes[i] & 0xff;
                String tempSTR = Integer.toHexString(tempInt);
                // Single-digit values are padded, so 0x0a becomes "0a" and the result is always 32
                // hex characters.
                if (tempSTR.length() == 1)
                {
                    strbuilder.append('0');
                }
                strbuilder.append(tempSTR);
            }

            return strbuilder.toString();

        } catch (NoSuchAlgorithmException e)
        {
            // Without MD5, the decimal String.hashCode is returned instead, so the output format
            // differs.
            return String.valueOf(content.hashCode());
        }
    }
    
    public static int indexOfAlbum(List<DownloadedAlbum> albumList, long albumId){
    	// A linear scan returns the first album with a matching id, or -1 when none match or the
    	// list is empty.
    	for (int i = 0; i < albumList.size(); i++){
			if (albumId == albumList.get(i).album.getAlbumId()){
				return i;
			}
		}
    	return -1;
    }
    
    public static void deleteTrackFile(Track track){
    	// Does nothing for a null track or an empty saved path.
    	if (track == null || TextUtils.isEmpty(track.getDownloadedSaveFilePath())) {
			return ;
		}
		File file = new File(track.getDownloadedSaveFilePath());
		// Only regular files are removed; the delete result is not reported.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
    }
}
