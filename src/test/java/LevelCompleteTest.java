/*
 * Finishes levels by putting the character at column 250 and holding key 54 until the next level
 * starts back at the left. Level 1.3 leads to 1.4 and then to 2.1, and the saved point follows to
 * 2.1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelCompleteTest
{
    static void finish()
    {
	Game.set("player.px", 250 << 4);
	// Both conditions are needed, since the screen state alone is 3 both before and after the
	// change.
	Game.hold(54, "the next level", () -> Game.num("player.px") < 250 << 4 && Game.num("screenState") == 3);
    }

    @Test
    public void nextLevelThenNextWorldAndProgressIsSaved()
    {
	Game.start();
	Game.play(1, 3);
	finish();
	assertEquals(1, Game.num("world"));
	assertEquals(4, Game.num("level"));
	finish();
	assertEquals(2, Game.num("world"));
	assertEquals(1, Game.num("level"));
	assertEquals(2, Game.num("savedWorld"));
	assertEquals(1, Game.num("savedLevel"));
    }
}
