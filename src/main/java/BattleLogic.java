/**
 * Holds every piece of round state in static fields and drives one round per call sequence:
 * resetLevel rebuilds the layout and sprites once per pending init, update advances layout,
 * spawning, sprite frames, the countdown, the bonus switch and the player motion in that order
 * each tick, and render draws from the resulting state. Layout comes from mode, which is picked
 * once while it is 0. After spawnDelay ticks one slot, currentIndex, gets a special frame and
 * waiting turns on; moving during that window collapses the group to slot 0 (phase 1), and phase 2
 * makes the next tick respawn.
 */
public final class BattleLogic {
    /**
     * Difficulty input; layout, sprite count, delay and frame choice branch on it at 1, 2, 3, 4,
     * 8, 9 and 25.
     */
    public static int level = 0;

    public static int[] catX = new int[3];

    public static int[] catY = new int[3];

    public static int count = 0;

    /**
     * A slot only gets idle frames from updateSprites once active; resetLevel activates slot 0
     * only, others on their first motion end.
     */
    public static boolean[] active = new boolean[3];

    /**
     * Zero means the slot needs a new idle frame; a nonzero value is held until the slot's motion
     * ends again.
     */
    public static int[] timers = new int[3];

    public static int[] cooldowns = new int[3];

    /**
     * Once set, the currentIndex slot stops getting idle frames and the countdown in updateTimer
     * stops.
     */
    public static boolean waiting = false;

    public static int currentIndex = 0;

    public static int spawnDelay = 0;

    public static int timer = 0;

    /**
     * 0 is normal play, 1 follows the bonus switch, 2 makes the next updateSpawn clear count and
     * respawn.
     */
    public static int phase = 0;

    public static int[] frames = new int[3];

    public static boolean moving = false;

    public static int scroll = 0;

    public static int playerY = 0;

    public static int baseOffset = 0;

    public static int bottomY = 0;

    public static int spacing = 0;

    /**
     * 0 forces updatePositions to choose a layout; 1 to 3 record the chosen one.
     */
    public static int mode = 0;

    /**
     * 1 on landing, then counts 2 to 5 and returns to 0, giving vertical offsets +2, +4, +2, 0.
     */
    public static int jumpState = 0;
        
    public static int[] sizes = new int[5];
    
    public static int[] xPositions = new int[5];
    
    public static int[] lifetimes = new int[5];
    
    public static int[] gains = new int[5];
    
    public static boolean showHint = false;

    public static void resetLevel() {
        // Runs only while the init flag is set; the flag is cleared at the end, so one request
        // gives one reset.
        if (!GameMain.battleInitPending) {
            return;
        }
        randomizeItems();
        jumpState = 0;
        moving = false;
        scroll = 0;
        // Clearing mode before updatePositions makes the layout be chosen again for this round.
        mode = 0;
        updatePositions();
        for (int i = 0; i < 3; i++) {
            // Every layout puts the group at the same height: mode 1 gives 34 - 210 + 330 = 154,
            // mode 2 gives 34 - 165 + 285 = 154, mode 3 gives 34 - 120 + 240 = 154.
            catY[i] = 34 + baseOffset + spacing * 3;
            active[i] = false;
            timers[i] = 0;
            cooldowns[i] = 0;
        }
        count = 1;
        phase = 0;
        catX[0] = 88;
        catX[1] = 60;
        catX[2] = 116;
        active[0] = true;
        waiting = false;
        currentIndex = 0;
        timer = 0;
        // Overwrites count set above with the level-based count and restarts the slot motions.
        spawnSprites();
        resetView();
        GameMain.battleInitPending = false;
    }

    public static void update() {
        // Positions run first so bottomY is current when updateBonus and updateResult read it.
        updatePositions();
        updateSpawn();
        updateSprites();
        updateTimer();
        updateBonus();
        updateResult();
    }

    public static void render() {
        drawBackdrop();
        drawPlayers();
        drawStatus();
        GameMain.drawChallengeHints();
    }
    
    private static void randomizeItems() {
        for (int i = 0; i < 5; i++) {
            sizes[i] = GraphicsUtil.nextRandom(2) + 2;
            xPositions[i] = GraphicsUtil.nextRandom(240);
            lifetimes[i] = GraphicsUtil.nextRandom(100);
            gains[i] = GraphicsUtil.nextRandom(3) + 1;
        }
    }
    
    private static void resetView() {
        GameMain.setAllMotions(5, true, 96);
        showHint = false;
        GameMain.hopCount = 0;
        GameMain.playerX = GameCanvas.screenWidth / 2;
        GameMain.playerY = bottomY;
    }
    
    private static void updatePositions() {
        // Layout is chosen once per round, based on the level
        if (mode == 0) {
            if (level < 4) {
                baseOffset = -210;
                spacing = 110;
                mode = 1;
            } else if (level < 25 && GraphicsUtil.nextRandom(2) != 0) {
                baseOffset = -165;
                spacing = 95;
                mode = 2;
            } else {
                baseOffset = -120;
                spacing = 80;
                mode = 3;
            }
        }
        if (moving) {
            // At 20 per tick the move takes 6 ticks for spacing 110 (120 passes 110), 5 for 95 and
            // 4 for 80.
            scroll += 20;
            playerY = 34 + baseOffset + scroll;
            if (scroll >= spacing) {
                // Snaps to exactly one spacing so overshoot from the last 20 step is discarded.
                playerY = 34 + baseOffset + spacing;
                moving = false;
                scroll = 0;
                jumpState = 1;
            }
        } else {
            if (jumpState > 0) {
                jumpState++;
            }
            if (jumpState == 2 || jumpState == 4) {
                playerY = 34 + baseOffset + 2;
            } else if (jumpState == 3) {
                playerY = 34 + baseOffset + 4;
            } else {
                playerY = 34 + baseOffset;
            }
            if (jumpState == 5) {
                jumpState = 0;
            }
        }
        // The lower row repeats the same bounce offset as playerY, two spacings down; mode 1 at
        // rest gives 34 - 210 + 220 = 44.
        if (jumpState == 2 || jumpState == 4) {
            bottomY = 34 + baseOffset + spacing * 2 + 2;
        } else if (jumpState == 3) {
            bottomY = 34 + baseOffset + spacing * 2 + 4;
        } else {
            bottomY = 34 + baseOffset + spacing * 2;
        }
    }
    
    private static void updateSpawn() {
        // Phase 2 is consumed here, and count 0 is what triggers the respawn below.
        if (phase == 2) {
            phase = 0;
            count = 0;
        }
        if (phase == 0 && count == 0) {
            spawnSprites();
            // The special slot is chosen among the slots just spawned.
            currentIndex = GraphicsUtil.nextRandom(count);
            // Delay is always even; a draw of 4 gives (4 + 1) * 2 = 10 ticks.
            spawnDelay = (GraphicsUtil.nextRandom(10) + 1) * 2;
            // Higher levels sometimes skip the delay entirely: draws below 3 of 10 for levels 9 to
            // 24, below 5 of 10 from 25 on.
            if (level >= 9 && level < 25) {
                if (GraphicsUtil.nextRandom(10) < 3) {
                    spawnDelay = 0;
                }
            } else if (level >= 25 && GraphicsUtil.nextRandom(10) < 5) {
                spawnDelay = 0;
            }
            waiting = false;
        }
    }
    
    private static void spawnSprites() {
        // Level 0 or subMode 1 always gives a single sprite; level 3 also gives one, levels 4 to 7
        // draw one or two and 8 up draw up to three.
        if (level >= 1 && GameMain.subMode != 1) {
            if (level < 2) {
                count = 2;
            } else if (level < 3) {
                count = 3;
            } else if (level < 4) {
                count = 1;
            } else if (level < 8) {
                count = GraphicsUtil.nextRandom(2) + 1;
            } else {
                count = GraphicsUtil.nextRandom(3) + 1;
            }
        } else {
            count = 1;
        }
        if (count >= 1) {
            frames[0] = 2;
        }
        if (count >= 2) {
            frames[1] = 5;
        }
        if (count == 3) {
            frames[2] = 10;
        }
        // Restarts each live slot on its starting frame (2, 5, 10).
        for (int i = 0; i < count; i++) {
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][i], GameCanvas.catImage, frames[i], true, 1);
        }
    }
    
    private static void updateSprites() {
        for (int i = 0; i < count; i++) {
            // A motion end in phase 0 activates the slot, else clears its timer, else with waiting
            // set ends the stage; since the currentIndex slot is not refreshed while waiting, its
            // second motion end reaches endStage.
            if (GameCanvas.spriteGrid[0][i].ended == 1 && phase == 0) {
                if (!active[i]) {
                    active[i] = true;
                } else if (timers[i] != 0) {
                    timers[i] = 0;
                } else if (waiting && GameMain.subMode != 1) {
                    GameMain.endStage();
                }
            }
            if (active[i] && (i != currentIndex || !waiting)) {
                if (timers[i] == 0) {
                    // The draw is clamped to at most 3, and below level 3 a 2 becomes 3; a draw of
                    // 7 gives 8 then 3.
                    timers[i] = GraphicsUtil.nextRandom(10) + 1;
                    if (level < 3 && timers[i] == 2) {
                        timers[i] = 3;
                    }
                    if (timers[i] > 3 || GameMain.subMode == 1) {
                        timers[i] = 3;
                    }
                    // Idle frames per slot are timer offsets from -1, 5 and 10, so timer 3 gives
                    // frames 2, 8 and 13.
                    if (i == 0) {
                        frames[i] = -1 + timers[i];
                    } else if (i == 1) {
                        frames[i] = 5 + timers[i];
                    } else {
                        frames[i] = 10 + timers[i];
                    }
                    SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][i], GameCanvas.catImage, frames[i], true, 1);
                }
            } else if (GameCanvas.spriteGrid[0][i].ended == 1 && i == 0 && phase == 1) {
                frames[0] = 4;
                SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, frames[0], true, 1);
                phase = 2;
            }
        }
    }
    private static void updateTimer() {
        if (!waiting) {
            timer++;
            // subMode 1 never starts waiting, so it never reaches chooseFrame or the bonus switch.
            if (timer >= spawnDelay && GameMain.subMode != 1) {
                waiting = true;
                chooseFrame();
                SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][currentIndex], GameCanvas.catImage, frames[currentIndex], true, 1);
                timer = 0;
            }
        }
    }
    
    /**
     * Frames step by 8 per slot from a level-based base; level 10 in mode 3 gives slot 1 frame 24
     * on a draw below 70, else 23.
     */
    private static void chooseFrame() {
        if (level < 4) {
            frames[currentIndex] = 22 + 8 * currentIndex;
            return;
        }
        if (level < 8) {
            if (mode == 2) {
                if (GraphicsUtil.nextRandom(100) < 50) {
                    frames[currentIndex] = 18 + 8 * currentIndex;
                } else {
                    frames[currentIndex] = 17 + 8 * currentIndex;
                }
            } else {
                frames[currentIndex] = 16 + 8 * currentIndex;
            }
            return;
        }
        if (level < 25) {
            if (mode == 2) {
                frames[currentIndex] = 17 + 8 * currentIndex;
            } else if (GraphicsUtil.nextRandom(100) < 70) {
                frames[currentIndex] = 16 + 8 * currentIndex;
            } else {
                frames[currentIndex] = 15 + 8 * currentIndex;
            }
            return;
        }
        frames[currentIndex] = 15 + 8 * currentIndex;
    }

    private static void updateBonus() {
        // Moving while the special slot is showing switches to a single slot 0 whose frame depends
        // on which slot was chosen.
        if (moving && waiting && phase == 0 && GameMain.subMode != 1) {
            if (currentIndex == 0) {
                frames[0] = 3;
            } else if (currentIndex == 1) {
                frames[0] = 9;
            } else {
                frames[0] = 14;
            }
            phase = 1;
            count = 1;
            currentIndex = 0;
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, frames[0], true, 1);
            // currentIndex is already 0 here, so this moves slot 0 one spacing below the lower
            // row.
            catY[currentIndex] = bottomY + spacing;
        }
    }

    private static void updateResult() {
        GameMain.playerY = bottomY;
        if (moving) {
            // The player motion is set only on the first moving tick; later ticks just count.
            GameMain.hopCount++;
            if (GameMain.hopCount == 1) {
                if (!GameMain.exitFlag && GameMain.subMode != 1) {
                    GameMain.setAllMotions(22, true, 1);
                } else {
                    GameMain.setAllMotions(6, true, 1);
                }
                showHint = true;
            }
        } else if (GameCanvas.playerSprite.ended == 1) {
            GameMain.setAllMotions(5, true, 96);
            showHint = false;
            GameMain.hopCount = 0;
        }
    }
    
    private static void drawBackdrop() {
        SpriteLoader.drawImageAnchor(GameCanvas.avoidImage, 0 + GameCanvas.offsetX, 34, 0);
        // One top strip at 34, then four rows one spacing apart starting from playerY, so rows
        // follow the scroll.
        for (int i = 0; i < 4; i++) {
            SpriteLoader.drawImageAnchor(GameCanvas.avoidImage, 0 + GameCanvas.offsetX, playerY + spacing * i, 1);
        }
    }
    
    private static void drawPlayers() {
        // Vertical bounce offset while landing
        int offset = 0;
        if (jumpState == 2 || jumpState == 4) {
            offset = 2;
        } else if (jumpState == 3) {
            offset = 4;
        }
        // subMode 1 draws slot 0 alone from fixed frames, flickering to the alternate frame on
        // even phaseTimer values above 40.
        if (GameMain.subMode == 1) {
            if (moving) {
                if (GameMain.phaseTimer > 40 && GameMain.phaseTimer % 2 == 0) {
                    SpriteLoader.drawImageAnchor(GameCanvas.catImage, catX[0], catY[0] + offset, 8);
                } else {
                    SpriteLoader.drawImageAnchor(GameCanvas.catImage, catX[0], catY[0] + offset, 33);
                }
                return;
            }
            if (GameMain.phaseTimer > 40 && GameMain.phaseTimer % 2 == 0) {
                SpriteLoader.drawImageAnchor(GameCanvas.catImage, catX[0], catY[0] + offset, 9);
            } else {
                SpriteLoader.drawImageAnchor(GameCanvas.catImage, catX[0], catY[0] + offset, 32);
            }
            return;
        }
        if (GameMain.gameState == 3) {
            // In game state 3 all three slots advance one frame per draw on top of normal
            // animation.
            GameCanvas.spriteGrid[0][0].frame++;
            GameCanvas.spriteGrid[0][1].frame++;
            GameCanvas.spriteGrid[0][2].frame++;
        }
        if (count == 1) {
            GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, catX[0], catY[0] + offset, frames[0], 1);
        } else if (count == 2) {
            // Slot 1 is drawn before slot 0 and slot 2 last, which sets their overlap.
            GameMain.animateSprite(GameCanvas.spriteGrid[0][1], GameCanvas.catImage, catX[1], catY[1] + offset, frames[1], 1);
            GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, catX[0], catY[0] + offset, frames[0], 1);
        } else if (count == 3) {
            GameMain.animateSprite(GameCanvas.spriteGrid[0][1], GameCanvas.catImage, catX[1], catY[1] + offset, frames[1], 1);
            GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, catX[0], catY[0] + offset, frames[0], 1);
            GameMain.animateSprite(GameCanvas.spriteGrid[0][2], GameCanvas.catImage, catX[2], catY[2] + offset, frames[2], 1);
        }
    }
    
    private static void drawStatus() {
        // Uses the same motion choice as updateResult: 22 normally, 6 with exitFlag or subMode 1,
        // idle 5 otherwise.
        if (GameMain.gameState < 4) {
            if (showHint) {
                if (!GameMain.exitFlag && GameMain.subMode != 1) {
                    GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 22, 1);
                } else {
                    GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 6, 1);
                }
            } else {
                GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 5, 96);
            }
        }
    }
}
