/*
 * Plain holder handed from AbLoginStrategy.loginSuccess to the login listener; the strategy fills
 * the nested AuthInfo through its setters and the receiver reads it back, with no check on which
 * of the two forms was set.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * What a third-party login strategy obtained from the other app.
 */
public class XmLoginInfo {
    /**
     * Not assigned by this class, so it stays null until the strategy sets it; readers must check
     * for null.
     */
    public AuthInfo authInfo;

    /** Either the auth code (backCode) or an access token with its expiry and open id. */
    public static class AuthInfo {
        private String access_token;
        /**
         * Kept as the text the other app returned; nothing here parses it as a number.
         */
        private String expires_in;
        private String openid;
        private String backCode;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(String expires_in) {
            this.expires_in = expires_in;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getBackCode() {
            return backCode;
        }

        public void setBackCode(String backCode) {
            this.backCode = backCode;
        }
    }
}
