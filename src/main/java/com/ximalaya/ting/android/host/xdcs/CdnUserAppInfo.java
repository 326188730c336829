/*
 * Carries battery level, charging state, and the name, package and version of an outside app as a
 * plain data object whose fields are public and also reachable through getters and setters.
 */
package com.ximalaya.ting.android.host.xdcs;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

@Keep
public class CdnUserAppInfo {
	public int batteryVol;
	public boolean batteryCharge;

	public String outter_app_name;
	public String outter_package_name;
	public String outter_app_version;
	
	public CdnUserAppInfo() {
		super();
	}
	
	public int getBatteryVol() {
        return batteryVol;
    }

    public void setBatteryVol(int batteryVol) {
        this.batteryVol = batteryVol;
    }

    public boolean isBatteryCharge() {
        return batteryCharge;
    }

    public void setBatteryCharge(boolean batteryCharge) {
        this.batteryCharge = batteryCharge;
    }
    
	public String getOutter_app_name() {
		return outter_app_name;
	}

	public void setOutter_app_name(String outter_app_name) {
		this.outter_app_name = outter_app_name;
	}

	public String getOutter_package_name() {
		return outter_package_name;
	}

	public void setOutter_package_name(String outter_package_name) {
		this.outter_package_name = outter_package_name;
	}

	public String getOutter_app_version() {
		return outter_app_version;
	}

	public void setOutter_app_version(String outter_app_version) {
		this.outter_app_version = outter_app_version;
	}


	@Override
	public String toString() {
		// For a new instance the result is "CdnUserAppInfo [outter_app_name=null,
		// outter_package_name=null, outter_app_version=null，batteryVol 0，batteryCharge false]";
		// the battery parts use a full-width comma and a space instead of "=".
		AppMethodBeat.i(36269);
		String str = "CdnUserAppInfo [outter_app_name=" + outter_app_name
				+ ", outter_package_name=" + outter_package_name
                + ", outter_app_version=" + outter_app_version
                + "，batteryVol " + batteryVol
                + "，batteryCharge " + batteryCharge
                + "]";
		AppMethodBeat.o(36269);
		return str;
	}
	
}
