/*
 * Runs one level of a scroll-and-dock game. The ship stays at the centre of the screen while the
 * goal, 40 pieces and 10 items are kept in screen coordinates and shifted against the ship's step
 * on each update. drawFrame is the per-frame entry point: it draws the tiled background, then
 * plays the intro, or runs updateMotion and draws the scene, or plays the goal or game-over
 * ending, chosen by levelEnded, finished and reachedGoal. updateMotion spawns objects, tests
 * docking, item hits and the goal, then moves everything; while docked, rotatePiece turns the
 * scene around the caught piece over a 16-frame cycle. keyPressed fires a thrust in the aimed
 * direction or releases a docked piece, and also drives the end menu. All state is static and
 * shared, and reset must run before a new level.
 */
import javax.microedition.lcdui.Canvas;

public final class GameScene {

	/**
	 * spriteWidth and spriteHeight are the size of frame 2 of gameEarthImage, which is drawn for
	 * the goal at viewX/viewY; checkGoal and the ending snap measure the goal with them. These
	 * static finals read GameCanvas fields while the class initialises, so the images and screen
	 * size must be set before GameScene is first used.
	 */
	public static final int spriteWidth = SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 2);
	public static final int spriteHeight = SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 2);
	/**
	 * Width of frame 13, the frame drawItems draws for each item; drawRadar adds half of it to
	 * centre item markers.
	 */
	public static final int markerSize = SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 13);

	static {
		// The height of frame 13 is read and the value is discarded.
		SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 13);
	}

	/**
	 * The panel is frame 1, centred on the screen. panelX/panelY is its top-left corner, and every
	 * docking slot, push box and rotation in this class is measured from it. Example: a 240-wide
	 * screen and a 60-wide panel give panelX = (240 - 60) / 2 = 90.
	 */
	public static final int panelWidth = SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 1);
	public static final int panelHeight = SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 1);
	public static final int panelX = (GameCanvas.screenWidth - panelWidth) / 2;
	public static final int panelY = (GameCanvas.screenHeight - panelHeight) / 2;
	/**
	 * Ship direction per unit of speed. Undocked, it comes from setStepFromOrientation; docked,
	 * rotatePiece sets it to the offset between the rotated anchor and the panel.
	 */
	public static int stepX = 0;
	public static int stepY = 0;
	/**
	 * Background scroll. It stays between -63 and 63 because each update takes the Java remainder
	 * by 64, and that remainder keeps the sign of the sum.
	 */
	public static int bgOffsetX = 0;
	public static int bgOffsetY = 0;
	public static int logoX = 0;
	public static int logoY = 0;
	/**
	 * Point turned one step per docked update around the caught piece's centre; updateDockedTimers
	 * resets it to the panel's top-left at the start of each 16-frame cycle.
	 */
	public static int anchorX = 0;
	public static int anchorY = 0;
	/**
	 * Snapshot of every piece's position, taken when animFrame is 1. While docked, pieces are
	 * placed at snapshot plus step rather than moved step by step, so the rotation cannot drift
	 * from one cycle to the next.
	 */
	public static int savedPosX[] = new int[40];
	public static int savedPosY[] = new int[40];
	/**
	 * Docking slot the caught piece was moved into; rotatePiece turns the anchor around the centre
	 * of this spot.
	 */
	public static int selectedX = 0;
	public static int selectedY = 0;
	/**
	 * Screen-space top-left corners of the 40 pieces. Undocked movement shifts them against the
	 * step, so the ship stays at the screen centre while the scene moves.
	 */
	public static int posX[] = new int[40];
	public static int posY[] = new int[40];
	/**
	 * Screen-space positions of the 10 items; spawnObjects recycles an item once its X passes 2000
	 * in either direction.
	 */
	public static int itemX[] = new int[10];
	public static int itemY[] = new int[10];
	/**
	 * Top-left of the goal relative to the screen origin. checkGoal ends the level once the goal's
	 * box covers the origin, and viewX/viewY add the panel offset for drawing.
	 */
	public static int worldX;
	public static int worldY;
	public static int viewX;
	public static int viewY;
	/**
	 * Output of placeSpawn and placeItem, read by the caller right after the call; spawnY,
	 * declared further down, pairs with it.
	 */
	public static int spawnX;
	/**
	 * drawTimer sets this once energy is 0 or below, and updateMotion clears it once energy is
	 * back to 50; while it is set, the fire key neither thrusts nor releases.
	 */
	public static boolean outOfEnergy;
	/**
	 * finished, set by checkGoal, stops normal play. levelEnded moves drawFrame off the intro
	 * branch. drawTimer also sets levelEnded when time runs out, leaving finished false, which
	 * leads to the game-over branch.
	 */
	public static boolean finished = false;
	public static boolean levelEnded = false;
	/**
	 * These guards make spawnObjects place the goal and the pieces only once per level; reset
	 * clears them.
	 */
	public static boolean targetSpawned = false;
	/**
	 * An item marked false is placed anew by spawnObjects on its next call; every item starts
	 * false.
	 */
	public static boolean itemAlive[] = new boolean[10];
	public static boolean piecesSpawned = false;
	/**
	 * While docked, the pieces turn around the caught piece and the items stop moving.
	 */
	public static boolean docked = false;
	/**
	 * Drops by one on each undocked update. Docking needs it at 0 or below, and pushing pieces
	 * aside needs -6 or below. A release or hit sets it to 2 or 3, so the ship cannot dock again
	 * for 2 or 3 updates and cannot push for 8 or 9.
	 */
	public static int lockCounter = 2;
	/**
	 * Region numbers from 1 to 64 chosen in spawnObjects. Slots 0 to 39 belong to the pieces and
	 * slot 40 to the goal, and no two slots share a region.
	 */
	public static int spawnKinds[] = new int[41];
	/**
	 * Each piece's frame, 11 or 12. Its width sets the piece's hit ranges and which overlay
	 * drawPieces uses while it is docked.
	 */
	public static int spriteIds[] = new int[40];
	/**
	 * Each item's kind, 0 to 3, which selects both the quadrant placeItem uses and the velocity
	 * updateItems gives it.
	 */
	public static int itemKinds[] = new int[10];
	public static int selectedSprite = 0;
	/** 0 = still */
	public static int orientation = 0;
	/**
	 * Speed multiplier for the step. It is 15 after a thrust, release or item hit, then drops by
	 * one per undocked update to a floor of 1; docking sets it to 0.
	 */
	public static int moveSpeed = 0;
	/**
	 * Position in the 16-frame docked rotation cycle; it is 0 only right after docking or release.
	 */
	public static int animFrame = 0;
	/**
	 * dockedIndex is the piece being orbited, and lockedIndex (below) is the piece whose pre-dock
	 * spot savedSelX/savedSelY keep so a release can put it back. checkCollisions sets both to the
	 * same piece.
	 */
	public static int dockedIndex = 0;
	/**
	 * Half a piece's width, used only as scratch inside drawRadar.
	 */
	public static int tmpHalf = 0;
	/**
	 * Drops once every 10 updates from the 45 set in reset. drawTimer ends the level when it
	 * reaches 0, so a level lasts about 450 updates.
	 */
	public static int timeLeft;
	public static int frameCount = 0;
	/**
	 * Ranges from -10 to 120 and stays even: each update adds 2 while below 120, and each fire key
	 * press takes away 50 or sets -10.
	 */
	public static int energy;
	/**
	 * Set to 4 on each fire key press and lowered in drawHud while energy lasts.
	 */
	public static int thrustTimer = 4;
	public static boolean hitFlash = false;
	/**
	 * A value of 3 marks a new hit whose effect must restart; drawEffect lowers it once it has
	 * restarted.
	 */
	public static int hitStage = 3;
	/**
	 * Screen position of the last collected item, where drawEffect plays.
	 */
	public static int hitX;
	public static int hitY;
	/**
	 * Set only when the ending snap lands the goal on one exact spot; it switches drawFrame to the
	 * countdown branch.
	 */
	public static boolean reachedGoal = false;
	/**
	 * True while the short thrust animation started in keyPressed plays; drawHud then switches the
	 * player sprite to its longer animation.
	 */
	public static boolean hintShown = false;
	public static int spawnY;
	/**
	 * Scratch results of one rotation step in rotatePiece.
	 */
	public static int rotX = 0;
	public static int rotY = 0;
	/**
	 * Shared scratch position: the docked piece's centre in alignToCenter, and the radar's
	 * top-left in drawRadar and drawGoalArrow.
	 */
	public static int sceneX = 0;
	public static int sceneY = 0;
	/**
	 * Countdown from 5 shown after the goal is reached; it then runs down to -20 while the final
	 * animation plays.
	 */
	public static int introCounter;
	/**
	 * Updates left in the level-start animation; gameplay begins once it reaches 0.
	 */
	public static int preIntroTimer;
	/**
	 * endTimer and endCounter pace the game-over animation. keyPressed allows pausing only while
	 * endTimer still holds its start value of 5.
	 */
	public static int endTimer;
	public static int endCounter;
	/**
	 * True once the game-over choices are shown; keyPressed then treats the fire and side keys as
	 * menu keys.
	 */
	public static boolean endShown;
	/**
	 * 0 selects PLAY AGAIN and 1 selects BACK TO LAB.
	 */
	public static int endChoice;
	/**
	 * Spot the caught piece held before it was moved into its docking slot; moveObjects shifts it
	 * with the rotation offset.
	 */
	public static int savedSelX;
	public static int savedSelY;
	/**
	 * Snapshot of savedSelX/savedSelY taken at the start of each docked cycle.
	 */
	public static int savedBaseX;
	public static int savedBaseY;
	public static int lockedIndex;
	/**
	 * Cursor frame, cycling from 4 to 19 under the ship; the thrust direction is aimFrame - 4.
	 */
	public static int aimFrame = 0x4;
	/**
	 * fxFrame steps the radar pulse, and fxCounter steps the item-hit effect.
	 */
	public static int fxFrame = 0x0;
	public static int fxCounter = 0x6d;
	/**
	 * Stays true until drawIntro finishes; pausing is refused while it is set.
	 */
	public static boolean introPlaying = true;
	/**
	 * Set by the cheat key and consumed by checkGoal on the next update, which ends the level at
	 * once.
	 */
	static boolean autoPlayRequested;

	/**
	 * Reset game scene
	 */
	public static void reset() {
		// Restores every counter to its start value: 45 time units (0x2d), 120 energy (0x78), a
		// 5-step countdown and 4 intro frames. Clearing the spawn guards makes the next update
		// place the goal, pieces and items anew.
		aimFrame = 0x4;
		fxFrame = 0x0;
		fxCounter = 0x6d;
		endChoice = 0x0;
		endShown = false;
		endTimer = 0x5;
		endCounter = 0x4;
		preIntroTimer = 0x4;
		frameCount = 0x0;
		timeLeft = 0x2d;
		introPlaying = true;
		hitFlash = false;
		energy = 0x78;
		thrustTimer = 0x4;
		outOfEnergy = false;
		docked = false;
		lockCounter = 0x2;
		introCounter = 0x5;
		targetSpawned = false;
		piecesSpawned = false;
		animFrame = 0x0;
		moveSpeed = 0x0;
		orientation = 0x0;
		reachedGoal = false;
		finished = false;
		levelEnded = false;
		stepX = 0x0;
		stepY = 0x0;
		bgOffsetX = 0x0;
		bgOffsetY = 0x0;
		logoX = 0x0;
		logoY = 0x0;
		anchorX = 0x0;
		anchorY = 0x0;
		selectedX = 0x0;
		selectedY = 0x0;
		worldX = 0x0;
		worldY = 0x0;
		viewX = 0x0;
		viewY = 0x0;
		// Only the 40 piece slots are cleared; goal slot 40 is overwritten when the goal is placed
		// again.
		for (int i = 0; i < 0x28; i++) {
			spawnKinds[i] = -1;
		}
		GameMain.scenePaused = false;
	}

	/**
	 * One update of the scene. drawFrame calls it once per frame unless the scene is paused.
	 */
	private static void updateMotion() {
		frameCount++;
		// Energy refills by 2 per update up to 120. From -10 it takes 30 updates to reach 50 and
		// clear outOfEnergy.
		if (energy < 0x78)
			energy += 2;
		if (energy >= 50)
			outOfEnergy = false;
		// Worked: starting from 45, timeLeft reaches 0 on the 450th update.
		if (frameCount % 10 == 0 && timeLeft > 0)
			timeLeft--;
		// Normal play. Spawning runs first so that, on the first update, the goal, pieces and
		// items have positions before the collision, item and goal tests read them.
		if (!finished) {
			spawnObjects();
			checkCollisions();
			collectItems();
			checkGoal();
			// Docked, the rotation sets stepX/stepY as an offset; undocked, the step comes from
			// the current orientation.
			if (docked) {
				updateDockedTimers();
				drawAttached();
			} else {
				setStepFromOrientation();
			}
			// The background scrolls before moveObjects, so moveObjects moves the scene with the
			// speed this call has already lowered.
			updateBackgroundOffset();
			moveObjects();
			updateItems();
			return;
		}

		// Goal reached: the goal eases toward the origin by a tenth of its distance per update.
		// Worked: -500 becomes -450, then -405, then -365. Once the distance is under 10, integer
		// division yields 0 and the easing stops, so the snap below finishes the move.
		spawnObjects();
		setStepFromOrientation();
		updateBackgroundOffset();
		moveObjects();
		moveSpeed = 0x1;
		worldX -= worldX / 10;
		worldY -= worldY / 10;
		// snap the goal into the middle once it is close enough
		if (((worldX + spriteWidth / 2) >= -10) && (worldX <= 0xa) && ((worldY + spriteHeight) >= -10) && (worldY <= 0xa)) {
			worldX = 0;
			worldY = 0;

			// The snap puts the goal's centre on the panel's centre: half the panel size minus
			// half the goal size.
			worldX = -spriteWidth / 2 + panelWidth / 2;
			worldY = -spriteHeight / 2 + panelHeight / 2;
		}
		// reachedGoal is set only when the snap produces exactly this pair of coordinates.
		if (worldX == -28 && worldY == -29) {
			reachedGoal = true;
		}
	}

	/**
	 * Places the goal and the 40 pieces once per level, and keeps all 10 items in play on every
	 * update.
	 */
	private static void spawnObjects() {
		int i = 0;
		if (!targetSpawned) {
			targetSpawned = true;
			// The goal takes region nextRandom(28) + 1. placeSpawn's regions 1 to 28 form the
			// outer ring of cells, so the goal starts far from the ship.
			spawnKinds[40] = (GraphicsUtil.nextRandom(0x1c) + 1);
			placeSpawn(spawnKinds[40]);
			worldX = spawnX;
			worldY = spawnY;
		}
		if (!piecesSpawned) {
			piecesSpawned = true;
			for (i = 0; i < 40; i++) {
				spriteIds[i] = (11 + GraphicsUtil.nextRandom(2));
				int j = 0;
				boolean regenerate = true;
				// draw a region that is neither the goal's nor one already taken
				do {
					// j counts earlier pieces already checked against the current region. A match
					// with the goal sets j to -2, and a match with piece j sets it to -1. While j
					// is below 0, each pass draws again without comparing, and the checks then
					// restart from piece 0, so a new value is compared with every earlier piece.
					// regenerate turns false after the first passing comparison, which fixes the
					// value while j walks on.
					if (regenerate)
						spawnKinds[i] = (GraphicsUtil.nextRandom(0x40) + 1);
					// The goal's region is tested first on every pass, including for piece 0,
					// which has no earlier pieces to compare with.
					if (spawnKinds[i] == spawnKinds[40]) {
						j = -2;
					} else {
						if ((i > 0) && (j >= 0)) {
							if (spawnKinds[i] == spawnKinds[j]) {
								j = -1;
								regenerate = true;
								continue;
							}
							regenerate = false;
						}
						j++;
					}
				} while (j < i);
				placeSpawn(spawnKinds[i]);
				posX[i] = spawnX;
				posY[i] = spawnY;
			}
		}
		// Items are recycled once X leaves the range -2000 to 2000; only X is tested. collectItems
		// moves a caught item to X = 5000 so it is recycled here on the next update. On the first
		// call every item is still false, so all 10 are placed.
		for (i = 0; i < 10; i++) {
			if (itemX[i] > 2000)
				itemAlive[i] = false;
			if (itemX[i] < -2000)
				itemAlive[i] = false;
			if (!itemAlive[i]) {
				itemAlive[i] = true;
				itemKinds[i] = GraphicsUtil.nextRandom(4);
				placeItem(itemKinds[i]);
				itemX[i] = spawnX;
				itemY[i] = spawnY;
			}
		}
	}

	/**
	 * Picks a random position inside the given region of the map.
	 */
	private static void placeSpawn(int kind) {
		// Regions 1 to 64 map to 750-unit cells of an 8 by 8 grid spanning -3000 to 3000 on both
		// axes. Regions 1 to 28 form the outer ring, 29 to 48 the next ring, 49 to 60 the ring
		// inside that, and 61 to 64 the four cells around the origin. Each coordinate starts at
		// the cell edge nearest the origin and moves outward by nextRandom(750). It is then pushed
		// 100 away from any edge shared with another cell.
		switch (kind) {
		// Worked: if nextRandom returns 40, spawnX = -2290, which is above -2350 and so becomes
		// -2390. The outer edge at -3000 has no neighbour and is not adjusted.
		case 1:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 2:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 3:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 4:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -100) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 5:
			// Positive side, worked: a draw of 30 gives spawnX = 30, which is below 100 and
			// becomes 130.
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < 100) {
				spawnX += 100;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 6:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 7:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		case 8:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = -2250 - GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY > -2350) {
				spawnY -= 100;
			}
			break;
		// Regions 9 to 15 run down the right-hand column, where X starts at 2250.
		case 9:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 10:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 11:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY > -100) {
				spawnY -= 100;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 12:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY < 100) {
				spawnY += 100;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 13:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 14:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 15:
			spawnX = 2250 + GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < 2350) {
				spawnX += 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 16:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 17:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 18:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < 100) {
				spawnX += 100;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 19:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -100) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 20:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 21:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 22:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = 2250 + GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY < 2350) {
				spawnY += 100;
			}
			break;
		case 23:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 24:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 25:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY < 100) {
				spawnY += 100;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 26:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY > -100) {
				spawnY -= 100;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 27:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 28:
			spawnX = -2250 - GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX > -2350) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		// Regions 29 to 48 form the second ring; their interior cells keep both coordinates 100
		// from each shared edge.
		case 29:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 30:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 31:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -100) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 32:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < 100) {
				spawnX += 100;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 33:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 34:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = -1500 - GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY > -1600) {
				spawnY -= 100;
			}
			if (spawnY < -2150) {
				spawnY += 100;
			}
			break;
		case 35:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 36:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY > -100) {
				spawnY -= 100;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 37:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY < 100) {
				spawnY += 100;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 38:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 39:
			spawnX = 1500 + GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < 1600) {
				spawnX += 100;
			}
			if (spawnX > 2150) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 40:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 41:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < 100) {
				spawnX += 100;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 42:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -100) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 43:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 44:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = 1500 + GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY < 1600) {
				spawnY += 100;
			}
			if (spawnY > 2150) {
				spawnY -= 100;
			}
			break;
		case 45:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 46:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY < 100) {
				spawnY += 100;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 47:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY > -100) {
				spawnY -= 100;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 48:
			spawnX = -1500 - GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < -2150) {
				spawnX += 100;
			}
			if (spawnX > -1600) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 49:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 50:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -100) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 51:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < 100) {
				spawnX += 100;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		case 52:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = -750 - GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY > -850) {
				spawnY -= 100;
			}
			if (spawnY < -1400) {
				spawnY += 100;
			}
			break;
		// Regions 49 to 60 form the third ring, around the four centre cells.
		case 53:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY > -100) {
				spawnY -= 100;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 54:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY < 100) {
				spawnY += 100;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 55:
			spawnX = 750 + GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < 850) {
				spawnX += 100;
			}
			if (spawnX > 1400) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 56:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < 100) {
				spawnX += 100;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 57:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -100) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 58:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = 750 + GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY < 850) {
				spawnY += 100;
			}
			if (spawnY > 1400) {
				spawnY -= 100;
			}
			break;
		case 59:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY < 100) {
				spawnY += 100;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 60:
			spawnX = -750 - GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < -1400) {
				spawnX += 100;
			}
			if (spawnX > -850) {
				spawnX -= 100;
			}
			if (spawnY > -100) {
				spawnY -= 100;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		// The four centre cells use a 300 margin on the sides facing the origin. Worked: a spawnX
		// of -120 is above -300 and becomes -420, so no piece starts within 300 of the origin on
		// that axis.
		case 61:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -300) {
				spawnX -= 300;
			}
			if (spawnY > -300) {
				spawnY -= 300;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 62:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = 0 - GraphicsUtil.nextRandom(750);
			if (spawnX < 300) {
				spawnX += 300;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY > -300) {
				spawnY -= 300;
			}
			if (spawnY < -650) {
				spawnY += 100;
			}
			break;
		case 63:
			spawnX = 0 + GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < 300) {
				spawnX += 300;
			}
			if (spawnX > 650) {
				spawnX -= 100;
			}
			if (spawnY < 300) {
				spawnY += 300;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		case 64:
			spawnX = 0 - GraphicsUtil.nextRandom(750);
			spawnY = 0 + GraphicsUtil.nextRandom(750);
			if (spawnX < -650) {
				spawnX += 100;
			}
			if (spawnX > -300) {
				spawnX -= 300;
			}
			if (spawnY < 300) {
				spawnY += 300;
			}
			if (spawnY > 650) {
				spawnY -= 100;
			}
			break;
		// Any other region leaves spawnX and spawnY as the previous call set them.
		default:
			break;
		}
	}

	/**
	 * Picks a random position in one of the four far quadrants for an item.
	 */
	private static void placeItem(int kind) {
		// Each kind places the item 1500 or more from the origin on both axes, in the quadrant
		// opposite to its updateItems velocity, so it crosses the middle of the map. Example: kind
		// 0 starts at negative X and positive Y and moves by +40, -40 per update.
		switch (kind) {
		case 0:
			spawnX = (-1500 - GraphicsUtil.nextRandom(1500));
			spawnY = (1500 + GraphicsUtil.nextRandom(1500));
			break;
		case 1:
			spawnX = (1500 + GraphicsUtil.nextRandom(1500));
			spawnY = (1500 + GraphicsUtil.nextRandom(1500));
			break;
		case 2:
			spawnX = (1500 + GraphicsUtil.nextRandom(1500));
			spawnY = (-1500 - GraphicsUtil.nextRandom(1500));
			break;
		case 3:
			spawnX = (-1500 - GraphicsUtil.nextRandom(1500));
			spawnY = (-1500 - GraphicsUtil.nextRandom(1500));
			break;
		// Any other kind leaves the previous spawn position in place.
		default:
			break;
		}
	}

	/**
	 * Docks onto a piece that comes close enough; pieces in the wider range are pushed aside.
	 */
	private static void checkCollisions() {
		// Pieces are scanned in index order; the first one inside the docking box is caught and
		// the method returns at once.
		int i = 0;
		for (i = 0; i < 40; i++) {
			if (!docked) {
				// half is half the piece's width; every range below is a multiple of it.
				int half = SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, spriteIds[i]) / 2;
				// Docking box: the piece's extent, widened by half + half / 2 * 3 on each side,
				// must overlap the span from panelX + 15 to the panel's centre + 15. The same test
				// runs on Y, also measured with panelWidth / 2, and lockCounter must be 0 or
				// below. Worked: half = 10 widens the piece by 25, so it reaches from posX - 15 to
				// posX + 35.
				if (!((posX[i] + half - (half + half / 2 * 3) <= (panelX + panelWidth / 2) + 15) && (posX[i]
						+ half + (half + half / 2 * 3) >= panelX + 15))
						|| !((posY[i] + half - (half + half / 2 * 3) <= (panelY + panelWidth / 2) + 15) && (posY[i]
								+ half + (half + half / 2 * 3) >= panelY + 15)) || !(lockCounter <= 0)) {
					// A piece that is not docking is pushed only when it overlaps a wider box,
					// widened by half * 6, and lockCounter has reached -6; otherwise the scan
					// moves to the next piece.
					if (!((posX[i] + half - (half + half * 5) <= (panelX + panelWidth / 2) + 5) && (posX[i] + half
							+ (half + half * 5) >= panelX + 5))
							|| !((posY[i] + half - (half + half * 5) <= (panelY + panelWidth / 2) + 5) && (posY[i]
									+ half + (half + half * 5) >= panelY + 5)) || !(lockCounter <= -6))
						continue;
					// The four diagonal tests move the first matching piece 10 units diagonally
					// and add 1 to moveSpeed; when none matches, moveSpeed rises by 2 instead.
					if (((posX[i] + half - (half + half * 7) <= (panelX + panelWidth / 2) + 5) && (posX[i] + half
							- (half + half * 4) > panelX - half * 3))
							&& ((posY[i] + half - (half + half * 7) <= (panelY + panelWidth / 2) + 5) && (posY[i]
									+ half - (half + half * 4) > panelY - half * 3))) {
						posX[i] = posX[i] - 10;
						posY[i] = posY[i] - 10;
						moveSpeed++;
						continue;
					}
					if (((posX[i] + half - (half + half * 7) <= (panelX + panelWidth / 2) + 5) && (posX[i] + half
							- (half + half * 4) > panelX - half * 3))
							&& ((posY[i] + half + (half + half * 7) >= (panelY - panelWidth / 2) + 5) && (posY[i]
									+ half + (half + half * 4) < panelY + half * 3))) {
						posX[i] = posX[i] - 10;
						posY[i] = posY[i] + 10;
						moveSpeed++;
						continue;
					}
					if (((posX[i] + half + (half + half * 7) <= (panelX - panelWidth / 2) + 5) && (posX[i] + half
							+ (half + half * 4) > panelX + half * 3))
							&& ((posY[i] + half - (half + half * 7) <= (panelY + panelWidth / 2) + 5) && (posY[i]
									+ half - (half + half * 4) > panelY - half * 3))) {
						posX[i] = posX[i] + 10;
						posY[i] = posY[i] - 10;
						moveSpeed++;
						continue;
					}
					if (((posX[i] + half + (half + half * 7) <= (panelX - panelWidth / 2) + 5) && (posX[i] + half
							+ (half + half * 4) > panelX + half * 3))
							&& ((posY[i] + half + (half + half * 7) >= (panelY - panelWidth / 2) + 5) && (posY[i]
									+ half + (half + half * 4) < panelY + half * 3))) {
						posX[i] = posX[i] + 10;
						posY[i] = posY[i] + 10;
						moveSpeed++;
						continue;
					}
					moveSpeed += 2;
				} else {
					// Docking: the piece's current spot is saved so a release can put it back. The
					// piece then moves into one of four slots next to the panel (above, left,
					// below or right), each half / 2 * 3 plus the piece's size away.
					savedSelX = posX[i];
					savedSelY = posY[i];
					lockedIndex = i;
					// For the four axis orientations, a piece whose centre lies within half / 5 of
					// the panel's centre line takes the slot on that side. Otherwise the piece's
					// side relative to the panel's centre picks the slot. Worked: half = 10 allows
					// 2 units either way.
					if (orientation == 1) {
						if (panelX + panelWidth / 2 > posX[i] + half - half / 5
								&& panelX + panelWidth / 2 < posX[i] + half + half / 5) {
							posX[i] = panelX + panelWidth / 2 - half;
							posY[i] = panelY - half / 2 * 3 - half * 2;
						} else if (posX[i] + half < panelX + panelWidth / 2) {
							posX[i] = panelX - half / 2 * 3 - half * 2;
							posY[i] = panelY + panelWidth / 2 - half;
						} else {
							posX[i] = panelX + panelWidth / 2 - half;
							posY[i] = panelY - half / 2 * 3 - half * 2;
						}
					} else if (orientation == 2 || orientation == 3 || orientation == 4) {
						if (posY[i] + half < panelY && posX[i] + half >= panelX) {
							posX[i] = panelX + panelWidth / 2 - half;
							posY[i] = panelY - half / 2 * 3 - half * 2;
						} else if (posY[i] + half < panelY && posX[i] + half < panelX) {
							posX[i] = panelX - half / 2 * 3 - half * 2;
							posY[i] = panelY + panelWidth / 2 - half;
						} else {
							posX[i] = panelX + panelWidth / 2 - half;
							posY[i] = panelY + panelWidth + half / 2 * 3;
						}
					} else if (orientation == 5) {
						if ((panelY + panelWidth / 2) > ((posY[i] + half) - half / 5)
								&& (panelY + panelWidth / 2) < ((posY[i] + half) + half / 5)) {
							posX[i] = (panelX - half / 2 * 3) - half * 2;
							posY[i] = (panelY + panelWidth / 2) - half;
						} else if ((posY[i] + half) < (panelY + panelWidth / 2)) {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY + panelWidth + half / 2 * 3;
						} else {
							posX[i] = (panelX - half / 2 * 3) - half * 2;
							posY[i] = (panelY + panelWidth / 2) - half;
						}
					} else if (orientation == 6 || orientation == 7 || orientation == 8) {
						if (posY[i] + half < panelY && posX[i] + half <= panelX) {
							posX[i] = (panelX - half / 2 * 3) - half * 2;
							posY[i] = (panelY + panelWidth / 2) - half;
						} else if (posY[i] + half >= panelY && posX[i] + half <= panelX) {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY + panelWidth + half / 2 * 3;
						} else {
							posX[i] = panelX + panelWidth + half / 2 * 3;
							posY[i] = panelY - panelWidth / 2 - half;
						}
					} else if (orientation == 9) {
						if ((panelX + panelWidth / 2) > ((posX[i] + half) - half / 5)
								&& (panelX + panelWidth / 2) < ((posX[i] + half) + half / 5)) {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY + panelWidth + half / 2 * 3;
						} else if ((posY[i] + half) < (panelY + panelWidth / 2)) {
							posX[i] = panelX + panelWidth + half / 2 * 3;
							posY[i] = panelY - panelWidth / 2 - half;
						} else {
							posX[i] = panelX + panelWidth / 2 - half;
							posY[i] = panelY + panelWidth + half / 2 * 3;
						}
					} else if (orientation == 10 || orientation == 11 || orientation == 12) {
						if (posY[i] + half > panelY && posX[i] + half <= panelX) {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY + panelWidth + half / 2 * 3;
						} else if (posY[i] + half > panelY) {
							posX[i] = panelX + panelWidth + half / 2 * 3;
							posY[i] = panelY - panelWidth / 2 - half;
						} else {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY - half / 2 * 3 - half * 2;
						}
					} else if (orientation == 13) {
						if ((panelY + panelWidth / 2) > ((posY[i] + half) - half / 5)
								&& (panelY + panelWidth / 2) < ((posY[i] + half) + half / 5)) {
							posX[i] = (panelX + panelWidth + half / 2 * 3);
							posY[i] = panelY - panelWidth / 2 - half;
						} else if ((posX[i] + half) < (panelX + panelWidth / 2)) {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY - half / 2 * 3 - half * 2;
						} else {
							posX[i] = panelX + panelWidth + half / 2 * 3;
							posY[i] = panelY - panelWidth / 2 - half;
						}
					} else if (orientation == 14 || orientation == 15 || orientation == 16) {
						if (posY[i] + half >= panelY && posX[i] + half >= panelX) {
							posX[i] = panelX + panelWidth + half / 2 * 3;
							posY[i] = panelY - panelWidth / 2 - half;
						} else if (posY[i] + half < panelY && posX[i] + half >= panelX) {
							posX[i] = (panelX + panelWidth / 2) - half;
							posY[i] = panelY - half / 2 * 3 - half * 2;
						} else {
							posX[i] = (panelX - half / 2 * 3) - half * 2;
							posY[i] = (panelY + panelWidth / 2) - half;
						}
					}
					// Docking clears speed and orientation, so updateDockedTimers leaves
					// orientation alone until alignToCenter sets it.
					docked = true;
					moveSpeed = 0;
					animFrame = 0;
					GameCanvas.idleFrames = 0;
					selectedSprite = spriteIds[i];
					selectedX = posX[i];
					selectedY = posY[i];
					dockedIndex = i;
					orientation = 0;
					return;
				}
			}
		}
	}

	private static void collectItems() {
		int i = 0;
		for (i = 0; i < 10; i++) {
			// An item is collected when the point (itemX + 15, itemY) lies within 30 units of the
			// screen centre on both axes.
			if ((itemX[i] + 15 >= (GameCanvas.screenWidth / 2) - 30)
					&& (itemX[i] + 15 <= (GameCanvas.screenWidth / 2) + 30)
					&& (itemY[i] >= (GameCanvas.screenHeight / 2) - 30)
					&& (itemY[i] <= (GameCanvas.screenHeight / 2) + 30)) {
				// Setting hitStage to 3 makes drawEffect restart its animation at the item's
				// position.
				hitFlash = true;
				hitStage = 3;
				hitX = itemX[i];
				hitY = itemY[i];
				// The ship is pushed along the item's own travel: each kind's orientation gives a
				// step with the same signs as the velocity updateItems gives it. Example: kind 0
				// moves by +40, -40, and orientation 15 gives step (3, -3).
				if (itemKinds[i] == 0) {
					orientation = 15;
				} else if (itemKinds[i] == 1) {
					orientation = 3;
				} else if (itemKinds[i] == 2) {
					orientation = 7;
				} else if (itemKinds[i] == 3) {
					orientation = 11;
				}
				// A hit also breaks a dock and puts the caught piece back; lockCounter 3 blocks
				// docking for 3 updates.
				if (docked) {
					lockCounter = 3;
					docked = false;
					animFrame = 0;
					posX[lockedIndex] = savedSelX;
					posY[lockedIndex] = savedSelY;
				}
				moveSpeed = 15;
				// Moving the item to X = 5000 makes spawnObjects place it anew on the next update.
				itemX[i] = 5000;
				if (GameMain.gameState != 3)
					SoundPlayer.playTrack(11);
			}
		}
		// drawEffect runs on every update until it clears hitFlash itself.
		if (hitFlash) {
			drawEffect(hitX, hitY);
		}
	}

	private static void checkGoal() {
		// With the cheat on, a press of the cheat key ends the level on the next update, as if the
		// goal were hit.
		if (GameCanvas.cheatEnabled && autoPlayRequested) {
			levelEnded = true;
			finished = true;
			if (docked) {
				lockCounter = 2;
				docked = false;
				animFrame = 0;
			}
			autoPlayRequested = false;
		}
		// The goal counts as hit when its box covers the screen origin: its top-left lies within
		// one goal width to the left and one goal height above. finished then sends updateMotion
		// into its easing branch.
		if ((worldX >= -spriteWidth) && (worldX <= 0)
				&& (worldY >= -spriteHeight) && (worldY <= 0)) {
			levelEnded = true;
			finished = true;
			moveSpeed = 0;
			if (docked) {
				lockCounter = 2;
				docked = false;
				animFrame = 0;
			}
		}
	}

	private static void updateDockedTimers() {
		if (docked) {
			// The 16-frame cycle pauses while Julta.paused is set.
			if (!Julta.paused) {
				animFrame++;
			}
			if (animFrame > 16) {
				animFrame = 1;
			}
			// While docked, a nonzero orientation is cycled through 1 to 16 one step per update,
			// so the release direction keeps turning; alignToCenter overwrites it whenever the
			// piece lines up.
			if (orientation != 0) {
				orientation++;
				if (orientation > 16) {
					orientation = 1;
				}
			}
			// Sixteen steps of 22.5 degrees make one full turn. Resetting the anchor at frame 1
			// starts each turn from the panel's exact corner, so rounding in rotatePiece cannot
			// build up across turns.
			if (animFrame == 1) {
				anchorX = (panelX);
				anchorY = (panelY);
			}
		}
	}

	private static void drawAttached() {
		if (docked) {
			// One rotation step around the caught piece's docking slot.
			rotatePiece((selectedX), (selectedY), selectedSprite);
		}
	}

	// rotates the anchor by 22.5 degrees around the centre of the docked piece
	private static void rotatePiece(int x, int y, int frame) {
		// The anchor is first made relative to the piece's centre, shifted by half the panel so
		// that the panel's centre is the point that turns.
		anchorX = anchorX
				+ panelWidth
				/ 2
				- (x + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, frame) / 2);
		anchorY = anchorY
				+ panelHeight
				/ 2
				- (y + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, frame) / 2);
		// The constants are the cosine and sine of 22.5 degrees scaled by 100000. Worked: offset
		// (100, 0) gives rotX = 92 and rotY = -38. Integer division rounds toward zero, so the
		// radius shrinks slightly on each step.
		rotX = (92388 * anchorX - -38268 * anchorY) / 100000;
		rotY = (-38268 * anchorX + 92388 * anchorY) / 100000;
		// The result is turned back into screen coordinates of the panel's corner.
		anchorX = rotX
				- panelWidth
				/ 2
				+ (x + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, frame) / 2);
		anchorY = rotY
				- panelHeight
				/ 2
				+ (y + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, frame) / 2);
		// The step is how far the rotated corner lies from the real panel corner. moveObjects adds
		// it to each piece's snapshot, so the scene appears to turn around the docked piece.
		stepX = panelX - anchorX;
		stepY = panelY - anchorY;
	}

	private static void updateBackgroundOffset() {
		if (docked) {
			// Docked, the offset is taken straight from the step rather than accumulated, so the
			// background follows the rotation and returns to its start when the step is zeroed.
			bgOffsetX = (-stepX) % 64;
			bgOffsetY = (-stepY) % 64;
			return;
		} else {
			lockCounter--;
			// Worked: after a thrust, speed 15 scrolls the background by 15 steps this update,
			// then 14, and so on until the floor of 1 is reached after 14 updates. A speed of 0 is
			// used as 0 here and then raised to 1.
			if (moveSpeed > 1) {
				bgOffsetX = (bgOffsetX + (stepX) * moveSpeed) % 64;
				bgOffsetY = (bgOffsetY + (stepY) * moveSpeed) % 64;
				moveSpeed--;
			} else {
				bgOffsetX = (bgOffsetX + (stepX) * moveSpeed) % 64;
				bgOffsetY = (bgOffsetY + (stepY) * moveSpeed) % 64;
				moveSpeed = 1;
			}
		}
	}

	private static void setStepFromOrientation() {
		// Orientations 1 to 16 go around the circle in equal steps: (0, -4) at 1, (-4, 0) at 5,
		// (0, 4) at 9 and (4, 0) at 13. Diagonals use 3 and 3, or 2 and 4, so every step is about
		// 4 long. Orientation 0, or any other value, keeps the previous step.
		switch (orientation) {
		case 1:
			stepX = 0;
			stepY = -4;
			break;
		case 2:
			stepX = -2;
			stepY = -4;
			break;
		case 3:
			stepX = -3;
			stepY = -3;
			break;
		case 4:
			stepX = -4;
			stepY = -2;
			break;
		case 5:
			stepX = -4;
			stepY = 0;
			break;
		case 6:
			stepX = -4;
			stepY = 2;
			break;
		case 7:
			stepX = -3;
			stepY = 3;
			break;
		case 8:
			stepX = -2;
			stepY = 4;
			break;
		case 9:
			stepX = 0;
			stepY = 4;
			break;
		case 10:
			stepX = 2;
			stepY = 4;
			break;
		case 11:
			stepX = 3;
			stepY = 3;
			break;
		case 12:
			stepX = 4;
			stepY = 2;
			break;
		case 13:
			stepX = 4;
			stepY = 0;
			break;
		case 14:
			stepX = 4;
			stepY = -2;
			break;
		case 15:
			stepX = 3;
			stepY = -3;
			break;
		case 16:
			stepX = 2;
			stepY = -4;
			break;
		default:
			break;
		}
	}

	private static void moveObjects() {
		// Worked: step (-4, 0) at speed 15 shifts the goal and every item 60 units to the right.
		worldX += -stepX * moveSpeed;
		worldY += -stepY * moveSpeed;
		// viewX/viewY is where drawPieces and the ending draw the goal.
		viewX = worldX + panelX;
		viewY = worldY + panelY;
		if (!docked) {
			for (int i = 0; i < 10; i++) {
				itemX[i] += -stepX * moveSpeed;
				itemY[i] += -stepY * moveSpeed;
			}
		}
		for (int i = 0; i < 40; i++) {
			if (docked) {
				// On the first docked update animFrame moves from 0 to 1, so the snapshot is taken
				// before any offset is applied.
				if (animFrame == 0) {
					animFrame = 1;
				}
				if (animFrame == 1) {
					savedPosX[i] = (posX[i]);
					savedPosY[i] = (posY[i]);
					if (i == lockedIndex) {
						savedBaseX = (savedSelX);
						savedBaseY = (savedSelY);
					}
				}
				// Positions come from the snapshot plus the current offset, not from the previous
				// update, so each update shows exactly one rotation state.
				posX[i] = (savedPosX[i] + stepX);
				posY[i] = (savedPosY[i] + stepY);
				// The caught piece's pre-dock spot moves with the scene, so a release puts it back
				// in a place that matches the other pieces.
				if (i == lockedIndex) {
					savedSelX = (savedBaseX + stepX);
					savedSelY = (savedBaseY + stepY);
				}
				// At frame 16 the pieces return to their snapshot and the step is zeroed, which
				// closes the turn.
				if (animFrame == 16) {
					posX[i] = (savedPosX[i]);
					posY[i] = (savedPosY[i]);
					stepX = (0);
					stepY = (0);
					if (i == lockedIndex) {
						savedSelX = (savedBaseX);
						savedSelY = (savedBaseY);
					}
				}
				// Runs once the docked piece has its position for this update.
				if (i == dockedIndex) {
					alignToCenter();
				}
			} else {
				posX[i] += -stepX * moveSpeed;
				posY[i] += -stepY * moveSpeed;
			}
		}
	}

	// picks a release direction once the docked piece lines up with the screen centre
	private static void alignToCenter() {
		// The screen centre is compared with the docked piece's centre.
		int centerX = GameCanvas.screenWidth / 2;
		int centerY = GameCanvas.screenHeight / 2;
		sceneX = posX[dockedIndex] + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, spriteIds[dockedIndex]) / 2;
		sceneY = posY[dockedIndex] + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, spriteIds[dockedIndex]) / 2;
		// A case matches when the cross-axis distance is under a quarter of the main-axis distance
		// (|4 dx| < |dy|), so the integer quotient is 0. The sign test comes first, so a zero
		// divisor is never reached. Worked: centre (120, 160) and piece centre (125, 100) give dy
		// = 60 and dx = -5; -20 / 60 = 0, so orientation becomes 9, with step (0, 4).
		if ((centerY - sceneY > 0)
				&& (((centerX - sceneX) * 4) / (centerY - sceneY) > -1)
				&& (((centerX - sceneX) * 4) / (centerY - sceneY) < 1)) {
			orientation = 9;
		} else if ((centerY - sceneY < 0)
				&& (((centerX - sceneX) * 4) / (centerY - sceneY) > -1)
				&& (((centerX - sceneX) * 4) / (centerY - sceneY) < 1)) {
			orientation = 1;
		} else if ((centerX - sceneX > 0)
				&& (((centerY - sceneY) * 4) / (centerX - sceneX) > -1)
				&& (((centerY - sceneY) * 4) / (centerX - sceneX) < 1)) {
			orientation = 13;
		} else if ((centerX - sceneX < 0)
				&& (((centerY - sceneY) * 4) / (centerX - sceneX) > -1)
				&& (((centerY - sceneY) * 4) / (centerX - sceneX) < 1)) {
			orientation = 5;
		}
		// lockCounter becomes 2 whenever orientation is nonzero, including a value still cycling
		// from updateDockedTimers.
		if (orientation != 0) {
			lockCounter = 2;
		}
	}

	private static void updateItems() {
		// Fixed velocities per kind, each aimed from its start quadrant toward the opposite one.
		for (int i = 0; i < 10; i++) {
			if (itemKinds[i] == 0) {
				itemX[i] += 40;
				itemY[i] -= 40;
			} else if (itemKinds[i] == 1) {
				itemX[i] -= 20;
				itemY[i] -= 20;
			} else if (itemKinds[i] == 2) {
				itemX[i] -= 30;
				itemY[i] += 30;
			}
			if (itemKinds[i] == 3) {
				itemX[i] += 35;
				itemY[i] += 35;
			}
		}
	}

	public static void drawFrame() {
		// Draws the frame and, through updateMotion, advances the scene; updateMotion is called
		// from nowhere else.
		drawBackground();
		if (GameCanvas.cheatEnabled) {
			TextRenderer.drawStringColor("cheat (press 9) : auto play", 10, 40, 0, 0xffffff);
			TextRenderer.drawStringColor("press once and wait", 10, 50, 0, 0xffffff);
		}
		if (levelEnded) {
			if (finished) {
				// Goal reached and snapped: the countdown plays, then the final animation, then
				// the next state.
				if (reachedGoal) {
					if (GameMain.scenePaused) {
						GameMain.updateMenu();
					} else {
						updateMotion();
					}
					SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, viewX, viewY, 2);
					// The HUD shows only while introCounter is still 5, which is just the first
					// such frame, because drawCountdown lowers it right afterwards.
					if (introCounter >= 5) {
						drawHud();
					}
					drawCountdown();
					// After the countdown come 20 updates of the final animation, with
					// introCounter running from 0 to -19. The first of them starts it and plays
					// track 12 unless gameState is 3.
					if ((introCounter <= 0) && (introCounter > -20)) {
						if (introCounter == 0) {
							SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.gameFireImage, 0, true,
									1);
							if (GameMain.gameState != 3)
								SoundPlayer.playTrack(12);
						}
						GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.gameFireImage,
								0, 0, 0, 1);
						if (!GameMain.scenePaused) {
							introCounter--;
						}
					} else if ((introCounter < 0)
							&& (GameCanvas.spriteGrid[0][0].ended == 1)) {
						// The next state is 6 when GameMenu.extraRecord is 0, and 7 otherwise.
						if (GameMenu.extraRecord == 0) {
							GameCanvas.requestState(6);
							GameMain.flagX = false;
						} else {
							GameCanvas.requestState(7);
						}
					}
				} else {
					// Goal hit but still easing in: updateMotion keeps running its easing branch
					// until reachedGoal is set.
					if (GameMain.scenePaused) {
						GameMain.updateMenu();
					} else {
						updateMotion();
					}
					if (!(finished)) {
						drawPieces();
						drawHud();
						drawItems();
						drawRadar();
						drawTimer();
					} else {
						SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, viewX, viewY, 2);
						drawHud();
						drawRadar();
						drawTimer();
					}
				}
			} else {
				// Time ran out with finished false. endTimer plays 5 updates of the first
				// animation, starting it when the value reaches 4; then the choice screen runs,
				// and its animation starts when endCounter reaches 3.
				if (endTimer > 0) {
					endTimer--;
					if (endTimer == 4) {
						SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][3], GameCanvas.gameOverImage, 0,
								true, 1);
					}
					GameMain.animateSprite(GameCanvas.spriteGrid[0][3], GameCanvas.gameOverImage, 0, 40,
							0, 1);
				} else {
					endShown = true;
					endCounter--;
					if (endCounter == 3) {
						SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][3], GameCanvas.gameOverImage, 1,
								true, 96);
					}
					GameMain.animateSprite(GameCanvas.spriteGrid[0][3], GameCanvas.gameOverImage, 0, 40,
							1, 96);
					// The selected choice is drawn in white and the other in grey (0x555555).
					switch (endChoice) {
					case 0:
						GraphicsUtil.drawValue("PLAY AGAIN", 10, GameCanvas.screenHeight - 40, 0xffffff);
						GraphicsUtil
								.drawHint("BACK TO LAB", GameCanvas.screenWidth - 10,
										GameCanvas.screenHeight - 40, 0x555555);
						break;
					case 1:
						GraphicsUtil.drawNote("PLAY AGAIN", 10, GameCanvas.screenHeight - 40, 0x555555);
						GraphicsUtil.drawLabel("BACK TO LAB", GameCanvas.screenWidth - 10,
								GameCanvas.screenHeight - 40, 0xffffff);
						break;
					default:
						break;
					}
				}
			}
		} else {
			// Level start: drawIntro plays its 4 updates, then gameplay runs and draws on every
			// frame.
			drawIntro();
			if (!introPlaying) {
				if (GameMain.scenePaused) {
					GameMain.updateMenu();
				} else {
					updateMotion();
				}
				if (!(finished)) {
					drawPieces();
					drawHud();
					drawItems();
					drawRadar();
					drawTimer();
				} else {
					SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, viewX, viewY, 2);
					drawHud();
					drawRadar();
					drawTimer();
				}
			}
		}
		// The pause screen is drawn instead of the final frame-34 overlay.
		if (GameMain.scenePaused) {
			GameMain.drawPauseScreen();
			return;
		}
		SpriteLoader.drawFrame(GameCanvas.gameCommonImage, 0, GameCanvas.screenHeight - 2, 34);
	}

	private static void drawCountdown() {
		// Counts introCounter down from 5 to 1, one step per call whether or not the scene is
		// paused, starting frame 35's animation at the panel's centre on the first step.
		if (introCounter > 0) {
			if (introCounter == 5) {
				SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][2], GameCanvas.gameEarthImage, 35,
						true, 1);
			}
			introCounter--;
			GameMain.animateSprite(GameCanvas.spriteGrid[0][2], GameCanvas.gameEarthImage,
					(panelX + panelWidth / 2),
					(panelY + panelHeight / 2), 35, 1);
		}
	}

	private static void drawIntro() {
		if (preIntroTimer > 0) {
			// The first of the 4 intro updates starts the animation and plays track 0.
			if (preIntroTimer == 4) {
				SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.gameCommonImage, 2,
						true, 1);
				SoundPlayer.playTrack(0);
			}
			GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.gameCommonImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
					2, 1);
			preIntroTimer--;
			return;
		}
		introPlaying = false;
	}

	private static void drawEffect(int x, int y) {
		// Worked: after a new hit, the calls draw frame 0x6d, skip 0x6e, draw 0x6f and 0x70, then
		// on the fifth call reset the counter and clear hitFlash.
		if (fxCounter < 0x71) {
			if (hitStage == 3) {
				fxCounter = 0x6d;
				hitStage--;
			}
			if (fxCounter != 0x6e) {
				SpriteLoader.drawFrame(GameCanvas.gameEarthImage, x, y, fxCounter);
			}
			fxCounter++;
			return;
		}
		fxCounter = 0x6d;
		hitFlash = false;
	}

	// the ship stays put, the tiled background scrolls
	private static void drawBackground() {
		// frameCount % 2 alternates between 0 and 1 on each update.
		GameMenu.drawBackground(-bgOffsetX, -bgOffsetY, frameCount % 2);
	}

	private static void drawPieces() {
		// The goal is drawn first, so pieces cover it where they overlap.
		SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, viewX, viewY, 2);
		for (int i = 0; i < 40; i++) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, posX[i], posY[i], spriteIds[i]);
			// The docked piece gets an overlay, frame 54 for frame-11 pieces and 55 otherwise,
			// shifted up and left by one and a half half-widths.
			if (dockedIndex == i && docked) {
				int half = SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, spriteIds[i]) / 2;
				GraphicsUtil.setColor(0xaaaaaa);
				if (spriteIds[i] == 11) {
					SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, posX[i] - half * 3 / 2,
							posY[i] - half * 3 / 2, 54);
				} else {
					SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, posX[i] - half * 3 / 2,
							posY[i] - half * 3 / 2, 55);
				}
			}
		}
	}

	private static void drawHud() {
		// The logo, frame 9, is centred on the screen, and the aim cursor sits 61 below its top.
		logoX = (GameCanvas.screenWidth - SpriteLoader
				.getImageWidth(GameCanvas.gameEarthImage, 9)) / 2;
		logoY = (GameCanvas.screenHeight - SpriteLoader
				.getImageHeight(GameCanvas.gameEarthImage, 9)) / 2;
		SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, panelX, panelY, 1);
		if (!docked) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, logoX, logoY, 9);
			drawCursor(logoX, logoY + 61);
		}
		if (thrustTimer > 0 && !outOfEnergy) {
			thrustTimer--;
		}
		// Worked: orientation 1 gives (1 + 7) % 16 + 2 = 10 in the short set and 27 in the long
		// set; orientation 9 wraps to 2 and 19.
		if (!docked && !hitFlash && (stepX != 0 || stepY != 0)) {
			if (hintShown) {
				GameMain.animateSprite(GameCanvas.playerSprite, GameCanvas.gameEarthImage, logoX, logoY, (orientation + 7) % 16 + 2, 1);
			} else {
				GameMain.animateSprite(GameCanvas.playerSprite, GameCanvas.gameEarthImage, logoX, logoY, (orientation + 7) % 16 + 19, 96);
			}
		}
		// When the short animation ends, the long one starts for the same direction.
		if (hintShown && GameCanvas.playerSprite.ended == 1) {
			SpriteLoader.setChangeMotion(GameCanvas.playerSprite, GameCanvas.gameEarthImage, (orientation + 7) % 16 + 19, true, 96);
			hintShown = false;
		}
	}

	// cycles through frames 4..19 under the ship
	private static void drawCursor(int x, int y) {
		// aimFrame advances on each unpaused frame, so the fire key takes whatever direction is
		// shown at that moment.
		SpriteLoader.drawFrame(GameCanvas.gameEarthImage, x, y, aimFrame);
		if (!GameMain.scenePaused) {
			aimFrame++;
			if (aimFrame > 19) {
				aimFrame = 4;
			}
		}
	}

	private static void drawItems() {
		// All 10 items are drawn whatever their itemAlive flag.
		for (int i = 0; i < 10; i++) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, itemX[i], itemY[i], 13);
		}
	}

	private static void drawTimer() {
		// Time out sets only levelEnded, which leads drawFrame to the game-over branch.
		if (timeLeft == 0) {
			levelEnded = true;
		} else {
			int digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, 31);
			// Worked: 37 draws frames 34 and 38 on either side of the centre; 7 draws a single
			// frame 38, centred.
			if (timeLeft / 10 > 0) {
				SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, GameCanvas.screenWidth / 2 - digitWidth, Layout.margin, 31 + timeLeft / 10);
				SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, GameCanvas.screenWidth / 2 + 1, Layout.margin, 31 + timeLeft % 10);
			} else {
				SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, (GameCanvas.screenWidth - digitWidth) / 2, Layout.margin, 31 + timeLeft % 10);
			}
		}
		sceneX = Layout.margin;
		sceneY = Layout.margin;
		drawEnergyFrame();
		if (outOfEnergy && frameCount % 2 == 0) {
			drawEnergyWarning();
		}
		// outOfEnergy is set after the warning check, so the warning first shows on the next
		// update.
		if (energy <= 0) {
			outOfEnergy = true;
		}
		// Each energy unit draws frame 47, stacked upward from the bottom of the bar by h * 30 /
		// 120, so 120 units fill 30 cells of height h. Worked: h = 8 gives 2 per unit. Negative
		// energy draws nothing.
		for (int i = 0; i < energy; i++) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 43) * 2,
					GameCanvas.screenHeight / 2 + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 43) * 15
							- i * SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 43) * 30 / 120 - Layout.margin * 3,
					47);
		}
	}

	private static void drawEnergyFrame() {
		// Caps, frames 43 and 44, sit 16 cells above and below the centre, with 31 body cells from
		// -15 to +15 between them.
		SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 43) * 2,
				GameCanvas.screenHeight / 2 - SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 43) * 16 - Layout.margin * 3, 43);
		SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 43) * 2,
				GameCanvas.screenHeight / 2 + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 43) * 16 - Layout.margin * 3, 44);
		for (int i = 0; i < 31; i++) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 43) * 2,
					GameCanvas.screenHeight / 2 - SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 43) * (15 - i) - Layout.margin * 3, 45);
		}
	}

	private static void drawEnergyWarning() {
		// Covers the same 31 cells with frame 46; drawTimer calls it on every other update, so it
		// blinks.
		for (int i = 0; i < 31; i++) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 43) * 2,
					GameCanvas.screenHeight / 2 - SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 43) * (15 - i) - Layout.margin * 3, 46);
		}
	}

	// radar in the lower right corner
	private static void drawRadar() {
		// The radar, frame 0, sits in the lower-right corner. Objects within 600 of the screen
		// centre are plotted at 1/30 scale around the radar's centre. Worked: a piece centre 300
		// right of the screen centre lands 10 right of the radar centre.
		sceneX = GameCanvas.screenWidth - Layout.margin - SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0);
		sceneY = GameCanvas.screenHeight - Layout.margin - SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0);
		SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage, sceneX, sceneY, 0);
		if (worldX + spriteWidth / 2 > GameCanvas.screenWidth / 2 - 600 && worldX + spriteWidth / 2 < GameCanvas.screenWidth / 2 + 600
				&& worldY + spriteWidth / 2 > GameCanvas.screenHeight / 2 - 600
				&& worldY + spriteWidth / 2 < GameCanvas.screenHeight / 2 + 600) {
			SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage,
					sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2
							+ (worldX + spriteWidth / 2 - GameCanvas.screenWidth / 2) / 30
							- SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 5) / 2,
					sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2
							+ (worldY + spriteHeight / 2 - GameCanvas.screenHeight / 2) / 30
							- SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 5) / 2,
					6);
		}
		// Item markers use frame 7, with a window shifted by 10 from the goal's.
		for (int i = 0; i < 10; i++) {
			if (itemX[i] + markerSize / 2 > GameCanvas.screenWidth / 2 - 590 && itemX[i] + markerSize / 2 < GameCanvas.screenWidth / 2 + 610
					&& itemY[i] + markerSize / 2 > GameCanvas.screenHeight / 2 - 590
					&& itemY[i] + markerSize / 2 < GameCanvas.screenHeight / 2 + 610) {
				SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage,
						sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2
								+ (itemX[i] + markerSize / 2 - GameCanvas.screenWidth / 2) / 30
								- SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 5) / 2,
						sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2
								+ (itemY[i] + spriteHeight / 2 - GameCanvas.screenHeight / 2) / 30
								- SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 5) / 2,
						7);
			}
		}
		// Piece markers use frame 5.
		for (int i = 0; i < 40; i++) {
			tmpHalf = SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, spriteIds[i]) / 2;
			if (posX[i] + tmpHalf > GameCanvas.screenWidth / 2 - 600 && posX[i] + tmpHalf < GameCanvas.screenWidth / 2 + 600
					&& posY[i] + tmpHalf > GameCanvas.screenHeight / 2 - 600
					&& posY[i] + tmpHalf < GameCanvas.screenHeight / 2 + 600) {
				SpriteLoader.drawFrameAt(GameCanvas.gameEarthImage,
						sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2
								+ (posX[i] + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, spriteIds[i]) / 2 - GameCanvas.screenWidth / 2) / 30
								- SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 8) / 2,
						sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2
								+ (posY[i] + GameCanvas.gameEarthImage.images[spriteIds[i]].getHeight() / 2 - GameCanvas.screenHeight / 2) / 30
								- SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 8) / 2,
						5);
			}
		}
		// The pulse shows on 5 of every 10 updates.
		if (frameCount % 10 < 5) {
			drawRadarPulse(sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2,
					sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2);
		}
		// The goal arrow shows on every update while timeLeft is 37 or more, then only while
		// timeLeft is a multiple of 10, which is 10 updates out of every 100.
		if (timeLeft >= 37) {
			drawGoalArrow();
			return;
		}
		if (timeLeft % 10 == 0) {
			drawGoalArrow();
		}
	}

	private static void drawRadarPulse(int x, int y) {
		// fxFrame cycles from 0 to 3. At 4 it resets and draws frame 0 without advancing, so frame
		// 0 shows twice per cycle.
		if (fxFrame < 4) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, x, y, fxFrame);
			if (!GameMain.scenePaused) {
				fxFrame++;
			}
		} else {
			fxFrame = 0;
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, x, y, fxFrame);
		}
	}

	// arrow on the radar pointing towards the goal
	private static void drawGoalArrow() {
		// Axis directions are tested first, with anything within 50 of an axis counting as on it;
		// diagonals come after. Frames 21 to 28 follow the order of the tests. Worked: worldX =
		// -30, worldY = -400 gives frame 21. A goal exactly at the origin draws no arrow.
		int centerX = sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2;
		if (worldY < 0 && worldX >= -50 && worldX <= 50) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, centerX, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 21);
			return;
		}
		if (worldX < 0 && worldY >= -50 && worldY <= 50) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 23);
			return;
		}
		if (worldY > 0 && worldX >= -50 && worldX <= 50) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 25);
			return;
		}
		if (worldX > 0 && worldY >= -50 && worldY <= 50) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 27);
			return;
		}
		if (worldY < 0 && worldX < 0) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 22);
			return;
		}
		if (worldX < 0 && worldY > 0) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 24);
			return;
		}
		if (worldX > 0 && worldY > 0) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 26);
			return;
		}
		if (worldX > 0 && worldY < 0) {
			SpriteLoader.drawFrame(GameCanvas.gameEarthImage, sceneX + SpriteLoader.getImageWidth(GameCanvas.gameEarthImage, 0) / 2, sceneY + SpriteLoader.getImageHeight(GameCanvas.gameEarthImage, 0) / 2, 28);
		}
	}

	public static void keyPressed(int keyCode) {
		// While paused, every key goes to the menu handler.
		if (GameMain.scenePaused) {
			GameMain.handleMenuKey(keyCode);
			return;
		}
		// Keys act only while finished is false. The game-over menu comes from the time-out path,
		// where finished stays false, so its keys still get through.
		if (!finished) {
			switch (keyCode) {
			case -6:
				// Pausing is allowed only during play: the intro is over and the game-over
				// sequence has not begun, since endTimer still holds 5.
				if (!GameMain.scenePaused && endTimer == 5 && !introPlaying) {
					GameMain.scenePaused = true;
				}
				break;
			case -5:
			case Canvas.KEY_NUM5:
				// On the end menu this key confirms the choice: reset for PLAY AGAIN, or state 4
				// for BACK TO LAB.
				if (endShown) {
					if (endChoice == 0) {
						reset();
					} else {
						GameCanvas.requestState(4);
					}
				} else {
					hitFlash = false;
					// Docked, the key releases the piece, puts it back at its saved spot and sets
					// speed 15 along whatever orientation the docked cycle left. Undocked, it
					// thrusts toward the cursor's direction.
					if (docked) {
						if (!outOfEnergy) {
							docked = false;
							animFrame = 0;
							moveSpeed = 15;
							SoundPlayer.playTrack(13);
							posX[lockedIndex] = savedSelX;
							posY[lockedIndex] = savedSelY;
						}
					} else if (!outOfEnergy) {
						orientation = aimFrame - 4;
						moveSpeed = 15;
						SoundPlayer.playTrack(13);
					}
				}
				// Energy is charged on every press of these keys, whatever the branch above did.
				// Worked: 120 becomes 70, and 40 becomes -10, which drawTimer then turns into
				// outOfEnergy.
				if (energy < 50) {
					energy = -10;
				} else {
					energy -= 50;
				}
				thrustTimer = 4;
				// thrustTimer was just set to 4, so outOfEnergy alone decides here; that flag does
				// not change until drawTimer next runs.
				if (thrustTimer > 0 && !outOfEnergy) {
					SpriteLoader.setChangeMotion(GameCanvas.playerSprite, GameCanvas.gameEarthImage, (orientation + 7) % 16 + 2, true, 1);
					hintShown = true;
					return;
				}
				break;
			case -4:
			case -3:
				// The side keys toggle between the two end-menu choices.
				if (endShown) {
					if (endChoice == 0) {
						endChoice = 1;
						return;
					}
					endChoice = 0;
					return;
				}
				break;
			case Canvas.KEY_NUM9:
				// The request waits for checkGoal on the next update.
				if (GameCanvas.cheatEnabled) {
					autoPlayRequested = true;
					return;
				}
				break;
			default:
				break;
			}
		}
	}
}
