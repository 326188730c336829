/*
 * Holds an OAuth error type and description, which can come from a plain string, a map, or the
 * error_type and error_description query parameters of a Uri. For parcelling, the two fields are
 * written as a map under those same keys. CREATOR reads that map back and builds the object
 * through the map constructor, so the two key names must match on both sides.
 */
package sdk.meizu.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class OAuthError implements Parcelable {
    public static final Creator<OAuthError> CREATOR;

    static {
        AppMethodBeat.i(38985);
        CREATOR = new Creator() {
            public final OAuthError createFromParcel(Parcel parcel) {
                AppMethodBeat.i(38959);
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                // Keys missing from the parcelled map leave the matching fields null.
                parcel.readMap(linkedHashMap, OAuthError.class.getClassLoader());
                OAuthError oAuthError = new OAuthError(linkedHashMap);
                AppMethodBeat.o(38959);
                return oAuthError;
            }

            public final OAuthError[] newArray(int i) {
                return new OAuthError[i];
            }
        };
        AppMethodBeat.o(38985);
    }

    private String errorDescription;
    private String errorType;

    /**
     * The description defaults to an empty string, not null.
     */
    public OAuthError(String str) {
        this(str, "");
    }

    protected OAuthError(HashMap<String, String> hashMap) {
        // A key absent from the map yields null for that field.
        this(hashMap.get("error_type"), hashMap.get("error_description"));
        AppMethodBeat.i(38982);
        AppMethodBeat.o(38982);
    }

    public OAuthError(String str, String str2) {
        this.errorType = str;
        this.errorDescription = str2;
    }

    public static OAuthError fromUri(Uri uri) {
        AppMethodBeat.i(38983);
        // Uri.getQueryParameter returns null for an absent parameter, so "?error_type=x" gives
        // type "x" and a null description.
        OAuthError oAuthError = new OAuthError(uri.getQueryParameter("error_type"), uri.getQueryParameter("error_description"));
        AppMethodBeat.o(38983);
        return oAuthError;
    }

    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        AppMethodBeat.i(38984);
        // A LinkedHashMap keeps insertion order, so the type is always written before the
        // description.
        HashMap linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("error_type", this.errorType);
        linkedHashMap.put("error_description", this.errorDescription);
        // Null field values are written as well, and they round-trip as null through CREATOR.
        parcel.writeMap(linkedHashMap);
        AppMethodBeat.o(38984);
    }
}
