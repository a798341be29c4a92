// Stand-in for EGL (the EGLImpl that javax.microedition.khronos.egl.EGLContext.getEGL() hands out),
// whose native library does not load on the JVM. Robolectric never loads javax.* classes in its
// sandbox, so EGLContext and the EGLImpl it makes come from the JVM's class path, where this class
// stands before android-all's; it is no shadow and uses no android.* class. One display offers two
// OpenGL ES 2 window configs (RGB 565 and RGBA 8888, 16-bit depth) and chooses among them by the
// asked attributes; its contexts and surfaces draw nothing, and a context made current stays current
// on its thread. EGLContextImpl stands in beside it. Goes with gl.ShadowGles20 and
// gl.ShadowGlSurfaceView (the 3D views).
package com.google.android.gles_jni;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private static final List<Config> CONFIGS = Arrays.asList(new Config(5, 6, 5, 0), new Config(8, 8, 8, 8));
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final ThreadLocal<EGLContext> currentContext = ThreadLocal.withInitial(() -> EGL_NO_CONTEXT);
    private static final ThreadLocal<EGLSurface> currentSurface = ThreadLocal.withInitial(() -> EGL_NO_SURFACE);

    /** A config's attributes; any not named is 0. */
    private static final class Config extends EGLConfig {
        final Map<Integer, Integer> attributes = new HashMap<>();

        Config(int red, int green, int blue, int alpha) {
            attributes.put(EGL_RED_SIZE, red);
            attributes.put(EGL_GREEN_SIZE, green);
            attributes.put(EGL_BLUE_SIZE, blue);
            attributes.put(EGL_ALPHA_SIZE, alpha);
            attributes.put(EGL_BUFFER_SIZE, red + green + blue + alpha);
            attributes.put(EGL_DEPTH_SIZE, 16);
            attributes.put(EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT);
            attributes.put(EGL_SURFACE_TYPE, EGL_WINDOW_BIT);
        }

        int get(int attribute) {
            return attributes.getOrDefault(attribute, 0);
        }

        /** EGL's rule: bit masks must hold all asked bits, sizes and counts at least the asked value. */
        boolean matches(int[] asked) {
            for (int i = 0; asked != null && asked[i] != EGL_NONE; i += 2) {
                int value = asked[i + 1];
                boolean mask = asked[i] == EGL_RENDERABLE_TYPE || asked[i] == EGL_SURFACE_TYPE;
                if (value != EGL_DONT_CARE && (mask ? (get(asked[i]) & value) != value : get(asked[i]) < value)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    /**
     * Reports version 1.4 for every display and always returns true, where EGL writes its own
     * version and fails on a display it does not know.
     */
    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, null, configs, size, count);
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] asked, EGLConfig[] configs, int size, int[] count) {
        int found = 0;
        for (Config config : CONFIGS) {
            if (config.matches(asked) && (configs == null || found < size)) {
                if (configs != null) {
                    configs[found] = config;
                }
                found++;
            }
        }
        count[0] = found;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = ((Config) config).get(attribute);
        return true;
    }

    /**
     * The config, share context and attribute list are ignored and a new context always comes
     * back, whereas EGL checks them and returns EGL_NO_CONTEXT when they are bad.
     */
    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        return new EGLContextImpl(lastHandle.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return new EGLSurfaceImpl(lastHandle.incrementAndGet());
    }

    /** Only window surfaces are offered. */
    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentContext.set(context);
        currentSurface.set(draw);
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return currentContext.get();
    }

    /**
     * readDraw is ignored, so the draw surface last made current comes back even for EGL_READ,
     * where EGL returns the read surface.
     */
    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        return currentSurface.get();
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return currentContext.get() != EGL_NO_CONTEXT ? DISPLAY : EGL_NO_DISPLAY;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return false;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VERSION ? "1.4 stand-in" : name == EGL_VENDOR ? "Brushlink host" : name == EGL_EXTENSIONS ? "" : null;
    }

    /**
     * Always EGL_SUCCESS, even after calls here that return false, unlike EGL, which returns the
     * last error raised on the calling thread.
     */
    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglReleaseThread() {
        return eglMakeCurrent(DISPLAY, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
