/*
 * MIDlet base that builds the GameCanvas, lets the subclass register scenes through showScene, and
 * starts the canvas run loop on its own thread. pauseApp runs the canvas pause and onPause, and a
 * later startApp after a pause runs onResume and resets the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GmodeBoot extends MIDlet
{
    private GameCanvas      gameCanvas;     //ゲームキャンバス
    private Display         display;        //ディスプレイ
    private Thread          loopThread;     //スレッド
    private static boolean  started;        //スレッド開始済みフラグ
    private static boolean  paused;         //一時停止フラグ

    // コンストラクタ
    public GmodeBoot()
    {
        started             = false;
        // The canvas is created before setupScenes because showScene registers scenes into it.
        this.gameCanvas     = new GameCanvas(this);
        this.setupScenes();
        this.display        = Display.getDisplay(this);
    }

    // 内部シーンクラスの設定
    public abstract void setupScenes();

    // シーンの設定
    public void showScene(BaseCanvas scene, int index) {
        this.gameCanvas.registerScene(scene, index);
    }


    public final void startApp()
    {
        this.display.setCurrent(this.gameCanvas);
        // started is static, so the loop thread is created only on the first startApp.
        if(!started)
        {
            started         = true;
            this.loopThread = new Thread(this.gameCanvas);
            this.loopThread.setPriority(Thread.MAX_PRIORITY);
            this.loopThread.start();
        }
        else if(paused)
        {
            this.onResume();
            this.gameCanvas.reset();
        }
    }
    public final void pauseApp()    {
        this.gameCanvas.pause();
        this.onPause();
        paused  = true;
    }
    public final void destroyApp(boolean unconditional) {}   // 特に何もきえすことはない
    public void onPause()       {}
    public void onResume()      {}

};

//end of file
