package com.kq.meet;

import android.content.Context;
import android.content.res.AssetManager;

/*
 * 封装一些基本函数
 */
public class ClientJNI {

    /**
     * Native entry points for the client library; loadLibrary in MainActivity.onCreate must run
     * before any of these is called.
     */
    public native static void destroy();
    /**
     * MainActivity calls init only from initClient, after the root path, writable path and asset
     * manager have been set.
     */
    public native static void init();

    /**
	 * 设置设备的AssetManager
	 * @param p_assetMgr
	 * argument	:	java assetManager
	 */
    public native static void setAssetMgr(AssetManager p_assetMgr);
    
    /**
	 * 设置上下文本地环境
	 * @param p_context
	 * argument	:	java Context
	 */
    public native static void setNativeContext( Context p_context );
    
    /**
	 * 设置渲染区域大小
	 * @param TexWidth
	 * argument	:	宽度
	 * @param TexHeight
	 * argument	:	高度
	 */

    public native static void setRect (int TexWidth,int TexHeight);

    /**
     * 判断资源是否更新
     */
    public native static int CheckUpdated();
    public native static int GetUpdateVersion();
    public native static int GetCurVersion();

    public native static double GetPatchSize();
    public native static double GetDownloaded();
	
	/**
	 * 更新游戏时间及状态
	 */
    public native static void update();
    
    /**
	 * 更新渲染
	 */
    public native static void render();
    
    public native static void initAssetsManager(int p_versioncode, String p_packagename, String p_rootpath);
    
    /**
    * 设置根目录
    * @param p_path
    * argument	:	rootpath
    */
    public native static void setRootPath(String p_path);
    
    /*
    * 设置写目录
    * @param p_path
    * argument	:	writable path
    */
    public native static void setWriteablePath(String p_path);				

    /**
     * 设置软键盘输入
     * @param p_iText
     * argument	:	Input Text
     */
    public native static void setIMEText(String p_iText);

    public native static String getIMEText();



    /**
     * 触摸事件
     * @param p_ID 触摸事件id
     * @param touchX 点位置x
     * @param touchY 点位置y
     */
    public native static void touchBegin( int p_ID, float touchX, float touchY );
    /**
     * Each touch is keyed by p_ID; pass the same ID through begin, move and end for one pointer.
     */
    public native static void touchMove( int p_ID, float touchX, float touchY );
    public native static void touchEnd( int p_ID, float touchX, float touchY );
    
    /**
     * MainActivity forwards these only after initClient has run.
     */
    public native static void onPause();  
    public native static void onResume(); 

    
    public native static void showAdVideo();
    /**
     * MainActivity passes 0 here only when an ad video finishes as COMPLETED.
     */
    public native static void playAdVideoResult(int nResult);
    /**
     * 声音输入
     * @param
     * argument    :   声音结果转换过的文字
     */

    public native static void inputVoice(String strResult, String strOrigin);
    public native static void inputVoiceResult(int nResult);
    public native static void inputVoiceVolumeChanged(int volume);

    /**
     * MainActivity removes the splash image once this returns true.
     */
    public native static boolean IsEngineInited();

    public native static void ComfirmDownload();

    public native static void onSDKMessage(String strMsg);
}
