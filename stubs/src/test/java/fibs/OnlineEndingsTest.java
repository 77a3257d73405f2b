package fibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvora.bgmon.GameController;
import com.obvora.bgmon.GameMenu;
import com.obvora.bgmon.Phone;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;

/** Online job 8: Logout, the server shutting down, and the connection lost during a match. */
public class OnlineEndingsTest {
    @Test
    public void logoutShutdownAndLostConnection() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        Peer bob = new Peer("bob", "b");
        Phone p = Online.login("ann");
        p.menu(GameMenu.logoutCommand);
        assertFalse(p.game.isConnected());
        DataInputStream in = bob.expect(20);
        assertEquals("ann", in.readUTF());
        assertEquals(true, in.readBoolean()); // logged in
        in = bob.expect(20);
        assertEquals("ann", in.readUTF());
        assertEquals(false, in.readBoolean()); // logged out

        p.soft(GameController.startCommand);
        p.waitOverlay("Welcome to the stand-in game|server, ann.");
        p.soft(GameController.closeCommand);
        server.stop();
        p.waitOverlay("The server is shutting down.");
        p.soft(GameController.dismissCommand);
        assertEquals(p.game.boardView, p.active());
        assertFalse(p.game.isConnected());

        server = new StandInServer(StandInServer.PORT).start();
        try {
            p.soft(GameController.startCommand);
            p.waitOverlay("Welcome to the stand-in game|server, ann.");
            p.soft(GameController.closeCommand);
            bob = PeerGame.match(p, 1).peer;
            // the network drops the phone's connection
            ((Socket) Phone.get(((Map<?, ?>) Phone.get(server, "online")).get("ann"), "socket")).close();
            p.waitOverlay("Connection|lost!");
            bob.expect(40);
            p.soft(GameController.dismissCommand);
            assertEquals(0, p.phase());
            assertFalse(p.game.isConnected());
        } finally {
            server.stop();
        }
    }
}
