import javax.microedition.lcdui.Graphics;

/**
 * The splash shown while loading starts. Its logo art is missing, so this placeholder paints a
 * blank white screen and has no animation for update to advance.
 */
public class SplashScreen
{
    public static void update()
    {
    }

    public static void paint(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}

//end of file
