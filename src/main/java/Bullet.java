/**
 * Moves one projectile or hit box per update call, given the view's left edge, and hitTest checks
 * it against a rectangle for one owner. Kind 0 falls under gravity, kind 1 waits and then becomes
 * a larger blast box, and kind 2 is thrown up at -12 and falls back. done is set when it leaves
 * the view, bursts or hits.
 */
public final class Bullet
{
public int x;    //子弹的x,y坐标
public int y;
public int speedX;
public int speedY;
public int phase;
public int owner;
public int timer;
public int spriteIndex;
public int hitWidth;
public int hitHeight;//碰撞框大小
public byte kind;
public boolean visible;//是否可见
public boolean done;

public Bullet(int owner, byte kind, int fromX, int fromY, int speedX, int speedY)
{
    this.done = false;
	this.kind = kind;
	this.owner = owner;
	this.speedX = speedX;
	this.speedY = speedY;
	this.phase = 0;
    this.hitWidth = 16;
    this.hitHeight = 16;
    //自己出来后的起始位置
	this.x = fromX;
	this.y = fromY;
	if (this.speedX > 0)
	{
		this.x += 12;
	}
	this.visible = true;
	switch (this.kind)
	{
	case 0:
	    this.y += 4;
	    this.spriteIndex = 0;
	    this.phase = 0;//相位
	    this.hitWidth = 8;//碰撞框
	    this.hitHeight = 10;
	    break;
	case 1:
	    this.y -= 7;
	    this.spriteIndex = 9;
	    this.phase = 0;
	    this.hitWidth = 7;
	    this.hitHeight = 7;
	    this.timer = 15;
	    break;
	case 2:
	    this.speedY = -12;
	    this.speedX = 0;
	    this.spriteIndex = 16;
	    this.hitWidth = 16;
	    this.hitHeight = 16;
	}
}

public final void update(int viewLeft)//视野左边界
{
    this.x += this.speedX;//x坐标计算更新
    this.y += this.speedY;//y坐标计算更新
  
    // The live window is 200 pixels wide from the given left edge and ends below y 136.
    if ((this.y > 136) || (this.x < viewLeft) || (this.x > viewLeft + 200))
    	{
      this.done = true;
      return;
    	}
    switch (this.kind)
    {
    case 2:
      // Kind 2 applies speedY a second time, so on its first frame it moves up 24 pixels.
      this.y += this.speedY;
      if (this.speedY < 12) this.speedY += 1;
      if (this.y > 136) {
        this.done = true;
        break;
      }
    	break;
    case 1:
      if (this.timer > 0) {
        this.timer -= 1;
      } else {
          // After 15 frames the box grows from 7 to 23 pixels square, shifted 8 pixels up and
          // left, and done is set in the same frame.
          MainCanvas.effects.add(new Effect(this.x, this.y - 7, 4));
          this.done = true;
          this.x -= 8;
          this.hitWidth += 16;
          this.y -= 8;
          this.hitHeight += 16;
      }
      // Blinks during the last 10 frames, hidden on even timer values.
      if ((this.timer < 10) && (this.timer % 2 == 0)) {
        this.visible = false;
      } else {
        this.visible = true;
      }
      break;
    case 0:
      if (this.speedY < 10) this.speedY += 1;
      break;
    }
}

//判断子弹和给定矩形是否相交
public final boolean hitTest(int x, int y, int width, int height, int owner)
{
    if (this.owner != owner) {
      return false;
    }

    // A kind 1 bullet only hurts once it has burst.
    if ((this.kind == 1) && (!this.done)) {
      return false;
    }

    int right = this.x + this.hitWidth;
    int bottom = this.y + this.hitHeight;
    
    //判断两个矩形是否相交
    if ((x > right) || (x + width < this.x) || (y > bottom) || (y + height < this.y))
    	{
      return false;
    	}
    // Edges that touch count as overlap, and a kind 2 bullet is harmless while still rising faster
    // than 6.
    if((this.kind == 2) && (this.speedY < -6)){
    	return false;
    }
    this.done = true;
    return true;
}
}
