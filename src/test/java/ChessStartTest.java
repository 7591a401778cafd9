/*
 * Launches the emulator without a display on the Chess MIDlet and drives its title menu through
 * the real canvas. waitFor polls the active scene's fields by reflection every 100 ms, up to 300
 * times. It must poll because the scene is built on another thread and reads as null until it
 * exists.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The program started as the phone starts it: MicroEmulator loads the Chess MIDlet. */
public class ChessStartTest {

    private static Object scene() throws Exception {
        return Phone.field(GameCanvas.class, "activeScene").get(null);
    }

    private static int read(String name) throws Exception {
        return Phone.field(GameScreen.class, name).getInt(scene());
    }

    private static void waitFor(String name, int value) throws Exception {
        for (int i = 0; i < 300 && (scene() == null || read(name) != value); i++) {
            Thread.sleep(100);
        }
        assertEquals(name, value, read(name));
    }

    @Test
    public void startsToTheTitleMenuAndMovesItsCursor() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Chess"});
        waitFor("state", 5);
        assertEquals("\u9009\u62e9", GameCanvas.leftCommand.getLabel());
        assertEquals("\u9000\u51fa", GameCanvas.rightCommand.getLabel());

        RecordStore store = RecordStore.openRecordStore("RICA", false);
        byte[] settings = store.getRecord(1);
        store.closeRecordStore();
        // The settings record is written on the first start: 18 bytes, with the store's name in
        // the first four.
        assertEquals(18, settings.length);
        assertEquals("RICA", new String(settings, 0, 4));

        GameCanvas canvas = (GameCanvas) Phone.field(BaseCanvas.class, "canvas").get(scene());
        int row = read("rowHeight");
        canvas.keyPressed(10);                     // a raw code that maps to no key
        canvas.keyPressed('8');
        // From the top entry at offset 32, one press down lands two rows lower. It skips the load
        // entry, which appears only when a saved game exists.
        waitFor("menuOffset", 32 + row * 2);       // 载入游戏 is skipped with no saved game
        canvas.keyPressed('2');
        waitFor("menuOffset", 32);
        canvas.keyPressed('2');
        waitFor("menuOffset", 32 + row * 5);       // wraps to 退出游戏
        canvas.commandAction(GameCanvas.rightCommand, canvas);
        waitFor("state", 46);                      // 要退出吗？
        // A second right soft key answers the question and leads back to the title state.
        canvas.commandAction(GameCanvas.rightCommand, canvas);
        waitFor("state", 5);
    }
}
