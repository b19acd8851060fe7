/**
 * Block-hopping mini game: blocks scroll sideways while bobbing up and down;
 * the player rides one block, steps onto the next when the heights line up,
 * and slides off otherwise.
 */
public final class ScrollGame {
	public static int difficulty = 0;
	public static int scrollSpeed = 0;
	public static int startLane = 0;
	public static int nextLane = 0;
	public static int waitCount = 0;
	public static int stepCount = 0;
	public static int phase = 0;
	public static int[] blockType = new int[7];
	public static int[] blockWidth = new int[7];
	public static int[] liftSpeed = new int[7];
	public static int[] blockX = new int[7];
	public static int[] blockY = new int[7];
	public static boolean[] rising = new boolean[7];
	public static int currentIndex = 0;
	public static int maxStep = 0;
	public static boolean holding = false;
	public static boolean pendingDrop = false;
	public static boolean frozen = false;
	public static int pushAmount = 0;
	public static int pushFrames = 0;

	public ScrollGame() {
	}

	public static void reset() {
		if (GameMain.resetRequested) {
			initBlocks();
			placeCursor();
			frozen = false;
			pushAmount = 0;
			pushFrames = 0;
			phase = 0;
			GameMain.resetRequested = false;
		}
	}

	public static void update() {
		pushBlocks();
		computeScroll();
		moveBlocks();
		handleInput();
		if (GameMain.slideActive) {
			startSlide();
		}
		if (GameCanvas.objects[0][1].score != 0 || GameCanvas.objects[0][1].kind == 1) {
			SpriteLoader.setChangeMotion(GameCanvas.objects[0][1], GameCanvas.spriteSheet, 0, true,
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
		blockX[6] = 176;
		for (int i = 0; i < 7; i++) {
			placeBlock(i);
			chooseBlockType(i);
			chooseLiftSpeed(i);
			placeAbove(i);
		}
	}

	private static void placeBlock(int index) {
		blockY[index] = 34 + Layout.menuTopY - 30 - GraphicsUtil.nextRandom(5)
				* 10;
		rising[index] = false;
		if (rising[index] = rising[(index - 1 + 7) % 7]) {
			rising[index] = true;
		}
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
		blockWidth[index] = (3 + blockType[index]) * 12;
	}

	private static void chooseLiftSpeed(int index) {
		liftSpeed[index] = GraphicsUtil.nextRandom(3) + 1;
		if (liftSpeed[index] == liftSpeed[(index - 1 + 7) % 7]) {
			liftSpeed[index] = liftSpeed[index] % 3 + 1;
		}
		if (difficulty < 1 && index < 3) {
			liftSpeed[index] = 0;
		}
	}

	private static void placeAbove(int index) {
		blockX[index] = blockX[(index - 1 + 7) % 7] - blockWidth[index];
	}

	private static void placeCursor() {
		currentIndex = 1;
		GameMain.playerX = blockX[currentIndex] + blockWidth[currentIndex] / 2;
		GameMain.playerY = blockY[currentIndex] - 12;
	}

	private static void computeScroll() {
		if (!frozen) {
			if (GameMain.dropping && !GameMain.landed || GameMain.landed
					&& GameCanvas.actionKey.state == 1) {
				if (scrollSpeed != 0 && !GameMain.landed) {
					return;
				}
				scrollSpeed = (GameMain.playerX - (blockX[startLane] + blockWidth[startLane] / 2)) / 3;
			} else {
				if (GameMain.mode == 1) {
					scrollSpeed = 0;
					return;
				}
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
			if (GameMain.dropping) {
				if (GameCanvas.actionKey.state == 1) {
					if (GameMain.landed) {
						GameMain.landed = false;
						GameMain.setAnimation(10, true, 1);
						GameMain.finishDrop();
					} else {
						GameMain.dropping = false;
						if (GameMain.mode != 1) {
							GameMain.mode = 1;
						} else if (GameMain.mode == 1) {
							GameMain.resetTimer();
							GameMain.waitingNext = false;
						}
						currentIndex = startLane;
						GameMain.setAnimation(0, true, 96);
					}
				}
			} else if (pendingDrop && GameCanvas.actionKey.state == 1) {
				pendingDrop = false;
				GameMain.setAnimation(0, true, 96);
			}
			updateCursor();
			checkFall();
			if (holding) {
				GameMain.countdown--;
			}
		}
	}

	private static void updateCursor() {
		if (!(GameMain.dropping && !GameMain.landed && !pendingDrop)) {
			if (GameMain.mode != 1) {
				if (holding && !GameMain.landed && !pendingDrop) {
					GameMain.playerX -= maxStep;
					checkLanding();
				} else {
					GameMain.playerX += scrollSpeed;
					if (GameMain.playerX > GameCanvas.screenWidth
							+ blockWidth[currentIndex] / 3) {
						GameMain.dropPiece();
					}
				}
			}
			if (!GameMain.slideActive) {
				GameMain.playerY = blockY[currentIndex] - 12 + 2;
			}
		} else if (GameMain.dropping) {
			if (blockY[startLane] < blockY[nextLane]) {
				GameMain.playerY = blockY[startLane] - 32;
			} else {
				GameMain.playerY = blockY[nextLane] - 32;
			}
		}
	}

	private static void checkLanding() {
		for (int i = 0; i < 7; i++) {
			if (currentIndex != i && !GameMain.dropping
					&& GameMain.mode != 1
					&& GameMain.playerX > blockX[i]
					&& GameMain.playerX <= blockX[i] + blockWidth[i]) {
				if (blockY[i] >= blockY[currentIndex] - 10
						&& blockY[i] <= blockY[currentIndex] + 5) {
					currentIndex = i;
					waitCount = 0;
					GameMain.playStepSound();
					difficulty++;
				} else {
					startSlide();
				}
			}
		}
	}

	private static void checkFall() {
		if (!LaneManager.snapped && !GameMain.dropping
				&& GameMain.mode != 1 && GameMain.playerX <= 15) {
			holding = false;
			GameMain.dropPiece();
		}
	}

	private static void startSlide() {
		if (GameMain.slideActive) {
			if (GameCanvas.actionKey.state == 1) {
				if (GameMain.playerX <= 64) {
					GameMain.playerY = GameCanvas.screenHeight - 49;
				} else {
					GameMain.playerY = GameCanvas.screenHeight - 34;
					if (GameMain.playerX > 64 && GameMain.playerX < 84) {
						GameMain.playerX = 84;
					}
				}
				GameMain.dropPiece();
			}
		} else {
			GameMain.playerX = blockX[currentIndex];
			GameMain.playerY = blockY[currentIndex] - 12;
			holding = false;
			GameMain.slideActive = true;
			GameMain.setAnimation(29, true, 1);
		}
	}

	private static void drawBlocks() {
		int i = 0;
		for (int idx = 0; idx < 7; idx++) {
			int yOffset;
			if (idx == currentIndex) {
				yOffset = 2;
			} else {
				yOffset = 0;
			}
			if (blockX[idx] != 0 || blockY[idx] != 0) {
				if (GameMain.mode == 1) {
					if (GameMain.frameTick <= 40 || GameMain.frameTick % 2 != 0) {
						SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx],
								blockY[idx] + yOffset, 4 + blockType[idx]);
					} else {
						SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx],
								blockY[idx] + yOffset, 0 + blockType[idx]);
					}
				} else if (idx == (currentIndex + 1) % 7
						&& blockX[currentIndex] > blockX[(currentIndex + 1) % 7]
						&& (blockY[currentIndex] < blockY[(currentIndex + 1) % 7] - 5 || blockY[currentIndex] > blockY[(currentIndex + 1) % 7] + 10)) {
					SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx],
							blockY[idx] + yOffset, 12 + blockType[idx]);
				} else if (idx == (currentIndex + 1) % 7
						|| idx == currentIndex) {
					SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx],
							blockY[idx] + yOffset, 0 + blockType[idx]);
				} else {
					SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx],
							blockY[idx] + yOffset, 12 + blockType[idx]);
				}
				for (int row = 0; row < Layout.menuTopY / 3; row++) {
					if (GameMain.mode == 1
							&& (GameMain.frameTick <= 40 || GameMain.frameTick % 2 != 0)) {
						SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx]
								+ blockWidth[idx] / 2,
								blockY[idx] + row * 11 + yOffset, 7);
					} else {
						SpriteLoader.drawFrame(GameCanvas.spriteSheet, blockX[idx]
								+ blockWidth[idx] / 2,
								blockY[idx] + row * 11 + yOffset, 3);
					}
					if (blockY[idx] + row * 11 > 34 + Layout.menuTopY) {
						break;
					}
				}
			}
		}
		if (GameMain.mode != 1 && waitCount < 1) {
			GameMain.drawGuide();
		}
	}

	private static void drawCursor() {
		if (GameMain.drawStage < 4) {
			if (GameMain.dropping) {
				if (GameMain.landed) {
					GameMain.drawPlayerFrame(GameMain.playerX,
							GameMain.playerY, 3, 1);
				} else {
					GameMain.drawPlayerFrame(GameMain.playerX,
							GameMain.playerY, 10, 1);
				}
			} else if (holding) {
				GameMain.drawPlayerFrame(GameMain.playerX, GameMain.playerY,
						1, 96);
			} else if (pendingDrop) {
				GameMain.drawPlayerFrame(GameMain.playerX, GameMain.playerY,
						2, 1);
			} else if (GameMain.slideActive) {
				GameMain.drawPlayerFrame(GameMain.playerX, GameMain.playerY,
						29, 1);
			} else {
				GameMain.drawPlayerFrame(GameMain.playerX, GameMain.playerY, 0,
						96);
			}
		}
	}
}
