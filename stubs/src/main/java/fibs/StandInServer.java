/*
 * A plain stand-in for the online game server ("FIBS") that the game's online mode talks to at
 * socket://online.backgammon.example:1899. The real server is not part of this project and cannot
 * be had; this one speaks the packets that GameController, SocketClient and PacketWriter send and
 * read, and keeps each match on the game's own Board (rolling with Dice.rollDie), so that it knows
 * the phase, the scores, the cube and the match length and can hand a left match back.
 * It listens on 127.0.0.1 only: point the game's host name at this machine with a hosts file.
 */
package fibs;

import com.obvora.bgmon.Board;
import com.obvora.bgmon.Dice;
import com.obvora.bgmon.IntStack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements Runnable {
    public static final int PORT = 1899;
    private static final int RATING = 1500;

    private final ServerSocket server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Integer> experience = new HashMap<String, Integer>();
    private final Map<String, Player> online = new LinkedHashMap<String, Player>();
    private final Map<String, Match> kept = new HashMap<String, Match>();
    private final List<Player> connections = new ArrayList<Player>();

    public static void main(String[] args) throws IOException {
        final StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            // let the players read the message and close (a connection that drops shows "Connection lost!")
            for (int i = 0; i < 100 && s.connected() > 0; i++)
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
        }));
        System.out.println("Stand-in game server on 127.0.0.1:" + s.server.getLocalPort());
        s.run();
    }

    public StandInServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Accepts connections in a thread of its own. */
    public StandInServer start() {
        new Thread(this, "stand-in server").start();
        return this;
    }

    public void run() {
        try {
            while (true) {
                Player p = new Player(server.accept());
                synchronized (this) {
                    connections.add(p);
                }
                p.send(0);
                new Thread(p).start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private synchronized int connected() {
        return connections.size();
    }

    /** Tells everyone connected that the server is shutting down, and takes no more connections. */
    public synchronized void stop() {
        for (Player p : connections)
            p.send(2, "The server is shutting down.");
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    private static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
    }

    private int experienceOf(String name) {
        Integer n = experience.get(name);
        return n == null ? 0 : n.intValue();
    }

    private void announce(Player to, Player about) {
        to.send(20, about.name, Boolean.TRUE, RATING, experienceOf(about.name),
            kept.containsKey(key(to.name, about.name)));
    }

    /** Back in the lobby, whose list the game cleared when the match began: everyone present again. */
    private void lobby(Player p) {
        if (p != null)
            for (Player q : online.values())
                if (q != p)
                    announce(p, q);
    }

    private synchronized void handle(Player p, int type, DataInputStream in) throws IOException {
        if (type == 1) {
            login(p, in.readUTF(), in.readUTF());
            return;
        }
        if (p.name == null)
            return;
        Match m = p.match;
        int seat = m == null ? -1 : m.seat(p);
        switch (type) {
            case 9:
                p.close();
                break;
            case 10:
                invite(p, in.readUTF(), in.readByte());
                break;
            case 11:
                answer(p, in.readUTF(), in.readBoolean());
                break;
            case 12: {
                Player q = online.get(in.readUTF());
                if (q != null && q.name.equals(p.invitee)) {
                    p.invitee = null;
                    q.send(12, p.name);
                }
                break;
            }
            case 31:
                if (m != null && m.board.getPhase() == Board.PHASE_BEFORE_ROLL && m.board.getTurn() == seat) {
                    int a = Dice.rollDie(), b = Dice.rollDie();
                    m.board.applyDieRoll(a, b);
                    m.send(0, 31, (byte) a, (byte) b);
                    m.send(1, 31, (byte) a, (byte) b);
                }
                break;
            case 32:
                if (m != null && m.board.getTurn() == seat)
                    moves(m, seat, in);
                break;
            case 33:
                if (m != null && m.board.getPhase() == Board.PHASE_BEFORE_ROLL && m.board.getTurn() == seat) {
                    m.board.offerDouble();
                    m.send(1 - seat, 33);
                }
                break;
            case 34:
                if (m != null && m.board.getPhase() == Board.PHASE_DOUBLE_OFFERED && m.board.getTurn() == seat) {
                    boolean take = in.readBoolean();
                    if (take)
                        m.board.takeDouble();
                    else
                        m.board.dropDouble();
                    m.send(1 - seat, 34, take);
                    gameOver(m);
                }
                break;
            case 35:
                if (m != null) {
                    byte level = in.readByte();
                    m.board.offerResign(level);
                    m.send(1 - seat, 35, level);
                }
                break;
            case 36:
                if (m != null) {
                    boolean accept = in.readBoolean();
                    if (accept)
                        m.board.acceptResign(m.board.getSide(seat));
                    else
                        m.board.rejectResign();
                    m.send(1 - seat, 36, accept);
                    gameOver(m);
                }
                break;
            case 40:
                leave(p);
                break;
            case 101: {
                Player q = online.get(in.readUTF());
                String text = in.readUTF();
                if (q != null)
                    q.send(101, p.name, text);
                break;
            }
            default:
                break;
        }
    }

    private void login(Player p, String name, String password) {
        String known = passwords.get(name);
        if (name.length() == 0 || password.length() == 0 || known != null && !known.equals(password)) {
            p.send(3);
            return;
        }
        if (online.containsKey(name)) {
            p.send(4, "Already logged in.");
            return;
        }
        passwords.put(name, password);
        p.name = name;
        p.send(5, Boolean.TRUE, "Welcome to the stand-in game server, " + name + ".");
        for (Player q : online.values()) {
            announce(p, q);
            announce(q, p);
        }
        online.put(name, p);
    }

    private void invite(Player p, String name, int points) {
        Player q = online.get(name);
        boolean invited = false;
        for (Player x : online.values())
            invited |= name.equals(x.invitee);
        if (q == null || q == p || q.match != null || invited || points == 0 && !kept.containsKey(key(p.name, name))) {
            p.send(12, name);
        } else if (points > 9 && experienceOf(p.name) < 5) {
            p.send(13);
        } else {
            p.invitee = name;
            p.invitePoints = points;
            q.send(10, p.name, (byte) points);
        }
    }

    private void answer(Player q, String inviter, boolean accept) {
        Player x = online.get(inviter);
        if (x == null || !q.name.equals(x.invitee))
            return;
        x.invitee = null;
        if (!accept) {
            x.send(12, q.name);
            return;
        }
        int points = x.invitePoints;
        Match m = points > 0 ? new Match(x.name, q.name, points) : kept.remove(key(x.name, q.name));
        if (m == null) {
            x.send(12, q.name);
            return;
        }
        x.match = m;
        q.match = m;
        x.send(11, q.name, Boolean.TRUE, (byte) points);
        q.send(11, x.name, Boolean.TRUE, (byte) points);
        if (points > 0) {
            opening(m);
        } else {
            m.send(0, 37, m.state(0));
            m.send(1, 37, m.state(1));
        }
    }

    /** The opening roll, rolled again until the dice differ; the higher die moves first with both. */
    private void opening(Match m) {
        int a, b;
        do {
            a = Dice.rollDie();
            b = Dice.rollDie();
        } while (a == b);
        m.board.resetForNewGame();
        m.board.applyDieRoll(a, 0);
        m.board.applyDieRoll(0, b);
        m.board.advancePhase();
        m.send(0, 30, (byte) a, (byte) b);
        m.send(1, 30, (byte) b, (byte) a);
    }

    /** The moves of a finished turn, as point indices seen by the mover. */
    private void moves(Match m, int seat, DataInputStream in) throws IOException {
        int n = in.readByte();
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        copy.write(n);
        for (int i = 0; i < n; i++) {
            byte from = in.readByte(), to = in.readByte();
            copy.write(from);
            copy.write(to);
            m.board.selectMoveSource(Board.toAbsolutePoint(from, seat));
            m.board.selectMoveTarget(Board.toAbsolutePoint(to, seat));
        }
        while (m.board.getPhase() == Board.PHASE_MOVE_DONE || m.board.getPhase() == Board.PHASE_NO_MOVE)
            m.board.advancePhase();
        if (n > 0)
            m.send(1 - seat, 32, copy.toByteArray());
        gameOver(m);
    }

    /** A game that ended goes on with the next opening roll; a match that ended counts for both. */
    private void gameOver(Match m) {
        int phase = m.board.getPhase();
        if (phase == Board.PHASE_GAME_OVER) {
            opening(m);
        } else if (phase == Board.PHASE_MATCH_OVER) {
            for (int seat = 0; seat < 2; seat++) {
                experience.put(m.names[seat], experienceOf(m.names[seat]) + 1);
                Player p = m.player(seat);
                if (p != null)
                    p.match = null;
                lobby(p);
            }
        }
    }

    /** The player leaves its match: the opponent is told, and the match is kept for the two. */
    private void leave(Player p) {
        Match m = p.match;
        if (m == null)
            return;
        int seat = m.seat(p);
        Player o = m.player(1 - seat);
        p.match = null;
        kept.put(key(m.names[0], m.names[1]), m);
        lobby(p);
        if (o != null) {
            o.match = null;
            o.send(40);
            lobby(o);
            o.send(20, p.name, Boolean.TRUE, 0, 0, Boolean.TRUE);
            p.send(20, o.name, Boolean.TRUE, 0, 0, Boolean.TRUE);
        }
    }

    private synchronized void dropped(Player p) {
        connections.remove(p);
        if (p.name == null || online.get(p.name) != p)
            return;
        leave(p);
        online.remove(p.name);
        for (Player q : online.values()) {
            if (p.name.equals(q.invitee))
                q.invitee = null;
            q.send(20, p.name, Boolean.FALSE);
        }
    }

    private class Match {
        final String[] names;
        final Board board = new Board();

        Match(String first, String second, int points) {
            names = new String[] {first, second};
            board.getSide(0).name = first;
            board.getSide(1).name = second;
            board.setMatchLength(points);
        }

        int seat(Player p) {
            return names[0].equals(p.name) ? 0 : 1;
        }

        Player player(int seat) {
            Player p = online.get(names[seat]);
            return p != null && p.match == this ? p : null;
        }

        void send(int seat, int type, Object... fields) {
            Player p = player(seat);
            if (p != null)
                p.send(type, fields);
        }

        /** The match as the player of the seat sees it (packet 37); a pending double is offered again. */
        byte[] state(int seat) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                boolean doubled = board.getPhase() == Board.PHASE_DOUBLE_OFFERED;
                out.writeInt(doubled ? Board.PHASE_BEFORE_ROLL : board.getPhase());
                out.writeInt(board.getSide(seat).score);
                out.writeInt(board.getSide(1 - seat).score);
                int turn = doubled ? 1 - board.getTurn() : board.getTurn();
                out.writeInt(turn == seat ? 0 : 1);
                for (int point = -1; point <= 26; point++) {
                    IntStack stack = board.getPointStacks().get(seat == 0 ? point : 25 - point);
                    out.writeInt(stack.getSize());
                    for (int i = 0; i < stack.getSize(); i++)
                        out.writeBoolean(stack.get(i) == seat);
                }
                out.writeInt(board.getDice().getDie(0));
                out.writeInt(board.getDice().getDie(1));
                int owner = board.getCube().getOwner();
                out.writeInt(owner < 0 ? -1 : owner == seat ? 0 : 1);
                out.writeInt(board.getCube().getValue());
                out.writeInt(board.getMatchLength());
                out.writeInt(board.getDieValue());
                out.writeBoolean(doubled);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }

    private class Player implements Runnable {
        final Socket socket;
        String name;
        Match match;
        String invitee;
        int invitePoints;

        Player(Socket socket) {
            this.socket = socket;
        }

        /** Frames a packet: 2 bytes little-endian length, 2 bytes little-endian type, the fields. */
        synchronized void send(int type, Object... fields) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(body);
                out.write(type & 0xFF);
                out.write(type >> 8 & 0xFF);
                for (Object f : fields) {
                    if (f instanceof String)
                        out.writeUTF((String) f);
                    else if (f instanceof Integer)
                        out.writeInt(((Integer) f).intValue());
                    else if (f instanceof Byte)
                        out.writeByte(((Byte) f).byteValue());
                    else if (f instanceof Boolean)
                        out.writeBoolean(((Boolean) f).booleanValue());
                    else
                        out.write((byte[]) f);
                }
                OutputStream os = socket.getOutputStream();
                os.write(body.size() & 0xFF);
                os.write(body.size() >> 8 & 0xFF);
                body.writeTo(os);
                os.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    byte[] body = new byte[read(in) | read(in) << 8];
                    for (int off = 0; off < body.length; off++)
                        body[off] = (byte) read(in);
                    if (body.length < 2)
                        continue;
                    handle(this, (body[0] & 0xFF) | (body[1] & 0xFF) << 8,
                        new DataInputStream(new ByteArrayInputStream(body, 2, body.length - 2)));
                }
            } catch (IOException e) {
                // closed
            } finally {
                close();
                dropped(this);
            }
        }

        private int read(InputStream in) throws IOException {
            int b = in.read();
            if (b < 0)
                throw new IOException("closed");
            return b;
        }
    }
}
