/*
 * Each test clears the record stores, starts a fresh Phone and begins a game as the comment on its
 * keys lists, waiting up to 100 frames for the board state 28. menu opens the in-game menu, state
 * 40, with the left soft key and picks an entry by its place, so these tests depend on the entry
 * order. stored reads a record straight from the RICA store. That shows what was written to the
 * phone, as distinct from the in-memory saveData.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The in-game menu, saving and loading a game, and the draw bookkeeping. */
public class GameMenuTest {
    Phone p;
    int row;

    @Before
    public void startAGame() throws Exception {
        Phone.clearRecords();
        p = new Phone();
        row = p.num("rowHeight");
        p.until(5, 10);
        p.keys("555");          // 新游戏, 简单, 先攻
        p.until(28, 100);
    }

    /** Opens the game menu and selects the entry at the given place, 0 to 7. */
    private void menu(int entry) {
        p.leftSoft();
        assertEquals(40, p.state());
        for (int i = 0; i < entry; i++) {
            p.key('8');
        }
        p.key('5');
    }

    private static byte[] stored(int record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("RICA", false);
        try {
            return store.getRecord(record);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void aSavedGameLoadsBackAfterARestart() throws Exception {
        p.keys("8885225");      // d2-d4
        p.until(28, 400);
        menu(0);                // 游戏保存
        // Saving shows state 41 for one frame and then returns to the menu. After that the record
        // has byte 8 set to 1 and byte 16 at 0.
        assertEquals(41, p.state());
        p.frames(1);
        assertEquals(40, p.state());
        assertEquals(1, stored(1)[8]);
        assertEquals(0, stored(1)[16]);
        int[][] saved = new int[8][];
        // The rows are copied so the snapshot does not depend on the live board array.
        for (int i = 0; i < 8; i++) {
            saved[i] = (int[]) p.board()[i].clone();
        }
        int turns = p.num("turnNumber");

        p = new Phone();        // the next start
        p.until(5, 10);
        p.key('8');
        assertEquals(32 + row, p.num("menuOffset"));    // 载入游戏 is reachable now
        p.key('5');
        assertEquals(7, p.state());                     // 载入游戏后数据将会自动删除
        p.key('5');
        // Confirming the load warning passes through state 27. The board must then match the copy
        // square for square, and the turn count and side to move must match as well.
        p.until(27, 5);
        assertArrayEquals(saved, p.board());
        assertEquals(turns, p.num("turnNumber"));
        assertEquals(1, p.num("sideToMove"));
        assertEquals(0, p.settings()[8]);               // the save is used up
        p.until(28, 100);
    }

    @Test
    public void statusContinueAndHomeReturnWhereTheySay() {
        menu(1);                // 状态
        assertEquals(42, p.state());
        p.rightSoft();
        assertEquals(40, p.state());
        p.rightSoft();          // back to the board
        assertEquals(28, p.state());

        menu(3);                // 首页: 要回首页吗？
        assertEquals(44, p.state());
        p.rightSoft();          // 否
        assertEquals(40, p.state());
        // Declining returns to the menu with the cursor at the top, offset 12.
        assertEquals(12, p.num("menuOffset"));
        // From the top, two steps down reach entry 2, which resumes the board.
        p.keys("885");          // 继续
        assertEquals(28, p.state());

        menu(3);
        p.leftSoft();           // 是
        p.until(5, 5);
    }

    @Test
    public void helpAndSoundDoWhatTheirEntriesSay() throws Exception {
        menu(4);                // 帮助
        assertEquals(9, p.state());
        p.leftSoft();           // 返回
        assertEquals(40, p.state());
        assertEquals(0, p.settings()[8]);               // nothing was saved

        // The cursor is still on entry 4 after help, so one step down selects entry 5 and turns
        // sound off. The record is written at once, while byte 8, the save flag, stays 0.
        p.keys("85");           // 声音 off
        assertEquals(0, p.settings()[5]);
        assertEquals(0, stored(1)[5]);
        assertEquals(0, stored(1)[8]);                  // still nothing saved
        p = new Phone();
        assertEquals(0, p.settings()[5]);               // kept at the next start
    }

    @Test
    public void newGameAndExitFromTheMenu() {
        p.keys("8885225");
        p.until(28, 400);
        menu(7);                // 退出游戏: 要退出吗？
        assertEquals(45, p.state());
        p.rightSoft();          // 否
        assertEquals(40, p.state());
        // Declining the exit question keeps state 28 as the place the menu returns to.
        assertEquals(28, p.num("returnState"));

        // After declining, the cursor is back at the top, so six steps down reach entry 6.
        p.keys("8888885");      // 新游戏, same difficulty
        assertEquals(26, p.state());
        assertEquals(0, p.num("difficultyLevel"));
        assertEquals(PAWN_ON_D2, p.board()[6][3] & 0xFF);
        p.until(28, 100);
    }

    /**
     * Pawn type 6 with owner 1 in bits 4 to 7 gives 6 | 16 = 22. The tests mask with 0xFF because
     * the higher bits hold other data.
     */
    static final int PAWN_ON_D2 = 6 | 1 << 4;

    @Test
    public void anOpenGameAndANewGameOverASaveCountAsDraws() throws Exception {
        int[] draws = (int[]) p.get("drawCounts");
        assertEquals(0, draws[0]);
        p = new Phone();        // the game was left open
        p.until(5, 10);
        // Starting again while a game was open counts it as one draw in the first slot and writes
        // byte 11 of the record.
        assertEquals(1, ((int[]) p.get("drawCounts"))[0]);
        assertEquals(1, stored(1)[11]);
        assertEquals(0, stored(1)[16]);

        // Setting byte 8 only in memory fakes a saved game, which is enough to make a new game ask
        // first.
        p.settings()[8] = 1;    // a saved game exists
        p.key('5');             // 新游戏: 游戏中途保存数据即视为打成平局
        assertEquals(7, p.state());
        p.key('5');             // 是
        assertEquals(6, p.state());
        // Agreeing counts a second draw, clears the save flag in the record and moves on to state
        // 6.
        assertEquals(2, ((int[]) p.get("drawCounts"))[0]);
        assertEquals(0, stored(1)[8]);
    }
}
