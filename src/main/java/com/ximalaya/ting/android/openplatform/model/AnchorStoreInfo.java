/*
 * Has getters only, so its private fields stay null unless filled reflectively, as a Gson mapping
 * does.
 */
package com.ximalaya.ting.android.openplatform.model;

/** The album anchor's shop entry, mapped by Gson from the album answer's "anchorStoreInfo". */
public class AnchorStoreInfo {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
