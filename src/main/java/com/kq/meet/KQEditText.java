/*
 * An EditText that sends the Enter key to its MainView and passes every other key on to normal
 * editing.
 */
package com.kq.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KQEditText extends EditText{
	
	private MainView mMainView;

	public KQEditText(Context context) {
		super(context);
	}
	
    public KQEditText(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
    
    public KQEditText(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  

	public void setMainView(MainView pView) {
		mMainView = pView;
	}

	/**
	 * Enter calls setEnterFinish and returns false, so setMainView must have run before an Enter
	 * key arrives. Other keys go to EditText and are always reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			mMainView.setEnterFinish();
		} else {
			super.onKeyDown(keyCode, event);
			return true;
		}
		return false;
	}
}
