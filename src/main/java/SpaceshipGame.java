public final class SpaceshipGame {
  // Number of item slots in each of the nine zones, and where each zone starts in the item state table.
  public static final byte[] zoneCounts = {5, 5, 2, 4, 5, 2, 6, 4, 8};
  public static final byte[] zoneOffsets = {0, 5, 10, 12, 16, 21, 23, 29, 33};
  private static final int MENU_BUTTON_GAP = 28;
  private static final int MENU_BUTTON_WIDTH_TRIM = 10;
  public static int blinkFrame = 0;
  public static boolean menuOpen = false;
  public static int menuIndex = 1;
  public static int state = 0;
  public static int[] filledSlots = new int[9];
  public static int itemCount = 0;
  public static int selectedZone = 0;
  public static int[][] itemListState = new int[2][3];
  public static int pageStart = 0;
  public static boolean nextPageRequested = false;
  public static boolean prevPageRequested = false;
  public static int cursorRow = 0;
  public static boolean confirmPending = false;
  public static boolean firstRun = true;
  public static int screenId = 0;
  public static boolean redrawPending = false;
  public static int selectedType = 3;
  public static int selectedSlot = 3;
  public static int phase = 0;
  public static int[] candidateSlots = new int[5];
  public static int candidateCount = 0;
  public static int chosenOption = 0;
  public static int pendingOption = 0;
  public static int animDelay = 0;
  public static int stage = 0;
  public static int pageNumber = 1;
  public static String[] zoneNames;
  public static int boxY;
  public static int boxHeight;

  public static void update() {
    if (firstRun) {
      blinkFrame = 0;
      menuIndex = 0;
      screenId = 0;
      redrawPending = true;
      UiManager.showScreen(screenId, true, 1);
      updateSlotUnlocks();
      firstRun = false;
    }
    if (!Julta.inputLocked) {
      blinkFrame++;
    }
    switch (state) {
      case 0:
        advancePhase();
        DialogManager.checkDialogEnd();
        break;
      case 1:
      default:
        break;
      case 2:
        confirmPlacement();
    }
  }

  public static void render() {
    drawGridLines();
    drawBoard();
    switch (state) {
      case 0:
        drawSelectionMarkers();
        drawTitle();
        drawMenuBox();
        if (DialogManager.dialogOpen) {
          UiManager.resetScreen();
        }
        break;
      case 1:
        drawOptionButtons();
        ItemMenu.drawItemList();
        ItemMenu.drawGiftEntry();
        break;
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

  private static void advancePhase() {
    if (phase == 1) {
      collectCandidateSlots();
      screenId = 23;
      redrawPending = false;
      UiManager.showScreen(screenId, true, 1);
      phase = 2;
    } else if (phase == 2 && GameCanvas.profileResult.resultCode == 1) {
      selectedType = selectedSlot;
      screenId = 24;
      redrawPending = false;
      UiManager.showScreen(screenId, true, 1);
      phase = 3;
    } else if (phase == 3 && GameCanvas.profileResult.resultCode == 1) {
      redrawPending = false;
      if (candidateCount == 0) {
        screenId = 0;
        if (selectedType == 9 && GameState.specialItem > 0) {
          GameState.itemStates[zoneOffsets[8] + GameState.specialItem - 1] = 2;
          GameState.specialItem = 0;
          SaveManager.saveGame();
          GameCanvas.loadPlayerHead();
        }
        UiManager.showScreen(screenId, true, 1);
        phase = 5;
      } else {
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
          case 9:
            screenId = 14;
            if (GameState.specialItem > 0) {
              GameState.itemStates[zoneOffsets[8] + GameState.specialItem - 1] = 2;
            }
            GameState.itemStates[zoneOffsets[8] + chosenOption - 1] = 1;
            GameState.specialItem = (byte) chosenOption;
            GameCanvas.loadPlayerHead();
            break;
        }
        UiManager.showScreen(screenId, true, 1);
        phase = 4;
      }
      DialogManager.subStage = -1;
      selectTargetScreen();
      if (DialogManager.subStage != -1) {
        DialogManager.dialogOpen = true;
        DialogManager.stage = 21;
        UiManager.showDialog();
      }
    } else if (phase == 4 && GameCanvas.profileResult.resultCode == 1) {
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
      if (animDelay != 0) {
        SpriteHelper.setChangeMotion(GameCanvas.animGrid[0][0], GameCanvas.shipSprite, pendingOption, true, animDelay);
        if (animDelay == 60 && GameCanvas.animGrid[0][0].done == 1) {
          SpriteHelper.setChangeMotion(GameCanvas.animGrid[0][0], GameCanvas.shipSprite, pendingOption, true, animDelay);
        }
      }
      UiManager.showScreen(screenId, true, 1);
      phase = 5;
    }
    if (redrawPending && GameCanvas.profileResult.resultCode == 1) {
      UiManager.showScreen(screenId, true, 1);
    }
    if (stage == 0) {
      if (GameCanvas.profileResult.resultCode == 1 && pendingOption == 10) {
        SpriteHelper.setChangeMotion(GameCanvas.introAnim, GameCanvas.animSheet, 0, true, 1);
        stage = 1;
      }
    } else if (GameCanvas.introAnim.done == 1 && stage == 1) {
      stage = 2;
    }
  }

  private static void collectCandidateSlots() {
    candidateCount = 0;
    chosenOption = 0;
    for (int slot = 0; slot < zoneCounts[selectedSlot - 1]; slot++) {
      if (GameState.itemStates[zoneOffsets[selectedSlot - 1] + slot] == 2) {
        candidateSlots[candidateCount] = slot + 1;
        candidateCount++;
      }
    }
    if (candidateCount > 0) {
      chosenOption = candidateSlots[DrawUtil.nextRandom(candidateCount)];
    }
  }

  private static void confirmPlacement() {
    if (confirmPending) {
      if (GameState.itemStates[itemListState[cursorRow][2]] == 2) {
        GameState.itemStates[itemListState[cursorRow][2]] = 1;
      } else if (selectedZone != 9 || itemListState[cursorRow][2] - 32 != GameState.specialItem) {
        if (selectedZone == 4) {
          if (itemListState[cursorRow][0] == 1 || itemListState[cursorRow][0] == 2) {
            if (GameState.itemStates[12] == 2) {
              GameState.itemStates[12] = 1;
            }
            if (GameState.itemStates[15] == 2) {
              GameState.itemStates[15] = 1;
            }
          } else {
            for (int slot = 0; slot < zoneCounts[selectedZone - 1]; slot++) {
              if (GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
                GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
              }
            }
          }
        } else if (selectedZone != 5) {
          for (int slot = 0; slot < zoneCounts[selectedZone - 1]; slot++) {
            if (selectedZone == 7) {
              if (itemListState[cursorRow][0] % 2 == 0) {
                if (slot % 2 == 0 && GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
                  GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
                }
              } else if (slot % 2 == 1
                  && GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
                GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
              }
            } else if (GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] == 2) {
              GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] = 1;
            }
          }
        }
        GameState.itemStates[itemListState[cursorRow][2]] = 2;
      }
      updateSlotUnlocks();
      SaveManager.saveGame();
      confirmPending = false;
    }
  }

  private static void refreshItemList() {
    int count = 0;
    itemListState[0][0] = 0;
    itemListState[0][1] = 0;
    itemListState[0][2] = 0;
    itemListState[1][0] = 0;
    itemListState[1][1] = 0;
    itemListState[1][2] = 0;
    if (nextPageRequested) {
      pageStart += 2;
      if (pageStart >= itemCount) {
        pageStart = 0;
      }
      cursorRow = 0;
      nextPageRequested = false;
    } else if (prevPageRequested) {
      pageStart -= 2;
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
    for (int slot = 0; slot < zoneCounts[selectedZone - 1]; slot++) {
      if (GameState.itemStates[zoneOffsets[selectedZone - 1] + slot] > 0) {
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
    if (GameState.itemStates[25] != 2 && GameState.itemStates[27] != 2) {
      GameState.itemStates[23] = 2;
    }
    if (GameState.itemStates[26] != 2 && GameState.itemStates[28] != 2) {
      GameState.itemStates[24] = 2;
    }
  }

  private static void drawGridLines() {
    for (int slot = 0; slot < 6; slot++) {
      if (GameState.itemStates[zoneOffsets[6] + slot] == 2 && slot % 2 == 1) {
        for (int col = 0; col < (GameCanvas.screenWidth - 0) / SpriteHelper.getImageWidth(GameCanvas.shipSprite,
            23 + slot) + 1; col++) {
          for (int row = 0; row < (GameCanvas.screenHeight - 60) / SpriteHelper.getImageHeight(GameCanvas.shipSprite,
              23 + slot) + 1; row++) {
            int x = 0 + col * SpriteHelper.getImageWidth(GameCanvas.shipSprite, 23 + slot);
            int y = 60 + row * SpriteHelper.getImageHeight(GameCanvas.shipSprite, 23 + slot);
            SpriteHelper.drawFrameAt(GameCanvas.shipSprite, x, y, 23 + slot);
          }
        }
      }
    }
    for (int slot = 0; slot < 6; slot++) {
      if (GameState.itemStates[zoneOffsets[6] + slot] == 2 && slot % 2 == 0) {
        for (int col = 0; col < (GameCanvas.screenWidth - 0) / SpriteHelper.getImageWidth(GameCanvas.shipSprite,
            23 + slot) + 1; col++) {
          for (int row = 0; row < GameCanvas.screenHeight / SpriteHelper.getImageHeight(GameCanvas.shipSprite, 23 + slot); row++) {
            int x = 0 + col * SpriteHelper.getImageWidth(GameCanvas.shipSprite, 23 + slot);
            int y = 60 - (row + 1) * SpriteHelper.getImageHeight(GameCanvas.shipSprite, 23 + slot);
            SpriteHelper.drawFrameAt(GameCanvas.shipSprite, x, y, 23 + slot);
          }
        }
        SpriteHelper.drawFrameAt(GameCanvas.shipSprite, 0, 60,
            41 + slot);
        SpriteHelper.drawFrameAt(GameCanvas.shipSprite,
            GameCanvas.screenWidth - 0 - SpriteHelper.getImageWidth(GameCanvas.shipSprite,
                41 + slot + 1),
            60,
            41 + slot + 1);
      }
    }
  }

  private static void drawBoard() {
    int count = 0;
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
      if (GameState.itemStates[drawSlot] == 2) {
        if (drawSlot >= 33) {
          SpriteHelper.drawFrame(GameCanvas.shipSprite, 0 + GameCanvas.shipSprite.animations[index + 1].xValues[0],
              0 + GameCanvas.shipSprite.animations[index + 1].yValues[0],
              GameCanvas.shipSprite.animations[index + 1].frameIds[0]);
        } else if (phase < 5 || drawSlot != pendingOption || pendingOption == 0) {
          SpriteHelper.drawFrame(GameCanvas.shipSprite, 0 + GameCanvas.shipSprite.animations[index].xValues[0],
              0 + GameCanvas.shipSprite.animations[index].yValues[0],
              GameCanvas.shipSprite.animations[index].frameIds[0]);
        }
      }
    }
    if (GameState.itemStates[13] == 2 && (phase < 5 || pendingOption != 13 || pendingOption == 0)) {
      SpriteHelper.drawFrame(GameCanvas.shipSprite, 0 + GameCanvas.shipSprite.animations[13].xValues[0],
          GameCanvas.shipSprite.animations[13].yValues[0] + 0,
          GameCanvas.shipSprite.animations[13].frameIds[0]);
    }
    if (GameState.specialItem > 0 && GameState.itemStates[zoneOffsets[8] + 0] < 2 && GameState.itemStates[zoneOffsets[8] + 1] < 2
        && GameState.itemStates[zoneOffsets[8] + 2] < 2 && GameState.itemStates[zoneOffsets[8] + 3] < 2
        && GameState.itemStates[zoneOffsets[8] + 4] < 2 && GameState.itemStates[zoneOffsets[8] + 5] < 2
        && GameState.itemStates[zoneOffsets[8] + 6] < 2 && GameState.itemStates[zoneOffsets[8] + 7] < 2) {
      SpriteHelper.drawFrame(GameCanvas.shipSprite, 0 + GameCanvas.shipSprite.animations[27].xValues[0],
          GameCanvas.shipSprite.animations[27].yValues[0] + 0,
          GameCanvas.shipSprite.animations[27].frameIds[0]);
    }
  }

  private static void drawSelectionMarkers() {
    if (animDelay != 0) {
      UiManager.drawAnimation(GameCanvas.animGrid[0][0], GameCanvas.shipSprite, 0, 0, pendingOption, animDelay);
    }
    if (stage == 1) {
      UiManager.drawAnimation(GameCanvas.introAnim, GameCanvas.animSheet, 130, 80, 0, 1);
    }
  }

  private static void drawTitle() {
    if (!menuOpen) {
      UiManager.drawIcon(0 + ShipLayout.xOffsets[selectedType - 1],
          ShipLayout.yOffsets[selectedType - 1] + 0,
          screenId, 1);
    }
  }

  private static void drawMenuBox() {
    if (menuOpen) {
      int boxWidth = 170;
      int boxLeft = (GameCanvas.screenWidth - boxWidth) / 2;
      UiManager.drawPanel(boxLeft, boxY, boxWidth, boxHeight);
      FontRenderer.setTextColor(0xFFFFFF);
      for (int index = 0; index < UiManager.menuLabels.length; index++) {
        FontRenderer.drawString(UiManager.menuLabels[index], GameCanvas.screenWidth / 2, TextLayout.lineY(index), 0x03);
      }
    }
  }

  public static void updateBoxPosition(int lines) {
    int boxTargetHeight = 20;
    int contentWidth = 10;
    boxHeight = TextLayout.setLayout(lines, boxTargetHeight, contentWidth);
    boxY = TextLayout.layoutAt(GameCanvas.centerY, lines, boxTargetHeight, contentWidth);
  }

  private static void drawOptionButtons() {
    if (ItemMenu.messageCode == 0 && ItemMenu.giftMode == 0) {
      int buttonGap = 10;
      int boxWidth = GameCanvas.screenWidth - buttonGap;
      int boxLeft = (GameCanvas.screenWidth - boxWidth) / 2;
      int boxTop = (GameCanvas.screenHeight - 140) / 2;
      int buttonWidth = boxWidth - MENU_BUTTON_WIDTH_TRIM;
      UiManager.drawPanel(boxLeft, boxTop, boxWidth, 140);
      int buttonStartY = 2 + boxTop + 14;
      if (menuIndex == 0) {
        GameState.drawAlertButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14, buttonWidth);
        SpriteHelper.drawFrameAligned(GameCanvas.selectedIcon, GameCanvas.centerX, buttonStartY, 0x20, 17);
      } else {
        GameState.drawPlainButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14, buttonWidth);
        SpriteHelper.drawFrameAligned(GameCanvas.menuTextImage, GameCanvas.centerX, buttonStartY, 0x20, 17);
      }
      int secondButtonY = buttonStartY + MENU_BUTTON_GAP;
      if (menuIndex == 1) {
        GameState.drawAlertButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + MENU_BUTTON_GAP, buttonWidth);
        SpriteHelper.drawFrameAligned(GameCanvas.selectedIcon, GameCanvas.centerX, secondButtonY, 0x21, 17);
      } else {
        GameState.drawPlainButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + MENU_BUTTON_GAP, buttonWidth);
        SpriteHelper.drawFrameAligned(GameCanvas.menuTextImage, GameCanvas.centerX, secondButtonY, 0x21, 17);
      }
      int thirdButtonY = secondButtonY + MENU_BUTTON_GAP;
      if (menuIndex == 2) {
        GameState.drawAlertButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + (MENU_BUTTON_GAP * 2), buttonWidth);
        SpriteHelper.drawFrameAligned(GameCanvas.selectedIcon, GameCanvas.centerX, thirdButtonY, 0x22, 17);
      } else {
        GameState.drawPlainButton(GameCanvas.centerX - buttonWidth / 2, boxTop + 14 + (MENU_BUTTON_GAP * 2), buttonWidth);
        SpriteHelper.drawFrameAligned(GameCanvas.menuTextImage, GameCanvas.centerX, thirdButtonY, 0x22, 17);
      }
      int hintImageY = boxTop + MENU_BUTTON_GAP + 84;
      SpriteHelper.drawFrameAt(GameCanvas.keyInfoImage,
          (GameCanvas.screenWidth - SpriteHelper.getImageWidth(GameCanvas.keyInfoImage, 1)) / 2, hintImageY, 1);
    }
  }

  private static void drawTopBar() {
    DrawUtil.fillRect(0, 0, GameCanvas.screenWidth, 17, 0);
    DrawUtil.fillRect(0 + ShipLayout.centerX, 1, 17, 15, 4395804);
    DrawUtil.fillRect(0 + ShipLayout.centerX + 17, 1, 14, 15, 7020590);
    DrawUtil.fillRect(0 + ShipLayout.centerX + 17 + 14, 1, 10, 15, 9380151);
    DrawUtil.fillRect(0 + ShipLayout.centerX + 17 + 14 + 10 + 1, 1, 108, 15, 11873130);
    DrawUtil.fillRect(0 + ShipLayout.centerX + 17 + 14 + 10 + 2 + 108, 1, 10, 15, 9380151);
    DrawUtil.fillRect(0 + ShipLayout.centerX + 17 + 14 + 20 + 2 + 108, 1, 14, 15, 7020590);
    DrawUtil.fillRect(0 + ShipLayout.centerX + 17 + 28 + 20 + 2 + 108, 1, 17, 15, 4395804);
    DrawUtil.drawVLine(0, 17, 178, 0);
    DrawUtil.drawVLine(GameCanvas.screenWidth - 1 - 0, 17, 178, 0);
    SpriteHelper.drawFrame(GameCanvas.itemUiImage, 1 + GameCanvas.scrollX, 0, 0);
    DrawUtil.fillRect(0, 195, GameCanvas.screenWidth, GameCanvas.screenHeight - 195, 0);
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        DrawUtil.drawNote(Integer.toString(row * 3 + col + 1),
            GameCanvas.scrollX + 0 + 12 + col * 58,
            25 + row * 58,
            0);
        int filled = 0;
        for (int cell = 0; cell < zoneCounts[row * 3 + col]; cell++) {
          if (GameState.itemStates[zoneOffsets[row * 3 + col] + cell] > 0) {
            filled++;
          }
        }
        if (zoneCounts[row * 3 + col] == filled) {
          SpriteHelper.drawFrameAt(GameCanvas.itemUiImage,
              GameCanvas.scrollX + 0 + 15 + col * 58,
              45 + row * 58,
              13);
        }
        if (GameState.newItemFlags[row * 3 + col] == 1) {
          SpriteHelper.drawFrameAt(GameCanvas.itemUiImage,
              GameCanvas.scrollX + 0 + 34 + col * 58,
              22 + row * 58,
              11 + blinkFrame % 2);
        }
      }
    }
  }

  private static void drawItemListPage() {
    DrawUtil.fillRect(GameCanvas.scrollX + 9, -2,
        158, 190,
        16631664);
    drawItemIcon(0);
    if (pageStart + 1 != itemCount) {
      drawItemIcon(1);
    } else {
      DrawUtil.fillRect(GameCanvas.scrollX + 12, 98,
          72, 72,
          16631664);
    }
    SpriteHelper.drawFrame(GameCanvas.itemUiImage, GameCanvas.scrollX + 0, 0,
        1);
    drawItemRow(0, itemListState[0][1]);
    if (pageStart + 1 != itemCount) {
      drawItemRow(1, itemListState[1][1]);
    }
    if (itemCount > 2) {
      SpriteHelper.drawFrame(GameCanvas.itemUiImage, GameCanvas.scrollX + 0, 0, 2);
      SpriteHelper.drawFrame(GameCanvas.itemUiImage, GameCanvas.scrollX + 0, 0, 3);
      DrawUtil.drawTitle(pageNumber + " / " + ((itemCount + 1) / 2),
          GameCanvas.screenWidth / 2, 174, 0);
    }
  }

  private static void drawItemRow(int row, int highlight) {
    int imageIndex = itemListState[row][2];
    int textColor = 0;
    if (highlight == 1) {
      DrawUtil.fillRect(GameCanvas.scrollX + 12 - 3, 15 + row * 80,
          3, 78, 16774076);
      DrawUtil.fillRect(GameCanvas.scrollX + 12, 15 + row * 80,
          72, 3, 16774076);
      DrawUtil.fillRect(GameCanvas.scrollX + 12, 90 + row * 80,
          72, 3, 16774076);
      DrawUtil.fillRect(GameCanvas.scrollX + 12 + 72, 15 + row * 80,
          82, 78, 16774076);
      DrawUtil.fillRect(GameCanvas.scrollX + 86, 20 + row * 80,
          80, 13, 16777215);
    } else {
      textColor = 16777215;
    }
    int textWidth = GameCanvas.screenWidth - 72 - 12 - 10;
    int textY = 20 + row * 80 + 1;
    int lineHeight = FontRenderer.fontHeight + 3;
    String[] nameLines = TextUtil.wrapText(ItemText.itemNames[imageIndex], textWidth);
    if (highlight == 1) {
      DrawUtil.fillRect(GameCanvas.scrollX + 86, 20 + row * 80,
          80, lineHeight * nameLines.length, 16777215);
    }
    for (int line = 0; line < nameLines.length; line++) {
      FontRenderer.drawStringColor(nameLines[line], GameCanvas.scrollX + 86,
          textY, 0, textColor);
      textY += lineHeight;
    }
    int descY = textY + 2;
    String[] descLines = TextUtil.wrapText(zoneNames[imageIndex], textWidth);
    for (int dl = 0; dl < descLines.length; dl++) {
      FontRenderer.drawStringColor(descLines[dl], 86, descY, 0, 0);
      descY += lineHeight;
    }
  }

  private static void drawItemIcon(int row) {
    DrawUtil.fillRect(GameCanvas.scrollX + 12, 18 + row * 80, 72,
        72, 11873130);
    if (filledSlots[pageStart + row] != -1) {
      try {
        SpriteHelper.drawFrameAt(GameCanvas.shipSprite,
            GameCanvas.scrollX + 12
                + (72 - SpriteHelper.getImageWidth(GameCanvas.shipSprite, itemListState[row][2])) / 2,
            18
                + (72 - SpriteHelper.getImageHeight(GameCanvas.shipSprite, itemListState[row][2])) / 2
                + row * 80,
            itemListState[row][2]);
      } catch (Exception e) {
        // Debug message only; it is built and discarded.
        new StringBuffer().append(" exc in draw_Item_List_Box_Item, nItem_List_State[nNum][ITEM_LIST_IMG_NUM]=")
            .append(itemListState[row][2]).append(",e=").append(e).toString();
      }
      DrawUtil.drawHint(Integer.toString(GameState.itemCounts[itemListState[row][2]]),
          GameCanvas.scrollX + 12 + 72 - 5,
          75
              + row * 80,
          0xFFFFFF);
    }
  }

  public static void handleKey(int key) {
    if (ItemMenu.messageCode > 0) {
      ItemMenu.messageCode = 0;
      return;
    }
    new StringBuffer().append(" nSpaceship_State =").append(state).toString();
    switch (state) {
      case 0:
        if (menuOpen) {
          menuOpen = false;
        } else if (phase == 0 || phase == 5) {
          if (key == -6) {
            phase = 0;
            animDelay = 0;
            pendingOption = 0;
            state = 1;
          } else if (key == -7) {
            GameCanvas.requestState(4);
            DialogManager.dialogOpen = false;
          } else {
            if (key >= 49 && key <= 57) {
              selectedSlot = key - 48;
            } else if (key == -3) {
              selectedSlot = (2 + selectedSlot - 1) % 3 + 1 + (selectedSlot - 1) / 3 * 3;
            } else if (key == -4) {
              selectedSlot = (2 + selectedSlot + 1) % 3 + 1 + (selectedSlot - 1) / 3 * 3;
            } else if (key == -1) {
              selectedSlot = (8 + selectedSlot - 3) % 9 + 1;
            } else if (key == -2) {
              selectedSlot = (8 + selectedSlot + 3) % 9 + 1;
            }
            phase = 1;
            animDelay = 0;
            pendingOption = 0;
            DialogManager.dialogOpen = false;
          }
        }
        break;
      case 1:
        if (ItemMenu.showingItemList) {
          ItemMenu.handleItemKey(key);
          return;
        }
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
              DialogManager.dialogOpen = false;
              return;
          }
          return;
        } else {
          if (key == -7) {
            menuIndex = 0;
            phase = 1;
            animDelay = 0;
            pendingOption = 0;
            state = 0;
            DialogManager.dialogOpen = false;
          }
        }
        break;
      case 2:
        if (key >= 49 && key <= 57) {
          selectedZone = key - 48;
          pageStart = 0;
          cursorRow = 0;
          pageNumber = 1;
          collectFilledSlots(selectedZone - 1);
          if (itemCount == 0) {
            ItemMenu.messageCode = 4;
          } else {
            state = 3;
            refreshItemList();
            if (GameState.newItemFlags[selectedZone - 1] == 1) {
              GameState.newItemFlags[selectedZone - 1] = 0;
            }
          }
        } else if (key == -7) {
          screenId = 0;
          UiManager.showScreen(screenId, true, 1);
          state = 0;
          DialogManager.dialogOpen = false;
        }
        break;
      case 3:
        if (itemCount == 0) {
          state = 2;
          return;
        }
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
          confirmPending = true;
          state = 2;
          DialogManager.dialogOpen = false;
        } else if (key == -7) {
          cursorRow = 0;
          state = 2;
          DialogManager.dialogOpen = false;
        }
    }
  }

  public static void loadZoneNames() {
    zoneNames = new String[41];
    for (int i = 0; i < 41; i++) {
      zoneNames[i] = UiManager.readZoneFile("item_zone.txt", i) + ".";
    }
  }

  public static void unloadZoneNames() {
    zoneNames = null;
  }

  private static void selectTargetScreen() {
    if (candidateCount == 0) {
      DialogManager.subStage = 19;
      return;
    }
    switch (selectedSlot) {
      case 1:
        if (chosenOption == 2) {
          DialogManager.subStage = 0;
        } else if (chosenOption == 3) {
          DialogManager.subStage = 1;
        } else if (chosenOption == 4) {
          DialogManager.subStage = 2;
        } else if (chosenOption == 5) {
          DialogManager.subStage = 3;
        }
        break;
      case 2:
        if (chosenOption == 2) {
          DialogManager.subStage = 4;
        } else if (chosenOption == 4) {
          DialogManager.subStage = 5;
        } else if (chosenOption == 5) {
          DialogManager.subStage = 6;
        }
        break;
      case 3:
        if (chosenOption == 1) {
          DialogManager.subStage = 18;
        }
        break;
      case 4:
        if (chosenOption == 1) {
          DialogManager.subStage = 7;
        } else if (chosenOption == 2) {
          DialogManager.subStage = 8;
        } else if (chosenOption == 3) {
          DialogManager.subStage = 9;
        }
        break;
      case 5:
        if (chosenOption == 1) {
          DialogManager.subStage = 10;
        } else if (chosenOption == 3) {
          DialogManager.subStage = 11;
        } else if (chosenOption == 4) {
          DialogManager.subStage = 12;
        } else if (chosenOption == 5) {
          DialogManager.subStage = 13;
        }
        break;
      case 7:
        DialogManager.subStage = 17;
        break;
      case 8:
        if (chosenOption == 1) {
          DialogManager.subStage = 14;
        } else if (chosenOption == 3) {
          DialogManager.subStage = 15;
        } else if (chosenOption == 4) {
          DialogManager.subStage = 16;
        }
        break;
      case 6:
      default:
        break;
    }
  }

  private static void collectFilledSlots(int zone) {
    for (int slot = 0; slot < 8; slot++) {
      filledSlots[slot] = -1;
    }
    itemCount = 0;
    for (int slot = 0; slot < zoneCounts[zone]; slot++) {
      if (GameState.itemStates[zoneOffsets[zone] + slot] > 0) {
        filledSlots[itemCount] = zoneOffsets[zone] + slot;
        itemCount++;
      }
    }
  }

  private static void updateInputHints() {
    switch (state) {
      case 0:
        if (!menuOpen && (phase == 0 || phase == 5)) {
          GameState.drawSoftKeyBar(4, -1, 8);
        }
        break;
      case 1:
        if (ItemMenu.showingItemList) {
          GameState.drawSoftKeyBar(-1, 1, 4);
        } else if (ItemMenu.messageCode != 0 || ItemMenu.giftMode != 1) {
          GameState.drawSoftKeyBar(-1, -1, 8);
        }
        break;
      case 2:
        GameState.drawSoftKeyBar(-1, -1, 8);
        break;
      case 3:
        GameState.drawSoftKeyBar(-1, 1, 8);
        break;
    }
  }
}
