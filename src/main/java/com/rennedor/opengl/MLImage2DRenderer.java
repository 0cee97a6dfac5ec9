package com.rennedor.opengl;

import android.content.Context;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the preview picture as one MLImage2DTexture square, turned and scaled by the angles and
 * scales kept in MLGLRenderer. The GL callbacks run on the GLSurfaceView's GL thread.
 */
public class MLImage2DRenderer extends MLGLRenderer {

    /**
     * Half the side of the square drawn by MLImage2DTexture, whose vertices run from -2 to 2.
     */
    private static final float HALF_SIZE = 2.0f;
    private static final float CAMERA_Z = 5.0f;

    private final Context mContext;
    /**
     * Set on the GL thread and read by the thread that hands in frames.
     */
    private volatile MLImage2DTexture mTexture;

    public MLImage2DRenderer(Context context) {
        super();
        mContext = context;
    }

    /**
     * The texture that takes frames through setBitmapFrame, or null until the GL surface has been
     * created.
     */
    public MLImage2DTexture getTexture() {
        return mTexture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Bound for the parameters below; MLImage2DTexture binds it again for each upload.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping and no mipmaps let frames of any size (e.g. 640x480) be used in GLES 2.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        MLMatrixState.setInitStack();
        mTexture = new MLImage2DTexture(mContext, textures[0]);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The square maps onto the whole view whatever its shape; the activities give the view
        // the picture's aspect ratio. Eye distances stay inside near..far for any rotation.
        MLMatrixState.setProjectOrtho(-HALF_SIZE, HALF_SIZE, -HALF_SIZE, HALF_SIZE, 1, 10);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        MLImage2DTexture texture = mTexture;
        if (texture == null) {
            return;
        }
        MLMatrixState.setCamera(0, 0, CAMERA_Z, 0, 0, 0, 0, 1, 0);

        MLMatrixState.pushMatrix();
        MLMatrixState.scale(mScaleX, mScaleY, 1.0f);
        // Bitmap row 0 is uploaded at t = 0, which the square has on its bottom edge. Turning the
        // square over in y, which acts on the vertices after the rotations below, shows the
        // picture upright, and a positive z angle turns it clockwise on screen, as
        // Matrix.setRotate turns the saved photo.
        MLMatrixState.scale(1.0f, -1.0f, 1.0f);
        texture.onRotate(mXAngle, mYAngle, mZAngle);
        texture.onDrawFrame();
        MLMatrixState.popMatrix();
    }
}
