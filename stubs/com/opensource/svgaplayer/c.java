// Stand-in for the SVGA player library's playback callback (not served on Maven Central):
// only the members the app calls.
package com.opensource.svgaplayer;

public interface c {
    /** Playback started. */
    void a();

    /** Playback finished. */
    void b();

    /** One loop ended and the next begins. */
    void c();

    /** A frame was shown. */
    void d();
}
