/*
 * Stand-in for the Slimes native game library (libslimes.so), which cannot be had here.
 * It implements every native callback of MainActivity and MatchService and only reports each call
 * with its arguments through Java's System.out (e.g. "native: onWUMatchReward(1)"); native code
 * must not write to stdout itself.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	if (system == NULL)
		return;
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	if (outField == NULL)
		return;
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->FindClass(env, "java/io/PrintStream");
	if (out == NULL || printStream == NULL)
		return;
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring line = (*env)->NewStringUTF(env, text);
	if (println == NULL || line == NULL)
		return;
	(*env)->CallVoidMethod(env, out, println, line);

	(*env)->DeleteLocalRef(env, line);
	(*env)->DeleteLocalRef(env, printStream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

#define NATIVE0(cls, name) \
	JNIEXPORT void JNICALL Java_com_syverix_slimes_##cls##_##name(JNIEnv *env, jclass clazz) \
	{ \
		report(env, "native: " #name "()"); \
	}

#define NATIVE1(cls, name) \
	JNIEXPORT void JNICALL Java_com_syverix_slimes_##cls##_##name(JNIEnv *env, jclass clazz, jint a) \
	{ \
		char text[128]; \
		snprintf(text, sizeof(text), "native: " #name "(%d)", (int) a); \
		report(env, text); \
	}

#define NATIVE2(cls, name) \
	JNIEXPORT void JNICALL Java_com_syverix_slimes_##cls##_##name(JNIEnv *env, jclass clazz, jint a, jint b) \
	{ \
		char text[128]; \
		snprintf(text, sizeof(text), "native: " #name "(%d, %d)", (int) a, (int) b); \
		report(env, text); \
	}

/* MainActivity */
NATIVE0(MainActivity, onSuccessPackageCheck)
NATIVE0(MainActivity, onSuccessVersionCheck)

/* MatchService */
NATIVE0(MatchService, onWUPause)
NATIVE0(MatchService, onWUResume)
NATIVE0(MatchService, onWUCompletedPrepare)
NATIVE0(MatchService, onWULoginCompleted)
NATIVE0(MatchService, onWUMatchConnectionFailed)
NATIVE0(MatchService, onWUMatchDisconnected)
NATIVE0(MatchService, onWUMatchUpdateOtherPlayerPhoto)
NATIVE0(MatchService, onWUMatchLoginSucceeded)
NATIVE0(MatchService, onWUMatchLoginFailed)
NATIVE0(MatchService, onWUMatchRegistered)
NATIVE1(MatchService, onWUMatchFailedRegister)
NATIVE1(MatchService, onWUMatchEnterPlayer)
NATIVE1(MatchService, onWUMatchLeavePlayer)
NATIVE0(MatchService, onWUMatchCompleted)
NATIVE0(MatchService, onWUMatchStart)
NATIVE2(MatchService, onWUMatchPlayStart)
NATIVE2(MatchService, onWUMatchPlayState)
NATIVE1(MatchService, onWUMatchSlimesSnuggled)
NATIVE1(MatchService, onWUMatchFieldState)
NATIVE1(MatchService, onWUMatchPlayResult)
NATIVE1(MatchService, onWUMatchReward)
NATIVE0(MatchService, onWUMatchEnd)
NATIVE1(MatchService, onWUMatchUnregistered)
