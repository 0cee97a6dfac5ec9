/*
 * Holds the rotation angles and x/y scale that a GL renderer subclass reads when drawing, along
 * with the operations that change them. If mZAngle starts at 0 and each zAngle is between 0 and
 * 360, setAngle keeps mZAngle within [0, 360). addScale nudges the x/y scale within loose bounds.
 */
package com.rennedor.opengl;

import android.opengl.GLSurfaceView;
import android.util.Log;

public abstract class MLGLRenderer implements GLSurfaceView.Renderer {
    /**
     * The bounds are checked only before adding, so a step can overshoot them: 1.7 plus 0.3 gives
     * 2.0, and after that only shrinking steps pass.
     */
    private final float mScaleMax = 1.8f;
    private final float mScaleMin = 0.6f;
    protected float mXAngle;
    protected float mYAngle;
    protected float mZAngle;
    protected float mScaleX;
    protected float mScaleY;

    public MLGLRenderer() {
        mXAngle = 0.0f;
        mYAngle = 0.0f;
        mZAngle = 0.0f;
        mScaleX = 1.0f;
        mScaleY = 1.0f;
    }

    public void addAngle(float xAngle, float yAngle, float zAngle) {

    }

    /**
     * Sets the x/y angles and turns z back by zAngle degrees: a rotate press passes 90, giving 0,
     * 270, 180, 90 and 0 again.
     */
    public void setAngle(float xAngle, float yAngle, float zAngle) {
        mXAngle = xAngle;
        mYAngle = yAngle;
        if (mZAngle>=zAngle) {
            mZAngle = mZAngle - zAngle;
        }else {
            mZAngle = mZAngle + 360 - zAngle;
        }
    }

    public void setDefaultAngle(float xAngle, float yAngle, float zAngle) { //旋转到应该是原来的位置
        mXAngle = xAngle;
        mYAngle = yAngle;
        mZAngle = zAngle;
    }

    public int getZAngle() {
        Log.e("aaa","aaa"+mZAngle);
        return (int)mZAngle;
    }

    /**
     * Restores the x/y angles and unit scale but leaves mZAngle untouched, so a z rotation set
     * through setAngle survives a reset.
     */
    public void reset() {
        mXAngle = 0f;
        mYAngle = 0f;
        mScaleX = 1.0f;
        mScaleY = 1.0f;
    }

    /**
     * 添加缩放等级
     */
    public void addScale(float scaleX, float scaleY) {
        // If any axis is blocked, the whole call is rejected and neither axis changes; for
        // example, mScaleY 0.5 with scaleY -0.1 also drops the scaleX part.
        if (mScaleX > mScaleMax && scaleX > 0) {
            return;
        }

        if (mScaleX < mScaleMin && scaleX < 0) {
            return;
        }

        if (mScaleY > mScaleMax && scaleY > 0) {
            return;
        }

        if (mScaleY < mScaleMin && scaleY < 0) {
            return;
        }

        mScaleX += scaleX;
        mScaleY += scaleY;
    }

    /**
     * Sets both scales directly, with no bounds check.
     */
    public void setScale(float x, float y) {
        mScaleX = x;
        mScaleY = y;
    }
}
