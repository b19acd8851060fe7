/**
 * Runs a side-scrolling lane stage: three lanes of animated sprite slots sit end to end. While the
 * player is falling and no snap has happened, every lane slides right by scrollStep each frame
 * until one reaches x 176; that lane is then rebuilt with a fresh type, size and card layout.
 * startRound seeds the lanes when GameMain.laneInitPending is set. updateFrame advances timers,
 * checks matches, moves lanes, tries snaps and recycles lanes, and renderFrame draws the
 * background, the lanes and the player. All state is static and shared with GameMain and
 * GameCanvas: activeLane picks the lane the player interacts with, and level steers the random
 * choice of lane type and size.
 */
public final class LaneManager
{
  /**
   * Card layouts indexed [slot][randomIndex]: the table for lane size N has N rows, one per slot,
   * of 10 columns, and fillLaneCards picks one column and adds 1 to each entry to get that slot's
   * animation index.
   */
  public static final byte[][] layoutsOfOne = { { 44, 43, 44, 43, 44, 43, 44, 43, 44, 43 } };
  public static final byte[][] layoutsOfTwo = { { 6, 11, 6, 12, 26, 29, 14, 34, 3, 23 }, { 11, 6, 26, 7, 6, 4, 34, 14, 23, 3 } };
  public static final byte[][] layoutsOfThree = { { 8, 13, 20, 21, 21, 16, 6, 30, 24, 14 }, { 13, 20, 13, 16, 19, 19, 35, 25, 9, 30 }, { 20, 8, 8, 12, 16, 21, 18, 14, 4, 14 } };
  public static final byte[][] layoutsOfFour = { { 22, 13, 33, 33, 32, 3, 38, 14, 4, 35 }, { 20, 17, 8, 8, 36, 3, 26, 10, 24, 15 }, { 17, 20, 33, 8, 39, 23, 15, 34, 9, 26 }, { 13, 22, 8, 33, 7, 23, 35, 25, 29, 38 } };
  public static final byte[][] layoutsOfFive = { { 4, 8, 13, 19, 18, 10, 4, 9, 9, 18 }, { 29, 22, 17, 39, 38, 25, 4, 24, 29, 38 }, { 9, 20, 20, 27, 15, 14, 24, 4, 4, 15 }, { 29, 17, 22, 39, 38, 25, 24, 24, 29, 38 }, { 4, 13, 8, 19, 18, 5, 9, 4, 9, 18 } };
  
  /**
   * Rises by one for each lane recycled outside subMode 1, and chooseLaneType and chooseLaneSize
   * read it to pick larger and mixed lanes.
   */
  public static int level = 0;
  /**
   * Frames since the current lane became active; startRound and handleLaneOverflow reset it, and
   * updateFrame uses the value 1 for one-time checks on the first moving frame.
   */
  public static int tickCounter = 0;
  /**
   * Pixels every lane moves per falling frame, derived from the active lane's span so that two
   * steps cover that span plus the 35 pixel gap.
   */
  public static int scrollStep = 0;
  public static int currentLaneType = 0;
  public static int activeLane = 0;
  public static int randomIndex = 0;
  public static int scrollOffset = 0;
  /**
   * 1 or 2 per lane: type 1 lanes use laneCards and the width of image 26, type 2 lanes use
   * slot-numbered animations and the width of image 25.
   */
  public static int[] laneType = new int[3];
  public static int[] laneSize = new int[3];
  public static int[] laneX = new int[3];
  public static int[] laneWidth = new int[3];
  /**
   * Animation indices per lane and slot; five slots is the largest size chooseLaneSize produces.
   */
  public static int[][] laneCards = new int[3][5];
  public static boolean hasMatch = false;
  /**
   * Once set, updateFrame stops moving lanes; no method in this class clears it.
   */
  public static boolean snapped = false;
  public static boolean isFalling = false;

  public static void startRound()
  {
    // Does nothing unless GameMain.laneInitPending is set, and clears that flag at the end so
    // later calls wait for it to be set again.
    if (GameMain.laneInitPending)
    {
      // Seeds laneX[2] so positionLane(0), which reads the previous lane modulo 3, puts lane 0's
      // right end 35 pixels left of x 176; lanes 1 and 2 then go left of lanes 0 and 1.
      laneX[2] = 176;
      for (int lane = 0; lane < 3; lane++)
      {
        // Order matters: the size depends on the type, the cards on both, and the position on the
        // size.
        chooseLaneType(lane);
        chooseLaneSize(lane);
        fillLaneCards(lane);
        positionLane(lane);
      }
      currentLaneType = laneType[0];
      activeLane = 0;
      // Example: width 20 and size 2 give (40 + 35) / 2 + 1 = 38, so two steps (76) carry the lane
      // past its own span plus the gap.
      scrollStep = (laneWidth[0] * laneSize[0] + 35) / 2 + 1;
      hasMatch = false;
      resetBoundary();
      GameMain.waveTimer = 0;
      GameMain.laneInitPending = false;
      tickCounter = 0;
      return;
    }
  }
  
  public static void updateFrame()
  {
    // The movement block runs only while falling and not snapped, but updateCountdown runs on
    // every frame.
    GameMain.updateSpawnTimer();
    checkMatch();
    if ((isFalling) && (!snapped))
    {
      tickCounter += 1;
      for (int lane = 0; lane < 3; lane++) {
        laneX[lane] += scrollStep;
      }
      // Skipped when the cheat is on with miniGameCheat 0, so lanes keep moving without the
      // regular snap; the one-slot retry below still runs.
      if ((!GameCanvas.cheatEnabled) || (GameCanvas.miniGameCheat == 0)) {
        trySnap();
      }
      // On the first moving frame a one-slot lane gets a trial extra step: if that snaps, the
      // shift stays, otherwise it is undone.
      if ((tickCounter == 1) && (laneSize[activeLane] == 1))
      {
        laneX[activeLane] += scrollStep;
        trySnap();
        if (!snapped) {
          laneX[activeLane] -= scrollStep;
        }
      }
      if (tickCounter == 1) {
        updateHint();
      }
      // handleLaneOverflow may replace scrollStep, and updateScroll then already uses the new
      // value.
      handleLaneOverflow();
      updateScroll();
    }
    updateCountdown();
  }
  
  public static void renderFrame()
  {
    // Drawn in this order so the lanes cover the background and the player and end sprites cover
    // the lanes.
    drawScrollBackground();
    drawLanes();
    drawCursor();
    GameMain.drawEndSprite();
  }
  
  private static void chooseLaneType(int lane)
  {
    // Below level 6 every lane is type 1; a lane is type 2 only when nextRandom(100) is at least
    // 90 for levels 6 to 24, or at least 80 from level 25 on.
    if (level < 6) {
      laneType[lane] = 1;
    } else if (level < 25) {
      if (GraphicsUtil.nextRandom(100) < 90) {
        laneType[lane] = 1;
      } else {
        laneType[lane] = 2;
      }
    } else if (GraphicsUtil.nextRandom(100) < 80) {
      laneType[lane] = 1;
    } else {
      laneType[lane] = 2;
    }
    // Every slot in a lane shares this width.
    if (laneType[lane] == 1) {
      laneWidth[lane] = SpriteLoader.getImageWidth(GameCanvas.skyImage, 26);
    } else {
      laneWidth[lane] = SpriteLoader.getImageWidth(GameCanvas.skyImage, 25);
    }
  }
  
  private static void chooseLaneSize(int lane)
  {
    // At level 0 lanes 0 and 1 get one slot and lane 2 falls through to two. Below level 6 all
    // lanes get two. Below 10, type 1 gets 2 + nextRandom(2) and type 2 gets 2. Below 25, type 1
    // gets 2 + nextRandom(3) and type 2 gets 3. Beyond that, type 1 gets 3 + nextRandom(3) and
    // type 2 gets 4.
    if ((level < 1) && (lane < 2)) {
      laneSize[lane] = 1;
    } else if (level < 6) {
      laneSize[lane] = 2;
    } else if (level < 10) {
      if (laneType[lane] == 1) {
        laneSize[lane] = (GraphicsUtil.nextRandom(2) + 2);
      } else {
        laneSize[lane] = 2;
      }
    } else if (level < 25) {
      if (laneType[lane] == 1) {
        laneSize[lane] = (GraphicsUtil.nextRandom(3) + 2);
      } else {
        laneSize[lane] = 3;
      }
    } else if (laneType[lane] == 1) {
      laneSize[lane] = (GraphicsUtil.nextRandom(3) + 3);
    } else {
      laneSize[lane] = 4;
    }
  }
  
  private static void fillLaneCards(int lane)
  {
    if (laneType[lane] == 1)
    {
      // One column serves every slot in the lane; for example size 3 with randomIndex 0 gives 9,
      // 14 and 21.
      randomIndex = GraphicsUtil.nextRandom(10);
      for (int slot = 0; slot < laneSize[lane]; slot++)
      {
        if (laneSize[lane] == 1) {
          laneCards[lane][slot] = (layoutsOfOne[slot][randomIndex] + 1);
        } else if (laneSize[lane] == 2) {
          laneCards[lane][slot] = (layoutsOfTwo[slot][randomIndex] + 1);
        } else if (laneSize[lane] == 3) {
          laneCards[lane][slot] = (layoutsOfThree[slot][randomIndex] + 1);
        } else if (laneSize[lane] == 4) {
          laneCards[lane][slot] = (layoutsOfFour[slot][randomIndex] + 1);
        } else {
          laneCards[lane][slot] = (layoutsOfFive[slot][randomIndex] + 1);
        }
        SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[lane][slot], GameCanvas.skyImage, laneCards[lane][slot], true, 96);
      }
    }
    else
    {
      // Type 2 lanes leave laneCards unchanged and use the slot number as the animation index, the
      // same index trySnap and drawLanes read.
      for (int slot = 0; slot < laneSize[lane]; slot++) {
        SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[lane][slot], GameCanvas.skyImage, 0 + slot, true, 96);
      }
    }
  }
  
  // Places a lane directly left of the previous one, with a 35 pixel gap
  private static void positionLane(int lane)
  {
    // Indices wrap modulo 3, so activeLane + 1 and + 2 are valid; for example, a previous lane at
    // x 100 with size 2 and width 20 gives 100 - 35 - 40 = 25.
    laneX[(lane % 3)] = (laneX[((lane - 1 + 3) % 3)] - 35 - laneSize[(lane % 3)] * laneWidth[(lane % 3)]);
  }
  
  private static void resetBoundary()
  {
    // Puts the player at x 159 and at the same y that trySnap restores and the background strip
    // rests on, then starts the stage intro.
    GameMain.playerX = 159;
    GameMain.playerY = 34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23) + 103;
    GameMain.startStageIntro();
  }
  
  private static void checkMatch()
  {
    int matchState = 0;
    // Evaluated only outside subMode 1, while not falling, for a type 1 active lane with more than
    // one slot; otherwise hasMatch ends false.
    if ((GameMain.subMode != 1) && (!isFalling) && (laneType[activeLane] == 1) && (laneSize[activeLane] > 1))
    {
      // hasMatch becomes true only when every slot's current frame model is 10 or 11; the first
      // slot outside that range stops the scan with state 2.
      for (int slot = 0; slot < laneSize[activeLane]; slot++) {
        if ((GameCanvas.skyImage.animations[laneCards[activeLane][slot]].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] >= 10) && (GameCanvas.skyImage.animations[laneCards[activeLane][slot]].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] <= 11))
        {
          matchState = 1;
        }
        else
        {
          matchState = 2;
          break;
        }
      }
    }
    hasMatch = false;
    if (matchState == 1) {
      hasMatch = true;
    }
  }
  
  private static void trySnap()
  {
    if ((GameMain.subMode == 1) || (GameMain.exitTimer == 3)) {
      return;
    }
    // Scans slots right to left, so the rightmost qualifying slot wins. A slot qualifies when its
    // span overlaps playerX to playerX + scrollStep and its frame model is 13 to 16 for type 1, or
    // 7 or 8 for type 2.
    for (int slot = laneSize[activeLane] - 1; slot > -1; slot--) {
      if ((laneX[activeLane] + (slot + 1) * laneWidth[activeLane] >= GameMain.playerX) && (laneX[activeLane] + slot * laneWidth[activeLane] <= GameMain.playerX + scrollStep) && (((laneType[activeLane] == 1) && (GameCanvas.skyImage.animations[laneCards[activeLane][slot]].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] >= 13) && (GameCanvas.skyImage.animations[laneCards[activeLane][slot]].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] <= 16)) || ((laneType[activeLane] == 2) && ((GameCanvas.skyImage.animations[(0 + slot)].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] == 7) || (GameCanvas.skyImage.animations[(0 + slot)].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] == 8)))))
      {
        snapped = true;
        GameMain.playerY = (34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23) + 103);
        // Aligns that slot's right edge with playerX (playerX 159, slot 1 and width 20 give 119),
        // then lays the other two lanes out behind it.
        laneX[activeLane] = (GameMain.playerX - (slot + 1) * laneWidth[activeLane]);
        positionLane(activeLane + 1);
        positionLane(activeLane + 2);
        return;
      }
    }
  }
  
  private static void updateHint()
  {
    // Leaves exitTimer unchanged in subMode 1, at exitTimer 3, and for type 2 or one-slot lanes.
    if ((GameMain.subMode == 1) || (GameMain.exitTimer == 3) || (laneType[activeLane] != 1) || (laneSize[activeLane] <= 1)) {
      return;
    }
    // Ends with exitTimer 1 only if every slot shows frame model 10 or 11; once a slot sets 2, the
    // exitTimer != 2 test keeps it at 2, and an entry value of 2 stays 2.
    for (int slot = 0; slot < laneSize[activeLane]; slot++) {
      if ((GameCanvas.skyImage.animations[laneCards[activeLane][slot]].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] >= 10) && (GameCanvas.skyImage.animations[laneCards[activeLane][slot]].frameModels[GameCanvas.spriteGrid[activeLane][slot].frame] <= 11) && (GameMain.exitTimer != 2)) {
        GameMain.exitTimer = 1;
      } else {
        GameMain.exitTimer = 2;
      }
    }
  }
  
  private static void handleLaneOverflow()
  {
    for (int lane = 0; lane < 3; lane++) {
      // The first lane whose x reaches 176 is rebuilt and the method returns, so at most one lane
      // is recycled per frame.
      if (laneX[lane] >= 176)
      {
        // The lane after the leaving one becomes active, wrapping from 2 to 0.
        if (lane == 2)
        {
          currentLaneType = laneType[0];
          activeLane = 0;
        }
        else
        {
          currentLaneType = laneType[(lane + 1)];
          activeLane = (lane + 1);
        }
        if (GameMain.subMode != 1) {
          level += 1;
        }
        // With three lanes the leaving lane is activeLane + 2, so its new size is in place before
        // positionLane lays it out last.
        chooseLaneType(lane);
        chooseLaneSize(lane);
        fillLaneCards(lane);
        scrollStep = ((laneSize[activeLane] * laneWidth[activeLane] + 35) / 2 + 1);
        // Puts the active lane's right end plus the 35 pixel gap exactly at 176.
        laneX[activeLane] = (176 - (laneSize[activeLane] * laneWidth[activeLane] + 35));
        positionLane(activeLane + 1);
        positionLane(activeLane + 2);
        // Movement stops until isFalling is set again, and the per-lane counters restart.
        isFalling = false;
        GameMain.hopCount = 0;
        tickCounter = 0;
        GameMain.playTicks = 0;
        // With the cheat on and miniGameCheat 1, this forces the same subMode 1 state that an
        // exitTimer of 1 or 3 produces below.
        if ((GameCanvas.cheatEnabled) && (GameCanvas.miniGameCheat == 1) && (GameMain.subMode != 1))
        {
          GameMain.scoreAdd = false;
          GameMain.flashFlag = false;
          GameMain.evadeFlag = true;
          GameMain.exitFlag = true;
          GameMain.subMode = 1;
          GameMain.phaseTimer = 0;
        }
        // exitTimer 1 or 3 switches to subMode 1 with the evade and exit flags set; otherwise,
        // outside subMode 1, the score and flash flags are set instead.
        if (((GameMain.exitTimer == 1) || (GameMain.exitTimer == 3)) && (GameMain.subMode != 1))
        {
          GameMain.scoreAdd = false;
          GameMain.flashFlag = false;
          GameMain.evadeFlag = true;
          GameMain.exitFlag = true;
          GameMain.subMode = 1;
          GameMain.phaseTimer = 0;
        }
        else if (GameMain.subMode != 1)
        {
          GameMain.evadeFlag = false;
          GameMain.exitFlag = false;
          GameMain.scoreAdd = true;
          GameMain.flashFlag = true;
        }
        // onHit runs whenever subMode is 1 at this point, including when it was already 1 on
        // entry.
        GameMain.exitTimer = 0;
        if (GameMain.subMode == 1) {
          GameMain.onHit();
        }
        resetBoundary();
        GameMain.waveTimer = 0;
        return;
      }
    }
  }
  
  private static void updateScroll()
  {
    // The offset moves by (scrollStep mod tile width) - tile width each frame; step 38 with tile
    // 16 gives -10. Below -16 it wraps with %, which keeps the sign, so -20 becomes -4.
    scrollOffset += scrollStep % SpriteLoader.getImageWidth(GameCanvas.skyImage, 2) - SpriteLoader.getImageWidth(GameCanvas.skyImage, 2);
    if (scrollOffset < -SpriteLoader.getImageWidth(GameCanvas.skyImage, 2)) {
      scrollOffset %= SpriteLoader.getImageWidth(GameCanvas.skyImage, 2);
    }
  }
  
  private static void updateCountdown()
  {
    // hopCount counts frames since the last reset. On its first frame the player motions are set
    // once: 10 or 21 while falling, depending on exitFlag, otherwise 0.
    GameMain.hopCount += 1;
    if (GameMain.hopCount == 1) {
      if (isFalling)
      {
        if (GameMain.exitFlag) {
          GameMain.setAllMotions(10, true, 1);
        } else {
          GameMain.setAllMotions(21, true, 1);
        }
      }
      else {
        GameMain.setAllMotions(0, true, 96);
      }
    }
    // While falling, playerY follows Layout.menuTopY, 35 pixels higher for type 2 lanes outside
    // subMode 1.
    if (isFalling)
    {
      if ((currentLaneType == 2) && (GameMain.subMode != 1)) {
        GameMain.playerY = (34 + Layout.menuTopY - 70);
      } else {
        GameMain.playerY = (34 + Layout.menuTopY - 35);
      }
    }
  }
  
  private static void drawScrollBackground()
  {
    if (GameMain.subMode == 1) {
      return;
    }
    // Draws 176 / tile width + 2 tiles starting at scrollOffset, two more than fit across 176, so
    // the strip still reaches x 176 while the offset is negative.
    for (int i = 0; i < 176 / SpriteLoader.getImageWidth(GameCanvas.skyImage, 2) + 2; i++) {
      SpriteLoader.drawFrameAt(GameCanvas.skyImage, 0 + scrollOffset + i * SpriteLoader.getImageWidth(GameCanvas.skyImage, 2), 34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23) + 103 - SpriteLoader.getImageHeight(GameCanvas.skyImage, 2), 2);
    }
  }
  
  private static void drawLanes()
  {
    int imageHeight = SpriteLoader.getImageHeight(GameCanvas.skyImage, 23);
    for (int lane = 0; lane < 3; lane++)
    {
      for (int slot = 0; slot < laneSize[lane]; slot++)
      {
        // In subMode 1 slots show fixed frames; once phaseTimer passes 40 they alternate on even
        // ticks, between 22 and 20 for type 1 and between 2 and 21 for type 2.
        if (GameMain.subMode == 1) {
          if (laneType[lane] == 1)
          {
            if ((GameMain.phaseTimer > 40) && (GameMain.phaseTimer % 2 == 0)) {
              SpriteLoader.drawFrame(GameCanvas.skyImage, laneX[lane] + laneWidth[lane] * slot, 34 + imageHeight, 22);
            } else {
              SpriteLoader.drawFrame(GameCanvas.skyImage, laneX[lane] + laneWidth[lane] * slot, 34 + imageHeight, 20);
            }
          }
          else if ((GameMain.phaseTimer > 40) && (GameMain.phaseTimer % 2 == 0)) {
            SpriteLoader.drawFrame(GameCanvas.skyImage, laneX[lane] + laneWidth[lane] * slot, 34, 2);
          } else {
            SpriteLoader.drawFrame(GameCanvas.skyImage, laneX[lane] + laneWidth[lane] * slot, 34, 21);
          }
        } else if (laneType[lane] == 1)
        {
          // Type 1 slots are drawn imageHeight lower than type 2 slots (34 + imageHeight versus
          // 34).
          GameMain.animateSprite(GameCanvas.spriteGrid[lane][slot], GameCanvas.skyImage, laneX[lane] + laneWidth[lane] * slot, 34 + imageHeight, laneCards[lane][slot], 96);
          // Plays track 10 on every frame in gameState 2 in which an active-lane slot shows frame
          // model 14.
          if ((lane == activeLane) && (GameCanvas.skyImage.animations[laneCards[lane][slot]].frameModels[GameCanvas.spriteGrid[lane][slot].frame] == 14) && (GameMain.subMode != 1) && (GameMain.gameState == 2)) {
            SoundPlayer.playTrack(10);
          }
        }
        else {
          GameMain.animateSprite(GameCanvas.spriteGrid[lane][slot], GameCanvas.skyImage, laneX[lane] + laneWidth[lane] * slot, 34, 0 + slot, 96);
        }
      }
      // Inside the lane loop, so it runs three times per frame.
      GameMain.drawChallengeHints();
    }
  }
  
  private static void drawCursor()
  {
    // The player is drawn only while gameState is below 4, choosing the motion by the same rule as
    // updateCountdown.
    if (GameMain.gameState < 4) {
      if (isFalling)
      {
        if (GameMain.exitFlag) {
          GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 10, 1);
        } else {
          GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 21, 1);
        }
      }
      else {
        GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 0, 96);
      }
    }
  }
}
