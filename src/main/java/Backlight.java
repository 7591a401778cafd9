import javax.microedition.lcdui.Display;

/**
 * Keeps the phone's backlight on through MIDP 2.0's Display.flashBacklight. The game calls
 * keepOn again every 80 frames, so each call lights it for longer than that.
 */
public class Backlight
{
    private static final int DURATION = 10000;   //ミリ秒

    public static void keepOn(boolean on)
    {
        Display.getDisplay(GameCanvas.midlet).flashBacklight(on ? DURATION : 0);
    }
}

//end of file
