/*
 * Checks that MainView passes touches to the engine by pointer id and that KQEditText sends its
 * text only on Enter. touch builds multi-pointer MotionEvents by hand and dispatches them to
 * MainView, and engine() shows the calls that resulted.
 */
package com.kq.meet;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest extends ClientTestCase {

	@Test
	public void touchesReachTheEngineByPointerId() throws Exception {
		start();
		engine();
		// Ids 5 and 7 go down in turn; the move reports both; POINTER_UP at index 0 ends id 5 with
		// its moved position, and the last UP ends id 7.
		touch(MotionEvent.ACTION_DOWN, 0, new int[] {5}, 10, 20);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {5, 7}, 10, 20, 30, 40);
		touch(MotionEvent.ACTION_MOVE, 0, new int[] {5, 7}, 11, 21, 31, 41);
		touch(MotionEvent.ACTION_POINTER_UP, 0, new int[] {5, 7}, 11, 21, 31, 41);
		touch(MotionEvent.ACTION_UP, 0, new int[] {7}, 31, 41);
		assertEquals("touchBegin(5, 10, 20)\ntouchBegin(7, 30, 40)\ntouchMove(5, 11, 21)\ntouchMove(7, 31, 41)\n"
				+ "touchEnd(5, 11, 21)\ntouchEnd(7, 31, 41)\n", engine());

		// A cancel ends every pointer still in the event, each at its own position.
		touch(MotionEvent.ACTION_CANCEL, 0, new int[] {5, 7}, 1, 2, 3, 4);
		assertEquals("touchEnd(5, 1, 2)\ntouchEnd(7, 3, 4)\n", engine());
	}

	/** Dispatches one event to MainView; xy holds x and y for each pointer id. */
	private static void touch(int action, int index, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index is shifted into the action's index bits; the trailing arguments are
		// meta state, button state, x and y precision, device id, edge flags, source and flags.
		MotionEvent event = MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		MainActivity.mView.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void enterHandsTheTypedTextToTheEngineAndOtherKeysEdit() throws Exception {
		start();
		engine();
		KQEditText box = (KQEditText) root().getChildAt(1);
		// The box starts GONE, so it is shown and focused before it can take key events.
		box.setVisibility(View.VISIBLE);
		box.requestFocus();
		box.setText("hi");
		box.setSelection(2);
		// An ordinary key only edits the text, leaving the box shown and the engine untouched.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("hia", box.getText().toString());
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("", engine());

		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("setIMEText(hia)\n", engine());
		assertEquals(View.GONE, box.getVisibility());
	}
}
