/*
 * Stand-in for the maker's native request-signing library (libvivo_push_wave.so), which the
 * phone's system image provides. The app checks that it loads before it registers
 * (RegisterControllerImpl.checkEnvironmentState) and signs request parameters with it
 * (com.vivo.push.sdk.util.Wave). The maker's signing key is not here: this signs the UTF-8 text
 * with 64-bit FNV-1a, so a request still carries a signature that depends on its parameters.
 * Built with: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *             -o target/native/libvivo_push_wave.so stubs/native/vivo_push_wave.c
 */
#include <jni.h>

static jlong sign(JNIEnv *env, jstring data) {
    const char *text = (*env)->GetStringUTFChars(env, data, NULL);
    unsigned long long hash = 1469598103934665603ULL;
    for (const unsigned char *p = (const unsigned char *) text; p != NULL && *p; p++) {
        hash = (hash ^ *p) * 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, data, text);
    return (jlong) hash;
}

JNIEXPORT jlong JNICALL Java_com_vivo_push_sdk_util_Wave_waveStringNet(JNIEnv *env, jclass cls, jobject context, jstring data) {
    return sign(env, data);
}

JNIEXPORT jlong JNICALL Java_com_vivo_push_sdk_util_Wave_waveStringLauncher(JNIEnv *env, jclass cls, jobject context, jstring data) {
    return sign(env, data);
}
