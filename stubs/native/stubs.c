/*
 * Stand-in for the device's native libraries. The build compiles this one file into each library
 * that the app loads (dm-control, emos, a_audio, AudioMos, DM-Ctrl, DM-Pcap, DM-Diag,
 * DM-VoiceRecorder); each copy keeps its own state. Events that the device would send
 * (DMControlJNI.ControlBridgeCallback, EMosJNI's and AAudioApi's callbacks) are called by the run.
 */
#include <jni.h>

static int running;
static int data;

/* dm-control: com.xm.daemon.DMControlJNI */
JNIEXPORT jint JNICALL Java_com_xm_daemon_DMControlJNI_Start(JNIEnv *env, jobject self) {
    running = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_xm_daemon_DMControlJNI_Stop(JNIEnv *env, jobject self) {
    running = 0;
}

/* emos: com.xm.daemon.EMosJNI; play answers 0 once a file path is given, -1 without one */
JNIEXPORT jint JNICALL Java_com_xm_daemon_EMosJNI_play(JNIEnv *env, jobject self, jstring path) {
    if (path == NULL || (*env)->GetStringUTFLength(env, path) == 0) {
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_xm_daemon_EMosJNI_playStop(JNIEnv *env, jobject self) {
}

/* AudioMos: com.xm.daemon.emos.AudioHALJNI */
JNIEXPORT jint JNICALL Java_com_xm_daemon_emos_AudioHALJNI_Connect(JNIEnv *env, jobject self) {
    running = 1;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_xm_daemon_emos_AudioHALJNI_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, running ? "AudioMos HAL stand-in 1.0" : "");
}

JNIEXPORT void JNICALL Java_com_xm_daemon_emos_AudioHALJNI_Close(JNIEnv *env, jobject self) {
    running = 0;
}

/* DM-Ctrl, DM-Pcap, DM-Diag, DM-VoiceRecorder: start(data) records data and running,
 * getStatus answers the recorded data while running, 0 once stopped */
#define ROUTER(cls)                                                                              \
    JNIEXPORT jint JNICALL Java_com_alvivo_xcal_verizon_router_##cls##_start(JNIEnv *env,        \
            jobject self, jint value) {                                                          \
        data = value;                                                                            \
        running = 1;                                                                             \
        return 0;                                                                                \
    }                                                                                            \
    JNIEXPORT jint JNICALL Java_com_alvivo_xcal_verizon_router_##cls##_stop(JNIEnv *env,         \
            jobject self) {                                                                      \
        running = 0;                                                                             \
        return 0;                                                                                \
    }                                                                                            \
    JNIEXPORT jint JNICALL Java_com_alvivo_xcal_verizon_router_##cls##_getStatus(JNIEnv *env,    \
            jobject self) {                                                                      \
        return running ? data : 0;                                                               \
    }

ROUTER(NativeDMControl)
ROUTER(NativeDMPcap)
ROUTER(NativeDMRouter)
ROUTER(NativeVoiceRecorder)
