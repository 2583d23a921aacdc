/*
 * Loses the last life in a gap with a score of 2000, which ranks first and opens the high-score
 * entry (state 4). There stateTimer acts as the cursor: holding keys 52 or 54 moves it to DELETE,
 * B or ENTER, and a fire tap uses that choice. ENTER returns to the title and saves the table,
 * which reloads with the score and the name in lower case.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest
{
    static String name()
    {
	return ((String[]) Game.get("highScoreNames"))[0];
    }

    @Test
    public void aRankingScoreTakesANameForTheTable()
    {
	Game.start();
	Game.play(1, 1);
	Game.set("player.lives", (byte) 1);
	Game.set("player.scoreDigits", new int[] {0, 2, 0, 0, 0});
	Game.set("player.px", 56 << 4);
	Game.hold(54, "the high-score entry", () -> Game.num("screenState") == 4);
	assertEquals(0, Game.num("highScoreRank"));
	Game.hold(52, "DELETE", () -> Game.num("stateTimer") == 27);
	Game.tap(53);
	// DELETE with no letters entered leaves the name empty.
	assertEquals("DELETE on an empty name does nothing", "", name());
	Game.hold(54, "B", () -> Game.num("stateTimer") == 30);
	Game.tap(53);
	Game.tap(53);
	assertEquals("BB", name());
	Game.hold(52, "DELETE", () -> Game.num("stateTimer") == 27);
	Game.tap(53);
	assertEquals("B", name());
	Game.hold(54, "ENTER", () -> Game.num("stateTimer") == 28);
	Game.tap(53);
	assertEquals(1, Game.num("screenState"));
	long score = Game.num("player.score");
	assertTrue(score >= 2000);
	// Reloading the table from the store shows that the save took place.
	Game.call("loadHighScores");
	assertEquals("the table was saved", score, ((int[]) Game.get("highScores"))[0]);
	assertEquals("b", name());
    }
}
