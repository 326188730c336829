package com.ximalaya.ting.android.upload.client;

/**
 * Base of the app's upload clients.
 */
public abstract class BaseUploadClient {
}
