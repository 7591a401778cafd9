import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the start menu, the help pages, the battle history and a confirm dialog from
 * shared layout fields. Origin, widths and row heights are measured from originX/originY, so
 * changing them moves every page together.
 */
public class GameScreen extends BaseCanvas {
    private int state;
    private int screenWidth;
    private int originX;
    private int originY;
    private int lineHeight;
    private int rowHeight;
    private Image[] images;
    private Command[] commands;
    private byte[] saveData;
    private int[] drawCounts = {0, 0};
    private int[] bonuses = {0, 0};
    private int[] captureCounts = {0, 0};
    private int lostFlag;
    private int extraRows;
    private int menuState;
    private int menuOffset;
    private int offsetX;
    private int focus;
    private int curRow;
    private final int[] pieceValues = {0, 6, 5, 2, 3, 4, 1};
    private int hintTimer;
    /**
     * One row per dialogIndex, three text lines per row. drawConfirmDialog indexes it directly, so
     * dialogIndex must be 0 or 1.
     */
    private final String[][] confirmTextLines = {{"\u8981\u521d\u59cb\u5316\uff1f", "    ", ""},
            {"\u5bf9\u6218\u6570\u636e\u5df2\u7ecf", "\u521d\u59cb\u5316\u3002          ", ""}};
    private int dialogIndex;
    private int nextCol;
    private int nextRow;
    public Image backImage;
    /**
     * Static, so every GameScreen instance shares the same Command objects.
     */
    private static Command continueCommand = new Command("\u7ee7\u7eed", 1, 1);
    private static Command blankCmd = new Command("  ", 1, 0);

    // Moves the cursor from (nextRow, nextCol) by one knight's step in direction dir.
    void stepKnightCursor(int dir, int nextRow, int nextCol) {
        // The parameters share the fields' names, so the start position is copied into the fields
        // first and every branch then adjusts the fields in place.
        this.nextRow = nextRow;
        this.nextCol = nextCol;

        // The eight offsets are the knight's jumps, each ±2 on one axis and ±1 on the other.
        // Directions dir and 7 - dir undo each other, e.g. 0 is (+2, +1) and 7 is (-2, -1). A dir
        // outside 0–7 leaves the cursor exactly where it was passed in.
        if (dir == 0) {
            // No range check happens here, so the result can land off the board: from (0, 0), dir
            // 7 gives (-2, -1). The caller has to test the new row and column.
            this.nextRow = this.nextRow + 2;
            this.nextCol = this.nextCol + 1;
        } else if (dir == 1) {
            this.nextRow = this.nextRow + 2;
            this.nextCol = this.nextCol - 1;
        } else if (dir == 2) {
            this.nextRow = this.nextRow + 1;
            this.nextCol = this.nextCol + 2;
        } else if (dir == 3) {
            this.nextRow = this.nextRow + 1;
            this.nextCol = this.nextCol - 2;
        } else if (dir == 4) {
            this.nextRow = this.nextRow - 1;
            this.nextCol = this.nextCol + 2;
        } else if (dir == 5) {
            this.nextRow = this.nextRow - 1;
            this.nextCol = this.nextCol - 2;
        } else if (dir == 6) {
            this.nextRow = this.nextRow - 2;
            this.nextCol = this.nextCol + 1;
        } else if (dir == 7) {
            this.nextRow = this.nextRow - 2;
            this.nextCol = this.nextCol - 1;
        }
    }

    // Moves the cursor from (nextRow, nextCol) by one square in direction dir.
    void stepCursor(int dir, int nextRow, int nextCol) {
        this.nextRow = nextRow;
        this.nextCol = nextCol;

        // Directions dir and 3 - dir undo each other: 0/3 move the row by +1/-1, and 1/2 move the
        // column by +1/-1. Any other dir leaves the position unchanged, and no bounds are checked.
        if (dir == 0) {
            this.nextRow++;
        } else if (dir == 1) {
            this.nextCol++;
        } else if (dir == 2) {
            this.nextCol--;
        } else if (dir == 3) {
            this.nextRow--;
        }
    }

    void drawStartMenu(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xff);
        // The highlight bar is filled before any text so the labels sit on top of it. It is 2 px
        // above the cursor image drawn at the same menuOffset, plus extraRows.
        gph.fillRect(this.originX + 10 + 8, this.originY + this.menuOffset - 2
                + extraRows, 86, this.rowHeight);
        gph.setColor(0xffffff);
        System.out.println("k 0");
        try {
            // A failure drawing image 75 is caught and printed so the rest of the menu still
            // draws. The other image draws in this class have no such guard.
            gph.drawImage(this.images[75],
                    (this.screenWidth / 2),
                    (this.originY + 4),
                    Graphics.TOP | Graphics.HCENTER);
        } catch (Exception ex) {
            System.out.println(ex);
        }
        System.out.println("k a");
        gph.drawString("\u65b0\u6e38\u620f", (this.screenWidth / 2),
                (this.originY + 32), Graphics.TOP | Graphics.HCENTER);

        gph.drawString("\u5b8c\u6574\u7248\u4e0b\u8f7d",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5e2e\u52a9",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6218\u6597\u7ecf\u5386",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 4),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u9000\u51fa\u6e38\u620f",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight * 5),
                Graphics.TOP | Graphics.HCENTER);
        // The load entry is drawn last on purpose. When saveData[8] is 0 the color turns gray and
        // stays gray, so any entry drawn after this point would be dimmed too. saveData needs at
        // least 9 bytes.
        if (this.saveData[8] == 0) {
            gph.setColor(0x808080);
        }

        // This is row 1 (originY + 32 + rowHeight), even though it is drawn after rows 2–5.
        gph.drawString("\u8f7d\u5165\u6e38\u620f",
                (this.screenWidth / 2),
                (this.originY + 32 + this.rowHeight),
                Graphics.TOP | Graphics.HCENTER);


        System.out.println("k b");
        // The cursor image sits at originX + 10, left of the highlight bar, which starts 8 px
        // further right.
        gph.drawImage(this.images[29],
                (this.originX + 10),
                (this.originY + this.menuOffset),
                Graphics.LEFT | Graphics.TOP);
        System.out.println("k c");
    }

    void drawMoveHelp(Graphics gph) {
        int i = 0;
        int j = 0;

        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u79fb\u52a8\u68cb\u5b50 >",
                (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);

        gph.drawImage(this.images[6],
                (this.originX + 2),
                (this.originY + 20),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u738b", (this.originX + 20),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[7],
                (this.originX + 2),
                (this.originY + 45),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u540e", (this.originX + 20),
                (this.originY + 45), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[8],
                (this.originX + 2),
                (this.originY + 70),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u8c61", (this.originX + 20),
                (this.originY + 70), Graphics.LEFT | Graphics.TOP);

        for (i = 0; i < 7; i++) {
            for (j = 0; j < 7; j++) {
                gph.setColor(0xffffff);
                // pieceMasks packs several 4-bit diagrams into one int per square of a 7×7 grid. A
                // zero nibble draws nothing, any other value fills a 4×4 cell, and 2 switches the
                // fill to red. Each diagram is therefore 28×28 px, starting at originX + 90.
                if ((this.pieceMasks[i][j] & 0xf) >= 1) {
                    if ((this.pieceMasks[i][j] & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 10 + i * 4), 4, 4);
                }
                // Each diagram reads its own nibble by shift: 0, 4 and 8 here, 12 and 16 in the
                // horse/car page, and 20, 24 and 28 in the pawn page. That uses all eight nibbles
                // of the int, so a new diagram needs a different store.
                if (((this.pieceMasks[i][j] >> 4) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 4) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 40 + i * 4), 4, 4);
                }
                if (((this.pieceMasks[i][j] >> 8) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 8) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 70 + i * 4), 4, 4);
                }
            }
        }
        // Every help page puts images 30 and 31 in the bottom corners, anchored BOTTOM at originY
        // + 118, with the second one 110 px to the right.
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawHorseCarHelp(Graphics gph) {
        int i = 0;
        int j = 0;

        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawImage(this.images[9], (this.originX + 2),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u9a6c",
                (this.originX + 20),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);
        gph.drawImage(this.images[10],
                (this.originX + 2),
                (this.originY + 45),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u8f66", (this.originX + 20),
                (this.originY + 45), Graphics.LEFT | Graphics.TOP);
        // Two diagrams at originY + 10 and + 40, read from nibbles 12 and 16.
        for (i = 0; i < 7; i++) {
            for (j = 0; j < 7; j++) {
                gph.setColor(0xffffff);
                if (((this.pieceMasks[i][j] >> 12) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 12) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 10 + i * 4), 4, 4);
                }
                if (((this.pieceMasks[i][j] >> 16) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 16) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 40 + i * 4), 4, 4);
                }
            }
        }
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawPawnHelp(Graphics gph) {
        int i = 0;
        int j = 0;

        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawImage(this.images[11],
                (this.originX + 2),
                (this.originY + 20),
                Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u5175",
                (this.originX + 20),
                (this.originY + 20), Graphics.LEFT | Graphics.TOP);
        // Same 7×7 layout, but three diagrams are stacked 25 px apart at originY + 35, 60 and 85,
        // lined up with the three labels drawn on the left.
        for (i = 0; i < 7; i++) {
            for (j = 0; j < 7; j++) {
                gph.setColor(0xffffff);
                if (((this.pieceMasks[i][j] >> 20) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 20) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 35 + i * 4), 4, 4);
                }
                if (((this.pieceMasks[i][j] >> 24) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 24) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 60 + i * 4), 4, 4);
                }
                // 0x1c is 28, the top nibble. The shift is arithmetic and can bring in sign bits,
                // but the & 0xf drops them, so a negative mask still yields 0–15.
                if (((this.pieceMasks[i][j] >> 0x1c) & 0xf) >= 1) {
                    if (((this.pieceMasks[i][j] >> 0x1c) & 0xf) == 2) {
                        gph.setColor(0xff0000);
                    }
                    gph.fillRect((this.originX + 90 + j * 4),
                            (this.originY + 85 + i * 4), 4, 4);
                }
            }
        }
        gph.drawString("\u4e00\u822c\u79fb\u52a8",
                (this.originX + 4),
                (this.originY + 40), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u7b2c\u4e00\u6b65\u68cb", (this.originX + 4),
                (this.originY + 65), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u6218\u6597\u4e2d",
                (this.originX + 4),
                (this.originY + 90), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[30], (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawCaptureRule(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5403\u6389\u5bf9\u65b9\u738b\u65f6\u53ef\u4ee5",
                (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5c06\u519b\u3002\u4e0b\u6b21\u51fa\u68cb",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5403\u6389\u5bf9\u65b9\u738b(\u6216\u73a9",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5bb6\u738b\u88ab\u5403\u6389)\u73a9\u5bb6",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5373\u4e3a\u80dc\u5229(\u6216\u5931\u8d25)",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawKingCaptureRule(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u4e0b\u4e00\u6b21\u51fa\u68cb\u7684\u65f6\u5019",
                (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5403\u6389\u738b\u5373\u4e3a\u5c06\u519b\u3002",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6b64\u65f6\u3001\u9664\u4e86\u6321\u5c06\u7684",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u68cb\u4ee5\u5916\u5176\u4ed6\u7684\u68cb\u5b50",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u90fd\u4e0d\u8981\u79fb\u52a8\u3002    ",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }



    void drawSaveHelp(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u4e2d\u9014\u4fdd\u5b58 >",
                (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);

        gph.drawString("\u8f7d\u5165\u6e38\u620f\u540e\u9014\u4e2d",
                (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6570\u636e\u5c06\u4f1a\u81ea\u52a8\u5220\u9664.",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u88ab\u4e0d\u4fdd\u5b58\u4f46\u7535\u6e90",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5207\u65ad\u800c\u4f7f\u6e38\u620f\u7ed3",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3),
                Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u675f\u7684\u65f6\u5019\u3001\u5373\u89c6", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u4e3a\u6253\u6210\u5e73\u5c40\u3002  ", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
        // This page nudges both corner images 2 px outward compared with the other help pages.
        gph.drawImage(this.images[30],
                (this.originX - 2),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110 + 2),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawSpecialRules(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u7279\u6b8a\u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u8fdb\u9636    ", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u5175\u4e00\u76f4\u524d\u8fdb\u5230\u5bf9",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u65b9\u7684\u5e95\u7ebf\u540e\u3001\u53ef",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u4ee5\u53d8\u6210\u4efb\u610f\u68cb\u5b50",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawXiangqiIntro(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u8c61\u68cb\uff01\u4e00\u8d77\u6765  ",
                (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5bf9\u6218\u3001\u7981\u6b62\u89c4\u5219 >",
                (this.screenWidth / 2),
                (this.originY + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u4ee5\u4e0b\u5404\u9879\u89c4\u5219",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u7981\u6b62\u8fdb\u884c\u3002    ",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u8d8b\u52bf",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u738b\u8f66\u6613\u4f4d",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u91cd\u7f6e", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawStalemateRules(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("< \u5e73\u5c40\u89c4\u5219 >", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u738b\u68cb\u53d7\u56f0", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u79fb\u52a8\u7684\u68cb\u5b50\u88ab",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("  \u5403\u6389\u7684\u65f6\u5019\u3002 ",
                (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawHelpNavigation(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("\u5e2e\u52a9\u5411\u5bfc\u529f\u80fd", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u53ea\u5728\u7b80\u5355\u6a21\u5f0f    ", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u6709\u6548              ", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);

        gph.drawString("\u5feb\u88ab\u5403\u6389\u7684\u68cb\u5b50",
                (this.originX + 10),
                (this.originY + 16 + this.rowHeight * 2), Graphics.LEFT | Graphics.TOP);
        gph.drawString("\u53ef\u4ee5\u5403\u6389\u7684\u68cb\u5b50",
                (this.originX + 10),
                (this.originY + 16 + this.rowHeight * 4), Graphics.LEFT | Graphics.TOP);

        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    void drawCustomerInfo(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("==\u5ba2\u6237\u4fe1\u606f==", (this.screenWidth / 2),
                this.originY, Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5ba2\u670d\u7535\u8bdd\uff1a", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("000-00000000", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("0000000000", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1a", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("support@", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("publisher.example", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 5), Graphics.TOP | Graphics.HCENTER);
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
        gph.drawImage(this.images[31],
                (this.originX + 110),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }

    void drawWebsiteInfo(Graphics gph) {
        drawPanel(gph, 0);
        gph.setColor(0xffffff);
        gph.drawString("\u652f\u6301\u7f51\u7ad9", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("www.gamesite.example", (this.screenWidth / 2),
                (this.originY + 16), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u7248\u6743\u4fe1\u606f", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("Copyright (C)", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 2), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("Example Co., Ltd.", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 3), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("All rights reserved.", (this.screenWidth / 2),
                (this.originY + 16 + this.lineHeight * 4), Graphics.TOP | Graphics.HCENTER);
        // Only image 30 is drawn here; this page has no right-hand corner image.
        gph.drawImage(this.images[30],
                (this.originX),
                (this.originY + 118),
                Graphics.LEFT | Graphics.BOTTOM);
    }


    /**
     * When menuState is 5, a yes/no prompt is added below the two score rows, and offsetX picks
     * which choice is highlighted.
     */
    void drawBattleHistory(Graphics gph) {
        int width = 28;
        int height = this.rowHeight;

        drawPanel(gph, 0);
        if (this.menuState == 5) {
            gph.setColor(0xff);
            // The 28 px wide bar and the cursor drawn 8 px left of it both follow offsetX. offsetX
            // is expected to line up with the choice labels at x offsets 24 and 72.
            gph.fillRect((this.originX + this.offsetX), this.originY + 110 - this.lineHeight + 10 + 5, width,
                    height);
        }
        gph.setColor(0xffffff);
        gph.drawString("\u663e\u793a\u8fc7\u5f80\u5bf9\u6218", (this.screenWidth / 2),
                (this.originY), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u7b80\u5355:", (this.originX + 5),
                (this.originY + 16), Graphics.LEFT | Graphics.TOP);
        // Each counter prints as exactly two digits: 7 shows "07", and 123 shows "23" because only
        // the last two digits are kept. Slot 0 of each array fills this row, and slot 1 fills the
        // row below.
        gph.drawString(new StringBuffer().append("").append((this.bonuses[0] / 10) % 10).append("").append(this.bonuses[0] % 10).append(
                "\u80dc").append((this.captureCounts[0] / 10) % 10).append("").append(this.captureCounts[0] % 10).append(
                "\u8d25").append((this.drawCounts[0] / 10) % 10).append("").append(this.drawCounts[0] % 10).append("\u5e73")
                .toString(), (this.screenWidth / 2),
                (this.originY + 16 + this.rowHeight), Graphics.TOP | Graphics.HCENTER);
        gph.drawString("\u4e00\u822c:", (this.originX + 5),
                (this.originY + 16 + this.rowHeight * 2), Graphics.LEFT | Graphics.TOP);
        gph.drawString(new StringBuffer().append("").append((this.bonuses[1] / 10) % 10).append("").append(this.bonuses[1] % 10).append(
                "\u80dc").append((this.captureCounts[1] / 10) % 10).append("").append(this.captureCounts[1] % 10).append(
                "\u8d25").append((this.drawCounts[1] / 10) % 10).append("").append(this.drawCounts[1] % 10).append("\u5e73")
                .toString(), (this.screenWidth / 2),
                (this.originY + 16 + this.rowHeight * 3), Graphics.TOP | Graphics.HCENTER);

        if (this.menuState == 5) {
            gph.drawString("< \u5bf9\u6218\u521d\u59cb\u5316 >", (this.screenWidth / 2),
                    (this.originY + 110 - this.rowHeight + 5 + 5), Graphics.BOTTOM | Graphics.HCENTER);
            gph.drawString("\u662f", (this.originX + 24),
                    (this.originY + 110 + 10 + 5), Graphics.LEFT | Graphics.BOTTOM);
            gph.drawString("\u5426", (this.originX + 72),
                    (this.originY + 110 + 10 + 5), Graphics.LEFT | Graphics.BOTTOM);
            // The cursor image is anchored BOTTOM, 4 px above the baseline of the choice labels at
            // originY + 125.
            gph.drawImage(this.images[29],
                    (this.originX + this.offsetX - 8),
                    (this.originY + 110 - 4 + 10 + 5),
                    Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * The frame is drawn first, so the highlight and the text drawn afterwards stay visible on top
     * of it.
     */
    void drawConfirmDialog(Graphics gph) {
        int width = 42;
        int adj = 15;
        int height = 12;

        drawFrame(adj, 0, height, width, gph);
        // The choices, their highlight and the cursor appear only for dialogIndex 0. Index 1 shows
        // just its text lines.
        if (this.dialogIndex == 0) {
            gph.setColor(0xff00);
            gph.fillRect((this.originX + this.offsetX), this.originY + 48 + this.rowHeight * 3, 28, this.rowHeight);
            gph.setColor(0xffffff);
            gph.drawString("\u662f", (this.originX + 24),
                    (this.originY + 48 + this.rowHeight * 3), Graphics.LEFT | Graphics.TOP);
            gph.drawString("\u5426", (this.originX + 72),
                    (this.originY + 48 + this.rowHeight * 3), Graphics.LEFT | Graphics.TOP);
            gph.drawImage(this.images[29],
                    (this.originX + this.offsetX - 8),
                    (this.originY + 48 + this.rowHeight * 3),
                    Graphics.LEFT | Graphics.TOP);
        }
        // The color is reset here because for dialogIndex 1 the branch above is skipped, and the
        // text would otherwise take whatever color drawFrame left set.
        gph.setColor(0xffffff);
        // The text lines start 10 px below the top of the dialog, one rowHeight apart. The yes/no
        // row above sits at row 3 with no such offset. Empty entries draw nothing visible.
        gph.drawString(new StringBuffer().append("").append(this.confirmTextLines[this.dialogIndex][0]).toString(),
                (this.screenWidth / 2),
                (this.originY + 48 + 10), Graphics.TOP | Graphics.HCENTER);
        gph.drawString(new StringBuffer().append("").append(this.confirmTextLines[this.dialogIndex][1]).toString(),
                (this.screenWidth / 2),
                (this.originY + 48 + this.rowHeight + 10), Graphics.TOP | Graphics.HCENTER);
        gph.drawString(new StringBuffer().append("").append(this.confirmTextLines[this.dialogIndex][2]).toString(),
                (this.screenWidth / 2), (this.originY + 48 + this.rowHeight * 2 + 10),
                Graphics.TOP | Graphics.HCENTER);

    }
}
