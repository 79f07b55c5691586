/*
 * Tests MainActivity through ClientTestCase: each test calls start(), then drives the renderer by
 * hand, the lifecycle through mController, keys, or the static entry points, and checks the view
 * tree and the calls the engine printed, read with engine(). Frames are run by calling onDrawFrame
 * directly, with a null GL or a proxy, and takeRenderRequest shows whether a frame asked for the
 * next one. Statics such as mCopyFinished survive between starts, so a test that starts twice
 * resets them itself.
 */
package com.kq.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.Permission;

import javax.microedition.khronos.opengles.GL10;

import mobi.oneway.sdk.OnewaySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ClientTestCase {

	@Test
	public void startBuildsTheScreenAndInitialisesAds() throws Exception {
		// Clears any listener left by an earlier test, so isPlacementAdPlayable is false until
		// start registers one; the assertion at the end therefore proves start passed a non-null
		// listener.
		OnewaySdk.init(null, null, null, false);
		start();
		FrameLayout root = root();
		// The order is MainView, the hidden edit box, the invisible video view, then the splash
		// image on top.
		assertEquals(4, root.getChildCount());
		assertSame(MainActivity.mView, root.getChildAt(0));
		assertEquals(View.GONE, ((KQEditText) root.getChildAt(1)).getVisibility());
		assertSame(GameContext.VIDEO_VIEW, root.getChildAt(2));
		assertEquals(View.INVISIBLE, GameContext.VIDEO_VIEW.getVisibility());
		Bitmap splash = ((BitmapDrawable) ((ImageView) root.getChildAt(3)).getDrawable()).getBitmap();
		assertEquals(160, splash.getWidth());
		assertSame(mActivity, GameContext.CONTEXT);
		assertNotNull(GameContext.HANDLER);
		assertNotNull(GameContext.ASSERTMGR);
		assertTrue(OnewaySdk.isPlacementAdPlayable());
	}

	@Test
	public void firstRunCopiesGameMediaUnderAProgressDialog() throws Exception {
		// Holds the copy as it enters cg/, while the data folder it made is still empty, for three
		// of the dialog thread's polls; the folder must still be there.
		final boolean[] kept = new boolean[1];
		// The println override runs on whichever thread logs the line, so the sleep holds the copy
		// itself and not the test thread.
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("assetDir: GameMedia/cg,")) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
					// Read after the sleep, so it shows whether the data folder survived while the
					// dialog thread was polling.
					kept[0] = new File(MainActivity.getDataPath()).isDirectory();
				}
			}
		};
		try {
			start();
		} finally {
			// Reset even if start fails, so later tests do not log into this stream.
			ShadowLog.stream = null;
		}
		assertTrue(kept[0]);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Copy Resource...\n", shadowOf(dialog).getTitle().toString());
		// The dialog is dismissed once the copy finishes, not just created.
		assertFalse(dialog.isShowing());
		assertTrue(MainActivity.mCopyFinished);
		String data = MainActivity.getDataPath();
		assertEquals("1", Files.readAllLines(new File(data, "version.xml").toPath()).get(0));
		assertTrue(new File(data, "cg/readme.txt").isFile());
	}

	@Test
	public void copyRunsOnlyWhenTheBundledVersionIsNewer() throws Exception {
		// Writing version.xml "1" before start makes the stored version equal the bundled one, so
		// no copy, no dialog and no cg folder are expected.
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GameMedia");
		data.mkdirs();
		Files.write(new File(data, "version.xml").toPath(), "1\n".getBytes());
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(MainActivity.mCopyFinished);
		assertFalse(new File(data, "cg").exists());

		Files.write(new File(data, "version.xml").toPath(), "0\n".getBytes());
		// mCopyFinished is static and still true from the first start, so it is cleared to let the
		// second start copy again after the stored version drops to "0".
		MainActivity.mCopyFinished = false;
		start();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(new File(data, "cg/readme.txt").isFile());
		assertEquals("1", Files.readAllLines(new File(data, "version.xml").toPath()).get(0));
	}

	@Test
	public void framesHandTheEngineItsSizeThenInitThenUpdates() throws Exception {
		start();
		MainRenderer renderer = renderer();
		renderer.onSurfaceChanged(null, 800, 480);
		// Drops any request left by onSurfaceChanged, so the check after the first frame shows
		// that the frame itself asked for the next one.
		takeRenderRequest();
		renderer.onDrawFrame(null);
		assertEquals("setRect(800, 480)\n", engine());
		assertTrue(takeRenderRequest());
		// Frames 2 to 15 print nothing; only the sixteenth frame runs the init sequence.
		for (int i = 2; i < 16; i++) {
			renderer.onDrawFrame(null);
		}
		assertEquals("", engine());
		renderer.onDrawFrame(null);
		String data = MainActivity.getDataPath();
		String init = engine();
		assertTrue(init, init.startsWith("setRootPath(" + data + ")\nsetWriteablePath(" + data + ")\nsetAssetMgr("));
		assertTrue(init, init.contains("\ninit()\nsetNativeContext(com.kq.meet.MainActivity"));
		renderer.onDrawFrame(null);
		// The first frame after init also reports IsEngineInited, and the idle that follows
		// removes the splash, leaving three children.
		assertEquals("update()\nrender()\nIsEngineInited() = true\n", engine());
		idle();
		assertEquals(3, root().getChildCount());
		renderer.onDrawFrame(null);
		assertEquals("update()\nrender()\n", engine());
		assertTrue(takeRenderRequest());
	}

	@Test
	public void pauseAndResumeReachTheEngineOnlyAfterInit() throws Exception {
		start();
		// Pause and resume before init must not reach the engine.
		mController.pause().resume();
		assertEquals("", engine());
		MainRenderer renderer = renderer();
		for (int i = 0; i < 16; i++) {
			renderer.onDrawFrame(null);
		}
		// Discards the init output of the sixteen frames so the next check sees only onPause.
		engine();
		mController.pause();
		assertEquals("onPause()\n", engine());
		takeRenderRequest();
		renderer.onDrawFrame(null);
		// While paused, a frame does not request another one, and resume requests one again.
		assertFalse(takeRenderRequest());
		engine();
		mController.resume();
		assertEquals("onResume()\n", engine());
		assertTrue(takeRenderRequest());
	}

	@Test
	public void backTwiceWithinHalfASecondAsksBeforeExit() throws Exception {
		start();
		int shown = ShadowDialog.getShownDialogs().size();
		// Two presses 600 ms apart are more than half a second apart, so no dialog is shown.
		back();
		Thread.sleep(600);
		back();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// This press comes right after the previous one, which counts as a double press and shows
		// the exit dialog.
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		back();
		back();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// checkExit turns System.exit into an exception carrying the status, so the JVM running
		// the tests survives; the empty checkPermission lets the manager be removed again in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			fail("OK did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// OK also kills the process, not only exits.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private void back() {
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void screenShotWritesTheGlPixelsUprightAsJpeg() throws Exception {
		start();
		MainRenderer renderer = renderer();
		renderer.onSurfaceChanged(null, 16, 16);
		File shot = new File(mActivity.getFilesDir(), "shot.jpg");
		// Only records the path; the picture is taken on the next onDrawFrame, using the GL passed
		// to it.
		renderer.takeScreenShot(shot.getPath());
		// GL rows run bottom-up: the lower half is red, the upper half blue, as RGBA bytes.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glReadPixels")) {
						// Argument 6 is the pixel buffer of glReadPixels; writing through a
						// duplicate leaves the caller's buffer position unchanged.
						ByteBuffer pixels = ((ByteBuffer) args[6]).duplicate();
						for (int i = 0; i < 16 * 16; i++) {
							// Pixels 0 to 127 are GL rows 0 to 7, the bottom half; after flipping
							// upright they become image rows 8 to 15, so row 12 is red and row 3
							// blue.
							pixels.put(i < 128 ? new byte[] {(byte) 255, 0, 0, (byte) 255} : new byte[] {0, 0, (byte) 255, (byte) 255});
						}
					}
					return null;
				});
		renderer.onDrawFrame(gl);
		Bitmap image = BitmapFactory.decodeFile(shot.getPath());
		assertNear(Color.BLUE, image.getPixel(8, 3));
		assertNear(Color.RED, image.getPixel(8, 12));
	}

	/**
	 * JPEG is lossy, so colours are compared by the summed distance of their red, green and blue
	 * channels, allowed up to 59.
	 */
	private static void assertNear(int expected, int actual) {
		int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual), distance < 60);
	}

	@Test
	public void playCGPlaysFromTheDataFolderOnTopAndEmptyStops() throws Exception {
		start();
		MainActivity.playCG("cg/intro.mp4");
		idle();
		ShadowVideoView video = shadowOf(GameContext.VIDEO_VIEW);
		assertEquals(View.VISIBLE, GameContext.VIDEO_VIEW.getVisibility());
		// The video view is moved to the top of the root, above the splash and MainView.
		assertSame(GameContext.VIDEO_VIEW, root().getChildAt(root().getChildCount() - 1));
		assertEquals(MainActivity.getDataPath() + "cg/intro.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// An empty id stops playback and hides the view instead of playing.
		MainActivity.playCG("");
		idle();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertEquals(View.INVISIBLE, GameContext.VIDEO_VIEW.getVisibility());
	}

	@Test
	public void rewardedAdWatchedToTheEndReachesTheEngine() throws Exception {
		start();
		engine();
		// The ad SDK here reports start and then a completed finish at once, which reaches the
		// engine as playAdVideoResult(0).
		MainActivity.playAdVideo();
		idle();
		assertEquals("playAdVideoResult(0)\n", engine());
	}
}
