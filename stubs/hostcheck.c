/*
 * Stand-in for the gateway's native host-check library (a Windows host-inspection engine that
 * can't be had here). The build compiles it as HostCheck64.dll at the root of the applet's jar.
 * Each answer is computed from its input or from this machine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>
#include <unistd.h>

/* System name, release and machine of this host, read with uname(2). */
static void DescribeHost(char *strBuf, size_t nSize) {
    struct utsname host = {0};
    uname(&host);
    snprintf(strBuf, nSize, "host %s %s %s", host.sysname, host.release, host.machine);
}

JNIEXPORT jstring JNICALL Java_HostCheckApplet_HostCheckResult(JNIEnv *env, jclass cls) {
    char strHost[1024];
    DescribeHost(strHost, sizeof strHost);
    return (*env)->NewStringUTF(env, strHost);
}

JNIEXPORT jstring JNICALL Java_HostCheckApplet_HostCheckResultEx(JNIEnv *env, jclass cls, jstring config) {
    char strHost[1024];
    const char *strConfig = (*env)->GetStringUTFChars(env, config, NULL);
    size_t nSize;
    char *strResult;
    jstring result;

    DescribeHost(strHost, sizeof strHost);
    nSize = strlen(strHost) + strlen(strConfig) + sizeof "; config ";
    strResult = malloc(nSize);
    snprintf(strResult, nSize, "%s; config %s", strHost, strConfig);
    (*env)->ReleaseStringUTFChars(env, config, strConfig);
    result = (*env)->NewStringUTF(env, strResult);
    free(strResult);
    return result;
}

JNIEXPORT jstring JNICALL Java_HostCheckApplet_CheckVirtualDesktop(JNIEnv *env, jclass cls, jstring javaVersion) {
    char strResult[256];
    const char *strVersion = (*env)->GetStringUTFChars(env, javaVersion, NULL);
    snprintf(strResult, sizeof strResult, "no virtual desktop; java %s", strVersion);
    (*env)->ReleaseStringUTFChars(env, javaVersion, strVersion);
    return (*env)->NewStringUTF(env, strResult);
}

JNIEXPORT jint JNICALL Java_HostCheckApplet_IsCurrentUserAdmin(JNIEnv *env, jclass cls) {
    return geteuid() == 0 ? 1 : 0;
}
