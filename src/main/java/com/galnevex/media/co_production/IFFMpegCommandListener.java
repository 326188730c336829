/*
 * Callbacks for error and info events, each carrying two int codes and an object.
 */
package com.galnevex.media.co_production;

interface IFFMpegCommandListener {
    void onError(int what, int extra, Object obj);

    void onInfo(int what, int extra, Object obj);
}
