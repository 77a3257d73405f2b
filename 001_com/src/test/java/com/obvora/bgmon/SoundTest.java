package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;

/** Job 11: sounds. This machine has no audio device: SoundManager takes its error path. */
public class SoundTest {
    @Test
    public void noAudioTurnsSoundOffThenTheGameAsksForRollPutAndHitSounds() throws Exception {
        Phone p = new Phone("--rms", "memory");
        SoundManager sound = p.game.getSoundPlayer();
        assertFalse(p.game.getSettings().soundOn);
        // Without a device, none of the five players is made and the thread is not running.
        assertEquals("[null, null, null, null, null]", java.util.Arrays.toString((Object[]) Phone.get(sound, "players")));
        assertEquals(Boolean.FALSE, Phone.get(sound, "running"));
        Vector queue = (Vector) Phone.get(sound, "queue");
        assertEquals(0, queue.size());

        Phone.seed(5);
        p.playToRoll();
        // With soundOn false, playing a turn queues nothing.
        assertEquals(0, queue.size());

        // with the sound option on, the game hands its sounds to SoundManager's queue
        p.game.getSettings().soundOn = true;
        p.place(0, 10, 1, 25, 14);
        p.place(1, 12, 1, 20, 14);
        p.roll(3, 1);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        // Sounds queue in the order they happen: the roll, then the hit, then the checker put
        // down.
        assertEquals("[" + SoundManager.SOUND_ROLL + ", " + SoundManager.SOUND_HIT + ", " + SoundManager.SOUND_PUT + "]",
            queue.subList(0, 3).toString());
    }
}
