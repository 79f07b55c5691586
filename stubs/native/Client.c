/*
 * Stand-in for the game engine (libClient.so): the ClientJNI natives that the Java code calls.
 * It runs no game; each call prints one line, its name and arguments, to Java's System.out,
 * and IsEngineInited answers true once init has run.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jboolean sInited = JNI_FALSE;

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Says name(text) with the Java string, or String.valueOf of any other object. */
static void sayObject(JNIEnv *env, const char *name, jobject obj) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring text = (*env)->CallStaticObjectMethod(env, string,
            (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), obj);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    say(env, "%s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

#define CLIENT(name) JNIEXPORT void JNICALL Java_com_kq_meet_ClientJNI_##name

CLIENT(setRect)(JNIEnv *env, jclass cls, jint width, jint height) { say(env, "setRect(%d, %d)", width, height); }
CLIENT(setRootPath)(JNIEnv *env, jclass cls, jstring path) { sayObject(env, "setRootPath", path); }
CLIENT(setWriteablePath)(JNIEnv *env, jclass cls, jstring path) { sayObject(env, "setWriteablePath", path); }
CLIENT(setAssetMgr)(JNIEnv *env, jclass cls, jobject mgr) { sayObject(env, "setAssetMgr", mgr); }
CLIENT(setNativeContext)(JNIEnv *env, jclass cls, jobject context) { sayObject(env, "setNativeContext", context); }
CLIENT(setIMEText)(JNIEnv *env, jclass cls, jstring text) { sayObject(env, "setIMEText", text); }
CLIENT(init)(JNIEnv *env, jclass cls) { sInited = JNI_TRUE; say(env, "init()"); }
CLIENT(update)(JNIEnv *env, jclass cls) { say(env, "update()"); }
CLIENT(render)(JNIEnv *env, jclass cls) { say(env, "render()"); }
CLIENT(onPause)(JNIEnv *env, jclass cls) { say(env, "onPause()"); }
CLIENT(onResume)(JNIEnv *env, jclass cls) { say(env, "onResume()"); }
CLIENT(playAdVideoResult)(JNIEnv *env, jclass cls, jint result) { say(env, "playAdVideoResult(%d)", result); }
CLIENT(touchBegin)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) { say(env, "touchBegin(%d, %g, %g)", id, x, y); }
CLIENT(touchMove)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) { say(env, "touchMove(%d, %g, %g)", id, x, y); }
CLIENT(touchEnd)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) { say(env, "touchEnd(%d, %g, %g)", id, x, y); }

JNIEXPORT jboolean JNICALL Java_com_kq_meet_ClientJNI_IsEngineInited(JNIEnv *env, jclass cls) {
    say(env, "IsEngineInited() = %s", sInited ? "true" : "false");
    return sInited;
}
