/*
 * Static globals shared across the app: MainActivity's init fills the video view, UI handler,
 * asset manager and context, and onPause/onResume toggle the render flag.
 */
package com.kq.meet;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

public class GameContext {
	public static VideoView VIDEO_VIEW = null;
	public static Handler HANDLER = null;
	public static AssetManager ASSERTMGR = null;
	public static Context CONTEXT = null;
	public static boolean CANRENDER = true;
}
