/*
 * Finds the largest texture size the GPU supports by briefly creating an offscreen EGL pbuffer
 * surface and context, making them current, querying GL_MAX_TEXTURE_SIZE and then tearing
 * everything down. Devices below API 17 use the EGL10 path with an OpenGL ES 1 context, and later
 * ones use EGL14 with an ES 2 renderable config and context. A non-zero result is cached in a
 * static field. When no config matches, 0 is stored, so the whole probe runs again on the next
 * call.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final public class GlCapabilities {
    /**
     * Zero means not probed yet, or that the last probe found no matching config.
     */
    static private int maxTextureSize;

    // 获取最大纹理尺寸
    static public int getMaxTextureSize() {
        if (maxTextureSize != 0) {
            return maxTextureSize;
        }

        int result = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            EGL10 egl10 = (EGL10) EGLContext.getEGL();

            EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] ver = new int[2];
            egl10.eglInitialize(display, ver);
            int configCount = 0;
            int[] configAttributes = new int[]{
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCountArr = new int[1];
            // Only one config is requested. configCountArr tells whether any matched, and with
            // none the method goes straight to storing 0.
            egl10.eglChooseConfig(display, configAttributes, configs, configs.length, configCountArr);
            configCount = configCountArr[0];
            if (configCount != 0) {
                EGLConfig config = configs[0];
                int[] surfaceAttributes = new int[]{EGL10.EGL_NONE};
                EGLSurface surface = egl10.eglCreatePbufferSurface(display, config, surfaceAttributes);

                int[] contextAttributes = new int[]{
                        0x3098, // EGL_CONTEXT_CLIENT_VERSION
                        1,
                        EGL10.EGL_NONE
                };
                EGLContext glContext = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
                // The probe context is made current on the calling thread, replacing any context
                // already current there, and the thread is left with no current context
                // afterwards. Call this from a thread that does not hold its own GL context.
                egl10.eglMakeCurrent(display, surface, surface, glContext);
                // This local array shadows the static field, so the cache is written through the
                // class name below.
                int[] maxTextureSize = new int[1];
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

                // The context is unbound before the surface and context are destroyed and the
                // display is terminated.
                egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl10.eglDestroySurface(display, surface);
                egl10.eglDestroyContext(display, glContext);
                egl10.eglTerminate(display);

                result = maxTextureSize[0];
            }
            GlCapabilities.maxTextureSize = result;
        } else {
            android.opengl.EGLDisplay hardwareDisplay
                    = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
            int[] ver = new int[2];
            android.opengl.EGL14.eglInitialize(hardwareDisplay, ver, 0, ver, 1);
            int configCount = 0;
            // An ES 2 renderable config is required so that the version 2 context below can be
            // created on it.
            int[] configAttributes = new int[]{
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE
            };
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            int[] configCountArr = new int[1];
            android.opengl.EGL14.eglChooseConfig(hardwareDisplay, configAttributes, 0, configs, 0, configs.length, configCountArr, 0);
            configCount = configCountArr[0];
            if (configCount != 0) {
                android.opengl.EGLConfig config = configs[0];
                int[] surfaceAttributes = new int[]{EGL14.EGL_NONE};
                android.opengl.EGLSurface surfaceHandle = android.opengl.EGL14.eglCreatePbufferSurface(hardwareDisplay, config, surfaceAttributes, 0);

                int[] contextAttributes = new int[]{
                        0x3098, // EGL_CONTEXT_CLIENT_VERSION
                        2,
                        android.opengl.EGL14.EGL_NONE
                };
                android.opengl.EGLContext contextHandle = android.opengl.EGL14.eglCreateContext(hardwareDisplay, config, android.opengl.EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
                android.opengl.EGL14.eglMakeCurrent(hardwareDisplay, surfaceHandle, surfaceHandle, contextHandle);
                int[] maxTextureSize = new int[1];
                android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

                android.opengl.EGL14.eglMakeCurrent(hardwareDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                android.opengl.EGL14.eglDestroySurface(hardwareDisplay, surfaceHandle);
                android.opengl.EGL14.eglDestroyContext(hardwareDisplay, contextHandle);
                android.opengl.EGL14.eglTerminate(hardwareDisplay);

                result = maxTextureSize[0];
            }
            GlCapabilities.maxTextureSize = result;
        }

        // The local array is out of scope here, so this returns the static field that was just
        // set.
        return maxTextureSize;
    }
}
