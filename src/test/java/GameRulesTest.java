/*
 * Plays chess positions through GameScreen, mostly on one shared Phone built once after the record
 * stores are cleared. A test empties the board with setUp, places pieces and writes private fields
 * by reflection to enter a chosen state. It then runs single frames or key presses. Each square
 * packs the piece type in bits 0 to 3 and its owner in bits 4 to 7, and scanMoves marks a
 * reachable square with 1 in bits 8 to 11. The player's pieces start on rows 6 and 7 and move
 * toward row 0. Tests that raise difficultyLevel set it back to 0 because the phone is shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game against the computer: the move rules, the computer's play and the game's end. */
public class GameRulesTest {
    /**
     * These are the piece types as stored in the low four bits of a square.
     */
    static final int KING = 1, QUEEN = 2, BISHOP = 3, KNIGHT = 4, ROOK = 5, PAWN = 6;
    /**
     * These are the owners as stored in bits 4 to 7 of a square.
     */
    static final int PLAYER = 1, COMPUTER = 2;

    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        Phone.clearRecords();
        phone = new Phone();
    }

    @Test
    public void thePlayerMovesAndTheComputerAnswers() throws Exception {
        // This test uses its own Phone, so its game starts from the title and not from the shared
        // board.
        Phone p = new Phone();
        p.until(5, 10);
        p.keys("5");            // 新游戏
        assertEquals(6, p.state());
        p.keys("5");            // 简单
        p.keys("5");            // 先攻
        p.until(28, 100);
        // The cursor starts on row 3, so three steps down reach row 6.
        p.keys("888");          // from the centre down to the pawn on d2
        p.keys("5");
        // State 29 holds a picked piece. Two steps up and a press send it to d4 and state 31.
        assertEquals(29, p.state());
        p.keys("22");
        p.keys("5");
        assertEquals(31, p.state());
        p.until(32, 100);       // the computer's turn
        // The computer answers during state 32, and the board returns to state 28 within 300
        // frames.
        p.until(28, 300);
        int[][] board = p.board();
        assertEquals(PAWN | PLAYER << 4, board[4][3] & 0xFF);
        assertEquals(0, board[6][3] & 0xF);
        int moved = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // Rows 0 and 1 hold the computer's starting pieces. From the opening position only
                // a pawn or knight can leave them, so exactly one computer piece outside them
                // means exactly one move.
                if ((board[row][col] >> 4 & 0xF) == COMPUTER && row > 1) {
                    moved++;
                }
            }
        }
        assertEquals(1, moved);
        // After one move by each side the count reads 3.
        assertEquals(3, p.num("turnNumber"));
    }

    private boolean marked(int col, int row) {
        // A square counts as reachable when scanMoves has written 1 into bits 8 to 11.
        return (phone.board()[row][col] >> 8 & 0xF) == 1;
    }

    private void reach(int type, int col, int row) {
        // Both search flags left by earlier calls are cleared before the scan.
        phone.set("choosingMove", Boolean.FALSE);
        phone.set("moveFound", Boolean.FALSE);
        phone.put(col, row, type, PLAYER);
        phone.screen.scanMoves(col, row, PLAYER);
    }

    @Test
    public void eachPieceKindMovesByItsRule() {
        phone.setUp(new int[][] {{4, 2, PAWN, COMPUTER}});
        // The king on (4,4) reaches the diagonal neighbour (5,5) but not a square two rows away.
        // setUp between cases also clears the marks, so each case starts unmarked.
        reach(KING, 4, 4);
        assertTrue(marked(5, 5));
        assertFalse(marked(4, 6));

        phone.setUp(new int[0][]);
        // The queen on (3,4) may take three diagonal steps to (0,1), but not the knight-like
        // offset to (4,2).
        reach(QUEEN, 3, 4);
        assertTrue(marked(0, 1));
        assertFalse(marked(4, 2));

        phone.setUp(new int[][] {{0, 3, PAWN, COMPUTER}});
        reach(ROOK, 0, 7);
        assertTrue(marked(0, 3));       // takes the pawn
        assertFalse(marked(0, 2));      // behind it
        assertFalse(marked(1, 6));

        phone.setUp(new int[0][]);
        reach(BISHOP, 2, 7);
        // The bishop on (2,7) slides five squares to (7,2) but cannot go straight up.
        assertTrue(marked(7, 2));
        assertFalse(marked(2, 5));

        phone.setUp(new int[0][]);
        reach(KNIGHT, 1, 7);
        // The knight on (1,7) jumps one across and two up to (2,5), while two straight up is
        // refused.
        assertTrue(marked(2, 5));
        assertFalse(marked(1, 5));

        phone.setUp(new int[][] {{5, 5, PAWN, COMPUTER}});
        reach(PAWN, 4, 6);
        assertTrue(marked(4, 4));       // two steps from its first row
        assertTrue(marked(5, 5));       // takes diagonally
        assertFalse(marked(3, 5));      // but does not move diagonally
        // Three rows up is beyond the pawn's two-step first move.
        assertFalse(marked(4, 3));
    }

    @Test
    public void theComputersKnightJumpsLikeAKnight() {
        phone.setUp(new int[][] {{1, 0, KNIGHT, COMPUTER}});
        phone.set("curCol", Integer.valueOf(4));
        phone.set("curRow", Integer.valueOf(3));
        assertTrue(phone.screen.tryPieceMoves(1, 0, KNIGHT));
        int col = phone.num("targetCol"), row = phone.num("targetRow");
        // From row 0 the target row equals the rows moved. A knight's move therefore gives 1 × 2
        // or 2 × 1, both 2, while a straight move gives 0 and a diagonal one of one or two steps
        // gives 1 or 4.
        assertEquals(2, Math.abs(col - 1) * row);      // one by two squares away
    }

    @Test
    public void theComputersPawnChecksWithItsFirstStep() {
        // The pawn on (3,1) can step to (3,2), where it attacks the player's king on (4,3)
        // diagonally. The pawn on (2,1) covers that square.
        phone.setUp(new int[][] {{3, 1, PAWN, COMPUTER}, {2, 1, PAWN, COMPUTER}, {7, 0, KING, COMPUTER}, {4, 3, KING, PLAYER}});
        phone.set("difficultyLevel", Integer.valueOf(1));   // 一般: the king may be offered a covered pawn
        phone.set("curCol", Integer.valueOf(4));
        phone.set("curRow", Integer.valueOf(3));
        assertTrue(phone.screen.tryPieceMoves(3, 1, PAWN));
        // Row 2 means a single step, not the two-step move to row 3.
        assertEquals(2, phone.num("targetRow"));
        // The field is reset because the shared phone keeps it for the next test.
        phone.set("difficultyLevel", Integer.valueOf(0));
    }

    @Test
    public void aMoveThatLeavesTheKingAttackedIsTakenBack() {
        Phone p = phone;
        // The player's rook on (4,6) stands between its king on (4,7) and the computer's rook on
        // (4,0).
        p.setUp(new int[][] {{4, 7, KING, PLAYER}, {4, 6, ROOK, PLAYER}, {4, 0, ROOK, COMPUTER}, {0, 0, KING, COMPUTER}});
        // Side 1 is the player, and state 28 waits for its pick at the cursor.
        p.set("sideToMove", Integer.valueOf(1));
        p.set("cursorCol", Integer.valueOf(4));
        p.set("cursorRow", Integer.valueOf(6));
        p.set("state", Integer.valueOf(28));
        p.keys("5");
        assertEquals(29, p.state());
        p.keys("45");           // one to the left: the square is reached, but opens the file
        // In state 30 the rook already stands on (4,6) again with (3,6) empty. The board then
        // returns to state 28 within 20 frames.
        assertEquals(30, p.state());
        assertEquals(ROOK | PLAYER << 4, p.board()[6][4] & 0xFF);
        assertEquals(0, p.board()[6][3] & 0xF);
        p.until(28, 20);

        p.keys("5");
        p.keys("425");          // a square the rook cannot reach
        assertEquals(29, p.state());
        p.keys("685");          // its own square again drops the pick
        assertEquals(28, p.state());
    }

    @Test
    public void aPawnOnTheLastRowIsPromoted() {
        Phone p = phone;
        int row = p.num("rowHeight");
        p.setUp(new int[][] {{4, 7, KING, PLAYER}, {6, 1, PAWN, PLAYER}, {0, 0, KING, COMPUTER}});
        p.set("sideToMove", Integer.valueOf(PLAYER));
        p.set("cursorCol", Integer.valueOf(6));
        p.set("cursorRow", Integer.valueOf(1));
        p.set("state", Integer.valueOf(28));
        // Picks the pawn on (6,1), steps up and drops it on row 0, which opens the promotion menu
        // in state 35.
        p.keys("525");
        p.until(35, 40);                                // 后/车/象/马
        // The promotion menu opens with its offset at 24 plus one row.
        assertEquals(24 + row, p.num("menuOffset"));
        p.keys("85");                                   // 车
        assertEquals(ROOK | PLAYER << 4, p.board()[0][6] & 0xFF);

        p.setUp(new int[][] {{4, 7, KING, PLAYER}, {2, 7, PAWN, COMPUTER}, {0, 0, KING, COMPUTER}});
        p.set("sideToMove", Integer.valueOf(COMPUTER));
        p.set("difficultyLevel", Integer.valueOf(1));       // 一般: the computer takes a queen
        p.set("animCol", Integer.valueOf(2));
        p.set("animRow", Integer.valueOf(7));
        // With the computer to move, state 35 promotes the pawn on the anim square within one
        // frame.
        p.set("state", Integer.valueOf(35));
        p.frames(1);
        assertEquals(QUEEN | COMPUTER << 4, p.board()[7][2] & 0xFF);
        // The field is reset because the shared phone keeps it.
        p.set("difficultyLevel", Integer.valueOf(0));
    }

    @Test
    public void theComputerTakesAPieceLeftHanging() {
        Phone p = phone;
        p.setUp(new int[][] {{4, 0, KING, COMPUTER}, {0, 0, ROOK, COMPUTER}, {4, 7, KING, PLAYER}, {0, 5, QUEEN, PLAYER}});
        p.set("sideToMove", Integer.valueOf(2));
        // State 32 runs the computer's search. One frame reaches state 33 with the chosen from and
        // to squares.
        p.set("state", Integer.valueOf(32));
        p.frames(1);
        assertEquals(33, p.state());
        assertEquals(0, p.num("computerCol"));
        assertEquals(0, p.num("computerRow"));
        assertEquals(0, p.num("targetCol"));
        // The rook on (0,0) has an open file to the undefended queen on (0,5), so that capture is
        // chosen.
        assertEquals(5, p.num("targetRow"));

        // the rook on the file behind the capturer covers the other rook once the capturer has left
        p.setUp(new int[][] {{6, 2, KING, COMPUTER}, {3, 4, ROOK, COMPUTER}, {7, 7, KING, PLAYER}, {3, 1, ROOK, PLAYER}, {3, 7, ROOK, PLAYER}});
        p.set("computerLost", Integer.valueOf(14));
        p.set("state", Integer.valueOf(32));
        p.frames(1);
        assertEquals(33, p.state());
        assertFalse(p.num("targetCol") == 3 && p.num("targetRow") == 1);
    }

    /** Puts the pieces on the board, as given and mirrored, and asks the computer for its move. */
    private void shield(int[][] pieces, int col, int row) {
        // Runs once as given and once with each column c mirrored to 7 - c, so the mirrored board
        // must give the mirrored answer.
        for (int side = 0; side < 2; side++) {
            phone.setUp(pieces);
            phone.set("computerLost", Integer.valueOf(11));
            phone.set("sideToMove", Integer.valueOf(COMPUTER));
            phone.set("state", Integer.valueOf(32));
            phone.frames(1);
            assertEquals(33, phone.state());
            // The piece on the chosen from square must be a knight.
            assertEquals(KNIGHT, phone.board()[phone.num("computerRow")][phone.num("computerCol")] & 0xF);
            assertEquals(col, phone.num("targetCol"));
            assertEquals(row, phone.num("targetRow"));
            for (int i = 0; i < pieces.length; i++) {
                // The mirrored piece is written back into pieces, ready for the second pass.
                pieces[i] = new int[] {7 - pieces[i][0], pieces[i][1], pieces[i][2], pieces[i][3]};
            }
            col = 7 - col;
        }
    }

    @Test
    public void theComputerShieldsItsQueenWhenItCannotEscape() {
        // The queen on (0,0) is hemmed in by its pawns and attacked along row 0 by the rook on
        // (7,0). The knight from (5,2) to (6,0) blocks that row, and in the mirror the target is
        // (1,0).
        shield(new int[][] {{0, 0, QUEEN, COMPUTER}, {0, 1, PAWN, COMPUTER}, {1, 1, PAWN, COMPUTER},
                {5, 2, KNIGHT, COMPUTER}, {0, 3, KING, COMPUTER},
                {7, 0, ROOK, PLAYER}, {7, 7, ROOK, PLAYER}, {0, 7, KING, PLAYER}}, 6, 0);
        // Here the player's queen on (5,5) attacks along the diagonal. The knight from (6,3) to
        // (4,4) lands between the two queens, and in the mirror it lands on (3,4).
        shield(new int[][] {{0, 0, QUEEN, COMPUTER}, {1, 0, PAWN, COMPUTER}, {0, 1, PAWN, COMPUTER},
                {6, 3, KNIGHT, COMPUTER}, {0, 6, KING, COMPUTER},
                {5, 5, QUEEN, PLAYER}, {5, 7, ROOK, PLAYER}, {7, 7, KING, PLAYER}}, 4, 4);
    }

    /**
     * Runs one frame of state 37 with the given side and turn count and with gameDecided cleared.
     */
    private void endTurn(int side, int turns) {
        phone.set("sideToMove", Integer.valueOf(side));
        phone.set("gameDecided", Boolean.FALSE);
        phone.set("turnNumber", Integer.valueOf(turns));
        phone.set("state", Integer.valueOf(37));
        phone.frames(1);
    }

    @Test
    public void checkmateEndsTheGameForEitherSide() {
        // The queen on (6,1), guarded by the king on (5,2), mates the king in the corner.
        phone.setUp(new int[][] {{7, 0, KING, COMPUTER}, {6, 1, QUEEN, PLAYER}, {5, 2, KING, PLAYER}});
        endTurn(PLAYER, 5);
        assertEquals(38, phone.state());
        assertEquals(2, phone.num("resultCode"));     // 玩家 胜利

        phone.setUp(new int[][] {{7, 7, KING, PLAYER}, {6, 6, QUEEN, COMPUTER}, {5, 5, KING, COMPUTER}});
        endTurn(COMPUTER, 5);
        assertEquals(38, phone.state());
        assertEquals(3, phone.num("resultCode"));     // 电脑 胜利
        // After the result the game goes on to state 47, and the right soft key there leads back
        // to the title.
        phone.frames(1);
        assertEquals(47, phone.state());            // the trial-end screen
        phone.frames(1);
        phone.rightSoft();
        phone.until(5, 5);
    }

    @Test
    public void stalemateAndTheTwentiethMoveAreDraws() {
        // The king on (0,7) is not attacked, but the queen on (1,5) covers each square next to it.
        phone.setUp(new int[][] {{0, 7, KING, PLAYER}, {1, 5, QUEEN, COMPUTER}, {7, 0, KING, COMPUTER}});
        phone.set("sideToMove", Integer.valueOf(PLAYER));
        phone.set("frame", Integer.valueOf(1));
        phone.set("state", Integer.valueOf(27));
        phone.frames(1);
        // Result 0 is the stalemate draw.
        assertEquals(38, phone.state());
        assertEquals(0, phone.num("resultCode"));

        phone.setUp(new int[][] {{4, 7, KING, PLAYER}, {4, 0, KING, COMPUTER}});
        // Two bare kings at turn 20 end in result 1, the other draw.
        endTurn(COMPUTER, 20);
        assertEquals(38, phone.state());
        assertEquals(1, phone.num("resultCode"));
    }
}
