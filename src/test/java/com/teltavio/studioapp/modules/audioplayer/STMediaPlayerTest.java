/*
 * Drives STMediaPlayer over Robolectric's shadow media player to check its state machine. The
 * tests cover the Prepared, Buffering, Started, Paused, Stopped path, refusal of calls the current
 * state forbids, and the Error state reached from an engine error callback. They also check that a
 * seek while paused stays paused and that the context-and-URL constructor gives a startable
 * player. Before each test a track is registered for URL and the newest engine's shadow is
 * captured so callbacks can be fired by hand.
 */
package com.teltavio.studioapp.modules.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.teltavio.studioapp.modules.audioplayer.STMediaPlayer.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class STMediaPlayerTest {
    private static final String URL = "http://localhost:8080/track.mp3";
    /**
     * Refers to the most recently created MediaPlayer's shadow, set by the create listener.
     */
    private ShadowMediaPlayer engine;

    @Before
    public void registerTrack() {
        // A 10000 ms track with zero preparation delay, so prepareUrl reaches Prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engine = shadow);
    }

    @Test
    public void playsThroughItsStates() throws Exception {
        STMediaPlayer player = new STMediaPlayer();
        // A one-element array lets the lambda store a value, since lambdas capture only
        // effectively final locals.
        State[] seenByListener = new State[1];
        player.setOnInfoListener((mp, what, extra) -> {
            // Records the player's state while the info listener runs, showing STMediaPlayer
            // switches to Started before forwarding BUFFERING_END.
            seenByListener[0] = player.getState();
            return true;
        });

        player.prepareUrl(URL);
        assertEquals(State.Prepared, player.getState());
        assertTrue(player.start());
        // The state stays Buffering until the engine reports MEDIA_INFO_BUFFERING_END, although
        // isPlaying is already true.
        assertEquals(State.Buffering, player.getState());
        assertTrue(player.isPlaying());
        engine.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(State.Started, player.getState());
        assertEquals(State.Started, seenByListener[0]);
        assertTrue(player.pause());
        assertEquals(State.Paused, player.getState());
        assertTrue(player.stop());
        assertEquals(State.Stopped, player.getState());
    }

    @Test
    public void refusesCallsItsStateForbidsAndRecordsErrors() throws Exception {
        STMediaPlayer player = new STMediaPlayer();
        player.setOnErrorListener((mp, what, extra) -> true);
        // An Idle player refuses start by returning false and keeps its state instead of throwing.
        assertFalse(player.start());
        assertEquals(State.Idle, player.getState());

        player.prepareUrl(URL);
        player.stop();
        assertFalse(player.seekTo(1000));
        assertEquals(State.Stopped, player.getState());

        // An engine error moves the player to Error, where getCurrentPosition reports -1.
        engine.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(State.Error, player.getState());
        assertEquals(-1, player.getCurrentPosition());
        assertFalse(player.isPlaying());
    }

    @Test
    public void pausedPlayerStaysPausedWhenASeekCompletes() throws Exception {
        STMediaPlayer player = new STMediaPlayer();
        boolean[] seekCompleted = new boolean[1];
        player.setOnSeekCompleteListener(mp -> seekCompleted[0] = true);
        player.prepareUrl(URL);
        player.start();
        assertTrue(player.pause());

        assertTrue(player.seekTo(5000));
        // Runs the seek-complete callback that the shadow posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seekCompleted[0]);
        assertEquals(State.Paused, player.getState());
        assertFalse(player.isPlaying());
    }

    @Test
    public void playerMadeWithAContextStarts() {
        // No prepareUrl call follows, so this constructor must leave the player ready to start.
        STMediaPlayer player = new STMediaPlayer(RuntimeEnvironment.getApplication(), URL);
        assertTrue(player.start());
        assertTrue(player.isPlaying());
    }
}
