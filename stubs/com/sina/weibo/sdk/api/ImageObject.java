// Stand-in for the Weibo SDK 4.x image part of a share (not on Maven Central).
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
    /** Local file of the image. */
    public String imagePath;
}
