import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenTitle() throws Exception
    {
	long started = System.currentTimeMillis();
	Game.start();
	Game.waitFor("the title", () -> Game.num("screenState") == 1);
	assertTrue("the logo shows for about two seconds", System.currentTimeMillis() - started > 1500);
    }
}
