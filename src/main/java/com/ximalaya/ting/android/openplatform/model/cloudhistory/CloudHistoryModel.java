package com.ximalaya.ting.android.openplatform.model.cloudhistory;

/**
 * The answer type of the cloud play-history call (CommonRequestM.getCloudHistory).
 */
public class CloudHistoryModel {
}
