package fibs;

import com.obvora.bgmon.OptionsScreen;
import com.obvora.bgmon.Phone;
import com.obvora.bgmon.GameMenu;

/** Test helper: the game, with its account from a JAD, switched to Online. */
public class Online {
    public static Phone phone(String name) throws Exception {
        Phone p = new Phone("--rms", "memory", "--propertiesjad", name + ".jad");
        p.menu(GameMenu.optionsCommand);
        for (int i = 0; i < 3; i++)
            p.press(Phone.RIGHT); // Normal → Online
        p.soft(OptionsScreen.SAVE_COMMAND);
        return p;
    }
}
