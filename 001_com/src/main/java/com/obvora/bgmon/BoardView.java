package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;
import com.obvora.ui.BitmapFont;
import com.obvora.ui.Point;
import com.obvora.ui.Rect;
import com.obvora.ui.Theme;
import com.obvora.ui.screen.Screen;
import com.obvora.ui.screen.ScreenCanvas;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the backgammon board, stones, dice, cube and move markers.
 * Supports a narrow and a wide layout.
 */
public class BoardView extends Screen {

	public static final int FELT_GREEN = 0xff008000;
	public static final int BOARD_WIDTH = 232;
	public static final int BOARD_HEIGHT = 211;
	public static final int STONE_SIZE = 15;
	public static final int MARGIN = 4;
	public static final int ANCHOR_TOP_LEFT = Graphics.LEFT
			| Graphics.TOP;
	public static final int LAYOUT_NARROW = 0;
	public static final int LAYOUT_WIDE = 1;

	private final Board game;
	private final Theme host;
	private Listener listener;
	private final ReentrantGate lock;

	// Board regions (computed in constructor)
	/** Left half of the board (display columns 7-18). */
	public final Rect leftQuadrant;
	/** Bar between the two halves of the board. */
	public final Rect barArea;
	/** Right half of the board (display columns 0-5 and 20-25). */
	public final Rect rightQuadrant;
	/** Tray for borne-off stones, right of the board. */
	public final Rect bearOffArea;

	// Loaded image assets
	private Image centerImage;
	private Image boardImage;
	private Image stoneImage;
	private Image[] whiteDots;
	private Image[] blackDots;
	private Image[] whiteDice;
	private Image[] blackDice;
	private Image cubeImage;
	private Image[] rollImages;

	private final Image buffer;
	private final Graphics bufferGraphics;
	private final Point boardOrigin;
	private boolean dirty;
	private BusyIndicator overlay;

	// Point selection and blinking
	/** The currently selected point index. */
	private int selectedPoint;
	private boolean blinkOn;
	private final Point cursorPoint;
	private TimerTask blinkTask;

	private final Point scratchPoint;
	private final Snapshot moveScratch;
	private final SlotStack moveList;
	private final Subdivider arrows;

	private boolean highlightVisible;
	private final Point highlightRect;
	private int highlightColor;
	private boolean cursorVisible;
	private final Point cursorDrawPos;
	private int cursorOffset;

	private boolean stonesVisible;
	private final Point[] stoneSlots;
	private Point targetSlot;

	private int layoutMode;

	/**
	 * Creates the board view and loads all image assets.
	 * 
	 * @param canvas the canvas this view belongs to
	 * @param game the game model
	 * @param host shared resources such as the timer and fonts
	 * @param side0Symbol image shown in the middle of the board while idle
	 * @param lock the shared screen lock
	 */
	public BoardView(ScreenCanvas canvas, Board game, Theme host,
			Image side0Symbol, ReentrantGate lock) {
		super(canvas);
		this.game = game;
		this.host = host;
		this.lock = lock;
		this.cursorPoint = new Point(0, 0);
		this.blinkTask = null;
		this.moveScratch = new Snapshot(0, 0, 0, false);
		// Capacity 2 matches the two entries of stoneSlots that candidate markers are written to.
		this.moveList = new SlotStack(2);
		this.scratchPoint = new Point(0, 0);
		this.arrows = new Subdivider(4);
		this.highlightRect = new Point(0, 0);
		this.cursorDrawPos = new Point(0, 0);
		this.targetSlot = new Point(0, 0);
		this.stoneSlots = new Point[2];
		stoneSlots[0] = new Point(0, 0);
		stoneSlots[1] = new Point(0, 0);
		dirty = true;
		int w = getWidth();
		int h = getAvailableHeight();
		// A 320-pixel-wide screen gets the wide layout, with the board 2 pixels from the left edge
		// and the labels to its right. Otherwise the board is centred horizontally. Both layouts
		// centre it vertically above the soft key bar.
		if (w == 320) {
			layoutMode = LAYOUT_WIDE;
			boardOrigin = new Point(2,
					(h - BOARD_HEIGHT - ScreenCanvas.softKeyBarHeight) / 2);
		}
		else {
			layoutMode = LAYOUT_NARROW;
			boardOrigin = new Point((w - BOARD_WIDTH) / 2,
					(h - BOARD_HEIGHT - ScreenCanvas.softKeyBarHeight) / 2);
		}
		// With the wide origin x of 2 the regions start at x 10 (left half, 90 wide), 100 (bar,
		// 16), 116 (right half, 90) and 211 (tray, 15). All are 195 pixels tall.
		leftQuadrant = new Rect(boardOrigin.x + MARGIN + MARGIN,
				boardOrigin.y + MARGIN + MARGIN, STONE_SIZE * 6,
				STONE_SIZE * 13);
		barArea = new Rect(leftQuadrant.x + leftQuadrant.width,
				leftQuadrant.y, STONE_SIZE + 1, STONE_SIZE * 13);
		rightQuadrant = new Rect(barArea.x + barArea.width, leftQuadrant.y,
				STONE_SIZE * 6, STONE_SIZE * 13);
		bearOffArea = new Rect(rightQuadrant.x + rightQuadrant.width + (MARGIN
				+ 1), leftQuadrant.y, STONE_SIZE, STONE_SIZE * 13);
		buffer = Image.createImage(w, h);
		bufferGraphics = buffer.getGraphics();
		// Loading stops at the first failure, so that image and all later ones stay null.
		try {
			this.centerImage = side0Symbol;
			this.boardImage = Image.createImage("/img/board.png");
			this.cubeImage = Image.createImage("/img/cubes.png");
			this.stoneImage = Image.createImage("/img/stones.png");
			this.whiteDots = new Image[3];
			whiteDots[0] = Image.createImage("/img/wdot16.png");
			whiteDots[1] = Image.createImage("/img/wdot20.png");
			whiteDots[2] = Image.createImage("/img/wdot24.png");
			this.blackDots = new Image[3];
			blackDots[0] = Image.createImage("/img/bdot16.png");
			blackDots[1] = Image.createImage("/img/bdot20.png");
			blackDots[2] = Image.createImage("/img/bdot24.png");
			this.whiteDice = new Image[3];
			whiteDice[0] = Image.createImage("/img/wdice16.png");
			whiteDice[1] = Image.createImage("/img/wdice20.png");
			whiteDice[2] = Image.createImage("/img/wdice24.png");
			this.blackDice = new Image[3];
			blackDice[0] = Image.createImage("/img/bdice16.png");
			blackDice[1] = Image.createImage("/img/bdice20.png");
			blackDice[2] = Image.createImage("/img/bdice24.png");
			this.rollImages = new Image[2];
			rollImages[0] = Image.createImage("/img/wroll.png");
			rollImages[1] = Image.createImage("/img/broll.png");
		}
		catch (Exception e) {
			/* images that fail to load are left unset */
		}
	}

	/**
	 * Sets the busy indicator overlay drawn in the top-right corner.
	 * 
	 * @param overlay the indicator, or null to remove
	 */
	public void setOverlay(BusyIndicator overlay) {
		this.overlay = overlay;
	}

	/**
	 * Registers the listener that receives board interaction callbacks.
	 * 
	 * @param listener the listener, or null to unregister
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Handles key presses by forwarding the key code to the listener.
	 * 
	 * @param keyCode the pressed key code
	 */
	public void onKeyPressed(int keyCode) {
		// Read once into a local so a concurrent setListener(null) cannot clear it between check
		// and call.
		Listener listener = this.listener;
		if (listener != null) {
			listener.onValue(keyCode);
		}
	}

	/** Marks the board as dirty so it will be redrawn on the next paint. */
	public void invalidate() {
		lock.lockExclusive();
		try {
			dirty = true;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Selects the given point. In phases 7 and 9 the cursor is also moved
	 * onto its top stone; outside phases 7 to 9 nothing changes.
	 * 
	 * @param index the point index
	 */
	public void selectPoint(int index) {
		lock.lockExclusive();
		try {
			// Outside the three selection phases the method returns before selectedPoint changes.
			// In PHASE_PICK_TARGET the selection moves but the cursor, which animateMove
			// positions, does not.
			switch (game.getPhase()) {
			case Board.PHASE_PICK_CHECKER:
			case Board.PHASE_MOVE_DONE:
				computeTopSlot(index, cursorPoint);
				break;
			case Board.PHASE_PICK_TARGET:
				break;
			default:
				return;
			}
			selectedPoint = index;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the currently selected point.
	 * 
	 * @return the point index
	 */
	public int getSelectedPoint() {
		// Readers take lock() while every write in this class takes lockExclusive().
		lock.lock();
		try {
			return selectedPoint;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Starts the cursor blink animation if the game is in PHASE_PICK_TARGET and the
	 * side to move sits in position 0.
	 */
	public void startBlink() {
		BlinkTask task;
		lock.lockExclusive();
		try {
			if (game.getPhase() != Board.PHASE_PICK_TARGET
					|| game.getCurrentSide().kind != Side.KIND_HUMAN) {
				return;
			}
			// The cursor starts hidden, and the first tick, 400 ms later, shows it.
			blinkOn = false;
			task = new BlinkTask(this);
			blinkTask = task;
			dirty = true;
		}
		finally {
			lock.unlock();
		}
		// Scheduled after unlocking; each run takes the lock itself.
		host.timer.schedule(task, 400L, 400L);
		requestRepaint();
	}

	/** Stops the cursor blink animation. */
	public void stopBlink() {
		lock.lockExclusive();
		try {
			if (game.getPhase() != Board.PHASE_PICK_TARGET) {
				return;
			}
			blinkTask = null;
			dirty = true;
		}
		finally {
			lock.unlock();
		}
		requestRepaint();
	}

	/**
	 * Animates a stone movement from the last move target to the given
	 * point.
	 * 
	 * @param target the destination point index
	 */
	public void animateMove(int target) {
		lock.lockExclusive();
		try {
			if (game.getPhase() != Board.PHASE_PICK_TARGET) {
				return;
			}
			// The cursor stays visible for the whole animation. Clearing blinkTask makes any
			// running BlinkTask cancel itself.
			blinkOn = true;
			blinkTask = null;
			dirty = true;
			int source = game.getLastMoveTarget();
			computeTopSlot(source, scratchPoint);
			int x0 = scratchPoint.x;
			int y0 = scratchPoint.y;
			computeTopSlot(target, scratchPoint);
			int x1 = scratchPoint.x;
			int y1 = scratchPoint.y;
			// moves that cross between the top and bottom rows bend at the target column
			int xm = Math.min(source, target) <= 12
					&& Math.max(source, target) >= 13
							? x1
							: (x0 + x1) / 2;
			int ym = leftQuadrant.y + leftQuadrant.height / 2;
			arrows.setCorners(x0, y0, xm, ym, x1, y1);
			cursorPoint.x = x0;
			cursorPoint.y = y0;
		}
		finally {
			lock.unlock();
		}
		requestRepaint();
		canvas.serviceRepaints();
		// Each step adds 40 ms to a deadline fixed at the start, so a slow repaint shortens the
		// next sleep instead of stretching the whole animation. An interrupt only cuts one frame's
		// wait short. The calling thread is blocked until every step is done.
		long deadline = System.currentTimeMillis();
		for (int i = 0; i < arrows.cells.length; ++i) {
			cursorPoint.x = arrows.cells[i].slots[2].x;
			cursorPoint.y = arrows.cells[i].slots[2].y;
			requestRepaint();
			canvas.serviceRepaints();
			deadline += 40L;
			long remaining = deadline - System.currentTimeMillis();
			if (remaining > 0L) {
				try {
					Thread.sleep(remaining);
				}
				catch (InterruptedException ie) {
				}
			}
		}
	}

	/** Paints all board content into the offscreen buffer and blits it. */
	public void paintContent(Graphics g) {
		// When the lock is busy the buffer is not redrawn, and the overlays below reuse the state
		// cached by the last locked paint. dirty stays set, so the next locked paint redraws.
		boolean strict = lock.tryEnter();
		try {
			int phase = game.getPhase();
			if (strict && dirty) {
				dirty = false;
				Graphics gc = bufferGraphics;
				// The clip must be reset because stone and die drawing leave it narrowed to the
				// last sprite.
				gc.setClip(0, 0,
						buffer.getWidth(),
						buffer.getHeight());
				gc.setColor(FELT_GREEN);
				gc.fillRect(0, 0, getWidth(),
						buffer.getHeight());
				gc.drawImage(boardImage, boardOrigin.x, boardOrigin.y,
						ANCHOR_TOP_LEFT);
				drawPointLabels(gc, 0);
				drawPointLabels(gc, 1);
				// -1 and 26 are the bar halves and 0 and 25 the trays, so every stack is drawn.
				for (int i = -1; i <= 26; ++i) {
					drawPoint(gc, i);
				}
				if (phase != Board.PHASE_IDLE) {
					// Dice are hidden once the game is over, while a double is offered, and in
					// PHASE_6. The cube shows in every phase but idle.
					if (phase != Board.PHASE_GAME_OVER && phase != Board.PHASE_DOUBLE_OFFERED && phase != Board.PHASE_6) {
						drawDice(gc);
					}
					drawCube(gc);
				}
			}
			g.drawImage(buffer, 0, 0, ANCHOR_TOP_LEFT);
			// Highlight, markers and cursor are drawn over the buffer on every paint, so blinking
			// and animation never need the board redrawn.
			drawHighlight(g, strict);
			drawSelectionMarkers(g, strict);
			drawCursor(g, strict);
			if (phase == Board.PHASE_IDLE) {
				int sw = getWidth();
				int sh = getAvailableHeight();
				int cx = sw / 2;
				// 105 + 1 puts the idle image at about the middle of the 211-pixel-high board.
				int cy = boardOrigin.y + 105 + 1;
				g.setClip(0, 0, sw, sh);
				g.drawImage(centerImage, cx, cy,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		finally {
			lock.unlock();
		}
		BusyIndicator ind = overlay;
		if (ind != null) {
			// Drawn after the lock is released, 10 pixels in from the top right corner.
			ind.draw(g, buffer.getWidth() - 10, 10);
		}
	}

	/**
	 * Draws name, pip count, and score labels for one player.
	 * 
	 * @param g the graphics context
	 * @param role the player role (0 = bottom, 1 = top)
	 */
	private void drawPointLabels(Graphics g, int role) {
		Side player = game.getSide(role);
		BitmapFont font = host.symbolFont;
		font.setPalette(host.whiteRamp);
		String name = player.name;
		String pips = "Pips: " + game.countPips(role);
		String score = "Score: " + player.score + "/" + game.getMatchLength();
		if (layoutMode == LAYOUT_NARROW) {
			int ny = role == 0
					? boardOrigin.y + BOARD_HEIGHT + 1
					: boardOrigin.y - (font.getHeight() + 6);
			int nameW = font.getStringWidth(player.name);
			int pipsW = font.getStringWidth(pips);
			int scoreW = font.getStringWidth(score);
			int margin = 4;
			int pad = 3;
			// both rows share the column widths so pips and scores line up
			int otherRole = (role + 1) % 2;
			Side other = game.getSide(otherRole);
			String oPips = "Pips: " + game.countPips(otherRole);
			String oScore = "Score: " + other.score + "/" + game.getMatchLength();
			if (pipsW < font.getStringWidth(oPips)) {
				pipsW = font.getStringWidth(oPips);
			}
			if (scoreW < font.getStringWidth(oScore)) {
				scoreW = font.getStringWidth(oScore);
			}
			int fixedW = margin + pipsW + margin + scoreW;
			// The row may use BOARD_WIDTH less the pad on each side, 232 - 6 = 226 pixels.
			int overflow = fixedW + nameW - (BOARD_WIDTH - 2 * pad);
			if (overflow > 0) {
				// end starts at length - 2 and is decremented before use, so the first try keeps
				// length - 3 characters plus "...": "Backgammon" becomes "Backgam...".
				int end = player.name.length() - 2;
				while (overflow > 0) {
					name = player.name
							.substring(0, --end) + "...";
					nameW = font.getStringWidth(name);
					overflow = fixedW + nameW - (BOARD_WIDTH - 2 * pad);
				}
			}
			int oNameW = font.getStringWidth(other.name);
			int oOverflow = fixedW + oNameW - (BOARD_WIDTH - 2 * pad);
			if (oOverflow > 0) {
				int end = other.name.length() - 2;
				while (oOverflow > 0) {
					oNameW = font.getStringWidth(other.name
							.substring(0, --end) + "...");
					oOverflow = fixedW + oNameW - (BOARD_WIDTH - 2 * pad);
				}
			}
			// Both rows keep the longer name's width and its slack, so each row gets the same
			// nameW and spacing and the pips and score columns line up. Spacing grows by half the
			// leftover room.
			if (Math.abs(oOverflow) < Math.abs(overflow)) {
				overflow = oOverflow;
				nameW = oNameW;
			}
			int spacing = margin + Math.abs(overflow) / 2;
			int labelX = boardOrigin.x + pad;
			ny += 3;
			font.drawString(g, name, labelX, ny);
			labelX += nameW + spacing;
			font.drawString(g, pips, labelX, ny);
			font.drawString(g, score, labelX + pipsW + spacing, ny);
		}
		else {
			// The bottom player's three lines end at the board's bottom edge, and the top player's
			// start at its top.
			int wy = role == 0
					? boardOrigin.y + BOARD_HEIGHT + 1
							- 3 * font.getHeight()
					: boardOrigin.y + 1;
			int nameW = font.getStringWidth(player.name);
			int pad = 3;
			// In the wide layout at 320 pixels this leaves 320 - 234 - 6 = 80 pixels for labels.
			int avail = getWidth() - (boardOrigin.x + BOARD_WIDTH)
					- 2 * pad;
			if (nameW - avail > 0) {
				int end = player.name.length() - 2;
				while (nameW - avail > 0) {
					name = player.name
							.substring(0, --end) + "...";
					nameW = font.getStringWidth(name);
				}
			}
			int labelX = boardOrigin.x + BOARD_WIDTH + pad;
			font.drawString(g, name, labelX, wy);
			wy += font.getHeight();
			font.drawString(g, pips, labelX, wy);
			wy += font.getHeight();
			font.drawString(g, score, labelX, wy);
		}
	}

	/**
	 * Draws green markers at the points the selected stone can move to and
	 * a blue marker at the origin of the last move ending there.
	 * 
	 * @param g the graphics context
	 * @param strict whether the board lock was acquired
	 */
	private void drawSelectionMarkers(Graphics g, boolean strict) {
		if (strict) {
			int phase = game.getPhase();
			if (phase != Board.PHASE_PICK_CHECKER && phase != Board.PHASE_PICK_TARGET
					|| game.getCurrentSide().kind != Side.KIND_HUMAN) {
				stonesVisible = false;
				return;
			}
			SlotStack candidates;
			int refTarget;
			switch (game.getPhase()) {
			case Board.PHASE_PICK_CHECKER:
				game.collectMoves(selectedPoint, moveList);
				candidates = moveList;
				refTarget = selectedPoint;
				break;
			case Board.PHASE_PICK_TARGET:
				candidates = game.getCandidates();
				refTarget = game.getLastMoveTarget();
				break;
			default:
				return;
			}
			int slot = 0;
			for (int i = 0; i < candidates.count(); ++i) {
				candidates.copyAt(i, moveScratch);
				computeSlotPosition(moveScratch.toIndex, 0, 1, scratchPoint);
				// Display columns above 12 are the bottom row, so their markers go below the
				// board. Top-row markers go 5 pixels above it.
				int y = toDisplayIndex(
						moveScratch.toIndex) > 12
						? leftQuadrant.y + leftQuadrant.height + 2
						: leftQuadrant.y - 5;
				stoneSlots[slot] = new Point(
						scratchPoint.x + (STONE_SIZE / 2) - 3, y);
				++slot;
			}
			// A null entry ends the list for the drawing loop below.
			for (int i = slot; i < stoneSlots.length; ++i) {
				stoneSlots[i] = null;
			}
			targetSlot = null;
			SlotStack moves = game.getMoveStack();
			if (moves.count() > 0) {
				moves.peek(moveScratch);
				// Blue marks where the last move came from, but only when it ended on the point
				// being considered.
				if (moveScratch.toIndex == refTarget) {
					computeSlotPosition(moveScratch.fromIndex, 0, 1,
							scratchPoint);
					int y = toDisplayIndex(
							moveScratch.fromIndex) > 12
							? leftQuadrant.y + leftQuadrant.height + 2
							: leftQuadrant.y - 5;
					targetSlot = new Point(
							scratchPoint.x + (STONE_SIZE / 2) - 3, y);
				}
			}
			stonesVisible = true;
		}
		if (stonesVisible) {
			for (int i = 0; i < stoneSlots.length
					&& stoneSlots[i] != null; ++i) {
				g.setColor(0xff00ff00);
				g.fillRect(stoneSlots[i].x, stoneSlots[i].y, STONE_SIZE / 2,
						3);
			}
			if (targetSlot != null) {
				g.setColor(0xff0000ff);
				g.fillRect(targetSlot.x, targetSlot.y, STONE_SIZE / 2, 3);
			}
		}
	}

	/**
	 * Draws a selection rectangle around the currently selected point.
	 * 
	 * @param g the graphics context
	 * @param strict whether the board lock was acquired
	 */
	private void drawHighlight(Graphics g, boolean strict) {
		if (strict) {
			int phase = game.getPhase();
			if (phase != Board.PHASE_PICK_CHECKER && phase != Board.PHASE_PICK_TARGET
					|| game.getCurrentSide().kind != Side.KIND_HUMAN) {
				highlightVisible = false;
				return;
			}
			highlightColor = 0xffffffff;
			computeSlotPosition(selectedPoint, 0, 5, scratchPoint);
			highlightRect.x = scratchPoint.x - 1;
			highlightRect.y = scratchPoint.y < leftQuadrant.y
					+ (leftQuadrant.height / 2)
							? leftQuadrant.y - 1
							: leftQuadrant.y + leftQuadrant.height
									- STONE_SIZE * 5 - 1;
			highlightVisible = true;
		}
		if (highlightVisible) {
			g.setColor(highlightColor);
			// drawRect covers width+1 by height+1 pixels, so this 17 by 77 frame puts a 1-pixel
			// border around a 15 by 75 five-stone column.
			g.drawRect(highlightRect.x, highlightRect.y,
					STONE_SIZE + 1, STONE_SIZE * 5 + 1);
		}
	}

	/**
	 * Draws the blinking cursor stone. Only visible in PHASE_PICK_TARGET while the
	 * blink is on.
	 * 
	 * @param g the graphics context
	 * @param strict whether the board lock was acquired
	 */
	private void drawCursor(Graphics g, boolean strict) {
		if (strict) {
			if (game.getPhase() != Board.PHASE_PICK_TARGET) {
				cursorVisible = false;
				return;
			}
			if (!blinkOn) {
				return;
			}
			cursorDrawPos.x = cursorPoint.x;
			cursorDrawPos.y = cursorPoint.y;
			cursorOffset = game.getCurrentSide()
					.color == Side.COLOR_WHITE ? STONE_SIZE
							: 0;
			cursorVisible = true;
		}
		if (cursorVisible) {
			g.setClip(cursorDrawPos.x, cursorDrawPos.y,
					STONE_SIZE, STONE_SIZE);
			g.drawImage(stoneImage,
					cursorDrawPos.x - cursorOffset,
					cursorDrawPos.y, ANCHOR_TOP_LEFT);
		}
	}

	/**
	 * Draws all stones on a single point, leaving room for the moving
	 * stone if applicable.
	 * 
	 * @param g the graphics context
	 * @param index the point index (-1 to 26)
	 */
	private void drawPoint(Graphics g, int index) {
		IntStack slot = game.getPointStacks().get(index);
		int size = slot.getSize();
		int draw = size;
		// The extra slot leaves room for the stone being moved, which the cursor draws on top.
		if (game.getPhase() == Board.PHASE_PICK_TARGET && index == game.getLastMoveTarget()) {
			draw = size + 1;
		}
		if (index != 0 && index != 25) {
			for (int i = 0; i < size; ++i) {
				computeSlotPosition(index, i, draw, scratchPoint);
				int x = scratchPoint.x;
				int y = scratchPoint.y;
				// The stone image holds the black stone at x 0 and the white one at x STONE_SIZE,
				// and the clip shows just one.
				int x0 = game.getSide(slot.get(i)).color == Side.COLOR_WHITE ? STONE_SIZE : 0;
				g.setClip(x, y, STONE_SIZE, STONE_SIZE);
				g.drawImage(stoneImage, x - x0, y, ANCHOR_TOP_LEFT);
			}
		}
		else {
			// borne-off stones are drawn as thin strips
			for (int i = 0; i < size; ++i) {
				computeSlotPosition(index, i, draw, scratchPoint);
				int x = scratchPoint.x;
				int y = scratchPoint.y;
				int x0 = game.getSide(slot.get(i)).color == Side.COLOR_WHITE ? STONE_SIZE : 0;
				int rowOffset = STONE_SIZE;
				// Tray strips show rows 15 to 18 of the stone image.
				g.setClip(x, y, STONE_SIZE, 4);
				g.drawImage(stoneImage, x - x0, y - rowOffset,
						ANCHOR_TOP_LEFT);
			}
		}
	}

	/**
	 * Draws the doubling cube on the bar, tinted by its owner.
	 * 
	 * @param g the graphics context
	 */
	public void drawCube(Graphics g) {
		Tally cube = game.getCube();
		int level;
		// Cube values 2 to 64 select a 20-pixel column of the cube image, e.g. 8 -> level 2 ->
		// offset 40. Any other value draws no cube.
		switch (cube.getValue()) {
		case 2:
			level = 0;
			break;
		case 4:
			level = 1;
			break;
		case 8:
			level = 2;
			break;
		case 16:
			level = 3;
			break;
		case 32:
			level = 4;
			break;
		case 64:
			level = 5;
			break;
		default:
			return;
		}
		int ownerIndex = cube.getOwner();
		Side owner = game.getSide(ownerIndex);
		int x = barArea.x + barArea.width / 2 - (STONE_SIZE + 5) / 2;
		int y = barArea.y + barArea.height / 2 - (STONE_SIZE + 5) / 2;
		Image face = owner.color == Side.COLOR_WHITE ? whiteDice[1] : blackDice[1];
		// The owner's colour picks row 0 or row 20 of the sheet, as well as the face behind it.
		int rollRow = owner.color == Side.COLOR_WHITE ? 0 : STONE_SIZE + 5;
		g.setClip(x, y, face.getWidth(), face.getHeight());
		g.drawImage(face, x, y, ANCHOR_TOP_LEFT);
		g.setClip(x, y, STONE_SIZE + 5, STONE_SIZE + 5);
		g.drawImage(cubeImage, x - level * (STONE_SIZE + 5), y - rollRow,
				ANCHOR_TOP_LEFT);
	}

	/**
	 * Draws the two dice in the middle of the board halves.
	 * 
	 * @param g the graphics context
	 */
	public void drawDice(Graphics g) {
		Dice dice = game.getDice();
		int phase = game.getPhase();
		Point pt = scratchPoint;
		switch (phase) {
		case Board.PHASE_OPENING_ROLL:
			// On turn 0 only side 0's prompt die is shown. Later, side 0's result on the right
			// half sits next to side 1's prompt on the left.
			if (game.getTurn() == 0) {
				computeHalfCenter(0, pt);
				drawDie(g, pt.x, pt.y,
						0, 0, 0,
						game.getSide(0));
				break;
			}
			computeHalfCenter(0, pt);
			drawDie(g, pt.x, pt.y,
					dice.getDie(0),
					dice.getRemaining(0),
					dice.getMaxMoves(0),
					game.getSide(0));
			computeHalfCenter(1, pt);
			drawDie(g, pt.x, pt.y,
					0, 0, 0,
					game.getSide(1));
			break;
		case Board.PHASE_OPENING_TIE:
		case Board.PHASE_OPENING_DECIDED:
			computeHalfCenter(0, pt);
			drawDie(g, pt.x, pt.y,
					dice.getDie(0),
					dice.getRemaining(0),
					dice.getMaxMoves(0),
					game.getSide(0));
			computeHalfCenter(1, pt);
			drawDie(g, pt.x, pt.y,
					dice.getDie(1),
					dice.getRemaining(1),
					dice.getMaxMoves(1),
					game.getSide(1));
			break;
		case Board.PHASE_BEFORE_ROLL: {
			// Before rolling, both halves show a prompt in the colour of the side to move.
			Side side = game.getCurrentSide();
			computeHalfCenter(0, pt);
			drawDie(g, pt.x, pt.y,
					0, 0, 0,
					side);
			computeHalfCenter(1, pt);
			drawDie(g, pt.x, pt.y,
					0, 0, 0,
					side);
			break;
		}
		default: {
			Side side = game.getCurrentSide();
			computeHalfCenter(0, pt);
			drawDie(g, pt.x, pt.y,
					dice.getDie(0),
					dice.getRemaining(0),
					dice.getMaxMoves(0),
					side);
			computeHalfCenter(1, pt);
			drawDie(g, pt.x, pt.y,
					dice.getDie(1),
					dice.getRemaining(1),
					dice.getMaxMoves(1),
					side);
			break;
		}
		}
	}

	/**
	 * Draws one die showing its value, or the roll prompt when the value
	 * is 0.
	 * 
	 * @param g the graphics context
	 * @param cx the reference x coordinate
	 * @param cy the reference y coordinate
	 * @param die the die value (0 for roll indicator mode)
	 * @param remaining remaining moves for this die
	 * @param maxMoves total moves available for this die
	 * @param side the player owning the die
	 */
	public void drawDie(Graphics g, int cx, int cy, int die,
			int remaining, int maxMoves, Side side) {
		if (die == 0) {
			boolean white = side.color == Side.COLOR_WHITE;
			Image dice = white ? whiteDice[2] : blackDice[2];
			// The image is centred on an 8-pixel box at (cx, cy): one 24 pixels wide would start
			// at cx - 8, putting its centre at cx + 4.
			int dx = cx - ((dice.getWidth() - 8) / 2);
			int dy = cy - ((dice.getHeight() - 8) / 2);
			g.setClip(dx, dy, dice.getWidth(), dice.getHeight());
			g.drawImage(dice, dx, dy, ANCHOR_TOP_LEFT);
			// The prompt uses the roll image of the opposite colour.
			Image roll = white ? rollImages[1] : rollImages[0];
			g.setClip(dx, dy, roll.getWidth(), roll.getHeight());
			g.drawImage(roll, dx, dy, ANCHOR_TOP_LEFT);
			return;
		}
		int ds = 2;
		int off = 4;
		int m = 0;
		// Index 2 marks an unused die and takes precedence; 1 marks one move left and 0 any other
		// count. The same index also sets dot spacing.
		if (remaining == maxMoves) {
			ds = 3;
			off = 6;
			m = 2;
		}
		else if (remaining == 1) {
			ds = 2;
			off = 5;
			m = 1;
		}
		// Dots use the opposite colour to the face.
		Image dot = side.color == Side.COLOR_WHITE ? blackDots[m] : whiteDots[m];
		Image face = side.color == Side.COLOR_WHITE ? whiteDice[m] : blackDice[m];
		int ax = cx - ((face.getWidth() - 8) / 2);
		int ay = cy - ((face.getHeight() - 8) / 2);
		g.setClip(ax, ay, face.getWidth(), face.getHeight());
		g.drawImage(face, ax, ay, ANCHOR_TOP_LEFT);
		ax += ds;
		ay += ds;
		// Pips sit on a 3 by 3 grid spaced off pixels apart: the centre for odd values, one
		// diagonal from 2, the other from 4, and the side middles for 6.
		if (die % 2 == 1) {
			g.drawImage(dot, ax + off, ay + off, ANCHOR_TOP_LEFT);
		}
		if (die > 1) {
			g.drawImage(dot, ax, ay, ANCHOR_TOP_LEFT);
			g.drawImage(dot, ax + 2 * off, ay + 2 * off, ANCHOR_TOP_LEFT);
		}
		if (die > 3) {
			g.drawImage(dot, ax, ay + 2 * off, ANCHOR_TOP_LEFT);
			g.drawImage(dot, ax + 2 * off, ay, ANCHOR_TOP_LEFT);
		}
		if (die == 6) {
			g.drawImage(dot, ax, ay + off, ANCHOR_TOP_LEFT);
			g.drawImage(dot, ax + 2 * off, ay + off, ANCHOR_TOP_LEFT);
		}
	}

	/**
	 * Computes the center of one half of the board.
	 * 
	 * @param role 0 for the right half, otherwise the left half
	 * @param out the point to fill with the center coordinates
	 */
	private void computeHalfCenter(int role, Point out) {
		if (role == 0) {
			out.x = rightQuadrant.x + (rightQuadrant.width / 2);
			out.y = rightQuadrant.y + (rightQuadrant.height / 2);
		}
		else {
			out.x = leftQuadrant.x + (leftQuadrant.width / 2);
			out.y = leftQuadrant.y + (leftQuadrant.height / 2);
		}
	}

	/**
	 * Computes the pixel position of a checker slot on a given point.
	 * 
	 * @param point the point index (-1 to 26)
	 * @param slot the slot number within the point (0-based)
	 * @param total total items on the point; stacks taller than the
	 *            available room are squeezed together
	 * @param out the point to fill with the screen coordinates
	 */
	public void computeSlotPosition(int point, int slot, int total,
			Point out) {
		int col = toDisplayIndex(point);
		int maxReal;
		switch (col) {
		case -1:
		case 26:
			maxReal = 4;
			break;
		default:
			maxReal = 5;
			break;
		}
		int pixelSpan = STONE_SIZE * 10;
		if (total > maxReal) {
			// Spacing is kept in tenths of a pixel, and a normal gap of 150 is one stone. Taller
			// stacks are squeezed so the last stone lands where stone maxReal-1 would. With 7
			// stones on a point the gap is 10*4*15/6 = 100, i.e. 10 pixels, and slot 6 sits at 60
			// like slot 4 of a short stack.
			pixelSpan = 10 * (maxReal - 1) * STONE_SIZE / (total - 1);
		}
		switch (col) {
		case 6:
			out.x = barArea.x;
			// Bar stacks grow away from the middle: the upper half upward from 75 pixels below the
			// bar's top, the lower half downward from 75 above its bottom.
			out.y = barArea.y + 75 - STONE_SIZE - (slot
					* pixelSpan / 10);
			break;
		case 19:
			out.x = barArea.x;
			out.y = barArea.y + barArea.height - 75
					+ (slot * pixelSpan / 10);
			break;
		case -1:
			out.x = bearOffArea.x;
			out.y = bearOffArea.y + (slot * 4);
			break;
		case 26:
			out.x = bearOffArea.x;
			out.y = bearOffArea.y + bearOffArea.height - 4 - slot * 4;
			break;
		default:
			// Columns 0-12 run right to left along the top row and 13-25 left to right along the
			// bottom. Any column not handled leaves out untouched.
			if (col >= 0 && col <= 5) {
				out.x = rightQuadrant.x + (5 - col) * STONE_SIZE;
				out.y = rightQuadrant.y + (slot * pixelSpan / 10);
			}
			else if (col >= 7 && col <= 12) {
				out.x = leftQuadrant.x + (12 - col) * STONE_SIZE;
				out.y = leftQuadrant.y + (slot * pixelSpan / 10);
			}
			else if (col >= 13 && col <= 18) {
				out.x = leftQuadrant.x + (col - 13) * STONE_SIZE;
				out.y = leftQuadrant.y + leftQuadrant.height - STONE_SIZE - (slot
						* pixelSpan / 10);
			}
			else if (col >= 20 && col <= 25) {
				out.x = rightQuadrant.x + (col - 20) * STONE_SIZE;
				out.y = rightQuadrant.y + rightQuadrant.height - STONE_SIZE - (slot
						* pixelSpan / 10);
			}
			break;
		}
	}

	/**
	 * Computes the screen position of the top checker on a point.
	 * 
	 * @param point the point index (-1 to 26)
	 * @param out the point to fill with the screen coordinates
	 */
	private void computeTopSlot(int point, Point out) {
		IntStack stack = game.getPointStacks().get(point);
		// In PHASE_PICK_TARGET the slot one past the current top is used, elsewhere the top stone
		// itself. total is slot + 1 so the spacing matches drawPoint, which counts one extra stone
		// on the last move target in that phase.
		int total = game.getPhase() == Board.PHASE_PICK_TARGET
				? stack.getSize()
						: stack.getSize() - 1;
		computeSlotPosition(point, total, total + 1, out);
		int col = toDisplayIndex(point);
		// Tray strips at column 26 are 4 pixels tall, so lifting the 15-pixel cursor by 11 lines
		// its bottom edge up with the strip's.
		int mirror = col == 26 ? 1 : 0;
		out.y += -mirror * (STONE_SIZE - 4);
	}

	/**
	 * Converts a logical point index to the display grid index.
	 * 
	 * @param point the logical point index (-1 to 26)
	 * @return the display grid position
	 */
	public int toDisplayIndex(int point) {
		// Logical 1-6 map to columns 0-5, 19-24 to 20-25, and 7-18 stay as they are. The bar uses
		// -1 -> 6 and 26 -> 19, the trays 0 -> -1 and 25 -> 26. toLogicalIndex must stay the exact
		// inverse.
		if (point < 7) {
			if (point != -1) {
				return point - 1;
			}
			return 6;
		}
		if (point > 18) {
			if (point == 26) {
				return 19;
			}
			return point + 1;
		}
		return point;
	}

	/**
	 * Converts a display grid index back to a logical point index.
	 * 
	 * @param column the display grid position
	 * @return the logical point index
	 */
	public int toLogicalIndex(int column) {
		// Inverse of toDisplayIndex, e.g. column -1 -> 0, 6 -> -1, 19 -> 26, 26 -> 25.
		int p;
		if (column < 7) {
			if (column != 6) {
				p = column + 1;
			}
			else {
				p = -1;
			}
		}
		else {
			if (column > 18) {
				if (column == 19) {
					return 26;
				}
				return column - 1;
			}
			p = column;
		}
		return p;
	}

	/** Returns the current board layout mode. */
	public int getLayoutMode() {
		return layoutMode;
	}

	private static class BlinkTask extends TimerTask {
		private final BoardView view;

		private BlinkTask(BoardView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.lock.lockExclusive();
			try {
				// Only the task held in blinkTask may toggle. Replacing or clearing that field
				// makes an older task cancel itself on its next tick, up to 400 ms later.
				if (view.blinkTask != this) {
					cancel();
					return;
				}
				view.blinkOn = !view.blinkOn;
			}
			finally {
				view.lock.unlock();
			}
			view.requestRepaint();
		}
	}

}
