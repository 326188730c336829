/*
 * Holds the two fields that every view-bound config entry shares, and subclasses add their own
 * event fields.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;
import java.util.Map;

/**
 * A config entry bound to a view: ModelIndex files it under its viewId, and keyProperties (pairs
 * of "name" and "value") tell apart entries that share one viewId.
 */
public class BaseModel {
    public String viewId;
    public List<Map<String, String>> keyProperties;
}
