package com.rennedor.opengl;

/**
 * A textured object that a renderer draws on the GL thread.
 */
public interface MLRenderTexture {

    /**
     * The GL texture target, e.g. GLES20.GL_TEXTURE_2D.
     */
    int getTarget();

    /**
     * The GL texture name this object draws with.
     */
    int getTextureId();

    void onDrawSelf();

    /**
     * Applies the rotations, in degrees, to the current model matrix of MLMatrixState.
     */
    void onRotate(float xAngle, float yAngle, float zAngle);

    /**
     * Draws with the current MLMatrixState matrices. Must run on the GL thread.
     */
    void onDrawFrame();
}
