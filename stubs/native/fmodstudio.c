/*
 * Stand-in for the FMOD Studio library (libfmodstudio.so). The Java code only loads it
 * (System.loadLibrary("fmodstudio") in MainActivity.onCreate), so it holds nothing.
 */
