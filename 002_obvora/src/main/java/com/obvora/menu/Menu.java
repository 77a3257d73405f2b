/*
 * Shows a list of MenuItem rows in a bordered box, with an optional title row and a scrollbar when
 * there are more rows than fit. layout sizes the box from the items' column widths and heights,
 * centres it with an offset, then refresh focuses the first enabled row and shows the menu as an
 * overlay. A key press builds a KeyRepeatTask: the focused item handles it first, and if it is not
 * handled, up and down move focus or scroll. Only up and down start timer repeats, and they
 * continue until the key is released or another key is pressed. focusIndex, scrollOffset and
 * visibleCount are shared state that the edit methods and ensureVisible keep consistent.
 */
package com.obvora.menu;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.obvora.ui.menu.screen.Screen;
import com.obvora.ui.menu.screen.ScreenCanvas;

public class Menu extends Screen {
    private final Vector items;
    /**
     * One width per column, sized by the constructor's column count and passed to every item's
     * paint so that columns line up.
     */
    private final int[] columnWidths;

    public final Theme theme;

    private MenuItem title;
    private int rowHeight;
    private final Bounds bounds;
    /**
     * Index of the focused row, or -1 when no row is focused, which is always the case in a
     * non-selectable menu.
     */
    protected int focusIndex;
    private boolean selectable;
    /**
     * Index of the first row drawn; visibleCount is how many whole rows fit under the title.
     */
    private int scrollOffset;
    private int visibleCount;
    /**
     * Volatile because the timer thread reads it in run while key events replace or clear it.
     */
    private volatile KeyRepeatTask repeatTask;

    private static final int SCROLLBAR_WIDTH = 3;

    /**
     * Handles a key press and, while it is the menu's current task,
     * repeats it on the theme's timer.
     */
    public static class KeyRepeatTask extends TimerTask {
        private final Menu owner;
        public final int gameAction;
        public boolean handled;
        public boolean repeating;
        public int ticks;
        
        public KeyRepeatTask(Menu menu, int gameAction) {
            this.owner = menu;
            this.gameAction = gameAction;
            handled = false;
            repeating = false;
            ticks = 0;
        }
        
        public void run() {
            // A new press or a release replaces this field, so an outdated task cancels itself on
            // its next tick instead of repeating.
            if (this != owner.repeatTask) {
                cancel();
                return;
            }
            // Cleared on each tick so that the focused item can claim the repeated key again.
            handled = false;
            ++ticks;
            owner.handleRepeat(this);
        }
    }

    public Menu(ScreenCanvas canvas,
                Theme theme,
                int columns,
                boolean selectable) {
        super(canvas);
        this.items = new Vector();
        this.columnWidths = new int[columns];
        // Starts at 1 so that updateVisibleCount cannot divide by zero before layout sets the real
        // row height.
        this.rowHeight = 1;
        this.bounds = new Bounds(0, 0, 0, 0);
        this.focusIndex = -1;
        this.selectable = selectable;
        this.scrollOffset = 0;
        this.theme = theme;
    }

    public void layout(int dx, int dy) {
        scrollOffset = 0;
        bounds.width = getPreferredWidth();
        bounds.height = getTotalHeight();
        // Clamps the box to the screen height; rows that do not fit are reached by scrolling.
        if (bounds.height > getHeight()) {
            bounds.height = getHeight();
        }
        // Example: with a screen width of 240, a box width of 100 and dx 0, x is (240-100)/2 = 70.
        bounds.x = (getWidth() - bounds.width) / 2 + dx; //Center horizontally

        bounds.y = (getHeight() - bounds.height) / 2 + dy; //Center vertically
        for (int i = 0; i < columnWidths.length; ++i) {
            setColumnWidth(i, computeColumnWidth(i));
        }
        // getMaxItemHeight never returns less than 1, so the visible count computed here is always
        // well defined.
        setRowHeight(getMaxItemHeight());
        refresh();
    }

    public void refresh() {
        focusFirstSelectable();
        canvas.showOverlay(this);
    }

    protected synchronized void focusFirstSelectable() {
        focusIndex = -1;
        // Dropping the task makes any running repeat cancel itself on its next tick.
        repeatTask = null;
        if (!selectable) {
            return;
        }
        for (int i = 0; i < size(); ++i) {
            if (get(i).isEnabled()) {
                focusIndex = i;
                ensureVisible(focusIndex);
                break;
            }
        }
    }

    public synchronized void setTitle(MenuItem item) {
        this.title = item;
        updateVisibleCount();
        repaint();
    }

    public synchronized void add(MenuItem item) {
        items.addElement(item);
        if (focusIndex < 0) {
            repaint();
        } else {
            ensureVisible(focusIndex);
        }
    }

    public synchronized void insert(MenuItem item, int index) {
        items.insertElementAt(item, index);
        // Shifts the focus index so that the same item stays focused after rows move down.
        if (index <= focusIndex) {
            ++focusIndex;
        }
        if (focusIndex < 0) {
            repaint();
        } else {
            ensureVisible(focusIndex);
        }
    }

    public synchronized void remove(int index) {
        items.removeElementAt(index);
        if (index < focusIndex) {
            --focusIndex;
        } else if (index == focusIndex) {
            focusIndex = -1;
        }
        // Pulls the view up one row when fewer than visibleCount rows remain from scrollOffset, so
        // no empty space opens at the bottom.
        if (scrollOffset > 0 && (size() - scrollOffset) < visibleCount) {
            --scrollOffset;
        }
        if (focusIndex < 0) {
            repaint();
        } else {
            ensureVisible(focusIndex);
        }
    }

    public synchronized void clear() {
        items.removeAllElements();
        focusIndex = -1;
    }

    public MenuItem get(int index) {
        return (MenuItem) items.elementAt(index);
    }

    public int size() {
        return items.size();
    }

    public synchronized int computeColumnWidth(int columnIndex) {
        int maxWidth = 0;
        for (int i = 0; i < size(); ++i) {
            int cw = get(i).getColumnWidth(columnIndex);
            if (cw > maxWidth) {
                maxWidth = cw;
            }
        }
        return maxWidth;
    }

    public synchronized int getPreferredWidth() {
        // Example: columns of 30 and 40 with a title 60 wide give max(73, 60) = 73; an item 50
        // wide needs 53; 4 for the border gives 77.
        int maxWidth = 0;
        for (int i = 0; i < columnWidths.length; ++i) {
            maxWidth += computeColumnWidth(i);
        }
        if (title != null) {
            maxWidth = Math.max(maxWidth + 3, title.getWidth());
        }
        for (int i = 0; i < size(); ++i) {
            int iw = get(i).getWidth() + 3;
            if (iw > maxWidth) {
                maxWidth = iw;
            }
        }
        return maxWidth + 4;
    }

    public synchronized int getMaxItemHeight() {
        int maxHeight = 1;
        for (int i = 0; i < size(); ++i) {
            int ih = get(i).getItemHeight();
            if (ih > maxHeight) {
                maxHeight = ih;
            }
        }
        return maxHeight;
    }

    public synchronized int getTotalHeight() {
        // Example: a title 20 high plus five rows of 16 gives 23 + 80 = 103.
        int th = (title == null) ? 4 : (title.getItemHeight() + 3);
        th += getMaxItemHeight() * size();
        return th;
    }

    public synchronized void setColumnWidth(int index, int w) {
        columnWidths[index] = w;
        repaint();
    }

    public synchronized void setRowHeight(int h) {
        rowHeight = h;
        updateVisibleCount();
        repaint();
    }

    public synchronized void setBounds(int x, int y, int w, int h) {
        bounds.x = x;
        bounds.y = y;
        bounds.width = w;
        bounds.height = h;
        updateVisibleCount();
        repaint();
    }

    private void updateVisibleCount() {
        // Example: height 100, title 20, rows 16 gives (96 - 19) / 16 = 4 rows.
        int listHeight = bounds.height - 4;
        if (title != null) {
            listHeight -= title.getItemHeight() - 1;
        }
        visibleCount = listHeight / rowHeight;
    }

    public synchronized void paint(Graphics g) {
        if (visible) {
            g.setColor(theme.focusBackground);
        } else {
            g.setColor(theme.background);
        }
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(theme.foreground);
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        int iy = bounds.y;
        int th = 1;
        if (title != null) {
            th = title.getItemHeight();
            title.paint(g,
                        bounds.x,
                        iy,
                        bounds.width,
                        th,
                        columnWidths,
                        false);
            iy += th - 1;
        }
        iy += 2;
        // Height of the list area below the title, used both for the scrollbar track and for the
        // clip.
        int ih = bounds.height - th - 1;
        int overflow = size() - visibleCount;
        int sbWidth = 0;
        if (overflow > 0) {
            sbWidth = SCROLLBAR_WIDTH;
            int sbX = bounds.x + bounds.width - SCROLLBAR_WIDTH - 1;
            // The thumb length is proportional to the share of rows shown; for example, 4 of 10
            // rows over an 80-pixel track gives 32.
            int sbH = visibleCount * ih / size();
            // Places the thumb along the free track length by scroll fraction; for example, offset
            // 3 of overflow 6 gives 3 * 48 / 6 = 24.
            int sbY = bounds.y + th + scrollOffset * (ih - sbH) / overflow;
            g.setColor(theme.scrollTrackColor);
            g.fillRect(sbX, bounds.y + th, SCROLLBAR_WIDTH, ih);
            g.setColor(theme.focusBackground);
            // Draws the thumb edge in the focus colour, then fills it one pixel in from top and
            // bottom.
            g.fillRect(sbX, sbY, SCROLLBAR_WIDTH, sbH);
            g.setColor(theme.scrollThumbColor);
            g.fillRect(sbX, sbY + 1, SCROLLBAR_WIDTH, sbH - 2);
        }
        g.setClip(bounds.x, iy, bounds.width, ih - 2);
        // Draws one row past visibleCount so that a partly visible row at the bottom shows, cut
        // off by the clip.
        for (int i = scrollOffset;
             i < size() && i <= scrollOffset + visibleCount;
             ++i) {
            MenuItem item = get(i);
            boolean focused = focusIndex == i;
            item.paint(g,
                       bounds.x + 2,
                       iy,
                       bounds.width - 4 - sbWidth,
                       rowHeight,
                       columnWidths,
                       focused);
            iy += rowHeight;
        }
    }

    protected void ensureVisible(int index) {
        // Example: offset 2 with 4 visible shows rows 2 to 5; index 7 exceeds 5 by 2, so the
        // offset becomes 4.
        if (scrollOffset > index) {
            scrollOffset = index;
        } else {
            int overflow =
                    index - ((scrollOffset + visibleCount) - 1);
            if (overflow > 0) {
                scrollOffset += overflow;
            }
        }
        repaint();
    }

    protected void moveDown() {
        int overflow = size() - visibleCount;
        if (selectable) {
            int i;
            // Searches for the next enabled row up to one row past the window, so focus never
            // jumps further than a single scroll step.
            for (i = focusIndex + 1;
                 i <= (scrollOffset + visibleCount) && i < size();
                 ++i) {
                if (get(i).isEnabled()) {
                    focusIndex = i;
                    ensureVisible(focusIndex);
                    return;
                }
            }
        }
        if (scrollOffset < overflow) {
            ++scrollOffset;
            repaint();
        } else {
            // At the bottom, wraps to the top and focuses the first enabled row within the first
            // screenful.
            scrollOffset = 0;
            if (selectable) {
                for (int i = 0; i < visibleCount && i < size(); ++i) {
                    if (get(i).isEnabled()) {
                        focusIndex = i;
                        break;
                    }
                }
            }
            repaint();
        }
    }

    protected void moveUp() {
        if (selectable) {
            for (int i = focusIndex - 1;
                 i >= scrollOffset - 1 && i >= 0;
                 --i) {
                if (get(i).isEnabled()) {
                    focusIndex = i;
                    ensureVisible(focusIndex);
                    return;
                }
            }
        }
        if (scrollOffset > 0) {
            --scrollOffset;
            repaint();
        } else {
            int overflow = size() - visibleCount;
            // Wraps to the last page, or to 0 when all rows fit, then focuses the lowest enabled
            // row on it.
            scrollOffset = (overflow < 0) ? 0 : overflow;
            if (selectable) {
                for (int i = size() - 1; i >= scrollOffset; --i) {
                    if (get(i).isEnabled()) {
                        focusIndex = i;
                        break;
                    }
                }
            }
            repaint();
        }
    }

    protected synchronized void handleRepeat(KeyRepeatTask task) {
        // The focused item gets the first chance to consume the key, for example to change its own
        // value.
        if (focusIndex >= 0) {
            get(focusIndex).handleEvent(task);
            if (task.handled == true) {
                return;
            }
        }
        // Only up and down set repeating; other unhandled actions run once and are never
        // scheduled.
        switch (task.gameAction) {
            case Canvas.UP:
                moveUp();
                task.handled = true;
                task.repeating = true;
                break;
            case Canvas.DOWN:
                moveDown();
                task.handled = true;
                task.repeating = true;
                break;
        }
    }

    public void keyPressed(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        repeatTask = new KeyRepeatTask(this, action);
        handleRepeat(repeatTask);
        if (repeatTask.repeating) {
            // The first repeat comes after 600 ms and later ones every 200 ms while this task
            // stays current.
            theme.timer.schedule(repeatTask, 600, 200);
        }
    }

    public void keyReleased(int keyCode) {
        repeatTask = null;
    }
}
