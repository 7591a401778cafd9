import java.util.Random;
import javax.microedition.lcdui.Command;

/**
 * Game canvas with an 8x8 board of packed ints. Bits 0-3 hold the piece type, 4-7 the owner (1 or
 * 2), 8-11 the last-move marker, 12-15 the walking type and 24 the ghost flag. recomputeFlips
 * toggles bits 20-23, and switchTurn clears bits 28-31.
 */
public class GameScreen extends BaseCanvas {

	public static boolean confirmHome = false;

	public static boolean confirmNewGame = false;

	private static boolean died;

	private int state;
	private int dirtyFlags;
	private int charWidth;
	private int rowHeight;

	private Command[] commands;

	private int pendingSound;
	private byte[] saveData;

	private Random random;
	// packed per-square data: piece type, owner, markers and animation flags
	private int[][] board;

	/**
	 * These three arrays are indexed by difficulty2, so difficulty2 must be 0 or 1. Values
	 * restored from saveData are bytes, and the caps of 99 or 20 keep counts within a signed byte.
	 */
	private int[] drawCounts = {0,0};
	private int[] bonuses = {0,0};
	private int[] captureCounts = {0,0};

	private int playerCapture;
	private int difficulty3;
	private int difficulty2;
	private int player1Lives;
	private int player2Lives;
	private int player2Moves;
	private int computerLost;
	private boolean blink;
	private int lostFlag;
	private int moveCount;
	private boolean gameOver;
	private int levelNo;
	private int mode;
	private int menuState;
	private int frame;
	private boolean initialized;
	private int menuOffset;
	private int animFrame;
	private boolean dirty;
	private boolean capturable;
	private boolean evaluating;
	private boolean endgame;
	private boolean dirty2;
	private boolean marking;
	private boolean flipping;
	private boolean finished;
	private int difficulty;
	private int flipStep;
	private int markCol;
	private int focus;
	private int cursorCol;
	private int cursorRow;
	private boolean movedDown;
	private boolean animate;
	private int curCol;
	private int curRow;
	private int[][] boardMarks;
	private int hintTimer;
	private int gridSize;
	private int boardLeft;
	private int boardsLeft;
	private int nextCol;
	private int nextRow;
	public int captureCount;

	void animateMove(int col, int row, int targetCol, int targetRow) {
		dirtyFlags = 0x7000000;
		//clear the space and create ghost
		if (frame == 1) {

			dirtyFlags = 0;
			cursorCol = col;
			cursorRow = row;
			int player = board[this.cursorRow][this.cursorCol] & 0x0f;
			// The piece moves to the target at once, marked with the ghost flag (bit 24). The
			// source square is then emptied and holds only the walking type in bits 12-15.
			this.board[targetRow][targetCol] = this.board[row][col]; // copy piece to target
			this.board[targetRow][targetCol] |= 0x01000000; // ghost flag
			board[row][col] = 0;
			board[this.cursorRow][this.cursorCol] |= player << 12; // store piece type for animation
		} else if ((cursorCol == targetCol) && (cursorRow == targetRow)) { // animation complete?
			if (frame >= 10) {
				boolean isPromote = false;
				// The XOR clears the ghost flag set on frame 1; this is only correct because that
				// branch always set it.
				board[targetRow][targetCol] ^= 0x01000000; // toggle ghost flag
				// Type 6 promotes on the far row: row 0 for player 1 and row 7 for player 2.
				// Promotion opens the choice menu at its first entry.
				if ((board[this.cursorRow][this.cursorCol] & 0x0f) == 6) { // can this pawn promote?
					if (playerCapture == 1) {
						if (this.cursorRow == 0) isPromote=true;
					} else {
						if (this.cursorRow == 7) isPromote=true;
					}
				}

				if (isPromote) {
					menuOffset = 24+rowHeight;
					animFrame = 20;
					state = 35;
				} else {
					this.dirtyFlags = 0;
					state = 37;
				}

			}
		} else { // move piece toward target
			died = false;
			// The piece advances one square every third frame. Type 4 skips the intermediate
			// squares and jumps straight to the target column and row.
			if ( (frame % 3) == 2) {
				movedDown = false;
				int screamFrame = ((board[this.cursorRow][this.cursorCol] >> 12) & 0x0f); // piece type stored for the animation
				// Bits 12-15 hold the walking piece type. It is cleared at the old square before
				// being set at the new one, so only one square ever carries it.
				board[this.cursorRow][this.cursorCol] &= 0xFFFF0FFF; // clear the stored type at the old square
				if (this.cursorCol != targetCol) { // Moving over columns
					if (screamFrame == 4) {
						cursorCol = targetCol;
					} else if (targetCol - col < 0) {
						this.cursorCol--;
					} else {
						this.cursorCol++;
					}
				}
				if (this.cursorRow != targetRow) { // Moving over rows
					if (screamFrame == 4) {
						if (targetRow - row  > 0) {
							movedDown = true;
						}
						this.cursorRow = targetRow;
					}  else if (targetRow - row < 0) {
						this.cursorRow--;
					} else {
						this.cursorRow++;
						movedDown = true;
					}
				} else if (playerCapture == 2) {
						movedDown = true;
				}

				this.board[this.cursorRow][this.cursorCol] |= screamFrame << 12; // Start walking!
				if ( (this.cursorCol == targetCol) && (this.cursorRow == targetRow) ) { // reached destination
					// frame is reset to 1 on arrival, so the frame >= 10 delay in the completion
					// branch counts from the moment of arrival.
					frame = 1;
				}
			}
		}
	}

	void finishFlipAnimation() {
		this.dirtyFlags = 0x7000000;
		// At frame 12 the next state is chosen once; capturable is cleared so the capture state is
		// not entered twice.
		if (frame == 12) {
			frame = 0;
			if (capturable == true) {
				capturable = false;
				state = 34;
			} else if (this.animate) {
					dirtyFlags = 0;
					state = 37;
			} else {
				state = 31; // start a new move
			}
		}
	}

	void recordCapture(int captureColumn, int captureRow) {
		dirtyFlags = 0x7000000;
		// The captured square is emptied only after 16 frames, and the side's capture counter is
		// bumped.
		if (frame >= 16) {
			if (playerCapture == 1) {
				computerLost++;
			} else {
				player2Moves++;
			}
			this.board[captureRow][captureColumn] = 0;
			frame = 0;
			state = 31; // start a new move
		}
	}

	void switchTurn() {
		boolean gameEnded = false;
		boolean hasCaptures = false;
		int startX = 0;
		int startY = 0;
		int boardRow = 0;
		int boardCol = 0;
		int p = 0;
		// evaluating stays true for the whole pass and is cleared only at the end. blink is reset
		// so that only walkRows in this pass can set it.
		evaluating = true;
		blink = false;
		if (animate) {
				gameEnded = true;
		}


		if (!gameEnded) {
			// boardMarks is rebuilt from scratch by applyMove for the side to move. markCol and
			// focus give it the piece's position.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					boardMarks[row][col] = 0;
				}
			}

			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					if (playerCapture == 1) {
					if (((board[row][col] >> 4 ) & 0x0F) == 1) {
					   markCol = col;
					   focus = row;
						 applyMove(col, row, 1);
					}
					} else {
					if (((board[row][col] >> 4 ) & 0x0F) == 2) {
					 markCol = col;
						focus = row;
						applyMove(col, row, 2);
					}
					}
				}
			}
		}

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if ((boardMarks[row][col] & 0x0F) == 1) { // count marked squares
					p++;
				}
			}
		}

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				// The XOR clears the marker only when its nibble is exactly 1; any other value is
				// left as it is.
				if (((board[row][col] >> 8) & 0xF) == 1 ) { // remove YOUR LAST MOVE indication from board
					board[row][col] ^= 0x100;
				}
			}
		}
		// This clears the walking type left at the final cursor square by animateMove.
		board[this.cursorRow][this.cursorCol] &= 0xFFFF0FFF; // removes the stored animation type

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (((board[row][col] >> 28) & 0xF) >= 1 ) { // remove prior move ghost animation
					board[row][col] &= 0x0FFFFFFF;
				}
			}
		}
		difficulty=1;

		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {

				if (playerCapture == 1) {
					if (((board[row][col] >> 4 ) & 0x0F) == 1) {

						int playerPiece = ((board[row][col] ) & 0x0F);
						flipping = false;
						markCol = col;
						focus = row;
						walkRows(2,col,row,playerPiece);
					}
				} else {
					if (((board[row][col] >> 4 ) & 0x0F) == 2) {

						int playerPiece = ((board[row][col] ) & 0x0F);
						flipping = false;
						markCol = col;
						focus = row;
						walkRows(1,col,row,playerPiece);
					}
				}
			}
		}


		if (playerCapture == 2) {

			if (blink == true) {
				for (int row = 0; row < 8; row++) {
					for (int col = 0; col < 8; col++) {
						if ((((board[row][col] >> 4) & 0x0F) == 1) && ((board[row][col] & 0x0F) == 1)) { // find player one king
							startX = col;
							startY = row;
							curCol = startX;
							curRow = startY;
							// Setting row to 8 before the break ends the outer loop too, so only
							// the first matching king is used. If none is found, startX and startY
							// stay 0.
							row = 8;
							break;
						}
					}
				}

				// check the eight squares around the king
				for (int rowo = 0; rowo < 8; rowo++) {
						// startX is the king's column and startY its row, so boardRow here holds a
						// column and boardCol a row. isInCheck therefore receives the column
						// first.
						if (rowo == 0) {
							boardRow = startX - 1;
							boardCol = startY - 1;
						} else if (rowo == 1) {
							boardRow = startX;
							boardCol = startY - 1;
						} else if (rowo == 2) {
							boardRow = startX + 1;
							boardCol = startY - 1;
						} else if (rowo == 3) {
							boardRow = startX - 1;
							boardCol = startY;
						} else if (rowo == 4) {
							boardRow = startX + 1;
							boardCol = startY;
						} else if (rowo == 5) {
							boardRow = startX - 1;
							boardCol = startY + 1;
						} else if (rowo == 6) {
							boardRow = startX;
							boardCol = startY + 1;
						} else if (rowo == 7) {
							boardRow = startX + 1;
							boardCol = startY + 1;
						}
					// Off-board neighbours count as blocked, the same as an attacked square. The
					// loop stops at the first neighbour for which isInCheck returns false, leaving
					// hasCaptures false.
					if ((boardRow != 8) && (boardCol != 8) && (boardRow != -1) && (boardCol != -1)) {
						hasCaptures = isInCheck(boardRow,boardCol,1);
					} else {
						hasCaptures = true;
					}
					if (hasCaptures == false) {
						break;
					}
				}

				// This runs only when every neighbour is blocked and at most one square is marked;
				// p <= 1 includes zero. Squares carrying bits 28-31 are skipped as attackers'
				// targets.
				if ((hasCaptures == true) && (p <= 1)) {
					markSearch:
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++) {
							if ((boardMarks[row][col] & 0x0F) == 1) {
								if (hasCaptures == false) {
									hasCaptures = true;
									break markSearch;
								}
								hasCaptures = true;
								attackerRows:
								for (int newRow = 0; newRow < 8; newRow++) {
									attackerCols:
									for (int newCol = 0; newCol < 8; newCol++) {
										if ((((board[newRow][newCol] >> 4) & 0x0F) == 1) && (((board[row][col] >> 28) & 0x0F) == 0)) {

											curCol = col;
											curRow = row;
											if (canPieceReach(newCol,newRow,col,row,2,1) == true) {
												if ((board[newRow][newCol] & 0x0F) == 1) {
													for (int subRow2 = 0; subRow2 < 8; subRow2++) {
														for (int subCol2 = 0; subCol2 < 8; subCol2++) {
															if ((((board[subRow2][subCol2] >> 4) & 0x0F) == 2)) {
																curCol = subCol2;
																curRow = subRow2;
																hasCaptures = canPieceReach(subCol2,subRow2,col,row,2,2);
																if (hasCaptures == true) {
																	continue attackerCols;
																}
															}
														}
													}
												} else {
													for (int newRow2 = 0; newRow2 < 8; newRow2++) {
														for (int newCol2 = 0; newCol2 < 8; newCol2++) {
															if (((((board[newRow2][newCol2] >> 4) & 0x0F) == 2) && ((boardMarks[newRow2][newCol2] & 0x0F) != 1))) {
																curCol = newCol;
																curRow = newRow;
																hasCaptures = canPieceReach(newCol2,newRow2,startX,startY,2,2);
																if (hasCaptures == true) {
																	continue attackerCols;
																}
															}
														}
													}
												}
												hasCaptures = false;
												break attackerRows;
											}
											hasCaptures = true;
										}
									}
								}
							}
						}
					}
				}

				if ((hasCaptures == true) && (p <= 1)) {
					moveSearch:
					for (int row = 0; row < 8; row++) {
							for (int col = 0; col < 8; col++) {
									if ((boardMarks[row][col] & 0x0F) == 1){
											if (hasCaptures == false) {
													hasCaptures = true;
													break moveSearch;
											}
											hasCaptures = true;
											if (((board[row][col] >> 28) & 0x0F) == 0) {
													if (canPieceMove(1, col, row, (board[row][col] ) & 0x0F, 1) == false){
															hasCaptures = true;
													} else {
															hasCaptures = false;
													}
											}
									}
							}
					}
				}

				// A true result here ends the game. boardsLeft records the outcome, and the side's
				// counter, indexed by difficulty2, is capped at 99.
				if (hasCaptures == true) {
					boardsLeft = 3;
					if (captureCounts[this.difficulty2] < 99)	{
						captureCounts[this.difficulty2]++;
					}
					animate = true;
					gameEnded = true;
				}
			}

		}


		if (playerCapture == 1) {
			if (blink == true) {
				for (int row = 0; row < 8; row++) {
					for (int col = 0; col < 8; col++) {
						if (((((board[row][col] >> 4) & 0x0F) == 2)  && ((board[row][col] & 0x0F) == 1)) ) { // find player two king
							startX = col;
							startY = row;
							curCol = startX;
							curRow = startY;
							row = 8;
							break;
						}
					}
				}

				// check the eight squares around the king
				for (int row = 0; row < 8; row++) {
						if (row == 0) {
							boardRow = startX - 1;
							boardCol = startY - 1;
						} else if (row == 1) {
							boardRow = startX;
							boardCol = startY - 1;
						} else if (row == 2) {
							boardRow = startX + 1;
							boardCol = startY - 1;
						} else if (row == 3) {
							boardRow = startX - 1;
							boardCol = startY;
						} else if (row == 4) {
							boardRow = startX + 1;
							boardCol = startY;
						} else if (row == 5) {
							boardRow = startX - 1;
							boardCol = startY + 1;
						} else if (row == 6) {
							boardRow = startX;
							boardCol = startY + 1;
						} else if (row == 7) {
							boardRow = startX + 1;
							boardCol = startY + 1;
						}
					if ((boardRow != 8) && (boardCol != 8) && (boardRow != -1) && (boardCol != -1)) {
						hasCaptures = isInCheck(boardRow,boardCol,2);
					} else {
						hasCaptures = true;
					}
					if (hasCaptures == false) {
						break;
					}
				}

				if ((hasCaptures == true) && (p <= 1)) {
					markSearch:
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++) {
							if ((boardMarks[row][col] & 0x0F) == 1) {
								if (hasCaptures == false) {
									hasCaptures = true;
									break markSearch;
								}
								hasCaptures = true;
								attackerRows:
								for (int newRow = 0; newRow < 8; newRow++) {
									attackerCols:
									for (int newCol = 0; newCol < 8; newCol++) {
										if ((((board[newRow][newCol] >> 4) & 0x0F) == 2) && (((board[row][col] >> 28) & 0x0F) == 0)) {

											curCol = col;
											curRow = row;
											if (canPieceReach(newCol,newRow,col,row,2,2) == true) {
												if ((board[newRow][newCol] & 0x0F) == 1) {
													for (int subRow2 = 0; subRow2 < 8; subRow2++) {
														for (int subCol2 = 0; subCol2 < 8; subCol2++) {
															if ((((board[subRow2][subCol2] >> 4) & 0x0F) == 1)) {
																curCol = subCol2;
																curRow = subRow2;
																hasCaptures = canPieceReach(subCol2,subRow2,col,row,2,1);
																if (hasCaptures == true) {
																	continue attackerCols;
																}
															}
														}
													}
												} else {
													for (int newRow2 = 0; newRow2 < 8; newRow2++) {
														for (int newCol2 = 0; newCol2 < 8; newCol2++) {
															if (((((board[newRow2][newCol2] >> 4) & 0x0F) == 1) && ((boardMarks[newRow2][newCol2] & 0x0F) != 1))) {
																curCol = newCol;
																curRow = newRow;
																hasCaptures = canPieceReach(newCol2,newRow2,startX,startY,2,1);
																if (hasCaptures == true) {
																	continue attackerCols;
																}
															}
														}
													}
												}
												hasCaptures = false;
												break attackerRows;
											}
											hasCaptures = true;
										}
									}
								}
							}
						}
					}
				}


				if ((hasCaptures == true) && (p <= 1)) {
					moveSearch:
					for (int row = 0; row < 8; row++) {
							for (int col = 0; col < 8; col++) {
									if ((boardMarks[row][col] & 0x0F) == 1){
											if (hasCaptures == false) {
													hasCaptures = true;
													break moveSearch;
											}
											hasCaptures = true;
											if (((board[row][col]  >> 28) & 0x0F) == 0) {
													if (canPieceMove(2, col, row, (board[row][col] ) & 0x0F, 1) == false){
															hasCaptures = true;
													} else {
															hasCaptures = false;
													}
											}
									}
							}
					}

				}
				if (hasCaptures == true) {
					boardsLeft = 2;
					if (bonuses[this.difficulty2] < 99)	{
						bonuses[this.difficulty2]++;
					}
					animate = true;
					gameEnded = true;
				}
				}

		}
		// The turn changes even when the game has just ended, and difficulty3 counts every switch.
		// Starting from 1 after a restart, the 20th switch makes it 21 and ends the game below.
		if (playerCapture == 1) { // Switch turns even if there is a capture
			playerCapture = 2;
			difficulty3++;
		} else {
			playerCapture = 1;
			difficulty3++;
		}

		if (gameEnded == false) {
			if (difficulty3 > 20) {
				if (drawCounts[this.difficulty2] < 20)	{
					drawCounts[this.difficulty2]++;
				}
				// difficulty3 is clamped back to 20, so any later switch ends the game again at
				// once.
				gameEnded = true;
				boardsLeft = 1;
				difficulty3 = 20;
			}
		}

		frame = 0;
		this.dirtyFlags = 0x7000000;
		if (gameEnded == true) {
			state = 38;
		} else {
			// blink set by walkRows leads to state 39. endgame or dirty2 is flagged for the side
			// now to move.
			if (blink == true) {
				if (playerCapture != 1) {
					endgame = true;
				} else {
					dirty2 = true;
				}
				state = 39;
			} else {
				state = 27;
			}
		}


		evaluating = false;
	}
	void handleCursorInput() {
		int cursorKey = -1;
		int randType=0;
		if (playerCapture == 2) {
			if (difficulty2 == 1) {
				board[this.cursorRow][this.cursorCol]=0x30022;
			} else {
				// The unsigned shift makes the value non-negative, so randType is 0 to 3. Each new
				// square value keeps the layout: 0x30022 is type 2 for owner 2.
				randType = (random.nextInt() >>> 1) % 4;
				if (randType == 0) {
						board[this.cursorRow][this.cursorCol]=0x30022;
				} else if (randType == 1) {
						board[this.cursorRow][this.cursorCol]=0x10023;
				} else if (randType == 2) {
						board[this.cursorRow][this.cursorCol]=0x20024;
				} else if (randType == 3) {
						board[this.cursorRow][this.cursorCol]=0x20025;
				}
			}
			frame = 0;
			dirtyFlags = 0x7000000;
			state = 36;
		} else {
			cursorKey = Display2.readKey();
		}

		// -1 means no key was read.
		if (cursorKey != -1) {
			dirtyFlags = 0x7000000;
			if (cursorKey == 16 || cursorKey == 5) {
				// The four promotion entries sit at 24 + rowHeight * n, for n from 1 to 4. Any
				// other menuOffset leaves the square unchanged but still moves to state 36.
				if (menuOffset == 24+rowHeight) {
					board[this.cursorRow][this.cursorCol]=0x30012;
				} else if (menuOffset == 24+rowHeight*2) {
					board[this.cursorRow][this.cursorCol]=0x20015;
				} else if (menuOffset == 24+rowHeight*3) {
					board[this.cursorRow][this.cursorCol]=0x10013;
				} else if (menuOffset == 24+rowHeight*4) {
					board[this.cursorRow][this.cursorCol]=0x20014;
				}
				frame = 0;
				state = 36;
			} else if (cursorKey == 15 || cursorKey == 8) {
				// The menu wraps from the last entry to the first, and the branch below wraps the
				// other way.
				if (menuOffset == 24+rowHeight*4) {
					menuOffset = 24+rowHeight;
				} else {
					menuOffset+=rowHeight;
				}
			} else if (cursorKey == 12 || cursorKey == 2) {
				if (menuOffset == 24+rowHeight) {
					menuOffset = 24+rowHeight*4;
				} else {
					menuOffset-=rowHeight;
				}
			}
		}
	}


	void waitForMove() {
		if ( frame <= 2 ) {
			dirtyFlags = 0x7000000;
		} else if (frame >= 12) {
			dirtyFlags = 0;
			state = 37;
		}

	}
	void finishWait() {
		if (frame >= 25) {
			frame = 0;
			dirtyFlags = 0x7000000;
			state = 27;
		}
	}

	void handleMainMenuInput() {
		int menuKey = Display2.readKey();
		if (menuKey != -1) {
			dirtyFlags = 0x7000000;
				// Key 17 is also excluded from the navigation test below, so it falls through into
				// the select branch after this block. The confirmations are already cleared by
				// then.
				if (menuKey == 17) {
					if (confirmHome == true) {
						state = 3;
						confirmHome = false;
						System.out.println("fuck ni di di!");
					}
					if (confirmNewGame == true) {
						state = 25;
						confirmNewGame = false;
					}
				}
				if (menuKey == 18) {
					if (confirmHome == true) {
						Display2.setCommands(commands[5], commands[1]);
						menuOffset = 12;
						menuState = 28;
						state = 40;
						confirmHome = false;
					} else if (confirmNewGame == true) {
						Display2.setCommands(commands[5], commands[1]);
						menuOffset = 12;
						menuState = 28;
						state = 40;
						confirmNewGame = false;
					} else {
						Display2.setCommands(commands[0], commands[5]);
						state = menuState;
						confirmHome = false;
						System.out.println("fuck ni mi mi!");
					}
				} else if (menuKey != 16 && menuKey != 5 && menuKey != 17) {
					if (menuKey == 15 || menuKey == 8) {
						// There are eight entries, from 12 to 12 + rowHeight * 7, and navigation
						// wraps at both ends.
						if (menuOffset == 12+rowHeight*7) {
							menuOffset = 12;
						} else {
							menuOffset+=rowHeight;
						}
					} else if (menuKey == 12 || menuKey == 2) {
						if (menuOffset == 12) {
							menuOffset = 12+rowHeight*7;
						} else {
							menuOffset-=rowHeight;
						}
					}
				} else {
					if (confirmHome == true) {
						state = 3;
						confirmHome = false;
					}
					if (confirmNewGame == true) {
						confirmNewGame = false;
					}
					if (menuOffset == 12) {
						Display2.setCommands(commands[5], commands[5]);
						boardLeft = 0;
					  state = 41;
					}  else if (menuOffset == 12+rowHeight) {
						state = 42;
						Display2.setCommands(commands[5], commands[1]);
					} else if (menuOffset == 12+rowHeight*2) {
						Display2.setCommands(commands[0], commands[5]);
						state = menuState;
						confirmHome = false;
					} else if (menuOffset == 12+rowHeight*3) {
						dirtyFlags = 0x7000000;
						state = 44;
						Display2.setCommands(commands[7],commands[8]);
					} else if (menuOffset == 12+rowHeight*4) {
						state = 9;
						saveGame();
						Display2.setCommands(commands[1], commands[5]);
					} else if (menuOffset == 12+rowHeight*5) {
						if (saveData[5] == 0) {
							saveData[5] = 1;
							applyOption(0,0,0);
						} else {
							saveData[5] = 0;
							saveGame();
						}
						refreshOptions();
					} else if (menuOffset == 12+rowHeight*6) { // restart with the stored statistics
						Display2.setCommands(commands[5], commands[5]);
						// saveData bytes 9-14 restore the per-difficulty counters: indices 9-11
						// for slot 0 and 12-14 for slot 1.
						bonuses[0] = saveData[9];
						captureCounts[0] = saveData[10];
						drawCounts[0] = saveData[11];
						bonuses[1] = saveData[12];
						captureCounts[1] = saveData[13];
						drawCounts[1] = saveData[14];
						initialized = false;
						menuOffset = 32;
						difficulty3 = 1;
						player1Lives = 3;
						player2Lives = 3;
						player2Moves = 0;
						computerLost = 0;
						blink = false;
						animate = false;
						endgame = false;
						dirty2 = false;
						moveCount = 0;
						boardsLeft = 6;
						gameOver = false;
						flipStep = 0;
						levelNo = 0;
						// lostFlag falls in 0-7 and mode in 0-1, each non-negative because of the
						// unsigned shift.
						lostFlag=(random.nextInt() >>> 1) % 8;
						mode=(random.nextInt() >>> 1) % 2;
						frame = 0;
						resetBoard();
						state = 26;
						this.dirtyFlags = 0x7000000;
					} else if (menuOffset == 12+rowHeight*7) {
						dirtyFlags = 0x7000000;
						state = 45;
						Display2.setCommands(commands[7],commands[8]);
					}
				}

		}
	}
	void handleBackKey() {
		int backKey = Display2.readKey();
		if (backKey == 18) {

			dirtyFlags = 0x7000000;
			state = 40;
			Display2.setCommands(commands[4], commands[1]);
		}

	}

	void handleHelpInput() {
		final int temp = Display2.readKey();
		if ((temp != 16) && (temp != 5) && (temp != 17)) {
			if (temp == 18) {
				Display2.setCommands(commands[4], commands[1]);
				dirtyFlags = 0x7000000;
				state = 40;
			} else if ((temp == 14) || (temp == 6) || (temp == 13) || (temp == 4)) {
				dirtyFlags = 0x4;
				if (animFrame == 24) {
					animFrame = 72;
				} else {
					animFrame = 24;
				}
			}
		} else {
			dirtyFlags = 0x4;
			frame = 0;
			// Choosing 24 ends the game with boardsLeft 4 and a capped draw count; the other
			// option returns to state 40.
			if (animFrame == 24) {
				boardsLeft = 4;
				if (drawCounts[this.difficulty2] < 99)	{
					drawCounts[this.difficulty2]++;
				}
				dirtyFlags = 0x7000000;
				state = 38;
			} else {
				Display2.setCommands(commands[4], commands[1]);
				dirtyFlags = 0x7000000;
				state = 40;
			}
		}
	}

	void recomputeFlips() {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				// Each XOR zeroes the nibble exactly, because its value is known to be 1 or 2.
				// Other values in bits 20-23 survive.
				if (((board[row][col] >> 20) & 0xF) == 1) {
					board[row][col] ^= 0x100000;
				} else	if (((board[row][col] >> 20) & 0xF) == 2) {
					board[row][col] ^= 0x200000;
				}
			}
		}
		// marking is true only while applyMove reruns for both sides.
		marking = true;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (((board[row][col] >> 4 ) & 0x0F) == 1) {

					applyMove(col, row, 1);
				} else	if (((board[row][col] >> 4 ) & 0x0F) == 2) {

					applyMove(col, row, 2);
				}
			}
		}
		marking = false;
	}


	/**
	 * This sets nextRow and nextCol one step in one of eight directions, with row minus one
	 * meaning up. There is no bounds check, so callers must check the range 0-7.
	 */
	void setTargetByDirection8(int dir, int row, int col) {
		this.nextRow = row;
		this.nextCol = col;
		if (dir == 0) {
			this.nextRow--;
			this.nextCol++;
		} else if (dir == 1) {
			this.nextRow--;
			this.nextCol--;
		} else if (dir == 2) {
			this.nextRow--;
		} else if (dir == 3) {
			this.nextRow++;
		} else if (dir == 4) {
			this.nextCol++;
		} else if (dir == 5) {
			this.nextCol--;
		} else if (dir == 6) {
			this.nextRow++;
			this.nextCol++;
		} else if (dir == 7) {
			this.nextRow++;
			this.nextCol--;
		}
	}


	/**
	 * This handles diagonals only, for headings 0-3. Any other heading leaves the target on the
	 * starting square.
	 */
	void setTargetByDirection4(int heading, int row, int col) {
		this.nextRow = row;
		this.nextCol = col;
		if (heading == 0) {
			this.nextRow++;
			this.nextCol++;
		} else if (heading == 1) {
			this.nextRow++;
			this.nextCol--;
		} else if (heading == 2) {
			this.nextRow--;
			this.nextCol++;
		} else if (heading == 3) {
			this.nextRow--;
			this.nextCol--;
		}
	}

}
