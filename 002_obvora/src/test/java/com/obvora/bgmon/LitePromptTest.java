/*
 * Starts the Launcher MIDlet through MicroEmulator's headless entry point and replaces the
 * emulator in MIDletBridge with a proxy. The proxy records platform requests and destroy calls and
 * passes every other call on. The test then waits for the prompt on layer 1 after the splash and
 * checks its title, text and commands. It also checks what Exit and Download ask of the host.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvora.menu.Menu;
import com.obvora.menu.TextItem;
import com.obvora.ui.menu.screen.ScreenCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** Job 12: the LITE prompt, started as MicroEmulator starts the MIDlet. */
public class LitePromptTest {
    /**
     * Holds the host calls in the order the proxy received them.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Reads a private field declared on type itself, so the class that declares the field must be
     * named, not a subclass.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void logoThenPromptWhoseDownloadOpensTheVendorAndExitEnds() throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--appclassloader", "system", "--rms", "memory", "com.obvora.bgmon.Launcher"});
        // The real emulator is kept so that the proxy can forward every call it does not record.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // record what the MIDlet asks of the host instead of letting it end this JVM
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("platformRequest")) {
                    calls.add("request " + args[0]);
                    // The request is recorded but not carried out, and the MIDlet is told it was
                    // not handled.
                    return Boolean.FALSE;
                }
                if (name.equals("notifyDestroyed") || name.equals("destroyMIDletContext")) {
                    calls.add(name);
                    return null;
                }
                // Any other call goes to the real emulator unchanged.
                return method.invoke(host, args);
            }));
        Launcher midlet = (Launcher) MIDletBridge.getCurrentMIDlet();
        ScreenCanvas canvas = (ScreenCanvas) field(midlet, Launcher.class, "screen");

        assertTrue(field(canvas, ScreenCanvas.class, "current") instanceof SplashScreen);
        // While the splash is showing, nothing is on layer 1 yet.
        assertNull(canvas.getLayer(1));

        // Polls every 50 ms for up to 10 seconds for the prompt; if it never comes, the cast below
        // gets null and the next checks fail.
        long end = System.currentTimeMillis() + 10000;
        while (canvas.getLayer(1) == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        DelayedAlert alert = (DelayedAlert) canvas.getLayer(1);
        assertEquals("Backgammon", field(field(alert, Menu.class, "title"), com.obvora.menu.SeparatorItem.class, "text"));
        StringBuffer text = new StringBuffer();
        // The item texts are joined with single spaces, and the result must equal the whole prompt
        // text.
        for (int i = 0; i < alert.size(); i++)
            text.append(i > 0 ? " " : "").append(field(alert.get(i), TextItem.class, "text"));
        assertTrue(alert.size() > 1);
        assertEquals(Launcher.promptText, text.toString());
        // Download is the back command and Exit the primary one.
        assertEquals(Launcher.downloadCommand, field(alert, com.obvora.ui.menu.screen.Screen.class, "backCommand"));
        assertEquals(Launcher.exitCommand, field(alert, com.obvora.ui.menu.screen.Screen.class, "primaryCommand"));

        // The context is fetched before Exit, so it can be registered again for the second command
        // on the same alert.
        org.microemu.MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        alert.commandAction(Launcher.exitCommand, canvas);
        assertEquals("[notifyDestroyed, destroyMIDletContext]", calls.toString());

        calls.clear();
        MIDletBridge.registerMIDletContext(context); // the same prompt, once more for Download
        // Download first asks the host to open the vendor page, then ends with the same two calls
        // as Exit.
        alert.commandAction(Launcher.downloadCommand, canvas);
        assertEquals("[request http://www.vendor.example/wap/, notifyDestroyed, destroyMIDletContext]",
            calls.toString());
    }
}
