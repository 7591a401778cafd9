/**
 * Cells are read as board[row][col]. The type bits index pieceValues, so any type above 6 throws
 * an ArrayIndexOutOfBoundsException.
 */
public class GameScreen extends BaseCanvas {
    // each cell: bits 0-3 piece type, bits 4-7 owner, bits 28-31 flag
    private int[][] board;
    private int difficulty2;
    private int menuOffset;
    private int computerCol, computerRow;
    private int targetCol, targetRow;
    private boolean dirty;
    private boolean capturable;
    private int focus;
    private int curCol, curRow;
    private int[][] boardMarks;
    // ranking of each piece type, indexed by the type bits of a cell
    private final int[] pieceValues = {0, 6, 5, 2, 3, 4, 1};
    private int dialogIndex;
    private int nextCol, nextRow;
    public int blinkHeight;


    void searchMoves(int direction, int row, int col, int mode) {
        boolean found = false;
        int i = 0;

        int startRow = row;
        int startCol = col;

        // Once a target is chosen the search is skipped. Inside the loop dirty is not checked
        // again.
        if (dirty)
            return;

        while (true) {
            i = 0;
            found = false;

            stepCursor(direction, row, col);
            row = nextRow;
            col = nextCol;

            // Only 8 and -1 are tested, so each step may move at most one square per axis.
            if (col != 8 && row != 8 && col != -1 && row != -1)  {

                if (mode == 0) {
                    if ((board[row][col] & 0xF) == 0) {
                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                switch (board[y][x] >> 4 & 0xF) {
                                    case 1:
                                        found = canPieceReach(x, y, col, row, 2, 1);
                                        break;
                                }

                                if (found)
                                    break;
                            }

                            if (found)
                                break;

                        }

                        // With difficulty2 other than 1, the loop keeps going past a chosen
                        // square. Each later empty square that no owner-1 piece reaches overwrites
                        // the target, until a blocker or the edge ends the walk.
                        if (!found) {
                            dirty = true;
                            targetCol = col;
                            targetRow = row;


                            switch (board[targetRow][targetCol] >> 4 & 0xF) {
                                case 1:
                                    capturable = true;
                                    return;
                            }

                            if (difficulty2 != 1)
                                continue;

                            for (int y = 0; y < 8; y++) {
                                for (int x = 0; x < 8; x++) {
                                    switch (board[y][x] >> 4 & 0xF) {
                                        case 1:
                                            // The position test fails only for an owner-1 piece in
                                            // the same column at a larger row (direction 0), in
                                            // the same row at a smaller col (1), in the same row
                                            // at a larger col (3), or in the same column at a
                                            // smaller row (4). Any other direction always passes
                                            // it.
                                            if (
                                                    ((direction == 0) ?
                                                            (col != x || row >= y)
                                                            : direction == 1 ?
                                                            (col <= x || row != y)
                                                            : direction == 3 ?
                                                            (col >= x || row != y)
                                                            : (direction != 4 || col != x || row <= y)
                                                    )

                                                            && canAttackFrom(col, row, x, y, 2, 2, 5))
                                                return;
                                            break;
                                    }
                                }
                            }
                        }
                        continue;
                    } else {
                        return;
                    }
                }

                if (mode == 1) {
                    if ((board[row][col] & 0xF) == 0) {

                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                switch (board[y][x] >> 4 & 0xF) {
                                    case 1:
                                        if (canPieceReach(x, y, col, row, 2, 1)) {
                                            // Pieces ranked above type 5 (types 1 and 2) add 1 and
                                            // all others add 2. One type-1 attacker gives i=1,
                                            // while a type-3 attacker or two type-1 attackers give
                                            // 2.
                                            if (pieceValues[board[y][x] & 0xF] > pieceValues[5])
                                                i += 1;
                                            else
                                                i += 2;

                                        }
                                        break;
                                }
                            }
                        }

                        // Only exactly one high-ranked attacker qualifies. When no piece reaches
                        // the square (i=0), the walk moves on to the next square.
                        if (i == 1)
                            for (int y = 0; y < 8; y++) {
                                for (int x = 0; x < 8; x++) {
                                    switch (board[y][x] >> 4 & 0xF) {
                                        case 2:
                                            // Flagged pieces are skipped; this continue advances
                                            // the x loop.
                                            if ((board[y][x] >> 28 & 0xF) != 0)
                                                continue;

                                            // The piece standing on the walk's start square is
                                            // excluded.
                                            if (startCol != x || startRow != y)
                                                if (canPieceReach(x, y, col, row, 2, 2)) {

                                                    dirty = true;
                                                    targetCol = col;
                                                    targetRow = row;


                                                    switch (board[targetRow][targetCol] >> 4 & 0xF) {
                                                        case 1:
                                                            capturable = true;
                                                            break;
                                                    }
                                                    return;
                                                }
                                            break;
                                    }
                                }
                            }


                        continue;
                    } else {
                        return;
                    }
                }
            } else
                return;
        }
    }

    /**
     * Only move types 2, 3 and 5 can return true. For type 2, bits 8-11 of boardMarks choose
     * between the two scans, and bits 4-7 give the direction. Variant is used as a piece type
     * index into pieceValues, so it must be 0 to 6.
     */
    boolean canPieceMove(int player, int destCol, int destRow, int moveType, int variant) {
        boolean result = false;
        this.curCol = destCol;
        this.curRow = destRow;
        int myColor;

        if (player == 1) {
            myColor = 1;
        } else {
            myColor = 2;
        }

        switch (moveType) {
            case 2:
                if ((boardMarks[destRow][destCol] >> 8 & 0xF) == 1) {
                    result = isAttackedBy(boardMarks[destRow][destCol] >> 4 & 0xF, destRow, destCol, myColor, variant);
                    break;
                } else {
                    result = isAttackedSlide(boardMarks[destRow][destCol] >> 4 & 0xF, destRow, destCol, myColor, variant);
                    break;
                }
            case 3:
                result = isAttackedBy(boardMarks[destRow][destCol] >> 4 & 0xF, destRow, destCol, myColor, variant);
                break;
            case 5:
                result = isAttackedSlide(boardMarks[destRow][destCol] >> 4 & 0xF, destRow, destCol, myColor, variant);
                break;
        }
        return result;
    }

    /**
     * Walks from the square until the edge or the first occupied cell, both of which return false.
     * Only strictly lower-ranked, unflagged attackers count. With maxPieceValue 5 (ranking 4),
     * types 3, 4 and 6 qualify, and with 0 none do.
     */
    boolean isAttackedBy(int direction, int row, int col, int attackerColor, int maxPieceValue) {
        int i = 0;
        while (true) {
            setTargetByDirection4(direction, row, col);
            row = nextRow;
            col = nextCol;

            if(col == 8 || row == 8 || col == -1 || row == -1)
                return false;
            if((board[row][col] & 0xF) != 0)
                return false;


            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {



                    if ((board[y][x] >> 4 & 0xF) == attackerColor && pieceValues[board[y][x] & 0xF] < pieceValues[maxPieceValue] && (board[y][x] >> 28 & 0xF) == 0) {

                        // computerCol and computerRow end on the last candidate examined, even
                        // when it cannot reach the square.
                        if(attackerColor == 2) {
                            computerCol = x;
                            computerRow = y;
                        }
                        if (canPieceReach(x, y, col, row, 1, attackerColor)) {
                            // Only owner 2 records a target and sets dirty. Nothing here checks
                            // dirty first, so an earlier target is overwritten.
                            if(attackerColor == 2) {
                                dirty = true;
                                targetCol = col;
                                targetRow = row;
                            }
                            return true;
                        }
                    }
                }
            }
        }
    }


    /**
     * This is the same scan as isAttackedBy, except that each square is advanced with stepCursor
     * instead of setTargetByDirection4.
     */
    boolean isAttackedSlide(int direction, int row, int col, int attackerColor, int maxPieceValue) {
        int i = 0;
        while (true) {
            stepCursor(direction, row, col);
            row = nextRow;
            col = nextCol;

            if (col != 8 && row != 8 && col != -1 && row != -1) {
                if ((board[row][col] & 0xF) == 0) {


                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {

                            if ((board[y][x] >> 4 & 0xF) == attackerColor && pieceValues[board[y][x] & 0xF] < pieceValues[maxPieceValue] && (board[y][x] >> 28 & 0xF) == 0) {

                                if(attackerColor == 2) {
                                    computerCol = x;
                                    computerRow = y;
                                }

                                if (canPieceReach(x, y, col, row, 1, attackerColor)) {
                                    if(attackerColor == 2) {
                                        dirty = true;
                                        targetCol = col;
                                        targetRow = row;
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    return false;
                }
            } else
                return false;
        }
    }
}
