/*
 * Walks the character of level 1.1 from column 24 to the door and holds key 56 until it stands in
 * the bonus strip at column 128. It then walks to the strip's exit sign and holds 56 again to come
 * back to the door's column, where the door tile is now cleared and coins from the strip are
 * counted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusRoomTest
{
    @Test
    public void doorLeadsToTheBonusStripAndBack()
    {
	Game.start();
	Game.play(1, 1);
	// The door (tile 72) stands at column 26 of row 6; walk up to it and press down.
	Game.set("player.px", 24 << 4);
	Game.hold(56, "the bonus strip", () -> Game.num("player.px") >> 4 == 128);
	byte[] map = (byte[]) Game.get("tileMap");
	// Each row holds 256 columns, so column 134 of row 6 is index 134 + 1536 = 1670.
	assertEquals("the exit sign of strip 0", 71, map[134 + (6 << 8)]);
	Game.hold(54, "the exit sign", () -> Game.is("player.atExitSign"));
	Game.hold(56, "the way back", () -> Game.num("player.px") >> 4 < 128);
	assertEquals(26 << 4, Game.num("player.px"));
	assertEquals("the door is gone", 0, ((byte[]) Game.get("tileMap"))[26 + (6 << 8)]);
	assertTrue("the coins of the strip were taken", ((int[]) Game.get("player.coinDigits"))[1] > 0);
    }
}
