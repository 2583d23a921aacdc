/*
 * Starts the game twice against a freshly cleared home directory. The first run turns sound off,
 * finishes level 1.1 and quits through the title menu. The second run checks that the sound flag,
 * a high-score name and the saved world and level are read back, and that CONTINUE becomes the
 * selected option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SavedDataTest
{
    static void quit()
    {
	Object midlet = MIDletBridge.getCurrentMIDlet();
	Game.call("showTitle");
	Game.choose(4);
	Game.press(53);
	// Waits until a different MIDlet is current, so the next start begins only after this one has
	// ended.
	Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void theRecordStoreKeepsScoresProgressAndSoundBetweenStarts() throws Exception
    {
	File home = new File("target/saved-data-home");
	// Removing earlier runs' data is what lets all five high scores start at the default 1000.
	new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
	System.setProperty("user.home", home.getAbsolutePath());
	Game.start("file");
	assertEquals("[1000, 1000, 1000, 1000, 1000]", Arrays.toString((int[]) Game.get("highScores")));
	// INSTRUCTIONS flips the sound flag; finishing level 1.1 saves 1.2.
	Game.choose(3);
	Game.tap(53);
	Game.tap(53);
	assertFalse(Game.is("soundEnabled"));
	Game.play(1, 1);
	// Player x is the column times 16, so this puts the character near the end of level 1.1 before
	// key 54 is held.
	Game.set("player.px", 250 << 4);
	Game.hold(54, "level 1.2", () -> Game.num("level") == 2);
	quit();

	Game.start("file");
	assertFalse(Game.is("soundEnabled"));
	assertEquals("pix", ((String[]) Game.get("highScoreNames"))[4]);
	assertEquals(1, Game.num("savedWorld"));
	assertEquals(2, Game.num("savedLevel"));
	assertEquals("CONTINUE is offered", 0, Game.num("selectedOption"));
    }
}
