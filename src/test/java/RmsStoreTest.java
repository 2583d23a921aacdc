/*
 * Writes an int and a UTF string through RmsStore's output and save, then reads them back through
 * load and input. It checks that a second save replaces the first, and that loading a store never
 * saved returns false and leaves no input stream.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RmsStoreTest
{
    // The record stores of the MIDP host.
    @BeforeClass
    public static void host()
    {
	Game.start();
    }

    /**
     * Reads must follow the write order: the int first, then the string.
     */
    static void save(String name, int value) throws Exception
    {
	RmsStore store = new RmsStore(name);
	store.output.writeInt(value);
	store.output.writeUTF("abc");
	store.save();
    }

    @Test
    public void saveThenLoadAndSaveAgainReplaces() throws Exception
    {
	save("rules", 7);
	save("rules", 8);
	RmsStore store = new RmsStore("rules");
	assertTrue(store.load());
	assertEquals(8, store.input.readInt());
	assertEquals("abc", store.input.readUTF());
    }

    @Test
    public void loadOfAMissingStoreFails()
    {
	RmsStore store = new RmsStore("missing");
	assertFalse(store.load());
	assertNull(store.input);
    }
}
