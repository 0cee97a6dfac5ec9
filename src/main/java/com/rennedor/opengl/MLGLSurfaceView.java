/*
 * A GLSurfaceView that renders continuously with an MLImage2DRenderer over OpenGL ES 2.0 and turns
 * touch input into renderer changes. Every touch event goes to a gesture detector and a scale
 * detector, then through the view's own drag handling. Pinches adjust the renderer scale, and
 * one-finger drags pass a step on the dominant axis to addAngle. A double tap resets the renderer,
 * and a confirmed single tap toggles the visibility of the layout given to setLayout.
 */
package com.rennedor.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

public class MLGLSurfaceView extends GLSurfaceView {

    private static final float SCALE_LEVEL_MAX = 2.8f;
    protected final String TAG = getClass().getSimpleName();
    private GestureDetectorCompat mGestureDetectorCompat;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Degrees per pixel of drag, 0.36, so a 100-pixel drag yields 36.
     */
    private final float TOUCH_SCALE_FACTOR = 360.0f / 1000;
    private MLImage2DRenderer mRenderer;
    private float mPreviousY;
    private float mPreviousX;
    private LinearLayout mRightLayout;
    private boolean isShowView = true;

    public MLGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);

        mRenderer = new MLImage2DRenderer(context);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        mGestureDetectorCompat = new GestureDetectorCompat(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);

    }

    /**
     * The renderer must be an MLImage2DRenderer or the cast throws ClassCastException;
     * setEGLContextClientVersion has to come before setRenderer, as GLSurfaceView requires.
     */
    public MLGLSurfaceView(Context context, MLGLRenderer renderer) {
        super(context);
        setEGLContextClientVersion(2);
        mRenderer = (MLImage2DRenderer) renderer;
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        mGestureDetectorCompat = new GestureDetectorCompat(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    public void setLayout(LinearLayout layout) {
        mRightLayout = layout;
    }

    public MLImage2DRenderer getRenderer() {
        return mRenderer;
    }

    private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener
            = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "onScale:" + detector.getScaleFactor());
            // getScaleFactor is the span ratio since the last event, so subtracting 1 gives a
            // signed step: 1.05 grows both scales by 0.05, and 0.95 shrinks them by 0.05.
            mRenderer.addScale(detector.getScaleFactor() - 1.0f,
                    detector.getScaleFactor() - 1.0f);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // 一定要返回true才会进入onScale()这个函数
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag handling, and the method always returns
        // true so the view keeps receiving the rest of the gesture.
        mGestureDetectorCompat.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        float y = event.getY();
        float x = event.getX();
        final int touchs = event.getPointerCount();

        if (touchs == 1) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dy = y - mPreviousY;// 计算触控笔Y位移
                float dx = x - mPreviousX;// 计算触控笔X位移
                dx = dx * TOUCH_SCALE_FACTOR;// 设置沿y轴旋转角度
                dy = dy * TOUCH_SCALE_FACTOR;// 设置沿z轴旋转角度

                // The larger displacement picks the axis: a move of 10 pixels sideways and 30 down
                // gives dx 3.6 and dy 10.8, so only 10.8 goes out, as the z value.
                if (Math.abs(dy) > Math.abs(dx)) {
                    mRenderer.addAngle(0, 0, dy);
                } else{
                    //find the angle change
                    mRenderer.addAngle(0, dx, 0);
                }
            }
        } else if (touchs == 2) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
        }
        // Recorded on every event, down included, so each move is measured from the previous event
        // rather than from the start of the gesture.
        mPreviousY = y;
        mPreviousX = x;
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.d(TAG, "onFling");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "onDoubleTap");
            mRenderer.reset();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // isShowView starts true, so the first tap hides the layout; setLayout must have been
            // called beforehand, since mRightLayout is used without a null check.
            if (isShowView) {
                isShowView = false;
                mRightLayout.setVisibility(View.INVISIBLE);
            } else {
                isShowView = true;
                mRightLayout.setVisibility(View.VISIBLE);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

}
