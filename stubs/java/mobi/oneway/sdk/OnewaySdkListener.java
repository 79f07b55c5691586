package mobi.oneway.sdk;

/** Stand-in for the Oneway ad SDK's listener; see OnewaySdk. */
public interface OnewaySdkListener {
    void onAdReady(String placementId);
    void onAdStart(String placementId);
    void onAdFinish(String placementId, OnewayVideoFinishType type);
    void onSdkError(OnewaySdkError error, String placementId);
}
