import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends BaseCanvas {
    static final String[] introTexts = {"\u8bf7\u6309\u4e0b\u589e\u5f3a\u6309\u94ae",
            "\u5c06\u753b\u9762\u653e\u5927\u4e4b\u540e", "\u5373\u53ef\u8fdb\u884c\u6e38\u620f"};
    // set after a garbage collection so that the next board repaint is skipped
    private static boolean gcPending;
    /**
     * The same value selects the input handler in animate() and the painter in drawScreen, so both
     * switches must agree on each number.
     */
    private int state;
    /**
     * Bit flags read by the painters. 0x1000000 asks animate() for a full repaint, and 0x2000000
     * and 0x4000000 ask drawIntro to clear and to draw text. 117440512 is 0x07000000, all three at
     * once. The plain values 2 and 4 ask for a partial repaint instead, and drawScreen sets status
     * back to 0 after every paint.
     */
    private int status;
    private int[] counters;
    private int screenWidth;
    private int screenHeight;
    private int displayX;
    private int displayY;
    private Font font;
    private int charWidth;
    private int lineHeight;
    private int menuSpacing;
    private Image[] images;
    /**
     * pendingSound indexes this array, so a requested sound must be 0..7.
     */
    static final String[] motionArrayList = {"/sound/bgm.mid", "/sound/start.mid", "/sound/win.mid",
            "/sound/lose.mid", "/sound/draw.mid", "/sound/Cursor.mid", "/sound/kettei.mid", "/sound/cancel.mid"};
    private Command[] commands;
    private int pendingSound;
    private int pendingSoundVolume;
    private int pendingSoundPriority;
    private int changeSectorArea;
    private byte[] settings;
    private Random random;
    private int introTimer;
    private int[][] board;
    /**
     * losses, wins and draws are indexed by side, settings[15], 0 or 1. They are kept in settings
     * bytes 11/14, 9/12 and 10/13.
     */
    private int[] losses = {0, 0};
    private int[] wins = {0, 0};
    private int[] draws = {0, 0};
    private int stripCapturePlayer;
    private int turnNumber;
    private boolean turnFlag;
    private int stripFisNew2;
    private int boardsLeft;
    private int moveCount;
    private int stripHorseStartX;
    private int stripHorseStartY;
    private int stepCount;
    private int stepIndex;
    private boolean inCheck;
    private int openingIndex;
    private int thinkStep;
    private boolean gameOver;
    private int hintCount;
    private int startSide;
    private int returnState;
    private int frame;
    private boolean selecting;
    private int pieceIndex;
    private int cursorY;
    private int choiceCursor;
    private int stripSrEffectCount;
    private int stripSrMgrMode;
    private int stripAttackCount1;
    private int stripAttackCount2;
    private boolean boardDirty;
    private boolean statusDirty;
    private boolean pieceSelected;
    private boolean pieceMoved;
    private boolean menuOpen;
    private boolean promptOpen;
    private int resultType;
    private int level;
    private boolean thinking;
    private int cursorColumn;
    private int cursorRow;
    private int[][] moveTable;
    private final int[] pieceOrder = {0, 6, 5, 2, 3, 4, 1};
    private int playerMode;
    private int setupStep;
    private int endStage;
    public static int introStep = 0;
    public static int levelIndex = 0;
    public int blinkHeight;
    public Image backImage;
    public Image backgroundImage;
    private static Command continueCommand = new Command("\u7ee7\u7eed", 1, 1);
    private static Command blankCmd = new Command("  ", 1, 0);
    static String pauseText = "\u6e38\u620f\u6682\u505c";
    static SoundPlayer soundManager = new SoundPlayer();

    public void animate() {
        // Repeats until the display stops reporting a change, each time dropping queued keys and
        // forcing a full repaint.
        while (Display2.hasChanged()) {
            Display2.resetKeys();
            status = 117440512;
            Display2.repaint();
            Display2.setChanged(false);
        }
        // While hidden, a true result from waitKey ends the tick early, skipping sound, the sleep
        // and the frame count.
        if (GameMidlet.hidden) {
            if (waitKey(Display2.getKey())) {
                return;
            }
        }
        // Called every tick only to advance the generator, so values drawn later in startGame
        // depend on how many ticks have passed.
        random.nextInt();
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
                handleRulesInput();
                break;
            case 7:
                handlePlayerSelect();
                break;
            case 8:
                loadGame();
                // A new turn is prepared only when stripFisNew2 is 0, the value handleRulesInput
                // stores for the first choice.
                if (stripFisNew2 == 0) {
                    prepareTurn();
                }
                break;
            case 9:
                handleDialogInput();
                break;
            case 22:
                handleDifficultyInput();
                break;
            case 23:
                handleSetupInput();
                break;
            case 25:
                handleStart();
                break;
            case 26:
                updateTimer();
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
                checkDone();
                break;
            case 31:
                // stripCapturePlayer picks which of the two coordinate groups is animated.
                // drawScreen makes the same choice in states 34 and 35.
                if (stripCapturePlayer == 1) {
                    animateMove(boardsLeft, moveCount, stripHorseStartX, stripHorseStartY);
                    break;
                }
                animateMove(stripSrEffectCount, stripSrMgrMode, stripAttackCount1, stripAttackCount2);
                break;
            case 32:
                chooseMove();
                break;
            case 33:
                finishFlipAnimation();
                break;
            case 34:
                if (stripCapturePlayer == 1) {
                    recordCapture(stripHorseStartX, stripHorseStartY);
                    break;
                }
                recordCapture(stripAttackCount1, stripAttackCount2);
                break;
            case 35:
                handleCursorInput();
                break;
            case 36:
                waitForMove();
                break;
            case 37:
                switchTurn();
                if (stripFisNew2 == 0) {
                    prepareTurn();
                }
                break;
            case 38:
                introStep = 0;
                levelIndex = 0;
                state = 47;
                break;
            case 39:
                finishWait();
                break;
            case 40:
                handleMainMenuInput();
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
                handleMenuInput();
                break;
            case 45:
                handleConfirmInput();
                break;
            case 46:
                handleHomeInput();
                break;
            case 47:
                updateIntro();
                Display2.repaint();
                break;
            default:
                break;
        }
        // At most one sound plays per tick, and only when settings[5] is 1. The pending request is
        // cleared either way, so requests made while muted are dropped, not delayed.
        if (pendingSound >= 0) {
            if (settings[5] == 1) {
                soundManager.loadSound(0, motionArrayList[pendingSound]);
                SoundPlayer.playSound(0, pendingSoundVolume);
            }
            pendingSound = -1;
        }
        // These are compared exactly, not as bits. Only the lone values 2 or 4 give a partial
        // repaint, and a value that also has 0x1000000 set falls through to the full repaint.
        if (status == 2) {
            Display2.repaint(displayX, displayY + 64, 120, 56);
        } else if (status == 4) {
            Display2.repaint(displayX, displayY + 32, 120, 56);
        } else if ((status & 0x1000000) != 0) {
            Display2.repaint();
        }
        // A 50 ms sleep gives roughly 20 ticks a second plus the work time. introTimer 50 is about
        // 2.5 s, and the backlight refresh every 80 ticks is about 4 s.
        try {
            Thread.sleep(50L);
        } catch (Exception e1) {}
        // Because of the short-circuit, the counter only advances while settings[6] is 1.
        if (settings[6] == 1 && ++changeSectorArea >= 80) {
            Backlight.keepOn(true);
            changeSectorArea = 0;
        }
        frame++;
        // This wraps to 1, not 0, so frame is 0 only right after a state handler resets it. States
        // 27 and 31 depend on that first frame.
        if (frame >= 1024) {
            frame = 1;
        }
    }

    public void drawScreen(Graphics graphics) {
        synchronized (graphics) {
            if (Display2.hasChanged()) {
                clearScreen(graphics, 0);
            }
            graphics.setFont(font);
            switch (state) {
                case 0:
                    drawSplash(graphics);
                    break;
                case 2:
                    drawIntro(graphics);
                    break;
                case 4:
                    System.out.println(" k 3");
                    drawNotice(graphics);
                    System.out.println(" k 4");
                    break;
                case 5:
                    System.out.println(" k 1");
                    drawMainMenu(graphics);
                    System.out.println(" k 2");
                    break;
                case 6:
                    drawMainMenu(graphics);
                    drawFirstMoveChoice(graphics);
                    break;
                case 7:
                    drawMainMenu(graphics);
                    drawPlayerSelect(graphics);
                    break;
                case 8:
                    drawMainMenu(graphics);
                    drawProgress(graphics);
                    break;
                case 9:
                    HelpScreen.paint(graphics);
                    break;
                case 10:
                    drawMoveHelp(graphics);
                    break;
                case 11:
                    drawHorseCarHelp(graphics);
                    break;
                case 12:
                    drawPawnHelp(graphics);
                    break;
                case 13:
                    drawCaptureHelp(graphics);
                    break;
                case 14:
                    drawKingCaptureHelp(graphics);
                    break;
                case 15:
                    drawSaveHelp(graphics);
                    break;
                case 16:
                    drawSpecialRules(graphics);
                    break;
                case 17:
                    drawXiangqiIntro(graphics);
                    break;
                case 18:
                    drawStalemateHelp(graphics);
                    break;
                case 19:
                    drawHelpNav(graphics);
                    break;
                case 20:
                    drawContactInfo(graphics);
                    break;
                case 21:
                    drawLinkInfo(graphics);
                    break;
                case 22:
                    drawDifficulty(graphics);
                    break;
                case 23:
                    drawDifficulty(graphics);
                    drawSetupConfirm(graphics);
                    break;
                case 25:
                    drawBoard(graphics);
                    drawStartBanner(graphics);
                    break;
                case 26:
                    drawBoard(graphics);
                    drawTimer(graphics);
                    break;
                case 27:
                    drawBoard(graphics);
                    if (frame == 1) {
                        drawTurnNotice(graphics);
                    }
                    break;
                case 28:
                    drawBoard(graphics);
                    drawStatus(graphics);
                    drawCursor(graphics);
                    break;
                case 29:
                    // gcPending suppresses one paint after collectGarbage. Only this state clears
                    // it, and state 31 skips drawing but leaves it set.
                    if (!gcPending) {
                        drawBoard(graphics);
                        drawStatus(graphics);
                        drawCursor(graphics);
                        drawSelection(graphics);
                        break;
                    }
                    gcPending = false;
                    break;
                case 30:
                    drawBoard(graphics);
                    drawCheckResult(graphics);
                    break;
                case 31:
                    if (!gcPending) {
                        // With frame at 0 the board and the move are not drawn, only the status.
                        if (frame >= 1) {
                            drawBoard(graphics);
                        }
                        if (frame >= 1) {
                            drawMoveAnimation(graphics);
                        }
                        drawStatus(graphics);
                    }
                    break;
                case 32:
                    drawBoard(graphics);
                    drawStatus(graphics);
                    break;
                case 33:
                    drawBoard(graphics);
                    drawStatus(graphics);
                    break;
                case 34:
                    drawBoard(graphics);
                    if (stripCapturePlayer == 1) {
                        drawCapture(boardsLeft, moveCount, stripHorseStartX, stripHorseStartY, graphics);
                    } else {
                        drawCapture(stripSrEffectCount, stripSrMgrMode, stripAttackCount1, stripAttackCount2, graphics);
                    }
                    drawStatus(graphics);
                    break;
                case 35:
                    drawBoard(graphics);
                    if (stripCapturePlayer == 1) {
                        drawHistory(graphics);
                    }
                    drawStatus(graphics);
                    break;
                case 36:
                    drawBoard(graphics);
                    drawStatus(graphics);
                    break;
                case 38:
                    drawBoard(graphics);
                    if (resultType == 2) {
                        drawNotice(graphics);
                    }
                    if (endStage != 4) {
                        drawStatus(graphics);
                    }
                    break;
                case 39:
                    drawBoard(graphics);
                    drawStatus(graphics);
                    break;
                case 40:
                    drawGameMenu(graphics);
                    break;
                case 41:
                    drawGameMenu(graphics);
                    drawProgress(graphics);
                    break;
                case 42:
                    drawGameMenu(graphics);
                    drawReturnConfirm(graphics);
                    break;
                case 43:
                    drawGameMenu(graphics);
                    drawHelpPrompt(graphics);
                    break;
                case 44:
                    drawLeaveConfirm(graphics);
                    break;
                case 45:
                    drawGameMenu(graphics);
                    drawExitConfirm(graphics);
                    break;
                case 46:
                    drawMainMenu(graphics);
                    drawHomeConfirm(graphics);
                    break;
                case 47:
                    drawEnding(graphics);
                    break;
                default:
                    break;
            }
            if (GameMidlet.hidden) {
                drawPause(graphics);
            }
            status = 0;
        }
    }

    void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void showError(Exception e1) {}

    /**
     * After a collection the next paint in states 29 or 31 skips the board.
     */
    public static void collectGarbage() {
        System.gc();
        gcPending = true;
    }

    // a new request replaces a pending one only if its priority is higher
    void requestSound(int sound, int volume, int priority) {
        if (pendingSound >= 0) {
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
        SoundPlayer.stopSound(0);
    }

    /**
     * An 18-byte record. Bytes 0..3 are the header and 4 is the length. 5 gates sound and 6 the
     * backlight. 8 becomes 1 after the first save, 9..14 hold the results, 15 the side, and 16
     * marks an unfinished game.
     */
    void loadSettings() {
        try {
            if (settings == null) {
                settings = new byte[18];
            }
            // A new array or a missing record fails the header check below, because readRecord
            // leaves data untouched when it catches RecordStoreException.
            readRecord("RICA", settings);
            // reset when the header or the size does not match
            if (settings[0] != (byte) "RICA".charAt(0) || settings[1] != (byte) "RICA".charAt(1)
                    || settings[2] != (byte) "RICA".charAt(2) || settings[3] != (byte) "RICA".charAt(3)
                    || settings[4] != 18) {
                // The defaults are saved at once, so the next start finds a valid record.
                resetSettings();
                saveSettings();
            }
        } catch (Exception e1) {
            // Other exceptions, such as a stored record longer than the array, reset the settings
            // in memory without writing them.
            resetSettings();
        }
    }

    void saveSettings() {
        try {
            writeRecord("RICA", settings);
        } catch (Exception e1) {}
    }

    void resetSettings() {
        settings[0] = (byte) "RICA".charAt(0);
        settings[1] = (byte) "RICA".charAt(1);
        settings[2] = (byte) "RICA".charAt(2);
        settings[3] = (byte) "RICA".charAt(3);
        settings[4] = 18;
        settings[5] = 1;
        settings[6] = 1;
        settings[7] = 0;
        settings[8] = 0;
        settings[9] = 0;
        settings[10] = 0;
        settings[11] = 0;
        settings[12] = 0;
        settings[13] = 0;
        settings[14] = 0;
        settings[15] = 1;
        settings[16] = 0;
        settings[17] = 1;
    }

    /**
     * Copies record 1 into data, closing the store before the copy. Setting store to null keeps
     * the catch from closing it twice.
     */
    void readRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            store = null;
            for (int i1 = 0; i1 < record.length; i1++) {
                data[i1] = record[i1];
            }
        } catch (RecordStoreException e1) {
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }

    /**
     * On an empty store addRecord creates the first record, and later calls overwrite record 1.
     */
    void writeRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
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

    // record 1 holds the settings, record 2 the saved game
    void saveGame() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1 = new DataOutputStream(stream);
            store = RecordStore.openRecordStore("RICA", true);
            for (int i2 = 0; i2 < 8; i2++) {
                for (int i3 = 0; i3 < 8; i3++) {
                    stream1.writeInt(board[i2][i3]);
                    status = 117440512;
                    // counters[1] counts the 64 cells as they go and is set back to 0 once saving
                    // ends.
                    counters[1]++;
                    Display2.repaint();
                }
            }
            stream1.writeInt(stripCapturePlayer);
            stream1.writeInt(turnNumber);
            stream1.writeBoolean(turnFlag);
            stream1.writeInt(boardsLeft);
            stream1.writeInt(moveCount);
            stream1.writeInt(stripHorseStartX);
            stream1.writeInt(stripHorseStartY);
            stream1.writeInt(stepCount);
            stream1.writeInt(stepIndex);
            stream1.writeBoolean(inCheck);
            stream1.writeInt(openingIndex);
            stream1.writeInt(thinkStep);
            stream1.writeBoolean(gameOver);
            stream1.writeInt(hintCount);
            stream1.writeInt(startSide);
            stream1.flush();
            // If the store does not hold exactly two records, addRecord appends one. This gives
            // record 2 only when the settings record already exists as record 1.
            if (store.getNumRecords() == 2) {
                store.setRecord(2, stream.toByteArray(), 0, stream.size());
            } else {
                store.addRecord(stream.toByteArray(), 0, stream.size());
            }
        } catch (Exception e1) {
        } finally {
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e1) {}
        }
        // Clearing byte 16 means the next startGame does not count a loss. Setting byte 8 to 1
        // turns on the menu entry that is skipped while it is 0.
        settings[16] = 0;
        if (settings[8] == 0) {
            settings[8] = 1;
        }
        saveSettings();
        Display2.resetKeys();
        counters[1] = 0;
        Display2.setCommands(commands[4], commands[1]);
        status = 117440512;
        state = 40;
    }

    void loadGame() {
        RecordStore store = null;
        try {
            // The store is opened without creating it. Any failure, such as a missing store or
            // record 2, is swallowed, the board keeps whatever it held, and the state still moves
            // to 27.
            store = RecordStore.openRecordStore("RICA", false);
            ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(2));
            DataInputStream stream1 = new DataInputStream(stream);
            for (int i2 = 0; i2 < 8; i2++) {
                for (int i3 = 0; i3 < 8; i3++) {
                    board[i2][i3] = stream1.readInt();
                    counters[1]++;
                    Display2.repaint();
                }
            }
            stripCapturePlayer = stream1.readInt();
            turnNumber = stream1.readInt();
            turnFlag = stream1.readBoolean();
            boardsLeft = stream1.readInt();
            moveCount = stream1.readInt();
            stripHorseStartX = stream1.readInt();
            stripHorseStartY = stream1.readInt();
            stepCount = stream1.readInt();
            stepIndex = stream1.readInt();
            inCheck = stream1.readBoolean();
            openingIndex = stream1.readInt();
            thinkStep = stream1.readInt();
            gameOver = stream1.readBoolean();
            hintCount = stream1.readInt();
            startSide = stream1.readInt();
        } catch (Exception e1) {
        } finally {
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e1) {}
        }
        counters[1] = 0;
        frame = 0;
        status = 117440512;
        state = 27;
    }

    void beginIntroWait() {
        introTimer = 50;
        status = 117440512;
        state = 2;
    }

    void waitIntroKey() {
        // Key 16, or the timer running out after 50 ticks, moves on to state 3.
        if (Display2.getKey() != 16 && --introTimer > 0) {
            return;
        }
        state = 3;
    }

    void drawIntro(Graphics graphics) {
        if ((status & 0x2000000) != 0) {
            clearScreen(graphics, 0);
        }
        if ((status & 0x4000000) != 0) {
            graphics.setColor(16777215);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT. The three lines are one lineHeight
            // apart around displayY + 60 and start seven character widths left of displayX + 60.
            graphics.drawString(introTexts[0], displayX + 60 - charWidth * 7, displayY + 60 - 1 * lineHeight, 36);
            graphics.drawString(introTexts[1], displayX + 60 - charWidth * 7, displayY + 60 - 0 * lineHeight, 36);
            graphics.drawString(introTexts[2], displayX + 60 - charWidth * 7, displayY + 60 + 1 * lineHeight, 36);
        }
    }

    void startGame() {
        Display2.resetKeys();
        wins[0] = settings[9];
        draws[0] = settings[10];
        losses[0] = settings[11];
        wins[1] = settings[12];
        draws[1] = settings[13];
        losses[1] = settings[14];
        selecting = false;
        cursorY = 32;
        turnNumber = 1;
        boardsLeft = 3;
        moveCount = 3;
        stepCount = 0;
        stepIndex = 0;
        inCheck = false;
        thinking = false;
        pieceSelected = false;
        pieceMoved = false;
        thinkStep = 0;
        endStage = 6;
        gameOver = false;
        resultType = 0;
        hintCount = 0;
        // The >>> 1 clears the sign bit before %, so openingIndex falls in 0..7 and startSide in
        // 0..1. A negative nextInt() would otherwise give a negative index.
        openingIndex = (random.nextInt() >>> 1) % 8;
        startSide = (random.nextInt() >>> 1) % 2;
        frame = 0;
        status = 117440512;
        // A nonzero settings[16] at startup means a game was left open. The loss below is recorded
        // against side settings[15] before the main menu opens.
        if (settings[16] == 0) {
            state = 5;
            Display2.showCommands(commands[4], commands[6]);
        } else {
            // a game was left unfinished: it counts as lost
            if (losses[settings[15]] < 99) {
                losses[settings[15]]++;
            }
            settings[14] = (byte) losses[1];
            settings[11] = (byte) losses[0];
            settings[16] = 0;
            saveSettings();
            endStage = 6;
            status = 117440512;
            state = 5;
            Display2.showCommands(commands[4], commands[6]);
        }
    }

    void confirmLoadGame() {
        // Key 18 gives up the pending game, with the same loss bookkeeping as in startGame.
        if (Display2.getKey() == 18) {
            if (losses[settings[15]] < 99) {
                losses[settings[15]]++;
            }
            settings[14] = (byte) losses[1];
            settings[11] = (byte) losses[0];
            settings[16] = 0;
            saveSettings();
            endStage = 6;
            status = 117440512;
            state = 5;
            Display2.showCommands(commands[4], commands[6]);
        }
    }

    /**
     * The six entries sit at cursorY = 32 + k * menuSpacing, k = 0..5, and wrap at both ends.
     * While settings[8] is 0, entry k = 1 is skipped both ways. With menuSpacing 16, moving down
     * from 32 goes to 64, and moving up from 64 goes to 32.
     */
    void moveMenuCursor() {
        int key = Display2.getKey();
        if (key != 16 && key != 5 && key != 17) {
            if (key == 18) {
                status = 117440512;
                Display2.setCommands(commands[7], commands[8]);
                state = 46;
            } else if (key != 15 && key != 8) {
                if (key == 12 || key == 2) {
                    status = 117440512;
                    if (cursorY == 32) {
                        cursorY = 32 + menuSpacing * 5;
                    } else if (settings[8] == 0 && cursorY == 32 + menuSpacing * 2) {
                        cursorY = 32;
                    } else {
                        cursorY -= menuSpacing;
                    }
                }
            } else {
                status = 117440512;
                if (cursorY == 32 + menuSpacing * 5) {
                    cursorY = 32;
                } else if (settings[8] == 0 && cursorY == 32) {
                    cursorY = 32 + menuSpacing * 2;
                } else {
                    cursorY += menuSpacing;
                }
            }
        } else {
            status = 117440512;
            Display2.setCommands(commands[5], commands[5]);
            if (cursorY == 32) {
                resetBoard();
                if (settings[8] == 0) {
                    // 80 is the first of the two choices in handleRulesInput, and the cursor
                    // toggles between 80 and 80 + menuSpacing.
                    cursorY = 80;
                    state = 6;
                } else {
                    Display2.setCommands(commands[4], commands[1]);
                    playerMode = 0;
                    choiceCursor = 24;
                    state = 7;
                }
            } else if (cursorY == 32 + menuSpacing) {
                playerMode = 1;
                choiceCursor = 24;
                state = 7;
                Display2.setCommands(commands[4], commands[1]);
            } else if (cursorY == 32 + menuSpacing * 2) {
                levelIndex = 2;
                introStep = 2;
                state = 47;
            } else if (cursorY == 32 + menuSpacing * 3) {
                returnState = 5;
                state = 9;
                Display2.setCommands(commands[1], commands[5]);
            } else if (cursorY == 32 + menuSpacing * 4) {
                choiceCursor = 72;
                returnState = 5;
                state = 22;
                Display2.setCommands(commands[4], commands[1]);
            } else if (cursorY == 32 + menuSpacing * 5) {
                status = 117440512;
                Display2.setCommands(commands[7], commands[8]);
                state = 46;
            }
        }
    }

    void resetBoard() {
        for (int i1 = 0; i1 < 8; i1++) {
            for (int i2 = 0; i2 < 8; i2++) {
                board[i1][i2] = initialBoard[i1][i2];
            }
        }
    }

    /**
     * Key 17 leaves help. It returns to the main menu when help was opened from it, otherwise to
     * the game menu with sound 0. Other keys go to HelpScreen.
     */
    void handleDialogInput() {
        int key = Display2.getKey();
        if (key != -1) {
            status = 117440512;
            if (key == 17) {
                if (returnState == 5) {
                    state = returnState;
                    Display2.setCommands(commands[4], commands[6]);
                } else {
                    state = 40;
                    requestSound(0, 0, 0);
                    Display2.setCommands(commands[4], commands[1]);
                }
            } else {
                HelpScreen.keyPressed(key);
            }
        }
    }

    /**
     * After key 18 the block below still runs in the same tick. 18 is not one of its keys, so it
     * changes nothing.
     */
    void handleDifficultyInput() {
        int key = Display2.getKey();
        if (key == 18) {
            status = 117440512;
            if (returnState == 5) {
                state = 5;
            } else {
                state = 3;
            }
            Display2.setCommands(commands[4], commands[6]);
        }
        if (returnState == 5) {
            status = 117440512;
            if (key != 16 && key != 5 && key != 17) {
                if (key == 14 || key == 6 || key == 13 || key == 4) {
                    if (choiceCursor == 24) {
                        choiceCursor = 72;
                    } else {
                        choiceCursor = 24;
                    }
                }
            } else if (choiceCursor == 24) {
                setupStep = 0;
                choiceCursor = 72;
                state = 23;
                Display2.setCommands(commands[4], commands[1]);
            } else {
                state = 5;
                Display2.setCommands(commands[4], commands[6]);
            }
        }
    }

    /**
     * In step 0 the cursor toggles between 24 and 72, and 24 clears all results in both settings
     * and memory. Step 1 then holds for 10 ticks, counted by frame from 0, before returning to
     * state 22.
     */
    void handleSetupInput() {
        int key = Display2.getKey();
        if (setupStep == 0) {
            if (key != 16 && key != 5 && key != 17) {
                if (key == 18) {
                    state = 22;
                    Display2.setCommands(commands[4], commands[1]);
                } else if (key == 14 || key == 6 || key == 13 || key == 4) {
                    status = 117440512;
                    if (choiceCursor == 24) {
                        choiceCursor = 72;
                    } else {
                        choiceCursor = 24;
                    }
                }
            } else {
                status = 117440512;
                if (choiceCursor == 24) {
                    setupStep = 1;
                    frame = 0;
                    settings[9] = 0;
                    settings[10] = 0;
                    settings[11] = 0;
                    settings[12] = 0;
                    settings[13] = 0;
                    settings[14] = 0;
                    saveSettings();
                    wins[0] = 0;
                    draws[0] = 0;
                    losses[0] = 0;
                    wins[1] = 0;
                    draws[1] = 0;
                    losses[1] = 0;
                } else {
                    state = 22;
                }
                Display2.setCommands(commands[4], commands[1]);
            }
        } else if (frame >= 10) {
            choiceCursor = 72;
            status = 117440512;
            state = 22;
            Display2.setCommands(commands[4], commands[1]);
        }
    }

    void handleRulesInput() {
        int key = Display2.getKey();
        if (key == 16 || key == 5) {
            status = 117440512;
            choiceCursor = 24;
            state = 25;
            if (cursorY == 80) {
                stripFisNew2 = 0;
            } else {
                stripFisNew2 = 1;
            }
            // settings[15] also indexes wins, draws and losses, so it must stay 0 or 1. Here
            // cursorY 80 gives 0 and the other choice gives 1.
            settings[15] = (byte) stripFisNew2;
            saveSettings();
        }
        // This test runs in the same tick as the confirm test above. status 2 repaints only the
        // 120x56 band at displayY + 64, not the whole screen.
        if (key == 15 || key == 8 || key == 12 || key == 2) {
            status = 2;
            if (cursorY == 80 + menuSpacing) {
                cursorY = 80;
            } else {
                cursorY += menuSpacing;
            }
        }
    }
}
