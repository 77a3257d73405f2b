package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.GameController;
import com.obvora.bgmon.Phone;
import com.obvora.bgmon.PlayerList;

import java.io.DataInputStream;

import org.junit.Test;

/** Online job 3: inviting the selected player, and each answer the invitation can get. */
public class OnlineInviteTest {
    @Test
    public void declinedCancelledTooLongAndBusy() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Peer bob = new Peer("bob", "b");
            Peer carl = new Peer("carl", "c");
            Phone p = Online.login("ann");
            Phone.waitFor(() -> Online.players(p).equals("bob 1500, carl 1500"));

            p.soft(PlayerList.INVITE_COMMAND);
            assertEquals("Waiting for|bob|to join...", p.overlayText());
            assertEquals("/Cancel", p.softKeys());
            DataInputStream in = bob.expect(10);
            assertEquals("ann", in.readUTF());
            assertEquals(3, in.readByte());
            bob.send(11, "ann", false);
            p.waitOverlay("bob is|no longer|available.");
            p.soft(GameController.closeCommand);

            p.soft(PlayerList.INVITE_COMMAND);
            bob.expect(10);
            p.soft(GameController.cancelInviteCommand);
            assertEquals("ann", bob.expect(12).readUTF());

            p.game.getSettings().matchPoints = 11;
            p.soft(PlayerList.INVITE_COMMAND);
            p.waitOverlay("More experience|points are|required to play|a match for more|than 9 points.");
            p.soft(GameController.closeCommand);
            p.game.getSettings().matchPoints = 3;

            // bob and carl start a match: bob is busy
            bob.send(10, "carl", (byte) 1);
            carl.expect(10);
            carl.send(11, "bob", true);
            bob.expect(11);
            p.soft(PlayerList.INVITE_COMMAND);
            p.waitOverlay("bob is|no longer|available.");
        } finally {
            server.stop();
        }
    }
}
