/*
 * Shows players as two-column rows of name and rating, kept in case-insensitive alphabetical
 * order. A parallel MenuEntry array keeps the same indices as the ListView items. addEntry inserts
 * a new player or re-enables a known one. scheduleRemoval disables a row and queues a RemoveTask
 * on the theme timer for 2000 ms later. removeEntry deletes the row only if it is still disabled,
 * so a re-add within that window keeps it. A queue of recent messages holds at most one per name
 * and is drained by pollMessage.
 */
package com.obvora.bgmon;

import com.obvora.ui.BitmapFont;
import com.obvora.ui.ListView;
import com.obvora.ui.StringListItem;
import com.obvora.ui.Theme;
import com.obvora.ui.screen.ScreenCanvas;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class PlayerList extends ListView
{
	public final static Command INVITE_COMMAND = new Command("Invite", Command.OK, 1);
	public final static Command MENU_COMMAND = new Command("Menu", Command.CANCEL, 1);

	/**
	 * Colour ramp used for rows that are active or have a saved match; other rows use the theme's
	 * white ramp.
	 */
	public final int[] colors = BitmapFont.buildRamp(0xFF0000FF, 0xFF000000);

	private MenuEntry[] entries;

	public String selectedName = null;

	/**
	 * Each element is an Object[] of {player name, Integer message index}.
	 */
	private Vector recentMessages;

	public PlayerList(ScreenCanvas canvas, Theme theme, CommandListener listener)
	{
		super(canvas, theme, 2, true);

		setTitle("FIBS");

		entries = new MenuEntry[0];
		recentMessages = new Vector();

		addCommand(INVITE_COMMAND);
		addCommand(MENU_COMMAND);

		setCommandListener(listener);
	}

	private int indexOf(String entryName)
	{
		for (int i = 0; i < entries.length; i++)
		{
			// Lookup is case-sensitive, although insertion order ignores case.
			if (entryName.equals(entries[i].name))
			{
				return i;
			}
		}

		return -1;
	}

	public synchronized boolean isReady(String entryName)
	{
		int index = indexOf(entryName);

		if (index != -1)
		{
			return getItem(index).isFocusable();
		}
		else
		{
			return false;
		}
	}

	public void addEntry(String entryName, int rating, int experience, boolean active)
	{
		boolean needVisibilityCheck = false;

		synchronized (this)
		{
			int index;

			if ((index = indexOf(entryName)) == -1)
			{
				// An unknown player reported with zero rating and zero experience is never added.
				if (rating == 0 && experience == 0)
				{
					return;
				}

				String entryNameLower = entryName.toLowerCase();

				int insertionPoint = entries.length;

				for (int i = 0; i < entries.length; i++)
				{
					// For example, "bob" into [Alice, Carl]: "bob" is not before "alice" but is
					// before "carl", so insertionPoint is 1; if nothing sorts after it, it is
					// appended.
					if (entryNameLower.compareTo(entries[i].name.toLowerCase()) < 0)
					{
						insertionPoint = i;
						break;
					}
				}

				MenuEntry[] newEntries = new MenuEntry[entries.length + 1];

				System.arraycopy(entries, 0, newEntries, 0, insertionPoint);

				StringListItem newItem = new StringListItem(this, 2);

				newItem.lines[0] = entryName;
				newItem.lines[1] = String.valueOf(rating);

				newItem.setColors(theme.whiteRamp);

				if (active)
				{
					newItem.setColors(colors);
				}

				MenuEntry newEntry = new MenuEntry(entryName, rating, experience, active);

				insertItem(newItem, insertionPoint);

				newEntries[insertionPoint] = newEntry;

				if (insertionPoint < entries.length)
				{
					System.arraycopy(entries, insertionPoint, newEntries, insertionPoint + 1, entries.length - insertionPoint);
				}

				entries = newEntries;

				// The first player added to an empty selection becomes selected.
				if (selected == -1)
				{
					selected = insertionPoint;
					needVisibilityCheck = true;
				}
			}
			else
			{
				StringListItem listItem = (StringListItem) getItem(index);

				// A known player re-reported active with zero rating and experience is flagged as
				// having a saved match; the flag is never cleared here.
				if (rating == 0 && experience == 0 && active)
				{
					entries[index].savedMatch = true;
				}

				if (entries[index].savedMatch)
				{
					listItem.setColors(colors);
				}
				else
				{
					listItem.setColors(theme.whiteRamp);
				}

				// Re-enabling the row makes any pending RemoveTask skip it.
				listItem.setFocusable(true);

				needVisibilityCheck = true;
			}
		}

		// Scrolling is done after leaving the monitor.
		if (needVisibilityCheck)
		{
			ensureVisible(selected);
		}
	}

	public synchronized void scheduleRemoval(String entryName)
	{
		int index;

		if ((index = indexOf(entryName)) > -1)
		{
			RemoveTask task = new RemoveTask(this, entryName);

			((StringListItem) getItem(index)).setColors((int[]) null);
			getItem(index).setFocusable(false);

			// Queued messages from this player are discarded along with the row.
			theme.timer.schedule(task, 2000);

			Enumeration e = recentMessages.elements();

			while (e.hasMoreElements())
			{
				Object[] message = (Object[]) e.nextElement();

				if (((String) message[0]).equals(entryName))
				{
					recentMessages.removeElement(message);
				}
			}
		}
	}

	public synchronized void removeEntry(String entryName)
	{
		int index = -1;

		if ((index = indexOf(entryName)) > -1)
		{
			//only entries still disabled since scheduleRemoval are removed
			if (!getItem(index).isFocusable())
			{
				int currentIndex = selected;

				// Keeps the same row selected after the shift, e.g. selected 3, removing 1 gives
				// 2; removing the selected row itself selects the row above it.
				if (index <= currentIndex)
				{
					currentIndex--;
				}

				removeItem(index);

				MenuEntry[] newEntries = new MenuEntry[entries.length - 1];

				System.arraycopy(entries, 0, newEntries, 0, index);

				if (index < entries.length - 1)
				{
					System.arraycopy(entries, index + 1, newEntries, index, entries.length - 1 - index);
				}

				entries = newEntries;

				if (currentIndex >= 0)
				{
					selected = currentIndex;
				}
				else
				{
					// When the selection would drop below zero (first row removed while selected),
					// ListView picks a new selection.
					updateSelection();
				}

				if (selected >= 0)
				{
					ensureVisible(selected);
				}
			}
		}
	}

	public synchronized void clearItems()
	{
		super.clearItems();

		entries = new MenuEntry[0];

		recentMessages.removeAllElements();
	}

	public synchronized MenuEntry currentEntry()
	{
		if (selected != -1)
		{
			return entries[selected];
		}
		else
		{
			return null;
		}
	}

	/**
	 * Any earlier message from the same name is dropped first; appendToEnd false puts this one at
	 * the head so the next pollMessage returns it.
	 */
	public synchronized void recordMessage(String entryName, int messageIndex, boolean appendToEnd)
	{
		Object[] message = new Object[2];

		message[0] = entryName;
		message[1] = new Integer(messageIndex);

		Enumeration e = recentMessages.elements();

		while (e.hasMoreElements())
		{
			Object[] existingMessage = (Object[]) e.nextElement();

			if (((String) existingMessage[0]).equals(entryName))
			{
				recentMessages.removeElement(existingMessage);
			}
		}

		if (appendToEnd)
		{
			recentMessages.addElement(message);
		}
		else
		{
			recentMessages.insertElementAt(message, 0);
		}
	}

	/**
	 * Returns null when the queue is empty, otherwise removes and returns the oldest or
	 * head-inserted message.
	 */
	public synchronized Object[] pollMessage()
	{
		if (recentMessages.size() == 0)
		{
			return null;
		}

		Object[] result = (Object[]) recentMessages.elementAt(0);

		recentMessages.removeElementAt(0);

		return result;
	}

	public void notifyChanged()
	{
		int w = getWidth(), h = getAvailableHeight();

		int digitWidth = theme.font.getStringWidth("9999");

		// The name column takes the width left after padding on both sides, a "9999"-wide rating
		// column and 11 more pixels.
		setColumnWidth(0, w - 2*theme.padding - digitWidth - 4 - 7);
		setColumnWidth(1, digitWidth);

		setRowHeight(theme.font.getHeight());

		// Content starts below the soft-key bar only when a title is set.
		setBounds(0, (title == null ? 0 : ScreenCanvas.softKeyBarHeight), w, h);

		updateSelection();

		canvas.setScreen(this);
	}

	public void paintContent(Graphics g)
	{
		int w = getWidth(), h = canvas.getHeight();

		g.setColor(alpha);
		g.fillRect(0, 0, w, h);

		super.paintContent(g);
	}

	private static class RemoveTask extends TimerTask
	{
		private final PlayerList owner;
		String name;

		public RemoveTask(PlayerList owner, String name)
		{
			this.owner = owner;
			this.name = name;
		}

		/**
		 * Runs on the timer thread; removeEntry is synchronized on the list, so it is serialized
		 * with addEntry.
		 */
		public void run()
		{
			owner.removeEntry(name);
		}
	}
}
