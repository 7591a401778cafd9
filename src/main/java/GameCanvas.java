/*
 * Runs the game on a MIDP canvas: run() is the loop thread body, which enters the current scene
 * and lets runFrames load it and call update about every 100 ms until state leaves 1, then acts on
 * the exit code (-2 error, -1 quit). paint hands drawing to the active scene and turns any
 * exception into state -2, which stops the frame loop. Key presses, releases and soft-command
 * actions become small internal codes, pushed into a 32-slot ring queue read by pollKey and
 * mirrored as bits in keyState. Scene, command and run state is static, so every instance shares
 * it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
    // 画面がアクティブか
    private static int running;
    // 実行状態
    private static volatile int state;
    // 現在のシーンのインデックス
    private static volatile int sceneIndex;
    // 次のシーンのインデックス
    private static volatile int pendingScene;
    // 現在のシーン
    private static BaseCanvas activeScene;
    // シーン
    private static BaseCanvas[] scenes;
    // 削除フラグ
    private static boolean unloadPending;
    // エラー
    private static Exception lastError;
    // screenの幅/高さ
    public static int screenWidth;
    public static int screenHeight;
    public static int speed;
    /**
     * The offsets center a 120x120 area on the screen; with the 128x143 size set in the
     * constructor they become 4 and 11.
     */
    public static int offsetX;
    public static int offsetY;
    // ミッドレット
    static MIDlet midlet;
    // キー
    final private int[] keyMapDirect = new int[] {
            12, 13, -1, -1, 14, 15, -1, 16, -1, -1, -1, -1
    };

    /**
     * Indexed by keyCode - KEY_POUND for codes KEY_POUND to KEY_NUM9, so KEY_NUM0 to KEY_NUM9 land
     * on 0 to 9, KEY_STAR on 10 and KEY_POUND on 11.
     */
    final private int[] keyMapExtended = new int[] {
            11, -1, -1, -1, -1, -1,
            -1, 10, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    };

    /**
     * Ring buffer of internal key codes; pollKey reads at queueHead, enqueueKey writes at
     * queueTail, and both wrap with & 31.
     */
    private volatile int[] keyQueue;
    private volatile int queueHead;
    private volatile int queueTail;
    private static boolean resumePending;
    /**
     * Bit n is set while internal key n is held; bits 17 and 18 from soft commands are cleared
     * only by clearKeys and reset, since keyReleased never maps to them.
     */
    private volatile int keyState = 0;
    static volatile Command leftCommand, rightCommand;
    /**
     * When 1, setCommands keeps the current right command; the constructor sets 2.
     */
    private static int commandMode;
    /**
     * False while commands are being swapped, so commandAction ignores presses made in between.
     */
    private static boolean commandsReady;
    public static int hideTicks = 0;
    public static boolean hidden = false;

    // コンストラクタ
    public GameCanvas(MIDlet owner) {
        midlet = owner;
        running = 0;
        commandMode = 2;
        commandsReady = false;
        speed = 1;
        this.keyQueue = new int[32];
        this.setCommandListener(this);
        screenWidth = 128;
        screenHeight = 143;
        offsetX = 0;
        offsetY = 0;
        // Centers only when the screen is larger than 120; otherwise the offset stays 0.
        if (screenWidth - 120 > 0) {
            offsetX = (screenWidth - 120) / 2;
        }

        if (screenHeight - 120 > 0) {
            offsetY = (screenHeight - 120) / 2;
        }

        scenes = new BaseCanvas[2];
        // -1 marks that no scene has been entered yet.
        sceneIndex = pendingScene = -1;
    }

    public final void paint(Graphics g) {
        // シーンがアクティブ状態ではなければ終了
        if (running == 0) {
            return;
        }
        // A failed scene is not painted again until runFrames sets state back to 1.
        if (state == -2) {
            return;
        }
        try {
            activeScene.paint(g);
        } catch (Exception e) {
            // Recording the error and setting -2 ends the frame loop in runFrames at its next
            // check.
            lastError = e;
            state = -2;
        }
    }

    public void quit() {
        midlet.notifyDestroyed();
    }

    public final void refresh() {
        this.repaint();
        // serviceRepaints waits for the pending paint, so the frame is drawn before refresh
        // returns.
        this.serviceRepaints();
    }

    public final void refreshRegion(int x, int y, int width, int height) {
        this.repaint(x, y, width, height);
        this.serviceRepaints();
    }

    public final synchronized void setCommands(Command left, Command right) {
        commandsReady = false;
        // In mode 1 the caller's right command is replaced by the current one, so only the left
        // can change.
        if (commandMode == 1) {
            right = rightCommand;
        }

        if (left == null) {
            this.clearLeftCommand();
        }

        if (right == null) {
            this.clearRightCommand();
        }

        // With the same left command only the right one is swapped, so the left stays attached.
        if (left == leftCommand) {
            if (rightCommand != null) {
                this.removeCommand(rightCommand);
            }

            rightCommand = right;
            if (rightCommand != null) {
                this.addCommand(rightCommand);
            }
        } else {
            // With a new left command both old commands are removed before the new pair is added.
            if (rightCommand != null) {
                this.removeCommand(rightCommand);
            }

            if (leftCommand != null) {
                this.removeCommand(leftCommand);
            }

            leftCommand = left;
            rightCommand = right;
            if (leftCommand != null) {
                this.addCommand(leftCommand);
            }

            if (rightCommand != null) {
                this.addCommand(rightCommand);
            }
        }

        commandsReady = true;
    }

    private final synchronized void clearLeftCommand() {
        commandsReady = false;
        if (leftCommand != null) {
            this.removeCommand(leftCommand);
            leftCommand = null;
        }

        commandsReady = true;
    }

    private final synchronized void clearRightCommand() {
        commandsReady = false;
        if (rightCommand != null) {
            this.removeCommand(rightCommand);
            rightCommand = null;
        }

        commandsReady = true;
    }

    public final synchronized void updateCommands(Command left, Command right) {
        this.setCommands(left, right);
    }

    public final int pollKey() {
        // Equal head and tail means the queue is empty, and -1 is returned.
        if (queueHead == queueTail) {
            return -1;
        } else {
            int key = keyQueue[queueHead];
            // Masking wraps the index, so 31 + 1 becomes 0.
            queueHead = queueHead + 1 & 31;
            return key;
        }
    }

    public final void clearKeys() {
        queueHead = queueTail;
        keyState = 0;
    }

    private final void enqueueKey(int key) {
        int head = queueHead & 31;
        // At most 30 keys are kept pending and further ones are dropped; for example head 5 and
        // tail 3 give (3 - 5) & 31 = 30, so the key is discarded.
        if ((queueTail - head & 31) < 30) {
            keyQueue[queueTail] = key;
            queueTail = queueTail + 1 & 31;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (commandsReady) {
            if (command == leftCommand) {
                this.enqueueKey(17);
                // 131072 and 262144 are 1 << 17 and 1 << 18, matching the codes queued for the
                // left and right commands.
                keyState |= 131072;
            } else if (command == rightCommand) {
                this.enqueueKey(18);
                keyState |= 262144;
            }
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        keyCode = this.mapKeyCode(keyCode);
        if (keyCode != -1) {
            this.enqueueKey(keyCode);
            // Mapped codes run from 0 to 16, so the shifted bit fits in an int.
            keyState |= 1 << keyCode;
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        keyCode = this.mapKeyCode(keyCode);
        if (keyCode != -1) {
            keyState &= ~(1 << keyCode);
        }
    }

    private final int mapKeyCode(int keyCode) {
        int mapped = keyCode;
        if (keyCode >= 1 && keyCode <= 12) {
            mapped = this.keyMapDirect[keyCode - 1];
        } else if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9) {
            mapped = this.keyMapExtended[keyCode - KEY_POUND];
        } else {
            // ゲームアクションの処理
            keyCode = this.getGameAction(keyCode);
            // Only FIRE and the four directions are kept, as 16, 12, 15, 13 and 14; every other
            // game action yields -1.
            if (FIRE == keyCode) {
                mapped = 16;
            } else if (UP == keyCode) {
                mapped = 12;
            } else if (DOWN == keyCode) {
                mapped = 15;
            } else if (LEFT == keyCode) {
                mapped = 13;
            } else if (RIGHT == keyCode) {
                mapped = 14;
            } else {
                mapped = -1;
            }
        }
        return mapped;
    }

    //  再生
    public final void enterScene(int index) {
        activeScene = scenes[index];
        // The scene is started with this canvas and pendingScene before run() calls runFrames,
        // which loads it.
        activeScene.start(this, pendingScene);
    }

    // 内部シーンクラスの設定
    public final void registerScene(BaseCanvas scene, int index) {
        // Any scene already in the slot is unloaded first, so its resources are released before
        // the replacement is stored.
        unloadScene(index);
        scenes[index] = scene;
    }

    private final synchronized void unloadScene(int index) {
        if (scenes[index] != null) {
            scenes[index].unload();
            scenes[index] = null;
            System.gc();
        }
    }

    //  プロセス
    public final void run() {
        running = 1;
        sceneIndex = 0;
        unloadPending = false;

        while (true) {
            // A requested unload runs before the next scene is entered, using pendingScene as the
            // slot.
            if (unloadPending) {
                unloadScene(pendingScene);
                unloadPending = false;
            }

            enterScene(sceneIndex);
            // -2 clears the soft commands, reports the error to the scene and shows the alert; -1
            // asks the MIDlet to be destroyed and then only yields; other values loop back and
            // re-enter sceneIndex.
            switch (runFrames()) {
                case -2:
                    // エラー時
                    setCommands(null, null);
                    activeScene.onError(lastError);
                    showError(lastError);
                default:
                    break;
                case -1:
                    midlet.notifyDestroyed();

                    while (true) {
                        Thread.yield();
                    }
            }
        }
    }

    //  現在のシーン
    private int runFrames() {
        // Starting at 0 lets the first update run without waiting.
        long lastFrameTime = 0;
        try {
            activeScene.load();    // ロード/画像読み込み/ゲーム初期化
            state = 1;
            while (state == 1) {
                activeScene.update();   // シーンの動き
                long now;
                // Busy-waits until 100 ms have passed since the previous frame, capping the loop
                // at about 10 updates per second; if the clock reads earlier than lastFrameTime
                // the wait ends at once.
                while ((lastFrameTime <= (now = System.currentTimeMillis())) && (now < lastFrameTime + 100L)) {
                }
                lastFrameTime = now;
            }
        } catch (Exception e) {
            // error
            System.out.println(" ri 3");
            lastError = e;
            state = -2;
        }
        // The loop only exits once state is no longer 1, so this is -2 on error or the value state
        // was set to.
        return state;
    }

    //  エラー表示
    public static final void showError(Exception error) {
        Alert alert = new Alert("发生错误", "エラーが発生しました\nezplusを\n終了してください", null, AlertType.ERROR);
        // A timeout of Integer.MAX_VALUE milliseconds keeps the alert up for a very long time.
        alert.setTimeout(Integer.MAX_VALUE);

        Display display = Display.getDisplay(midlet);
        display.setCurrent(alert);

        // Never returns; when reset sets resumePending after the app comes back, the alert is made
        // current again.
        while (true) {
            if (resumePending) {
                resumePending = false;
                display.setCurrent(alert);
            }
        }
    }

    protected void hideNotify() {
        // hideTicks restarts from 0 each time the canvas is hidden.
        hidden = true;
        hideTicks = 0;
    }

    public final void reset() {
        // Signals showError to show its alert again and drops any keys queued while paused.
        resumePending = true;
        this.clearKeys();
        this.keyState = 0;
    }

    public final void pause() {

    }

    public final void setResumePending(boolean value) {
        resumePending = value;
    }

    public final boolean isResumePending() {
        return resumePending;
    }

    // The loading loop stops when a paint has failed (state -2), since runFrames only sees it later.
    public final boolean checkAbort() {
        return state == -2;
    }

    // フォント デフォルトフォントを返却
    public final Font defaultFont(int i) {
        return Font.getDefaultFont();
    }
};

//end of file
