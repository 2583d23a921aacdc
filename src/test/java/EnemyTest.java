/*
 * Unit tests of Enemy kinds on the bare ground map of PlayerTest, each meeting a real Player
 * through updateAgainstPlayer: walkers turning, stomps and hurts, a platform route, a falling
 * platform and a coin. The MainCanvas statics are shared state, so they are rebuilt before every
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest
{
    /**
     * JUnit makes a new instance for each test, so each test gets its own Player.
     */
    Player player = new Player();

    static void tile(int col, int row, int code)
    {
	PlayerTest.tile(col, row, code);
    }

    // Ground on row 7, the character standing far off at column 100, no longer blinking.
    @Before
    public void level()
    {
	PlayerTest.ground();
	// Stomps leave bombs and stars here; a fresh list puts them at index 0 and 1.
	MainCanvas.bullets = new ObjectList();
	MainCanvas.player = player;
	MainCanvas.cameraX = 0;
	player.init();
	player.spawn(100, 6);
	for (int i = 0; i < 12; i++)
	{
	    player.update();
	}
    }

    static void run(Enemy enemy, Player player, int frames)
    {
	// Runs exactly frames updates; zero or less runs none.
	while (--frames >= 0)
	{
	    enemy.updateAgainstPlayer(player);
	}
    }

    @Test
    public void walkersTurnAtWallsGapsAndMarkers()
    {
	Enemy walker = new Enemy(10, 6, (byte) 0, 0, 0, false);
	// A wall three columns left of the walker, which it meets while walking left.
	tile(7, 6, 30);
	run(walker, player, 20);
	assertTrue("turned at the wall", walker.speedX > 0 && walker.px >= 8 << 4);
	// Removing ground at column 14 leaves a gap on its way right.
	tile(14, 7, 0);
	run(walker, player, 30);
	assertTrue("turned at the gap", walker.speedX < 0 && walker.px <= 13 << 4);
	tile(7, 6, 44);
	run(walker, player, 30);
	assertTrue("turned at marker 44", walker.speedX > 0 && walker.px >= 8 << 4);
	tile(12, 6, 42);
	run(walker, player, 30);
	assertTrue("turned at marker 42", walker.speedX < 0 && walker.px <= 11 << 4);
    }

    @Test
    public void aFallingCharacterStompsOtherContactHurts()
    {
	// Put on the character's column, with vy 2 making the character fall onto it.
	Enemy bomber = new Enemy(100, 6, (byte) 1, 0, 0, false);
	player.vy = 2;
	assertTrue(bomber.updateAgainstPlayer(player));
	assertTrue("stomped", bomber.done);
	// The stomp bounces the character up at -6 and adds one to score digit 2.
	assertEquals(-6, player.vy);
	assertEquals(1, player.scoreDigits[2]);
	assertEquals("the bomb it leaves", 1, ((Bullet) MainCanvas.bullets.get(0)).kind);
	Enemy star = new Enemy(100, 6, (byte) 0, 0, 0, true);
	player.vy = 2;
	star.updateAgainstPlayer(player);
	assertEquals("the star it leaves", 2, ((Bullet) MainCanvas.bullets.get(1)).kind);
	// Kind 7 hurts even a falling character, so lives drop from 3 to 2.
	Enemy spike = new Enemy(100, 6, (byte) 7, 0, 0, false);
	player.vy = 2;
	spike.updateAgainstPlayer(player);
	assertFalse("a spike is not stomped", spike.done);
	assertEquals(2, player.lives);
	// Clears the hurt state so the next contact counts, this time with invincibility on.
	player.deathDelay = 0;
	player.safe = false;
	player.invincible = true;
	spike.updateAgainstPlayer(player);
	assertTrue("an invincible character destroys it", spike.done);
	assertEquals(2, player.lives);
    }

    @Test
    public void platformCarriesTheCharacterAlongItsRoute()
    {
	// Markers at columns 19 and 23 of row 4 bound the platform's route.
	tile(19, 4, 44);
	tile(23, 4, 42);
	Enemy platform = new Enemy(20, 4, (byte) 3, 0, 0, false);
	int left = 999, right = 0;
	for (int i = 0; i < 200; i++)
	{
	    platform.updateAgainstPlayer(player);
	    left = Math.min(left, platform.px);
	    right = Math.max(right, platform.px);
	}
	// Adding 8 before the shift rounds x to the nearest column: x 300 gives 308 >> 4 = 19.
	assertEquals("from marker 44", 19, left + 8 >> 4);
	assertEquals("to marker 42", 23, right + 8 >> 4);
	// Puts the character 14 pixels above the platform, falling at 1.
	player.px = platform.px;
	player.py = platform.py - 14;
	player.vy = 1;
	int x = player.px;
	platform.updateAgainstPlayer(player);
	assertEquals(platform.py - 16, player.py);
	assertTrue(player.onPlatform && player.landed);
	// While standing on it, the character is carried by the platform's speedX each update.
	assertEquals(x + platform.speedX, player.px);
    }

    @Test
    public void fallingPlatformDropsOnlyOnceStoodOn()
    {
	Enemy platform = new Enemy(100, 4, (byte) 5, 0, 0, false);
	run(platform, player, 10);
	// Row 4 is y 64; with nobody on it the platform stays there.
	assertEquals(64, platform.py);
	// 48 = 64 - 16 puts the character standing on the platform.
	player.py = 48;
	run(platform, player, 10);
	assertTrue(platform.py > 64);
	assertEquals(platform.py - 16, player.py);
	run(platform, player, 30);
	assertTrue("dropped below the map", platform.done);
    }

    @Test
    public void coinIsPickedUp()
    {
	tile(100, 6, 13);
	Enemy coin = new Enemy(100, 6, (byte) 6, 0, 0, false);
	// A pickup returns false, unlike the stomp above.
	assertFalse(coin.updateAgainstPlayer(player));
	assertTrue(coin.done);
	assertEquals(1, player.coinDigits[1]);
	// The coin adds 2 and 5 to score digits 3 and 4.
	assertEquals(2, player.scoreDigits[3]);
	assertEquals(5, player.scoreDigits[4]);
	assertEquals(0, MainCanvas.tileMap[100 + (6 << 8)]);
    }
}
