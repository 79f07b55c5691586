/*
 * Drives the game loop from the GL thread. On the first frame it passes the surface size to native
 * code; it then waits 16 frames before calling MainActivity.initClient, and after that calls
 * MainActivity.update on every frame. At the end of each frame it requests the next one while
 * CANRENDER is true. A screenshot request only sets a flag, and the capture happens on the next
 * frame on the GL thread.
 */
package com.kq.meet;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRenderer implements GLSurfaceView.Renderer { 
	/**
	 * Static, so once it is set it stays set for any later renderer in the process, and initClient
	 * is not called again.
	 */
	private static boolean mInited = false;
	private int mCount;
	protected Context mContext;
	private boolean m_bTakeScreenShot = false;
	private String m_strScreenShotPath = "";

	public MainRenderer(Context p_Context) {
		mContext = p_Context;
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	Log.i("KQ","onSurfaceCreated");
    }

    public void onDrawFrame(GL10 gl) {
        mCount++;
        // The size comes from onSurfaceChanged, which runs before the first frame. Because mbFirst
        // is static and never reset, later size changes are not sent to setRect.
        if (mbFirst) {
          mbFirst = false;
          ClientJNI.setRect(m_width,m_height);
        }
 
		if (mInited) {
                	MainActivity.mActivity.update();
		} else {
			// wait a number of frames before initializing the client
			if(mCount >= 16) {
                               MainActivity.mActivity.initClient();
                               mInited = true;
			}
	    }
		if (m_bTakeScreenShot) {
			m_bTakeScreenShot = false;
			_takeScreenShot(gl);
		}
		if (MainActivity.mView != null && GameContext.CANRENDER) {
			MainActivity.mView.requestRender();
		}
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	Log.i("KQ","onSurfaceChanged");
        m_width = w;
        m_height = h;
    }
    
    /**
     * Only records the request. The capture runs in the next onDrawFrame, which uses the current
     * surface size.
     */
    public void takeScreenShot(String p_strPath) {
        m_strScreenShotPath = p_strPath;
        m_bTakeScreenShot = true;
    }
    
    /**
     * Writes the current frame as a JPEG at quality 100 to the requested path. Errors are
     * swallowed, so a failed write leaves no file and gives no signal.
     */
    private void _takeScreenShot(GL10 gl) {
        if (mContext != null) {
            Bitmap bitmap = _getBitmapFromGL(m_width,m_height,gl);
            File imagePath = new File(m_strScreenShotPath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads w*h RGBA pixels at 4 bytes each and passes them to setPixels starting at the last row
     * with stride -w. This flips the image vertically, since GL rows start at the bottom. The 565
     * bitmap then has its 5-bit red and blue fields swapped and is copied to ARGB_8888. Example:
     * the 565 value 0xF800 becomes 0x001F, and green bits are kept.
     */
    private Bitmap _getBitmapFromGL(int w, int h, GL10 gl) {
        int screenshotSize = w * h;
        ByteBuffer bb = ByteBuffer.allocate(screenshotSize * 4);
        bb.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
        int []pixelsBuffer = new int[screenshotSize];
        bb.asIntBuffer().get(pixelsBuffer);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixelsBuffer, screenshotSize-w, -w, 0, 0, w, h);
        short sBuffer[] = new short[screenshotSize];
        ShortBuffer sb = ShortBuffer.wrap(sBuffer);
        bitmap.copyPixelsToBuffer(sb);
        // swap red and blue channels
        for (int i = 0; i < screenshotSize; ++i) {
            short v = sBuffer[i];
            sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11));
        }
        sb.rewind();
        bitmap.copyPixelsFromBuffer(sb);
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

        private static boolean mbFirst = true;
    private int m_width;
        private int m_height;
   }
