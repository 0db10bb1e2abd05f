/*
 * Stand-in for libIoTSdkClientJni, the IoT SDK's native library, which can't be had here. It exports the native
 * methods that APIManager, IpcClientAPIImpl and Collection declare and does the least that lets the Java code run:
 * the init calls succeed; the calls that would go over the native socket to the IoT service app answer that nothing
 * is there (null, false); each record it is handed (MDAP reports, collection writes) is appended as one line to
 * IoTSdkClientJni.log in the log folder that nativeInitEnv names (standard error before that).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <pthread.h>

static char g_log_file[4096];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void record(const char *fmt, ...) {
    va_list args;
    pthread_mutex_lock(&g_lock);
    FILE *out = g_log_file[0] ? fopen(g_log_file, "a") : NULL;
    va_start(args, fmt);
    vfprintf(out ? out : stderr, fmt, args);
    va_end(args);
    fputc('\n', out ? out : stderr);
    if (out) {
        fclose(out);
    }
    pthread_mutex_unlock(&g_lock);
}

/* A Java string as UTF-8 in buf ("null" for a null string). */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) {
        snprintf(buf, size, "null");
        return buf;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars ? chars : "");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buf;
}

#define S(name, value) char name[1024]; str(env, value, name, sizeof(name))

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_APIManager_nativeInitEnv(JNIEnv *env, jobject self, jstring rootPath,
        jstring privatePath, jstring logPath, jstring clientInfo) {
    S(log, logPath);
    if (logPath != NULL) {
        mkdir(log, 0755);
        pthread_mutex_lock(&g_lock);
        snprintf(g_log_file, sizeof(g_log_file), "%s/IoTSdkClientJni.log", log);
        pthread_mutex_unlock(&g_lock);
    }
    S(root, rootPath);
    S(info, clientInfo);
    record("initEnv root=%s client=%s", root, info);
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_APIManager_nativeInitSdk(JNIEnv *env, jobject self, jstring isvPid,
        jstring componentId) {
    S(isv, isvPid);
    S(component, componentId);
    record("initSdk isv=%s component=%s", isv, component);
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_APIManager_nativeUninitSdk(JNIEnv *env, jobject self) {
    record("uninitSdk");
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_APIManager_nativeMdapReport(JNIEnv *env, jobject self, jstring appId,
        jstring eventId, jstring param) {
    S(app, appId);
    S(event, eventId);
    S(text, param);
    record("mdap app=%s event=%s param=%s", app, event, text);
}

/* No IoT service app answers on the native socket here. */
JNIEXPORT jbyteArray JNICALL Java_com_alipay_iot_sdk_ipc_IpcClientAPIImpl_nativeRpcCall(JNIEnv *env, jobject self,
        jstring leafId, jbyteArray message) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_alipay_iot_sdk_ipc_IpcClientAPIImpl_nativeNanoIpcCall(JNIEnv *env, jobject self,
        jstring leafId, jbyteArray message, jint timeout) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_alipay_iot_sdk_ipc_IpcClientAPIImpl_nativeSubscribeIpcMsg(JNIEnv *env,
        jobject self, jstring topic, jobject callback) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_ipc_IpcClientAPIImpl_nativeUnsubscribeIpcMsg(JNIEnv *env, jobject self,
        jstring topic) {
}

JNIEXPORT jint JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteSecondaryTransactionDataWithType(JNIEnv *env,
        jclass cls, jint type, jstring tradeId) {
    S(trade, tradeId);
    record("secondaryTransaction type=%d trade=%s", type, trade);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteSecondaryTransactionData(JNIEnv *env,
        jclass cls, jstring tradeId, jstring qrCode, jstring ftoken, jstring barcode) {
    S(trade, tradeId);
    S(qr, qrCode);
    S(token, ftoken);
    S(bar, barcode);
    record("secondaryTransaction trade=%s qr=%s ftoken=%s barcode=%s", trade, qr, token, bar);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteTransactionDataWithType(JNIEnv *env,
        jclass cls, jint type, jstring tradeId) {
    S(trade, tradeId);
    record("transaction type=%d trade=%s", type, trade);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteTransactionData(JNIEnv *env, jclass cls,
        jstring tradeId, jstring qrCode, jstring ftoken, jstring barcode) {
    S(trade, tradeId);
    S(qr, qrCode);
    S(token, ftoken);
    S(bar, barcode);
    record("transaction trade=%s qr=%s ftoken=%s barcode=%s", trade, qr, token, bar);
    return 0;
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteData(JNIEnv *env, jclass cls, jint bizType,
        jstring subtype, jstring eventId, jstring data) {
    S(sub, subtype);
    S(event, eventId);
    S(text, data);
    record("data biz=%d subtype=%s event=%s data=%s", bizType, sub, event, text);
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWritePairs(JNIEnv *env, jclass cls, jint bizType,
        jstring subtype, jstring eventId, jobjectArray pairs) {
    char line[8192];
    S(sub, subtype);
    S(event, eventId);
    int n = snprintf(line, sizeof(line), "pairs biz=%d subtype=%s event=%s", bizType, sub, event);
    jsize count = pairs ? (*env)->GetArrayLength(env, pairs) : 0;
    for (jsize i = 0; i < count && n < (int) sizeof(line); i++) {
        jobject pair = (*env)->GetObjectArrayElement(env, pairs, i);
        if (pair == NULL) {
            continue;
        }
        jclass pairClass = (*env)->GetObjectClass(env, pair);
        jfieldID keyField = (*env)->GetFieldID(env, pairClass, "key", "Ljava/lang/String;");
        jfieldID valueField = (*env)->GetFieldID(env, pairClass, "value", "Ljava/lang/String;");
        S(key, (jstring) (*env)->GetObjectField(env, pair, keyField));
        S(value, (jstring) (*env)->GetObjectField(env, pair, valueField));
        n += snprintf(line + n, sizeof(line) - n, " %s=%s", key, value);
    }
    record("%s", line);
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteTradeData(JNIEnv *env, jclass cls,
        jboolean result, jint failReason, jstring failDesc, jint netType, jint timeConsuming) {
    S(desc, failDesc);
    record("trade result=%d failReason=%d failDesc=%s netType=%d time=%d", result, failReason, desc, netType,
           timeConsuming);
}

JNIEXPORT void JNICALL Java_com_alipay_iot_sdk_coll_Collection_nativeWriteSpm(JNIEnv *env, jclass cls,
        jobject behavior) {
    jstring text = NULL;
    if (behavior != NULL) {
        jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
        jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
        text = (jstring) (*env)->CallObjectMethod(env, behavior, toString);
    }
    S(spm, text);
    record("spm %s", spm);
}
