/*
 * The "native-lib" library that Tools loads. Each getter hands back the value of its setting, read
 * from the environment of the process (SPEAK_* variables): the content server's address and the
 * key and cipher settings of the lesson data. No value is kept in this file.
 */
#include <jni.h>
#include <stdlib.h>

static const char *setting(const char *name) {
    const char *value = getenv(name);
    return value != NULL ? value : "";
}

JNIEXPORT jstring JNICALL Java_dev_doom_com_englishspeak_Tools_getServerAddress(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, setting("SPEAK_SERVER_ADDRESS"));
}

JNIEXPORT jstring JNICALL Java_dev_doom_com_englishspeak_Tools_getPassword(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, setting("SPEAK_PASSWORD"));
}

JNIEXPORT jint JNICALL Java_dev_doom_com_englishspeak_Tools_getIterationCount(JNIEnv *env, jclass cls) {
    return atoi(setting("SPEAK_ITERATION_COUNT"));
}

JNIEXPORT jint JNICALL Java_dev_doom_com_englishspeak_Tools_getKeyLength(JNIEnv *env, jclass cls) {
    return atoi(setting("SPEAK_KEY_LENGTH"));
}

JNIEXPORT jstring JNICALL Java_dev_doom_com_englishspeak_Tools_getSalt(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, setting("SPEAK_SALT"));
}

JNIEXPORT jstring JNICALL Java_dev_doom_com_englishspeak_Tools_getAlgorithm(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, setting("SPEAK_ALGORITHM"));
}

JNIEXPORT jstring JNICALL Java_dev_doom_com_englishspeak_Tools_getTransformation(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, setting("SPEAK_TRANSFORMATION"));
}
