/*
 * Types codes on the title as star, four digits and hash: 4631 flips debug mode each time it is
 * entered, 7977 sets invincibility with a countdown of 160, 7297 moves the character to x 258, and
 * the unknown 1234 changes nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest
{
    static void enter(String code)
    {
	// Each key is released before the next one is pressed.
	for (char key : ("*" + code + "#").toCharArray())
	{
	    Game.press(key);
	    Game.release(key);
	}
    }

    @Test
    public void codesOnTheTitle()
    {
	Game.start();
	enter("4631");
	assertTrue("debug mode", Game.is("debugMode"));
	enter("4631");
	assertTrue(!Game.is("debugMode"));
	enter("7977");
	assertTrue("invincibility", Game.is("player.invincible"));
	assertEquals(160, Game.num("player.countdown"));
	enter("7297");
	assertEquals(258, Game.num("player.px"));
	enter("1234");
	assertEquals(258, Game.num("player.px"));
	assertTrue(!Game.is("debugMode"));
    }
}
