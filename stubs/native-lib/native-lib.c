/*
 * Stand-in for the app's native-lib (JNI), which holds the production API key that
 * com.portal.ability.utils.Crypto uses for its AES exchange with the AWMP server.
 * The real key is not in the source: this library returns a development key
 * (Base64 of the 16 bytes "dev-key-12345678") that the AWMP stand-in in stubs/awmp shares.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_portal_ability_utils_Crypto_getAPIKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "ZGV2LWtleS0xMjM0NTY3OA==");
}
