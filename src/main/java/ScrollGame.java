/**
 * Block-hopping mini game: blocks scroll sideways while bobbing up and down;
 * the player rides one block, steps onto the next when the heights line up,
 * and slides off otherwise.
 */
public final class ScrollGame {
	/**
	 * Raised by one on each successful landing; selects the block-type, scroll-speed and step
	 * tiers.
	 */
	public static int difficulty = 0;
	/**
	 * Pixels added to every blockX each frame; positive values move blocks to the right.
	 */
	public static int scrollSpeed = 0;
	public static int startLane = 0;
	public static int nextLane = 0;
	public static int waitCount = 0;
	public static int stepCount = 0;
	public static int phase = 0;
	/**
	 * Seven parallel arrays describe a ring of blocks; block i sits directly left of block (i - 1
	 * + 7) % 7.
	 */
	public static int[] blockType = new int[7];
	public static int[] blockWidth = new int[7];
	public static int[] liftSpeed = new int[7];
	public static int[] blockX = new int[7];
	public static int[] blockY = new int[7];
	public static boolean[] rising = new boolean[7];
	public static int currentIndex = 0;
	public static int maxStep = 0;
	/**
	 * While true, the blocks stop scrolling and the player walks left by maxStep per frame.
	 */
	public static boolean holding = false;
	public static boolean pendingDrop = false;
	/**
	 * While true, blocks neither scroll nor bob, and pushBlocks shifts everything by pushAmount.
	 */
	public static boolean frozen = false;
	public static int pushAmount = 0;
	public static int pushFrames = 0;

	public ScrollGame() {
	}

	public static void reset() {
		// Runs only once per request, because it clears the flag at the end; later calls do
		// nothing until GameMain sets it again.
		if (GameMain.scrollInitPending) {
			initBlocks();
			placeCursor();
			frozen = false;
			pushAmount = 0;
			pushFrames = 0;
			phase = 0;
			GameMain.scrollInitPending = false;
		}
	}

	public static void update() {
		// The push runs first so that a freeze ending this frame lets the same frame's scroll and
		// movement proceed.
		pushBlocks();
		computeScroll();
		moveBlocks();
		handleInput();
		if (GameMain.scrollLocked) {
			startSlide();
		}
		// Restarts the block sprite's motion whenever it is animating or has finished.
		if (GameCanvas.spriteGrid[0][1].animation != 0 || GameCanvas.spriteGrid[0][1].ended == 1) {
			SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][1], GameCanvas.landImage, 0, true,
					1);
		}
	}

	public static void draw() {
		drawBlocks();
		drawCursor();
	}

	private static void initBlocks() {
		for (int i = 0; i < 7; i++) {
			rising[i] = false;
			blockType[i] = 0;
			blockWidth[i] = 0;
			liftSpeed[i] = 0;
			blockX[i] = 0;
			blockY[i] = 0;
		}
		// Seeds the ring: block 0 is placed against blockX[6] = 176. With every width 60, block 0
		// starts at 116, block 1 at 56, and so on leftward. Block 6 is re-placed last from block
		// 5.
		blockX[6] = 176;
		for (int i = 0; i < 7; i++) {
			placeBlock(i);
			chooseBlockType(i);
			chooseLiftSpeed(i);
			placeAbove(i);
		}
	}

	private static void placeBlock(int index) {
		// Starts at the lowest level (34 + menuTopY - 30) and subtracts a random multiple of 10.
		blockY[index] = 34 + Layout.menuTopY - 30 - GraphicsUtil.nextRandom(5)
				* 10;
		rising[index] = false;
		// The bobbing direction is copied from the preceding block in the ring.
		if (rising[index] = rising[(index - 1 + 7) % 7]) {
			rising[index] = true;
		}
		// At difficulty 0, the first three blocks are flat at two-thirds height; chooseLiftSpeed
		// also stops them from moving.
		if (difficulty < 1 && index < 3) {
			blockY[index] = 34 + Layout.menuTopY * 2 / 3;
			rising[index] = false;
		}
	}

	private static void chooseBlockType(int index) {
		if (difficulty <= 10) {
			blockType[index] = 2;
		} else if (difficulty <= 25) {
			blockType[index] = GraphicsUtil.nextRandom(2) + 1;
		} else {
			blockType[index] = GraphicsUtil.nextRandom(3);
		}
		// Type 0, 1 or 2 gives a width of 36, 48 or 60.
		blockWidth[index] = (3 + blockType[index]) * 12;
	}

	private static void chooseLiftSpeed(int index) {
		liftSpeed[index] = GraphicsUtil.nextRandom(3) + 1;
		if (liftSpeed[index] == liftSpeed[(index - 1 + 7) % 7]) {
			// Avoids matching the neighbour's speed: 1 becomes 2, 2 becomes 3, and 3 becomes 1.
			liftSpeed[index] = liftSpeed[index] % 3 + 1;
		}
		if (difficulty < 1 && index < 3) {
			liftSpeed[index] = 0;
		}
	}

	private static void placeAbove(int index) {
		// Puts the block flush against the left edge of its predecessor.
		blockX[index] = blockX[(index - 1 + 7) % 7] - blockWidth[index];
	}

	private static void placeCursor() {
		currentIndex = 1;
		GameMain.playerX = blockX[currentIndex] + blockWidth[currentIndex] / 2;
		GameMain.playerY = blockY[currentIndex] - 12;
	}

	private static void computeScroll() {
		if (!frozen) {
			if (GameMain.busyFlag && !GameMain.flagU || GameMain.flagU
					&& GameCanvas.playerSprite.ended == 1) {
				if (scrollSpeed != 0 && !GameMain.flagU) {
					return;
				}
				// Chooses a speed that closes one third of the gap between the player and the
				// start lane's centre. With playerX 88, blockX 40 and width 60, the centre is 70,
				// giving (88-70)/3 = 6. Once this is non-zero, it is kept until flagU is set.
				scrollSpeed = (GameMain.playerX - (blockX[startLane] + blockWidth[startLane] / 2)) / 3;
			} else {
				if (GameMain.subMode == 1) {
					scrollSpeed = 0;
					return;
				}
				// maxStep is the player's leftward step while holding, and it grows with the
				// scroll tier.
				if (difficulty <= 6) {
					scrollSpeed = 3;
					maxStep = 6;
				} else if (difficulty <= 25) {
					scrollSpeed = 4;
					maxStep = 8;
				} else {
					scrollSpeed = 5;
					maxStep = 10;
				}
				if (holding) {
					scrollSpeed = 0;
				}
			}
		}
	}

	private static void moveBlocks() {
		for (int i = 0; i < 7; i++) {
			stepBlock(i);
		}
		// Recycling happens only after every block has moved. A block that leaves past 176 + its
		// width is rebuilt left of its predecessor, which is the current leftmost block.
		for (int i = 0; i < 7; i++) {
			if (blockX[i] >= 176 + blockWidth[i]) {
				placeBlock(i);
				chooseBlockType(i);
				chooseLiftSpeed(i);
				placeAbove(i);
			}
		}
	}

	private static void stepBlock(int index) {
		if (!frozen) {
			blockX[index] = blockX[index] + scrollSpeed;
			if (rising[index]) {
				blockY[index] = blockY[index] - liftSpeed[index];
				// Bobs between a top of 34 + menuTopY - 80 and a bottom of 34 + menuTopY - 30,
				// clamping and reversing at each end.
				if (blockY[index] < 34 + Layout.menuTopY - 80) {
					blockY[index] = 34 + Layout.menuTopY - 80;
					rising[index] = false;
					return;
				}
			} else {
				blockY[index] = blockY[index] + liftSpeed[index];
				if (blockY[index] > 34 + Layout.menuTopY - 30) {
					blockY[index] = 34 + Layout.menuTopY - 30;
					rising[index] = true;
				}
			}
		}
	}

	private static void pushBlocks() {
		if (frozen) {
			// Shifts all blocks and the player for up to three frames, or ends the freeze at once
			// when the player is at x = 88.
			if (GameMain.playerX != 88) {
				for (int i = 0; i < 7; i++) {
					blockX[i] = blockX[i] + pushAmount;
				}
				GameMain.playerX += pushAmount;
				pushFrames++;
				if (pushFrames < 3) {
					return;
				}
			}
			frozen = false;
			pushAmount = 0;
			pushFrames = 0;
		}
	}

	private static void handleInput() {
		if (!frozen) {
			if (GameMain.busyFlag) {
				if (GameCanvas.playerSprite.ended == 1) {
					if (GameMain.flagU) {
						GameMain.flagU = false;
						// Once the player sprite finishes while busy, either challenge mode starts
						// (flagU) or the player returns to the start lane.
						GameMain.setAllMotions(10, true, 1);
						GameMain.startChallengeMode();
					} else {
						GameMain.busyFlag = false;
						if (GameMain.subMode != 1) {
							GameMain.subMode = 1;
						} else if (GameMain.subMode == 1) {
							GameMain.onHit();
							GameMain.flagV = false;
						}
						currentIndex = startLane;
						GameMain.setAllMotions(0, true, 96);
					}
				}
			} else if (pendingDrop && GameCanvas.playerSprite.ended == 1) {
				pendingDrop = false;
				GameMain.setAllMotions(0, true, 96);
			}
			updateCursor();
			checkFall();
			if (holding) {
				// The combo timer counts down one per frame while the player holds.
				GameMain.comboTimer--;
			}
		}
	}

	private static void updateCursor() {
		if (!(GameMain.busyFlag && !GameMain.flagU && !pendingDrop)) {
			if (GameMain.subMode != 1) {
				if (holding && !GameMain.flagU && !pendingDrop) {
					// Holding walks the player left against the scroll, and each step checks for a
					// landing.
					GameMain.playerX -= maxStep;
					checkLanding();
				} else {
					GameMain.playerX += scrollSpeed;
					// Riding carries the player right with the blocks. Passing the screen width
					// plus a third of the block width ends the stage.
					if (GameMain.playerX > GameCanvas.screenWidth
							+ blockWidth[currentIndex] / 3) {
						GameMain.endStage();
					}
				}
			}
			if (!GameMain.scrollLocked) {
				// Keeps the player 10 pixels above the top of the current block.
				GameMain.playerY = blockY[currentIndex] - 12 + 2;
			}
		} else if (GameMain.busyFlag) {
			// Smaller y is higher on screen, so the player is drawn 32 pixels above whichever lane
			// is higher.
			if (blockY[startLane] < blockY[nextLane]) {
				GameMain.playerY = blockY[startLane] - 32;
			} else {
				GameMain.playerY = blockY[nextLane] - 32;
			}
		}
	}

	private static void checkLanding() {
		for (int i = 0; i < 7; i++) {
			// The span test excludes the left edge and includes the right. The loop keeps going
			// after a landing, so later blocks are compared against the new current block.
			if (currentIndex != i && !GameMain.busyFlag
					&& GameMain.subMode != 1
					&& GameMain.playerX > blockX[i]
					&& GameMain.playerX <= blockX[i] + blockWidth[i]) {
				// The window runs from 10 pixels above to 5 below the current block. With the
				// current top at 100, a block at 92 is accepted, while a block at 85 starts a
				// slide.
				if (blockY[i] >= blockY[currentIndex] - 10
						&& blockY[i] <= blockY[currentIndex] + 5) {
					currentIndex = i;
					waitCount = 0;
					GameMain.startNormalMode();
					difficulty++;
				} else {
					startSlide();
				}
			}
		}
	}

	private static void checkFall() {
		// Reaching x <= 15 ends the stage unless the lane is snapped.
		if (!LaneManager.snapped && !GameMain.busyFlag
				&& GameMain.subMode != 1 && GameMain.playerX <= 15) {
			holding = false;
			GameMain.endStage();
		}
	}

	private static void startSlide() {
		// The first call snaps the player to the block's left edge and locks scrolling. Later
		// calls, made each frame from update, wait for the slide motion to finish, then set the
		// ground position and end the stage.
		if (GameMain.scrollLocked) {
			if (GameCanvas.playerSprite.ended == 1) {
				if (GameMain.playerX <= 64) {
					GameMain.playerY = GameCanvas.screenHeight - 49;
				} else {
					GameMain.playerY = GameCanvas.screenHeight - 34;
					// Pushes any x between 64 and 84 out to 84.
					if (GameMain.playerX > 64 && GameMain.playerX < 84) {
						GameMain.playerX = 84;
					}
				}
				GameMain.endStage();
			}
		} else {
			GameMain.playerX = blockX[currentIndex];
			GameMain.playerY = blockY[currentIndex] - 12;
			holding = false;
			GameMain.scrollLocked = true;
			GameMain.setAllMotions(29, true, 1);
		}
	}

	private static void drawBlocks() {
		int i = 0;
		for (int idx = 0; idx < 7; idx++) {
			int yOffset;
			if (idx == currentIndex) {
				// The current block is drawn 2 pixels lower, as if pressed down by the player.
				yOffset = 2;
			} else {
				yOffset = 0;
			}
			// A block at exactly (0, 0) is not drawn.
			if (blockX[idx] != 0 || blockY[idx] != 0) {
				if (GameMain.subMode == 1) {
					// After phaseTimer passes 40, frames 4 and 0 alternate on odd and even ticks
					// to make the block blink.
					if (GameMain.phaseTimer <= 40 || GameMain.phaseTimer % 2 != 0) {
						SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx],
								blockY[idx] + yOffset, 4 + blockType[idx]);
					} else {
						SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx],
								blockY[idx] + yOffset, 0 + blockType[idx]);
					}
				} else if (idx == (currentIndex + 1) % 7
						&& blockX[currentIndex] > blockX[(currentIndex + 1) % 7]
						&& (blockY[currentIndex] < blockY[(currentIndex + 1) % 7] - 5 || blockY[currentIndex] > blockY[(currentIndex + 1) % 7] + 10)) {
					SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx],
							blockY[idx] + yOffset, 12 + blockType[idx]);
				} else if (idx == (currentIndex + 1) % 7
						|| idx == currentIndex) {
					SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx],
							blockY[idx] + yOffset, 0 + blockType[idx]);
				} else {
					SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx],
							blockY[idx] + yOffset, 12 + blockType[idx]);
				}
				// Draws a column of segments 11 pixels apart under the block's centre. It stops
				// after the first segment whose top passes 34 + menuTopY.
				for (int row = 0; row < Layout.menuTopY / 3; row++) {
					if (GameMain.subMode == 1
							&& (GameMain.phaseTimer <= 40 || GameMain.phaseTimer % 2 != 0)) {
						SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx]
								+ blockWidth[idx] / 2,
								blockY[idx] + row * 11 + yOffset, 7);
					} else {
						SpriteLoader.drawFrame(GameCanvas.landImage, blockX[idx]
								+ blockWidth[idx] / 2,
								blockY[idx] + row * 11 + yOffset, 3);
					}
					if (blockY[idx] + row * 11 > 34 + Layout.menuTopY) {
						break;
					}
				}
			}
		}
		// Hints show only until the first landing in a stage, because landing resets waitCount to
		// 0.
		if (GameMain.subMode != 1 && waitCount < 1) {
			GameMain.drawChallengeHints();
		}
	}

	private static void drawCursor() {
		if (GameMain.gameState < 4) {
			// Picks one motion by priority: busy, then holding, then pendingDrop, then
			// scrollLocked, then the default.
			if (GameMain.busyFlag) {
				if (GameMain.flagU) {
					GameMain.playAllSprites(GameMain.playerX,
							GameMain.playerY, 3, 1);
				} else {
					GameMain.playAllSprites(GameMain.playerX,
							GameMain.playerY, 10, 1);
				}
			} else if (holding) {
				GameMain.playAllSprites(GameMain.playerX, GameMain.playerY,
						1, 96);
			} else if (pendingDrop) {
				GameMain.playAllSprites(GameMain.playerX, GameMain.playerY,
						2, 1);
			} else if (GameMain.scrollLocked) {
				GameMain.playAllSprites(GameMain.playerX, GameMain.playerY,
						29, 1);
			} else {
				GameMain.playAllSprites(GameMain.playerX, GameMain.playerY, 0,
						96);
			}
		}
	}
}
