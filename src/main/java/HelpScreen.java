/*
 * Loads a text resource as UTF-8 in the constructor, wraps each of its lines to the width inside
 * the margins, and keeps the wrapped lines and the page position in static fields that paint and
 * keyPressed read later. Because that state is static, building a new instance replaces the text
 * and resets the page for every caller. Key codes 2 or 12 go back one page and 8 or 15 go forward
 * one. The value of top starts at 0 and only moves by pageLines, so it stays a multiple of
 * pageLines and never drops below 0.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Help text pager: reads a UTF-8 text resource once, breaks its lines to the screen width and
 * shows one page of them. Up (2) turns back a page, Down (8) turns forward.
 */
public class HelpScreen
{
    private static Vector   lines = new Vector();   //折り返した行
    private static Font     font;
    private static int      width;
    private static int      height;
    private static int      margin;
    private static int      pageLines;              //1ページの行数
    private static int      top;                    //先頭の行

    public HelpScreen(String path, Font font, int width, int height, int margin)
    {
        HelpScreen.font      = font;
        HelpScreen.width     = width;
        HelpScreen.height    = height;
        HelpScreen.margin    = margin;
        // Only whole lines fit on a page: with height 208, margin 4 and a 20-pixel font, (208 - 8)
        // / 20 gives 10 lines.
        HelpScreen.pageLines = (height - margin * 2) / font.getHeight();
        HelpScreen.top       = 0;
        lines.removeAllElements();
        try
        {
            InputStream       in     = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer      line   = new StringBuffer();
            // A line ends at '\n' and each '\r' is dropped, so CRLF text splits the same way as LF
            // text.
            for (int c = reader.read(); c != -1; c = reader.read())
            {
                if (c == '\n')
                {
                    addLine(line.toString());
                    line.setLength(0);
                }
                else if (c != '\r')
                {
                    line.append((char) c);
                }
            }
            // Text after the last newline still becomes a line, so a file ending in '\n' adds one
            // empty line at the end.
            addLine(line.toString());
            reader.close();
        }
        catch (Exception e)
        {
            // Any failure while reading is only printed, and the lines already wrapped stay in
            // place.
            System.out.println("help load error " + e);
        }
    }

    // 画面の幅で折り返す
    private static void addLine(String text)
    {
        int start = 0;
        for (int end = 1; end <= text.length(); end++)
        {
            // When start..end grows wider than the space inside both margins, the text up to the
            // previous character is emitted and the next line starts at the character that
            // overflowed. With 20-pixel characters and 92 pixels free, "abcdef" gives "abcd" at
            // end 5, and "ef" is left over.
            if (font.substringWidth(text, start, end - start) > width - margin * 2)
            {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        // The remainder is always added, so an empty input line stays as a blank line.
        lines.addElement(text.substring(start));
    }

    public static void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(16777215);
        g.setFont(font);
        // The loop stops at a full page or at the end of the text, so the last page may be short.
        for (int i = 0; i < pageLines && top + i < lines.size(); i++)
        {
            g.drawString((String) lines.elementAt(top + i), margin, margin + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    public static void keyPressed(int key)
    {
        if ((key == 12 || key == 2) && top > 0)
        {
            top -= pageLines;
        }
        else if ((key == 15 || key == 8) && top + pageLines < lines.size())
        {
            top += pageLines;
        }
    }
}

//end of file
