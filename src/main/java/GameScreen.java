/*
 * Runs a chess-like game against a computer opponent on a J2ME canvas, together with its loading
 * screen, start and in-game menus, help pages, battle history and a trial page. Each call to
 * update() is one tick: it hands the integer state to one input or logic handler, plays at most
 * one queued sound, requests a full or partial repaint from dirtyFlags, sleeps 50 ms and advances
 * frame. paint() switches on the same state numbers to pick the painters and then clears
 * dirtyFlags. The 8x8 board of packed ints is shared by the move sweeps, the check and pin
 * analysis in switchTurn, the computer's move choice in chooseMove and the painters. Many helpers
 * return results through shared fields such as nextRow/nextCol, targetCol/targetRow,
 * computerCol/computerRow, curCol/curRow and moveFound, so the order of calls matters. Settings
 * and result counts live in an 18-byte record of one record store, and a saved game is a second
 * record in the same store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game canvas with an 8x8 board of packed ints. Bits 0-3 hold the piece type, 4-7 the owner (1 or
 * 2), 8-11 the last-move marker, 12-15 the walking type and 24 the ghost flag. recomputeHintMarks
 * toggles bits 20-23, and switchTurn clears bits 28-31.
 *
 * Canvas that draws the start menu, the help pages, the battle history and a confirm dialog from
 * shared layout fields. Origin, widths and row heights are measured from originX/originY, so
 * changing them moves every page together.
 *
 * Draws every screen of the chess game relative to originX and originY. The board area is 120 px
 * wide, with a 10 px status strip starting at y 110.
 *
 * Cells are read as board[row][col]. The type bits index pieceValues, so any type above 6 throws
 * an ArrayIndexOutOfBoundsException.
 */
public class GameScreen extends BaseCanvas {

	/**
	 * Static flag read only by handleGameMenuInput and drawGameMenu. While it is set, drawGameMenu
	 * covers the menu with a prompt, and key 17 or a select key in state 40 leaves for state 3.
	 * Key 18 clears it and stays in the game menu.
	 */
	public static boolean confirmHome=false;
	/**
	 * Companion to confirmHome for a new-game prompt. While it is set, key 17 in state 40 jumps to
	 * state 25, the first-move choice. A select key only clears it, and key 18 clears it and stays
	 * in the game menu.
	 */
	public static boolean confirmNewGame = false;

	/**
	 * One label per soft-key Command. load() builds commands[i] from menuLabels[i] and
	 * menuCommandPriorities[i], so the two arrays must keep the same length and order. Screens
	 * refer to the commands only by index: 4 and 1 on most sub-menus, 4 and 6 on the start menu, 7
	 * and 8 on yes/no prompts, and entry 5, a single space, blanks a soft key while animations
	 * run.
	 */
	static final String[] menuLabels =
	{"\u83dc\u5355", "\u8fd4\u56de", "\u9996\u9875", "\u524d\u8fdb", "\u9009\u62e9", " ", "\u9000\u51fa", "\u662f", "\u5426"};

	/**
	 * Priority given to the Command built from the label at the same index of menuLabels.
	 */
	static final int[] menuCommandPriorities =
	{2, 0, 0, 2, 1, 1, 0, 2, 1};

	// ============================================================
	// Constants
	// ============================================================
	static final String[] splashTexts =
	{"游戏载入中...   ", "(C) ExampleSoft"};

	/**
	 * Drawn by drawIntro as three lines, one lineHeight apart, whenever bit 0x4000000 of
	 * dirtyFlags is set.
	 */
	static final String[] introTexts =
	{"请按下增强按钮", "将画面放大之后", "即可进行游戏"};

	// ============================================================
	// Static / Instance Fields
	// ============================================================

	private static boolean abortLoad;

	/**
	 * The same value selects the input handler in update() and the painter in paint(), so both
	 * switches must agree on each number.
	 */
	private int state;
	/**
	 * Bit flags read by the painters. 0x1000000 asks update() for a full repaint, and 0x2000000
	 * and 0x4000000 ask drawIntro to clear and to draw text. 117440512 is 0x07000000, all three at
	 * once. The plain values 2 and 4 ask for a partial repaint instead, and paint() sets dirtyFlags
	 * back to 0 after every paint.
	 */
	private int dirtyFlags;
	/**
	 * Sixteen progress slots, of which two are used here. counters[0] is set to the load
	 * percentage while load() reads images. counters[1] counts the board cells written by saveGame
	 * or read by loadGame, and drawLoadProgress turns it into a bar width.
	 */
	private int[] counters;
	/**
	 * Copied from GameCanvas in load(). Painters centre text on screenWidth / 2, and clearScreen
	 * fills the whole screen with these sizes.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Top-left corner of the 120 x 120 play area, centred on the screen. Example: a 176 x 208
	 * screen gives originX = (176 - 120) / 2 = 28 and originY = (208 - 120) / 2 = 44.
	 */
	private int originX;
	private int originY;
	/**
	 * Font and metrics are measured once in load() and used by every text layout. charWidth places
	 * text that is laid out in character widths, and messageOffset, half a character width, nudges
	 * the attack message down.
	 */
	private Font font;
	private int charWidth;
	private int lineHeight;
	/**
	 * Spacing between menu entries. Every menuOffset value is a base plus a whole multiple of it,
	 * which is why the menu handlers can find the selected entry by plain equality tests.
	 */
	private int rowHeight;
	private int messageOffset;
	/**
	 * Seventy-six images read in order from one packed resource in load(). The painters index them
	 * by range: 0-5 player pieces, 6-11 and 18-23 alternate piece sets (6-11 also on help pages),
	 * 12-17 computer pieces with 24 as their marker, 25-26 hint marks, 27-28 cursors, 29 the menu
	 * pointer, 30-31 page arrows, 32-39 frame tiles, 40-50 counter digits and suffixes, 51-62
	 * status icons, 63 the board, 64-74 capture and promotion overlays, and 75 the title.
	 */
	private Image[] images;
	static final String[] bgmPaths = {"/sound/bgm.mid", "/sound/start.mid", "/sound/win.mid",
			"/sound/lose.mid", "/sound/draw.mid", "/sound/Cursor.mid", "/sound/kettei.mid",
			"/sound/cancel.mid"};
	/**
	 * Soft-key commands built in load() from menuLabels. A handler installs a pair with
	 * canvas.setCommands or updateCommands whenever it changes state.
	 */
	private Command[] commands;
	/**
	 * Sound queued by requestSound, played and then cleared at the end of update(); -1 means
	 * nothing is queued. The volume and priority fields belong to the same request.
	 */
	private int pendingSound;
	private int pendingSoundVolume;
	private int pendingSoundPriority;
	/**
	 * Ticks since the backlight was last kept on. update() advances it only while saveData[6] is
	 * 1.
	 */
	private int backlightTicks;
	/**
	 * The 18-byte settings record. Bytes 0-3 hold the header letters and byte 4 the length 18,
	 * both checked by loadSettings. Byte 5 turns sound on, byte 6 keeps the backlight on, byte 8
	 * enables loading a saved game, bytes 9-14 hold win, loss and draw counts for the two
	 * difficulties, byte 15 the difficulty of the current game, byte 16 marks a game in progress,
	 * and byte 17 turns the hint marks on.
	 */
	private byte[] saveData;
	/**
	 * Shared generator. update() draws one value every tick, and the game code draws opening
	 * choices, promotion types and random piece picks from it.
	 */
	private Random random;
	/**
	 * Ticks left on the intro screen. beginIntroWait sets it to 50 and waitIntroKey counts it
	 * down.
	 */
	private int countdown;
	// Each square: low nibble piece type, next nibble owner, bit 8 marks a reachable square.
	// packed per-square data: piece type, owner, markers and animation flags
	/**
	 * Each cell packs 4-bit fields. Bits 0-3 hold the piece type (0 is empty, 1-6 are drawn) and
	 * bits 4-7 the owner (1 player, 2 computer). Bits 8-11 are a highlight flag (1), bits 12-15
	 * the type used by drawMovingPiece, and bits 16-19 the type used by drawPieceOverlay. Bits
	 * 20-23 hold a hint mark (2 on player pieces, 1 on computer pieces), and bits 24-27 a hidden
	 * flag (1).
	 */
	// per square: low nibble piece type, next nibble side, top nibble pin tag
	// Each cell: bits 0-3 hold the piece id, bits 4-7 the side, bits 28-31 a piece flag.
	// each cell: bits 0-3 piece type, bits 4-7 owner, bits 28-31 flag
	private int[][] board;
	private int[] cursorPos = {0, 0};
	private int[] fromPos = {0, 0};
	private int[] toPos = {0, 0};
	/**
	 * Position within the chosen row of openingBook. chooseMove advances it as scripted moves are
	 * made or skipped, and startGame resets it to 0.
	 */
	private int openingStep;
	private int turnIndex;
	private boolean gameEnded;
	private int selectedPiece;
	private int selectedCol;
	private int selectedRow;
	/**
	 * Destination square of the move being prepared. The sweeps, chooseDestination and the scan
	 * helpers write it when they choose a square. animateMove, recordCapture and drawPieceOverlay
	 * read it for the computer's move.
	 */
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
	/**
	 * Extra pixels added to the y of the start-menu highlight. load() sets it to 2 for fonts
	 * taller than 12 px.
	 */
	private int extraRows;
	/**
	 * Y offset of the highlighted entry in whichever menu is open. Each menu has its own base: 32
	 * on the start menu, 80 in the difficulty menu, 12 in the game menu, and 24 + rowHeight in the
	 * promotion menu. The handlers move it in whole rowHeight steps so that tests against base + k
	 * * rowHeight find the entry.
	 */
	private int menuOffset;
	/**
	 * Tick counter advanced at the end of each update(). States that time something set it to 0 on
	 * entry and then wait for a count. After 1023 it wraps to 1, never to 0.
	 */
	private int frame;
	private boolean menuVisible;
	private int menuIndex;
	private int menuCount;
	/**
	 * State to go back to from the game menu, help and history screens. The value 5 means the
	 * screen was opened from the start menu, which changes both the soft keys and where key 17 or
	 * 18 leads.
	 */
	private int returnState;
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
	/**
	 * Column of the square being animated or promoted, paired with animRow. animateMove walks it
	 * one square at a time toward the destination, and the promotion code and painters read the
	 * piece there.
	 */
	private int animCol;
	/**
	 * Row of the selection cursor, paired with cursorCol. The player's chosen piece is the one
	 * under it when state 29 starts.
	 */
	private int cursorRow;
	/**
	 * Per-square notes rebuilt during switchTurn's threat pass and read by chooseMove and
	 * findBlocker. A low nibble of 1 marks a piece that reaches the enemy king, bits 4-7 hold the
	 * direction it attacks in, bit 8 marks a diagonal line and bit 9 a straight line.
	 */
	private int[][] boardMarks;
	/**
	 * Starting position copied by resetBoard. Each value follows the board packing. For example,
	 * 131109 is 0x20025: type 5 in bits 0-3, owner 2 in bits 4-7, and 2 in bits 16-19, the overlay
	 * type read by drawPieceOverlay. Rows 0-1 belong to owner 2 and rows 6-7 to owner 1.
	 */
	private int[][] initialBoard = {{131109, 131108, 65571, 196642, 196641, 65571, 131108, 131109},
			{65574, 65574, 65574, 65574, 65574, 65574, 65574, 65574}, {0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
			{65558, 65558, 65558, 65558, 65558, 65558, 65558, 65558},
			{131093, 131092, 65555, 196626, 196625, 65555, 131092, 131093}};
	/**
	 * Seven-by-seven move diagrams for the help pages, one 4-bit diagram per nibble. drawMoveHelp
	 * reads nibbles 0-2, drawKnightRookHelp nibbles 3-4, and drawPawnHelp nibbles 5-7. The centre
	 * value 572662306 is 0x22222222, so the centre cell is 2, drawn red, in every diagram.
	 */
	private final int[][] positionTable = {{272, 0, 0, 65552, 0, 0, 272}, {0, 272, 4096, 16842768, 4096, 272, 0},
			{0, 4096, 268435729, 17891345, 268435729, 4096, 0}, {65552, 65552, 65553, 572662306, 65553, 65552, 65552},
			{0, 4096, 273, 65553, 273, 4096, 0}, {0, 272, 4096, 65552, 4096, 272, 0}, {272, 0, 0, 65552, 0, 0, 272}};
	// per square: captured rank, target col << 4, target row << 8, own rank << 12
	private int[][] hintBoard;
	/**
	 * Scripted computer moves, one row per openingIndex. Each entry packs the piece type in bits
	 * 0-3, its row in bits 4-7 and its column in bits 8-11, and a nonzero top nibble ends the
	 * script. Example: 1046 is 0x416, a type 6 piece on row 1, column 4; 268435456 is 0x10000000,
	 * a bare end marker.
	 */
	private final int[][] openingBook = {{1046, 790, 1302, 534, 22, 268437270, 268435456, 0, 0, 0, 0, 0, 0},
			{790, 770, 1302, 268435456, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{1540, 260, 790, 1046, 1316, 548, 1046, 770, 790, 534, 22, 1814, 268435456},
			{1046, 770, 1283, 790, 515, 22, 5, 1814, 1797, 268435456, 0, 0, 0},
			{790, 1046, 22, 1814, 5, 1797, 37, 1829, 1046, 770, 21, 1813, 268435456},
			{790, 1046, 515, 1283, 22, 1814, 5, 1797, 37, 1829, 268435456, 0, 0},
			{278, 1558, 515, 1283, 35, 1827, 22, 1814, 5, 1797, 37, 1829, 268435456}};
	private final int[] pieceOrder = {0, 6, 5, 2, 3, 4, 1};
	/**
	 * Two three-line notices drawn by drawOptionDialog and picked by savedGameChoice: row 0 for
	 * the new-game entry when a save exists, row 1 for the load entry.
	 */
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
	/**
	 * Result panel texts indexed by resultCode in drawResultMessage, which draws the first four
	 * entries of the chosen row.
	 */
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

	/**
	 * Step counters for the trial screen's input side and paint side. Steps 0 and 2 do one-time
	 * work (installing soft keys or loading images) and advance to 1 or 3, which then handle the
	 * page every tick. Steps 0/1 are the closing page and 2/3 the two-choice page.
	 */
	public static int trialInputStep=0;
	public static int trialPaintStep=0;
	private byte keyUpCode = 8;
	private byte keyDownCode = 9;
	private byte keyLeftCode = 10;
	private byte keyRightCode = 11;

	/**
	 * Which of the two choices on trial step 3 is highlighted, 0 or 1. Both paintTrialScreen and
	 * updateTrialScreen read it.
	 */
	public int menuCursor=0;

	/**
	 * Strip holding two 12 px animation frames side by side. loadImages treats a null here as
	 * "trial images not loaded yet".
	 */
	public Image pecottImage=null;
	/**
	 * slideStep counts calls to drawAnimFrame from 0 up to slideCycle. The base point and the 12 x
	 * 12 cell size place the animation on the trial pages.
	 */
	public final int slideCycle=10;
	public int slideStep=0;
	public int slideBaseX=12;
	public int slideBaseY=35;
	public int slideWidth=12;
	public int slideHeight=12;
	/**
	 * Text images of the trial pages. paintTrialScreen swaps pairs of them to show which choice is
	 * highlighted.
	 */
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
	/**
	 * Number of paints in the splash state so far. Steps 0 and 1 show the splash picture, and
	 * later steps show the loading frame.
	 */
	public static int splashStep = 0;

	/**
	 * Counts pause-screen frames. drawPauseScreen flips the text colour on bit 1 of it, so the
	 * text blinks every two frames.
	 */
	int frameCounter;
	/**
	 * True while the pause loop is active. It stops waitKey from saving the pause commands over
	 * the game's own commands when the pause is entered again.
	 */
	boolean waiting;

	/**
	 * Soft keys shown during the pause. The two saved commands are the ones they replace, restored
	 * when key 17 resumes.
	 */
	private static Command continueCommand = new Command("继续", Command.SCREEN, 1);
	private static Command blankCmd = new Command("  ", Command.SCREEN, 0);
	private static Command savedCommandLeft = null;
	private static Command savedCommandRight = null;
	/**
	 * Font, text height and label of the pause overlay, independent of the game font measured in
	 * load().
	 */
	static Font screenFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static int fontSize = 21;
	static String pauseText = "游戏暂停";
	/**
	 * One player shared by every instance. update() loads the pending sound into slot 0 before
	 * playing it.
	 */
	static SoundPlayer soundManager = new SoundPlayer();

	/**
	 * Scores of the eight squares around the computer king in chooseMove. It has the same layout
	 * as directionIndex, and the centre cell is never written.
	 */
	private int[][] neighbourScores = new int[3][3];
	/**
	 * Maps a 3x3 neighbourhood offset to an index: the eight surrounding cells get 0-7 and the
	 * centre gets 8. It has the same shape as neighbourScores.
	 * Maps a cell of neighbourScores to a direction 0-7 of the switch in chooseMove. In that
	 * switch, 0-2 is the row above, 3-4 the same row, and 5-7 the row below, each left to right.
	 */
	private final int[][] directionIndex = {{0, 1, 2}, {3, 8, 4}, {5, 6, 7}};
	/**
	 * Must hold at least four piece types, one for each pass of the protect loop (protectIndex 0..3).
	 */
	private final int[] protectOrder = {5, 4, 3, 6};
	/**
	 * Must hold at least six entries: the hint search indexes 0..5 and the check fallback
	 * indexes 4 down to 0.
	 */
	private final int[] captureOrder = {1, 2, 5, 4, 3, 6};
	// set after a garbage collection so that the next board repaint is skipped
	private static boolean gcPending;
	/**
	 * Sound files indexed by pendingSound. Index 0 is requested as background music when play
	 * starts, and index 1 when the start curtain opens.
	 */
	static final String[] soundPaths = {"/sound/bgm.mid", "/sound/start.mid", "/sound/win.mid",
			"/sound/lose.mid", "/sound/draw.mid", "/sound/Cursor.mid", "/sound/kettei.mid", "/sound/cancel.mid"};
	/**
	 * drawCounts, winCounts and lossCounts are indexed by difficulty, saveData[15], 0 or 1. They are kept in saveData
	 * bytes 11/14, 9/12 and 10/13.
	 * These three arrays are indexed by difficultyLevel, so difficultyLevel must be 0 or 1. Values
	 * restored from saveData are bytes, and the caps of 99 or 20 keep counts within a signed byte.
	 */
	private int[] drawCounts = {0, 0};
	private int[] winCounts = {0, 0};
	private int[] lossCounts = {0, 0};
	/**
	 * Side to move: 1 is the player, 2 the computer. switchTurn flips it, and update(), paint()
	 * and the painters use it to pick the player's or the computer's coordinates.
	 */
	private int sideToMove;
	/**
	 * Move counter shown in the status bar and the info panel. It starts at 1 and grows with every
	 * switchTurn, and a value above 20 ends the game.
	 */
	private int turnNumber;
	private boolean turnFlag;
	/**
	 * Difficulty of the running game, 0 or 1. It indexes the result counters and turns hint marks
	 * on at 0. At 1 it enables the opening script, the exchange stage and the stricter destination
	 * checks in chooseMove.
	 */
	private int difficultyLevel;
	/**
	 * Column of the selection cursor in state 28. cursorX and cursorY form the target cursor of
	 * state 29, which starts on the chosen piece.
	 */
	private int cursorCol;
	private int cursorX;
	private int cursorY;
	/**
	 * Pieces each side has lost, counted by recordCapture. drawInfoPanel shows 16 minus each
	 * value, and chooseMove uses 16 - computerLost as the number of computer pieces when it
	 * decides to stop picking random pieces.
	 */
	private int playerLost;
	private int computerLost;
	/**
	 * Set when a piece of the side that just moved reaches the enemy king. switchTurn clears and
	 * recomputes it each turn, and the status bar blinks the check icon while it is set.
	 */
	private boolean kingInCheck;
	/**
	 * Row of openingBook drawn at random for the game, 0 to 7. chooseMove follows the script only
	 * while the value is below 7, so a draw of 7 means the game has no script.
	 */
	private int openingIndex;
	/**
	 * Latched in chooseMove the first time the player is in check. From then on it enables the
	 * random-piece stage in later turns.
	 */
	private boolean playerWasChecked;
	/**
	 * Count of consecutive moves found through tryPieceMoves in chooseMove. When it reaches 2, the
	 * random tryPieceMoves stage is skipped.
	 */
	private int checkStreak;
	/**
	 * Random 0 or 1 per game. In the difficulty-1 stage of chooseMove, 0 lets a piece try an
	 * exchange only when no other computer piece covers it.
	 */
	private int mode;
	/**
	 * Stops checkTurnEnd from queueing the background music more than once per game.
	 */
	private boolean bgmStarted;
	private int pieceIndex;
	/**
	 * X offset of the highlight in two-choice dialogs: 24 selects the left choice and 72 the
	 * right. The promotion menu sets it to 20 for its wider bar.
	 */
	private int choiceX;
	/**
	 * Square of the computer's moving piece. chooseMove writes it for every candidate it tries, so
	 * only the final value names the piece that moves.
	 */
	private int computerCol;
	private int computerRow;
	private boolean boardDirty;
	private boolean statusDirty;
	/**
	 * Set by switchTurn when the side now to move is in check. computerInCheck narrows chooseMove
	 * to answers to the check, and chooseMove clears both flags after every move.
	 */
	private boolean computerInCheck;
	private boolean playerInCheck;
	private boolean menuOpen;
	private boolean promptOpen;
	/**
	 * paint() draws the result panel in state 38 only when this is 2.
	 */
	private int flipStep;
	private int level;
	/**
	 * Set once a king is captured or a check has no answer. switchTurn then ends the game, and the
	 * status bar shows image 60.
	 */
	private boolean gameDecided;
	private int cursorColumn;
	/**
	 * 0 when the start menu's new-game entry asks first because a save exists, 1 when its load
	 * entry was chosen. It picks both the notice text and the action in handleSavedGameInput.
	 */
	private int savedGameChoice;
	/**
	 * 0 while the reset-records dialog asks yes or no, 1 while it shows its done message. It also
	 * indexes confirmTextLines.
	 */
	private int dialogIndex;
	/**
	 * Outcome of the game: 0 no move left, 1 move limit reached, 2 player win, 3 computer win, 4
	 * ended from the load help prompt. 6 is the value before any result. drawStatusBar shows an
	 * icon only for 0 and 1.
	 */
	private int resultCode;
	public int blinkHeight;
	public Image backImage;
	/**
	 * Picks the label in drawLoadProgress: 0 while saving from the game menu, 1 while loading a
	 * saved game.
	 */
	private int progressTextIndex;
	/**
	 * Cleared by any sweep that finds a move while probingMoves is set. playerHasNoMove reads it
	 * after each piece.
	 */
	private boolean noMoveFound;
	/**
	 * Switches the sweeps from marking squares with bit 8 to choosing one target for the computer.
	 * checkTurnEnd sets it for the computer's turn, and chooseMove clears it when done.
	 */
	private boolean choosingMove;
	/**
	 * Square that checkRayPath and checkRayPathOrth treat as empty, and the square canMoveAsType
	 * must reach in tryPieceMoves. Callers set it before each test, and the value from an earlier
	 * test stays until then.
	 */
	private int curRow;
	private int curCol;
	/**
	 * Mode flags of the sweeps. hintScan marks attacked pieces with bit 20 or 21, and threatScan
	 * records king attacks in boardMarks.
	 */
	private boolean hintScan;
	private boolean threatScan;
	/**
	 * Square of the piece being scanned during switchTurn's passes. The sweeps write king attacks
	 * into boardMarks here, and the pin walks add their tag here.
	 */
	private int markRow;
	private int markCol;
	/**
	 * Set when the computer's chosen move lands on a player piece. It routes play through the
	 * capture state 34 before the piece walks.
	 */
	private boolean moveCaptures;
	/**
	 * While set, the sweeps mark nothing and only report through noMoveFound whether a move
	 * exists.
	 */
	private boolean probingMoves;
	/**
	 * Set once a target for the computer has been chosen. Most search steps check it first, so the
	 * first choice stands.
	 */
	private boolean moveFound;
	/**
	 * Written by handleStart with the first-move choice.
	 */
	private boolean playerMovesFirst;
	/**
	 * Type 1 is the king piece searched for in chooseMove and gets the highest value, 6. An empty
	 * square (type 0) scores 0, so only occupied squares can win a comparison.
	 * Indexed by a square's low nibble. Every value is below 16 so it fits a rank nibble of
	 * hintBoard. Example: a side-1 type 2 on col 3, row 4 taken by a type 6 gives 5 + (3 << 4) +
	 * (4 << 8) + (1 << 12) = 5 + 48 + 1024 + 4096 = 5173.
	 */
	// Value of each piece id, used to rank attackers.
	// ranking of each piece type, indexed by the type bits of a cell
	private final int[] pieceValues = {0, 6, 5, 2, 3, 4, 1};
	/**
	 * Heights of the two black curtains drawn by drawFade. updateFade shrinks the top one and
	 * moves the bottom one down by 4 px per tick.
	 */
	private int blackHeight;
	private int blackRemainder;
	private static boolean died;
	/**
	 * Set by the pin walks once the king is found on the line. switchTurn clears it before each
	 * piece is walked.
	 */
	private boolean pinFound;
	private boolean finished;
	/**
	 * Amount added to the top nibble of each tagged piece. It restarts at 1 in each switchTurn and
	 * grows by 1 per tag.
	 */
	private int pinStamp;
	/**
	 * Row of the animated square, paired with animCol.
	 */
	private int animRow;
	/**
	 * Set by animateMove when a step goes down the board, or sideways on the computer's turn.
	 * drawMovingPiece picks the sprite set from it.
	 */
	private boolean movedDown;
	private int gridSize;
	/**
	 * Texts of the reset-records dialog, one row of three lines per dialogIndex.
	 */
	private final String[][] confirmTextLines = {{"\u8981\u521d\u59cb\u5316\uff1f", "    ", ""},
			{"\u5bf9\u6218\u6570\u636e\u5df2\u7ecf", "\u521d\u59cb\u5316\u3002          ", ""}};
	private int lastKey;
	private int delayTicks;
	private boolean paused;
	private int selectIndex;
	/**
	 * Labels shown by drawInfoPanel, indexed by difficultyLevel.
	 */
	private final String[] difficultyNames = {"简单", "一般"};
	/**
	 * Labels of drawLoadProgress, indexed by progressTextIndex.
	 */
	private final String[] loadingTexts = {"正在保存", "正在载入"};
	private boolean enabled;
	/**
	 * Set by the pin walks when a line ends. markPins clears it before each direction.
	 */
	private boolean walkBlocked;
	private int index;


	// ============================================================
	// Trial Screen / Loading Logic
	// ============================================================

	public void updateTrialScreen()
	{
		// pollKey returns -1 when no key is waiting. Every test below compares against fixed
		// codes, so any other code is ignored.
		int key = canvas.pollKey();

		// Even steps install the soft keys once and move to the next odd step. Odd steps then
		// handle keys on every tick.
		switch (trialInputStep)
		{
			case 0:
				// The closing page gets commands 4 and 1, and the next tick starts reading keys.
				canvas.setCommands(commands[4], commands[1]);
				trialInputStep++;
				break;

			case 1:
				// Key 18 leaves the trial page for state 3, where startGame rebuilds the start
				// menu.
				if (key == 18)
				{
					state = 3;
				}
				else if (key == 16 || key == 17)
				{
					// Keys 16 and 17 hand a request to the device through the MIDlet, then quit
					// the canvas and sleep 6 s whatever the result. Exceptions are swallowed, so
					// the page stays up if the request throws.
					try
					{
						if (GameCanvas.midlet.platformRequest("http://portal.example/Game/Game.jsp?companyID=YOUR_COMPANY_ID&gameID=Chess&mobileType=A668&redirectType=1"))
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
				trialInputStep++;
				break;

			case 3:
				// With only two choices, every up or down key just flips menuCursor between 0 and
				// 1.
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
					// The request sent depends on the highlighted choice. After it, both choices
					// quit and sleep the same way.
					if(menuCursor==0)
					{
						try
						{
							if (GameCanvas.midlet.platformRequest("http://portal.example/Game/Game.jsp?companyID=YOUR_COMPANY_ID&gameID=Chess&mobileType=A668&redirectType=0"))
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
							if (GameCanvas.midlet.platformRequest("http://portal.example/Game/Game.jsp?companyID=YOUR_COMPANY_ID&gameID=Chess&mobileType=A668&redirectType=1"))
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

	public void paintTrialScreen(Graphics g)
	{
		// Step 0 loads the images and falls through, so the closing page is drawn on the same
		// paint. Step 2 only loads the images, so its page first appears on the next paint.
		switch (trialPaintStep)
		{

			case 0:
				loadImages();
				trialPaintStep++;
				// falls through

			case 1:
				drawEvalEnd(g);
				
				
				// Text images are placed at fixed pixel positions, not relative to
				// originX/originY, so this page assumes the screen area that drawBackground fills.
				g.drawImage(fontImage3,35,90, Graphics.TOP|Graphics.LEFT);
				
				// The animation is offset by (5, 59) from its base point on this page.
				drawAnimFrame(g, 5, 59);
				break;
			case 2:
				loadImages();
				trialPaintStep++;
				break;
			case 3:
				drawBackground(g);

				// menuCursor picks which pair of text images carries the highlight, and it moves
				// the animation 40 px lower for the second choice.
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
		// With slideCycle 10, slideStep 0-4 shows the left 12-pixel frame. Steps 5-9 show the right
		// frame by shifting the image left by slideWidth under the clip. At 10 the step resets and
		// the right frame is drawn once more, so one cycle is 11 calls: 5 left, 6 right.
		if (slideStep < slideCycle / 2)
		{
			slideStep++;
			// The clip limits drawing to one 12 x 12 cell, so only one frame of the strip shows.
			// The clip is left in place for whatever the caller draws next.
			graphics.setClip(slideBaseX + offsetX, slideBaseY + offsetY, slideWidth, slideHeight);
			graphics.drawImage(pecottImage, slideBaseX + offsetX, slideBaseY + offsetY, Graphics.TOP | Graphics.LEFT);
		}
		else if (slideStep < slideCycle)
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
		// Draws the fixed background, then three lines centred at x 64 and 16 px apart, ignoring
		// originX.
		drawBackground(graphics);
		graphics.setColor(75, 60, 60);
		graphics.drawString("评测版结束，完", 64, (35), Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("整版将拥有更多", 64, (51), Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("丰富内容。", 64, (67), Graphics.TOP | Graphics.HCENTER);
	}


	public void drawBackground(Graphics graphics)
	{
		// Fixed 176 x 240 clip and 176 x 208 fill, independent of screenWidth and screenHeight.
		// Resetting the clip also undoes the narrow clip that drawAnimFrame leaves behind.
		graphics.setClip(0, 0, 176, 240);

		graphics.setColor(60, 55, 50);
		graphics.fillRect(0, 0, 176, 208);

		graphics.setColor(255, 0, 0);
		graphics.drawImage(backgroundImage,0,0, Graphics.TOP|Graphics.LEFT);
	}
	
	public void loadImages()
	{
		// Loads the six images at most once. If one fails, the rest of the batch is skipped and a
		// message is printed. Once pecottImage has been set, later calls do not try again.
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
		// A negative duration returns at once, and an interruption only prints its stack trace.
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
		// Drives the loading screen while load() holds the thread. Both loading widgets advance,
		// serviceRepaints forces the repaint through at once, and a 50 ms pause gives one visible
		// frame.
		SplashScreen.update();
		LoadingBar.update();
		canvas.repaint();
		canvas.serviceRepaints();
		try
		{
			Thread.sleep(50L);
		}
		catch (Exception e)
		{
		}
	}


	public void load()
	{
		// The loading bar is set up before anything else, so refreshFrame can show progress from
		// the first image.
		LoadingBar.init(128, 128, 80);

		abortLoad = false;
		// State 0 keeps paintSplash as the painter while the loops below run.
		state = 0;
		dirtyFlags = 0;
		counters = new int[16];
		for (int i = 0; i < 16; i++) counters[i] = 0;
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		// Every painter measures from these two values; see the originX field for a worked
		// example.
		originX = (screenWidth - 120) / 2;
		this.originY = (screenHeight - 120) / 2;
		font = canvas.defaultFont(1);
		// charWidth is the width of one '@' in the game font.
		charWidth = font.stringWidth("@");
		lineHeight = font.getHeight();
		rowHeight = lineHeight + 2;
		messageOffset = charWidth / 2;
		// The instance is not stored. The help text is later drawn and paged through the static
		// HelpScreen.paint and HelpScreen.keyPressed.
		new HelpScreen("help.str", font, screenWidth, screenHeight, 4);

		extraRows = 0;
		pendingSound = -1;
		backlightTicks = 0;
		random = new Random();

		frame = 0;
		board = new int[8][8];
		hintBoard = new int[8][8];
		boardMarks = new int[8][8];
		nextCol = 0;
		nextRow = 0;

		// All three repaint bits at once (0x07000000), so the first splash paint clears and
		// redraws everything.
		dirtyFlags = 117440512;
		counters[0] = 0;
		try
		{

			JahLoader loader = new JahLoader();
			// One 6144-byte buffer is reused for every image read from the stream.
			byte[] buffer = new byte[6144];
			InputStream in = getClass().getResourceAsStream("Chess.jah");
			images = new Image[76];

			// Images must be read in index order because they all come from one stream. Progress
			// is (i + 1) * 100 / 80 out of 80 steps in all: the first image gives 1 and the last,
			// i = 75, gives 95.
			for (int i = 0; i < 76; i++)
			{
				System.out.println("IMAGE_ENTRY  = " + i);
				images[i] = loader.loadImage(in, buffer, i);
				// dirtyFlags 1 asks paintSplash to redraw only the loading bar.
				dirtyFlags = 1;
				counters[0] = (i + 1) * 100 / 80;
				refreshFrame();
				// A request to stop loading shows the error screen, but the loop itself carries
				// on.
				if (abortLoad || canvas.checkAbort())
				{
					GameCanvas.showError(null);
					System.out.println(" give me kiss");
				}
			}
			in.close();

			in = getClass().getResourceAsStream("SND.jah");

			// Four more steps bring counters[0] to (3 + 1 + 76) * 100 / 80 = 100.
			for (int i = 0; i < 4; i++)
			{
				System.out.println("SOUND_ENTRY  = " + i);

				dirtyFlags = 1;
				counters[0] = (i + 1 + 76) * 100 / 80;
				refreshFrame();
				if (abortLoad || canvas.checkAbort()) GameCanvas.showError(null);
			}
			in.close();

			in = null;
			buffer = null;
			loader = null;
		}
		catch (Exception e)
		{
			System.out.println(" dddddd ");
			// Any failure while reading the resources goes to GameCanvas.showError with the
			// exception.
			GameCanvas.showError(e);
		}


		// Nine commands, one per entry of menuLabels. Handlers refer to them only by index.
		commands = new Command[9];
		for (int i = 0; i < 9; i++)
		{
			commands[i] = new Command(menuLabels[i], Command.SCREEN, menuCommandPriorities[i]);
		}
		// Setting saveData to null makes loadSettings allocate a fresh 18-byte array.
		saveData = null;
		loadSettings();
		System.gc();
		// State 3 runs startGame on the next tick, which loads the counters from saveData and
		// opens the start menu.
		state = 3;

		// For fonts taller than 12 px, rows use lineHeight with no gap, and the start-menu
		// highlight moves down 2 px. Example: lineHeight 16 gives rowHeight 16, while lineHeight
		// 12 keeps rowHeight 14.
		if (lineHeight > 12)
		{
			extraRows = 2;
			rowHeight = lineHeight;
		}
	}

	void paintSplash(Graphics g)
	{

		// The first two paints show the splash picture. The second one holds the paint thread for
		// 2 s so the picture stays visible before the loading frame replaces it.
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
			// Bit 25 (0x2000000) redraws the whole loading frame: a band 40 + 2 * lineHeight high
			// across the middle of the screen, two rules at its edges, the two texts and eleven 4
			// x 6 blocks.
			if ((dirtyFlags & (1 << 25)) != 0)
			{
				clearScreen(g, 0);
				g.setColor(127);
				g.fillRect(0, screenHeight / 2 - 20 - lineHeight, screenWidth, 40 + 2 * lineHeight);
				g.setColor(255);
				g.drawLine(0, screenHeight / 2 - 20 - lineHeight, screenWidth, screenHeight / 2 - 20 - lineHeight);
				g.drawLine(0, screenHeight / 2 + 20 + lineHeight, screenWidth, screenHeight / 2 + 20 + lineHeight);
				g.setColor(16777215);
				g.drawString(splashTexts[0], screenWidth / 2 - 10 * charWidth, screenHeight / 2 - 16, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(splashTexts[1], screenWidth / 2 - 5 * charWidth, screenHeight / 2 + 16 + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(255);
				// Block i is drawn at x = screenWidth / 2 + (i - 5) * 10 - 8. The blocks therefore
				// run from 58 px left of centre (i = 0) to 42 px right of it (i = 10).
				for (int i = 0; i <= 10; i++)
				{
					g.fillRect(screenWidth / 2 + (i - 5) * 10 - 4 - 4, screenHeight / 2 - 8, 4, 6);
				}

				dirtyFlags |= 1;
			}

			// Bit 0 redraws the bar alone; load() sets exactly this bit before each refreshFrame.
			if ((dirtyFlags & 1) != 0)
			{
				LoadingBar.paint(g, GameCanvas.midlet);
			}

		}
		// Counted on every paint of state 0, so the splash picture shows only for the first two
		// paints.
		splashStep++;
	}


	// ============================================================
	// Input / State Handlers
	// ============================================================

	void handleReturnHomeInput()
	{
		// Keys 16, 5 and 17 stop sound and return to state 3. Key 18 enters state 40 with
		// menuOffset 12 and returnState 28, the same entry handleConfirmInput uses.
		int key = canvas.pollKey();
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
			menuOffset = 12;
			returnState = 28;
			state = 40;
		}
	}


	void drawReturnHomePrompt(Graphics g)
	{
		// drawFrame(15, 0, 5, 90) draws 15 x 5 tiles of 8 px, a 120 x 40 panel at originY + 90.
		// The question sits 13 px into it, at originY + 103.
		drawFrame(15, 0, 5, 90, g);
		g.setColor(16777215);
		g.drawString("要回首页吗？", screenWidth / 2, originY + 61 + 42, Graphics.TOP | Graphics.HCENTER);
	}


	void handleExitPromptInput()
	{
		int key = canvas.pollKey();
		// Keys 16, 5 and 17 quit the application. Key 18 goes back to the start menu and restores
		// its soft keys.
		if (key == 16 || key == 5 || key == 17)
		{
			canvas.quit();
		}
		else if (key == 18)
		{
			dirtyFlags = 117440512;
			state = 5;
			canvas.setCommands(commands[4], commands[6]);
		}
	}


	void drawExitPrompt(Graphics g)
	{
		// Same panel as drawReturnHomePrompt, drawn over the start menu in state 46.
		drawFrame(15, 0, 5, 90, g);
		g.setColor(16777215);

		g.drawString("要退出吗？", screenWidth / 2, originY + 61 + 42, Graphics.TOP | Graphics.HCENTER);
	}


	void drawExitConfirm(Graphics g)
	{
		// Same panel and text as drawExitPrompt, drawn over the game menu in state 45.
		drawFrame(15, 0, 5, 90, g);
		g.setColor(16777215);

		g.drawString("要退出吗？", screenWidth / 2, originY + 61 + 42, Graphics.TOP | Graphics.HCENTER);
	}


	void handleConfirmInput()
	{
		int key = canvas.pollKey();
		// Answers the exit prompt opened from the game menu. Keys 16, 5 and 17 quit; key 18 goes
		// back to the game menu on its first entry, returning to state 28.
		if (key == 16 || key == 5 || key == 17)
		{
			canvas.quit();
		}
		else if (key == 18)
		{
			dirtyFlags = 117440512;
			canvas.setCommands(commands[4], commands[1]);
			menuOffset = 12;
			returnState = 28;
			state = 40;
		}
	}


	/**
	 * Pause loop: swaps in the "continue" command on entry and restores the
	 * saved commands once key 17 is pressed. Returns false when resuming.
	 */
	boolean waitKey(int key)
	{
		// hideTicks steps the pause. Step 0 is the first tick: it stops sound, saves the current
		// soft keys and shows the pause keys, then falls into step 1, which repeats on every
		// hidden tick.
		switch (GameCanvas.hideTicks)
		{
			case 0:
				stopSound();
				// waiting guards the save, so entering the pause again does not overwrite the
				// game's commands with the pause commands.
				if (!waiting)
				{
					savedCommandLeft = GameCanvas.leftCommand;
					savedCommandRight = GameCanvas.rightCommand;
					canvas.updateCommands(continueCommand, blankCmd);
				}

				GameCanvas.hideTicks++;
				waiting = true;
				// falls through
			case 1:
				// Each paused tick redraws synchronously and sleeps 50 ms, and frameCounter drives
				// the blinking text.
				frameCounter++;
				canvas.repaint();
				canvas.serviceRepaints();

				try
				{
					Thread.sleep(50L);
				}
				catch (Exception e)
				{
				}

				if (key == 17)
				{
					// States 24 to 45 are the in-game screens, so only those restart the
					// background music on resume.
					if (state >= 24 && state <= 45)
					{
						requestSound(0, 0, 0);
					}

					GameCanvas.hidden = false;
					waiting = false;
					canvas.updateCommands(savedCommandLeft, savedCommandRight);
					// canvas.reset and a synchronous repaint leave the game screen drawn before
					// update() continues with this tick.
					canvas.reset();

					canvas.repaint();
					canvas.serviceRepaints();
					return false;
				}
				break;
			default:
				break;
		}
		return true;
	}


	void drawPauseScreen(Graphics g)
	{
		// The overlay uses fixed 120 and 128 px sizes from the top-left corner of the screen, not
		// originX/originY.
		g.setClip(0, 0, 120, 120);
		g.setFont(screenFont);
		g.setColor(0);
		// Black lines on every second column dim whatever was drawn beneath.
		for (int x = 0; x < 128; x += 2)
		{
			g.drawLine(x, 0, x, 119);
		}
		g.setFont(screenFont);
		g.setColor(16777215);
		// A white band 3 * fontSize high centred in 120 px, with a black rule just inside each
		// edge. With fontSize 21 the band runs from y 28 to 91.
		g.fillRect(0, (120 - fontSize * 3) / 2, 128, fontSize * 3);
		g.setColor(0);
		g.drawLine(0, (120 - fontSize * 3) / 2 + 1, 128, (120 - fontSize * 3) / 2 + 1);
		g.drawLine(0, (120 + fontSize * 3) / 2 - 2, 128, (120 + fontSize * 3) / 2 - 2);
		// blink the pause text
		if ((frameCounter & 2) != 0)
		{
			g.setColor(16777215);
		}
		else
		{
			g.setColor(0);
		}

		g.setClip(0, 0, 128, 120);
		// The text is centred at x 64. With fontSize 21 its top is at (120 - 21) / 2 = 49.
		g.drawString(pauseText, 64, (120 - fontSize) / 2, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 128, 120);
	}



    public void update() {
        // After a resume, pending keys are dropped and a full repaint is requested. The loop runs
        // until the canvas reports no resume pending.
        while (canvas.isResumePending()) {
            canvas.clearKeys();
            dirtyFlags = 117440512;
            canvas.repaint();
            canvas.setResumePending(false);
        }
        // While hidden, the tick is spent in waitKey. Only when it returns false on resume does
        // the normal tick go on.
        if (GameCanvas.hidden) {
            if (waitKey(canvas.pollKey())) {
                return;
            }
        }
        // One value is drawn per tick, so later random choices depend on how many ticks have
        // passed.
        random.nextInt();
        // Each state number picks one handler, and paint() uses the same numbers for the painters,
        // so the two switches must change together. States without a case here, such as 0, do
        // nothing on update.
        switch (state) {
            case 1:
                beginIntroWait();
                break;
            case 2:
                waitIntroKey();
                break;
            case 3:
                System.out.println(" ri 3");
                startGame();
                System.out.println(" ri 4");
                break;
            case 4:
                System.out.println(" ri 5");
                confirmLoadGame();
                System.out.println(" ri 6");
                break;
            case 5:
                System.out.println(" ri 7");
                moveMenuCursor();
                System.out.println(" ri 8");
                break;
            case 6:
                handleDifficultyInput();
                break;
            case 7:
                handleSavedGameInput();
                break;
            case 8:
                loadGame();
                // A new turn is prepared only when difficultyLevel is 0, the value handleDifficultyInput
                // stores for the first choice.
                if (difficultyLevel == 0) {
                    recomputeHintMarks();
                }
                break;
            case 9:
                handleDialogInput();
                break;
            case 22:
                handleHistoryInput();
                break;
            case 23:
                handleResetRecordsInput();
                break;
            case 25:
                handleStart();
                break;
            case 26:
                updateFade();
                break;
            case 27:
                checkTurnEnd();
                break;
            case 28:
                handleKeyInput();
                break;
            case 29:
                handleSelect();
                break;
            case 30:
                finishCheckWarning();
                break;
            case 31:
                // sideToMove picks which of the two coordinate groups is animated.
                // paint() makes the same choice in states 34 and 35.
                if (sideToMove == 1) {
                    animateMove(cursorCol, cursorRow, cursorX, cursorY);
                    break;
                }
                animateMove(computerCol, computerRow, targetCol, targetRow);
                break;
            case 32:
                chooseMove();
                break;
            case 33:
                finishComputerHighlight();
                break;
            case 34:
                if (sideToMove == 1) {
                    recordCapture(cursorX, cursorY);
                    break;
                }
                recordCapture(targetCol, targetRow);
                break;
            case 35:
                handlePromotionInput();
                break;
            case 36:
                finishPromotion();
                break;
            case 37:
                switchTurn();
                if (difficultyLevel == 0) {
                    recomputeHintMarks();
                }
                break;
            case 38:
                // State 38 lasts one tick here. The trial step counters restart at 0, so state 47
                // opens on the closing page.
                trialInputStep = 0;
                trialPaintStep = 0;
                state = 47;
                break;
            case 39:
                finishCheckNotice();
                break;
            case 40:
                handleGameMenuInput();
                break;
            case 41:
                saveGame();
                break;
            case 42:
                handleBackKey();
                break;
            case 43:
                handleHelpInput();
                break;
            case 44:
                handleReturnHomeInput();
                break;
            case 45:
                handleConfirmInput();
                break;
            case 46:
                handleExitPromptInput();
                break;
            case 47:
                updateTrialScreen();
                canvas.repaint();
                break;
            default:
                break;
        }
        // At most one sound plays per tick, and only when saveData[5] is 1. The pending request is
        // cleared either way, so requests made while muted are dropped, not delayed.
        if (pendingSound >= 0) {
            if (saveData[5] == 1) {
                soundManager.loadSound(0, soundPaths[pendingSound]);
                SoundPlayer.playSound(0, pendingSoundVolume);
            }
            pendingSound = -1;
        }
        // A value of exactly 2 or 4 repaints one 120 x 56 band. Any other value, combinations
        // included, is tested only for the full-repaint bit.
        if (dirtyFlags == 2) {
            canvas.repaint(originX, originY + 64, 120, 56);
        } else if (dirtyFlags == 4) {
            canvas.repaint(originX, originY + 32, 120, 56);
        } else if ((dirtyFlags & 0x1000000) != 0) {
            canvas.repaint();
        }
        // A 50 ms sleep gives roughly 20 ticks a second plus the work time. countdown 50 is about
        // 2.5 s, and the backlight refresh every 80 ticks is about 4 s.
        try {
            Thread.sleep(50L);
        } catch (Exception e1) {}
        // Because of the short-circuit, the counter only advances while saveData[6] is 1.
        if (saveData[6] == 1 && ++backlightTicks >= 80) {
            Backlight.keepOn(true);
            backlightTicks = 0;
        }
        // Wrapping to 1 keeps frame away from 0, so a state sees 0 only after it resets frame
        // itself.
        frame++;
        if (frame >= 1024) {
            frame = 1;
        }
    }

    public void paint(Graphics graphics) {
        // Painting holds the Graphics object's lock for the whole frame.
        synchronized (graphics) {
            // A resume clears the screen first, because several painters draw only part of it.
            if (canvas.isResumePending()) {
                clearScreen(graphics, 0);
            }
            graphics.setFont(font);
            // Must list the same state numbers as update(). States with no case here, such as 1
            // and 3, leave the previous picture on the screen.
            switch (state) {
                case 0:
                    paintSplash(graphics);
                    break;
                case 2:
                    drawIntro(graphics);
                    break;
                case 4:
                    System.out.println(" k 3");
                    drawResultMessage(graphics);
                    System.out.println(" k 4");
                    break;
                case 5:
                    System.out.println(" k 1");
                    drawStartMenu(graphics);
                    System.out.println(" k 2");
                    break;
                case 6:
                    // States 6, 7 and 8 keep the start menu visible under their dialogs, as state
                    // 46 does under its exit prompt.
                    drawStartMenu(graphics);
                    drawDifficultyMenu(graphics);
                    break;
                case 7:
                    drawStartMenu(graphics);
                    drawOptionDialog(graphics);
                    break;
                case 8:
                    drawStartMenu(graphics);
                    drawLoadProgress(graphics);
                    break;
                // State 9 hands the whole screen to HelpScreen. States 10 to 21 each draw one
                // fixed page.
                case 9:
                    HelpScreen.paint(graphics);
                    break;
                case 10:
                    drawMoveHelp(graphics);
                    break;
                case 11:
                    drawKnightRookHelp(graphics);
                    break;
                case 12:
                    drawPawnHelp(graphics);
                    break;
                case 13:
                    drawCaptureRule(graphics);
                    break;
                case 14:
                    drawKingCaptureRule(graphics);
                    break;
                case 15:
                    drawSaveHelp(graphics);
                    break;
                case 16:
                    drawSpecialRules(graphics);
                    break;
                case 17:
                    drawForbiddenRules(graphics);
                    break;
                case 18:
                    drawStalemateRules(graphics);
                    break;
                case 19:
                    drawHelpNavigation(graphics);
                    break;
                case 20:
                    drawCustomerInfo(graphics);
                    break;
                case 21:
                    drawWebsiteInfo(graphics);
                    break;
                case 22:
                    drawBattleHistory(graphics);
                    break;
                case 23:
                    drawBattleHistory(graphics);
                    drawConfirmDialog(graphics);
                    break;
                // Game states draw the board first and their overlay after it, so every overlay
                // appears over a fresh board.
                case 25:
                    drawBoard(graphics);
                    drawFirstMoveMenu(graphics);
                    break;
                case 26:
                    drawBoard(graphics);
                    drawFade(graphics);
                    break;
                case 27:
                    drawBoard(graphics);
                    if (frame == 1) {
                        drawAttackMessage(graphics);
                    }
                    break;
                case 28:
                    drawBoard(graphics);
                    drawStatusBar(graphics);
                    drawSelectCursor(graphics);
                    break;
                case 29:
                    // gcPending, set by collectGarbage, skips one paint of this state and is
                    // cleared here.
                    if (!gcPending) {
                        drawBoard(graphics);
                        drawStatusBar(graphics);
                        drawSelectCursor(graphics);
                        drawTargetCursor(graphics);
                        break;
                    }
                    gcPending = false;
                    break;
                case 30:
                    drawBoard(graphics);
                    drawCheckMessage(graphics);
                    break;
                case 31:
                    if (!gcPending) {
                        // With frame at 0 the board and the move are not drawn, only the dirtyFlags.
                        if (frame >= 1) {
                            drawBoard(graphics);
                        }
                        if (frame >= 1) {
                            drawMovingPiece(graphics);
                        }
                        drawStatusBar(graphics);
                    }
                    break;
                case 32:
                    drawBoard(graphics);
                    drawStatusBar(graphics);
                    break;
                case 33:
                    drawBoard(graphics);
                    drawStatusBar(graphics);
                    break;
                case 34:
                    drawBoard(graphics);
                    // sideToMove chooses whose source and target squares the capture overlay uses,
                    // matching update() in state 34.
                    if (sideToMove == 1) {
                        drawPieceOverlay(cursorCol, cursorRow, cursorX, cursorY, graphics);
                    } else {
                        drawPieceOverlay(computerCol, computerRow, targetCol, targetRow, graphics);
                    }
                    drawStatusBar(graphics);
                    break;
                case 35:
                    drawBoard(graphics);
                    // Only the player gets the promotion menu. The computer's choice is made in
                    // handlePromotionInput without one.
                    if (sideToMove == 1) {
                        drawPromotionMenu(graphics);
                    }
                    drawStatusBar(graphics);
                    break;
                case 36:
                    drawBoard(graphics);
                    drawStatusBar(graphics);
                    break;
                case 38:
                    drawBoard(graphics);
                    // flipStep must be 2 for the result panel to be drawn, and resultCode 4 hides
                    // the status bar.
                    if (flipStep == 2) {
                        drawResultMessage(graphics);
                    }
                    if (resultCode != 4) {
                        drawStatusBar(graphics);
                    }
                    break;
                case 39:
                    drawBoard(graphics);
                    drawStatusBar(graphics);
                    break;
                // States 40 to 45 draw the game menu under their own panels, except 44, which
                // draws its prompt alone.
                case 40:
                    drawGameMenu(graphics);
                    break;
                case 41:
                    drawGameMenu(graphics);
                    drawLoadProgress(graphics);
                    break;
                case 42:
                    drawGameMenu(graphics);
                    drawInfoPanel(graphics);
                    break;
                case 43:
                    drawGameMenu(graphics);
                    drawLoadHelpPrompt(graphics);
                    break;
                case 44:
                    drawReturnHomePrompt(graphics);
                    break;
                case 45:
                    drawGameMenu(graphics);
                    drawExitConfirm(graphics);
                    break;
                case 46:
                    drawStartMenu(graphics);
                    drawExitPrompt(graphics);
                    break;
                case 47:
                    paintTrialScreen(graphics);
                    break;
                default:
                    break;
            }
            // The pause overlay is drawn last, over whatever the state painted.
            if (GameCanvas.hidden) {
                drawPauseScreen(graphics);
            }
            // The flags are used up by one paint. A handler that wants another repaint must set
            // them again.
            dirtyFlags = 0;
        }
    }

    void clearScreen(Graphics graphics, int color) {
        // Fills the whole screen, not just the 120 x 120 play area.
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void onError(Exception e1) {}

    public static void collectGarbage() {
        System.gc();
        gcPending = true;
    }

    // a new request replaces a pending one only if its priority is higher
    void requestSound(int sound, int volume, int priority) {
        if (pendingSound >= 0) {
            // Equal priority does not replace. With two priority-0 requests in one tick, the first
            // one is the one played.
            if (pendingSoundPriority < priority) {
                pendingSound = sound;
                pendingSoundVolume = volume;
                pendingSoundPriority = priority;
            }
        } else {
            pendingSound = sound;
            pendingSoundVolume = volume;
            pendingSoundPriority = priority;
        }
    }

    void stopSound() {
        // Stops slot 0, the only slot update() plays into.
        SoundPlayer.stopSound(0);
    }

    void loadSettings() {
        try {
            // The array is allocated only once; later calls read into the same array.
            if (saveData == null) {
                saveData = new byte[18];
            }
            // On a first run, getRecord(1) fails inside readRecord and the failure is swallowed
            // there. saveData then keeps its zeros, the header test below fails, and default
            // settings are written.
            readRecord("RICA", saveData);
            // reset when the header or the size does not match
            if (saveData[0] != (byte) "RICA".charAt(0) || saveData[1] != (byte) "RICA".charAt(1)
                    || saveData[2] != (byte) "RICA".charAt(2) || saveData[3] != (byte) "RICA".charAt(3)
                    || saveData[4] != 18) {
                resetSettings();
                saveSettings();
            }
        } catch (Exception e1) {
            // Other exceptions, such as a stored record longer than the array, reset the saveData
            // in memory without writing them.
            resetSettings();
        }
    }

    void saveSettings() {
        try {
            // Write errors are ignored, so the settings may then exist only in memory.
            writeRecord("RICA", saveData);
        } catch (Exception e1) {}
    }

    void resetSettings() {
        // Defaults: the header and length that loadSettings checks, sound and backlight on,
        // difficulty byte 1, hints on, and every count, the save flag and the in-progress flag
        // cleared.
        saveData[0] = (byte) "RICA".charAt(0);
        saveData[1] = (byte) "RICA".charAt(1);
        saveData[2] = (byte) "RICA".charAt(2);
        saveData[3] = (byte) "RICA".charAt(3);
        saveData[4] = 18;
        saveData[5] = 1;
        saveData[6] = 1;
        saveData[7] = 0;
        saveData[8] = 0;
        saveData[9] = 0;
        saveData[10] = 0;
        saveData[11] = 0;
        saveData[12] = 0;
        saveData[13] = 0;
        saveData[14] = 0;
        saveData[15] = 1;
        saveData[16] = 0;
        saveData[17] = 1;
    }

    void readRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = null;
        try {
            // Passing true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(name, true);
            byte[] record = store.getRecord(1);
            // The store is closed before the copy, and store is set to null so the catch does not
            // close it twice.
            store.closeRecordStore();
            store = null;
            // Copies record.length bytes. A record shorter than data leaves the tail as it was,
            // and a longer one throws ArrayIndexOutOfBoundsException, which is not caught here.
            for (int i = 0; i < record.length; i++) {
                data[i] = record[i];
            }
        } catch (RecordStoreException e1) {
            // Record store errors are absorbed after closing the store, and data keeps whatever it
            // held.
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }

    void writeRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // The first write adds the record, which then has id 1. Every later call overwrites
            // that id.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException e1) {
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }

    // record 1 holds the saveData, record 2 the saved game
    void saveGame() {
        RecordStore store = null;
        try {
            // The game is serialised into memory first and then written as one record.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The same store as the settings, so the saved game sits beside the settings record.
            store = RecordStore.openRecordStore("RICA", true);
            // 64 cells in row-major order. Each cell bumps counters[1] and queues a repaint for
            // the progress bar, which is painted whenever the paint thread gets a turn.
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    out.writeInt(board[row][col]);
                    dirtyFlags = 117440512;
                    counters[1]++;
                    canvas.repaint();
                }
            }
            // The order of these fields is the record format. loadGame reads them back in exactly
            // this order, so any change must be made in both methods.
            out.writeInt(sideToMove);
            out.writeInt(turnNumber);
            out.writeBoolean(turnFlag);
            out.writeInt(cursorCol);
            out.writeInt(cursorRow);
            out.writeInt(cursorX);
            out.writeInt(cursorY);
            out.writeInt(playerLost);
            out.writeInt(computerLost);
            out.writeBoolean(kingInCheck);
            out.writeInt(openingIndex);
            out.writeInt(openingStep);
            out.writeBoolean(playerWasChecked);
            out.writeInt(checkStreak);
            out.writeInt(mode);
            out.flush();
            // If the store does not hold exactly two records, addRecord appends one. This gives
            // record 2 only when the saveData record already exists as record 1.
            if (store.getNumRecords() == 2) {
                store.setRecord(2, bytes.toByteArray(), 0, bytes.size());
            } else {
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
        } catch (Exception e1) {
        } finally {
            // store is null if opening failed; the NullPointerException is then caught and
            // ignored.
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e1) {}
        }
        // Clearing byte 16 means the next startGame does not count a draw. Setting byte 8 to 1
        // turns on the menu entry that is skipped while it is 0.
        saveData[16] = 0;
        if (saveData[8] == 0) {
            saveData[8] = 1;
        }
        saveSettings();
        // Keys pressed while saving are dropped, and the menu comes back with its normal soft
        // keys.
        canvas.clearKeys();
        counters[1] = 0;
        canvas.setCommands(commands[4], commands[1]);
        dirtyFlags = 117440512;
        state = 40;
    }

    void loadGame() {
        RecordStore store = null;
        try {
            // Passing false means the store must already exist; otherwise the exception is
            // swallowed and nothing is loaded.
            store = RecordStore.openRecordStore("RICA", false);
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(2));
            DataInputStream in = new DataInputStream(bytes);
            // Reads the layout saveGame writes, cell by cell and then field by field. If reading
            // fails partway, the board keeps the cells already read.
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    board[row][col] = in.readInt();
                    counters[1]++;
                    canvas.repaint();
                }
            }
            sideToMove = in.readInt();
            turnNumber = in.readInt();
            turnFlag = in.readBoolean();
            cursorCol = in.readInt();
            cursorRow = in.readInt();
            cursorX = in.readInt();
            cursorY = in.readInt();
            playerLost = in.readInt();
            computerLost = in.readInt();
            kingInCheck = in.readBoolean();
            openingIndex = in.readInt();
            openingStep = in.readInt();
            playerWasChecked = in.readBoolean();
            checkStreak = in.readInt();
            mode = in.readInt();
        } catch (Exception e1) {
        } finally {
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e1) {}
        }
        // Whatever was loaded, play resumes through state 27, which first checks whether the side
        // to move can still move.
        counters[1] = 0;
        frame = 0;
        dirtyFlags = 117440512;
        state = 27;
    }

    void beginIntroWait() {
        // 50 ticks in state 2. The full-repaint flags make drawIntro clear the screen and draw its
        // text.
        countdown = 50;
        dirtyFlags = 117440512;
        state = 2;
    }

    void waitIntroKey() {
        // Short-circuit evaluation: the countdown drops only on ticks without key 16, and key 16
        // leaves at once.
        if (canvas.pollKey() != 16 && --countdown > 0) {
            return;
        }
        state = 3;
    }

    void drawIntro(Graphics graphics) {
        if ((dirtyFlags & 0x2000000) != 0) {
            clearScreen(graphics, 0);
        }
        if ((dirtyFlags & 0x4000000) != 0) {
            graphics.setColor(16777215);
            // The three lines are one lineHeight apart around originY + 60 and start seven
            // character widths left of originX + 60.
            graphics.drawString(introTexts[0], originX + 60 - charWidth * 7, originY + 60 - 1 * lineHeight, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(introTexts[1], originX + 60 - charWidth * 7, originY + 60 - 0 * lineHeight, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(introTexts[2], originX + 60 - charWidth * 7, originY + 60 + 1 * lineHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    void startGame() {
        // Keys pressed during loading or during a game are dropped.
        canvas.clearKeys();
        // Counts are stored as signed bytes, so the values read back are at most 127. The caps
        // where they are raised keep them at 99 or below.
        winCounts[0] = saveData[9];
        lossCounts[0] = saveData[10];
        drawCounts[0] = saveData[11];
        winCounts[1] = saveData[12];
        lossCounts[1] = saveData[13];
        drawCounts[1] = saveData[14];
        // Per-game state is reset here. The board itself is reset only when a new game is chosen
        // from the menu.
        bgmStarted = false;
        menuOffset = 32;
        turnNumber = 1;
        cursorCol = 3;
        cursorRow = 3;
        playerLost = 0;
        computerLost = 0;
        kingInCheck = false;
        gameDecided = false;
        computerInCheck = false;
        playerInCheck = false;
        openingStep = 0;
        // 6 is the no-result value, for which drawStatusBar shows no result icon.
        resultCode = 6;
        playerWasChecked = false;
        flipStep = 0;
        checkStreak = 0;
        // The >>> 1 clears the sign bit before %, so openingIndex falls in 0..7 and mode in
        // 0..1. A negative nextInt() would otherwise give a negative index.
        openingIndex = (random.nextInt() >>> 1) % 8;
        mode = (random.nextInt() >>> 1) % 2;
        frame = 0;
        dirtyFlags = 117440512;
        // A nonzero saveData[16] at startup means a game was left open. The draw below is recorded
        // against side saveData[15] before the main menu opens.
        if (saveData[16] == 0) {
            state = 5;
            // Start menu with its two soft keys.
            canvas.updateCommands(commands[4], commands[6]);
        } else {
            // a game was left unfinished: it counts as a draw
            if (drawCounts[saveData[15]] < 99) {
                drawCounts[saveData[15]]++;
            }
            // Bytes 11 and 14 hold the draw counts for difficulties 0 and 1. Only draws changed
            // here, so only those bytes are written back.
            saveData[14] = (byte) drawCounts[1];
            saveData[11] = (byte) drawCounts[0];
            saveData[16] = 0;
            saveSettings();
            resultCode = 6;
            dirtyFlags = 117440512;
            state = 5;
            canvas.updateCommands(commands[4], commands[6]);
        }
    }

    void confirmLoadGame() {
        // Key 18 gives up the pending game, with the same draw bookkeeping as in startGame.
        if (canvas.pollKey() == 18) {
            if (drawCounts[saveData[15]] < 99) {
                drawCounts[saveData[15]]++;
            }
            saveData[14] = (byte) drawCounts[1];
            saveData[11] = (byte) drawCounts[0];
            saveData[16] = 0;
            saveSettings();
            resultCode = 6;
            dirtyFlags = 117440512;
            state = 5;
            canvas.updateCommands(commands[4], commands[6]);
        }
    }

    /**
     * The six entries sit at menuOffset = 32 + k * rowHeight, k = 0..5, and wrap at both ends.
     * While saveData[8] is 0, entry k = 1 is skipped both ways. With rowHeight 16, moving down
     * from 32 goes to 64, and moving up from 64 goes to 32.
     */
    void moveMenuCursor() {
        int key = canvas.pollKey();
        // Keys 16, 5 and 17 select, key 18 opens the exit prompt, 15 or 8 move down, 12 or 2 move
        // up, and other keys do nothing.
        if (key != 16 && key != 5 && key != 17) {
            if (key == 18) {
                dirtyFlags = 117440512;
                canvas.setCommands(commands[7], commands[8]);
                state = 46;
            } else if (key != 15 && key != 8) {
                if (key == 12 || key == 2) {
                    dirtyFlags = 117440512;
                    if (menuOffset == 32) {
                        // Moving up from the top wraps to the last entry. From entry 2 it skips
                        // over the load entry while saveData[8] is 0.
                        menuOffset = 32 + rowHeight * 5;
                    } else if (saveData[8] == 0 && menuOffset == 32 + rowHeight * 2) {
                        menuOffset = 32;
                    } else {
                        menuOffset -= rowHeight;
                    }
                }
            } else {
                dirtyFlags = 117440512;
                // Moving down wraps from the last entry to the top. From the top it jumps over the
                // load entry while saveData[8] is 0.
                if (menuOffset == 32 + rowHeight * 5) {
                    menuOffset = 32;
                } else if (saveData[8] == 0 && menuOffset == 32) {
                    menuOffset = 32 + rowHeight * 2;
                } else {
                    menuOffset += rowHeight;
                }
            }
        } else {
            dirtyFlags = 117440512;
            // Blank soft keys stay until the next screen installs its own.
            canvas.setCommands(commands[5], commands[5]);
            // New game resets the board here. Without a save the difficulty menu opens; with one,
            // state 7 asks first, using notice row 0 and savedGameChoice 0.
            if (menuOffset == 32) {
                resetBoard();
                if (saveData[8] == 0) {
                    // 80 is the first of the two choices in handleDifficultyInput, and the cursor
                    // toggles between 80 and 80 + rowHeight.
                    menuOffset = 80;
                    state = 6;
                } else {
                    canvas.setCommands(commands[4], commands[1]);
                    savedGameChoice = 0;
                    choiceX = 24;
                    state = 7;
                }
            } else if (menuOffset == 32 + rowHeight) {
                // The load entry opens the same dialog with savedGameChoice 1.
                savedGameChoice = 1;
                choiceX = 24;
                state = 7;
                canvas.setCommands(commands[4], commands[1]);
            } else if (menuOffset == 32 + rowHeight * 2) {
                // Entry 2 opens the trial page at its two-choice step.
                trialPaintStep = 2;
                trialInputStep = 2;
                state = 47;
            } else if (menuOffset == 32 + rowHeight * 3) {
                // Help runs HelpScreen in state 9, and returnState 5 brings key 17 back to the
                // start menu.
                returnState = 5;
                state = 9;
                canvas.setCommands(commands[1], commands[5]);
            } else if (menuOffset == 32 + rowHeight * 4) {
                // Battle history opens with the highlight on the right-hand choice, 72.
                choiceX = 72;
                returnState = 5;
                state = 22;
                canvas.setCommands(commands[4], commands[1]);
            } else if (menuOffset == 32 + rowHeight * 5) {
                dirtyFlags = 117440512;
                canvas.setCommands(commands[7], commands[8]);
                state = 46;
            }
        }
    }

    void resetBoard() {
        // Copies whole cells, so all marks, overlay types and flags return to their starting
        // values along with the pieces.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                board[row][col] = initialBoard[row][col];
            }
        }
    }

    void handleDialogInput() {
        int key = canvas.pollKey();
        // -1 means no key; any other key triggers a repaint.
        if (key != -1) {
            dirtyFlags = 117440512;
            if (key == 17) {
                // Key 17 returns to the start menu when help was opened there. Otherwise it goes
                // back to the game menu and restarts the background music that stopped when help
                // opened.
                if (returnState == 5) {
                    state = returnState;
                    canvas.setCommands(commands[4], commands[6]);
                } else {
                    state = 40;
                    requestSound(0, 0, 0);
                    canvas.setCommands(commands[4], commands[1]);
                }
            } else {
                // Other keys are passed to HelpScreen for paging.
                HelpScreen.keyPressed(key);
            }
        }
    }

    void handleHistoryInput() {
        int key = canvas.pollKey();
        // Key 18 leaves, either to the start menu or to state 3, which rebuilds the start menu
        // through startGame.
        if (key == 18) {
            dirtyFlags = 117440512;
            if (returnState == 5) {
                state = 5;
            } else {
                state = 3;
            }
            canvas.setCommands(commands[4], commands[6]);
        }
        // The reset prompt exists only when this screen was opened from the start menu, and the
        // screen then repaints every tick.
        if (returnState == 5) {
            dirtyFlags = 117440512;
            if (key != 16 && key != 5 && key != 17) {
                if (key == 14 || key == 6 || key == 13 || key == 4) {
                    if (choiceX == 24) {
                        choiceX = 72;
                    } else {
                        choiceX = 24;
                    }
                }
            } else if (choiceX == 24) {
                // The left choice opens the confirmation in state 23 with the cursor on the
                // right-hand choice, so a second confirm alone does not erase the records.
                dialogIndex = 0;
                choiceX = 72;
                state = 23;
                canvas.setCommands(commands[4], commands[1]);
            } else {
                // The right choice returns to the start menu.
                state = 5;
                canvas.setCommands(commands[4], commands[6]);
            }
        }
    }

    /**
     * In step 0 the cursor toggles between 24 and 72, and 24 clears all results in both saveData
     * and memory. Step 1 then holds for 10 ticks, counted by frame from 0, before returning to
     * state 22.
     */
    void handleResetRecordsInput() {
        int key = canvas.pollKey();
        if (dialogIndex == 0) {
            if (key != 16 && key != 5 && key != 17) {
                if (key == 18) {
                    state = 22;
                    canvas.setCommands(commands[4], commands[1]);
                } else if (key == 14 || key == 6 || key == 13 || key == 4) {
                    dirtyFlags = 117440512;
                    if (choiceX == 24) {
                        choiceX = 72;
                    } else {
                        choiceX = 24;
                    }
                }
            } else {
                dirtyFlags = 117440512;
                if (choiceX == 24) {
                    // dialogIndex 1 shows the done message, and frame restarts so step 1 can count
                    // its 10 ticks.
                    dialogIndex = 1;
                    frame = 0;
                    // All six stored counts are cleared and written out before the in-memory
                    // copies are cleared.
                    saveData[9] = 0;
                    saveData[10] = 0;
                    saveData[11] = 0;
                    saveData[12] = 0;
                    saveData[13] = 0;
                    saveData[14] = 0;
                    saveSettings();
                    winCounts[0] = 0;
                    lossCounts[0] = 0;
                    drawCounts[0] = 0;
                    winCounts[1] = 0;
                    lossCounts[1] = 0;
                    drawCounts[1] = 0;
                } else {
                    // The right-hand choice cancels and returns to the history screen.
                    state = 22;
                }
                canvas.setCommands(commands[4], commands[1]);
            }
        } else if (frame >= 10) {
            choiceX = 72;
            dirtyFlags = 117440512;
            state = 22;
            canvas.setCommands(commands[4], commands[1]);
        }
    }

    void handleDifficultyInput() {
        int key = canvas.pollKey();
        // Only 16 and 5 confirm here; key 17 does nothing on this menu.
        if (key == 16 || key == 5) {
            dirtyFlags = 117440512;
            choiceX = 24;
            // Next comes the first-move choice in state 25, with the highlight on the left choice.
            state = 25;
            if (menuOffset == 80) {
                difficultyLevel = 0;
            } else {
                difficultyLevel = 1;
            }
            // saveData[15] also indexes winCounts, lossCounts and drawCounts, so it must stay 0 or 1. Here
            // menuOffset 80 gives 0 and the other choice gives 1.
            saveData[15] = (byte) difficultyLevel;
            saveSettings();
        }
        // This test runs in the same tick as the confirm test above. dirtyFlags 2 repaints only the
        // 120x56 band at originY + 64, not the whole screen.
        if (key == 15 || key == 8 || key == 12 || key == 2) {
            dirtyFlags = 2;
            // With two entries, moving past the second wraps to the first, so every up or down key
            // flips the choice.
            if (menuOffset == 80 + rowHeight) {
                menuOffset = 80;
            } else {
                menuOffset += rowHeight;
            }
        }
    }


  void handleSavedGameInput() {
    int keycode = canvas.pollKey();

    if ((keycode != 16) && (keycode != 5) && (keycode != 17))
    {
      // Key 18 leaves without touching choiceX.
      if (keycode == 18)
      {
        dirtyFlags = 117440512;
        state = 5;
        canvas.setCommands(commands[4], commands[6]);
      }
      else if ((keycode == 14) || (keycode == 6) || (keycode == 13) || (keycode == 4))
      {
        dirtyFlags = 117440512;
        // choiceX alternates between 24 and 72; only 24 selects the first option on confirm.
        if (choiceX == 24) {
          choiceX = 72;
        } else {
          choiceX = 24;
        }
      }
      return;
    }

    dirtyFlags = 117440512;
    if (choiceX == 24)
    {
      // Blank soft keys for the next step.
      canvas.setCommands(commands[5], commands[5]);
      if (savedGameChoice == 0)
      {
        // Starting a new game while a save exists counts the saved game as a draw. The save flag
        // is then cleared, which greys out the load entry, and the difficulty menu opens.
        if (drawCounts[saveData[15]] < 99) {
          drawCounts[saveData[15]] += 1;
        }
        saveData[14] = ((byte)drawCounts[1]);
        saveData[11] = ((byte)drawCounts[0]);
        saveData[8] = 0;
        saveSettings();
        menuOffset = 80;
        state = 6;
      }
      else if (savedGameChoice == 1)
      {
        // Loading also clears the save flag, so a save can be loaded only once. Byte 16 marks the
        // game as in progress, the difficulty comes from byte 15, and state 8 runs loadGame.
        saveData[8] = 0;
        saveData[16] = 1;
        saveSettings();
        difficultyLevel = saveData[15];
        progressTextIndex = 1;
        state = 8;
      }
    }
    else
    {
      // The right-hand choice returns to the start menu.
      state = 5;
      canvas.setCommands(commands[4], commands[6]);
    }
  }
    
  void handleStart() {
    int keycode = canvas.pollKey();
    
    // Only 16 and 5 confirm. Left and right keys flip the choice and ask for the partial repaint
    // 4, the band from originY + 32.
    if ((keycode != 16) && (keycode != 5))
    {
      if ((keycode == 14) || (keycode == 6) || (keycode == 13) || (keycode == 4))
      {
        dirtyFlags = 4;
        
        if (choiceX == 24) {
          choiceX = 72;
        } else {
          choiceX = 24;
        }
      }
      return;
    }
    
    dirtyFlags = 117440512;
    // Both curtains start 60 px high, meeting in the middle of the 120 px area.
    blackHeight = 60;
    blackRemainder = 60;
    frame = 0;
    
    // sideToMove records the choice, which checkTurnEnd later reads: 1 with playerMovesFirst true
    // for option 24, 2 otherwise.
    if (choiceX == 24)
    {
      sideToMove = 1;
      playerMovesFirst = true;
      state = 26;
    }
    else
    {
      sideToMove = 2;
      playerMovesFirst = false;
      state = 26;
    }
  }

  void updateFade() {
    dirtyFlags = 117440512;
    
    // 4 px per tick: after 15 ticks the top curtain is gone and the bottom one has slid to 120,
    // out of the area.
    if (blackHeight > 0) {
      blackHeight -= 4;
    }
    
    if (blackRemainder < 120) {
      blackRemainder += 4;
    }
    
    // The start sound is queued only while frame is 1, and only with sound on.
    if (frame == 1)
    {
      if (saveData[5] == 1) {
        requestSound(1, 1, 0);
      }
    }
    else if (frame > 40)
    {
      // Once frame passes 40, the game is marked in progress (byte 16) and saved, so a game left
      // without a result counts as a draw at the next startGame. Play then starts in state 27.
      saveData[16] = 1;
      saveSettings();
      frame = 0;
      state = 27;
    }
  }

  void checkTurnEnd() {
    if (frame == 1) {
      dirtyFlags = 117440512;
      // On frame 1 with sideToMove 1, a true from playerHasNoMove raises drawCounts for difficultyLevel
      // (cap 99) and moves to state 38.
      if ((sideToMove == 1) && (playerHasNoMove()))
      {
        frame = 0;
        // difficultyLevel indexes two-entry arrays, so only 0 or 1 is valid.
        if (drawCounts[difficultyLevel] < 99) {
          drawCounts[difficultyLevel] += 1;
        }
        resultCode = 0;
        state = 38;
      }
      return;
    }
    if (frame >= 25)
    {
      // bgmStarted keeps this sound from being queued again on later frames.
      if ((saveData[5] == 1) && (!bgmStarted))
      {
        requestSound(0, 0, 0);
        bgmStarted = true;
      }
      moveFound = false;
      moveCaptures = false;
      threatScan = false;
      dirtyFlags = 117440512;
      canvas.clearKeys();
      // With sideToMove 1, play waits for input with choosingMove false, so sweeps mark reachable
      // squares. Otherwise choosingMove is set so the sweeps pick a single target, and state 32
      // follows.
      if (sideToMove == 1)
      {
        choosingMove = false;
        canvas.setCommands(commands[0], commands[5]);
        state = 28;
      }
      else
      {
        choosingMove = true;
        state = 32;
      }
    }
  }

  /**
   * Returns true only when the owner-1 king has no neighbouring square that isOwnOrAttacked reports as
   * free and no owner-1 piece has any move. While probingMoves is set, a sweep that finds a move clears
   * noMoveFound instead of marking squares. probingMoves is reset on every return path because the other
   * scans read it.
   */
  boolean playerHasNoMove() {
    int kingCol = 0;
    int kingRow = 0;
    int nearRow = 0;
    int nearCol = 0;
    int owner = 0;
    boolean blocked = false;
    probingMoves = true;
    noMoveFound = true;

    // Find player 1's king.
    search:
    for (int row = 0; row < 8; row++)
    {
      for (int col = 0; col < 8; col++)
      {
        // The first owner-1 type-1 cell in row-major order is taken as the king. If none exists,
        // kingCol and kingRow stay 0.
        if ((((board[row][col] >> 4) & 0xF) == 1) && ((board[row][col] & 0xF) == 1))
        {
          kingCol = col;
          kingRow = row;
          curCol = kingCol;
          curRow = kingRow;
          break search;
        }
      }
    }
    
    // Try the king's eight neighbouring squares and test each destination.
    for (int dir = 0; dir < 8; dir++)
    {
      // Neighbour order: the row above from left to right, then left and right, then the row
      // below.
      switch (dir) {
        case 0: nearCol = kingCol - 1; 
                nearRow = kingRow - 1; 
                break;
        case 1: nearCol = kingCol;
                nearRow = kingRow - 1;
                break;
        case 2: nearCol = kingCol + 1;
                nearRow = kingRow - 1;
                break;
        case 3: nearCol = kingCol - 1;
                nearRow = kingRow;
                break;
        case 4: nearCol = kingCol + 1;
                nearRow = kingRow;
                break;
        case 5: nearCol = kingCol - 1; 
                nearRow = kingRow + 1;
                break;
        case 6: nearCol = kingCol;
                nearRow = kingRow + 1;
                break;
        case 7: nearCol = kingCol + 1;
                nearRow = kingRow + 1;
                break;
        default:
                break;
      }
      // Off-board squares count as blocked, and the first free neighbour ends the test with false.
      if ((nearCol == 8) || (nearRow == 8) || (nearCol == -1) || (nearRow == -1)) {
        blocked = true;
      } else {
        blocked = isOwnOrAttacked(nearCol, nearRow, 1);
      }
      if (!blocked)
      {
        probingMoves = false;
        return false;
      }
    }
    
    if (blocked) {
      for (int row = 0; row < 8; row++) {
        for (int col = 0; col < 8; col++) {
          owner = (board[row][col] >> 4) & 0xF;
          if (owner == 1)
          {
            if (((board[this.computerRow][this.computerCol] >> 28) & 0xF) == 0)
            {
              // In probing mode, scanMoves marks nothing; it only clears noMoveFound when the
              // piece has a move.
              scanMoves(col, row, 1);
              // noMoveFound was set true on entry, so a false here means a sweep found at least one
              // move for this piece.
              if (!noMoveFound)
              {
                probingMoves = false;
                return false;
              }
            }
          }
        }
      }
    }
    probingMoves = false;
    return true;
  }

  void handleKeyInput() {
    int keycode = canvas.pollKey();
    // Repaints every tick even without a key, so the cursor blink in drawSelectCursor keeps
    // running.
    dirtyFlags = 117440512;
    
    if (keycode == -1) {
      return;
    }
    // Keys: 12/2 up, 13/4 left, 14/6 right, 15/8 down, each wrapping at the board edge; 16/5
    // select the piece and 17 opens the game menu.
    if ((keycode != 12) && (keycode != 2))
    {
      if ((keycode != 13) && (keycode != 4))
      {
        if ((keycode != 14) && (keycode != 6))
        {
          if ((keycode != 15) && (keycode != 8))
          {
            if ((keycode == 16) || (keycode == 5))
            {
              // Only a non-empty square not owned by side 2 can be selected; cursorCol holds the
              // cursor column and cursorRow the row.
              if (((board[cursorRow][cursorCol] & 0xF) != 0) && (((board[cursorRow][cursorCol] >> 4) & 0xF) != 2))
              {
                // Clears the reach marks left by an earlier selection. Bit 8 is cleared only where
                // its nibble is exactly 1.
                for (int row = 0; row < 8; row++) {
                  for (int col = 0; col < 8; col++) {
                    if (((board[row][col] >> 8) & 0xF) == 1)
                    {
                      board[row][col] ^= 0x100;
                    }
                  }
                }
                // The move cursor starts on the chosen piece, and scanMoves then sets bit 8 on
                // every square it can reach.
                this.cursorX = cursorCol;
                cursorY = cursorRow;
                scanMoves(cursorCol, cursorRow, 1);
                state = 29;
              }
            } else {
              if (keycode == 17) {
                System.out.println("huffhghhg");
                canvas.setCommands(commands[4], commands[1]);
                // The game menu opens on its first entry and returns to the selection state.
                menuOffset = 12;
                returnState = 28;
                state = 40;
              }
            }
          }
          else
          {
            if (cursorRow != 7)
            {
              cursorRow += 1;
            }
            else {
              cursorRow = 0;
            }
          }
        }
        else
        {
          if (cursorCol != 7)
          {
            cursorCol += 1;
          }
          else {
            cursorCol = 0;
          }
        }
      }
      else
      {
        if (cursorCol != 0)
        {
          cursorCol -= 1;
        }
        else {
          cursorCol = 7;
        }
      } 
    }
    else
    {
      if (cursorRow != 0)
      {
        cursorRow -= 1;
      }
      else {
        cursorRow = 7;
      }
    }
  }

  /**
   * Marks or tests the moves of the piece at (selRow, selCol) for the given owner. enemySide is the
   * other side, passed on to the sweeps: a square of that side stops a line and is
   * itself a target. The mode flags are checked in order: threatScan, hintScan, probingMoves, then
   * choosingMove.
   */
  void scanMoves(int selCol, int selRow, int owner) {
    // Only bits 0-3 choose the move pattern; owner and mark bits do not matter.
    int pieceType = board[selRow][selCol] & 0xF;
    int ownSide;
    int enemySide;
    if (owner == 1)
    {
      enemySide = 2;
      ownSide = 1;
    } else {
      enemySide = 1;
      ownSide = 2;
    }
    
    // Type 1 takes one step in eight directions, 2 sweeps straight and diagonal, 3 diagonal only,
    // 5 straight only, 4 uses the stepKnightMove pattern, and 6 is the pawn-like piece.
    switch (pieceType)
    {
      case 5: for (int i = 0; i < 4; i++)
                sweepStraight(i, selRow, selCol, enemySide, ownSide);
              break;
      case 2: for (int i = 0; i < 4; i++)
                sweepDiagonal(i, selRow, selCol, enemySide, ownSide);
              for (int i = 0; i < 4; i++)
                sweepStraight(i, selRow, selCol, enemySide, ownSide);  
              break;
      case 4: for (int i = 0; i < 8; i++)
                sweepKnight(i, selRow, selCol, enemySide, ownSide);
              break;
      case 3: for (int i = 0; i < 4; i++)
                sweepDiagonal(i, selRow, selCol, enemySide, ownSide);
              break;
      case 1: for (int i = 0; i < 8; i++)
                sweepKingStep(i, selRow, selCol, enemySide, ownSide);
              break;
      // Owner 1's type 6 pieces move toward row 0 and owner 2's toward row 7. Each branch first
      // checks that a row ahead exists.
      case 6: if (owner == 1)
              {
                if (selRow != 0)
                {
                  if (selCol != 0)
                  {
                    // Diagonal squares are targets only when they hold an enemySide piece. In
                    // threatScan the mark uses 16 for the left diagonal and 32 for the right.
                    if (((board[(selRow - 1)][(selCol - 1)] >> 4) & 0xF) == enemySide)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow - 1)][(selCol - 1)] & 0xF) == 1)
                        {
                          kingInCheck = true;
                          boardMarks[markRow][markCol] |= 1;
                          boardMarks[markRow][markCol] |= 16;
                        }
                      }
                      else if (hintScan)
                      {
                        board[(selRow - 1)][(selCol - 1)] |= 1048576;
                      }
                      else if (probingMoves)
                      {
                        noMoveFound = false;
                      }
                      else if (!choosingMove)
                      {
                        board[(selRow - 1)][(selCol - 1)] |= 256;
                      }
                      else
                      {
                        moveFound = true;
                        moveCaptures = true;
                        targetCol = (selCol - 1);
                        targetRow = (selRow - 1);
                      }
                    }
                  }
                  if (selCol != 7)
                    if (((board[(selRow - 1)][(selCol + 1)] >> 4) & 0xF) == enemySide)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow - 1)][(selCol + 1)] & 0xF) == 1)
                        {
                          kingInCheck = true;
                          boardMarks[markRow][markCol] |= 1;
                          boardMarks[markRow][markCol] |= 32;
                        }
                      }
                      else if (hintScan)
                      {
                        board[(selRow - 1)][(selCol + 1)] |= 1048576;
                      }
                      else if (probingMoves)
                      {
                        noMoveFound = false;
                      }
                      else if (!choosingMove)
                      {
                        board[(selRow - 1)][(selCol + 1)] |= 256;
                      }
                      else
                      {
                        moveFound = true;
                        moveCaptures = true;
                        targetCol = (selCol + 1);
                        targetRow = (selRow - 1);
                      }
                    }
                  // Forward steps need empty squares and never capture, so threatScan and
                  // hintScan skip the forward path.
                  boolean blocked = false;
                  // The forward path is closed here only by an enemy piece directly ahead. An own
                  // piece there is caught by the emptiness tests below.
                  if (((board[(selRow - 1)][selCol] >> 4) & 0xF) == enemySide)
                     blocked = true;
                  if (!blocked)
                  {
                    // From the starting row the loop tries one square ahead and then two, stopping
                    // at the first occupied one. In choosing mode the second square overwrites the
                    // first.
                    if (selRow == 6)
                    {
                      for (int step = selRow - 1; step >= selRow - 2; step--) {
                        if ((board[step][selCol] & 0xF) != 0)
                        {
                          break;
                        }
                        else if ((threatScan) || (hintScan)) {
                          continue;
                        }
                        else
                        {
                          if (probingMoves) {
                            noMoveFound = false;
                          }
                          else if (!choosingMove)
                          {
                            board[step][selCol] |= 256;
                          }
                          else
                          {
                            moveFound = true;
                            targetCol = selCol;
                            targetRow = step;
                          }
                        }
                      }
                    }
                    else {
                      // Away from the starting row only the single square ahead is tried.
                      if (((board[(selRow - 1)][selCol] & 0xF) == 0) && (!threatScan) && (!hintScan))
                      {
                        if (probingMoves)
                        {
                          noMoveFound = false;
                        }
                        else
                        {
                          if (!choosingMove)
                          {
                            board[(selRow - 1)][selCol] |= 256;
                          }
                          else
                          {
                            moveFound = true;
                            targetCol = selCol;
                            targetRow = (selRow - 1);
                          }
                        }
                      }
                    }
                  }
                }
              }
              else if (owner == 2)
              {
                if (selRow != 7)
                {
                  if (selCol != 0)
                  {
                    if (((board[(selRow + 1)][(selCol - 1)] >> 4) & 0xF) == enemySide)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow + 1)][(selCol - 1)] & 0xF) == 1)
                        {
                          kingInCheck = true;
                          boardMarks[markRow][markCol] |= 1;
                          boardMarks[markRow][markCol] |= 16;
                        }
                      }
                      else if (hintScan)
                      {
                        board[(selRow + 1)][(selCol - 1)] |= 2097152;
                      }
                      else if (!choosingMove)
                      {
                        board[(selRow + 1)][(selCol - 1)] |= 256;
                      }
                      else
                      {
                        moveFound = true;
                        moveCaptures = true;
                        targetCol = (selCol - 1);
                        targetRow = (selRow + 1);
                      }
                    }
                  }
                  if (selCol != 7)
                    if (((board[(selRow + 1)][(selCol + 1)] >> 4) & 0xF) == enemySide)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow + 1)][(selCol + 1)] & 0xF) == 1)
                        {
                          kingInCheck = true;
                          boardMarks[markRow][markCol] |= 1;
                          boardMarks[markRow][markCol] |= 32;
                        }
                      }
                      else if (hintScan)
                      {
                        board[(selRow + 1)][(selCol + 1)] |= 2097152;
                      }
                      else if (!choosingMove)
                      {
                        board[(selRow + 1)][(selCol + 1)] |= 256;
                      }
                      else
                      {
                        moveFound = true;
                        moveCaptures = true;
                        targetCol = (selCol + 1);
                        targetRow = (selRow + 1);
                      }
                    }
                  boolean blocked = false;
                  if (((board[(selRow + 1)][selCol] >> 4) & 0xF) == enemySide)
                    blocked = true;
                  if (!blocked)
                  {
                    // Mirror of the row-6 double step, for owner 2 starting on row 1.
                    if (selRow == 1)
                    {
                      for (int step = selRow + 1; step <= selRow + 2; step++) {
                        if ((board[step][selCol] & 0xF) != 0)
                        {
                          break;
                        }
                        else if ((threatScan) || (hintScan)) {
                          continue;
                        }
                        else
                        {
                          if (!choosingMove)
                          {
                            board[step][selCol] |= 256;
                          }
                          else
                          {
                            moveFound = true;
                            targetCol = selCol;
                            targetRow = step;
                          }
                        }
                      }
                    }
                    else {
                      if (((board[(selRow + 1)][selCol] & 0xF) == 0) && (!threatScan) && (!hintScan))
                      {
                        if (!choosingMove)
                        {
                          board[(selRow + 1)][selCol] |= 256;
                        }
                        else
                        {
                          moveFound = true;
                          targetCol = selCol;
                          targetRow = (selRow + 1);
                        }
                      }
                    }
                  }
                }
              }
              break;
      default:
              break;
    }
  }

  /**
   * One step in one of eight directions from stepDirection8. It does nothing once moveFound is
   * set, so while choosingMove is set the first accepted target wins.
   */
  void sweepKingStep(int direction, int startRow, int startCol, int enemySide, int ownSide) {
    int probeRow = 0;
    int probeCol = 0;
    boolean attacked;
    
    if (this.moveFound == true)
    {
      return;
    }
    // stepDirection8 leaves its result in nextRow and nextCol.
    stepDirection8(direction, startRow, startCol);
    probeRow = nextRow;
    probeCol = nextCol;
    attacked = false;
    
    // Off-board squares are ignored. Testing only 8 and -1 is enough because one step never goes
    // further.
    if ((probeCol != 8) && (probeRow != 8) && (probeCol != -1) && (probeRow != -1))
    {
      if (((board[probeRow][probeCol] >> 4) & 0xF) == enemySide)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            boardMarks[markRow][markCol] |= 1;
            boardMarks[markRow][markCol] |= direction << 4;
            kingInCheck = true;
          }
        }
        else if (hintScan)
        {
          // In hintScan the hit square gets bit 20 (1048576) if it holds an owner-2 piece,
          // otherwise bit 21 (2097152).
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (this.choosingMove)
        {
          // While choosingMove is set a square is accepted only if no owner-1 piece can reach it according
          // to canMove; the first piece that can reach it rejects it.
          for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
              if (((board[row][col] >> 4) & 0xF) == 1)
              {
                attacked = canMove(col, row, probeCol, probeRow, 2, 1);
                if (attacked)
                  return;
              }
            }
          }
          if (!attacked)
          {
            this.moveFound = true;
            this.moveCaptures = true;
            targetCol = probeCol;
            targetRow = probeRow;
          }
          return;
        }
        else
        {
          board[probeRow][probeCol] |= 256;
        }
        return;
      }
      // A square holding an ownSide piece blocks the move.
      if (((board[probeRow][probeCol] >> 4) & 0xF) == ownSide)
        return;
      if ((threatScan) || (hintScan)) {
        return;
      }
      if (choosingMove) {
        for (int row = 0; row < 8; row++) {
          for (int col = 0; col < 8; col++) {
            if (((this.board[row][col] >> 4) & 0xF) == 1)
            {
              attacked = canMove(col, row, probeCol, probeRow, 2, 1);
              if (attacked)
                return;
            }
          }
        }
        if (!attacked)
        {
          moveFound = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      // Plain marking mode: bit 8 makes drawBoard highlight the square in state 29 and lets
      // handleSelect accept it as a target.
      board[probeRow][probeCol] |= 256;
    }
  }

  /**
   * Slides from the start square until the edge, the first occupied square, or moveFound is set. An
   * occupied square ends the line whether or not it is a target.
   */
  void sweepDiagonal(int direction, int startRow, int startCol, int enemySide, int ownSide)
  {
    int probeRow = 0;
    int probeCol = 0;
    
    probeCol = startCol;
    probeRow = startRow;
    
    // Outside choosing mode moveFound stays false, so the loop runs until one of the returns.
    while (!moveFound)
    {
      // stepDiagonal directions: 0 down-right, 1 down-left, 2 up-right, 3 up-left, with row
      // numbers growing downward.
      stepDiagonal(direction, probeRow, probeCol);
      probeRow = nextRow;
      probeCol = nextCol;
      
      if ((probeCol == 8) || (probeRow == 8) || (probeCol == -1) || (probeRow == -1))
      {
        return;
      }
      
      // The first enemy piece ends the line after it is handled; pieces beyond it are never looked
      // at.
      if (((board[probeRow][probeCol] >> 4) & 0xF) == enemySide)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            kingInCheck = true;
            boardMarks[markRow][markCol] |= 1;
            boardMarks[markRow][markCol] |= direction << 4;
            // 256 tags a diagonal line in boardMarks. For example, direction 3 gives 1 | 48 | 256
            // = 305.
            boardMarks[markRow][markCol] |= 256;
          }
        }
        else if (hintScan)
        {
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (probingMoves)
        {
          noMoveFound = false;
        }
        else if (!choosingMove)
        {
          board[probeRow][probeCol] |= 256;
        }
        else
        {
          moveFound = true;
          moveCaptures = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == ownSide)
        return;
      // Threat and hint scans only look for pieces, so empty squares are passed without marks.
      if ((threatScan) || (hintScan)) {
        continue;
      }
      // Any empty square proves a move exists. The walk goes on but has nothing more to report.
      if (probingMoves)
      {
        noMoveFound = false;
        continue;
      }
      if (!choosingMove)
      {
        board[probeRow][probeCol] |= 256;
        continue;
      }
      // While choosingMove is set the first empty square is taken; setting moveFound also ends the while loop.
      moveFound = true;
      targetCol = probeCol;
      targetRow = probeRow;
    }
  }

  void sweepStraight(int direction, int startRow, int startCol, int enemySide, int ownSide)
  {
    int probeRow = 0;
    int probeCol = 0;
    
    probeCol = startCol;
    probeRow = startRow;
    
    while (!moveFound)
    {
      // stepOrthogonal directions: 0 down, 1 right, 2 left, 3 up.
      stepOrthogonal(direction, probeRow, probeCol);
      probeRow = nextRow;
      probeCol = nextCol;
      
      if ((probeCol == 8) || (probeRow == 8) || (probeCol == -1) || (probeRow == -1))
      {
        return;
      }
      // The enemy piece is handled as in sweepDiagonal and ends the line.
      if (((board[probeRow][probeCol] >> 4) & 0xF) == enemySide)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            kingInCheck = true;
            boardMarks[markRow][markCol] |= 1;
            boardMarks[markRow][markCol] |= direction << 4;
            // 512 tags a straight line, as 256 does for diagonal ones.
            boardMarks[markRow][markCol] |= 512;
          }
        }
        else if (hintScan)
        {
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (probingMoves)
        {
          noMoveFound = false;
        }
        else if (!choosingMove)
        {
          board[probeRow][probeCol] |= 256;
        }
        else
        {
          moveFound = true;
          moveCaptures = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == ownSide)
        return;
      if ((threatScan) || (hintScan)) {
        continue;
      }
      if (probingMoves)
      {
        noMoveFound = false;
        continue;
      }
      
      if (!choosingMove)
      {
        board[probeRow][probeCol] |= 256;
        continue;
      }
      moveFound = true;
      targetCol = probeCol;
      targetRow = probeRow;
    }
  }

  /**
   * A single jump from stepKnightMove. The bounds use range tests instead of equality with 8 and
   * -1, so any off-board value is rejected.
   */
  void sweepKnight(int direction, int startRow, int startCol, int enemySide, int ownSide)
  {
    if (this.moveFound == true)
    {
      return;
    }
    // stepKnightMove leaves the landing square in nextRow and nextCol.
    stepKnightMove(direction, startRow, startCol);
    int probeRow = nextRow;
    int probeCol = nextCol;
    
    if ((probeCol < 8) && (probeRow < 8) && (probeRow > -1) && (probeCol > -1))
    {
      // A jump lands on one square only, so there is no line to continue and every branch returns.
      if (((board[probeRow][probeCol] >> 4) & 0xF) == enemySide)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            kingInCheck = true;
            boardMarks[markRow][markCol] |= 1;
            boardMarks[markRow][markCol] |= direction << 4;
          }
        }
        else if (hintScan)
        {
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (probingMoves)
        {
          noMoveFound = false;
        }
        else if (!choosingMove)
        {
          board[probeRow][probeCol] |= 256;
        }
        else
        {
          moveFound = true;
          moveCaptures = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == ownSide)
        return;
      if ((threatScan) || (hintScan)) {
        return;
      }
      if (probingMoves)
      {
        noMoveFound = false;
      }
      else if (!choosingMove)
      {
        board[probeRow][probeCol] |= 256;
      }
      else
      {
        moveFound = true;
        targetCol = probeCol;
        targetRow = probeRow;
      }
      return;
    }
  }

  void handleSelect() {
    int keycode = canvas.pollKey();
    int playerKingCol = 0;
    int playerKingRow = 0;
    int removedPiece = 0;
    boolean kingAttacked = false;
    
    // Full repaint every tick keeps the target cursor blinking.
    dirtyFlags = 117440512;
    if (keycode == -1) {
      return;
    }
    // Same key layout as handleKeyInput, but moving the target cursor cursorX/cursorY.
    if ((keycode == 12) || (keycode == 2))
    {
      if (cursorY != 0)
      {
        cursorY -= 1;
      }
      else {
        cursorY = 7;
      }
    }
    else if ((keycode == 13) || (keycode == 4))
    {
      if (cursorX != 0)
      {
        cursorX -= 1;
      }
      else {
        cursorX = 7;
      }
    }
    else if ((keycode == 14) || (keycode == 6))
    {
      if (cursorX != 7)
      {
        cursorX += 1;
      }
      else {
        cursorX = 0;
      }
    }
    else if ((keycode == 15) || (keycode == 8))
    {
      if (cursorY != 7)
      {
        cursorY += 1;
      }
      else {
        cursorY = 0;
      }
    }
    else if ((keycode == 16) || (keycode == 5))
    {
      // Selecting the piece's own square cancels back to state 28. The reach marks stay on the
      // board, but drawBoard shows them only in states 29 and 33.
      if ((cursorCol == cursorX) && (cursorRow == cursorY)) {
        state = 28;
      } else if (((board[cursorY][cursorX] >> 8) & 0xF) == 1) {
        // An enemy piece on the target is kept so the trial move can be undone exactly.
        if (((board[cursorY][cursorX] >> 4) & 0xF) == 2)
        {
          removedPiece = board[cursorY][cursorX];
        }
        // Trial move: the piece is placed on the target and its square emptied, so the king search
        // and the attack test below see the position after the move.
        board[cursorY][cursorX] = board[cursorRow][cursorCol];
        board[cursorRow][cursorCol] = 0;
        
        // The last owner-1 type-1 cell found is used, so a king that just moved is found on its
        // new square.
        for (int row = 0; row < 8; row++) {
          for (int col = 0; col < 8; col++) {
            if (((board[row][col] >> 4) & 0xF) == 1)
            {
              if ((board[row][col] & 0xF) == 1)
              {
                playerKingRow = row;
                playerKingCol = col;
              }
            }
          }
        }
        search:
        for (int row = 0; row < 8; row++) {
          for (int col = 0; col < 8; col++) {
            if (((board[row][col] >> 4) & 0xF) == 2)
            {
              // kingAttacked ends true when some owner-2 piece can reach the owner-1 king after the
              // trial move; that sends play to state 30.
              kingAttacked = canMove(col, row, playerKingCol, playerKingRow, 2, 2);
              if (kingAttacked)
                break search;
            }
          }
        }
        // Undo the trial: the piece returns to its square, and the target gets back its captured
        // piece or 0. The real move is made later by animateMove.
        board[cursorRow][cursorCol] = board[cursorY][cursorX];
        if (removedPiece != 0) {
          board[cursorY][cursorX] = removedPiece;
        } else {
          board[cursorY][cursorX] = 0;
        }
        if (!kingAttacked)
        {
          // A legal move to an empty square starts the walk animation in state 31, and dirtyFlags
          // 0 skips the repaint for this tick.
          if ((board[cursorY][cursorX] & 0xF) == 0)
          {
            dirtyFlags = 0;
            state = 31;
            frame = 0;
          }
          else if (((board[cursorY][cursorX] >> 4) & 0xF) == 2)
          {
            // Taking an owner-2 king sets gameDecided and adds to winCounts for difficultyLevel, capped at
            // 99.
            if ((board[cursorY][cursorX] & 0xF) == 1)
            {
              gameDecided = true;
              resultCode = 2;
              if (winCounts[difficultyLevel] < 99) {
                winCounts[difficultyLevel] += 1;
              }
            }
            // A capture first plays the capture overlay in state 34, which then starts the walk.
            state = 34;
            frame = 0;
          }
        }
        else
        {
          // A move that leaves the king attacked shows the warning in state 30 instead.
          frame = 0;
          state = 30;
        }
        // Soft keys are blanked while the move plays or the warning shows.
        canvas.setCommands(commands[5], commands[5]);
      }
    }
    else if (keycode == 17)
    {
      // Key 17 opens the game menu, and leaving it returns to this target-choosing state.
      canvas.setCommands(commands[4], commands[1]);
      menuOffset = 12;
      returnState = 29;
      state = 40;
    }
  }

  void finishCheckWarning() {
    // 12 ticks of the warning, then back to choosing a piece with the game's soft keys.
    if (frame >= 12)
    {
      canvas.setCommands(commands[0], commands[5]);
      canvas.clearKeys();
      dirtyFlags = 117440512;
      state = 28;
    }
  }











	void animateMove(int col, int row, int destCol, int destRow) {
		dirtyFlags = 0x7000000;
		//clear the space and create ghost
		if (frame == 1) {

			dirtyFlags = 0;
			// Setup runs when frame is 1. The state is entered with frame 0, and update() advances
			// it before the next call.
			animCol = col;
			animRow = row;
			// The piece's type is read before the source square is cleared, so it can be stored
			// there for drawMovingPiece.
			int pieceType = board[this.animRow][this.animCol] & 0x0f;
			this.board[destRow][destCol] = this.board[row][col]; // copy piece to target
			this.board[destRow][destCol] |= 0x01000000; // ghost flag
			board[row][col] = 0;
			board[this.animRow][this.animCol] |= pieceType << 12; // store piece type for animation
		} else if ((animCol == destCol) && (animRow == destRow)) { // animation complete?
			// On arrival frame was reset to 1, so the piece rests until frame reaches 10 before
			// the turn moves on.
			if (frame >= 10) {
				boolean isPromote = false;
				board[destRow][destCol] ^= 0x01000000; // toggle ghost flag
				if ((board[this.animRow][this.animCol] & 0x0f) == 6) { // can this pawn promote?
					if (sideToMove == 1) {
						if (this.animRow == 0) isPromote=true;
					} else {
						if (this.animRow == 7) isPromote=true;
					}
				}

				if (isPromote) {
					// The promotion menu opens on its first entry, with the highlight at x offset
					// 20.
					menuOffset = 24+rowHeight;
					choiceX = 20;
					state = 35;
				} else {
					this.dirtyFlags = 0;
					state = 37;
				}

			}
		} else { // move piece toward target
			died = false;
			// One square per three ticks: steps happen at frames 2, 5, 8 and so on. Example: a
			// three-square straight move steps at frames 2, 5 and 8.
			if ( (frame % 3) == 2) {
				movedDown = false;
				int walkingType = ((board[this.animRow][this.animCol] >> 12) & 0x0f); // piece type stored for the animation
				board[this.animRow][this.animCol] &= 0xFFFF0FFF; // clear the stored type at the old square
				// Column and row each change by one per step, so a diagonal move walks diagonally
				// and a mixed move walks diagonally first, then straight. Type 4 jumps straight to
				// the destination in one step.
				if (this.animCol != destCol) { // Moving over columns
					if (walkingType == 4) {
						animCol = destCol;
					} else if (destCol - col < 0) {
						this.animCol--;
					} else {
						this.animCol++;
					}
				}
				if (this.animRow != destRow) { // Moving over rows
					if (walkingType == 4) {
						if (destRow - row  > 0) {
							movedDown = true;
						}
						this.animRow = destRow;
					}  else if (destRow - row < 0) {
						this.animRow--;
					} else {
						this.animRow++;
						movedDown = true;
					}
				} else if (sideToMove == 2) {
						movedDown = true;
				}

				this.board[this.animRow][this.animCol] |= walkingType << 12; // Start walking!
				if ( (this.animCol == destCol) && (this.animRow == destRow) ) { // reached destination
					// Resetting frame to 1 starts the arrival wait. update() turns it into 2
					// before the next call, so the setup branch does not run again.
					frame = 1;
				}
			}
		}
	}

	void finishComputerHighlight() {
		// Every tick repaints so the highlighted squares and target can blink until frame 12.
		this.dirtyFlags = 0x7000000;
		// At frame 12 the next state is chosen once; moveCaptures is cleared so the capture state is
		// not entered twice.
		if (frame == 12) {
			frame = 0;
			if (moveCaptures == true) {
				moveCaptures = false;
				state = 34;
			} else if (this.gameDecided) {
					dirtyFlags = 0;
					state = 37;
			} else {
				state = 31; // start a new move
			}
		}
	}

	void recordCapture(int captureColumn, int captureRow) {
		dirtyFlags = 0x7000000;
		// The capture overlay plays for 16 ticks. Then the captured piece is counted against its
		// owner and removed, and the walk starts on the emptied square.
		if (frame >= 16) {
			if (sideToMove == 1) {
				computerLost++;
			} else {
				playerLost++;
			}
			this.board[captureRow][captureColumn] = 0;
			frame = 0;
			state = 31; // start a new move
		}
	}

	void switchTurn() {
		boolean gameEnded = false;
		boolean noEscape = false;
		int kingCol = 0;
		int kingRow = 0;
		int nearCol = 0;
		int nearRow = 0;
		int markedCount = 0;
		// threatScan stays true for the whole pass and is cleared only at the end. kingInCheck is reset
		// so that only markPins in this pass can set it.
		threatScan = true;
		kingInCheck = false;
		// A king capture has already decided the game, so the threat pass is skipped. kingInCheck
		// then stays false, and the mate tests below do not run.
		if (gameDecided) {
				gameEnded = true;
		}


		if (!gameEnded) {
			// boardMarks is rebuilt from scratch by scanMoves for the side to move. markCol and
			// markRow give it the piece's position.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					boardMarks[row][col] = 0;
				}
			}

			// Threat pass over the pieces of the side that just moved. With threatScan set,
			// scanMoves only records which of them reach the enemy king.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (sideToMove == 1) {
					if (((board[row][col] >> 4 ) & 0x0F) == 1) {
					   markCol = col;
					   markRow = row;
						 // scanMoves runs with threatScan set, so it writes only boardMarks and
						 // kingInCheck and leaves the board cells alone.
						 scanMoves(col, row, 1);
					}
					} else {
					if (((board[row][col] >> 4 ) & 0x0F) == 2) {
					 markCol = col;
						markRow = row;
						scanMoves(col, row, 2);
					}
					}
				}
			}
		}

		// markedCount is the number of checking pieces. The capture and block searches below run
		// only for a single checker.
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if ((boardMarks[row][col] & 0x0F) == 1) { // count marked squares
					markedCount++;
				}
			}
		}

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (((board[row][col] >> 8) & 0xF) == 1 ) { // remove YOUR LAST MOVE indication from board
					board[row][col] ^= 0x100;
				}
			}
		}
		board[this.animRow][this.animCol] &= 0xFFFF0FFF; // removes the stored animation type

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (((board[row][col] >> 28) & 0xF) >= 1 ) { // remove prior move ghost animation
					board[row][col] &= 0x0FFFFFFF;
				}
			}
		}
		// Tags restart at 1 for this turn.
		pinStamp=1;

		// Pin pass: each of the mover's line pieces walks toward the opponent's pieces, with the
		// opponent passed as the king side. Pieces tagged here are skipped as movers by
		// chooseMove.
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {

				if (sideToMove == 1) {
					if (((board[row][col] >> 4 ) & 0x0F) == 1) {

						int pieceType = ((board[row][col] ) & 0x0F);
						pinFound = false;
						markCol = col;
						markRow = row;
						markPins(2,col,row,pieceType);
					}
				} else {
					if (((board[row][col] >> 4 ) & 0x0F) == 2) {

						int pieceType = ((board[row][col] ) & 0x0F);
						pinFound = false;
						markCol = col;
						markRow = row;
						markPins(1,col,row,pieceType);
					}
				}
			}
		}


		// The computer has just moved, so this tests whether the player's king has an answer.
		if (sideToMove == 2) {

			if (kingInCheck == true) {
				for (int row = 0; row < 8; row++) {
					for (int col = 0; col < 8; col++) {
						if ((((board[row][col] >> 4) & 0x0F) == 1) && ((board[row][col] & 0x0F) == 1)) { // find player one king
							kingCol = col;
							kingRow = row;
							curCol = kingCol;
							curRow = kingRow;
							// Setting row to 8 before the break ends the outer loop too, so only
							// the first matching king is used. If none is found, kingCol and kingRow
							// stay 0.
							row = 8;
							break;
						}
					}
				}

				// check the eight squares around the king
				for (int neighbour = 0; neighbour < 8; neighbour++) {
						if (neighbour == 0) {
							nearCol = kingCol - 1;
							nearRow = kingRow - 1;
						} else if (neighbour == 1) {
							nearCol = kingCol;
							nearRow = kingRow - 1;
						} else if (neighbour == 2) {
							nearCol = kingCol + 1;
							nearRow = kingRow - 1;
						} else if (neighbour == 3) {
							nearCol = kingCol - 1;
							nearRow = kingRow;
						} else if (neighbour == 4) {
							nearCol = kingCol + 1;
							nearRow = kingRow;
						} else if (neighbour == 5) {
							nearCol = kingCol - 1;
							nearRow = kingRow + 1;
						} else if (neighbour == 6) {
							nearCol = kingCol;
							nearRow = kingRow + 1;
						} else if (neighbour == 7) {
							nearCol = kingCol + 1;
							nearRow = kingRow + 1;
						}
					// Off-board neighbours count as blocked, the same as an attacked square. The
					// loop stops at the first neighbour for which isOwnOrAttacked returns false, leaving
					// noEscape false.
					if ((nearCol != 8) && (nearRow != 8) && (nearCol != -1) && (nearRow != -1)) {
						noEscape = isOwnOrAttacked(nearCol,nearRow,1);
					} else {
						noEscape = true;
					}
					if (noEscape == false) {
						break;
					}
				}

				// This runs only when every neighbour is blocked and at most one square is marked;
				// markedCount <= 1 includes zero. Squares carrying bits 28-31 are skipped as attackers'
				// targets.
				if ((noEscape == true) && (markedCount <= 1)) {
					// Capture test for the single checker. noEscape turns false when some player
					// piece can take it without leaving the king attacked. For the king, no
					// computer piece may reach the checker's square. For any other piece, no other
					// computer piece may reach the king once the capturer's square, held in
					// curCol/curRow, counts as empty.
					markSearch:
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++) {
							if ((boardMarks[row][col] & 0x0F) == 1) {
								if (noEscape == false) {
									noEscape = true;
									break markSearch;
								}
								noEscape = true;
								attackerRows:
								for (int newRow = 0; newRow < 8; newRow++) {
									attackerCols:
									for (int newCol = 0; newCol < 8; newCol++) {
										// A checker square carrying a pin tag is not tested.
										if ((((board[newRow][newCol] >> 4) & 0x0F) == 1) && (((board[row][col] >> 28) & 0x0F) == 0)) {

											curCol = col;
											curRow = row;
											if (canMove(newCol,newRow,col,row,2,1) == true) {
												if ((board[newRow][newCol] & 0x0F) == 1) {
													for (int subRow2 = 0; subRow2 < 8; subRow2++) {
														for (int subCol2 = 0; subCol2 < 8; subCol2++) {
															if ((((board[subRow2][subCol2] >> 4) & 0x0F) == 2)) {
																curCol = subCol2;
																curRow = subRow2;
																noEscape = canMove(subCol2,subRow2,col,row,2,2);
																if (noEscape == true) {
																	continue attackerCols;
																}
															}
														}
													}
												} else {
													for (int newRow2 = 0; newRow2 < 8; newRow2++) {
														for (int newCol2 = 0; newCol2 < 8; newCol2++) {
															if (((((board[newRow2][newCol2] >> 4) & 0x0F) == 2) && ((boardMarks[newRow2][newCol2] & 0x0F) != 1))) {
																curCol = newCol;
																curRow = newRow;
																noEscape = canMove(newCol2,newRow2,kingCol,kingRow,2,2);
																if (noEscape == true) {
																	continue attackerCols;
																}
															}
														}
													}
												}
												// Reached only when no guard was found, so this
												// capture is a way out of the check.
												noEscape = false;
												break attackerRows;
											}
											// This player piece cannot reach the checker, so the
											// check is still unanswered.
											noEscape = true;
										}
									}
								}
							}
						}
					}
				}

				// Block test: findBlocker walks from the checker along its recorded direction and
				// reports whether a player piece can step between. limitType 1 has ranking 6, so
				// any non-king piece may block.
				if ((noEscape == true) && (markedCount <= 1)) {
					moveSearch:
					for (int row = 0; row < 8; row++) {
							for (int col = 0; col < 8; col++) {
									if ((boardMarks[row][col] & 0x0F) == 1){
											if (noEscape == false) {
													noEscape = true;
													break moveSearch;
											}
											noEscape = true;
											if (((board[row][col] >> 28) & 0x0F) == 0) {
													if (findBlocker(1, col, row, (board[row][col] ) & 0x0F, 1) == false){
															noEscape = true;
													} else {
															noEscape = false;
													}
											}
									}
							}
					}
				}

				// A true result here ends the game. resultCode records the outcome, and the side's
				// counter, indexed by difficultyLevel, is capped at 99.
				if (noEscape == true) {
					resultCode = 3;
					if (lossCounts[this.difficultyLevel] < 99)	{
						lossCounts[this.difficultyLevel]++;
					}
					gameDecided = true;
					gameEnded = true;
				}
			}

		}


		// Mirror of the tests above for the computer's king after the player's move, with the
		// sides swapped. When no answer is found, it counts as a player win.
		if (sideToMove == 1) {
			if (kingInCheck == true) {
				for (int row = 0; row < 8; row++) {
					for (int col = 0; col < 8; col++) {
						if (((((board[row][col] >> 4) & 0x0F) == 2)  && ((board[row][col] & 0x0F) == 1)) ) { // find player two king
							kingCol = col;
							kingRow = row;
							curCol = kingCol;
							curRow = kingRow;
							row = 8;
							break;
						}
					}
				}

				// check the eight squares around the king
				for (int neighbour = 0; neighbour < 8; neighbour++) {
						if (neighbour == 0) {
							nearCol = kingCol - 1;
							nearRow = kingRow - 1;
						} else if (neighbour == 1) {
							nearCol = kingCol;
							nearRow = kingRow - 1;
						} else if (neighbour == 2) {
							nearCol = kingCol + 1;
							nearRow = kingRow - 1;
						} else if (neighbour == 3) {
							nearCol = kingCol - 1;
							nearRow = kingRow;
						} else if (neighbour == 4) {
							nearCol = kingCol + 1;
							nearRow = kingRow;
						} else if (neighbour == 5) {
							nearCol = kingCol - 1;
							nearRow = kingRow + 1;
						} else if (neighbour == 6) {
							nearCol = kingCol;
							nearRow = kingRow + 1;
						} else if (neighbour == 7) {
							nearCol = kingCol + 1;
							nearRow = kingRow + 1;
						}
					if ((nearCol != 8) && (nearRow != 8) && (nearCol != -1) && (nearRow != -1)) {
						noEscape = isOwnOrAttacked(nearCol,nearRow,2);
					} else {
						noEscape = true;
					}
					if (noEscape == false) {
						break;
					}
				}

				if ((noEscape == true) && (markedCount <= 1)) {
					markSearch:
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++) {
							if ((boardMarks[row][col] & 0x0F) == 1) {
								if (noEscape == false) {
									noEscape = true;
									break markSearch;
								}
								noEscape = true;
								attackerRows:
								for (int newRow = 0; newRow < 8; newRow++) {
									attackerCols:
									for (int newCol = 0; newCol < 8; newCol++) {
										if ((((board[newRow][newCol] >> 4) & 0x0F) == 2) && (((board[row][col] >> 28) & 0x0F) == 0)) {

											curCol = col;
											curRow = row;
											if (canMove(newCol,newRow,col,row,2,2) == true) {
												if ((board[newRow][newCol] & 0x0F) == 1) {
													for (int subRow2 = 0; subRow2 < 8; subRow2++) {
														for (int subCol2 = 0; subCol2 < 8; subCol2++) {
															if ((((board[subRow2][subCol2] >> 4) & 0x0F) == 1)) {
																curCol = subCol2;
																curRow = subRow2;
																noEscape = canMove(subCol2,subRow2,col,row,2,1);
																if (noEscape == true) {
																	continue attackerCols;
																}
															}
														}
													}
												} else {
													for (int newRow2 = 0; newRow2 < 8; newRow2++) {
														for (int newCol2 = 0; newCol2 < 8; newCol2++) {
															if (((((board[newRow2][newCol2] >> 4) & 0x0F) == 1) && ((boardMarks[newRow2][newCol2] & 0x0F) != 1))) {
																curCol = newCol;
																curRow = newRow;
																noEscape = canMove(newCol2,newRow2,kingCol,kingRow,2,1);
																if (noEscape == true) {
																	continue attackerCols;
																}
															}
														}
													}
												}
												noEscape = false;
												break attackerRows;
											}
											noEscape = true;
										}
									}
								}
							}
						}
					}
				}


				if ((noEscape == true) && (markedCount <= 1)) {
					moveSearch:
					for (int row = 0; row < 8; row++) {
							for (int col = 0; col < 8; col++) {
									if ((boardMarks[row][col] & 0x0F) == 1){
											if (noEscape == false) {
													noEscape = true;
													break moveSearch;
											}
											noEscape = true;
											if (((board[row][col]  >> 28) & 0x0F) == 0) {
													if (findBlocker(2, col, row, (board[row][col] ) & 0x0F, 1) == false){
															noEscape = true;
													} else {
															noEscape = false;
													}
											}
									}
							}
					}

				}
				if (noEscape == true) {
					resultCode = 2;
					if (winCounts[this.difficultyLevel] < 99)	{
						winCounts[this.difficultyLevel]++;
					}
					gameDecided = true;
					gameEnded = true;
				}
				}

		}
		// The turn changes even when the game has just ended, and turnNumber counts every switch.
		// Starting from 1 after a restart, the 20th switch makes it 21 and ends the game below.
		if (sideToMove == 1) { // Switch turns even if there is a capture
			sideToMove = 2;
			turnNumber++;
		} else {
			sideToMove = 1;
			turnNumber++;
		}

		if (gameEnded == false) {
			if (turnNumber > 20) {
				if (drawCounts[this.difficultyLevel] < 20)	{
					drawCounts[this.difficultyLevel]++;
				}
				// turnNumber is clamped back to 20, so any later switch ends the game again at
				// once.
				gameEnded = true;
				resultCode = 1;
				turnNumber = 20;
			}
		}

		// Every exit restarts frame for the next state and asks for a full repaint.
		frame = 0;
		this.dirtyFlags = 0x7000000;
		if (gameEnded == true) {
			state = 38;
		} else {
			// kingInCheck set by markPins leads to state 39. computerInCheck or playerInCheck is set for the side
			// now to move.
			if (kingInCheck == true) {
				if (sideToMove != 1) {
					computerInCheck = true;
				} else {
					playerInCheck = true;
				}
				// State 39 shows the check notice for 25 ticks before the next turn.
				state = 39;
			} else {
				state = 27;
			}
		}


		threatScan = false;
	}
	void handlePromotionInput() {
		int cursorKey = -1;
		int randType=0;
		// The computer promotes at once without a menu. Difficulty 1 always writes 0x30022, type 2
		// for owner 2 with overlay type 3. Otherwise one of four cells is drawn at random:
		// 0x30022, 0x10023, 0x20024 or 0x20025, which are types 2, 3, 4 and 5.
		if (sideToMove == 2) {
			if (difficultyLevel == 1) {
				board[this.animRow][this.animCol]=0x30022;
			} else {
				randType = (random.nextInt() >>> 1) % 4;
				if (randType == 0) {
						board[this.animRow][this.animCol]=0x30022;
				} else if (randType == 1) {
						board[this.animRow][this.animCol]=0x10023;
				} else if (randType == 2) {
						board[this.animRow][this.animCol]=0x20024;
				} else if (randType == 3) {
						board[this.animRow][this.animCol]=0x20025;
				}
			}
			frame = 0;
			dirtyFlags = 0x7000000;
			state = 36;
		} else {
			// On the player's turn, keys drive the promotion menu.
			cursorKey = canvas.pollKey();
		}

		if (cursorKey != -1) {
			dirtyFlags = 0x7000000;
			if (cursorKey == 16 || cursorKey == 5) {
				// The whole cell is replaced, so any marks and flags on the square are dropped.
				// Entries 1 to 4 write types 2, 5, 3 and 4 for owner 1, each with its overlay type
				// in bits 16-19.
				if (menuOffset == 24+rowHeight) {
					board[this.animRow][this.animCol]=0x30012;
				} else if (menuOffset == 24+rowHeight*2) {
					board[this.animRow][this.animCol]=0x20015;
				} else if (menuOffset == 24+rowHeight*3) {
					board[this.animRow][this.animCol]=0x10013;
				} else if (menuOffset == 24+rowHeight*4) {
					board[this.animRow][this.animCol]=0x20014;
				}
				frame = 0;
				state = 36;
			} else if (cursorKey == 15 || cursorKey == 8) {
				// Four entries at 24 + k * rowHeight for k = 1..4, wrapping at both ends.
				if (menuOffset == 24+rowHeight*4) {
					menuOffset = 24+rowHeight;
				} else {
					menuOffset+=rowHeight;
				}
			} else if (cursorKey == 12 || cursorKey == 2) {
				if (menuOffset == 24+rowHeight) {
					menuOffset = 24+rowHeight*4;
				} else {
					menuOffset-=rowHeight;
				}
			}
		}
	}


	void finishPromotion() {
		// Frames 0-2 repaint so drawBoard can show the two promotion images (frames 0 and 1) and
		// then the new piece. At frame 12 play moves on to switchTurn in state 37.
		if ( frame <= 2 ) {
			dirtyFlags = 0x7000000;
		} else if (frame >= 12) {
			dirtyFlags = 0;
			state = 37;
		}

	}
	void finishCheckNotice() {
		// The notice stays for 25 ticks, then the turn begins in state 27.
		if (frame >= 25) {
			frame = 0;
			dirtyFlags = 0x7000000;
			state = 27;
		}
	}

	void handleGameMenuInput() {
		int menuKey = canvas.pollKey();
		if (menuKey != -1) {
			dirtyFlags = 0x7000000;
				// A pending confirmation takes key 17 and ends here. Otherwise key 17 is also
				// excluded from the navigation test below, so it falls through into the select
				// branch after this block.
				if (menuKey == 17) {
					if (confirmHome == true) {
						state = 3;
						confirmHome = false;
						System.out.println("fuck ni di di!");
						return;
					}
					if (confirmNewGame == true) {
						state = 25;
						confirmNewGame = false;
						return;
					}
				}
				if (menuKey == 18) {
					if (confirmHome == true) {
						canvas.setCommands(commands[5], commands[1]);
						menuOffset = 12;
						returnState = 28;
						state = 40;
						confirmHome = false;
					} else if (confirmNewGame == true) {
						canvas.setCommands(commands[5], commands[1]);
						menuOffset = 12;
						returnState = 28;
						state = 40;
						confirmNewGame = false;
					} else {
						canvas.setCommands(commands[0], commands[5]);
						state = returnState;
						confirmHome = false;
						System.out.println("fuck ni mi mi!");
					}
				} else if (menuKey != 16 && menuKey != 5 && menuKey != 17) {
					if (menuKey == 15 || menuKey == 8) {
						// Eight entries at 12 + k * rowHeight for k = 0..7. Moving down from the
						// last or up from the first wraps around.
						if (menuOffset == 12+rowHeight*7) {
							menuOffset = 12;
						} else {
							menuOffset+=rowHeight;
						}
					} else if (menuKey == 12 || menuKey == 2) {
						if (menuOffset == 12) {
							menuOffset = 12+rowHeight*7;
						} else {
							menuOffset-=rowHeight;
						}
					}
				} else {
					if (confirmHome == true) {
						state = 3;
						confirmHome = false;
						return;
					}
					if (confirmNewGame == true) {
						confirmNewGame = false;
						return;
					}
					// Entries in order: save (state 41), game info (42), continue back to
					// returnState, return-home prompt (44), help (9, with music stopped), sound
					// toggle, restart, and exit prompt (45).
					if (menuOffset == 12) {
						canvas.setCommands(commands[5], commands[5]);
						progressTextIndex = 0;
					  state = 41;
					}  else if (menuOffset == 12+rowHeight) {
						state = 42;
						canvas.setCommands(commands[5], commands[1]);
					} else if (menuOffset == 12+rowHeight*2) {
						canvas.setCommands(commands[0], commands[5]);
						state = returnState;
						confirmHome = false;
					} else if (menuOffset == 12+rowHeight*3) {
						dirtyFlags = 0x7000000;
						state = 44;
						canvas.setCommands(commands[7],commands[8]);
					} else if (menuOffset == 12+rowHeight*4) {
						state = 9;
						stopSound();
						canvas.setCommands(commands[1], commands[5]);
					} else if (menuOffset == 12+rowHeight*5) {
						// The toggle writes saveData at once. Turning sound on queues the
						// background music.
						if (saveData[5] == 0) {
							saveData[5] = 1;
							requestSound(0,0,0);
						} else {
							saveData[5] = 0;
							stopSound();
						}
						saveSettings();
					} else if (menuOffset == 12+rowHeight*6) { // restart with the stored statistics
						// Restart repeats startGame's per-game reset, then resets the board and
						// opens the start curtain in state 26.
						canvas.setCommands(commands[5], commands[5]);
						winCounts[0] = saveData[9];
						lossCounts[0] = saveData[10];
						drawCounts[0] = saveData[11];
						winCounts[1] = saveData[12];
						lossCounts[1] = saveData[13];
						drawCounts[1] = saveData[14];
						bgmStarted = false;
						menuOffset = 32;
						turnNumber = 1;
						cursorCol = 3;
						cursorRow = 3;
						playerLost = 0;
						computerLost = 0;
						kingInCheck = false;
						gameDecided = false;
						computerInCheck = false;
						playerInCheck = false;
						openingStep = 0;
						resultCode = 6;
						playerWasChecked = false;
						flipStep = 0;
						checkStreak = 0;
						// openingIndex falls in 0-7 and mode in 0-1, each non-negative because of the
						// unsigned shift.
						openingIndex=(random.nextInt() >>> 1) % 8;
						mode=(random.nextInt() >>> 1) % 2;
						frame = 0;
						resetBoard();
						state = 26;
						this.dirtyFlags = 0x7000000;
					} else if (menuOffset == 12+rowHeight*7) {
						dirtyFlags = 0x7000000;
						state = 45;
						canvas.setCommands(commands[7],commands[8]);
					}
				}

		}
	}
	void handleBackKey() {
		int backKey = canvas.pollKey();
		// Only key 18 leaves the info panel, back to the game menu.
		if (backKey == 18) {

			dirtyFlags = 0x7000000;
			state = 40;
			canvas.setCommands(commands[4], commands[1]);
		}

	}

	void handleHelpInput() {
		final int key = canvas.pollKey();
		if ((key != 16) && (key != 5) && (key != 17)) {
			if (key == 18) {
				canvas.setCommands(commands[4], commands[1]);
				dirtyFlags = 0x7000000;
				state = 40;
			} else if ((key == 14) || (key == 6) || (key == 13) || (key == 4)) {
				// Left and right flip the choice with the partial repaint of the band from originY
				// + 32.
				dirtyFlags = 0x4;
				if (choiceX == 24) {
					choiceX = 72;
				} else {
					choiceX = 24;
				}
			}
		} else {
			dirtyFlags = 0x4;
			frame = 0;
			// Choosing 24 ends the game with resultCode 4 and a capped draw count; the other
			// option returns to state 40.
			if (choiceX == 24) {
				resultCode = 4;
				if (drawCounts[this.difficultyLevel] < 99)	{
					drawCounts[this.difficultyLevel]++;
				}
				dirtyFlags = 0x7000000;
				state = 38;
			} else {
				canvas.setCommands(commands[4], commands[1]);
				dirtyFlags = 0x7000000;
				state = 40;
			}
		}
	}

	void recomputeHintMarks() {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				// Old marks are removed by toggling bit 20 or 21, and only where the nibble is
				// exactly 1 or 2.
				if (((board[row][col] >> 20) & 0xF) == 1) {
					board[row][col] ^= 0x100000;
				} else	if (((board[row][col] >> 20) & 0xF) == 2) {
					board[row][col] ^= 0x200000;
				}
			}
		}
		// hintScan is true only while scanMoves reruns for both sides.
		hintScan = true;
		// Every piece of both sides is scanned. Hit pieces of owner 2 get nibble 1 and hit pieces
		// of owner 1 get nibble 2, which drawBoard turns into images 26 and 25.
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (((board[row][col] >> 4 ) & 0x0F) == 1) {

					scanMoves(col, row, 1);
				} else	if (((board[row][col] >> 4 ) & 0x0F) == 2) {

					scanMoves(col, row, 2);
				}
			}
		}
		hintScan = false;
	}


	void stepDirection8(int dir, int row, int col) {
		this.nextRow = row;
		this.nextCol = col;
		// Directions: 0 up-right, 1 up-left, 2 up, 3 down, 4 right, 5 left, 6 down-right, 7
		// down-left, where up lowers the row. Example: from row 3, column 3, direction 0 gives row
		// 2, column 4. Any other value leaves the square unchanged.
		if (dir == 0) {
			this.nextRow--;
			this.nextCol++;
		} else if (dir == 1) {
			this.nextRow--;
			this.nextCol--;
		} else if (dir == 2) {
			this.nextRow--;
		} else if (dir == 3) {
			this.nextRow++;
		} else if (dir == 4) {
			this.nextCol++;
		} else if (dir == 5) {
			this.nextCol--;
		} else if (dir == 6) {
			this.nextRow++;
			this.nextCol++;
		} else if (dir == 7) {
			this.nextRow++;
			this.nextCol--;
		}
	}


	void stepDiagonal(int heading, int row, int col) {
		this.nextRow = row;
		this.nextCol = col;
		// 0 down-right, 1 down-left, 2 up-right, 3 up-left; other values leave the square
		// unchanged. Directions 0/1 and 2/3 differ only in the column sign.
		if (heading == 0) {
			this.nextRow++;
			this.nextCol++;
		} else if (heading == 1) {
			this.nextRow++;
			this.nextCol--;
		} else if (heading == 2) {
			this.nextRow--;
			this.nextCol++;
		} else if (heading == 3) {
			this.nextRow--;
			this.nextCol--;
		}
	}


    // Sets nextRow and nextCol one knight's step from (row, col) in direction dir.
    void stepKnightMove(int dir, int row, int col) {
        this.nextRow = row;
        this.nextCol = col;

        // Offsets as (row, column): 0 (+2,+1), 1 (+2,-1), 2 (+1,+2), 3 (+1,-2), 4 (-1,+2), 5
        // (-1,-2), 6 (-2,+1), 7 (-2,-1). Each even direction and the odd one after it differ only
        // in the column sign, which chooseDestination relies on when it swaps them.
        if (dir == 0) {
            this.nextRow = this.nextRow + 2;
            this.nextCol = this.nextCol + 1;
        } else if (dir == 1) {
            this.nextRow = this.nextRow + 2;
            this.nextCol = this.nextCol - 1;
        } else if (dir == 2) {
            this.nextRow = this.nextRow + 1;
            this.nextCol = this.nextCol + 2;
        } else if (dir == 3) {
            this.nextRow = this.nextRow + 1;
            this.nextCol = this.nextCol - 2;
        } else if (dir == 4) {
            this.nextRow = this.nextRow - 1;
            this.nextCol = this.nextCol + 2;
        } else if (dir == 5) {
            this.nextRow = this.nextRow - 1;
            this.nextCol = this.nextCol - 2;
        } else if (dir == 6) {
            this.nextRow = this.nextRow - 2;
            this.nextCol = this.nextCol + 1;
        } else if (dir == 7) {
            this.nextRow = this.nextRow - 2;
            this.nextCol = this.nextCol - 1;
        }
    }

    // Sets nextRow and nextCol one square from (row, col) in direction dir.
    void stepOrthogonal(int dir, int row, int col) {
        this.nextRow = row;
        this.nextCol = col;

        // 1 and 2 differ only in the column direction, which chooseDestination swaps for pieces on
        // the right half.
        if (dir == 0) {
            this.nextRow++;
        } else if (dir == 1) {
            this.nextCol++;
        } else if (dir == 2) {
            this.nextCol--;
        } else if (dir == 3) {
            this.nextRow--;
        }
    }

    void drawStartMenu(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xff);
        // Blue highlight 86 px wide behind the entry at menuOffset, shifted down by extraRows for
        // larger fonts.
        gph.fillRect(this.originX + 10 + 8, this.originY + this.menuOffset - 2
                + extraRows, 86, this.rowHeight);
        gph.setColor(0xffffff);
        System.out.println("k 0");
        try {
            // A missing title image only prints the exception, so the menu still draws.
            gph.drawImage(this.images[75],
                    (this.screenWidth / 2),
                    (this.originY + 4),
                    Graphics.TOP | Graphics.HCENTER);
        } catch (Exception ex) {
            System.out.println(ex);
        }
        System.out.println("k a");
        // Entries sit at originY + 32 + k * rowHeight, the same values moveMenuCursor gives
        // menuOffset.
        gph.drawString("\u65b0\u6e38\u620f", (this.screenWidth / 2),
                (this.originY + 32), Graphics.TOP | Graphics.HCENTER);

        gph.drawString("\u5b8c\u6574\u7248\u4e0b\u8f7d",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5e2e\u52a9",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6218\u6597\u7ecf\u5386",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 4),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u9000\u51fa\u6e38\u620f",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 5),
                Graphics.TOP | Graphics.HCENTER);
        // The load entry is drawn last, so its grey colour (while saveData[8] is 0) does not carry
        // over to the other entries.
        if (this.saveData[8] == 0) {
            gph.setColor(0x808080);
        }

        gph.drawString("\u8f7d\u5165\u6e38\u620f",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight),
                Graphics.TOP | Graphics.HCENTER);


        System.out.println("k b");
        // The pointer image sits at the same offset as the highlight.
        gph.drawImage(this.images[29],
                (this.originX + 10),
                (this.originY + this.menuOffset),
                Graphics.LEFT | Graphics.TOP);
        System.out.println("k c");
    }

    void drawMoveHelp(Graphics gph) {
        int i = 0;
        int j = 0;

        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u79fb\u52a8\u68cb\u5b50 >",
                (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);

        // Each picture is at originX + 2 with its label at originX + 20, on rows 25 px apart that
        // match the diagram rows.
        gph.drawImage(this.images[6],
                (this.originX + 2),
                (this.originY + 20),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u738b", (this.originX + 20),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[7],
                (this.originX + 2),
                (this.originY + 45),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u540e", (this.originX + 20),
                (this.originY + 45), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[8],
                (this.originX + 2),
                (this.originY + 70),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u8c61", (this.originX + 20),
                (this.originY + 70), Graphics.LEFT | Graphics.TOP);

        for (i = 0; i < 7; i++) {
            for (j = 0; j < 7; j++) {
                gph.setColor(0xffffff);
                // positionTable packs several 4-bit diagrams into one int per square of a 7×7 grid. A
                // zero nibble draws nothing, any other value fills a 4×4 cell, and 2 switches the
                // fill to red. Each diagram is therefore 28×28 px, starting at originX + 90.
                if ((this.positionTable[i][j] & 0xf) >= 1) {
                    if ((this.positionTable[i][j] & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 10 + i * 4), 4, 4);
                }
                if (((this.positionTable[i][j] >> 4) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 4) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 40 + i * 4), 4, 4);
                }
                if (((this.positionTable[i][j] >> 8) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 8) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 70 + i * 4), 4, 4);
                }
            }
        }
        // Images 30 and 31 go in the bottom-left and bottom-right corners of the area, as on the
        // other help pages.
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawKnightRookHelp(Graphics gph) {
        int i = 0;
        int j = 0;

        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawImage(this.images[9], (this.originX + 2),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u9a6c",
                (this.originX + 20),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);
        gph.drawImage(this.images[10],
                (this.originX + 2),
                (this.originY + 45),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u8f66", (this.originX + 20),
                (this.originY + 45), Graphics.LEFT | Graphics.TOP);
        // Nibbles 3 and 4 of positionTable, drawn beside the two pictures at y offsets 10 and 40.
        for (i = 0; i < 7; i++) {
            for (j = 0; j < 7; j++) {
                gph.setColor(0xffffff);
                if (((this.positionTable[i][j] >> 12) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 12) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 10 + i * 4), 4, 4);
                }
                if (((this.positionTable[i][j] >> 16) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 16) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 40 + i * 4), 4, 4);
                }
            }
        }
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawPawnHelp(Graphics gph) {
        int i = 0;
        int j = 0;

        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawImage(this.images[11],
                (this.originX + 2),
                (this.originY + 20),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u5175",
                (this.originX + 20),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);
        // Nibbles 5, 6 and 7 at y offsets 35, 60 and 85, each beside one of the three captions
        // below.
        for (i = 0; i < 7; i++) {
            for (j = 0; j < 7; j++) {
                gph.setColor(0xffffff);
                if (((this.positionTable[i][j] >> 20) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 20) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 35 + i * 4), 4, 4);
                }
                if (((this.positionTable[i][j] >> 24) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 24) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 60 + i * 4), 4, 4);
                }
                if (((this.positionTable[i][j] >> 0x1c) & 0xf) >= 1) {
                    if (((this.positionTable[i][j] >> 0x1c) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 85 + i * 4), 4, 4);
                }
            }
        }
        // The captions start 5 px below the top of each diagram, at 40, 65 and 90.
        gph.drawString("\u4e00\u822c\u79fb\u52a8",
                (this.originX + 4),
                (this.originY + 40), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u7b2c\u4e00\u6b65\u68cb", (this.originX + 4),
                (this.originY + 65), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u6218\u6597\u4e2d",
                (this.originX + 4),
                (this.originY + 90), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[30], (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawCaptureRule(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        // Text lines start 16 px below the title and are lineHeight apart; the other text-only
        // help pages use the same layout.
        gph.drawString("\u5403\u6389\u5bf9\u65b9\u738b\u65f6\u53ef\u4ee5",
                (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5c06\u519b\u3002\u4e0b\u6b21\u51fa\u68cb",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5403\u6389\u5bf9\u65b9\u738b(\u6216\u73a9",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5bb6\u738b\u88ab\u5403\u6389)\u73a9\u5bb6",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5373\u4e3a\u80dc\u5229(\u6216\u5931\u8d25)",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawKingCaptureRule(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u4e0b\u4e00\u6b21\u51fa\u68cb\u7684\u65f6\u5019",
                (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5403\u6389\u738b\u5373\u4e3a\u5c06\u519b\u3002",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6b64\u65f6\u3001\u9664\u4e86\u6321\u5c06\u7684",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u68cb\u4ee5\u5916\u5176\u4ed6\u7684\u68cb\u5b50",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u90fd\u4e0d\u8981\u79fb\u52a8\u3002    ",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }



    void drawSaveHelp(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u4e2d\u9014\u4fdd\u5b58 >",
                (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);

        gph.drawString("\u8f7d\u5165\u6e38\u620f\u540e\u9014\u4e2d",
                (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6570\u636e\u5c06\u4f1a\u81ea\u52a8\u5220\u9664.",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u88ab\u4e0d\u4fdd\u5b58\u4f46\u7535\u6e90",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5207\u65ad\u800c\u4f7f\u6e38\u620f\u7ed3",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u675f\u7684\u65f6\u5019\u3001\u5373\u89c6", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u4e3a\u6253\u6210\u5e73\u5c40\u3002  ", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
        // On this page the arrows sit 2 px further out than on the others.
        gph.drawImage(this.images[30],
                (this.originX - 2),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110 + 2),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawSpecialRules(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u7279\u6b8a\u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u8fdb\u9636    ", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u5175\u4e00\u76f4\u524d\u8fdb\u5230\u5bf9",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u65b9\u7684\u5e95\u7ebf\u540e\u3001\u53ef",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u4ee5\u53d8\u6210\u4efb\u610f\u68cb\u5b50",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawForbiddenRules(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u8c61\u68cb\uff01\u4e00\u8d77\u6765  ",
                (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        // The title takes two lines, so the body starts one lineHeight lower than on the other
        // pages.
        gph.drawString("\u5bf9\u6218\u3001\u7981\u6b62\u89c4\u5219 >",
                (this.screenWidth / 2),
                (this.originY + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u4ee5\u4e0b\u5404\u9879\u89c4\u5219",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u7981\u6b62\u8fdb\u884c\u3002    ",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u8d8b\u52bf",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u738b\u8f66\u6613\u4f4d",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u91cd\u7f6e", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawStalemateRules(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u5e73\u5c40\u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u738b\u68cb\u53d7\u56f0", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u79fb\u52a8\u7684\u68cb\u5b50\u88ab",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u5403\u6389\u7684\u65f6\u5019\u3002 ",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawHelpNavigation(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("\u5e2e\u52a9\u5411\u5bfc\u529f\u80fd", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u53ea\u5728\u7b80\u5355\u6a21\u5f0f    ", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6709\u6548              ", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);

        // These two captions are left-aligned at originX + 10, two rowHeights apart.
        gph.drawString("\u5feb\u88ab\u5403\u6389\u7684\u68cb\u5b50",
                (this.originX + 10),
                (this.originY + 16 + this.rowHeight * 2), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u53ef\u4ee5\u5403\u6389\u7684\u68cb\u5b50",
                (this.originX + 10),
                (this.originY + 16 + this.rowHeight * 4), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawCustomerInfo(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("==\u5ba2\u6237\u4fe1\u606f==", (this.screenWidth / 2),
                this.originY, Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5ba2\u670d\u7535\u8bdd\uff1a", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("000-00000000", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("0000000000", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1a", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("support@", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("publisher.example", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawWebsiteInfo(Graphics gph) {
        clearScreen(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("\u652f\u6301\u7f51\u7ad9", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("www.gamesite.example", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u7248\u6743\u4fe1\u606f", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("Copyright (C)", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("Example Co., Ltd.", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("All rights reserved.", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        // Only the left-hand arrow is drawn on this page.
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    /**
     * When returnState is 5, a yes/no prompt is added below the two score rows, and choiceX picks
     * which choice is highlighted.
     */
    void drawBattleHistory(Graphics gph) {
        clearScreen(gph, 0);
        if (this.returnState == 5) {
            gph.setColor(0xff);
            // The 28 px wide bar and the cursor drawn 8 px left of it both follow choiceX. choiceX
            // is expected to line up with the choice labels at x offsets 24 and 72.
            gph.fillRect((this.originX + this.choiceX), this.originY + 110 - this.lineHeight + 10 + 5, 28,
                    this.rowHeight);
        }
        gph.setColor(0xffffff);
        gph.drawString("\u663e\u793a\u8fc7\u5f80\u5bf9\u6218", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u7b80\u5355:", (this.originX + 5),
                (this.originY + 16), Graphics.LEFT | Graphics.TOP);
        // Each count is printed as two digits, tens then units. Example: 7 wins, 12 losses and 0
        // draws print as 07, 12 and 00 between the labels.
        gph.drawString(new StringBuffer().append("").append((this.winCounts[0] / 10) % 10).append("").append(this.winCounts[0] % 10).append(
                "\u80dc").append((this.lossCounts[0] / 10) % 10).append("").append(this.lossCounts[0] % 10).append(
                "\u8d25").append((this.drawCounts[0] / 10) % 10).append("").append(this.drawCounts[0] % 10).append("\u5e73")
                .toString(), (this.screenWidth / 2),
                (this.originY + 16 + this.rowHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u4e00\u822c:", (this.originX + 5),
                (this.originY + 16 + this.rowHeight * 2), Graphics.LEFT | Graphics.TOP);
        gph.drawString(new StringBuffer().append("").append((this.winCounts[1] / 10) % 10).append("").append(this.winCounts[1] % 10).append(
                "\u80dc").append((this.lossCounts[1] / 10) % 10).append("").append(this.lossCounts[1] % 10).append(
                "\u8d25").append((this.drawCounts[1] / 10) % 10).append("").append(this.drawCounts[1] % 10).append("\u5e73")
                .toString(), (this.screenWidth / 2),
                (this.originY + 16 + this.rowHeight * 3), Graphics.TOP | Graphics.HCENTER);

        if (this.returnState == 5) {
            // The prompt text and both choices sit below the two score rows, at the bottom of the
            // area.
            gph.drawString("< \u5bf9\u6218\u521d\u59cb\u5316 >", (this.screenWidth / 2),
                    (this.originY + 110 - this.rowHeight + 5 + 5), Graphics.BOTTOM | Graphics.HCENTER);
            gph.drawString("\u662f", (this.originX + 24),
                    (this.originY + 110 + 10 + 5), Graphics.LEFT | Graphics.BOTTOM);
            gph.drawString("\u5426", (this.originX + 72),
                    (this.originY + 110 + 10 + 5), Graphics.LEFT | Graphics.BOTTOM);
            gph.drawImage(this.images[29],
                    (this.originX + this.choiceX - 8),
                    (this.originY + 110 - 4 + 10 + 5),
                    Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    void drawConfirmDialog(Graphics gph) {
        // A 120 x 96 panel at originY + 42. Only in step 0 are the two choices and the green
        // highlight drawn.
        drawFrame(15, 0, 12, 42, gph);
        if (this.dialogIndex == 0) {
            gph.setColor(0xff00);
            gph.fillRect((this.originX + this.choiceX), this.originY + 48 + this.rowHeight * 3, 28, this.rowHeight);
            gph.setColor(0xffffff);
            gph.drawString("\u662f", (this.originX + 24),
                    (this.originY + 48 + this.rowHeight * 3), Graphics.LEFT | Graphics.TOP);
            gph.drawString("\u5426", (this.originX + 72),
                    (this.originY + 48 + this.rowHeight * 3), Graphics.LEFT | Graphics.TOP);
            gph.drawImage(this.images[29],
                    (this.originX + this.choiceX - 8),
                    (this.originY + 48 + this.rowHeight * 3),
                    Graphics.LEFT | Graphics.TOP);
        }
        gph.setColor(0xffffff);
        // Three lines of confirmTextLines for the current dialogIndex, one rowHeight apart.
        gph.drawString(new StringBuffer().append("").append(this.confirmTextLines[this.dialogIndex][0]).toString(),
                (this.screenWidth / 2),
                (this.originY + 48 + 10), Graphics.TOP | Graphics.HCENTER);
        gph.drawString(new StringBuffer().append("").append(this.confirmTextLines[this.dialogIndex][1]).toString(),
                (this.screenWidth / 2),
                (this.originY + 48 + this.rowHeight + 10), Graphics.TOP | Graphics.HCENTER);
        gph.drawString(new StringBuffer().append("").append(this.confirmTextLines[this.dialogIndex][2]).toString(),
                (this.screenWidth / 2), (this.originY + 48 + this.rowHeight * 2 + 10),
                Graphics.TOP | Graphics.HCENTER);

    }


    void drawGameMenu(Graphics graphics) {
        // 绘制背景和边框
        clearScreen(graphics, 0);
        // The frame starts 15 px above originY, and the entries sit at originY + 12 + k *
        // rowHeight - 20, so menuOffset 12 highlights the first entry.
        drawFrame(14, 8, 19, -15, graphics);
        graphics.setColor(65280);
        graphics.fillRect(originX + 8 + 8, originY + menuOffset - 20, 100, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("游戏保存", originX + 16, originY + 12 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("状态", originX + 16, originY + 12 + rowHeight - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("继续", originX + 16, originY + 12 + rowHeight * 2 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("首页", originX + 16, originY + 12 + rowHeight * 3 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("帮助", originX + 16, originY + 12 + rowHeight * 4 - 20, Graphics.LEFT | Graphics.TOP);
        // The sound entry shows its current state from saveData[5].
        if (saveData[5] == 0) {
            graphics.drawString("声音   关", originX + 16, originY + 12 + rowHeight * 5 - 20, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString("声音   开", originX + 16, originY + 12 + rowHeight * 5 - 20, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawString("新游戏", originX + 16, originY + 12 + rowHeight * 6 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("退出游戏", originX + 16, originY + 12 + rowHeight * 7 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + 8, originY + menuOffset - 20, Graphics.LEFT | Graphics.TOP);
        
        // The confirm prompts fill a fixed 180 x 180 region from the screen's corner, hiding the
        // menu.
        if (confirmHome) {
            graphics.setColor(871540);
            graphics.fillRect(0, 0, 180, 180);
            graphics.setColor(16777215);
            graphics.drawString("回首页?", 25, 45, Graphics.LEFT | Graphics.TOP);
        }
        if (confirmNewGame) {
            graphics.setColor(871540);
            graphics.fillRect(0, 0, 180, 180);
            graphics.setColor(16777215);
            graphics.drawString("开始新游戏?", 25, 45, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draw game info panel.
     */
    void drawInfoPanel(Graphics graphics) {
        drawFrame(15, 0, 13, 16, graphics);
        graphics.setColor(16777215);
        // difficultyLevel indexes a two-entry array, so it must be 0 or 1.
        graphics.drawString("模式:" + difficultyNames[difficultyLevel], originX + 8, originY + 28, Graphics.LEFT | Graphics.TOP);
        // Only the last two digits of turnNumber are shown, zero-padded: 7 prints as 07 and 123
        // as 23.
        graphics.drawString("出棋次数:" + (turnNumber / 10 % 10) + "" + (turnNumber % 10) + "/" + 20, originX + 8, originY + 28 + rowHeight, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("残留棋子数:", originX + 8, originY + 28 + rowHeight * 2, Graphics.LEFT | Graphics.TOP);
        // Each side starts with 16 pieces, so the remaining count is 16 minus the losses.
        graphics.drawString("  玩家 " + (16 - playerLost), originX + 8, originY + 28 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("      电脑 " + (16 - computerLost), originX + 8, originY + 28 + rowHeight * 4, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draw load instructions prompt (是/否).
     */
    void drawLoadHelpPrompt(Graphics graphics) {
        drawFrame(15, 0, 7, 32, graphics);
        graphics.setColor(65280);
        // choiceX places both the highlight bar and the pointer, with the pointer 8 px left of
        // the bar. A value of 24 lines them up with 是 and 72 with 否.
        graphics.fillRect(originX + choiceX, screenHeight / 2, 28, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("载入说明", screenWidth / 2, screenHeight / 2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("是", originX + 24, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("否", originX + 72, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + choiceX - 8, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
    }

    void drawPromotionMenu(Graphics graphics) {
        // 绘制进阶菜单框 (后、车、象、马四个选项)
        drawFrame(15, 0, 13, 8, graphics);
        graphics.setColor(65280);
        // Highlight 80 px wide at choiceX 20. The entries sit at originY + 24 + k * rowHeight, the
        // values handlePromotionInput gives menuOffset.
        graphics.fillRect(originX + choiceX, originY + menuOffset, 80, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("<进阶>", screenWidth / 2, originY + 24 - 4, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("后  ", screenWidth / 2, originY + 24 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("车    ", screenWidth / 2, originY + 24 + rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("象", screenWidth / 2, originY + 24 + rowHeight * 3, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("马    ", screenWidth / 2, originY + 24 + rowHeight * 4, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[29], originX + choiceX - 8, originY + menuOffset, Graphics.LEFT | Graphics.TOP);
    }

    void drawBoard(Graphics graphics) {
        // 绘制棋盘背景
        clearScreen(graphics, 0);
        // Board image 63 goes at the area's corner. Square (col, row) is drawn at originX + 4 +
        // col * 14, originY + 2 + row * 13, so squares are 14 x 13 px.
        graphics.drawImage(images[63], originX, originY, Graphics.LEFT | Graphics.TOP);

        // 绘制格子高亮（选择/攻击阶段）
        if (state == 29 || state == 33) {
            // States 29 and 33 fill every square that has bit 8 set: the player's reachable
            // squares, or the squares of the computer's chosen move.
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    if ((board[row][col] >> 8 & 15) == 1) {
                        graphics.setColor(16711935);
                        graphics.fillRect(originX - 1 + col * 14 + 4, originY + 2 + row * 13 + 2, 14, 13);
                        graphics.setColor(16777215);
                        graphics.drawRect(originX - 1 + col * 14 + 4, originY + 2 + row * 13 + 2, 14, 13);
                    }
                }
            }
        }

        // 绘制选择光标
        if (state == 28) {
            // State 28 outlines the selection cursor, and state 29 the target cursor.
            graphics.setColor(16777084);
            graphics.drawRect(originX - 1 + cursorCol * 14 + 4, originY + 2 + cursorRow * 13 + 2, 14, 13);
        } else if (state == 29) {
            graphics.setColor(8388479);
            graphics.drawRect(originX - 1 + cursorX * 14 + 4, originY + 2 + cursorY * 13 + 2, 14, 13);
        }

        // 绘制第一行被选中的升变棋子预览
        if (state == 36 && animRow == 0) {
            // The promotion flash on row 0 is drawn before the pieces and the one on row 7 after
            // them. Both replace the piece on that square, which the loop below skips in state 36.
            // Frames 0 and 1 show images 73 and 74, and later frames the new piece.
            int piece = board[animRow][animCol] & 15;
            if (frame == 0) {
                graphics.drawImage(images[73], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            } else if (frame == 1) {
                graphics.drawImage(images[74], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            } else if (piece >= 1 && piece <= 6) {
                graphics.drawImage(images[0 + (piece - 1)], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            }
        }

        // 绘制所有棋子
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if ((board[row][col] & 15) != 0) {
                    int piece = board[row][col] & 15;
                    // Owner 1 uses images 0-5. A square with bit 8 set in state 33 blinks, hidden
                    // when frame % 3 is 2. A square whose bits 24-27 equal 1, the destination copy
                    // during a walk, is not drawn.
                    if ((board[row][col] >> 4 & 15) == 1) {
                        // 玩家棋子
                        if ((board[row][col] >> 8 & 15) == 1 && state == 33) {
                            // 闪烁（攻击选择）
                            if (frame % 3 != 2 && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[0 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                        } else if ((board[row][col] >> 24 & 15) != 1) {
                            if ((row != animRow || col != animCol || state != 36) && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[0 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                            // 提示标记
                            if (saveData[17] == 1 && difficultyLevel == 0 && (board[row][col] >> 20 & 15) == 2) {
                                // Hint marks show only when saveData[17] is 1 and at difficulty 0:
                                // image 25 over player pieces whose hint nibble is 2.
                                graphics.drawImage(images[25], originX + 4 + col * 14 + 5, originY + 2 + row * 13 - 3, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } else if ((board[row][col] >> 4 & 15) == 2) {
                        // 电脑棋子
                        if ((board[row][col] >> 8 & 15) == 1 && state == 29) {
                            // Computer pieces use images 12-17, with marker 24 drawn above them.
                            // Targets marked in state 29 blink.
                            if (frame % 3 != 2 && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[12 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                                graphics.drawImage(images[24], originX + 1 + col * 14, originY - 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                        } else if ((board[row][col] >> 24 & 15) != 1) {
                            if ((row != animRow || col != animCol || state != 36) && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[12 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                                graphics.drawImage(images[24], originX + 1 + col * 14, originY - 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                            // Image 26 goes over computer pieces whose hint nibble is 1.
                            if (saveData[17] == 1 && difficultyLevel == 0 && (board[row][col] >> 20 & 15) == 1) {
                                graphics.drawImage(images[26], originX + 4 + col * 14 + 5, originY + 2 + row * 13 - 3, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                }
            }
        }

        // 绘制第八行被选中的升变棋子预览
        if (state == 36 && animRow == 7) {
            int piece = board[animRow][animCol] & 15;
            if (frame == 0) {
                graphics.drawImage(images[73], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            } else if (frame == 1) {
                graphics.drawImage(images[74], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            } else if (piece >= 1 && piece <= 6) {
                graphics.drawImage(images[12 + (piece - 1)], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(images[24], originX + 1 + animCol * 14, originY - 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            }
        }

        // 底部分隔条
        graphics.setColor(871540);
        // Fills the 10 px status strip at the bottom of the area; drawStatusBar draws over it.
        graphics.fillRect(originX, originY + 110, 120, 10);
    }

    /**
     * Draw first-move selection menu (玩家 先攻/后攻).
     */
    void drawFirstMoveMenu(Graphics graphics) {
        clearScreen(graphics, 0);
        drawFrame(15, 0, 7, 32, graphics);
        graphics.setColor(65280);
        // Green highlight at choiceX beside the two choices at x offsets 24 and 72, on the
        // screen's vertical middle.
        graphics.fillRect(originX + choiceX, screenHeight / 2, 28, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("玩家", screenWidth / 2, screenHeight / 2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("先攻", originX + 24, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("/", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("后攻", originX + 72, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + choiceX - 8, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draw difficulty selection menu (简单/一般).
     */
    void drawDifficultyMenu(Graphics graphics) {
        drawFrame(15, 0, 7, 64, graphics);
        graphics.setColor(65280);
        // Highlight at menuOffset. Its values 80 and 80 + rowHeight line up with the two labels
        // below.
        graphics.fillRect(originX + 16 + 8, originY + menuOffset, 80, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("简单", screenWidth / 2, originY + 80, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("一般", screenWidth / 2, originY + 80 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[29], originX + 16, originY + menuOffset, Graphics.LEFT | Graphics.TOP);
    }

    void drawMovingPiece(Graphics graphics) {
        // The type comes from bits 12-15, not bits 0-3. When sideToMove is 1 the player sets are
        // used: 0-5, or 6-11 when movedDown. Otherwise the computer sets are used, 18-23 or 12-17
        // when movedDown, plus marker image 24.
        int pieceType = board[animRow][animCol] >> 12 & 15;
        if (sideToMove == 1) {
            if (pieceType >= 1 && pieceType <= 6) {
                if (!movedDown) {
                    graphics.drawImage(images[0 + (pieceType - 1)], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(images[6 + (pieceType - 1)], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if (pieceType >= 1 && pieceType <= 6) {
            if (!movedDown) {
                graphics.drawImage(images[18 + (pieceType - 1)], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(images[12 + (pieceType - 1)], originX + 4 + animCol * 14, originY + 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawImage(images[24], originX + 1 + animCol * 14, originY - 2 + animRow * 13, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(871540);
        graphics.fillRect(originX, originY + 110, 120, 10);
    }

    void drawSelectCursor(Graphics graphics) {
        // In state 28 the cursor hides whenever frame % 3 is 0, so it blinks. In other states it
        // is always drawn and marks the chosen piece.
        if (state != 28 || frame % 3 != 0) {
            graphics.drawImage(images[27], originX + 4 + cursorCol * 14 + 2, originY + 2 + 8 + cursorRow * 13, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawTargetCursor(Graphics graphics) {
        // Blinks in every state, hidden whenever frame % 3 is 0.
        if (frame % 3 != 0) {
            graphics.drawImage(images[28], originX + 4 + cursorX * 14 + 3, originY + 2 + cursorY * 13, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawPieceOverlay(int srcCol, int srcRow, int destCol, int destRow, Graphics graphics) {
        // The overlay type comes from bits 16-19 of the source square, which initialBoard sets to
        // 1, 2 or 3. Image 64 + type - 1 marks the attacker from frame 0 on.
        int pieceType = board[srcRow][srcCol] >> 16 & 15;
        if (frame >= 0) {
            graphics.drawImage(images[64 + (pieceType - 1)], originX + 4 - 2 + srcCol * 14, originY + 2 - 2 + srcRow * 13, Graphics.LEFT | Graphics.TOP);
        }
        if (frame == 8) {
        }
        // From frame 9 the target is animated. Types other than 3 alternate between two images
        // every two ticks, 67 + 2 * (type - 1) + (frame / 2) % 2, so type 2 at frame 10 shows 67 +
        // 2 + 1 = 70. Type 3 alternates 71 and 72 every tick.
        if (frame >= 9) {
            if (pieceType != 3) {
                graphics.drawImage(images[67 + (pieceType * 2 - 2) + frame / 2 % 2], originX + 4 - 2 + destCol * 14, originY + 2 - 2 + destRow * 13, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(images[71 + frame % 2], originX + 4 - 2 + destCol * 14, originY + 2 - 2 + destRow * 13, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Draw yes/no option dialog.
     */
    void drawOptionDialog(Graphics graphics) {
        drawFrame(15, 0, 12, 32, graphics);
        graphics.setColor(65280);
        graphics.fillRect(originX + choiceX, originY + 48 + rowHeight * 3, 28, rowHeight);
        graphics.setColor(16777215);
        // savedGameChoice selects a text row, which needs at least three entries.
        graphics.drawString("" + saveNotice[savedGameChoice][0], screenWidth / 2, originY + 48, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + saveNotice[savedGameChoice][1], screenWidth / 2, originY + 48 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + saveNotice[savedGameChoice][2], screenWidth / 2, originY + 48 + rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("是", originX + 24, originY + 48 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("否", originX + 72, originY + 48 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + choiceX - 8, originY + 48 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
    }

    void drawStatusBar(Graphics graphics) {
        int pieceType;
        // With sideToMove 1 the icon follows the player's cursor (cursorRow, cursorCol),
        // otherwise the computer's square.
        if (sideToMove == 1) {
            pieceType = board[cursorRow][cursorCol] & 15;
        } else {
            pieceType = board[computerRow][computerCol] & 15;
        }
        // 底部状态栏背景
        graphics.setColor(871540);
        graphics.fillRect(originX, originY + 110, 120, 10);
        // These checks run in priority order: gameDecided, then state 39, then resultCode 0 or 1, then
        // the piece icon, then a plain blink.
        if (gameDecided) {
            graphics.drawImage(images[60], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        } else if (state == 39) {
            graphics.drawImage(images[59], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        } else if (resultCode <= 1) {
            graphics.drawImage(images[61 + resultCode], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        } else if (pieceType >= 1 && pieceType <= 6) {
            // With kingInCheck set, the icon alternates with image 59 every three frames.
            if (kingInCheck && frame % 6 < 3) {
                graphics.drawImage(images[59], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(images[51 + (pieceType - 1)], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (kingInCheck) {
            graphics.drawImage(images[59], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        }
        // The counter is right-aligned to the board's bottom-right corner in 5 px steps: tens,
        // units, then images 50, 49, 49. Example: turnNumber = 37 draws images 43 and 47.
        graphics.drawImage(images[40 + turnNumber / 10 % 10], originX + 120 - 20, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[40 + turnNumber % 10], originX + 120 - 15, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[50], originX + 120 - 10, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[49], originX + 120 - 5, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[49], originX + 120, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draw attack notification with the remaining move count.
     */
    void drawAttackMessage(Graphics graphics) {
        drawFrame(15, 0, 9, 20, graphics);
        graphics.setColor(16777215);
        if (sideToMove == 1) {
            graphics.drawString("玩家发起攻击", screenWidth / 2, screenHeight / 2 - rowHeight + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            graphics.drawString("电脑发起攻击", screenWidth / 2, screenHeight / 2 - rowHeight + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
        }
        graphics.drawString("剩余的出棋次数 ", screenWidth / 2, screenHeight / 2 + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString(turnNumber / 10 % 10 + "" + turnNumber % 10 + "/" + 99, screenWidth / 2, screenHeight / 2 + rowHeight + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
    }

    void drawFade(Graphics graphics) {
        if (blackHeight <= 0) {
            // 显示"游戏开始"
            drawFrame(15, 0, 5, 32, graphics);
            graphics.setColor(16777215);
            graphics.drawString("游戏开始", screenWidth / 2, originY + 46, Graphics.HCENTER | Graphics.TOP);
        }
        // 黑色帘幕
        graphics.setColor(0);
        graphics.fillRect(originX, originY, 120, blackHeight);
        graphics.fillRect(originX, originY + blackRemainder, 120, blackRemainder);
    }

    void drawCheckMessage(Graphics graphics) {
        drawFrame(15, 0, 7, 32, graphics);
        graphics.setColor(16777215);
        graphics.drawString("已经被", screenWidth / 2, screenHeight / 2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("将军了！!", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }


    void drawResultMessage(Graphics graphics) {
        // Only resultCode 5 repaints the backdrop first; other values draw the panel over what is
        // already on screen. resultCode also indexes resultMessages, whose rows need four entries.
        if (resultCode == 5) {
            // 先绘制棋盘背景
            clearScreen(graphics, 0);
        }
        drawFrame(15, 0, 13, 24, graphics);
        graphics.setColor(16777215);
        graphics.drawString("" + resultMessages[resultCode][0], screenWidth / 2, originY + 36, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + resultMessages[resultCode][1], screenWidth / 2, originY + 36 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + resultMessages[resultCode][2], screenWidth / 2, originY + 36 + rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + resultMessages[resultCode][3], screenWidth / 2, originY + 36 + rowHeight * 3, Graphics.HCENTER | Graphics.TOP);
    }

    void drawLoadProgress(Graphics graphics) {
        // 绘制加载框
        drawFrame(15, 0, 10, 24, graphics);
        // The bar width is counters[1] * 100 / 64, so all 64 cells fill the 100 px frame. Example:
        // 32 cells give 50 px.
        graphics.setColor(65280);
        // 绘制进度条
        graphics.fillRect(originX + 11, originY + 41 + rowHeight * 2, counters[1] * 100 / 64, 12);
        graphics.setColor(16777215);
        // 绘制状态文字
        graphics.drawString("" + loadingTexts[progressTextIndex], screenWidth / 2, originY + 40, Graphics.HCENTER | Graphics.TOP);
        // 绘制边框
        graphics.drawRect(originX + 10, originY + 40 + rowHeight * 2, 100, 12);
    }

    void drawFrame(int cols, int offsetX, int rows, int offsetY, Graphics graphics) {
        // Tiles are 8 x 8: corners 32, 37, 34 and 39, top and bottom edges 35 and 36, left and
        // right edges 33 and 38, and the inside is filled with the panel colour. Example: 15
        // columns and 5 rows make a 120 x 40 panel.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0 && col == 0) {
                    graphics.drawImage(images[32], originX + offsetX, originY + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (row == 0 && col > 0 && col < cols - 1) {
                    graphics.drawImage(images[35], originX + offsetX + col * 8, originY + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (row == 0 && col == cols - 1) {
                    graphics.drawImage(images[37], originX + offsetX + col * 8, originY + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (row > 0 && row < rows - 1 && col == 0) {
                    graphics.drawImage(images[33], originX + offsetX, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row > 0 && row < rows - 1 && col == cols - 1) {
                    graphics.drawImage(images[38], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row == rows - 1 && col == 0) {
                    graphics.drawImage(images[34], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row == rows - 1 && col > 0 && col < cols - 1) {
                    graphics.drawImage(images[36], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row == rows - 1 && col == cols - 1) {
                    graphics.drawImage(images[39], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setColor(871540);
                    graphics.fillRect(originX + offsetX + col * 8, originY + offsetY + row * 8, 8, 8);
                }
            }
        }
    }


    /**
     * Picks the computer's move by trying strategies in a fixed order. Every later stage is
     * guarded by !moveFound, so the first stage that finds a move wins. The result is left in
     * computerCol/computerRow (piece) and targetCol/targetRow (destination), and the method ends
     * by applying it (state 33) or by recording that no move was found (state 38).
     */
    void chooseMove() {
        int bestCol = 0;
        int bestRow = 0;
        int moveCol = 0;
        int moveRow = 0;
        int kingCol = 0;
        int kingRow = 0;
        int score = 0;
        int candidate = 0;
        boolean hit = false;
        int checkerCount = 0;
        int protectIndex = 0;
        // playerWasChecked is latched here and is never cleared in this method; it enables the
        // random-piece stage further down.
        if (playerInCheck && !playerWasChecked) {
            playerWasChecked = true;
        }
        // Locate the player's king
        for (int row1 = 0; row1 < 8; row1++) {
            // The player's king. The last match in row-major order is kept, and (0, 0) is used if
            // none is found.
            for (int col1 = 0; col1 < 8; col1++) {
                if ((board[row1][col1] & 0xF) == 1 &&
                        (board[row1][col1] >> 4 & 0xF) == 1) {
                    kingCol = col1;
                    kingRow = row1;
                }
            }
        }
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                // Counts squares whose boardMarks low nibble is 1; the count gates the hint search
                // and the check fallback.
                if ((boardMarks[row1][col1] & 0xF) == 1) {
                    checkerCount++;
                }
            }
        }

        // Capture the player's king if a computer piece can reach it
        outer:
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                // The last argument of canMove names the side whose piece moves: 2 for a
                // computer piece here, 1 where player pieces are tested.
                if ((board[row1][col1] >> 4 & 0xF) != 2) {
                    continue;
                }
                curRow = kingRow;
                curCol = kingCol;
                hit = canMove(col1, row1, kingCol, kingRow, 2, 2);
                if (hit) {
                    moveCaptures = true;
                    moveFound = true;
                    computerCol = col1;
                    computerRow = row1;
                    targetCol = kingCol;
                    targetRow = kingRow;
                    break outer;
                }
            }
        }

        // For each computer piece of type 2 that a player piece attacks, several answers are tried
        // in turn. First, capture the attacker with an uncovered piece. Next, tryPieceMoves from a
        // random piece. Then let the attacked piece take an uncovered player piece, then
        // chooseDestination. Last, findBlocker from the attacker's square. Pieces with a nonzero value
        // in bits 28-31 are never moved.
        if (!moveFound && !computerInCheck) {
            outer:
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((board[row1][col1] >> 4 & 0xF) != 2
                            || (board[row1][col1] & 0xF) != 2
                            || (board[row1][col1] >> 28 & 0xF) != 0) {
                        continue;
                    }
                    // Is there a player piece able to reach this computer piece?
                    threat:
                    for (int row2 = 0; row2 < 8; row2++) {
                        for (int col2 = 0; col2 < 8; col2++) {
                            if ((board[row2][col2] >> 4 & 0xF) != 1) {
                                continue;
                            }
                            hit = canMove(col2, row2, col1, row1, 2, 1);
                            if (hit) {
                                // Try to capture the attacker with a random computer piece
                                while (!moveFound) {
                                    // Random squares are drawn until an untried computer piece
                                    // turns up. The loop gives up once the number of tried pieces
                                    // reaches 16 - computerLost, the pieces left. Example: with 3
                                    // pieces lost, it stops after 13 different pieces.
                                    computerCol = (random.nextInt() >>> 1) % 8;
                                    computerRow = (random.nextInt() >>> 1) % 8;
                                    int examined = 0;
                                    if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                                        if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                            // Bit 16 marks this square as already tried, so each
                                            // computer piece is examined at most once per search.
                                            // The other bits of hintBoard are left untouched.
                                            hintBoard[computerRow][computerCol] |= 0x10000;
                                            if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                                hit = canMove(computerCol, computerRow, col2, row2, 2, 2);
                                                if (hit) {
                                                    // Is the attacker's square covered by another player piece?
                                                    cover:
                                                    for (int row3 = 0; row3 < 8; row3++) {
                                                        for (int col3 = 0; col3 < 8; col3++) {
                                                            if ((board[row3][col3] >> 4 & 0xF) == 1) {
                                                                hit = canMove(col3, row3, col2, row2, 2, 1);
                                                                if (hit) {
                                                                    candidate = 0;
                                                                    break cover;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // hit is still true only if some player piece can
                                                    // reach the attacker's square, so a capture is taken
                                                    // only when the capturing piece cannot be retaken.
                                                    if (!hit) {
                                                        moveCaptures = true;
                                                        targetCol = col2;
                                                        targetRow = row2;
                                                        moveFound = true;
                                                        break outer;
                                                    }
                                                }
                                            }
                                        }
                                        for (int row3 = 0; row3 < 8; row3++) {
                                            for (int col3 = 0; col3 < 8; col3++) {
                                                if ((hintBoard[row3][col3] >> 16 & 0xF) == 1) {
                                                    examined++;
                                                }
                                            }
                                        }
                                        if (16 - computerLost <= examined) {
                                            break;
                                        }
                                    }
                                }
                                // The tried marks are cleared so the next answer can pick the same
                                // pieces again.
                                for (int row3 = 0; row3 < 8; row3++) {
                                    for (int col3 = 0; col3 < 8; col3++) {
                                        if ((hintBoard[row3][col3] >> 16 & 0xF) == 1) {
                                            hintBoard[row3][col3] ^= 0x10000;
                                        }
                                    }
                                }
                                if (!moveFound) {
                                    // Second answer: a random piece moves to a safe square from
                                    // which it could reach the player's king, held in
                                    // curCol/curRow.
                                    curCol = kingCol;
                                    curRow = kingRow;
                                    while (!moveFound) {
                                        computerCol = (random.nextInt() >>> 1) % 8;
                                        computerRow = (random.nextInt() >>> 1) % 8;
                                        int examined = 0;
                                        if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                                            if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                                hintBoard[computerRow][computerCol] |= 0x10000;
                                                if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                                    int pieceType = board[computerRow][computerCol] & 0xF;
                                                    hit = tryPieceMoves(computerCol, computerRow, pieceType);
                                                    if (hit) {
                                                        checkStreak++;
                                                        moveFound = true;
                                                        break outer;
                                                    }
                                                }
                                            }
                                            for (int row3 = 0; row3 < 8; row3++) {
                                                for (int col3 = 0; col3 < 8; col3++) {
                                                    if ((hintBoard[row3][col3] >> 16 & 0xF) == 1) {
                                                        examined++;
                                                    }
                                                }
                                            }
                                            if (16 - computerLost <= examined) {
                                                break;
                                            }
                                        }
                                    }
                                    for (int row3 = 0; row3 < 8; row3++) {
                                        for (int col3 = 0; col3 < 8; col3++) {
                                            if ((hintBoard[row3][col3] >> 16 & 0xF) == 1) {
                                                hintBoard[row3][col3] ^= 0x10000;
                                            }
                                        }
                                    }
                                }
                                if (!moveFound) {
                                    // Third answer: the attacked piece itself takes a player piece
                                    // that no other player piece covers.
                                    computerCol = col1;
                                    computerRow = row1;
                                    for (int row3 = 0; row3 < 8; row3++) {
                                        for (int col3 = 0; col3 < 8; col3++) {
                                            if ((board[row3][col3] >> 4 & 0xF) == 1) {
                                                curCol = col3;
                                                curRow = row3;
                                                hit = canMove(col1, row1, col3, row3, 2, 2);
                                                if (hit) {
                                                    cover:
                                                    for (int row4 = 0; row4 < 8; row4++) {
                                                        for (int col4 = 0; col4 < 8; col4++) {
                                                            if ((board[row4][col4] >> 4 & 0xF) == 1) {
                                                                hit = canMove(col4, row4, col3, row3, 2, 1);
                                                                if (hit) {
                                                                    break cover;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (!hit) {
                                                        targetCol = col3;
                                                        targetRow = row3;
                                                        moveCaptures = true;
                                                        moveFound = true;
                                                        break outer;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!moveFound) {
                                    // Fourth answer: the attacked piece moves to a square that no
                                    // player piece reaches.
                                    computerCol = col1;
                                    computerRow = row1;
                                    chooseDestination(col1, row1, 0);
                                    if (moveFound) {
                                        break outer;
                                    }
                                }
                                if (!moveFound) {
                                    int attackerType = board[row2][col2] & 0xF;
                                    markCol = col2;
                                    markRow = row2;
                                    // The direction from the attacker to the attacked piece goes
                                    // into boardMarks in the encoding findBlocker reads: bits 4-7
                                    // hold the direction and 0x100 marks a diagonal. Example: an
                                    // attacked piece below and to the right of the attacker gives
                                    // 0x100, diagonal direction 0, down-right.
                                    if ((row1 > row2) && (col1 == col2)) {
                                        boardMarks[markRow][markCol] |= 0x00;
                                    } else if ((col1 > col2) && (row1 == row2)) {
                                        boardMarks[markRow][markCol] |= 0x10;
                                    } else if ((col1 < col2) && (row1 == row2)) {
                                        boardMarks[markRow][markCol] |= 0x20;
                                    } else if ((row1 < row2) && (col1 == col2)) {
                                        boardMarks[markRow][markCol] |= 0x30;
                                    } else if ((row1 > row2) && (col1 > col2)) {
                                        boardMarks[markRow][markCol] |= 0x100;
                                    } else if ((row1 > row2) && (col1 < col2)) {
                                        boardMarks[markRow][markCol] |= 0x110;
                                    } else if ((row1 < row2) && (col1 > col2)) {
                                        boardMarks[markRow][markCol] |= 0x120;
                                    } else if ((row1 < row2) && (col1 < col2)) {
                                        boardMarks[markRow][markCol] |= 0x130;
                                    }
                                    // limitType 2 ranks 5, so only pieces ranked below 5 may
                                    // block: types 3, 4, 5 and 6.
                                    findBlocker(2, col2, row2, attackerType, 2);
                                    if (moveFound && (board[computerRow][computerCol] & 0xF) == 2) {
                                        moveFound = false;
                                    }
                                }
                                if (moveFound) {
                                    break outer;
                                }
                                // Only the first attacker found is answered for this piece.
                                break threat;
                            }
                        }
                    }
                }
            }
        }

        // Capture stage, run only when at most one piece gives check.
        if (!moveFound && checkerCount <= 1) {
            int rounds;
            if (computerInCheck) {
                rounds = 1;
            } else {
                rounds = 6;
            }
            // Each pass uses a deeper entry of captureOrder and stops at the first pass that yields
            // a move. While computerInCheck is set only captureOrder[0] is tried.
            for (int attempt = 0; attempt < rounds; attempt++) {
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        // The whole word is zeroed here, tried marks included, because markTargets
                        // fills hintBoard afresh for each attempt.
                        hintBoard[row1][col1] = 0x00000000;
                    }
                }
                // Fills hintBoard for every unflagged computer piece, with at most one capture per
                // piece, looking for the target type of this attempt.
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((board[row1][col1] >> 4 & 0xF) == 2
                                && (board[row1][col1] >> 28 & 0xF) == 0) {
                            curCol = col1;
                            curRow = row1;
                            markTargets(col1, row1, board[row1][col1] & 0xF, captureOrder[attempt]);
                        }
                    }
                }
                // Picks the capture whose moving piece ranks lowest, in bits 12-15. While score is
                // still 0, the first candidate is taken.
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((hintBoard[row1][col1] & 0xF) > 0) {
                            if (score == 0) {
                                candidate = hintBoard[row1][col1];
                                curCol = col1;
                                curRow = row1;
                            } else if ((hintBoard[row1][col1] >> 12 & 0xF) < (score >> 12 & 0xF)) {
                                candidate = hintBoard[row1][col1];
                                curCol = col1;
                                curRow = row1;
                            }
                            if (candidate != 0) {
                                // The contest check runs only when bits 12-15 are not 1, and while
                                // computerInCheck is set only when they are 6. It also needs bits 0-3 to be
                                // no greater than bits 12-15. If a player piece can reach the
                                // target square, the candidate is dropped.
                                if ((candidate >> 12 & 0xF) != 1 &&
                                        (!computerInCheck || (candidate >> 12 & 0xF) == 6) &&
                                        ((candidate & 0xF) - (candidate >> 12 & 0xF)) < 1) {
                                    // Is there a player piece contesting the target square?
                                    contest:
                                    for (int row2 = 0; row2 < 8; row2++) {
                                        for (int col2 = 0; col2 < 8; col2++) {
                                            if ((board[row2][col2] >> 4 & 0xF) == 1) {
                                                hit = canMove(col2, row2, candidate >> 4 & 0xF, candidate >> 8 & 0xF, 2, 1);
                                                if (hit) {
                                                    candidate = 0x00000000;
                                                    break contest;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (candidate != 0) {
                                    computerCol = col1;
                                    computerRow = row1;
                                    score = candidate;
                                    candidate = 0x00000000;
                                }
                            }
                        }
                    }
                }
                // Bits 4-7 and 8-11 of score hold the target column and row. Example: 12898 is
                // 0x3262, column 6 and row 2, taken by a piece of rank 3 from one of rank 2.
                if (score != 0x00000000) {
                    targetCol = score >> 4 & 0xF;
                    targetRow = score >> 8 & 0xF;
                    computerInCheck = false;
                    moveCaptures = true;
                    moveFound = true;
                    break;
                }
            }
        }

        // Still in check with nothing found, so the computer king itself moves.
        if (!moveFound && computerInCheck) {
            for (int row1 = 0; row1 < 3; row1++) {
                for (int col1 = 0; col1 < 3; col1++) {
                    neighbourScores[row1][col1] = 0x00000000;
                }
            }
            // Locate the computer king
            search:
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((board[row1][col1] >> 4 & 0xF) == 2 && (board[row1][col1] & 0xF) == 1) {
                        computerCol = col1;
                        computerRow = row1;
                        curCol = computerCol;
                        curRow = computerRow;
                        break search;
                    }
                }
            }
            // Each neighbour holding a player piece gets that piece's rank. The edge tests keep
            // every read on the board.
            if (computerCol != 0) {
                if (computerRow != 0) {
                    if ((board[computerRow - 1][computerCol - 1] >> 4 & 0xF) == 1) {
                        neighbourScores[0][0] = pieceValues[board[computerRow - 1][computerCol - 1] & 0xF];
                    }
                }
            }
            if (computerRow != 0) {
                if ((board[computerRow - 1][computerCol] >> 4 & 0xF) == 1) {
                    neighbourScores[0][1] = pieceValues[board[computerRow - 1][computerCol] & 0xF];
                }
            }
            if (computerCol != 7) {
                if (computerRow != 0) {
                    if ((board[computerRow - 1][computerCol + 1] >> 4 & 0xF) == 1) {
                        neighbourScores[0][2] = pieceValues[board[computerRow - 1][computerCol + 1] & 0xF];
                    }
                }
            }
            if (computerCol != 0) {
                if ((board[computerRow][computerCol - 1] >> 4 & 0xF) == 1) {
                    neighbourScores[1][0] = pieceValues[board[computerRow][computerCol - 1] & 0xF];
                }
            }
            if (computerCol != 7) {
                if ((board[computerRow][computerCol + 1] >> 4 & 0xF) == 1) {
                    neighbourScores[1][2] = pieceValues[board[computerRow][computerCol + 1] & 0xF];
                }
            }
            if (computerCol != 0) {
                if (computerRow != 7) {
                    if ((board[computerRow + 1][computerCol - 1] >> 4 & 0xF) == 1) {
                        neighbourScores[2][0] = pieceValues[board[computerRow + 1][computerCol - 1] & 0xF];
                    }
                }
            }
            if (computerRow != 7) {
                if ((board[computerRow + 1][computerCol] >> 4 & 0xF) == 1) {
                    neighbourScores[2][1] = pieceValues[board[computerRow + 1][computerCol] & 0xF];
                }
            }
            if (computerCol != 7) {
                if (computerRow != 7) {
                    if ((board[computerRow + 1][computerCol + 1] >> 4 & 0xF) == 1) {
                        neighbourScores[2][2] = pieceValues[board[computerRow + 1][computerCol + 1] & 0xF];
                    }
                }
            }
            // Capture the most valuable safe neighbour first
            do {
                // Each pass takes the highest remaining score (the first nonzero one while score
                // is 0), zeroes it and tries that square. A square the player reaches resets
                // score, so the next pass tries the next best, and a best score of 0 means no
                // capture is left. Example: neighbours worth 5 and 2 are tried in that order.
                for (int row1 = 0; row1 < 3; row1++) {
                    for (int col1 = 0; col1 < 3; col1++) {
                        if (score == 0) {
                            score = neighbourScores[row1][col1];
                            bestCol = col1;
                            bestRow = row1;
                        } else if (neighbourScores[row1][col1] > score) {
                            score = neighbourScores[row1][col1];
                            bestCol = col1;
                            bestRow = row1;
                        }
                    }
                }
                neighbourScores[bestRow][bestCol] = 0;
                if (score <= 0) {
                    break;
                }
                // directionIndex maps the 3 x 3 cell to the step taken.
                switch (directionIndex[bestRow][bestCol]) {
                    case 0:
                        moveCol = computerCol - 1;
                        moveRow = computerRow - 1;
                        break;

                    case 1:
                        moveCol = computerCol;
                        moveRow = computerRow - 1;
                        break;

                    case 2:
                        moveCol = computerCol + 1;
                        moveRow = computerRow - 1;
                        break;

                    case 3:
                        moveCol = computerCol - 1;
                        moveRow = computerRow;
                        break;

                    case 4:
                        moveCol = computerCol + 1;
                        moveRow = computerRow;
                        break;

                    case 5:
                        moveCol = computerCol - 1;
                        moveRow = computerRow + 1;
                        break;

                    case 6:
                        moveCol = computerCol;
                        moveRow = computerRow + 1;
                        break;

                    case 7:
                        moveCol = computerCol + 1;
                        moveRow = computerRow + 1;
                        break;

                    default:
                        break;
                }
                if (moveCol == 8 || moveRow == 8 || moveCol == -1 || moveRow == -1) {
                    hit = true;
                } else {
                    hit = isOwnOrAttacked(moveCol, moveRow, 2);
                }
                if (hit) {
                    score = 0;
                } else {
                    targetCol = moveCol;
                    targetRow = moveRow;
                    moveFound = true;
                    if ((board[targetRow][targetCol] >> 4 & 0xF) == 1) {
                        moveCaptures = true;
                    }
                    break;
                }
            } while (true);
            // No safe capture: try a plain step, toward the middle columns first. On columns 0-3
            // the right-hand squares come first, otherwise the left-hand ones, and straight up and
            // down come last.
            if (!moveFound) {
                for (int step = 0; step < 8; step++) {
                    if (computerCol < 4) {
                        switch (step) {
                            case 0:
                                moveCol = computerCol + 1;
                                moveRow = computerRow - 1;
                                break;

                            case 1:
                                moveCol = computerCol + 1;
                                moveRow = computerRow;
                                break;

                            case 2:
                                moveCol = computerCol + 1;
                                moveRow = computerRow + 1;
                                break;

                            case 3:
                                moveCol = computerCol - 1;
                                moveRow = computerRow - 1;
                                break;

                            case 4:
                                moveCol = computerCol - 1;
                                moveRow = computerRow;
                                break;

                            case 5:
                                moveCol = computerCol - 1;
                                moveRow = computerRow + 1;
                                break;

                            case 6:
                                moveCol = computerCol;
                                moveRow = computerRow - 1;
                                break;

                            case 7:
                                moveCol = computerCol;
                                moveRow = computerRow + 1;
                                break;
                        }
                    } else {
                        switch (step) {
                            case 0:
                                moveCol = computerCol - 1;
                                moveRow = computerRow - 1;
                                break;

                            case 1:
                                moveCol = computerCol - 1;
                                moveRow = computerRow;
                                break;

                            case 2:
                                moveCol = computerCol - 1;
                                moveRow = computerRow + 1;
                                break;

                            case 3:
                                moveCol = computerCol + 1;
                                moveRow = computerRow - 1;
                                break;

                            case 4:
                                moveCol = computerCol + 1;
                                moveRow = computerRow;
                                break;

                            case 5:
                                moveCol = computerCol + 1;
                                moveRow = computerRow + 1;
                                break;

                            case 6:
                                moveCol = computerCol;
                                moveRow = computerRow - 1;
                                break;

                            case 7:
                                moveCol = computerCol;
                                moveRow = computerRow + 1;
                                break;
                        }
                    }
                    if (moveCol == 8 || moveRow == 8 || moveCol == -1 || moveRow == -1) {
                        hit = true;
                    } else {
                        hit = isOwnOrAttacked(moveCol, moveRow, 2);
                    }
                    if (!hit) {
                        targetCol = moveCol;
                        targetRow = moveRow;
                        moveFound = true;
                        break;
                    }
                }
            }
            // Falls back to moving pieces from marked squares. It starts at captureOrder[4] and
            // counts down to captureOrder[0], stopping at the first piece that can move.
            int attempt = 4;
            search:
            while (!moveFound && checkerCount <= 1) {
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardMarks[row1][col1] & 0xF) == 1) {
                            hit = findBlocker(2, col1, row1, board[row1][col1] & 0xF, captureOrder[attempt]);
                            if (hit) {
                                break search;
                            }
                        }
                    }
                }
                if (--attempt < 0) {
                    break;
                }
            }
        }

        // Passes run through protectOrder, one piece type per pass. A piece reacts when it is
        // attacked and either no other computer piece covers it, or its value is at least that of
        // the attacker.
        attack:
        while (!moveFound && !computerInCheck) {
            // A pass looks only at computer pieces of type protectOrder[protectIndex], in the
            // order 5, 4, 3, then 6.
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((board[row1][col1] >> 4 & 0xF) != 2 || (board[row1][col1] >> 28 & 0xF) != 0
                            || (board[row1][col1] & 0xF) != protectOrder[protectIndex]) {
                        continue;
                    }
                    threat:
                    for (int row2 = 0; row2 < 8; row2++) {
                        for (int col2 = 0; col2 < 8; col2++) {
                            if ((board[row2][col2] >> 4 & 0xF) == 1) {
                                hit = canMove(col2, row2, col1, row1, 2, 1);
                                if (hit) {
                                    // Is the threatened piece covered by another computer piece?
                                    cover:
                                    for (int row3 = 0; row3 < 8; row3++) {
                                        for (int col3 = 0; col3 < 8; col3++) {
                                            if ((board[row3][col3] >> 4 & 0xF) == 2
                                                    && (board[row3][col3] >> 28 & 0xF) == 0) {
                                                hit = canMove(col3, row3, col1, row1, 2, 2);
                                                if (hit) {
                                                    break cover;
                                                }
                                            }
                                        }
                                    }
                                    if (!hit || pieceValues[protectOrder[protectIndex]] >= pieceValues[board[row2][col2] & 0xF]) {
                                        curCol = kingCol;
                                        curRow = kingRow;
                                        // First answer: a random piece makes a safe move toward
                                        // the player's king. Failing that, the threatened piece
                                        // moves to a square no player piece reaches.
                                        while (!moveFound) {
                                            computerCol = (random.nextInt() >>> 1) % 8;
                                            computerRow = (random.nextInt() >>> 1) % 8;
                                            int examined = 0;
                                            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                                                if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                                    hintBoard[computerRow][computerCol] |= 0x10000;
                                                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                                        int pieceType = board[computerRow][computerCol] & 0xF;
                                                        hit = tryPieceMoves(computerCol, computerRow, pieceType);
                                                        if (hit) {
                                                            checkStreak++;
                                                            moveFound = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                for (int row3 = 0; row3 < 8; row3++) {
                                                    for (int col3 = 0; col3 < 8; col3++) {
                                                        if ((hintBoard[row3][col3] >> 16 & 0xF) == 1) {
                                                            examined++;
                                                        }
                                                    }
                                                }
                                                if (16 - computerLost <= examined) {
                                                    break;
                                                }
                                            }
                                        }
                                        for (int row3 = 0; row3 < 8; row3++) {
                                            for (int col3 = 0; col3 < 8; col3++) {
                                                if ((hintBoard[row3][col3] >> 16 & 0xF) == 1) {
                                                    hintBoard[row3][col3] ^= 0x10000;
                                                }
                                            }
                                        }
                                        if (!moveFound) {
                                            computerCol = col1;
                                            computerRow = row1;
                                            chooseDestination(col1, row1, 0);
                                        }
                                        if (moveFound) {
                                            break attack;
                                        }
                                        break threat;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Four passes, one per entry of protectOrder.
            if (++protectIndex >= 4) {
                break;
            }
        }

        // Looks for an empty square next to the player's king that no computer piece can reach
        // yet. It then tries random pieces that cannot reach any empty square around the king but
        // for which tryPieceMoves succeeds.
        if (!moveFound && !computerInCheck) {
            escape:
            for (int step = 0; step < 8; step++) {
                hit = false;
                // Neighbours of the player's king: straight up first, then the side nearer the
                // middle columns.
                if (kingCol < 4) {
                    switch (step) {
                        case 0:
                            curCol = kingCol;
                            curRow = kingRow - 1;
                            break;

                        case 1:
                            curCol = kingCol + 1;
                            curRow = kingRow - 1;
                            break;

                        case 2:
                            curCol = kingCol - 1;
                            curRow = kingRow - 1;
                            break;

                        case 3:
                            curCol = kingCol + 1;
                            curRow = kingRow;
                            break;

                        case 4:
                            curCol = kingCol - 1;
                            curRow = kingRow;
                            break;

                        case 5:
                            curCol = kingCol + 1;
                            curRow = kingRow + 1;
                            break;

                        case 6:
                            curCol = kingCol;
                            curRow = kingRow + 1;
                            break;

                        case 7:
                            curCol = kingCol - 1;
                            curRow = kingRow + 1;
                            break;
                    }
                } else {
                    switch (step) {
                        case 0:
                            curCol = kingCol;
                            curRow = kingRow - 1;
                            break;

                        case 1:
                            curCol = kingCol - 1;
                            curRow = kingRow - 1;
                            break;

                        case 2:
                            curCol = kingCol + 1;
                            curRow = kingRow - 1;
                            break;

                        case 3:
                            curCol = kingCol - 1;
                            curRow = kingRow;
                            break;

                        case 4:
                            curCol = kingCol + 1;
                            curRow = kingRow;
                            break;

                        case 5:
                            curCol = kingCol - 1;
                            curRow = kingRow + 1;
                            break;

                        case 6:
                            curCol = kingCol;
                            curRow = kingRow + 1;
                            break;

                        case 7:
                            curCol = kingCol + 1;
                            curRow = kingRow + 1;
                            break;
                    }
                }
                if (curRow == 8 || curCol == 8 || curRow == -1 || curCol == -1) {
                    hit = true;
                } else {
                    // Only empty squares count.
                    if ((board[curRow][curCol] & 0xF) != 0) {
                        hit = true;
                    }
                }
                if (!hit) {
                    cover:
                    for (int row1 = 0; row1 < 8; row1++) {
                        for (int col1 = 0; col1 < 8; col1++) {
                            if ((board[row1][col1] >> 4 & 0xF) == 2 && (board[row1][col1] >> 28 & 0xF) == 0) {
                                hit = canMove(col1, row1, curCol, curRow, 2, 2);
                                if (hit) {
                                    break cover;
                                }
                            }
                        }
                    }
                }
                if (!hit) {
                    while (!moveFound) {
                        computerCol = (random.nextInt() >>> 1) % 8;
                        computerRow = (random.nextInt() >>> 1) % 8;
                        if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                            if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                hintBoard[computerRow][computerCol] |= 0x10000;
                                if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                    int pieceType = board[computerRow][computerCol] & 0xF;
                                    // The random piece is used only when it cannot already step
                                    // onto any empty square around the king.
                                    for (int dir = 0; dir < 8; dir++) {
                                        switch (dir) {
                                            case 0:
                                                moveCol = kingCol;
                                                moveRow = kingRow - 1;
                                                break;

                                            case 1:
                                                moveCol = kingCol - 1;
                                                moveRow = kingRow - 1;
                                                break;

                                            case 2:
                                                moveCol = kingCol + 1;
                                                moveRow = kingRow - 1;
                                                break;

                                            case 3:
                                                moveCol = kingCol - 1;
                                                moveRow = kingRow;
                                                break;

                                            case 4:
                                                moveCol = kingCol + 1;
                                                moveRow = kingRow;
                                                break;

                                            case 5:
                                                moveCol = kingCol - 1;
                                                moveRow = kingRow + 1;
                                                break;

                                            case 6:
                                                moveCol = kingCol;
                                                moveRow = kingRow + 1;
                                                break;

                                            case 7:
                                                moveCol = kingCol + 1;
                                                moveRow = kingRow + 1;
                                                break;
                                        }
                                        if (moveCol != -1 && moveCol != 8 && moveRow != 8 && moveRow != -1
                                                && (board[moveRow][moveCol] & 0xF) == 0) {
                                            hit = canMove(computerCol, computerRow, moveCol, moveRow, 2, 2);
                                            if (hit) {
                                                break;
                                            }
                                        }
                                    }
                                    if (!hit) {
                                        hit = tryPieceMoves(computerCol, computerRow, pieceType);
                                        if (hit) {
                                            moveFound = true;
                                            break escape;
                                        }
                                    }
                                }
                            }
                            // Stop once every remaining computer piece has been tried.
                            int examined = 0;
                            for (int row1 = 0; row1 < 8; row1++) {
                                for (int col1 = 0; col1 < 8; col1++) {
                                    if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                                        examined++;
                                    }
                                }
                            }
                            if (16 - computerLost <= examined) {
                                break;
                            }
                        }
                    }
                    for (int row1 = 0; row1 < 8; row1++) {
                        for (int col1 = 0; col1 < 8; col1++) {
                            if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                                hintBoard[row1][col1] ^= 0x10000;
                            }
                        }
                    }
                }
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                    hintBoard[row1][col1] ^= 0x10000;
                }
            }
        }
        // Sometimes try a random piece
        if (!moveFound && !computerInCheck && playerWasChecked) {
            // A coin flip; on 1 this stage is skipped for this call.
            int coin = (random.nextInt() >>> 1) % 2;
            while (!moveFound && coin == 0) {
                // checkStreak is reset on each pass, so the tryPieceMoves stage that follows starts from
                // 0 when this stage fails.
                checkStreak = 0;
                computerCol = (random.nextInt() >>> 1) % 8;
                computerRow = (random.nextInt() >>> 1) % 8;
                int examined = 0;
                if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                    if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                        hintBoard[computerRow][computerCol] |= 0x10000;
                        if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                            // chooseDestination in mode 0 moves the random piece to a square no
                            // player piece reaches.
                            chooseDestination(computerCol, computerRow, 0);
                        }
                    }
                    for (int row1 = 0; row1 < 8; row1++) {
                        for (int col1 = 0; col1 < 8; col1++) {
                            if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                                examined++;
                            }
                        }
                    }
                    if (16 - computerLost <= examined) {
                        break;
                    }
                }
            }
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                        hintBoard[row1][col1] ^= 0x10000;
                    }
                }
            }
        }
        if (!moveFound && !computerInCheck) {
            curCol = kingCol;
            curRow = kingRow;
            // checkStreak stays within 0..2. It rises by one per successful tryPieceMoves move and drops
            // to 0 as soon as this stage fails. Once it reaches 2, this stage is skipped.
            while (!moveFound && checkStreak < 2) {
                computerCol = (random.nextInt() >>> 1) % 8;
                computerRow = (random.nextInt() >>> 1) % 8;
                int examined = 0;
                if ((board[computerRow][computerCol] >> 4 & 0xF) != 2) {
                    continue;
                }
                if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    hintBoard[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        int pieceType = board[computerRow][computerCol] & 0xF;
                        hit = tryPieceMoves(computerCol, computerRow, pieceType);
                        if (hit) {
                            moveFound = true;
                            break;
                        }
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - computerLost <= examined) {
                    break;
                }
            }
            if (moveFound) {
                if (checkStreak < 2) {
                    checkStreak++;
                }
            } else {
                checkStreak = 0;
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                    hintBoard[row1][col1] ^= 0x10000;
                }
            }
        }
        // Follow the scripted move table
        if (!moveFound && !computerInCheck && difficultyLevel == 1 && openingIndex < 7
                && (openingBook[openingIndex][openingStep] >> 28 & 0xF) == 0) {
            computerCol = openingBook[openingIndex][openingStep] >> 8 & 0xF;
            computerRow = openingBook[openingIndex][openingStep] >> 4 & 0xF;
            int piece = openingBook[openingIndex][openingStep] & 0xF;
            // openingStep advances when the scripted move is made, or when the square no longer
            // holds the expected computer piece. A stale entry is therefore skipped, but one that
            // merely fails to move is retried on the next call.
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((board[computerRow][computerCol] & 0xF) == piece) {
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        chooseDestination(computerCol, computerRow, 0);
                    }
                    if (moveFound) {
                        openingStep++;
                    }
                } else {
                    openingStep++;
                }
            } else {
                openingStep++;
            }
        }
        // Difficulty 1 only: random pieces look for an exchange through chooseDestination in mode
        // 1.
        while (!moveFound && !computerInCheck && difficultyLevel == 1) {
            computerCol = (random.nextInt() >>> 1) % 8;
            computerRow = (random.nextInt() >>> 1) % 8;
            int examined = 0;
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    hintBoard[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        if (mode == 0) {
                            // Is this square reachable by another computer piece?
                            search:
                            for (int row1 = 0; row1 < 8; row1++) {
                                for (int col1 = 0; col1 < 8; col1++) {
                                    if ((board[row1][col1] >> 4 & 0xF) == 2) {
                                        hit = canMove(col1, row1, computerCol, computerRow, 2, 2);
                                        if (hit) {
                                            break search;
                                        }
                                    }
                                }
                            }
                            if (!hit) {
                                chooseDestination(computerCol, computerRow, 1);
                            }
                        } else {
                            chooseDestination(computerCol, computerRow, 1);
                        }
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - computerLost <= examined) {
                    break;
                }
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                    hintBoard[row1][col1] ^= 0x10000;
                }
            }
        }
        // A random piece moves to a square no player piece reaches, at any difficulty.
        while (!moveFound && !computerInCheck) {
            computerCol = (random.nextInt() >>> 1) % 8;
            computerRow = (random.nextInt() >>> 1) % 8;
            int examined = 0;
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    hintBoard[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        chooseDestination(computerCol, computerRow, 0);
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - computerLost <= examined) {
                    break;
                }
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((hintBoard[row1][col1] >> 16 & 0xF) == 1) {
                    hintBoard[row1][col1] ^= 0x10000;
                }
            }
        }
        // Last stage: scanMoves on any untried computer piece. It runs only when every earlier
        // stage failed and computerInCheck is not set.
        while (!moveFound && !computerInCheck) {
            computerCol = (random.nextInt() >>> 1) % 8;
            computerRow = (random.nextInt() >>> 1) % 8;
            int examined = 0;
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((hintBoard[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    hintBoard[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        scanMoves(computerCol, computerRow, 2);
                    }
                }
                for (int row2 = 0; row2 < 8; row2++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((hintBoard[row2][col1] >> 16 & 0xF) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - computerLost <= examined) {
                    break;
                }
            }
        }
        // The move captures the player's king
        if ((board[targetRow][targetCol] >> 4 & 0xF) == 1) {
            if ((board[targetRow][targetCol] & 0xF) == 1) {
                gameDecided = true;
                resultCode = 3;
                // All per-difficulty counters stop at 99. difficultyLevel indexes two-element arrays,
                // so it must be 0 or 1.
                if (lossCounts[difficultyLevel] < 99) {
                    lossCounts[difficultyLevel]++;
                }
            }
        }
        // Per-move state is cleared here so the next call starts with computerInCheck and
        // playerInCheck clear.
        choosingMove = false;
        computerInCheck = false;
        playerInCheck = false;
        frame = 0;
        dirtyFlags = 117440512;
        // No stage produced a move. Depending on kingInCheck, the result counts as a win or a draw,
        // and play moves to state 38.
        if (!moveFound) {
            if (kingInCheck) {
                if (winCounts[difficultyLevel] < 99) {
                    winCounts[difficultyLevel]++;
                }
                resultCode = 2;
                state = 38;
                gameDecided = true;
            } else {
                if (drawCounts[difficultyLevel] < 99) {
                    drawCounts[difficultyLevel]++;
                }
                resultCode = 0;
                state = 38;
            }
        } else {
            // moveFound is cleared before the move is applied, so the next call starts with no move
            // found.
            moveFound = false;
            // Scanning the chosen piece once more in marking mode sets bit 8 on its reachable
            // squares, which drawBoard highlights during state 33.
            scanMoves(computerCol, computerRow, 2);
            state = 33;
        }
    }


	/**
	 * Looks for an empty square that the piece of the given type on (col, row) can move to, where canMoveAsType toward
	 * curCol/curRow holds and the side-1 checks pass. A true result leaves that square in
	 * targetCol/targetRow. Type 1 and unlisted types always give false.
	 */
	boolean tryPieceMoves(int col, int row, int type) {
		boolean found = false;
		int accepted = 0;
			// Each direction is tried only while nothing is found, so the first accepted square
			// wins.
			switch (type) {
			case 3:
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = trySlideMove(dir, row, col, type);
				}
				break;
			case 5:
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = trySlideMoveOrth(dir, row, col, type);
				}
				break;
			case 2:
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = trySlideMove(dir, row, col, type);
				}
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = trySlideMoveOrth(dir, row, col, type);
				}
				break;
			case 4:
				for (int dir = 0; dir < 8; dir++) {
					if (!found)
						found = tryJumpMove(dir, row, col, type);
				}
				break;
			case 6:
				// From row 1 the square two ahead is also tried, but only while the square
				// directly ahead is empty and the one-square step was not taken. Row + 1 is read
				// without a bound check, so row must be below 7 for this type.
				if (row == 1) {
					// Each candidate square passes the same acceptance test. A square no player
					// piece reaches is taken. At difficulty 1, a square reached only by the
					// player's king is also taken if another unflagged computer piece covers it.
					// Any other attacker rejects the square.
					if ((board[row + 1][col] & 0xF) == 0) {
						found = canMoveAsType(col, row + 1, curCol, curRow, 2, 2, type);
						if (found) {
							accept: {
								for (int aRow = 0; aRow < 8; aRow++) {
									next: for (int aCol = 0; aCol < 8; aCol++)
										if (((board[aRow][aCol] >> 4) & 0xF) == 1
												&& canMove(aCol, aRow, col, row + 1, 2, 1)) {
											found = false;
											if (difficultyLevel == 1) {
												if ((board[aRow][aCol] & 0xF) != 1) {
													found = false;
													break accept;
												}
												for (int dRow = 0; dRow < 8; dRow++) {
													for (int dCol = 0; dCol < 8; dCol++)
														if (((board[dRow][dCol] >> 4) & 0xF) == 2
																&& ((board[dRow][dCol] >> 28) & 0xF) == 0
																&& (dRow != row || dCol != col)) {
															found = canMove(dCol, dRow, col, row + 1, 2, 2);
															if (found)
																continue next;
														}
												}

												if (!found) {
													found = false;
													break accept;
												}
												continue next;
											}
											found = false;
											break accept;
										}
								}

								found = true;
								targetCol = col;
								targetRow = row + 1;
							}
						}
						// The two-square step is tried only when the one-square step was not
						// accepted and both squares are empty.
						if (!found && (board[row + 2][col] & 0xF) == 0) {
							found = canMoveAsType(col, row + 2, curCol, curRow, 2, 2, type);
							if (found) {
								for (int aRow = 0; aRow < 8; aRow++) {
									next: for (int aCol = 0; aCol < 8; aCol++)
										if (((board[aRow][aCol] >> 4) & 0xF) == 1
												&& canMove(aCol, aRow, col, row + 2, 2, 1)) {
											found = false;
											if (difficultyLevel == 1) {
												if ((board[aRow][aCol] & 0xF) != 1) {
													found = false;
													return found;
												}
												for (int dRow = 0; dRow < 8; dRow++) {
													for (int dCol = 0; dCol < 8; dCol++)
														if (((board[dRow][dCol] >> 4) & 0xF) == 2
																&& ((board[dRow][dCol] >> 28) & 0xF) == 0
																&& (dRow != row || dCol != col)) {
															found = canMove(dCol, dRow, col, row + 2, 2, 2);
															if (found)
																continue next;
														}
												}

												if (!found) {
													return found;
												}
												continue next;
											}
											found = false;
											return found;
										}
								}

								found = true;
								targetCol = col;
								targetRow = row + 2;
							}
						}
					}
				} else if ((board[row + 1][col] & 0xF) == 0) {
					found = canMoveAsType(col, row + 1, curCol, curRow, 2, 2, type);
					if (found) {
						for (int aRow = 0; aRow < 8; aRow++) {
							next: for (int aCol = 0; aCol < 8; aCol++)
								if (((board[aRow][aCol] >> 4) & 0xF) == 1
										&& canMove(aCol, aRow, col, row + 1, 2, 1)) {
									found = false;
									if (difficultyLevel == 1) {
										if ((board[aRow][aCol] & 0xF) != 1) {
											found = false;
											return found;
										}
										for (int dRow = 0; dRow < 8; dRow++) {
											for (int dCol = 0; dCol < 8; dCol++)
												if (((board[dRow][dCol] >> 4) & 0xF) == 2
														&& ((board[dRow][dCol] >> 28) & 0xF) == 0
														&& (dRow != row || dCol != col)) {
													found = canMove(dCol, dRow, col, row + 1, 2, 2);
													if (found)
														continue next;
												}
										}

										if (!found) {
											return found;
										}
										continue next;
									}
									return found;
								}
						}

						found = true;
						targetCol = col;
						targetRow = row + 1;
					}
				}
				break;
			default:
				break;
			}
		return found;
	}

	boolean trySlideMove(int dir, int row, int col, int type) {
		boolean found = false;
		int cRow = row;
		int cCol = col;
		outer: for (;;) {
			stepDiagonal(dir, cRow, cCol);
			cRow = nextRow;
			cCol = nextCol;
			// The walk stops at the first occupied square, so these slides never capture.
			if (cCol == 8 || cRow == 8 || cCol == -1 || cRow == -1 || (board[cRow][cCol] & 0xF) != 0) {
				return found;
			}
			// The square is useful only if a piece of this type standing there could reach
			// curCol/curRow.
			found = canMoveAsType(cCol, cRow, curCol, curRow, 1, 2, type);
			if (found) {
				// Every player piece that reaches the square is checked. One attacker other than a
				// king rejects the square, and the walk moves on.
				for (int aRow = 0; aRow < 8; aRow++) {
					attackers: for (int aCol = 0; aCol < 8; aCol++)
						if (((board[aRow][aCol] >> 4) & 0xF) == 1) {
							found = canMove(aCol, aRow, cCol, cRow, 2, 1);
							if (found) {
								// on level 1 a square attacked only by the king is kept if another unpinned piece guards it
								if (difficultyLevel == 1) {
									if ((board[aRow][aCol] & 0xF) != 1) {
										found = false;
										continue outer;
									}
									for (int dir3 = 0; dir3 < 8; dir3++) {
										for (int dir4 = 0; dir4 < 8; dir4++)
											if (((board[dir3][dir4] >> 4) & 0xF) == 2
													&& ((board[dir3][dir4] >> 28) & 0xF) == 0
													&& (dir3 != row || dir4 != col)) {
												found = canMove(dir4, dir3, cCol, cRow, 2, 2);
												if (found)
													continue attackers;
											}
									}

									if (!found) {
										continue outer;
									}
									continue attackers;
								}
								found = false;
								continue outer;
							}
						}
				}

				// No attacker rejected the square, so it becomes the target.
				found = true;
				targetCol = cCol;
				targetRow = cRow;
				return found;
			}
		}
	}

	boolean tryJumpMove(int dir, int row, int col, int type) {
		int count = 0;
		stepKnightMove(dir, row, col);
		int stepRow = nextRow;
		int stepCol = nextCol;
		// One jump onto an empty square that could reach curCol/curRow. Unlike the slides, any
		// player piece reaching it rejects it, a king included.
		if (stepCol < 8 && stepRow < 8 && stepRow > -1 && stepCol > -1) {
			if ((board[stepRow][stepCol] & 15) == 0) {
				boolean found = canMoveAsType(stepCol, stepRow, curCol, curRow, 1, 2, type);
				if (found) {
					for (int aRow = 0; aRow < 8; ++aRow) {
						for (int aCol = 0; aCol < 8; ++aCol) {
							if (((board[aRow][aCol] >> 4) & 15) == 1
									&& canMove(aCol, aRow, stepCol, stepRow, 2, 1)) {
								return false;
							}
						}
					}

					found = true;
					targetCol = stepCol;
					targetRow = stepRow;
					return found;
				}
				return found;
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Same walk and checks as trySlideMove, but along stepOrthogonal.
	 */
	boolean trySlideMoveOrth(int dir, int row, int col, int type) {
		boolean found = false;
		int cRow = row;
		int cCol = col;
		outer: for (;;) {
			stepOrthogonal(dir, cRow, cCol);
			cRow = nextRow;
			cCol = nextCol;
			if (cCol == 8 || cRow == 8 || cCol == -1 || cRow == -1 || (board[cRow][cCol] & 15) != 0) {
				return found;
			}
			found = canMoveAsType(cCol, cRow, curCol, curRow, 1, 2, type);
			if (found) {
				for (int aRow = 0; aRow < 8; ++aRow) {
					attackers: for (int aCol = 0; aCol < 8; ++aCol) {
						if (((board[aRow][aCol] >> 4) & 15) == 1) {
							found = canMove(aCol, aRow, cCol, cRow, 2, 1);
							if (found) {
								if (difficultyLevel == 1) {
									if ((board[aRow][aCol] & 15) != 1) {
										found = false;
										continue outer;
									}

									for (int dRow = 0; dRow < 8; ++dRow) {
										for (int dCol = 0; dCol < 8; ++dCol) {
											if (((board[dRow][dCol] >> 4) & 15) == 2
													&& ((board[dRow][dCol] >> 28) & 15) == 0
													&& (dRow != row || dCol != col)) {
												found = canMove(dCol, dRow, cCol, cRow, 2, 2);
												if (found) {
													continue attackers;
												}
											}
										}
									}

									if (!found) {
										continue outer;
									}
									continue attackers;
								}
								found = false;
								continue outer;
							}
						}
					}
				}

				found = true;
				targetCol = cCol;
				targetRow = cRow;
				return found;
			}
		}
	}

	// tags pieces that stand pinned against a king along the lines from this square
	void markPins(int side, int col, int row, int type) {
		int count = 0;
		int kingSide;
		int otherSide;
		// side is the owner of the king being looked for; pieces of the other side stop the walk.
		if (side == 1) {
			kingSide = 1;
			otherSide = 2;
		} else {
			kingSide = 2;
			otherSide = 1;
		}

		// Only types 2, 3 and 5 can pin; any other type leaves the board untouched. pinFound is
		// not cleared here, so once a type-1 piece is found in one direction the remaining
		// directions return at once.
		switch (type) {
		case 2:
			for (int dir = 0; dir < 4; dir++) {
				walkBlocked = false;
				scanPinDiagonal(dir, row, col, otherSide, kingSide, 0);
			}
			for (int dir = 0; dir < 4; dir++) {
				walkBlocked = false;
				scanPinOrthogonal(dir, row, col, otherSide, kingSide, 0);
			}
			break;
		case 3:
			for (int dir = 0; dir < 4; dir++) {
				walkBlocked = false;
				scanPinDiagonal(dir, row, col, otherSide, kingSide, 0);
			}
			break;
		case 5:
			for (int dir = 0; dir < 4; dir++) {
				walkBlocked = false;
				scanPinOrthogonal(dir, row, col, otherSide, kingSide, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This walk is recursive. It stops at the edge, at an enemy piece, or at the second own
	 * non-king piece. An own type-1 piece sets pinFound, and while the recursion unwinds every
	 * own piece passed gets pinStamp in its top nibble. The square at markRow/markCol gets
	 * the same amount each time.
	 */
	void scanPinDiagonal(int dir, int row, int col, int otherSide, int kingSide, int count) {
		if (pinFound) return;
		stepDiagonal(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol != 8 && posRow != 8 && posCol != -1 && posRow != -1) {
			if ((board[posRow][posCol] & 15) != 0) {
				if (((board[posRow][posCol] >> 4) & 15) == kingSide) {
					if ((board[posRow][posCol] & 15) == 1) {
						pinFound = true;
						walkBlocked = true;
						return;
					}
					// A second king-side piece before the king means there is no pin along this
					// line.
					if (++count == 2) {
						walkBlocked = true;
						return;
					}
				} else if (((board[posRow][posCol] >> 4) & 15) == otherSide) {
					walkBlocked = true;
					return;
				}
			}

			scanPinDiagonal(dir, posRow, posCol, otherSide, kingSide, count);
			if (pinFound && ((board[posRow][posCol] >> 4) & 15) == kingSide) {
				// Tags are added rather than OR-ed, so a square tagged twice holds the sum. From
				// pinStamp 8 on the int turns negative, and the (>> 28) & 0xF reads still return
				// the top nibble.
				board[posRow][posCol] += pinStamp << 28;
				board[markRow][markCol] += pinStamp << 28;
				pinStamp++;
			}
			if (walkBlocked) return;
			return;
		}

		walkBlocked = true;
	}

	/**
	 * Mirror of scanPinDiagonal along stepOrthogonal.
	 */
	void scanPinOrthogonal(int dir, int row, int col, int otherSide, int kingSide, int count) {
		if (pinFound) return;
		stepOrthogonal(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol != 8 && posRow != 8 && posCol != -1 && posRow != -1) {
			if ((board[posRow][posCol] & 15) != 0) {
				if (((board[posRow][posCol] >> 4) & 15) == kingSide) {
					if ((board[posRow][posCol] & 15) == 1) {
						pinFound = true;
						walkBlocked = true;
						return;
					}

					if (++count == 2) {
						walkBlocked = true;
						return;
					}
				} else if (((board[posRow][posCol] >> 4) & 15) == otherSide) {
					walkBlocked = true;
					return;
				}
			}

			scanPinOrthogonal(dir, posRow, posCol, otherSide, kingSide, count);
			if (pinFound && ((board[posRow][posCol] >> 4) & 15) == kingSide) {
				board[posRow][posCol] += pinStamp << 28;
				board[markRow][markCol] += pinStamp << 28;
				pinStamp++;
			}
			if (walkBlocked) return;
			return;
		}

		walkBlocked = true;
	}

	/**
	 * Records in hintBoard[row][col] a side-1 piece that the piece of the given type on (col, row) could
	 * take. The run helpers zero the entry before writing, so the last matching direction wins,
	 * not the highest rank. While computerInCheck is set any square whose boardMarks low nibble is 1 counts and its
	 * rank comes from board; otherwise only pieces of type target count.
	 */
	void markTargets(int col, int row, int type, int target) {

		switch (type) {
		case 1:
			for (int dir = 0; dir < 8; dir++) {
				markStepTarget(dir, row, col, row, col, target);
			}
			break;
		case 2:
			for (int dir = 0; dir < 4; ++dir) {
				markDiagonalTarget(dir, row, col, row, col, target);
			}

			for (int dir = 0; dir < 4; ++dir) {
				markOrthogonalTarget(dir, row, col, row, col, target);
			}
			break;
		case 3:
			for (int dir = 0; dir < 4; dir++) {
				markDiagonalTarget(dir, row, col, row, col, target);
			}
			break;
		case 4:
			for (int dir = 0; dir < 8; ++dir) {
				markKnightTarget(dir, row, col, row, col, target);
			}
			break;
		case 5:
			for (int dir = 0; dir < 4; dir++) {
				markOrthogonalTarget(dir, row, col, row, col, target);
			}
			break;
		case 6:
			// Owner 2's type 6 pieces capture toward row + 1, one square diagonally on each side.
			if (row != 7) {
				if (col != 0) {
					if (computerInCheck) {
						if ((boardMarks[row + 1][col - 1] & 15) == 1) {
							hintBoard[row][col] = 0;
							hintBoard[row][col] += pieceValues[board[row + 1][col - 1] & 15];
							hintBoard[row][col] += (col - 1) << 4;
							hintBoard[row][col] += (row + 1) << 8;
							hintBoard[row][col] += pieceValues[board[row][col] & 15] << 12;
						}
					} else if (((board[row + 1][col - 1] >> 4) & 15) == 1 && (board[row + 1][col - 1] & 15) == target) {
						hintBoard[row][col] += pieceValues[target];
						hintBoard[row][col] += (col - 1) << 4;
						hintBoard[row][col] += (row + 1) << 8;
						hintBoard[row][col] += pieceValues[board[row][col] & 15] << 12;
					}
				}

				if (col != 7) {
					if (computerInCheck) {
						if ((boardMarks[row + 1][col + 1] & 15) == 1) {
							hintBoard[row][col] = 0;
							hintBoard[row][col] += pieceValues[board[row + 1][col + 1] & 15];
							hintBoard[row][col] += (col + 1) << 4;
							hintBoard[row][col] += (row + 1) << 8;
							hintBoard[row][col] += pieceValues[board[row][col] & 15] << 12;
						}
					} else if (((board[row + 1][col + 1] >> 4) & 15) == 1 && (board[row + 1][col + 1] & 15) == target) {
						hintBoard[row][col] = 0;
						hintBoard[row][col] += pieceValues[target];
						hintBoard[row][col] += (col + 1) << 4;
						hintBoard[row][col] += (row + 1) << 8;
						hintBoard[row][col] += pieceValues[board[row][col] & 15] << 12;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	void markStepTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
		int count = 0;
		stepDirection8(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol != 8 && posRow != 8 && posCol != -1 && posRow != -1) {
			if (((board[posRow][posCol] >> 4) & 15) == 1) {
				for (int aRow = 0; aRow < 8; ++aRow) {
					for (int aCol = 0; aCol < 8; ++aCol) {
						if (((board[aRow][aCol] >> 4) & 15) == 1
								&& canMove(aCol, aRow, posCol, posRow, 2, 1)) {
							return;
						}
					}
				}

				if (computerInCheck) {
					if ((boardMarks[posRow][posCol] & 15) == 1) {
						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[board[posRow][posCol] & 15];
						hintBoard[ownRow][ownCol] += posCol << 4;
						hintBoard[ownRow][ownCol] += posRow << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					}
				} else if ((board[posRow][posCol] & 15) == target) {
					hintBoard[ownRow][ownCol] = 0;
					hintBoard[ownRow][ownCol] += pieceValues[target];
					hintBoard[ownRow][ownCol] += posCol << 4;
					hintBoard[ownRow][ownCol] += posRow << 8;
					hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
				}
				return;
			}
			if (((board[posRow][posCol] >> 4) & 15) == 2) {
				return;
			}
			return;
		}
	}

	/**
	 * Slides along dir until the edge or the first piece. A side-2 piece blocks, and the first
	 * side-1 piece ends the run whether or not it is recorded. For target 6 the square must also be
	 * unreached by side-1 pieces.
	 */
	void markDiagonalTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
		int count = 0;
		while (true) {
			stepDiagonal(dir, row, col);
			row = nextRow;
			col = nextCol;
			if (col == 8 || row == 8 || col == -1 || row == -1) {
				return;
			}

			if (((board[row][col] >> 4) & 15) == 1) {
				if (computerInCheck) {
					if ((boardMarks[row][col] & 15) == 1) {
						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[board[row][col] & 15];
						hintBoard[ownRow][ownCol] += col << 4;
						hintBoard[ownRow][ownCol] += row << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					}
				} else if ((board[row][col] & 15) == target) {
					if (target == 6) {
						for (int aRow = 0; aRow < 8; ++aRow) {
							for (int aCol = 0; aCol < 8; ++aCol) {
								if (((board[aRow][aCol] >> 4) & 15) == 1
										&& canMove(aCol, aRow, col, row, 2, 1)) {
									return;
								}
							}
						}
					}

					hintBoard[ownRow][ownCol] = 0;
					hintBoard[ownRow][ownCol] += pieceValues[target];
					hintBoard[ownRow][ownCol] += col << 4;
					hintBoard[ownRow][ownCol] += row << 8;
					hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
				}

				return;
			}

			if (((board[row][col] >> 4) & 15) == 2) {
				return;
			}
		}
	}

	/**
	 * Takes one step in each of eight directions with no sliding. For target 6 or 3 the square must
	 * also be unreached by side-1 pieces.
	 */
	void markKnightTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
		int count = 0;
		stepKnightMove(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol < 8 && posRow < 8 && posRow > -1 && posCol > -1) {
			if (((board[posRow][posCol] >> 4) & 15) == 1) {
				if (computerInCheck) {
					if ((boardMarks[posRow][posCol] & 15) == 1) {
						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[board[posRow][posCol] & 15];
						hintBoard[ownRow][ownCol] += posCol << 4;
						hintBoard[ownRow][ownCol] += posRow << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					}
				} else if ((board[posRow][posCol] & 15) == target) {
					if (target != 6 && target != 3) {
						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[target];
						hintBoard[ownRow][ownCol] += posCol << 4;
						hintBoard[ownRow][ownCol] += posRow << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					} else {
						for (int aRow = 0; aRow < 8; ++aRow) {
							for (int aCol = 0; aCol < 8; ++aCol) {
								if (((board[aRow][aCol] >> 4) & 15) == 1
										&& canMove(aCol, aRow, posCol, posRow, 2, 1)) {
									return;
								}
							}
						}

						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[target];
						hintBoard[ownRow][ownCol] += posCol << 4;
						hintBoard[ownRow][ownCol] += posRow << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					}
				}

				return;
			}
			return;
		}
	}

	/**
	 * Like markDiagonalTarget but along stepOrthogonal. The unreached check applies for target 6, 3
	 * and 4.
	 */
	void markOrthogonalTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
		int count = 0;
		while (true) {
			stepOrthogonal(dir, row, col);
			row = nextRow;
			col = nextCol;
			if (col == 8 || row == 8 || col == -1 || row == -1) {
				return;
			}

			if (((board[row][col] >> 4) & 15) == 1) {
				if (computerInCheck) {
					if ((boardMarks[row][col] & 15) == 1) {
						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[board[row][col] & 15];
						hintBoard[ownRow][ownCol] += col << 4;
						hintBoard[ownRow][ownCol] += row << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					}
				} else if ((board[row][col] & 15) == target) {
					if (target != 6 && target != 3 && target != 4) {
						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[target];
						hintBoard[ownRow][ownCol] += col << 4;
						hintBoard[ownRow][ownCol] += row << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					} else {
						for (int aRow = 0; aRow < 8; ++aRow) {
							for (int aCol = 0; aCol < 8; ++aCol) {
								if (((board[aRow][aCol] >> 4) & 15) == 1
										&& canMove(aCol, aRow, col, row, 2, 1)) {
									return;
								}
							}
						}

						hintBoard[ownRow][ownCol] = 0;
						hintBoard[ownRow][ownCol] += pieceValues[target];
						hintBoard[ownRow][ownCol] += col << 4;
						hintBoard[ownRow][ownCol] += row << 8;
						hintBoard[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
					}
				}

				return;
			}

			if (((board[row][col] >> 4) & 15) == 2) {
				return;
			}
		}
	}

    /**
     * Returns true at once when the square's side bits equal `side`. Otherwise it returns true
     * when any piece of the other side can reach the square in capture mode. Side 1 checks for
     * side 1 or side-2 attackers, and any other side value behaves like 2.
     */
    boolean isOwnOrAttacked(int col, int row, int side) {
        int pieceSide = 0;
        boolean attacked = false;
        int ownSide;
        int enemySide;
        if (side == 1) {
            ownSide = 1;
            enemySide = 2;
        } else {
            ownSide = 2;
            enemySide = 1;
        }
        int occupantSide = board[row][col] >> 4 & 15;
        if (occupantSide == ownSide) {
            return true;
        } else {
            for(int i = 0; i < 8; ++i) {
                for(int j = 0; j < 8; ++j) {
                    pieceSide = board[i][j] >> 4 & 15;
                    if (pieceSide == enemySide) {
                        attacked = canMove(j, i, col, row, 2, enemySide);
                        if (attacked) {
                            return attacked;
                        }
                    }
                }
            }

            return attacked;
        }
    }

    /**
     * Reports whether the piece at the source square can reach the destination. Intent and
     * side matter only for id 6: intent 1 is the straight advance and intent 2 is the diagonal
     * capture. Any other intent or side gives false for id 6.
     */
    boolean canMove(int srcCol, int srcRow, int dstCol, int dstRow, int intent, int side) {
        boolean reached = false;
        switch(board[srcRow][srcCol] & 15) {
            case 1:
                for(int i = 0; i < 8; ++i) {
                    reached = checkStepSquare(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 2:
                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPath(i, srcRow, srcCol, dstRow, dstCol, reached);
                }

                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPathOrth(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 3:
                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPath(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 4:
                for(int i = 0; i < 8; ++i) {
                    reached = checkJumpSquare(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 5:
                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPathOrth(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 6:
                switch(side) {
                    case 1:
                        switch(intent) {
                            case 1:
                                if (srcRow == 6) {
                                    if ((board[srcRow - 1][srcCol] & 15) == 0) {
                                        if (srcRow - 1 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        } else if ((board[srcRow - 2][srcCol] & 15) == 0 && srcRow - 2 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        }
                                    }
                                } else if ((board[srcRow - 1][srcCol] & 15) == 0 && srcRow - 1 == dstRow && srcCol == dstCol) {
                                    reached = true;
                                }
                                break;
                            case 2:
                                if (srcRow - 1 == dstRow && srcCol - 1 == dstCol || srcRow - 1 == dstRow && srcCol + 1 == dstCol) {
                                    reached = true;
                                }
                        }
                        break;
                    case 2:
                        switch(intent) {
                            case 1:
                                if (srcRow == 1) {
                                    if ((board[srcRow + 1][srcCol] & 15) == 0) {
                                        if (srcRow + 1 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        } else if ((board[srcRow + 2][srcCol] & 15) == 0 && srcRow + 2 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        }
                                    }
                                } else if ((board[srcRow + 1][srcCol] & 15) == 0 && srcRow + 1 == dstRow && srcCol == dstCol) {
                                    reached = true;
                                }
                                break;
                            case 2:
                                if (srcRow + 1 == dstRow && srcCol - 1 == dstCol || srcRow + 1 == dstRow && srcCol + 1 == dstCol) {
                                    reached = true;
                                }
                        }
                }
        }

        return reached;
    }

    boolean canMoveAsType(int srcCol, int srcRow, int dstCol, int dstRow, int intent, int side, int pieceType) {
        boolean reached = false;
        switch(pieceType) {
            case 1:
                for(int i = 0; i < 8; ++i) {
                    reached = checkStepSquare(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 2:
                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPath(i, srcRow, srcCol, dstRow, dstCol, reached);
                }

                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPathOrth(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 3:
                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPath(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 4:
                for(int i = 0; i < 8; ++i) {
                    reached = checkJumpSquare(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 5:
                for(int i = 0; i < 4; ++i) {
                    reached = checkRayPathOrth(i, srcRow, srcCol, dstRow, dstCol, reached);
                }
                break;
            case 6:
                switch(side) {
                    case 1:
                        switch(intent) {
                            case 1:
                                if (srcRow == 6) {
                                    if ((board[srcRow - 1][srcCol] & 15) == 0) {
                                        if (srcRow - 1 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        } else if ((board[srcRow - 2][srcCol] & 15) == 0 && srcRow - 2 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        }
                                    }
                                } else if ((board[srcRow - 1][srcCol] & 15) == 0 && srcRow - 1 == dstRow && srcCol == dstCol) {
                                    reached = true;
                                }
                                break;
                            case 2:
                                if (srcRow - 1 == dstRow && srcCol - 1 == dstCol || srcRow - 1 == dstRow && srcCol + 1 == dstCol) {
                                    reached = true;
                                }
                        }
                        break;
                    case 2:
                        switch(intent) {
                            case 1:
                                if (srcRow == 1) {
                                    if ((board[srcRow + 1][srcCol] & 15) == 0) {
                                        if (srcRow + 1 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        } else if ((board[srcRow + 2][srcCol] & 15) == 0 && srcRow + 2 == dstRow && srcCol == dstCol) {
                                            reached = true;
                                        }
                                    }
                                } else if ((board[srcRow + 1][srcCol] & 15) == 0 && srcRow + 1 == dstRow && srcCol == dstCol) {
                                    reached = true;
                                }
                                break;
                            case 2:
                                if (srcRow + 1 == dstRow && srcCol - 1 == dstCol || srcRow + 1 == dstRow && srcCol + 1 == dstCol) {
                                    reached = true;
                                }
                        }
                }
        }

        return reached;
    }

    /**
     * Once reached is true every later direction returns it unchanged, so a caller can loop over all
     * directions and keep the first hit.
     */
    boolean checkStepSquare(int direction, int srcRow, int srcCol, int dstRow, int dstCol, boolean reached) {
        if (reached) {
            return reached;
        } else {
            stepDirection8(direction, srcRow, srcCol);
            int stepRow = this.nextRow;
            int stepCol = this.nextCol;
            if (stepCol != 8 && stepRow != 8 && stepCol != -1 && stepRow != -1) {
                if (stepRow == dstRow && stepCol == dstCol) {
                    reached = true;
                    return reached;
                }
                return reached;
            }
            return reached;
        }
    }

    boolean checkRayPath(int direction, int srcRow, int srcCol, int dstRow, int dstCol, boolean reached) {
        do {
            if (reached) {
                return reached;
            }
            stepDiagonal(direction, srcRow, srcCol);
            srcRow = this.nextRow;
            srcCol = this.nextCol;
            if (srcCol == 8 || srcRow == 8 || srcCol == -1 || srcRow == -1) {
                return reached;
            }
            if (srcRow == dstRow && srcCol == dstCol) {
                reached = true;
                return reached;
            }
            // The square of the piece being moved counts as empty.
        } while (this.curCol == srcCol && this.curRow == srcRow || (board[srcRow][srcCol] & 15) == 0);

        return reached;
    }

    boolean checkJumpSquare(int direction, int srcRow, int srcCol, int dstRow, int dstCol, boolean reached) {
        if (reached) {
            return reached;
        } else {
            stepKnightMove(direction, srcRow, srcCol);
            int stepRow = this.nextRow;
            int stepCol = this.nextCol;
            if (stepCol < 8 && stepRow < 8 && stepRow > -1 && stepCol > -1) {
                if (stepRow == dstRow && stepCol == dstCol) {
                    reached = true;
                    return reached;
                }
                if ((board[stepRow][stepCol] & 15) != 0) {
                    return reached;
                }
                return reached;
            }
            return reached;
        }
    }

    boolean checkRayPathOrth(int direction, int srcRow, int srcCol, int dstRow, int dstCol, boolean reached) {
        do {
            if (reached) {
                return reached;
            }
            stepOrthogonal(direction, srcRow, srcCol);
            srcRow = this.nextRow;
            srcCol = this.nextCol;
            if (srcCol == 8 || srcRow == 8 || srcCol == -1 || srcRow == -1) {
                return reached;
            }
            if (srcRow == dstRow && srcCol == dstCol) {
                reached = true;
                return reached;
            }
            // The square of the piece being moved counts as empty.
        } while (this.curCol == srcCol && this.curRow == srcRow || (board[srcRow][srcCol] & 15) == 0);

        return reached;
    }

    /**
     * Picks one destination square for the piece at (col, row) and leaves it in targetCol and targetRow.
     * With mode 0 it takes a square that no side-1 piece can reach. With mode 1 it takes a square
     * where one side-1 piece worth more than the mover could capture and a side-2 piece could
     * recapture. The step, diagonal and knight probes do nothing while moveFound is already set, so
     * the first probe that chooses a square wins.
     */
    void chooseDestination(int col, int row, int mode) {
        int pieceId = board[row][col] & 15;
        boolean hit = false;
        int dir0 = 0;
        int dir1 = 1;
        int dir2 = 2;
        int dir3 = 3;
        int dir4 = 4;
        int dir5 = 5;
        int dir6 = 6;
        int dir7 = 7;
        int orth1 = 1;
        int orth2 = 2;
        int threats = 0;
        this.curCol = col;
        this.curRow = row;
        if (col >= 4) {
            dir0 = 1;
            dir1 = 0;
            dir2 = 3;
            dir3 = 2;
            dir4 = 5;
            dir5 = 4;
            dir6 = 7;
            dir7 = 6;
            orth1 = 2;
            orth2 = 1;
        }

        switch(pieceId) {
            case 1:
                if (mode == 0) {
                    this.scanKingStep(dir0, row, col);
                    this.scanKingStep(dir1, row, col);
                    this.scanKingStep(2, row, col);
                    this.scanKingStep(3, row, col);
                    this.scanKingStep(dir4, row, col);
                    this.scanKingStep(dir5, row, col);
                    this.scanKingStep(dir6, row, col);
                    this.scanKingStep(dir7, row, col);
                }
                break;
            case 2:
                if (mode == 0) {
                    this.scanRayOrth(0, row, col, mode);
                    this.scanRayDiag(dir0, row, col, mode);
                    this.scanRayDiag(dir1, row, col, mode);
                    this.scanRayOrth(orth1, row, col, mode);
                    this.scanRayOrth(orth2, row, col, mode);
                    this.scanRayDiag(dir2, row, col, mode);
                    this.scanRayDiag(dir3, row, col, mode);
                    this.scanRayOrth(3, row, col, mode);
                }
                break;
            case 3:
                this.scanRayDiag(dir0, row, col, mode);
                this.scanRayDiag(dir1, row, col, mode);
                this.scanRayDiag(dir2, row, col, mode);
                this.scanRayDiag(dir3, row, col, mode);
                break;
            case 4:
                this.scanKnight(dir0, row, col, mode);
                this.scanKnight(dir1, row, col, mode);
                this.scanKnight(dir2, row, col, mode);
                this.scanKnight(dir3, row, col, mode);
                this.scanKnight(dir4, row, col, mode);
                this.scanKnight(dir5, row, col, mode);
                this.scanKnight(dir6, row, col, mode);
                this.scanKnight(dir7, row, col, mode);
                break;
            case 5:
                this.scanRayOrth(0, row, col, mode);
                this.scanRayOrth(orth1, row, col, mode);
                this.scanRayOrth(orth2, row, col, mode);
                this.scanRayOrth(3, row, col, mode);
                break;
            case 6:
                if (mode == 0) {
                    // In mode 0 the pawn advances toward row 7, and the guard keeps row + 1 inside the board.
                    if (row != 7) {
                        if ((board[row + 1][col] & 15) == 0) {
                            search:
                            for(int row2 = 0; row2 < 8; ++row2) {
                                for(int col2 = 0; col2 < 8; ++col2) {
                                    if ((board[row2][col2] >> 4 & 15) == 1) {
                                        hit = this.canMove(col2, row2, col, row + 1, 2, 1);
                                        if (hit) {
                                            break search;
                                        }
                                    }
                                }
                            }

                            if (!hit) {
                                this.moveFound = true;
                                this.targetCol = col;
                                this.targetRow = row + 1;
                                // When difficultyLevel is 1, it tests whether an id-6 side-2 piece on
                                // the new square would reach a side-1 piece. Finding one leaves hit
                                // true, which keeps the one-square step and skips the two-square
                                // step below.
                                if (this.difficultyLevel == 1) {
                                    search:
                                    for(int i = 0; i < 8; ++i) {
                                        for(int j = 0; j < 8; ++j) {
                                            if ((board[i][j] >> 4 & 15) == 1) {
                                                hit = this.canMoveAsType(col, row + 1, j, i, 2, 2, 6);
                                                if (hit) {
                                                    break search;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The two-square step from row 1 is taken only while hit is still false
                        // and the square ahead is empty, and it overrides the square chosen above.
                        if (row == 1 && !hit && (board[row + 1][col] & 15) == 0 && (board[row + 2][col] & 15) == 0) {
                            search:
                            for(int row2 = 0; row2 < 8; ++row2) {
                                for(int col2 = 0; col2 < 8; ++col2) {
                                    if ((board[row2][col2] >> 4 & 15) == 1) {
                                        hit = this.canMove(col2, row2, col, row + 2, 2, 1);
                                        if (hit) {
                                            break search;
                                        }
                                    }
                                }
                            }

                            if (!hit) {
                                this.targetCol = col;
                                this.targetRow = row + 2;
                            }
                        }
                    }
                    break;
                }

                // Mode 1 chooses an empty square ahead only as an exchange the mover's side
                // can answer.
                if (mode == 1 && row != 7 && (board[row + 1][col] & 15) == 0) {
                    for(int r = 0; r < 8; ++r) {
                        for(int c = 0; c < 8; ++c) {
                            if ((board[r][c] >> 4 & 15) == 1 && this.canMove(c, r, col, row + 1, 2, 1)) {
                                if (this.pieceValues[board[r][c] & 15] > this.pieceValues[6]) {
                                    ++threats;
                                } else {
                                    threats += 2;
                                }
                            }
                        }
                    }

                    boolean defended = false;
                    if (threats == 1) {
                        search:
                        for(int r = 0; r < 8; ++r) {
                            for(int c = 0; c < 8; ++c) {
                                if ((board[r][c] >> 4 & 15) == 2 && (board[r][c] >> 28 & 15) == 0) {
                                    defended = this.canMove(c, r, col, row + 1, 2, 2);
                                    if (defended) {
                                        this.moveFound = true;
                                        this.targetCol = col;
                                        this.targetRow = row + 1;
                                        break search;
                                    }
                                }
                            }
                        }
                    } else {
                        defended = false;
                    }

                    if (row == 1 && defended && (board[row + 2][col] & 15) == 0) {
                        int threats2 = 0;

                        for(int r = 0; r < 8; ++r) {
                            for(int c = 0; c < 8; ++c) {
                                if ((board[r][c] >> 4 & 15) == 1 && this.canMove(c, r, col, row + 2, 2, 1)) {
                                    if (this.pieceValues[board[r][c] & 15] > this.pieceValues[6])
                                        ++threats2;
                                    else
                                        threats2 += 2;
                                }
                            }
                        }

                        if (threats2 == 1) {
                            for(int r = 0; r < 8; ++r) {
                                for(int c = 0; c < 8; ++c) {
                                    if ((board[r][c] >> 4 & 15) == 2 && (board[r][c] >> 28 & 15) == 0
                                            && this.canMove(c, r, col, row + 2, 2, 2)) {
                                        this.targetCol = col;
                                        this.targetRow = row + 2;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    void scanKingStep(int direction, int srcRow, int srcCol) {
        boolean attacked = false;
        if (this.moveFound) {
            return;
        }
        this.stepDirection8(direction, srcRow, srcCol);
        int stepRow = this.nextRow;
        int stepCol = this.nextCol;
        if (stepCol != 8 && stepRow != 8 && stepCol != -1 && stepRow != -1) {
            if ((board[stepRow][stepCol] & 15) == 0) {
                search:
                for(int i = 0; i < 8; ++i) {
                    for(int j = 0; j < 8; ++j) {
                        int pieceSide = board[i][j] >> 4 & 15;
                        if (pieceSide == 1) {
                            attacked = this.canMove(j, i, stepCol, stepRow, 2, 1);
                            if (attacked) {
                                break search;
                            }
                        }
                    }
                }

                if (!attacked) {
                    this.moveFound = true;
                    this.targetCol = stepCol;
                    this.targetRow = stepRow;
                    if ((board[this.targetRow][this.targetCol] >> 4 & 15) == 1) {
                        this.moveCaptures = true;
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Slides diagonally. Mode 0 chooses squares that no side-1 piece can reach. Mode 1 chooses
     * one contested square with a recapture available. The first occupied square ends the slide.
     */
    void scanRayDiag(int direction, int srcRow, int srcCol, int mode) {
        int startRow = srcRow;
        int startCol = srcCol;
        if (this.moveFound) {
            return;
        }
        while (true) {
            boolean attacked = false;
            int attackCount = 0;
            this.stepDiagonal(direction, srcRow, srcCol);
            srcRow = this.nextRow;
            srcCol = this.nextCol;
            if (srcCol == 8 || srcRow == 8 || srcCol == -1 || srcRow == -1) {
                return;
            }

            if (mode == 0) {
                if ((board[srcRow][srcCol] & 15) == 0) {
                    search:
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            int pieceSide = board[i][j] >> 4 & 15;
                            if (pieceSide == 1) {
                                attacked = this.canMove(j, i, srcCol, srcRow, 2, 1);
                                if (attacked) {
                                    break search;
                                }
                            }
                        }
                    }

                    if (!attacked) {
                        this.moveFound = true;
                        this.targetCol = srcCol;
                        this.targetRow = srcRow;
                        if ((board[this.targetRow][this.targetCol] >> 4 & 15) == 1) {
                            this.moveCaptures = true;
                            return;
                        }

                        if (this.difficultyLevel == 1) {
                            // When difficultyLevel is 1, a safe square also asks whether an id-3 piece
                            // standing there would reach a side-1 piece. If so the slide stops
                            // here. The side-1 piece is skipped for direction 0 when both its row
                            // and column are greater than the square's. Direction 1 skips it when
                            // its row is greater and its column smaller, and direction 3 when both
                            // are smaller. Direction 2 skips none.
                            for(int i = 0; i < 8; ++i) {
                                for(int j = 0; j < 8; ++j) {
                                    if ((board[i][j] >> 4 & 15) == 1 && (direction == 0 ? srcCol >= j || srcRow >= i
                                            : direction == 1 ? srcCol <= j || srcRow >= i
                                            : direction == 3 ? srcCol <= j || srcRow <= i : direction != 4 || srcCol >= j || srcRow <= i)
                                            && this.canMoveAsType(srcCol, srcRow, j, i, 2, 2, 3)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // The slide goes on after a square is chosen, so a later safe empty square
                    // overwrites targetCol and targetRow. The result is the last safe square before a
                    // blocker or the edge, unless the check above returned first.
                    continue;
                }
                return;
            }

            if (mode == 1) {
                if ((board[srcRow][srcCol] & 15) == 0) {
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            if ((board[i][j] >> 4 & 15) == 1 && this.canMove(j, i, srcCol, srcRow, 2, 1)) {
                                if (this.pieceValues[board[i][j] & 15] > this.pieceValues[3]) {
                                    ++attackCount;
                                } else {
                                    attackCount += 2;
                                }
                            }
                        }
                    }

                    if (attackCount == 1) {
                        for(int i = 0; i < 8; ++i) {
                            for(int j = 0; j < 8; ++j) {
                                if ((board[i][j] >> 4 & 15) == 2 && (board[i][j] >> 28 & 15) == 0
                                        && (startCol != j || startRow != i) && this.canMove(j, i, srcCol, srcRow, 2, 2)) {
                                    this.moveFound = true;
                                    this.targetCol = srcCol;
                                    this.targetRow = srcRow;
                                    if ((board[this.targetRow][this.targetCol] >> 4 & 15) == 1) {
                                        this.moveCaptures = true;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    continue;
                }
                return;
            }
        }
    }

    void scanKnight(int direction, int srcRow, int srcCol, int mode) {
        boolean attacked = false;
        int attackCount = 0;
        if (this.moveFound) {
            return;
        }
        this.stepKnightMove(direction, srcRow, srcCol);
        int stepRow = this.nextRow;
        int stepCol = this.nextCol;
        if (stepCol < 8 && stepRow < 8 && stepRow > -1 && stepCol > -1) {
            if (mode == 0) {
                if ((board[stepRow][stepCol] & 15) == 0) {
                    search:
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            int pieceSide = board[i][j] >> 4 & 15;
                            if (pieceSide == 1) {
                                attacked = this.canMove(j, i, stepCol, stepRow, 2, 1);
                                if (attacked) {
                                    break search;
                                }
                            }
                        }
                    }

                    if (!attacked) {
                        this.moveFound = true;
                        this.targetCol = stepCol;
                        this.targetRow = stepRow;
                        if ((board[this.targetRow][this.targetCol] >> 4 & 15) == 1) {
                            this.moveCaptures = true;
                            return;
                        }
                    }
                    return;
                }
                return;
            }

            if (mode == 1) {
                if ((board[stepRow][stepCol] & 15) == 0) {
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            if ((board[i][j] >> 4 & 15) == 1 && this.canMove(j, i, stepCol, stepRow, 2, 1)) {
                                if (this.pieceValues[board[i][j] & 15] > this.pieceValues[4]) {
                                    ++attackCount;
                                } else {
                                    attackCount += 2;
                                }
                            }
                        }
                    }

                    if (attackCount == 1) {
                        for(int r = 0; r < 8; ++r) {
                            for(int c = 0; c < 8; ++c) {
                                if ((board[r][c] >> 4 & 15) == 2 && (board[r][c] >> 28 & 15) == 0
                                        && (srcCol != c || srcRow != r) && this.canMove(c, r, stepCol, stepRow, 2, 2)) {
                                    this.moveFound = true;
                                    this.targetCol = stepCol;
                                    this.targetRow = stepRow;
                                    if ((board[this.targetRow][this.targetCol] >> 4 & 15) == 1) {
                                        this.moveCaptures = true;
                                    }
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
    }



    void scanRayOrth(int direction, int row, int col, int mode) {
        boolean attacked = false;
        int attackCount = 0;

        int startRow = row;
        int startCol = col;

        // Once a target is chosen the search is skipped. Inside the loop moveFound is not checked
        // again.
        if (moveFound)
            return;

        while (true) {
            attackCount = 0;
            attacked = false;

            stepOrthogonal(direction, row, col);
            row = nextRow;
            col = nextCol;

            if (col != 8 && row != 8 && col != -1 && row != -1)  {

                if (mode == 0) {
                    if ((board[row][col] & 0xF) == 0) {
                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                switch (board[y][x] >> 4 & 0xF) {
                                    case 1:
                                        attacked = canMove(x, y, col, row, 2, 1);
                                        break;
                                }

                                if (attacked)
                                    break;
                            }

                            if (attacked)
                                break;

                        }

                        // With difficultyLevel other than 1, the loop keeps going past a chosen
                        // square. Each later empty square that no owner-1 piece reaches overwrites
                        // the target, until a blocker or the edge ends the walk.
                        if (!attacked) {
                            moveFound = true;
                            targetCol = col;
                            targetRow = row;


                            switch (board[targetRow][targetCol] >> 4 & 0xF) {
                                case 1:
                                    moveCaptures = true;
                                    return;
                            }

                            if (difficultyLevel != 1)
                                continue;

                            for (int y = 0; y < 8; y++) {
                                for (int x = 0; x < 8; x++) {
                                    switch (board[y][x] >> 4 & 0xF) {
                                        case 1:
                                            if (
                                                    ((direction == 0) ?
                                                            (col != x || row >= y)
                                                            : direction == 1 ?
                                                            (col <= x || row != y)
                                                            : direction == 3 ?
                                                            (col >= x || row != y)
                                                            : (direction != 4 || col != x || row <= y)
                                                    )

                                                            && canMoveAsType(col, row, x, y, 2, 2, 5))
                                                return;
                                            break;
                                    }
                                }
                            }
                        }
                        continue;
                    } else {
                        return;
                    }
                }

                if (mode == 1) {
                    if ((board[row][col] & 0xF) == 0) {

                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                switch (board[y][x] >> 4 & 0xF) {
                                    case 1:
                                        if (canMove(x, y, col, row, 2, 1)) {
                                            // Pieces ranked above type 5 (types 1 and 2) add 1 and
                                            // all others add 2. One type-1 attacker gives attackCount=1,
                                            // while a type-3 attacker or two type-1 attackers give
                                            // 2.
                                            if (pieceValues[board[y][x] & 0xF] > pieceValues[5])
                                                attackCount += 1;
                                            else
                                                attackCount += 2;

                                        }
                                        break;
                                }
                            }
                        }

                        // Only exactly one high-ranked attacker qualifies. When no piece reaches
                        // the square (attackCount=0), the walk moves on to the next square.
                        if (attackCount == 1)
                            for (int y = 0; y < 8; y++) {
                                for (int x = 0; x < 8; x++) {
                                    switch (board[y][x] >> 4 & 0xF) {
                                        case 2:
                                            if ((board[y][x] >> 28 & 0xF) != 0)
                                                continue;

                                            if (startCol != x || startRow != y)
                                                if (canMove(x, y, col, row, 2, 2)) {

                                                    moveFound = true;
                                                    targetCol = col;
                                                    targetRow = row;


                                                    switch (board[targetRow][targetCol] >> 4 & 0xF) {
                                                        case 1:
                                                            moveCaptures = true;
                                                            break;
                                                    }
                                                    return;
                                                }
                                            break;
                                    }
                                }
                            }


                        continue;
                    } else {
                        return;
                    }
                }
            } else
                return;
        }
    }

    /**
     * Only move types 2, 3 and 5 can return true. For type 2, bits 8-11 of boardMarks choose
     * between the two scans, and bits 4-7 give the direction. limitType is used as a piece type
     * index into pieceValues, so it must be 0 to 6.
     */
    boolean findBlocker(int side, int attackerCol, int attackerRow, int attackerType, int limitType) {
        boolean result = false;
        this.curCol = attackerCol;
        this.curRow = attackerRow;
        int blockerSide;

        if (side == 1) {
            blockerSide = 1;
        } else {
            blockerSide = 2;
        }

        switch (attackerType) {
            case 2:
                if ((boardMarks[attackerRow][attackerCol] >> 8 & 0xF) == 1) {
                    result = findBlockerDiag(boardMarks[attackerRow][attackerCol] >> 4 & 0xF, attackerRow, attackerCol, blockerSide, limitType);
                    break;
                } else {
                    result = findBlockerOrth(boardMarks[attackerRow][attackerCol] >> 4 & 0xF, attackerRow, attackerCol, blockerSide, limitType);
                    break;
                }
            case 3:
                result = findBlockerDiag(boardMarks[attackerRow][attackerCol] >> 4 & 0xF, attackerRow, attackerCol, blockerSide, limitType);
                break;
            case 5:
                result = findBlockerOrth(boardMarks[attackerRow][attackerCol] >> 4 & 0xF, attackerRow, attackerCol, blockerSide, limitType);
                break;
        }
        return result;
    }

    /**
     * Walks from the square until the edge or the first occupied cell, both of which return false.
     * Only strictly lower-ranked, unflagged blockers count. With limitType 5 (ranking 4),
     * types 3, 4 and 6 qualify, and with 0 none do.
     */
    boolean findBlockerDiag(int direction, int row, int col, int blockerSide, int limitType) {
        while (true) {
            stepDiagonal(direction, row, col);
            row = nextRow;
            col = nextCol;

            if(col == 8 || row == 8 || col == -1 || row == -1)
                return false;
            if((board[row][col] & 0xF) != 0)
                return false;


            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {



                    if ((board[y][x] >> 4 & 0xF) == blockerSide && pieceValues[board[y][x] & 0xF] < pieceValues[limitType] && (board[y][x] >> 28 & 0xF) == 0) {

                        if(blockerSide == 2) {
                            computerCol = x;
                            computerRow = y;
                        }
                        if (canMove(x, y, col, row, 1, blockerSide)) {
                            // Only owner 2 records a target and sets moveFound. Nothing here checks
                            // moveFound first, so an earlier target is overwritten.
                            if(blockerSide == 2) {
                                moveFound = true;
                                targetCol = col;
                                targetRow = row;
                            }
                            return true;
                        }
                    }
                }
            }
        }
    }


    /**
     * This is the same scan as findBlockerDiag, except that each square is advanced with stepOrthogonal
     * instead of stepDiagonal.
     */
    boolean findBlockerOrth(int direction, int row, int col, int blockerSide, int limitType) {
        while (true) {
            stepOrthogonal(direction, row, col);
            row = nextRow;
            col = nextCol;

            if (col != 8 && row != 8 && col != -1 && row != -1) {
                if ((board[row][col] & 0xF) == 0) {


                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {

                            if ((board[y][x] >> 4 & 0xF) == blockerSide && pieceValues[board[y][x] & 0xF] < pieceValues[limitType] && (board[y][x] >> 28 & 0xF) == 0) {

                                if(blockerSide == 2) {
                                    computerCol = x;
                                    computerRow = y;
                                }

                                if (canMove(x, y, col, row, 1, blockerSide)) {
                                    if(blockerSide == 2) {
                                        moveFound = true;
                                        targetCol = col;
                                        targetRow = row;
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    return false;
                }
            } else
                return false;
        }
    }
}
