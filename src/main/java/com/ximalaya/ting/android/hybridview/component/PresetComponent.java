/*
 * Component that also carries a "files" string from its JSON, written to the parcel after all of
 * Component's fields.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class PresetComponent extends Component {
    public String files;

    /**
     * "files" is required. The super constructor, including any config load, has already run
     * before it is read, so a missing key throws only after that work.
     */
    public PresetComponent(JSONObject json, String configJson) throws JSONException {
        super(json, configJson);
        AppMethodBeat.i(32231);
        this.files = json.getString("files");
        AppMethodBeat.o(32231);
    }

    /**
     * files must stay after the super fields, to match the Parcel constructor, which reads the
     * super fields first.
     */
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(32232);
        super.writeToParcel(dest, flags);
        dest.writeString(this.files);
        AppMethodBeat.o(32232);
    }

    protected PresetComponent(Parcel in) {
        super(in);
        AppMethodBeat.i(32233);
        this.files = in.readString();
        AppMethodBeat.o(32233);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its own CREATOR hides Component's, so a parcel written by a PresetComponent is read back
     * through this one and consumes the trailing files string.
     */
    public static final Parcelable.Creator<PresetComponent> CREATOR;

    static {
        AppMethodBeat.i(32234);
        CREATOR = new Creator() {
            public PresetComponent createFromParcel(Parcel source) {
                AppMethodBeat.i(32472);
                PresetComponent presetComponent = new PresetComponent(source);
                AppMethodBeat.o(32472);
                return presetComponent;
            }

            public PresetComponent[] newArray(int size) {
                return new PresetComponent[size];
            }
        };
        AppMethodBeat.o(32234);
    }
}
