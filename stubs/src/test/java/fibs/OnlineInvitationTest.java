package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.DoubleOfferScreen;
import com.obvora.bgmon.Phone;

import java.io.DataInputStream;

import org.junit.Test;

/** Online job 4: an invitation arrives; Decline sends the other back, Accept starts the match on both. */
public class OnlineInvitationTest {
    @Test
    public void declineThenAccept() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Peer bob = new Peer("bob", "b");
            Phone p = Online.login("ann");

            bob.send(10, "ann", (byte) 5);
            p.waitOverlay("bob invites|you to play a|5 point match.|Will you accept?");
            assertEquals("FIBS", p.overlay().getTitle());
            assertEquals("Accept/Decline", p.softKeys());
            p.soft(DoubleOfferScreen.declineCommand);
            assertEquals("ann", bob.expect(12).readUTF());
            assertEquals(null, p.overlay());

            bob.send(10, "ann", (byte) 5);
            p.waitOverlay("bob invites|you to play a|5 point match.|Will you accept?");
            p.soft(DoubleOfferScreen.acceptCommand);
            DataInputStream in = bob.expect(11);
            assertEquals("ann", in.readUTF());
            assertEquals(true, in.readBoolean());
            assertEquals(5, in.readByte());
            bob.expect(30);
            Phone.waitFor(() -> p.main() == p.game.boardView && p.phase() == 1);
            assertEquals("bob", p.board.getSide(1).name);
            assertEquals(2, p.board.getSide(1).kind);
            assertEquals(5, p.board.getMatchLength());
            assertEquals("Roll/Menu", p.softKeys());
        } finally {
            server.stop();
        }
    }
}
