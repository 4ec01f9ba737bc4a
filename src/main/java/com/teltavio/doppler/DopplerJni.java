/*
 * Declares one JNI entry point that hands an Android context and audio stream settings to native
 * code.
 */
package com.teltavio.doppler;

import android.content.Context;

public class DopplerJni {
    public native void audioInit(Context con, int sampleRate, int framesPerBuffer, int inputChannels, int outputChannels);

}
