import java.util.Random;

public class GameScreen extends BaseCanvas {
    private int state;
    private int dirtyFlags;
    private Random random;
    private int[][] board;  // [row][col]: bits 0-3 piece type, bits 4-7 side (1: player, 2: computer)
    private int[] drawCounts = {0, 0};
    private int[] bonuses = {0, 0};
    private int[] captureCounts = {0, 0};
    private int difficulty2;
    private int computerLost;
    private boolean blink;
    private int lostFlag;
    private int moveCount;
    private boolean gameOver;
    private int levelNo;
    private int mode;
    private int frame;
    private int computerCol;          // column of the computer piece to move
    private int computerRow;          // row of the computer piece to move
    private int targetCol;            // target column of the move
    private int targetRow;            // target row of the move
    private boolean dirty;            // a move has been found
    private boolean capturable;       // the move captures a player piece
    private boolean flagged;
    private boolean endgame;
    private boolean dirty2;
    private int markCol;
    private int focus;
    private boolean animate;
    private int curCol;
    private int curRow;
    private int[][] boardMarks;
    private int[][] boardBackup; // bit 16 marks squares already tried by a random search
    /**
     * Type 1 is the king piece searched for in chooseMove and gets the highest value, 6. An empty
     * square (type 0) scores 0, so only occupied squares can win a comparison.
     */
    private final int[] pieceValues = {0, 6, 5, 2, 3, 4, 1}; // indexed by piece type
    private int dialogIndex;
    private int boardTop;
    /**
     * Indexed [row offset + 1][column offset + 1] relative to the computer king, so [1][1] is the
     * king's own square and always stays 0.
     */
    private int[][] neighbourScores; // scores of the player pieces around the computer king
    /**
     * Maps a cell of neighbourScores to a direction 0-7 of the switch in chooseMove. In that
     * switch, 0-2 is the row above, 3-4 the same row, and 5-7 the row below, each left to right.
     */
    private final int[][] directionIndex;
    /**
     * Must hold at least four piece types, one for each pass of the attack loop (freedom 0..3).
     */
    private final int[] attackOrder;
    /**
     * Must hold at least six entries: the hint search indexes 0..5 and the endgame fallback
     * indexes 4 down to 0.
     */
    private final int[] depthLimits;

    /**
     * Picks the computer's move by trying strategies in a fixed order. Every later stage is
     * guarded by !dirty, so the first stage that finds a move wins. The result is left in
     * computerCol/computerRow (piece) and targetCol/targetRow (destination), and the method ends
     * by applying it (state 33) or by recording that no move was found (state 38).
     */
    void chooseMove() {
        int bestCol = 0;
        int bestRow = 0;
        int moveCol = 0;
        int moveRow = 0;
        int kingCol = 0;
        int kingRow = 0;
        int score = 0;
        int nextMove = 0;
        boolean flag = false;
        int rescueCount = 0;
        int freedom = 0;
        // gameOver is latched here and is never cleared in this method; it enables the
        // random-piece stage further down.
        if (dirty2 && !gameOver) {
            gameOver = true;
        }
        // Locate the player's king
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                // If the player has no king on the board, kingCol and kingRow stay 0.
                if ((board[row1][col1] & 0xF) == 1 &&
                        (board[row1][col1] >> 4 & 0xF) == 1) {
                    kingCol = col1;
                    kingRow = row1;
                }
            }
        }
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                // Counts squares whose boardMarks low nibble is 1; the count gates the hint search
                // and the endgame fallback.
                if ((boardMarks[row1][col1] & 0xF) == 1) {
                    rescueCount++;
                }
            }
        }

        // Capture the player's king if a computer piece can reach it
        outer:
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                // The last argument of canPieceReach names the side whose piece moves: 2 for a
                // computer piece here, 1 where player pieces are tested.
                if ((board[row1][col1] >> 4 & 0xF) != 2) {
                    continue;
                }
                // The target of the reach test is also stored in curCol/curRow before each call.
                curRow = kingRow;
                curCol = kingCol;
                flag = canPieceReach(col1, row1, kingCol, kingRow, 2, 2);
                if (flag) {
                    capturable = true;
                    dirty = true;
                    computerCol = col1;
                    computerRow = row1;
                    targetCol = kingCol;
                    targetRow = kingRow;
                    break outer;
                }
            }
        }

        // For each computer piece of type 2 that a player piece attacks, several answers are tried
        // in turn. First, capture the attacker with an uncovered piece. Next, scanPattern from a
        // random piece. Then let the attacked piece take an uncovered player piece, then
        // markThreats. Last, canPieceMove from the attacker's square. Pieces with a nonzero value
        // in bits 28-31 are never moved.
        if (!dirty && !endgame) {
            outer:
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((board[row1][col1] >> 4 & 0xF) != 2
                            || (board[row1][col1] & 0xF) != 2
                            || (board[row1][col1] >> 28 & 0xF) != 0) {
                        continue;
                    }
                    // Is there a player piece able to reach this computer piece?
                    threat:
                    for (int row2 = 0; row2 < 8; row2++) {
                        for (int col2 = 0; col2 < 8; col2++) {
                            if ((board[row2][col2] >> 4 & 0xF) != 1) {
                                continue;
                            }
                            flag = canPieceReach(col2, row2, col1, row1, 2, 1);
                            if (flag) {
                                // Try to capture the attacker with a random computer piece
                                while (!dirty) {
                                    // The unsigned shift clears the sign bit, so the modulo always
                                    // yields 0..7. A plain % 8 on a negative int would give -7..-1
                                    // and index outside the board.
                                    computerCol = (random.nextInt() >>> 1) % 8;
                                    computerRow = (random.nextInt() >>> 1) % 8;
                                    int counter2 = 0;
                                    if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                                        if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                            // Bit 16 marks this square as already tried, so each
                                            // computer piece is examined at most once per search.
                                            // The other bits of boardBackup are left untouched.
                                            boardBackup[computerRow][computerCol] |= 0x10000;
                                            if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                                flag = canPieceReach(computerCol, computerRow, col2, row2, 2, 2);
                                                if (flag) {
                                                    // Is the attacker's square covered by another player piece?
                                                    cover:
                                                    for (int row3 = 0; row3 < 8; row3++) {
                                                        for (int col3 = 0; col3 < 8; col3++) {
                                                            if ((board[row3][col3] >> 4 & 0xF) == 1) {
                                                                flag = canPieceReach(col3, row3, col2, row2, 2, 1);
                                                                if (flag) {
                                                                    nextMove = 0;
                                                                    break cover;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // flag is still true only if some player piece can
                                                    // reach the attacker's square, so a capture is taken
                                                    // only when the capturing piece cannot be retaken.
                                                    if (!flag) {
                                                        capturable = true;
                                                        targetCol = col2;
                                                        targetRow = row2;
                                                        dirty = true;
                                                        break outer;
                                                    }
                                                }
                                            }
                                        }
                                        for (int row3 = 0; row3 < 8; row3++) {
                                            for (int col3 = 0; col3 < 8; col3++) {
                                                if ((boardBackup[row3][col3] >> 16 & 0xF) == 1) {
                                                    counter2++;
                                                }
                                            }
                                        }
                                        // The search ends only when a move is found or the
                                        // tried-square count reaches 16 - computerLost. Marks are
                                        // set only on computer squares, so the count can never
                                        // exceed the computer's piece count. With computerLost =
                                        // 3, the loop stops once 13 squares are marked.
                                        if (16 - computerLost <= counter2) {
                                            break;
                                        }
                                    }
                                }
                                // Clears the tried marks so the next random search starts with
                                // every piece untried. The ^= only flips bit 16 on squares whose
                                // bits 16-19 read exactly 1.
                                for (int row3 = 0; row3 < 8; row3++) {
                                    for (int col3 = 0; col3 < 8; col3++) {
                                        if ((boardBackup[row3][col3] >> 16 & 0xF) == 1) {
                                            boardBackup[row3][col3] ^= 0x10000;
                                        }
                                    }
                                }
                                if (!dirty) {
                                    curCol = kingCol;
                                    curRow = kingRow;
                                    while (!dirty) {
                                        computerCol = (random.nextInt() >>> 1) % 8;
                                        computerRow = (random.nextInt() >>> 1) % 8;
                                        int counter2 = 0;
                                        if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                                            if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                                boardBackup[computerRow][computerCol] |= 0x10000;
                                                if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                                    int piece1 = board[computerRow][computerCol] & 0xF;
                                                    flag = scanPattern(computerCol, computerRow, piece1);
                                                    if (flag) {
                                                        levelNo++;
                                                        dirty = true;
                                                        break outer;
                                                    }
                                                }
                                            }
                                            for (int row3 = 0; row3 < 8; row3++) {
                                                for (int col3 = 0; col3 < 8; col3++) {
                                                    if ((boardBackup[row3][col3] >> 16 & 0xF) == 1) {
                                                        counter2++;
                                                    }
                                                }
                                            }
                                            if (16 - computerLost <= counter2) {
                                                break;
                                            }
                                        }
                                    }
                                    for (int row3 = 0; row3 < 8; row3++) {
                                        for (int col3 = 0; col3 < 8; col3++) {
                                            if ((boardBackup[row3][col3] >> 16 & 0xF) == 1) {
                                                boardBackup[row3][col3] ^= 0x10000;
                                            }
                                        }
                                    }
                                }
                                if (!dirty) {
                                    computerCol = col1;
                                    computerRow = row1;
                                    for (int row3 = 0; row3 < 8; row3++) {
                                        for (int col3 = 0; col3 < 8; col3++) {
                                            if ((board[row3][col3] >> 4 & 0xF) == 1) {
                                                curCol = col3;
                                                curRow = row3;
                                                flag = canPieceReach(col1, row1, col3, row3, 2, 2);
                                                if (flag) {
                                                    cover:
                                                    for (int row4 = 0; row4 < 8; row4++) {
                                                        for (int col4 = 0; col4 < 8; col4++) {
                                                            if ((board[row4][col4] >> 4 & 0xF) == 1) {
                                                                flag = canPieceReach(col4, row4, col3, row3, 2, 1);
                                                                if (flag) {
                                                                    break cover;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The capture is taken only if no player piece can
                                                    // reach the captured piece's square.
                                                    if (!flag) {
                                                        targetCol = col3;
                                                        targetRow = row3;
                                                        capturable = true;
                                                        dirty = true;
                                                        break outer;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!dirty) {
                                    computerCol = col1;
                                    computerRow = row1;
                                    markThreats(col1, row1, 0);
                                    if (dirty) {
                                        break outer;
                                    }
                                }
                                if (!dirty) {
                                    int pin = board[row2][col2] & 0xF;
                                    markCol = col2;
                                    focus = row2;
                                    if ((row1 > row2) && (col1 == col2)) {
                                        boardMarks[focus][markCol] |= 0x00;
                                    } else if ((row1 > row2) && (row1 == row2)) {
                                        boardMarks[focus][markCol] |= 0x10;
                                    } else if ((col1 < row2) && (row1 == row2)) {
                                        boardMarks[focus][markCol] |= 0x20;
                                    } else if ((row1 < row2) && (col1 == col2)) {
                                        boardMarks[focus][markCol] |= 0x30;
                                    } else if ((row1 > row2) && (col1 > col2)) {
                                        boardMarks[focus][markCol] |= 0x00;
                                    } else if ((row1 > row2) && (col1 < col2)) {
                                        boardMarks[focus][markCol] |= 0x10;
                                    } else if ((row1 < row2) && (row1 > row2)) {
                                        boardMarks[focus][markCol] |= 0x20;
                                    } else if ((row1 < row2) && (col1 < row2)) {
                                        boardMarks[focus][markCol] |= 0x30;
                                    }
                                    canPieceMove(2, col2, row2, pin, 2);
                                    // A move found here is discarded if it would move a piece of
                                    // type 2.
                                    if (dirty && (board[computerRow][computerCol] & 0xF) == 2) {
                                        dirty = false;
                                    }
                                }
                                if (dirty) {
                                    break outer;
                                }
                                // Only the first attacker found is handled for this piece; the
                                // scan then moves on to the next computer piece.
                                break threat;
                            }
                        }
                    }
                }
            }
        }

        // The hint search runs only when at most one square in boardMarks has its low nibble equal
        // to 1.
        if (!dirty && rescueCount <= 1) {
            int maxPriority;
            if (endgame) {
                maxPriority = 1;
            } else {
                maxPriority = 6;
            }
            // Each pass uses a deeper entry of depthLimits and stops at the first pass that yields
            // a move. The endgame only tries depthLimits[0].
            for (int depthIndex = 0; depthIndex < maxPriority; depthIndex++) {
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        // The whole word is zeroed here, tried marks included, because fillHints
                        // fills boardBackup afresh for each depth.
                        boardBackup[row1][col1] = 0x00000000;
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((board[row1][col1] >> 4 & 0xF) == 2
                                && (board[row1][col1] >> 28 & 0xF) == 0) {
                            curCol = col1;
                            curRow = row1;
                            fillHints(col1, row1, board[row1][col1] & 0xF, depthLimits[depthIndex]);
                        }
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardBackup[row1][col1] & 0xF) > 0) {
                            if (score == 0) {
                                nextMove = boardBackup[row1][col1];
                                curCol = row1;
                                curRow = col1;
                            } else if ((boardBackup[row1][col1] >> 12 & 0xF) < (score >> 12 & 0xF)) {
                                nextMove = boardBackup[row1][col1];
                                curCol = row1;
                                curRow = col1;
                            }
                            if (nextMove != 0) {
                                // The contest check runs only when bits 12-15 are not 1, and in
                                // the endgame only when they are 6. It also needs bits 0-3 to be
                                // no greater than bits 12-15. If a player piece can reach the
                                // target square, the candidate is dropped.
                                if ((nextMove >> 12 & 0xF) != 1 &&
                                        (!endgame || (nextMove >> 12 & 0xF) == 6) &&
                                        ((nextMove & 0xF) - (nextMove >> 12 & 0xF)) < 1) {
                                    // Is there a player piece contesting the target square?
                                    contest:
                                    for (int row2 = 0; row2 < 8; row2++) {
                                        for (int col2 = 0; col2 < 8; col2++) {
                                            if ((board[row2][col2] >> 4 & 0xF) == 1) {
                                                flag = canPieceReach(col2, row2, nextMove >> 4 & 0xF, nextMove >> 8 & 0xF, 2, 1);
                                                if (flag) {
                                                    nextMove = 0x00000000;
                                                    break contest;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (nextMove != 0) {
                                    computerCol = col1;
                                    computerRow = row1;
                                    score = nextMove;
                                    nextMove = 0x00000000;
                                }
                            }
                        }
                    }
                }
                if (score != 0x00000000) {
                    // A result word packs the target column in bits 4-7 and the target row in bits
                    // 8-11. For example, 0x3524 gives targetCol = 2 and targetRow = 5, with 3 in
                    // bits 12-15 and 4 in bits 0-3.
                    targetCol = score >> 4 & 0xF;
                    targetRow = score >> 8 & 0xF;
                    endgame = false;
                    capturable = true;
                    dirty = true;
                    break;
                }
            }
        }

        if (!dirty && endgame) {
            for (int row1 = 0; row1 < 3; row1++) {
                for (int col1 = 0; col1 < 3; col1++) {
                    neighbourScores[row1][col1] = 0x00000000;
                }
            }
            // Locate the computer king
            search:
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((board[row1][col1] >> 4 & 0xF) == 2 && (board[row1][col1] & 0xF) == 1) {
                        computerCol = col1;
                        computerRow = row1;
                        curCol = computerCol;
                        curRow = computerRow;
                        break search;
                    }
                }
            }
            if (computerCol != 0) {
                if (computerRow != 0) {
                    if ((board[computerRow - 1][computerCol - 1] >> 4 & 0xF) == 1) {
                        neighbourScores[0][0] = pieceValues[board[computerRow - 1][computerCol - 1] & 0xF];
                    }
                }
            }
            if (computerRow != 0) {
                if ((board[computerRow - 1][computerCol] >> 4 & 0xF) == 1) {
                    neighbourScores[0][1] = pieceValues[board[computerRow - 1][computerCol] & 0xF];
                }
            }
            if (computerCol != 7) {
                if (computerRow != 0) {
                    if ((board[computerRow - 1][computerCol + 1] >> 4 & 0xF) == 1) {
                        neighbourScores[0][2] = pieceValues[board[computerRow - 1][computerCol + 1] & 0xF];
                    }
                }
            }
            if (computerCol != 0) {
                if ((board[computerRow][computerCol - 1] >> 4 & 0xF) == 1) {
                    neighbourScores[1][0] = pieceValues[board[computerRow][computerCol - 1] & 0xF];
                }
            }
            if (computerCol != 7) {
                if ((board[computerRow][computerCol + 1] >> 4 & 0xF) == 1) {
                    neighbourScores[1][2] = pieceValues[board[computerRow][computerCol + 1] & 0xF];
                }
            }
            if (computerCol != 0) {
                if (computerRow != 7) {
                    if ((board[computerRow + 1][computerCol - 1] >> 4 & 0xF) == 1) {
                        neighbourScores[2][0] = pieceValues[board[computerRow + 1][computerCol - 1] & 0xF];
                    }
                }
            }
            if (computerRow != 7) {
                if ((board[computerRow + 1][computerCol] >> 4 & 0xF) == 1) {
                    neighbourScores[2][1] = pieceValues[board[computerRow + 1][computerCol] & 0xF];
                }
            }
            if (computerCol != 7) {
                if (computerRow != 7) {
                    if ((board[computerRow + 1][computerCol + 1] >> 4 & 0xF) == 1) {
                        neighbourScores[2][2] = pieceValues[board[computerRow + 1][computerCol + 1] & 0xF];
                    }
                }
            }
            // Capture the most valuable safe neighbour first
            do {
                for (int row1 = 0; row1 < 3; row1++) {
                    for (int col1 = 0; col1 < 3; col1++) {
                        if (score == 0) {
                            score = neighbourScores[row1][col1];
                            bestCol = col1;
                            bestRow = row1;
                        } else if (neighbourScores[row1][col1] > score) {
                            score = neighbourScores[row1][col1];
                            bestCol = col1;
                            bestRow = row1;
                        }
                    }
                }
                neighbourScores[bestRow][bestCol] = 0;
                // No positive score is left, so every player piece next to the king has been tried
                // or none was there.
                if (score <= 0) {
                    break;
                }
                switch (directionIndex[bestRow][bestCol]) {
                    case 0:
                        moveCol = computerCol - 1;
                        moveRow = computerRow - 1;
                        break;

                    case 1:
                        moveCol = computerCol;
                        moveRow = computerRow - 1;
                        break;

                    case 2:
                        moveCol = computerCol + 1;
                        moveRow = computerRow - 1;
                        break;

                    case 3:
                        moveCol = computerCol - 1;
                        moveRow = computerRow;
                        break;

                    case 4:
                        moveCol = computerCol + 1;
                        moveRow = computerRow;
                        break;

                    case 5:
                        moveCol = computerCol - 1;
                        moveRow = computerRow + 1;
                        break;

                    case 6:
                        moveCol = computerCol;
                        moveRow = computerRow + 1;
                        break;

                    case 7:
                        moveCol = computerCol + 1;
                        moveRow = computerRow + 1;
                        break;

                    default:
                        break;
                }
                // Off-board squares count as blocked and are caught here before board is indexed.
                if (moveCol == 8 || moveRow == 8 || moveCol == -1 || moveRow == -1) {
                    flag = true;
                } else {
                    flag = isInCheck(moveCol, moveRow, 2);
                }
                if (flag) {
                    score = 0;
                } else {
                    targetCol = moveCol;
                    targetRow = moveRow;
                    dirty = true;
                    // neighbourScores only holds values for player pieces, so a chosen target is a
                    // capture.
                    if ((board[targetRow][targetCol] >> 4 & 0xF) == 1) {
                        capturable = true;
                    }
                    break;
                }
            } while (true);
            // No safe capture was found, so the king steps to any square that is on the board and
            // not attacked. Columns toward the middle of the board are tried first: right before
            // left when the king is in columns 0-3, and left before right otherwise. Vertical
            // steps come last.
            if (!dirty) {
                for (int step = 0; step < 8; step++) {
                    if (computerCol < 4) {
                        switch (step) {
                            case 0:
                                moveCol = computerCol + 1;
                                moveRow = computerRow - 1;
                                break;

                            case 1:
                                moveCol = computerCol + 1;
                                moveRow = computerRow;
                                break;

                            case 2:
                                moveCol = computerCol + 1;
                                moveRow = computerRow + 1;
                                break;

                            case 3:
                                moveCol = computerCol - 1;
                                moveRow = computerRow - 1;
                                break;

                            case 4:
                                moveCol = computerCol - 1;
                                moveRow = computerRow;
                                break;

                            case 5:
                                moveCol = computerCol - 1;
                                moveRow = computerRow + 1;
                                break;

                            case 6:
                                moveCol = computerCol;
                                moveRow = computerRow - 1;
                                break;

                            case 7:
                                moveCol = computerCol;
                                moveRow = computerRow + 1;
                                break;
                        }
                    } else {
                        switch (step) {
                            case 0:
                                moveCol = computerCol - 1;
                                moveRow = computerRow - 1;
                                break;

                            case 1:
                                moveCol = computerCol - 1;
                                moveRow = computerRow;
                                break;

                            case 2:
                                moveCol = computerCol - 1;
                                moveRow = computerRow + 1;
                                break;

                            case 3:
                                moveCol = computerCol + 1;
                                moveRow = computerRow - 1;
                                break;

                            case 4:
                                moveCol = computerCol + 1;
                                moveRow = computerRow;
                                break;

                            case 5:
                                moveCol = computerCol + 1;
                                moveRow = computerRow + 1;
                                break;

                            case 6:
                                moveCol = computerCol;
                                moveRow = computerRow - 1;
                                break;

                            case 7:
                                moveCol = computerCol;
                                moveRow = computerRow + 1;
                                break;
                        }
                    }
                    if (moveCol == 8 || moveRow == 8 || moveCol == -1 || moveRow == -1) {
                        flag = true;
                    } else {
                        flag = isInCheck(moveCol, moveRow, 2);
                    }
                    if (!flag) {
                        targetCol = moveCol;
                        targetRow = moveRow;
                        dirty = true;
                        break;
                    }
                }
            }
            // Falls back to moving pieces from marked squares. It starts at depthLimits[4] and
            // counts down to depthLimits[0], stopping at the first piece that can move.
            int depth = 4;
            search:
            while (!dirty && rescueCount <= 1) {
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardMarks[row1][col1] & 0xF) == 1) {
                            flag = canPieceMove(2, col1, row1, board[row1][col1] & 0xF, depthLimits[depth]);
                            if (flag) {
                                break search;
                            }
                        }
                    }
                }
                if (--depth < 0) {
                    break;
                }
            }
        }

        // Passes run through attackOrder, one piece type per pass. A piece reacts when it is
        // attacked and either no other computer piece covers it, or its value is at least that of
        // the attacker.
        attack:
        while (!dirty && !endgame) {
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((board[row1][col1] >> 4 & 0xF) != 2 || (board[row1][col1] >> 28 & 0xF) != 0
                            || (board[row1][col1] & 0xF) != attackOrder[freedom]) {
                        continue;
                    }
                    threat:
                    for (int row2 = 0; row2 < 8; row2++) {
                        for (int col2 = 0; col2 < 8; col2++) {
                            if ((board[row2][col2] >> 4 & 0xF) == 1) {
                                flag = canPieceReach(col2, row2, col1, row1, 2, 1);
                                if (flag) {
                                    // Is the threatened piece covered by another computer piece?
                                    cover:
                                    for (int row3 = 0; row3 < 8; row3++) {
                                        for (int col3 = 0; col3 < 8; col3++) {
                                            if ((board[row3][col3] >> 4 & 0xF) == 2
                                                    && (board[row3][col3] >> 28 & 0xF) == 0) {
                                                flag = canPieceReach(col3, row3, col1, row1, 2, 2);
                                                if (flag) {
                                                    break cover;
                                                }
                                            }
                                        }
                                    }
                                    if (!flag || pieceValues[attackOrder[freedom]] >= pieceValues[board[row2][col2] & 0xF]) {
                                        curCol = kingCol;
                                        curRow = kingRow;
                                        while (!dirty) {
                                            computerCol = (random.nextInt() >>> 1) % 8;
                                            computerRow = (random.nextInt() >>> 1) % 8;
                                            int counter2 = 0;
                                            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                                                if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                                    boardBackup[computerRow][computerCol] |= 0x10000;
                                                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                                        int piece1 = board[computerRow][computerCol] & 0xF;
                                                        flag = scanPattern(computerCol, computerRow, piece1);
                                                        if (flag) {
                                                            levelNo++;
                                                            dirty = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                for (int row3 = 0; row3 < 8; row3++) {
                                                    for (int col3 = 0; col3 < 8; col3++) {
                                                        if ((boardBackup[row3][col3] >> 16 & 0xF) == 1) {
                                                            counter2++;
                                                        }
                                                    }
                                                }
                                                if (16 - computerLost <= counter2) {
                                                    break;
                                                }
                                            }
                                        }
                                        for (int row3 = 0; row3 < 8; row3++) {
                                            for (int col3 = 0; col3 < 8; col3++) {
                                                if ((boardBackup[row3][col3] >> 16 & 0xF) == 1) {
                                                    boardBackup[row3][col3] ^= 0x10000;
                                                }
                                            }
                                        }
                                        if (!dirty) {
                                            computerCol = col1;
                                            computerRow = row1;
                                            markThreats(col1, row1, 0);
                                        }
                                        if (dirty) {
                                            break attack;
                                        }
                                        break threat;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (++freedom >= 4) {
                break;
            }
        }

        // Looks for an empty square next to the player's king that no computer piece can reach
        // yet. It then tries random pieces that cannot reach any empty square around the king but
        // for which scanPattern succeeds.
        if (!dirty && !endgame) {
            escape:
            for (int step = 0; step < 8; step++) {
                flag = false;
                if (kingCol < 4) {
                    switch (step) {
                        case 0:
                            curCol = kingCol;
                            curRow = kingRow - 1;
                            break;

                        case 1:
                            curCol = kingCol + 1;
                            curRow = kingRow - 1;
                            break;

                        case 2:
                            curCol = kingCol - 1;
                            curRow = kingRow - 1;
                            break;

                        case 3:
                            curCol = kingCol + 1;
                            curRow = kingRow;
                            break;

                        case 4:
                            curCol = kingCol - 1;
                            curRow = kingRow;
                            break;

                        case 5:
                            curCol = kingCol + 1;
                            curRow = kingRow + 1;
                            break;

                        case 6:
                            curCol = kingCol;
                            curRow = kingRow + 1;
                            break;

                        case 7:
                            curCol = kingCol - 1;
                            curRow = kingRow + 1;
                            break;
                    }
                } else {
                    switch (step) {
                        case 0:
                            curCol = kingCol;
                            curRow = kingRow - 1;
                            break;

                        case 1:
                            curCol = kingCol - 1;
                            curRow = kingRow - 1;
                            break;

                        case 2:
                            curCol = kingCol + 1;
                            curRow = kingRow - 1;
                            break;

                        case 3:
                            curCol = kingCol - 1;
                            curRow = kingRow;
                            break;

                        case 4:
                            curCol = kingCol + 1;
                            curRow = kingRow;
                            break;

                        case 5:
                            curCol = kingCol - 1;
                            curRow = kingRow + 1;
                            break;

                        case 6:
                            curCol = kingCol;
                            curRow = kingRow + 1;
                            break;

                        case 7:
                            curCol = kingCol + 1;
                            curRow = kingRow + 1;
                            break;
                    }
                }
                if (curRow == 8 || curCol == 8 || curRow == -1 || curCol == -1) {
                    flag = true;
                } else {
                    // Occupied squares are skipped, as well as off-board ones.
                    if ((board[curRow][curCol] & 0xF) != 0) {
                        flag = true;
                    }
                }
                if (!flag) {
                    cover:
                    for (int row1 = 0; row1 < 8; row1++) {
                        for (int col1 = 0; col1 < 8; col1++) {
                            if ((board[row1][col1] >> 4 & 0xF) == 2 && (board[row1][col1] >> 28 & 0xF) == 0) {
                                flag = canPieceReach(col1, row1, curCol, curRow, 2, 2);
                                if (flag) {
                                    break cover;
                                }
                            }
                        }
                    }
                }
                if (!flag) {
                    while (!dirty) {
                        computerCol = (random.nextInt() >>> 1) % 8;
                        computerRow = (random.nextInt() >>> 1) % 8;
                        if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                            if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                                boardBackup[computerRow][computerCol] |= 0x10000;
                                if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                                    int piece1 = board[computerRow][computerCol] & 0xF;
                                    for (int dir = 0; dir < 8; dir++) {
                                        switch (dir) {
                                            case 0:
                                                moveCol = kingCol;
                                                moveRow = kingRow - 1;
                                                break;

                                            case 1:
                                                moveCol = kingCol - 1;
                                                moveRow = kingRow - 1;
                                                break;

                                            case 2:
                                                moveCol = kingCol + 1;
                                                moveRow = kingRow - 1;
                                                break;

                                            case 3:
                                                moveCol = kingCol - 1;
                                                moveRow = kingRow;
                                                break;

                                            case 4:
                                                moveCol = kingCol + 1;
                                                moveRow = kingRow;
                                                break;

                                            case 5:
                                                moveCol = kingCol - 1;
                                                moveRow = kingRow + 1;
                                                break;

                                            case 6:
                                                moveCol = kingCol;
                                                moveRow = kingRow + 1;
                                                break;

                                            case 7:
                                                moveCol = kingCol + 1;
                                                moveRow = kingRow + 1;
                                                break;
                                        }
                                        // The bounds test comes first so that board is never
                                        // indexed at -1 or 8.
                                        if (moveCol != -1 && moveCol != 8 && moveRow != 8 && moveRow != -1
                                                && (board[moveRow][moveCol] & 0xF) == 0) {
                                            flag = canPieceReach(computerCol, computerRow, moveCol, moveRow, 2, 2);
                                            if (flag) {
                                                break;
                                            }
                                        }
                                    }
                                    if (!flag) {
                                        flag = scanPattern(computerCol, computerRow, piece1);
                                        if (flag) {
                                            dirty = true;
                                            break escape;
                                        }
                                    }
                                }
                            }
                            int counter2 = 0;
                            for (int row1 = 0; row1 < 8; row1++) {
                                for (int col1 = 0; col1 < 8; col1++) {
                                    if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                                        counter2++;
                                    }
                                }
                            }
                            if (16 - computerLost <= counter2) {
                                break;
                            }
                        }
                    }
                    for (int row1 = 0; row1 < 8; row1++) {
                        for (int col1 = 0; col1 < 8; col1++) {
                            if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                                boardBackup[row1][col1] ^= 0x10000;
                            }
                        }
                    }
                }
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                    boardBackup[row1][col1] ^= 0x10000;
                }
            }
        }
        // Sometimes try a random piece
        if (!dirty && !endgame && gameOver) {
            int tmpFlag = (random.nextInt() >>> 1) % 2;
            while (!dirty && tmpFlag == 0) {
                // levelNo is reset on each pass, so the scanPattern stage that follows starts from
                // 0 when this stage fails.
                levelNo = 0;
                computerCol = (random.nextInt() >>> 1) % 8;
                computerRow = (random.nextInt() >>> 1) % 8;
                int counter2 = 0;
                if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                    if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                        boardBackup[computerRow][computerCol] |= 0x10000;
                        if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                            markThreats(computerCol, computerRow, 0);
                        }
                    }
                    for (int row1 = 0; row1 < 8; row1++) {
                        for (int col1 = 0; col1 < 8; col1++) {
                            if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                                counter2++;
                            }
                        }
                    }
                    if (16 - computerLost <= counter2) {
                        break;
                    }
                }
            }
            for (int row1 = 0; row1 < 8; row1++) {
                for (int col1 = 0; col1 < 8; col1++) {
                    if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                        boardBackup[row1][col1] ^= 0x10000;
                    }
                }
            }
        }
        if (!dirty && !endgame) {
            curCol = kingCol;
            curRow = kingRow;
            // levelNo stays within 0..2. It rises by one per successful scanPattern move and drops
            // to 0 as soon as this stage fails. Once it reaches 2, this stage is skipped.
            while (!dirty && levelNo < 2) {
                computerCol = (random.nextInt() >>> 1) % 8;
                computerRow = (random.nextInt() >>> 1) % 8;
                int counter2 = 0;
                if ((board[computerRow][computerCol] >> 4 & 0xF) != 2) {
                    continue;
                }
                if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    boardBackup[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        int piece1 = board[computerRow][computerCol] & 0xF;
                        flag = scanPattern(computerCol, computerRow, piece1);
                        if (flag) {
                            dirty = true;
                            break;
                        }
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                            counter2++;
                        }
                    }
                }
                if (16 - computerLost <= counter2) {
                    break;
                }
            }
            if (dirty) {
                if (levelNo < 2) {
                    levelNo++;
                }
            } else {
                levelNo = 0;
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                    boardBackup[row1][col1] ^= 0x10000;
                }
            }
        }
        // Follow the scripted move table
        if (!dirty && !endgame && difficulty2 == 1 && lostFlag < 7
                && (moveTable[lostFlag][moveCount] >> 28 & 0xF) == 0) {
            computerCol = moveTable[lostFlag][moveCount] >> 8 & 0xF;
            computerRow = moveTable[lostFlag][moveCount] >> 4 & 0xF;
            int piece = moveTable[lostFlag][moveCount] & 0xF;
            // moveCount advances when the scripted move is made, or when the square no longer
            // holds the expected computer piece. A stale entry is therefore skipped, but one that
            // merely fails to move is retried on the next call.
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((board[computerRow][computerCol] & 0xF) == piece) {
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        markThreats(computerCol, computerRow, 0);
                    }
                    if (dirty) {
                        moveCount++;
                    }
                } else {
                    moveCount++;
                }
            } else {
                moveCount++;
            }
        }
        while (!dirty && !endgame && difficulty2 == 1) {
            computerCol = (random.nextInt() >>> 1) % 8;
            computerRow = (random.nextInt() >>> 1) % 8;
            int counter2 = 0;
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    boardBackup[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        // In mode 0, a piece is moved only if no computer piece can reach its
                        // square.
                        if (mode == 0) {
                            // Is this square reachable by another computer piece?
                            search:
                            for (int row1 = 0; row1 < 8; row1++) {
                                for (int col1 = 0; col1 < 8; col1++) {
                                    if ((board[row1][col1] >> 4 & 0xF) == 2) {
                                        flag = canPieceReach(col1, row1, computerCol, computerRow, 2, 2);
                                        if (flag) {
                                            break search;
                                        }
                                    }
                                }
                            }
                            if (!flag) {
                                markThreats(computerCol, computerRow, 1);
                            }
                        } else {
                            markThreats(computerCol, computerRow, 1);
                        }
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                            counter2++;
                        }
                    }
                }
                if (16 - computerLost <= counter2) {
                    break;
                }
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                    boardBackup[row1][col1] ^= 0x10000;
                }
            }
        }
        while (!dirty && !endgame) {
            computerCol = (random.nextInt() >>> 1) % 8;
            computerRow = (random.nextInt() >>> 1) % 8;
            int counter2 = 0;
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    boardBackup[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        markThreats(computerCol, computerRow, 0);
                    }
                }
                for (int row1 = 0; row1 < 8; row1++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                            counter2++;
                        }
                    }
                }
                if (16 - computerLost <= counter2) {
                    break;
                }
            }
        }
        // Clear the tried-square marks
        for (int row1 = 0; row1 < 8; row1++) {
            for (int col1 = 0; col1 < 8; col1++) {
                if ((boardBackup[row1][col1] >> 16 & 0xF) == 1) {
                    boardBackup[row1][col1] ^= 0x10000;
                }
            }
        }
        // Last stage: applyMove on any untried computer piece. It runs only when every earlier
        // stage failed and is not in the endgame.
        while (!dirty && !endgame) {
            computerCol = (random.nextInt() >>> 1) % 8;
            computerRow = (random.nextInt() >>> 1) % 8;
            int counter1 = 0;
            if ((board[computerRow][computerCol] >> 4 & 0xF) == 2) {
                if ((boardBackup[computerRow][computerCol] >> 16 & 0xF) != 1) {
                    boardBackup[computerRow][computerCol] |= 0x10000;
                    if ((board[computerRow][computerCol] >> 28 & 0xF) == 0) {
                        applyMove(computerCol, computerRow, 2);
                    }
                }
                for (int row2 = 0; row2 < 8; row2++) {
                    for (int col1 = 0; col1 < 8; col1++) {
                        if ((boardBackup[row2][col1] >> 16 & 0xF) == 1) {
                            counter1++;
                        }
                    }
                }
                if (16 - computerLost <= counter1) {
                    break;
                }
            }
        }
        // The move captures the player's king
        if ((board[targetRow][targetCol] >> 4 & 0xF) == 1) {
            if ((board[targetRow][targetCol] & 0xF) == 1) {
                animate = true;
                boardTop = 3;
                // All per-difficulty counters stop at 99. difficulty2 indexes two-element arrays,
                // so it must be 0 or 1.
                if (captureCounts[difficulty2] < 99) {
                    captureCounts[difficulty2]++;
                }
            }
        }
        // Per-move state is cleared here so the next call starts outside the endgame, with no
        // pending dirty2.
        flagged = false;
        endgame = false;
        dirty2 = false;
        frame = 0;
        // 117440512 is 0x07000000, which sets bits 24 to 26 only.
        dirtyFlags = 117440512;
        // No stage produced a move. Depending on blink, the result counts as a bonus or a draw,
        // and play moves to state 38.
        if (!dirty) {
            if (blink) {
                if (bonuses[difficulty2] < 99) {
                    bonuses[difficulty2]++;
                }
                boardTop = 2;
                state = 38;
                animate = true;
            } else {
                if (drawCounts[difficulty2] < 99) {
                    drawCounts[difficulty2]++;
                }
                boardTop = 0;
                state = 38;
            }
        } else {
            // dirty is cleared before the move is applied, so the next call starts with no move
            // found.
            dirty = false;
            applyMove(computerCol, computerRow, 2);
            state = 33;
        }
    }
}
