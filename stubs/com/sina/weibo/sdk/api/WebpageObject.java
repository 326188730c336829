// Stand-in for the Weibo SDK 4.x web page card of a share (not on Maven Central).
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
