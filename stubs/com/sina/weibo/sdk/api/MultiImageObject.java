// Stand-in for the Weibo SDK 4.x several-images part of a share (not on Maven Central).
package com.sina.weibo.sdk.api;

public class MultiImageObject {
}
