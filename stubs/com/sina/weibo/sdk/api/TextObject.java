// Stand-in for the Weibo SDK 4.x text part of a share (not on Maven Central).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
