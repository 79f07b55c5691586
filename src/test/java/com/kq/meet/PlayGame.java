/*
 * Walks the app through start, eighteen frames, one tap, and a pause and resume, printing markers
 * and the view tree between steps instead of asserting. Output goes straight to the console, so
 * the engine's calls appear next to the marker of the step that caused them.
 */
package com.kq.meet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program: MainActivity under Robolectric, its frames driven as the GL thread would,
 * with the engine stand-in printing what it gets. Run it with mvn -q test -Dtest=PlayGame.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame extends ClientTestCase {

	@Test
	public void play() throws Exception {
		start();
		// Undoes the capture set up before the test, so engine calls print to the console instead
		// of being buffered.
		restoreOut();
		System.out.println("-- started; dialog shown: " + (ShadowDialog.getLatestDialog() != null));
		screen();
		MainRenderer renderer = renderer();
		renderer.onSurfaceChanged(null, 1280, 720);
		// Eighteen frames cover the size, the init on frame sixteen, and two update frames after
		// it.
		for (int frame = 1; frame <= 18; frame++) {
			System.out.println("-- frame " + frame);
			renderer.onDrawFrame(null);
			idle();
		}
		screen();
		System.out.println("-- tap at (640, 360)");
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with no index bits, so the tap begins and ends pointer id 0.
		MainActivity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
		MainActivity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 360, 0));
		System.out.println("-- pause and resume");
		mController.pause().resume();
	}

	private static void screen() {
		ViewGroup root = (ViewGroup) MainActivity.mView.getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			System.out.println("   view " + i + ": " + root.getChildAt(i).getClass().getSimpleName()
					+ (root.getChildAt(i).isShown() ? " shown" : " hidden"));
		}
	}
}
