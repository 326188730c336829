/*
 * Handles the dialog's negative button by dismissing it and giving any pending file-chooser
 * callback an empty result, Uri.EMPTY or an empty array, so the page's file input still gets an
 * answer.
 */
package com.ximalaya.android.sleeping.web;

import android.content.DialogInterface;
import android.net.Uri;

final class CancelListener implements DialogInterface.OnClickListener {

    final FileChooserClient client;

    CancelListener(FileChooserClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.client.singleFileCallback != null) {
            this.client.singleFileCallback.onReceiveValue(Uri.EMPTY);
        }
        if (this.client.multiFileCallback != null) {
            this.client.multiFileCallback.onReceiveValue(new Uri[]{});
        }
        this.client.singleFileCallback = null;
    }
}
