public class GameScreen extends BaseCanvas {
    // Each cell: bits 0-3 hold the piece id, bits 4-7 the side, bits 28-31 a piece flag.
    private int[][] board;
    private int KING_MASK_;
    private int blinkHeight;
    private int maskX;
    private int maskY;
    /**
     * Set once a destination has been chosen. The step, diagonal and knight probes return at once
     * while it is set.
     */
    private boolean dirty;
    private boolean King_captureBoard;
    private int dialogIndex;
    /**
     * Square of the piece being evaluated; the sliding helpers treat it as empty.
     */
    private int curCol;
    private int curRow;
    // Value of each piece id, used to rank attackers.
    private final int[] NON_KING__MASK = {0, 6, 5, 2, 3, 4, 1};
    private int menuOffset;
    private int nextCol;
    private int nextRow;
    public int focus;

    /**
     * Returns true at once when the square's side bits equal `attacker`. Otherwise it returns true
     * when any piece of the other side can reach the square in capture mode. Side 1 checks for
     * side 1 or side-2 attackers, and any other side value behaves like 2.
     */
    boolean isValidMove(int col, int row, int side) {
        int attackerSide = 0;
        boolean validMove = false;
        int attacker;
        int targetSide;
        if (side == 1) {
            attacker = 1;
            targetSide = 2;
        } else {
            attacker = 2;
            targetSide = 1;
        }
        int targetPiece = board[row][col] >> 4 & 15;
        if (targetPiece == attacker) {
            return true;
        } else {
            for(int i = 0; i < 8; ++i) {
                for(int j = 0; j < 8; ++j) {
                    attackerSide = board[i][j] >> 4 & 15;
                    if (attackerSide == targetSide) {
                        validMove = canMove(j, i, col, row, 2, targetSide);
                        if (validMove) {
                            return validMove;
                        }
                    }
                }
            }

            return validMove;
        }
    }

    /**
     * Reports whether the piece at the source square can reach the destination. Intent and
     * attacker matter only for id 6: intent 1 is the straight advance and intent 2 is the diagonal
     * capture. Any other intent or attacker gives false for id 6.
     */
    boolean canMove(int srcCol, int srcRow, int dstCol, int dstRow, int intent, int attacker) {
        boolean var8 = false;
        switch(board[srcRow][srcCol] & 15) {
            case 1:
                for(int i = 0; i < 8; ++i) {
                    var8 = moveInDirection_GenericPiece(i, srcRow, srcCol, dstRow, dstCol, var8);
                }
                break;
            case 2:
                for(int i = 0; i < 4; ++i) {
                    var8 = moveInDirection_GenericBishop(i, srcRow, srcCol, dstRow, dstCol, var8);
                }

                for(int i = 0; i < 4; ++i) {
                    var8 = moveInDirection_King(i, srcRow, srcCol, dstRow, dstCol, var8);
                }
                break;
            case 3:
                for(int i = 0; i < 4; ++i) {
                    var8 = moveInDirection_GenericBishop(i, srcRow, srcCol, dstRow, dstCol, var8);
                }
                break;
            case 4:
                for(int i = 0; i < 8; ++i) {
                    var8 = moveInDirection_GenericKnight(i, srcRow, srcCol, dstRow, dstCol, var8);
                }
                break;
            case 5:
                for(int i = 0; i < 4; ++i) {
                    var8 = moveInDirection_King(i, srcRow, srcCol, dstRow, dstCol, var8);
                }
                break;
            case 6:
                // Attacker 1 advances toward lower rows and may step two from row 6. Attacker 2
                // advances toward higher rows and may step two from row 1. A two-square step needs
                // both squares empty.
                switch(attacker) {
                    case 1:
                        switch(intent) {
                            case 1:
                                if (srcRow == 6) {
                                    if ((board[srcRow - 1][srcCol] & 15) == 0) {
                                        if (srcRow - 1 == dstRow && srcCol == dstCol) {
                                            var8 = true;
                                        } else if ((board[srcRow - 2][srcCol] & 15) == 0 && srcRow - 2 == dstRow && srcCol == dstCol) {
                                            var8 = true;
                                        }
                                    }
                                } else if ((board[srcRow - 1][srcCol] & 15) == 0 && srcRow - 1 == dstRow && srcCol == dstCol) {
                                    var8 = true;
                                }
                                break;
                            case 2:
                                // Capture geometry only: the destination's contents are not
                                // checked, so this also answers whether an empty square is
                                // covered.
                                if (srcRow - 1 == dstRow && srcCol - 1 == dstCol || srcRow - 1 == dstRow && srcCol + 1 == dstCol) {
                                    var8 = true;
                                }
                        }
                        break;
                    case 2:
                        switch(intent) {
                            case 1:
                                if (srcRow == 1) {
                                    if ((board[srcRow + 1][srcCol] & 15) == 0) {
                                        if (srcRow + 1 == dstRow && srcCol == dstCol) {
                                            var8 = true;
                                        } else if ((board[srcRow + 2][srcCol] & 15) == 0 && srcRow + 2 == dstRow && srcCol == dstCol) {
                                            var8 = true;
                                        }
                                    }
                                } else if ((board[srcRow + 1][srcCol] & 15) == 0 && srcRow + 1 == dstRow && srcCol == dstCol) {
                                    var8 = true;
                                }
                                break;
                            case 2:
                                if (srcRow + 1 == dstRow && srcCol - 1 == dstCol || srcRow + 1 == dstRow && srcCol + 1 == dstCol) {
                                    var8 = true;
                                }
                        }
                }
        }

        return var8;
    }

    /**
     * Same as canMove, but the piece id is passed in instead of read from the board. This lets a
     * caller test a piece that is not yet standing on the source square.
     */
    boolean isFirstCanMove_OrSecondCanNotMove(int srcCol, int srcRow, int dstCol, int dstRow, int intent, int attacker, int attackerPieceId) {
        boolean var9 = false;
        switch(attackerPieceId) {
            case 1:
                for(int i = 0; i < 8; ++i) {
                    var9 = moveInDirection_GenericPiece(i, srcRow, srcCol, dstRow, dstCol, var9);
                }
                break;
            case 2:
                for(int i = 0; i < 4; ++i) {
                    var9 = moveInDirection_GenericBishop(i, srcRow, srcCol, dstRow, dstCol, var9);
                }

                for(int i = 0; i < 4; ++i) {
                    var9 = moveInDirection_King(i, srcRow, srcCol, dstRow, dstCol, var9);
                }
                break;
            case 3:
                for(int i = 0; i < 4; ++i) {
                    var9 = moveInDirection_GenericBishop(i, srcRow, srcCol, dstRow, dstCol, var9);
                }
                break;
            case 4:
                for(int i = 0; i < 8; ++i) {
                    var9 = moveInDirection_GenericKnight(i, srcRow, srcCol, dstRow, dstCol, var9);
                }
                break;
            case 5:
                for(int i = 0; i < 4; ++i) {
                    var9 = moveInDirection_King(i, srcRow, srcCol, dstRow, dstCol, var9);
                }
                break;
            case 6:
                switch(attacker) {
                    case 1:
                        switch(intent) {
                            case 1:
                                if (srcRow == 6) {
                                    if ((board[srcRow - 1][srcCol] & 15) == 0) {
                                        if (srcRow - 1 == dstRow && srcCol == dstCol) {
                                            var9 = true;
                                        } else if ((board[srcRow - 2][srcCol] & 15) == 0 && srcRow - 2 == dstRow && srcCol == dstCol) {
                                            var9 = true;
                                        }
                                    }
                                } else if ((board[srcRow - 1][srcCol] & 15) == 0 && srcRow - 1 == dstRow && srcCol == dstCol) {
                                    var9 = true;
                                }
                                break;
                            case 2:
                                if (srcRow - 1 == dstRow && srcCol - 1 == dstCol || srcRow - 1 == dstRow && srcCol + 1 == dstCol) {
                                    var9 = true;
                                }
                        }
                        break;
                    case 2:
                        switch(intent) {
                            case 1:
                                if (srcRow == 1) {
                                    if ((board[srcRow + 1][srcCol] & 15) == 0) {
                                        if (srcRow + 1 == dstRow && srcCol == dstCol) {
                                            var9 = true;
                                        } else if ((board[srcRow + 2][srcCol] & 15) == 0 && srcRow + 2 == dstRow && srcCol == dstCol) {
                                            var9 = true;
                                        }
                                    }
                                } else if ((board[srcRow + 1][srcCol] & 15) == 0 && srcRow + 1 == dstRow && srcCol == dstCol) {
                                    var9 = true;
                                }
                                break;
                            case 2:
                                if (srcRow + 1 == dstRow && srcCol - 1 == dstCol || srcRow + 1 == dstRow && srcCol + 1 == dstCol) {
                                    var9 = true;
                                }
                        }
                }
        }

        return var9;
    }

    /**
     * Once flag is true every later direction returns it unchanged, so a caller can loop over all
     * directions and keep the first hit.
     */
    boolean moveInDirection_GenericPiece(int direction, int srcRow, int srcCol, int dstRow, int dstCol, boolean flag) {
        if (flag) {
            return flag;
        } else {
            setTargetByDirection8(direction, srcRow, srcCol);
            int targetRow = this.nextRow;
            int targetCol = this.nextCol;
            // Only the values 8 and -1 are rejected, so this relies on a single step changing each
            // axis by at most one.
            if (targetCol != 8 && targetRow != 8 && targetCol != -1 && targetRow != -1) {
                if (targetRow == dstRow && targetCol == dstCol) {
                    flag = true;
                    return flag;
                }
                return flag;
            }
            return flag;
        }
    }

    /**
     * Slides along one direction until the edge or a blocker. The sliding stops at the first
     * occupied square other than the mover's own.
     */
    boolean moveInDirection_GenericBishop(int direction, int srcRow, int srcCol, int dstRow, int dstCol, boolean flag) {
        do {
            if (flag) {
                return flag;
            }
            setTargetByDirection4(direction, srcRow, srcCol);
            srcRow = this.nextRow;
            srcCol = this.nextCol;
            if (srcCol == 8 || srcRow == 8 || srcCol == -1 || srcRow == -1) {
                return flag;
            }
            // The destination is tested before occupancy, so an occupied destination still counts
            // as reached.
            if (srcRow == dstRow && srcCol == dstCol) {
                flag = true;
                return flag;
            }
            // The square of the piece being moved counts as empty.
        } while (this.curCol == srcCol && this.curRow == srcRow || (board[srcRow][srcCol] & 15) == 0);

        return flag;
    }

    /**
     * Single jump with full range checks, so offsets larger than one square per axis are rejected
     * safely.
     */
    boolean moveInDirection_GenericKnight(int i, int srcRow, int srcCol, int dstRow, int dstCol, boolean flag) {
        if (flag) {
            return flag;
        } else {
            setTargetByDirection8_King(i, srcRow, srcCol);
            int targetRow = this.nextRow;
            int targetCol = this.nextCol;
            if (targetCol < 8 && targetRow < 8 && targetRow > -1 && targetCol > -1) {
                if (targetRow == dstRow && targetCol == dstCol) {
                    flag = true;
                    return flag;
                }
                if ((board[targetRow][targetCol] & 15) != 0) {
                    return flag;
                }
                return flag;
            }
            return flag;
        }
    }

    /**
     * Straight counterpart of the diagonal slide, with the same stop rules.
     */
    boolean moveInDirection_King(int i, int srcRow, int srcCol, int dstRow, int dstCol, boolean flag) {
        do {
            if (flag) {
                return flag;
            }
            setTargetStraight(i, srcRow, srcCol);
            srcRow = this.nextRow;
            srcCol = this.nextCol;
            if (srcCol == 8 || srcRow == 8 || srcCol == -1 || srcRow == -1) {
                return flag;
            }
            if (srcRow == dstRow && srcCol == dstCol) {
                flag = true;
                return flag;
            }
            // The square of the piece being moved counts as empty.
        } while (this.curCol == srcCol && this.curRow == srcRow || (board[srcRow][srcCol] & 15) == 0);

        return flag;
    }

    /**
     * Picks one destination square for the piece at (col, row) and leaves it in maskX and maskY.
     * With side 0 it takes a square that no side-1 piece can reach. With side 1 it takes a square
     * where one side-1 piece worth more than the mover could capture and a side-2 piece could
     * recapture. The step, diagonal and knight probes do nothing while dirty is already set, so
     * the first probe that chooses a square wins.
     */
    void canMoveTo(int col, int row, int side) {
        int pieceId = board[row][col] & 15;
        boolean flag2 = false;
        int dirForward = 0;
        int dirBack = 1;
        int dirLeft = 2;
        int dirRight = 3;
        int dirUpLeft = 4;
        int dirUpRight = 5;
        int dirDownLeft = 6;
        int dirDownRight = 7;
        int dirLeftNear = 1;
        int dirRightNear = 2;
        int attackCount = 0;
        // Stored before any probe so the sliding helpers treat the mover's own square as empty. A
        // square it currently shields then counts as attacked.
        this.curCol = col;
        this.curRow = row;
        // On the right half (col 4 to 7) the left and right direction indices are swapped. Probes
        // stop at the first chosen square, so this keeps the preferred side mirrored about the
        // board's centre.
        if (col >= 4) {
            dirForward = 1;
            dirBack = 0;
            dirLeft = 3;
            dirRight = 2;
            dirUpLeft = 5;
            dirUpRight = 4;
            dirDownLeft = 7;
            dirDownRight = 6;
            dirLeftNear = 2;
            dirRightNear = 1;
        }

        switch(pieceId) {
            case 1:
                if (side == 0) {
                    this.step_selectionBoard(dirForward, row, col);
                    this.step_selectionBoard(dirBack, row, col);
                    this.step_selectionBoard(2, row, col);
                    this.step_selectionBoard(3, row, col);
                    this.step_selectionBoard(dirUpLeft, row, col);
                    this.step_selectionBoard(dirUpRight, row, col);
                    this.step_selectionBoard(dirDownLeft, row, col);
                    this.step_selectionBoard(dirDownRight, row, col);
                }
                break;
            case 2:
                if (side == 0) {
                    this.straight_selectionBoard(0, row, col, side);
                    this.diagonal_selectionBoard(dirForward, row, col, side);
                    this.diagonal_selectionBoard(dirBack, row, col, side);
                    this.straight_selectionBoard(dirLeftNear, row, col, side);
                    this.straight_selectionBoard(dirRightNear, row, col, side);
                    this.diagonal_selectionBoard(dirLeft, row, col, side);
                    this.diagonal_selectionBoard(dirRight, row, col, side);
                    this.straight_selectionBoard(3, row, col, side);
                }
                break;
            case 3:
                this.diagonal_selectionBoard(dirForward, row, col, side);
                this.diagonal_selectionBoard(dirBack, row, col, side);
                this.diagonal_selectionBoard(dirLeft, row, col, side);
                this.diagonal_selectionBoard(dirRight, row, col, side);
                break;
            case 4:
                this.knightMove(dirForward, row, col, side);
                this.knightMove(dirBack, row, col, side);
                this.knightMove(dirLeft, row, col, side);
                this.knightMove(dirRight, row, col, side);
                this.knightMove(dirUpLeft, row, col, side);
                this.knightMove(dirUpRight, row, col, side);
                this.knightMove(dirDownLeft, row, col, side);
                this.knightMove(dirDownRight, row, col, side);
                break;
            case 5:
                this.straight_selectionBoard(0, row, col, side);
                this.straight_selectionBoard(dirLeftNear, row, col, side);
                this.straight_selectionBoard(dirRightNear, row, col, side);
                this.straight_selectionBoard(3, row, col, side);
                break;
            case 6:
                if (side == 0) {
                    // Side 0 advances toward row 7, and the guard keeps row + 1 inside the board.
                    if (row != 7) {
                        if ((board[row + 1][col] & 15) == 0) {
                            label126:
                            for(int row2 = 0; row2 < 8; ++row2) {
                                for(int col2 = 0; col2 < 8; ++col2) {
                                    if ((board[row2][col2] >> 4 & 15) == 1) {
                                        // Each side-1 piece is checked in capture mode (intent 2,
                                        // attacker 1), so a side-1 id-6 piece covers the diagonals
                                        // one row above it.
                                        flag2 = this.canMove(col2, row2, col, row + 1, 2, 1);
                                        if (flag2) {
                                            break label126;
                                        }
                                    }
                                }
                            }

                            if (!flag2) {
                                this.dirty = true;
                                this.maskX = col;
                                this.maskY = row + 1;
                                // When KING_MASK_ is 1, it tests whether an id-6 side-2 piece on
                                // the new square would reach a side-1 piece. A hit leaves flag2
                                // true, which keeps the one-square step and skips the two-square
                                // step below.
                                if (this.KING_MASK_ == 1) {
                                    label97:
                                    for(int i = 0; i < 8; ++i) {
                                        for(int j = 0; j < 8; ++j) {
                                            if ((board[i][j] >> 4 & 15) == 1) {
                                                flag2 = this.isFirstCanMove_OrSecondCanNotMove(col, row + 1, j, i, 2, 2, 6);
                                                if (flag2) {
                                                    break label97;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The two-square step from row 1 is taken only while flag2 is still false,
                        // and it overrides the square chosen above.
                        if (row == 1 && !flag2 && (board[row + 2][col] & 15) == 0) {
                            label100:
                            for(int row2 = 0; row2 < 8; ++row2) {
                                for(int col2 = 0; col2 < 8; ++col2) {
                                    if ((board[row2][col2] >> 4 & 15) == 1) {
                                        flag2 = this.canMove(col2, row2, col, row + 2, 2, 1);
                                        if (flag2) {
                                            break label100;
                                        }
                                    }
                                }
                            }

                            if (!flag2) {
                                this.maskX = col;
                                this.maskY = row + 2;
                            }
                        }
                    }
                    break;
                }

                // Side-1 mode chooses an empty square ahead only as an exchange the mover's side
                // can answer.
                if (side == 1 && row != 7 && (board[row + 1][col] & 15) == 0) {
                    for(int var10 = 0; var10 < 8; ++var10) {
                        for(int var11 = 0; var11 < 8; ++var11) {
                            if ((board[var10][var11] >> 4 & 15) == 1 && this.canMove(var11, var10, col, row + 1, 2, 1)) {
                                // Only attackers worth more than the mover count once; the rest
                                // count twice. Id 6 is worth 1, so an id-3 attacker (worth 2) adds
                                // 1 and an id-6 attacker adds 2. Two id-4 attackers also reach 2.
                                if (this.NON_KING__MASK[board[var10][var11] & 15] > this.NON_KING__MASK[6]) {
                                    ++attackCount;
                                } else {
                                    attackCount += 2;
                                }
                            }
                        }
                    }

                    boolean flag3 = false;
                    // Exactly one attacker, worth more than the mover, is the only case that gives
                    // 1. An unattacked square gives 0 and is never chosen in this mode.
                    if (attackCount == 1) {
                        label72:
                        for(int var14 = 0; var14 < 8; ++var14) {
                            for(int var15 = 0; var15 < 8; ++var15) {
                                // Only side-2 pieces whose bits 28-31 are all zero may recapture.
                                // The mover moves straight ahead, and an id-6 capture is diagonal,
                                // so it never counts as its own recapturer here.
                                if ((board[var14][var15] >> 4 & 15) == 2 && (board[var14][var15] >> 28 & 15) == 0) {
                                    flag3 = this.canMove(var15, var14, col, row + 1, 2, 2);
                                    if (flag3) {
                                        this.dirty = true;
                                        this.maskX = col;
                                        this.maskY = row + 1;
                                        break label72;
                                    }
                                }
                            }
                        }
                    } else {
                        flag3 = false;
                    }

                    // Tried only when the one-square step was already accepted, and it is scored
                    // the same way.
                    if (row == 1 && flag3 && (board[row + 2][col] & 15) == 0) {
                        int cc1 = 0;

                        for(int wq1 = 0; wq1 < 8; ++wq1) {
                            for(int wq2 = 0; wq2 < 8; ++wq2) {
                                if ((board[wq1][wq2] >> 4 & 15) == 1 && this.canMove(wq2, wq1, col, row + 2, 2, 1)) {
                                    if (this.NON_KING__MASK[board[wq1][wq2] & 15] > this.NON_KING__MASK[6])
                                        ++cc1;
                                    else
                                        cc1 += 2;
                                }
                            }
                        }

                        if (cc1 == 1) {
                            for(int var18 = 0; var18 < 8; ++var18) {
                                for(int var12 = 0; var12 < 8; ++var12) {
                                    if ((board[var18][var12] >> 4 & 15) == 2 && (board[var18][var12] >> 28 & 15) == 0
                                            && this.canMove(var12, var18, col, row + 2, 2, 2)) {
                                        this.maskX = col;
                                        this.maskY = row + 2;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * One-square probe: it chooses the target only when the target is empty and no side-1 piece
     * can reach it.
     */
    void step_selectionBoard(int direction, int srcRow, int srcCol) {
        boolean flag = false;
        if (this.dirty) {
            return;
        }
        this.setTargetByDirection8(direction, srcRow, srcCol);
        int targetRow = this.nextRow;
        int targetCol = this.nextCol;
        if (targetCol != 8 && targetRow != 8 && targetCol != -1 && targetRow != -1) {
            // Occupied targets are never chosen by this probe.
            if ((board[targetRow][targetCol] & 15) == 0) {
                label53:
                for(int i = 0; i < 8; ++i) {
                    for(int j = 0; j < 8; ++j) {
                        int pieceSide = board[i][j] >> 4 & 15;
                        if (pieceSide == 1) {
                            flag = this.canMove(j, i, targetCol, targetRow, 2, 1);
                            if (flag) {
                                break label53;
                            }
                        }
                    }
                }

                if (!flag) {
                    this.dirty = true;
                    this.maskX = targetCol;
                    this.maskY = targetRow;
                    if ((board[this.maskY][this.maskX] >> 4 & 15) == 1) {
                        this.King_captureBoard = true;
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Slides diagonally. Legend 0 chooses squares that no side-1 piece can reach. Legend 1 chooses
     * one contested square with a recapture available. The first occupied square ends the slide.
     */
    void diagonal_selectionBoard(int direction, int srcRow, int srcCol, int legend) {
        int startRow = srcRow;
        int startCol = srcCol;
        if (this.dirty) {
            return;
        }
        while (true) {
            boolean flag = false;
            int attackCount = 0;
            this.setTargetByDirection4(direction, srcRow, srcCol);
            srcRow = this.nextRow;
            srcCol = this.nextCol;
            if (srcCol == 8 || srcRow == 8 || srcCol == -1 || srcRow == -1) {
                // Reaching the edge ends the slide and keeps whatever square was already chosen.
                return;
            }

            if (legend == 0) {
                if ((board[srcRow][srcCol] & 15) == 0) {
                    label115:
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            int pieceSide = board[i][j] >> 4 & 15;
                            if (pieceSide == 1) {
                                flag = this.canMove(j, i, srcCol, srcRow, 2, 1);
                                if (flag) {
                                    break label115;
                                }
                            }
                        }
                    }

                    if (!flag) {
                        this.dirty = true;
                        this.maskX = srcCol;
                        this.maskY = srcRow;
                        if ((board[this.maskY][this.maskX] >> 4 & 15) == 1) {
                            this.King_captureBoard = true;
                            return;
                        }

                        if (this.KING_MASK_ == 1) {
                            // When KING_MASK_ is 1, a safe square also asks whether an id-3 piece
                            // standing there would reach a side-1 piece. If so the slide stops
                            // here. The side-1 piece is skipped for direction 0 when both its row
                            // and column are greater than the square's. Direction 1 skips it when
                            // its row is greater and its column smaller, and direction 3 when both
                            // are smaller. Direction 2 skips none.
                            for(int i = 0; i < 8; ++i) {
                                for(int j = 0; j < 8; ++j) {
                                    if ((board[i][j] >> 4 & 15) == 1 && (direction == 0 ? srcCol >= j || srcRow >= i
                                            : direction == 1 ? srcCol <= j || srcRow >= i
                                            : direction == 3 ? srcCol <= j || srcRow <= i : direction != 4 || srcCol >= j || srcRow <= i)
                                            && this.isFirstCanMove_OrSecondCanNotMove(srcCol, srcRow, j, i, 2, 2, 3)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // The slide goes on after a square is chosen, so a later safe empty square
                    // overwrites maskX and maskY. The result is the last safe square before a
                    // blocker or the edge, unless the check above returned first.
                    continue;
                }
                return;
            }

            if (legend == 1) {
                if ((board[srcRow][srcCol] & 15) == 0) {
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            if ((board[i][j] >> 4 & 15) == 1 && this.canMove(j, i, srcCol, srcRow, 2, 1)) {
                                if (this.NON_KING__MASK[board[i][j] & 15] > this.NON_KING__MASK[3]) {
                                    ++attackCount;
                                } else {
                                    attackCount += 2;
                                }
                            }
                        }
                    }

                    // Attacked squares without exactly one qualifying attacker and a recapturer
                    // are passed over, and the slide continues to the next empty square.
                    if (attackCount == 1) {
                        for(int i = 0; i < 8; ++i) {
                            for(int j = 0; j < 8; ++j) {
                                // The mover is excluded explicitly, since a diagonal mover could
                                // otherwise reach the square it is about to occupy.
                                if ((board[i][j] >> 4 & 15) == 2 && (board[i][j] >> 28 & 15) == 0
                                        && (startCol != j || startRow != i) && this.canMove(j, i, srcCol, srcRow, 2, 2)) {
                                    this.dirty = true;
                                    this.maskX = srcCol;
                                    this.maskY = srcRow;
                                    if ((board[this.maskY][this.maskX] >> 4 & 15) == 1) {
                                        this.King_captureBoard = true;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    continue;
                }
                return;
            }
        }
    }

    /**
     * Single knight-style jump. Mode 0 takes an empty, unreachable target, and mode 1 applies the
     * exchange test weighted by the value of id 4.
     */
    void knightMove(int direction, int srcRow, int srcCol, int var5) {
        boolean flag = false;
        int var15 = 0;
        int srRow = srcRow;
        int srCol = srcCol;
        if (this.dirty) {
            return;
        }
        this.setTargetByDirection8_King(direction, srcRow, srcCol);
        int targetRow = this.nextRow;
        int targetCol = this.nextCol;
        if (targetCol < 8 && targetRow < 8 && targetRow > -1 && targetCol > -1) {
            if (var5 == 0) {
                if ((board[targetRow][targetCol] & 15) == 0) {
                    label83:
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            int pieceSide = board[i][j] >> 4 & 15;
                            if (pieceSide == 1) {
                                flag = this.canMove(j, i, targetCol, targetRow, 2, 1);
                                if (flag) {
                                    break label83;
                                }
                            }
                        }
                    }

                    if (!flag) {
                        this.dirty = true;
                        this.maskX = targetCol;
                        this.maskY = targetRow;
                        if ((board[this.maskY][this.maskX] >> 4 & 15) == 1) {
                            this.King_captureBoard = true;
                            return;
                        }
                    }
                    return;
                }
                return;
            }

            if (var5 == 1) {
                if ((board[targetRow][targetCol] & 15) == 0) {
                    for(int i = 0; i < 8; ++i) {
                        for(int j = 0; j < 8; ++j) {
                            if ((board[i][j] >> 4 & 15) == 1 && this.canMove(j, i, targetCol, targetRow, 2, 1)) {
                                // Id 4 is worth 3, so an id-3 attacker (worth 2) adds 2 and an
                                // id-5 attacker (worth 4) adds 1.
                                if (this.NON_KING__MASK[board[i][j] & 15] > this.NON_KING__MASK[4]) {
                                    ++var15;
                                } else {
                                    var15 += 2;
                                }
                            }
                        }
                    }

                    if (var15 == 1) {
                        for(int wq1 = 0; wq1 < 8; ++wq1) {
                            for(int wq2 = 0; wq2 < 8; ++wq2) {
                                // Excludes the mover itself from the recapturers.
                                if ((board[wq1][wq2] >> 4 & 15) == 2 && (board[wq1][wq2] >> 28 & 15) == 0
                                        && (srCol != wq2 || srRow != wq1) && this.canMove(wq2, wq1, targetCol, targetRow, 2, 2)) {
                                    this.dirty = true;
                                    this.maskX = targetCol;
                                    this.maskY = targetRow;
                                    if ((board[this.maskY][this.maskX] >> 4 & 15) == 1) {
                                        this.King_captureBoard = true;
                                    }
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

}
