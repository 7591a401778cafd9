/*
 * Chooses one move for side 2 on a board of packed ints indexed 0 to 7, leaving the piece in
 * selCol/selRow and its destination in toCol/toRow. computeMove runs a fixed series of stages, and
 * each later stage is entered only while moveFound is still false. The stages share three kinds of
 * helpers. Reach tests (canAttackSquare and its step, ray and jump helpers) say whether a piece
 * gets to a square. Destination searches (tryPieceMoves, chooseDestination and their scans) accept
 * a square and write it to the fields. scanAttacks uses its mode flags to decide what to do with
 * each square a piece reaches. Much of the traffic runs through instance fields rather than return
 * values (moveFound, toCol/toRow, scanCol/scanRow, nextCol/nextRow and the examined bit in marks),
 * so each value must be read before the next helper call overwrites it. board, attacks, marks,
 * random and the three counter arrays have no initialiser here and must be set before computeMove
 * runs.
 */
import java.util.Random;

public class MoveSearcher {
    /**
     * computeMove leaves 33 here after it picks a move and 38 when it finds none; nothing else in
     * this class reads it.
     */
    int nextState;
    int flags;
    /**
     * Source of every random square pick. (nextInt() >>> 1) % 8 clears the sign bit before the
     * remainder, so the result is always 0 to 7 and can index board directly without a bounds
     * test.
     */
    Random random;
    /**
     * Packed squares indexed [row][col]. Bits 0-3 hold the piece type (0 empty, 1 to 6 as indexed
     * in pieceValues) and bits 4-7 the side (1 or 2). Bit 8 is a reach mark from scanAttacks, bits
     * 20 and 21 are the markOnly hits on side-2 and side-1 pieces, and bits 28-31 hold a pin stamp
     * from markPins. computeMove and the cover tests skip side-2 pieces whose bits 28-31 are
     * non-zero.
     */
    int board[][];
    /**
     * draws, wins and losses are indexed by difficulty. computeMove never raises any of them past
     * 99.
     */
    int[] draws;
    int[] wins;
    int[] losses;
    /**
     * Indexes draws, wins and losses. Only the value 1 changes behaviour. It enables the opening
     * plan and development stages, the king-attack allowance in the slide and pawn tests, the pawn
     * attack check in chooseDestination, and the early stop in scanRayDiag and scanRayOrth.
     */
    int difficulty;
    /**
     * Bounds each random piece search: a search gives up once 16 - limit side-2 pieces carry the
     * examined bit. With limit 10 that is six distinct pieces. With limit 16 or more, the first
     * side-2 piece drawn already ends the search, because examined is at least 1 by then.
     */
    int limit;
    /**
     * Set by the dryRun branches of scanAttacks when a scanned piece reaches a king. computeMove
     * reads it only at the end, to tell a no-move result counted in wins from one counted in
     * draws. Nothing in this class clears it.
     */
    boolean kingAttacked;
    /**
     * Row of plan followed at difficulty 1; values of 7 and above switch the plan stage off.
     * planStep indexes into that row and is only ever incremented here.
     */
    int planLine;
    int planStep;
    /**
     * Set from checkPending at the start of computeMove and never cleared in this class. While it
     * is true, the random flight stage may run on any call that reaches it.
     */
    boolean threatened;
    /**
     * Counts checking moves in a row; the queen rescue, the protect stage and the checking stage
     * each add one. The checking stage runs only while this is below 2, and resets it to 0 when it
     * makes no move, so after two checks the next call skips checking once. The random flight
     * stage also resets it whenever it runs.
     */
    int repeats;
    /**
     * Read only by the development stage. When it is 0, a piece is developed there only if no
     * side-2 piece covers its current square.
     */
    int phase;
    int score;
    /**
     * Square of the piece chosen to move. Many search steps overwrite it while trying candidates,
     * so it only names the chosen piece once moveFound is set.
     */
    int selCol;
    int selRow;
    /**
     * Destination of the chosen move, written by whichever helper accepts a square; later helpers
     * in the same search may overwrite it.
     */
    int toCol;
    int toRow;
    /**
     * Shared stop flag. Each stage and most scan helpers skip or return as soon as it is true, so
     * it must be false before any new search. computeMove clears it itself only on the path that
     * leaves with a move, just before the final scanAttacks call.
     */
    boolean moveFound;
    /**
     * Set when the accepted destination holds a side-1 piece, on the search paths that test for
     * it; nothing in this class sets it back to false.
     */
    boolean captures;
    /**
     * Per-turn inputs that computeMove clears at its end. quickMode makes scanAttacks accept the
     * first reachable square as the move. inCheck switches computeMove to check handling and skips
     * most other stages. checkPending turns threatened on.
     */
    boolean quickMode;
    boolean inCheck;
    boolean checkPending;
    /**
     * Pin scan state. stopped is set when a scan reaches the king and makes every later scanPin
     * call return at once. markPins never clears it, so the caller must reset it before scanning
     * for another pin. blockedFlag records that the current line ended at a piece, a king or the
     * edge.
     */
    boolean stopped;
    boolean blockedFlag;
    /**
     * Next pin stamp. Each pin found adds stamp << 28 to both pieces and then increments it, so
     * successive pins carry successive values in bits 28-31.
     */
    int stamp;
    /**
     * Mode flags for scanAttacks and its ray helpers; the first one set in the order dryRun,
     * markOnly, noMarks decides what happens to a reached square. ok is only ever set to false in
     * this class, so a caller that wants a yes or no answer from a noMarks scan has to set ok to
     * true beforehand.
     */
    boolean dryRun;
    boolean markOnly;
    boolean noMarks;
    boolean ok;
    /**
     * Square whose attacks entry dry runs write to, so it should name the scanned piece. markPins
     * stamps the piece on this square as the pinning piece, and the queen rescue points it at the
     * queen's attacker before calling findBlocker.
     */
    int pieceCol;
    int pieceRow;
    /**
     * Set true when the chosen move takes the side-1 king, or when no move is found while
     * kingAttacked is set; never cleared in this class.
     */
    boolean moved;
    /**
     * Has two roles. It is the target square that tryPieceMoves and its helpers aim at. It is also
     * the one square that checkRayPath and checkRayPathOrth look through as if empty. Setting it
     * to a moving piece's own square, as chooseDestination does, lets lines pass through where
     * that piece stands now.
     */
    int scanCol;
    int scanRow;
    /**
     * Per-square check data, written by dry runs at pieceRow/pieceCol. Bits 0-3 are 1 when that
     * piece reaches a king, and bits 4-7 hold the direction code of the ray from the piece toward
     * it. Bit 8 (256) marks a diagonal ray and bit 9 (512) an orthogonal one. findBlocker reads
     * the direction bits to walk the same ray from the attacker.
     */
    int[][] attacks;
    /**
     * Scratch value per square. A capture record packs the captured piece's worth in bits 0-3, its
     * column in 4-7, its row in 8-11 and the capturer's worth in 12-15. Bit 16 (65536) is the
     * examined bit of the random searches, which each search clears again with XOR once it is
     * done.
     */
    int[][] marks;
    // Opening moves planned for difficulty 1
    int plan[][] = {{1046, 790, 1302, 534, 22, 268437270, 268435456, 0, 0, 0, 0, 0, 0},
            {790, 770, 1302, 268435456, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1540, 260, 790, 1046, 1316, 548, 1046, 770, 790, 534, 22, 1814, 268435456},
            {1046, 770, 1283, 790, 515, 22, 5, 1814, 1797, 268435456, 0, 0, 0},
            {790, 1046, 22, 1814, 5, 1797, 37, 1829, 1046, 770, 21, 1813, 268435456},
            {790, 1046, 515, 1283, 22, 1814, 5, 1797, 37, 1829, 268435456, 0, 0},
            {278, 1558, 515, 1283, 35, 1827, 22, 1814, 5, 1797, 37, 1829, 268435456}};
    /**
     * Worth of each type, indexed by bits 0-3 of a square: type 1 is 6, type 2 is 5, type 5 is 4,
     * type 4 is 3, type 3 is 2, type 6 is 1, and empty is 0. Every trade and threat comparison in
     * this class goes through this table, so changing a value changes move choice in every stage.
     */
    int pieceValues[] = {0, 6, 5, 2, 3, 4, 1};
    /**
     * computeMove sets 0 when no move was found, 2 when no move was found while kingAttacked is set,
     * and 3 when the target square held the side-1 king.
     */
    int resultKind;
    /**
     * Output of the step functions. Any canAttackSquare or scan call in between overwrites them,
     * so callers copy them into locals or parameters straight after each step.
     */
    int nextCol;
    int nextRow;
    /**
     * King escape scratch: one cell per neighbour of the side-2 king, laid out as [row offset +
     * 1][col offset + 1]. Each cell holds the worth of an adjacent side-1 piece, or 0.
     */
    private int[][] weights = new int[3][3];
    /**
     * Maps a weights cell to a case of the escape switch in computeMove. These numbers belong to
     * that switch, not to stepDirection8. The centre cell maps to 8, which the switch ignores.
     */
    private final int[][] dirIndex = {{0, 1, 2}, {3, 8, 4}, {5, 6, 7}};
    /**
     * Types the protect stage looks after, one full board pass per entry in this order. Types 1
     * and 2 are not in the list; attacks on them are handled by the check and queen stages.
     */
    private final int[] protectOrder = {5, 4, 3, 6};
    /**
     * Capture targets from most to least worth (6, 5, 4, 3, 2, 1). The capture stage reads it
     * forward. The check blocking stage reads it backward from index 4, so cheaper blockers are
     * tried first.
     */
    private final int[] captureOrder = {1, 2, 5, 4, 3, 6};

    /**
     * Stages run in a fixed order, and each runs only while moveFound is false. The order is: take
     * the side-1 king; save an attacked queen; capture; escape or block a check (inCheck only);
     * protect attacked pieces; close in around the side-1 king; random flight; checking move;
     * opening plan; development; any safe move; quickMode fallback. Most stages are skipped while
     * inCheck is set.
     */
    void computeMove() {
        // best holds a packed capture record in the capture stage and a neighbour weight in the
        // king escape, and both uses need it to be 0 on entry. That holds because a non-zero best
        // always ends the capture stage with a move, and the escape runs only without one.
        int bestCol = 0;
        int bestRow = 0;
        int targetCol = 0;
        int targetRow = 0;
        int kingCol = 0;
        int kingRow = 0;
        int best = 0;
        int candidate = 0;
        boolean hit = false;
        int attackCount = 0;
        int pieceIdx = 0;
        // checkPending only ever switches threatened on; it stays on for later calls because
        // nothing here turns it off.
        if (checkPending && !threatened) {
            threatened = true;
        }
        // Locate the king of side 1
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // If side 1 has no king on the board, kingCol and kingRow stay 0, and the stages
                // aimed at the king use square (0, 0). If there is more than one, the last in
                // row-major order wins.
                if ((board[y][x] & 15) == 1 && ((board[y][x] >> 4) & 15) == 1) {
                    kingCol = x;
                    kingRow = y;
                }
            }
        }
        // Counts squares whose attacks entry says the piece there gives check. With two or more, a
        // single capture or block cannot answer both, so the capture and blocking stages are
        // skipped and only king moves remain.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if ((attacks[y][x] & 15) == 1) {
                    attackCount++;
                }
            }
        }

        // Take the king if any piece can reach it
        kingCapture:
        for (int ky = 0; ky < 8; ky++) {
            for (int kx = 0; kx < 8; kx++) {
                if (((board[ky][kx] >> 4) & 15) == 2) {
                    scanRow = kingRow;
                    scanCol = kingCol;
                    // pawnMove 2 with pawnSide 2 tests a side-2 piece of type 6 by its diagonal
                    // capture toward higher rows; the other types ignore both arguments.
                    hit = canAttackSquare(kx, ky, kingCol, kingRow, 2, 2);
                    if (hit) {
                        captures = true;
                        moveFound = true;
                        selCol = kx;
                        selRow = ky;
                        toCol = kingCol;
                        toRow = kingRow;
                        break kingCapture;
                    }
                }
            }
        }

        // Look after an attacked queen
        if (!moveFound && !inCheck) {
            // The rescue tries five answers in turn against the first side-1 attacker of each
            // unpinned side-2 queen. They are: take the attacker with any piece if it is
            // undefended; give a safe check; let the queen take an undefended side-1 piece; move
            // the queen to a safe square; or block the line with a cheaper piece. If all five
            // fail, the scan moves on to the next queen.
            rescue:
            for (int fy = 0; fy < 8; fy++) {
                for (int fx = 0; fx < 8; fx++) {
                    if (((board[fy][fx] >> 4) & 15) == 2 && (board[fy][fx] & 15) == 2 && ((board[fy][fx] >> 28) & 15) == 0) {
                        attackerScan:
                        for (int ty = 0; ty < 8; ty++) {
                            for (int tx = 0; tx < 8; tx++) {
                                if (((board[ty][tx] >> 4) & 15) == 1) {
                                    // pawnSide 1 with pawnMove 2 counts a side-1 type-6 piece by
                                    // its diagonal capture toward lower rows, the squares it
                                    // actually threatens.
                                    hit = canAttackSquare(tx, ty, fx, fy, 2, 1);
                                    if (hit) {
                                        // Random search for any unpinned side-2 piece, the queen
                                        // included, that can take the attacker. The capture is
                                        // made only when no side-1 piece defends the attacker's
                                        // square; otherwise the next piece is drawn. The loop
                                        // stops on a move, or once 16 - limit pieces have been
                                        // examined.
                                        while (!moveFound) {
                                            selCol = (random.nextInt() >>> 1) % 8;
                                            selRow = (random.nextInt() >>> 1) % 8;
                                            int examined = 0;
                                            if (((board[selRow][selCol] >> 4) & 15) == 2) {
                                                if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                                                    // Bit 16 marks the piece as examined, so drawing the
                                                    // same square again costs no further tests; the bit
                                                    // is cleared once the search ends.
                                                    marks[selRow][selCol] |= 65536;
                                                    if (((board[selRow][selCol] >> 28) & 15) == 0) {
                                                        hit = canAttackSquare(selCol, selRow, tx, ty, 2, 2);
                                                        if (hit) {
                                                            defenderScan:
                                                            for (int qy = 0; qy < 8; qy++) {
                                                                for (int qx = 0; qx < 8; qx++) {
                                                                    if (((board[qy][qx] >> 4) & 15) == 1) {
                                                                        hit = canAttackSquare(qx, qy, tx, ty, 2, 1);
                                                                        if (hit) {
                                                                            candidate = 0;
                                                                            break defenderScan;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (!hit) {
                                                                captures = true;
                                                                toCol = tx;
                                                                toRow = ty;
                                                                moveFound = true;
                                                                break rescue;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Count pieces that have already been examined
                                                for (int y = 0; y < 8; y++) {
                                                    for (int x = 0; x < 8; x++) {
                                                        if (((marks[y][x] >> 16) & 15) == 1) {
                                                            examined++;
                                                        }
                                                    }
                                                }
                                                // Example: limit 12 ends the search once four
                                                // distinct side-2 pieces have been examined, whether
                                                // or not any of them was usable. Squares without a
                                                // side-2 piece are redrawn without counting.
                                                if (16 - limit <= examined) {
                                                    break;
                                                }
                                            }
                                        }
                                        // Clears only the examined bit and leaves bits 0-15 alone,
                                        // so the next random search starts with every piece
                                        // unexamined.
                                        for (int y = 0; y < 8; y++) {
                                            for (int x = 0; x < 8; x++) {
                                                if (((marks[y][x] >> 16) & 15) == 1) {
                                                    marks[y][x] = marks[y][x] ^ 65536;
                                                }
                                            }
                                        }
                                        // Second answer. With scanCol/scanRow on the side-1 king,
                                        // tryPieceMoves looks for an empty square from which the
                                        // piece would attack that king and which side 1 does not
                                        // attack. A success counts as a checking move in repeats.
                                        if (!moveFound) {
                                            scanCol = kingCol;
                                            scanRow = kingRow;
                                            while (!moveFound) {
                                                selCol = (random.nextInt() >>> 1) % 8;
                                                selRow = (random.nextInt() >>> 1) % 8;
                                                int examined = 0;
                                                if (((board[selRow][selCol] >> 4) & 15) == 2) {
                                                    if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                                                        marks[selRow][selCol] |= 65536;
                                                        if (((board[selRow][selCol] >> 28) & 15) == 0) {
                                                            int pieceType = board[selRow][selCol] & 15;
                                                            hit = tryPieceMoves(selCol, selRow, pieceType);
                                                            if (hit) {
                                                                repeats++;
                                                                moveFound = true;
                                                                break rescue;
                                                            }
                                                        }
                                                    }
                                                    for (int y = 0; y < 8; y++) {
                                                        for (int x = 0; x < 8; x++) {
                                                            if (((marks[y][x] >> 16) & 15) == 1) {
                                                                examined++;
                                                            }
                                                        }
                                                    }
                                                    if (16 - limit <= examined) {
                                                        break;
                                                    }
                                                }
                                            }
                                            for (int y = 0; y < 8; y++) {
                                                for (int x = 0; x < 8; x++) {
                                                    if (((marks[y][x] >> 16) & 15) == 1) {
                                                        marks[y][x] = marks[y][x] ^ 65536;
                                                    }
                                                }
                                            }
                                        }
                                        // Third answer: the queen itself takes a side-1 piece it
                                        // reaches, provided no side-1 piece defends that square.
                                        // The first such target in row-major order is taken.
                                        if (!moveFound) {
                                            selCol = fx;
                                            selRow = fy;
                                            for (int ey = 0; ey < 8; ey++) {
                                                for (int ex = 0; ex < 8; ex++) {
                                                    if (((board[ey][ex] >> 4) & 15) == 1) {
                                                        scanCol = ex;
                                                        scanRow = ey;
                                                        hit = canAttackSquare(fx, fy, ex, ey, 2, 2);
                                                        if (hit) {
                                                            int defRow = 0;
                                                            defended:
                                                            while (true) {
                                                                // Row 8 is reached only when no side-1 piece broke
                                                                // out of the row scan as a defender of the target
                                                                // square.
                                                                if (defRow >= 8) {
                                                                    if (!hit) {
                                                                        toCol = ex;
                                                                        toRow = ey;
                                                                        captures = true;
                                                                        moveFound = true;
                                                                        break rescue;
                                                                    }
                                                                    break;
                                                                }
                                                                for (int defCol = 0; defCol < 8; defCol++) {
                                                                    if (((board[defRow][defCol] >> 4) & 15) == 1) {
                                                                        hit = canAttackSquare(defCol, defRow, ex, ey, 2, 1);
                                                                        if (hit) {
                                                                            break defended;
                                                                        }
                                                                    }
                                                                }
                                                                defRow++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Fourth answer: move the queen to a square no side-1
                                        // piece attacks, using chooseDestination mode 0.
                                        // selCol/selRow are reset to the queen because earlier
                                        // answers overwrote them.
                                        if (!moveFound) {
                                            selCol = fx;
                                            selRow = fy;
                                            chooseDestination(fx, fy, 0);
                                            if (moveFound) {
                                                break rescue;
                                            }
                                        }
                                        if (!moveFound) {
                                            // Fifth answer. The line from the attacker to the
                                            // queen is written into the attacker's attacks entry,
                                            // and findBlocker is asked for a side-2 piece worth
                                            // less than the queen that can step onto an empty
                                            // square between them.
                                            int attackerType = board[ty][tx] & 15;
                                            pieceCol = tx;
                                            pieceRow = ty;
                                            // The value ORed into bits 4-7 is read back by
                                            // findBlocker as the direction to walk from the
                                            // attacker; 256 marks a diagonal line.
                                            if (fy > ty && fx == tx) {
                                                attacks[pieceRow][pieceCol] |= 0;
                                            } else if (fx > tx && fy == ty) {
                                                attacks[pieceRow][pieceCol] |= 16;
                                            } else if (fx < tx && fy == ty) {
                                                attacks[pieceRow][pieceCol] |= 32;
                                            } else if (fy < ty && fx == tx) {
                                                attacks[pieceRow][pieceCol] |= 48;
                                            } else if (fy > ty && fx > tx) {
                                                attacks[pieceRow][pieceCol] |= 256;
                                            } else if (fy > ty && fx < tx) {
                                                attacks[pieceRow][pieceCol] |= 256 | 16;
                                            } else if (fy < ty && fx > tx) {
                                                attacks[pieceRow][pieceCol] |= 256 | 32;
                                            } else if (fy < ty && fx < tx) {
                                                attacks[pieceRow][pieceCol] |= 256 | 48;
                                            }
                                            findBlocker(2, tx, ty, attackerType, 2);
                                            if (moveFound && (board[selRow][selCol] & 15) == 2) {
                                                moveFound = false;
                                            }
                                        }
                                        if (moveFound) {
                                            break rescue;
                                        }
                                        // Only the first attacker found for this queen is tried;
                                        // the outer scan then continues with the next queen.
                                        break attackerScan;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Capture stage. Each round clears marks and lets every unpinned side-2 piece record, in
        // its own marks cell, a capture of the round's target type. It then picks one record, and
        // the first round that yields a usable capture ends the stage.
        if (!moveFound && attackCount <= 1) {
            int rounds;
            if (inCheck) {
                rounds = 1;
            } else {
                // Without inCheck there is one round per captureOrder entry. In check one round
                // is enough, because markTargets then records any checking piece and ignores the
                // target type.
                rounds = 6;
            }
            for (int attempt = 0; attempt < rounds; attempt++) {
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        // Clearing all of marks also drops any examined bits left by earlier
                        // searches and any records from the previous round.
                        marks[y][x] = 0;
                    }
                }
                for (int my = 0; my < 8; my++) {
                    for (int mx = 0; mx < 8; mx++) {
                        if (((board[my][mx] >> 4) & 15) == 2 && ((board[my][mx] >> 28) & 15) == 0) {
                            scanCol = mx;
                            scanRow = my;
                            markTargets(mx, my, board[my][mx] & 15, captureOrder[attempt]);
                        }
                    }
                }
                // A later square replaces the current choice only when its capturer is worth less.
                // The cheapest capturer therefore wins, and on a tie the first square in row-major
                // order stays.
                for (int ay = 0; ay < 8; ay++) {
                    for (int ax = 0; ax < 8; ax++) {
                        if ((marks[ay][ax] & 15) > 0) {
                            if (best == 0) {
                                candidate = marks[ay][ax];
                                scanCol = ax;
                                scanRow = ay;
                            } else if (((marks[ay][ax] >> 12) & 15) < ((best >> 12) & 15)) {
                                candidate = marks[ay][ax];
                                scanCol = ax;
                                scanRow = ay;
                            }
                            if (candidate != 0) {
                                // The defence test runs only when the capturer is not worth 1,
                                // when not in check or the capturer is worth 6, and when the
                                // captured worth does not exceed the capturer's. Example: record
                                // 13380 (worth 3 takes worth 4) gains on the trade and is kept
                                // even if defended. A worth-4 capturer taking worth 3 gives 3 - 4
                                // = -1 and is dropped when defended.
                                if (((candidate >> 12) & 15) != 1 && (!inCheck || ((candidate >> 12) & 15) == 6)
                                        && (candidate & 15) - ((candidate >> 12) & 15) < 1) {
                                    defenderScan:
                                    for (int ty = 0; ty < 8; ty++) {
                                        for (int tx = 0; tx < 8; tx++) {
                                            if (((board[ty][tx] >> 4) & 15) == 1) {
                                                hit = canAttackSquare(tx, ty, (candidate >> 4) & 15, (candidate >> 8) & 15, 2, 1);
                                                if (hit) {
                                                    candidate = 0;
                                                    break defenderScan;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (candidate != 0) {
                                    selCol = ax;
                                    selRow = ay;
                                    best = candidate;
                                    candidate = 0;
                                }
                            }
                        }
                    }
                }
                // The first round that yields a capture wins, so a capture of an earlier type in
                // captureOrder beats any capture of a later type.
                if (best != 0) {
                    // Example: best 13380 gives toCol = (13380 >> 4) & 15 = 4 and toRow = (13380
                    // >> 8) & 15 = 4, while selCol/selRow already name the capturing piece.
                    toCol = (best >> 4) & 15;
                    toRow = (best >> 8) & 15;
                    inCheck = false;
                    captures = true;
                    moveFound = true;
                    break;
                }
            }
        }
        // Move the own king out of check
        if (!moveFound && inCheck) {
            // King escape. weights receives the worth of each side-1 piece next to the side-2
            // king, so the king first tries to capture its most valuable neighbour. The fallback
            // below then tries plain steps, and the blocking loop comes last.
            for (int wy = 0; wy < 3; wy++) {
                for (int wx = 0; wx < 3; wx++) {
                    weights[wy][wx] = 0;
                }
            }
            kingSearch:
            for (int ky = 0; ky < 8; ky++) {
                for (int kx = 0; kx < 8; kx++) {
                    if (((board[ky][kx] >> 4) & 15) == 2 && (board[ky][kx] & 15) == 1) {
                        selCol = kx;
                        selRow = ky;
                        // With scanCol/scanRow on the king's own square, isOwnOrAttacked looks
                        // through it. A square further along a checking line therefore counts as
                        // attacked and is not chosen.
                        scanCol = selCol;
                        scanRow = selRow;
                        break kingSearch;
                    }
                }
            }
            // Each neighbour test first guards the board edge, so a king on row 0 or 7, or column
            // 0 or 7, never reads outside the board.
            if (selCol != 0 && selRow != 0 && ((board[selRow - 1][selCol - 1] >> 4) & 15) == 1) {
                weights[0][0] = pieceValues[board[selRow - 1][selCol - 1] & 15];
            }
            if (selRow != 0 && ((board[selRow - 1][selCol] >> 4) & 15) == 1) {
                weights[0][1] = pieceValues[board[selRow - 1][selCol] & 15];
            }
            if (selCol != 7 && selRow != 0 && ((board[selRow - 1][selCol + 1] >> 4) & 15) == 1) {
                weights[0][2] = pieceValues[board[selRow - 1][selCol + 1] & 15];
            }
            if (selCol != 0 && ((board[selRow][selCol - 1] >> 4) & 15) == 1) {
                weights[1][0] = pieceValues[board[selRow][selCol - 1] & 15];
            }
            if (selCol != 7 && ((board[selRow][selCol + 1] >> 4) & 15) == 1) {
                weights[1][2] = pieceValues[board[selRow][selCol + 1] & 15];
            }
            if (selCol != 0 && selRow != 7 && ((board[selRow + 1][selCol - 1] >> 4) & 15) == 1) {
                weights[2][0] = pieceValues[board[selRow + 1][selCol - 1] & 15];
            }
            if (selRow != 7 && ((board[selRow + 1][selCol] >> 4) & 15) == 1) {
                weights[2][1] = pieceValues[board[selRow + 1][selCol] & 15];
            }
            if (selCol != 7 && selRow != 7 && ((board[selRow + 1][selCol + 1] >> 4) & 15) == 1) {
                weights[2][2] = pieceValues[board[selRow + 1][selCol + 1] & 15];
            }
            // Picks the largest weight, the first one on ties, and zeroes that cell so a rejected
            // square is not tried again. When every cell is 0, the loop ends. Example: a side-1
            // type-2 piece at the upper left gives weights[0][0] = 5, and if nothing is heavier,
            // case 0 leads to (selCol - 1, selRow - 1).
            while (true) {
                for (int wy = 0; wy < 3; wy++) {
                    for (int wx = 0; wx < 3; wx++) {
                        if (best == 0) {
                            best = weights[wy][wx];
                            bestCol = wx;
                            bestRow = wy;
                        } else if (weights[wy][wx] > best) {
                            best = weights[wy][wx];
                            bestCol = wx;
                            bestRow = wy;
                        }
                    }
                }
                weights[bestRow][bestCol] = 0;
                if (best <= 0) {
                    break;
                }
                switch (dirIndex[bestRow][bestCol]) {
                    case 0:
                        targetCol = selCol - 1;
                        targetRow = selRow - 1;
                        break;
                    case 1:
                        targetCol = selCol;
                        targetRow = selRow - 1;
                        break;
                    case 2:
                        targetCol = selCol + 1;
                        targetRow = selRow - 1;
                        break;
                    case 3:
                        targetCol = selCol - 1;
                        targetRow = selRow;
                        break;
                    case 4:
                        targetCol = selCol + 1;
                        targetRow = selRow;
                        break;
                    case 5:
                        targetCol = selCol - 1;
                        targetRow = selRow + 1;
                        break;
                    case 6:
                        targetCol = selCol;
                        targetRow = selRow + 1;
                        break;
                    case 7:
                        targetCol = selCol + 1;
                        targetRow = selRow + 1;
                        break;
                    default:
                        break;
                }
                // A target of -1 or 8 is off the board and is rejected without reading board.
                if (targetCol != 8 && targetRow != 8 && targetCol != -1 && targetRow != -1) {
                    // isOwnOrAttacked is true when the square holds a side-2 piece or any side-1 piece
                    // reaches it.
                    hit = isOwnOrAttacked(targetCol, targetRow, 2);
                } else {
                    hit = true;
                }
                if (hit) {
                    // Resetting best lets the next pass choose among the cells that are still
                    // non-zero.
                    best = 0;
                    continue;
                }
                toCol = targetCol;
                toRow = targetRow;
                moveFound = true;
                if (((board[toRow][toCol] >> 4) & 15) == 1) {
                    captures = true;
                }
                break;
            }
            // No capture escape worked, so the eight king steps are tried with columns toward the
            // middle of the board first. Example: a king on column 2 tries column 3 (steps 0-2)
            // before column 1 and then its own column.
            if (!moveFound) {
                for (int step = 0; step < 8; step++) {
                    if (selCol < 4) {
                        switch (step) {
                            case 0:
                                targetCol = selCol + 1;
                                targetRow = selRow - 1;
                                break;
                            case 1:
                                targetCol = selCol + 1;
                                targetRow = selRow;
                                break;
                            case 2:
                                targetCol = selCol + 1;
                                targetRow = selRow + 1;
                                break;
                            case 3:
                                targetCol = selCol - 1;
                                targetRow = selRow - 1;
                                break;
                            case 4:
                                targetCol = selCol - 1;
                                targetRow = selRow;
                                break;
                            case 5:
                                targetCol = selCol - 1;
                                targetRow = selRow + 1;
                                break;
                            case 6:
                                targetCol = selCol;
                                targetRow = selRow - 1;
                                break;
                            case 7:
                                targetCol = selCol;
                                targetRow = selRow + 1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (step) {
                            case 0:
                                targetCol = selCol - 1;
                                targetRow = selRow - 1;
                                break;
                            case 1:
                                targetCol = selCol - 1;
                                targetRow = selRow;
                                break;
                            case 2:
                                targetCol = selCol - 1;
                                targetRow = selRow + 1;
                                break;
                            case 3:
                                targetCol = selCol + 1;
                                targetRow = selRow - 1;
                                break;
                            case 4:
                                targetCol = selCol + 1;
                                targetRow = selRow;
                                break;
                            case 5:
                                targetCol = selCol + 1;
                                targetRow = selRow + 1;
                                break;
                            case 6:
                                targetCol = selCol;
                                targetRow = selRow - 1;
                                break;
                            case 7:
                                targetCol = selCol;
                                targetRow = selRow + 1;
                                break;
                            default:
                                break;
                        }
                    }
                    if (targetCol != 8 && targetRow != 8 && targetCol != -1 && targetRow != -1) {
                        hit = isOwnOrAttacked(targetCol, targetRow, 2);
                    } else {
                        hit = true;
                    }
                    if (!hit) {
                        toCol = targetCol;
                        toRow = targetRow;
                        moveFound = true;
                        break;
                    }
                }
            }
            // Example of the rounds. Attempt 4 uses target type 3 (worth 2), so only worth-1
            // pieces may block. Types 4, 5, 2 and 1 then raise the limit to below 3, 4, 5 and 6,
            // so cheaper blockers are always tried before dearer ones. The last round admits every
            // type but the king, and after index 0 the loop ends.
            int attempt = 4;
            blockCheck:
            while (!moveFound && attackCount <= 1) {
                for (int py = 0; py < 8; py++) {
                    for (int px = 0; px < 8; px++) {
                        if ((attacks[py][px] & 15) == 1) {
                            // findBlocker handles only queen, bishop and rook checkers. A
                            // knight or pawn check fails every round.
                            hit = findBlocker(2, px, py, board[py][px] & 15, captureOrder[attempt]);
                            if (hit) {
                                break blockCheck;
                            }
                        }
                    }
                }
                if (--attempt < 0) {
                    break;
                }
            }
        }
        // Protect attacked pieces in the order of protectOrder
        pieceLoop:
        while (!moveFound && !inCheck) {
            // my restarts at 0 for each protectOrder type. pieceIdx is declared outside the loop,
            // so it survives continue pieceLoop.
            int my = 0;
            rowScan:
            while (true) {
                if (my >= 8) {
                    if (++pieceIdx >= 4) {
                        break;
                    }
                    continue pieceLoop;
                }
                for (int mx = 0; mx < 8; mx++) {
                    if (((board[my][mx] >> 4) & 15) == 2 && ((board[my][mx] >> 28) & 15) == 0
                            && (board[my][mx] & 15) == protectOrder[pieceIdx]) {
                        attackerScan:
                        for (int py = 0; py < 8; py++) {
                            for (int px = 0; px < 8; px++) {
                                if (((board[py][px] >> 4) & 15) == 1) {
                                    hit = canAttackSquare(px, py, mx, my, 2, 1);
                                    if (hit) {
                                        defenderScan:
                                        for (int dy = 0; dy < 8; dy++) {
                                            for (int dx = 0; dx < 8; dx++) {
                                                if (((board[dy][dx] >> 4) & 15) == 2 && ((board[dy][dx] >> 28) & 15) == 0) {
                                                    hit = canAttackSquare(dx, dy, mx, my, 2, 2);
                                                    if (hit) {
                                                        break defenderScan;
                                                    }
                                                }
                                            }
                                        }
                                        // Example: a type-5 piece (worth 4) attacked by a type-4
                                        // piece (worth 3) acts even when defended, since 4 >= 3. A
                                        // type-6 piece (worth 1) attacked by a type-3 piece (worth
                                        // 2) acts only when undefended.
                                        if (!hit || pieceValues[protectOrder[pieceIdx]] >= pieceValues[board[py][px] & 15]) {
                                            scanCol = kingCol;
                                            scanRow = kingRow;
                                            while (!moveFound) {
                                                selCol = (random.nextInt() >>> 1) % 8;
                                                selRow = (random.nextInt() >>> 1) % 8;
                                                int examined = 0;
                                                if (((board[selRow][selCol] >> 4) & 15) == 2) {
                                                    if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                                                        marks[selRow][selCol] |= 65536;
                                                        if (((board[selRow][selCol] >> 28) & 15) == 0) {
                                                            int pieceType = board[selRow][selCol] & 15;
                                                            hit = tryPieceMoves(selCol, selRow, pieceType);
                                                            if (hit) {
                                                                repeats++;
                                                                moveFound = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    for (int y = 0; y < 8; y++) {
                                                        for (int x = 0; x < 8; x++) {
                                                            if (((marks[y][x] >> 16) & 15) == 1) {
                                                                examined++;
                                                            }
                                                        }
                                                    }
                                                    if (16 - limit <= examined) {
                                                        break;
                                                    }
                                                }
                                            }
                                            for (int y = 0; y < 8; y++) {
                                                for (int x = 0; x < 8; x++) {
                                                    if (((marks[y][x] >> 16) & 15) == 1) {
                                                        marks[y][x] = marks[y][x] ^ 65536;
                                                    }
                                                }
                                            }
                                            if (!moveFound) {
                                                selCol = mx;
                                                selRow = my;
                                                chooseDestination(mx, my, 0);
                                            }
                                            if (moveFound) {
                                                break rowScan;
                                            }
                                            // Only the first attacker of each piece is used. If
                                            // neither answer worked, the scan moves on to the next
                                            // column in the same row.
                                            break attackerScan;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                my++;
            }
            // Reached after a move, or after the last protectOrder type, so the outer loop never
            // repeats a full pass.
            break;
        }
        // Close in on the squares around the opponent's king
        if (!moveFound && !inCheck) {
            // Close-in stage. Each square next to the side-1 king that is on the board, empty and
            // not yet covered by an unpinned side-2 piece becomes the target in scanCol/scanRow. A
            // random side-2 piece that does not already cover any empty king neighbour is then
            // moved so that it attacks that target from a square side 1 does not attack.
            neighbourScan:
            for (int dir = 0; dir < 8; dir++) {
                hit = false;
                // The neighbour order is mirrored by half. With kingCol below 4, the squares at
                // kingCol + 1 are tried before those at kingCol - 1; on the right half it is the
                // other way round.
                if (kingCol < 4) {
                    switch (dir) {
                        case 0:
                            scanCol = kingCol;
                            scanRow = kingRow - 1;
                            break;
                        case 1:
                            scanCol = kingCol + 1;
                            scanRow = kingRow - 1;
                            break;
                        case 2:
                            scanCol = kingCol - 1;
                            scanRow = kingRow - 1;
                            break;
                        case 3:
                            scanCol = kingCol + 1;
                            scanRow = kingRow;
                            break;
                        case 4:
                            scanCol = kingCol - 1;
                            scanRow = kingRow;
                            break;
                        case 5:
                            scanCol = kingCol + 1;
                            scanRow = kingRow + 1;
                            break;
                        case 6:
                            scanCol = kingCol;
                            scanRow = kingRow + 1;
                            break;
                        case 7:
                            scanCol = kingCol - 1;
                            scanRow = kingRow + 1;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (dir) {
                        case 0:
                            scanCol = kingCol;
                            scanRow = kingRow - 1;
                            break;
                        case 1:
                            scanCol = kingCol - 1;
                            scanRow = kingRow - 1;
                            break;
                        case 2:
                            scanCol = kingCol + 1;
                            scanRow = kingRow - 1;
                            break;
                        case 3:
                            scanCol = kingCol - 1;
                            scanRow = kingRow;
                            break;
                        case 4:
                            scanCol = kingCol + 1;
                            scanRow = kingRow;
                            break;
                        case 5:
                            scanCol = kingCol - 1;
                            scanRow = kingRow + 1;
                            break;
                        case 6:
                            scanCol = kingCol;
                            scanRow = kingRow + 1;
                            break;
                        case 7:
                            scanCol = kingCol + 1;
                            scanRow = kingRow + 1;
                            break;
                        default:
                            break;
                    }
                }
                if (scanRow != 8 && scanCol != 8 && scanRow != -1 && scanCol != -1) {
                    // A neighbour that is occupied, by either side, is skipped, as is one off the
                    // board.
                    if ((board[scanRow][scanCol] & 15) != 0) {
                        hit = true;
                    }
                } else {
                    hit = true;
                }
                if (!hit) {
                    guardScan:
                    for (int gy = 0; gy < 8; gy++) {
                        for (int gx = 0; gx < 8; gx++) {
                            if (((board[gy][gx] >> 4) & 15) == 2 && ((board[gy][gx] >> 28) & 15) == 0) {
                                hit = canAttackSquare(gx, gy, scanCol, scanRow, 2, 2);
                                if (hit) {
                                    break guardScan;
                                }
                            }
                        }
                    }
                }
                if (!hit) {
                    while (!moveFound) {
                        selCol = (random.nextInt() >>> 1) % 8;
                        selRow = (random.nextInt() >>> 1) % 8;
                        if (((board[selRow][selCol] >> 4) & 15) == 2) {
                            if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                                marks[selRow][selCol] |= 65536;
                                if (((board[selRow][selCol] >> 28) & 15) == 0) {
                                    int pieceType = board[selRow][selCol] & 15;
                                    // A piece that already attacks some empty square next to the
                                    // king keeps that job: hit stays true and the piece is passed
                                    // over instead of moved.
                                    for (int step = 0; step < 8; step++) {
                                        switch (step) {
                                            case 0:
                                                targetCol = kingCol;
                                                targetRow = kingRow - 1;
                                                break;
                                            case 1:
                                                targetCol = kingCol - 1;
                                                targetRow = kingRow - 1;
                                                break;
                                            case 2:
                                                targetCol = kingCol + 1;
                                                targetRow = kingRow - 1;
                                                break;
                                            case 3:
                                                targetCol = kingCol - 1;
                                                targetRow = kingRow;
                                                break;
                                            case 4:
                                                targetCol = kingCol + 1;
                                                targetRow = kingRow;
                                                break;
                                            case 5:
                                                targetCol = kingCol - 1;
                                                targetRow = kingRow + 1;
                                                break;
                                            case 6:
                                                targetCol = kingCol;
                                                targetRow = kingRow + 1;
                                                break;
                                            case 7:
                                                targetCol = kingCol + 1;
                                                targetRow = kingRow + 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (targetCol != -1 && targetCol != 8 && targetRow != 8 && targetRow != -1
                                                && (board[targetRow][targetCol] & 15) == 0) {
                                            hit = canAttackSquare(selCol, selRow, targetCol, targetRow, 2, 2);
                                            if (hit) {
                                                break;
                                            }
                                        }
                                    }
                                    if (!hit) {
                                        // tryPieceMoves aims at scanCol/scanRow, which is the
                                        // uncovered neighbour chosen above, not the king itself.
                                        hit = tryPieceMoves(selCol, selRow, pieceType);
                                        if (hit) {
                                            moveFound = true;
                                            break neighbourScan;
                                        }
                                    }
                                }
                            }
                            int examined = 0;
                            for (int y = 0; y < 8; y++) {
                                for (int x = 0; x < 8; x++) {
                                    if (((marks[y][x] >> 16) & 15) == 1) {
                                        examined++;
                                    }
                                }
                            }
                            if (16 - limit <= examined) {
                                break;
                            }
                        }
                    }
                    // The examined bits are cleared per neighbour, so each target square gets a
                    // full search of its own.
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            if (((marks[y][x] >> 16) & 15) == 1) {
                                marks[y][x] = marks[y][x] ^ 65536;
                            }
                        }
                    }
                }
            }
        }
        // Leaving a stage by a labelled break (break rescue, break neighbourScan) skips that
        // stage's own clearing, so any examined bits still set are removed here before the next
        // search.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (((marks[y][x] >> 16) & 15) == 1) {
                    marks[y][x] = marks[y][x] ^ 65536;
                }
            }
        }
        // Random flight stage. It runs only after threatened is set, and then only on about half
        // the calls (coin == 0). A random unpinned side-2 piece moves to any square that side 1
        // does not attack. When the stage runs, repeats is reset, so the checking stage below may
        // run again.
        if (!moveFound && !inCheck && threatened) {
            int coin = (random.nextInt() >>> 1) % 2;
            while (!moveFound && coin == 0) {
                repeats = 0;
                selCol = (random.nextInt() >>> 1) % 8;
                selRow = (random.nextInt() >>> 1) % 8;
                int examined = 0;
                if (((board[selRow][selCol] >> 4) & 15) == 2) {
                    if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                        marks[selRow][selCol] |= 65536;
                        if (((board[selRow][selCol] >> 28) & 15) == 0) {
                            chooseDestination(selCol, selRow, 0);
                        }
                    }
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            if (((marks[y][x] >> 16) & 15) == 1) {
                                examined++;
                            }
                        }
                    }
                    if (16 - limit <= examined) {
                        break;
                    }
                }
            }
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    if (((marks[y][x] >> 16) & 15) == 1) {
                        marks[y][x] = marks[y][x] ^ 65536;
                    }
                }
            }
        }
        // Checking stage: random pieces look for a safe square that attacks the side-1 king, which
        // scanCol/scanRow name. Example: calls made with repeats at 0 and then 1 may each give
        // check, raising it to 2. The next call skips the stage, finds no move here and resets
        // repeats to 0.
        if (!moveFound && !inCheck) {
            scanCol = kingCol;
            scanRow = kingRow;
            while (true) {
                pick:
                {
                    if (!moveFound && repeats < 2) {
                        selCol = (random.nextInt() >>> 1) % 8;
                        selRow = (random.nextInt() >>> 1) % 8;
                        int examined = 0;
                        if (((board[selRow][selCol] >> 4) & 15) != 2) {
                            // A square without a side-2 piece just draws again; the plain continue
                            // returns to the enclosing while loop, past the pick block.
                            continue;
                        }
                        if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                            marks[selRow][selCol] |= 65536;
                            if (((board[selRow][selCol] >> 28) & 15) == 0) {
                                int pieceType = board[selRow][selCol] & 15;
                                hit = tryPieceMoves(selCol, selRow, pieceType);
                                if (hit) {
                                    moveFound = true;
                                    break pick;
                                }
                            }
                        }
                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                if (((marks[y][x] >> 16) & 15) == 1) {
                                    examined++;
                                }
                            }
                        }
                        // Drawing goes on until a move is found or 16 - limit pieces are examined;
                        // falling out of the pick block without a move resets repeats.
                        if (16 - limit > examined) {
                            continue;
                        }
                    }
                }
                if (moveFound) {
                    if (repeats < 2) {
                        repeats++;
                    }
                    break;
                }
                repeats = 0;
                break;
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (((marks[y][x] >> 16) & 15) == 1) {
                    marks[y][x] = marks[y][x] ^ 65536;
                }
            }
        }
        // Opening plan for difficulty 1. planStep indexes plan[planLine]; each entry holds the column
        // in bits 8-11, the row in bits 4-7 and the piece type in bits 0-3. An entry with non-zero
        // bits 28-31 ends the row, and planStep never moves past it. planLine below 7 matches the
        // seven rows.
        if (!moveFound && !inCheck && difficulty == 1 && planLine < 7 && ((plan[planLine][planStep] >> 28) & 15) == 0) {
            selCol = (plan[planLine][planStep] >> 8) & 15;
            selRow = (plan[planLine][planStep] >> 4) & 15;
            int planned = plan[planLine][planStep] & 15;
            // The destination comes from chooseDestination, not from the entry. A missing or
            // different piece skips the entry. A matching piece with no safe square keeps planStep in
            // place, so the entry is retried on the next call.
            if (((board[selRow][selCol] >> 4) & 15) == 2) {
                if ((board[selRow][selCol] & 15) == planned) {
                    if (((board[selRow][selCol] >> 28) & 15) == 0) {
                        chooseDestination(selCol, selRow, 0);
                    }
                    if (moveFound) {
                        planStep++;
                    }
                } else {
                    planStep++;
                }
            } else {
                planStep++;
            }
        }
        // Development for difficulty 1 uses chooseDestination mode 1, which only takes contested squares
        // that another side-2 piece covers.
        while (!moveFound && !inCheck && difficulty == 1) {
            selCol = (random.nextInt() >>> 1) % 8;
            selRow = (random.nextInt() >>> 1) % 8;
            int examined = 0;
            if (((board[selRow][selCol] >> 4) & 15) == 2) {
                if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                    marks[selRow][selCol] |= 65536;
                    if (((board[selRow][selCol] >> 28) & 15) == 0) {
                        if (phase == 0) {
                            guardScan:
                            for (int gy = 0; gy < 8; gy++) {
                                for (int gx = 0; gx < 8; gx++) {
                                    if (((board[gy][gx] >> 4) & 15) == 2) {
                                        hit = canAttackSquare(gx, gy, selCol, selRow, 2, 2);
                                        if (hit) {
                                            break guardScan;
                                        }
                                    }
                                }
                            }
                            // hit holds the guard scan result. canAttackSquare never reports a
                            // piece reaching its own square, so the piece never counts as its own
                            // cover.
                            if (!hit) {
                                chooseDestination(selCol, selRow, 1);
                            }
                        } else {
                            chooseDestination(selCol, selRow, 1);
                        }
                    }
                }
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        if (((marks[y][x] >> 16) & 15) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - limit <= examined) {
                    break;
                }
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (((marks[y][x] >> 16) & 15) == 1) {
                    marks[y][x] = marks[y][x] ^ 65536;
                }
            }
        }
        // Any-safe-move stage: random unpinned side-2 pieces try chooseDestination mode 0 until
        // one moves or the examined limit is reached.
        while (!moveFound && !inCheck) {
            selCol = (random.nextInt() >>> 1) % 8;
            selRow = (random.nextInt() >>> 1) % 8;
            int examined = 0;
            if (((board[selRow][selCol] >> 4) & 15) == 2) {
                if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                    marks[selRow][selCol] |= 65536;
                    if (((board[selRow][selCol] >> 28) & 15) == 0) {
                        chooseDestination(selCol, selRow, 0);
                    }
                }
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        if (((marks[y][x] >> 16) & 15) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - limit <= examined) {
                    break;
                }
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (((marks[y][x] >> 16) & 15) == 1) {
                    marks[y][x] = marks[y][x] ^ 65536;
                }
            }
        }
        // quickMode fallback. scanAttacks sets moveFound only on its quickMode path, taking the
        // first square the piece reaches. With quickMode and the other mode flags clear, these
        // calls only mark reached squares with bit 8, and the loop runs until the examined limit.
        while (!moveFound && !inCheck) {
            selCol = (random.nextInt() >>> 1) % 8;
            selRow = (random.nextInt() >>> 1) % 8;
            int examined = 0;
            if (((board[selRow][selCol] >> 4) & 15) == 2) {
                if (((marks[selRow][selCol] >> 16) & 15) != 1) {
                    marks[selRow][selCol] |= 65536;
                    if (((board[selRow][selCol] >> 28) & 15) == 0) {
                        scanAttacks(selCol, selRow, 2);
                    }
                }
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        if (((marks[y][x] >> 16) & 15) == 1) {
                            examined++;
                        }
                    }
                }
                if (16 - limit <= examined) {
                    break;
                }
            }
        }

        // The target square holds the king of side 1
        if (((board[toRow][toCol] >> 4) & 15) == 1 && (board[toRow][toCol] & 15) == 1) {
            moved = true;
            resultKind = 3;
            if (losses[difficulty] < 99) {
                losses[difficulty]++;
            }
        }

        // Per-turn state. The caller has to set quickMode, inCheck and checkPending again before
        // the next call.
        quickMode = false;
        inCheck = false;
        checkPending = false;
        score = 0;
        flags = 117440512;
        // No move while kingAttacked is set (a dry run found a king attacked) is counted in wins
        // with resultKind 2. No move otherwise is counted in draws with resultKind 0.
        if (!moveFound && kingAttacked) {
            if (wins[difficulty] < 99) {
                wins[difficulty]++;
            }
            resultKind = 2;
            nextState = 38;
            moved = true;
        } else if (!moveFound) {
            if (draws[difficulty] < 99) {
                draws[difficulty]++;
            }
            resultKind = 0;
            nextState = 38;
        } else {
            // moveFound must be cleared before scanAttacks, because its ray helpers loop only
            // while moveFound is false and its step helpers return at once when it is true.
            // quickMode was cleared above, so with dryRun, markOnly and noMarks clear, the call
            // marks the chosen piece's reachable squares with bit 8 instead of picking a new move.
            moveFound = false;
            scanAttacks(selCol, selRow, 2);
            nextState = 33;
        }
    }

    /**
     * Looks for a destination from which the piece at (col, row), treated as `type`, would attack
     * scanCol/scanRow, and which side 1 does not attack. On success it writes toCol/toRow and
     * returns true. Queens try the four diagonals before the four lines. Type 1 and unknown types
     * return false. Only empty squares are considered, so this never captures.
     */
    boolean tryPieceMoves(int col, int row, int type) {
        boolean found = false;
        switch (type) {
            case 2:
                for (int dir = 0; dir < 4; dir++) {
                    if (!found) {
                        found = trySlideMove(dir, row, col, type);
                    }
                }
                for (int dir = 0; dir < 4; dir++) {
                    if (!found) {
                        found = trySlideMoveOrth(dir, row, col, type);
                    }
                }
                break;
            case 3:
                for (int dir = 0; dir < 4; dir++) {
                    if (!found) {
                        found = trySlideMove(dir, row, col, type);
                    }
                }
                break;
            case 4:
                for (int dir = 0; dir < 8; dir++) {
                    if (!found) {
                        found = tryJumpMove(dir, row, col, type);
                    }
                }
                break;
            case 5:
                for (int dir = 0; dir < 4; dir++) {
                    if (!found) {
                        found = trySlideMoveOrth(dir, row, col, type);
                    }
                }
                break;
            case 6:
                // A side-2 type-6 piece on row 1 tries one step and, if that is refused, two. Its
                // threat from the new square is the diagonal capture (pawnMove 2) toward higher
                // rows.
                if (row == 1) {
                    if ((board[row + 1][col] & 15) == 0) {
                        found = canAttackSquareByType(col, row + 1, scanCol, scanRow, 2, 2, type);
                        if (found) {
                            int r = 0;
                            singleStep:
                            while (true) {
                                // Row 8 is reached only when no attacker refused the square, so
                                // the single step is accepted.
                                if (r >= 8) {
                                    found = true;
                                    toCol = col;
                                    toRow = row + 1;
                                    break;
                                }
                                singleAttackers:
                                for (int c = 0; c < 8; c++) {
                                    // A destination attacked by side 1 is refused. For difficulty 1
                                    // only, an attack by the side-1 king is tolerated when another
                                    // unpinned side-2 piece covers the square.
                                    if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row + 1, 2, 1)) {
                                        found = false;
                                        if (difficulty == 1) {
                                            if ((board[r][c] & 15) != 1) {
                                                found = false;
                                                break singleStep;
                                            }
                                            int r2 = 0;
                                            while (true) {
                                                if (r2 >= 8) {
                                                    if (!found) {
                                                        break singleStep;
                                                    }
                                                    continue singleAttackers;
                                                }
                                                for (int c2 = 0; c2 < 8; c2++) {
                                                    if (((board[r2][c2] >> 4) & 15) == 2 && ((board[r2][c2] >> 28) & 15) == 0
                                                            && (r2 != row || c2 != col)) {
                                                        found = canAttackSquare(c2, r2, col, row + 1, 2, 2);
                                                        if (found) {
                                                            continue singleAttackers;
                                                        }
                                                    }
                                                }
                                                r2++;
                                            }
                                        }
                                        found = false;
                                        break singleStep;
                                    }
                                }
                                r++;
                            }
                        }
                        // The double step is tried only when the single step was refused, and only
                        // inside the branch where the single-step square is empty; the row + 2
                        // square must be empty too.
                        if (!found && (board[row + 2][col] & 15) == 0) {
                            found = canAttackSquareByType(col, row + 2, scanCol, scanRow, 2, 2, type);
                            if (found) {
                                for (int r = 0; r < 8; r++) {
                                    doubleAttackers:
                                    for (int c = 0; c < 8; c++) {
                                        if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row + 2, 2, 1)) {
                                            found = false;
                                            if (difficulty == 1) {
                                                if ((board[r][c] & 15) != 1) {
                                                    found = false;
                                                    return found;
                                                }
                                                int r2 = 0;
                                                while (true) {
                                                    if (r2 >= 8) {
                                                        if (!found) {
                                                            return found;
                                                        }
                                                        continue doubleAttackers;
                                                    }
                                                    for (int c2 = 0; c2 < 8; c2++) {
                                                        if (((board[r2][c2] >> 4) & 15) == 2 && ((board[r2][c2] >> 28) & 15) == 0
                                                                && (r2 != row || c2 != col)) {
                                                            found = canAttackSquare(c2, r2, col, row + 2, 2, 2);
                                                            if (found) {
                                                                continue doubleAttackers;
                                                            }
                                                        }
                                                    }
                                                    r2++;
                                                }
                                            }
                                            found = false;
                                            return found;
                                        }
                                    }
                                }
                                found = true;
                                toCol = col;
                                toRow = row + 2;
                            }
                        }
                    }
                    break;
                }
                // Off row 1 only the single step is tried. Any refusing attacker returns false at
                // once. With difficulty 1, a side-1 king attack on a square some other unpinned
                // side-2 piece covers lets the scan continue to the next attacker.
                if ((board[row + 1][col] & 15) == 0) {
                    found = canAttackSquareByType(col, row + 1, scanCol, scanRow, 2, 2, type);
                    if (found) {
                        for (int r = 0; r < 8; r++) {
                            attackers:
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row + 1, 2, 1)) {
                                    found = false;
                                    if (difficulty == 1) {
                                        if ((board[r][c] & 15) != 1) {
                                            found = false;
                                        } else {
                                            int r2 = 0;
                                            while (true) {
                                                if (r2 >= 8) {
                                                    if (!found) {
                                                        break;
                                                    }
                                                    continue attackers;
                                                }
                                                for (int c2 = 0; c2 < 8; c2++) {
                                                    if (((board[r2][c2] >> 4) & 15) == 2 && ((board[r2][c2] >> 28) & 15) == 0
                                                            && (r2 != row || c2 != col)) {
                                                        found = canAttackSquare(c2, r2, col, row + 1, 2, 2);
                                                        if (found) {
                                                            continue attackers;
                                                        }
                                                    }
                                                }
                                                r2++;
                                            }
                                        }
                                    }
                                    return found;
                                }
                            }
                        }
                        found = true;
                        toCol = col;
                        toRow = row + 1;
                    }
                }
                break;
            default:
                break;
        }
        return found;
    }

    /**
     * Slides along one diagonal and stops at the first occupied square, so this never captures. It
     * takes the first empty square that attacks the target and that side 1 does not attack. For
     * difficulty 1, an attack by the side-1 king alone is allowed when another side-2 piece covers the
     * square.
     */
    boolean trySlideMove(int dir, int row, int col, int type) {
        boolean found = false;
        int startCol = col;
        int startRow = row;
        slide:
        while (true) {
            // nextRow/nextCol are copied at once because the attack tests below call step
            // functions that overwrite them.
            stepDiagonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1 || (board[row][col] & 15) != 0) {
                return found;
            }
            // The piece is tested as if it already stood on the empty square, which is why its
            // type is passed in rather than read from board.
            found = canAttackSquareByType(col, row, scanCol, scanRow, 1, 2, type);
            if (found) {
                for (int r = 0; r < 8; r++) {
                    attackers:
                    for (int c = 0; c < 8; c++) {
                        if (((board[r][c] >> 4) & 15) == 1) {
                            found = canAttackSquare(c, r, col, row, 2, 1);
                            if (found) {
                                if (difficulty == 1) {
                                    // Any attacker other than type 1 refuses the square, and the
                                    // walk moves on one step along the diagonal.
                                    if ((board[r][c] & 15) != 1) {
                                        found = false;
                                        continue slide;
                                    }
                                    int r2 = 0;
                                    while (true) {
                                        if (r2 >= 8) {
                                            if (!found) {
                                                continue slide;
                                            }
                                            continue attackers;
                                        }
                                        for (int c2 = 0; c2 < 8; c2++) {
                                            if (((board[r2][c2] >> 4) & 15) == 2 && ((board[r2][c2] >> 28) & 15) == 0
                                                    && (r2 != startRow || c2 != startCol)) {
                                                found = canAttackSquare(c2, r2, col, row, 2, 2);
                                                if (found) {
                                                    continue attackers;
                                                }
                                            }
                                        }
                                        r2++;
                                    }
                                }
                                found = false;
                                continue slide;
                            }
                        }
                    }
                }
                found = true;
                toCol = col;
                toRow = row;
                return found;
            }
        }
    }

    /**
     * A knight destination must be empty, attack the target and be reached by no side-1 piece.
     * Unlike the sliders, there is no king exception for difficulty 1.
     */
    boolean tryJumpMove(int dir, int row, int col, int type) {
        stepKnightMove(dir, row, col);
        int targetRow = nextRow;
        int targetCol = nextCol;
        // Knight steps can land two squares off the board, so this bound uses < 8 and > -1 rather
        // than tests for 8 and -1.
        if (targetCol < 8 && targetRow < 8 && targetRow > -1 && targetCol > -1) {
            if ((board[targetRow][targetCol] & 15) == 0) {
                boolean reachable = canAttackSquareByType(targetCol, targetRow, scanCol, scanRow, 1, 2, type);
                if (reachable) {
                    for (int r = 0; r < 8; r++) {
                        for (int c = 0; c < 8; c++) {
                            if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, targetCol, targetRow, 2, 1)) {
                                return false;
                            }
                        }
                    }
                    reachable = true;
                    toCol = targetCol;
                    toRow = targetRow;
                    return reachable;
                }
                return reachable;
            }
            return false;
        }
        return false;
    }

    /**
     * Orthogonal twin of trySlideMove. It walks one of the four stepOrthogonal lines up to the
     * first occupied square or the edge, never capturing. It takes the first empty square from
     * which a piece of the given type attacks scanCol/scanRow and which side 1 does not attack.
     * The same difficulty-1 allowance holds for a covered square attacked only by the side-1 king.
     */
    boolean trySlideMoveOrth(int dir, int row, int col, int type) {
        boolean found = false;
        int startCol = col;
        int startRow = row;
        slide:
        while (true) {
            stepOrthogonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1 || (board[row][col] & 15) != 0) {
                return found;
            }
            found = canAttackSquareByType(col, row, scanCol, scanRow, 1, 2, type);
            if (found) {
                for (int r = 0; r < 8; r++) {
                    attackers:
                    for (int c = 0; c < 8; c++) {
                        if (((board[r][c] >> 4) & 15) == 1) {
                            found = canAttackSquare(c, r, col, row, 2, 1);
                            if (found) {
                                if (difficulty == 1) {
                                    if ((board[r][c] & 15) != 1) {
                                        found = false;
                                        continue slide;
                                    }
                                    int r2 = 0;
                                    while (true) {
                                        if (r2 >= 8) {
                                            if (!found) {
                                                continue slide;
                                            }
                                            continue attackers;
                                        }
                                        for (int c2 = 0; c2 < 8; c2++) {
                                            if (((board[r2][c2] >> 4) & 15) == 2 && ((board[r2][c2] >> 28) & 15) == 0
                                                    && (r2 != startRow || c2 != startCol)) {
                                                found = canAttackSquare(c2, r2, col, row, 2, 2);
                                                if (found) {
                                                    continue attackers;
                                                }
                                            }
                                        }
                                        r2++;
                                    }
                                }
                                found = false;
                                continue slide;
                            }
                        }
                    }
                }
                found = true;
                toCol = col;
                toRow = row;
                return found;
            }
        }
    }

    /**
     * Stamps a pin when the slider at (col, row) sees, along a line, exactly one piece of `side`
     * and then that side's king, with no piece of the other side before them. Types 2, 3 and 5
     * scan their lines; any other type does nothing. pieceCol/pieceRow must name the slider, since
     * it receives the stamp too, and stopped must be false on entry.
     */
    void markPins(int side, int col, int row, int type) {
        int kingSide;
        int otherSide;
        if (side == 1) {
            kingSide = 1;
            otherSide = 2;
        } else {
            kingSide = 2;
            otherSide = 1;
        }
        switch (type) {
            case 2:
                for (int dir = 0; dir < 4; dir++) {
                    int count = 0;
                    // blockedFlag is reset for every direction, but stopped is not, so once a pin
                    // is stamped the remaining directions return at once.
                    blockedFlag = false;
                    scanPinDiagonal(dir, row, col, otherSide, kingSide, count);
                }
                for (int dir = 0; dir < 4; dir++) {
                    int count = 0;
                    blockedFlag = false;
                    scanPinOrthogonal(dir, row, col, otherSide, kingSide, count);
                }
                break;
            case 3:
                for (int dir = 0; dir < 4; dir++) {
                    int count = 0;
                    blockedFlag = false;
                    scanPinDiagonal(dir, row, col, otherSide, kingSide, count);
                }
                break;
            case 5:
                for (int dir = 0; dir < 4; dir++) {
                    int count = 0;
                    blockedFlag = false;
                    scanPinOrthogonal(dir, row, col, otherSide, kingSide, count);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recursive walk along a diagonal, one square per call. A king of kingSide sets stopped and
     * ends the walk. A second kingSide piece, any otherSide piece, or the edge ends it without a
     * pin. On the way back out, the single kingSide piece that was passed receives the current
     * stamp, as does the piece at pieceRow/pieceCol.
     */
    void scanPinDiagonal(int dir, int row, int col, int otherSide, int kingSide, int count) {
        if (stopped) {
            return;
        }
        stepDiagonal(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c != 8 && r != 8 && c != -1 && r != -1) {
            if ((board[r][c] & 15) != 0) {
                if (((board[r][c] >> 4) & 15) == kingSide) {
                    if ((board[r][c] & 15) == 1) {
                        stopped = true;
                        blockedFlag = true;
                        return;
                    }
                    // count is passed by value, so each call sees how many kingSide pieces lie
                    // between the slider and this square. Example: slider, own piece, king gives
                    // count 1 and then stopped, a pin. Slider, own piece, own piece reaches count
                    // 2 and the walk ends.
                    if (++count == 2) {
                        blockedFlag = true;
                        return;
                    }
                } else if (((board[r][c] >> 4) & 15) == otherSide) {
                    blockedFlag = true;
                    return;
                }
            }
            scanPinDiagonal(dir, r, c, otherSide, kingSide, count);
            // Stamp the pinned piece and the pinning piece with the same number
            if (stopped && ((board[r][c] >> 4) & 15) == kingSide) {
                // Only the call holding the kingSide piece passes this test. Calls for empty
                // squares fail the side check, and the king's call returned before recursing, so
                // exactly two squares gain the stamp. With stamp 1, bits 28-31 of both become 1
                // and stamp moves on to 2.
                board[r][c] += stamp << 28;
                board[pieceRow][pieceCol] += stamp << 28;
                stamp++;
            }
            if (blockedFlag) {
                return;
            }
            return;
        }
        blockedFlag = true;
    }

    /**
     * Orthogonal twin of scanPinDiagonal, with the same rules for kings, the running count of
     * kingSide pieces, edges and stamping.
     */
    void scanPinOrthogonal(int dir, int row, int col, int otherSide, int kingSide, int count) {
        if (stopped) {
            return;
        }
        stepOrthogonal(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c != 8 && r != 8 && c != -1 && r != -1) {
            if ((board[r][c] & 15) != 0) {
                if (((board[r][c] >> 4) & 15) == kingSide) {
                    if ((board[r][c] & 15) == 1) {
                        stopped = true;
                        blockedFlag = true;
                        return;
                    }
                    if (++count == 2) {
                        blockedFlag = true;
                        return;
                    }
                } else if (((board[r][c] >> 4) & 15) == otherSide) {
                    blockedFlag = true;
                    return;
                }
            }
            scanPinOrthogonal(dir, r, c, otherSide, kingSide, count);
            if (stopped && ((board[r][c] >> 4) & 15) == kingSide) {
                board[r][c] += stamp << 28;
                board[pieceRow][pieceCol] += stamp << 28;
                stamp++;
            }
            if (blockedFlag) {
                return;
            }
            return;
        }
        blockedFlag = true;
    }

    /**
     * Writes into marks[row][col] the capture the side-2 piece there could make. Without inCheck
     * only pieces of type `target` count; with inCheck any piece flagged in attacks counts.
     * Example: a knight (3) able to take a rook (4) on column 4, row 4 records 4 + (4 << 4) + (4
     * << 8) + (3 << 12) = 13380.
     */
    void markTargets(int col, int row, int type, int target) {
        switch (type) {
            case 1:
                for (int dir = 0; dir < 8; dir++) {
                    markStepTarget(dir, row, col, row, col, target);
                }
                break;
            case 2:
                for (int dir = 0; dir < 4; dir++) {
                    markDiagonalTarget(dir, row, col, row, col, target);
                }
                for (int dir = 0; dir < 4; dir++) {
                    markOrthogonalTarget(dir, row, col, row, col, target);
                }
                break;
            case 3:
                for (int dir = 0; dir < 4; dir++) {
                    markDiagonalTarget(dir, row, col, row, col, target);
                }
                break;
            case 4:
                for (int dir = 0; dir < 8; dir++) {
                    markKnightTarget(dir, row, col, row, col, target);
                }
                break;
            case 5:
                for (int dir = 0; dir < 4; dir++) {
                    markOrthogonalTarget(dir, row, col, row, col, target);
                }
                break;
            case 6:
                // Side-2 type-6 pieces capture toward higher rows, so a piece on row 7 has nothing
                // ahead, and one on column 0 or 7 has only one diagonal.
                if (row != 7) {
                    if (col != 0) {
                        if (inCheck) {
                            if ((attacks[row + 1][col - 1] & 15) == 1) {
                                marks[row][col] = 0;
                                marks[row][col] += pieceValues[board[row + 1][col - 1] & 15];
                                marks[row][col] += col - 1 << 4;
                                marks[row][col] += row + 1 << 8;
                                marks[row][col] += pieceValues[board[row][col] & 15] << 12;
                            }
                        } else if (((board[row + 1][col - 1] >> 4) & 15) == 1 && (board[row + 1][col - 1] & 15) == target) {
                            marks[row][col] += pieceValues[target];
                            marks[row][col] += col - 1 << 4;
                            marks[row][col] += row + 1 << 8;
                            marks[row][col] += pieceValues[board[row][col] & 15] << 12;
                        }
                    }
                    if (col != 7) {
                        if (inCheck) {
                            if ((attacks[row + 1][col + 1] & 15) == 1) {
                                marks[row][col] = 0;
                                marks[row][col] += pieceValues[board[row + 1][col + 1] & 15];
                                marks[row][col] += col + 1 << 4;
                                marks[row][col] += row + 1 << 8;
                                marks[row][col] += pieceValues[board[row][col] & 15] << 12;
                            }
                            // In inCheck mode this break ends the pawn case, skipping the
                            // non-inCheck right-hand check.
                            break;
                        }
                        if (((board[row + 1][col + 1] >> 4) & 15) == 1 && (board[row + 1][col + 1] & 15) == target) {
                            marks[row][col] = 0;
                            marks[row][col] += pieceValues[target];
                            marks[row][col] += col + 1 << 4;
                            marks[row][col] += row + 1 << 8;
                            marks[row][col] += pieceValues[board[row][col] & 15] << 12;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * King-step capture test for markTargets. It looks one square away in direction dir, and if
     * that square holds a side-1 piece that no side-1 piece defends, it records the capture in
     * marks[ownRow][ownCol]. A defended piece is never recorded, whatever its type.
     */
    void markStepTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
        stepDirection8(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c != 8 && r != 8 && c != -1 && r != -1) {
            if (((board[r][c] >> 4) & 15) == 1) {
                for (int r2 = 0; r2 < 8; r2++) {
                    for (int c2 = 0; c2 < 8; c2++) {
                        if (((board[r2][c2] >> 4) & 15) == 1 && canAttackSquare(c2, r2, c, r, 2, 1)) {
                            return;
                        }
                    }
                }
                if (inCheck) {
                    if ((attacks[r][c] & 15) == 1) {
                        marks[ownRow][ownCol] = 0;
                        marks[ownRow][ownCol] += pieceValues[board[r][c] & 15];
                        marks[ownRow][ownCol] += c << 4;
                        marks[ownRow][ownCol] += r << 8;
                        marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                    }
                } else if ((board[r][c] & 15) == target) {
                    marks[ownRow][ownCol] = 0;
                    marks[ownRow][ownCol] += pieceValues[target];
                    marks[ownRow][ownCol] += c << 4;
                    marks[ownRow][ownCol] += r << 8;
                    marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                }
                return;
            }
            if (((board[r][c] >> 4) & 15) == 2) {
                return;
            }
            return;
        }
    }

    /**
     * Walks a diagonal from (col, row) past empty squares. At the first side-1 piece it records
     * the capture when that piece gives check (inCheck) or matches target; a target of type 6 is
     * recorded only if undefended. The walk ends at the edge, at that side-1 piece, or at the
     * first side-2 piece.
     */
    void markDiagonalTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
        do {
            stepDiagonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return;
            }
            if (((board[row][col] >> 4) & 15) == 1) {
                if (inCheck) {
                    if ((attacks[row][col] & 15) == 1) {
                        marks[ownRow][ownCol] = 0;
                        marks[ownRow][ownCol] += pieceValues[board[row][col] & 15];
                        marks[ownRow][ownCol] += col << 4;
                        marks[ownRow][ownCol] += row << 8;
                        marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                    }
                } else if ((board[row][col] & 15) == target) {
                    if (target == 6) {
                        for (int r = 0; r < 8; r++) {
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row, 2, 1)) {
                                    return;
                                }
                            }
                        }
                    }
                    marks[ownRow][ownCol] = 0;
                    marks[ownRow][ownCol] += pieceValues[target];
                    marks[ownRow][ownCol] += col << 4;
                    marks[ownRow][ownCol] += row << 8;
                    marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                }
                return;
            }
        } while (((board[row][col] >> 4) & 15) != 2);
    }

    /**
     * Single knight jump. A side-1 piece there is recorded as in the diagonal case, except that
     * targets of type 6 and type 3 must be undefended.
     */
    void markKnightTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
        stepKnightMove(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c < 8 && r < 8 && r > -1 && c > -1) {
            if (((board[r][c] >> 4) & 15) == 1) {
                if (inCheck) {
                    if ((attacks[r][c] & 15) == 1) {
                        marks[ownRow][ownCol] = 0;
                        marks[ownRow][ownCol] += pieceValues[board[r][c] & 15];
                        marks[ownRow][ownCol] += c << 4;
                        marks[ownRow][ownCol] += r << 8;
                        marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                    }
                } else if ((board[r][c] & 15) == target) {
                    if (target == 6 || target == 3) {
                        for (int r2 = 0; r2 < 8; r2++) {
                            for (int c2 = 0; c2 < 8; c2++) {
                                if (((board[r2][c2] >> 4) & 15) == 1 && canAttackSquare(c2, r2, c, r, 2, 1)) {
                                    return;
                                }
                            }
                        }
                    }
                    marks[ownRow][ownCol] = 0;
                    marks[ownRow][ownCol] += pieceValues[target];
                    marks[ownRow][ownCol] += c << 4;
                    marks[ownRow][ownCol] += r << 8;
                    marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                }
                return;
            }
            return;
        }
    }

    /**
     * Orthogonal twin of markDiagonalTarget. Here targets of types 6, 3 and 4 must be undefended;
     * those are the types worth less than 4.
     */
    void markOrthogonalTarget(int dir, int row, int col, int ownRow, int ownCol, int target) {
        do {
            stepOrthogonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return;
            }
            if (((board[row][col] >> 4) & 15) == 1) {
                if (inCheck) {
                    if ((attacks[row][col] & 15) == 1) {
                        marks[ownRow][ownCol] = 0;
                        marks[ownRow][ownCol] += pieceValues[board[row][col] & 15];
                        marks[ownRow][ownCol] += col << 4;
                        marks[ownRow][ownCol] += row << 8;
                        marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                    }
                } else if ((board[row][col] & 15) == target) {
                    if (target == 6 || target == 3 || target == 4) {
                        for (int r = 0; r < 8; r++) {
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row, 2, 1)) {
                                    return;
                                }
                            }
                        }
                    }
                    marks[ownRow][ownCol] = 0;
                    marks[ownRow][ownCol] += pieceValues[target];
                    marks[ownRow][ownCol] += col << 4;
                    marks[ownRow][ownCol] += row << 8;
                    marks[ownRow][ownCol] += pieceValues[board[ownRow][ownCol] & 15] << 12;
                }
                return;
            }
        } while (((board[row][col] >> 4) & 15) != 2);
    }

    // True if the square holds a piece of the given side or is attacked by the other side
    boolean isOwnOrAttacked(int col, int row, int side) {
        boolean result = false;
        int mine;
        int theirs;
        if (side == 1) {
            mine = 1;
            theirs = 2;
        } else {
            mine = 2;
            theirs = 1;
        }
        // A square holding a piece of `side` returns true without any attack test, which makes the
        // king escape skip squares its own pieces occupy.
        if (((board[row][col] >> 4) & 15) != mine) {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    if (((board[r][c] >> 4) & 15) == theirs) {
                        // pawnMove 2 makes type-6 attackers count by their diagonal captures,
                        // which are the squares they really threaten.
                        result = canAttackSquare(c, r, col, row, 2, theirs);
                        if (result) {
                            return result;
                        }
                    }
                }
            }
            return result;
        }
        return true;
    }

    /**
     * True if the piece on (x, y) reaches (targetCol, targetRow), with the type taken from the
     * board; an empty square gives false. pawnMove and pawnSide only matter for pawns: pawnMove 1
     * is a forward move onto an empty square, pawnMove 2 a diagonal capture. pawnSide 1 moves
     * toward row 0 and pawnSide 2 toward row 7. Lines pass through scanCol/scanRow as if empty.
     */
    boolean canAttackSquare(int x, int y, int targetCol, int targetRow, int pawnMove, int pawnSide) {
        boolean result = false;
        switch (board[y][x] & 15) {
            case 1:
                for (int dir = 0; dir < 8; dir++) {
                    // Each helper returns at once when result is already true, so the first
                    // direction that reaches the target fixes the answer.
                    result = checkStepSquare(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 2:
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPath(dir, y, x, targetRow, targetCol, result);
                }
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPathOrth(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 3:
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPath(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 4:
                for (int dir = 0; dir < 8; dir++) {
                    result = checkJumpSquare(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 5:
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPathOrth(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 6:
                if (pawnSide == 1) {
                    if (pawnMove == 1) {
                        // A side-1 type-6 piece on row 6 may advance two squares when both squares
                        // ahead are empty; on any other row it advances one.
                        if (y == 6) {
                            if ((board[y - 1][x] & 15) == 0) {
                                if (y - 1 == targetRow && x == targetCol) {
                                    result = true;
                                    break;
                                }
                                if ((board[y - 2][x] & 15) == 0 && y - 2 == targetRow && x == targetCol) {
                                    result = true;
                                }
                            }
                            break;
                        }
                        if ((board[y - 1][x] & 15) == 0 && y - 1 == targetRow && x == targetCol) {
                            result = true;
                        }
                        break;
                    }
                    // The diagonal test ignores what stands on the target, so it also answers
                    // whether the piece covers an empty square or one of its own side's squares.
                    if (pawnMove == 2 && (y - 1 == targetRow && x - 1 == targetCol || y - 1 == targetRow && x + 1 == targetCol)) {
                        result = true;
                    }
                    break;
                }
                if (pawnSide == 2) {
                    if (pawnMove == 1) {
                        if (y == 1) {
                            if ((board[y + 1][x] & 15) == 0) {
                                if (y + 1 == targetRow && x == targetCol) {
                                    result = true;
                                    break;
                                }
                                if ((board[y + 2][x] & 15) == 0 && y + 2 == targetRow && x == targetCol) {
                                    result = true;
                                }
                            }
                            break;
                        }
                        if ((board[y + 1][x] & 15) == 0 && y + 1 == targetRow && x == targetCol) {
                            result = true;
                        }
                        break;
                    }
                    if (pawnMove == 2 && (y + 1 == targetRow && x - 1 == targetCol || y + 1 == targetRow && x + 1 == targetCol)) {
                        result = true;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Same test as canAttackSquare, but the piece type is given instead of read from (x, y).
     * Callers use it to ask what a piece would reach from an empty square it has not yet moved to.
     */
    boolean canAttackSquareByType(int x, int y, int targetCol, int targetRow, int pawnMove, int pawnSide, int type) {
        boolean result = false;
        switch (type) {
            case 1:
                for (int dir = 0; dir < 8; dir++) {
                    result = checkStepSquare(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 2:
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPath(dir, y, x, targetRow, targetCol, result);
                }
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPathOrth(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 3:
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPath(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 4:
                for (int dir = 0; dir < 8; dir++) {
                    result = checkJumpSquare(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 5:
                for (int dir = 0; dir < 4; dir++) {
                    result = checkRayPathOrth(dir, y, x, targetRow, targetCol, result);
                }
                break;
            case 6:
                if (pawnSide == 1) {
                    if (pawnMove == 1) {
                        if (y == 6) {
                            if ((board[y - 1][x] & 15) == 0) {
                                if (y - 1 == targetRow && x == targetCol) {
                                    result = true;
                                    break;
                                }
                                if ((board[y - 2][x] & 15) == 0 && y - 2 == targetRow && x == targetCol) {
                                    result = true;
                                }
                            }
                            break;
                        }
                        if ((board[y - 1][x] & 15) == 0 && y - 1 == targetRow && x == targetCol) {
                            result = true;
                        }
                        break;
                    }
                    if (pawnMove == 2 && (y - 1 == targetRow && x - 1 == targetCol || y - 1 == targetRow && x + 1 == targetCol)) {
                        result = true;
                    }
                    break;
                }
                if (pawnSide == 2) {
                    if (pawnMove == 1) {
                        if (y == 1) {
                            if ((board[y + 1][x] & 15) == 0) {
                                if (y + 1 == targetRow && x == targetCol) {
                                    result = true;
                                    break;
                                }
                                if ((board[y + 2][x] & 15) == 0 && y + 2 == targetRow && x == targetCol) {
                                    result = true;
                                }
                            }
                            break;
                        }
                        if ((board[y + 1][x] & 15) == 0 && y + 1 == targetRow && x == targetCol) {
                            result = true;
                        }
                        break;
                    }
                    if (pawnMove == 2 && (y + 1 == targetRow && x - 1 == targetCol || y + 1 == targetRow && x + 1 == targetCol)) {
                        result = true;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * One king step in direction dir from (row, col); returns true when it lands on the target.
     * hit carries the answer from earlier directions through unchanged.
     */
    boolean checkStepSquare(int dir, int row, int col, int targetRow, int targetCol, boolean hit) {
        if (hit) {
            return hit;
        }
        stepDirection8(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c != 8 && r != 8 && c != -1 && r != -1) {
            if (r == targetRow && c == targetCol) {
                return true;
            }
            return hit;
        }
        return hit;
    }

    /**
     * Walks diagonal dir from (row, col). It returns true when it meets the target, and false at
     * the edge or at the first occupied square other than scanCol/scanRow. The target is tested
     * before occupancy, so an occupied target still counts as reached.
     */
    boolean checkRayPath(int dir, int row, int col, int targetRow, int targetCol, boolean hit) {
        do {
            if (hit) {
                return hit;
            }
            stepDiagonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return hit;
            }
            if (row == targetRow && col == targetCol) {
                return true;
            }
        } while (scanCol == col && scanRow == row || (board[row][col] & 15) == 0);
        return hit;
    }

    /**
     * One knight jump; whatever stands on the landing square does not matter, only whether it is
     * the target.
     */
    boolean checkJumpSquare(int dir, int row, int col, int targetRow, int targetCol, boolean hit) {
        if (hit) {
            return hit;
        }
        stepKnightMove(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c < 8 && r < 8 && r > -1 && c > -1) {
            if (r == targetRow && c == targetCol) {
                return true;
            }
            if ((board[r][c] & 15) != 0) {
                return hit;
            }
            return hit;
        }
        return hit;
    }

    /**
     * Orthogonal twin of checkRayPath, with the same see-through square and the same order of
     * target test before occupancy test.
     */
    boolean checkRayPathOrth(int dir, int row, int col, int targetRow, int targetCol, boolean hit) {
        do {
            if (hit) {
                return hit;
            }
            stepOrthogonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return hit;
            }
            if (row == targetRow && col == targetCol) {
                return true;
            }
        } while (scanCol == col && scanRow == row || (board[row][col] & 15) == 0);
        return hit;
    }

    /**
     * Moves the piece at (x, y) to the first acceptable square found by its type's scan, setting
     * moveFound and toCol/toRow. Mode 0 accepts empty squares side 1 does not attack. Mode 1
     * accepts squares attacked by exactly one side-1 piece worth more than the mover and covered
     * by another unpinned side-2 piece. Types 1 and 2 move only in mode 0.
     */
    void chooseDestination(int x, int y, int mode) {
        int type = board[y][x] & 15;
        boolean hit = false;
        int dir0 = 0;
        int dir1 = 1;
        int dir2 = 2;
        int dir3 = 3;
        int dir4 = 4;
        int dir5 = 5;
        int dir6 = 6;
        int dir7 = 7;
        int orth1 = 1;
        int orth2 = 2;
        int threats = 0;
        // The piece's own square is made see-through, so a side-1 line running through the piece
        // still counts as attacking the squares behind it.
        scanCol = x;
        scanRow = y;
        // On the right half of the board, try the directions in mirrored order
        if (x >= 4) {
            // Example: a piece on column 5 tries diagonal 1 (column - 1) before diagonal 0, and
            // orthogonal 2 before 1, so it heads toward the middle first.
            dir0 = 1;
            dir1 = 0;
            dir2 = 3;
            dir3 = 2;
            dir4 = 5;
            dir5 = 4;
            dir6 = 7;
            dir7 = 6;
            orth1 = 2;
            orth2 = 1;
        }
        switch (type) {
            case 1:
                if (mode == 0) {
                    scanKingStep(dir0, y, x);
                    scanKingStep(dir1, y, x);
                    // The two vertical king steps (2 and 3 in stepDirection8) need no mirroring
                    // and are passed directly.
                    scanKingStep(2, y, x);
                    scanKingStep(3, y, x);
                    scanKingStep(dir4, y, x);
                    scanKingStep(dir5, y, x);
                    scanKingStep(dir6, y, x);
                    scanKingStep(dir7, y, x);
                }
                break;
            case 2:
                if (mode == 0) {
                    // A queen tries straight toward higher rows first, then the two diagonals
                    // toward higher rows, then the two sideways lines, then the diagonals toward
                    // lower rows, and straight toward lower rows last.
                    scanRayOrth(0, y, x, mode);
                    scanRayDiag(dir0, y, x, mode);
                    scanRayDiag(dir1, y, x, mode);
                    scanRayOrth(orth1, y, x, mode);
                    scanRayOrth(orth2, y, x, mode);
                    scanRayDiag(dir2, y, x, mode);
                    scanRayDiag(dir3, y, x, mode);
                    scanRayOrth(3, y, x, mode);
                }
                break;
            case 3:
                scanRayDiag(dir0, y, x, mode);
                scanRayDiag(dir1, y, x, mode);
                scanRayDiag(dir2, y, x, mode);
                scanRayDiag(dir3, y, x, mode);
                break;
            case 4:
                scanKnight(dir0, y, x, mode);
                scanKnight(dir1, y, x, mode);
                scanKnight(dir2, y, x, mode);
                scanKnight(dir3, y, x, mode);
                scanKnight(dir4, y, x, mode);
                scanKnight(dir5, y, x, mode);
                scanKnight(dir6, y, x, mode);
                scanKnight(dir7, y, x, mode);
                break;
            case 5:
                scanRayOrth(0, y, x, mode);
                scanRayOrth(orth1, y, x, mode);
                scanRayOrth(orth2, y, x, mode);
                scanRayOrth(3, y, x, mode);
                break;
            case 6:
                if (mode == 0) {
                    // Side-2 type-6 pieces step toward higher rows; row 7 has no square ahead.
                    if (y != 7) {
                        if ((board[y + 1][x] & 15) == 0) {
                            singleStep:
                            for (int r = 0; r < 8; r++) {
                                for (int c = 0; c < 8; c++) {
                                    if (((board[r][c] >> 4) & 15) == 1) {
                                        hit = canAttackSquare(c, r, x, y + 1, 2, 1);
                                        if (hit) {
                                            break singleStep;
                                        }
                                    }
                                }
                            }
                            if (!hit) {
                                moveFound = true;
                                toCol = x;
                                toRow = y + 1;
                                // For difficulty 1, if the pawn on its new square would attack a
                                // side-1 piece, hit stays true and the double step below is
                                // skipped.
                                if (difficulty == 1) {
                                    targetScan:
                                    for (int r = 0; r < 8; r++) {
                                        for (int c = 0; c < 8; c++) {
                                            if (((board[r][c] >> 4) & 15) == 1) {
                                                hit = canAttackSquareByType(x, y + 1, c, r, 2, 2, 6);
                                                if (hit) {
                                                    break targetScan;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs only from row 1 with hit still false. When no side-1 piece attacks
                        // y + 2, toRow becomes y + 2 in place of the single step.
                        if (y == 1 && !hit && (board[y + 2][x] & 15) == 0) {
                            doubleStep:
                            for (int r = 0; r < 8; r++) {
                                for (int c = 0; c < 8; c++) {
                                    if (((board[r][c] >> 4) & 15) == 1) {
                                        hit = canAttackSquare(c, r, x, y + 2, 2, 1);
                                        if (hit) {
                                            break doubleStep;
                                        }
                                    }
                                }
                            }
                            if (!hit) {
                                toCol = x;
                                toRow = y + 2;
                            }
                        }
                    }
                    break;
                }
                if (mode == 1 && y != 7 && (board[y + 1][x] & 15) == 0) {
                    for (int r = 0; r < 8; r++) {
                        for (int c = 0; c < 8; c++) {
                            if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, x, y + 1, 2, 1)) {
                                // Each side-1 attacker worth more than 1 adds 1, and any other
                                // adds 2, so threats == 1 means exactly one attacker, and a dearer
                                // one. Example: a lone type-4 attacker gives 1, accepted if
                                // covered; a lone type-6 attacker gives 2, refused.
                                if (pieceValues[board[r][c] & 15] > pieceValues[6]) {
                                    threats++;
                                } else {
                                    threats += 2;
                                }
                            }
                        }
                    }
                    boolean defended = false;
                    if (threats == 1) {
                        defenderScan:
                        for (int r = 0; r < 8; r++) {
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 2 && ((board[r][c] >> 28) & 15) == 0) {
                                    defended = canAttackSquare(c, r, x, y + 1, 2, 2);
                                    if (defended) {
                                        moveFound = true;
                                        toCol = x;
                                        toRow = y + 1;
                                        break defenderScan;
                                    }
                                }
                            }
                        }
                    } else {
                        defended = false;
                    }
                    // The double step is tried only when the single step was accepted with a
                    // cover, and it must pass the same threat and cover test on y + 2.
                    if (y == 1 && defended && (board[y + 2][x] & 15) == 0) {
                        int threats2 = 0;
                        for (int r = 0; r < 8; r++) {
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, x, y + 2, 2, 1)) {
                                    if (pieceValues[board[r][c] & 15] > pieceValues[6]) {
                                        threats2++;
                                    } else {
                                        threats2 += 2;
                                    }
                                }
                            }
                        }
                        if (threats2 == 1) {
                            for (int r = 0; r < 8; r++) {
                                for (int c = 0; c < 8; c++) {
                                    if (((board[r][c] >> 4) & 15) == 2 && ((board[r][c] >> 28) & 15) == 0
                                            && canAttackSquare(c, r, x, y + 2, 2, 2)) {
                                        toCol = x;
                                        toRow = y + 2;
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
     * Takes the square one king step away when it is empty and no side-1 piece attacks it. It
     * returns at once if a move was already found, so the eight calls in chooseDestination stop at
     * the first success.
     */
    void scanKingStep(int dir, int row, int col) {
        boolean hit = false;
        if (moveFound) {
            return;
        }
        stepDirection8(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c != 8 && r != 8 && c != -1 && r != -1) {
            if ((board[r][c] & 15) == 0) {
                attackerScan:
                for (int r2 = 0; r2 < 8; r2++) {
                    for (int c2 = 0; c2 < 8; c2++) {
                        if (((board[r2][c2] >> 4) & 15) == 1) {
                            hit = canAttackSquare(c2, r2, c, r, 2, 1);
                            if (hit) {
                                break attackerScan;
                            }
                        }
                    }
                }
                if (!hit) {
                    moveFound = true;
                    toCol = c;
                    toRow = r;
                    if (((board[toRow][toCol] >> 4) & 15) == 1) {
                        captures = true;
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * In mode 0 the walk keeps going after a hit, so the destination becomes the farthest
     * unattacked empty square before the first piece or the edge. For difficulty 1 it stops early at a
     * square from which a bishop would attack a side-1 piece that passes the direction test. Mode
     * 1 walks until its first accepted square.
     */
    void scanRayDiag(int dir, int row, int col, int mode) {
        int startRow = row;
        int startCol = col;
        if (moveFound) {
            return;
        }
        while (true) {
            boolean hit = false;
            int threats = 0;
            stepDiagonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return;
            }
            if (mode == 0) {
                if ((board[row][col] & 15) == 0) {
                    attackerScan:
                    for (int r = 0; r < 8; r++) {
                        for (int c = 0; c < 8; c++) {
                            if (((board[r][c] >> 4) & 15) == 1) {
                                hit = canAttackSquare(c, r, col, row, 2, 1);
                                if (hit) {
                                    break attackerScan;
                                }
                            }
                        }
                    }
                    if (!hit) {
                        moveFound = true;
                        toCol = col;
                        toRow = row;
                        if (((board[toRow][toCol] >> 4) & 15) == 1) {
                            captures = true;
                            return;
                        }
                        // Position test for the early stop. For direction 0 (row and column both
                        // rising), a side-1 piece at (c, r) passes when c <= col or r <= row. The
                        // type-3 attack test is then made from the new square, and the first match
                        // ends the walk there.
                        if (difficulty == 1) {
                            for (int r = 0; r < 8; r++) {
                                for (int c = 0; c < 8; c++) {
                                    if (((board[r][c] >> 4) & 15) == 1 && (dir == 0 ? col >= c || row >= r
                                            : dir == 1 ? col <= c || row >= r
                                            : dir == 3 ? col <= c || row <= r : dir != 4 || col >= c || row <= r)
                                            && canAttackSquareByType(col, row, c, r, 2, 2, 3)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }
                return;
            }
            if (mode == 1) {
                if ((board[row][col] & 15) == 0) {
                    for (int r = 0; r < 8; r++) {
                        for (int c = 0; c < 8; c++) {
                            if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row, 2, 1)) {
                                // pieceValues[3] is 2: attackers worth more add 1 and others add
                                // 2, so only a single dearer attacker gives threats == 1.
                                if (pieceValues[board[r][c] & 15] > pieceValues[3]) {
                                    threats++;
                                } else {
                                    threats += 2;
                                }
                            }
                        }
                    }
                    if (threats == 1) {
                        for (int r = 0; r < 8; r++) {
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 2 && ((board[r][c] >> 28) & 15) == 0
                                        && (startCol != c || startRow != r) && canAttackSquare(c, r, col, row, 2, 2)) {
                                    moveFound = true;
                                    toCol = col;
                                    toRow = row;
                                    if (((board[toRow][toCol] >> 4) & 15) == 1) {
                                        captures = true;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    // A refused empty square does not end the walk; the next square along the line
                    // is tried.
                    continue;
                }
                return;
            }
        }
    }

    /**
     * Knight counterpart of the ray scans, with a single landing square per direction. Mode 0
     * takes it when empty and unattacked. Mode 1 takes it when exactly one side-1 attacker worth
     * more than 3 reaches it and another unpinned side-2 piece covers it. It returns at once if a
     * move was already found.
     */
    void scanKnight(int dir, int row, int col, int mode) {
        boolean hit = false;
        int threats = 0;
        int startRow = row;
        int startCol = col;
        if (moveFound) {
            return;
        }
        stepKnightMove(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c < 8 && r < 8 && r > -1 && c > -1) {
            if (mode == 0) {
                if ((board[r][c] & 15) == 0) {
                    attackerScan:
                    for (int r2 = 0; r2 < 8; r2++) {
                        for (int c2 = 0; c2 < 8; c2++) {
                            if (((board[r2][c2] >> 4) & 15) == 1) {
                                hit = canAttackSquare(c2, r2, c, r, 2, 1);
                                if (hit) {
                                    break attackerScan;
                                }
                            }
                        }
                    }
                    if (!hit) {
                        moveFound = true;
                        toCol = c;
                        toRow = r;
                        if (((board[toRow][toCol] >> 4) & 15) == 1) {
                            captures = true;
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            if (mode == 1) {
                if ((board[r][c] & 15) == 0) {
                    for (int r2 = 0; r2 < 8; r2++) {
                        for (int c2 = 0; c2 < 8; c2++) {
                            if (((board[r2][c2] >> 4) & 15) == 1 && canAttackSquare(c2, r2, c, r, 2, 1)) {
                                if (pieceValues[board[r2][c2] & 15] > pieceValues[4]) {
                                    threats++;
                                } else {
                                    threats += 2;
                                }
                            }
                        }
                    }
                    if (threats == 1) {
                        for (int r2 = 0; r2 < 8; r2++) {
                            for (int c2 = 0; c2 < 8; c2++) {
                                if (((board[r2][c2] >> 4) & 15) == 2 && ((board[r2][c2] >> 28) & 15) == 0
                                        && (startCol != c2 || startRow != r2) && canAttackSquare(c2, r2, c, r, 2, 2)) {
                                    moveFound = true;
                                    toCol = c;
                                    toRow = r;
                                    if (((board[toRow][toCol] >> 4) & 15) == 1) {
                                        captures = true;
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

    /**
     * Same rules as scanRayDiag along orthogonal lines. It uses a rook for the difficulty-1 attack
     * test and rook worth (4) in mode 1.
     */
    void scanRayOrth(int dir, int row, int col, int mode) {
        int startRow = row;
        int startCol = col;
        if (moveFound) {
            return;
        }
        while (true) {
            int threats = 0;
            boolean hit = false;
            stepOrthogonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return;
            }
            if (mode == 0) {
                if ((board[row][col] & 15) == 0) {
                    attackerScan:
                    for (int r = 0; r < 8; r++) {
                        for (int c = 0; c < 8; c++) {
                            if (((board[r][c] >> 4) & 15) == 1) {
                                hit = canAttackSquare(c, r, col, row, 2, 1);
                                if (hit) {
                                    break attackerScan;
                                }
                            }
                        }
                    }
                    if (!hit) {
                        moveFound = true;
                        toCol = col;
                        toRow = row;
                        if (((board[toRow][toCol] >> 4) & 15) == 1) {
                            captures = true;
                            return;
                        }
                        // Position test for direction 0 (row rising): a side-1 piece passes unless
                        // it stands in the same column at a higher row. The type-5 attack test
                        // from the new square then decides the early stop.
                        if (difficulty == 1) {
                            for (int r = 0; r < 8; r++) {
                                for (int c = 0; c < 8; c++) {
                                    if (((board[r][c] >> 4) & 15) == 1 && (dir == 0 ? col != c || row >= r
                                            : dir == 1 ? col <= c || row != r
                                            : dir == 3 ? col >= c || row != r : dir != 4 || col != c || row <= r)
                                            && canAttackSquareByType(col, row, c, r, 2, 2, 5)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }
                return;
            }
            if (mode == 1) {
                if ((board[row][col] & 15) == 0) {
                    for (int r = 0; r < 8; r++) {
                        for (int c = 0; c < 8; c++) {
                            if (((board[r][c] >> 4) & 15) == 1 && canAttackSquare(c, r, col, row, 2, 1)) {
                                // pieceValues[5] is 4, so only a lone attacker worth 5 or 6 gives
                                // threats == 1.
                                if (pieceValues[board[r][c] & 15] > pieceValues[5]) {
                                    threats++;
                                } else {
                                    threats += 2;
                                }
                            }
                        }
                    }
                    if (threats == 1) {
                        for (int r = 0; r < 8; r++) {
                            for (int c = 0; c < 8; c++) {
                                if (((board[r][c] >> 4) & 15) == 2 && ((board[r][c] >> 28) & 15) == 0
                                        && (startCol != c || startRow != r) && canAttackSquare(c, r, col, row, 2, 2)) {
                                    moveFound = true;
                                    toCol = col;
                                    toRow = row;
                                    if (((board[toRow][toCol] >> 4) & 15) == 1) {
                                        captures = true;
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
     * Looks for a piece of `side` that can step onto an empty square on the line from the attacker
     * at (col, row) toward what it attacks, reading the direction from attacks[row][col]. For side
     * 2, a success also sets moveFound, selCol/selRow and toCol/toRow. Types other than 2, 3 and 5
     * return false.
     */
    boolean findBlocker(int side, int col, int row, int type, int target) {
        boolean found = false;
        // The attacker's square is made see-through for the candidates' ray tests.
        scanCol = col;
        scanRow = row;
        int blockerSide;
        if (side == 1) {
            blockerSide = 1;
        } else {
            blockerSide = 2;
        }
        switch (type) {
            case 2:
                // A type-2 attacker takes the diagonal walk when bits 8-11 of its entry equal 1
                // (flag 256 alone) and the orthogonal walk otherwise. For example, with flag 512
                // those bits equal 2.
                if (((attacks[row][col] >> 8) & 15) == 1) {
                    found = findBlockerDiag((attacks[row][col] >> 4) & 15, row, col, blockerSide, target);
                    break;
                }
                found = findBlockerOrth((attacks[row][col] >> 4) & 15, row, col, blockerSide, target);
                break;
            case 3:
                found = findBlockerDiag((attacks[row][col] >> 4) & 15, row, col, blockerSide, target);
                break;
            case 5:
                found = findBlockerOrth((attacks[row][col] >> 4) & 15, row, col, blockerSide, target);
                break;
            default:
                break;
        }
        return found;
    }

    /**
     * Walks from the attacker along diagonal dir over empty squares, returning false at the edge
     * or at the first occupied square. For each empty square it scans the board in row-major order
     * for an unpinned piece of `side` worth less than target that can move there. pawnMove 1 lets
     * type-6 pieces count only by advancing. The first match wins.
     */
    boolean findBlockerDiag(int dir, int row, int col, int side, int target) {
        while (true) {
            stepDiagonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return false;
            }
            if ((board[row][col] & 15) != 0) {
                break;
            }
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    if (((board[r][c] >> 4) & 15) == side && pieceValues[board[r][c] & 15] < pieceValues[target]
                            && ((board[r][c] >> 28) & 15) == 0) {
                        if (side == 2) {
                            // selCol/selRow follow each candidate as it is tested, so after a
                            // failed search they still hold the last piece examined.
                            selCol = c;
                            selRow = r;
                        }
                        if (canAttackSquare(c, r, col, row, 1, side)) {
                            if (side == 2) {
                                moveFound = true;
                                toCol = col;
                                toRow = row;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Orthogonal twin of findBlockerDiag, with the same candidate rules and the same row-major
     * search order.
     */
    boolean findBlockerOrth(int dir, int row, int col, int side, int target) {
        while (true) {
            stepOrthogonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return false;
            }
            if ((board[row][col] & 15) != 0) {
                break;
            }
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    if (((board[r][c] >> 4) & 15) == side && pieceValues[board[r][c] & 15] < pieceValues[target]
                            && ((board[r][c] >> 28) & 15) == 0) {
                        if (side == 2) {
                            selCol = c;
                            selRow = r;
                        }
                        if (canAttackSquare(c, r, col, row, 1, side)) {
                            if (side == 2) {
                                moveFound = true;
                                toCol = col;
                                toRow = row;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Visits every square the piece at (col, row) reaches; the flags decide what happens, in
     * order. dryRun only records a king attack in attacks[pieceRow][pieceCol] and sets kingAttacked.
     * markOnly sets bit 20 on reached side-2 pieces and bit 21 on side-1 pieces. noMarks sets ok
     * to false. Without quickMode, reached squares get bit 8; with it, the first one becomes the
     * move.
     */
    void scanAttacks(int col, int row, int side) {
        int type = board[row][col] & 15;
        int blockedAhead = 0;
        int enemySide;
        int ownSide;
        if (side == 1) {
            enemySide = 2;
            ownSide = 1;
        } else {
            enemySide = 1;
            ownSide = 2;
        }
        switch (type) {
            case 1:
                for (int dir = 0; dir < 8; dir++) {
                    scanStepAttack(dir, row, col, enemySide, ownSide);
                }
                break;
            case 2:
                for (int dir = 0; dir < 4; dir++) {
                    scanDiagonalAttack(dir, row, col, enemySide, ownSide);
                }
                for (int dir = 0; dir < 4; dir++) {
                    scanOrthogonalAttack(dir, row, col, enemySide, ownSide);
                }
                break;
            case 3:
                for (int dir = 0; dir < 4; dir++) {
                    scanDiagonalAttack(dir, row, col, enemySide, ownSide);
                }
                break;
            case 4:
                for (int dir = 0; dir < 8; dir++) {
                    scanKnightAttack(dir, row, col, enemySide, ownSide);
                }
                break;
            case 5:
                for (int dir = 0; dir < 4; dir++) {
                    scanOrthogonalAttack(dir, row, col, enemySide, ownSide);
                }
                break;
            // Side-1 type-6 pieces act toward row 0 and side-2 ones toward row 7. Each branch
            // handles the two diagonal captures first, then the forward step.
            case 6:
                if (side == 1) {
                    if (row != 0) {
                        if (col != 0 && ((board[row - 1][col - 1] >> 4) & 15) == enemySide) {
                            if (dryRun) {
                                if ((board[row - 1][col - 1] & 15) == 1) {
                                    kingAttacked = true;
                                    attacks[pieceRow][pieceCol] |= 1;
                                    attacks[pieceRow][pieceCol] |= 16;
                                }
                            } else if (markOnly) {
                                board[row - 1][col - 1] |= 1048576;
                            } else if (noMarks) {
                                ok = false;
                            } else if (!quickMode) {
                                board[row - 1][col - 1] |= 256;
                            } else {
                                moveFound = true;
                                captures = true;
                                toCol = col - 1;
                                toRow = row - 1;
                            }
                        }
                        if (col != 7 && ((board[row - 1][col + 1] >> 4) & 15) == enemySide) {
                            if (dryRun) {
                                if ((board[row - 1][col + 1] & 15) == 1) {
                                    kingAttacked = true;
                                    attacks[pieceRow][pieceCol] |= 1;
                                    attacks[pieceRow][pieceCol] |= 32;
                                }
                            } else if (markOnly) {
                                board[row - 1][col + 1] |= 1048576;
                            } else if (noMarks) {
                                ok = false;
                            } else if (!quickMode) {
                                board[row - 1][col + 1] |= 256;
                            } else {
                                moveFound = true;
                                captures = true;
                                toCol = col + 1;
                                toRow = row - 1;
                            }
                        }
                        // An enemy piece straight ahead blocks the forward step; an own piece
                        // there is caught by the empty-square tests below.
                        if (((board[row - 1][col] >> 4) & 15) == enemySide) {
                            blockedAhead = 1;
                        }
                        if (blockedAhead == 0) {
                            if (row == 6) {
                                // From row 6 the loop walks up to two empty squares. In quickMode
                                // both iterations assign, so with both squares empty the move
                                // becomes row - 2.
                                for (int r = row - 1; r >= row - 2 && (board[r][col] & 15) == 0; r--) {
                                    if (!dryRun && !markOnly) {
                                        if (noMarks) {
                                            ok = false;
                                        } else if (!quickMode) {
                                            board[r][col] |= 256;
                                        } else {
                                            moveFound = true;
                                            toCol = col;
                                            toRow = r;
                                        }
                                    }
                                }
                                break;
                            }
                            if ((board[row - 1][col] & 15) == 0 && !dryRun && !markOnly) {
                                if (noMarks) {
                                    ok = false;
                                    break;
                                }
                                if (!quickMode) {
                                    board[row - 1][col] |= 256;
                                    break;
                                }
                                moveFound = true;
                                toCol = col;
                                toRow = row - 1;
                            }
                        }
                    }
                    break;
                }
                if (side == 2 && row != 7) {
                    if (col != 0 && ((board[row + 1][col - 1] >> 4) & 15) == enemySide) {
                        if (dryRun) {
                            if ((board[row + 1][col - 1] & 15) == 1) {
                                kingAttacked = true;
                                attacks[pieceRow][pieceCol] |= 1;
                                attacks[pieceRow][pieceCol] |= 16;
                            }
                        } else if (markOnly) {
                            board[row + 1][col - 1] |= 2097152;
                        } else if (!quickMode) {
                            board[row + 1][col - 1] |= 256;
                        } else {
                            moveFound = true;
                            captures = true;
                            toCol = col - 1;
                            toRow = row + 1;
                        }
                    }
                    if (col != 7 && ((board[row + 1][col + 1] >> 4) & 15) == enemySide) {
                        if (dryRun) {
                            if ((board[row + 1][col + 1] & 15) == 1) {
                                kingAttacked = true;
                                attacks[pieceRow][pieceCol] |= 1;
                                attacks[pieceRow][pieceCol] |= 32;
                            }
                        } else if (markOnly) {
                            board[row + 1][col + 1] |= 2097152;
                        } else if (!quickMode) {
                            board[row + 1][col + 1] |= 256;
                        } else {
                            moveFound = true;
                            captures = true;
                            toCol = col + 1;
                            toRow = row + 1;
                        }
                    }
                    if (((board[row + 1][col] >> 4) & 15) == enemySide) {
                        blockedAhead = 1;
                    }
                    if (blockedAhead == 0) {
                        if (row == 1) {
                            for (int r = row + 1; r <= row + 2 && (board[r][col] & 15) == 0; r++) {
                                if (!dryRun && !markOnly) {
                                    if (!quickMode) {
                                        board[r][col] |= 256;
                                    } else {
                                        moveFound = true;
                                        toCol = col;
                                        toRow = r;
                                    }
                                }
                            }
                            break;
                        }
                        if ((board[row + 1][col] & 15) == 0 && !dryRun && !markOnly) {
                            if (!quickMode) {
                                board[row + 1][col] |= 256;
                                break;
                            }
                            moveFound = true;
                            toCol = col;
                            toRow = row + 1;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the square one step from (row, col) into nextRow/nextCol. Directions 0 and 1 are row
     * - 1 with col + 1 and col - 1; 2 is row - 1; 3 is row + 1; 4 is col + 1; 5 is col - 1; 6 and
     * 7 are row + 1 with col + 1 and col - 1. Any other dir leaves the square unchanged. There is
     * no bounds check; callers test for -1 and 8.
     */
    void stepDirection8(int dir, int row, int col) {
        nextRow = row;
        nextCol = col;
        if (dir == 0) {
            nextRow--;
            nextCol++;
        } else if (dir == 1) {
            nextRow--;
            nextCol--;
        } else if (dir == 2) {
            nextRow--;
        } else if (dir == 3) {
            nextRow++;
        } else if (dir == 4) {
            nextCol++;
        } else if (dir == 5) {
            nextCol--;
        } else if (dir == 6) {
            nextRow++;
            nextCol++;
        } else if (dir == 7) {
            nextRow++;
            nextCol--;
        }
    }

    /**
     * Diagonal codes: 0 is row + 1, col + 1; 1 is row + 1, col - 1; 2 is row - 1, col + 1; 3 is
     * row - 1, col - 1. The queen rescue and the dry runs store these same codes for
     * findBlockerDiag.
     */
    void stepDiagonal(int dir, int row, int col) {
        nextRow = row;
        nextCol = col;
        if (dir == 0) {
            nextRow++;
            nextCol++;
        } else if (dir == 1) {
            nextRow++;
            nextCol--;
        } else if (dir == 2) {
            nextRow--;
            nextCol++;
        } else if (dir == 3) {
            nextRow--;
            nextCol--;
        }
    }

    /**
     * Knight offsets: 0 and 1 are row + 2 with col + 1 and col - 1; 2 and 3 are row + 1 with col +
     * 2 and col - 2; 4 and 5 are row - 1 with col + 2 and col - 2; 6 and 7 are row - 2 with col +
     * 1 and col - 1. Results can lie two squares off the board.
     */
    void stepKnightMove(int dir, int row, int col) {
        nextRow = row;
        nextCol = col;
        if (dir == 0) {
            nextRow += 2;
            nextCol++;
        } else if (dir == 1) {
            nextRow += 2;
            nextCol--;
        } else if (dir == 2) {
            nextRow++;
            nextCol += 2;
        } else if (dir == 3) {
            nextRow++;
            nextCol -= 2;
        } else if (dir == 4) {
            nextRow--;
            nextCol += 2;
        } else if (dir == 5) {
            nextRow--;
            nextCol -= 2;
        } else if (dir == 6) {
            nextRow -= 2;
            nextCol++;
        } else if (dir == 7) {
            nextRow -= 2;
            nextCol--;
        }
    }

    /**
     * Orthogonal codes: 0 is row + 1, 1 is col + 1, 2 is col - 1, 3 is row - 1. The direction bits
     * in attacks use the same codes.
     */
    void stepOrthogonal(int dir, int row, int col) {
        nextRow = row;
        nextCol = col;
        if (dir == 0) {
            nextRow++;
        } else if (dir == 1) {
            nextCol++;
        } else if (dir == 2) {
            nextCol--;
        } else if (dir == 3) {
            nextRow--;
        }
    }

    /**
     * King-step branch of scanAttacks. In quickMode it accepts the square, capture or not, only
     * when no side-1 piece attacks it. An own piece on the square ends the step without effect.
     */
    void scanStepAttack(int dir, int row, int col, int enemySide, int ownSide) {
        boolean hit = false;
        if (moveFound) {
            return;
        }
        stepDirection8(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c != 8 && r != 8 && c != -1 && r != -1) {
            if (((board[r][c] >> 4) & 15) == enemySide) {
                if (dryRun) {
                    if ((board[r][c] & 15) == 1) {
                        attacks[pieceRow][pieceCol] |= 1;
                        // dir here is a stepDirection8 code, not a stepOrthogonal or stepDiagonal
                        // one.
                        attacks[pieceRow][pieceCol] |= dir << 4;
                        kingAttacked = true;
                    }
                } else if (markOnly) {
                    if (((board[r][c] >> 4) & 15) == 2) {
                        board[r][c] |= 1048576;
                    } else {
                        board[r][c] |= 2097152;
                    }
                } else {
                    if (quickMode) {
                        attackerScan:
                        for (int r2 = 0; r2 < 8; r2++) {
                            for (int c2 = 0; c2 < 8; c2++) {
                                if (((board[r2][c2] >> 4) & 15) == 1) {
                                    hit = canAttackSquare(c2, r2, c, r, 2, 1);
                                    if (hit) {
                                        break attackerScan;
                                    }
                                }
                            }
                        }
                        if (!hit) {
                            moveFound = true;
                            captures = true;
                            toCol = c;
                            toRow = r;
                        }
                        return;
                    }
                    board[r][c] |= 256;
                }
            } else {
                if (((board[r][c] >> 4) & 15) == ownSide) {
                    return;
                }
                if (!dryRun && !markOnly) {
                    if (quickMode) {
                        attackerScan:
                        for (int r2 = 0; r2 < 8; r2++) {
                            for (int c2 = 0; c2 < 8; c2++) {
                                if (((board[r2][c2] >> 4) & 15) == 1) {
                                    hit = canAttackSquare(c2, r2, c, r, 2, 1);
                                    if (hit) {
                                        break attackerScan;
                                    }
                                }
                            }
                        }
                        if (!hit) {
                            moveFound = true;
                            toCol = c;
                            toRow = r;
                        }
                        return;
                    }
                    board[r][c] |= 256;
                }
            }
            return;
        }
    }

    /**
     * Walks diagonal dir until the edge, an enemy piece (handled by the mode flags, then stop) or
     * an own piece (stop). Empty squares are marked, clear ok, or in quickMode become the move,
     * which then ends the walk through the loop test.
     */
    void scanDiagonalAttack(int dir, int row, int col, int enemySide, int ownSide) {
        while (!moveFound) {
            stepDiagonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return;
            }
            if (((board[row][col] >> 4) & 15) == enemySide) {
                if (dryRun) {
                    if ((board[row][col] & 15) == 1) {
                        kingAttacked = true;
                        attacks[pieceRow][pieceCol] |= 1;
                        // The direction and the diagonal flag (256) let findBlocker walk back
                        // along this line to find a blocking square.
                        attacks[pieceRow][pieceCol] |= dir << 4;
                        attacks[pieceRow][pieceCol] |= 256;
                    }
                } else if (markOnly) {
                    if (((board[row][col] >> 4) & 15) == 2) {
                        board[row][col] |= 1048576;
                    } else {
                        board[row][col] |= 2097152;
                    }
                } else if (noMarks) {
                    ok = false;
                } else if (!quickMode) {
                    board[row][col] |= 256;
                } else {
                    moveFound = true;
                    captures = true;
                    toCol = col;
                    toRow = row;
                }
                return;
            }
            if (((board[row][col] >> 4) & 15) == ownSide) {
                return;
            }
            if (dryRun || markOnly) {
                continue;
            }
            if (noMarks) {
                ok = false;
                continue;
            }
            if (!quickMode) {
                board[row][col] |= 256;
                continue;
            }
            moveFound = true;
            toCol = col;
            toRow = row;
        }
    }

    /**
     * Single knight jump. An enemy piece is handled by the mode flags and an own piece ends it. An
     * empty square is marked, clears ok, or becomes the quickMode move. A dry run stores the
     * knight direction code but no line flag.
     */
    void scanKnightAttack(int dir, int row, int col, int enemySide, int ownSide) {
        if (moveFound) {
            return;
        }
        stepKnightMove(dir, row, col);
        int r = nextRow;
        int c = nextCol;
        if (c < 8 && r < 8 && r > -1 && c > -1) {
            if (((board[r][c] >> 4) & 15) == enemySide) {
                if (dryRun) {
                    if ((board[r][c] & 15) == 1) {
                        kingAttacked = true;
                        attacks[pieceRow][pieceCol] |= 1;
                        attacks[pieceRow][pieceCol] |= dir << 4;
                    }
                } else if (markOnly) {
                    if (((board[r][c] >> 4) & 15) == 2) {
                        board[r][c] |= 1048576;
                    } else {
                        board[r][c] |= 2097152;
                    }
                } else if (noMarks) {
                    ok = false;
                } else if (!quickMode) {
                    board[r][c] |= 256;
                } else {
                    moveFound = true;
                    captures = true;
                    toCol = c;
                    toRow = r;
                }
                return;
            }
            if (((board[r][c] >> 4) & 15) == ownSide) {
                return;
            }
            if (!dryRun && !markOnly) {
                if (noMarks) {
                    ok = false;
                } else if (!quickMode) {
                    board[r][c] |= 256;
                } else {
                    moveFound = true;
                    toCol = c;
                    toRow = r;
                }
            }
            return;
        }
    }

    /**
     * Orthogonal twin of scanDiagonalAttack. A dry run adds flag 512 instead of 256, which
     * findBlocker uses to choose the orthogonal walk for a type-2 attacker.
     */
    void scanOrthogonalAttack(int dir, int row, int col, int enemySide, int ownSide) {
        while (!moveFound) {
            stepOrthogonal(dir, row, col);
            row = nextRow;
            col = nextCol;
            if (col == 8 || row == 8 || col == -1 || row == -1) {
                return;
            }
            if (((board[row][col] >> 4) & 15) == enemySide) {
                if (dryRun) {
                    if ((board[row][col] & 15) == 1) {
                        kingAttacked = true;
                        attacks[pieceRow][pieceCol] |= 1;
                        attacks[pieceRow][pieceCol] |= dir << 4;
                        attacks[pieceRow][pieceCol] |= 512;
                    }
                } else if (markOnly) {
                    if (((board[row][col] >> 4) & 15) == 2) {
                        board[row][col] |= 1048576;
                    } else {
                        board[row][col] |= 2097152;
                    }
                } else if (noMarks) {
                    ok = false;
                } else if (!quickMode) {
                    board[row][col] |= 256;
                } else {
                    moveFound = true;
                    captures = true;
                    toCol = col;
                    toRow = row;
                }
                return;
            }
            if (((board[row][col] >> 4) & 15) == ownSide) {
                return;
            }
            if (dryRun || markOnly) {
                continue;
            }
            if (noMarks) {
                ok = false;
                continue;
            }
            if (!quickMode) {
                board[row][col] |= 256;
                continue;
            }
            moveFound = true;
            toCol = col;
            toRow = row;
        }
    }
}
