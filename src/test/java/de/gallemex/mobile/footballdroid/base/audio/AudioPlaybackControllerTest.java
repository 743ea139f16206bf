/*
 * Checks how a sound's playback reacts to audio focus changes, with Robolectric's MediaPlayer
 * shadow in place of a real player. The test calls the controller's focus callback directly. It
 * reads the playing state from the MediaPlayer the controller created, which a create listener
 * captures.
 */
package de.gallemex.mobile.footballdroid.base.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.MediaPlayer;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.host.LaunchApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackControllerTest {

    @Test
    public void aSoundStoppedWhileAnotherAppHeldTheFocusStaysStoppedWhenTheFocusComesBack() {
        // Gives every data source a length of one second, so the shadow player has media info for
        // the sound and can prepare and play it.
        LaunchApp.registerSounds();
        final List<MediaPlayer> players = new ArrayList<>();
        // Set before initialize so that the player the controller creates is captured; it is the
        // first one, index 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioPlaybackController sound = new AudioPlaybackController(RuntimeEnvironment.getApplication(), R.raw.won_the_round, "won_the_round");
        sound.initialize();
        sound.startPlayback();

        // An explicit stop during a transient loss must outlast the loss, so the gain that follows
        // does not start the sound again.
        sound.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        sound.stopPlayback();
        sound.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(players.get(0).isPlaying());

        // a sound paused by the loss alone plays on
        sound.startPlayback();
        sound.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        sound.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(players.get(0).isPlaying());
    }
}
