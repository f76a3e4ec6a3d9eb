/*
 * Stand-in for the native game (C++ on cocos2d-x), which is not rebuilt. It answers the native
 * methods of com.ralverex.bigfish.BigFishNativeBridge: it keeps whether the game is purchased
 * and logs every call by name through android.util.Log (tag "NativeGame").
 */
#include <jni.h>

static jboolean isPurchased = JNI_FALSE;

static void logCall(JNIEnv *env, const char *name)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NativeGame"), (*env)->NewStringUTF(env, name));
}

#define BRIDGE(type, name) JNIEXPORT type JNICALL Java_com_ralverex_bigfish_BigFishNativeBridge_##name(JNIEnv *env, jclass cls)

BRIDGE(void, nativeFocusGain) { logCall(env, "nativeFocusGain"); }
BRIDGE(void, nativeFocusLost) { logCall(env, "nativeFocusLost"); }
BRIDGE(void, nativeGameAppStart) { logCall(env, "nativeGameAppStart"); }
BRIDGE(void, nativeOnISPlashSubscriptionCompleted) { logCall(env, "nativeOnISPlashSubscriptionCompleted"); }
BRIDGE(void, nativeOnMainMenuPressed) { logCall(env, "nativeOnMainMenuPressed"); }
BRIDGE(void, nativeOnPurchaseFailed) { logCall(env, "nativeOnPurchaseFailed"); }

BRIDGE(void, nativeOnPurchaseCompleted)
{
    isPurchased = JNI_TRUE;
    logCall(env, "nativeOnPurchaseCompleted");
}

BRIDGE(jboolean, nativeIsPurchased)
{
    logCall(env, "nativeIsPurchased");
    return isPurchased;
}
