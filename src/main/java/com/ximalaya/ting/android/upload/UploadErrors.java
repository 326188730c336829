/*
 * Declares UploadIOException, an IOException subtype with no added members.
 */
package com.ximalaya.ting.android.upload;

import java.io.IOException;

public  interface UploadErrors {

    final class UploadIOException extends IOException {
    }

}
