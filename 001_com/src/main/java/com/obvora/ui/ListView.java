/*
 * Shows a centred overlay list of multi-column items with an optional selection cursor and a
 * proportional scroll bar. On displays with more than two alpha levels it draws translucent shadow
 * buffers instead of plain fills. layout sizes the box from the items, then fixes column widths,
 * row height and the visible row count, rebuilds the buffers and selects the first focusable item
 * before installing the list as the canvas overlay. Key presses become KeyRepeat tasks: the
 * selected item sees each event first, and only unhandled UP and DOWN move the selection or
 * scroll. Scroll, selection and buffer state are guarded by the object's monitor, and repaints are
 * requested after the lock is released.
 */
package com.obvora.ui;

import com.obvora.ui.screen.Screen;
import com.obvora.ui.screen.ScreenCanvas;
import com.obvora.ui.shadow.ShadowRenderer;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class ListView extends Screen {
	public static final int BORDER = 1;
	public static final int PADDING = 6;
	public static final int SCROLLBAR_WIDTH = PADDING + 1;

	private final Vector items = new Vector();
	private final int[] columnWidths;
	private int rowHeight;
	private final Rect bounds;
	protected boolean selectable;
	protected int selected;
	private int scrollOffset; // Index of first visible item
	private int visibleCount;
	private boolean wrap;
	private volatile KeyRepeat pendingRepeat;
	public final Theme theme;
	private int background[], cursor[], scrollTrack[], scrollThumb[];
	private int backColor; // Alpha mask in the top byte, used for translucent buffers
	protected int alpha; // Background color including alpha

	public ListView(ScreenCanvas canvas, Theme theme, int numColumns, boolean selectable) {
		super(canvas);
		this.columnWidths = new int[numColumns];
		this.rowHeight = 1;
		this.bounds = new Rect(0, 0, 0, 0);
		this.selected = -1;
		this.selectable = selectable;
		this.scrollOffset = 0;
		this.wrap = true;
		this.theme = theme;
		// Gives 0xA8000000, an alpha of 0xA8 over black; because it is not 0xFF000000,
		// updateBuffers builds shadow buffers for the cursor and scroll bar.
		backColor = (0xFF & 0xA8) << 24;
		alpha = 0x000000 | backColor;
	}

	/**
	 * The new color takes effect only when updateBackground next runs, from layout or setBounds.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void layout(int x, int y) {
		scrollOffset = 0;
		bounds.width = getContentWidth();
		bounds.height = getContentHeight();
		// When not all rows fit, the height is cut to whole rows plus a 2-pixel border; e.g. 100
		// pixels available and 15-pixel items give (98 / 15) * 15 + 2 = 92.
		if(bounds.height > getAvailableHeight()) {
			int pad = 2, ih = getMaxItemHeight();
			bounds.height = ((getAvailableHeight() - pad) / ih) * ih + pad;
		}
		bounds.x = (getWidth() - bounds.width) / 2 + x;
		// The box is centred in the available height and pushed below the soft key bar when a
		// title is shown.
		bounds.y = (getAvailableHeight() - bounds.height) / 2 + y + (title == null ? 0 : ScreenCanvas.softKeyBarHeight);
		for(int i=0; i < columnWidths.length; ++i) {
			setColumnWidth(i, getColumnWidth(i));
		}
		// Must follow the bounds update because the visible row count is derived from
		// bounds.height, and updateBackground then sizes the cursor and scroll bar buffers from
		// that count and the row height.
		setRowHeight(getMaxItemHeight());
		updateBackground();
		// Selection comes last because ensureVisible relies on the visibleCount just computed.
		notifyChanged();
	}

	public void setBounds(int x, int y, int w, int h) {
		synchronized(this) {
			bounds.x = x;
			bounds.y = y;
			bounds.width = w;
			bounds.height = h;
			updateVisibleCount();
			updateBackground();
		}
		requestRepaint();
	}

	public void notifyChanged() {
		updateSelection();
		canvas.setOverlay(this);
	}

	protected synchronized void updateSelection() {
		// Clearing pendingRepeat stops a held key from repeating against the new contents.
		selected = -1;
		pendingRepeat = null;
		if(!selectable) return;
		// Selects the first focusable item; if there is none, selected stays -1 and no cursor is
		// drawn.
		for(int i = 0; i < getItemCount(); ++i){
			if(getItem(i).isFocusable()) {
				selected = i;
			    ensureVisible(selected);
			    break;
			}
		}
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public void addItem(Item item) {
		synchronized(this) {
			items.addElement(item);
			if(selected >= 0) {
				ensureVisible(selected);
			}
		}
		updateBuffers();
		requestRepaint();
	}

	public void insertItem(Item item, int index) {
		synchronized(this) {
			items.insertElementAt(item, index);
			// Shifts the selection so the same item stays selected after an insert at or above it.
			if(index <= selected) selected += 1;
			if(selected >= 0) {
				ensureVisible(selected);
			}
		}
		updateBuffers();
		requestRepaint();
	}

	public void removeItem(int index) {
		synchronized(this) {
			items.removeElementAt(index);
			if(index < selected) {
				selected -= 1;
			} else if(index == selected) {
				selected = -1;
			}
			// Pulls the view up one row when the tail no longer fills it; e.g. 10 items, 6 visible
			// rows, offset 4: after removal 9 - 4 = 5 < 6, so the offset becomes 3.
			if(scrollOffset > 0 && getItemCount() - scrollOffset < visibleCount) {
				scrollOffset -= 1;
			}
			if(selected >= 0) {
				ensureVisible(selected);
			}
		} // End of synchronized(this)
		updateBuffers();
		requestRepaint();
	}

	/**
	 * Only items and selection are reset; scrollOffset, column widths and buffers keep their
	 * values until the next layout.
	 */
	public synchronized void clearItems() {
		items.removeAllElements();
		selected = -1;
	}

	public Item getItem(int index) {
		return (Item)items.elementAt(index);
	}

	public int getItemCount() {
		return items.size();
	}

	public synchronized int getColumnWidth(int index) {
		int w = 0;
		for(int i = 0; i < getItemCount(); ++i) {
			int iw = getItem(i).measure(index);
			if(iw > w) w = iw;
		}
		return w;
	}

	/**
	 * Takes the larger of the summed column widths and the widest single item, each plus the
	 * scroll bar, then adds 2 for the left and right border.
	 */
	public synchronized int getContentWidth() {
		int w = 0;
		for(int i = 0; i < columnWidths.length; ++i) {
			w += getColumnWidth(i);
		}
		w += SCROLLBAR_WIDTH;
		for(int i = 0; i < getItemCount(); ++i) {
			int iw = getItem(i).getTotalWidth() + SCROLLBAR_WIDTH;
			if(iw > w) w = iw;
		}
		return w + 2;
	}

	public synchronized int getMaxItemHeight() {
		int h = 1;
		for(int i = 0; i < getItemCount(); ++i) {
			int ih = getItem(i).getRowHeight();
			if(ih > h) h = ih;
		}
		return h;
	}

	public synchronized int getContentHeight() {
		return 2 + getMaxItemHeight() * getItemCount();
	}

	public void setColumnWidth(int index, int width) {
		synchronized(this) {
			columnWidths[index] = width;
		}
		requestRepaint();
	}

	public void setRowHeight(int height) {
		synchronized(this) {
			rowHeight = height;
			updateVisibleCount();
		}
		requestRepaint();
	}

	private void updateVisibleCount() {
		// rowHeight starts at 1 and getMaxItemHeight never returns less, so the division is
		// defined; e.g. a 92-pixel box with 15-pixel rows gives 90 / 15 = 6 rows.
		visibleCount = (bounds.height - 2) / rowHeight;
	}

	public synchronized void paintContent(Graphics g) {
		int x, y, w, h;

		// background is null when the display has two or fewer alpha levels, so an opaque fill is
		// used.
		if(background == null) { // Assume 1-bit transparency
			g.setColor(0x000000);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		} else {
			g.drawRGB(background, 0, bounds.width,
				    bounds.x, bounds.y, bounds.width, bounds.height, true);
		}

		y = bounds.y + BORDER;
		h = bounds.height - 2*BORDER;

		int rem = getItemCount() - visibleCount;
		int sbw = 0;
		if(rem > 0) { // Draw scroll bar
			sbw = SCROLLBAR_WIDTH;
			x = bounds.x + bounds.width - SCROLLBAR_WIDTH;
			// Thumb height is proportional to the shown fraction: 6 of 12 rows in a 90-pixel track
			// gives 45.
			h = (visibleCount * h) / getItemCount();
			int ty = bounds.y + BORDER;
			w = SCROLLBAR_WIDTH - BORDER;
			int oh = bounds.height - 2*BORDER;

			if(scrollTrack == null) { // Regular color
				g.setColor(0x7F7F7F7F);
				g.fillRect(x, ty, w, oh);
			} else { // Apply glow effect
				g.drawRGB(scrollTrack, 0, w, x, ty, w, oh, true);
			}

			// Moves the thumb over the free track in step with scrollOffset; with rem = 6 and an
			// offset of 6, it sits 45 pixels down, at the bottom.
			ty += (oh - h) * scrollOffset / rem;

			if(scrollThumb == null) { // Regular color
				g.setColor(0x000000);
				g.fillRect(x, ty, w, h);
				g.setColor(0xFFFFFF);
				g.fillRect(x, ty + BORDER, w, h - 2*BORDER);
			} else { // Apply glow effect
				g.drawRGB(scrollThumb, 0, w, x, ty, w, h, true);
			}
		} // End of scroll bar

		// Paints one row past the last full one, so a partial row shows, clipped by the box.
		for(int i = scrollOffset; i < getItemCount() && i <= scrollOffset + visibleCount; ++i) {
			Item item = getItem(i);
			boolean sel = selected == i;

			// The clip is reset for every row so each item, which may change the clip itself,
			// stays confined to its own row inside the box.
			g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
			g.clipRect(bounds.x, y, bounds.width, rowHeight);
			if(sel) { // Draw selection frame
				if(cursor != null) { // Apply glow effect
					w = bounds.width - 2*BORDER-sbw;
					g.drawRGB(cursor, 0, w, bounds.x + BORDER, y, w, rowHeight, true);
				} else { // Regular color
					g.setColor(0xFFFFFF);
					g.fillRect(bounds.x + BORDER, y, bounds.width - 2*BORDER-sbw, rowHeight);
				}
			}
			item.paint(g, bounds.x + BORDER, y, bounds.width - 2*BORDER-sbw, rowHeight, columnWidths, sel);
			y += rowHeight;
		}
	}

	private void updateBackground() {
		// Displays with only on/off alpha get plain fills, so all four buffers are dropped.
		if(Display.getDisplay(theme.midlet).numAlphaLevels() <= 2) {
			background = null;
			cursor = null;
			scrollTrack = null;
			scrollThumb = null;
		} else {
			int color = alpha;
			background = ShadowRenderer.createGlow(bounds.width, bounds.height, color);
			updateBuffers();
		}
	}

	private void updateBuffers() {
		// A fully opaque backColor also falls back to plain fills for the cursor and scroll bar.
		if(backColor == 0xFF000000) {
			cursor = null;
			scrollTrack = null;
			scrollThumb = null;
		} else {
			int sbw = 0;

			int rem = getItemCount() - visibleCount;
			int h = bounds.height - 2*BORDER;
			if(rem > 0 && bounds.height > 0) { // Scroll bar
				sbw = SCROLLBAR_WIDTH;
				int w = SCROLLBAR_WIDTH - BORDER;
				// Buffers are rebuilt only when their pixel count changes, so repeated add and
				// remove calls reuse them.
				if(scrollTrack == null || w*h != scrollTrack.length) {
					int color = backColor | (0x7F7F7F7F & 0x00FFFFFF);
					scrollTrack = ShadowRenderer.createShadow(w, h, color);
				}
				// Same thumb height formula as paintContent, so the buffer matches the drawn size.
				h = (visibleCount * h) / getItemCount();
				if(scrollThumb == null || w*h != scrollThumb.length) {
					int color = backColor | (0xFFFFFF & 0x00FFFFFF);
					scrollThumb = ShadowRenderer.createShadow(w, h, color);
				}
			}

			if(selectable) { // Selection cursor
				int w = bounds.width - 2*BORDER-sbw;
				h = rowHeight;
				// w > 0 keeps a cursor from being built before the box has a width.
				if(w > 0 && (cursor == null || w*h != cursor.length)) {
					int color = backColor | (0xFFFFFF & 0x00FFFFFF);
					cursor = ShadowRenderer.createShadow(w, h, color);
				}
			}
		}
	}

	/**
	 * Scrolls the least amount that brings index into view; e.g. offset 0, 6 visible rows, index
	 * 8: 8 - 5 = 3 rows past the bottom, so the offset becomes 3.
	 */
	protected void ensureVisible(int index) {
		if(scrollOffset > index) {
			scrollOffset = index;
		} else {
			int rem = index - (scrollOffset + visibleCount - 1);
			if(rem > 0) {
				scrollOffset += rem;
			}
		}
	}

	protected void moveDown() {
		int scrollMax = getItemCount() - visibleCount;
		int index;

		if(selectable) { // Move selection
			// Searches for the next focusable item up to one row below the view, so a single step
			// can select the row just off-screen and ensureVisible scrolls it in.
			for(index = selected+1; index <= scrollOffset + visibleCount && index < getItemCount(); ++index) {
				if(getItem(index).isFocusable()) {
					selected = index;
					ensureVisible(selected);
					return;
				}
			}
		}

		// Scroll
		if(scrollOffset < scrollMax) {
			// When no focusable item is close enough, the view scrolls one row and the selection
			// stays where it was.
			scrollOffset++;
		} else if(wrap) {
			// With wrap on, reaching the end jumps to the top and selects the first focusable item
			// among the first visibleCount rows.
			scrollOffset = 0;
			if(selectable) { // Reselect
				for(index = 0; index < visibleCount; ++index) {
					if(getItem(index).isFocusable()) {
						selected = index;
						return;
					}
				}
			}
		}
	}

	protected void moveUp() {
		int index;

		if(selectable) { // Move selection
			// Mirrors moveDown: the search reaches one row above the view.
			for(index = selected-1; index >= scrollOffset - 1 && index >= 0; --index) {
				if(getItem(index).isFocusable()) {
					selected = index;
					ensureVisible(selected);
					return;
				}
			}
		}

		// Scroll
		if(scrollOffset > 0) {
			scrollOffset--;
		} else if(wrap) {
			// Wrapping from the top shows the last page, clamped to 0 when all items fit, then
			// selects the last focusable item on it.
			scrollOffset = getItemCount() - visibleCount;
			if(scrollOffset < 0) scrollOffset = 0;
			if(selectable) { // Reselect
				for(index = getItemCount() - 1; index >= scrollOffset; --index) {
					if(getItem(index).isFocusable()) {
						selected = index;
						return;
					}
				}
			}
		}
	}

	protected void handleAction(KeyRepeat event) {
		boolean consumed = false;

		synchronized(this) {
			// The selected item gets the event first; a spinner handling LEFT or RIGHT keeps the
			// list from moving.
			if(selected >= 0) {
				getItem(selected).handleEvent(event);
				if(event.handled) {
					consumed = true;
				}
			}
			if(!consumed) {
				switch(event.gameAction) {
				case Canvas.UP:
					moveUp();
					event.handled = true;
					// Marking the event as repeating lets onKeyPressed schedule repeats while the
					// key is held.
					event.repeating = true;
					consumed = true;
					break;
				case Canvas.DOWN:
					moveDown();
					event.handled = true;
					event.repeating = true;
					consumed = true;
					break;
				}
			}
		}
		if(consumed) requestRepaint();
	}

	public void onKeyPressed(int keyCode) {
		int action = canvas.getGameAction(keyCode);
		// pendingRepeat is the shared token: key release, onHide, deactivation and updateSelection
		// clear it, and a task whose token is gone cancels itself on its next run.
		pendingRepeat = new KeyRepeat(this, action);
		KeyRepeat repeat = pendingRepeat;
		if(repeat != null) handleAction(repeat);
		// Schedules repeats after 600 ms and then every 200 ms, but only if the first handling
		// neither replaced nor cleared the token and asked for repeating.
		if(pendingRepeat == repeat && repeat.repeating) {
			theme.timer.schedule(repeat, 600, 200);
		}
	}

	public void onKeyReleased(int keyCode) {
		pendingRepeat = null;

	}

	public void onHide() {
		pendingRepeat = null;
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if(!active) pendingRepeat = null;
	}

	public static class KeyRepeat extends TimerTask {
		private final ListView owner;

		public final int gameAction;
		public boolean handled;
		public boolean repeating;
		public int repeatCount;

		public KeyRepeat(ListView owner, int gameAction) {
			this.owner = owner;
			this.gameAction = gameAction;
			this.handled = false;
			this.repeating = false;
			this.repeatCount = 0;
		}

		public void run() {
			if(this != owner.pendingRepeat) {
				this.cancel();
				return;
			}
			// handled is reset on each tick so the item-first check in handleAction starts fresh;
			// repeatCount lets items step faster while a key is held.
			handled = false;
			++repeatCount;
			owner.handleAction(this);
		}
	}
}
