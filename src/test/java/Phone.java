import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

/**
 * Test helper: starts MicroEmulator without a display, builds the program as Chess joins it
 * (MIDlet, canvas, scene) and runs the scene's load and update in the test's own thread, one
 * frame at a time, as GameCanvas.run would.
 */
class Phone {
    private static boolean emulator;

    final Chess chess;
    final GameCanvas canvas;
    final GameScreen screen;

    Phone() throws Exception {
        startEmulator();
        chess = new Chess();
        canvas = (GameCanvas) field(GmodeBoot.class, "gameCanvas").get(chess);
        canvas.enterScene(0);
        screen = (GameScreen) field(GameCanvas.class, "activeScene").get(null);
        screen.load();
        frames(1);
    }

    private static void startEmulator() {
        if (!emulator) {
            org.microemu.app.Headless.main(new String[0]);
            emulator = true;
        }
    }

    static void clearRecords() throws Exception {
        startEmulator();
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    /** A phone key: '0'..'9' as digits. */
    void key(char digit) {
        canvas.keyPressed(digit);
        frames(1);
    }

    void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    void leftSoft() {
        canvas.commandAction(GameCanvas.leftCommand, canvas);
        frames(1);
    }

    void rightSoft() {
        canvas.commandAction(GameCanvas.rightCommand, canvas);
        frames(1);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            screen.update();
        }
    }

    /** Runs frames until the state is reached; fails after the given number. */
    void until(int wanted, int most) {
        for (int i = 0; i < most && state() != wanted; i++) {
            frames(1);
        }
        if (state() != wanted) {
            throw new AssertionError("state " + state() + ", not " + wanted);
        }
    }

    int state() {
        return ((Integer) get("state")).intValue();
    }

    Object get(String name) {
        try {
            return field(GameScreen.class, name).get(screen);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    int num(String name) {
        return ((Integer) get(name)).intValue();
    }

    void set(String name, Object value) {
        try {
            field(GameScreen.class, name).set(screen, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    int[][] board() {
        return (int[][]) get("board");
    }

    /** Empties the board and the search boards, then puts the given pieces on it. */
    void setUp(int[][] pieces) {
        int[][] board = board();
        int[][] marks = (int[][]) get("boardMarks");
        int[][] hints = (int[][]) get("hintBoard");
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                board[row][col] = 0;
                marks[row][col] = 0;
                hints[row][col] = 0;
            }
        }
        for (int i = 0; i < pieces.length; i++) {
            put(pieces[i][0], pieces[i][1], pieces[i][2], pieces[i][3]);
        }
    }

    /** A piece as the board packs it: type, owner, and the capture animation type. */
    void put(int col, int row, int type, int owner) {
        board()[row][col] = type | owner << 4 | 1 << 16;
    }

    byte[] settings() {
        return (byte[]) get("saveData");
    }

    static Field field(Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
