/*
 * The list is returned as held, not copied, and is null when nothing filled it; entries are
 * untyped Objects.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;
import java.util.List;

/**
 * Reply of the bind-status request: one entry per third-party account.
 */
public class BindStatusResult extends BaseResponse {
    private List<Object> bindStatuses;

    public List<Object> getBindStatuses() {
        return bindStatuses;
    }
}
