/*
 * Choosing option 4 and pressing fire makes the host drop the MIDlet, and the game's running flag
 * ends false.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest
{
    @Test
    public void quitShutsDownAndTellsTheHost()
    {
	Game.start();
	Object midlet = MIDletBridge.getCurrentMIDlet();
	Game.choose(4);
	Game.press(53);
	Game.waitFor("the host to drop the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	assertFalse(Game.is("running"));
    }
}
