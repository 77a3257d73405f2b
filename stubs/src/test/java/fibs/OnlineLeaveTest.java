package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.DoubleOfferScreen;
import com.obvora.bgmon.GameController;
import com.obvora.bgmon.GameMenu;
import com.obvora.bgmon.MenuEntry;
import com.obvora.bgmon.Phone;
import com.obvora.bgmon.PlayerList;

import java.io.DataInputStream;

import org.junit.Test;

/** Online job 6: Leave, the left match marked in the list, and Invite resuming it on both sides. */
public class OnlineLeaveTest {
    private static void resumed(Phone p, PeerGame bob, int phonePips, int bobPips) throws Exception {
        DataInputStream in = bob.peer.expect(37);
        bob.board.readState(in, true);
        Phone.waitFor(() -> p.main() == p.game.boardView && p.phase() != 0 && Phone.get(p.game, "pendingTask") == null);
        assertEquals(phonePips, p.board.countPips(0));
        assertEquals(bobPips, p.board.countPips(1));
        assertEquals(bobPips, bob.board.countPips(0));
        assertEquals(phonePips, bob.board.countPips(1));
    }

    @Test
    public void leaveAndResumeFromEitherSide() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Phone p = Online.login("ann");
            Phone.seed(6);
            PeerGame bob = PeerGame.match(p, 3);
            bob.turn(p);
            Phone.waitFor(() -> p.overlay() == null && (p.phase() == 4 || p.phase() == 7) && Phone.get(p.game, "pendingTask") == null);
            int phonePips = p.board.countPips(0), bobPips = p.board.countPips(1);

            p.menu(GameMenu.leaveCommand);
            bob.peer.expect(40);
            assertEquals(PlayerList.class, p.main().getClass());
            Phone.waitFor(() -> ((PlayerList) p.main()).currentEntry() != null && ((PlayerList) p.main()).currentEntry().savedMatch);
            MenuEntry entry = ((PlayerList) p.main()).currentEntry();
            assertEquals("bob", entry.name);

            p.soft(PlayerList.INVITE_COMMAND);
            assertEquals("Resuming an|old match with|bob...", p.overlayText());
            DataInputStream in = bob.peer.expect(10);
            assertEquals("ann", in.readUTF());
            assertEquals(0, in.readByte());
            bob.peer.send(11, "ann", true);
            resumed(p, bob, phonePips, bobPips);

            // bob leaves; bob invites to resume
            bob.peer.send(40);
            p.waitOverlay("bob has left|the game.");
            p.soft(GameController.closeCommand);
            bob.peer.send(10, "ann", (byte) 0);
            p.waitOverlay("bob invites|you to resume|an old match.|Will you accept?");
            p.soft(DoubleOfferScreen.acceptCommand);
            resumed(p, bob, phonePips, bobPips);
        } finally {
            server.stop();
        }
    }
}
