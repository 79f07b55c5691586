package mobi.oneway.sdk;

import android.app.Activity;

/**
 * Stand-in for the Oneway ad SDK, which no registry serves: it shows no ads. init keeps the
 * listener, an ad is playable once init has run, and showAdVideo reports the ad as started and
 * then watched to the end. The stand-in has no placements, so placementId is null.
 */
public class OnewaySdk {
    private static OnewaySdkListener sListener = null;

    public static void init(Activity activity, String publishId, OnewaySdkListener listener, boolean debug) {
        sListener = listener;
    }

    public static boolean isPlacementAdPlayable() {
        return sListener != null;
    }

    public static void showAdVideo(Activity activity) {
        sListener.onAdStart(null);
        sListener.onAdFinish(null, OnewayVideoFinishType.COMPLETED);
    }
}
