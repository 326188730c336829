/*
 * Enumerates filter kinds, each carrying an int code; NONE is -1 and the rest count from 0.
 */
package com.galnevex.media.camera.view.utils;

public enum XMFilterType {
    NONE(-1),
    FILTER_BEAUTY(0),       // 美颜
    FILTER_FACE_STICKER(1); // 贴纸

    public final int value;

    private XMFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
