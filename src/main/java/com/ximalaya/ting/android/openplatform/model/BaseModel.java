package com.ximalaya.ting.android.openplatform.model;

/**
 * Common base of the JSON models parsed from server responses.
 */
public class BaseModel {
}
