// Stand-in for EGLContextImpl, whose constructor makes a GLImpl, and GLImpl's native library does
// not load on the JVM; EGL10's own EGL_NO_CONTEXT is one of these. Loaded from the JVM's class path
// before android-all's, as EGLImpl is (see there). The GL stand-in draws nothing, so a context hands
// out no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
