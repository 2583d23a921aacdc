/*
 * Unit tests of three Bullet kinds, driven by update alone and checked with hitTest against a box
 * given as x, y, width, height and a last argument: a bomb (kind 1) that bursts after its fuse, a
 * falling shot (kind 0) and a rising star (kind 2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BulletTest
{
    @Test
    public void bombBurstsIntoALargerBoxAfterItsFuse()
    {
	// The burst adds an Effect to this shared static list, so a fresh list puts that effect at
	// index 0.
	MainCanvas.effects = new ObjectList();
	Bullet bomb = new Bullet(1, (byte) 1, 100, 100, 0, 0);
	assertFalse("harmless before the burst", bomb.hitTest(100, 93, 7, 7, 1));
	// Sixteen updates are enough for the fuse to run out and the burst to finish.
	for (int i = 0; i < 16; i++)
	{
	    bomb.update(0);
	}
	assertTrue(bomb.done);
	assertEquals(23, bomb.hitWidth);
	assertEquals(4, ((Effect) MainCanvas.effects.get(0)).type);
	assertTrue(bomb.hitTest(85, 80, 8, 8, 1));
    }

    @Test
    public void shotHitsItsOwnersTargetOnOverlapOnly()
    {
	Bullet shot = new Bullet(1, (byte) 0, 100, 0, 0, 1);
	for (int i = 0; i < 12; i++)
	{
	    shot.update(0);
	}
	assertEquals("falls ever faster up to 10", 10, shot.speedY);
	// With 0 as the last argument, even a box at the shot's own position misses.
	assertFalse(shot.hitTest(shot.x, shot.y, 10, 10, 0));
	assertFalse(shot.hitTest(shot.x + 9, shot.y, 10, 10, 1));
	assertFalse(shot.done);
	// The hit also marks the shot done, so it strikes only once.
	assertTrue(shot.hitTest(shot.x + 8, shot.y + 10, 10, 10, 1));
	assertTrue(shot.done);
	shot = new Bullet(1, (byte) 0, 100, 130, 0, 8);
	shot.update(0);
	assertTrue("gone below the view", shot.done);
    }

    @Test
    public void risingStarIsHarmlessUntilItSlows()
    {
	Bullet star = new Bullet(1, (byte) 2, 100, 100, 0, 0);
	star.update(0);
	assertFalse(star.hitTest(star.x, star.y, 16, 16, 1));
	// Updates until speedY has slowed to -6 or more.
	while (star.speedY < -6)
	{
	    star.update(0);
	}
	assertTrue(star.hitTest(star.x, star.y, 16, 16, 1));
    }
}
