/*
 * Stand-in for the app's native audio engine, which is not part of this source. audioInit opens
 * no audio device: it prints the configuration it got on one line and returns.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_teltavio_doppler_DopplerJni_audioInit(JNIEnv *env, jobject self, jobject con,
        jint sampleRate, jint framesPerBuffer, jint inputChannels, jint outputChannels) {
    printf("audioInit: sampleRate=%d framesPerBuffer=%d inputChannels=%d outputChannels=%d\n",
            (int) sampleRate, (int) framesPerBuffer, (int) inputChannels, (int) outputChannels);
    fflush(stdout);
}
