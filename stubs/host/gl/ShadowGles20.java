// Stand-in for OpenGL ES 2.0 (android.opengl.GLES20), whose native library does not load on the
// JVM: a Robolectric shadow that answers the queries Rajawali makes (version and extension strings,
// the implementation limits, shader compile and program link status, generated names) and draws
// nothing; every other GLES20 call stays Robolectric's no-op. Goes with ShadowGlSurfaceView and the
// EGL stand-in (com.google.android.gles_jni), which run the app's 3D views (placement test, 3D
// brushing, teeth model).
package gl;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGles20 {

    /** The limits of a plain OpenGL ES 2.0 phone GPU, by glGetIntegerv name. */
    private static final Map<Integer, int[]> LIMITS = new HashMap<>();

    static {
        LIMITS.put(GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, new int[] {16});
        LIMITS.put(GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE, new int[] {4096});
        LIMITS.put(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, new int[] {224});
        LIMITS.put(GLES20.GL_MAX_RENDERBUFFER_SIZE, new int[] {4096});
        LIMITS.put(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, new int[] {16});
        LIMITS.put(GLES20.GL_MAX_TEXTURE_SIZE, new int[] {4096});
        LIMITS.put(GLES20.GL_MAX_VARYING_VECTORS, new int[] {15});
        LIMITS.put(GLES20.GL_MAX_VERTEX_ATTRIBS, new int[] {16});
        LIMITS.put(GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, new int[] {16});
        LIMITS.put(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, new int[] {256});
        LIMITS.put(GLES20.GL_MAX_VIEWPORT_DIMS, new int[] {4096, 4096});
        LIMITS.put(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, new int[] {1, 8});
        LIMITS.put(GLES20.GL_ALIASED_POINT_SIZE_RANGE, new int[] {1, 1024});
    }

    private static final AtomicInteger lastName = new AtomicInteger();
    /** Each shader's source, and how many shaders each program has attached. */
    private static final Map<Integer, String> shaders = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> programs = new ConcurrentHashMap<>();

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VENDOR:
                return "Brushlink host";
            case GLES20.GL_RENDERER:
                return "GL stand-in (draws nothing)";
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0 stand-in";
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 1.00";
            case GLES20.GL_EXTENSIONS:
                return "";
            default:
                return null;
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        int[] value = LIMITS.get(pname);
        // Names not in LIMITS leave params untouched, unlike GL, which writes the current value
        // for every valid name, such as GL_VIEWPORT.
        if (value != null) {
            System.arraycopy(value, 0, params, offset, value.length);
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        generate(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(n, buffers, offset);
    }

    private static void generate(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = lastName.incrementAndGet();
        }
    }

    @Implementation
    protected static int glCreateShader(int type) {
        int shader = lastName.incrementAndGet();
        shaders.put(shader, "");
        return shader;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaders.replace(shader, source);
    }

    /** A shader compiles once it has a source. */
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        if (pname == GLES20.GL_COMPILE_STATUS) {
            // Compile status rests only on whether a non-empty source was set; no GLSL is
            // compiled, and other names such as GL_INFO_LOG_LENGTH leave params untouched.
            params[offset] = shaders.getOrDefault(shader, "").isEmpty() ? GLES20.GL_FALSE : GLES20.GL_TRUE;
        }
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
        shaders.remove(shader);
    }

    @Implementation
    protected static int glCreateProgram() {
        int program = lastName.incrementAndGet();
        programs.put(program, 0);
        return program;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        // GL rejects attaching the same shader to a program twice; here each call adds one, so a
        // program with one shader attached twice reports linked.
        programs.computeIfPresent(program, (p, attached) -> attached + 1);
    }

    /** A program links once its vertex and fragment shaders are attached. */
    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        if (pname == GLES20.GL_LINK_STATUS) {
            params[offset] = programs.getOrDefault(program, 0) >= 2 ? GLES20.GL_TRUE : GLES20.GL_FALSE;
        }
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
        programs.remove(program);
    }
}
