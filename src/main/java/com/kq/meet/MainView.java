package com.kq.meet;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game's surface: MainRenderer draws it, and touches and the text box's input go to the
 * engine from here.
 */
public class MainView extends GLSurfaceView {

	private KQEditText mEditText;

	public MainView(Context context) {
		super(context);
	}

	/**
	 * Renders only on request; MainRenderer requests each next frame itself.
	 */
	public void setMainViewRenderer(MainRenderer pRenderer) {
		setRenderer(pRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setKQEditText(KQEditText pEditText) {
		mEditText = pEditText;
		mEditText.setMainView(this);
	}

	/**
	 * Enter in the text box: its text goes to the engine and the box is hidden again.
	 */
	public void setEnterFinish() {
		ClientJNI.setIMEText(mEditText.getText().toString());
		mEditText.setVisibility(View.GONE);
	}

	/**
	 * Each finger keeps its pointer id from touchBegin to touchEnd; a move reports every finger
	 * down, and a cancel ends them all.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				ClientJNI.touchBegin(event.getPointerId(index), event.getX(index), event.getY(index));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					ClientJNI.touchMove(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				ClientJNI.touchEnd(event.getPointerId(index), event.getX(index), event.getY(index));
				break;
			case MotionEvent.ACTION_CANCEL:
				for (int i = 0; i < event.getPointerCount(); i++) {
					ClientJNI.touchEnd(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				break;
		}
		return true;
	}
}
