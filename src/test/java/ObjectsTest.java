import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class ObjectsTest
{
    // Moves the character through the level so that every column scrolls into view, and names
    // the objects that spawn: the Enemy kind, "bomb" or "star" for walkers that leave one.
    static Set<String> spawned(int from, int to)
    {
	Set<String> names = new TreeSet<>();
	for (int col = from; col < to; col += 4)
	{
	    Game.set("player.px", col << 4);
	    Game.set("player.py", 96);
	    Game.frames(2);
	    for (int i = 0; i < Game.num("items.size"); i++)
	    {
		Object enemy = Game.call("items.get", i);
		if (enemy != null)
		{
		    names.add(Game.of(enemy, "kind") + (((Number) Game.of(enemy, "shotDelay")).intValue() == 99 ? "bomb" : "")
			    + ((boolean) Game.of(enemy, "dropsStar") ? "star" : ""));
		}
	    }
	}
	return names;
    }

    @Test
    public void markersSpawnObjectsAndCoinsCount()
    {
	Game.start();
	Game.play(1, 1);
	Game.press(54);
	Game.waitFor("a coin", () -> ((int[]) Game.get("player.coinDigits"))[1] == 1);
	Game.call("player.updateScore");
	assertTrue(Game.num("player.score") > 0);
	Game.set("player.coinDigits", new int[] {9, 9});
	// The life is given before the count is reset, so this waits for both.
	Game.waitFor("the hundredth coin", () -> Game.num("player.lives") == 4 && ((int[]) Game.get("player.coinDigits"))[0] < 10);
	Game.release(54);
	assertEquals(0, ((int[]) Game.get("player.coinDigits"))[0]);

	Game.set("debugMode", true);
	assertEquals("[0, 0bomb, 0star, 2, 3, 5, 6, 7, 8, 9]", spawned(2, 250).toString());
	Game.play(1, 2);
	// Level 2 lays segment 5, whose marker 57 stands at its column 14, at columns 192 to 223.
	assertTrue(spawned(196, 212).contains("0"));
    }
}
