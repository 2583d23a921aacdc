/*
 * Pauses a running level three ways: a tap on the star key (42), a tap on key -6, and the host's
 * pauseApp followed by startApp. Each must end on the title offering UNPAUSE, whose fire tap
 * resumes the same level at the same x with three lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest
{
    /**
     * Set by the test and read by the helper, so it is a field.
     */
    long px;

    void pausedThenUnpaused(Runnable pause)
    {
	pause.run();
	Game.waitFor("the title", () -> Game.num("screenState") == 1);
	assertEquals("UNPAUSE is offered", 0, Game.num("selectedOption"));
	Game.tap(53);
	assertEquals(3, Game.num("screenState"));
	assertEquals("the same game", px, Game.num("player.px"));
	assertEquals(3, Game.num("player.lives"));
    }

    @Test
    public void starSoftKeyAndTheHostPauseTheGame() throws Exception
    {
	Game.start();
	Game.play(1, 2);
	Game.hold(54, "a run", () -> Game.num("player.px") > 6 << 4);
	// Waits for the character to stop so px cannot change between recording it and resuming.
	Game.waitFor("a stop", () -> Game.num("player.speedX") == 0);
	px = Game.num("player.px");
	pausedThenUnpaused(() -> Game.tap(42));
	pausedThenUnpaused(() -> Game.tap(-6));
	pausedThenUnpaused(() -> {
	    MIDletBridge.getMIDletAccess().pauseApp();
	    try
	    {
		// startApp declares a checked exception, which a Runnable cannot throw, so it is wrapped.
		MIDletBridge.getMIDletAccess().startApp();
	    }
	    catch (Exception e)
	    {
		throw new RuntimeException(e);
	    }
	});
	assertEquals(2, Game.num("level"));
    }
}
