/*
 * Holds one configuration entry as group, item, value and type strings, and can be sent across an
 * Android Parcel. onHandleItem applies the entry to XmLogger by matching the item name against a
 * fixed set of keys. Entries with other names are ignored. The type field is carried through
 * parcels but is not read when an entry is handled.
 */
package com.ximalaya.ting.android.opensdk.model.configure;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Arrays;

public class ConfigWrapItem implements Parcelable {
    public static final Creator<ConfigWrapItem> CREATOR;
    public static final String TYPE_BOOL = "type_bool";
    public static final String TYPE_INT = "type_int";
    public static final String TYPE_STRING = "type_string";
    public String groupName;
    public String itemName;
    public String type;
    public String value;

    static {
        AppMethodBeat.i(41694);
        // Creating an item from a parcel goes through createItemFromParcel to the protected Parcel
        // constructor. newArray likewise delegates to newItemArray.
        CREATOR = new Creator<ConfigWrapItem>() {
            public ConfigWrapItem createItemFromParcel(Parcel in) {
                AppMethodBeat.i(42607);
                ConfigWrapItem configWrapItem = new ConfigWrapItem(in);
                AppMethodBeat.o(42607);
                return configWrapItem;
            }

            public ConfigWrapItem[] newItemArray(int size) {
                return new ConfigWrapItem[size];
            }

            @Override
            public ConfigWrapItem createFromParcel(Parcel parcel) {
                AppMethodBeat.i(42609);
                ConfigWrapItem createItemFromParcel = createItemFromParcel(parcel);
                AppMethodBeat.o(42609);
                return createItemFromParcel;
            }

            @Override
            public ConfigWrapItem[] newArray(int i) {
                AppMethodBeat.i(42608);
                ConfigWrapItem[] newItemArray = newItemArray(i);
                AppMethodBeat.o(42608);
                return newItemArray;
            }
        };
        AppMethodBeat.o(41694);
    }

    public ConfigWrapItem(String groupName, String itemName, String value, String type) {
        this.groupName = groupName;
        this.itemName = itemName;
        this.value = value;
        this.type = type;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: group, item, value, type.
     * Reordering either side would shift values into the wrong fields.
     */
    protected ConfigWrapItem(Parcel in) {
        AppMethodBeat.i(41691);
        this.groupName = in.readString();
        this.itemName = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        AppMethodBeat.o(41691);
    }

    public void onHandleItem() {
        AppMethodBeat.i(41692);
        try {
            // Boolean.valueOf yields true only for "true" in any letter case, so a null value or
            // "yes" turns the setting off.
            if ("xmlog".equals(this.itemName)) {
                XmLogger.enableLog(Boolean.valueOf(this.value));
            } else if ("xmlogsync".equals(this.itemName)) {
                XmLogger.enableSyncLog(Boolean.valueOf(this.value).booleanValue());
            } else if ("xlog:android:send".equals(this.itemName)) {
                // Unlike the branches above, this match is exact and case sensitive, so "TRUE"
                // calls setNotSend(false).
                if ("true".equals(this.value)) {
                    XmLogger.setNotSend(true);
                } else {
                    XmLogger.setNotSend(false);
                }
            } else if ("xlog:android:write".equals(this.itemName) && this.value != null && !"__null__".equals(this.value)) {
                XmLogger.setCloseTypes(Arrays.asList(this.value.split(",")));
            }
            AppMethodBeat.o(41692);
        } catch (Exception e) {
            AppMethodBeat.o(41692);
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(41693);
        dest.writeString(this.groupName);
        dest.writeString(this.itemName);
        dest.writeString(this.value);
        dest.writeString(this.type);
        AppMethodBeat.o(41693);
    }
}
