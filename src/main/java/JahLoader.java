import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the images of a .jah archive in order. Each entry is a two-byte big-endian length
 * followed by that many bytes of PNG data, so one stream is read entry after entry.
 */
public class JahLoader
{
    // 画像の読み込み: index is the number of the entry the stream stands at
    public Image loadImage(InputStream in, byte[] buffer, int index) throws IOException
    {
        DataInputStream data   = new DataInputStream(in);
        int             length = data.readUnsignedShort();
        data.readFully(buffer, 0, length);
        return Image.createImage(buffer, 0, length);
    }
}

//end of file
