/*
 * Lazily creates a single shared holder for three AuthPageConfig references plus a container, a
 * checkbox and a button. All of these are public and null until assigned.
 */
package com.chuanglan.shanyan_sdk.manager;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.layout.AuthPageConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class AuthPageManager {

    private static volatile AuthPageManager instance;
    public static AuthPageManager getInstance() {
        AppMethodBeat.i(38720);
        // Double-checked locking: because the field is volatile, the unlocked check can skip the
        // lock once the instance is set. The inner check stops two racing threads from each
        // creating an instance.
        if(instance == null) {
            synchronized (AuthPageManager.class) {
                if(instance == null) {

                    instance = new AuthPageManager();
                }
            }
        }
        AuthPageManager authPageManager = instance;
        AppMethodBeat.o(38720);
        return authPageManager;
    }
    public AuthPageConfig authConfig = null;
    public AuthPageConfig popupConfig = null;
    public AuthPageConfig loginConfig = null;
    private String lastErrorCode = "0";
    private String lastResultCode = "0";
    public ViewGroup container;
    public CheckBox checkBox;

    public Button button;

}
