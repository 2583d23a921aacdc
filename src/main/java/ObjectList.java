/**
 * Holds objects in slots: add fills the highest-index null slot if there is one, otherwise it
 * appends and grows the array by one. size marks how far the slots have been used, not how many
 * are live, because remove only nulls a slot, so get may return null below size. clear shrinks the
 * list back to one empty slot.
 */
public final class ObjectList
{
    private Object[] items;
    public int size;

    public ObjectList()
    {
	this.items = new Object[1];
	this.items[0] = null;
	this.size = 0;
    }

    public final void add(Object item)
    {
	int k = this.items.length;
	while (--k >= 0)
	{
	    if (this.items[k] != null) {
		continue;
	    }
	    this.items[k] = item;
	    if (k >= this.size) {
		this.size += 1;
		}
	    return;
	}

	if (this.size == this.items.length)
	{
	    Object[] grown = new Object[this.items.length + 1];
	    System.arraycopy(this.items, 0, grown, 0, this.items.length);
	    this.items = grown;
	}
	this.items[this.size] = item;
	this.size += 1;
    }

    public final Object get(int index)
    {
	return this.items[index];
    }

    public final void remove(int index)
    {
	this.items[index] = null;
    }

    public final void clear()
    {
	if (this.items == null) return;
	for (int i = 0; i < this.items.length; i++)
	{
	    this.items[i] = null;
	}
	this.items = new Object[1];
	this.size = 0;
    }
}
