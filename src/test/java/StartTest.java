import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenTitleWithItsImages()
    {
	long started = System.currentTimeMillis();
	Game.launch("memory");
	// A digit pressed while the logo shows is taken, and keys still work on the title.
	Game.press(49);
	Game.release(49);
	Game.waitFor("the title", () -> Game.num("screenState") == 1);
	assertTrue("the logo shows for about two seconds", System.currentTimeMillis() - started > 1500);
	Game.tap(56);
	assertEquals(2, Game.num("selectedOption"));
	Game.frames(2);
	assertEquals(1, Game.num("screenState"));
	for (String image : new String[] {"fontImage", "bgSprite", "fxImage"})
	{
	    assertNotNull(image, Game.get(image));
	}
	// The title picture (/tit) is drawn onto the tile sheet through the palette in /pal.
	assertEquals(0x5a8ce6, Game.colour("tileSheet"));
    }
}
