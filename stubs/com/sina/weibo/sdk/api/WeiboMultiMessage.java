// Stand-in for the Weibo SDK 4.x share message (not on Maven Central): its text, image and card.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
    public MultiImageObject multiImageObject;
}
