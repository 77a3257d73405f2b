package fibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvora.bgmon.GameController;
import com.obvora.bgmon.GameMenu;
import com.obvora.bgmon.OptionsScreen;
import com.obvora.bgmon.PlayerList;
import com.obvora.bgmon.Phone;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Online job 1: logging in, and each way it can fail. */
public class OnlineLoginTest {
    @Test
    public void noServerACancelledConnectionAnotherLoginTheListAndAWrongPassword() throws Exception {
        Phone p = Online.phone("ann");

        p.soft(GameController.startCommand);
        p.waitOverlay("Connection|failed!");
        p.soft(GameController.dismissCommand);
        assertEquals(false, p.game.isConnected());

        // a server that says hello and then nothing: Cancel while verifying
        ServerSocket silent = new ServerSocket();
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.PORT));
        p.soft(GameController.startCommand);
        Socket s = silent.accept();
        OutputStream out = s.getOutputStream();
        out.write(new byte[] {2, 0, 0, 0});
        p.waitOverlay("Verifying|username and|password...");
        p.soft(GameController.cancelConnectCommand);
        assertNull(p.overlay());
        assertEquals(false, p.game.isConnected());
        s.close();
        silent.close();

        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Peer other = new Peer("ann", "ann-pw");
            p.soft(GameController.startCommand);
            p.waitOverlay("Already logged in.");
            p.soft(GameController.dismissCommand);
            other.close();
            Phone.waitFor(() -> !((java.util.Map<?, ?>) Phone.get(server, "online")).containsKey("ann"));

            p.soft(GameController.startCommand);
            p.waitOverlay("Welcome to the stand-in game|server, ann.");
            assertEquals(PlayerList.class, p.main().getClass());
            assertEquals("FIBS", p.main().getTitle());
            p.soft(GameController.closeCommand);
            assertEquals("Invite/Menu", p.softKeys());
            p.menu(GameMenu.logoutCommand);
            assertEquals(p.game.boardView, p.active());
            assertEquals(false, p.game.isConnected());

            // a wrong password: Close opens Options, Register asks the phone to open the sign-up page
            p.game.getSettings().password = "wrong";
            p.soft(GameController.startCommand);
            Phone.waitFor(() -> p.overlayText() != null && p.overlayText().startsWith("Username or password"));
            assertEquals("Close/Register", p.softKeys());
            p.soft(GameController.closeDialogCommand);
            assertEquals("Options", p.overlay().getTitle());
            p.soft(OptionsScreen.CANCEL_COMMAND);
            p.soft(GameController.startCommand);
            Phone.waitFor(() -> p.overlayText() != null && p.overlayText().startsWith("Username or password"));
            p.soft(GameController.registerCommand);
            assertEquals("[request http://wap.backgammon.example/fibsreg/, destroyed]", p.hostCalls.toString());
        } finally {
            server.stop();
        }
    }
}
