package fibs;

import static org.junit.Assert.assertEquals;

import com.obvora.bgmon.Phone;

import org.junit.Test;

/** Online job 2: the player list follows the players as they log in and out. */
public class OnlinePlayerListTest {
    @Test
    public void playersComeAndGo() throws Exception {
        StandInServer server = new StandInServer(StandInServer.PORT).start();
        try {
            Peer carl = new Peer("carl", "c");
            Phone p = Online.login("ann");
            assertEquals("carl 1500", Online.players(p));
            Peer bob = new Peer("bob", "b");
            Phone.waitFor(() -> Online.players(p).equals("bob 1500, carl 1500"));
            bob.close();
            Phone.waitFor(() -> Online.players(p).equals("carl 1500"));
            carl.close();
        } finally {
            server.stop();
        }
    }
}
