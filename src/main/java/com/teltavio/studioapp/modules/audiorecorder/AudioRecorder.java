/*
 * Exposes microphone recording to React Native JavaScript as the native module AudioRecorder. A
 * take runs prepareRecording, then startRecording, then stopRecording on the shared MediaRecorder
 * in the recorder field. Between start and stop, a Timer sends recordingProgress events with the
 * peak amplitude and the whole elapsed seconds. Outcomes go out as recordingFinished,
 * recordingError and openAppSettingsError app events, while file deletion and permission queries
 * answer through callbacks. prepareRecording, stopRecording and the timer task synchronize on the
 * module instance, so the recorder is never released while being sampled.
 */
package com.teltavio.studioapp.modules.audiorecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.teltavio.studioapp.modules.util.ReactNativeUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder extends ReactContextBaseJavaModule {
    private final String RECORDING_PROGRESS_KEY = "recordingProgress";
    private final String RECORDING_FINISHED_KEY = "recordingFinished";
    private final String RECORDING_ERROR_KEY = "recordingError";
    private final String OPEN_APP_SETTINGS_ERROR_KEY = "openAppSettingsError";

    /**
     * Error name sent when startRecording finds no prepared recorder.
     */
    private final String AUDIO_RECORDER_UNAVAILABLE_ERROR_NAME = "AudioRecorderUnavailable";

    /**
     * Set by prepareRecording and cleared by stopRecording or a failed prepare. startRecording
     * sends an error event when it is null.
     */
    MediaRecorder recorder;
    /**
     * Wall-clock milliseconds at start; each progress tick subtracts it from the current time.
     */
    long recordingStartedAtTS;
    /**
     * Replaced by each startTimer. stopTimer cancels it but keeps the reference.
     */
    Timer amplitudeTimer;

    public AudioRecorder(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * An earlier recorder and its timer are released first, and any existing file at path is
     * deleted so the take writes a fresh file. The setters follow the order MediaRecorder
     * requires: source, format, encoder, encoding parameters, output file, then prepare.
     */
    @ReactMethod
    public synchronized void prepareRecording(String path) {
        if (recorder != null) {
            stopTimer();
            recorder.release();
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(16);
            recorder.setAudioSamplingRate(44100);
            // This later call sets the bit rate in effect: 16 × 6144 = 98304 bits per second.
            recorder.setAudioEncodingBitRate(16 * 6144);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            Log.d("AudioRecorder", "AudioRecorder PREPARED");
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            ReactNativeUtil.sendAppEvent(RECORDING_ERROR_KEY, ReactNativeUtil.makeError(e));
        }
    }

    @ReactMethod
    public void startRecording() {
        Log.d("AudioRecorder", "START RECORDING");
        // With no prepared recorder, an AudioRecorderUnavailable error event is sent instead of
        // starting.
        if (recorder == null) {
            ReactNativeUtil.sendAppEvent(RECORDING_ERROR_KEY, ReactNativeUtil.makeError(AUDIO_RECORDER_UNAVAILABLE_ERROR_NAME, "Audio recorder is not available"));
            return;
        }
        recorder.start();
        // The timestamp is taken after start returns, so elapsed time counts from when the
        // recorder is running.
        recordingStartedAtTS = System.currentTimeMillis();
        startTimer();
    }

    @ReactMethod
    public synchronized void stopRecording() {
        Log.d("AudioRecorder", "STOP RECORDING");
        if (recorder == null) {
            return;
        }
        // The finished event follows stop, once the output file is finalized; a stop that fails
        // (nothing recorded, or never started) sends an error event instead. Afterwards reset and
        // release free the native recorder, so the next take needs prepareRecording again.
        stopTimer();
        try {
            recorder.stop();
            ReactNativeUtil.sendAppEvent(RECORDING_FINISHED_KEY, new WritableNativeMap());
        } catch (RuntimeException e) {
            e.printStackTrace();
            ReactNativeUtil.sendAppEvent(RECORDING_ERROR_KEY, ReactNativeUtil.makeError(e));
        }
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    @ReactMethod
    public void deleteRecording(String path, Callback cb) {
        Log.d("AudioRecorder", "DELETE RECORDING");
        // success is false when the file is missing or cannot be deleted.
        cb.invoke(null, getResponseObjectWithBoolean("success", new File(path).delete()));
    }

    @ReactMethod
    public void hasMicrophoneAccess(Callback cb) {
        cb.invoke(null, getResponseObjectWithBoolean("hasMicrophoneAccess", hasMicrophoneAccess()));
    }

    @ReactMethod
    public void requestMicrophoneAccessIfNeeded(Callback cb) {
        // requestPermissions returns without waiting for the user's answer, so the callback
        // carries the status as it stands when this method runs. With no current activity, it
        // cannot ask and just reports the status.
        if (!hasMicrophoneAccess()) {
            Log.d("AudioRecorder", "REQUESTING PERMISSIONS");
            Activity activity = getCurrentActivity();
            if (activity == null) {
                hasMicrophoneAccess(cb);
                return;
            }
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            int requestCode = 5634;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        hasMicrophoneAccess(cb);
    }

    @ReactMethod
    public void openAppSettings() {
        // Opens this app's system details screen. Any failure, including a null current activity,
        // becomes an openAppSettingsError event.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getReactApplicationContext().getPackageName(), null);
            intent.setData(uri);
            getCurrentActivity().startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ReactNativeUtil.sendAppEvent(OPEN_APP_SETTINGS_ERROR_KEY, ReactNativeUtil.makeError(e));
        }
    }

    private void startTimer() {
        amplitudeTimer = new Timer();
        final TimerTask collectDataTask = new TimerTask() {
            public void run() {
                int power;
                // stopRecording and prepareRecording hold the same lock while they stop or release
                // the recorder, so a tick never samples one that is gone.
                synchronized (AudioRecorder.this) {
                    if (recorder == null) {
                        return;
                    }
                    power = recorder.getMaxAmplitude();
                }
                // Elapsed seconds are whole: integer division turns 2750 ms into 2, sent as 2.0.
                long recordingTimeInMillis = System.currentTimeMillis() - recordingStartedAtTS;
                ReactNativeUtil.sendAppEvent(RECORDING_PROGRESS_KEY, createRecordingProgressEvent(power, recordingTimeInMillis / 1000));
            }
        };

        // First tick after 10 ms, then every 100 ms, on the Timer's own background thread.
        int delay = 10; // delay for 10ms.
        int period = 100;
        amplitudeTimer.schedule(collectDataTask, delay, period);
    }

    private void stopTimer() {
        // A cancelled Timer cannot be scheduled again, which is why startTimer builds a new one
        // for each take.
        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
        }
    }

    private boolean hasMicrophoneAccess() {
        Activity activity = getCurrentActivity();
        // Without a current activity this reports false, even if the permission was granted.
        if (activity == null) {
            return false;
        }
        int permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    private ReadableMap getResponseObjectWithBoolean(String key, boolean value) {
        WritableMap res = new WritableNativeMap();
        res.putBoolean(key, value);
        return res;
    }

    private WritableMap createRecordingProgressEvent (int power, double currentTime) {
        WritableMap event = new WritableNativeMap();
        event.putInt("power", power);
        event.putDouble("currentTime", currentTime);
        return event;
    }

    /**
     * Only logs each permission with its result, reading grantResults at the same index as
     * permissions.
     */
    protected static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Log.i("AudioRecorder", "PERMISSION " + permissions[i] + ": " + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED"));
        }
    }

    @Override
    public String getName() {
        return "AudioRecorder";
    }
}
