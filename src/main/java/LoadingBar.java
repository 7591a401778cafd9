import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The loading bar: init gives its width, its top and the number of steps; each update fills one
 * more step.
 */
public class LoadingBar
{
    private static int  width;
    private static int  top;
    private static int  steps;
    private static int  done;

    public static void init(int barWidth, int barTop, int stepCount)
    {
        width   = barWidth;
        top     = barTop;
        steps   = stepCount;
        done    = 0;
    }

    public static void update()
    {
        if (done < steps)
        {
            done++;
        }
    }

    public static void paint(Graphics g, MIDlet midlet)
    {
        g.setColor(0);
        g.fillRect(0, top, width, 4);
        g.setColor(65280);
        g.fillRect(0, top, width * done / steps, 4);
    }
}

//end of file
