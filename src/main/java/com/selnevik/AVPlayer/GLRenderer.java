package com.selnevik.AVPlayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the SDK's video renderer: the surface the video would be drawn on. No video is
 * decoded here, so it clears the surface to black; zoom keeps the scale and offset the screens
 * set for the picture.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    private static float ratio = 1.0f;
    private static float translationX = 0.0f;
    private static float translationY = 0.0f;

    /**
     * Scale of the picture (1 = fitted) and its offset, in view widths/heights from the centre.
     */
    public static synchronized void zoom(float scale, float x, float y) {
        ratio = scale;
        translationX = x;
        translationY = y;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
