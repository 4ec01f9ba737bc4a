/*
 * Checks that DopplerJni.audioInit throws UnsatisfiedLinkError until the native library is loaded,
 * then runs without throwing.
 */
package com.teltavio.doppler;

import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Test;

public class DopplerJniTest {
    @Test
    public void audioInitNeedsTheNativeLibraryLoaded() {
        DopplerJni jni = new DopplerJni();
        assertThrows(UnsatisfiedLinkError.class, () -> jni.audioInit(null, 48000, 256, 1, 2));

        // The relative path resolves against the working directory, so the build must place
        // libdoppler.so there before this runs.
        System.load(new File("target/libdoppler.so").getAbsolutePath());
        jni.audioInit(null, 48000, 256, 1, 2);
    }
}
