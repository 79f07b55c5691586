package com.kq.meet;

import android.content.Context;
import android.view.View;

/**
 * Plays the game's CG videos, which lie in the data folder that the engine is given as its root.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public void playVideo(String pCGID) {
		setVideoPath(MainActivity.getDataPath() + pCGID);
		start();
	}

	/**
	 * Stops playback and hides the view again, as MainActivity.init leaves it.
	 */
	public void removeMedia() {
		stopPlayback();
		setVisibility(View.INVISIBLE);
	}
}
