/*
 * Runs, turns and jumps in level 1.1 with held keys. It checks that a turn raises dust, that
 * holding up longer jumps higher, and that the camera keeps the stopped character a fixed number
 * of columns from its left edge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
    /**
     * A field because the lambda below updates it, which it could not do with a local variable.
     */
    static int top;

    // Jumps from the ground with up held for the given frames and returns the highest point.
    static int jump(int frames)
    {
	top = 999;
	Game.press(50);
	Game.frames(frames);
	Game.release(50);
	Game.waitFor("the landing", () -> {
	    top = Math.min(top, (int) Game.num("player.py"));
	    // Requiring a top above 96, the standing height, makes sure the landing counted comes
	    // after leaving the ground.
	    return top < 96 && Game.is("player.landed");
	});
	return top;
    }

    @Test
    public void runTurnJumpAndTheCameraFollows()
    {
	Game.start();
	Game.play(1, 1);
	assertTrue("the level banner shows", Game.num("levelBannerTimer") > 0);
	Game.press(54);
	Game.waitFor("a run", () -> Game.num("player.px") > 5 << 4);
	Game.hold(52, "the turn", () -> Game.num("player.speedX") < 0);
	assertTrue("turning on the ground raises dust", Game.num("effects.size") > 0);
	Game.release(54);
	Game.waitFor("a stop", () -> Game.num("player.speedX") == 0);
	assertEquals(96, Game.num("player.py"));
	assertTrue("held longer jumps higher", jump(12) < jump(2));

	Game.press(54);
	Game.waitFor("the camera", () -> Game.num("cameraX") > 2);
	Game.release(54);
	Game.waitFor("a stop", () -> Game.num("player.speedX") == 0);
	Game.frames(2);
	// The camera column is the character's column less half the view width plus 2: column 20 in a
	// 16-tile view gives 20 - 8 + 2 = 14.
	assertEquals((Game.num("player.px") >> 4) - (Game.num("viewTilesWide") >> 1) + 2, Game.num("cameraX"));
    }
}
