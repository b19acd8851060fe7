/**
 * Runs the item room screen as global static state. update advances the frame count and sprite
 * motions each tick, draw layers the room, characters, panels and messages, and handleKey sends
 * each key press to whichever overlay is active. A purchase flows from handleSelection through
 * awardItem, then through pendingAward, pendingNotice and showingNotice as the animations on
 * spriteGrid[0][0] end, until a key press after noticeDrawn opens stage 20. The item list keeps a
 * window of up to three owned slot indices, filled by fillSelection and scrolled by
 * shiftSelection, and selling or gifting acts on its first entry. countOwnedItems, fillSelection
 * and shiftSelection all skip slots 6, 10, 23, 24, 25, 26 and 29.
 */
public final class ItemMenu {
    /**
     * Incremented by update unless Julta.paused is set; updatePrompts treats the value 1 as the
     * first frame after reset, and drawBackground uses its parity.
     */
    public static int frameCount = 0;
    /**
     * Read as 0 or 1. At 1 the player idles on motion 0, handleKey runs the cursor menu and the
     * 1,-1,8 soft keys show; at 0 any key just advances the dialog text.
     */
    public static int phase = 0;
    /**
     * A nonzero value shows a status line and hides the item panel, list and gift entry.
     * drawStatusMessage has texts for 3, 4, 7 and 8, and the next key press clears it and returns
     * to substage 1.
     */
    public static int messageCode = 0;
    /**
     * True while the one-shot motion 3 plays on the player sprites; drawPrompt draws motion 3
     * instead of the substage pose while it holds.
     */
    public static boolean dialogShown = false;
    /**
     * Latch meaning the motion for the current substage has already been set, so updatePrompts and
     * updateSelectionPrompt act once. handleKey and handleSelection clear it whenever they load
     * new stage text.
     */
    public static boolean dialogDone = false;
    /**
     * Set by a 100-coin purchase; updateItemDialog consumes it on the next update, moving the flow
     * on to pendingNotice.
     */
    public static boolean pendingAward = false;
    /**
     * True while the earthRoomImage motion on spriteGrid[0][0] plays; the end of that motion
     * switches the flow to showingNotice.
     */
    public static boolean pendingNotice = false;
    /**
     * True while the award panel is up; a key press only closes it after noticeDrawn is set.
     */
    public static boolean showingNotice = false;
    /**
     * True while key presses go to handleItemKey; fillSelection turns it off when there is nothing
     * to list.
     */
    public static boolean showingItemList = false;
    /**
     * 1 shows the gift recipient entry panel and hides the phase 1 soft keys; it is set from the
     * gift menu or when a listed item is confirmed in state 8.
     */
    public static int giftMode = 0;
    /**
     * Set by awardItem when the slot was already owned. It picks the award text, sends handleKey
     * to substage 5 instead of 1, and makes a sale use itemIndex.
     */
    public static boolean alreadyOwned = false;
    /**
     * Set once drawAwardMessage has run, so a key press cannot dismiss the notice before the
     * result is drawn.
     */
    public static boolean noticeDrawn = false;
    /**
     * Slot of the item last awarded or confirmed in the list; awardItem reuses it unless a random
     * draw replaces it.
     */
    public static int itemIndex = 0;
    /**
     * Tally of owned slots compared against 37 in awardItem; reset recomputes it and each newly
     * owned slot adds one.
     */
    public static int ownedCount = 0;
    public static String text = "";
    /**
     * 1-based highlighted option; handleKey wraps it between 1 and the option count of the current
     * substage.
     */
    public static int menuCursor = 0;
    public static int firstOptionLine = 0;
    /**
     * Up to three listed slot indices in scroll order; entry 0 is the focused item, drawn large
     * and used for selling or gifting.
     */
    public static int[] selectedItems = new int[3];
    /**
     * Number of valid entries in selectedItems, from 0 to 3.
     */
    public static int selectionCount = 0;

    /**
     * Returns the screen to its start state. selectedItems and selectionCount are left alone
     * because fillSelection rebuilds them each time handleSelection opens the list.
     */
    public static void reset() {
        frameCount = 0;
        phase = 0;
        messageCode = 0;
        dialogShown = false;
        dialogDone = false;
        pendingAward = false;
        pendingNotice = false;
        showingNotice = false;
        showingItemList = false;
        giftMode = 0;
        alreadyOwned = false;
        noticeDrawn = false;
        itemIndex = 0;
        text = "";
        menuCursor = 0;
        firstOptionLine = 0;
        // The recount makes ownedCount match itemStates before awardItem compares it.
        countOwnedItems();
    }

    /**
     * Order matters here. updatePrompts reads dialogDone before updateSelectionPrompt may set it
     * in the same tick, and the award sequence advances before GameFlow checks whether the dialog
     * has ended.
     */
    public static void update() {
        if (!Julta.paused) {
            frameCount++;
        }
        updatePrompts();
        updateSelectionPrompt();
        updateItemDialog();
        GameFlow.checkDialogEnd();
    }

    /**
     * Draws back to front, so later calls cover earlier ones: room and characters first, then the
     * award panel, item list, gift entry and status message, and the soft keys last.
     */
    public static void draw() {
        drawBackground();
        drawPrompt();
        drawMenuHint();
        drawSelectionHint();
        drawMainPanel();
        // Tutorial hints are drawn only while the dialog is open and no message, overlay or
        // pending award is active, so they never show beneath a panel.
        if (GameFlow.dialogOpen && !showingNotice && !GameMenu.sessionPending && !showingItemList && giftMode == 0 && messageCode == 0 && !pendingNotice && !pendingAward) {
            GameMain.drawTutorialHints();
        }
        GameMain.drawCoinCounter(GameCanvas.screenWidth - 1, 10);
        drawItemPanel();
        drawItemList();
        drawGiftEntry();
        drawStatusMessage();
        drawMenuBar();
    }

    // Some slots are not counted as collectible items.
    private static void countOwnedItems() {
        // Scans slots 0 to 40. For example, owned slots 2, 6 and 7 give a count of 2, since slot 6
        // is excluded.
        ownedCount = 0;
        for (int i = 0; i < 41; i++) {
            if (GameMenu.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                ownedCount++;
            }
        }
    }

    /**
     * Chooses the player motion for the current dialog step. With resetFlag 1 it plays motion 3
     * once on the first frame, opens the dialog when that ends, and then sets a substage pose
     * once.
     */
    private static void updatePrompts() {
        if (phase == 1) {
            GameMain.setAllMotions(0, true, 1);
            return;
        }
        if (GameMenu.resetFlag == 1) {
            // frameCount is 1 only on the first unpaused update after reset, so the intro motion
            // starts once.
            if (frameCount == 1) {
                GameMain.setAllMotions(3, true, 1);
                dialogShown = true;
                dialogDone = true;
            } else if (dialogShown && GameCanvas.playerSprite.ended == 1) {
                dialogShown = false;
                dialogDone = false;
                GameFlow.dialogOpen = true;
            }
            if (!dialogDone) {
                if (GameFlow.subStage == 1 || GameFlow.subStage == 2 || GameFlow.subStage == 4 || GameFlow.subStage == 6 || GameFlow.subStage == 7 || GameFlow.subStage == 13 || GameFlow.subStage == 16
                        || GameFlow.subStage == 18 || GameFlow.subStage == 21 || GameFlow.subStage == 24) {
                    GameMain.setAllMotions(26, true, 96);
                } else if (GameFlow.subStage == 11) {
                    GameMain.setAllMotions(25, true, 96);
                } else {
                    GameMain.setAllMotions(0, true, 96);
                }
                dialogDone = true;
                return;
            }
            return;
        }
        // With resetFlag 2 only substages 5 and 1 set a pose here. Substage 5 spreads it over two
        // calls: first motion 3, then motion 26 after the sprite reports ended.
        if (GameMenu.resetFlag == 2 && !dialogDone) {
            if (GameFlow.subStage == 5) {
                if (!dialogShown) {
                    GameMain.setAllMotions(3, true, 1);
                    dialogShown = true;
                    return;
                } else if (dialogShown && GameCanvas.playerSprite.ended == 1) {
                    GameMain.setAllMotions(26, true, 96);
                    dialogShown = false;
                    dialogDone = true;
                    return;
                }
            } else if (GameFlow.subStage == 1) {
                GameMain.setAllMotions(26, true, 96);
                dialogDone = true;
            }
        }
    }

    /**
     * Sets the doctor sprite to motion 2 for substages 3, 4 and 6, or motion 1 for substage 5,
     * while resetFlag is 2 in phase 0. It then latches dialogDone so nothing is set again until
     * new stage text clears the flag.
     */
    private static void updateSelectionPrompt() {
        if (GameMenu.resetFlag == 2 && phase == 0 && !dialogDone) {
            if (GameFlow.subStage == 3 || GameFlow.subStage == 4 || GameFlow.subStage == 6) {
                SpriteLoader.setChangeMotion(GameCanvas.doctorSprite, GameCanvas.doctorImage, 2, true, 96);
            } else if (GameFlow.subStage == 5) {
                SpriteLoader.setChangeMotion(GameCanvas.doctorSprite, GameCanvas.doctorImage, 1, true, 96);
            }
            dialogDone = true;
        }
    }

    /**
     * Two-step award transition. The tick after pendingAward is set, it starts earthRoomImage
     * motion 0 on spriteGrid[0][0]. When that sprite ends, it reuses the same sprite for the
     * gameItemImage animation and shows the notice panel.
     */
    private static void updateItemDialog() {
        if (pendingAward) {
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.earthRoomImage, 0, true, 1);
            pendingAward = false;
            pendingNotice = true;
        } else if (pendingNotice && GameCanvas.spriteGrid[0][0].ended == 1) {
            pendingNotice = false;
            showingNotice = true;
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.gameItemImage, 0, true, 1);
        }
    }

    /**
     * Fills the window with the first three counted slots in index order. For example, owned slots
     * 2, 6, 7, 12 and 15 give 2, 7, 12 with selectionCount 3.
     */
    public static void fillSelection() {
        selectionCount = 0;
        selectedItems[0] = 0;
        selectedItems[1] = 0;
        selectedItems[2] = 0;
        for (int i = 0; i < 41; i++) {
            if (GameMenu.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                selectedItems[selectionCount] = i;
                selectionCount++;
                if (selectionCount >= 3) {
                    // Forcing i to 41 ends the loop, so selectionCount never indexes past the
                    // three-entry array.
                    i = 41;
                }
            }
        }
        // With nothing to list, message 4 takes the list's place, and the next key press clears
        // it.
        if (selectionCount == 0) {
            messageCode = 4;
            ItemMenu.showingItemList = false;
        }
    }

    /**
     * Scrolls the window by one counted slot. dir 1 drops the first entry and appends the next
     * slot after the last entry; any other dir drops the last entry and prepends the previous slot
     * before the first. It needs selectionCount of at least 1, since it reads
     * selectedItems[selectionCount - 1].
     */
    private static void shiftSelection(int dir) {
        int found = 0;
        int i;
        if (dir == 1) {
            // Example: window 2, 7, 12 with slot 15 owned becomes 7, 12, 15. Pressing again finds
            // nothing above 15 and wraps, giving 12, 15, 2.
            i = selectedItems[selectionCount - 1] + 1;
            while (i < 41) {
                if (GameMenu.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                    int j;
                    for (j = 0; j < selectionCount - 1; j++) {
                        selectedItems[j] = selectedItems[j + 1];
                    }
                    selectedItems[selectionCount - 1] = i;
                    // Setting i to 41 stops the search at the first match, and found tells the
                    // wrap step to skip.
                    i = 41;
                    found = 1;
                }
                i++;
            }
            // Wrap around to the first owned item.
            if (found == 0) {
                // With three or fewer owned items the wrap re-adds a slot already in the window,
                // so the view just rotates; with a single item it stays unchanged.
                i = 0;
                while (i < 41) {
                    if (GameMenu.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                        int j;
                        for (j = 0; j < selectionCount - 1; j++) {
                            selectedItems[j] = selectedItems[j + 1];
                        }
                        selectedItems[selectionCount - 1] = i;
                        i = 41;
                    }
                    i++;
                }
            }
        } else {
            // Starting at selectedItems[0] - 1 means a window that already begins at slot 0 goes
            // straight to the wrap step.
            i = selectedItems[0] - 1;
            while (i > -1) {
                if (GameMenu.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                    int j;
                    for (j = selectionCount - 1; j > 0; j--) {
                        selectedItems[j] = selectedItems[j - 1];
                    }
                    selectedItems[0] = i;
                    i = -1;
                    found = 1;
                }
                i--;
            }
            // Wrap around to the last owned item.
            if (found == 0) {
                for (i = 40; i > -1; i--) {
                    if (GameMenu.itemStates[i] > 0 && i != 6 && i != 10 && i != 23 && i != 24 && i != 25 && i != 26 && i != 29) {
                        int j;
                        for (j = selectionCount - 1; j > 0; j--) {
                            selectedItems[j] = selectedItems[j - 1];
                        }
                        selectedItems[0] = i;
                        i = -1;
                    }
                }
            }
        }
    }

    /**
     * Grants one copy of an item and saves. Mode 1, or ownedCount equal to 37, draws a random
     * slot; otherwise itemIndex is used as already set. A slot owned for the first time is marked,
     * its zone flag in newItemFlags is raised and ownedCount grows; a slot already owned sets
     * alreadyOwned instead.
     */
    public static void awardItem(int mode) {
        int i;
        if (mode == 1 || ownedCount == 37) {
            itemIndex = GraphicsUtil.nextRandom(41);
        }
        alreadyOwned = false;
        // The clamp keeps the index inside itemStates by mapping any larger value to the last
        // slot.
        if (itemIndex > GameMenu.itemStates.length - 1) {
            itemIndex = GameMenu.itemStates.length - 1;
        }
        if (GameMenu.itemStates[itemIndex] == 0) {
            GameMenu.itemStates[itemIndex] = 1;
            // Zone i covers zoneOffsets[i] up to but not including zoneOffsets[i + 1], and any
            // index at or past zoneOffsets[8] raises flag 8. For example, with rising offsets
            // where zoneOffsets[1] is 5 and zoneOffsets[2] is 10, index 7 raises flag 1 only.
            for (i = 0; i < 8; i++) {
                if (itemIndex >= SpaceshipGame.zoneOffsets[i] && itemIndex < SpaceshipGame.zoneOffsets[i + 1]) {
                    GameMenu.newItemFlags[i] = 1;
                } else if (itemIndex >= SpaceshipGame.zoneOffsets[8]) {
                    GameMenu.newItemFlags[8] = 1;
                }
            }
            ownedCount++;
        } else {
            alreadyOwned = true;
        }
        // Incremented even for a duplicate, so itemCounts tracks copies while itemStates only
        // marks ownership.
        GameMenu.itemCounts[itemIndex]++;
        SaveManager.saveGame();
    }

    /**
     * Fills the screen and draws room frame 7, then overlays frame 1 only on even frameCount
     * values, so it appears on every other update.
     */
    private static void drawBackground() {
        GraphicsUtil.drawRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 5592405);
        SpriteLoader.drawFrame(GameCanvas.earthRoomImage, 0, 0, 7);
        if (frameCount % 2 == 0) {
            SpriteLoader.drawFrame(GameCanvas.earthRoomImage, 0, 0, 1);
        }
    }

    /**
     * Draws the player sprites to match the state updatePrompts keeps. Motion 3 plays while
     * dialogShown holds, looping motions play for certain substages, and otherwise a fixed
     * drawPlayerSprites pose is drawn (3 for resetFlag 1 substage 17, 4 in all other cases).
     */
    private static void drawPrompt() {
        if (phase == 1) {
            GameMain.playAllSprites(Layout.rightX, Layout.midY, 0, 96);
        } else if (GameMenu.resetFlag == 1) {
            if (dialogShown) {
                GameMain.playAllSprites(Layout.rightX, Layout.midY, 3, 1);
            } else if (GameFlow.subStage == 1 || GameFlow.subStage == 6 || GameFlow.subStage == 7 || GameFlow.subStage == 16 || GameFlow.subStage == 20) {
                GameMain.playAllSprites(Layout.rightX, Layout.midY, 26, 96);
            } else if (GameFlow.subStage == 11) {
                GameMain.playAllSprites(Layout.rightX, Layout.midY, 25, 96);
            } else if (GameFlow.subStage == 17) {
                GameMain.drawPlayerSprites(Layout.rightX, Layout.midY, 3);
            } else {
                GameMain.drawPlayerSprites(Layout.rightX, Layout.midY, 4);
            }
        } else if (GameMenu.resetFlag == 2) {
            if (dialogShown) {
                GameMain.playAllSprites(Layout.rightX, Layout.midY, 3, 1);
            } else if (GameFlow.subStage == 1 || GameFlow.subStage == 5) {
                GameMain.playAllSprites(Layout.rightX, Layout.midY, 26, 96);
            } else {
                GameMain.drawPlayerSprites(Layout.rightX, Layout.midY, 4);
            }
        } else {
            GameMain.drawPlayerSprites(Layout.rightX, Layout.midY, 4);
        }
    }

    private static void drawMenuHint() {
        if ((GameMenu.resetFlag == 1 && (GameFlow.subStage == 8 || GameFlow.subStage == 14)) || (GameMenu.resetFlag == 2 && GameFlow.subStage == 2)) {
            SpriteLoader.drawFrame(GameCanvas.earthRoomImage, 0, 0, 6);
        } else {
            SpriteLoader.drawFrame(GameCanvas.earthRoomImage, 0, 0, 5);
        }
    }

    /**
     * Steps the doctor animation under the same conditions updateSelectionPrompt uses to choose
     * motion 2 or 1, but without its dialogDone check, so the doctor keeps animating after the
     * motion is set.
     */
    private static void drawSelectionHint() {
        if (GameMenu.resetFlag == 2 && phase == 0) {
            if (GameFlow.subStage == 3 || GameFlow.subStage == 4 || GameFlow.subStage == 6) {
                SpriteLoader.stepAnimation(GameCanvas.doctorSprite, GameCanvas.doctorImage, 15, 180, 2);
            } else if (GameFlow.subStage == 5) {
                SpriteLoader.stepAnimation(GameCanvas.doctorSprite, GameCanvas.doctorImage, 15, 180, 1);
            }
        }
    }

    /**
     * While pendingNotice holds, spriteGrid[0][0] is animated here; updateItemDialog waits for
     * this animation to end. Otherwise room frame 0 is drawn still.
     */
    private static void drawMainPanel() {
        if (pendingNotice) {
            GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.earthRoomImage, 0, 0, 0, 1);
        } else {
            SpriteLoader.drawFrame(GameCanvas.earthRoomImage, 0, 0, 0);
        }
    }

    /**
     * Draws a centred 160 by 180 panel; on a 240 by 320 screen its top-left corner is at 40, 70.
     * The item animation plays until spriteGrid[0][0] ends, and then the award text replaces it.
     */
    private static void drawItemPanel() {
        if (messageCode == 0 && showingNotice) {
            GameMain.drawPanel((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 180) / 2, 160, 180);
            if (GameCanvas.spriteGrid[0][0].ended == 1) {
                drawAwardMessage();
            } else {
                GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.gameItemImage, (GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameItemImage, 0)) / 2, (GameCanvas.screenHeight - SpriteLoader.getImageHeight(GameCanvas.gameItemImage, 0)) / 2, 0, 1);
            }
        }
    }

    private static void drawAwardMessage() {
        // Because of the upper bound of 52, the test passes only for indices below 41: itemIndex
        // 12 passes, while 45 fails both clauses. noticeDrawn is set in either case.
        if ((itemIndex < 41 || itemIndex > 52) && itemIndex <= 52) {
            SpriteLoader.drawFrameAt(GameCanvas.gameItemImage, (GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameItemImage, itemIndex)) / 2, (GameCanvas.screenHeight - SpriteLoader.getImageHeight(GameCanvas.gameItemImage, itemIndex)) / 2 + 10, itemIndex);
            GraphicsUtil.drawTitle(GameText.itemNames[itemIndex], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 150, 16777215);
        }
        if ((itemIndex < 41 || itemIndex > 52) && itemIndex <= 52) {
            if (alreadyOwned) {
                GraphicsUtil.drawTitle("You already have", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 15, 16777215);
                GraphicsUtil.drawTitle("this item.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 30, 16777215);
            } else {
                GraphicsUtil.drawTitle("You've earned", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 15, 16777215);
                GraphicsUtil.drawTitle("a new item.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 30, 16777215);
            }
        }
        noticeDrawn = true;
    }

    /**
     * Draws the focused slot's image 30 pixels above centre, then one row per window entry
     * starting at panel top plus 110, 20 pixels apart. The first row is in white and the rest use
     * the same colour value as the background fill, each row with its count followed by "ea".
     */
    public static void drawItemList() {
        if (messageCode == 0 && showingItemList) {
            GameMain.drawPanel((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 180) / 2, 160, 180);
            GraphicsUtil.drawTitle("[ ITEM LIST ]", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 180) / 2 + 10, 16777215);
            SpriteLoader.drawFrameAt(GameCanvas.gameItemImage, (GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameItemImage, selectedItems[0])) / 2, (GameCanvas.screenHeight - SpriteLoader.getImageHeight(GameCanvas.gameItemImage, selectedItems[0])) / 2 - 30, selectedItems[0]);
            for (int i = 0; i < selectionCount; i++) {
                if (GameMenu.itemStates[selectedItems[i]] > 0) {
                    if (i == 0) {
                        GraphicsUtil.drawValue(GameText.itemNames[selectedItems[i]], (GameCanvas.screenWidth - 160) / 2 + 10, (GameCanvas.screenHeight - 180) / 2 + 110 + (i * 20), 16777215);
                        GraphicsUtil.drawLabel(GameMenu.itemCounts[selectedItems[i]] + "ea", ((GameCanvas.screenWidth + 160) / 2) - 10, (GameCanvas.screenHeight - 180) / 2 + 110 + (i * 20), 16777215);
                    } else {
                        GraphicsUtil.drawNote(GameText.itemNames[selectedItems[i]], (GameCanvas.screenWidth - 160) / 2 + 10, (GameCanvas.screenHeight - 180) / 2 + 110 + (i * 20), 5592405);
                        GraphicsUtil.drawHint(GameMenu.itemCounts[selectedItems[i]] + "ea", ((GameCanvas.screenWidth + 160) / 2) - 10, (GameCanvas.screenHeight - 180) / 2 + 110 + (i * 20), 5592405);
                    }
                }
            }
            // Popup frames 8 and 9 sit at panel top plus 100 and plus 165, bracketing the rows,
            // and are drawn only when the window holds two or more entries.
            if (selectionCount >= 2) {
                SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, (GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[8].getWidth()) / 2, ((GameCanvas.screenHeight - 180) / 2) + 100, 8);
                SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, (GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[9].getWidth()) / 2, ((GameCanvas.screenHeight - 180) / 2) + 165, 9);
            }
        }
    }

    /**
     * Lays out the wrapped prompt plus one extra row for GameMain.inputField around
     * GameCanvas.centerY. The panel reads ConfirmDialog.startY and totalHeight only after layoutAt
     * has been given the row count.
     */
    public static void drawGiftEntry() {
        int startY = TextRenderer.fontHeight + 3;
        int gap = 5;
        int textColor = 16777215;
        int cursorCol = 0;
        if (messageCode == 0 && giftMode == 1) {
            String[] lines = DialogUi.wrapText("Enter recipient's UserID to send them a gift.", 150);
            ConfirmDialog.layoutAt(GameCanvas.centerY, lines.length + 1, startY, gap);
            GameMain.drawPanel((GameCanvas.screenWidth - 160) / 2, ConfirmDialog.startY, 160, ConfirmDialog.totalHeight);
            for (int i = 0; i < lines.length; i++) {
                TextRenderer.drawStringColor(lines[i], GameCanvas.screenWidth / 2, ConfirmDialog.lineY(i), 3, textColor);
            }
            DialogUi.drawCentered(GameMain.inputField, GameCanvas.centerX, ConfirmDialog.lineY(lines.length));
        }
    }

    /**
     * Message code 3 depends on the canvas state, with 7 giving the selling text and 8 the gifting
     * text, matching the two uses of the list in handleItemKey. Nothing is drawn while
     * GameMenu.sessionPending holds.
     */
    public static void drawStatusMessage() {
        if (messageCode > 0 && !GameMenu.sessionPending) {
            String str = null;
            switch (messageCode) {
                case 3:
                    if (GameCanvas.state == 7) {
                        str = "You can't sell your only item.";
                        break;
                    } else if (GameCanvas.state == 8) {
                        str = "You must have at least 2 items to send as a gift.";
                        break;
                    }
                    break;
                case 4:
                    str = "There is no such item.";
                    break;
                case 7:
                    str = "You've successfully sent a gift.";
                    break;
                case 8:
                    str = "You've failed to send a gift.";
                    break;
                default:
                    break;
            }
            GameMain.drawCenteredText(165, new StringBuffer(str).toString(), 16777215);
        }
    }

    /**
     * In phase 1 the 1,-1,8 soft keys show only past substage 1 and not during gift entry; phase 0
     * shows the -1,-1,7 set.
     */
    private static void drawMenuBar() {
        if (phase == 1 && GameFlow.subStage > 1) {
            if (giftMode == 1) {
                return;
            }
            GameMenu.drawSoftKeys(1, -1, 8);
        } else if (phase == 0) {
            GameMenu.drawSoftKeys(-1, -1, 7);
        }
    }

    /**
     * Sends a key to the first active layer in this order: status message, award notice, item
     * list, open dialog; if none is active, it opens the dialog. In phase 0 any key advances the
     * text, with -7 jumping to substage 24 or 7 depending on resetFlag. In phase 1, -2 and -1 move
     * the cursor, -5 or -6 confirm, and -7 backs out.
     */
    public static void handleKey(int key) {
        int optionCount = 0;
        if (messageCode > 0) {
            messageCode = 0;
            GameFlow.subStage = 1;
            GameMain.loadStageText();
            return;
        } else if (showingNotice) {
            // Key presses before the award text has been drawn are ignored. After that, stage 20
            // opens at substage 5 for a duplicate and at substage 1 for a new item.
            if (noticeDrawn) {
                noticeDrawn = false;
                showingNotice = false;
                GameFlow.dialogOpen = true;
                GameFlow.stage = 20;
                if (alreadyOwned) {
                    GameFlow.subStage = 5;
                } else {
                    GameFlow.subStage = 1;
                }
                GameMain.loadStageText();
                return;
            }
            return;
        } else if (showingItemList) {
            handleItemKey(key);
            return;
        } else if (GameFlow.dialogOpen) {
            if (phase != 1) {
                if (key == -7) {
                    if (GameMenu.resetFlag == 1) {
                        GameFlow.subStage = 24;
                    } else if (GameMenu.resetFlag == 2) {
                        GameFlow.subStage = 7;
                    }
                }
                dialogDone = false;
                GameMain.loadStageText();
                return;
            }
            // Substage 2 has 4 options; 3, 5 and 8 have 2; 6 has 3. Other substages leave
            // optionCount at 0 and skip the cursor step.
            if (GameFlow.subStage == 2) {
                optionCount = 4;
            } else if (GameFlow.subStage == 3 || GameFlow.subStage == 5 || GameFlow.subStage == 8) {
                optionCount = 2;
            } else if (GameFlow.subStage == 6) {
                optionCount = 3;
            }
            if (GameFlow.subStage == 2 || GameFlow.subStage == 3 || GameFlow.subStage == 5 || GameFlow.subStage == 6 || GameFlow.subStage == 8) {
                if (key == -2) {
                    // The cursor wraps both ways: with 4 options, -2 from 4 gives 5 and then 1,
                    // and -1 from 1 gives 0 and then 4.
                    menuCursor++;
                    if (menuCursor > optionCount) {
                        menuCursor = 1;
                    }
                } else if (key == -1) {
                    menuCursor--;
                    if (menuCursor < 1) {
                        menuCursor = optionCount;
                    }
                }
            }
            if (key == -5 || key == -6) {
                handleSelection();
                return;
            } else if (key == -7) {
                // Backing out from substage 2 or lower goes to substage 0, and from later
                // substages to substage 1.
                if (GameFlow.subStage <= 2) {
                    GameFlow.subStage = 0;
                } else {
                    GameFlow.subStage = 1;
                }
                dialogDone = false;
                GameMain.loadStageText();
            }
        } else {
            GameFlow.dialogOpen = true;
        }
    }

    /**
     * -2 scrolls forward and -1 scrolls back. Confirming acts on selectedItems[0]: state 7 moves
     * to substage 7 text and state 8 opens gift entry.
     */
    public static void handleItemKey(int key) {
        if (key == -2) {
            shiftSelection(1);
        } else if (key == -1) {
            shiftSelection(2);
        } else if (key == -5 || key == -6) {
            // The last copy is kept: a count of 1 or less shows message 3, and showingItemList is
            // left set.
            if (GameMenu.itemCounts[selectedItems[0]] <= 1) {
                messageCode = 3;
                return;
            }
            showingItemList = false;
            itemIndex = selectedItems[0];
            if (GameCanvas.state == 7) {
                GameFlow.subStage = 7;
                dialogDone = false;
                GameMain.loadStageText();
            } else if (GameCanvas.state == 8) {
                giftMode = 1;
                GameCanvas.pendingRefresh = true;
                GameMenu.useUserId = true;
            }
        } else if (key == -7) {
            showingItemList = false;
            GameFlow.subStage = 1;
            dialogDone = false;
            GameMain.loadStageText();
        }
    }

    /**
     * Acts on the confirmed option. The switch uses substage minus one, so case 1 handles substage
     * 2, case 2 handles substage 3, and so on. Every path ends by clearing dialogDone and loading
     * text for the resulting substage, so the pose logic runs again.
     */
    private static void handleSelection() {
        switch (GameFlow.subStage - 1) {
            // On the substage 2 menu, option 2 opens the item list, option 3 closes the dialog and
            // requests canvas state 4, and option 4 drops to substage 0.
            case 1:
                if (menuCursor == 1) {
                    GameFlow.subStage = 2;
                    break;
                } else if (menuCursor == 2) {
                    showingItemList = true;
                    fillSelection();
                    break;
                } else if (menuCursor == 3) {
                    GameFlow.dialogOpen = false;
                    GameCanvas.requestState(4);
                    break;
                } else if (menuCursor == 4) {
                    GameFlow.subStage = 0;
                    break;
                }
                break;
            case 2:
                if (menuCursor == 1) {
                    // A purchase costs 100 coins: with 250 coins the player is left with 150 and a
                    // random item, and pendingAward starts the reveal on the next update. Below
                    // 100 coins, substage 4 is shown instead.
                    if (GameMenu.coins >= 100) {
                        pendingAward = true;
                        GameFlow.dialogOpen = false;
                        GameMenu.coins -= 100;
                        awardItem(1);
                        break;
                    }
                    GameFlow.subStage = 4;
                    break;
                } else if (menuCursor == 2) {
                    GameFlow.subStage = 3;
                    break;
                }
                break;
            case 3:
            case 4:
                GameFlow.subStage = 1;
                break;
            case 5:
                // On substage 6, option 1 starts gift entry with giftMode 1 and a canvas refresh
                // requested, while the dialog text returns to substage 1.
                if (menuCursor == 1) {
                    giftMode = 1;
                    GameCanvas.pendingRefresh = true;
                    GameMenu.useUserId = true;
                    GameFlow.subStage = 1;
                    break;
                } else if (menuCursor == 2) {
                    GameFlow.subStage = 7;
                    break;
                } else if (menuCursor == 3) {
                    GameFlow.subStage = 1;
                    break;
                }
                break;
            case 7:
                // Selling pays 30 coins and removes one copy. After a duplicate award, the
                // just-awarded itemIndex is sold instead of the list's focused slot. For example,
                // a count of 3 becomes 2 and 120 coins become 150.
                if (menuCursor == 1) {
                    GameMenu.coins += 30;
                    if (alreadyOwned) {
                        selectedItems[0] = itemIndex;
                    }
                    GameMenu.itemCounts[selectedItems[0]]--;
                    SaveManager.saveGame();
                    GameFlow.subStage = 8;
                    break;
                } else if (menuCursor == 2) {
                    GameFlow.subStage = 3;
                    break;
                }
                break;
            case 8:
                GameFlow.subStage = 1;
                break;
            default:
                break;
        }
        dialogDone = false;
        GameMain.loadStageText();
    }
}
