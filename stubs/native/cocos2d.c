/*
 * Stand-in for the Cocos2d-x engine library (libcocos2d.so), which cannot be had here.
 * MainActivity loads it before libslimes; it holds no engine, only the JNI entry point.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
