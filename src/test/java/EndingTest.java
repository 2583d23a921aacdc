/*
 * Finishes world 4 level 4 from column 250 by holding key 54, which opens the ending (state 8).
 * Each of its four pages moves on with a fire tap, and the last one returns to the title with
 * CONTINUE no longer offered.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest
{
    @Test
    public void lastLevelShowsTheEndingPagesThenTheTitle()
    {
	Game.start();
	Game.play(4, 4);
	Game.set("player.px", 250 << 4);
	Game.hold(54, "the ending", () -> Game.num("screenState") == 8);
	assertEquals("the ending sprite (/dkid)", 0x7828a0, Game.colour("kidSprite"));
	for (int page = 0; page < 4; page++)
	{
	    assertEquals(page, Game.num("selectedOption"));
	    Game.tap(53);
	}
	assertEquals(1, Game.num("screenState"));
	assertEquals("a finished game leaves nothing to continue", 1, Game.num("minOption"));
    }
}
