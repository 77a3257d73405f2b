/*
 * Animates a four-frame busy glyph for one registered screen. show() raises a nesting count,
 * records the screen, and either starts a single max-priority thread or wakes it. The thread's
 * run() loop asks that screen to repaint, then waits 1000 ms before the second frame and 100 ms
 * between later frames. hide() and reset() clear the screen so the thread parks; stop() also
 * clears the thread field so the parked thread returns.
 */
package com.obvora.bgmon;

import com.obvora.ui.screen.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BusyIndicator implements Runnable
{
	private Image hourglassImage;

	private int frame;
	private Screen task;
	private Thread thread;

	private int count;

	public BusyIndicator()
	{
		try
		{
			hourglassImage = Image.createImage("/img/hourglass.png");
		}
		catch (Exception e)
		{
		}

		count = 0;
	}

	public synchronized void show(Screen task)
	{
		this.task = task;
		this.frame = 0;

		count++;

		if (thread == null)
		{
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
		else
		{
			notify();
		}
	}

	public synchronized void hide()
	{
		count--;

		if (count <= 0)
		{
			count = 0;
			task = null;
		}

		notify();
	}

	public synchronized void reset()
	{
		task = null;
		count = 0;

		notify();
	}

	public synchronized void stop()
	{
		thread = null;
		reset();
	}

	public void draw(Graphics g, int x, int y)
	{
		if (count > 0)
		{
			g.setClip(x - 10, y - 10, 20, 20);
			// The strip is shifted 20 px left per frame, so frame 2 draws at x - 50 and the clip
			// shows its third cell; anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(hourglassImage, x - 10 - frame * 20, y - 10, 20);
		}
	}

	public synchronized void run()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					if (task != null)
					{
						task.requestRepaint();

						wait(frame == 0 ? 1000 : 100);

						frame = (frame + 1) % 4;
					}
					else if (thread != null)
					{
						wait();
					}
					else
					{
						return;
					}
				}
			}
			catch (InterruptedException ex) {}
		}
	}
}
