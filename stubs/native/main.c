/*
 * Stand-in for libmain, the game's C++ core (not part of this repository). Each JNI function
 * logs its name and arguments through android.util.Log under the tag "libmain", so a run shows
 * in order what reached the game. shouldShowTakeover answers true.
 */
#include <jni.h>
#include <stdio.h>

#define JNI(cls, name) JNICALL Java_com_velvovan_DCPortableGameClient_##cls##_##name

static void say(JNIEnv *env, const char *name, const char *args)
{
  char line[1024];
  snprintf(line, sizeof line, "%s(%s)", name, args);
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libmain"), (*env)->NewStringUTF(env, line));
}

/* Logs name(a, b): each argument is shown as String.valueOf gives it. */
static void sayObjects(JNIEnv *env, const char *name, jobject a, jobject b)
{
  jclass string = (*env)->FindClass(env, "java/lang/String");
  jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
  jstring sa = (*env)->CallStaticObjectMethod(env, string, valueOf, a);
  jstring sb = b ? (*env)->CallStaticObjectMethod(env, string, valueOf, b) : NULL;
  const char *ca = (*env)->GetStringUTFChars(env, sa, NULL);
  const char *cb = sb ? (*env)->GetStringUTFChars(env, sb, NULL) : NULL;
  char args[900];
  snprintf(args, sizeof args, cb ? "%s, %s" : "%s", ca, cb);
  say(env, name, args);
  (*env)->ReleaseStringUTFChars(env, sa, ca);
  if (cb)
    (*env)->ReleaseStringUTFChars(env, sb, cb);
}

JNIEXPORT void JNI(DCPortableGameClient, nativeOnWindowFocusChanged)(JNIEnv *env, jclass c, jboolean hasFocus)
{
  say(env, "nativeOnWindowFocusChanged", hasFocus ? "true" : "false");
}

JNIEXPORT void JNI(utility_SysUtils, progress_1callback)(JNIEnv *env, jclass c, jint session, jdouble done, jdouble total)
{
  char args[100];
  snprintf(args, sizeof args, "%d, %.0f, %.0f", session, done, total);
  say(env, "progress_callback", args);
}

#define NO_ARGS(name) JNIEXPORT void JNI(MunerisBridge, name)(JNIEnv *env, jclass c) { say(env, #name, ""); }
#define ONE_ARG(name) JNIEXPORT void JNI(MunerisBridge, name)(JNIEnv *env, jclass c, jobject a) { sayObjects(env, #name, a, NULL); }

NO_ARGS(didReceiveAds)
NO_ARGS(didFailToReceiveAds)
NO_ARGS(didFailToLoadTakeover)
NO_ARGS(didFinishedLoadingTakeover)
NO_ARGS(didDismissTakeover)
NO_ARGS(onFbDialogCancelJNI)
ONE_ARG(didReceivedMessages)
ONE_ARG(iapSuccess)
ONE_ARG(iapCancelled)
ONE_ARG(onFbReady)
ONE_ARG(onFbUserCancel)
ONE_ARG(onFbError)
ONE_ARG(onFbDialogCompleteJNI)
ONE_ARG(onFbDialogErrorJNI)
ONE_ARG(onFbDialogFBErrorJNI)
ONE_ARG(setOpenUDID)

JNIEXPORT void JNI(MunerisBridge, iapFailed)(JNIEnv *env, jclass c, jstring sku, jstring error)
{
  sayObjects(env, "iapFailed", sku, error);
}

JNIEXPORT jboolean JNI(MunerisBridge, shouldShowTakeover)(JNIEnv *env, jclass c)
{
  say(env, "shouldShowTakeover", "");
  return JNI_TRUE;
}
