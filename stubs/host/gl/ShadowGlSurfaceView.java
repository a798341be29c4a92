// Stand-in for GLSurfaceView's GL thread, which would drive EGL and GL through native code: a
// Robolectric shadow that runs the renderer on the main looper instead, a frame every 16 ms of the
// host's clock. It makes an EGL context and window surface current (the EGL stand-in, with the
// view's config chooser and client version) and calls the renderer's onSurfaceCreated; while the
// view is resumed, attached and shown, onSurfaceChanged (again when the size changes) and
// onDrawFrame on each requestRender (every frame when RENDERMODE_CONTINUOUSLY), as the GL thread
// does on a phone. onPause or a detach releases the surface and context. Goes with ShadowGles20
// and the EGL stand-in (com.google.android.gles_jni).
package gl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(GLSurfaceView.class)
public class ShadowGlSurfaceView extends ShadowSurfaceView {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final long FRAME_MS = 16;

    @RealObject
    private GLSurfaceView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /** Set by requestRender, from any thread (Rajawali's frame timer asks from its own). */
    private volatile boolean renderRequested = true;
    private boolean paused;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;
    private int width;
    private int height;

    /**
     * The host has no window to wait for, so the surface is made as the renderer is handed over; a
     * phone makes it when the window first shows, before a scene of any real size has loaded.
     */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // Only stores the renderer: GLSurfaceView's own setRenderer, which throws if one is
        // already set and fills in a default config chooser, does not run, so create uses whatever
        // chooser the view already holds.
        this.renderer = renderer;
        create();
        start();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        renderRequested = true;
    }

    @Implementation
    protected void onPause() {
        paused = true;
        // Always destroys the context too; GLSurfaceView keeps it over a pause after
        // setPreserveEGLContextOnPause(true), which this stub never reads.
        release();
    }

    @Implementation
    protected void onResume() {
        paused = false;
        renderRequested = true;
        start();
    }

    private void start() {
        main.removeCallbacks(frame);
        main.post(frame);
    }

    private void frame() {
        if (paused || renderer == null || !view.isAttachedToWindow()) {
            release();
            return;   // onResume starts again; Rajawali's surface view calls it when attached
        }
        if (view.getWidth() > 0 && view.getHeight() > 0 && view.isShown()) {
            if (surface == null) {
                create();
            }
            if (view.getWidth() != width || view.getHeight() != height) {
                width = view.getWidth();
                height = view.getHeight();
                renderer.onSurfaceChanged(null, width, height);
            }
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || renderRequested) {
                renderRequested = false;
                renderer.onDrawFrame(null);   // the GL10 argument: nothing is drawn, so none is handed
                egl.eglSwapBuffers(display, surface);
            }
        }
        main.postDelayed(frame, FRAME_MS);
    }

    private void create() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        EGLConfig config = chooser.chooseConfig(egl, display);
        int version = ReflectionHelpers.getField(view, "mEGLContextClientVersion");
        // Makes the context and window surface directly, so a factory set with
        // setEGLContextFactory or setEGLWindowSurfaceFactory is never called, unlike
        // GLSurfaceView.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] {EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE});
        surface = egl.eglCreateWindowSurface(display, config, view.getHolder(), null);
        egl.eglMakeCurrent(display, surface, surface, context);
        width = 0;
        height = 0;
        renderer.onSurfaceCreated(null, config);
    }

    private void release() {
        if (surface != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            surface = null;
            context = null;
        }
    }
}
