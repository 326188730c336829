/*
 * Fixed set of upload kinds. Each constant's wire string equals its constant name, and getName
 * returns that string.
 */
package com.ximalaya.ting.android.upload.common;

/**
 * Kinds of uploaded files; the name is sent to the server as uploadType.
 */
public enum UploadType {
    audio("audio"),
    audioDefault("audioDefault"),
    dubshowImage("dubshowImage");

    private final String name;

    UploadType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
