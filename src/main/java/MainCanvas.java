/*
 * Runs a side-scrolling platform game on a Nokia full-screen canvas. One thread loops at about 46
 * ms per frame: it calls playFrame while screenState is 3 and renderState for the logo, title,
 * level-loading, high-score, instructions and story screens. Almost all state is static and
 * shared. Key handlers set held flags that the frame code reads, and the menu, level loader and
 * game loop pass control by writing screenState. A level is a 256×8 byte tile map built from map
 * resources, and its marker tiles spawn objects as they scroll into view. Progress and high scores
 * persist in an RmsStore record whose field order the load and save methods must share.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own Runnable: startThread and stopThread create and retire the loop thread, and
 * hideNotify and showNotify call them when the canvas is hidden or shown again.
 */
public final class MainCanvas extends FullCanvas implements Runnable
{
	/**
	 * Must be assigned before the QUIT menu option runs, because that option calls quit on it.
	 */
	static Startup startup;
	/**
	 * Target of all drawing. It stays null until the first paint call, and the loop idles while it
	 * is null. Without platform double buffering, paint points it at bufferGraphics, so frames are
	 * drawn off-screen and copied in the next paint.
	 */
	static Graphics graphics = null;

	private static Thread gameThread;
	/**
	 * Loop condition of run; once it is cleared, the current thread leaves the loop after its
	 * sleep.
	 */
	public static boolean running = false;

	public static ImageLoader loader;

	public Image buffer;
	public Graphics bufferGraphics;

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Tells the instructions and story screens to draw their page; most of those screens clear it
	 * afterwards so later frames skip the full redraw.
	 */
	public static boolean needsRedraw;

	public static boolean leftHeld = false;
	public static boolean rightHeld = false;
	public static boolean upHeld = false;
	public static boolean fireHeld = false;
	public static boolean downHeld = false;

	/**
	 * True while recorded input from the demo file drives play; playFrame ends the demo and
	 * returns to the title.
	 */
	public static boolean demoMode;
	/**
	 * Frames left before loadDemo reads the next recorded input record.
	 */
	public static int demoFrames;
	/**
	 * Set once a fire press has triggered an action, so a held key acts only once; releasing fire
	 * clears it.
	 */
	public static boolean fireConsumed = false;

	public static int fpsCounter;
	public static long frameStartTime, currentTime, startTime, fpsWindowStart;

	/**
	 * Values: 0 logo, 1 title menu, 2 level load, 3 play, 4 high-score name entry, 5 instructions,
	 * 7 opening story, 8 ending story.
	 */
	public static byte screenState;
	/**
	 * Set when a level finishes loading and cleared when a game ends. While it is set, the title
	 * offers UNPAUSE and does not start the demo.
	 */
	public static boolean paused;

	static Random random;

	/**
	 * Menu range: 0 continue or unpause, 1 new game, 2 skirmish, 3 instructions, 4 quit. showTitle
	 * raises minOption to 1 when there is nothing to continue.
	 */
	public static byte minOption;
	public static byte selectedOption;
	public static byte maxOption;

	/**
	 * Edge latches, so a held direction moves the menu or the letter cursor one step per press
	 * rather than one per frame.
	 */
	static boolean upLatch = false;
	static boolean downLatch = false;
	/**
	 * Serves as the title idle countdown, and on the name-entry screen as the letter cursor in the
	 * range 27..54.
	 */
	static int stateTimer;
	static int blinkTimer;

	public static boolean soundEnabled = true;

	/**
	 * Ring of the last four number keys pressed on the title. Each key is written at cheatIndex,
	 * which wraps from 3 back to 0.
	 */
	public static byte[] cheatKeys = new byte[4];
	public static byte cheatIndex;
	public static boolean debugMode;

	/**
	 * Five entries, best first, kept parallel with highScoreNames. highScoreRank marks the row to
	 * blink or edit; the value 10 matches no row.
	 */
	public static int[] highScores;
	public static int highScoreRank;
	public static String[] highScoreNames;
	public static StringBuffer scoreText;

	static Image kidSprite;
	static Image bgSprite;
	static Image fontImage;
	static Image fxImage;

	static Image tileSheet;
	/**
	 * Forty 16×16 images sliced from the world tile sheet; map tile value t is drawn with
	 * tileImages[t - 1].
	 */
	static Image[] tileImages;
	static Image[] itemFrames;

	/**
	 * 256 columns by 8 rows, one byte per tile, indexed col + (row << 8); 2048 bytes in all.
	 */
	public static byte[] tileMap;

	static byte animFrame;

	/**
	 * Chunk order for skirmish maps. buildLevel reads only the first eight entries, and those are
	 * the ones rewritten with random values 0..6.
	 */
	static byte[] levelOrder = {2, 4, 1, 3, 7, 0, 5, 6, 8};
	/**
	 * One entry per cell of the 8×4 grid at the bottom of the title, row-major. A value n shows
	 * the (n-1)th 16-pixel column of the title sheet's bottom strip, and 0 leaves the cell blank.
	 */
	static byte[] tileOffsets = {0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 7, 1, 6, 5, 0, 0, 0, 1, 7, 0, 7, 0, 5, 0, 2, 3, 3, 3, 3, 3, 3, 4};

	/**
	 * Camera column from the previous frame. The camera never scrolls left of it unless
	 * transitionTimer resets it to 0.
	 */
	public static int lastCameraX;
	public static int cameraX;
	/**
	 * Vertical shift that places the 128-pixel-tall play area at the bottom of the screen.
	 */
	public static int viewOffsetY;
	public static int viewTilesWide;

	/**
	 * Player pixel x at or beyond which the camera is pinned to the right end of the map.
	 */
	static int maxCameraX;
	/**
	 * Sub-tile horizontal shift of the tile grid in pixels, 0 down to -16.
	 */
	static int cameraOffset;
	static int animTimer;
	static int levelBannerTimer;
	static int transitionTimer;
	/**
	 * Byte offset of the next five-byte record in the demo file.
	 */
	static int demoPosition;

	static byte world;
	static byte level;
	/**
	 * Selects which 8-byte strip of the w<world>b map nextLevel copies in; it cycles 0..3.
	 */
	static byte stage;

	static boolean skirmish;
	static int bestWorld;
	static int bestLevel;
	static int savedWorld;
	static int savedLevel;
	/**
	 * When set, the level load slices the world's tile images again; it is set only when the world
	 * may have changed.
	 */
	static boolean reloadLevel;

	public static Player player;
	public static ObjectList bullets;
	public static ObjectList items;
	public static ObjectList effects;

	/**
	 * Fixed key codes compared in keyPressed; 0 disables the check, which is the value until
	 * setSoftKeys runs.
	 */
	public static int leftSoftKey;
	public static int rightSoftKey;

	/**
	 * Seeds the random generator from the start time. startTime also times the two-second logo in
	 * state 0.
	 */
	public MainCanvas() throws IOException
	{
		screenState = 0;
		paused = false;
		maxOption = 4;
		needsRedraw = true;
		startTime = System.currentTimeMillis();
		random = new Random(startTime);
		graphics = null;
		gameThread = null;
	}

	/**
	 * Without platform double buffering, copies the off-screen buffer to the display and keeps the
	 * loop drawing into the buffer; otherwise the loop draws with the most recent paint Graphics.
	 */
	public final void paint(Graphics g)
	{
		graphics = g;
		if (!isDoubleBuffered())
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(buffer, 0, 0, 20);
			graphics = bufferGraphics;
		}
	}

	/**
	 * The buffer is created at this 128×128 size, before state 0 replaces screenWidth and
	 * screenHeight with the canvas size. This method must run before the loop thread starts,
	 * because the loop uses the lists, loader and player.
	 */
	public final void initGame()
	{
		screenWidth = 128;
		screenHeight = 128;

		player = new Player();
		bullets = new ObjectList();
		items = new ObjectList();
		effects = new ObjectList();

		loader = new ImageLoader("/pal");

		// Create buffer when not using a double-buffered canvas
		if (!isDoubleBuffered())
		{
			buffer = Image.createImage(screenWidth, screenHeight);
			bufferGraphics = buffer.getGraphics();
		}

		loadHighScores();		
		demoMode = false;

		startThread();
	}

	public final void startThread()
	{
		// The null check stops a second thread from starting while one is already registered.
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			running = true;
			gameThread.start();
		}
	}

	public final void stopThread()
	{
		// Pausing first sends a running game to the title with paused still set, so a return shows
		// UNPAUSE.
		pauseGame();

		running = false;
		gameThread = null;
	}

	public final void run()
	{
		int sleep;
		fpsWindowStart = System.currentTimeMillis();

		while (running)
		{
			frameStartTime = System.currentTimeMillis();

			// No drawing happens until paint has supplied a Graphics object.
			if (graphics != null)
			{
				if (screenState == 3)
				{
					playFrame();
				}
				else
				{
					renderState();
				}
			}
			else
			{
				// Wait a while if graphics context is not available
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException e)
				{
				}
			}
			// Blocks until the repaint requested by this frame has been painted, so drawing and
			// display stay in step.
			serviceRepaints();

			// Wait until frame time has expired
			currentTime = System.currentTimeMillis();
			// Counts frames inside one-second windows and resets the count when a window ends.
			if (currentTime - fpsWindowStart > 1000)
			{
				fpsWindowStart = System.currentTimeMillis();
				fpsCounter = 0;
			}
			else
			{
				fpsCounter++;
			}

			// Aims for a 46 ms frame. A frame that took 10 ms sleeps 36 ms, and one that took 44
			// ms or more still sleeps 2 ms.
			if ((currentTime - frameStartTime) < 44)
			{
				sleep = (46 - (int)(currentTime - frameStartTime));
			}
			else
			{
				sleep = 2;
			}

			// Without a Graphics object, the loop polls slowly instead of sleeping for a frame.
			if (graphics == null)
			{
				sleep = 100;
			}

			try
			{
				Thread.sleep(sleep);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Runs one frame of whichever non-play screen screenState selects. If the state is then 2, it
	 * draws the loading screen, and it always requests a repaint.
	 */
	public final void renderState()
	{
		byte currentOption;
		int centerX;
		int i, x, y;
		
		switch (screenState)
		{
			// Display loading image
			case 0:
				// Reads the real canvas size; everything drawn afterwards is centred on it.
				screenWidth = getWidth() ;	
				screenHeight = getHeight() ;	

				// Clear screen
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				graphics.setColor(0, 0, 0);

				// Loading logo
				try
				{
					graphics.drawImage(Image.createImage("/lg"), (screenWidth >> 1) - 36, (screenHeight >> 1) - 22, 0);
				}
				catch (IOException e)
				{
				}

				// After two seconds, assets are loaded once and the title takes over.
				if ((currentTime - startTime) > 2000)
				{
					setSoftKeys();
					loadAssets();

					showTitle();
				}
				break;

			// Display title screen
			case 1:
				centerX = screenWidth >> 1;

				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				// Show demo when idle
				if (stateTimer > 0)
				{
					stateTimer--;
				}
				else
				{
					stateTimer = 400;

					if (!paused)
					{
						skirmish = false;
						world = 1;
						level = 1;
						player.init();

						reloadLevel = true;
						demoMode = true;
						screenState = 2;

					}
				}

				// Reset blink timer
				if (blinkTimer > 0)
				{
					blinkTimer--;
				}
				else
				{
					blinkTimer = 24;
				}

				// From 300 down to 151 the logo shows; below that, the high-score table replaces
				// it until the demo starts.
				if (stateTimer > 150)
				{
					// Draw top half of title screen
					graphics.setClip(centerX - 64, 0 ,128, 64);
					graphics.drawImage(tileSheet, centerX - 64, 0, 20);
					graphics.setClip(0, 0, screenWidth, screenHeight);
				}
				else
				{
					// Show high scores
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawHighScores();
				}

				x = (screenWidth >> 1) - 64;
				y = screenHeight - 64;

				// Draw bottom half of title screen
				for (int row = 4; --row >= 0;)
				{
					for (int col = 8; --col >= 0;)
					{
						graphics.setClip(x + (col << 4), y + (row << 4), 16, 16);
						graphics.drawImage(tileSheet, (x + (col << 4)) - ((tileOffsets[col + (row << 3)] - 1) << 4), (y + (row << 4)) - 64, 20);
					}
				}

				centerX = screenWidth >> 1;

				// Draw UP and DOWN menu indicators when this is possible
				if (selectedOption > minOption)
				{
					graphics.setClip(centerX - 4, 64, 8, 8);
					graphics.drawImage(fontImage, centerX - 36, 64, 20);
				}

				if (selectedOption < maxOption)
				{
					graphics.setClip(centerX - 4, 78, 8, 8);
					graphics.drawImage(fontImage, centerX - 44, 78, 20);
				}

				// Display menu options and interpret choice
				switch (selectedOption)
				{
					case 0:
						if (paused)
						{
							drawText("& UNPAUSE &", -1, 72);
						}
						else
						{
							drawText("& CONTINUE &", -1, 72);
						}
					break;

					case 1:
						drawText("& NEW GAME &", -1, 72);
					break;

					case 2:
						drawText("& SKIRMISH &", -1, 72);
					break;

					case 3:
						drawText("& INSTRUCTIONS &", -1, 72);
					break;

					default:
						drawText("& QUIT &", -1, 72);
					break;
				}

				// Process up/down movement
				if (upHeld)
				{
					if (!upLatch)
					{
						if (selectedOption > minOption)
						{
							selectedOption--;
						}
						upLatch = true;
					}
				}
				else
				{
					upLatch = false;
				}

				if (downHeld)
				{
					if (!downLatch)
					{
						if (selectedOption < maxOption)
						{
							selectedOption++;
	                    }
						downLatch = true;
					}
				}
				else
				{
					downLatch = false;
				}

				// The selected option runs once per fire press.
				if (fireHeld && fireConsumed == false)
				{
					fireConsumed = true;

					switch (selectedOption)
					{
						case 0:
							// Resumes the paused game directly in state 3, without rebuilding the
							// map.
							if (paused)
							{
								System.gc();     

								if (level == 4)
								{
									loadLevelTiles();
								}

								needsRedraw = true;
								screenState = 3;
							}
							else
							{
								// Continue starts a fresh load at the saved world and level.
								skirmish = false;

								world = (byte)savedWorld;
								level = (byte)savedLevel;
								player.init();

								reloadLevel = true;
								screenState = 2;
							}
						break;

						// Puts the info sheet into tileSheet and opens story page 0 (state 7); the
						// story's last page moves to state 2 to load 1.1.
						case 1:
							skirmish = false;

							world = 1;
							level = 1;
							stage = 0;

							reloadLevel = true;
							player.init();

							loader.drawPng("/info", tileSheet, 0, 0);

							selectedOption = 0;
							screenState = 7;
							needsRedraw = true;
						break;

						case 2:
							skirmish = true;

							// Shifting left then unsigned right clears the sign bit, so the
							// remainder lies in 0..n-1; world becomes 1..4 and level 1..2.
							world = (byte)(1 + ((random.nextInt() << 1 >>> 1) % 4));
							level = (byte)(1 + ((random.nextInt() << 1 >>> 1) % 2));

							reloadLevel = true;

							for (i = 0 ; i < 8; i++ )
							{
								levelOrder[i] = (byte)((random.nextInt() << 1 >>> 1) % 7);
							} 

							player.init();
							screenState = 2;
						break;

						case 3:
							// The instructions page is drawn from the info sheet, so it is loaded
							// into tileSheet first.
							loader.drawPng("/info", tileSheet, 0, 0);

							screenState = 5;
							needsRedraw = true;
							selectedOption = 0;
							animTimer = 0;

							soundEnabled = !soundEnabled;
						break;

						default:
							// Progress is written before the program exits.
							saveHighScores();
							startup.quit();
						break;
					}
				}
			break;

			// Load the level
			case 2:
				// Empties the object lists before the map is rebuilt, so no objects from the
				// previous level survive.
				clearSprites();
				System.gc();

				loadKidSprite();

				// Tile images depend only on the world, so they are sliced again only when
				// reloadLevel asks for it.
				if (reloadLevel)
				{
					loadLevelTiles();
				}
				reloadLevel = false;

				buildLevel();

				clearScreen();

				cameraOffset = 0;
				animFrame = 0;
				paused = true;
	
				graphics.setColor(0x0000);


				// Play starts next frame, with the world banner shown for 20 frames and all
				// direction flags cleared so no key carries over.
				screenState = 3;			
				levelBannerTimer = 20;

				leftHeld = false;
				rightHeld = false;
				upHeld = false;
				downHeld = false;

				if (demoMode)
				{
					// Demo playback starts one byte into the file.
					demoPosition = 1;
					loadDemo();
				}
			break;

			// Update high score input
			case 4:
				clearScreen();
	
				drawText("NEW HISCORE", -1, 3);		
				drawText(scoreText.toString(), -1, 16);
				drawText(highScoreNames[highScoreRank].toUpperCase(), -1, 32);	 
	
				graphics.setColor(35, 21, 213);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.fillRect(0, 44, screenWidth, 8);
	
				// Draw alphanumeric digits
				x = (screenWidth >> 1) + 27;
	
				// The seven-cell letter strip runs from stateTimer+6 on the right to stateTimer at
				// x centre-33. The cell inside the centre box holds stateTimer+3, which is the
				// glyph drawText uses for character 36+stateTimer.
				currentOption = (byte)(stateTimer + 6);

				for (i = 7; --i >= 0;)
				{
					byte cell = currentOption;

					// Strip values 30 and 31 belong to cursor positions 27 (delete) and 28 (enter)
					// and are drawn with glyph cells 3 and 4.
					if (currentOption == 30)
					{
						cell = 3;
					}
	
					if (currentOption == 31)
					{
						cell = 4;
					}
	
					// Cells outside 30..57 fall beyond the ends of the cursor range and stay
					// empty.
					if ((currentOption > 29) && (currentOption < 58))
					{
						graphics.setClip(x, 44, 8, 8);
						graphics.drawImage(fontImage, x - ((cell & 0xF) << 3), 44 - ((cell >> 4) << 3), 20);
					}
	
					x -= 10;
					currentOption--;
				}
	
				graphics.setClip(0, 0, screenWidth, screenHeight);
	
				// Draw selection markers
				if (stateTimer == 27)
				{
					// Draw delete marker
					drawText("DELETE", -1, 54);
				}
	
				if (stateTimer == 28)
				{
					// Draw enter marker
					drawText("ENTER", -1, 54);
				}
	
				graphics.setColor(0xffffff);
				graphics.drawRect((screenWidth >> 1) - 5, 42, 10, 10);
	
				// Handle input
				if (leftHeld && !upLatch)
				{
					if (stateTimer > 27)
					{
					    stateTimer--;
					}
	
					upLatch = true;
				}
				else
				{
					upLatch = false;
				}
	
				if (rightHeld && !downLatch)
				{
					if (stateTimer < 54)
					{
						stateTimer++;
					}
	
					downLatch = true;
				}
				else
				{
					downLatch = false;
				}
	
				if (fireHeld && fireConsumed == false)
				{
					fireConsumed = true;
	
					switch (stateTimer)
					{
						// Delete character
						case 27:
						if (highScoreNames[highScoreRank].length() > 0)
						{
							highScoreNames[highScoreRank] = highScoreNames[highScoreRank].substring(0, highScoreNames[highScoreRank].length() - 1);
						}
						break;

						// Save high scores
						case 28:
						saveHighScores();
						showTitle();
						break;

						// Add character (when length < 3)
						default:
						if (highScoreNames[highScoreRank].length() < 3)
						{
							 // Cursor 29 appends 'A' (65) and 54 appends 'Z' (90). Names stop
							 // growing at three characters.
							 highScoreNames[highScoreRank] += (char)(36 + stateTimer);
						}
						break;
					}
				}
			break;

			// Instructions screens
			case 5:
				// The page is assembled once from pieces of the info sheet; clearing needsRedraw
				// stops later frames from repeating the work.
				if (needsRedraw)
				{
					x = (screenWidth >> 1) - 64;

					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, screenWidth, screenHeight);

					graphics.setClip((screenWidth >> 1) - 20, 1, 41, 6);
					graphics.drawImage(tileSheet, (screenWidth >> 1) - 38, -41, 20);

					graphics.setClip(x + 0, 10, 32, 16);
					graphics.drawImage(tileSheet, x + 0, 10, 20);

					graphics.setClip(x + 35, 10, 21, 18);
					graphics.drawImage(tileSheet, x + 35, -6, 20);

					for (i = 3; --i >= 0;)
					{
						graphics.setClip(x + (i << 4), 29, 16, 8);
						graphics.drawImage(tileSheet, (x + (i << 4)) -48, 29, 20);
					}

					graphics.setClip(x + 64, 10, 26, 5);
					graphics.drawImage(tileSheet, x + 64, -25, 20);

					graphics.setClip(x + 64, 16, 24, 5);
					graphics.drawImage(tileSheet, x + 64 - 26, -19, 20);

					graphics.setClip(x + 98, 16, 26, 5);
					graphics.drawImage(tileSheet, x + 98 - 51, -19, 20);

					graphics.setClip(x + 64, 24, 49, 11);
					graphics.drawImage(tileSheet, x + 64 - 78, -11, 20);

					graphics.setClip(x + 11, 53, 17, 16);
					graphics.drawImage(tileSheet, x + 11 - 15, 53, 20);

					graphics.setClip(x + 30, 57, 7, 7);
					graphics.drawImage(tileSheet, x + 30 - 32, 41, 20);

					graphics.setClip(x + 23, 40, 19, 5);
					graphics.drawImage(tileSheet, x + 23 - 48, 23, 20);

					graphics.setClip(x + 34, 46, 6, 6);
					graphics.drawImage(tileSheet, x + 34 - 26, 30, 20);

					graphics.setClip(x + 47, 44, 6, 8);
					graphics.drawImage(tileSheet, x + 47 - 112, 44, 20);

					graphics.setClip(x + 42, 53, 16, 16);
					graphics.drawImage(tileSheet, x + 42 - 32, 53, 20);

					graphics.setClip(x + 61, 57, 7, 7);
					graphics.drawImage(tileSheet, x + 61 - 41, 41, 20);

					graphics.setClip(x + 72, 55, 16, 16);
					graphics.drawImage(tileSheet, x + 72 - 64, 55, 20);

					graphics.setClip(x + 77, 41, 31, 5);
					graphics.drawImage(tileSheet, x + 77 - 69, 24, 20);

					graphics.setClip(x + 86, 48, 5, 5);
					graphics.drawImage(tileSheet, x + 86 - 27, 25, 20);

					graphics.setClip(x + 102, 55, 20, 5);
					graphics.drawImage(tileSheet, x + 102 - 102, 38, 20);

					graphics.setClip(x + 103, 48, 5, 5);
					graphics.drawImage(tileSheet, x + 103 - 27, 19, 20);

					for (i = 6; --i >= 0;)
					{
						graphics.setClip(x + 8 + (i << 4), 70, 16, 8);
						graphics.drawImage(tileSheet, (x + 8 + (i << 4)) - 48, 70, 20);
					}

					graphics.setClip(x + 14, 84, 16, 17);
					graphics.drawImage(tileSheet, x + 14 - 18, 36, 20);

					graphics.setClip(x + 18, 75, 6, 8);
					graphics.drawImage(tileSheet, x + 18 - 112, 75, 20);

					graphics.setClip(x + 32, 85, 18, 30);
					graphics.drawImage(tileSheet, x + 32, 44, 20);

					graphics.setClip(x + 14, 106, 16, 16);
					graphics.drawImage(tileSheet, x + 14 - 96, 106, 20);

					for (i = 3; --i >= 0;)
					{
						graphics.setClip(x + 3 + (i << 4), 121, 16, 8);
						graphics.drawImage(tileSheet, (x + 3 + (i << 4)) - 48, 121, 20);
					}

					graphics.setClip(x + 68, 78, 13, 12);
					graphics.drawImage(tileSheet, x + 68 - 80, 78, 20);

					graphics.setClip(x + 84, 80, 38, 5);
					graphics.drawImage(tileSheet, x + 84 - 33, 55, 20);

					needsRedraw = false;
				}

				if (fireHeld && fireConsumed == false)
				{
					fireConsumed = true;
					showTitle();
				}	
			break;

			// Game Story
			case 7:
				if (needsRedraw)
				{
					// Four pages, 0..3, are each drawn from the info sheet plus a section of the
					// story text.
					switch (selectedOption)
					{
						case 0:
							x = 0;

							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.setColor(255, 255, 255);
							graphics.fillRect(0, 0, screenWidth, screenHeight);

							// Draw background
							drawBackdrop();

							// Draw title screen sprites
							drawTitleSprites();
	
							// Draw corner
							drawTitleCorner();

							showStory(0);
						break;

						case 1:
							x = 0;

							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.setColor(255, 255, 255);
							graphics.fillRect(0, 0, screenWidth, screenHeight);

							// Draw background
							drawBackdrop();

							// Draw title screen sprites
							drawTitleSprites();
	
							// Draw corner
							drawTitleCorner();

							showStory(1);
						break;

						case 2:
							x = (screenWidth >> 1) - 64;

							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.setColor(255, 255, 255);
							graphics.fillRect(0, 0, screenWidth, screenHeight);

							// Draw background
							drawBackdrop();
	
							// Draw corner
							drawTitleCorner();

							graphics.setClip(x + 61, 0, 14, 25);
							graphics.drawImage(tileSheet, x + 61 - 113, -48, 20);

							graphics.setClip(x + 23, 19, 8, 8);
							graphics.drawImage(tileSheet, x + 3, -48, 20);

							showStory(2);
						break;

						case 3:
							x = (screenWidth >> 1) - 64;

							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.setColor(255, 255, 255);
							graphics.fillRect(0, 0, screenWidth, screenHeight);

							// Draw background
							drawBackdrop();

							graphics.setClip(x + 16, 16, 32, 16);
							graphics.drawImage(tileSheet, x + 16, 16, 20);

							showStory(3);
						break;
					}
					needsRedraw = false;
				}

				drawText("PRESS 5", -1, screenHeight - 8);

				if (fireHeld && fireConsumed == false)
				{
					fireConsumed = true;

					// After page 3, fire moves to state 2, which loads the level set up by the
					// new-game option.
					if (selectedOption < 3)
					{
						selectedOption++;
						needsRedraw = true;
					}
					else
					{
						fireConsumed = true;
						screenState = 2;
					}
				}
				else if (!fireHeld)
				{
					fireConsumed = false;
				}
			break;

			// Ending story
			case 8:
				if (needsRedraw)
				{
					x = 0;

					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, screenWidth, screenHeight);

					// Draw background
					drawBackdrop();

					// Draw title screen sprites
					drawTitleSprites();
	
					// Draw corner
					drawTitleCorner();
					
					// Ending pages use story sections 4..7.
					showStory(4 + selectedOption);
				}

				x = (screenWidth >> 1) - 8;
				graphics.setClip(x, screenHeight - 16, 16, 16);
				graphics.drawImage(kidSprite, x - (animFrame << 4), screenHeight - 16, 20);

				animTimer++;

				// Every fourth frame, the kid sprite shows a random frame from 0 to 2.
				if (animTimer > 3)
				{
					animTimer = 0;
					animFrame = (byte)((random.nextInt() << 1 >>> 1) % 3);
				}

				if (fireHeld && fireConsumed == false)
				{
					fireConsumed = true;

					if (selectedOption < 3)
					{
						selectedOption++;
						needsRedraw = true;
					}
					else
					{
						fireConsumed = true;
						showTitle();
					}
				}
				else if (!fireHeld)
				{
					fireConsumed = false;
				}
			break;
		}

		// Show loading screen
		if (screenState == 2)
		{
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
 
			graphics.setColor(0, 0, 0);
			drawText("LOADING...", -1, screenHeight >> 1);

			switch (world)
			{
				case 1:
					drawText("DREAMISLAND", -1, (screenHeight >> 1) + 24);
				break;

				case 2:
					drawText("PYRAMIDIA", -1, (screenHeight >> 1) + 24);
				break;

				case 3:
					drawText("IN THE CLOUDS", -1, (screenHeight >> 1) + 24);
				break;

				case 4:
					drawText("SPACE STATION", -1, (screenHeight >> 1) + 24);
				break;
			}

			// Draws one icon above the centre and a row of six 16-pixel strip pieces below it, all
			// cut from the font image.
			graphics.setClip((screenWidth >> 1) - 8, (screenHeight >> 1) - 18, 16, 16);
			graphics.drawImage(fontImage, (screenWidth >> 1) - 88, (screenHeight >> 1) - 42, 20);

			x = (screenWidth >> 1) - 48;

			for (i = 6; --i >= 0;)
			{
				graphics.setClip(x, (screenHeight >> 1) + 8, 16, 9);
				graphics.drawImage(fontImage, x - 96, (screenHeight >> 1) - 16, 20);

				x += 16;
			}
		}

		repaint();
	}

	/**
	 * Advances and draws one play frame: background, the visible tiles (spawning objects from
	 * marker tiles), input, player.update, objects, the HUD and demo playback.
	 */
	public final void playFrame()
	{
		int px, py, i, j, k, x, y, maxY, maxX, tile;

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(153, 204, 255);

		// Horizontal guide lines are drawn every 32 px; a 128-pixel screen gets lines at 96, 64,
		// 32 and 0.
		i = screenHeight >> 5;

		while (--i >= 0)
		{
			graphics.drawLine(0, i << 5, screenWidth, i << 5);
		}

		// animFrame counts 3 down to 0. Each wrap advances animTimer, which cycles through 0..100.
		if (animFrame > 0)
		{
			animFrame--;
		}
		else
		{
			animFrame = 3;
			animTimer++;

			if (animTimer > 100)
			{
				animTimer = 0;
			}
		}

		// Centres the camera on the player's tile column with a two-tile bias. It is never allowed
		// to move left of the previous frame's column.
		cameraX = (player.px >> 4) - (viewTilesWide >> 1) + 2;

		if (cameraX < lastCameraX)
		{
			cameraX = lastCameraX;
		}
		else
		{
			// Past maxCameraX, the camera stops at the last full view of the 256-column map, and
			// the offset aligns the right edge. For a width of 130 the offset is -16 + 2 = -14.
			if (player.px >= maxCameraX)
			{
				cameraX = 256 - viewTilesWide;
				cameraOffset = -16 + (screenWidth - ((screenWidth >> 4) << 4));
			}
			else
			{
				// Otherwise the grid shifts by the player's sub-tile position. At px 165 the
				// offset is -5, so column 0 is drawn at x -5.
				cameraOffset = -(player.px & 0xf);
			}	
		}

		lastCameraX = cameraX;

		i = 0;
		j = 0;
		k = 0;

		maxY = screenHeight;

		// Rows are drawn from 7 up to 0 and columns from right to left; row 7 sits at screenHeight
		// - 16 and row 0 at screenHeight - 128.
		for (y = 8; --y >= 0;)
		{
			maxY -= 16;
			maxX = (viewTilesWide << 4) + cameraOffset;

			for (x = viewTilesWide; --x >= 0;)
			{
				maxX -= 16;
				j = cameraX + x;
				i = j + (y << 8);    
				tile = tileMap[i];

				if (tile != 0)
				{
					// Animated tiles 13..16 step once every four frames, 16 wrapping to 13. The
					// new value is written back to the map.
					if (tile > 12 && tile < 17 && animFrame == 3)
					{
						if (++tile == 17)
						{
							tile = 13;
						}
					}

					// Spawn objects from marker tiles
					if (tile > 45)
					{
						// For levels above 1, markers 57..70 are shifted down by 11, so 57 spawns
						// what 46 does.
						if (tile > 56 && tile < 71 && level > 1)
						{
							tile -= 11; 
						}

						switch (tile)
						{
							case 46:
								items.add(new Enemy(j, y, (byte)0, 0, 0, false));
							break;

							case 47:
								items.add(new Enemy(j, y, (byte)1, 0, 0, false));
							break;

							case 48:
								items.add(new Enemy(j, y, (byte)6, 0, 0, false));
								tile = 13;
							break;

							case 49:
								items.add(new Enemy(j, y, (byte)2, 0, 0, false));
							break;

							case 50:
								items.add(new Enemy(j, y, (byte)3, 0, 0, false));
							break;

							case 51:
								items.add(new Enemy(j, y, (byte)5, 0, 0, false));
							break;

							case 52:
								items.add(new Enemy(j, y, (byte)7, 0, 0, false));
							break;

							case 53:
								items.add(new Enemy(j, y, (byte)9, 0, 0, false));
							break;

							case 56:
								items.add(new Enemy(j, y, (byte)0, 0, 0, true));
							break;

							case 71:
								items.add(new Enemy(j, y, (byte)10, 0, 0, false));
							break;

							case 72:
								items.add(new Enemy(j, y, (byte)8, 0, 0, false));
							break;
						}
 
						// Clear spawn tiles from map
						if (tile != 13)
						{
							tile = 0;
						}
					}

					tileMap[i] = (byte)tile;

					// Record position of tile 41 near the left edge
					if (tile == 41)
					{
						if (x < 5)
						{
							player.exitCol = j;
							player.exitRow = y;
						}
					}

					// Ignore all tiles > 40
					if (tile > 40)
					{
						tile = 0;
					}
				}

				// Draw visible tiles only
				if (tile != 0)
				{
					graphics.drawImage(tileImages[tile - 1], maxX, maxY, 20);
				}
			}
		}

		// Horizontal movement
		if (leftHeld && !player.stopping)
		{
			if (player.speedX > 0)
			{
				player.skidding = true;

				if (player.landed)
				{
					effects.add(new Effect(player.px, player.py, 0));
				}
			}

			if (player.speedX >= -player.maxSpeed)
			{
				player.speedX--;
			}
		}
		else
		{
			if (rightHeld && !player.stopping)
			{
				if (player.speedX < 0)
			 	{
					player.skidding = true;
					if (player.landed)
					{
						effects.add(new Effect(player.px, player.py, 0));
					}
				}

				if (player.speedX <= player.maxSpeed)
				{
					player.speedX++;
				}
            }
			else
			{
				if (player.speedX <= 0 && player.speedX <= player.maxSpeed)
				{
					if (player.speedX >= 0 && player.speedX >= -player.maxSpeed)
					{
						player.stopping = false;
					}
					else
					{
						if (player.landed)
						{
							effects.add(new Effect(player.px, player.py, 0));
						}

						player.skidding = true;
						player.speedX++;
					}
				}
				else
				{
					if (player.landed)
					{
						effects.add(new Effect(player.px, player.py, 0));
					}

					player.skidding = true;
					player.speedX--;
				}
			}
		}

		// Jump
		if (upHeld)
		{
			// A jump can start only from the ground. Releasing up before ten held frames sets
			// jumpStep to 2.
			if (player.landed)
			{
				player.vy = -13;
				player.jumpStep = 1;
			}

			player.jumpHoldTime++;
		}
		else
		{
			if (player.jumpHoldTime < 10)
			{
				player.jumpStep = 2;
			}
		}

		// Return to the recorded tile when down is pressed
		if (downHeld)
		{
			if (player.atExitSign)
			{
				startLevel(player.exitCol, player.exitRow);
			}
		}

		// An exception anywhere in this block skips the rest of it; the HUD below is still drawn.
		try
		{
			player.update();

			// Keeps the player from walking off the left edge of the camera.
			if (player.px < (lastCameraX << 4))
			{
				player.px = lastCameraX << 4;
			}

			// Restart at the recorded tile when the delay reaches one
			if (player.deathDelay == 1)
			{
				startLevel(player.exitCol, player.exitRow);
			}

			// Animate items, effects and bullets
			drawItems();
			drawEffects();
			drawBullets();

			// Converts map pixels to screen pixels with the same shift used for the tiles.
			px = player.px - ((cameraX << 4) - cameraOffset);
			py = viewOffsetY + player.py;

			if (py < 0)
			{
				py = 0;
			}

			// Level completed
			if ((player.px >> 4) > 252)
			{
				drawText("WELL DONE", -1, (screenHeight >> 1) - 4);
			}

			// Column 255 is the last map column, so reaching 256 ends the level.
			if ((player.px >> 4) > 255)
			{
				if (skirmish)
				{
					world = (byte)(1 + ((random.nextInt() << 1 >>> 1) % 4));
					level = (byte)(1 + ((random.nextInt() << 1 >>> 1) % 2));

					reloadLevel = true;

					for (i = 0 ; i < 8; i++)
					{
						levelOrder[i] = (byte)((random.nextInt() << 1 >>> 1) % 7);
					} 

					screenState = 2;
				}
				else
				{
					// Levels 1..4 make up a world. Finishing level 4 moves to the next world, and
					// finishing world 4 shows the ending.
					level++;

					if (level == 5 && world == 4)
					{
						paused = false;

						loader.drawPng("/info", tileSheet, 0, 0);
						kidSprite = loader.loadImage("/dkid");

						// saveHighScores below records 1.1 as the saved point
						world = 1;
						level = 1;

						selectedOption = 0;
						animFrame = 0;
						animTimer = 0;

						screenState = 8;
						needsRedraw = true;
					}
					else if (level > 4 )
					{
						level = 1;
						world++;

						// A new world needs a new tile sheet, so reloadLevel is set only here.
						reloadLevel = true;

						if (world > 4)
						{
							world = 1;
						}

						bestWorld = 5;
						bestLevel = 4;
						screenState = 2;
					}
					else
					{
						screenState = 2;
					}

					saveHighScores();
				}
			}

			// The GAME OVER text rises as deathDelay counts down. Once deathDelay falls below 2,
			// the high-score check or the title takes over.
			if (player.lives == 0)
			{
				drawText("GAME OVER", -1, (screenHeight >> 1) - player.deathDelay);

				if (player.deathDelay < 2)
				{
					if (!skirmish)
					{
						checkHighScore();
					}
					else
					{
						paused = false;
						showTitle();
					}
				}
			}
			else
			{
				// While blinkTimer is counting, the player is drawn on one frame in four.
				if ((player.blinkTimer % 4) == 0)
				{
					graphics.setClip(px, py, 16, 16);
					graphics.drawImage(kidSprite, px - player.frameX, py - player.frameY, 20);
				}
			}

			// For the first 20 frames, shows the world name and either the level number or the
			// skirmish label.
			if (levelBannerTimer > 0)
			{
				levelBannerTimer--;

				switch (world)
				{
					case 1:
						drawText("DREAMISLAND", -1, (screenHeight >> 1) - 16);
					break;

					case 2:
						drawText("PYRAMIDIA", -1, (screenHeight >> 1) - 16);
					break;

					case 3:
						drawText("IN THE CLOUDS", -1, (screenHeight >> 1) - 16);
					break;

					case 4:
						drawText("SPACE STATION", -1, (screenHeight >> 1) - 16);
					break;

				}

				if (skirmish)
				{
					drawText("& SKIRMISH &", -1, (screenHeight >> 1) - 4);
				}
				else
				{
					drawText("" + world + "." + level, -1, (screenHeight >> 1) - 4);
				}
			}

			// Release the camera lock during a transition
			if (transitionTimer != 0)
			{
				lastCameraX = 0;
			}

		}
		catch (Exception e)
		{
		}

		// Show lives remaining
		graphics.setClip(0, 0, 8, 8);
		graphics.drawImage(fontImage, 0, 0, 20);

		graphics.setClip(10, 0, 8, 8);
		graphics.drawImage(fontImage, 10 - (player.lives << 3), -8, 20);

		// Show score
		x = (screenWidth >> 1) - 20;

		for (i = 0; i < 5; i++ )
		{
			graphics.setClip(x, 0, 8, 8);
			graphics.drawImage(fontImage, x - (player.scoreDigits[i] << 3), -8, 20);
			x += 8;
		}

		// Show coins remaining
		x = screenWidth - 26;

		graphics.setClip(x, 0, 8, 8);
		graphics.drawImage(fontImage, x - 48, 0, 20);

		x += 10;

		graphics.setClip(x, 0, 8, 8);
		graphics.drawImage(fontImage, x - (player.coinDigits[0] << 3), -8, 20);

		x += 8;

		graphics.setClip(x, 0, 8, 8);
		graphics.drawImage(fontImage, x - (player.coinDigits[1] << 3), -8, 20);

		// Show demo text
		if (demoMode)
		{
			drawText("DEMO", -1, screenHeight >> 1);

			// Playback continues while the player is alive and fire is up. When demoFrames reaches
			// 1, the next input record is read; a death or a fire press ends the demo.
			if (player.deathDelay <= 0 && !fireHeld)
			{
				if (demoFrames > 1)
				{
					demoFrames--;
				}
				else
				{
					loadDemo();
				}
			}
			else
			{
				paused = false;
				// A fire key still held from the demo picks no option on the title
				fireConsumed = fireHeld;
				showTitle();
			}
		}

		repaint();
	}


	// Cleanup
	public final void shutdown()
	{
		clearSprites();
		System.gc();

		running = false;
	}

	// Detect key presses
	protected final void keyPressed(int keyCode)
	{
		// Either soft key, when configured, leaves the current screen for the title.
		if (leftSoftKey != 0)
		{
			if (keyCode == leftSoftKey)
			{
				showTitle();
			}
		}

		if (rightSoftKey != 0)
		{
			if (keyCode == rightSoftKey)
			{
				showTitle();
			}
		}

		// During the demo, only fire is taken from the keypad; playFrame then stops playback.
		if (demoMode)
		{
			if (getGameAction(keyCode) == Canvas.FIRE)
			{
				fireHeld = true;
			}

			if (keyCode == Canvas.KEY_NUM5)
			{
				fireHeld = true;
			}
		}
		else
		{
			if (screenState == 1)
			{
				// On the title, star starts a new cheat entry and pound tests the last four number
				// keys.
				if (keyCode == Canvas.KEY_STAR)
				{
					cheatIndex = 0;
				}
				else if (keyCode == Canvas.KEY_POUND)
				{
					checkCheatCode();
				}
			}

			switch (getGameAction(keyCode))
			{
				case Canvas.UP:
					upHeld = true;
				break;

				case Canvas.LEFT:
					leftHeld = true;
				break;

				case Canvas.RIGHT:
					rightHeld = true;
				break;

				case Canvas.DOWN:
					downHeld = true;
				break;

				case Canvas.FIRE:    	
					fireHeld = true;
				break;
			}

			// The number keys double as directions: 1, 3, 7 and 9 press two directions at once, 2,
			// 4, 6 and 8 press one, and 5 presses fire. Each is also recorded in cheatKeys.
			if (keyCode == Canvas.KEY_NUM1)
			{
				leftHeld = true;
				upHeld = true;

				cheatKeys[cheatIndex] = 1;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM2)
			{
				upHeld = true;

				cheatKeys[cheatIndex] = 2;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM3)
			{
				rightHeld = true;
				upHeld = true;

				cheatKeys[cheatIndex] = 3;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM4)
			{
				leftHeld = true;

				cheatKeys[cheatIndex] = 4;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM5)
			{
				fireHeld = true;

				cheatKeys[cheatIndex] = 5;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM6)
			{
				rightHeld = true;

				cheatKeys[cheatIndex] = 6;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM7)
			{
				leftHeld = true;
				downHeld = true;

				cheatKeys[cheatIndex] = 7;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM8)
			{
				downHeld = true;

				cheatKeys[cheatIndex] = 8;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}

			if (keyCode == Canvas.KEY_NUM9)
			{
				rightHeld = true;
				downHeld = true;

				cheatKeys[cheatIndex] = 9;
				cheatIndex++;

				if (cheatIndex > 3)
				{
					cheatIndex = 0;
				}
			}
		}
	}

	// Detect key releases
	protected final void keyReleased(int keyCode)
	{
		// Releasing star during play goes to the title with the game paused.
		if (keyCode == Canvas.KEY_STAR && screenState == 3)
		{
			showTitle();
		}

		if (demoMode)
		{
			if (getGameAction(keyCode) == Canvas.FIRE)
			{
				fireHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM5)
			{
				fireHeld = false;
			}
		}
		else
		{
			switch (getGameAction(keyCode))
			{
				case Canvas.UP:
					upHeld = false;
				break;

				case Canvas.LEFT:
					leftHeld = false;
				break;

				case Canvas.RIGHT:
					rightHeld = false;
				break;

				case Canvas.DOWN:
					downHeld = false;
				break;
				
				case Canvas.FIRE:
					fireHeld = false;
					// Releasing fire clears fireConsumed, so the next press is accepted.
					fireConsumed = false;
				break;
			}

			if (keyCode == Canvas.KEY_NUM1)
			{
				leftHeld = false;
				upHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM2)
			{
				upHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM3)
			{
				rightHeld = false;
				upHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM4)
			{
				leftHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM5)
			{
				fireHeld = false;
				fireConsumed = false;
			}

			if (keyCode == Canvas.KEY_NUM6)
			{
				rightHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM7)
			{
				leftHeld = false;
				downHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM8)
			{
				downHeld = false;
			}

			if (keyCode == Canvas.KEY_NUM9)
			{
				rightHeld = false;
				downHeld = false;
			}

		}
	}

	protected final void hideNotify()
	{
		stopThread();
	}

	protected final void showNotify()
	{
		startThread();
	}

	/**
	 * Outside play, this only requests a redraw. During play it goes to the title; a fire key
	 * still down is marked as used, so it does not pick a menu option.
	 */
	public final void pauseGame()
	{
		needsRedraw = true;
		if (screenState == 3)
		{
			showTitle();

			if (fireHeld)
			{
				fireConsumed = true;
			}
		}
	}

	public static final void drawBullets()
	{
		 Bullet bullet;
		 int i, px, py, offsetX;

		 // Map pixel x of the screen's left edge, shared by the three object draw methods.
		 offsetX = (cameraX  << 4) - cameraOffset;
		
		 i = bullets.size;

		 // Move, check collisions with the player and draw
		 while (--i >= 0)
		 {
			if ((bullet = (Bullet)bullets.get(i)) != null)
			{
				bullet.update(offsetX);

				// Tests against a 20×10 box two pixels below the player's top.
				if (bullet.hitTest(player.px, player.py + 2, 20, 10, 1))
				{
					// Kind 2 grants coins and starts the countdown, then reloads the kid sprite,
					// which picks the invincible image when player.invincible is set.
					if (bullet.kind == 2)
					{
						player.addCoins(2, 5);
						player.startCountdown();
						loadKidSprite();
					}
					else
					{
						player.takeDamage();
					}
				}

				// Destroy if bullet is out of play
				if (bullet.done)
				{
					bullets.remove(i);
				}
				else
				{
					if (bullet.visible)
					{
						// Calculate render position
						px = bullet.x - offsetX;
						// Object y values assume a 128-pixel play area; this adds the space above
						// it.
						py = bullet.y + (screenHeight - 128);

						// Render sprite
						graphics.setClip(px, py, bullet.hitWidth, bullet.hitHeight);
						graphics.drawImage(bgSprite, px - bullet.spriteIndex, py - bullet.phase, 20);
					}

					if (bullet.done)
					{
						bullets.remove(i);
					}
				}
			}
		}

		bullet = null;
	}

	public static final void drawItems()
	{
		 Enemy enemy;
		 int i, px, py, offsetX;

		 offsetX = (cameraX  << 4) - cameraOffset;
		
		 i = items.size;

		 // Update and draw items
		 while (--i >= 0)
		 {
			if ((enemy = (Enemy)items.get(i)) != null)
			{
				// Objects that report false are hidden but stay in the list.
				if (!enemy.updateAgainstPlayer(player))
				{
					enemy.activated = false;
				}

				// Remove finished items and award score
				if (enemy.done)
				{
					// Each finished object is removed and scores through player.addScore.
					player.addScore(0, 0, 0, 2, 5);
					items.remove(i);
				}
				else
				{
					if (enemy.activated)
					{
						// Calculate render position
						px = enemy.px - offsetX;
						py = enemy.py + (screenHeight - 128);

						// Render sprite
						graphics.setClip(px, py, 16, enemy.height);

						// Kind 10 is drawn from bgSprite; the other kinds use itemFrames at frame
						// plus turnTimer.
						if (enemy.kind == 10)
						{
							graphics.drawImage(bgSprite, px - 32, py, 20);
						}
						else
						{
							graphics.drawImage(itemFrames[enemy.frame + enemy.turnTimer], px, py, 20);
						}
					}
				}
			}
		}

		enemy = null;

		// Continue level load with delay
		if (transitionTimer == 100)
		{
			nextLevel();
		}
	}

	public static final void drawEffects()
	{
		 Effect effect;
		 int i, px, py, offsetX;

		 offsetX = (cameraX  << 4) - cameraOffset;
		
		 i = effects.size;

		 // Animate effects and remove finished ones
		 while (--i >= 0)
		 {
			if ((effect = (Effect)effects.get(i)) != null)
			{
				// An effect is drawn while advance returns true and it is not finished; otherwise
				// it leaves the list. Frames are 16 px apart in fxImage.
				if (effect.advance() && effect.finished == false)
				{
					// Calculate render position
					px = effect.x - offsetX;
					py = effect.y + (screenHeight - 128);

					// Render sprite
					graphics.setClip(px, py, 16, effect.height);
					graphics.drawImage(fxImage, px - (effect.frame << 4), py - effect.baseOffset, 20);
				}
				else
				{
					// Remove from list
					effects.remove(i);
				}
			}
		}

		effect = null;
	}

	public static final void clearSprites()
	{ 
		bullets.clear();
		items.clear();
		effects.clear();

		System.gc();
	}

	public static final void drawText(String string, int x, int y)
	{
		int tile;

		int i = string.length();

		// x of -1 centres the text. For length n, the first glyph lands at screenWidth/2 - 4n + 4,
		// so n glyphs of 8 px straddle the centre. Any other x starts one cell to its right.
		if (x == -1)
		{
			x = (screenWidth >> 1) + ((i - 1) << 2) - 4;
		}
		else
		{
			x += i << 3;
		}

		while (--i >= 0)
		{
			char c = string.charAt(i);

				if (c != '\n' && c != ' ')
				{
					// Glyphs are laid out 16 per row. Letters use c-33, so 'A' is cell 32 (row 2,
					// column 0); other characters use c-32, so '0' is cell 16 (row 1, column 0).
					if (c > 64)
					{
						tile = c - 33;
					}
					else
					{
						tile = c - 32;
					}
					graphics.setClip(x, y, 8, 8);
					graphics.drawImage(fontImage, x - ((tile & 0xF) << 3), y - ((tile >> 4) << 3), 20);
				}

			// Spaces and newlines draw nothing but still take up a cell.
			x -= 8;
		}
	}

	public static final void nextLevel()
	{
		// Clear sprites & load the new map segment
		clearSprites();
		System.gc();

		int x, y;

		// Wipes the whole map, then copies in the 8-column strip for the current stage at columns
		// 128..135 and spawns the player at (128, 0).
		for (y = 8; --y >= 0;)
		{
			for (x = 256; --x >= 0;)
			{
				tileMap[x + (y << 8)] = 0;
			}
		}

		loadMapStrip(stage);

		player.spawn(128, 0);
		cameraOffset = 0;

		stage++;

		if (stage > 3)
		{
			stage = 0;
		}

		// Resets the transition timer to 10. Because it is then non-zero, playFrame releases the
		// camera's left lock.
		transitionTimer = 10;
	}

	public static final void loadLevelTiles()
	{
		int index, i, j;

		System.gc();
		// The world sheet is 128×80, so the loops cut 8 columns by 5 rows into exactly the 40
		// tileImages, row-major.
		loader.drawPng("/t" + world, tileSheet, 0, 0);

		index = 0;

		for (j = 0; j < tileSheet.getHeight() >> 4; j++)
		{
			for (i = 0; i < tileSheet.getWidth() >> 4; i++)
			{
				tileImages[index].getGraphics().drawImage(tileSheet, -(i << 4), -(j << 4), 20);
				index++;
			}
		}

		// One row per world of byte offsets into world<n>.dat, 21 per world, filling
		// itemFrames[0..20]; world must be 1..4.
		int[][] slots = {
		{3872, 3691, 3502, 3309, 3127, 2937, 2731, 2532, 2326, 2123, 1926, 1720, 1500, 1289, 1077, 892, 722, 547, 382, 188, 0},
		{3516, 3335, 3156, 2974, 2791, 2612, 2421, 2234, 2044, 1856, 1672, 1483, 1317, 1152, 980, 813, 646, 488, 345, 175, 0},
		{3827, 3640, 3448, 3257, 3071, 2879, 2678, 2479, 2274, 2072, 1873, 1668, 1467, 1265, 1065, 880, 710, 541, 372, 179, 0},
		{3726, 3543, 3357, 3166, 2982, 2794, 2601, 2413, 2222, 2028, 1837, 1640, 1433, 1229, 1021, 854, 687, 494, 337, 166, 0}
		};

		for (int k = 0; k < slots[world-1].length; k++)
		{
			itemFrames[k] = loader.loadPngAt("/world" + world+ ".dat", slots[world-1][k]);
		}

		System.gc();
	}

	public static final void startLevel(int col, int row)
	{
		// Clear sprites & rebuild the level
		clearSprites();
		System.gc();

		transitionTimer = 0;
		buildLevel();

		player.spawn(col, row);
		// Clears the map cell at the restart point after the rebuild has restored it.
		tileMap[col + (row << 8)] = 0;
	}

	public static final void buildLevel()
	{
		int[] level2Order = {2, 4, 1, 3, 7, 0, 5, 6};
		int[] level4Order = {7, 3, 2, 4, 1, 0, 5, 6};

		// The map is eight chunks of 32 columns. Level 1 uses chunks 0..7 in order, level 3 uses
		// them reversed, levels 2 and 4 use fixed orders, and skirmish uses the random levelOrder.
		for (int i = 0; i < 8; i++ )
		{
			if (skirmish)
			{
				loadMap(levelOrder[i], i);
			}
			else
			{
				switch(level)
				{
					case 1:
						loadMap(i, i);
					break;

					case 2:
						loadMap(level2Order[i], i);
					break;

					case 3:
						loadMap(7-i, i);
					break;

					case 4:
						loadMap(level4Order[i], i);
					break;
				}
			}
		}

		// Look for player start position
		for (int row = 8; --row >= 0;)
		{
			for (int col = 32; --col >= 0;)
			{
				if (tileMap[col + (row << 8)] == 41)
				{
					player.spawn(col, row);
				}
			}
		}

		animTimer = 0;
	}

	public static final void loadMap(int mapIndex, int targetIndex)
	{
		int counter = 0;
		int y = 0;
		// Each file row is 256 bytes, and chunk mapIndex is bytes mapIndex*32..+31 of every row.
		// For mapIndex 2 and targetIndex 0, bytes 64..95 of each row fill columns 0..31.
		int start = mapIndex << 5;
		int x = targetIndex << 5;
		int startX = targetIndex << 5;

		try
		{
			InputStream inputStream = "".getClass().getResourceAsStream("/m" + world + ".map");
			int tile;

			while ((tile = inputStream.read()) >= 0)
		   	{
				if (counter >= start && counter < (start + 32))
				{
					tileMap[x + (y << 8)] = (byte)tile;
					x++;
	
					// Returns x to the chunk's first column, ready for the next row.
					if (x == (startX + 32) )
					{
						x = startX;
					}
				}

				counter++;
	
				if (counter == 256)
				{
					counter = 0;
					y++;
				}
			}

			inputStream.close();
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}

	public static final void loadMapStrip(int mapIndex)
	{
		int counter = 0;
		int y = 0;
		int x = 128;
		// Each file row is 32 bytes, and the strip is bytes mapIndex*8..+7 of each row, written
		// into columns 128..135. Stage 3 copies bytes 24..31.
		int start = mapIndex << 3;

		try
		{
			InputStream inputStream = "".getClass().getResourceAsStream("/w" + world + "b.map");
			int tile;

			while ((tile = inputStream.read()) >= 0)
			{
				if (counter >= start && counter < (start + 8))
				{
					tileMap[x + (y << 8)] = (byte)tile;

					x++;

					if (x == 136)
					{
						x = 128;
					}
				}

				counter++;

				if (counter == 32)
				{
					counter = 0;
					y++;
				}
			}

			inputStream.close();
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}

	// Clear screen
	public static final void clearScreen()
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	// Load user data
	public static final void loadHighScores()
	{
		RmsStore db = new RmsStore("DynamoKid");
		int i;

		highScores = new int[5];
		highScoreNames = new String[5];
		highScoreRank = 0;

		try
		{
			// The record holds five score/name pairs, then bestWorld, bestLevel, savedWorld,
			// savedLevel and the sound flag, in that order; saveHighScores writes the same order.
			if (db.load())
			{
				// Read saved scores
				for (i = 0; i < 5; i++ )
				{
					highScores[i] = db.input.readInt();
					highScoreNames[i] = db.input.readUTF().toLowerCase();
				}

				// Set best progress
				bestWorld = db.input.readInt();
				bestLevel = db.input.readInt();

				// Set current save position
				savedWorld = db.input.readInt();
				savedLevel = db.input.readInt();

				soundEnabled = db.input.readBoolean();
			}
			else
			{
				// Set default scores
				for (i = 0; i < 5; i++ )
				{
					highScores[i] = 1000;
					highScoreNames[i] = "pix";
					
					db.output.writeInt(1000);
					db.output.writeUTF("pix");
				}

				db.save();

				bestWorld = 1;
				bestLevel = 1;

				savedWorld = 1;
				savedLevel = 1;

				soundEnabled = true;
			}
		}
		catch(Exception e)
		{
		}
	}

	public static final void saveHighScores()
	{
		RmsStore db = new RmsStore("DynamoKid");
		int i;

		// Outside skirmish, best progress only moves forward: the world is raised when reached,
		// and the level only when it is higher.
		if (world >= bestWorld && !skirmish)
		{
			bestWorld = world;

			if (level > bestLevel)
			{
				bestLevel = level;
			}
		}

		// Skirmish runs never overwrite the continue point.
		if (!skirmish)
		{
			savedWorld = world;
			savedLevel = level;
		}

		try
		{
			for (i = 0; i < 5; i++)
			{
				db.output.writeInt(highScores[i]);
				db.output.writeUTF(highScoreNames[i]);
			}

			// Save best progress
			db.output.writeInt(bestWorld);
			db.output.writeInt(bestLevel);

			// Save current game
			db.output.writeInt(savedWorld);
			db.output.writeInt(savedLevel);
			db.output.writeBoolean(soundEnabled);

			db.save();
		}
		catch(Exception e)
		{
		}
	}

	public static final void drawHighScores()
	{
		int y;

		drawText("HI-SCORES:", -1, 3);

		for (y = 5; --y >= 0;)
		{
			// The row at highScoreRank is hidden while blinkTimer is 15..24, making it blink.
			if (!(y == highScoreRank && blinkTimer >= 15))
			{
				String s1 = Integer.toString(highScores[y]);

				// Scores are zero-padded to seven digits, so 1000 shows as 0001000...PIX.
				while (s1.length() < 7)
				{
					s1 = "0" + s1;
				}

				s1 += "..." + highScoreNames[y];
				drawText(s1.toUpperCase(), -1, 12 + (y << 3));
			}
		}
	}

	public static final void checkHighScore()
	{
		byte insertedRank = 0;
		int i;

		highScoreRank = 10;

		// The loop runs downward, so the lowest qualifying index wins. With scores 5000, 4000,
		// 3000, 2000, 1000, a score of 3500 gets rank 2.
		for (i = 4; i >= 0; i--)
		{
			if (player.score >= highScores[i])
			{
				insertedRank = 1;
				highScoreRank = i;
			}
		}

		paused = false;

		if (insertedRank != 0)
		{
			// Shifts the lower entries down one place and drops the last; for rank 2, entries 3
			// and 2 move to 4 and 3.
			for (i = 3; i >= highScoreRank; i--)
			{
				highScores[i + 1] = highScores[i];
				highScoreNames[i + 1] = highScoreNames[i];
			}

			highScores[highScoreRank] = player.score;
			highScoreNames[highScoreRank] = "";

			// The name-entry cursor starts at 29, which is the letter A.
			stateTimer = 29;
			scoreText = new StringBuffer(Integer.toString(highScores[highScoreRank]));

			screenState = 4;
		}
		else
		{
			saveHighScores();
			showTitle();
		}
	}

	public static final void loadAssets()
	{
		cheatKeys = new byte[4];
		debugMode = false;

		tileImages = new Image[40];

		int i = tileImages.length;

		while (--i >= 0)
		{
			tileImages[i] = Image.createImage(16, 16);
		}
		itemFrames = new Image[24];

		tileSheet = Image.createImage(128, 80);

		bgSprite = loader.loadImage("/bs");
		fxImage = loader.loadImage("/fx");
		fontImage = loader.loadImage("/ft");

		tileMap = new byte[2048];

		// A 128-pixel width gives 10 view columns, and maxCameraX becomes 4064 - 64 = 4000. The
		// correction for widths that are a multiple of 16 then subtracts 4000 & 15 = 0.
		viewTilesWide = ((screenWidth + 16) >> 4) + 1;
		maxCameraX = 4064 - (screenWidth >> 1) - ((screenWidth - ((screenWidth >> 4) << 4)) << 1);

		updateViewBounds();

		if ((screenWidth & 15) == 0)
		{
			maxCameraX -= (4064 - (screenWidth >> 1)) & 0xf;			
		}
	}

	public static final void showTitle()
	{
		System.gc();

		// The title sheet replaces the world sheet in tileSheet; resuming play leaves the sliced
		// tileImages in place.
		loader.drawPng("/tit", tileSheet, 0, 0);

		stateTimer = 300;
		blinkTimer = 12;
		cameraOffset = 0;

		// A saved point of 1.1 with no paused game offers nothing to continue, so the menu starts
		// at NEW GAME.
		if (savedWorld <= 1 && savedLevel <= 1 && !paused)
		{
			minOption = 1;
        }
		else
		{
			minOption = 0;
		}

		selectedOption = minOption;
		screenState = 1;
		demoMode = false;

		System.gc();
	}	

	public static final void updateViewBounds()
	{
		// A 208-pixel-tall screen gives an offset of 80.
		viewOffsetY = screenHeight - 128;
	}

	public static final void loadKidSprite()
	{
			kidSprite = null;	

			// The invincible state has its own sprite sheet.
			if (player.invincible)
			{
				kidSprite = loader.loadImage("/spkid");
			}
			else
			{
				kidSprite = loader.loadImage("/kid");
			}

			System.gc();	
	}

	public final void checkCheatCode()
	{
		// The four slots are compared as stored, so a code matches after star resets the index and
		// four digits are entered. 4-6-3-1 toggles debugMode, 7-9-7-7 starts the countdown with
		// its sprite, and 7-2-9-7 moves the player to x 258.
		if (cheatKeys[0] == 4 && cheatKeys[1] == 6 && cheatKeys[2] == 3 && cheatKeys[3] == 1)
		{
			debugMode = !debugMode;
			vibrate(100);
		}

		if (cheatKeys[0] == 7 && cheatKeys[1] == 9 && cheatKeys[2] == 7 && cheatKeys[3] == 7)
		{
			player.startCountdown();
			loadKidSprite();

			vibrate(100);
		}

		if (cheatKeys[0] == 7 && cheatKeys[1] == 2 && cheatKeys[2] == 9 && cheatKeys[3] == 7)
		{
			player.px = 258;
			vibrate(100);
		}
	}

	public static final void showStory(int section)
	{
		int x, y, tile;

		x = (screenWidth >> 1) - 64;
		y = 64;

		try
		{
			InputStream inputStream = "".getClass().getResourceAsStream("/story");

			tile = inputStream.read();

			// '%' (37) separates sections. Text before the first '%' is section 0, and section n
			// follows the nth. Reading stops at the next '%' or when the text passes screenHeight
			// - 16.
			while (tile > -1 && section >= 0)
			{
				if (tile == 37)
				{
					section--;
				}

				if ( section == 0)
				{
					// '#' (35) starts a new line at centre-72; the x += 8 that follows brings it
					// to the left margin at centre-64.
					if (tile == 35)
					{
						x = (screenWidth >> 1) - 72;
						y += 8;
					}    
					else if (tile != 32 && tile != 37)
					{
						if (tile > 64)
						{
							tile -= 33;
						}
						else
						{
							tile -= 32;
						}

						graphics.setClip(x, y, 8, 8);
						graphics.drawImage(fontImage, x - ((tile & 0xF) << 3), y - ((tile >> 4) << 3), 20);
					}
				x += 8;
				}

				if (y > (screenHeight - 16))
				{
					tile = -1;
				}
				else
				{
					tile = inputStream.read();
				}
			}

			inputStream.close();
		}
		catch (IOException e)
		{
		}
	}

	public static final void loadDemo()
	{
		int tile = 0;

		try
		{
			DataInputStream inputStream = new DataInputStream("".getClass().getResourceAsStream("/demo1.dem"));

			// Records are five bytes: a frame count, then left, right, down and up, each held when
			// the byte is 1. Reaching the end of the file returns to the title.
			inputStream.skipBytes(demoPosition);
			tile = inputStream.read();

			if (tile > -1)
			{
				demoFrames = tile;

				tile = inputStream.read();
				leftHeld = (tile == 1);

				tile = inputStream.read();
				rightHeld = (tile == 1);

				tile = inputStream.read();
				downHeld = (tile == 1);

				tile = inputStream.read();
				upHeld = (tile == 1);

				demoPosition += 5;
				demoMode = true;
			}
			else
			{
				paused = false;
				showTitle();
			}

			inputStream.close();
		}
		catch (IOException e)
		{
		}
	}

	public static final void drawBackdrop()
	{
		// Draws the shared story background: a row of 16-pixel ground cells at y 32 and sky pieces
		// above it, all cut from the info sheet in tileSheet.
		int x = (screenWidth >> 1) - 64;

		graphics.setClip(x , 32, 16, 16);
		graphics.drawImage(tileSheet, x - 64, -16, 20);

		graphics.setClip(x + 112, 32, 16, 16);
		graphics.drawImage(tileSheet, (x + 112) - 96, -16, 20);

		for (int i = 7; --i >= 1;)
		{
			graphics.setClip(x + (i << 4), 32, 16, 16);
			graphics.drawImage(tileSheet, x + (i << 4) - 80, -16, 20);
		}

		graphics.setClip(x + 32, 16, 32, 16);
		graphics.drawImage(tileSheet, x, -48, 20);

		graphics.setClip(x + 80, 0, 32, 16);
		graphics.drawImage(tileSheet, (x + 80) - 32, -64, 20);

		graphics.setClip(x + 80, 16, 32, 16);
		graphics.drawImage(tileSheet, (x + 80) - 64, -48, 20);

		graphics.setClip(x + 64, 16, 16, 16);
		graphics.drawImage(tileSheet, x + 32, -48, 20);

		graphics.setClip(x + 112, 16, 16, 16);
		graphics.drawImage(tileSheet, (x + 64), -48, 20);
	}

	public static final void drawTitleSprites()
	{
		// Draws three small figures from the info sheet above the backdrop.
		int x = (screenWidth >> 1) - 64;

		graphics.setClip(x + 53, 21, 12, 12);
		graphics.drawImage(tileSheet, (x + 53) - 36, -27, 20);

		graphics.setClip(x + 68, 20, 12, 12);
		graphics.drawImage(tileSheet, (x + 68) - 36, -28, 20);

		graphics.setClip(x + 82, 23, 14, 12);
		graphics.drawImage(tileSheet, (x + 82) - 50, -26, 20);
	}
	public static final void drawTitleCorner()
	{
		// Draws one 16-pixel piece of the info sheet at the left of the backdrop.
		int x = (screenWidth >> 1) - 64;

		graphics.setClip(x + 16, 16, 16, 16);
		graphics.drawImage(tileSheet, x + 16 - 96, -48, 20);
	}

	protected final void setSoftKeys()
	{
		// Get soft keys
		leftSoftKey = -6;
		// These codes are compared in keyPressed; either one sends the game to the title.
		rightSoftKey = -7;
	}

	public static final void vibrate(int duration)
	{
		try
		{
			// Uses the Nokia vibration API at level 100 for the given milliseconds; any exception
			// is ignored, so devices without vibration just skip it.
			DeviceControl.startVibra(100, duration);
		}
		catch (Exception e)
		{
		}
	}
}
