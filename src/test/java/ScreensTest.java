/*
 * Each test clears the record stores and starts a new Phone at the title, state 5, then walks one
 * screen with key presses and soft keys. The help pager's static page fields and the sound
 * player's static array are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Help, the records screen, the full-version screen, pause, the backlight and sound. */
public class ScreensTest {
    Phone p;
    int row;

    @Before
    public void title() throws Exception {
        Phone.clearRecords();
        p = new Phone();
        row = p.num("rowHeight");
        p.until(5, 10);
    }

    private static Object helpField(String name) throws Exception {
        return Phone.field(HelpScreen.class, name).get(null);
    }

    @Test
    public void helpPagesAndReturnsToTheTitle() throws Exception {
        p.keys("885");          // 帮助
        assertEquals(9, p.state());
        // Paging forward needs a help text longer than one page. top then moves by exactly
        // pageLines and goes back to 0.
        int page = ((Integer) helpField("pageLines")).intValue();
        p.key('8');
        assertEquals(page, ((Integer) helpField("top")).intValue());
        p.key('2');
        assertEquals(0, ((Integer) helpField("top")).intValue());
        p.leftSoft();           // 返回
        assertEquals(5, p.state());
    }

    @Test
    public void recordsAreClearedOnlyWhenConfirmed() {
        byte[] settings = p.settings();
        settings[9] = 3;        // 简单: 3 wins
        // Byte 9 is changed only in memory, and state 3 reloads the counts from it, so winCounts
        // shows 3 within two frames.
        p.set("state", Integer.valueOf(3));
        p.until(5, 2);
        assertEquals(3, ((int[]) p.get("winCounts"))[0]);
        p.keys("8885");         // 战斗经历
        assertEquals(22, p.state());
        // Left then select chooses yes on the records screen, which opens the confirmation in
        // state 23.
        p.keys("45");           // 对战初始化: 是
        assertEquals(23, p.state());                    // 要初始化？
        // The cursor starts on no, so this press leaves the record untouched.
        p.key('5');             // 否
        assertEquals(22, p.state());
        assertEquals(3, settings[9]);
        p.keys("4545");         // 是, 是
        assertEquals(0, settings[9]);
        assertEquals(0, ((int[]) p.get("winCounts"))[0]);
        assertEquals(23, p.state());                    // 对战数据已经初始化
        // The cleared message stays for up to 10 frames before the records screen returns.
        p.frames(10);
        assertEquals(22, p.state());
        p.rightSoft();
        assertEquals(5, p.state());
    }

    @Test
    public void theFullVersionScreenReturnsToTheTitle() {
        p.keys("85");           // 完整版下载
        assertEquals(47, p.state());
        p.frames(1);
        p.key('8');
        // Down and up move menuCursor between 0 and 1.
        assertEquals(1, p.screen.menuCursor);
        p.key('2');
        assertEquals(0, p.screen.menuCursor);
        p.rightSoft();          // 首页
        p.until(5, 2);
    }

    private static Player[] players() throws Exception {
        return (Player[]) Phone.field(SoundPlayer.class, "players").get(null);
    }

    private static Player player() throws Exception {
        return players()[0];
    }

    @Test
    public void pauseStopsTheGameAndContinueBringsItBack() throws Exception {
        p.keys("555");
        p.until(28, 100);
        // Hiding the canvas pauses the game. Two frames later the left soft key shows the resume
        // label and the music player is closed.
        p.canvas.hideNotify();
        p.frames(2);
        assertEquals("\u7ee7\u7eed", GameCanvas.leftCommand.getLabel());   // 继续
        assertEquals(Player.CLOSED, player().getState());
        p.key('5');
        // A number key while hidden does not resume; only the left soft key does.
        assertTrue(GameCanvas.hidden);                  // only 继续 resumes
        p.leftSoft();
        assertFalse(GameCanvas.hidden);
        assertEquals(28, p.state());
        assertEquals("\u83dc\u5355", GameCanvas.leftCommand.getLabel());   // 菜单
        assertTrue(player().getState() != Player.CLOSED);   // bgm.mid again

        p.chess.pauseApp();     // the phone pauses the MIDlet
        // pauseApp sets the static gcPending flag.
        assertTrue(((Boolean) Phone.field(GameScreen.class, "gcPending").get(null)).booleanValue());
    }

    @Test
    public void soundPlaysOnlyWhileItIsOn() throws Exception {
        // Emptying the first player slot shows whether a new player gets made.
        players()[0] = null;
        p.settings()[5] = 0;
        p.keys("555");
        // With sound off, reaching state 27 creates no player. With sound on, a player exists by
        // the first turn.
        p.until(27, 100);
        assertEquals(null, player());
        p.settings()[5] = 1;
        p.until(28, 100);                               // bgm.mid from the first turn on
        assertTrue(player() != null);
    }

    @Test
    public void theBacklightIsKeptOnEveryEightyFrames() {
        // Byte 6 is 1 on a fresh record, and backlightTicks wraps back to 0 once 80 frames have
        // passed since it started.
        assertEquals(1, p.settings()[6]);
        int before = p.num("backlightTicks");
        p.frames(80 - before);
        assertEquals(0, p.num("backlightTicks"));
    }
}
