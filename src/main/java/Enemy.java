/**
 * Drives one map object per frame through updateAgainstPlayer. That call counts down spawnDelay
 * before moving, resolves contact with the Player by kind, removes objects left behind the camera,
 * plays a ping-pong frame animation, and then applies kind-specific motion. It returns false when
 * the object should be dropped, and done is set on removal. Positions are in pixels with 16-pixel
 * tiles, and the map is 256 columns by 8 rows, indexed column + (row << 8). explode ends an object
 * with effects and score, and fire queues Bullets in MainCanvas.bullets.
 */
public final class Enemy
{
  int px;
  int py;
  int targetX;
  int targetY;
  int dirX;
  int dirY;
  int speedX;
  int speedY;
  int accel;
  int frame;
  int state;
  int frameStep;
  int minFrame;
  int maxFrame;
  int spawnDelay;
  int turnTimer;
  int damage;
  int height;
  boolean done;
  boolean dropsStar;
  boolean activated;
  byte kind;
  byte animTimer;
  byte shotDelay;

  public Enemy(int col, int row, byte kind, int spawnDelay, int damage, boolean dropsStar)
  {
	this.done = false;
    this.state = 0;
    this.kind = kind;
    this.px = (col << 4);
    this.py = (row << 4);
    this.height = 16;
    this.targetX = (this.px >> 4);
    this.targetY = (this.py >> 4);
    this.dirX = -1;
    this.dirY = 1;
    this.speedX = 0;
    this.speedY = 0;
    this.animTimer = 0;
    this.frameStep = 1;
    this.turnTimer = 0;
    this.shotDelay = 8;
    this.dropsStar = dropsStar;
    this.spawnDelay = spawnDelay;
    switch (this.kind)
    {
    case 0:
    	// A damage argument of 99 sets damage to 99, which makes explode return at once, so the
    	// object cannot be defeated.
    	if (damage == 99){
	    	 this.damage = 99;
        }else {
    		this.damage = 5;
    	 }
	    this.minFrame = 0;
	    this.frame = (this.minFrame + spawnDelay % 2);
	    this.maxFrame = 2;
	    this.speedX = -2;
	    break;
    case 2:
    	if (damage == 99) {
    		this.damage = 99;
	    } else {
	     	this.damage = 3;
	    }
    
	    this.speedX = -2;
	    this.accel = 1;
	    this.minFrame = 12;
	    this.frame = (this.minFrame + spawnDelay % 2);
	    this.maxFrame = 14;
	    break;
    case 3:
	    this.minFrame = 18;
	    this.maxFrame =  18;
	    this.frame = 18;
	    this.frameStep = 0;
	    break;
    case 1:
    	if (damage == 99) {
	     	this.damage = 99;
	    } else {
	     	 this.damage = 5;
	    }
	    this.minFrame = 6;
	    this.frame = (this.minFrame + spawnDelay % 2);
	    this.maxFrame = 8;
	    // Kind 1 becomes a kind 0 walker; shotDelay 99 tells explode to fire a shot when it dies.
	    this.kind = 0;
	    this.shotDelay = 99;
	    this.speedX = -2;
	    break;
    case 5:
	    this.minFrame = 17;
	    this.maxFrame = 17;
	    this.frame = 17;
	    this.frameStep = 0;
	    this.accel = 0;
	    break;
    case 10:
	    this.activated = true;
	    break;
    case 9:
	    this.spawnDelay = 10;
	    this.frame = 15;
	    this.frameStep = 0;
	    // Here targetY is a pixel height 16 below the spawn point and py starts at 132; case 9 in
	    // the update swings the object between the two.
	    this.targetY = (this.py + 16);
	    this.py = 132;
	    break;
    case 7:
	    this.spawnDelay = 40;
	    this.minFrame = 19;
	    this.maxFrame = 20;
	    this.frame = 19;
	    this.frameStep = 1;
	    this.accel = 0;
	    this.targetY = this.py;
	    // targetX is reused as a lower pixel bound 32 below the start, and case 7 moves py one
	    // pixel at a time between targetY and that bound.
	    this.targetX = (this.py + 32);
	    this.speedY = 1;
    }
  }

  public final void fire(int x, int y)
  {
    switch (this.kind)
    {
    case 0:
      MainCanvas.bullets.add(new Bullet(1, (byte)1, x, y, 0, 0));
      break;
    case 2:
      MainCanvas.bullets.add(new Bullet(1, (byte)0, x, y, 0, 1));
    }
  }

  public final void explode()
  {
	if (this.damage == 99){ return;}
    this.frame = (this.maxFrame + 1);
    this.done = true;
    if (this.shotDelay == 99) {
      fire(this.px + 4, (this.py >> 4 << 4) + 16);
    }
    if (this.dropsStar) {
      MainCanvas.bullets.add(new Bullet(1, (byte)2, this.px, this.py, 0, 0));
    }
    if (this.kind == 2)
    {
      MainCanvas.effects.add(new Effect(this.px, this.py, 2));
      // The arguments are score digits, so kind 2 earns 200 and the other kinds earn 100.
      MainCanvas.player.addScore(0, 0, 2, 0, 0);
    } else {
      MainCanvas.effects.add(new Effect(this.px, this.py, 1));
      MainCanvas.player.addScore(0, 0, 1, 0, 0);
    }
    MainCanvas.effects.add(new Effect(this.px, this.py, 3));
  }

  public final boolean updateAgainstPlayer(Player player)
  {
    int n = 0;
    
    if (this.spawnDelay > 0) {
      this.spawnDelay -= 1;
    } else {
      this.px += this.speedX;
      this.py += this.speedY;
    }
    int i = this.px + 8 >> 4;
    int j = this.py + 8 >> 4;

    if (player.deathDelay == 0)
    {
      if (this.kind == 3){
			// A platform carries a falling or standing character whose px lies from 12 left to 20
			// right of it and whose py is 12 to 20 above it. It snaps the character 16 pixels
			// above itself and moves them with speedX. onPlatform makes Player.update treat the
			// character as grounded.
			if (player.px <= this.px + 20 && player.px + 12 >= this.px && player.py >= this.py - 20 && player.py <= this.py - 12 && player.vy >= 0)
			{
			  player.py = (this.py - 16);
			  player.px += this.speedX;
			  player.vy = 0;
			  player.landed = true;
			  player.onPlatform = true;
			}
      	}else if (this.kind == 5){
      	/*人物踩上后，把状态state改变成1开始计时*/
			if (this.state < 13 && player.px <= this.px + 13 && player.px + 13 >= this.px && player.py >= this.py - 20 && player.py <= this.py - 12 && player.vy >= 0)
			{
				  // This gives the same support within 13 pixels on either side, but only while
				  // state is under 13. First contact starts state counting, and case 5 below makes
				  // the object fall from state 6.
				  player.py = (this.py - 16);
				  player.vy = 0;
				  player.landed = true;
				  player.onPlatform = true;
				if (this.state == 0) {
					  this.state = 1;
				}
			}
      	}else if (this.kind == 8){
			// Requires downHeld; records the exit tile, starts a 100-frame transition and drops
			// the object.
			if (player.px <= this.px + 32 && player.px + 32 >= this.px && player.py <= this.py + 14 && player.py + 12 >= this.py && MainCanvas.downHeld)
			{
			  player.exitCol = i;
			  player.exitRow = j;
			  MainCanvas.transitionTimer = 100;
			  this.done = true;
			  return false;
			}
      	}else if (this.kind == 10){
			if (player.px <= this.px + 32 && player.px + 32 >= this.px && player.py <= this.py + 14 && player.py + 12 >= this.py)
			{
			  player.atExitSign = true;
			}
      	}else if ((player.px <= this.px + 14) && (player.px + 14 >= this.px) && (player.py <= this.py + 14) && (player.py + 12 >= this.py))
      		{
        // Other kinds use a 14-pixel box. Kind 6 adds 25 to the score and a coin, then clears its
        // map tile. An invincible character destroys the object, and a falling one stomps it (except
        // kind 7) and bounces with vy -6; any other contact hurts the character.
        if (this.kind == 6)
        {
          player.addScore(0, 0, 0, 2, 5);
          player.addCoins(0, 1);
          MainCanvas.tileMap[(this.px >> 4) + (this.py >> 4 << 8)] = 0;
          this.done = true;
          return false;
      		}
        else if (player.invincible)
        	{
          explode();
        	} else if ((player.vy > 0) && (this.kind != 7)){
          explode();
          player.vy = -6;
            } else {
          		player.takeDamage();
            }
      	}
    }
    
    // Being more than 3 columns left of cameraX removes any kind except 3, so platforms persist.
    if ((i < MainCanvas.cameraX - 3) && (this.kind != 3))
    	{
      this.done = true;
      return false;
    }if ((this.kind == 6) || (this.kind == 8) || (this.kind == 10))
    {
      return true;
    }if (this.animTimer > 0){
      this.animTimer -= 1;
    } else {
      this.animTimer = 3;
      // Every fourth frame, frame moves by frameStep and reverses at maxFrame and minFrame, giving
      // 0, 1, 2, 1, 0, 1 for the range 0 to 2.
      this.frame += this.frameStep;
      if (this.frame >= this.maxFrame) {
        this.frameStep = (-this.frameStep);
        this.frame = this.maxFrame;
      }
      else if (this.frame == this.minFrame) {
        this.frameStep = (-this.frameStep);
      }
    }
    if ((i >= 0) && (i < 256))
    {
    switch (this.kind)
    {
    case 0:
    	/*判断移动方向*/
      if (this.speedX < 0)
      {
        // A walker turns at the map edge, before a solid tile (codes 21 to 40), before a gap where
        // the tile below the next column is under 21, or on marker 44 when walking left and 42
        // when walking right.
        if (i == 0) {
          this.speedX = (-this.speedX);
        } else if (((n = MainCanvas.tileMap[(i - 1 + (j << 8))]) > 20) && (n < 41)) {
          this.speedX = (-this.speedX);
        }
        else if (MainCanvas.tileMap[(i - 1 + (j + 1 << 8))] < 21) {
          this.speedX = (-this.speedX);
        } else if (n == 44){
        	this.speedX = (-this.speedX);
        }
      if (this.speedX > 0) {this.turnTimer = 3; }
      }
      else if (this.speedX > 0)
      {
        if (i > 254) {
          this.speedX = (-this.speedX);
        }else if (((n = MainCanvas.tileMap[(i + 1 + (j << 8))]) > 20) && (n < 41)) {
          this.speedX = (-this.speedX);
        }
        else if (MainCanvas.tileMap[(i + 1 + (j + 1 << 8))] < 21) {
          this.speedX = (-this.speedX);
        } else if (n == 42){
        	this.speedX = (-this.speedX);
        }
      if (this.speedX < 0) {this.turnTimer = 0;}
      }
      break;
    case 1:
    case 4:
    case 6:
    default:
      break;
    case 2:
      // Fires every 25 frames after an initial 8. speedY moves between -2 and 2 because accel
      // reverses at each end, giving a bobbing path.
      if (this.shotDelay > 0) {
        this.shotDelay -= 1;
      } else {
        fire(this.px + 4, this.py);
        this.shotDelay = 24;
      }
      this.speedY += this.accel;
      if ((this.speedY < 2) && (this.speedY > -2)) break;
      this.accel = (-this.accel);
      break;
    case 3:
    	/*比较行动*/
      if (this.targetX > i) {
        // Moves 2 pixels a frame on each axis toward the target tile and stops on an axis once the
        // centre is in the target row or column.
        this.speedX = 2;
      } else if (this.targetX < i) {
        this.speedX = -2;
      } else {
        this.speedX = 0;
      }if (this.targetY > j) {
        this.speedY = 2;
      } else if (this.targetY < j) {
        this.speedY = -2;
      }else {
        this.speedY = 0;
      }int k = 1;
      	/*到达目标位置后寻找下一个目标*/
      if ((i == this.targetX) && (j == this.targetY)) { k = 0; }
      // On arrival the scan steps rows by dirY, bouncing at rows 0 and 7 and shifting one column
      // by dirX, until it finds a marker tile 42 to 45. That tile becomes the target, and its code
      // sets the next dirX or dirY.
      while (k == 0) {
        j += this.dirY;
        if ((j > 7) || (j < 0)) {
          this.dirY = (-this.dirY);
          j += this.dirY;
          i += this.dirX;
        }
        if ((MainCanvas.tileMap[(i + (j << 8))] > 41) && (MainCanvas.tileMap[(i + (j << 8))] < 46)) {
          this.targetX = i;
          this.targetY = j;
          k = 1;
        }if (i == 0)//怪物触到初始地图边界
        {
          this.targetX = -100;
          k = 1;
        }if (i > this.targetX + 16)//怪物超过有效领域位置
        {
          this.targetX = 256;
          k = 1;
        }
        int m = i + (j << 8);
        if (MainCanvas.tileMap[m] == 45) {
          this.dirY = 1;
		} if (MainCanvas.tileMap[m] == 44) {
          this.dirX = 1;
		} if (MainCanvas.tileMap[m] == 43) {
          this.dirY = -1;
		} if (MainCanvas.tileMap[m] == 42) {
          this.dirX = -1;
        }
      }
      break;
    case 5:
      // Counts from first contact. From state 6 the object falls, with accel rising every fourth
      // frame while speedY is under 12, and it is dropped once py passes 136.
      if (this.state != 0) this.state += 1;
      if (this.state >= 6)
      {
        if (this.animTimer == 3) this.accel += 1;
        if (this.speedY < 12) {
          this.speedY += this.accel;
        }if (this.py > 136) {
          this.done = true;
        }
      }
      break;
    case 7:
      if (this.py == this.targetY) this.speedY = 1;
      else if (this.py == this.targetX) {
        this.speedY = -1;
      }
      this.height = (16 - (this.py - this.targetY));
      if (this.height < 0) {
        this.height = 0;
      }
    case 8:
    case 10:
      break;
    case 9:
      // speedY is clamped to ±6. accel turns to +1 once the next step would reach targetY and to
      // -1 below py 128; frame 15 shows rising and 16 falling.
      this.speedY += this.accel;
      if (this.speedY < -6) {
        this.speedY = -6;
      }
      else if (this.speedY > 6) {
        this.speedY = 6;
      }if (this.accel < 0)
      {
        if (this.py + this.speedY <= this.targetY) this.accel = 1;
        this.frame = 15;
      } else {
        if (this.py > 128) {
          this.accel = -1;
        }
        this.frame = 16;
      }
    }
    }
    this.activated = true;
    return true;
  }
}
