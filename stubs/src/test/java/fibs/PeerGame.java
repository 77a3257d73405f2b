package fibs;

import com.obvora.bgmon.Board;
import com.obvora.bgmon.Bot;
import com.obvora.bgmon.Phone;
import com.obvora.bgmon.Settings;
import com.obvora.bgmon.SlotStack;
import com.obvora.bgmon.Snapshot;

import java.io.DataInputStream;

/** Test helper: the other player's side of a match, kept on its own Board and played by the game's Bot. */
public class PeerGame {
    public final Peer peer;
    public final Board board = new Board();
    private final Settings settings;

    public PeerGame(Peer peer, Settings settings) {
        this.peer = peer;
        this.settings = settings;
    }

    /** The opening roll (30): the higher die moves first with both. */
    public void opening() throws Exception {
        DataInputStream in = peer.expect(30);
        int mine = in.readByte(), theirs = in.readByte();
        board.resetForNewGame();
        board.applyDieRoll(mine, 0);
        board.applyDieRoll(0, theirs);
        board.advancePhase();
    }

    public boolean toMove() {
        return board.getTurn() == 0;
    }

    /** The phone's roll (31) and, unless it has no legal move, its moves (32). */
    public void theirTurn() throws Exception {
        if (board.getPhase() == Board.PHASE_BEFORE_ROLL) {
            DataInputStream in = peer.expect(31);
            board.applyDieRoll(in.readByte(), in.readByte());
        }
        if (board.getPhase() == Board.PHASE_PICK_CHECKER) {
            DataInputStream in = peer.expect(32);
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                board.selectMoveSource(Board.toAbsolutePoint(in.readByte(), 1));
                board.selectMoveTarget(Board.toAbsolutePoint(in.readByte(), 1));
            }
        }
        endTurn();
    }

    /** Rolls (31) and plays what the Bot chooses (32). */
    public void ourTurn() throws Exception {
        if (board.getPhase() == Board.PHASE_BEFORE_ROLL) {
            peer.send(31);
            DataInputStream in = peer.expect(31);
            board.applyDieRoll(in.readByte(), in.readByte());
        }
        Object[] fields = {(byte) 0};
        if (board.getPhase() == Board.PHASE_PICK_CHECKER) {
            board.copyStateTo();
            SlotStack chosen = new Bot().chooseMove(board.getCopy(), settings);
            Snapshot s = new Snapshot(0, 0, 0, false);
            fields = new Object[1 + 2 * chosen.count()];
            fields[0] = (byte) chosen.count();
            for (int i = 0; i < chosen.count(); i++) {
                chosen.copyAt(i, s);
                fields[2 * i + 1] = (byte) Board.toPointIndex(s.fromIndex, 0);
                fields[2 * i + 2] = (byte) Board.toPointIndex(s.toIndex, 0);
                board.selectMoveSource(s.fromIndex);
                board.selectMoveTarget(s.toIndex);
            }
        }
        peer.send(32, fields);
        endTurn();
    }

    private void endTurn() {
        while (board.getPhase() == Board.PHASE_MOVE_DONE || board.getPhase() == Board.PHASE_NO_MOVE)
            board.advancePhase();
    }

    /** bob invites the phone to a match of the points, the phone accepts, and both take the opening roll. */
    public static PeerGame match(Phone p, int points) throws Exception {
        PeerGame bob = new PeerGame(new Peer("bob", "b"), p.game.getSettings());
        bob.peer.send(10, "ann", (byte) points);
        p.waitOverlay("bob invites|you to play a|" + points + " point match.|Will you accept?");
        p.soft(com.obvora.bgmon.DoubleOfferScreen.acceptCommand);
        bob.opening();
        Phone.waitFor(() -> p.phase() == 1);
        p.soft(com.obvora.bgmon.GameController.rollCommand);
        Phone.waitFor(() -> p.phase() == 3 || p.phase() == 7);
        return bob;
    }

    /** One turn, played by the side to move and followed by the other. */
    public void turn(Phone p) throws Exception {
        if (toMove()) {
            ourTurn();
        } else {
            phoneTurn(p);
            theirTurn();
        }
    }

    /** The phone's turn as a player plays it: Roll, then Move until the turn is over. */
    public static void phoneTurn(Phone p) throws Exception {
        Phone.waitFor(() -> p.overlay() == null && (p.phase() == 4 || p.phase() == 7) && p.board.getTurn() == 0);
        if (p.phase() == 4)
            p.soft(com.obvora.bgmon.GameController.rollCommand);
        Phone.waitFor(() -> p.phase() != 4);
        while (p.phase() == 7 || p.phase() == 8)
            p.key(Phone.FIRE);
    }
}
