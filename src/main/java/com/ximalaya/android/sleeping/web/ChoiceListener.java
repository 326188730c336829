/*
 * Handles the camera or gallery choice in the file chooser dialog. It either launches the action
 * on the client or first asks for the needed runtime permission;
 * FileChooserClient.onRequestPermissionsResult answers the grant and relaunches the action.
 */
package com.ximalaya.android.sleeping.web;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

final class ChoiceListener implements DialogInterface.OnClickListener {

    final FileChooserClient client;

    ChoiceListener(FileChooserClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which) {
        switch (which) {
            case 0: {//拍照
                // Runtime permissions exist from API 23; below it the permission is granted at
                // install, so the action launches directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (this.client.activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 5 is matched in onRequestPermissionsResult, which calls
                        // launchCamera after a grant.
                        this.client.activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
                    } else {
                        this.client.launchCamera();
                    }
                } else {
                    this.client.launchCamera();
                }
                break;
            }
            case 1: {//相册
                if (Build.VERSION.SDK_INT >= 23) {
                    if (client.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 4 leads to launchGallery after a grant.
                        client.activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                    } else {
                        client.launchGallery();
                    }
                } else {
                    this.client.launchGallery();
                }
                break;
            }
        }
        // Runs after either choice: creates the image cache directory and points compressedPath at
        // compress.jpg inside it.
        client.compressedPath = StoragePaths.imageCacheDir;
        new File(client.compressedPath).mkdirs();
        client.compressedPath = client.compressedPath + "compress.jpg";
    }
}
