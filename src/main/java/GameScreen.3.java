import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {

  private int dirtyFlags;
  // Each square: low nibble piece type, next nibble owner, bit 8 marks a reachable square.
  private int[][] board;
  private int boardLeft;
  private int boardTop;
  private int cursorRow;
  private int cursorX;
  private int cursorY;
  private int boardsLeft;
  private Command[] commands;
  private int difficulty2;
  private int menuState;
  private int state;
  private boolean gameOver2;
  private boolean flagged;
  private boolean initialized;
  private boolean blink;
  private int curRow;
  private int curCol;
  private boolean guardScan;
  private boolean threatScan;
  private boolean checkFlag;
  private int focus;
  private int markCol;
  private int frame;
  private boolean capturable;
  private int[][] boardMarks;
  private int[] drawCounts = {0, 0};
  private int[] bonuses = {0, 0};
  private boolean aiTurn;
  private boolean dirty;
  private int targetRow;
  private int targetCol;
  private int captureCount;
  private boolean hasSavedFlag;
  private byte[] saveData;
  public Image backgroundImage;
  private final int[] pieceValues = {0, 6, 5, 2, 3, 4, 1};
  private int hintTimer;
  private int blackHeight;
  private int dialogIndex;
  private int blackRemainder;
  private int menuOffset;
  public int blinkHeight;
  private int toggleState;
  private int computerCol;
  private int computerRow;
  private boolean animate;
  private int nextCol;
  private int nextRow;

  void checkSwitchTurn() {
    int keycode = Display2.getKeyCode();

    if ((keycode != 16) && (keycode != 5) && (keycode != 17))
    {
      // Key 18 leaves without touching toggleState.
      if (keycode == 18)
      {
        dirtyFlags = 117440512;
        state = 5;
        Display2.setCommands(commands[4], commands[6]);
      }
      else if ((keycode == 14) || (keycode == 6) || (keycode == 13) || (keycode == 4))
      {
        dirtyFlags = 117440512;
        // toggleState alternates between 24 and 72; only 24 selects the first option on confirm.
        if (toggleState == 24) {
          toggleState = 72;
        } else {
          toggleState = 24;
        }
      }
      return;
    }

    dirtyFlags = 117440512;
    if (toggleState == 24)
    {
      Display2.setCommands(commands[5], commands[5]);
      if (hintTimer == 0)
      {
        // saveData[15] indexes the two-entry drawCounts, so it must be 0 or 1. The cap at 99 keeps
        // the count within the byte written to saveData.
        if (drawCounts[saveData[15]] < 99) {
          drawCounts[saveData[15]] += 1;
        }
        // Both counts are written back: index 1 into saveData[14] and index 0 into saveData[11].
        saveData[14] = ((byte)drawCounts[1]);
        saveData[11] = ((byte)drawCounts[0]);
        saveData[8] = 0;
        resetTurnState();
        menuOffset = 80;
        state = 6;
      }
      else if (hintTimer == 1)
      {
        saveData[8] = 0;
        saveData[16] = 1;
        resetTurnState();
        difficulty2 = saveData[15];
        boardLeft = 1;
        state = 8;
      }
    }
    else
    {
      state = 5;
      Display2.setCommands(commands[4], commands[6]);
    }
  }
    
  void handleStart() {
    int keycode = Display2.getKeyCode();
    
    if ((keycode != 16) && (keycode != 5))
    {
      if ((keycode == 14) || (keycode == 6) || (keycode == 13) || (keycode == 4))
      {
        // This toggle sets dirtyFlags to 4, not the value used on the other paths.
        dirtyFlags = 4;
        
        if (toggleState == 24) {
          toggleState = 72;
        } else {
          toggleState = 24;
        }
      }
      return;
    }
    
    dirtyFlags = 117440512;
    blackHeight = 60;
    blackRemainder = 60;
    frame = 0;
    
    // captureCount records the choice, which checkTurnEnd later reads: 1 with hasSavedFlag true
    // for option 24, 2 otherwise.
    if (toggleState == 24)
    {
      captureCount = 1;
      hasSavedFlag = true;
      state = 26;
    }
    else
    {
      captureCount = 2;
      hasSavedFlag = false;
      state = 26;
    }
  }

  void updateTimer() {
    dirtyFlags = 117440512;
    
    // Both bars move by 4 per call. Starting from the 60 set in handleStart, blackHeight reaches 0
    // and blackRemainder 120 after 15 calls.
    if (blackHeight > 0) {
      blackHeight -= 4;
    }
    
    if (blackRemainder < 120) {
      blackRemainder += 4;
    }
    
    // This method never advances frame. The sound plays on frame 1 only when saveData[5] is 1, and
    // after frame 40 play moves to state 27.
    if (frame == 1)
    {
      if (saveData[5] == 1) {
        queueSound(1, 1, 0);
      }
    }
    else if (frame > 40)
    {
      saveData[16] = 1;
      resetTurnState();
      frame = 0;
      state = 27;
    }
  }

  void checkTurnEnd() {
    if (frame == 1) {
      dirtyFlags = 117440512;
      // On frame 1 with captureCount 1, a true from isMoveLegal raises drawCounts for difficulty2
      // (cap 99) and moves to state 38.
      if ((captureCount == 1) && (isMoveLegal()))
      {
        frame = 0;
        // difficulty2 indexes two-entry arrays, so only 0 or 1 is valid.
        if (drawCounts[difficulty2] < 99) {
          drawCounts[difficulty2] += 1;
        }
        boardTop = 0;
        state = 38;
      }
      return;
    }
    if (frame >= 25)
    {
      // initialized keeps this sound from being queued again on later frames.
      if ((saveData[5] == 1) && (!initialized))
      {
        queueSound(0, 0, 0);
        initialized = true;
      }
      dirty = false;
      capturable = false;
      threatScan = false;
      dirtyFlags = 117440512;
      Display2.clearKeys();
      // With captureCount 1, play waits for input with flagged false, so sweeps mark reachable
      // squares. Otherwise flagged is set so the sweeps pick a single target, and state 32
      // follows.
      if (captureCount == 1)
      {
        flagged = false;
        Display2.setCommands(commands[0], commands[5]);
        state = 28;
      }
      else
      {
        flagged = true;
        state = 32;
      }
    }
  }

  /**
   * Returns true only when the owner-1 king has no neighbouring square that isInCheck reports as
   * free and no owner-1 piece has any move. While aiTurn is set, a sweep that finds a move clears
   * gameOver2 instead of marking squares. aiTurn is reset on every return path because the other
   * scans read it.
   */
  boolean isMoveLegal() {
    // If no owner-1 king is on the board, kingCol and kingRow stay 0 and the neighbour test runs
    // around the corner square.
    int kingCol = 0;
    int kingRow = 0;
    int selRow = 0;
    int selCol = 0;
    int pieceType = 0;
    boolean canAttack = false;
    aiTurn = true;
    gameOver2 = true;

    // Find player 1's king.
    search:
    for (int row = 0; row < 8; row++)
    {
      for (int col = 0; col < 8; col++)
      {
        if ((((board[row][col] >> 4) & 0xF) == 1) && ((board[row][col] & 0xF) == 1))
        {
          kingCol = col;
          kingRow = row;
          curCol = kingCol;
          curRow = kingRow;
          break search;
        }
      }
    }
    
    // Try the king's eight neighbouring squares and test each destination.
    for (int dir = 0; dir < 8; dir++)
    {
      switch (dir) {
        case 0: selCol = kingCol - 1; 
                selRow = kingRow - 1; 
                break;
        case 1: selCol = kingCol;
                selRow = kingRow - 1;
                break;
        case 2: selCol = kingCol + 1;
                selRow = kingRow - 1;
                break;
        case 3: selCol = kingCol - 1;
                selRow = kingRow;
                break;
        case 4: selCol = kingCol + 1;
                selRow = kingRow;
                break;
        case 5: selCol = kingCol - 1; 
                selRow = kingRow + 1;
                break;
        case 6: selCol = kingCol;
                selRow = kingRow + 1;
                break;
        case 7: selCol = kingCol + 1;
                selRow = kingRow + 1;
                break;
        default:
                break;
      }
      // An off-board neighbour counts as attacked, so it can never give the king an escape.
      if ((selCol == 8) || (selRow == 8) || (selCol == -1) || (selRow == -1)) {
        canAttack = true;
      } else {
        canAttack = isInCheck(selCol, selRow, 1);
      }
      // One unattacked neighbour is enough to end the search with false.
      if (!canAttack)
      {
        aiTurn = false;
        return false;
      }
    }
    
    if (canAttack) {
      for (int row = 0; row < 8; row++) {
        for (int col = 0; col < 8; col++) {
          pieceType = (board[row][col] >> 4) & 0xF;
          if (pieceType == 1)
          {
            if (((board[this.computerRow][this.computerCol] >> 28) & 0xF) == 0)
            {
              applyMove(col, row, 1);
              // gameOver2 was set true on entry, so a false here means a sweep found at least one
              // move for this piece.
              if (!gameOver2)
              {
                aiTurn = false;
                return false;
              }
            }
          }
        }
      }
    }
    aiTurn = false;
    return true;
  }

  void handleKeyInput() {
    int keycode = Display2.getKeyCode();
    dirtyFlags = 117440512;
    
    if (keycode == -1) {
      return;
    }
    if ((keycode != 12) && (keycode != 2))
    {
      if ((keycode != 13) && (keycode != 4))
      {
        if ((keycode != 14) && (keycode != 6))
        {
          if ((keycode != 15) && (keycode != 8))
          {
            if ((keycode == 16) || (keycode == 5))
            {
              // Only a non-empty square not owned by side 2 can be selected; boardsLeft holds the
              // cursor column and cursorRow the row.
              if (((board[cursorRow][boardsLeft] & 0xF) != 0) && (((board[cursorRow][boardsLeft] >> 4) & 0xF) != 2))
              {
                // Clears the reachable bit left by the previous selection. XOR can only clear here
                // because it runs only where that nibble is exactly 1.
                for (int ti = 0; ti < 8; ti++) {
                  for (int ti1 = 0; ti1 < 8; ti1++) {
                    if (((board[ti][ti1] >> 8) & 0xF) == 1)
                    {
                      board[ti][ti1] ^= 0x100;
                    }
                  }
                }
                // The move cursor starts on the chosen piece, and applyMove then sets bit 8 on
                // every square it can reach.
                this.cursorX = boardsLeft;
                cursorY = cursorRow;
                applyMove(boardsLeft, cursorRow, 1);
                state = 29;
              }
            } else {
              if (keycode == 17) {
                System.out.println("huffhghhg");
                Display2.setCommands(commands[4], commands[1]);
                menuOffset = 12;
                menuState = 28;
                state = 40;
              }
            }
          }
          else
          {
            // Cursor movement wraps at both edges, 7 to 0 and 0 to 7.
            if (cursorRow != 7)
            {
              cursorRow += 1;
            }
            else {
              cursorRow = 0;
            }
          }
        }
        else
        {
          if (boardsLeft != 7)
          {
            boardsLeft += 1;
          }
          else {
            boardsLeft = 0;
          }
        }
      }
      else
      {
        if (boardsLeft != 0)
        {
          boardsLeft -= 1;
        }
        else {
          boardsLeft = 7;
        }
      } 
    }
    else
    {
      if (cursorRow != 0)
      {
        cursorRow -= 1;
      }
      else {
        cursorRow = 7;
      }
    }
  }

  /**
   * Marks or tests the moves of the piece at (selRow, selCol) for the given owner. ownerTag is the
   * other side, passed to the sweeps as allyChannel: a square of that owner stops a line and is
   * itself a target. The mode flags are checked in order: threatScan, guardScan, aiTurn, then
   * flagged.
   */
  void applyMove(int selCol, int selRow, int owner) {
    int neighId = board[selRow][selCol] & 0xF;
    int enemy;
    int ownerTag;
    if (owner == 1)
    {
      ownerTag = 2;
      enemy = 1;
    } else {
      ownerTag = 1;
      enemy = 2;
    }
    
    // Type 1 takes one step in eight directions, 2 sweeps straight and diagonal, 3 straight only,
    // 5 diagonal only, 4 uses the stepKnightCursor pattern, and 6 is the pawn-like piece.
    switch (neighId)
    {
      case 5: for (int i = 0; i < 4; i++)
                sweepDiagonal(i, selRow, selCol, ownerTag, enemy);
              break;
      case 2: for (int i = 0; i < 4; i++)
                sweepStraight(i, selRow, selCol, ownerTag, enemy);
              for (int i = 0; i < 4; i++)
                sweepDiagonal(i, selRow, selCol, ownerTag, enemy);  
              break;
      case 4: for (int i = 0; i < 8; i++)
                sweepOrtho(i, selRow, selCol, ownerTag, enemy);
              break;
      case 3: for (int i = 0; i < 4; i++)
                sweepStraight(i, selRow, selCol, ownerTag, enemy);
              break;
      case 1: for (int i = 0; i < 8; i++)
                sweepLine(i, selRow, selCol, ownerTag, enemy);
              break;
      // Owner 1 advances toward row 0 and owner 2 toward row 7; a piece on its last row generates
      // nothing.
      case 6: if (owner == 1)
              {
                if (selRow != 0)
                {
                  if (selCol != 0)
                  {
                    // Diagonal squares are targets only when they hold an ownerTag piece. In
                    // threatScan the mark uses 16 for the left diagonal and 32 for the right.
                    if (((board[(selRow - 1)][(selCol - 1)] >> 4) & 0xF) == ownerTag)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow - 1)][(selCol - 1)] & 0xF) == 1)
                        {
                          blink = true;
                          boardMarks[focus][markCol] |= 1;
                          boardMarks[focus][markCol] |= 16;
                        }
                      }
                      else if (guardScan)
                      {
                        board[(selRow - 1)][(selCol - 1)] |= 1048576;
                      }
                      else if (aiTurn)
                      {
                        gameOver2 = false;
                      }
                      else if (!flagged)
                      {
                        board[(selRow - 1)][(selCol - 1)] |= 256;
                      }
                      else
                      {
                        dirty = true;
                        capturable = true;
                        targetCol = (selCol - 1);
                        targetRow = (selRow - 1);
                      }
                    }
                  }
                  if (selCol != 7)
                    if (((board[(selRow - 1)][(selCol + 1)] >> 4) & 0xF) == ownerTag)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow - 1)][(selCol + 1)] & 0xF) == 1)
                        {
                          blink = true;
                          boardMarks[focus][markCol] |= 1;
                          boardMarks[focus][markCol] |= 32;
                        }
                      }
                      else if (guardScan)
                      {
                        board[(selRow - 1)][(selCol + 1)] |= 1048576;
                      }
                      else if (aiTurn)
                      {
                        gameOver2 = false;
                      }
                      else if (!flagged)
                      {
                        board[(selRow - 1)][(selCol + 1)] |= 256;
                      }
                      else
                      {
                        dirty = true;
                        capturable = true;
                        targetCol = (selCol + 1);
                        targetRow = (selRow - 1);
                      }
                    }
                  // Forward steps need empty squares and never capture, so threatScan and
                  // guardScan skip the forward path.
                  boolean blocked = false;
                  if (((board[(selRow - 1)][selCol] >> 4) & 0xF) == ownerTag)
                     blocked = true;
                  if (!blocked)
                  {
                    // From its starting row (6 for owner 1, 1 for owner 2), up to two squares
                    // ahead are tried, stopping at the first occupied one.
                    if (selRow == 6)
                    {
                      for (int step = selRow - 1; step >= selRow - 2; step--) {
                        if ((board[step][selCol] & 0xF) != 0)
                        {
                          break;
                        }
                        else if ((threatScan) || (guardScan)) {
                          continue;
                        }
                        else
                        {
                          if (aiTurn) {
                            gameOver2 = false;
                          }
                          else if (!flagged)
                          {
                            board[step][selCol] |= 256;
                          }
                          else
                          {
                            dirty = true;
                            targetCol = selCol;
                            targetRow = step;
                          }
                        }
                      }
                    }
                    else {
                      if (((board[(selRow - 1)][selCol] & 0xF) == 0) && (!threatScan) && (!guardScan))
                      {
                        if (aiTurn)
                        {
                          gameOver2 = false;
                        }
                        else
                        {
                          if (!flagged)
                          {
                            board[(selRow - 1)][selCol] |= 256;
                          }
                          else
                          {
                            dirty = true;
                            targetCol = selCol;
                            targetRow = (selRow - 1);
                          }
                        }
                      }
                    }
                  }
                }
              }
              else if (owner == 2)
              {
                if (selRow != 7)
                {
                  if (selCol != 0)
                  {
                    if (((board[(selRow + 1)][(selCol - 1)] >> 4) & 0xF) == ownerTag)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow + 1)][(selCol - 1)] & 0xF) == 1)
                        {
                          blink = true;
                          boardMarks[focus][markCol] |= 1;
                          boardMarks[focus][markCol] |= 16;
                        }
                      }
                      else if (guardScan)
                      {
                        board[(selRow + 1)][(selCol - 1)] |= 2097152;
                      }
                      else if (!flagged)
                      {
                        board[(selRow + 1)][(selCol - 1)] |= 256;
                      }
                      else
                      {
                        dirty = true;
                        capturable = true;
                        targetCol = (selCol - 1);
                        targetRow = (selRow + 1);
                      }
                    }
                  }
                  if (selCol != 7)
                    if (((board[(selRow + 1)][(selCol + 1)] >> 4) & 0xF) == ownerTag)
                    {
                      if (threatScan)
                      {
                        if ((board[(selRow + 1)][(selCol + 1)] & 0xF) == 1)
                        {
                          blink = true;
                          boardMarks[focus][markCol] |= 1;
                          boardMarks[focus][markCol] |= 32;
                        }
                      }
                      else if (guardScan)
                      {
                        board[(selRow + 1)][(selCol + 1)] |= 2097152;
                      }
                      else if (!flagged)
                      {
                        board[(selRow + 1)][(selCol + 1)] |= 256;
                      }
                      else
                      {
                        dirty = true;
                        capturable = true;
                        targetCol = (selCol + 1);
                        targetRow = (selRow + 1);
                      }
                    }
                  boolean blocked = false;
                  if (((board[(selRow + 1)][selCol] >> 4) & 0xF) == ownerTag)
                    blocked = true;
                  if (!blocked)
                  {
                    if (selRow == 1)
                    {
                      for (int step = selRow + 1; step <= selRow + 2; step++) {
                        if ((board[step][selCol] & 0xF) != 0)
                        {
                          break;
                        }
                        else if ((threatScan) || (guardScan)) {
                          continue;
                        }
                        else
                        {
                          if (!flagged)
                          {
                            board[step][selCol] |= 256;
                          }
                          else
                          {
                            dirty = true;
                            targetCol = selCol;
                            targetRow = step;
                          }
                        }
                      }
                    }
                    else {
                      if (((board[(selRow + 1)][selCol] & 0xF) == 0) && (!threatScan) && (!guardScan))
                      {
                        if (!flagged)
                        {
                          board[(selRow + 1)][selCol] |= 256;
                        }
                        else
                        {
                          dirty = true;
                          targetCol = selCol;
                          targetRow = (selRow + 1);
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
   * One step in one of eight directions from setTargetByDirection8. It does nothing once dirty is
   * set, so in flagged mode the first accepted target wins.
   */
  void sweepLine(int direction, int startRow, int startCol, int allyChannel, int riskChannel) {
    int probeRow = 0;
    int probeCol = 0;
    boolean isChecked;
    
    if (this.dirty == true)
    {
      return;
    }
    setTargetByDirection8(direction, startRow, startCol);
    probeRow = nextRow;
    probeCol = nextCol;
    isChecked = false;
    
    if ((probeCol != 8) && (probeRow != 8) && (probeCol != -1) && (probeRow != -1))
    {
      if (((board[probeRow][probeCol] >> 4) & 0xF) == allyChannel)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            boardMarks[focus][markCol] |= 1;
            boardMarks[focus][markCol] |= direction << 4;
            blink = true;
          }
        }
        else if (guardScan)
        {
          // In guardScan the hit square gets bit 20 (1048576) if it holds an owner-2 piece,
          // otherwise bit 21 (2097152).
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (this.flagged)
        {
          // In flagged mode a square is accepted only if no owner-1 piece can reach it according
          // to canPieceReach; the first piece that can reach it rejects it.
          for (int ti = 0; ti < 8; ti++) {
            for (int ti1 = 0; ti1 < 8; ti1++) {
              if (((board[ti][ti1] >> 4) & 0xF) == 1)
              {
                isChecked = canPieceReach(ti1, ti, probeCol, probeRow, 2, 1);
                if (isChecked)
                  return;
              }
            }
          }
          if (!isChecked)
          {
            this.dirty = true;
            this.capturable = true;
            targetCol = probeCol;
            targetRow = probeRow;
          }
          return;
        }
        else
        {
          board[probeRow][probeCol] |= 256;
        }
        return;
      }
      // A square holding a riskChannel piece blocks the move.
      if (((board[probeRow][probeCol] >> 4) & 0xF) == riskChannel)
        return;
      // Threat and guard scans only act on occupied squares.
      if ((threatScan) || (guardScan)) {
        return;
      }
      if (flagged) {
        for (int ti = 0; ti < 8; ti++) {
          for (int ti1 = 0; ti1 < 8; ti1++) {
            if (((this.board[ti][ti1] >> 4) & 0xF) == 1)
            {
              isChecked = canPieceReach(ti1, ti, probeCol, probeRow, 2, 1);
              if (isChecked)
                return;
            }
          }
        }
        if (!isChecked)
        {
          dirty = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      board[probeRow][probeCol] |= 256;
    }
  }

  /**
   * Slides from the start square until the edge, the first occupied square, or dirty is set. An
   * occupied square ends the line whether or not it is a target.
   */
  void sweepStraight(int direction, int startRow, int startCol, int allyChannel, int riskChannel)
  {
    int probeRow = 0;
    int probeCol = 0;
    
    probeCol = startCol;
    probeRow = startRow;
    
    while (!dirty)
    {
      setTargetByDirection4(direction, probeRow, probeCol);
      probeRow = nextRow;
      probeCol = nextCol;
      
      if ((probeCol == 8) || (probeRow == 8) || (probeCol == -1) || (probeRow == -1))
      {
        return;
      }
      
      if (((board[probeRow][probeCol] >> 4) & 0xF) == allyChannel)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            blink = true;
            boardMarks[focus][markCol] |= 1;
            boardMarks[focus][markCol] |= direction << 4;
            // 256 tags a straight line in boardMarks. For example, direction 3 gives 1 | 48 | 256
            // = 305.
            boardMarks[focus][markCol] |= 256;
          }
        }
        else if (guardScan)
        {
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (aiTurn)
        {
          gameOver2 = false;
        }
        else if (!flagged)
        {
          board[probeRow][probeCol] |= 256;
        }
        else
        {
          dirty = true;
          capturable = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == riskChannel)
        return;
      // Threat and guard scans pass over empty squares so the line can reach a piece further
      // along.
      if ((threatScan) || (guardScan)) {
        continue;
      }
      if (aiTurn)
      {
        gameOver2 = false;
        continue;
      }
      if (!flagged)
      {
        board[probeRow][probeCol] |= 256;
        continue;
      }
      // In flagged mode the first empty square is taken; setting dirty also ends the while loop.
      dirty = true;
      targetCol = probeCol;
      targetRow = probeRow;
    }
  }

  void sweepDiagonal(int direction, int startRow, int startCol, int allyChannel, int riskChannel)
  {
    int probeRow = 0;
    int probeCol = 0;
    
    probeCol = startCol;
    probeRow = startRow;
    
    while (!dirty)
    {
      stepCursor(direction, probeRow, probeCol);
      probeRow = nextRow;
      probeCol = nextCol;
      
      if ((probeCol == 8) || (probeRow == 8) || (probeCol == -1) || (probeRow == -1))
      {
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == allyChannel)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            blink = true;
            boardMarks[focus][markCol] |= 1;
            boardMarks[focus][markCol] |= direction << 4;
            // 512 tags a diagonal line, as 256 does for straight ones.
            boardMarks[focus][markCol] |= 512;
          }
        }
        else if (guardScan)
        {
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (aiTurn)
        {
          gameOver2 = false;
        }
        else if (!flagged)
        {
          board[probeRow][probeCol] |= 256;
        }
        else
        {
          dirty = true;
          capturable = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == riskChannel)
        return;
      if ((threatScan) || (guardScan)) {
        continue;
      }
      if (aiTurn)
      {
        gameOver2 = false;
        continue;
      }
      
      if (!flagged)
      {
        board[probeRow][probeCol] |= 256;
        continue;
      }
      dirty = true;
      targetCol = probeCol;
      targetRow = probeRow;
    }
  }

  /**
   * A single jump from stepKnightCursor. The bounds use range tests instead of equality with 8 and
   * -1, so any off-board value is rejected.
   */
  void sweepOrtho(int direction, int startRow, int startCol, int allyChannel, int riskChannel)
  {
    if (this.dirty == true)
    {
      return;
    }
    stepKnightCursor(direction, startRow, startCol);
    int probeRow = nextRow;
    int probeCol = nextCol;
    
    if ((probeCol < 8) && (probeRow < 8) && (probeRow > -1) && (probeCol > -1))
    {
      if (((board[probeRow][probeCol] >> 4) & 0xF) == allyChannel)
      {
        if (threatScan)
        {
          if ((board[probeRow][probeCol] & 0xF) == 1)
          {
            blink = true;
            boardMarks[focus][markCol] |= 1;
            boardMarks[focus][markCol] |= direction << 4;
          }
        }
        else if (guardScan)
        {
          if (((board[probeRow][probeCol] >> 4) & 0xF) == 2)
          {
            board[probeRow][probeCol] |= 1048576;
          }
          else
          {
            board[probeRow][probeCol] |= 2097152;
          }
        }
        else if (aiTurn)
        {
          gameOver2 = false;
        }
        else if (!flagged)
        {
          board[probeRow][probeCol] |= 256;
        }
        else
        {
          dirty = true;
          capturable = true;
          targetCol = probeCol;
          targetRow = probeRow;
        }
        return;
      }
      if (((board[probeRow][probeCol] >> 4) & 0xF) == riskChannel)
        return;
      if ((threatScan) || (guardScan)) {
        return;
      }
      if (aiTurn)
      {
        gameOver2 = false;
      }
      else if (!flagged)
      {
        board[probeRow][probeCol] |= 256;
      }
      else
      {
        dirty = true;
        targetCol = probeCol;
        targetRow = probeRow;
      }
      return;
    }
  }

  void handleSelect() {
    int keycode = Display2.getKeyCode();
    int enemyKingCol = 0;
    int enemyKingRow = 0;
    int removedPiece = 0;
    boolean kingSafe = false;
    
    dirtyFlags = 117440512;
    if (keycode == -1) {
      return;
    }
    if ((keycode == 12) || (keycode == 2))
    {
      if (cursorY != 0)
      {
        cursorY -= 1;
      }
      else {
        cursorY = 7;
      }
    }
    else if ((keycode == 13) || (keycode == 4))
    {
      if (cursorX != 0)
      {
        cursorX -= 1;
      }
      else {
        cursorX = 7;
      }
    }
    else if ((keycode == 14) || (keycode == 6))
    {
      if (cursorX != 7)
      {
        cursorX += 1;
      }
      else {
        cursorX = 0;
      }
    }
    else if ((keycode == 15) || (keycode == 8))
    {
      if (cursorY != 7)
      {
        cursorY += 1;
      }
      else {
        cursorY = 0;
      }
    }
    else if ((keycode == 16) || (keycode == 5))
    {
      // Pressing again on the selected piece's own square drops the selection.
      if ((boardsLeft == cursorX) && (cursorRow == cursorY)) {
        state = 28;
      } else if (((board[cursorY][cursorX] >> 8) & 0xF) == 1) {
        if (((board[cursorY][cursorX] >> 4) & 0xF) == 2)
        {
          // Only an owner-2 piece is kept for restoring; any other destination is restored as 0.
          removedPiece = board[cursorY][cursorX];
        }
        board[cursorY][cursorX] = board[cursorRow][boardsLeft];
        board[cursorRow][boardsLeft] = 0;
        
        // No break here: with several owner-1 kings the last one scanned is used, and with none
        // the target stays at row 0, col 0.
        for (int ti = 0; ti < 8; ti++) {
          for (int ti1 = 0; ti1 < 8; ti1++) {
            if (((board[ti][ti1] >> 4) & 0xF) == 1)
            {
              if ((board[ti][ti1] & 0xF) == 1)
              {
                enemyKingRow = ti;
                enemyKingCol = ti1;
              }
            }
          }
        }
        search:
        for (int ti = 0; ti < 8; ti++) {
          for (int ti1 = 0; ti1 < 8; ti1++) {
            if (((board[ti][ti1] >> 4) & 0xF) == 2)
            {
              // kingSafe ends true when some owner-2 piece can reach the owner-1 king after the
              // trial move; that sends play to state 30.
              kingSafe = canPieceReach(ti1, ti, enemyKingCol, enemyKingRow, 2, 2);
              if (kingSafe)
                break search;
            }
          }
        }
        board[cursorRow][boardsLeft] = board[cursorY][cursorX];
        if (removedPiece != 0) {
          board[cursorY][cursorX] = removedPiece;
        } else {
          board[cursorY][cursorX] = 0;
        }
        if (!kingSafe)
        {
          // The restored destination picks the follow-up: an empty square goes to state 31, an
          // owner-2 piece to state 34.
          if ((board[cursorY][cursorX] & 0xF) == 0)
          {
            dirtyFlags = 0;
            state = 31;
            frame = 0;
          }
          else if (((board[cursorY][cursorX] >> 4) & 0xF) == 2)
          {
            // Taking an owner-2 king sets animate and adds to bonuses for difficulty2, capped at
            // 99.
            if ((board[cursorY][cursorX] & 0xF) == 1)
            {
              animate = true;
              boardTop = 2;
              if (bonuses[difficulty2] < 99) {
                bonuses[difficulty2] += 1;
              }
            }
            state = 34;
            frame = 0;
          }
        }
        else
        {
          frame = 0;
          state = 30;
        }
        Display2.setCommands(commands[5], commands[5]);
      }
    }
    else if (keycode == 17)
    {
      Display2.setCommands(commands[4], commands[1]);
      menuOffset = 12;
      menuState = 29;
      state = 40;
    }
  }

  /**
   * Returns to state 28 once frame reaches 12.
   */
  void checkDone() {
    if (frame >= 12)
    {
      Display2.setCommands(commands[0], commands[5]);
      Display2.clearKeys();
      dirtyFlags = 117440512;
      state = 28;
    }
  }

}
