package mobi.oneway.sdk;

/** Stand-in for the Oneway ad SDK's finish types; see OnewaySdk. */
public enum OnewayVideoFinishType {
    COMPLETED
}
