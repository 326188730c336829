/*
 * Tests TrackM.parseTrackByGetDownloadInfo: a body with a trackId fills and returns the given
 * Track, building album and announcer from albumId and uid, while a body without trackId gives
 * null.
 */
package com.ximalaya.ting.android.openplatform.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackMTest {

    /** The download-info answer fills the caller's track with the album and announcer ids the download checks. */
    @Test
    public void downloadInfoFillsGivenTrack() throws Exception {
        Track track = new Track();
        // trackId 7 becomes the data id, albumId 9 the album id, uid 11 the announcer id, and
        // downloadUrl and downloadSize 1234 are copied over.
        Track result = TrackM.parseTrackByGetDownloadInfo(track,
                "{\"trackId\":7,\"title\":\"t\",\"albumId\":9,\"albumTitle\":\"a\",\"uid\":11,\"nickname\":\"n\","
                        + "\"downloadUrl\":\"http://127.0.0.1/x.m4a\",\"downloadSize\":1234}");
        // assertSame shows the caller's Track is filled in place and returned.
        assertSame(track, result);
        assertEquals(7, track.getDataId());
        assertEquals(9, track.getAlbum().getAlbumId());
        assertEquals(11, track.getAnnouncer().getAnnouncerId());
        assertEquals("http://127.0.0.1/x.m4a", track.getDownloadUrl());
        assertEquals(1234, track.getDownloadSize());
    }

    /** An answer without a track id gives no track, so the download reports the body as an error. */
    @Test
    public void downloadInfoWithoutTrackIdGivesNull() throws Exception {
        // A body holding only msg must give null rather than throw.
        assertNull(TrackM.parseTrackByGetDownloadInfo(null, "{\"msg\":\"no right\"}"));
    }
}
