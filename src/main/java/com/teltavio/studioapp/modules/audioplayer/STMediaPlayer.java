/*
 * Wraps one android.media.MediaPlayer and tracks its lifecycle in mPlayerState, so callers can
 * read the state and get invalid calls refused before they reach the native player. Transport
 * methods check the tracked state, forward to MediaPlayer, update the state and return whether
 * they acted. Each listener setter installs a wrapper that updates the state first and then passes
 * the callback on, so a caller's listener already sees the new state. After start, playback sits
 * in Buffering until a buffering-end, seek-complete or full-buffer callback moves it to Started.
 */
package com.teltavio.studioapp.modules.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class STMediaPlayer {

    private MediaPlayer mPlayer;
    /**
     * volatile so that writes made inside listener callbacks are visible to whichever thread next
     * calls the transport methods.
     */
    private volatile State mPlayerState = State.Idle;

    public STMediaPlayer() {
        mPlayer = new MediaPlayer();
        mPlayerState = State.Idle;
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * MediaPlayer.create returns an already prepared player, hence Prepared. This constructor sets
     * no stream type.
     */
    public STMediaPlayer(Context context, String uri) {
        mPlayer = MediaPlayer.create(context, Uri.parse(uri));
        mPlayerState = State.Prepared;
    }

    public State getState() {
        return mPlayerState;
    }

    /**
     * A player not in Idle is reset so a data source can be set again. If setDataSource or prepare
     * throws, the state is left at Idle or Initialized, which start refuses.
     */
    public void prepareUrl(String url) throws IOException {
        if (mPlayerState != State.Idle) {
            mPlayer.reset();
            mPlayerState = State.Idle;
        }
        mPlayer.setDataSource(url);
        mPlayerState = State.Initialized;
        mPlayer.prepare();
        mPlayerState = State.Prepared;
    }

    public boolean start() {
        // Accepts Prepared, Started, Paused, Buffering and PlaybackCompleted.
        if (mPlayerState == State.Idle || mPlayerState == State.Initialized || mPlayerState == State.Stopped || mPlayerState == State.Error) {
            Log.w("AudioPlayer", "Can't start in state: " + mPlayerState.name());
            return false;
        }
        mPlayer.start();
        // The state is Buffering, not Started. It becomes Started only on buffering end, a
        // completed seek, or a full buffer with progress, unless paused meanwhile.
        mPlayerState = State.Buffering;
        return true;
    }

    public boolean pause() {
        // Unlike start, this also refuses Prepared, so a pause needs an accepted start since the
        // last prepare.
        if (mPlayerState == State.Idle || mPlayerState == State.Initialized || mPlayerState == State.Stopped || mPlayerState == State.Error
                || mPlayerState == State.Prepared) {
            return false;
        }
        mPlayer.pause();
        mPlayerState = State.Paused;
        return true;
    }

    public boolean stop() {
        // Stopped is accepted, so a second stop still returns true and calls the native stop
        // again.
        if (mPlayerState == State.Idle || mPlayerState == State.Initialized || mPlayerState == State.Error) {
            return false;
        }
        mPlayer.stop();
        mPlayerState = State.Stopped;
        return true;
    }

    public boolean seekTo(int msec) {
        if (mPlayerState == State.Idle || mPlayerState == State.Initialized || mPlayerState == State.Stopped || mPlayerState == State.Error) {
            return false;
        }
        // The state is left unchanged here; the seek-complete wrapper later sets Started unless
        // the player is Paused.
        mPlayer.seekTo(msec);
        return true;
    }

    public int getCurrentPosition() {
        if (mPlayerState == State.Error) {
            // -1 marks the Error state without querying the native player.
            return -1;
        }
        return mPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        if (mPlayerState == State.Error) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mPlayerState = State.Buffering;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // Paused is kept, so a pause made during buffering is not overwritten when
                        // buffering ends.
                        if (mPlayerState != State.Paused) {
                            mPlayerState = State.Started;
                        }
                        break;
                }
                return listener.onInfo(mp, what, extra);
            }
        };
        mPlayer.setOnInfoListener(infoListener);
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion is tracked as Stopped, so start and seekTo refuse from then on until
                // prepareUrl runs again.
                mPlayerState = State.Stopped;
                listener.onCompletion(mp);
            }
        };
        mPlayer.setOnCompletionListener(completionListener);
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPlayerState = State.Error;
                // The caller's listener decides the return value.
                return listener.onError(mp, what, extra);
            }
        };
        mPlayer.setOnErrorListener(errorListener);
    }

    public void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener listener) {
        MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mPlayerState != State.Paused) {
                    mPlayerState = State.Started;
                }
                listener.onSeekComplete(mp);
            }
        };
        mPlayer.setOnSeekCompleteListener(seekCompleteListener);
    }

    public void setOnBufferingCompleteListener(final OnBufferingCompleteListener listener) {
        MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (percent == 100) {
                    // Acts only in Buffering with a position above zero, and the state then
                    // becomes Started, so the callback fires at most once per Buffering spell.
                    // Percent 100 at position 0 right after start does nothing.
                    if (mPlayerState == State.Buffering && getCurrentPosition() > 0) {
                        mPlayerState = State.Started;
                        listener.onBufferingComplete();
                    }
                }
            }
        };
        mPlayer.setOnBufferingUpdateListener(bufferingListener);
    }

    public void release() {
        // mPlayerState is not changed, so the state checks no longer hold back calls; any later
        // call reaches a released MediaPlayer.
        mPlayer.release();
    }

    public interface OnBufferingCompleteListener {
        public void onBufferingComplete();
    }

    public enum State {
        Idle,
        Initialized,
        Stopped,
        Prepared,
        Started,
        Paused,
        PlaybackCompleted,
        Error,
        Buffering
    }
}
