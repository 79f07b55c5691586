/*
 * Hosts the game: onCreate loads the native libraries, stacks a GL view, hidden text field, splash
 * image and hidden video surface, and starts the ad SDK. If the bundled GameMedia version is newer
 * than the stored copy, one thread copies the assets out while another polls the folder size into
 * a progress dialog. The renderer calls initClient and then update on the GL thread. update drives
 * the engine only after both init and the copy are done, and it drops the splash once the engine
 * is ready.
 */
package com.kq.meet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.OnewaySdkListener;
import mobi.oneway.sdk.OnewayVideoFinishType;

public class MainActivity extends Activity {
    /**
     * Static so MainRenderer can reach the view and request frames from the GL thread.
     */
    public static MainView mView = null;
    private KQEditText mEdittext = null;
    private ImageView mImageView = null;
    private Handler mHandler = null;
    /**
     * Set only by initClient. Until it is set, update does nothing and pause/resume are not
     * forwarded to native code.
     */
    private boolean mInit = false;
    private static FrameLayout mFrameLayout = null;
    private static Thread mThreadCopy;
    private static Thread mThreadDialog;
    private static ProgressDialog mPDialog;
    /**
     * Written by the copy thread, or by init when no copy is needed. It is read by the progress
     * thread and by update, which drives the engine only once this is true.
     */
    public static boolean mCopyFinished = false;

    public static MainActivity mActivity;
    public static Context mContext;

    /**
     * Read inside the posted runnable, not when the runnable is posted, so a second PlayCG call
     * before it runs replaces the id.
     */
    private String mPlayCGID;
    
    /**
     * True for 500 ms after a first Back press. A second press inside that window opens the exit
     * dialog.
     */
    private boolean m_bWaitComfirmExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("KQ", String.format("MainActivity onCreate"));
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        // The libraries are loaded in this order, fmod then fmodstudio then Client, before init
        // and before any ClientJNI call.
        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");
        System.loadLibrary("Client");
        init ();

        // mHandler is only created inside init, so this post must come after it. The SDK then
        // starts on the UI thread after onCreate returns.
        mHandler.post(new Runnable() {
            public void run() {

                OnewaySdk.init(MainActivity.mActivity, "YOUR_ONEWAY_PUBLISH_ID", new OnewaySdkListener() {
                    @Override
                    public void onAdReady(String placementId) {
                    }

                    @Override
                    public void onAdStart(String placementId) {
                    }

                    @Override
                    public void onAdFinish(String placementId, OnewayVideoFinishType type) {
                        // Only a fully watched ad reports result 0 to native code. Any other
                        // finish type, and any SDK error, reports nothing.
                        if(type == OnewayVideoFinishType.COMPLETED){
                            ClientJNI.playAdVideoResult(0);
                        }
                    }

                    @Override
                    public void onSdkError(OnewaySdkError error, String placementId) {
                    }
                }, true);
            }
        });
    }

    public void playAdVideoMainactivity() {
        mHandler.post(new Runnable() {
            public void run() {
                // When no ad is playable the request is silently dropped, and native code gets no
                // playAdVideoResult call.
                if (OnewaySdk.isPlacementAdPlayable()) {
                    OnewaySdk.showAdVideo(MainActivity.mActivity);
                }
            }
        });
    }

    /**
     * Must run on the UI thread before anything uses mHandler or the GameContext slots. It ends by
     * either starting the asset copy or marking the copy as already finished.
     */
    protected void init () {
        Log.d("KQ", String.format("MainActivity init"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);

        ViewGroup.LayoutParams edittext_layout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEdittext = new KQEditText(this);
        mEdittext.setLayoutParams(edittext_layout_params);

        mView = new MainView(getApplication());
        mView.setKQEditText(mEdittext);
        mView.setMainViewRenderer(new MainRenderer(this));

        mImageView= new ImageView(this);
        Bitmap bitmap = getImageFromAssetsFile("splash.png");
        mImageView.setImageBitmap(bitmap);
        mImageView.setBackgroundColor(Color.BLACK);


        // The video surface is put on top in Z order with an opaque format and starts invisible.
        // PlayCG makes it visible.
        GameContext.VIDEO_VIEW = new VideoView(mActivity);
        GameContext.VIDEO_VIEW.setZOrderOnTop(true);
        GameContext.VIDEO_VIEW.getHolder().setFormat(PixelFormat.OPAQUE);

        // Children stack in add order: GL view at the back, then text field, splash and video
        // surface. The splash is then brought to the front so it covers the GL view until the
        // engine is ready.
        mFrameLayout.addView(mView);
        mFrameLayout.addView(mEdittext);
        mFrameLayout.addView(mImageView);
        mFrameLayout.addView(GameContext.VIDEO_VIEW);

        mEdittext.setVisibility(View.GONE);
        GameContext.VIDEO_VIEW.setVisibility(View.INVISIBLE);

        mFrameLayout.bringChildToFront(mImageView);
        setContentView(mFrameLayout);
        // Created here on the UI thread, so runnables posted to it from the GL thread run on the
        // main thread. Messages are ignored; only posts are used.
        mHandler = new Handler(){
            public void handleMessage(Message msg){
            }
        };
        GameContext.HANDLER = mHandler;
        GameContext.ASSERTMGR = getApplication().getAssets();
        GameContext.CONTEXT = this;

        if (needUnzip()) {
            ProgressInit();
            ProgressRun();
	 	} else {
	 		mCopyFinished = true;
	 	}
    }
    
    /**
     * Returns true when no version.xml exists in the data path, or when the first line of the
     * bundled GameMedia/version.xml is a larger integer than the stored one. Example: stored 3 and
     * bundled 4 gives true; stored 4 and bundled 4 gives false. On any IO error the unread values
     * stay 0, so the bundled value is never above the stored one and the result is false.
     */
    private boolean needUnzip() {
        boolean rfs = true;
        String filename = getDataPath() + "version.xml";
        File file = new File(filename);
        if (file.exists()) {
            int out_version = 0, in_version = 0;
            try {
                                InputStream inVersion;
                                InputStreamReader read;
                                BufferedReader bufReader;
                                String line;
                                inVersion = new FileInputStream(file);
                                read = new InputStreamReader(inVersion);
                                bufReader= new BufferedReader(read);
                                line = bufReader.readLine();
                                if (line != null) {
                                        out_version = Integer.parseInt(line);
                                }
                read.close();
                Log.d("KQ", String.format("Out Version: %d", out_version));

                inVersion = getAssets().open("GameMedia/version.xml");
                read = new InputStreamReader(inVersion);
                bufReader= new BufferedReader(read);
                line = bufReader.readLine();
                if (line != null) {
                        in_version = Integer.parseInt(line);
                }
                inVersion.close();
                Log.d("KQ", String.format("In Version: %d", in_version));
            } catch (UnsupportedEncodingException e) {

            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }
            if (in_version <= out_version) {
                rfs = false;
            }
        }
        return rfs;
    }
 
    /**
     * The dialog's max is measured against progress values that ProgressRun reports in kilobytes.
     * The later setCancelable(false) overrides the earlier true, so the dialog cannot be dismissed
     * by the user.
     */
    private void ProgressInit() {	 
	  	CharSequence sTitle = "Copy Resource...\n";
	  	mPDialog = new ProgressDialog(mActivity, 0);
	  	mPDialog.setCancelable(true);
	  	mPDialog.setMax(47241);
	  	mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	  	mPDialog.setMessage("Please wait patiently for resource copy");
	  	mPDialog.setIcon(R.drawable.ic_launcher);
	  	mPDialog.setTitle(sTitle);
	  	mPDialog.setCancelable(false);
	  	mPDialog.show();
	}
	
	/**
	 * Starts two threads that share only mCopyFinished. One copies GameMedia into the data path
	 * and then sets the flag. The other wakes every 100 ms, sets progress to the data folder's
	 * total size in KB, and closes the dialog once the flag is set. Example: 5,242,880 bytes on
	 * disk gives progress 5120.
	 */
	private void ProgressRun() {
		mThreadCopy = new Thread(){
    		@Override
    		public void run() {
    			// Skips the copy if the flag is already set, but still sets it so the dialog
    			// thread can stop.
    			if (!mCopyFinished) {
    				CopyAssets("GameMedia", getDataPath());
    			}
    			mCopyFinished = true;
    		}
    	};
    	mThreadCopy.start();

    	mThreadDialog = new Thread(){
    		@Override
    		public void run() {
    			while (!mCopyFinished) {
    				try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The whole tree is measured again on each poll, so progress rises as files
					// land, including files that are only partly written.
					File f = new File(getDataPath());
					int size = (int) getFileSize(f) / 1024;
					mPDialog.setProgress(size);
    			}
    			mPDialog.cancel();
    		}
		};
		mThreadDialog.start();
	}
    
    /**
     * Recursively mirrors an asset folder into dataDir. dataDir must end with '/', because child
     * paths and the log line are built by string concatenation. Example: assetDir "GameMedia" with
     * entry "ui" recurses with ("GameMedia/ui", dataDir + "ui/"), while entry "a.png" is copied to
     * dataDir/a.png. A listing failure ends this level; a failure on one entry is printed and the
     * loop goes on.
     */
    private void CopyAssets(String assetDir, String dataDir) {
    	Log.d("KQ", String.format("assetDir: %s, dataDir: %s", assetDir, dataDir));
        String[] files = null;
        try {
            files = getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        File dataPath = new File(dataDir);
        // A failed mkdirs is only logged. Opening output files in that folder will then throw, and
        // the catch below handles it.
        if (!dataPath.exists()) {
          if ( !dataPath.mkdirs())
        	Log.e("KQ", String.format("CopyAssets: fail to makedir for %s", dataDir));
        }

        for(int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // a name without '.' is treated as a folder.
                if(fileName.contains(".")) {
                    InputStream in = null;
                    if(assetDir.length() != 0) {
                    	in = getAssets().open(assetDir + "/" + fileName);
                    } else {
                    	in = getAssets().open(fileName);
                    }

					File outFile = new File(dataPath, fileName);

					// The old file is deleted first because the stream below opens in append mode.
					// Without the delete, a second copy would be appended after the old contents.
					if ( outFile.exists() && outFile.isFile()){
						outFile.delete();
					}
                    OutputStream out = new FileOutputStream(outFile, true);
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    try {
                        while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    Log.d("KQ", "Copy file: " + dataDir + fileName + " OK!");
                } else {
                    // If we have sub directory, we make a recursive call.
                    if(assetDir.length() == 0) {
                        CopyAssets(fileName, dataDir + fileName + "/");
                    } else {
                        CopyAssets(assetDir + "/" + fileName, dataDir + fileName + "/");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sums file lengths in bytes over the whole tree, recursing into subfolders. A path that does
     * not exist gives 0.
     */
    public long getFileSize(File f) {
    long size = 0;
    if(f.exists()) {
      File flist[] = f.listFiles();
      for(int i = 0; i < flist.length; i++){
        if(flist[i].isDirectory()){
          size = size + getFileSize(flist[i]);
        } else {
          size = size + flist[i].length();
        }
      }
      return size;
    } else {
      return 0;
    }
  }

    /**
     * Called by the renderer on the GL thread after its start-up frames, so native init runs on
     * the same thread that later calls update and render. Root and writable paths are both the
     * data path that the asset copy fills. mInit is set last, so update and lifecycle forwarding
     * begin only after the native side is configured.
     */
    public void initClient() {
        String path = getDataPath();
        ClientJNI.setRootPath(path);                                                // set root path
        ClientJNI.setWriteablePath(path);                                           // set writable path
        ClientJNI.setAssetMgr(getApplication().getAssets());						// initialized native for application assets
        ClientJNI.init();															// initialized default setting
        ClientJNI.setNativeContext(this);
        Log.d("KQ","init finish");
        mInit = true;
    }

    /**
     * Called every frame by the renderer once initClient has run. It advances and draws the native
     * engine only while mInit and mCopyFinished are both true, so frames during the asset copy
     * draw nothing from native code.
     */
    public void update() {
        if (mInit && mCopyFinished) {
            ClientJNI.update();
            ClientJNI.render();
            // The splash is removed on the UI thread. Setting mImageView to null in that runnable
            // stops further removal posts once it has run.
            if (mImageView != null && ClientJNI.IsEngineInited()) {
                            mHandler.post(new Runnable() {
                    @Override
                                public void run() {
                                        mFrameLayout.removeView(mImageView);
                                        mImageView = null;
                                }
                        });
            }

        }
    }
    
    /**
     * Back is handled in two steps. A first press only arms m_bWaitComfirmExit, and a timer
     * disarms it after 500 ms. A press inside that window shows a confirm dialog whose texts are
     * looked up by resource name at runtime; OK kills the process and Cancel does nothing.
     */
    private void exitApp() {
    	  	
      if (m_bWaitComfirmExit == false) {  
    		Log.d("KQ", "exitApp first");
        m_bWaitComfirmExit = true; // 等待确认退出  
        Timer tExit = new Timer();  
        tExit.schedule(new TimerTask() {  
            public void run() {  
                m_bWaitComfirmExit = false; // 取消退出
            }  
        }, 500); // 0.5秒后取消等待确认退出  
      } else {
    		Log.d("KQ", "exitApp second");
        new AlertDialog.Builder(this)
        .setMessage(getText(mContext.getResources().getIdentifier("sure_exit_app", "string", mContext.getPackageName())).toString())
        .setPositiveButton(mContext.getResources().getIdentifier("text_ok", "string", mContext.getPackageName()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        })
        .setNegativeButton(mContext.getResources().getIdentifier("text_cancel", "string", mContext.getPackageName()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
      }
    }
    
    /**
     * These static entry points forward to the current activity, so they need onCreate to have set
     * mActivity.
     */
    public static void playCG(String pCGID) {
      mActivity.PlayCG(pCGID);
    }

    public static void playAdVideo() {
        mActivity.playAdVideoMainactivity();
    }

    /**
     * An empty id removes the current media. Any other id shows the video surface, plays that id
     * and raises the surface above the other children. The work is posted so it always runs on the
     * UI thread.
     */
    public void PlayCG(String pCGID) {
      mPlayCGID = pCGID;
      
      mHandler.post(new Runnable() {
          public void run() {
              
              if (mPlayCGID.isEmpty()) {
                  GameContext.VIDEO_VIEW.removeMedia();
              } else {
                  GameContext.VIDEO_VIEW.setVisibility(View.VISIBLE);
                  GameContext.VIDEO_VIEW.playVideo(mPlayCGID);
                  mFrameLayout.bringChildToFront(GameContext.VIDEO_VIEW);
              }
              
          }
      });
      
    }

    /**
     * Returns null if the asset cannot be opened. The splash view then shows only its black
     * background.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }
   
    /**
     * Before initClient has run, pause is not passed to native code and the render flag is left
     * unchanged. Clearing CANRENDER stops the renderer from requesting its next frame.
     */
    @Override    
    protected void onPause()
    {
    	Log.d("KQ", String.format("MainActivity onPause"));
        super.onPause();
        if (!mInit) return;
        GameContext.CANRENDER = false;
        ClientJNI.onPause();
    }    
   
    @Override    
    protected void onResume()
    {
    	Log.d("KQ", String.format("MainActivity onResume"));
        super.onResume();
        if (!mInit) return;
        // The renderer only requests the next frame from inside onDrawFrame, so requestRender
        // below asks for one frame to let that per-frame request start again.
        GameContext.CANRENDER = true;
        ClientJNI.onResume();

        if (mView != null) {
                mView.requestRender();
        }
    } 
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
  	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	Log.d("KQ","onKeyDown: " + keyCode + event);
	  	// Switches on the event's key code. Back goes to the two-step exit and returns false;
	  	// other keys use the default handling.
	  	switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
	}              
  	@Override
  	public void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  	}

	/**
	 * Uses the app's external files folder when external storage is mounted, otherwise the
	 * internal files folder. Both results end in "/GameMedia/", which CopyAssets and needUnzip
	 * rely on when they append names. mContext must already be set by onCreate.
	 */
	public static String getDataPath() {
		boolean sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String dataPath;
        if (sdCardExist) {
			dataPath = mContext.getExternalFilesDir("").toString() + "/GameMedia/";
		} else {
			dataPath = mContext.getFilesDir().toString() + "/GameMedia/";
		}
        return dataPath;
	}
	
}
