/**
 * Plays a short sprite animation at x, y. The constructor picks the start frame, step, delay and
 * base offset by type, and turns types 2 and 5 into type 1. advance is called each tick: it counts
 * delayTimer down, then steps the frame and resets the delay to 3, so later steps come every
 * fourth call. It returns false once the frame passes its type's limit.
 */
public final class Effect
{
    public int x;
    public int y;
    public int height;
    public int baseOffset;
    public boolean finished;
    public int type;
    public byte delayTimer;
    public byte frame;
    public byte step;

    public Effect(int x, int y, int type)
    {
	this.x = x;
	this.y = y;
	this.height = 16;
	this.type = type;
	this.delayTimer = 2;
	switch (this.type)
	{
	case 0:
	    this.frame = 0;
	    this.step = 1;
	    this.baseOffset = 0;
	    break;
	case 2:
	    this.type = 1;
	    this.frame = 3;
	    this.delayTimer = 25;
	    this.height = 8;
	    this.step = 8;
	    this.baseOffset = 0;
	    break;
	case 1:
	    this.frame = 3;
	    this.delayTimer = 25;
	    this.height = 8;
	    this.step = 0;
	    this.baseOffset = 0;
	    break;
	case 3:
	    this.frame = 4;
	    this.step = 1;
	    this.baseOffset = 0;
	    break;
	case 4:
	    this.frame = 0;
	    this.step = 1;
	    this.baseOffset = 16;
	    break;
	case 5:
	    this.frame = 4;
	    this.step = 0;
	    this.delayTimer = 25;
	    this.baseOffset = 16;
	    this.type = 1;
	}

	this.finished = false;
    }

    public final boolean advance()
    {
	if (this.delayTimer > 0)
{
	    this.delayTimer -= 1;
}else
	{
	    this.delayTimer = 3;
	    this.frame += this.step;
	    switch (this.type)
	    {
	    case 0:
		// Assigning true and then negating returns false; type 0 shows frames 0 to 2 and ends on
		// its third step.
		if (this.frame > 2) return !(this.finished = true);
		break;
	    case 2:
	    default:
		this.finished = true;
		break;
	    case 1:
		this.finished = true;
		break;
	    case 3:
		if (this.frame > 7) return !(this.finished = true);
		break;
	    case 4:
		if (this.frame > 3) { return !(this.finished = true); } }
	}
	if (this.type == 1) {
	   this.y -= 1;
	}
	return true;
    }
}
