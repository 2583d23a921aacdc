/*
 * Option 3 opens the instructions (state 5), turns sound off and loads the instructions picture
 * into tileSheet; a fire tap goes back to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class InstructionsTest
{
    @Test
    public void instructionsPictureFlipsTheSoundAndFireReturns()
    {
	Game.start();
	Game.choose(3);
	Game.tap(53);
	assertEquals(5, Game.num("screenState"));
	assertFalse(Game.is("soundEnabled"));
	assertEquals("the instructions picture (/info)", 0xf0dc78, Game.colour("tileSheet"));
	Game.tap(53);
	assertEquals(1, Game.num("screenState"));
    }
}
