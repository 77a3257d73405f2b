package com.obvora.bgmon;

import static org.junit.Assert.fail;

import com.obvora.ui.LabelItem;
import com.obvora.ui.ListView;
import com.obvora.ui.screen.Screen;
import com.obvora.ui.screen.ScreenCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Test helper: starts the game's Launcher in MicroEmulator without a window and drives it with the
 * calls that its keys and soft keys make. One phone per test JVM (surefire forks each class).
 */
public class Phone {
    public final Launcher midlet;
    public GameController game;
    public Board board;
    public final ScreenCanvas canvas;
    /** What the MIDlet asked of the host: "destroyed", "request URL". */
    public final List<String> hostCalls = new ArrayList<String>();
    private final org.microemu.MIDletContext context;

    /**
     * The arguments are the device, the system class loader, the caller's extra arguments, and the
     * MIDlet class last.
     */
    public Phone(String... extraArgs) throws Exception {
        String[] base = {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system"};
        String[] args = new String[base.length + extraArgs.length + 1];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(extraArgs, 0, args, base.length, extraArgs.length);
        args[args.length - 1] = "com.obvora.bgmon.Launcher";
        Headless.main(args);
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // A platform request and notifyDestroyed are recorded instead of reaching the host,
        // destroyMIDletContext is dropped, and every other call passes through.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, a) -> {
                if (method.getName().equals("platformRequest")) {
                    hostCalls.add("request " + a[0]);
                    // FALSE tells the MIDlet it need not exit before the request is served.
                    return Boolean.FALSE;
                }
                if (method.getName().equals("notifyDestroyed")) {
                    hostCalls.add("destroyed");
                    return null;
                }
                if (method.getName().equals("destroyMIDletContext"))
                    return null;
                return method.invoke(host, a);
            }));
        midlet = (Launcher) MIDletBridge.getCurrentMIDlet();
        // MicroEmulator's dispatcher clears its pending paint outside the lock that put() holds, so a repaint
        // from another thread can throw NullPointerException before it changed anything: such a put is repeated.
        EventDispatcher dispatcher = new EventDispatcher() {
            public void put(Event e) {
                try {
                    super.put(e);
                } catch (NullPointerException x) {
                    super.put(e);
                }
            }
        };
        // This dispatcher runs on a thread with the emulator's name and replaces the display's
        // own, so every event goes through the retrying put.
        new Thread(dispatcher, EventDispatcher.EVENT_DISPATCHER_NAME).start();
        set(Display.getDisplay(midlet), "eventDispatcher", dispatcher);
        context = MIDletBridge.getMIDletContext(midlet);
        canvas = (ScreenCanvas) get(midlet, "canvas");
        // Waits until the controller exists and its loop runs before reading its fields.
        waitFor(() -> get(midlet, "game") != null && Boolean.TRUE.equals(get(get(midlet, "game"), "running")));
        game = (GameController) get(midlet, "game");
        board = game.gameState;
    }

    /** The next start of the MIDlet: a new controller that loads what the last one saved. */
    public void restart() throws Exception {
        MIDletBridge.registerMIDletContext(context); // an ended MIDlet left the host's list
        set(midlet, "logo", javax.microedition.lcdui.Image.createImage("/img/logo.png")); // as its constructor loads it
        midlet.run();
        game = (GameController) get(midlet, "game");
        board = game.gameState;
        waitFor(() -> Boolean.TRUE.equals(get(game, "running")));
        idle();
    }

    /** Opens the menu and picks the item of the command. */
    public void menu(Command item) throws Exception {
        // PlayerList has its own menu command.
        soft(main() instanceof PlayerList ? PlayerList.MENU_COMMAND : GameController.menuCommand);
        GameMenu m = (GameMenu) overlay();
        // The loop stops after one pass over the items, so a command the menu lacks ends on
        // whatever item is selected.
        for (int i = 0; i < m.getItemCount() && ((com.obvora.ui.CommandItem) m.getItem(selected(m))).command != item; i++)
            press(DOWN);
        soft(com.obvora.ui.DialogScreen.OK_COMMAND);
    }

    public static int selected(ListView view) throws Exception {
        return ((Integer) get(view, "selected")).intValue();
    }

    /** A key on the active list screen (pressed and released). */
    public void press(int keyCode) throws Exception {
        Screen s = active();
        s.onKeyPressed(keyCode);
        s.onKeyReleased(keyCode);
        idle();
    }

    /**
     * Reads a field by name, private ones too, from the class up through its superclasses. The
     * first declaration found wins.
     */
    public static Object get(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Fixes the sequence of the phone's dice and choices for a test. */
    public static void seed(long seed) throws Exception {
        // Dice and Bot each hold a static Random, and the same seed sets both.
        for (Class<?> c : new Class<?>[] {Dice.class, Bot.class}) {
            Field f = c.getDeclaredField("random");
            f.setAccessible(true);
            ((java.util.Random) f.get(null)).setSeed(seed);
        }
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        // Unlike get, this looks only in the object's own class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Calls a private method of the controller, as the program does from its worker thread. */
    public Object call(String name, Object... args) throws Exception {
        // Takes the first method with the name and argument count, so overloads with the same
        // count are not told apart.
        for (Method m : GameController.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        throw new NoSuchMethodException(name);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the worker thread has handled what it was given and no move task runs. */
    public void idle() throws Exception {
        // Idle means: queue slot 0 empty, no pending key or task, and the worker parked.
        waitFor(() -> ((Object[]) get(game, "commandQueue"))[0] == null && get(game, "pendingKey") == null
            && get(game, "pendingTask") == null && workerWaits());
    }

    /** Whether the controller's worker thread waits for work (a key taken while it works is dropped). */
    private boolean workerWaits() {
        // A thread counts as waiting only where GameController.run sits at depth 2 under a wait
        // frame and the thread is WAITING. A run frame anywhere else means work; with no such
        // thread the result is true.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] st = e.getValue();
            for (int i = 0; i < st.length; i++)
                if (st[i].getClassName().equals(GameController.class.getName()) && st[i].getMethodName().equals("run")
                    && (i != 2 || !st[0].getMethodName().equals("wait") || e.getKey().getState() != Thread.State.WAITING))
                    return false;
        }
        return true;
    }

    /** The screen that has the keys: the top overlay or else the main screen. */
    public Screen active() throws Exception {
        return (Screen) get(canvas, "activeScreen");
    }

    /** The main screen, under the overlays. */
    public Screen main() throws Exception {
        return (Screen) get(canvas, "currentScreen");
    }

    /** The topmost screen over the main one (slot 0 stands over slot 1). */
    public Screen overlay() {
        Screen top = canvas.getScreen(ScreenCanvas.SLOT_MAIN);
        return top != null ? top : canvas.getScreen(ScreenCanvas.SLOT_OVERLAY);
    }

    /** Presses the soft key that shows the command on the active screen. */
    public void soft(Command c) throws Exception {
        // Fails unless the command is on one of the two soft keys, the only place a real key press
        // could reach it.
        Screen s = active();
        if (get(s, "leftCommand") != c && get(s, "rightCommand") != c)
            fail(c.getLabel() + " is not on the soft keys of " + s + " " + softKeys());
        if (s instanceof OptionMenu)
            waitFor(() -> get(s, "repeatTask") == null); // a box takes no key in its first moments
        ((CommandListener) get(s, "commandListener")).commandAction(c, canvas);
        idle();
    }

    public String softKeys() throws Exception {
        Screen s = active();
        Command l = (Command) get(s, "leftCommand"), r = (Command) get(s, "rightCommand");
        return (l == null ? "" : l.getLabel()) + "/" + (r == null ? "" : r.getLabel());
    }

    /** A key on the board, as BoardView hands it on. */
    public void key(int keyCode) throws Exception {
        // Also waits before the key, because a key given while the worker works would be dropped.
        idle();
        game.onValue(keyCode);
        idle();
    }

    /** The lines of a list screen's labels, joined by '|'. */
    public static String text(ListView view) throws Exception {
        StringBuffer b = new StringBuffer();
        // Only LabelItems add text; other items are skipped.
        for (int i = 0; i < view.getItemCount(); i++)
            if (view.getItem(i) instanceof LabelItem)
                b.append(b.length() == 0 ? "" : "|").append(get(view.getItem(i), "text"));
        return b.toString();
    }

    public String overlayText() throws Exception {
        return overlay() == null ? null : text((ListView) overlay());
    }

    public void waitOverlay(String text) throws Exception {
        try {
            waitFor(() -> overlay() instanceof ListView && text.equals(text((ListView) overlay())));
        } catch (AssertionError e) {
            // Puts the text actually shown into the failure.
            throw new AssertionError("expected " + text + ", shown " + overlayText() + " on " + active());
        }
    }

    /** Rolls for the player through the controller's own applyRoll, with the given dice. */
    public void roll(int die0, int die1) throws Exception {
        idle();
        // The given dice take the same path as a real roll, bypassing the random ones.
        call("applyRoll", die0, die1);
        idle();
    }

    /**
     * MIDP key codes of the number keys: 5 fire, 4 left, 6 right, 2 up, 8 down, 1 undo.
     */
    public static final int FIRE = 53, LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, UNDO = 49;

    /** Start, then the opening roll (6 for the player) until the player moves first. */
    public void open() throws Exception {
        if (phase() == 0)
            soft(GameController.startCommand);
        while (true) {
            waitFor(() -> overlay() == null && (phase() == 1 || phase() == 7));
            if (phase() == 7)
                break;
            // With a 6 the player can only tie or win the opening roll, and a tie is rolled again.
            roll(6, 1);
        }
    }

    /** Opens the match and plays until the player is to roll again, the phone having moved. */
    public void playToRoll() throws Exception {
        open();
        // Phases 7 and 8 are picking and placing; each FIRE acts at the cursor.
        while (phase() == 7 || phase() == 8)
            key(FIRE);
        waitFor(() -> phase() == 4 && board.getTurn() == 0 && get(game, "pendingTask") == null);
    }

    /** Clears the board and puts side's checkers: pairs of point index (as that side counts) and count. */
    public void place(int side, int... pointsAndCounts) throws Exception {
        GameLock l = new GameLock();
        try {
            // Only side 0 clears the board, so side 0 must be placed before side 1.
            if (side == 0)
                board.getPointStacks().clear();
            for (int i = 0; i < pointsAndCounts.length; i += 2)
                for (int n = 0; n < pointsAndCounts[i + 1]; n++)
                    board.getPointStacks().get(Board.toAbsolutePoint(pointsAndCounts[i], side)).push(side);
        } finally {
            l.close();
        }
    }

    public int phase() throws Exception {
        // Reads the phase under the same lock the controller uses for its board.
        GameLock l = new GameLock();
        try {
            return board.getPhase();
        } finally {
            l.close();
        }
    }

    /** Holds the game's lock as the program does around its board. */
    public class GameLock implements AutoCloseable {
        public GameLock() {
            // Takes the exclusive lock, which close releases; callers use it in try/finally.
            game.getLockObject().lockExclusive();
        }

        public void close() {
            game.getLockObject().unlock();
        }
    }
}
