/*
 * Option 2 starts skirmish mode. The test checks the random world, level and segment order, and
 * that running out of a level loads another one. It then forces a game over and checks that the
 * top high score stays at 1000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkirmishTest
{
    @Test
    public void randomLevelsOneAfterAnotherAndNoHighScoreEntry()
    {
	Game.start();
	Game.choose(2);
	Game.tap(53);
	Game.waitFor("a skirmish level", () -> Game.num("screenState") == 3 && Game.is("player.landed"));
	assertTrue(Game.is("skirmish"));
	assertTrue(Game.num("world") >= 1 && Game.num("world") <= 4);
	assertTrue(Game.num("level") >= 1 && Game.num("level") <= 2);
	byte[] order = (byte[]) Game.get("levelOrder");
	for (int i = 0; i < 8; i++)
	{
	    assertTrue("segments 0 to 6 at random", order[i] >= 0 && order[i] < 7);
	}
	// Past column 252 the character runs out of the level by itself, whatever segment lies there.
	Game.set("player.px", 253 << 4);
	// A player x back below column 250 shows that a new level has loaded.
	Game.waitFor("another skirmish level", () -> Game.num("player.px") < 250 << 4 && Game.num("screenState") == 3);
	assertTrue(Game.is("skirmish"));

	Game.set("player.lives", (byte) 1);
	Game.set("player.scoreDigits", new int[] {9, 0, 0, 0, 0});
	// The lost life only counts once the blink has ended.
	Game.waitFor("the blink to end", () -> !Game.is("player.safe"));
	Game.set("player.py", 120);
	Game.waitFor("game over", () -> Game.num("player.lives") == 0);
	Game.waitFor("the title", () -> Game.num("screenState") != 3);
	assertEquals(1, Game.num("screenState"));
	// The top score is still the default even with score digits set, so skirmish never enters a
	// high score.
	assertEquals(1000, ((int[]) Game.get("highScores"))[0]);
    }
}
