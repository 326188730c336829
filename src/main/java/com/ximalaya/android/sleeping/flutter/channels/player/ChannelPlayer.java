/*
 * Owns the native side of one Flutter texture: the texture entry, the Surface drawn into it, and
 * for animated images the GifDrawable and its redraw callback. Handlers create it, drive play
 * state through pause, resume, onHide and onShow, and call dispose to release the texture.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.graphics.drawable.Drawable;
import android.view.Surface;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import io.flutter.view.TextureRegistry;

/**
 * One image drawn onto a Flutter texture. A still image has no player; a GIF keeps its drawable
 * (player) and the callback that redraws each frame (a Drawable holds its callback weakly, so it
 * is held here).
 */
public class ChannelPlayer {
    public final long textureId;
    private final TextureRegistry.SurfaceTextureEntry entry;
    private final Surface surface;
    private final Drawable.Callback callback;
    public final GifDrawable player;
    /**
     * Set only by onHide. It stays false for still images, so onShow does nothing for them.
     */
    public boolean wasPlaying;

    public ChannelPlayer(long textureId, TextureRegistry.SurfaceTextureEntry entry, Surface surface) {
        this(textureId, entry, surface, null, null);
    }

    public ChannelPlayer(long textureId, TextureRegistry.SurfaceTextureEntry entry, Surface surface,
                         Drawable.Callback callback, GifDrawable player) {
        this.textureId = textureId;
        this.entry = entry;
        this.surface = surface;
        this.callback = callback;
        this.player = player;
        if (player != null) {
            // A GIF starts playing as soon as it is wrapped.
            player.start();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The widget went out of sight: remembers whether the GIF ran, then stops it.
     */
    public void onHide() {
        if (player != null) {
            // For example, a GIF running when hidden sets wasPlaying to true, pause stops it, and
            // a later onShow starts it again. A GIF already stopped stays stopped.
            wasPlaying = player.isRunning();
        }
        pause();
    }

    /**
     * The widget is visible again: a GIF that ran when hidden runs again.
     */
    public void onShow() {
        if (wasPlaying) {
            resume();
        }
    }

    public void dispose() {
        if (player != null) {
            player.stop();
            // The GIF is stopped and its callback dropped before the surface is released, so no
            // frame is drawn into a released surface.
            player.setCallback(null);
        }
        surface.release();
        // The Surface is released first, then the texture entry it draws into.
        entry.release();
    }
}
