/**
 * Drives the lab-select screen (screen 1) and the lab entry screen (screen 3): update advances the
 * frame counter and runs the logic for the current screen, draw renders that screen, and onKey
 * turns key codes into cursor moves, dialog starts and screen changes. All of its state is in
 * static fields that GameMain, GameMenu, GameCanvas and ItemMenu also read or write. Dialogs are
 * picked by stage and subStage, and their text comes from GameMain.loadStageText; checkDialogEnd
 * closes a dialog and moves the story on. Screen switches set frames to 0, so the next update sees
 * frames 1 and runs that screen's one-time setup.
 */
public final class GameFlow {

    /**
     * Lab cursor in 0..5; the left and right handling in onKey never leaves it on 3, so the lab
     * art indexes subtract one for selections 4 and 5.
     */
    public static int selection = 0;
    public static int stateFlag = 0;
    /**
     * 1 is the lab-select screen and 3 the lab entry screen; other values are neither updated nor
     * drawn.
     */
    public static int screen = 1;
    /**
     * Frames since the current screen was entered; code that switches screens resets it to 0.
     */
    public static int frames = 0;
    /**
     * Goes up once per visit to the entry screen, on its second frame; its parity picks the
     * subStage in beginStage.
     */
    public static int idleCount = 0;
    /**
     * scrollLeft, scrollRight, unlockShown and backPressed are set by onKey and cleared by
     * drawMenu after one frame of their extra artwork.
     */
    public static boolean scrollLeft = false;
    public static boolean scrollRight = false;
    public static boolean unlockShown = false;
    public static boolean backPressed = false;
    public static boolean dialogOpen = false;

    public static int playerAnim = 0;
    public static int doctorAnim = 0;
    public static int bubbleWidth = 0;
    public static int bubbleHeight = 0;
    /**
     * Ordinal of the unlock found by countReady, 0 when there is none; applyUnlock consumes it.
     */
    public static byte pendingStage = 0;

    /**
     * 1 to 4 are the chained starter dialogs, 5 plus selection the dialog for a lab not yet
     * played, 11, 12, 13 and 15 the unlock dialogs, and 17 and 18 the texts loaded when the entry
     * screen opens or play starts.
     */
    public static int stage = 1;
    public static int subStage = 0;

    /**
     * Gates motion restarts: player motions are reapplied only while it is 0 or 1 and the doctor's
     * only at 0; checkDialogEnd also compares it with bubbleHeight to auto-advance.
     */
    public static int counter = 0;
    public static boolean talkSoundPending = false;
    public static boolean showingScores = false;
    /**
     * Set by key -7 while a dialog is open; checkDialogEnd then closes the dialog on its next run
     * and clears the flag.
     */
    public static boolean dialogSkipped;

    /**
     * Advances frames unless Julta.paused is set, then runs the current screen's logic. The
     * increment comes first, so a screen entered with frames 0 sees frames 1 on its first update.
     */
    public static void update() {
        if (!Julta.paused) frames++;
        switch (screen) {
            case 1:
                enterStage(); break;
            case 3:
                updateWait(); break;
        }
    }

    /**
     * On its first frame sets the starting motions for the player, the doctor and the lab preview;
     * on every frame it then maps stage and subStage to animations and checks whether the dialog
     * has ended.
     */
    private static void enterStage() {
        if (frames == 1) {
            // prime the dialog state once at entry
            playerAnim = 0;
            doctorAnim = 1;

            GameMain.setAllMotions(playerAnim, true, 1);

            SpriteLoader.setChangeMotion(GameCanvas.doctorSprite, GameCanvas.doctorImage, doctorAnim, true, 1);

            // The preview motion skips index 3, which selection never takes: selection 4 shows
            // motion 3 and selection 5 shows motion 4.
            int lab = GameFlow.selection;
            if (GameFlow.selection >= 4) {
                lab = GameFlow.selection - 1;
            }
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.uiLabPreviewImage, lab, true, 96);

            if (stage == 1) {
                playerAnim = 25;
                GameMain.setAllMotions(playerAnim, true, 96);
            }
        }

        setPlayerAnim();
        setDoctorAnim();
        checkDialogEnd();
    }

    /**
     * Maps stage and subStage to a player animation, 0 when no branch matches; stages outside the
     * switch keep the previous value.
     */
    private static void setPlayerAnim() {
        switch (stage) {
            case 1:
                if (subStage == 1) playerAnim = 25;
                else if (subStage == 2) playerAnim = 28;
                else if (subStage == 4) playerAnim = 2;
                else if (subStage == 5 || subStage == 17) playerAnim = 26;
                else if (subStage == 9) playerAnim = 5;
                else if (subStage == 10) playerAnim = 27;
                else playerAnim = 0;
                break;
            case 2:
                if (subStage == 2) playerAnim = 3;
                else if (subStage == 3 || subStage == 10) playerAnim = 26;
                else if (subStage == 9 || subStage == 21) playerAnim = 28;
                else playerAnim = 0;
                break;
            case 3:
                if (subStage == 3) playerAnim = 26;
                else if (subStage == 6 || subStage == 9) playerAnim = 27;
                else playerAnim = 0;
                break;
            case 4:
                if (subStage == 4 || subStage == 6) playerAnim = 26;
                else if (subStage == 8) {
                    playerAnim = 2;
                    // Once the animation-2 motion has ended, switches straight to 26 and restarts
                    // the motions in this same frame.
                    if (GameCanvas.playerSprite.ended == 1) { playerAnim = 26; GameMain.setAllMotions(playerAnim, true, 96); }
                }
                else playerAnim = 0;
                break;
            case 9:
            case 5:
            case 6:
            case 7:
            case 15:
            case 11:
            case 12:
            case 13:
            case 14: playerAnim = 0; break;
            case 10:
                if (subStage == 9) playerAnim = 26;
                else playerAnim = 0;
                break;
        }
        // Motions restart only while counter is 0 or 1, so later frames keep running the motion
        // already set. Animations 2 and 3 are started with the value 1, all others with 96.
        if (counter > 1) return;
        if (playerAnim == 2 || playerAnim == 3) GameMain.setAllMotions(playerAnim, true, 1);
        else GameMain.setAllMotions(playerAnim, true, 96);
    }

    /**
     * Same kind of mapping for the doctor: 1 on the listed substages and 2 otherwise, fixed 3 for
     * stages 12 and 13 and 4 for stages 11 and 14; unlisted stages keep the previous value. The
     * motion restarts only while counter is 0.
     */
    private static void setDoctorAnim() {
        switch (stage) {
            case 1:
                if (subStage == 1 || subStage == 2 || subStage == 4 || subStage == 5 || subStage == 10 || subStage == 11 || subStage == 17 || subStage == 18) doctorAnim = 1;
                else doctorAnim = 2;
                break;
            case 2:
                if (subStage == 2 || subStage == 3 || subStage == 8 || subStage == 9 || subStage == 10 || subStage == 11 || subStage == 21 || subStage == 22) doctorAnim = 1;
                else doctorAnim = 2;
                break;
            case 3:
                if (subStage == 2 || subStage == 3 || subStage == 4 || subStage == 6 || subStage == 7 || subStage == 9 || subStage == 10) doctorAnim = 1;
                else doctorAnim = 2;
                break;
            case 4:
                if (subStage == 3 || subStage == 4 || subStage == 6 || subStage == 8) doctorAnim = 1;
                else doctorAnim = 2;
                break;
            case 12:
            case 13:
                doctorAnim = 3;
                break;
            case 11:
            case 14:
                doctorAnim = 4;
                break;
            case 10:
                if (subStage == 9) doctorAnim = 1;
                else doctorAnim = 2;
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 15:
                doctorAnim = 2;
                break;
        }
        if (counter == 0) SpriteLoader.setChangeMotion(GameCanvas.doctorSprite, GameCanvas.doctorImage, doctorAnim, true, 96);
    }


    // ends the dialog once its text is done ("0") or it was skipped, then moves the story on
    public static void checkDialogEnd() {
        if (dialogOpen) {
            // While text remains and no skip was asked for, the dialog may auto-advance, and the
            // method returns without closing it.
            if (!GameMain.textLines[0].equals("0") && !dialogSkipped) {
                if (ItemMenu.menuCursor == 0) {
                    // Auto-advance waits on counter according to bubble size: height 15 needs
                    // counter above 10, 30 above 20, and 45 or more above 30; e.g. height 30
                    // advances at counter 21. Any other height never auto-advances.
                    if ((bubbleHeight == 15 && counter > 10) || (bubbleHeight == 30 && counter > 20) || (bubbleHeight >= 45 && counter > 30)) {
                        // In GameCanvas state 7 the item menu's dialogDone is cleared before the
                        // next text loads.
                        if (GameCanvas.state == 7) {
                            ItemMenu.dialogDone = false;
                        }
                        if (stage != 21) {
                            GameMain.loadStageText();
                        }
                    }
                }
                return;
            }
            // Both flags are cleared before the story moves on, so a skip affects one dialog only.
            dialogOpen = false;
            dialogSkipped = false;
            // Each finished starter dialog (stages 1 to 4) raises recordCount, which startNext
            // uses to pick the next starter lab, and saves.
            if (stage <= 4) {
                GameMenu.recordCount++;
                SaveManager.saveGame();
            }
            if (stage < 4) {
                // starter labs chain into the next one
                stage++;
                subStage = 0;
                return;
            }
            // A finished lab intro (stage 5 plus selection) raises that lab's level from 0 to 1
            // and opens the entry screen with text stage 17, the same state that beginStage and
            // the selection-5 path set up.
            if (stage >= 5 && stage <= 10) {
                // mark the lab as played and go to its entry screen
                GameMenu.gameLevels[selection] = 1;
                SaveManager.saveGame();
                frames = 0;
                screen = 3;
                stage = 17;
                subStage = selection;
                GameMain.loadStageText();
                GameMain.showLoading = true;
                GameMain.progressDen = 11;
                GameCanvas.repaintIfNotSaving();
                GameCanvas.menuInGameImage = SpriteLoader.loadSpr("menu_in_game.pzx");
                return;
            }
            // Stage 19 leads to 20: with resetFlag 1 the item menu is flagged and awardItem(1)
            // runs, otherwise the stage-20 text starts at subStage 0.
            if (stage == 19) {
                ItemMenu.phase = 1;
                stage = 20;
                if (GameMenu.resetFlag == 1) {
                    ItemMenu.pendingAward = true;
                    ItemMenu.awardItem(1);
                } else {
                    subStage = 0;
                    GameMain.loadStageText();
                }
            }
        }
    }


    // counts the cleared labs and unlocks one whose score passed 555
    private static void countReady() {
        // pendingStage ends as one more than the number of cleared labs (level 2) among indexes 0,
        // 1, 2 and 4, but only if a lab at level 1 with a score above 555 is found among indexes 0
        // to 4 and promoted to 2 in the same call; otherwise it ends at 0. The count drops back to
        // 0 when it reaches 4. Example: labs 0 and 2 cleared and lab 1 at level 1 with score 600
        // give 3 and mark lab 1 cleared.
        boolean unlockReady = false;
        pendingStage = 0;
        for (int i = 0; i < 5; ++i) {
            if (i != 3) {
                if (GameMenu.gameLevels[i] == 2) {
                    ++pendingStage;
                }
                if (pendingStage == 4) {
                    pendingStage = 0;
                }
            }
        }
        for (int i = 0; i < 5; ++i) {
            // Only the first qualifying lab is promoted per call; a score of exactly 555 does not
            // qualify.
            if (GameMenu.gameLevels[i] != 1 || GameMenu.gameScores[i] <= 555) continue;
            ++pendingStage;
            GameMenu.gameLevels[i] = 2;
            unlockReady = true;
            break;
        }
        if (!unlockReady) {
            pendingStage = 0;
        }
    }

    // opens the dialog for the newly unlocked stage
    private static void applyUnlock() {
        // Maps pendingStage 1, 2, 3 and 4 to unlock dialogs 11, 12, 13 and 15, granting items by
        // setting their state to 2 and count to 1; the listed related slots drop from state 2 to
        // 1. Any other positive value still opens a dialog, with stage unchanged. Afterwards it
        // saves, starts the text at subStage 0 and resets pendingStage.
        if (pendingStage > 0) {
            dialogOpen = true;
            switch (pendingStage) {
                default: {
                    break;
                }
                case 1: {
                    stage = 11;
                    GameMenu.itemStates[10] = 2;
                    GameMenu.itemCounts[10] = 1;
                    if (GameMenu.itemStates[11] == 2) {
                        GameMenu.itemStates[11] = 1;
                    }
                    GameMenu.itemStates[23] = 2;
                    GameMenu.itemCounts[23] = 1;
                    GameMenu.itemStates[24] = 2;
                    GameMenu.itemCounts[24] = 1;
                    break;
                }
                case 2: {
                    stage = 12;
                    GameMenu.itemStates[25] = 2;
                    GameMenu.itemCounts[25] = 1;
                    break;
                }
                case 3: {
                    stage = 13;
                    GameMenu.itemStates[6] = 2;
                    GameMenu.itemCounts[6] = 1;
                    if (GameMenu.itemStates[5] == 2) {
                        GameMenu.itemStates[5] = 1;
                    }
                    if (GameMenu.itemStates[7] == 2) {
                        GameMenu.itemStates[7] = 1;
                    }
                    if (GameMenu.itemStates[8] == 2) {
                        GameMenu.itemStates[8] = 1;
                    }
                    if (GameMenu.itemStates[9] == 2) {
                        GameMenu.itemStates[9] = 1;
                    }
                    break;
                }
                case 4: {
                    stage = 15;
                    GameMenu.itemStates[26] = 2;
                    GameMenu.itemCounts[26] = 1;
                    GameMenu.itemStates[29] = 2;
                    GameMenu.itemCounts[29] = 1;
                    if (GameMenu.itemStates[30] == 2) {
                        GameMenu.itemStates[30] = 1;
                    }
                    if (GameMenu.itemStates[31] == 2) {
                        GameMenu.itemStates[31] = 1;
                    }
                    if (GameMenu.itemStates[32] == 2) {
                        GameMenu.itemStates[32] = 1;
                    }
                    break;
                }
            }
            SaveManager.saveGame();
            subStage = 0;
            GameMain.loadStageText();
            GameCanvas.idleFrames = 0;
            pendingStage = 0;
        }
    }

    // start the next lab dialog
    public static void startNext() {
        // The unlock check runs first, so an unlock dialog opened by applyUnlock takes priority
        // and blocks the starter dialog in the same call.
        GameFlow.countReady();
        GameFlow.applyUnlock();

        // Starter labs are offered in order by recordCount; e.g. recordCount 2 opens stage 3 and
        // loads lab_3.txt, passing screenWidth minus 55 as the width.
        if (GameMenu.recordCount < 4 && !GameFlow.dialogOpen) {
            GameFlow.dialogOpen = true;
            GameFlow.subStage = 0;
            GameFlow.stage = GameMenu.recordCount + 1;

            StringBuffer nb = new StringBuffer();
            nb.append("lab_");
            nb.append(GameMenu.recordCount + 1);
            nb.append(".txt");
            GameMain.drawScriptText(nb.toString(), GameFlow.subStage, 1,
                    GameCanvas.screenWidth - 45 - 10, 0, 4);
            GameCanvas.idleFrames = 0;
        }
    }

    /**
     * The entry screen's first frame starts loading the game images; its second frame counts the
     * visit in idleCount.
     */
    private static void updateWait() {
        if (frames == 1) {
            GameMain.showLoading = true;
            GameCanvas.loadGameImages();
        }
        if (frames == 2) {
            idleCount++;
        }
    }

    public static void draw() {
        switch (screen) {
            case 1:
                drawMenu();
                return;
            case 3:
                drawHighScore();
                return;
        }
    }

    /**
     * Draws the lab-select screen from back to front: preview box, background bands and lab frame
     * art, the all-cleared frame, the score or LOCKED text, label and navigation art, then the
     * doctor and player sprites, dialog hints and soft keys.
     */
    private static void drawMenu() {
        final int HIGH_SCORE_BOX_Y = 47;
        final int HIGH_SCORE_BOX_H = 43;
        final int MENU_CENTER_X = 108;
        final int MENU_CENTER_Y = 200;
        // The preview box is dimmed and the animated preview skipped during stage 1's dialog, or
        // while showingScores or backPressed is set without unlockShown.
        if (stage == 1 && dialogOpen || (showingScores || backPressed) && !unlockShown) {
            GraphicsUtil.drawRect(
                    MENU_CENTER_X - 53,
                    HIGH_SCORE_BOX_Y,
                    (MENU_CENTER_X + 13) - (MENU_CENTER_X - 53),
                    HIGH_SCORE_BOX_H, 0x453645);
        } else {
            GraphicsUtil.drawRect(
                    MENU_CENTER_X - 53,
                    HIGH_SCORE_BOX_Y,
                    (MENU_CENTER_X + 13) - (MENU_CENTER_X - 53),
                    HIGH_SCORE_BOX_H, 0xa585b5);
            int lab = selection;
            if (selection >= 4) {
                lab = selection - 1;
            }
            SpriteLoader.playAnimation(GameCanvas.spriteGrid[0][0], GameCanvas.uiLabPreviewImage, 0 + GameCanvas.offsetX, 0, lab, 96);
        }
        GraphicsUtil.drawRect(0, 103, GameCanvas.screenWidth, 12, 0x2d3651);
        GraphicsUtil.drawRect(0, 115, GameCanvas.screenWidth, 22, 0x36425e);
        GraphicsUtil.drawRect(0, 137, GameCanvas.screenWidth, 47, 0x444f71);
        GraphicsUtil.drawRect(0, 184, GameCanvas.screenWidth, GameCanvas.screenHeight - 184, 0x55648e);

        SpriteLoader.drawImageAnchor(GameCanvas.uiLabPreviewImage, 0, 0, 0);

        SpriteLoader.drawImageAnchor(GameCanvas.uiLabImage, 0, 0, 6);

        // Frame 0 of uiLabImage appears only when labs 0, 1, 2 and 4 are all at level 2; in the
        // scores view it bobs one pixel on alternate frames.
        if (GameMenu.gameLevels[0] == 2 && GameMenu.gameLevels[1] == 2 && GameMenu.gameLevels[2] == 2 && GameMenu.gameLevels[4] == 2) {
            int recCenterY = 0;
            if (showingScores) {
                SpriteLoader.drawFrame(GameCanvas.uiLabImage, GameCanvas.centerX, 125 + frames % 2, 0, 17);
            } else {
                SpriteLoader.drawFrame(GameCanvas.uiLabImage, GameCanvas.centerX, 125, 0, 17);
            }
        }
        // Selection 5 has no score line: it reads LOCKED until labs 0, 1, 2 and 4 all reach level
        // 2, and shows nothing once they do.
        if (!showingScores) {
            if (selection != 5) {
                if (stage != 1 || !dialogOpen) {
                    TextRenderer.drawStringColor("High Score", GameCanvas.centerX, 68, 17, 0xffffff);
                    // The score line sits one and a half font heights below the heading.
                    int AverageScorePoint = 68 + (TextRenderer.fontHeight + TextRenderer.fontHeight / 2);
                    TextRenderer.drawStringColor(Integer.toString(GameMenu.gameScores[selection]), GameCanvas.centerX, AverageScorePoint, 17, 0xffffff);
                }
            } else if (GameMenu.gameLevels[0] != 2 || GameMenu.gameLevels[1] != 2
                    || GameMenu.gameLevels[2] != 2 || GameMenu.gameLevels[4] != 2) {
                TextRenderer.drawStringColor("LOCKED", GameCanvas.centerX, 68, 17, 0xffffff);
            }
        }
        if (!dialogOpen || stage != 1) {
            // Browsing view: the lab label frame (selection 4 uses frame 3, selection 5 frame 4 or
            // 5 by lock state) and navigation art. The else branch draws the scores-view art,
            // raised 20 pixels on screens under 280 pixels high.
            if (!showingScores && !backPressed || unlockShown) {

                if (selection == 5) {
                    if (GameMenu.gameLevels[0] == 2 && GameMenu.gameLevels[1] == 2
                            && GameMenu.gameLevels[2] == 2 && GameMenu.gameLevels[4] == 2) {
                        SpriteLoader.drawFrame(GameCanvas.labTextImage, GameCanvas.centerX, 17, 4, 3);
                    } else {
                        SpriteLoader.drawFrame(GameCanvas.labTextImage, GameCanvas.centerX, 17, 5, 3);
                    }
                } else {
                    int CreatureAniNum = selection;
                    if (selection == 4) {
                        CreatureAniNum = 3;
                    }
                    SpriteLoader.drawFrame(GameCanvas.labTextImage, GameCanvas.centerX, 17, 0 + CreatureAniNum, 3);
                }
                SpriteLoader.drawImageAnchor(GameCanvas.uiLabImage, 0 + GameCanvas.offsetX, 0, 1);
                if (GameMenu.gameLevels[0] == 2 || GameMenu.gameLevels[1] == 2 || GameMenu.gameLevels[2] == 2 || GameMenu.gameLevels[4] == 2) {
                    SpriteLoader.drawImageAnchor(GameCanvas.uiLabImage, 0, 0, 4);
                }
            } else {
                SpriteLoader.drawFrame(GameCanvas.labTextImage, GameCanvas.centerX, 17, 6, 3);
                int recY = 0;
                if (GameCanvas.screenHeight < 280) {
                    recY = -20;
                }
                SpriteLoader.drawImageAnchor(
                        GameCanvas.uiLabImage, 0, recY, 7);
            }
            // One-shot overlays are drawn for a single frame and cleared here, unlockShown checked
            // first, so at most one shows per frame.
            if (unlockShown) {
                SpriteLoader.drawImageAnchor(GameCanvas.uiLabImage, 0, 0, 5);
                unlockShown = false;
            } else if (scrollLeft) {
                SpriteLoader.drawImageAnchor(
                        GameCanvas.uiLabImage, 0 + GameCanvas.offsetX, 0, 2);
                scrollLeft = false;
            } else if (scrollRight) {
                SpriteLoader.drawImageAnchor(
                        GameCanvas.uiLabImage, 0 + GameCanvas.offsetX, 0, 3);
                scrollRight = false;
            } else if (backPressed) {
                int recY = 0;
                if (GameCanvas.screenHeight < 280) {
                    recY = -20;
                }
                SpriteLoader.drawImageAnchor(GameCanvas.uiLabImage, 0, recY, 8);
                backPressed = false;
            }
        }

        SpriteLoader.drawMotion(GameCanvas.doctorSprite, GameCanvas.doctorImage, 15, 180, doctorAnim);
        // Stage 1 substage 9 draws the player sprites with the value 3, animation 0 with 4, and
        // any other animation steps the sprites through playerAnim.
        if (stage == 1 && subStage == 9) {
            GameMain.drawPlayerSprites(MENU_CENTER_X + 37, MENU_CENTER_Y - 20, 3);
        } else if (playerAnim == 0) {
            GameMain.drawPlayerSprites(MENU_CENTER_X + 37, MENU_CENTER_Y - 20, 4);
        } else {
            GameMain.stepAllSprites(MENU_CENTER_X + 37, MENU_CENTER_Y - 20, playerAnim);
        }
        if (dialogOpen) {
            GameMain.drawTutorialHints();
        }
        drawOverlay();
    }

    /**
     * Clears the screen and centers GameMain.textLines vertically, rows one and a half font
     * heights apart; e.g. fontHeight 12 and 4 lines give rows 18 apart and a 66-pixel block
     * starting at centerY-33. Soft keys are drawn only once coinImage is loaded.
     */
    private static void drawHighScore() {
        GraphicsUtil.drawRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight, 0);
        int rowHeight = TextRenderer.fontHeight + TextRenderer.fontHeight / 2;
        int blockHeight = GameMain.textLines.length * rowHeight
                - (TextRenderer.fontHeight / 2);
        int ky = GameCanvas.centerY - blockHeight / 2;
        for (int i = 0; i < GameMain.textLines.length; i++) {
            TextRenderer.drawStringColor(GameMain.textLines[i],
                    GameCanvas.centerX, ky, 3, 0xffffff);
            ky += rowHeight;
        }
        if (GameCanvas.coinImage != null) {
            GameMenu.drawSoftKeys(5, -1, 8);
        }
    }

    /**
     * The soft-key set depends on whether a dialog is open; other screens draw none here.
     */
    private static void drawOverlay() {
        switch (screen) {
            case 1:
                if (dialogOpen) {
                    GameMenu.drawSoftKeys(-1, -1, 7);
                } else {
                    GameMenu.drawSoftKeys(1, -1, 4);
                }
                return;
        }
    }


    /**
     * Routes a key code by screen. On screen 1 with a dialog open, keys only skip or advance the
     * text; otherwise they move the lab cursor, toggle the scores view or start a lab. Every inner
     * case returns, so screen 1 never falls through to screen 3.
     */
    public static void onKey(int action) {
        switch (screen) {
            case 1:
                if (dialogOpen) {
                    // -7 marks the dialog skipped, and checkDialogEnd closes it on the next
                    // update.
                    if (action == -7) {
                        dialogSkipped = true;
                    }
                    // Text advances only when idleFrames is above 1; resetting it to 0 means the
                    // next press needs idleFrames to climb past 1 again.
                    if (GameCanvas.idleFrames > 1) {
                        GameMain.loadStageText();
                        GameCanvas.idleFrames = 0;
                    }
                    return;
                }
                switch (action) {
                    case -7:
                        GameCanvas.requestState(3);
                        return;
                    case -6:
                    case -5:
                        // In the scores view the select keys request GameCanvas state 8.
                        if (showingScores) {
                            if (showingScores) {
                                GameCanvas.requestState(8);
                            }
                            return;
                        }
                        // Selection 5 is gated on labs 0, 1, 2 and 4 all being at level 2: if
                        // unplayed it opens its intro dialog (stage 10), if played it opens the
                        // entry screen directly, and while gated dialog stage 22 plays.
                        if (selection == 5) {
                            if (GameMenu.gameLevels[0] == 2 && GameMenu.gameLevels[1] == 2
                                    && GameMenu.gameLevels[2] == 2 && GameMenu.gameLevels[4] == 2) {
                                if (GameMenu.gameLevels[selection] == 0) {
                                    dialogOpen = true;
                                    stage = 5 + selection;
                                    subStage = 0;
                                    GameMain.loadStageText();
                                } else {
                                    frames = 0;
                                    screen = 3;
                                    stage = 17;
                                    subStage = selection;
                                    GameMain.loadStageText();
                                }
                            } else {
                                dialogOpen = true;
                                stage = 22;
                                subStage = 0;
                                GameMain.loadStageText();
                            }
                            return;
                        }
                        // Other labs: level 0 plays intro dialog 5 plus selection, after which
                        // checkDialogEnd opens the entry screen; any higher level goes there at
                        // once through beginStage.
                        if (GameMenu.gameLevels[selection] == 0) {
                            dialogOpen = true;
                            stage = 5 + selection;
                            subStage = 0;
                            GameMain.loadStageText();
                        } else {
                            beginStage();
                        }
                        return;
                    // Left and right wrap over 0..5 and skip 3: left from 0 gives 5, left from 4
                    // gives 2, right from 2 gives 4, right from 5 gives 0.
                    case -3:
                        if (!showingScores) {
                            selection--;
                            if (selection < 0) {
                                selection = 5;
                            }
                            if (selection == 3) {
                                selection = 2;
                            }
                            frames = 0;
                            scrollLeft = true;
                        }
                        return;
                    case -4:
                        if (!showingScores) {
                            selection++;
                            if (selection > 5) {
                                selection = 0;
                            }
                            if (selection == 3) {
                                selection = 4;
                            }
                            frames = 0;
                            scrollRight = true;
                        }
                        return;
                    case -2:
                        // The scores view opens only once at least one of labs 0, 1, 2 and 4 is at
                        // level 2.
                        if (GameMenu.gameLevels[0] == 2 || GameMenu.gameLevels[1] == 2
                                || GameMenu.gameLevels[2] == 2 || GameMenu.gameLevels[4] == 2) {
                            if (!showingScores) {
                                frames = 0;
                                showingScores = true;
                                unlockShown = true;
                            }
                        }
                        return;
                    case -1:
                        if (showingScores) {
                            frames = 0;
                            showingScores = false;
                            backPressed = true;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                // -7 goes back from the entry screen to lab select and reloads its art; frames 0
                // makes enterStage rerun its first-frame setup.
                if (action == -7) {
                    screen = 1;
                    GameMain.showLoading = true;
                    GameCanvas.loadLab();
                    frames = 0;
                    return;
                }
                // Start keys are ignored during the first two frames after entry; selection 5
                // resets GameScene, and other labs reset the stage and load text stage 18 for that
                // lab.
                if (frames > 2 && (action == -5 || action == -6)) {
                    GameMain.scrollX = 70;
                    GameMain.scrollSpeed = 20;
                    if (selection == 5) {
                        GameCanvas.state = 5;
                        GameScene.reset();
                    } else {
                        GameMain.progressNum = 0;
                        GameCanvas.state = 5;
                        GameMain.resetStage();
                        stage = 18;
                        subStage = selection;
                        GameMain.loadStageText();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Opens the entry screen like the intro-finished path in checkDialogEnd, but alternates the
     * text: even idleCount gives subStage selection and odd gives 6; e.g. idleCount 3 picks 6.
     */
    private static void beginStage() {
        frames = 0;
        screen = 3;
        stage = 17;
        stateFlag = 0;
        if (idleCount % 2 == 0) {
            subStage = selection;
        } else {
            subStage = 6;
        }
        GameMain.loadStageText();
    }
}
