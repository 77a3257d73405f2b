/*
 * Loads five WAV clips into prefetched MMAPI Players and plays them one at a time from a queue.
 * Playback runs on a minimum-priority thread. Each play method appends a sound index and notifies,
 * but only while sound is on. run() waits for the queue, pops the head, and playIndex stops the
 * previous clip, rewinds the next and starts it. If the MMAPI class is absent or any player fails
 * to build, sound is switched off in settings and the players are dropped. stopSounds clears the
 * queue, ends the thread and closes every player.
 */
package com.obvora.bgmon;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements Runnable
{
	public static final int SOUND_ROLL = 0;
	public static final int SOUND_PUT = 1;
	public static final int SOUND_HIT = 2;
	public static final int SOUND_MSG = 3;
	public static final int SOUND_START = 4;

	/**
	 * Highest valid sound index, four here.
	 */
	public static final int SOUND_LAST = SOUND_START;

	private static final String[] SOUND_FILES =
			{
				"/snd/roll.wav",
				"/snd/put.wav",
				"/snd/hit.wav",
				"/snd/msg.wav",
				"/snd/start.wav"
			};

	/**
	 * Parallel to SOUND_FILES: the same index gives the clip's content type.
	 */
	private static final String[] SOUND_TYPES =
			{
				"audio/x-wav",
				"audio/x-wav",
				"audio/x-wav",
				"audio/x-wav",
				"audio/x-wav"
			};

	private Player[] players = new Player[SOUND_FILES.length];
	private int currentSound;

	private Settings settings;
	private Vector queue;
	private boolean running;

	public SoundManager(Settings settings)
	{
		this.settings = settings;
		queue = new Vector(SOUND_FILES.length);

		init();
	}

	private void init()
	{
		try
		{
			// Checks that MMAPI is present before any Player code runs; without it sound is
			// disabled and no thread is started.
			Class.forName("javax.microedition.media.Manager");
		}
		catch (Exception e)
		{
			settings.soundOn = false;
			return;
		}

		System.gc();

		int i = 0;

		try
		{
			for (; i < players.length; i++)
			{
				Player p = Manager.createPlayer(getClass().getResourceAsStream(SOUND_FILES[i]), SOUND_TYPES[i]);

				p.setLoopCount(1);
				p.realize();

				// Settings volume 1..10 is scaled to the 0..100 level range.
				applyVolume(p, settings.volume * 10);

				try
				{
					// A failed prefetch is ignored; the player is still kept and will prepare
					// itself on start.
					p.prefetch();
				}
				catch (Exception e)
				{
				}

				players[i] = p;
			}

			// -1 means no clip has played yet, so playIndex has nothing to stop.
			currentSound = -1;
			running = true;

			Thread t = new Thread(this);

			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
		catch (Exception e)
		{
			settings.soundOn = false;

			// Closes whichever players were built before the failure, then the array is cleared.
			stopSounds();

			for (i = 0; i < players.length; i++)
			{
				players[i] = null;
			}

			currentSound = -1;

			System.gc();
		}
	}

	public void setVolume(int volume)
	{
		// With sound off this does nothing, which also avoids the null players left by a failed
		// init.
		if (!settings.soundOn) return;

		for (int i = 0; i < players.length; i++)
		{
			applyVolume(players[i], volume);
		}
	}

	private void applyVolume(Player player, int volume)
	{
		try
		{
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");

			if (control != null)
			{
				// Example: volume 1 scales to 10 and is raised to 20.
				if (volume < 20)
				{
					volume = 20;
				}
			}

			control.setLevel(volume);
		}
		catch (Exception e)
		{
		}
	}

	public synchronized void playRoll()
	{
		if (settings.soundOn)
		{
			queue.addElement(new Integer(SOUND_ROLL));
			notify();
		}
	}

	public synchronized void playPut()
	{
		if (settings.soundOn)
		{
			queue.addElement(new Integer(SOUND_PUT));
			notify();
		}
	}

	public synchronized void playHit()
	{
		if (settings.soundOn)
		{
			queue.addElement(new Integer(SOUND_HIT));
			notify();
		}
	}

	public synchronized void playMessage()
	{
		if (settings.soundOn)
		{
			queue.addElement(new Integer(SOUND_MSG));
			notify();
		}
	}

	public synchronized void playStart()
	{
		if (settings.soundOn)
		{
			queue.addElement(new Integer(SOUND_START));
			notify();
		}
	}

	public synchronized void playStartNow()
	{
		if (settings.soundOn)
		{
			queue.addElement(new Integer(SOUND_START));
			notify();
		}
	}

	private void playIndex(int index)
	{
		if (players[index] != null)
		{
			try
			{
				// The previous clip is stopped even when it is the one about to replay.
				if (currentSound != -1)
				{
					players[currentSound].stop();
				}

				try
				{
					// If rewinding fails, the clip starts from wherever it stopped.
					players[index].setMediaTime(0);
				}
				catch (Exception e2)
				{
				}

				players[index].start();

				currentSound = index;
			}
			catch (Exception e)
			{
			}
		}
	}

	public void run()
	{
		Integer snd = null;

		while (true)
		{
			synchronized (this)
			{
				try
				{
					while (running && queue.isEmpty())
					{
						wait();
					}

					// After stopSounds sets running false and notifies, the loop exits here
					// instead of playing.
					if (!running)
					{
						return;
					}

					snd = (Integer) queue.firstElement();
					queue.removeElementAt(0);
				}
				catch (InterruptedException e)
				{
				}
			}

			playIndex(snd.intValue());
		}
	}

	/**
	 * Once running is false the thread is gone, and later play calls only fill the queue.
	 */
	public synchronized void stopSounds()
	{
		queue.removeAllElements();

		running = false;

		notify();

		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null)
			{
				players[i].close();
			}
		}
	}
}
