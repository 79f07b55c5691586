package mobi.oneway.sdk;

/** Stand-in for the Oneway ad SDK's errors; the stand-in reports none. See OnewaySdk. */
public enum OnewaySdkError {
}
