/*
 * Stand-in for the FMOD audio library (libfmod.so). The Java code only loads it
 * (System.loadLibrary("fmod") in MainActivity.onCreate), so it holds nothing.
 */
