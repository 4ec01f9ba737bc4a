/*
 * Exposes audio playback to React Native JavaScript as the native module AudioPlayer, driving one
 * STMediaPlayer at a time, held in the player field. JavaScript calls create, pause, resume, seek
 * or stop that player. Listeners attached in setupListeners turn the player's callbacks into
 * AudioBridgeEvent app events. Every event and every status reply carries an AudioPlayerState name
 * and the elapsed time in seconds. Stop, completion, an error or a failed start releases the
 * player and sets the field to null, which the other methods read as the stopped state.
 */
package com.teltavio.studioapp.modules.audioplayer;

import android.media.MediaPlayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.teltavio.studioapp.modules.util.ReactNativeUtil;

import java.io.IOException;

public class AudioPlayer extends ReactContextBaseJavaModule {

    /**
     * Null before the first play and again after stop, completion, an error or a failed start. The
     * public methods check it before use, and getCurrentState maps null to STOPPED.
     */
    private STMediaPlayer player;

    private final String EVENT_NAME = "AudioBridgeEvent";

    public AudioPlayer(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Sends no PLAYING event itself. That event comes later from the buffering-end, seek-complete
     * or buffering-complete listener, once the player leaves its Buffering state.
     */
    @ReactMethod
    public void play(String uri) {
        try {
            startPlayback(uri);
        } catch (IOException e) {
            e.printStackTrace();
            sendAppEventWithState(AudioPlayerState.ERROR);
            player.release();
            player = null;
        }
    }

    /**
     * Same start as play, but sends PLAYING straight after start when the native player already
     * reports playing, rather than waiting for a listener to report it.
     */
    @ReactMethod
    public void playLocalFile(String uri) {
        try {
            startPlayback(uri);
            if (player.isPlaying()) {
                sendAppEventWithState(AudioPlayerState.PLAYING);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendAppEventWithState(AudioPlayerState.ERROR);
            player.release();
            player = null;
        }
    }

    @ReactMethod
    public void pause() {
        if (player == null) {
            return;
        }
        // STMediaPlayer refuses a pause from Idle, Initialized, Prepared, Stopped or Error, and
        // then no PAUSED event is sent.
        if (player.pause()) {
            sendAppEventWithState(AudioPlayerState.PAUSED);
        }
    }

    @ReactMethod
    public void stop(Callback callback) {
        // The callback runs exactly once on every path, with two null arguments. When
        // STMediaPlayer refuses to stop (Idle, Initialized or Error), the player is kept and no
        // event is sent.
        if (player == null) {
            callback.invoke(null, null);
            return;
        }
        if (player.stop()) {
            player.release();
            player = null;
            sendAppEventWithState(AudioPlayerState.STOPPED);
        }
        callback.invoke(null, null);
    }

    @ReactMethod
    public void resume() {
        if (player == null) {
            return;
        }
        // start is accepted from Prepared, Paused, Started, Buffering or PlaybackCompleted. It
        // leaves the player in Buffering, yet PLAYING is sent at once.
        if (player.start()) {
            sendAppEventWithState(AudioPlayerState.PLAYING);
        }
    }

    @ReactMethod
    public void seekToTime(double seconds, Callback callback) {
        if (player != null) {
            // Seconds become whole milliseconds, rounding half up: 1.2345 s gives 1234.5, then
            // 1235 ms. A seek the player refuses still answers the callback.
            int millisecondsSeek = (int) Math.round(seconds * 1000);
            player.seekTo(millisecondsSeek);
        }
        callback.invoke(null, null);
    }

    @ReactMethod
    public void getStatus(Callback callback) {
        // The status comes from the state STMediaPlayer tracks, not from the last event sent.
        callback.invoke(null, getStatusObject(getCurrentState()));
    }

    @ReactMethod
    public void getElapsedTime(Callback callback) {
        WritableMap response = new WritableNativeMap();
        response.putDouble("elapsedTime", getCurrentPosition());
        callback.invoke(null, response);
    }

    /**
     * Releasing any previous player keeps at most one native MediaPlayer held. Listeners go on
     * before prepareUrl so no callback from preparation onward is missed. prepareUrl blocks until
     * prepared, and if it throws, start is never reached.
     */
    private void startPlayback(String uri) throws IOException {
        if (player != null) {
            player.release();
        }
        player = new STMediaPlayer();
        setupListeners();
        player.prepareUrl(uri);
        player.start();
    }

    private double getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        // Milliseconds to seconds: 2500 ms gives 2.5. A player in the Error state reports -1,
        // which becomes -0.001.
        return player.getCurrentPosition() / 1000d;
    }

    private void setupListeners() {
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        sendAppEventWithState(AudioPlayerState.BUFFERING);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // A pause during buffering keeps the native player not playing, so
                        // buffering end then sends nothing.
                        if (player.isPlaying()) {
                            sendAppEventWithState(AudioPlayerState.PLAYING);
                        }
                        break;
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Playback end is reported as STOPPED, and the finished player is released so the
                // next play builds a new one.
                sendAppEventWithState(AudioPlayerState.STOPPED);
                player.release();
                player = null;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                sendAppEventWithState(AudioPlayerState.ERROR);
                player.release();
                player = null;
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                if (player.isPlaying()) {
                    sendAppEventWithState(AudioPlayerState.PLAYING);
                }
            }
        });
        player.setOnBufferingCompleteListener(new STMediaPlayer.OnBufferingCompleteListener() {
            @Override
            public void onBufferingComplete() {
                // Runs only after STMediaPlayer saw a full buffer while in Buffering with a
                // position above zero.
                sendAppEventWithState(AudioPlayerState.PLAYING);
            }
        });
    }

    private void sendAppEventWithState(AudioPlayerState state) {
        ReactNativeUtil.sendAppEvent(EVENT_NAME, getStatusObject(state));
    }

    private WritableMap getStatusObject(AudioPlayerState state) {
        WritableMap eventParams = Arguments.createMap();
        eventParams.putString("status", state.name());
        eventParams.putDouble("elapsedTime", getCurrentPosition());
        return eventParams;
    }

    private AudioPlayerState getCurrentState() {
        final AudioPlayerState state;
        if (player == null) {
            state = AudioPlayerState.STOPPED;
        } else {
            STMediaPlayer.State playerState = player.getState();
            // Nine player states collapse into the five values sent to JavaScript, with Prepared,
            // Stopped and PlaybackCompleted all reported as STOPPED.
            switch (playerState) {
                case Idle:
                case Initialized:
                case Prepared:
                case Stopped:
                case PlaybackCompleted:
                    state = AudioPlayerState.STOPPED;
                    break;
                case Started:
                    state = AudioPlayerState.PLAYING;
                    break;
                case Paused:
                    state = AudioPlayerState.PAUSED;
                    break;
                case Buffering:
                    state = AudioPlayerState.BUFFERING;
                    break;
                case Error:
                    state = AudioPlayerState.ERROR;
                    break;
                default:
                    state = AudioPlayerState.STOPPED;
            }
        }
        return state;
    }

    @Override
    public String getName() {
        return "AudioPlayer";
    }

    private enum AudioPlayerState {
        PLAYING,
        PAUSED,
        STOPPED,
        BUFFERING,
        ERROR
    }
}
