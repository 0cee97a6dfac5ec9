/*
 * Draws one texture-mapped square through an OpenGL ES 2.0 shader program, using the shared
 * transform from MLMatrixState. Bitmaps are handed in by setBitmapFrame and uploaded into texture
 * mTexId on the next onDrawFrame, under the same lock. When the static mTakePhoto flag is set,
 * that upload is a blurred copy, once. The geometry and texture coordinates are built once into
 * direct buffers at construction, and the shader handles are looked up right after.
 */
package com.rennedor.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.rennedor.config.BlurBitmapUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MLImage2DTexture implements MLRenderTexture {

    private static final int BYTES_PER_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 3;

    protected final String TAG = getClass().getSimpleName();
    private Bitmap bitmap;
    private Bitmap mBitmap;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoorBuffer;

    private int mProgram;
    private int muMVPMatrixHandle;
    private int maPositionHandle;
    private int maTexCoorHandle;
    private int mTarget = GLES20.GL_TEXTURE_2D;
    private int mTexId;

    private Context mContext;
    private GradientDrawable mBackShadowDrawableLR;
    int vCount = 4;

    /**
     * initShader makes GL calls, so construction needs a current GL context, as on the renderer's
     * GL thread; textureId is used as given and is not generated here.
     */
    public MLImage2DTexture(Context context, int textureId) {
        mContext = context;
        mTexId = textureId;
        initVertexData();
        initShader();
    }

    //初始化顶点数据的方法
    public void initVertexData() {
        //顶点坐标数据的初始化
        float vertices[] = { //顶点坐标
                -2f, -2f, 0,
                2f, -2f, 0,
                -2f, 2f, 0,
                2f, 2f, 0,
        };
        //创建顶点坐标数据缓冲
        //ByteBuffer.allocateDirect分配本地缓冲区
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * BYTES_PER_FLOAT);
        vbb.order(ByteOrder.nativeOrder());	//设置字节顺序
        // The corners are in strip order (bottom-left, bottom-right, top-left, top-right), so
        // GL_TRIANGLE_STRIP forms two triangles covering a 4-by-4 square centred on the origin.
        mVertexBuffer = vbb.asFloatBuffer();//转换为Float型缓冲
        mVertexBuffer.put(vertices);		//向缓冲区中放入顶点坐标数据
        mVertexBuffer.position(0);			//设置缓冲区起始位置
        //特别提示：由于不同平台字节顺序不同数据单元不是字节的一定要经过ByteBuffer
        //转换，关键是要通过ByteOrder设置nativeOrder()，否则有可能会出问题
        //顶点纹理坐标数据的初始化
        float texCoor[] = { //顶点纹理坐标数据
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f,
        };
        //创建顶点纹理坐标数据缓冲
        ByteBuffer cbb = ByteBuffer.allocateDirect(texCoor.length * BYTES_PER_FLOAT);
        cbb.order(ByteOrder.nativeOrder());	//设置字节顺序
        // Texture coordinates pair one to one with the vertices: the bottom-left vertex samples
        // (0,0) and the top-right samples (1,1).
        mTexCoorBuffer = cbb.asFloatBuffer();//转换为Float型缓冲
        mTexCoorBuffer.put(texCoor);		//向缓冲区中放入顶点纹理坐标数据
        mTexCoorBuffer.position(0);			//设置缓冲区起始位置

    }

    //初始化着色器
    public void initShader() {
        // The attribute and uniform lookups need the program returned here, so they must follow
        // createProgram.
        mProgram = MLShaderUtils.createProgram();
        //获取程序中顶点位置属性引用id
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        //获取程序中顶点纹理坐标属性引用id
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        //获取程序中总变换矩阵引用id
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    }

    @Override
    public int getTarget() {
        return mTarget;
    }

    @Override
    public int getTextureId() {
        return mTexId;
    }

    @Override
    public void onDrawSelf() {

    }

    @Override
    public void onRotate(float xAngle, float yAngle, float zAngle) {
        // Rotations do not commute, so the y, z, x call order decides the final orientation.
        MLMatrixState.rotate(yAngle, 0, 1, 0);
        MLMatrixState.rotate(zAngle, 0, 0, 1);
        MLMatrixState.rotate(xAngle, 1, 0, 0);
    }
    /**
     * Cleared after each upload, so every handed-in bitmap is uploaded at most once; if several
     * arrive between frames, only the latest is uploaded.
     */
    private boolean nFrameAvailable = false;
    /**
     * Static, so one request is shared by every instance and consumed by the first one that
     * uploads a new frame.
     */
    public static boolean mTakePhoto;
    public void setBitmapFrame(Bitmap bitmap) {
        synchronized(this) {
            mBitmap = bitmap;
            nFrameAvailable = true;
        }
    }

    @Override
    public void onDrawFrame() {
        // Until a bitmap arrives, no upload happens and the quad is drawn with the texture's
        // current contents.
        if (mBitmap != null) {
            synchronized(this) {
                if (nFrameAvailable) {
                    GLES20.glBindTexture(mTarget, mTexId);
                    if (mTakePhoto) {
                        mTakePhoto = false;
                        Log.e(TAG,"按下拍照");
                        // The copy leaves mBitmap unchanged; the blurred result stays in the
                        // texture until the next handed-in bitmap replaces it.
                        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        result = BlurBitmapUtil.blurBitmap(mContext,result,25.0f);
                        // The upload goes to mTexId, bound above.
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, result, 0);
                    } else {
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
                    }
                    nFrameAvailable = false;
                }
            }
        }

        //制定使用某套着色器程序
        GLES20.glUseProgram(mProgram);
        //将最终变换矩阵传入着色器程序
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MLMatrixState.getFinalMatrix(), 0);
        //为画笔指定顶点位置数据
        GLES20.glVertexAttribPointer
                (
                        maPositionHandle,
                        COORDS_PER_VERTEX,
                        GLES20.GL_FLOAT,
                        false,
                        COORDS_PER_VERTEX * BYTES_PER_FLOAT,
                        mVertexBuffer
                );
        //为画笔指定顶点纹理坐标数据
        GLES20.glVertexAttribPointer
                (
                        maTexCoorHandle,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        2 * BYTES_PER_FLOAT,
                        mTexCoorBuffer
                );
        //允许顶点位置数据数组
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(mTarget, mTexId);
        //绘制纹理矩形
        GLES20.glDrawArrays
                (
                        GLES20.GL_TRIANGLE_STRIP,		//以三角形带的方式传递顶点
                        0,
                        vCount
                );

    }

    /**
     * Draws a 20-pixel-wide left-to-right gradient down the left edge into the given bitmap itself
     * and returns that bitmap; the bitmap must be mutable, or the Canvas constructor throws
     * IllegalStateException.
     */
    public Bitmap addShadow(Bitmap bitmap) {
        mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x00000000, 0xb0aaaaaa});
        mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mBackShadowDrawableLR.setBounds(0, 0, 20, bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        mBackShadowDrawableLR.draw(canvas);
        return bitmap;

    }
}
