/*
 * add fills the lowest freed slot first, and remove empties a slot without lowering size, which
 * counts the slots used so far. clear sets size to 0 and empties slot 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectListTest
{
    @Test
    public void addReusesFreedSlotsAndClearEmpties()
    {
	ObjectList list = new ObjectList();
	list.add("a");
	list.add("b");
	list.add("c");
	list.remove(1);
	list.add("d");
	assertEquals(3, list.size);
	assertEquals("d", list.get(1));
	list.remove(2);
	assertEquals("the size is how far slots were used", 3, list.size);
	list.clear();
	assertEquals(0, list.size);
	assertNull(list.get(0));
	list.add("e");
	assertEquals("e", list.get(0));
	assertEquals(1, list.size);
    }
}
