/**
 * Runs a minigame of three ring patterns, each drawn as twelve colored segments that rotate with
 * tick, held in static arrays indexed 0..2 where slot 0 is the newest. initPatterns builds all
 * three once when GameMain asks; each frame, update advances a stepped transition while active is
 * true and places the player, and render draws the rings, sampling the colors under two fixed
 * segments into leftMarker and rightMarker. At a transition's first step matching markers count a
 * round and start the next mode, otherwise the stage ends; the rings then slide, shift one slot
 * older and a new slot 0 is built.
 */
public final class PatternGame {

    /**
     * Besides counting frames, layoutPatterns resets it, so updateTransition compares it with 12
     * to choose challenge or normal mode.
     */
    public static int     tick = 0;                      //游戏计数器
    public static int     roundCount = 0;                //当前回合数
    /**
     * Ring size per slot, 1 to 3: it picks the icon, the frame block in drawSegment and the
     * spacing in layoutPatterns; randomizeType yields only 2 or 3.
     */
    public static int[]   patternTypes = new int[3];
    /**
     * Color behavior per slot: up to 3 shows fixed segment colors, 4 flashes two colors every 8
     * ticks, 5 and above cycles three colors every 15 ticks.
     */
    public static int[]   patternKinds = new int[3];
    /**
     * Values 0..3 select one of four circle images; a slot's first color copies the next older
     * slot's third color.
     */
    public static int[][] patternColors = new int[3][4];  //每个图形的4种颜色
    public static int[]   xs = new int[3];
    public static int[]   ys = new int[3];
    public static int[]   currentColors = new int[4];    //当前显示的颜色
    /**
     * Set by layoutPatterns; drawPatterns draws slot 0 offset by (30,10) while it is set, and
     * drawOverlay clears it after one frame.
     */
    public static boolean shifted = false;
    public static boolean active = false;
    /**
     * Calls since the transition began: step 1 settles the outcome, steps 2 to 4 run only while
     * waiting is set.
     */
    public static int     phaseStep = 0;
    public static boolean waiting = false;
    /**
     * Sampled color plus one (1..4) under segment 9 of slot 0; rightMarker does the same for
     * segment 3 of slot 1.
     */
    public static int     leftMarker = 0;
    public static int     rightMarker = 0;

    public static void initPatterns() {
        // Colors are assigned from slot 2 down to 0 because each slot's first color copies the
        // next older slot's third color, which must already exist; clearing the flag makes later
        // calls do nothing.
        if (GameMain.patternInitPending) {
            int i; 
            for (i = 0; i < 3; i++) {
                randomizeType(i);
                randomizeKind(i);
            }
            for (i = 2; i >= 0; i--) {
                assignColors(i);
            }
            layoutPatterns();//处理x&y坐标
            updatePlayerY();
            GameMain.waveTimer = 0;
            GameMain.patternInitPending = false;
            return;
        }
    }
    /**
     * The transition runs before the player is placed, so a transition finishing this frame
     * repositions the player at once.
     */
    public static void update() {
        updateTransition();
        updatePlayerY();
        if (!active) {
            GameMain.updateSpawnTimer();
        }
    }

    /**
     * Drawing the patterns also refreshes leftMarker and rightMarker, which the next update reads;
     * the overlay comes after so the player appears on top.
     */
    public static void render() {
        drawPatterns();
        drawOverlay();
        if (!active) {
            GameMain.drawEndSprite();
        }
    }
    
    private static void randomizeType(int i) {
        patternTypes[i] = GraphicsUtil.nextRandom(2) + 2;
    }

    /**
     * Difficulty rises with roundCount: up to 4 gives kind 2, 5 to 8 gives 2 or 3, 9 to 25 gives 2
     * or 3 half the time and 4 otherwise, and beyond that 3, 4 or 5.
     */
    private static void randomizeKind(int i) {
        if (roundCount <= 4) {
            patternKinds[i] = 2;
        } else if (roundCount <= 8) {
            patternKinds[i] = GraphicsUtil.nextRandom(2) + 2;
        } else if (roundCount <= 25) {
            if (GraphicsUtil.nextRandom(2) == 0) {
                patternKinds[i] = GraphicsUtil.nextRandom(2) + 2;
            } else {
                patternKinds[i] = 4;
            }
        } else if (GraphicsUtil.nextRandom(2) == 0) {
            patternKinds[i] = 3;
        } else {
            patternKinds[i] = GraphicsUtil.nextRandom(2) + 4;
        }
        // Checked whichever slot was just set: if slots 0 and 1 both flash, slot 0 drops by 3,
        // e.g. 5 becomes 2, so the newest ring keeps fixed colors.
        if (patternKinds[1] > 3 && patternKinds[0] > 3) {
            patternKinds[0] = patternKinds[0] - 3;
        }
    }

    private static void assignColors(int i) {
        // Kinds that differ by 3 share a color layout; a kind outside 1..6 leaves the colors
        // untouched.
        switch (patternKinds[i]) {
            default:
                break;

            case 1:
            case 4:
                if (i == 2) {
                    patternColors[i][0] = GraphicsUtil.nextRandom(4);
                } else {
                    patternColors[i][0] = patternColors[i + 1][2];
                }
                patternColors[i][1] = patternColors[i][0];
                patternColors[i][2] = GraphicsUtil.nextRandom(4);
                // A clash is bumped to the next color mod 4, e.g. first color 3 and draw 3 gives
                // 0, so the two halves differ.
                if (patternColors[i][2] == patternColors[i][0]) {
                	patternColors[i][2] = (patternColors[i][0] + 1) % 4;
                }
                patternColors[i][3] = patternColors[i][2];
                break;

            case 2:
            case 5:
                if (i == 2) {
                    patternColors[i][0] = GraphicsUtil.nextRandom(4);
                } else {
                    patternColors[i][0] = patternColors[i + 1][2];
                }
                patternColors[i][1] = patternColors[i][0];
                patternColors[i][2] = GraphicsUtil.nextRandom(4);
                if (patternColors[i][2] == patternColors[i][0]) {
                	patternColors[i][2] = (patternColors[i][0] + 1) % 4;
                }
                // The fourth color must differ from the first and third; each loop bumps it, and
                // the inner break covers a bump landing on the other color, e.g. colors 1 and 2
                // with draw 1 become 2, then 3.
                patternColors[i][3] = GraphicsUtil.nextRandom(4);
                while (patternColors[i][3] == patternColors[i][0]) {
                	patternColors[i][3] = (patternColors[i][0] + 1) % 4;
                    if (patternColors[i][3] == patternColors[i][2]) {
                    	patternColors[i][3] = (patternColors[i][2] + 1) % 4;
                    	break;
                    }
                }
                while (patternColors[i][3] == patternColors[i][2]) {
                	patternColors[i][3] = (patternColors[i][2] + 1) % 4;
                	if (patternColors[i][3] == patternColors[i][0]) {
                		patternColors[i][3] = (patternColors[i][0] + 1) % 4;
                		break;
                	}
                }
                break;

            case 3:
            case 6:
            	if (i == 2) {
            		patternColors[i][0] = GraphicsUtil.nextRandom(4);
                } else {
                    patternColors[i][0] = patternColors[i + 1][2];
                }
            	// Four consecutive colors mod 4, so all differ, e.g. starting at 2 gives 2, 3, 0,
            	// 1.
            	patternColors[i][1] = (patternColors[i][0] + 1) % 4;
                patternColors[i][2] = (patternColors[i][1] + 1) % 4;
                patternColors[i][3] = (patternColors[i][2] + 1) % 4;
                break;
        }
    }

    /**
     * Slot 0 starts at (115,90) and each older slot steps up and left by a gap set by the pair of
     * ring sizes, twice as far in x as in y, e.g. types 2 and 3 give (60,30).
     */
    private static void layoutPatterns() {
        xs[0] = 115;
        ys[0] = 90;
        for (int i = 0; i < 2; i++) {
            if (patternTypes[i] == 1 && patternTypes[i + 1] == 1) {
                xs[i + 1] = xs[i] - 94;
                ys[i + 1] = ys[i] - 47;
            } else if (patternTypes[i] == 1 && patternTypes[i + 1] == 2 || patternTypes[i] == 2 && patternTypes[i + 1] == 1) {
                xs[i + 1] = xs[i] - 82;
                ys[i + 1] = ys[i] - 41;
            } else if (patternTypes[i] == 1 && patternTypes[i + 1] == 3 || patternTypes[i] == 3 && patternTypes[i + 1] == 1) {
                xs[i + 1] = xs[i] - 72;
                ys[i + 1] = ys[i] - 36;
            } else if (patternTypes[i] == 2 && patternTypes[i + 1] == 2) {
                xs[i + 1] = xs[i] - 70;
                ys[i + 1] = ys[i] - 35;
            } else if (patternTypes[i] == 2 && patternTypes[i + 1] == 3 || patternTypes[i] == 3 && patternTypes[i + 1] == 2) {
                xs[i + 1] = xs[i] - 60;
                ys[i + 1] = ys[i] - 30;
            } else if (patternTypes[i] == 3 && patternTypes[i + 1] == 3) {
                xs[i + 1] = xs[i] - 50;
                ys[i + 1] = ys[i] - 25;
            }
        }

        // Slot 0 is nudged right by 20 for type 2 or 10 for type 3, and tick restarts so the
        // reaction window begins anew.
        xs[0] += 40 - patternTypes[0] * 10;
        shifted = true;
        tick = 0;
    }

    private static void updateTransition() {
        // One step per call while active; step 1 settles the outcome, steps 2 and 3 slide every
        // slot by (20,10) then (30,15), and step 4 shifts the rings and ends the transition.
        if (active) {
            phaseStep++;
            if (phaseStep == 1) {
                if (GameMain.subMode == 1) {
                	GameMain.onHit();
                	waiting = true;
                } else if (leftMarker != rightMarker && (GameCanvas.miniGameCheat != 1 || !GameCanvas.cheatEnabled)) {
                	GameMain.playerY = Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) + 34;
                	GameMain.endStage();
                } else {
                    roundCount++;
                    waiting = true;
                    // A match within 12 ticks of the last layout starts challenge mode; a slower
                    // one starts normal mode.
                    if (tick <= 12) {
                    	GameMain.startChallengeMode();
                    } else {
                        if (GameMain.gameState != 3) {
                        	SoundPlayer.playTrack(16);
                        }
                        GameMain.startNormalMode();
                    }
                }
                // Resets slot 0 to its base x, dropping the nudge layoutPatterns added.
                xs[0] = 115;
                GameMain.waveTimer = 0;
            } else if (waiting) {
                if (phaseStep == 2) {
                    for (int i = 0; i < 3; i++) {
                        xs[i] -= 20;
                        ys[i] -= 10;
                    }

                } else if (phaseStep == 3) {
                    for (int j = 0; j < 3; j++) {
                        xs[j] -= 30;
                        ys[j] -= 15;
                    }
                } else if (phaseStep == 4) {
                    for (int k = 2; k > 0; k--) {
                        //move patternTypes patternKinds patternColors to the next slot 
                        patternTypes[k] = patternTypes[k - 1];
                        patternKinds[k] = patternKinds[k - 1];
                        for (int slot = 0; slot < 4; slot++) {
                            patternColors[k][slot] = patternColors[k - 1][slot];
                        }
                    }
                    // Slot 2 now holds the old slot 1; filling every color with its third color
                    // makes the oldest ring one solid color.
                    for (int slot = 0; slot < 4; slot++) {
                        patternColors[2][slot] = patternColors[2][2];
                    }
                    // The new slot 0 takes its first color from slot 1's third, so it must be
                    // built after the shift; layoutPatterns then recomputes all positions and
                    // restarts tick.
                    randomizeType(0);
                    randomizeKind(0);
                    assignColors(0);
                    layoutPatterns();
                    active = false;
                    waiting = false;
                    phaseStep = 0;
                }
            }
        }
    }

    private static void updatePlayerY() {
        if (!active) {
        	GameMain.playerX = xs[0];
            // The player stands higher for larger rings: type 2 adds half the frame-1 height plus
            // one pixel, type 3 the full frame-1 height.
            if (patternTypes[0] == 1) {
            	GameMain.playerY = Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) + 34;
            } else if (patternTypes[0] == 2) {
            	GameMain.playerY = Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) - SpriteLoader.getImageHeight(GameCanvas.repairImage, 1) / 2 - 1 + 34;
            } else {
            	GameMain.playerY = Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) - SpriteLoader.getImageHeight(GameCanvas.repairImage, 1) + 34;
            }
        }
    }

    private static void drawPatterns() {
        // The offset is undone after drawing, so the stored position of slot 0 is unchanged.
        if (shifted) {
            xs[0] += 30;
            ys[0] += 10;
        }
        // tick advances only while gameState is 2 and the game is not paused, freezing rotation
        // and reaction timing otherwise.
        if(GameMain.gameState==2&&Julta.paused==false) tick++;
        for (int i = 0; i < 3; i++) {
            // In subMode 1 every segment uses color 5, drawn with circleImage4, while phaseTimer
            // is at most 40 and on its odd values after that.
            if (GameMain.subMode == 1 && (GameMain.phaseTimer <= 40 || GameMain.phaseTimer % 2 != 0)) {
                for (int k = 0; k < 4; k++) {
                    currentColors[k] = 5;
                }
            } else if (patternKinds[i] <= 3) {
                for (int k = 0; k < 4; k++) {
                    currentColors[k] = patternColors[i][k];
                }
            } else if (patternKinds[i] == 4) {
                // Kind 4 shows the first color for ticks 1 to 4 of every 8 and the third
                // otherwise; higher kinds show first, third and fourth colors in blocks of 1 to 5,
                // 6 to 10 and the rest of each 15.
                if (tick % 8 >= 1 && tick % 8 <= 4) {
                    for (int k = 0; k < 4; k++) {
                        currentColors[k] = patternColors[i][0];
                    }
                } else {
                    for (int k = 0; k < 4; k++) {
                        currentColors[k] = patternColors[i][2];
                    }
                }
            } else if (tick % 15 >= 1 && tick % 15 <= 5) {
                for (int k = 0; k < 4; k++) {
                    currentColors[k] = patternColors[i][0];
                }

            } else if (tick % 15 >= 6 && tick % 15 <= 10) {
                for (int k = 0; k < 4; k++) {
                    currentColors[k] = patternColors[i][2];
                }
            } else {
                for (int k = 0; k < 4; k++) {
                    currentColors[k] = patternColors[i][3];
                }
            }
            // Segments form four groups of three that rotate one step per tick: segment s uses
            // group ((s - tick) mod 12) / 3, e.g. at tick 1 segments 1 to 3 use currentColors[0]
            // and segment 0 uses [3].
            for (int segment = 0; segment < 12; segment++) {
                if (segment == (0 + tick) % 12 || segment == (1 + tick) % 12 || segment == (2 + tick) % 12) {
                    drawSegment(i, segment, currentColors[0]);
                } else if (segment == (3 + tick) % 12 || segment == (4 + tick) % 12 || segment == (5 + tick) % 12) {
                    drawSegment(i, segment, currentColors[1]);
                } else if (segment == (6 + tick) % 12 || segment == (7 + tick) % 12 || segment == (8 + tick) % 12) {
                    drawSegment(i, segment, currentColors[2]);
                } else {
                    drawSegment(i, segment, currentColors[3]);
                }
                // The color group now covering segment 9 is recomputed from tick by the same rule,
                // e.g. tick mod 12 of 1 gives group 2.
                if (i == 0 && segment == 9) {
                    int colorIndex;
                    if (tick % 12 >= 1 && tick % 12 <= 3) {
                        colorIndex = 2;
                    } else if (tick % 12 >= 4 && tick % 12 <= 6) {
                        colorIndex = 1;
                    } else if (tick % 12 >= 7 && tick % 12 <= 9) {
                        colorIndex = 0;
                    } else {
                        colorIndex = 3;
                    }
                    // Storing color plus one keeps markers in 1..4; color 5 matches nothing, so
                    // the previous marker stays.
                    for (int color = 0; color < 4; color++) {
                        if (currentColors[colorIndex] == color) {
                            leftMarker = color + 1;
                        }
                    }

                } else if (i == 1 && segment == 3) {
                    int colorIndex;
                    if (tick % 12 >= 1 && tick % 12 <= 3) {
                        colorIndex = 0;
                    } else if (tick % 12 >= 4 && tick % 12 <= 6) {
                        colorIndex = 3;
                    } else if (tick % 12 >= 7 && tick % 12 <= 9) {
                        colorIndex = 2;
                    } else {
                        colorIndex = 1;
                    }
                    for (int color = 0; color < 4; color++) {
                        if (currentColors[colorIndex] == color) {
                            rightMarker = color + 1;
                        }
                    }
                }
            }
            if (patternTypes[i] == 1) {
                drawIconC(xs[i], ys[i]);
            } else if (patternTypes[i] == 2) {
                drawIconB(xs[i], ys[i]);
            } else {
                drawIconA(xs[i], ys[i]);
            }
            SpriteLoader.drawFrame(GameCanvas.repairImage, xs[i], ys[i], 1);
        }

        if (shifted) {
            xs[0] -= 30;
            ys[0] -= 10;
        }
        // The frame-3 sprite midway between slots 0 and 1 appears only during the first 12 ticks
        // of normal play.
        if (tick < 12 && GameMain.subMode != 1 && GameMain.gameState == 2) {
            SpriteLoader.drawFrame(GameCanvas.repairImage, (xs[0] + xs[1]) / 2, (ys[0] + ys[1]) / 2, 3);
        }
    }

    private static void drawIconA(int x, int y) {
        SpriteLoader.drawFrame(GameCanvas.repairImage, x, y, 4);
    }

    private static void drawIconB(int x, int y) {
        SpriteLoader.drawFrame(GameCanvas.repairImage, x, y, 5);
    }

    private static void drawIconC(int x, int y) {
        SpriteLoader.drawFrame(GameCanvas.repairImage, x, y, 6);
    }

    public static void drawBackground(int x, int y) {
        SpriteLoader.drawFrame(GameCanvas.repairImage, x, y, 7);
    }

    private static void drawSegment(int pattern, int segment, int color) {
        // Each ring type owns 24 frames in two alternating sets of 12, e.g. type 3, odd tick,
        // segment 5 gives 12 + 48 + 5 = 65.
        int frame = tick % 2 * 12 + (patternTypes[pattern] - 1) * 24 + segment;
        int x = xs[pattern];
        int y = ys[pattern];
        if (color == 0) {
            SpriteLoader.drawFrame(GameCanvas.gameCircleImage, x, y, frame);
            return;
        }
        if (color == 1) {
            SpriteLoader.drawFrame(GameCanvas.circleImage1, x, y, frame);
            return;
        }
        if (color == 2) {
            SpriteLoader.drawFrame(GameCanvas.circleImage2, x, y, frame);
            return;
        }
        if (color == 3) {
            SpriteLoader.drawFrame(GameCanvas.circleImage3, x, y, frame);
        } else {
            SpriteLoader.drawFrame(GameCanvas.circleImage4, x, y, frame);
        }
    }

    private static void drawOverlay() {
        // During a transition the player uses sprite set 0, for the one frame after a layout set 1
        // (clearing shifted, which also ends slot 0's offset), and otherwise the animated set.
        if (GameMain.gameState < 4) {
        	SpriteLoader.drawFrame(GameCanvas.repairImage, 125, Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) + 34, 2);
            if (active) {
            	GameMain.drawPlayerSprites(GameMain.playerX, GameMain.playerY, 0);
            } else if (shifted) {
            	GameMain.drawPlayerSprites(GameMain.playerX, GameMain.playerY, 1);
                shifted = false;
            } else {
            	GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 11, 96);
            }
        }
    }
}
