package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.Phone;
import com.obvora.bgmon.PlayerList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Issue 8: the list stays drawn and usable when its last other player leaves. */
public class OnlineLastPlayerLeavesTest {
    @Test
    public void lastOtherPlayerLeaves() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Peer bob = new Peer("bob", "b");
            Phone p = Online.login("ann");
            PlayerList list = (PlayerList) p.main();
            Graphics g = Image.createImage(p.canvas.getWidth(), p.canvas.getHeight()).getGraphics();
            assertEquals("bob 1500", Online.players(p));
            bob.close();
            Phone.waitFor(() -> list.getItemCount() == 0);
            list.paintContent(g);
            assertEquals("Invite/Menu", p.softKeys());

            Peer carl = new Peer("carl", "c");
            Phone.waitFor(() -> Online.players(p).equals("carl 1500"));
            list.paintContent(g);
            p.soft(PlayerList.INVITE_COMMAND);
            assertEquals("ann", carl.expect(10).readUTF());
            carl.close();
        } finally {
            server.stop();
        }
    }
}
