package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.GameController;
import com.obvora.bgmon.GameMenu;
import com.obvora.bgmon.Phone;
import com.obvora.bgmon.PlayerList;
import com.obvora.bgmon.ResignScreen;

import org.junit.Test;

/** Online job 5: a match played to its end between the phone and another player. */
public class OnlineMatchTest {
    /** The same position on a board that counts the phone's side as annSide. */
    private static void place(com.obvora.bgmon.Board b, int annSide, int[] ann, int[] bob) {
        b.getPointStacks().clear();
        int[][] sides = {ann, bob};
        for (int s = 0; s < 2; s++) {
            int side = s == 0 ? annSide : 1 - annSide;
            for (int i = 0; i < sides[s].length; i += 2)
                for (int n = 0; n < sides[s][i + 1]; n++)
                    b.getPointStacks().get(com.obvora.bgmon.Board.toAbsolutePoint(sides[s][i], side)).push(side);
        }
    }

    @Test
    public void rollsMovesACubeResignationsTheNextGameAndTheEnd() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Phone p = Online.login("ann");
            Phone.seed(4);
            // the opening roll, then two turns each, the moves passing both ways
            PeerGame bob = PeerGame.match(p, 3);
            for (int turn = 0; turn < 4; turn++) {
                bob.turn(p);
                Phone.waitFor(() -> p.overlay() == null && p.board.getTurn() == (bob.toMove() ? 1 : 0)
                    && (p.phase() == 4 || p.phase() == 12) && Phone.get(p.game, "pendingTask") == null);
                assertEquals(bob.board.countPips(1), p.board.countPips(0));
                assertEquals(bob.board.countPips(0), p.board.countPips(1));
            }
            if (bob.toMove()) {
                bob.ourTurn();
                Phone.waitFor(() -> p.phase() == 4 && p.board.getTurn() == 0 && Phone.get(p.game, "pendingTask") == null);
            }

            // the phone on the bar in front of bob's closed board: it has no legal move, and the turn passes
            int[] ann = {0, 1, 20, 14}, home = {19, 2, 20, 2, 21, 2, 22, 2, 23, 2, 24, 2, 10, 3};
            Object match = Phone.get(((java.util.Map<?, ?>) Phone.get(server, "online")).get("ann"), "match");
            synchronized (server) {
                place((com.obvora.bgmon.Board) Phone.get(match, "board"), 1, ann, home);
            }
            place(bob.board, 1, ann, home);
            try (Phone.GameLock l = p.new GameLock()) {
                place(p.board, 0, ann, home);
            }
            PeerGame.phoneTurn(p);
            p.waitOverlay("ann has no|legal moves.");
            bob.theirTurn();
            bob.ourTurn();
            Phone.waitFor(() -> p.phase() == 4 && p.board.getTurn() == 0 && Phone.get(p.game, "pendingTask") == null);
            assertEquals(bob.board.countPips(0), p.board.countPips(1));

            // the phone doubles, bob takes
            p.menu(GameMenu.doubleCommand);
            bob.peer.expect(33);
            bob.board.offerDouble();
            bob.board.takeDouble();
            bob.peer.send(34, true);
            Phone.waitFor(() -> p.board.getCube().getValue() == 2);
            assertEquals(1, p.board.getCube().getOwner());

            // bob offers to resign, the phone rejects; the phone offers, bob accepts
            bob.peer.send(35, (byte) 1);
            p.waitOverlay("bob offers|to resign for|2 points.");
            p.soft(GameController.rejectResignCommand);
            assertEquals(false, bob.peer.expect(36).readBoolean());
            p.menu(GameMenu.resignCommand);
            p.soft(ResignScreen.resignCommand);
            assertEquals(1, bob.peer.expect(35).readByte());
            bob.peer.send(36, true);
            p.waitOverlay("bob wins|2 points.");
            assertEquals(2, p.board.getSide(1).score);

            // the next game; bob resigns the match
            bob.opening();
            Phone.waitFor(() -> p.overlay() == null && p.phase() == 1);
            p.soft(GameController.rollCommand);
            Phone.waitFor(() -> p.overlay() == null && (p.phase() == 7 || p.phase() == 4));
            bob.peer.send(35, (byte) 4);
            p.waitOverlay("bob offers|to resign for|4 points.");
            p.soft(GameController.acceptResignCommand);
            assertEquals(true, bob.peer.expect(36).readBoolean());
            p.waitOverlay("ann has won|the match|3 : 2.");
            p.soft(GameController.closeCommand);
            assertEquals(PlayerList.class, p.main().getClass());
            assertEquals(0, p.phase());
            // both finished a match
            assertEquals(1, ((java.util.Map<?, ?>) Phone.get(server, "experience")).get("bob"));
        } finally {
            server.stop();
        }
    }
}
