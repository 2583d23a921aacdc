import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    @Test
    public void storyPagesThenWorldOneLevelOne()
    {
	Game.start();
	assertEquals("NEW GAME is offered first when nothing is saved", 1, Game.num("selectedOption"));
	Game.tap(53);
	for (int page = 0; page < 4; page++)
	{
	    assertEquals(7, Game.num("screenState"));
	    assertEquals(page, Game.num("selectedOption"));
	    Game.tap(53);
	}
	Game.waitFor("the level", () -> Game.num("screenState") == 3 && Game.is("player.landed"));
	assertEquals(1, Game.num("world"));
	assertEquals(1, Game.num("level"));
	// The character stands on the ground row at the start marker (tile 41, column 2 of row 6).
	assertEquals(41, ((byte[]) Game.get("tileMap"))[2 + (6 << 8)]);
	assertEquals(2 << 4, Game.num("player.px"));
	assertEquals((7 << 4) - 16, Game.num("player.py"));
	assertTrue(Game.num("player.lives") == 3);
	// On a screen 96 pixels high the first page's fourth line falls below the text: it is cut.
	Game.tap(42);
	Game.set("screenHeight", 96);
	Game.choose(1);
	Game.tap(53);
	Game.frames(2);
	assertEquals(7, Game.num("screenState"));
    }
}
