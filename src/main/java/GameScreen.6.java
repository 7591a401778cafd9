import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen of the chess game relative to originX and originY. The board area is 120 px
 * wide, with a 10 px status strip starting at y 110.
 */
public class GameScreen extends BaseCanvas {

    /**
     * These flags are static, so the confirmation state is shared by every instance.
     */
    public static boolean confirmHome = false;
    public static boolean confirmNewGame = false;
    private int state;
    private int[] counters;
    private int screenWidth;
    private int screenHeight;
    private int originX;
    private int originY;
    private int lastKey;
    private int rowHeight;
    private int messageOffset;
    private Image[] images;
    private byte[] saveData;
    private int pieceIndex;
    /**
     * Each cell packs 4-bit fields. Bits 0-3 hold the piece type (0 is empty, 1-6 are drawn) and
     * bits 4-7 the owner (1 player, 2 computer). Bits 8-11 are a highlight flag (1), bits 12-15
     * the type used by drawSelectedPiece, and bits 16-19 the type used by drawPieceOverlay. Bits
     * 20-23 hold a hint mark (2 on player pieces, 1 on computer pieces), and bits 24-27 a hidden
     * flag (1).
     */
    private int[][] board;
    private int captureCount;
    private int difficulty3;
    private int difficulty2;
    private int boardsLeft;
    private int cursorRow;
    private int cursorX;
    private int cursorY;
    private int player2Moves;
    private int computerLost;
    private boolean blink;
    private int moveCount;
    private int delayTicks;
    private int frame;
    private int blackHeight;
    private int blackRemainder;
    private int menuOffset;
    private int animFrame;
    private int computerCol;
    private int computerRow;
    private int stepIndex;
    private boolean paused;
    private int selectIndex;
    private int cursorCol;
    private int cursorRow2;
    private boolean movedDown;
    private boolean animate;
    private int[][] moveTable;
    private int hintTimer;
    private int dialogIndex;
    private final String[] difficultyNames = {"简单", "一般"};
    private final String[] loadingTexts = {"正在保存", "正在载入"};
    private int boardLeft;
    private int boardTop;
    public int blinkHeight;

    void drawMainMenu(Graphics graphics) {
        // 绘制背景和边框
        drawBackdrop(graphics, 0);
        // Text rows and the highlight are all shifted up 20 px. The highlight lines up with item k
        // when menuOffset equals 12 + rowHeight*k, where k runs from 0 to 7.
        drawFrame(14, 8, 19, -15, graphics);
        graphics.setColor(65280);
        graphics.fillRect(originX + 8 + 8, originY + menuOffset - 20, 100, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("游戏保存", originX + 16, originY + 12 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("状态", originX + 16, originY + 12 + rowHeight - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("继续", originX + 16, originY + 12 + rowHeight * 2 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("首页", originX + 16, originY + 12 + rowHeight * 3 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("帮助", originX + 16, originY + 12 + rowHeight * 4 - 20, Graphics.LEFT | Graphics.TOP);
        // saveData[5] holds the sound setting: 0 shows off, any other value shows on.
        if (saveData[5] == 0) {
            graphics.drawString("声音   关", originX + 16, originY + 12 + rowHeight * 5 - 20, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString("声音   开", originX + 16, originY + 12 + rowHeight * 5 - 20, Graphics.LEFT | Graphics.TOP);
        }
        graphics.drawString("新游戏", originX + 16, originY + 12 + rowHeight * 6 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("退出游戏", originX + 16, originY + 12 + rowHeight * 7 - 20, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + 8, originY + menuOffset - 20, Graphics.LEFT | Graphics.TOP);
        
        // The confirmation overlays cover a fixed 180 x 180 area from the screen corner, not from
        // the origin. They are painted after the menu so they hide it, and if both flags are set
        // the new-game prompt ends up on top.
        if (confirmHome) {
            graphics.setColor(871540);
            graphics.fillRect(0, 0, 180, 180);
            graphics.setColor(16777215);
            graphics.drawString("回首页?", 25, 45, Graphics.LEFT | Graphics.TOP);
        }
        if (confirmNewGame) {
            graphics.setColor(871540);
            graphics.fillRect(0, 0, 180, 180);
            graphics.setColor(16777215);
            graphics.drawString("开始新游戏?", 25, 45, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draw game info panel.
     */
    void drawInfoPanel(Graphics graphics) {
        drawFrame(15, 0, 13, 16, graphics);
        graphics.setColor(16777215);
        // difficulty2 indexes a two-entry array, so it must be 0 or 1.
        graphics.drawString("模式:" + difficultyNames[difficulty2], originX + 8, originY + 28, Graphics.LEFT | Graphics.TOP);
        // Only the last two digits of difficulty3 are shown, zero-padded: 7 prints as 07 and 123
        // as 23.
        graphics.drawString("出棋次数:" + (difficulty3 / 10 % 10) + "" + (difficulty3 % 10) + "/" + 20, originX + 8, originY + 28 + rowHeight, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("残留棋子数:", originX + 8, originY + 28 + rowHeight * 2, Graphics.LEFT | Graphics.TOP);
        // Remaining pieces count down from 16 per side.
        graphics.drawString("  玩家 " + (16 - player2Moves), originX + 8, originY + 28 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("      电脑 " + (16 - computerLost), originX + 8, originY + 28 + rowHeight * 4, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draw load instructions prompt (是/否).
     */
    void drawLoadHelpPrompt(Graphics graphics) {
        drawFrame(15, 0, 7, 32, graphics);
        graphics.setColor(65280);
        // animFrame places both the highlight bar and the pointer, with the pointer 8 px left of
        // the bar. A value of 24 lines them up with 是 and 72 with 否.
        graphics.fillRect(originX + animFrame, screenHeight / 2, 28, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("载入说明", screenWidth / 2, screenHeight / 2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("是", originX + 24, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("否", originX + 72, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + animFrame - 8, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
    }

    void drawAdvancedMenu(Graphics graphics) {
        // 绘制进阶菜单框 (后、车、象、马四个选项)
        drawFrame(15, 0, 13, 8, graphics);
        graphics.setColor(65280);
        // Items sit at originY + 24 + rowHeight*k for k from 1 to 4, so menuOffset must equal that
        // value to highlight item k.
        graphics.fillRect(originX + animFrame, originY + menuOffset, 80, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("<进阶>", screenWidth / 2, originY + 24 - 4, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("后  ", screenWidth / 2, originY + 24 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("车    ", screenWidth / 2, originY + 24 + rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("象", screenWidth / 2, originY + 24 + rowHeight * 3, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("马    ", screenWidth / 2, originY + 24 + rowHeight * 4, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[29], originX + animFrame - 8, originY + menuOffset, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Cells are 14 px wide and 13 px tall. A piece at (row, col) is drawn at originX + 4 + col*14,
     * originY + 2 + row*13. Highlight rectangles sit 1 px left of that and 2 px lower.
     */
    void drawBoard(Graphics graphics) {
        int i = 0;
        // 绘制棋盘背景
        drawBackdrop(graphics, 0);
        graphics.drawImage(images[63], originX, originY, Graphics.LEFT | Graphics.TOP);

        // 绘制格子高亮（选择/攻击阶段）
        if (state == 29 || state == 33) {
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    if ((board[row][col] >> 8 & 15) == 1) {
                        graphics.setColor(16711935);
                        graphics.fillRect(originX - 1 + col * 14 + 4, originY + 2 + row * 13 + 2, 14, 13);
                        graphics.setColor(16777215);
                        graphics.drawRect(originX - 1 + col * 14 + 4, originY + 2 + row * 13 + 2, 14, 13);
                    }
                }
            }
        }

        // 绘制选择光标
        if (state == 28) {
            graphics.setColor(16777084);
            graphics.drawRect(originX - 1 + boardsLeft * 14 + 4, originY + 2 + cursorRow * 13 + 2, 14, 13);
        } else if (state == 29) {
            graphics.setColor(8388479);
            graphics.drawRect(originX - 1 + cursorX * 14 + 4, originY + 2 + cursorY * 13 + 2, 14, 13);
        }

        // 绘制第一行被选中的升变棋子预览
        if (state == 36 && cursorRow2 == 0) {
            int piece = board[cursorRow2][cursorCol] & 15;
            if (frame == 0) {
                graphics.drawImage(images[73], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            } else if (frame == 1) {
                graphics.drawImage(images[74], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            } else if (piece >= 1 && piece <= 6) {
                graphics.drawImage(images[0 + (piece - 1)], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            }
        }

        // 绘制所有棋子
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if ((board[row][col] & 15) != 0) {
                    int piece = board[row][col] & 15;
                    if ((board[row][col] >> 4 & 15) == 1) {
                        // 玩家棋子
                        if ((board[row][col] >> 8 & 15) == 1 && state == 33) {
                            // 闪烁（攻击选择）
                            if (frame % 3 != 2 && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[0 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                        } else if ((board[row][col] >> 24 & 15) != 1) {
                            // In state 36 the previewed cell is skipped here because the preview
                            // block draws it.
                            if ((row != cursorRow2 || col != cursorCol || state != 36) && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[0 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                            // 提示标记
                            if (saveData[17] == 1 && difficulty2 == 0 && (board[row][col] >> 20 & 15) == 2) {
                                graphics.drawImage(images[25], originX + 4 + col * 14 + 5, originY + 2 + row * 13 - 3, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } else if ((board[row][col] >> 4 & 15) == 2) {
                        // 电脑棋子
                        if ((board[row][col] >> 8 & 15) == 1 && state == 29) {
                            if (frame % 3 != 2 && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[12 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                                graphics.drawImage(images[24], originX + 1 + col * 14, originY - 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                        } else if ((board[row][col] >> 24 & 15) != 1) {
                            if ((row != cursorRow2 || col != cursorCol || state != 36) && piece >= 1 && piece <= 6) {
                                graphics.drawImage(images[12 + (piece - 1)], originX + 4 + col * 14, originY + 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                                graphics.drawImage(images[24], originX + 1 + col * 14, originY - 2 + row * 13, Graphics.LEFT | Graphics.TOP);
                            }
                            if (saveData[17] == 1 && difficulty2 == 0 && (board[row][col] >> 20 & 15) == 1) {
                                graphics.drawImage(images[26], originX + 4 + col * 14 + 5, originY + 2 + row * 13 - 3, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                }
            }
        }

        // 绘制第八行被选中的升变棋子预览
        if (state == 36 && cursorRow2 == 7) {
            int piece = board[cursorRow2][cursorCol] & 15;
            if (frame == 0) {
                graphics.drawImage(images[73], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            } else if (frame == 1) {
                graphics.drawImage(images[74], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            } else if (piece >= 1 && piece <= 6) {
                graphics.drawImage(images[12 + (piece - 1)], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(images[24], originX + 1 + cursorCol * 14, originY - 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            }
        }

        // 底部分隔条
        graphics.setColor(871540);
        graphics.fillRect(originX, originY + 110, 120, 10);
    }

    /**
     * Draw first-move selection menu (玩家 先攻/后攻).
     */
    void drawFirstMoveMenu(Graphics graphics) {
        drawBackdrop(graphics, 0);
        drawFrame(15, 0, 7, 32, graphics);
        graphics.setColor(65280);
        graphics.fillRect(originX + animFrame, screenHeight / 2, 28, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("玩家", screenWidth / 2, screenHeight / 2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("先攻", originX + 24, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("/", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("后攻", originX + 72, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + animFrame - 8, screenHeight / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draw difficulty selection menu (简单/一般).
     */
    void drawDifficultyMenu(Graphics graphics) {
        drawFrame(15, 0, 7, 64, graphics);
        graphics.setColor(65280);
        // menuOffset of 80 highlights 简单 and 80 + rowHeight highlights 一般.
        graphics.fillRect(originX + 16 + 8, originY + menuOffset, 80, rowHeight);
        graphics.setColor(16777215);
        graphics.drawString("简单", screenWidth / 2, originY + 80, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("一般", screenWidth / 2, originY + 80 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[29], originX + 16, originY + menuOffset, Graphics.LEFT | Graphics.TOP);
    }

    void drawSelectedPiece(Graphics graphics) {
        int x = 0;
        // The type comes from bits 12-15, not bits 0-3. When captureCount is 1 the player sets are
        // used: 0-5, or 6-11 when movedDown. Otherwise the computer sets are used, 18-23 or 12-17
        // when movedDown, plus marker image 24.
        int pieceType = board[cursorRow2][cursorCol] >> 12 & 15;
        if (captureCount == 1) {
            if (pieceType >= 1 && pieceType <= 6) {
                if (!movedDown) {
                    graphics.drawImage(images[0 + (pieceType - 1)], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(images[6 + (pieceType - 1)], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if (pieceType >= 1 && pieceType <= 6) {
            if (!movedDown) {
                graphics.drawImage(images[18 + (pieceType - 1)], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(images[12 + (pieceType - 1)], originX + 4 + cursorCol * 14, originY + 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawImage(images[24], originX + 1 + cursorCol * 14, originY - 2 + cursorRow2 * 13, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(871540);
        graphics.fillRect(originX, originY + 110, 120, 10);
    }

    void drawSelectCursor(Graphics graphics) {
        // Outside state 28 the pointer is always drawn. In state 28 it disappears one frame in
        // three.
        if (state != 28 || frame % 3 != 0) {
            graphics.drawImage(images[27], originX + 4 + boardsLeft * 14 + 2, originY + 2 + 8 + cursorRow * 13, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawTargetCursor(Graphics graphics) {
        // The target cursor is hidden one frame in three.
        if (frame % 3 != 0) {
            graphics.drawImage(images[28], originX + 4 + cursorX * 14 + 3, originY + 2 + cursorY * 13, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The source cell shows images[64 + type - 1] on every non-negative frame, and from frame 9 an
     * animation plays at the destination. The type comes from bits 16-19, so it must be at least 1
     * to keep the index at 64 or above.
     */
    void drawPieceOverlay(int srcCol, int srcRow, int destCol, int destRow, Graphics graphics) {
        int swan = 0;
        int pieceType = board[srcRow][srcCol] >> 16 & 15;
        if (frame >= 0) {
            graphics.drawImage(images[64 + (pieceType - 1)], originX + 4 - 2 + srcCol * 14, originY + 2 - 2 + srcRow * 13, Graphics.LEFT | Graphics.TOP);
        }
        if (frame == 8) {
        }
        if (frame >= 9) {
            if (pieceType != 3) {
                // Types other than 3 alternate between a pair of images every two frames: type 1
                // uses 67/68 and type 2 uses 69/70. Example: type 2 at frame 10 gives 67 + 2 + 1 =
                // 70.
                graphics.drawImage(images[67 + (pieceType * 2 - 2) + frame / 2 % 2], originX + 4 - 2 + destCol * 14, originY + 2 - 2 + destRow * 13, Graphics.LEFT | Graphics.TOP);
            } else {
                // Type 3 gets the same pair, 71/72, that the formula above would give it, but
                // toggles every frame.
                graphics.drawImage(images[71 + frame % 2], originX + 4 - 2 + destCol * 14, originY + 2 - 2 + destRow * 13, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Draw yes/no option dialog.
     */
    void drawOptionDialog(Graphics graphics) {
        drawFrame(15, 0, 12, 32, graphics);
        graphics.setColor(65280);
        graphics.fillRect(originX + animFrame, originY + 48 + rowHeight * 3, 28, rowHeight);
        graphics.setColor(16777215);
        // hintTimer selects a text row, which needs at least three entries.
        graphics.drawString("" + helpTextLines[hintTimer][0], screenWidth / 2, originY + 48, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + helpTextLines[hintTimer][1], screenWidth / 2, originY + 48 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + helpTextLines[hintTimer][2], screenWidth / 2, originY + 48 + rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("是", originX + 24, originY + 48 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("否", originX + 72, originY + 48 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[29], originX + animFrame - 8, originY + 48 + rowHeight * 3, Graphics.LEFT | Graphics.TOP);
    }

    void drawStatusBar(Graphics graphics) {
        int pieceType;
        // With captureCount 1 the icon follows the player's cursor (cursorRow, boardsLeft),
        // otherwise the computer's square.
        if (captureCount == 1) {
            pieceType = board[cursorRow][boardsLeft] & 15;
        } else {
            pieceType = board[computerRow][computerCol] & 15;
        }
        // 底部状态栏背景
        graphics.setColor(871540);
        graphics.fillRect(originX, originY + 110, 120, 10);
        // These checks run in priority order: animate, then state 39, then boardTop 0 or 1, then
        // the piece icon, then a plain blink.
        if (animate) {
            // The icon is centred 10 px left of screen centre.
            graphics.drawImage(images[60], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        } else if (state == 39) {
            graphics.drawImage(images[59], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        } else if (boardTop <= 1) {
            graphics.drawImage(images[61 + boardTop], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        } else if (pieceType >= 1 && pieceType <= 6) {
            // With blink set, the icon alternates with image 59 every three frames.
            if (blink && frame % 6 < 3) {
                graphics.drawImage(images[59], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(images[51 + (pieceType - 1)], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (blink) {
            graphics.drawImage(images[59], (screenWidth - 20) / 2, originY + 110, Graphics.HCENTER | Graphics.TOP);
        }
        // The counter is right-aligned to the board's bottom-right corner in 5 px steps: tens,
        // units, then images 50, 49, 49. Example: difficulty3 = 37 draws images 43 and 47.
        graphics.drawImage(images[40 + difficulty3 / 10 % 10], originX + 120 - 20, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[40 + difficulty3 % 10], originX + 120 - 15, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[50], originX + 120 - 10, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[49], originX + 120 - 5, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(images[49], originX + 120, originY + 120, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draw attack notification with the remaining move count.
     */
    void drawAttackMessage(Graphics graphics) {
        drawFrame(15, 0, 9, 20, graphics);
        graphics.setColor(16777215);
        // messageOffset moves all three lines together, and each line is anchored by its bottom
        // edge.
        if (captureCount == 1) {
            graphics.drawString("玩家发起攻击", screenWidth / 2, screenHeight / 2 - rowHeight + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            graphics.drawString("电脑发起攻击", screenWidth / 2, screenHeight / 2 - rowHeight + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
        }
        graphics.drawString("剩余的出棋次数 ", screenWidth / 2, screenHeight / 2 + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString(difficulty3 / 10 % 10 + "" + difficulty3 % 10 + "/" + 99, screenWidth / 2, screenHeight / 2 + rowHeight + messageOffset, Graphics.HCENTER | Graphics.BOTTOM);
    }

    void drawFade(Graphics graphics) {
        // The start notice appears only once the top curtain is gone. It is drawn before the
        // curtains so that they cover it.
        if (blackHeight <= 0) {
            // 显示"游戏开始"
            drawFrame(15, 0, 5, 32, graphics);
            graphics.setColor(16777215);
            graphics.drawString("游戏开始", screenWidth / 2, originY + 46, Graphics.HCENTER | Graphics.TOP);
        }
        // 黑色帘幕
        graphics.setColor(0);
        // There are two black bars: one blackHeight tall from the top of the board area, and one
        // blackRemainder tall starting blackRemainder below that top.
        graphics.fillRect(originX, originY, 120, blackHeight);
        graphics.fillRect(originX, originY + blackRemainder, 120, blackRemainder);
    }

    void drawDefeatMessage(Graphics graphics) {
        drawFrame(15, 0, 7, 32, graphics);
        graphics.setColor(16777215);
        graphics.drawString("已经被", screenWidth / 2, screenHeight / 2 - rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("将军了！!", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    private int[] captureCounts = {0, 0};

    void drawPanelItems(Graphics graphics) {
        // Only boardTop 5 repaints the backdrop first; other values draw the panel over what is
        // already on screen. boardTop also indexes endGameTexts, whose rows need four entries.
        if (boardTop == 5) {
            // 先绘制棋盘背景
            drawBackdrop(graphics, 0);
        }
        drawFrame(15, 0, 13, 24, graphics);
        graphics.setColor(16777215);
        graphics.drawString("" + endGameTexts[boardTop][0], screenWidth / 2, originY + 36, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + endGameTexts[boardTop][1], screenWidth / 2, originY + 36 + rowHeight, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + endGameTexts[boardTop][2], screenWidth / 2, originY + 36 + rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("" + endGameTexts[boardTop][3], screenWidth / 2, originY + 36 + rowHeight * 3, Graphics.HCENTER | Graphics.TOP);
    }

    void drawLoadProgress(Graphics graphics) {
        // 绘制加载框
        drawFrame(15, 0, 10, 24, graphics);
        graphics.setColor(65280);
        // 绘制进度条
        graphics.fillRect(originX + 11, originY + 41 + rowHeight * 2, counters[1] * 100 / 64, 12);
        graphics.setColor(16777215);
        // 绘制状态文字
        graphics.drawString("" + loadingTexts[boardLeft], screenWidth / 2, originY + 40, Graphics.HCENTER | Graphics.TOP);
        // 绘制边框
        graphics.drawRect(originX + 10, originY + 40 + rowHeight * 2, 100, 12);
    }

    /**
     * Draws a cols by rows grid of 8 px tiles at originX + offsetX, originY + offsetY. Border
     * cells get corner and edge images, and the interior is filled with 871540. Example: 15
     * columns make a 120 px box, the full board width. The row 0 and column 0 tests win first, so
     * all four corners appear only with at least 2 columns and 2 rows.
     */
    void drawFrame(int cols, int offsetX, int rows, int offsetY, Graphics graphics) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0 && col == 0) {
                    graphics.drawImage(images[32], originX + offsetX, originY + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (row == 0 && col > 0 && col < cols - 1) {
                    graphics.drawImage(images[35], originX + offsetX + col * 8, originY + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (row == 0 && col == cols - 1) {
                    graphics.drawImage(images[37], originX + offsetX + col * 8, originY + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (row > 0 && row < rows - 1 && col == 0) {
                    graphics.drawImage(images[33], originX + offsetX, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row > 0 && row < rows - 1 && col == cols - 1) {
                    graphics.drawImage(images[38], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row == rows - 1 && col == 0) {
                    graphics.drawImage(images[34], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row == rows - 1 && col > 0 && col < cols - 1) {
                    graphics.drawImage(images[36], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else if (row == rows - 1 && col == cols - 1) {
                    graphics.drawImage(images[39], originX + offsetX + col * 8, originY + offsetY + row * 8, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setColor(871540);
                    graphics.fillRect(originX + offsetX + col * 8, originY + offsetY + row * 8, 8, 8);
                }
            }
        }
    }

}
