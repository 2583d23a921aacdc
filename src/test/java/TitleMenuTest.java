/*
 * Key 50 moves up the title options and key 56 moves down, stopping at 1 and 4 when nothing is
 * saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest
{
    @Test
    public void upAndDownWalkTheOptionsAndContinueNeedsASavedPoint()
    {
	Game.start();
	assertEquals("CONTINUE is not offered with nothing saved", 1, Game.num("minOption"));
	Game.tap(50);
	assertEquals("up on NEW GAME stays there", 1, Game.num("selectedOption"));
	for (int option = 2; option <= 4; option++)
	{
	    Game.tap(56);
	    assertEquals(option, Game.num("selectedOption"));
	}
	Game.tap(56);
	assertEquals("down on QUIT stays there", 4, Game.num("selectedOption"));
	Game.tap(50);
	assertEquals(3, Game.num("selectedOption"));

	// A nonzero saved level makes the redrawn title start at option 0, CONTINUE.
	Game.set("savedLevel", 2);
	Game.call("showTitle");
	assertEquals("a saved 1.2 offers CONTINUE", 0, Game.num("selectedOption"));
    }
}
