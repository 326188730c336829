// Stand-in for the SVGA player library's parser (not served on Maven Central): reads an SVGA
// file from a local file, a URL or the app's assets on a worker thread and hands the parsed
// movie (q) or the failure to the listener on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class i {
    /** How the parser holds its context. */
    public enum a_2 { Strong, Weak }

    /** Parse listener: a(q) with the movie, a() on failure. */
    public interface d {
        void a(q entity);

        void a();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public i(Context context) {
        this(a_2.Strong, context);
    }

    public i(a_2 mode, Context context) {
        // The mode is ignored and the context is always held strongly, whereas the library's Weak
        // mode keeps only a weak reference.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void a(final File file, d listener) {
        parse(new Source() {
            public InputStream open() throws Exception { return new FileInputStream(file); }
        }, listener);
    }

    public void a(final URL url, d listener) {
        parse(new Source() {
            public InputStream open() throws Exception { return url.openStream(); }
        }, listener);
    }

    /** An asset of the app, by asset name. */
    public void a(final String assetName, d listener) {
        parse(new Source() {
            public InputStream open() throws Exception { return context.getAssets().open(assetName); }
        }, listener);
    }

    private interface Source {
        InputStream open() throws Exception;
    }

    private void parse(final Source source, final d listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                q entity = null;
                try (InputStream in = source.open()) {
                    entity = new q(q.readAll(in));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final q result = entity;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) listener.a(result);
                        else listener.a();
                    }
                });
            }
        }, "svga-parser").start();
    }
}
