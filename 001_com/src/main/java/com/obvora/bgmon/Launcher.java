/*
 * Acts as the MIDlet entry point. The constructor puts a splash screen with the logo on a
 * ScreenCanvas. The first startApp shows that canvas and spawns a low-priority thread that pauses
 * twice for 300 ms, creates the BusyIndicator, then builds the GameController. It then drops the
 * splash and logo references and starts the game. Later startApp calls only refresh the
 * controller's view, and destroyApp forwards to the controller's disconnect.
 */
package com.obvora.bgmon;

import com.obvora.ui.Theme;
import com.obvora.ui.screen.ScreenCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Launcher extends MIDlet implements Runnable
{
	private final ScreenCanvas canvas;

	private Image logo;

	private Thread thread = null;
	private GameController game = null;

	private BoardBackground splash;
	private BusyIndicator hourglass;

	private Theme timer = new Theme(this, new Timer());

	public Launcher()
	{
		canvas = new ScreenCanvas(timer);

		try
		{
			logo = Image.createImage("/img/logo.png");
		}
		catch (Exception e)
		{
		}

		splash = new BoardBackground(canvas, logo);

		canvas.setScreen(splash);
	}

	public synchronized void startApp()
	{
		if (game == null && thread == null)
		{
			Display d = Display.getDisplay(this);

			d.setCurrent(canvas);

			thread = new Thread(this);
			thread.start();
		}
		else
		{
			game.refreshView();
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		if (game != null)
			game.disconnect(unconditional);
	}

	public synchronized void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try
		{
			Thread.sleep(300);
		}
		catch (Exception e)
		{
		}

		// run() keeps the monitor through the sleeps, so a synchronized startApp arriving now
		// blocks until game has been assigned.
		thread = null;

		hourglass = new BusyIndicator();

		canvas.repaint();

		try
		{
			Thread.sleep(300);
		}
		catch (Exception e)
		{
		}

		game = new GameController(timer, canvas, logo, hourglass);

		splash = null;
		logo = null;

		System.gc();

		game.startGame();
	}
}
