/*
 * Runs a nine-zone item screen as a four-state machine driven by update, render and handleKey.
 * State 0 shows the board and plays a timed selection sequence for the zone under the cursor,
 * state 1 is a three-button option menu, state 2 is a 3x3 grid of zones, and state 3 pages through
 * a zone's present items two at a time. All progress lives in GameMenu.itemStates, one entry per
 * slot addressed as zoneOffsets[zone] + slot, where values above zero count as present and 2 as
 * active. handleKey only sets flags and state, while update advances the board sequence each frame
 * and applies a pending list confirmation before saving. render always draws the board from
 * itemStates and layers the current state's screen on top.
 */
import javax.microedition.lcdui.Canvas;

public final class SpaceshipGame {
  // Number of item slots in each of the nine zones, and where each zone starts in the item state table.
  public static final byte[] zoneCounts = {5, 5, 2, 4, 5, 2, 6, 4, 8};
  /**
   * Each offset is the running sum of the earlier counts, so zone 9 starts at 5+5+2+4+5+2+6+4 = 33
   * and the table spans 41 entries, the same count loadZoneNames reads.
   */
  public static final byte[] zoneOffsets = {0, 5, 10, 12, 16, 21, 23, 29, 33};
  private static final int MENU_BUTTON_GAP = 28;
  private static final int MENU_BUTTON_WIDTH_TRIM = 10;
  /**
   * Frame counter advanced in update while not paused; drawTopBar uses its parity to alternate the
   * new-item marker.
   */
  public static int blinkFrame = 0;
  public static boolean menuOpen = false;
  public static int menuIndex = 1;
  /**
   * Screen mode: 0 board, 1 option menu, 2 zone grid, 3 item list page; update and render switch
   * on it, and update does no work for 1 and 3.
   */
  public static int state = 0;
  public static int[] filledSlots = new int[9];
  public static int itemCount = 0;
  public static int selectedZone = 0;
  /**
   * Two visible list rows; per row, [0] is the slot within the zone, [1] is 1 when the row is
   * highlighted, and [2] is the global index into GameMenu.itemStates, which also selects the
   * item's frame and texts.
   */
  public static int[][] itemListState = new int[2][3];
  /**
   * Position, among the zone's present items, of the first row on the current page; it stays even
   * because it starts at 0, steps by 2 and wraps only to 0 or to an even last-page start.
   */
  public static int pageStart = 0;
  /**
   * Set by handleKey just before refreshItemList, which consumes and clears them.
   */
  public static boolean nextPageRequested = false;
  public static boolean prevPageRequested = false;
  public static int cursorRow = 0;
  /**
   * Set when a list row is confirmed; the next update in state 2 applies it through
   * confirmPlacement.
   */
  public static boolean confirmPending = false;
  public static boolean firstRun = true;
  public static int screenId = 0;
  public static boolean redrawPending = false;
  /**
   * selectedType takes the value of selectedSlot when phase 2 ends and holds it until the next
   * sequence; drawTitle and the outcome tables in advancePhase read it.
   */
  public static int selectedType = 3;
  public static int selectedSlot = 3;
  /**
   * Board sequence step: 0 idle, 1 to 4 run in advancePhase, 5 finished; handleKey accepts board
   * input only in 0 or 5.
   */
  public static int phase = 0;
  /**
   * 1-based slot numbers of active items in the selected zone, filled by collectCandidateSlots;
   * chosenOption is one of them picked at random, or 0 when there are none.
   */
  public static int[] candidateSlots = new int[5];
  public static int candidateCount = 0;
  public static int chosenOption = 0;
  /**
   * Motion index and delay for the extra animation on spriteGrid[0][0] chosen in phase 4.
   * animDelay 0 means no extra animation, and once phase is 5 drawBoard hides the static item
   * whose state index equals a nonzero pendingOption.
   */
  public static int pendingOption = 0;
  public static int animDelay = 0;
  /**
   * Doctor animation step: 0 waiting, 1 playing, 2 done; advancePhase starts it only when
   * pendingOption is 10.
   */
  public static int stage = 0;
  /**
   * 1-based page shown in the list footer; handleKey keeps it in step with pageStart, which
   * refreshItemList moves separately.
   */
  public static int pageNumber = 1;
  public static String[] zoneNames;
  /**
   * Menu box top and height, set by updateBoxPosition before drawMenuBox uses them.
   */
  public static int boxY;
  public static int boxHeight;

  /**
   * Runs once per frame. The first call resets the board, starts the idle screen animation and
   * applies the default items; after that, only states 0 and 2 do work.
   */
  public static void update() {
    if (firstRun) {
      blinkFrame = 0;
      menuIndex = 0;
      screenId = 0;
      redrawPending = true;
      GameMain.setAllMotions(screenId, true, 1);
      // Applied before any drawing, so items 23 and 24 are already active when their pair has no
      // active alternative.
      updateSlotUnlocks();
      firstRun = false;
    }
    if (!Julta.paused) {
      blinkFrame++;
    }
    switch (state) {
      case 0:
        advancePhase();
        GameFlow.checkDialogEnd();
        break;
      case 1:
      default:
        break;
      case 2:
        // State 2 is where handleKey lands after a confirm in the list, so a pending confirmation
        // is applied on the following frame.
        confirmPlacement();
    }
  }

  /**
   * Draws the board background and items first for every state, then the layers for the current
   * state, then the status message and soft key hints on top.
   */
  public static void render() {
    drawGridLines();
    drawBoard();
    switch (state) {
      case 0:
        drawSelectionMarkers();
        drawTitle();
        drawMenuBox();
        if (GameFlow.dialogOpen) {
          GameMain.drawTutorialHints();
        }
        break;
      case 1:
        drawOptionButtons();
        ItemMenu.drawItemList();
        ItemMenu.drawGiftEntry();
        break;
      // The item list page draws over the zone grid.
      case 3:
        drawTopBar();
        drawItemListPage();
        ItemMenu.drawStatusMessage();
        break;
      case 2:
        drawTopBar();
        break;
    }
    ItemMenu.drawStatusMessage();
    updateInputHints();
  }

  /**
   * Steps the board sequence, but phases 2 to 4 advance only after GameCanvas.playerSprite reports
   * ended == 1, so each screen animation plays out before the next one starts. Phase 1 picks a
   * random active item in the selected zone, phase 3 picks the outcome screen and any dialog, and
   * phase 4 picks the follow-up screen and extra animation; phase 5 is final.
   */
  private static void advancePhase() {
    if (phase == 1) {
      collectCandidateSlots();
      screenId = 23;
      redrawPending = false;
      GameMain.setAllMotions(screenId, true, 1);
      phase = 2;
    } else if (phase == 2 && GameCanvas.playerSprite.ended == 1) {
      // From here on, selectedType rather than selectedSlot picks the layout and the outcome.
      selectedType = selectedSlot;
      screenId = 24;
      redrawPending = false;
      GameMain.setAllMotions(screenId, true, 1);
      phase = 3;
    } else if (phase == 3 && GameCanvas.playerSprite.ended == 1) {
      redrawPending = false;
      // No active item in the zone returns to the idle screen. For zone 9, this also puts the worn
      // special item back to state 2, clears specialItem and saves.
      if (candidateCount == 0) {
        screenId = 0;
        if (selectedType == 9 && GameMenu.specialItem > 0) {
          GameMenu.itemStates[zoneOffsets[8] + GameMenu.specialItem - 1] = 2;
          GameMenu.specialItem = 0;
          SaveManager.saveGame();
          GameCanvas.loadPlayerHead();
        }
        GameMain.setAllMotions(screenId, true, 1);
        phase = 5;
      } else {
        // Outcome screen by zone and, for some zones, by the chosen slot; for example, zone 5 with
        // slot 3 plays screen 14 and any other slot plays 13.
        switch (selectedType) {
          case 1:
            if (chosenOption == 5) {
              screenId = 13;
            } else {
              screenId = 15;
            }
            break;
          case 2:
            screenId = 15;
            break;
          case 3:
            if (chosenOption == 1) {
              screenId = 19;
            } else {
              screenId = 15;
            }
            break;
          case 4:
            screenId = 13;
            break;
          case 5:
            if (chosenOption == 3) {
              screenId = 14;
            } else {
              screenId = 13;
            }
            break;
          case 6:
            screenId = 14;
            break;
          case 7:
            screenId = 19;
            break;
          case 8:
            screenId = 14;
            break;
          // Zone 9 swaps the worn item: the previous one returns to state 2, and the chosen one
          // drops to 1 and becomes specialItem, so it no longer counts as a candidate. Example:
          // with specialItem 2 and chosenOption 5, itemStates[34] becomes 2 and itemStates[37]
          // becomes 1.
          case 9:
            screenId = 14;
            if (GameMenu.specialItem > 0) {
              GameMenu.itemStates[zoneOffsets[8] + GameMenu.specialItem - 1] = 2;
            }
            GameMenu.itemStates[zoneOffsets[8] + chosenOption - 1] = 1;
            GameMenu.specialItem = (byte) chosenOption;
            GameCanvas.loadPlayerHead();
            break;
        }
        GameMain.setAllMotions(screenId, true, 1);
        phase = 4;
      }
      // Cleared first so the dialog opens only when selectTargetScreen matches the zone and slot;
      // an empty zone always matches, with subStage 19.
      GameFlow.subStage = -1;
      selectTargetScreen();
      if (GameFlow.subStage != -1) {
        GameFlow.dialogOpen = true;
        GameFlow.stage = 21;
        GameMain.loadStageText();
      }
    } else if (phase == 4 && GameCanvas.playerSprite.ended == 1) {
      // Phase 4 chooses the follow-up screen and, in some cases, an extra motion (pendingOption)
      // with a delay of 1 or 60 for spriteGrid[0][0]. The zero defaults mean most cases get no
      // extra motion, and zone 7 or any unmatched type keeps the current screenId.
      redrawPending = false;
      pendingOption = 0;
      animDelay = 0;
      switch (selectedType) {
        case 1:
          if (chosenOption == 1) {
            screenId = 11;
            pendingOption = 0;
            animDelay = 1;
          } else if (chosenOption == 2) {
            screenId = 13;
            redrawPending = true;
          } else {
            screenId = 19;
            if (chosenOption == 3) {
              pendingOption = 2;
              animDelay = 60;
            }
          }
          break;
        case 2:
          if (chosenOption == 1) {
            screenId = 8;
            pendingOption = 5;
            animDelay = 60;
          } else if (chosenOption == 2) {
            screenId = 11;
          } else if (chosenOption == 3) {
            screenId = 15;
            redrawPending = true;
            pendingOption = 7;
            animDelay = 60;
          } else if (chosenOption == 4) {
            screenId = 1;
            redrawPending = true;
            pendingOption = 8;
            animDelay = 60;
          } else {
            screenId = 19;
          }
          break;
        case 3:
          if (chosenOption == 1) {
            screenId = 0;
            pendingOption = 10;
            animDelay = 1;
            // Restarts the doctor sequence; pendingOption 10 is the only value that lets it begin.
            stage = 0;
          } else {
            screenId = 8;
            pendingOption = 11;
            animDelay = 1;
          }
          break;
        case 4:
          if (chosenOption == 1 || chosenOption == 4) {
            screenId = 19;
            if (chosenOption == 1) {
              pendingOption = 12;
              animDelay = 60;
            }
          } else {
            screenId = 0;
            if (chosenOption == 2) {
              pendingOption = 13;
              animDelay = 60;
            }
          }
          break;
        case 5:
          if (chosenOption == 1 || chosenOption == 2 || chosenOption == 5) {
            screenId = 8;
          } else {
            screenId = 19;
            if (chosenOption == 3) {
              pendingOption = 18;
              animDelay = 60;
            }
          }
          break;
        case 6:
          screenId = 17;
          redrawPending = true;
          break;
        case 7:
        default:
          break;
        case 8:
          if (chosenOption == 1 || chosenOption == 2) {
            screenId = 18;
            redrawPending = true;
          } else {
            screenId = 19;
          }
          break;
        case 9:
          screenId = 19;
          break;
      }
      // The motion started here is drawn each frame by drawSelectionMarkers while animDelay stays
      // nonzero.
      if (animDelay != 0) {
        SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.gameItemImage, pendingOption, true, animDelay);
        if (animDelay == 60 && GameCanvas.spriteGrid[0][0].ended == 1) {
          SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.gameItemImage, pendingOption, true, animDelay);
        }
      }
      GameMain.setAllMotions(screenId, true, 1);
      phase = 5;
    }
    // Screens flagged with redrawPending replay each time the player sprite ends, so they loop
    // until a later phase transition clears the flag.
    if (redrawPending && GameCanvas.playerSprite.ended == 1) {
      GameMain.setAllMotions(screenId, true, 1);
    }
    // The doctor animation starts once the player sprite has ended with pendingOption 10; stage 2
    // stops it from starting again until phase 4 sets stage back to 0.
    if (stage == 0) {
      if (GameCanvas.playerSprite.ended == 1 && pendingOption == 10) {
        SpriteLoader.setChangeMotion(GameCanvas.doctorSprite, GameCanvas.doctorImage, 0, true, 1);
        stage = 1;
      }
    } else if (GameCanvas.doctorSprite.ended == 1 && stage == 1) {
      stage = 2;
    }
  }

  /**
   * Scans the zone under the cursor for active entries. For example, if zone 2 (offset 5) has
   * items 6 and 8 active, candidateSlots holds 2 and 4, and chosenOption is one of them.
   */
  private static void collectCandidateSlots() {
    candidateCount = 0;
    chosenOption = 0;
    for (int slot = 0; slot < zoneCounts[selectedSlot - 1]; slot++) {
      if (GameMenu.itemStates[zoneOffsets[selectedSlot - 1] + slot] == 2) {
        candidateSlots[candidateCount] = slot + 1;
        candidateCount++;
      }
    }
    // chosenOption stays 0 when nothing is active; advancePhase detects that case through
    // candidateCount.
    if (candidateCount > 0) {
      chosenOption = candidateSlots[GraphicsUtil.nextRandom(candidateCount)];
    }
  }

  /**
   * Applies the list row under the cursor. An active item is switched off; otherwise, the item
   * becomes active after the items it excludes are switched off. The default items are then
   * reapplied and the game is saved, even when nothing changed.
   */
  private static void confirmPlacement() {
    if (confirmPending) {
      // An active row is switched off and nothing else changes.
      if (GameMenu.itemStates[itemListState[cursorRow][2]] == 2) {
        GameMenu.itemStates[itemListState[cursorRow][2]] = 1;
      } else if (selectedZone != 9 || itemListState[cursorRow][2] - 32 != GameMenu.specialItem) {
        // Zone 4 covers items 12 to 15. Slots 1 and 2 exclude only items 12 and 15, so choosing
        // item 13 leaves item 14 active; slots 0 and 3 exclude the whole zone.
        if (selectedZone == 4) {
          if (itemListState[cursorRow][0] == 1 || itemListState[cursorRow][0] == 2) {
            if (GameMenu.itemStates[12] == 2) {
              GameMenu.itemStates[12] = 1;
            }
            if (GameMenu.itemStates[15] == 2) {
              GameMenu.itemStates[15] = 1;
            }
          } else {
            for (int slot = 0; slot < zoneCounts[selectedZone - 1]; slot++) {
              if (GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
                GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
              }
            }
          }
        } else if (selectedZone != 5) {
          // Every zone except 4 and 5 clears its active items before the new one is set; zone 5
          // clears nothing, so any number of its items can be active.
          for (int slot = 0; slot < zoneCounts[selectedZone - 1]; slot++) {
            // Zone 7 (items 23 to 28) excludes only slots of the same parity, so one even-slot
            // item and one odd-slot item can be active together.
            if (selectedZone == 7) {
              if (itemListState[cursorRow][0] % 2 == 0) {
                if (slot % 2 == 0 && GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
                  GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
                }
              } else if (slot % 2 == 1
                  && GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
                GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
              }
            } else if (GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
              GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
            }
          }
        }
        // Set after the clearing loops, which may have reset this same entry.
        GameMenu.itemStates[itemListState[cursorRow][2]] = 2;
      }
      // If item 23 or 24 was just switched off and no other item of its parity is active, this
      // switches it straight back on.
      updateSlotUnlocks();
      SaveManager.saveGame();
      confirmPending = false;
    }
  }

  /**
   * Rebuilds the two visible rows for selectedZone. It applies at most one pending page step,
   * marks the cursor row, then walks the zone and copies the present items at positions pageStart
   * and pageStart + 1.
   */
  private static void refreshItemList() {
    int count = 0;
    itemListState[0][0] = 0;
    itemListState[0][1] = 0;
    itemListState[0][2] = 0;
    itemListState[1][0] = 0;
    itemListState[1][1] = 0;
    itemListState[1][2] = 0;
    // Stepping forward past the end wraps to the first page.
    if (nextPageRequested) {
      pageStart += 2;
      if (pageStart >= itemCount) {
        pageStart = 0;
      }
      cursorRow = 0;
      nextPageRequested = false;
    } else if (prevPageRequested) {
      pageStart -= 2;
      // Stepping back from the first page lands on the last page start: with 5 items, 0 - 2
      // becomes 4; with 4 items, it becomes 2.
      if (pageStart < 0) {
        if (itemCount % 2 == 0) {
          pageStart = itemCount - 2;
        } else {
          pageStart = itemCount - 1;
        }
      }
      cursorRow = 0;
      prevPageRequested = false;
    }
    if (cursorRow == 0) {
      itemListState[0][1] = 1;
    } else {
      itemListState[1][1] = 1;
    }
    // A row with no item left keeps the zeros written above; callers compare pageStart + 1 with
    // itemCount to skip it.
    for (int slot = 0; slot < zoneCounts[selectedZone - 1]; slot++) {
      if (GameMenu.itemStates[zoneOffsets[selectedZone - 1] + slot] > 0) {
        if (count == pageStart) {
          itemListState[0][0] = slot;
          itemListState[0][2] = zoneOffsets[selectedZone - 1] + slot;
        } else if (count == pageStart + 1) {
          itemListState[1][0] = slot;
          itemListState[1][2] = zoneOffsets[selectedZone - 1] + slot;
        }
        count++;
      }
    }
  }

  // Falls back to the default items when no alternative of the pair is active.
  private static void updateSlotUnlocks() {
    // Items 25 and 27 share item 23's even slot parity in zone 7, and 26 and 28 share item 24's
    // odd parity, matching the exclusion rule in confirmPlacement.
    if (GameMenu.itemStates[25] != 2 && GameMenu.itemStates[27] != 2) {
      GameMenu.itemStates[23] = 2;
    }
    if (GameMenu.itemStates[26] != 2 && GameMenu.itemStates[28] != 2) {
      GameMenu.itemStates[24] = 2;
    }
  }

  /**
   * Tiles the screen with the frames of active zone 7 items, using frame 23 + slot, the item's own
   * state index. Odd slots tile downward from y = 60 to the bottom. Even slots tile upward from y
   * = 60 to the top, then get edge frames 41 + slot at the left and 41 + slot + 1 at the right on
   * y = 60.
   */
  private static void drawGridLines() {
    for (int slot = 0; slot < 6; slot++) {
      if (GameMenu.itemStates[zoneOffsets[6] + slot] == 2 && slot % 2 == 1) {
        // The extra column and row cover the partial tile at the edge; for example, a 176-wide
        // screen with 40-wide tiles needs 176 / 40 + 1 = 5 columns.
        for (int col = 0; col < (GameCanvas.screenWidth - 0) / SpriteLoader.getImageWidth(GameCanvas.gameItemImage,
            23 + slot) + 1; col++) {
          for (int row = 0; row < (GameCanvas.screenHeight - 60) / SpriteLoader.getImageHeight(GameCanvas.gameItemImage,
              23 + slot) + 1; row++) {
            int x = 0 + col * SpriteLoader.getImageWidth(GameCanvas.gameItemImage, 23 + slot);
            int y = 60 + row * SpriteLoader.getImageHeight(GameCanvas.gameItemImage, 23 + slot);
            SpriteLoader.drawFrameAt(GameCanvas.gameItemImage, x, y, 23 + slot);
          }
        }
      }
    }
    for (int slot = 0; slot < 6; slot++) {
      if (GameMenu.itemStates[zoneOffsets[6] + slot] == 2 && slot % 2 == 0) {
        for (int col = 0; col < (GameCanvas.screenWidth - 0) / SpriteLoader.getImageWidth(GameCanvas.gameItemImage,
            23 + slot) + 1; col++) {
          for (int row = 0; row < GameCanvas.screenHeight / SpriteLoader.getImageHeight(GameCanvas.gameItemImage, 23 + slot); row++) {
            int x = 0 + col * SpriteLoader.getImageWidth(GameCanvas.gameItemImage, 23 + slot);
            // Row 0 ends right at y = 60, and each further row sits one tile height higher.
            int y = 60 - (row + 1) * SpriteLoader.getImageHeight(GameCanvas.gameItemImage, 23 + slot);
            SpriteLoader.drawFrameAt(GameCanvas.gameItemImage, x, y, 23 + slot);
          }
        }
        SpriteLoader.drawFrameAt(GameCanvas.gameItemImage, 0, 60,
            41 + slot);
        SpriteLoader.drawFrameAt(GameCanvas.gameItemImage,
            GameCanvas.screenWidth - 0 - SpriteLoader.getImageWidth(GameCanvas.gameItemImage,
                41 + slot + 1),
            60,
            41 + slot + 1);
      }
    }
  }

  /**
   * Draws the static frame of every active item except those in zone 7, which drawGridLines
   * covers.
   */
  private static void drawBoard() {
    int count = 0;
    // Animation indices 0 to 34 stand for item states 0 to 22 and 29 to 40; index 13 is skipped
    // here and drawn after the loop, so item 13 lies over the others.
    for (int index = 0; index < 35; index++) {
      if (index == 13) {
        continue;
      }
      // Animations from 23 on map to item states six places further.
      int drawSlot;
      if (index >= 23) {
        drawSlot = index + 6;
      } else {
        drawSlot = index;
      }
      if (GameMenu.itemStates[drawSlot] == 2) {
        // Zone 9 items use the next animation, so item 33 (index 27) uses animation 28 and item 40
        // uses animation 35.
        if (drawSlot >= 33) {
          SpriteLoader.drawFrame(GameCanvas.gameItemImage, 0 + GameCanvas.gameItemImage.animations[index + 1].frameDx[0],
              0 + GameCanvas.gameItemImage.animations[index + 1].frameDy[0],
              GameCanvas.gameItemImage.animations[index + 1].frameModels[0]);
        } else if (phase < 5 || drawSlot != pendingOption || pendingOption == 0) {
          // After the sequence ends, the item whose state index equals pendingOption is left out,
          // since drawSelectionMarkers draws its motion instead.
          SpriteLoader.drawFrame(GameCanvas.gameItemImage, 0 + GameCanvas.gameItemImage.animations[index].frameDx[0],
              0 + GameCanvas.gameItemImage.animations[index].frameDy[0],
              GameCanvas.gameItemImage.animations[index].frameModels[0]);
        }
      }
    }
    if (GameMenu.itemStates[13] == 2 && (phase < 5 || pendingOption != 13 || pendingOption == 0)) {
      SpriteLoader.drawFrame(GameCanvas.gameItemImage, 0 + GameCanvas.gameItemImage.animations[13].frameDx[0],
          GameCanvas.gameItemImage.animations[13].frameDy[0] + 0,
          GameCanvas.gameItemImage.animations[13].frameModels[0]);
    }
    // When a special item is worn and no zone 9 item is active, animation 27 is drawn.
    if (GameMenu.specialItem > 0 && GameMenu.itemStates[zoneOffsets[8] + 0] < 2 && GameMenu.itemStates[zoneOffsets[8] + 1] < 2
        && GameMenu.itemStates[zoneOffsets[8] + 2] < 2 && GameMenu.itemStates[zoneOffsets[8] + 3] < 2
        && GameMenu.itemStates[zoneOffsets[8] + 4] < 2 && GameMenu.itemStates[zoneOffsets[8] + 5] < 2
        && GameMenu.itemStates[zoneOffsets[8] + 6] < 2 && GameMenu.itemStates[zoneOffsets[8] + 7] < 2) {
      SpriteLoader.drawFrame(GameCanvas.gameItemImage, 0 + GameCanvas.gameItemImage.animations[27].frameDx[0],
          GameCanvas.gameItemImage.animations[27].frameDy[0] + 0,
          GameCanvas.gameItemImage.animations[27].frameModels[0]);
    }
  }

  /**
   * Draws the two extra animations started by advancePhase: pendingOption's motion at the origin
   * while animDelay is nonzero, and the doctor at (130, 80) while stage is 1.
   */
  private static void drawSelectionMarkers() {
    if (animDelay != 0) {
      GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.gameItemImage, 0, 0, pendingOption, animDelay);
    }
    if (stage == 1) {
      GameMain.animateSprite(GameCanvas.doctorSprite, GameCanvas.doctorImage, 130, 80, 0, 1);
    }
  }

  /**
   * Plays screenId's motions offset by the Layout entry for selectedType; nothing is played while
   * the menu box is open.
   */
  private static void drawTitle() {
    if (!menuOpen) {
      GameMain.playAllSprites(0 + Layout.xOffsets[selectedType - 1],
          Layout.yOffsets[selectedType - 1] + 0,
          screenId, 1);
    }
  }

  /**
   * The box is 170 wide and centred, for example at x = 3 on a 176-wide screen; its top and height
   * come from updateBoxPosition, and ConfirmDialog.lineY places each text line.
   */
  private static void drawMenuBox() {
    if (menuOpen) {
      int boxWidth = 170;
      int boxLeft = (GameCanvas.screenWidth - boxWidth) / 2;
      GameMain.drawPanel(boxLeft, boxY, boxWidth, boxHeight);
      TextRenderer.setTextColor(0xFFFFFF);
      for (int index = 0; index < GameMain.textLines.length; index++) {
        TextRenderer.drawString(GameMain.textLines[index], GameCanvas.screenWidth / 2, ConfirmDialog.lineY(index), 0x03);
      }
    }
  }

  /**
   * Must run before the box is shown so that boxY and boxHeight match the number of lines; the
   * same 20 and 10 go to both ConfirmDialog calls so that height and position agree.
   */
  public static void updateBoxPosition(int lines) {
    int boxTargetHeight = 20;
    int contentWidth = 10;
    boxHeight = ConfirmDialog.setLayout(lines, boxTargetHeight, contentWidth);
    boxY = ConfirmDialog.layoutAt(GameCanvas.centerY, lines, boxTargetHeight, contentWidth);
  }

  /**
   * Draws the three-button menu only when no message or gift view is showing. The panel is 140
   * high and centred, with buttons 28 apart from boxTop + 14, so on a 176 by 208 screen boxTop is
   * 34 and the buttons start at 48, 76 and 104. menuIndex picks the highlighted button, and the
   * labels are frames 0x20 to 0x22.
   */
  private static void drawOptionButtons() {
    if (ItemMenu.messageCode == 0 && ItemMenu.giftMode == 0) {
      int buttonGap = 10;
      int boxWidth = GameCanvas.screenWidth - buttonGap;
      int boxLeft = (GameCanvas.screenWidth - boxWidth) / 2;
      int boxTop = (GameCanvas.screenHeight - 140) / 2;
      int buttonWidth = boxWidth - MENU_BUTTON_WIDTH_TRIM;
      GameMain.drawPanel(boxLeft, boxTop, boxWidth, 140);
      int buttonStartY = 2 + boxTop + 14;
      if (menuIndex == 0) {
        GameMenu.drawSelectedButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14, buttonWidth);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, GameCanvas.centerX, buttonStartY, 0x20, 17);
      } else {
        GameMenu.drawButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14, buttonWidth);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, GameCanvas.centerX, buttonStartY, 0x20, 17);
      }
      int secondButtonY = buttonStartY + MENU_BUTTON_GAP;
      if (menuIndex == 1) {
        GameMenu.drawSelectedButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + MENU_BUTTON_GAP, buttonWidth);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, GameCanvas.centerX, secondButtonY, 0x21, 17);
      } else {
        GameMenu.drawButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + MENU_BUTTON_GAP, buttonWidth);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, GameCanvas.centerX, secondButtonY, 0x21, 17);
      }
      int thirdButtonY = secondButtonY + MENU_BUTTON_GAP;
      if (menuIndex == 2) {
        GameMenu.drawSelectedButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + (MENU_BUTTON_GAP * 2), buttonWidth);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, GameCanvas.centerX, thirdButtonY, 0x22, 17);
      } else {
        GameMenu.drawButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + (MENU_BUTTON_GAP * 2), buttonWidth);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, GameCanvas.centerX, thirdButtonY, 0x22, 17);
      }
      // The key hint goes below the third button, at boxTop + 112.
      int hintImageY = boxTop + MENU_BUTTON_GAP + 84;
      SpriteLoader.drawFrameAt(GameCanvas.keyInfoImage,
          (GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.keyInfoImage, 1)) / 2, hintImageY, 1);
    }
  }

  /**
   * Draws the zone grid: a 17-pixel header of coloured strips, side lines and a black band below y
   * = 195. For each zone it draws the zone number, a mark when every slot is present, and a
   * blinking mark when GameMenu.newItemFlags is 1.
   */
  private static void drawTopBar() {
    GraphicsUtil.drawRect(0, 0, GameCanvas.screenWidth, 17, 0);
    GraphicsUtil.drawRect(0 + Layout.labWidth, 1, 17, 15, 4395804);
    GraphicsUtil.drawRect(0 + Layout.labWidth + 17, 1, 14, 15, 7020590);
    GraphicsUtil.drawRect(0 + Layout.labWidth + 17 + 14, 1, 10, 15, 9380151);
    GraphicsUtil.drawRect(0 + Layout.labWidth + 17 + 14 + 10 + 1, 1, 108, 15, 11873130);
    GraphicsUtil.drawRect(0 + Layout.labWidth + 17 + 14 + 10 + 2 + 108, 1, 10, 15, 9380151);
    GraphicsUtil.drawRect(0 + Layout.labWidth + 17 + 14 + 20 + 2 + 108, 1, 14, 15, 7020590);
    GraphicsUtil.drawRect(0 + Layout.labWidth + 17 + 28 + 20 + 2 + 108, 1, 17, 15, 4395804);
    GraphicsUtil.drawVLine(0, 17, 178, 0);
    GraphicsUtil.drawVLine(GameCanvas.screenWidth - 1 - 0, 17, 178, 0);
    SpriteLoader.drawFrame(GameCanvas.itemUiImage, 1 + GameCanvas.offsetX, 0, 0);
    GraphicsUtil.drawRect(0, 195, GameCanvas.screenWidth, GameCanvas.screenHeight - 195, 0);
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        // Zone number row * 3 + col + 1 on a 58-pixel pitch, matching the number keys handled in
        // state 2.
        GraphicsUtil.drawNote(Integer.toString(row * 3 + col + 1),
            GameCanvas.offsetX + 0 + 12 + col * 58,
            25 + row * 58,
            0);
        int filled = 0;
        for (int cell = 0; cell < zoneCounts[row * 3 + col]; cell++) {
          if (GameMenu.itemStates[zoneOffsets[row * 3 + col] + cell] > 0) {
            filled++;
          }
        }
        // Complete means every slot is present (state above zero), not necessarily active.
        if (zoneCounts[row * 3 + col] == filled) {
          SpriteLoader.drawFrameAt(GameCanvas.itemUiImage,
              GameCanvas.offsetX + 0 + 15 + col * 58,
              45 + row * 58,
              13);
        }
        // Frame 11 + blinkFrame % 2 alternates between frames 11 and 12 on each counted frame.
        if (GameMenu.newItemFlags[row * 3 + col] == 1) {
          SpriteLoader.drawFrameAt(GameCanvas.itemUiImage,
              GameCanvas.offsetX + 0 + 34 + col * 58,
              22 + row * 58,
              11 + blinkFrame % 2);
        }
      }
    }
  }

  /**
   * Draws the current page over the grid: icons and rows for one or two items, plus page arrows
   * and a footer only when the zone has more than two items.
   */
  private static void drawItemListPage() {
    GraphicsUtil.drawRect(GameCanvas.offsetX + 9, -2,
        158, 190,
        16631664);
    drawItemIcon(0);
    // pageStart + 1 == itemCount means the page holds a single item, such as the third page of
    // five; the second row is blanked instead.
    if (pageStart + 1 != itemCount) {
      drawItemIcon(1);
    } else {
      GraphicsUtil.drawRect(GameCanvas.offsetX + 12, 98,
          72, 72,
          16631664);
    }
    SpriteLoader.drawFrame(GameCanvas.itemUiImage, GameCanvas.offsetX + 0, 0,
        1);
    drawItemRow(0, itemListState[0][1]);
    if (pageStart + 1 != itemCount) {
      drawItemRow(1, itemListState[1][1]);
    }
    if (itemCount > 2) {
      SpriteLoader.drawFrame(GameCanvas.itemUiImage, GameCanvas.offsetX + 0, 0, 2);
      SpriteLoader.drawFrame(GameCanvas.itemUiImage, GameCanvas.offsetX + 0, 0, 3);
      // The page count rounds up, so 5 items give 3 pages.
      GraphicsUtil.drawTitle(pageNumber + " / " + ((itemCount + 1) / 2),
          GameCanvas.screenWidth / 2, 174, 0);
    }
  }

  /**
   * Draws one row's name and zone text from its global item index. A highlighted row gets a frame
   * and a white name box with black text; other rows get white name text.
   */
  private static void drawItemRow(int row, int highlight) {
    int imageIndex = itemListState[row][2];
    int textColor = 0;
    if (highlight == 1) {
      GraphicsUtil.drawRect(GameCanvas.offsetX + 12 - 3, 15 + row * 80,
          3, 78, 16774076);
      GraphicsUtil.drawRect(GameCanvas.offsetX + 12, 15 + row * 80,
          72, 3, 16774076);
      GraphicsUtil.drawRect(GameCanvas.offsetX + 12, 90 + row * 80,
          72, 3, 16774076);
      GraphicsUtil.drawRect(GameCanvas.offsetX + 12 + 72, 15 + row * 80,
          82, 78, 16774076);
      GraphicsUtil.drawRect(GameCanvas.offsetX + 86, 20 + row * 80,
          80, 13, 16777215);
    } else {
      textColor = 16777215;
    }
    // Text column width is the screen width minus the 72-pixel icon and margins, for example 82 on
    // a 176-wide screen.
    int textWidth = GameCanvas.screenWidth - 72 - 12 - 10;
    int textY = 20 + row * 80 + 1;
    int lineHeight = TextRenderer.fontHeight + 3;
    String[] nameLines = DialogUi.wrapText(GameText.itemNames[imageIndex], textWidth);
    // The name box is redrawn at the wrapped height so that multi-line names stay on white.
    if (highlight == 1) {
      GraphicsUtil.drawRect(GameCanvas.offsetX + 86, 20 + row * 80,
          80, lineHeight * nameLines.length, 16777215);
    }
    for (int line = 0; line < nameLines.length; line++) {
      TextRenderer.drawStringColor(nameLines[line], GameCanvas.offsetX + 86,
          textY, 0, textColor);
      textY += lineHeight;
    }
    int descY = textY + 2;
    // Requires loadZoneNames to have run, since the text comes from zoneNames by the same global
    // index.
    String[] descLines = DialogUi.wrapText(zoneNames[imageIndex], textWidth);
    for (int dl = 0; dl < descLines.length; dl++) {
      TextRenderer.drawStringColor(descLines[dl], GameCanvas.offsetX + 86, descY, 0, 0);
      descY += lineHeight;
    }
  }

  /**
   * Draws a row's icon box and, if the row holds an item, that item's frame centred in the 72 by
   * 72 box plus its count from GameMenu.itemCounts.
   */
  private static void drawItemIcon(int row) {
    GraphicsUtil.drawRect(GameCanvas.offsetX + 12, 18 + row * 80, 72,
        72, 11873130);
    // filledSlots is filled by collectFilledSlots in the same order as the list and holds -1 past
    // the zone's items.
    if (filledSlots[pageStart + row] != -1) {
      try {
        SpriteLoader.drawFrameAt(GameCanvas.gameItemImage,
            GameCanvas.offsetX + 12
                + (72 - SpriteLoader.getImageWidth(GameCanvas.gameItemImage, itemListState[row][2])) / 2,
            18
                + (72 - SpriteLoader.getImageHeight(GameCanvas.gameItemImage, itemListState[row][2])) / 2
                + row * 80,
            itemListState[row][2]);
      } catch (Exception e) {
      }
      // Any exception while drawing the frame is ignored, leaving the box empty but still showing
      // the count.
      GraphicsUtil.drawHint(Integer.toString(GameMenu.itemCounts[itemListState[row][2]]),
          GameCanvas.offsetX + 12 + 72 - 5,
          75
              + row * 80,
          0xFFFFFF);
    }
  }

  /**
   * Handles one key for the current state. A showing status message takes the key only to dismiss
   * itself.
   */
  public static void handleKey(int key) {
    if (ItemMenu.messageCode > 0) {
      ItemMenu.messageCode = 0;
      return;
    }
    switch (state) {
      case 0:
        // While the menu box is open, any key just closes it.
        if (menuOpen) {
          menuOpen = false;
        } else if (phase == 0 || phase == 5) {
          // Board keys are taken only while the sequence is idle or finished; -6 opens the option
          // menu and -7 asks GameCanvas for state 4.
          if (key == -6) {
            phase = 0;
            animDelay = 0;
            pendingOption = 0;
            state = 1;
          } else if (key == -7) {
            GameCanvas.requestState(4);
            GameFlow.dialogOpen = false;
          } else {
            // Any other key, even one that does not move the cursor, restarts the sequence at
            // phase 1 for selectedSlot.
            if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
              selectedSlot = key - Canvas.KEY_NUM0;
            } else if (key == -3) {
              // -3 and -4 step one column within the row, wrapping: from 4, -3 gives (5 % 3) + 1 +
              // 3 = 6, and from 6, -4 gives 0 + 1 + 3 = 4.
              selectedSlot = (2 + selectedSlot - 1) % 3 + 1 + (selectedSlot - 1) / 3 * 3;
            } else if (key == -4) {
              selectedSlot = (2 + selectedSlot + 1) % 3 + 1 + (selectedSlot - 1) / 3 * 3;
            } else if (key == -1) {
              // -1 and -2 step three cells through all nine, wrapping: from 2, -1 gives (7 % 9) +
              // 1 = 8, and from 8, -2 gives (19 % 9) + 1 = 2.
              selectedSlot = (8 + selectedSlot - 3) % 9 + 1;
            } else if (key == -2) {
              selectedSlot = (8 + selectedSlot + 3) % 9 + 1;
            }
            phase = 1;
            animDelay = 0;
            pendingOption = 0;
            GameFlow.dialogOpen = false;
          }
        }
        break;
      case 1:
        // While ItemMenu shows its list, it takes every key.
        if (ItemMenu.showingItemList) {
          ItemMenu.handleItemKey(key);
          return;
        }
        // -2 and -1 cycle menuIndex over 0 to 2.
        if (key == -2) {
          menuIndex++;
          if (menuIndex > 2) {
            menuIndex = 0;
            return;
          }
        } else if (key == -1) {
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 2;
            return;
          }
        } else if (key == -5) {
          // -5 activates the highlighted button: 0 opens the zone grid, 1 opens the ItemMenu list,
          // and 2 requests state 4.
          switch (menuIndex) {
            case 0:
              state = 2;
              return;
            case 1:
              ItemMenu.showingItemList = true;
              ItemMenu.fillSelection();
              return;
            case 2:
              GameCanvas.requestState(4);
              GameFlow.dialogOpen = false;
              return;
          }
          return;
        } else {
          // -7 leaves the menu and restarts the board sequence for the current zone.
          if (key == -7) {
            menuIndex = 0;
            phase = 1;
            animDelay = 0;
            pendingOption = 0;
            state = 0;
            GameFlow.dialogOpen = false;
          }
        }
        break;
      case 2:
        // Choosing a zone resets paging; an empty zone shows message 4 instead of opening the
        // list.
        if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
          selectedZone = key - Canvas.KEY_NUM0;
          pageStart = 0;
          cursorRow = 0;
          pageNumber = 1;
          collectFilledSlots(selectedZone - 1);
          if (itemCount == 0) {
            ItemMenu.messageCode = 4;
          } else {
            state = 3;
            refreshItemList();
            if (GameMenu.newItemFlags[selectedZone - 1] == 1) {
              GameMenu.newItemFlags[selectedZone - 1] = 0;
            }
          }
        } else if (key == -7) {
          // Back to the board with the idle screen.
          screenId = 0;
          GameMain.setAllMotions(screenId, true, 1);
          state = 0;
          GameFlow.dialogOpen = false;
        }
        break;
      case 3:
        // Sends an empty list straight back to the zone grid.
        if (itemCount == 0) {
          state = 2;
          return;
        }
        // -4 and -3 flip pages only when there is more than one page; pageNumber and pageStart are
        // moved separately but wrap together.
        if (key == -4 && itemCount > 2) {
          pageNumber++;
          if (pageNumber > (itemCount + 1) / 2) {
            pageNumber = 1;
          }
          cursorRow = 0;
          nextPageRequested = true;
          refreshItemList();
          return;
        }
        if (key == -3 && itemCount > 2) {
          pageNumber--;
          if (pageNumber < 1) {
            pageNumber = (itemCount + 1) / 2;
          }
          cursorRow = 0;
          prevPageRequested = true;
          refreshItemList();
          return;
        }
        // -2 moves to the second row if the page has one; otherwise it flips to the next page with
        // the cursor on its first row.
        if (key == -2) {
          if (cursorRow == 0 && pageStart != itemCount - 1) {
            cursorRow = 1;
            itemListState[0][1] = 0;
            itemListState[1][1] = 1;
          } else if (itemCount > 2) {
            pageNumber++;
            if (pageNumber > (itemCount + 1) / 2) {
              pageNumber = 1;
            }
            cursorRow = 0;
            nextPageRequested = true;
            refreshItemList();
          }
        } else if (key == -1) {
          // -1 moves to the first row, or flips back and lands on the last row of the previous
          // page; a last page holding one item keeps the cursor on row 0. refreshItemList resets
          // the highlight to row 0, so the highlight is set again afterwards.
          if (cursorRow == 1) {
            cursorRow = 0;
            itemListState[0][1] = 1;
            itemListState[1][1] = 0;
          } else if (itemCount > 2) {
            prevPageRequested = true;
            refreshItemList();
            pageNumber--;
            if (pageNumber < 1) {
              pageNumber = (itemCount + 1) / 2;
            }
            if (pageNumber == (itemCount + 1) / 2 && itemCount % 2 == 1) {
              cursorRow = 0;
            } else {
              cursorRow = 1;
              itemListState[0][1] = 0;
              itemListState[1][1] = 1;
            }
          }
        } else if (key == -5) {
          // confirmPlacement applies the confirmation on the next update, now that state is 2.
          confirmPending = true;
          state = 2;
          GameFlow.dialogOpen = false;
        } else if (key == -7) {
          cursorRow = 0;
          state = 2;
          GameFlow.dialogOpen = false;
        }
    }
  }

  /**
   * Reads one line per item state, 41 in all, from item_zone.txt and adds a full stop to each.
   */
  public static void loadZoneNames() {
    zoneNames = new String[41];
    for (int i = 0; i < 41; i++) {
      zoneNames[i] = GameMain.readTextLine("item_zone.txt", i) + ".";
    }
  }

  /**
   * drawItemRow reads zoneNames, so the list must not be drawn after this call.
   */
  public static void unloadZoneNames() {
    zoneNames = null;
  }

  /**
   * Picks the GameFlow.subStage for the dialog after phase 3 from selectedSlot and chosenOption.
   * Combinations not listed, and zones 6 and 9 when they have active items, leave it at -1, so no
   * dialog opens; an empty zone always gives 19.
   */
  private static void selectTargetScreen() {
    if (candidateCount == 0) {
      GameFlow.subStage = 19;
      return;
    }
    switch (selectedSlot) {
      case 1:
        if (chosenOption == 2) {
          GameFlow.subStage = 0;
        } else if (chosenOption == 3) {
          GameFlow.subStage = 1;
        } else if (chosenOption == 4) {
          GameFlow.subStage = 2;
        } else if (chosenOption == 5) {
          GameFlow.subStage = 3;
        }
        break;
      case 2:
        if (chosenOption == 2) {
          GameFlow.subStage = 4;
        } else if (chosenOption == 4) {
          GameFlow.subStage = 5;
        } else if (chosenOption == 5) {
          GameFlow.subStage = 6;
        }
        break;
      case 3:
        if (chosenOption == 1) {
          GameFlow.subStage = 18;
        }
        break;
      case 4:
        if (chosenOption == 1) {
          GameFlow.subStage = 7;
        } else if (chosenOption == 2) {
          GameFlow.subStage = 8;
        } else if (chosenOption == 3) {
          GameFlow.subStage = 9;
        }
        break;
      case 5:
        if (chosenOption == 1) {
          GameFlow.subStage = 10;
        } else if (chosenOption == 3) {
          GameFlow.subStage = 11;
        } else if (chosenOption == 4) {
          GameFlow.subStage = 12;
        } else if (chosenOption == 5) {
          GameFlow.subStage = 13;
        }
        break;
      case 7:
        GameFlow.subStage = 17;
        break;
      case 8:
        if (chosenOption == 1) {
          GameFlow.subStage = 14;
        } else if (chosenOption == 3) {
          GameFlow.subStage = 15;
        } else if (chosenOption == 4) {
          GameFlow.subStage = 16;
        }
        break;
      case 6:
      default:
        break;
    }
  }

  /**
   * Lists the global state index of each present item in the zone in slot order and counts them
   * into itemCount. For example, zone 4 with items 12 and 14 present gives 12, 14, then -1
   * entries, with itemCount 2.
   */
  private static void collectFilledSlots(int zone) {
    // Only the first eight entries are reset, matching the largest zone size.
    for (int slot = 0; slot < 8; slot++) {
      filledSlots[slot] = -1;
    }
    itemCount = 0;
    for (int slot = 0; slot < zoneCounts[zone]; slot++) {
      if (GameMenu.itemStates[zoneOffsets[zone] + slot] > 0) {
        filledSlots[itemCount] = zoneOffsets[zone] + slot;
        itemCount++;
      }
    }
  }

  /**
   * Draws soft key labels for the current state: on the board only while idle or finished, and in
   * state 1 a separate set while the ItemMenu list shows. Nothing is drawn in state 1 when
   * giftMode is 1 and no message is showing.
   */
  private static void updateInputHints() {
    switch (state) {
      case 0:
        if (!menuOpen && (phase == 0 || phase == 5)) {
          GameMenu.drawSoftKeys(4, -1, 8);
        }
        break;
      case 1:
        if (ItemMenu.showingItemList) {
          GameMenu.drawSoftKeys(-1, 1, 4);
        } else if (ItemMenu.messageCode != 0 || ItemMenu.giftMode != 1) {
          GameMenu.drawSoftKeys(-1, -1, 8);
        }
        break;
      case 2:
        GameMenu.drawSoftKeys(-1, -1, 8);
        break;
      case 3:
        GameMenu.drawSoftKeys(-1, 1, 8);
        break;
    }
  }
}
