/*
 * Plays one match won by a backgammon and resigns a second, then checks the Statistics screen per
 * level, switching levels with left and right, and checks that Reset clears the level shown.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import com.obvora.ui.ChoiceItem;
import com.obvora.ui.StringListItem;

import org.junit.Test;

/** Job 8: Statistics per level, switched by left / right, and Reset. */
public class StatisticsTest {
    /**
     * Joins the selected level name with each later row's trimmed first line and its second line,
     * separated by '|'.
     */
    private static String rows(StatisticsScreen s) {
        StringBuffer b = new StringBuffer(((ChoiceItem) s.getItem(0)).options[((ChoiceItem) s.getItem(0)).selectedIndex]);
        for (int i = 1; i < s.getItemCount(); i++)
            b.append('|').append(((StringListItem) s.getItem(i)).lines[0].trim()).append(' ')
                .append(((StringListItem) s.getItem(i)).lines[1]);
        return b.toString();
    }

    @Test
    public void aWonAndALostMatchCountedPerLevelAndReset() throws Exception {
        Phone p = new Phone("--rms", "memory");
        // A fixed seed makes the dice that playToRoll reaches the same on every run.
        Phone.seed(2);
        p.playToRoll();
        // the last checker borne off while the phone is still on the bar: a backgammon wins the match of 3
        p.place(0, 24, 1, 25, 14);
        p.place(1, 0, 1, 20, 14);
        p.roll(2, 1);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(11, p.phase());
        p.soft(GameController.closeCommand);

        p.soft(GameController.startCommand);
        p.menu(GameMenu.resignCommand);
        ResignScreen resign = (ResignScreen) p.overlay();
        // Row 3 is "Match", so this resigns the whole match rather than a single game.
        while (Phone.selected(resign) != 3)
            p.press(Phone.DOWN);
        p.soft(ResignScreen.resignCommand);
        p.soft(GameController.closeCommand);

        p.menu(GameMenu.statisticsCommand);
        StatisticsScreen stats = (StatisticsScreen) p.overlay();
        assertEquals("Statistics", stats.getTitle());
        // One win and one loss at Normal give a rate of 1 of 2, that is 50%; the last result, a
        // loss, makes the current streak 1L.
        assertEquals("Normal|Totals |Wins 1|Losses 1|Rate 50%|Streaks |Wins 1|Losses 1|Current 1L", rows(stats));
        p.press(Phone.LEFT);
        assertEquals("Easy|Totals |Wins 0|Losses 0|Rate 0%|Streaks |Wins 0|Losses 0|Current 0", rows(stats));
        // A second left goes from Easy to Hard, so the levels wrap around.
        p.press(Phone.LEFT);
        assertEquals("Hard", rows(stats).substring(0, 4));
        // Two rights return to Normal, so Reset acts on the level just checked.
        p.press(Phone.RIGHT);
        p.press(Phone.RIGHT);
        p.soft(StatisticsScreen.resetCommand);
        assertEquals("Normal|Totals |Wins 0|Losses 0|Rate 0%|Streaks |Wins 0|Losses 0|Current 0", rows(stats));
        p.soft(StatisticsScreen.closeCommand);
        assertEquals(null, p.overlay());
    }
}
