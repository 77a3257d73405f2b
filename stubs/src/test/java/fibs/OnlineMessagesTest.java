package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.GameController;
import com.obvora.bgmon.GameMenu;
import com.obvora.bgmon.Phone;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Online job 7: a message to the selected player, and an incoming one answered by Reply. */
public class OnlineMessagesTest {
    private static void write(Phone p, String text) throws Exception {
        TextBox box = (TextBox) Phone.get(p.game, "chatBox");
        Phone.waitFor(() -> Display.getDisplay(p.midlet).getCurrent() == box);
        assertEquals("To: bob", box.getTitle());
        box.setString(text);
        p.game.commandAction(GameController.sendCommand, box);
        p.idle();
    }

    @Test
    public void sendReceiveAndReply() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Peer bob = new Peer("bob", "b");
            Phone p = Online.login("ann");
            Phone.waitFor(() -> Online.players(p).equals("bob 1500"));

            p.menu(GameMenu.messageCommand);
            write(p, "hello");
            DataInputStream in = bob.expect(101);
            assertEquals("ann", in.readUTF());
            assertEquals("hello", in.readUTF());

            bob.send(101, "ann", "hi there");
            p.waitOverlay("bob: hi there");
            assertEquals("Reply/Close", p.softKeys());
            p.soft(GameController.replyCommand);
            write(p, "yes");
            in = bob.expect(101);
            in.readUTF();
            assertEquals("yes", in.readUTF());
            assertEquals(null, p.overlay());

            bob.send(101, "ann", "bye");
            p.waitOverlay("bob: bye");
            p.soft(GameController.closeChatCommand);
            assertEquals(null, p.overlay());
        } finally {
            server.stop();
        }
    }
}
