package com.rennedor.opengl;

import android.opengl.Matrix;

/**
 * Projection, camera and model matrices shared by the renderer and the texture. The model matrix
 * has a small stack so each frame's transforms can be undone with popMatrix. Use it from the GL
 * thread only.
 */
public class MLMatrixState {

    private static final int STACK_DEPTH = 10;

    private static final float[] mProjMatrix = new float[16];
    private static final float[] mVMatrix = new float[16];
    private static final float[] mMVMatrix = new float[16];
    private static final float[] mMVPMatrix = new float[16];
    private static final float[] currMatrix = new float[16];

    private static final float[][] mStack = new float[STACK_DEPTH][16];
    private static int stackTop = -1;

    /**
     * Sets the model matrix to identity and empties the stack.
     */
    public static void setInitStack() {
        Matrix.setIdentityM(currMatrix, 0);
        stackTop = -1;
    }

    /**
     * Saves the model matrix. At most STACK_DEPTH levels.
     */
    public static void pushMatrix() {
        stackTop++;
        System.arraycopy(currMatrix, 0, mStack[stackTop], 0, 16);
    }

    /**
     * Restores the model matrix saved by the matching pushMatrix.
     */
    public static void popMatrix() {
        System.arraycopy(mStack[stackTop], 0, currMatrix, 0, 16);
        stackTop--;
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(currMatrix, 0, x, y, z);
    }

    /**
     * Rotates the model matrix by angle degrees about the axis (x, y, z). Each call acts before the
     * earlier ones on the vertices, as with glRotatef.
     */
    public static void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(currMatrix, 0, angle, x, y, z);
    }

    /**
     * Sets the camera: eye position, point looked at and up vector.
     */
    public static void setCamera(float cx, float cy, float cz,
                                 float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    /**
     * Sets an orthographic projection.
     */
    public static void setProjectOrtho(float left, float right, float bottom, float top,
                                       float near, float far) {
        Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * Returns projection * camera * model. The array is reused by the next call.
     */
    public static float[] getFinalMatrix() {
        // multiplyMM needs a result array apart from both inputs.
        Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, currMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
        return mMVPMatrix;
    }
}
