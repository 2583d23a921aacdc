/*
 * Lets the idle title run out into the demo, which loads a level, moves the character and goes
 * back to the title. A second run, with the skirmish flag left set, still plays level 1.1 and
 * clears the flag. The key that cuts this demo short must not also pick a title option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest
{
    @Test
    public void idleTitlePlaysTheDemoThenReturns()
    {
	Game.start();
	// Puts the title's idle timer near its end so the demo starts without the full wait.
	Game.set("stateTimer", 1);
	Game.waitFor("the demo", () -> Game.is("demoMode") && Game.num("screenState") == 3 && Game.is("player.landed"));
	long start = Game.num("player.px");
	Game.waitFor("the demo to move the character", () -> Game.num("player.px") > start + 32);
	Game.waitFor("the title", () -> Game.num("screenState") == 1);
	assertTrue(!Game.is("demoMode"));

	// A skirmish game leaves its flag set; the demo still plays level 1.1 (its one-way ledge).
	Game.set("skirmish", true);
	Game.set("stateTimer", 1);
	Game.waitFor("the demo", () -> Game.is("demoMode") && Game.num("screenState") == 3);
	// Column 12 of row 4 is index 12 + 1024 = 1036, where level 1.1 has tile 21.
	assertEquals(21, ((byte[]) Game.get("tileMap"))[12 + (4 << 8)]);
	assertTrue(!Game.is("skirmish"));
	Game.press(53);
	Game.waitFor("the title", () -> Game.num("screenState") == 1);
	// The key stays held through the return and a few frames of the title before it is released.
	Game.frames(3);
	Game.release(53);
	Game.frames(2);
	assertEquals("the key that ends the demo takes no menu option", 1, Game.num("screenState"));
    }
}
