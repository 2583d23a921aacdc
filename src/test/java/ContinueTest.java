/*
 * With world 3 level 2 saved, the redrawn title selects option 0, and firing it loads that saved
 * level with three lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
    @Test
    public void continueStartsAtTheSavedPoint()
    {
	Game.start();
	Game.set("savedWorld", 3);
	Game.set("savedLevel", 2);
	Game.call("showTitle");
	assertEquals(0, Game.num("selectedOption"));
	Game.tap(53);
	Game.waitFor("the level", () -> Game.num("screenState") == 3 && Game.is("player.landed"));
	assertEquals(3, Game.num("world"));
	assertEquals(2, Game.num("level"));
	assertEquals(3, Game.num("player.lives"));
    }
}
