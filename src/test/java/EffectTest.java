/*
 * Plays each Effect kind to its end and compares the frame digits shown, one per call: frames
 * change every fourth call, kinds 2 and 5 both become type 1, and the score kind rises while it
 * plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EffectTest
{
    // Advances until the effect ends and returns the frames shown, one digit a call.
    static String play(Effect effect)
    {
	String shown = "";
	// Stops when advance returns false or the effect is marked finished; the call that ends it
	// adds no digit.
	while (effect.advance() && !effect.finished)
	{
	    shown += effect.frame;
	}
	return shown;
    }

    @Test
    public void framesStepEveryFourthCallUntilTheTypeEnds()
    {
	// The first dust frame shows for two calls only, then each frame shows for four.
	assertEquals("dust", "0011112222", play(new Effect(0, 0, 0)));
	assertEquals("burst", "44555566667777", play(new Effect(0, 0, 3)));
	assertEquals("blast", "00111122223333", play(new Effect(0, 0, 4)));
	Effect score = new Effect(0, 50, 2);
	assertEquals(1, score.type);
	assertEquals(25, play(score).length());
	assertTrue("rises while shown", score.y < 50);
	Effect life = new Effect(0, 50, 5);
	assertEquals(1, life.type);
	assertEquals(16, life.baseOffset);
	assertFalse(play(life).isEmpty());
    }
}
