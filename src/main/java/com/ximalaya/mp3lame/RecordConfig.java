/*
 * Holds the RecordFormat enum, whose single MP3 constant carries the extension string that
 * getExtension returns unchanged.
 */
package com.ximalaya.mp3lame;

/**
 * Recording output formats and their file extensions.
 */
public final class RecordConfig {

    public enum RecordFormat {
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
