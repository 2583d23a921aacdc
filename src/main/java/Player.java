/**
 * Holds the player character's state and advances it one frame per update call. Positions are in
 * pixels, with 16-pixel tiles. Collision reads MainCanvas.tileMap, a 256-column map indexed column
 * + (row << 8), with tile codes taken modulo 41. init resets score, coins and lives, and spawn
 * places the character at a tile for each life. Enemy contact code writes py, vy, landed and
 * onPlatform, which the next update reads.
 */
public final class Player {   //玩家人物类
    public int px;
    public int py;
    public int slope;
    public int exitCol;
    public int exitRow;
    public int countdown;
    public byte vy;
    public byte jumpStep;
    public byte speedX;          //每一步移动速度
    public byte maxSpeed;
    public boolean skidding;
    public boolean stopping;
    public boolean invincible;
    public boolean atExitSign;
    public byte facing;
    public int frameX;
    public byte walkTimer;
    public int frameY;
    public int jumpHoldTime;
    public boolean safe;
    public int blinkTimer;
    public byte deathDelay;
    public int[] scoreDigits;
    public int score;
    public byte lives;
    public int[] coinDigits;
    public boolean landed;
    public boolean onPlatform;

    public final void init() {           //初始化生命值和分数
	this.scoreDigits = new int[5];
	int i = 5;
	while (--i >= 0)
	{
	    this.scoreDigits[i] = 0;
	}
	this.deathDelay = 0;
	this.px = -99;
	this.lives = 3;
	this.coinDigits = new int[2];
	this.coinDigits[0] = 0;
	this.coinDigits[1] = 0;
	this.invincible = false;
	this.maxSpeed = 4;
    }

    
    public final void spawn(int col, int row) {  //重新生成人物x,y位置
	// Tile coordinates are scaled by 16 and the character is raised 8 pixels, so tile (3, 5) gives
	// px 48 and py 72.
	this.px = (col << 4);
	this.py = ((row << 4) - 8);
	MainCanvas.lastCameraX = (this.px >> 4 & 0x20);
	MainCanvas.cameraOffset = 0;
	this.slope = 0;
	this.vy = 0;
	this.speedX = 0;
	this.facing = 1;
	this.skidding = false;
	this.stopping = false;
	this.atExitSign = false;
	this.jumpHoldTime = 0;
	this.jumpStep = 1;
	this.frameX = 1;
	this.walkTimer = 1;
	this.landed = false;
	this.safe = true;
	this.blinkTimer = 10;
	MainCanvas.needsRedraw = true;
    }

  //开始无敌状态的倒计时
    public final void startCountdown() {
	this.invincible = true;
	// This starts 160 frames of invincibility; update blinks the character only in the last 20
	// and sets maxSpeed back to 4 when it reaches zero.
	this.countdown = 160;
	this.maxSpeed = 8;
    }

    public final void updateScore() {
	this.score = (this.scoreDigits[4] + this.scoreDigits[3] * 10 + this.scoreDigits[2] * 100 + this.scoreDigits[1] * 1000 + this.scoreDigits[0] * 10000);
    }

   //自增分数
    public final void addScore(int tenThousands, int thousands, int hundreds, int tens, int units) {
	
	this.scoreDigits[4] += units;
	this.scoreDigits[3] += tens;
	this.scoreDigits[2] += hundreds;
	this.scoreDigits[1] += thousands;
	this.scoreDigits[0] += tenThousands;
	// Carries run from the units digit leftward, and because i counts down, a carried digit is
	// normalised on the next pass: 00098 plus 5 makes units 13, then 3 with tens 10, then tens 0
	// and hundreds 1, giving 00103. The ten-thousands digit keeps what is carried into it.
	int i = 5;
	while (--i > 0)
	{
	    while (this.scoreDigits[i] > 9)
	    {
		this.scoreDigits[i] -= 10;
		this.scoreDigits[(i - 1)] += 1;
	    }
	}
    }
/*自增金币，满一百个加一条命*/
    public final void addCoins(int tens, int units) {
		// coinDigits[0] holds tens and [1] holds units. Adding one to 99 makes units 10, which
		// carries into tens 10; that grants a life and an Effect of type 5 and resets the count to
		// 00.
		this.coinDigits[1] = (this.coinDigits[1] + units);
		this.coinDigits[0] = (this.coinDigits[0] + tens);
	
		if (this.coinDigits[1] > 9)
		{
		    this.coinDigits[1] -= 10;
		    this.coinDigits[0] += 1;
		}
		if (this.coinDigits[0] > 9)
		{
		    this.lives = ((byte)(this.lives + 1));
		    MainCanvas.effects.add(new Effect(this.px, this.py, 5));
		    while (this.coinDigits[0] > 9) {
			this.coinDigits[0] -= 10;
		    }
		    this.coinDigits[1] = 0;
		}
    }

   public final void takeDamage() {         //收到伤害
	// safe stays true while blinkTimer runs, so a blinking or already hurt character takes no
	// damage.
	if ((this.safe) || (this.deathDelay > 0)) {
	    return;
	}
	MainCanvas.vibrate(500);
	this.blinkTimer = 40;
	if (!MainCanvas.debugMode)
	{	
	    this.lives = ((byte)(this.lives - 1));//生命值减1
	    this.deathDelay = 20;
	    if (this.vy >= 0)
	    {
		this.vy = ((byte)-4);
		this.landed = false;
	    }
	}
	if (this.lives == 0)
	{      //如果生命值为0则人物死亡，同时更新人物信息
	    this.deathDelay = 64;
	    updateScore();
	}
    }

    public final void update() {      //人物动作更新
	// The character counts as grounded if the last update landed or an Enemy platform set onPlatform
	// this frame; onPlatform is cleared at once.
	boolean grounded = (this.landed) || (this.onPlatform);
	this.onPlatform = false;
	// slope was subtracted from py at the end of the previous update; adding it back lets the tile
	// tests below use the unshifted position.
	this.py += this.slope;

	if (this.deathDelay > 0)
	{		//受伤或死亡后的停顿
	    // frameX is the frame offset in steps of 16: 0 standing, 16 to 48 walking, 64
	    // when skidding is set, and 80 airborne or hurt.
	    this.frameX = 80;
	    this.deathDelay -= 1;
	    if (this.vy != 0)
	    {
			this.py += this.vy;
			// vy skips zero because a zero vy would stop this fall; it is cleared once py passes
			// 146.
			this.vy++;
			if (this.vy == 0) {
			    this.vy++;
			}
			if (this.py > 146) {
			    this.vy = 0;
			}
	    }
	    return;
	}

	if (this.countdown > 0)
	{		//无敌状态倒计时
	    this.countdown -= 1;
	    if (this.countdown < 20) {
			this.blinkTimer = this.countdown;
	    } else {
			this.blinkTimer = 41;
	    }
	    if (this.countdown == 0)
	    {
		this.invincible = false;
		this.stopping = true;
		this.maxSpeed = 4;
		MainCanvas.loadKidSprite();
	    }
	}
	// i2 is the tile column of the character's centre (px + 8), and i3 is the tile row after
	// applying vy.
	int i2 = this.px + 8 >> 4;
	int n = i2;
	int i3 = this.py + this.vy >> 4;
	int i1 = 0;

	if (this.facing > 0) {
	    this.frameY = 16;
	} else if (this.facing < 0) {
	    this.frameY = 0;
	}
	if ((this.speedX != 0) && (grounded))
	{	   //行走动画帧
	    if (this.skidding) {
			this.frameX = 64;
	    } else if (this.walkTimer > 0){
			this.walkTimer -= 1;
	    } else {
			this.walkTimer = 2;
			if (this.frameX < 48) {
			    this.frameX += 16;
			} else {
			    this.frameX = 16;                  
			}
	    }
	} else if ((this.speedX == 0) && (grounded)) {
	    this.frameX = 0;                            //站立帧
	}
	this.skidding = false;

	if (i2 > 252)
	  {
	    if (this.speedX < 6) {
			this.speedX = ((byte)(this.speedX + 2));
	    }
	    this.px += this.speedX;               //人物到达地图末端
	    this.vy = 0;
	    this.safe = true;
	  return;
	  }     //越界

	// A row above 6 lies below the map. During a transition the timer is cancelled and a 20-frame
	// pause is given without losing a life.
	if ((i3 > 6) && (this.deathDelay == 0))
	{
	    	if (MainCanvas.transitionTimer > 0){
				MainCanvas.transitionTimer = 0;
				this.deathDelay = 20;
			}else{
				takeDamage();
			}
	    	
	    	this.vy = ((byte)-4);
		    return;
	}

	if (this.vy < 0)                               //人物上升跳
	{
	    	if (i3 >= 0)
	    	{
				int i;
				i1 = MainCanvas.tileMap[(n + (i3 << 8))] % 41;
				// Rising stops under tiles whose code modulo 41 exceeds 21, while landing below
				// treats codes above 20, including 21, as ground.
				if ((i = MainCanvas.tileMap[(i2 + (i3 << 8))] % 41) > 21 || i1 > 21)
				{
				    this.vy = 0;//人物上升时头顶有水泥块，停止上升
				} 
				else
				{
				if (this.vy < 12) {
					this.vy = ((byte)(this.vy + this.jumpStep));//上升时不同程度地加速
			    	}
				this.landed = false;
				}
	    	}
	    	else
	    	{
			if (this.vy < 8) {//上升到达无水泥快区域
			    this.vy = ((byte)(this.vy + this.jumpStep));
			}
			this.landed = false;
	    	}
	}
	else{/*视野范围内下落*/
			if (i3 >= 0){
				int i;
				i1 = MainCanvas.tileMap[(n + (i3 + 1 << 8))] % 41;
				if ((i = MainCanvas.tileMap[(i2 + (i3 + 1 << 8))] % 41) <= 20 && i1 <= 20)
				{
					this.landed = false;
					if (this.vy < 8) {
						this.vy = ((byte)(this.vy + this.jumpStep));
					}
				}else{
						if (!grounded) {
						this.frameX = 80;
						}
						this.landed = true;
						this.vy = 0;
						this.jumpStep = 1;
						this.jumpHoldTime = 0;
			
						// This snaps the feet to the top of the ground row: an i3 of 4 gives py
						// 64.
						this.py = ((i3 + 1 << 4) - 16);
					}
			}else{
					this.landed = false;
					if (this.vy < 8) {
					this.vy = ((byte)(this.vy + this.jumpStep));
					}
				}
	}
	    if (this.speedX < 0)
	  {
	    this.facing = -1;
	    if ((this.px > 16) && (i3 >= 0))
	    {
		    	int i;
				if ((i = MainCanvas.tileMap[(i2 - 1 + (i3 << 8))] % 41) > 21)
				{
			    	if ((i < 41) && (this.px % 16 < 4)) {
						this.speedX = 0;
			    	}
				}
	    }
	  }
	    if (this.speedX > 0)
	  {
	    int i;
	    if (i3 >= 0)
	    {
		if ((i = MainCanvas.tileMap[(i2 + 1 + (i3 << 8))] % 41) > 21) {
		    this.speedX = 0;
		}
	    }
	    this.facing = 1;
	  }
/*人物移动*/
	    this.px += this.speedX;
	    this.py += this.vy;

	    if (!grounded) {
		this.frameX = 80;
	    }

	this.slope = 0;

	
	if (i3 >= 0)
	{
	 
	int i;
	// j is the row under the feet (py + 12) and i4 the centre x. Codes 17 to 20 are ramps that
	// lift the character 0 to 14 pixels; code 21 snaps py to the row above.
	int j = this.py + 12 >> 4;

	int i4 = this.px + 8;
	
	if ((i = MainCanvas.tileMap[((i4 >> 4) + (j << 8))] % 41) == 19)
	  {
		// The ramp rises to the right: an x % 16 of 10 gives slope 5, which is applied below as py
		// -= slope.
		this.slope = (i4 % 16 >> 1);
	  }
	else if (i == 20)
	  {
		this.slope = (7 + (i4 % 16 >> 1));
	  }
	else if (i == 18)
	  {
		// The shift binds after the subtraction, so this computes (16 - x % 16) >> 1; an x % 16 of
		// 10 gives 3.
		this.slope = (16 - i4 % 16 >> 1);
	  }
	else if (i == 17)
	  {
		this.slope = (7 + (16 - i4 % 16 >> 1));
	  }
	  else if (i == 21) {
	    this.py = ((this.py >> 4 << 4) - 16);
	  }
	}

	this.py -= this.slope;
	if (this.blinkTimer > 0)
	{
	    this.blinkTimer -= 1;
	    this.safe = true;
	    return;
	}
	this.safe = false;
    }
}
