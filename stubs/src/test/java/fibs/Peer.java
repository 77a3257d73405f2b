package fibs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: the other player, speaking the game's packets to the stand-in server. */
public class Peer implements Runnable {
    private final Socket socket;
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

    public Peer(String name, String password) throws Exception {
        socket = new Socket("127.0.0.1", StandInServer.PORT);
        new Thread(this).start();
        expect(0);
        send(1, name, password, 2, "test|peer", "1.0.0");
        expect(5);
    }

    public void run() {
        try {
            InputStream in = socket.getInputStream();
            while (true) {
                int length = in.read() | in.read() << 8;
                byte[] body = new byte[length];
                new DataInputStream(in).readFully(body);
                received.add(new Object[] {(body[0] & 0xFF) | (body[1] & 0xFF) << 8,
                    new DataInputStream(new ByteArrayInputStream(body, 2, body.length - 2))});
            }
        } catch (IOException | NegativeArraySizeException e) {
        }
    }

    public void send(int type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.write(type);
        out.write(type >> 8);
        for (Object f : fields) {
            if (f instanceof String)
                out.writeUTF((String) f);
            else if (f instanceof Integer)
                out.writeInt((Integer) f);
            else if (f instanceof Byte)
                out.writeByte((Byte) f);
            else
                out.writeBoolean((Boolean) f);
        }
        synchronized (socket) {
            socket.getOutputStream().write(new byte[] {(byte) body.size(), (byte) (body.size() >> 8)});
            body.writeTo(socket.getOutputStream());
        }
    }

    /** The next packet of the type, skipping the others that come first. */
    public DataInputStream expect(int type) throws Exception {
        while (true) {
            Object[] p = received.poll(20, TimeUnit.SECONDS);
            if (p == null)
                throw new AssertionError("no packet " + type);
            if ((Integer) p[0] == type)
                return (DataInputStream) p[1];
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
