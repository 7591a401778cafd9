public class GameScreen extends BaseCanvas {

	// per square: low nibble piece type, next nibble side, top nibble pin tag
	private int[][] boardState;
	private int difficulties;
	private int targetCol;
	private int targetRow;
	private boolean enabled;
	private boolean endgame;
	private boolean flipFlag0;
	private boolean finished2;
	private int pinIndex;
	private int flipIndex;
	private int boardCursor;
	private int savedCol0;
	private int savedRow0;
	private int[][] boardBackup;
	// per square: captured rank, target col << 4, target row << 8, own rank << 12
	private int[][] savedBoard;
	/**
	 * Indexed by a square's low nibble. Every value is below 16 so it fits a rank nibble of
	 * savedBoard. Example: a side-1 type 2 on col 3, row 4 taken by a type 6 gives 5 + (3 << 4) +
	 * (4 << 8) + (1 << 12) = 5 + 48 + 1024 + 4096 = 5173.
	 */
	private final int[] pieceRank = { 0, 6, 5, 2, 3, 4, 1 };
	private int index;
	private int nextCol;
	private int nextRow;
	public int state;

	/**
	 * Looks for an empty square that type pt on (col, row) can move to, where canAttackFrom toward
	 * savedCol0/savedRow0 holds and the side-1 checks pass. A true result leaves that square in
	 * targetCol/targetRow. Type 1 and unlisted types always give false.
	 */
	boolean scanPattern(int col, int row, int pt) {
		boolean found = false;
		int accepted = 0;
			// Types 3 and 5 each use one four-direction set, type 2 uses both, and type 4 takes
			// single steps in eight directions. The first direction that succeeds ends the search.
			switch (pt) {
			case 3:
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = tryPushLine(dir, row, col, pt);
				}
				break;
			case 5:
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = tryPushChain(dir, row, col, pt);
				}
				break;
			case 2:
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = tryPushLine(dir, row, col, pt);
				}
				for (int dir = 0; dir < 4; dir++) {
					if (!found)
						found = tryPushChain(dir, row, col, pt);
				}
				break;
			case 4:
				for (int dir = 0; dir < 8; dir++) {
					if (!found)
						found = tryStepOne(dir, row, col, pt);
				}
				break;
			case 6:
				// From row 1 the square two ahead is also tried, but only while the square
				// directly ahead is empty. Row + 1 is read without a bound check, so row must be
				// below 7 for this type.
				if (row == 1) {
					if ((boardState[row + 1][col] & 0xF) == 0) {
						found = canAttackFrom(col, row + 1, savedCol0, savedRow0, 2, 2, pt);
						if (found) {
							block65: {
								// Any side-1 piece reaching the square rejects it. On level 1 a
								// reaching type-1 piece is tolerated when an untagged side-2
								// piece, other than the mover, also reaches it.
								for (int dir = 0; dir < 8; dir++) {
									next: for (int dir2 = 0; dir2 < 8; dir2++)
										if (((boardState[dir][dir2] >> 4) & 0xF) == 1
												&& canPieceReach(dir2, dir, col, row + 1, 2, 1)) {
											found = false;
											if (difficulties == 1) {
												if ((boardState[dir][dir2] & 0xF) != 1) {
													found = false;
													break block65;
												}
												for (int dir3 = 0; dir3 < 8; dir3++) {
													for (int dir4 = 0; dir4 < 8; dir4++)
														if (((boardState[dir3][dir4] >> 4) & 0xF) == 2
																&& ((boardState[dir3][dir4] >> 28) & 0xF) == 0
																&& (dir3 != row || dir4 != col)) {
															found = canPieceReach(dir4, dir3, col, row + 1, 2, 2);
															if (found)
																continue next;
														}
												}

												if (!found) {
													found = false;
													break block65;
												}
												continue next;
											}
											found = false;
											break block65;
										}
								}

								// Reached only when no side-1 piece reaches the square or every
								// one that does was excused.
								found = true;
								targetCol = col;
								targetRow = row + 1;
							}
						}
						if ((boardState[row + 2][col] & 0xF) == 0) {
							found = canAttackFrom(col, row + 2, savedCol0, savedRow0, 2, 2, pt);
							if (found) {
								for (int dir = 0; dir < 8; dir++) {
									next: for (int dir5 = 0; dir5 < 8; dir5++)
										if (((boardState[dir][dir5] >> 4) & 0xF) == 1
												&& canPieceReach(dir5, dir, col, row + 2, 2, 1)) {
											found = false;
											if (difficulties == 1) {
												if ((boardState[dir][dir5] & 0xF) != 1) {
													found = false;
													return found;
												}
												for (int dir3 = 0; dir3 < 8; dir3++) {
													for (int dir4 = 0; dir4 < 8; dir4++)
														if (((boardState[dir3][dir4] >> 4) & 0xF) == 2
																&& ((boardState[dir3][dir4] >> 28) & 0xF) == 0
																&& (dir3 != row || dir4 != col)) {
															found = canPieceReach(dir4, dir3, col, row + 2, 2, 2);
															if (found)
																continue next;
														}
												}

												if (!found) {
													return found;
												}
												continue next;
											}
											found = false;
											return found;
										}
								}

								found = true;
								targetCol = col;
								targetRow = row + 2;
							}
						}
					}
				} else if ((boardState[row + 1][col] & 0xF) == 0) {
					found = canAttackFrom(col, row + 1, savedCol0, savedRow0, 2, 2, pt);
					if (found) {
						for (int dir = 0; dir < 8; dir++) {
							next: for (int dir6 = 0; dir6 < 8; dir6++)
								if (((boardState[dir][dir6] >> 4) & 0xF) == 1
										&& canPieceReach(dir6, dir, col, row + 1, 2, 1)) {
									found = false;
									if (difficulties == 1) {
										if ((boardState[dir][dir6] & 0xF) != 1) {
											found = false;
											return found;
										}
										for (int dir3 = 0; dir3 < 8; dir3++) {
											for (int dir4 = 0; dir4 < 8; dir4++)
												if (((boardState[dir3][dir4] >> 4) & 0xF) == 2
														&& ((boardState[dir3][dir4] >> 28) & 0xF) == 0
														&& (dir3 != row || dir4 != col)) {
													found = canPieceReach(dir4, dir3, col, row + 1, 2, 2);
													if (found)
														continue next;
												}
										}

										if (!found) {
											return found;
										}
										continue next;
									}
									return found;
								}
						}

						found = true;
						targetCol = col;
						targetRow = row + 1;
					}
				}
				break;
			default:
				break;
			}
		return found;
	}

	/**
	 * Slides from (col, row) along dir and stops at the edge or the first occupied square, so only
	 * empty squares are offered. The nearest acceptable square wins.
	 */
	boolean tryPushLine(int dir, int row, int col, int pt) {
		boolean found = false;
		int startCol = col;
		int startRow = row;
		int cRow = row;
		int cCol = col;
		outer: for (;;) {
			setTargetByDirection4(dir, cRow, cCol);
			cRow = nextRow;
			cCol = nextCol;
			// Testing only for exactly 8 and -1 holds while each step moves at most one row and
			// one column.
			if (cCol == 8 || cRow == 8 || cCol == -1 || cRow == -1 || (boardState[cRow][cCol] & 0xF) != 0) {
				return found;
			}
			found = canAttackFrom(cCol, cRow, savedCol0, savedRow0, 1, 2, pt);
			if (found) {
				// Every side-1 piece is checked. A continue outer drops this square and walks on
				// to the next one in the same direction.
				for (int aRow = 0; aRow < 8; aRow++) {
					attackers: for (int aCol = 0; aCol < 8; aCol++)
						if (((boardState[aRow][aCol] >> 4) & 0xF) == 1) {
							found = canPieceReach(aCol, aRow, cCol, cRow, 2, 1);
							if (found) {
								// on level 1 a square attacked only by the king is kept if another unpinned piece guards it
								if (difficulties == 1) {
									if ((boardState[aRow][aCol] & 0xF) != 1) {
										found = false;
										continue outer;
									}
									for (int dir3 = 0; dir3 < 8; dir3++) {
										for (int dir4 = 0; dir4 < 8; dir4++)
											if (((boardState[dir3][dir4] >> 4) & 0xF) == 2
													&& ((boardState[dir3][dir4] >> 28) & 0xF) == 0
													&& (dir3 != startRow || dir4 != startCol)) {
												found = canPieceReach(dir4, dir3, cCol, cRow, 2, 2);
												if (found)
													continue attackers;
											}
									}

									if (!found) {
										continue outer;
									}
									continue attackers;
								}
								found = false;
								continue outer;
							}
						}
				}

				found = true;
				targetCol = cCol;
				targetRow = cRow;
				return found;
			}
		}
	}

	/**
	 * Takes one step in each of eight directions. There is no level-1 exception here: any side-1
	 * piece reaching the square rejects it.
	 */
	boolean tryStepOne(int dir, int row, int col, int pt) {
		int count = 0;
		setTargetByDirection8(dir, row, col);
		int stepRow = nextRow;
		int stepCol = nextCol;
		if (stepCol < 8 && stepRow < 8 && stepRow > -1 && stepCol > -1) {
			if ((boardState[stepRow][stepCol] & 15) == 0) {
				boolean found = canAttackFrom(stepCol, stepRow, savedCol0, savedRow0, 1, 2, pt);
				if (found) {
					for (int aRow = 0; aRow < 8; ++aRow) {
						for (int aCol = 0; aCol < 8; ++aCol) {
							if (((boardState[aRow][aCol] >> 4) & 15) == 1
									&& canPieceReach(aCol, aRow, stepCol, stepRow, 2, 1)) {
								return false;
							}
						}
					}

					found = true;
					targetCol = stepCol;
					targetRow = stepRow;
					return found;
				}
				return found;
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Same walk and checks as tryPushLine, but along setTargetByAltDirection4.
	 */
	boolean tryPushChain(int dir, int row, int col, int pt) {
		boolean found = false;
		int startCol = col;
		int startRow = row;
		int cRow = row;
		int cCol = col;
		outer: for (;;) {
			setTargetByAltDirection4(dir, cRow, cCol);
			cRow = nextRow;
			cCol = nextCol;
			if (cCol == 8 || cRow == 8 || cCol == -1 || cRow == -1 || (boardState[cRow][cCol] & 15) != 0) {
				return found;
			}
			found = canAttackFrom(cCol, cRow, savedCol0, savedRow0, 1, 2, pt);
			if (found) {
				for (int aRow = 0; aRow < 8; ++aRow) {
					attackers: for (int aCol = 0; aCol < 8; ++aCol) {
						if (((boardState[aRow][aCol] >> 4) & 15) == 1) {
							found = canPieceReach(aCol, aRow, cCol, cRow, 2, 1);
							if (found) {
								if (difficulties == 1) {
									if ((boardState[aRow][aCol] & 15) != 1) {
										found = false;
										continue outer;
									}

									for (int dRow = 0; dRow < 8; ++dRow) {
										for (int dCol = 0; dCol < 8; ++dCol) {
											if (((boardState[dRow][dCol] >> 4) & 15) == 2
													&& ((boardState[dRow][dCol] >> 28) & 15) == 0
													&& (dRow != startRow || dCol != startCol)) {
												found = canPieceReach(dCol, dRow, cCol, cRow, 2, 2);
												if (found) {
													continue attackers;
												}
											}
										}
									}

									if (!found) {
										continue outer;
									}
									continue attackers;
								}
								found = false;
								continue outer;
							}
						}
					}
				}

				found = true;
				targetCol = cCol;
				targetRow = cRow;
				return found;
			}
		}
	}

	// tags pieces that stand pinned against a king along the lines from this square
	void walkRows(int side, int col, int row, int pt) {
		int count = 0;
		int own;
		int enemy;
		if (side == 1) {
			own = 1;
			enemy = 2;
		} else {
			own = 2;
			enemy = 1;
		}

		// Only types 2, 3 and 5 can pin; any other type leaves the board untouched. flipFlag0 is
		// not cleared here, so once a type-1 piece is found in one direction the remaining
		// directions return at once.
		switch (pt) {
		case 2:
			for (int dir = 0; dir < 4; dir++) {
				int depth = 0;
				finished2 = false;
				walkLine(dir, row, col, enemy, own, depth);
			}
			for (int dir = 0; dir < 4; dir++) {
				int depth = 0;
				finished2 = false;
				walkLineReverse(dir, row, col, enemy, own, depth);
			}
			break;
		case 3:
			for (int dir = 0; dir < 4; dir++) {
				int depth = 0;
				finished2 = false;
				walkLine(dir, row, col, enemy, own, depth);
			}
			break;
		case 5:
			for (int dir = 0; dir < 4; dir++) {
				int depth = 0;
				finished2 = false;
				walkLineReverse(dir, row, col, enemy, own, depth);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This walk is recursive. It stops at the edge, at an enemy piece, or at the second own
	 * non-king piece. An own type-1 piece sets flipFlag0, and while the recursion unwinds every
	 * own piece passed gets pinIndex in its top nibble. The square at boardCursor/flipIndex gets
	 * the same amount each time.
	 */
	void walkLine(int dir, int row, int col, int enemy, int own, int count) {
		if (flipFlag0) return;
		setTargetByDirection4(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol != 8 && posRow != 8 && posCol != -1 && posRow != -1) {
			if ((boardState[posRow][posCol] & 15) != 0) {
				if (((boardState[posRow][posCol] >> 4) & 15) == own) {
					if ((boardState[posRow][posCol] & 15) == 1) {
						flipFlag0 = true;
						finished2 = true;
						return;
					}
					if (++count == 2) {
						finished2 = true;
						return;
					}
				} else if (((boardState[posRow][posCol] >> 4) & 15) == enemy) {
					finished2 = true;
					return;
				}
			}

			walkLine(dir, posRow, posCol, enemy, own, count);
			if (flipFlag0 && ((boardState[posRow][posCol] >> 4) & 15) == own) {
				// Tags are added rather than OR-ed, so a square tagged twice holds the sum. From
				// pinIndex 8 on the int turns negative, and the (>> 28) & 0xF reads still return
				// the top nibble.
				boardState[posRow][posCol] += pinIndex << 28;
				boardState[boardCursor][flipIndex] += pinIndex << 28;
				pinIndex++;
			}
			if (finished2) return;
			return;
		}

		finished2 = true;
	}

	/**
	 * Mirror of walkLine along setTargetByAltDirection4.
	 */
	void walkLineReverse(int dir, int row, int col, int enemy, int own, int count) {
		if (flipFlag0) return;
		setTargetByAltDirection4(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol != 8 && posRow != 8 && posCol != -1 && posRow != -1) {
			if ((boardState[posRow][posCol] & 15) != 0) {
				if (((boardState[posRow][posCol] >> 4) & 15) == own) {
					if ((boardState[posRow][posCol] & 15) == 1) {
						flipFlag0 = true;
						finished2 = true;
						return;
					}

					if (++count == 2) {
						finished2 = true;
						return;
					}
				} else if (((boardState[posRow][posCol] >> 4) & 15) == enemy) {
					finished2 = true;
					return;
				}
			}

			walkLineReverse(dir, posRow, posCol, enemy, own, count);
			if (flipFlag0 && ((boardState[posRow][posCol] >> 4) & 15) == own) {
				boardState[posRow][posCol] += pinIndex << 28;
				boardState[boardCursor][flipIndex] += pinIndex << 28;
				pinIndex++;
			}
			if (finished2) return;
			return;
		}

		finished2 = true;
	}

	/**
	 * Records in savedBoard[row][col] a side-1 piece that the type pt piece on (col, row) could
	 * take. The run helpers zero the entry before writing, so the last matching direction wins,
	 * not the highest rank. In endgame any square whose boardBackup low nibble is 1 counts and its
	 * rank comes from boardState; otherwise only pieces of type want count.
	 */
	void fillHints(int col, int row, int pt, int want) {

		switch (pt) {
		case 1:
			for (int dir = 0; dir < 8; dir++) {
				markHint(dir, row, col, row, col, want);
			}
			break;
		case 2:
			for (int dir = 0; dir < 4; ++dir) {
				fillRun(dir, row, col, row, col, want);
			}

			for (int dir = 0; dir < 4; ++dir) {
				fillRunAlt(dir, row, col, row, col, want);
			}
			break;
		case 3:
			for (int dir = 0; dir < 4; dir++) {
				fillRun(dir, row, col, row, col, want);
			}
			break;
		case 4:
			for (int dir = 0; dir < 8; ++dir) {
				fillRunBack(dir, row, col, row, col, want);
			}
			break;
		case 5:
			for (int dir = 0; dir < 4; dir++) {
				fillRunAlt(dir, row, col, row, col, want);
			}
			break;
		case 6:
			// Looks one row ahead on both diagonals. Row 7 has none, and skipping it also keeps
			// row + 1 in range. The col + 1 side is checked second and replaces the col - 1 record
			// when it matches.
			if (row != 7) {
				if (col != 0) {
					if (endgame) {
						if ((boardBackup[row + 1][col - 1] & 15) == 1) {
							savedBoard[row][col] = 0;
							savedBoard[row][col] += pieceRank[boardState[row + 1][col - 1] & 15];
							savedBoard[row][col] += (col - 1) << 4;
							savedBoard[row][col] += (row + 1) << 8;
							savedBoard[row][col] += pieceRank[boardState[row][col] & 15] << 12;
						}
					} else if (((boardState[row + 1][col - 1] >> 4) & 15) == 1 && (boardState[row + 1][col - 1] & 15) == want) {
						savedBoard[row][col] += pieceRank[want];
						savedBoard[row][col] += (col - 1) << 4;
						savedBoard[row][col] += (row + 1) << 8;
						savedBoard[row][col] += pieceRank[boardState[row][col] & 15] << 12;
					}
				}

				if (col != 7) {
					if (endgame) {
						if ((boardBackup[row + 1][col + 1] & 15) == 1) {
							savedBoard[row][col] = 0;
							savedBoard[row][col] += pieceRank[boardState[row + 1][col + 1] & 15];
							savedBoard[row][col] += (col + 1) << 4;
							savedBoard[row][col] += (row + 1) << 8;
							savedBoard[row][col] += pieceRank[boardState[row][col] & 15] << 12;
						}
					} else if (((boardState[row + 1][col + 1] >> 4) & 15) == 1 && (boardState[row + 1][col + 1] & 15) == want) {
						savedBoard[row][col] = 0;
						savedBoard[row][col] += pieceRank[want];
						savedBoard[row][col] += (col + 1) << 4;
						savedBoard[row][col] += (row + 1) << 8;
						savedBoard[row][col] += pieceRank[boardState[row][col] & 15] << 12;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Single neighbour step for type 1. A side-1 piece there is recorded only if no side-1 piece
	 * reaches its square; any other content records nothing.
	 */
	void markHint(int dir, int row, int col, int hintRow, int hintCol, int want) {
		int count = 0;
		setTargetByNeighbor8(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol != 8 && posRow != 8 && posCol != -1 && posRow != -1) {
			if (((boardState[posRow][posCol] >> 4) & 15) == 1) {
				for (int aRow = 0; aRow < 8; ++aRow) {
					for (int aCol = 0; aCol < 8; ++aCol) {
						if (((boardState[aRow][aCol] >> 4) & 15) == 1
								&& canPieceReach(aCol, aRow, posCol, posRow, 2, 1)) {
							return;
						}
					}
				}

				if (endgame) {
					if ((boardBackup[posRow][posCol] & 15) == 1) {
						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[posRow][posCol] & 15];
						savedBoard[hintRow][hintCol] += posCol << 4;
						savedBoard[hintRow][hintCol] += posRow << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					}
				} else if ((boardState[posRow][posCol] & 15) == want) {
					savedBoard[hintRow][hintCol] = 0;
					savedBoard[hintRow][hintCol] += pieceRank[want];
					savedBoard[hintRow][hintCol] += posCol << 4;
					savedBoard[hintRow][hintCol] += posRow << 8;
					savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
				}
				return;
			}
			if (((boardState[posRow][posCol] >> 4) & 15) == 2) {
				return;
			}
			return;
		}
	}

	/**
	 * Slides along dir until the edge or the first piece. A side-2 piece blocks, and the first
	 * side-1 piece ends the run whether or not it is recorded. For want 6 the target must also be
	 * unreached by side-1 pieces.
	 */
	void fillRun(int dir, int row, int col, int hintRow, int hintCol, int want) {
		int count = 0;
		while (true) {
			setTargetByDirection4(dir, row, col);
			row = nextRow;
			col = nextCol;
			if (col == 8 || row == 8 || col == -1 || row == -1) {
				return;
			}

			if (((boardState[row][col] >> 4) & 15) == 1) {
				if (endgame) {
					if ((boardBackup[row][col] & 15) == 1) {
						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[row][col] & 15];
						savedBoard[hintRow][hintCol] += col << 4;
						savedBoard[hintRow][hintCol] += row << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					}
				} else if ((boardState[row][col] & 15) == want) {
					if (want == 6) {
						for (int aRow = 0; aRow < 8; ++aRow) {
							for (int aCol = 0; aCol < 8; ++aCol) {
								if (((boardState[aRow][aCol] >> 4) & 15) == 1
										&& canPieceReach(aCol, aRow, col, row, 2, 1)) {
									return;
								}
							}
						}
					}

					savedBoard[hintRow][hintCol] = 0;
					savedBoard[hintRow][hintCol] += pieceRank[want];
					savedBoard[hintRow][hintCol] += col << 4;
					savedBoard[hintRow][hintCol] += row << 8;
					savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
				}

				return;
			}

			if (((boardState[row][col] >> 4) & 15) == 2) {
				return;
			}
		}
	}

	/**
	 * Takes one step in each of eight directions with no sliding. For want 6 or 3 the target must
	 * also be unreached by side-1 pieces.
	 */
	void fillRunBack(int dir, int row, int col, int hintRow, int hintCol, int want) {
		int count = 0;
		setTargetByDirection8(dir, row, col);
		int posRow = nextRow;
		int posCol = nextCol;
		if (posCol < 8 && posRow < 8 && posRow > -1 && posCol > -1) {
			if (((boardState[posRow][posCol] >> 4) & 15) == 1) {
				if (endgame) {
					if ((boardBackup[posRow][posCol] & 15) == 1) {
						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[posRow][posCol] & 15];
						savedBoard[hintRow][hintCol] += posCol << 4;
						savedBoard[hintRow][hintCol] += posRow << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					}
				} else if ((boardState[posRow][posCol] & 15) == want) {
					if (want != 6 && want != 3) {
						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[want];
						savedBoard[hintRow][hintCol] += posCol << 4;
						savedBoard[hintRow][hintCol] += posRow << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					} else {
						for (int aRow = 0; aRow < 8; ++aRow) {
							for (int aCol = 0; aCol < 8; ++aCol) {
								if (((boardState[aRow][aCol] >> 4) & 15) == 1
										&& canPieceReach(aCol, aRow, posCol, posRow, 2, 1)) {
									return;
								}
							}
						}

						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[want];
						savedBoard[hintRow][hintCol] += posCol << 4;
						savedBoard[hintRow][hintCol] += posRow << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					}
				}

				return;
			}
			return;
		}
	}

	/**
	 * Like fillRun but along setTargetByAltDirection4. The unreached check applies for want 6, 3
	 * and 4.
	 */
	void fillRunAlt(int dir, int row, int col, int hintRow, int hintCol, int want) {
		int count = 0;
		while (true) {
			setTargetByAltDirection4(dir, row, col);
			row = nextRow;
			col = nextCol;
			if (col == 8 || row == 8 || col == -1 || row == -1) {
				return;
			}

			if (((boardState[row][col] >> 4) & 15) == 1) {
				if (endgame) {
					if ((boardBackup[row][col] & 15) == 1) {
						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[row][col] & 15];
						savedBoard[hintRow][hintCol] += col << 4;
						savedBoard[hintRow][hintCol] += row << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					}
				} else if ((boardState[row][col] & 15) == want) {
					if (want != 6 && want != 3 && want != 4) {
						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[want];
						savedBoard[hintRow][hintCol] += col << 4;
						savedBoard[hintRow][hintCol] += row << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					} else {
						for (int aRow = 0; aRow < 8; ++aRow) {
							for (int aCol = 0; aCol < 8; ++aCol) {
								if (((boardState[aRow][aCol] >> 4) & 15) == 1
										&& canPieceReach(aCol, aRow, col, row, 2, 1)) {
									return;
								}
							}
						}

						savedBoard[hintRow][hintCol] = 0;
						savedBoard[hintRow][hintCol] += pieceRank[want];
						savedBoard[hintRow][hintCol] += col << 4;
						savedBoard[hintRow][hintCol] += row << 8;
						savedBoard[hintRow][hintCol] += pieceRank[boardState[hintRow][hintCol] & 15] << 12;
					}
				}

				return;
			}

			if (((boardState[row][col] >> 4) & 15) == 2) {
				return;
			}
		}
	}
}
