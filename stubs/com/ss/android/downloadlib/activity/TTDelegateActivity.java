package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ad-download SDK's delegate screen base (Pangle downloader; not in the repo,
 * not on Maven Central). A plain Activity that runs its subclass's openTarget() once created.
 */
public abstract class TTDelegateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTarget();
    }

    protected abstract void openTarget();
}
