import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DamageTest
{
    @Test
    public void hitsAndFallsCostALifeAndPlayResumesAtTheCheckpoint()
    {
	Game.start();
	Game.play(1, 1);
	// Segment 1 starts at column 32: its checkpoint (column 34) passes the view's left columns.
	Game.set("player.px", 36 << 4);
	Game.waitFor("the checkpoint", () -> Game.num("player.exitCol") == 34);
	// Its walker (column 44) comes at the character standing still.
	Game.waitFor("a hit", () -> Game.num("player.lives") == 2);
	Game.waitFor("the restart", () -> Game.num("player.deathDelay") == 0);
	assertEquals(34 << 4, Game.num("player.px"));
	assertTrue("the character blinks and is safe", Game.num("player.blinkTimer") > 0 && Game.is("player.safe"));
	// The gap at columns 58 and 59.
	Game.set("player.px", 56 << 4);
	Game.hold(54, "a fall", () -> Game.num("player.lives") == 1);
	Game.waitFor("the restart", () -> Game.num("player.deathDelay") == 0);
	assertEquals(34 << 4, Game.num("player.px"));
    }
}
