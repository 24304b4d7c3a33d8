/*
 * Reads the OpenGL ES extension, version and renderer strings from a live GL context and passes
 * them to MainActivity.saveGraphicsInfo. The constructor sets the EGL client version and installs
 * InfoRenderer. The queries run in onSurfaceCreated, which GLSurfaceView calls on its render
 * thread once a context is current there.
 */
package app.db;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import app.obvotec.jmtools.activity.MainActivity;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.strings.StringDecoder;

public class GlInfoView extends GLSurfaceView {
    public static final String logTag = StringDecoder.decode("", "");
    public MainActivity activity;
    public int glVersion;
    public CountDownLatch readyLatch;

    public GlInfoView(MainActivity activity, int glVersion, CountDownLatch latch) {
        super(activity);
        this.activity = activity;
        this.glVersion = glVersion;
        this.readyLatch = latch;
        // Versions 1 and below keep the default ES 1 context. setEGLContextClientVersion has to
        // come before setRenderer.
        if(glVersion > 1) {
            setEGLContextClientVersion(glVersion);
        }

        setRenderer(new InfoRenderer());
    }

    public class InfoRenderer implements Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
            String extensions;
            String version;
            String vendor;
            // Versions 2 and 3 both query through GLES20, whose calls act on the current context.
            // Any other value uses the GL10 handle.
            if(glVersion == 2)
            {
                extensions = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_EXTENSIONS);
                version = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VERSION);
                // vendor holds the GL_RENDERER string, not GL_VENDOR.
                vendor = GLES20.glGetString(GLES20.GL_RENDERER);
            }
            else if(glVersion == 3)
            {
                extensions = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_EXTENSIONS);
                version = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VERSION);
                vendor = GLES20.glGetString(GLES20.GL_RENDERER);
            }
            else
            {
                extensions = gl.glGetString(GL10.GL_EXTENSIONS);
                version = gl.glGetString(GL10.GL_VERSION);
                vendor = gl.glGetString(GL10.GL_RENDERER);
            }

            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + extensions);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + version);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + vendor);

            // Runs on the GL render thread, not the UI thread.
            activity.saveGraphicsInfo(version, extensions, vendor);
        }
        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) { }
        @Override
        public void onDrawFrame(GL10 gl) { }
    }
}
