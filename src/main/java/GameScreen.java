import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {

    public static boolean confirmHome=false;
    public static boolean confirmNewGame = false;

	/**
	 * Index i pairs with menuCommandPriorities[i]. Code refers to the built commands by index, so
	 * the order matters.
	 */
	static final String[] menuLabels =
	{"\u83dc\u5355", "\u8fd4\u56de", "\u9996\u9875", "\u524d\u8fdb", "\u9009\u62e9", " ", "\u9000\u51fa", "\u662f", "\u5426"};

	static final int[] menuCommandPriorities =
	{2, 0, 0, 2, 1, 1, 0, 2, 1};

	// ============================================================
	// Constants
	// ============================================================
	static final String[] loadingTexts2 =
	{"游戏载入中...   ", "(C) ExampleSoft"};

	static final String[] introTexts =
	{"请按下增强按钮", "将画面放大之后", "即可进行游戏"};

	// ============================================================
	// Static / Instance Fields
	// ============================================================

	private static boolean abortLoad;

	private int state;
	private int dirtyFlags;
	private int[] counters;
	private int screenWidth;
	private int screenHeight;
	private int originX;
	private int originY;
	private Font font;
	private int charWidth;
	private int lineHeight;
	private int rowHeight;
	private int messageOffset;
	private Image[] images;
	static final String[] bgmPaths = {"/sound/bgm.mid", "/sound/start.mid", "/sound/win.mid",
			"/sound/lose.mid", "/sound/draw.mid", "/sound/Cursor.mid", "/sound/kettei.mid",
			"/sound/cancel.mid"};
	private Command[] commands;
	private int pendingSound;
	private int pendingSoundVolume;
	private int pendingSoundPriority;
	private int idleCounter;
	private byte[] saveData;
	private Random random;
	private int countdown;
	private int[][] board;
	private int[] cursorPos = {0, 0};
	private int[] fromPos = {0, 0};
	private int[] toPos = {0, 0};
	private int moveCount;
	private int turnIndex;
	private boolean gameEnded;
	private int selectedPiece;
	private int selectedCol;
	private int selectedRow;
	private int targetCol;
	private int targetRow;
	private int searchDepth;
	private int bestScore;
	private boolean checkFlag;
	private int animX;
	private int animY;
	private boolean animating;
	private int animStep;
	private int animPiece;
	private int extraRows;
	private int menuOffset;
	private int frame;
	private boolean menuVisible;
	private int menuIndex;
	private int menuCount;
	private int menuState;
	private int scrollY;
	private int scrollMax;
	private int messageIndex;
	private int messageTimer;
	private int resultState;
	private boolean whiteKingMoved;
	private boolean whiteLeftRookMoved;
	private boolean whiteRightRookMoved;
	private boolean blackKingMoved;
	private boolean blackLeftRookMoved;
	private boolean blackRightRookMoved;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	private boolean saveExists;
	private int saveSlot;
	private boolean loadRequested;
	private boolean saveRequested;
	private int aiLevel;
	private int cpuColor;
	private int playerColor;
	private int lastMoveFrom;
	private int lastMoveTo;
	private boolean promotionPending;
	private boolean inCheck;
	private int cursorCol;
	private int cursorRow;
	private int[][] boardMarks;
	/**
	 * Rows 2 to 5 start empty, and each occupied square holds one packed int.
	 */
	private int[][] initialBoard = {{131109, 131108, 65571, 196642, 196641, 65571, 131108, 131109},
			{65574, 65574, 65574, 65574, 65574, 65574, 65574, 65574}, {0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
			{65558, 65558, 65558, 65558, 65558, 65558, 65558, 65558},
			{131093, 131092, 65555, 196626, 196625, 65555, 131092, 131093}};
	private final int[][] positionTable = {{272, 0, 0, 65552, 0, 0, 272}, {0, 272, 4096, 16842768, 4096, 272, 0},
			{0, 4096, 268435729, 17891345, 268435729, 4096, 0}, {65552, 65552, 65553, 572662306, 65553, 65552, 65552},
			{0, 4096, 273, 65553, 273, 4096, 0}, {0, 272, 4096, 65552, 4096, 272, 0}, {272, 0, 0, 65552, 0, 0, 272}};
	private int[][] boardBackup;
	private final int[][] openingBook = {{1046, 790, 1302, 534, 22, 268437270, 268435456, 0, 0, 0, 0, 0, 0},
			{790, 770, 1302, 268435456, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{1540, 260, 790, 1046, 1316, 548, 1046, 770, 790, 534, 22, 1814, 268435456},
			{1046, 770, 1283, 790, 515, 22, 5, 1814, 1797, 268435456, 0, 0, 0},
			{790, 1046, 22, 1814, 5, 1797, 37, 1829, 1046, 770, 21, 1813, 268435456},
			{790, 1046, 515, 1283, 22, 1814, 5, 1797, 37, 1829, 268435456, 0, 0},
			{278, 1558, 515, 1283, 35, 1827, 22, 1814, 5, 1797, 37, 1829, 268435456}};
	private final int[] pieceOrder = {0, 6, 5, 2, 3, 4, 1};
	private final String[][] saveNotice = {{"\u6e38\u620f\u4e2d\u9014\u4fdd\u5b58",
			"\u6570\u636e\u5373\u89c6\u4e3a\u6253\u6210", "\u5e73\u5c40"},
			{"\u8f7d\u5165\u6e38\u620f\u540e\u6570\u636e", "\u5c06\u4f1a\u81ea\u52a8\u5220\u9664\u3002", ""}};
	private int saveNoticeIndex;
	private final String[][] resetNotice = {{"\u8981\u521d\u59cb\u5316\uff1f", "    ", ""},
			{"\u5bf9\u6218\u6570\u636e\u5df2\u7ecf", "\u521d\u59cb\u5316\u3002          ", ""}};
	private int resetNoticeIndex;
	private final String[] difficultyLabels = {"\u7b80\u5355", "\u4e00\u822c"};
	private final String[] progressLabels = {"\u6b63\u5728\u4fdd\u5b58", "\u6b63\u5728\u8f7d\u5165"};
	private int difficulty;
	private final String[][] resultMessages = {{"\u738b\u68cb\u53d7\u56f0", "", " \u5373\u89c6\u4e3a\u6253\u6210\u5e73 ",
			" \u5c40\u3002     "},
			{"\u6ca1\u6709\u4e0b\u4e00\u4e2a\u51fa\u68cb", "\u673a\u4f1a\u3002", "\u5373\u89c6\u4e3a\u6253\u6210\u5e73",
			"\u5c40\u3002          "},
			{"   \u6e38\u620f\u7ed3\u675f   ", "", " \u73a9\u5bb6     ", "         \u80dc\u5229! "},
			{"   \u6e38\u620f\u7ed3\u675f   ", "", "  \u7535\u8111        ", "         \u80dc\u5229! "},
			{"   \u8f7d\u5165\u8bf4\u660e   ", "", " \u5373\u89c6\u4e3a\u6253\u6210\u5e73 ", " \u5c40\u3002     "},
			{"", "   \u4e0d\u6b63\u5e38\u7ed3\u675f\u540e\uff0c", "   \u89c6\u4e3a\u6253\u6210\u5e73\u5c40\u3002",
			" \u7684\u6e38\u620f\u3002   ", ""}};
	private int resultMessageIndex;
	private int nextCol;
	private int nextRow;

	public static int introStep=0;
	public static int levelIndex=0;
	private byte keyUpCode = 8;
	private byte keyDownCode = 9;
	private byte keyLeftCode = 10;
	private byte keyRightCode = 11;

	public int menuCursor=0;

	public Image pecottImage=null;
	public final int tileSize=10;
	public int slideStep=0;
	public int slideBaseX=12;
	public int slideBaseY=35;
	public int slideWidth=12;
	public int slideHeight=12;
	public Image fontImage1 = null;
	public Image fontImage2 = null;
	public Image fontImage3 = null;
	public Image fontImage4 = null;

	public Image backgroundImage = null;

	public final int startX = 40;
	public final int startY = 25;
	public final int stepY = 30;
	public final int baseRow = 0;
	public final int baseCol = 0;
	public boolean ready=true;

	public static Image pieceImage = null;
	public static Image boardImage = null;
	public static Image cursorImage = null;
	public static int splashStep = 0;

	int frameCounter;
	boolean waiting;

	private static Command continueCommand = new Command("继续", Command.SCREEN, 1);
	private static Command blankCmd = new Command("  ", Command.SCREEN, 0);
	private static Command savedCommandLeft = null;
	private static Command savedCommandRight = null;
	/**
	 * Face, style and size 0 are the MIDP system face, plain style and medium size.
	 */
	static Font screenFont = Font.getFont(0, 0, 0);
	static int fontSize = 21;
	static String pauseText = "游戏暂停";
	static SoundPlayer soundManager = new SoundPlayer();

	private int[][] neighbourScores = new int[3][3];
	/**
	 * Maps a 3x3 neighbourhood offset to an index: the eight surrounding cells get 0-7 and the
	 * centre gets 8. It has the same shape as neighbourScores.
	 */
	private final int[][] directionIndex = {{0, 1, 2}, {3, 8, 4}, {5, 6, 7}};
	private final int[] attackOrder = {5, 4, 3, 6};
	private final int[] sweepOrder = {1, 2, 5, 4, 3, 6};


	// ============================================================
	// Intro / Loading Logic
	// ============================================================

	public void updateIntro()
	{
		int key = canvas.getKey();

		switch (introStep)
		{
			// Commands are set once, and later calls wait in step 1 for a key.
			case 0:
				canvas.setCommands(commands[4], commands[1]);
				introStep++;
				break;

			case 1:
				// Key 18 leaves the intro for state 3, while 16 or 17 send a platform request and
				// quit. Both result branches quit, so the returned flag does not change the
				// outcome. An exception leaves the intro running.
				if (key == 18)
				{
					state = 3;
				}
				else if (key == 16 || key == 17)
				{
					try
					{
						if (GameMidlet.midlet.platformRequest("http://portal.example/Game/Game.jsp?companyID=YOUR_COMPANY_ID&gameID=Chess&mobileType=A668&redirectType=1"))
						{
							canvas.quit();
							sleep(6000);
						}
						else
						{
							canvas.quit();
							sleep(6000);
						}

					}
					catch (Exception e)
					{
					}
				}
				break;

			case 2:
				canvas.setCommands(commands[4], commands[2]);
				introStep++;
				break;

			case 3:
				// There are only two entries, so both key pairs just toggle menuCursor between 0
				// and 1.
				if (key == 12 || key == 2)
				{

					if(menuCursor==0)
						menuCursor=1;
					else
						menuCursor=0;

				}
				else if (key == 15||key == 8)
				{
					if(menuCursor==0)
						menuCursor=1;
					else
						menuCursor=0;

				}
				else if (key == 18 )
				{
					state = 3;
				}
				else if (key == 16 || key == 17)
				{
					// menuCursor picks which of two requests is sent; they differ only in their
					// last parameter.
					if(menuCursor==0)
					{
						try
						{
							if (GameMidlet.midlet.platformRequest("http://portal.example/Game/Game.jsp?companyID=YOUR_COMPANY_ID&gameID=Chess&mobileType=A668&redirectType=0"))
							{
								canvas.quit();
								sleep(6000);
							}
							else
							{
								canvas.quit();
								sleep(6000);
							}

						}
						catch (Exception e)
						{
						}
					}
					else
						try
						{
							if (GameMidlet.midlet.platformRequest("http://portal.example/Game/Game.jsp?companyID=YOUR_COMPANY_ID&gameID=Chess&mobileType=A668&redirectType=1"))
							{
								canvas.quit();
								sleep(6000);
							}
							else
							{
								canvas.quit();
								sleep(6000);
							}

						}
						catch (Exception e)
						{
						}
				}
				break;
		}
	}

	public void paintIntro(Graphics g)
	{
		switch (levelIndex)
		{

			// The first pass loads the images and falls through to draw in the same frame. Case 2
			// loads without drawing, and case 3 shows on the next paint.
			case 0:
				loadImages();
				levelIndex++;
				// falls through

			case 1:
				drawEvalEnd(g);
				
				
				g.drawImage(fontImage3,35,90, Graphics.TOP|Graphics.LEFT);
				
				drawAnimFrame(g, 5, 59);
				break;
			case 2:
				loadImages();
				levelIndex++;
				break;
			case 3:
				drawBackground(g);

				// menuCursor swaps the label images, and for entry 1 it moves the animation 40 px
				// down.
				if (menuCursor == 0)
				{
					
					g.drawImage(fontImage1,25,30, Graphics.TOP|Graphics.LEFT);
					g.drawImage(fontImage4,25,70, Graphics.TOP|Graphics.LEFT);

					drawAnimFrame(g, 0, 0);
				}
				else
				{
					
					g.drawImage(fontImage2,25,30, Graphics.TOP|Graphics.LEFT);
					g.drawImage(fontImage3,25,70, Graphics.TOP|Graphics.LEFT);
					
					drawAnimFrame(g, 0, 40);

				}

				break;
			default:
				break;
		}

	}

	
	// Draws one of two animation frames, switching every five calls
	public void drawAnimFrame(Graphics graphics, int offsetX, int offsetY)
	{
		// With tileSize 10, slideStep 0-4 shows the left 12-pixel frame. Steps 5-9 show the right
		// frame by shifting the image left by slideWidth under the clip. At 10 the step resets and
		// the right frame is drawn once more, so one cycle is 11 calls: 5 left, 6 right.
		if (slideStep < tileSize / 2)
		{
			// slideStep is shared by every caller, so calls with different offsets continue the
			// same cycle.
			slideStep++;
			graphics.setClip(slideBaseX + offsetX, slideBaseY + offsetY, slideWidth, slideHeight);
			graphics.drawImage(pecottImage, slideBaseX + offsetX, slideBaseY + offsetY, Graphics.TOP | Graphics.LEFT);
		}
		else if (slideStep < tileSize)
		{
			slideStep++;

			graphics.setClip(slideBaseX + offsetX, slideBaseY + offsetY, slideWidth, slideHeight);
			graphics.drawImage(pecottImage, slideBaseX + offsetX - slideWidth, slideBaseY+offsetY, Graphics.TOP | Graphics.LEFT);

		}
		else
		{
			slideStep = 0;

			graphics.setClip(slideBaseX + offsetX, slideBaseY + offsetY, slideWidth, slideHeight);
			graphics.drawImage(pecottImage, slideBaseX + offsetX - slideWidth, slideBaseY + offsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawEvalEnd(Graphics graphics)
	{
		drawBackground(graphics);
		graphics.setColor(75, 60, 60);
		graphics.drawString("评测版结束，完", 64, (35), Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("整版将拥有更多", 64, (51), Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("丰富内容。", 64, (67), Graphics.TOP | Graphics.HCENTER);
	}


	public void drawBackground(Graphics graphics)
	{
		graphics.setClip(0, 0, 176, 240);

		graphics.setColor(60, 55, 50);
		graphics.fillRect(0, 0, 176, 208);

		graphics.setColor(255, 0, 0);
		graphics.drawImage(backgroundImage,0,0, Graphics.TOP|Graphics.LEFT);
	}
	
	public void loadImages()
	{
		// Only pecottImage is tested. Once it has loaded this block never runs again, even if a
		// later image failed and stayed null.
		if (pecottImage == null) {
			try {
				pecottImage = Image.createImage("/Probation/pecott.png");
				backgroundImage = Image.createImage("/Probation/bgPImg.png");

				fontImage1 = Image.createImage("/Probation/font1.png");
				fontImage2 = Image.createImage("/Probation/font2.png");
				fontImage3 = Image.createImage("/Probation/font3.png");
				fontImage4 = Image.createImage("/Probation/font4.png");
			} catch (Exception e) {
				System.out.println("load map error!");
			}

		}
	}



	public static void sleep(long ms)
	{
		// Negative delays return at once, since Thread.sleep would throw on them.
		if (ms < 0) return;
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	void refreshFrame()
	{
		// serviceRepaints waits for the paint to finish before the 50 ms pause, so the loading bar
		// updates while this thread is busy loading.
		SplashScreen.update();
		LoadingBar.update();
		((Canvas) canvas).repaint();
		((Canvas) canvas).serviceRepaints();
		try
		{
			Thread.sleep(50L);
		}
		catch (Exception e)
		{
		}
	}


	public void loadResources()
	{
		LoadingBar.init(128, 128, 80);

		abortLoad = false;
		state = 0;
		dirtyFlags = 0;
		counters = new int[16];
		for (int i = 0; i < 16; i++) counters[i] = 0;
		screenWidth = GameMidlet.screenWidth;
		screenHeight = GameMidlet.screenHeight;
		// Centres a 120-pixel square; on a 176-pixel-wide screen originX is 28.
		originX = (screenWidth - 120) / 2;
		this.originY = (screenHeight - 120) / 2;
		font = canvas.getGameFont(1);
		charWidth = font.stringWidth("@");
		lineHeight = font.getHeight();
		rowHeight = lineHeight + 2;
		messageOffset = charWidth / 2;
		new Menu("help.str", font, screenWidth, screenHeight, 4);

		extraRows = 0;
		pendingSound = -1;
		idleCounter = 0;
		random = new Random();

		frame = 0;
		board = new int[8][8];
		boardBackup = new int[8][8];
		boardMarks = new int[8][8];
		nextCol = 0;
		nextRow = 0;

		// 117440512 sets bits 24 to 26, and paintSplash draws its loading overlay while bit 25 is
		// set.
		dirtyFlags = 117440512;
		counters[0] = 0;
		try
		{

			JahLoader loader = new JahLoader();
			byte[] buffer = new byte[6144];
			InputStream in = getClass().getResourceAsStream("Chess.jah");
			images = new Image[76];

			for (int i = 0; i < 76; i++)
			{
				System.out.println("IMAGE_ENTRY  = " + i);
				images[i] = loader.loadImage(in, buffer, i);
				// Assigning plain 1 clears bit 25 after the first entry, so from then on
				// paintSplash repaints only the bar.
				dirtyFlags = 1;
				// Progress is a percentage over 80 entries, so the 76 images end at 76*100/80 = 95
				// and the four sound steps below carry it to 100.
				counters[0] = (i + 1) * 100 / 80;
				refreshFrame();
				if (abortLoad || canvas.checkAbort())
				{
					GameMidlet.showError(null);
					System.out.println(" give me kiss");
				}
			}
			in.close();

			in = getClass().getResourceAsStream("SND.jah");

			for (int i = 0; i < 4; i++)
			{
				System.out.println("SOUND_ENTRY  = " + i);

				dirtyFlags = 1;
				// Sound steps continue the count after the 76 images: i = 0 gives 77*100/80 = 96
				// and i = 3 gives 80*100/80 = 100. Nothing is read from the stream here.
				counters[0] = (i + 1 + 76) * 100 / 80;
				refreshFrame();
				if (abortLoad || canvas.checkAbort()) GameMidlet.showError(null);
			}
			in.close();

			in = null;
			buffer = null;
			loader = null;
		}
		catch (Exception e)
		{
			System.out.println(" dddddd ");
			GameMidlet.showError(e);
		}


		// Labels and priorities are parallel arrays read by index, so both must keep nine entries.
		commands = new Command[9];
		for (int i = 0; i < 9; i++)
		{
			commands[i] = new Command(menuLabels[i], Command.SCREEN, menuCommandPriorities[i]);
		}
		saveData = null;
		initGame();
		System.gc();
		state = 3;

		// Fonts taller than 12 px drop the 2 px row gap and get two extra rows.
		if (lineHeight > 12)
		{
			extraRows = 2;
			rowHeight = lineHeight;
		}
	}

	void paintSplash(Graphics g)
	{

		// splashStep 0 and 1 show the splash, and the second pass holds it for two seconds inside
		// paint, blocking this thread.
		if (splashStep < 2)
		{
			SplashScreen.paint(g);
			dirtyFlags |= 1;
			if (splashStep == 1)
			{
				try
				{
					Thread.sleep(2000L);
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			if ((dirtyFlags & (1 << 25)) != 0)
			{
				paintGame(g, 0);
				// 127 is dark blue and 16777215 is white, as packed 0xRRGGBB values.
				g.setColor(127);
				g.fillRect(0, screenHeight / 2 - 20 - lineHeight, screenWidth, 40 + 2 * lineHeight);
				g.setColor(255);
				g.drawLine(0, screenHeight / 2 - 20 - lineHeight, screenWidth, screenHeight / 2 - 20 - lineHeight);
				g.drawLine(0, screenHeight / 2 + 20 + lineHeight, screenWidth, screenHeight / 2 + 20 + lineHeight);
				g.setColor(16777215);
				g.drawString(loadingTexts2[0], screenWidth / 2 - 10 * charWidth, screenHeight / 2 - 16, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(loadingTexts2[1], screenWidth / 2 - 5 * charWidth, screenHeight / 2 + 16 + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(255);
				// Draws eleven 4x6 dots 10 px apart, from 58 px left of centre to 42 px right of
				// it.
				for (int i = 0; i <= 10; i++)
				{
					g.fillRect(screenWidth / 2 + (i - 5) * 10 - 4 - 4, screenHeight / 2 - 8, 4, 6);
				}

				dirtyFlags |= 1;
			}

			if ((dirtyFlags & 1) != 0)
			{
				LoadingBar.paint(g, GameMidlet.midlet);
			}

		}
		splashStep++;
	}


	// ============================================================
	// Input / State Handlers
	// ============================================================

	void handleMenuInput()
	{
		// Keys 16, 5 and 17 stop sound and return to state 3. Key 18 enters state 40 with
		// menuState 12 and menuOffset 28, the same entry handleConfirmInput uses.
		int key = canvas.getKey();
		if (key == 16 || key == 5 || key == 17)
		{
			stopSound();
			dirtyFlags = 117440512;
			state = 3;
		}
		else if (key == 18)
		{
			dirtyFlags = 117440512;
			canvas.setCommands(commands[4], commands[1]);
			menuState = 12;
			menuOffset = 28;
			state = 40;
		}
	}


	void drawReturnHomePrompt(Graphics g)
	{
		drawPanel(15, 0, 5, 90, g);
		g.setColor(16777215);
		g.drawString("要回首页吗？", screenWidth / 2, originY + 61 + 42, Graphics.TOP | Graphics.HCENTER);
	}


	void handleHomeInput()
	{
		int key = canvas.getKey();
		if (key == 16 || key == 5 || key == 17)
		{
			canvas.quit();
		}
		else if (key == 18)
		{
			// Cancelling here goes to state 5 rather than state 40.
			dirtyFlags = 117440512;
			state = 5;
			canvas.setCommands(commands[4], commands[6]);
		}
	}


	void drawExitPrompt(Graphics g)
	{
		drawPanel(15, 0, 5, 90, g);
		g.setColor(16777215);

		g.drawString("要退出吗？", screenWidth / 2, originY + 61 + 42, Graphics.TOP | Graphics.HCENTER);
	}


	void drawExitConfirm(Graphics g)
	{
		drawPanel(15, 0, 5, 90, g);
		g.setColor(16777215);

		g.drawString("要退出吗？", screenWidth / 2, originY + 61 + 42, Graphics.TOP | Graphics.HCENTER);
	}


	void handleConfirmInput()
	{
		int key = canvas.getKey();
		if (key == 16 || key == 5 || key == 17)
		{
			canvas.quit();
		}
		else if (key == 18)
		{
			dirtyFlags = 117440512;
			canvas.setCommands(commands[4], commands[1]);
			menuState = 12;
			menuOffset = 28;
			state = 40;
		}
	}


	/**
	 * Pause loop: swaps in the "continue" command on entry and restores the
	 * saved commands once key 17 is pressed. Returns false when resuming.
	 */
	boolean waitKey(int key)
	{
		switch (GameMidlet.hideTicks)
		{
			case 0:
				stopSound();
				// Commands are saved only on the first entry. A repeated entry while already
				// waiting would otherwise save continue/blank and restore those on resume.
				if (!waiting)
				{
					savedCommandLeft = GameMidlet.leftCommand;
					savedCommandRight = GameMidlet.rightCommand;
					canvas.replaceCommands(continueCommand, blankCmd);
				}

				GameMidlet.hideTicks++;
				waiting = true;
				// falls through
			case 1:
				// This runs on every paused tick, the entering one included, so the counter that
				// drives the blinking pause text advances roughly every 50 ms.
				frameCounter++;
				((Canvas) canvas).repaint();
				((Canvas) canvas).serviceRepaints();

				try
				{
					Thread.sleep(50L);
				}
				catch (Exception e)
				{
				}

				// Only key 17 resumes; any other key keeps the pause going.
				if (key == 17)
				{
					// Sound 0 is requested again only when resuming into states 24 to 45.
					if (state >= 24 && state <= 45)
					{
						requestSound(0, 0, 0);
					}

					GameMidlet.hidden = false;
					waiting = false;
					canvas.replaceCommands(savedCommandLeft, savedCommandRight);
					canvas.resumeGame();

					((Canvas) canvas).repaint();
					((Canvas) canvas).serviceRepaints();
					return false;
				}
				break;
			default:
				break;
		}
		// True means still paused, and that includes any hideTicks value other than 0 or 1.
		return true;
	}


	void drawPauseScreen(Graphics g)
	{
		g.setClip(0, 0, 120, 120);
		g.setFont(screenFont);
		g.setColor(0);
		// Drawing black on every second column stripes out the game behind the prompt.
		for (int x = 0; x < 128; x += 2)
		{
			g.drawLine(x, 0, x, 119);
		}
		g.setFont(screenFont);
		g.setColor(16777215);
		// The band is three font heights tall and centred in 120 px. With fontSize 21 it spans 63
		// px, starting at y = 28.
		g.fillRect(0, (120 - fontSize * 3) / 2, 128, fontSize * 3);
		g.setColor(0);
		g.drawLine(0, (120 - fontSize * 3) / 2 + 1, 128, (120 - fontSize * 3) / 2 + 1);
		g.drawLine(0, (120 + fontSize * 3) / 2 - 2, 128, (120 + fontSize * 3) / 2 - 2);
		// blink the pause text
		if ((frameCounter & 2) != 0)
		{
			// Bit 1 of frameCounter flips every two ticks. White text on the white band is hidden,
			// so the text shows on frames 0-1 and hides on frames 2-3.
			g.setColor(16777215);
		}
		else
		{
			g.setColor(0);
		}

		g.setClip(0, 0, 128, 120);
		g.drawString(pauseText, 64, (120 - fontSize) / 2, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 128, 120);
	}


}
