/*
 * Token provider for uploads that returns an empty string as every token.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.upload.token.TokenProvider;

public final class EmptyTokenProvider implements TokenProvider {
    @Override
    public final String getToken() {
        return "";
    }
}
