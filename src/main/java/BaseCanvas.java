import javax.microedition.lcdui.Graphics;

/**
 * A scene run by GameCanvas: start hands it the canvas, load prepares it, update runs once per
 * frame, paint draws it, onError hears of a failure, and unload frees it when it is replaced.
 */
public abstract class BaseCanvas
{
    protected GameCanvas    canvas;     //キャンバス

    public void start(GameCanvas canvas, int previousScene)
    {
        this.canvas = canvas;
    }

    public abstract void load();
    public abstract void update();
    public abstract void paint(Graphics g);
    public abstract void onError(Exception e);

    public void unload()
    {
    }
}

//end of file
