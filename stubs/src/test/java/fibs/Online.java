package fibs;

import com.obvora.bgmon.OptionsScreen;
import com.obvora.bgmon.Phone;
import com.obvora.bgmon.GameMenu;
import com.obvora.bgmon.GameController;
import com.obvora.bgmon.PlayerList;
import com.obvora.ui.StringListItem;

/** Test helper: the game, with its account from a JAD, switched to Online. */
public class Online {
    /** The game logged in, its player list shown. */
    public static Phone login(String name) throws Exception {
        Phone p = phone(name);
        p.soft(GameController.startCommand);
        p.waitOverlay("Welcome to the stand-in game|server, " + name + ".");
        p.soft(GameController.closeCommand);
        return p;
    }

    /** The names in the player list with their ratings, as "name rating". */
    public static String players(Phone p) throws Exception {
        PlayerList list = (PlayerList) p.main();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.getItemCount(); i++)
            b.append(i == 0 ? "" : ", ").append(String.join(" ", ((StringListItem) list.getItem(i)).lines));
        return b.toString();
    }

    public static Phone phone(String name) throws Exception {
        Phone p = new Phone("--rms", "memory", "--propertiesjad", name + ".jad");
        p.menu(GameMenu.optionsCommand);
        for (int i = 0; i < 3; i++)
            p.press(Phone.RIGHT); // Normal → Online
        p.soft(OptionsScreen.SAVE_COMMAND);
        return p;
    }
}
