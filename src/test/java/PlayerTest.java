/*
 * Unit tests of Player alone on a synthetic map with ground on row 7: landing, one-way and solid
 * tiles, ramps, walls, damage, and the score and coin counters. The map, effects list and debug
 * flag are MainCanvas statics that ground rebuilds before each test; EnemyTest reuses tile and
 * ground.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest
{
    Player player = new Player();

    static void tile(int col, int row, int code)
    {
	// Rows are 256 columns wide, so column 10 of row 7 is 10 + 1792 = 1802.
	MainCanvas.tileMap[col + (row << 8)] = (byte) code;
    }

    // A map with ground on row 7 and nothing else.
    static void ground()
    {
	// 2048 bytes hold 8 rows of 256 columns.
	MainCanvas.tileMap = new byte[2048];
	MainCanvas.effects = new ObjectList();
	// Debug mode makes takeDamage cost no life, so it is cleared here.
	MainCanvas.debugMode = false;
	for (int col = 0; col < 256; col++)
	{
	    tile(col, 7, 22);
	}
    }

    // The character standing on the ground at column 10.
    @Before
    public void standing()
    {
	ground();
	player.init();
	// Twelve updates let the character land and stop blinking after the spawn.
	player.spawn(10, 6);
	frames(12);
    }

    void frames(int n)
    {
	while (--n >= 0)
	{
	    player.update();
	}
    }

    // Jumps with up held all the way and returns the highest point.
    int jump()
    {
	int top = player.py;
	// Starts a jump at an upward speed of 13, as if up were held from the first step.
	player.vy = -13;
	player.jumpStep = 1;
	for (int i = 0; i < 40; i++)
	{
	    player.update();
	    top = Math.min(top, player.py);
	}
	return top;
    }

    @Test
    public void landsOnTheGroundRow()
    {
	assertTrue(player.landed);
	// Standing on row 7 puts the top at 7 * 16 - 16 = 96.
	assertEquals(96, player.py);
	assertEquals(0, player.vy);
	player.spawn(10, 2);
	frames(20);
	assertTrue(player.landed);
	assertEquals(96, player.py);
    }

    @Test
    public void oneWayTilesLetTheCharacterUpAndHoldItFromAbove()
    {
	tile(10, 4, 22);
	// A solid tile on row 4 (y 64 to 79) keeps the highest point below y 64.
	assertTrue("a solid tile stops the head", jump() > 64);
	assertEquals(96, player.py);
	tile(10, 4, 21);
	jump();
	assertTrue(player.landed);
	// 48 = 4 * 16 - 16, the height of a character standing on row 4.
	assertEquals("standing on the one-way tile", 48, player.py);
    }

    @Test
    public void rampsLiftTheCharacterAndWallsStopIt()
    {
	tile(10, 6, 19);
	tile(11, 6, 20);
	player.px = 11 << 4;
	frames(2);
	assertEquals("tile 20 lifts 7 plus half of x % 16", 96 - 11, player.py);
	tile(10, 6, 0);
	tile(11, 6, 0);
	tile(12, 6, 30);
	player.px = 10 << 4;
	// Moves right at speed 4 toward the wall at column 12.
	player.speedX = 4;
	frames(10);
	assertEquals(0, player.speedX);
	assertTrue(player.px < 12 << 4);
    }

    @Test
    public void aHitCostsALifeOnceUntilTheBlinkEnds()
    {
	// A spawn starts the blink, so this first hit is ignored.
	player.spawn(10, 6);
	player.takeDamage();
	assertEquals("safe while blinking", 3, player.lives);
	frames(12);
	player.takeDamage();
	assertEquals(2, player.lives);
	// A hit starts a pause of 20 updates, during which further hits are ignored.
	assertEquals(20, player.deathDelay);
	player.takeDamage();
	assertEquals("safe while hurt", 2, player.lives);
	// MainCanvas restarts the character at the checkpoint when the hurt pause ends.
	frames(20);
	player.spawn(10, 6);
	frames(12);
	MainCanvas.debugMode = true;
	player.takeDamage();
	assertEquals("debug mode loses no life", 2, player.lives);
	MainCanvas.debugMode = false;
	frames(45);
	// On the last life, a hit gives a pause of 64 and sets score from the digits, here 3 in digit
	// 1 for 3000.
	player.lives = 1;
	player.scoreDigits[1] = 3;
	player.takeDamage();
	assertEquals(0, player.lives);
	assertEquals(64, player.deathDelay);
	assertEquals(3000, player.score);
    }

    @Test
    public void scoreAndCoinsCarry()
    {
	player.addScore(0, 0, 0, 9, 8);
	// 98 + 5 carries into the hundreds, giving 103.
	player.addScore(0, 0, 0, 0, 5);
	player.updateScore();
	assertEquals(103, player.score);
	player.scoreDigits = new int[] {9, 9, 9, 9, 9};
	player.addScore(0, 0, 0, 0, 5);
	player.updateScore();
	// The carry out of five nines still counts: 99999 + 5 = 100004.
	assertEquals(100004, player.score);
	player.coinDigits = new int[] {9, 8};
	// 98 + 1 = 99 coins gives no life yet.
	player.addCoins(0, 1);
	assertEquals(3, player.lives);
	player.addCoins(0, 1);
	assertEquals("100 coins give a life", 4, player.lives);
	assertEquals(0, player.coinDigits[0] + player.coinDigits[1]);
	assertTrue(MainCanvas.effects.get(0) instanceof Effect);
    }
}
