/*
 * Runs the title screen and the whole menu system as one static state machine. Each tick the
 * caller runs updateTitle or updateMenu, then drawTitle or drawMenu. Input arrives through
 * keyPressed, which picks a handler by the range of menuState. The handlers only change the shared
 * static fields (menuState, optionState, inputMode, the cursors and the popup flags), and the draw
 * methods read those same fields to choose what to paint. A screen therefore changes on the next
 * draw, not at once. Flags such as sessionPending, paired with connectTimer reset to 0, ask for a
 * network exchange; this class sets them but never reads sessionPending. The profile arrays are
 * cleared by resetGameData and resetChallengeData and saved through SaveManager.saveGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameMenu
{
    /**
     * Becomes true once the title's second sprite finishes its intro motion. It gates both the
     * blinking prompt in drawTitle and leaving the title in exitTitle.
     */
    public static boolean showOptions = false;
    /**
     * Turns on the yes/no confirmation panel in states 11 and 13. While it is set, keys 1 and 2
     * answer the panel. This class only ever clears it.
     */
    public static boolean dialogShown = false;
    /**
     * Set when the select key is pressed with "Drop Game" highlighted in state 15. While set, keys
     * 1 and 2 confirm or cancel the drop, and the confirmation text is drawn.
     */
    public static boolean confirmDrop = false;
	/**
	 * Width passed to every wrap and centered-text call on the options and registration screens.
	 * It is not assigned in this class.
	 */
	public static int wrapWidth;
	
    /**
     * Sub-screen inside the options menu (menuState 5). 0 is the option list, 30/31 are the SMS
     * prompt and its result, 40 to 45 change the phone number, 50 chooses a reset, 51/52 and 55/56
     * confirm and report the two resets, and 90 is the timeout notice.
     */
    public static int optionState;
    
    /**
     * Tick counter. It advances only while the game is not paused and drops to 0 on each main-menu
     * choice and in resetToMain. Its parity alternates the background frame and drives the
     * blinking elements.
     */
    public static int frame = 0;
    
    /**
     * Current screen id. keyPressed sends 0 to 8 to keyMainMenu, 9 to 17 to keyChallenge and 18 to
     * 41 to keyNetwork. The values in use are: 0 opening, 1 main menu, 3 challenge hub, 4 help
     * pages, 5 options, 7 info text, 10 to 17 challenge screens, 20 and 22 records, 31 to 37
     * rankings (no 36), and 41 registration.
     */
    public static int menuState = 0;
	
    /**
     * Row picked on the main menu, 0 to 7. States 3 to 6 also use it as the header label frame.
     */
    public static int mainSelection = 0;
    /**
     * Zero-based page shown in state 4; it wraps within helpPageCount.
     */
    public static int helpPage = 0;
    /**
     * Row in the challenge hub (state 3), 0 to 2, leading to states 10, 14 and 16.
     */
    public static int subSelection = 0;
	public static int optionSelection = 0;
	/**
	 * Choice between the two reset kinds in optionState 50: 0 resets game data, 1 resets
	 * everything.
	 */
	public static int confirmSelection = 0;
    /**
     * Game picked in state 10. Index 3 is never allowed to stay selected.
     */
    public static int gameSelection = 0;
	
    /**
     * True only while keyChallenge is inside the calls that start a received challenge's game.
     */
    public static boolean launchingGame = false;
    
    /**
     * Best score per game, indexed 0 to 4. Lists and the records total skip index 3, but ranking
     * page 32 adds all five entries.
     */
    public static int[] gameScores = new int[5];
    /**
     * Per-item state table. This class only clears it, in resetGameData.
     */
    public static byte[] itemStates = new byte[41];
    public static byte[] itemCounts = new byte[41];
    public static int coins = 0;
    /**
     * Level per game. The score toggle in keyCheat writes only the first five entries;
     * resetGameData clears all six.
     */
    public static byte[] gameLevels = new byte[6];
    public static byte recordCount = 0;
    public static byte extraRecord = 0;
    
    /**
     * Music volume, cycled through 0..5 by the option keys in both directions. The slider shows
     * frame 12 + volumeLevel.
     */
    public static byte volumeLevel = 4;
    /**
     * Sound-effect level. The option keys keep it in 1..3, and the slider shows frame 17 +
     * volumeLevel's neighbour range, 18 to 20, so the two sliders never share a frame.
     */
    public static byte sfxLevel = 3;
    
    /**
     * Whether SMS challenges are received (1) or not (0). It is set directly by the registration
     * consent step.
     */
    public static byte smsEnabled = 0;
    /**
     * SMS setting requested from the options screen. It is stored together with a session request,
     * while smsEnabled itself stays unchanged here.
     */
    public static byte pendingSmsState = 0;
    
    /**
     * Number of valid received challenges. Slot n of challengeIds, senderNames, gameTypes,
     * challengeScores and challengeTexts all describe the same challenge, and each array has 20
     * slots.
     */
    public static byte receivedCount = 0;
    public static int[] challengeIds = new int[20];
    public static String[] senderNames = new String[20];
    public static byte[] gameTypes = new byte[20];
    public static int[] challengeScores = new int[20];
    public static String[] challengeTexts = new String[20];
    /**
     * Ids of challenges the player dropped. droppedCount is the next free slot, filled in state
     * 15.
     */
    public static int[] droppedIds = new int[20];
    public static int[] beatenIds = new int[20];
    
    public static int droppedCount = 0;
    public static int beatenCount = 0;
    /**
     * Number of valid result notes. The five note arrays are parallel and hold 10 slots each.
     */
    public static int noteCount = 0;
    public static String[] noteSenders = new String[10];
    public static byte[] noteGameTypes = new byte[10];
    public static int[] noteDays = new int[10];
    public static int[] noteScores = new int[10];
    /**
     * Outcome code per note. State 17 phrases kinds 3, 2 and 9; any other kind shows only the
     * sender name.
     */
    public static byte[] noteKinds = new byte[10];
    
    /**
     * Challenge statistics shown on the hub screen. They are cleared only by resetChallengeData.
     */
    public static int challengePoints = 0;
    public static int challengesWon = 0;
    public static int lostChallenges = 0;
    public static byte specialItem = 0;
    public static byte[] newItemFlags = new byte[9];
    public static byte resetFlag = 0;
    /**
     * Set to 1 after the first select press on the hub. Until then the hub's centre soft key
     * blinks.
     */
    public static byte introShown = 0;
    /**
     * Registration flag. With 0, the challenge and records entries of the main menu detour to
     * state 41, and the option list shows 2 rows instead of 5. Registration mode 70 sets it to 1;
     * the full reset sets it back to 0.
     */
    public static byte registered = 0;
	public static byte ackFlag = 0; 
	
	/**
	 * True when "Play Game" rather than "Drop Game" is highlighted in state 15. Entering the
	 * screen from the list resets it to true.
	 */
	public static boolean playSelected;
    /**
     * Number of help pages; state 4 paging wraps modulo this value. It is not assigned in this
     * class.
     */
    public static int helpPageCount;
	/**
	 * Set for one tick by moveCursor and handleScrollKey when the cursor moves. drawScrollCursor
	 * consumes it, drawing the small cursor sprite for that frame instead of the highlight bar.
	 */
	public static boolean cursorMoved = false;
    /**
     * Network request flag, always set together with connectTimer = 0. It is set by hub refresh,
     * sending a challenge, the records screen, SMS and phone changes, and registration modes 60
     * and 80. This class never clears it.
     */
    public static boolean sessionPending = false;
    /**
     * Set by drawConnecting from its second call onward and cleared by drawNetworkError. While
     * set, drawKeyInfo shows only the right soft key.
     */
    public static boolean connecting = false;
    public static boolean connectFailed = false;
    /**
     * Set when the player confirms sending a challenge for a game whose score is 0. The "No
     * recorded scores" popup then replaces the send, and any key returns to the hub.
     */
    public static boolean awaitingNoRecord = false;
    /**
     * Horizontal shift of the fire sprite on the title screen. If nextRandom(9) yields 0..8, it is
     * one of -20, -15, ..., 20.
     */
    public static int randomOffset = 0;
    /**
     * Hub popups. Drawing and key handling both check them in the same priority order, so the
     * popup on screen is always the one the next key closes.
     */
    public static boolean showSent = false;
    public static boolean showReceived = false;
    public static boolean showProfileUpdated = false;
    /**
     * Number of received gifts still to announce. Each key press on the hub or on state 22 lowers
     * it by one; the draw shows entry index - 1, so the last gift appears first.
     */
    public static int pendingMessageIndex = 0;
    public static boolean showNetworkCanceled = false;
    public static boolean showPhoneBlocked = false;
    public static boolean showSameNumber = false;
    /**
     * Chooses whether the recipient is entered as a UserID (true) or a phone number. It is reset
     * to true whenever state 12 is entered from the note screen.
     */
    public static boolean useUserId = true;
    /**
     * Scroll track for the eight main-menu rows. drawMenuItems moves it toward the cursor and
     * animates it each frame; positionOf(i) then gives row i's y coordinate.
     */
    public static ScrollTrack scrollMenu;
    /**
     * Phone number staged for the next network request; it is set just before sessionPending.
     */
    public static String pendingText = "";
	/**
	 * Index of the first entry shown in states 14 and 16. The entry under the cursor is cursorRow
	 * + scrollOffset, and keyChallenge keeps scrollOffset at most count - 4.
	 */
	public static int scrollOffset = 0;
    /**
     * Cursor row within the visible page of a list, 0 to 3. It is also reused as the entry index
     * for detail screens 15 and 17.
     */
    public static int cursorRow = 0;
	/**
	 * Local on/off switch for the cheat overlay. Key 0 toggles it, but only when
	 * GameCanvas.cheatEnabled is set and the option list is showing.
	 */
	public static boolean cheatEnabled;
	/**
	 * Counts calls to drawConnecting; its value modulo 4 sets how many dots follow "Connecting".
	 */
	public static int connectTimer = 0;
	/**
	 * Current registration step, stored by setDialogMode with the same codes it accepts.
	 * drawRegistration and keyRegistration both branch on it.
	 */
	public static int inputMode;
	/**
	 * Menu state to enter once registration completes (inputMode 70): 3 for the hub, 20 for
	 * records, and 11 leads to the result scene.
	 */
	public static int returnState;
	/**
	 * Wrapped prompt lines for the registration and phone-entry screens. lineCount mirrors their
	 * count for the centering maths in drawRegistration.
	 */
	public static String[] dialogLines;
	public static int lineSpacing;
	public static int lineCount;

    /**
     * Advances the title screen by one tick: it starts the intro animations, then reacts to each
     * sprite's end of motion.
     */
    public static void updateTitle()
    {
        if (!Julta.paused)
        {
            frame++;
        }
        // frame starts at 0 and only rises while not paused, so this fires on the first unpaused
        // tick. It starts the title track and the three title sprites.
        if (frame == 1)
        {
            SoundPlayer.playTrack(15);
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.uiLabTitleImage, 0, true, 1);
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][1], GameCanvas.uiLabTitleImage, 2, true, 1);
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][2], GameCanvas.gameFireImage, 0, true, 1);
        }
        // When the second sprite's intro motion ends, it switches to motion 3 and the press-key
        // prompt becomes available.
        if (GameCanvas.spriteGrid[0][1].ended == 1)
        {
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][1], GameCanvas.uiLabTitleImage, 3, true, 96);
            showOptions = true;
        }
        // The fire sprite restarts its motion each time it ends and takes a new random x offset,
        // so every pass appears at a fresh position.
        if (GameCanvas.spriteGrid[0][2].ended == 1)
        {
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][2], GameCanvas.gameFireImage, 0, true, 1);
            randomOffset = (GraphicsUtil.nextRandom(9) - 4) * 5;
        }
    }

    /**
     * Only state 0, the opening animation, needs per-tick logic here; every other state changes
     * only through keys.
     */
    public static void updateMenu()
    {
        if (!Julta.paused)
        {
            frame++;
        }
        switch (menuState)
        {
            case 0:
                openMainMenuWhenReady();
                return;
        }
    }

    /**
     * Ends the opening once the first sprite's motion completes. keyMainMenu does the same when a
     * key is pressed before that happens.
     */
    private static void openMainMenuWhenReady()
    {
        if (GameCanvas.spriteGrid[0][0].ended == 1)
        {
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.mainMenuImage, 1, true, 96);
            menuState = 1;
        }
    }

    /**
     * nLogo picks the frame of the space image. Callers pass frame % 2, so the background
     * alternates between two frames every tick.
     */
    public static void drawBackground(int nX, int nY, int nLogo)
    {
        SpriteLoader.drawFrame(GameCanvas.gameSpaceImage, nX, nY, 0 + nLogo);
    }

    /**
     * Paints back to front: background, fire, title, earth and then the prompt or title animation,
     * so later sprites cover earlier ones.
     */
    public static void drawTitle()
    {
        drawBackground(0, 0, frame % 2);

        if (GameCanvas.gameFireImage != null)
        {
            GameMain.animateSprite(GameCanvas.spriteGrid[0][2], GameCanvas.gameFireImage, 0 + randomOffset, 0, 0, 1);
        }
        GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.uiLabTitleImage, 0, 0, 0, 1);
		SpriteLoader.drawFrameAligned(GameCanvas.menuEarthImage, GameCanvas.centerX, GameCanvas.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
        // Before the intro ends, the second sprite plays motion 2; afterwards it loops motion 3
        // and the prompt blinks below it.
        if (showOptions)
        {
            GameMain.animateSprite(GameCanvas.spriteGrid[0][1], GameCanvas.uiLabTitleImage, 0, 0, 3, 0x60);
            // blinking prompt
            if (frame % 4 > 1)
            {
				// frame % 4 > 1 holds on two of every four ticks. The prompt is centred
				// horizontally and placed at 19/20 of the free height; for a 320 high screen and a
				// 20 high frame that is 300 * 19 / 20 = 285.
				SpriteLoader.drawFrameAt(GameCanvas.uiLabTitleImage, 
								(GameCanvas.screenWidth - SpriteLoader.getImageWidth(GameCanvas.uiLabTitleImage, 12)) / 2, 
								(GameCanvas.screenHeight - SpriteLoader.getImageHeight(GameCanvas.uiLabTitleImage, 12)) * 19 / 20, 12);
            }
        }
        else
        {
            GameMain.animateSprite(GameCanvas.spriteGrid[0][1], GameCanvas.uiLabTitleImage, 0, 0, 2, 1);
        }
		// Frame 11 is centred, with its top one and a half frame heights above the bottom; a 16
		// high frame lands at screenHeight - 24.
		SpriteLoader.drawFrameAt(GameCanvas.uiLabTitleImage,
                         (GameCanvas.screenWidth - GameCanvas.uiLabTitleImage.images[11].getWidth()) / 2,
						 GameCanvas.screenHeight - GameCanvas.uiLabTitleImage.images[11].getHeight() * 3 / 2,
						 11);
    }

    /**
     * Draws the opening transition. A white strip grows downward with the opening sprite's frame,
     * 20, 85, 150 and then screenHeight - 5 high, and from frame 4 it widens to the 80 wide strip
     * that the main menu keeps.
     */
    private static void drawMenuOpening()
    {
        drawBackground(0, 0, frame % 2);
        if (GameCanvas.spriteGrid[0][0].frame == 0)
        {
            GraphicsUtil.drawRect(76, 9, 29, 20, 16777215);
        }
        else
        {
            if (GameCanvas.spriteGrid[0][0].frame == 1)
            {
                GraphicsUtil.drawRect(76, 9, 29, 85, 16777215);
            }
            else
            {
                if (GameCanvas.spriteGrid[0][0].frame == 2)
                {
                    GraphicsUtil.drawRect(76, 9, 29, 150, 16777215);
                }
                else
                {
                    if (GameCanvas.spriteGrid[0][0].frame == 3)
                    {
                        GraphicsUtil.drawRect(76, 9, 29, GameCanvas.screenHeight - 5, 16777215);
                    }
                    else
                    {
                        // Frames beyond 3 draw the same strip as drawMenuBackground uses in state
                        // 1, so the hand-off to the main menu shows no jump.
                        if (GameCanvas.spriteGrid[0][0].frame > 3)
                        {
                            GraphicsUtil.drawRect(51, 5, 80, GameCanvas.screenHeight - 5, 16777215);
                        }
                    }
                }
            }
        }
        GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.mainMenuImage, 0, 0, 0, 1);
		SpriteLoader.drawFrameAligned(GameCanvas.menuEarthImage, GameCanvas.centerX, GameCanvas.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Common backdrop for every state after the opening. The main menu gets the white strip and
     * looping menu sprite; deeper screens get a panel.
     */
    private static void drawMenuBackground()
    {
        drawBackground(0, 0, frame % 2);
        if (menuState == 1)
        {
            GraphicsUtil.drawRect(51, 5, 80, GameCanvas.screenHeight - 5, 16777215);
            GameMain.animateSprite(GameCanvas.spriteGrid[0][0], GameCanvas.mainMenuImage, 0, 0, 1, 0x60);
        }
		SpriteLoader.drawFrameAligned(GameCanvas.menuEarthImage, GameCanvas.centerX, GameCanvas.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
        // The main menu draws no panel; its buttons sit directly on the strip.
        if (menuState <= 1)
        {
            return;
        }
        // challenge screens draw their own frame
        if (menuState < 10 || menuState > 17)
        {
            GameMain.drawPanel(5, 31, Layout.panelWidth, Layout.panelHeight);
        }
    }

    /**
     * The small cursor sprite replaces the highlight bar for exactly one frame after a move,
     * because the flag is cleared here. From the next frame on, the bar is drawn at the row's
     * scrolled position.
     */
    private static void drawScrollCursor(int nY)
    {
        if (cursorMoved)
        {
			SpriteLoader.drawFrame(GameCanvas.commonImage, 42, scrollMenu.positionOf(nY), 3);
            cursorMoved = false;
        }
        else
        {
            drawTitleBar(GameCanvas.centerX, scrollMenu.positionOf(nY), 105);
        }
    }

    /**
     * Soft key labels are drawn last so they sit above every screen, including the opening.
     */
    public static void drawMenu()
    {
        if (menuState == 0)
        {
            drawMenuOpening();
        }
        else
        {
            drawMenuScreens();
        }
		drawKeyInfo();
    }

    /**
     * Each of the three screen painters filters on menuState itself, so calling all of them only
     * fixes the layering.
     */
    private static void drawMenuScreens()
    {
        drawMenuBackground();
        drawScreenTitle();
        // The options screen replaces the button list with its own layout.
        if (menuState == 5)
        {
            drawOptions();//option
        }
        else
        {
            drawMenuItems();
        }
        drawTextScreens();
        drawChallengeScreens();
        drawNetworkScreens();
    }

    /**
     * Centres all info text lines vertically in the panel, spaced 14 pixels apart. With 5 lines,
     * fontHeight 12 and panelHeight 200, the block is 60 + 56 = 116 high and starts at 31 + 100 -
     * 58 = 73.
     */
    private static void drawHelp()
    {
        int nY = 31 + Layout.panelHeight / 2 - (GameMain.textLines.length * TextRenderer.fontHeight + (GameMain.textLines.length - 1) * 14) / 2;
		for (int i = 0; i < GameMain.textLines.length; i++)
        {
            // Empty or null lines are skipped but keep their slot, so the spacing of the other
            // lines does not change.
            if (GameMain.textLines[i] != null && !GameMain.textLines[i].equals(""))
            {
				TextRenderer.drawStringCentered(GameCanvas.centerX, nY + i * (14 + TextRenderer.fontHeight), GameMain.textLines[i], 0, 0xffffff);
            }
        }
    }

    /**
     * Shows one help page. Page p covers lines pageStarts[p] through pageStarts[p + 1] - 1, and
     * the last page runs to the end of lines. With pageStarts {0, 8, 15} and 20 lines, page 1
     * shows 8..14 and page 2 shows 15..19.
     */
    private static void drawPage()
    {
        int page = helpPage;
        int start = DialogUi.pageStarts[page];
		int end = start;
		if (page <= DialogUi.pageStarts.length - 2)
        {
			end = DialogUi.pageStarts[page + 1] - 1;
		}
        else if (page == DialogUi.pageStarts.length - 1)
        {
            end = DialogUi.lines.length - 1;
        }

		int row = 0;
		for (int line = start; line <= end; line++)
        {
			int anchor = 0;
			int lineX = 13;
			// the first line of a page may be a centered heading
			if (row == 0)
            {
				// A line counts as a heading only if it opens the page and appears in
				// breakIndexes. It is then drawn centred with anchor 17 (TOP | HCENTER); other
				// lines are left aligned at x 13.
				for (int b = 0; b < DialogUi.breakIndexes.length; b++)
                {
					if (line == DialogUi.breakIndexes[b])
                    {
						anchor = 17;
						lineX = GameCanvas.centerX;
						break;
					}
				}
			}
			// Rows are spaced one and a half font heights apart, starting at y 39.
			TextRenderer.drawStringColor(DialogUi.lines[line], lineX, 39 + (TextRenderer.fontHeight + TextRenderer.fontHeight / 2) * row, anchor, 0xffffff);
			row++;
		}

		// Shown as 1-based page of total, with both arrows, since help paging wraps.
		drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, helpPage + 1, helpPageCount);
    }

    public static void drawTextScreens()
    {
        if (menuState == 7)
        {
            drawHelp();
        }
        else if (menuState == 4)
        {
            drawPage();
        }
    }

    /**
     * Paints the challenge hub and the send, received and notes screens, and the
     * canceled-connection popup on top.
     */
    private static void drawChallengeScreens()
    {
        if (menuState >= 10 && menuState <= 17)
        {
            drawChallengeFrame();
        }
        switch (menuState)
        {
            // Hub statistics. On screens over 300 pixels tall the won and lost lines sit lower, at
            // 74 and 88 instead of 60 and 74.
            case 3:
                GraphicsUtil.drawValue("Challenge Points:" + challengePoints, 22, 46, 0xffffff);
                int pointsY;
                if (GameCanvas.screenHeight > 300)
                {
                    pointsY = 74;
                }
                else
                {
                    pointsY = 60;
                }
                GraphicsUtil.drawNote("Challenges Won:" + challengesWon, 22, pointsY, 0xffffff);
                pointsY += 14;
                GraphicsUtil.drawNote("Challenges Lost:" + lostChallenges, 22, pointsY, 0xffffff);
                // Only the first pending popup in this order is drawn, the same order in which
                // keyMainMenu clears them.
                if (showSent)
                {
                    drawSentNotice();
                }
                else if (showReceived)
                {
                    drawReceivedSummary();
                }
                else if (pendingMessageIndex > 0)
                {
                    drawReceivedItem();
                }
                else if (showProfileUpdated)
                {
                    drawProfileUpdated();
                }
                else if (showPhoneBlocked)
                {
                    drawPhoneBlocked();
                }
                break;
            // Game list for a new challenge, with the selected game in red.
            case 10:
                GraphicsUtil.drawNote("Select a game:", 22, 53, 0);
                for (int i = 0; i < 5; i++)
                {
                    int nY = 74 + 14 * i;
                    // game 3 is not listed
                    if (i != 3)
                    {
                        if (i >= 3)
                        {
                            // Entries after the skipped index move up one row, so game 4 sits at
                            // 74 + 14 * 3 = 116 instead of 130.
                            nY = 74 + 14 * (i - 1);
                        }
                        if (gameSelection == i)
                        {
                            GraphicsUtil.drawValue(GameText.messages[i] + ": " + gameScores[i], 22, nY, 16711680);
                        }
                        else
                        {
                            GraphicsUtil.drawNote(GameText.messages[i] + ": " + gameScores[i], 22, nY, 0x000000);
                        }
                    }
                }
				break;
            // Note entry for the chosen game: the game's score, then the note input field.
            case 11:
				GraphicsUtil.drawNote(GameText.messages[gameSelection] + ":" + gameScores[gameSelection], 22, 60, 0x000000);
				GraphicsUtil.drawNote("Challenge Note: ", 22, 74, 0x555555);
				DialogUi.drawAt(GameMain.inputField, 21, 91);
				// Confirmation panel 160 by 130, centred; keys 1 and 2 answer it in keyChallenge.
				if (dialogShown)
                {
					GameMain.drawPanel((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 130) / 2, 160, 130);
					GraphicsUtil.drawTitle(NetworkClient.challengeText + " will be", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 20, 0xffffff);
					GraphicsUtil.drawTitle("recorded.", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 40, 0xffffff);
					GraphicsUtil.drawTitle("Continue?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 60, 0xffffff);
					GraphicsUtil.drawTitle("1.Yes  2.No", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 100, 0xffffff);
                }
				break;
            // Recipient type chooser: one outlined box holds the UserID and phone number options,
            // and the active one is drawn white.
            case 12:
				drawChallengeText();
				drawSender();
				// The chooser starts below the sender line at 102 and moves down 14 per wrapped
				// prompt line.
				int iLine = 116;
				String ws = "Enter Recipient's Info";
				String wss[] = null;
				int j = 0;
				wss = DialogUi.wrapText(ws, 130);
				for (j = 0; j < wss.length; j++)
                {
					GraphicsUtil.drawNote(wss[j], 22, iLine, 0x555555);
					iLine += 14;
                }
				// Box width fits "Phone Number" plus 16 pixels of margin; its height fits two
				// lines plus 8.
				int iWidth = TextRenderer.measureString("Phone Number") + 6;
				iWidth += 10;
				int iHeight = TextRenderer.fontHeight * 2 + 6;
				iHeight += 2;
				int iMenuX = 22;
				int iMenuY = iLine;
				TextRenderer.fillRectColor(iMenuX, iMenuY, iWidth, iHeight, 0);
				TextRenderer.drawRectOutline(iMenuX, iMenuY, iWidth, iHeight, 0xffffff);
				if (useUserId)
                {
					GraphicsUtil.drawNote("UserID", iMenuX + 13, iMenuY + 3, 0xffffff);
					GraphicsUtil.drawNote("Phone Number", iMenuX + 13, iMenuY + 3 + TextRenderer.fontHeight + 2, 0x555555);
                }
                else
                {
					GraphicsUtil.drawNote("UserID", iMenuX + 13, iMenuY + 3, 0x555555);
					GraphicsUtil.drawNote("Phone Number", iMenuX + 13, iMenuY + 3 + TextRenderer.fontHeight + 2, 0xffffff);
                }
				// The small marker beside the active option shows on two of every four frames.
				if (GameCanvas.frameCount % 4 < 2)
                {
					if (useUserId)
                    {
						TextRenderer.fillRectColor(iMenuX + 4, iMenuY + 3 + 2, 4, 4, 0xffffff);
					}
                    else
                    {
						TextRenderer.fillRectColor(iMenuX + 4, iMenuY + 3 + (TextRenderer.fontHeight + 2) + 3, 4, 4, 0xffffff);
					}
				}
                break;
            // Recipient entry: the prompt names the chosen id type, then the input field,
            // confirmation panel and request status follow.
            case 13:
				drawChallengeText();
				drawSender();
				
				String strs[] = null;
				if (useUserId)
                {
					strs = DialogUi.wrapText("Recipient's UserID", 130);
				}
                else
                {
					strs = DialogUi.wrapText("Recipient's Phone Number", 130);
				}
				iLine = 116;
				for (int i = 0; i < strs.length; i++)
                {
					GraphicsUtil.drawNote(strs[i], 22, iLine, 0x555555);
					iLine += 14;
                }
				
				// iLine moves down only when a field exists, so the challenge id drawn during a
				// pending session lands below the field.
				DialogUi.drawAt(GameMain.inputField, 21, iLine);
				if (GameMain.inputField != null)
                {
					iLine += 14;
                }
                if (dialogShown)
                {
					GameMain.drawPanel((GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - 130) / 2, 160, 130);
					TextRenderer.setTextColor(0xffffff);
					TextRenderer.drawStringWithColor("You are going to challenge: |" + NetworkClient.challengeId, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 20, GameMain.cachedWidth - 15, 17, TextRenderer.fontHeight / 2);
					GraphicsUtil.drawTitle("Continue?", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 60, 0xffffff);
					GraphicsUtil.drawTitle("1.Yes  2.No", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 130) / 2 + 100, 0xffffff);
                }
                if (sessionPending)
                {
					GraphicsUtil.drawNote(NetworkClient.challengeId, 22, iLine, 0);
                }
                else if (awaitingNoRecord)
                {
                    drawNoRecordedScores();
                }
                break;
            // Received challenges list; an empty list shows a message instead.
            case 14:
				if (receivedCount == 0)
                {
					TextRenderer.drawWrappedText("You currently have no received challenges.", GameCanvas.screenWidth / 2, 46 + 14 * (1 - scrollOffset), 0x8e, 17, 14, 0);
					break;
				}
				int shown = 0;
                byte limit;
                // At most 4 entries fit on one page.
                if (receivedCount > 4)//MAX_SHOW_COUNT_IN_PAGE
                {
                    limit = 4;//MAX_SHOW_COUNT_IN_PAGE
                }
                else
                {
                    limit = receivedCount;
                }
				drawEntryList((int)limit, senderNames, gameTypes, (int)receivedCount);
				break;
            // Detail of the highlighted challenge, with Play and Drop buttons under it. Screens
            // under 300 pixels tall use 14 pixel gaps instead of 28; exactly 300 counts as tall.
            case 15:
                int gap = 28;
				if (GameCanvas.screenHeight < 300) {
					gap = 14;
				}
				iLine = 60;
				GraphicsUtil.drawNote(GameText.messages[gameTypes[cursorRow + scrollOffset]] + " " + challengeScores[cursorRow + scrollOffset], 22, iLine, 0x000000);
				iLine += gap;
				GraphicsUtil.drawNote(challengeTexts[cursorRow + scrollOffset], 22, iLine, 0);
				iLine += gap;
				GraphicsUtil.drawNote("Sender: " + senderNames[cursorRow + scrollOffset], 22, iLine, 0x000000);
				iLine += gap;
				GraphicsUtil.drawTitle("Play Game", GameCanvas.screenWidth / 2, iLine, 0x000000);
				// The outline marks which of the two buttons the select key will act on.
				if (playSelected)
                {
					TextRenderer.drawRectOutline(GameCanvas.centerX - 30, iLine - 2, 60, TextRenderer.fontHeight + 4, 0xffffff);
				}
				iLine += 5 + TextRenderer.fontHeight;
				GraphicsUtil.drawTitle("Drop Game", GameCanvas.screenWidth / 2, iLine, 0x000000);
				if (!playSelected)
                {
					TextRenderer.drawRectOutline(GameCanvas.centerX - 30, iLine - 2, 60, TextRenderer.fontHeight + 4, 0xffffff);
				}
				if (confirmDrop)
                {
					drawDropConfirm();
				}
				break;
            // Result notes list, paged the same way as received challenges.
            case 16:
				if (noteCount == 0)
                {
					TextRenderer.drawWrappedText("There are no notes", GameCanvas.centerX, 46 + 14 * (1 - scrollOffset), 0x8e, 17, 14, 0);
					break;
				}
				int shown1 = 0;
                byte limit1;
				if (noteCount > 4)//MAX_SHOW_COUNT_IN_PAGE
                {
                    limit1 = 4;//MAX_SHOW_COUNT_IN_PAGE
                }
                else
                {
					limit1 = (byte)noteCount;
                }
				drawEntryList((int)limit1, noteSenders, noteGameTypes, noteCount);
				break;
            // Builds one sentence from the note's fields. The text depends on kind: 3 scored over,
            // 2 surrendered, 9 automatically surrendered.
            case 17:
                String sender = noteSenders[cursorRow + scrollOffset];
				String type = GameText.messages[noteGameTypes[cursorRow + scrollOffset]];
				int score = noteScores[cursorRow + scrollOffset];
				int days = noteDays[cursorRow + scrollOffset];
				byte kind = noteKinds[cursorRow + scrollOffset];
				StringBuffer sb = new StringBuffer(sender);
				if (kind == 3)//WON
                {
					sb.append(" has scored over ").append(Integer.toString(score)).append(" points in ").append(type).append("  in ").append(Integer.toString(days)).append(" days.");
                }
                else if (kind == 2)//SURRENDERED
                {
					sb.append(" has surrendered to beat ").append(Integer.toString(score)).append(" points in ").append(type).append("  in ").append(Integer.toString(days)).append(" days.");
                }
                else if (kind == 9)//FORCED_SURRENDERED
                {
					sb.append(" has automatically surrendered to beat ").append(Integer.toString(score)).append(" points in ").append(type).append("  in ").append(Integer.toString(days)).append(" days.");
				}
				
				// The string is wrapped and centred at the screen's middle, starting at y 60.
				TextRenderer.drawWrappedText(sb.toString(), GameCanvas.screenWidth / 2, 60, 0x7F, 17, 14, 0);
                break;
            default:
                break;
        }
		// The canceled popup is drawn after the screen content so it covers it.
		if (showNetworkCanceled)
        {
			drawNetworkCanceled();
		}
    }
	
	/**
	 * Draws one page of a two-line-per-entry list: the name at the left and the game type
	 * right-aligned one row lower, with the cursor row in red.
	 */
	private static void drawEntryList(int limit, String[] name, byte[] game_type, int count)
    {
        // The up arrow blinks on even frames whenever entries are hidden above.
        if (scrollOffset > 0 && (frame % 2) == 0)
        {
			SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, (GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[8].getWidth()) / 2, 50, 8);
		}
        int i = 0;
		int j = 60;
		for (int k = scrollOffset; k < scrollOffset + limit; k++) {
            int nCor = 0;
			if (cursorRow == k - scrollOffset)
            {
				nCor = 16711680;
			}
			GraphicsUtil.drawNote(name[k], 22, j, nCor);
			j += 14;
			GraphicsUtil.drawLabel(GameText.messages[(int)game_type[k]], GameCanvas.screenWidth - 22, j, nCor);

			// i grows by two per entry, so entry n starts at 46 + 14 * (2n + 1) = 60 + 28n. The
			// first entry is at 60 with its type at 74; the second is at 88.
			i++;
			i++;
			j = 46 + 14 * (i + 1);
		}
		// The down arrow blinks when more than one page remains past scrollOffset, placed one row
		// under the last drawn entry.
		if (scrollOffset < count - 4 && (frame % 2) == 0)//MAX_SHOW_COUNT_IN_PAGE
        {
			SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, (GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[9].getWidth()) / 2, j + 14, 9);
		}
	}

    private static void drawChallengeText()
    {
        String sTs = NetworkClient.challengeText;
        GraphicsUtil.drawNote(sTs, 22, 74, 0);
    }

    private static void drawSender()
    {
        GraphicsUtil.drawNote("Sender: " + GameCanvas.userId, 22, 102, 0);
    }

    /**
     * Paints the records screen, the update summary and the ranking pages, then the canceled
     * popup.
     */
    private static void drawNetworkScreens()
    {
        int nY;
        switch (menuState)
        {
            case 20:
                TextRenderer.drawStringCentered(GameCanvas.centerX, 46, "MY RECORDS", 0, 0xffffff);
				
                nY = 74;
				
                // Lists every game except index 3, one row apart from y 74.
                for (int i = 0; i < 5; i++)
                {
                    if (i != 3) {
						TextRenderer.drawStringCentered(GameCanvas.centerX, nY, GameText.messages[i] + ":" + gameScores[i], 0, 0xffffff);
						nY += 14;
					}
				}
				
				// The total adds the same four scores that are listed.
				int total = 0;
				for (int i = 0; i < 5; i++) {
					if (i != 3) {
						total += gameScores[i];
					}
				}
				
				TextRenderer.drawStringCentered(GameCanvas.centerX, 151, "Total Combined Score:" + total, 0, 0xffffff);
				
				if (showPhoneBlocked)
                {
					drawPhoneBlocked();
				}
				break;
            case 22:
				drawInfoLines();
				if (showReceived)
                {
					drawReceivedSummary();
				}
                else if (pendingMessageIndex > 0)
                {
					drawReceivedItem();
				}
                break;
            // Each ranking state picks a rank table, the player's own score and a page number: 31
            // uses table 6 with the challenge points, 32 table 0 with the sum of all five scores,
            // and 33, 34, 35 and 37 use tables 5, 4, 1 and 2 with games 0, 1, 2 and 4.
            case 31:
				drawRanking(6, NetworkClient.myRanking, challengePoints);
				drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, 1, 6);
                break;
            case 32:
				drawRanking(0, NetworkClient.rankings[0], gameScores[0] + gameScores[1] + gameScores[2] + gameScores[3] + gameScores[4]);
				drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, 2, 6);
                break;
            case 33:
				drawRanking(5, NetworkClient.rankings[5], gameScores[0]);
				drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, 3, 6);
                break;
            case 34:
				drawRanking(4, NetworkClient.rankings[4], gameScores[1]);
				drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, 4, 6);
				break;
            case 35:
				drawRanking(1, NetworkClient.rankings[1], gameScores[2]);
				drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, 5, 6);
                break;
            case 37:
				drawRanking(2, NetworkClient.rankings[2], gameScores[4]);
				drawPageIndicator(GameCanvas.centerX, GameCanvas.screenHeight - 13, 6, 6);
                break;
            case 41:
				drawRegistration();
				break;
            default:
                break;
        }
		if (showNetworkCanceled)
        {
			drawNetworkCanceled();
		}
    }

	/**
	 * Always passes wrap = true, so both arrows show on every page.
	 */
	private static void drawPageIndicator(int x, int y, int page, int max)
    {
		drawPageCounter(x, y, page, max, true);
	}

    /**
     * Draws "page/max" with arrows. When wrap is false, the first page hides the left arrow and
     * the last page the right one; with max 1 only the left is hidden, because the checks are
     * chained.
     */
    private static void drawPageCounter(int x, int y, int page, int max, boolean wrap) {
        GraphicsUtil.drawTitle((new StringBuffer()).append(page).append("/").append(max).toString(), x, y + 3, 0xffffff);
        boolean showRight = true;
		boolean showLeft = true;
		if (!wrap)
        {
			if (page == 1)
            {
				showLeft = false;
			}
            else if (page == max)
            {
				showRight = false;
			}
		}
		if (showLeft)
        {
			SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x - 15 - GameCanvas.gamePopupImage.images[10].getWidth(), y, 10);
		}
		if (showRight)
        {
			SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x + 15, y, 11);
		}
	}

	/**
	 * Lines are drawn 14 pixels apart from y 39, left aligned, with no centering.
	 */
	private static void drawInfoLines()
    {
        for (int i = 0; i < GameMain.textLines.length; i++)
        {
            GraphicsUtil.drawNote(GameMain.textLines[i], 13, 39 + 14 * i, 0xffffff);
        }
    }

    /**
     * Draws one ranking table from the NetworkClient arrays: intel is the table index, intC the
     * player's rank shown before their UserID, and intH the player's score.
     */
    private static void drawRanking(int intel, int intC, int intH)
    {
        int j = 0;
		for (j = 0; j < NetworkClient.rankCounts[intel]; j++)
        {
			// Rows alternate two grey shades; the bar starts 2 pixels above the row's text.
			if (j % 2 == 0)
            {
				GraphicsUtil.drawRect(5, 46 + 14 * j - 2, GameCanvas.screenWidth - 10, 14, 0x999999);
			}
            else
            {
				GraphicsUtil.drawRect(5, 46 + 14 * j - 2, GameCanvas.screenWidth - 10, 14, 0x555555);
			}
		}

		for (j = 0; j < NetworkClient.rankCounts[intel]; j++)
        {
			// An empty name is replaced inside the shared NetworkClient array, so the replacement
			// stays for later draws.
			if (NetworkClient.rankNames[intel][j] == null || NetworkClient.rankNames[intel][j].equals(""))
            {
				NetworkClient.rankNames[intel][j] = "1111";
			}
			GraphicsUtil.drawNote((j + 1) + "." + NetworkClient.rankNames[intel][j], 13, 46 + 14 * j, 0xffffff);
			GraphicsUtil.drawLabel(NetworkClient.rankScores[intel][j] + " points", GameCanvas.screenWidth - 13, 46 + 14 * j, 0xffffff);
		}
        
		// The player's own row sits below the table at fixed y 123 and 137, whatever the table
		// length.
		TextRenderer.drawStringColor("Your High Score", GameCanvas.centerX, 123, 17, 0xffffff);
		GraphicsUtil.drawNote(Integer.toString(intC) + "." + GameCanvas.userId, 13, 137, 0xffffff);
		GraphicsUtil.drawLabel(intH + " points", GameCanvas.screenWidth - 13, 137, 0xffffff);
	}

    /**
     * Draws the option screens. A message for the current optionState comes first; only states 0
     * and 50 then add a button list.
     */
    private static void drawOptions()
    {
		String s = null;
		if (optionState == 30)
        {
			s = "ON";
			if (smsEnabled == 0) {
				s = "OFF";
			}
			DialogUi.drawTextLines(
					"This feature allows receiving of sms challenge messages. All text messaging will be charged in accordance to your subscription plan. Would you like to receive sms challenge messages?" +
					"|1.Yes  2.No" +
					"|(Current status is " + s + ")", 
					wrapWidth, 31 + Layout.panelHeight / 2, TextRenderer.fontHeight / 2);
		} else if (optionState == 31) {
			s = "enabled.";
			if (smsEnabled == 0) {
				s = "disabled.";
			}
			DialogUi.drawTextCentered("The receive sms feature has been " + s, wrapWidth);
		} else if (optionState == 40) {
			DialogUi.drawTextCentered("Your Phone is registered with this number:|" +
					GameCanvas.phoneNumber + 
					"|Would you like to change this number?", wrapWidth);
		} else if (optionState == 41) {
			if (GameMain.inputField != null) {
				drawRegistration();
			}
			if (showSameNumber) {
				drawSameNumber();
			}
		} else if (optionState == 43) {
			DialogUi.drawTextCentered("Request accepted. |Your registered phone number changed to |" +
					GameCanvas.phoneNumber, wrapWidth);
		} else if (optionState == 44) {
			DialogUi.drawTextCentered("An error has occurred. The phone number|" +
					GameCanvas.newPhoneNumber + 
					"|is already in use.|Would you like to authenticate this phone number?", wrapWidth);
		} else if (optionState == 45) {
			DialogUi.drawTextCentered("Authentication SMS|sent to|" + GameCanvas.newPhoneNumber, wrapWidth);
		} else if (optionState == 51) {
			DialogUi.drawTextCentered("Do you really want to reset all game data? This will not reset your challenge data.", wrapWidth);
		} else if (optionState == 52) {
			DialogUi.drawTextCentered("All game data has been reset.", wrapWidth);
		} else if (optionState == 55) {
			DialogUi.drawTextCentered("Do you really want to reset your UserID, phone number and all game data? On your next registraion you can not use your previous UserID.", wrapWidth);
		} else if (optionState == 56) {
			DialogUi.drawTextCentered("User data has been reset.", wrapWidth);
		} else if (optionState == 90) {
			DialogUi.drawTextCentered("Network has timed out.| Please try again later.", wrapWidth);
		}
		// Any state other than the list and the reset chooser stops here, after its message.
		int _cursor = 0, _count = 0;
		
		if (optionState == 0) {
			_cursor = optionSelection;
			_count = 2;
			// registered users get the extra options
			if (registered == 1) {
				_count = 5;
			}
		} else if (optionState == 50) {
			_cursor = confirmSelection;
			_count = 2;
		} else { 
			return;
		}
		// Centres the buttons in the panel with 10 pixel gaps. With 5 buttons 19 high and
		// panelHeight 200, the block is 95 + 40 = 135 high, starts at 31 + 100 - 67 = 64, and each
		// cell is 29.
		int buttonHeight = SpriteLoader.getFrameHeight(GameCanvas.commonImage, 13);
		int y = 31 + Layout.panelHeight / 2 - (_count * buttonHeight + (_count - 1) * 10) / 2;
		int cellHeight = buttonHeight + 10;
		
		// Unselected buttons are drawn first and the cursor row is skipped, so the selected button
		// is drawn once, in its own colour.
		for (int i = 0; i < _count; i++) {
			if (i != _cursor) {
				drawButtonCentered(GameCanvas.centerX, y + i * cellHeight, 140);
			}
		}
		
		drawSelectedButton(GameCanvas.screenWidth / 2 - 70, y + _cursor * cellHeight, 140);
		
		int x = GameCanvas.centerX;
		for (int i = 0; i < _count; i++) {
			// Labels sit 3 pixels below the button top.
			int cy = 3 + y + i * cellHeight;
			
			if (optionState == 0) {
				if (i == 0) {//Volume Slider
					// volumeLevel 0..5 selects frames 12..17.
					SpriteLoader.drawFrame(GameCanvas.menuTextImage, 42, cy, 12 + volumeLevel);
				} else if (i == 1) {//SFX Slider
					// sfxLevel 1..3 selects frames 18..20.
					SpriteLoader.drawFrame(GameCanvas.menuTextImage, 42, cy, 17 + sfxLevel);
				} else if (i == 2) {//Receive SMS Feature
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, x, cy, 39, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 3) {//Change phone number
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, x, cy, 41, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 4) {//Reset Data
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, x, cy, 40, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (optionState == 50) {
				if (i == 0) {//Reset Game Data
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, x, cy, 42, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 1) {//Reset All
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, x, cy, 43, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		// The cheat overlay is drawn last so its black area covers the list.
		if (GameCanvas.cheatEnabled)
		{
			drawCheatMenu();	
		}
	}
	
	/**
	 * Always shows the toggle hint; the rest appears only while the local toggle is on and blacks
	 * out everything from y 70 down.
	 */
	private static void drawCheatMenu()
	{
		TextRenderer.drawStringColor("cheat menu on/off(press 0)", 10, 40, 0, 0xffffff);
		if(!cheatEnabled)
            return;
        TextRenderer.fillRectColor(0, 70, GameCanvas.screenWidth, GameCanvas.screenHeight - 70, 0);
        TextRenderer.drawStringColor("user data reset(Press 5)", 10, 70, 0, 0xffffff);  
        TextRenderer.drawStringColor("score coin(Press 7) : coin=" + coins, 10, 80, 0, 0xffffff);
        if(GameCanvas.scoreCheat)
        {
            TextRenderer.drawStringColor("score cheat(Press 8) : ON", 10, 90, 0, 0xffffff);
            
        } else
        {
            TextRenderer.drawStringColor("score cheat(Press 8) : OFF", 10, 90, 0, 0xffffff);
            
        }
        TextRenderer.drawStringColor("Fix That Ship! :" + gameScores[0], 30, 100, 0, 0xffffff);
        TextRenderer.drawStringColor("Bait'n Switch! :" + gameScores[1], 30, 110, 0, 0xffffff);
        TextRenderer.drawStringColor("Watch Out Now! :" + gameScores[2], 30, 120, 0, 0xffffff);
        TextRenderer.drawStringColor("Walk of Fate! :" + gameScores[4], 30, 130, 0, 0xffffff);
        if(GameCanvas.scoreCheat)
        {
            TextRenderer.drawStringColor("Unlocked EARTH INVASION", 30, 140, 0, 0xffffff);
        } else
        {
            TextRenderer.drawStringColor("Locked EARTH INVASION", 30, 140, 0, 0xaaaaaa);
        }
        if(GameCanvas.miniGameCheat == 0)
        {
            TextRenderer.drawStringColor("Mini Game Cheat(press 9) : OFF", 10, 150, 0, 0xffffff);
        } else
        {
            TextRenderer.drawStringColor("Mini Game Cheat(press 9) : ON", 10, 150, 0, 0xffffff);
        }
	}

    /**
     * Draws the button list for the main menu (8 rows on the scroll track) or the hub (3 rows at
     * fixed 25 pixel steps).
     */
    private static void drawMenuItems()
    {
        if (menuState != 1 && menuState != 3)
        {
            return;
        }
        int _cursor = 0;
        int _menuIconStart = 0;
        int _count = 0;
        int y = 0;
        int visW = 99;
        switch (menuState)
        {
            // The track is advanced toward the cursor on every draw, so the list scrolls smoothly
            // over several frames.
            case 1:
                _cursor = mainSelection;
                _count = 8;
                _menuIconStart = 0;
                y = 34;
                scrollMenu.moveTo(_cursor);
                scrollMenu.animate();
                break;
                
            // Hub labels start at frame 6 and the buttons are wider than on the main menu.
            case 3:
                _cursor = subSelection;
                _count = 3;
                _menuIconStart = 6;
                y = 105;
                visW = 150;
                break;
        }
		for (int i = 0; i < _count; i++) {
			if (i != _cursor) {
				if (menuState == 1) {
					drawButtonCentered(GameCanvas.centerX, scrollMenu.positionOf(i), visW);
				} else {
					drawButtonCentered(GameCanvas.centerX, y + i * 25, visW);
				}
			}
		}
        // The main menu marks its cursor with drawScrollCursor; the hub uses a coloured button.
        if (menuState == 1) {
			drawScrollCursor(_cursor);
        } else {
            drawSelectedButton(GameCanvas.screenWidth / 2 - visW / 2, y + _cursor * 25, visW);
        }
		int offsetY = 2;
		for (int i = 0; i < _count; i++) {
            // cy holds a horizontal centre, not a y value.
            int cy = GameCanvas.centerX;
			int cy_scroll = scrollMenu.positionOf(i) + offsetY;
			if (i == _cursor) {
				if (menuState == 1) {
					// The last two main-menu rows use frames 34 and 36 instead of 6 and 7, because
					// those frames carry the hub labels.
					if (i == _count - 1) {
						SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, cy, cy_scroll, 34, Graphics.TOP | Graphics.HCENTER);
					}
                    else if (i == _count - 2) {
						SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, cy, cy_scroll, 36, Graphics.TOP | Graphics.HCENTER);
					} else {
						SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, cy, cy_scroll, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, cy, y + offsetY + i * 25, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (menuState == 1) {
				if (i == _count - 1) {
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, cy, cy_scroll, 34, Graphics.TOP | Graphics.HCENTER);
				} else if (i == _count - 2) {
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, cy, cy_scroll, 36, Graphics.TOP | Graphics.HCENTER);
				} else {
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, cy, cy_scroll, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, cy, y + offsetY + i * 25, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// The menu frame and earth are drawn again after the rows, so they cover rows scrolled off
		// the strip.
		if (menuState == 1) {
			SpriteLoader.drawFrame(GameCanvas.mainMenuImage, 0, 0, 8);
			SpriteLoader.drawFrameAligned(GameCanvas.menuEarthImage, GameCanvas.centerX, GameCanvas.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
			// The scroll arrows show only while the track reports a stop index.
			if (scrollMenu.stopIndex != -1) {
				// Works out to screenHeight - 25, the y of the down arrow.
				int delta1 = (GameCanvas.screenHeight - 50) + 25;
				boolean canScrollUp = false;
				boolean canScrollDown = false;
				// Scanning every row marks whether any row lies above the window or below the
				// limit.
				for (int i = 0; i < _count; i++) {
					if (scrollMenu.positionOf(i) < scrollMenu.window) {
						canScrollUp = true;
					} else if (scrollMenu.positionOf(i) > scrollMenu.limit) {
						canScrollDown = true;
					}
				}
				// Both arrows blink, showing on four of every eight frames.
				if (canScrollUp && GameCanvas.frameCount % 8 < 4) {
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, 23, 20, 37, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (canScrollDown && GameCanvas.frameCount % 8 < 4) {
					SpriteLoader.drawFrameAligned(GameCanvas.menuTextImage, 23, delta1, 38, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
        if (GameCanvas.cheatEnabled && menuState == 1) {
            TextRenderer.drawStringColor("Cheat key build", 1, 5, 0, 0xaaaaaa);
        }
	}

    /**
     * Turns a centre x into the button's left edge.
     */
    private static void drawButtonCentered(int x, int y, int visW)
    {
		drawButton(x - visW / 2, y, visW);
	}

	/**
	 * Unselected button: the end caps are frames 13 and 14, and a light fill covers the 12 pixels
	 * between them.
	 */
	public static void drawButton(int x, int y, int visW) {
        SpriteLoader.drawFrame(GameCanvas.commonImage, x, y, 13);
        TextRenderer.fillRectColor(x + 6, y, visW - 12, 19, 0xB6DBFF);
        SpriteLoader.drawFrame(GameCanvas.commonImage, x + (visW - 6), y, 14);
	}
	
	/**
	 * Selected button: the same shape with caps 15 and 16 and a red-orange fill.
	 */
	public static void drawSelectedButton(int x, int y, int visW) {
        SpriteLoader.drawFrame(GameCanvas.commonImage, x, y, 15);
        TextRenderer.fillRectColor(x + 6, y, visW - 12, 19, 0xFF6D55);
        SpriteLoader.drawFrame(GameCanvas.commonImage, x + (visW - 6), y, 16);
	}

    /**
     * Chooses the header label frame for each screen that has a header. States without a case get
     * no header.
     */
    private static void drawScreenTitle()
    {
        switch (menuState)
        {
            case 7:
                drawHeader(5);
                break;

            // These states reuse the main-menu choice as the label frame, since rows 0 to 5 of the
            // main menu use frames 0 to 5.
            case 3:
            case 4:
            case 5:
            case 6:
                drawHeader(mainSelection);
                break;

            case 20:
            case 21:
                drawHeader(23);
                break;

            case 22:
                drawHeader(25);
                break;

            case 31:
                drawHeaderWide(4, Layout.panelWidth);
                break;

            case 32:
                drawHeaderWide(27, Layout.panelWidth);
                break;

            case 33:
                drawHeaderWide(28, Layout.panelWidth);
                break;

            case 34:
                drawHeaderWide(29, Layout.panelWidth);
				break;

            case 35:
                drawHeaderWide(30, Layout.panelWidth);
				break;

            case 37:
                drawHeaderWide(31, Layout.panelWidth);
                break;
				
			case 41:
				drawHeader(35);//regist user data
				break;
        }
    }
	
	/**
	 * Builds a bar from a 9 pixel left cap, 8 pixel middle pieces and a right cap, rounded down.
	 * With visW 105, width is 88, giving 11 pieces and a 105 wide bar; with visW 100, width is 83,
	 * giving 10 pieces and a 97 wide bar.
	 */
	private static void drawTitleBar(int x, int y, int visW) {
        // bar is built from 8 pixel wide middle pieces between two end pieces
        int width = visW - 9 - 8;
        int barWidth = 17 + width / 8 * 8;
        // The bar is centred on x and starts 3 pixels above y.
        int _x = x - barWidth / 2;
        int _y = y - 3;
        
        SpriteLoader.drawFrame(GameCanvas.commonImage, _x, _y, 17);
        for(int i = 0; i < width / 8; i++)
        {
            SpriteLoader.drawFrame(GameCanvas.commonImage, _x + 9 + 8 * i, _y, 18);
        }
        // The right cap starts after the last middle piece.
        SpriteLoader.drawFrame(GameCanvas.commonImage, _x + 9 + 8 * (width / 8), _y, 19);
        
        // Animated sparkles 23 pixels outside each end appear only when both fit on screen; they
        // cycle frames 20 to 22.
        if(GameCanvas.screenWidth >= barWidth + 23 + 23)
        {
            SpriteLoader.drawFrame(GameCanvas.commonImage, _x - 23, y + 2, 20 + GameCanvas.frameCount % 3);
            SpriteLoader.drawFrame(GameCanvas.commonImage, (_x + barWidth) + 1, y + 2, 20 + GameCanvas.frameCount % 3);
        }
	}
	
	private static void drawHeader(int logo) {
        drawHeaderBar(logo, 105);
	}
	
	private static void drawHeaderWide(int logo, int visW) {
        drawHeaderBar(logo, visW);
	}

	/**
	 * Every header bar sits at y 5, with its label 2 pixels lower and centred.
	 */
	private static void drawHeaderBar(int logo, int visW) {
        drawTitleBar(GameCanvas.centerX, 5, visW);
        SpriteLoader.drawFrameAligned(GameCanvas.menuTextSelectedImage, GameCanvas.screenWidth / 2, 7, logo, Graphics.TOP | Graphics.HCENTER);
	}
	
    /**
     * Ignored until the prompt is visible, so the intro cannot be skipped before it finishes.
     */
    public static void exitTitle()
    {
        if (showOptions)
        {
			SoundPlayer.stop();
			GameCanvas.requestState(3);
		}
    }

    /**
     * Entry point for keys on the menu screens. A showing canceled popup takes the first key, then
     * dispatch goes by menuState range; states above 41 ignore keys.
     */
    public static void keyPressed(int keyCode)
    {
        if(showNetworkCanceled)
        {
            showNetworkCanceled = false;
            GameMain.inputBlocked = false;
            // Backs out of the screen that was waiting on the network: registration returns to the
            // main menu, and a challenge send returns to the hub.
            if(menuState == 41)
            {
                resetToMain();
                return;
            }
			if (menuState == 13) {
				menuState = 3;
				return;
			}
			// In the options, a canceled phone change or authentication drops back to the option
			// list.
			if (menuState == 5) {
				if (optionState == 41) {
					optionState = 0;
					return;
				} else if (optionState == 44) {
					optionState = 0;
				}
			}
			return;
        }
		if (menuState <= 8)
        {
			keyMainMenu(keyCode);
			return;
		}
		if (menuState <= 17)
        {
			keyChallenge(keyCode);
			return;
		}
		if (menuState <= 41)
        {
			keyNetwork(keyCode);
		}
    }

    /**
     * Keys for the opening, the main menu, the hub, help pages, the options and the info text.
     */
    private static void keyMainMenu(int keyCode)
    {
        switch (menuState)
        {
			case 0:
                // A key pressed during the opening skips it by jumping straight to the main-menu
                // motion.
                if (GameCanvas.spriteGrid[0][0].ended != 1)
                {
					SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.mainMenuImage, 1, true, 96);
					menuState = 1;
                }
                break;

			case 1:
                // The select key acts on mainSelection; other keys move the cursor.
                if (keyCode == -5)
                {
					if (mainSelection == 0)
                    {
						GameFlow.selection = 0;
						GameFlow.stateFlag = 0;
						GameMain.gameState = 0;
						GameCanvas.requestState(4);
					}
                    else if (mainSelection == 1)
                    {
						// The hub and the records need registration first. returnState remembers
						// where to go after state 41 completes.
						subSelection = 0;
						menuState = 3;
						if (registered == 0)
                        {
							menuState = 41;
							returnState = 3;
							setDialogMode(0, "");
						}
					}
                    else if (mainSelection == 2)
                    {
						helpPage = 0;
						GameMain.loadHelpText();
						menuState = 4;
					}
                    else if (mainSelection == 3)
                    {
						optionSelection = 0;
						menuState = 5;
						optionState = 0;
					}
                    else if (mainSelection == 4)
                    {
						menuState = 20;
						if (registered == 0) {
							menuState = 41;
							returnState = 20;
							setDialogMode(0, "");
						}
					}
                    else if (mainSelection == 5)
                    {
						// Loads the info text into GameMain.textLines wrapped at wrapWidth, for
						// drawHelp to show in state 7.
						menuState = 7;
						GameMain.drawScriptText("menu_help_14.txt", 0, 1, wrapWidth, 0, 10);
						// the line "a" in the help text is replaced by the version
						for (int i = 0; i < GameMain.textLines.length; i++)
                        {
							if (GameMain.textLines[i].equals("a"))
                            {
								GameMain.textLines[i] = "v" + GameCanvas.midlet.getAppProperty("MIDlet-Version");
								break;
							}
						}
					}
                    else if (mainSelection == 6)
                    {
						// These two only open dialogs and leave menuState unchanged.
						ConfirmDialog.showBrowserPrompt();
					}
                    else if (mainSelection == 7)
                    {
						ConfirmDialog.showQuitPrompt();
					}
					// Restarting the tick counter restarts the blink phases on the new screen.
					frame = 0;
                    return;
                }
				mainSelection = moveCursor(keyCode, mainSelection, 8);
				break;

			// Any key first closes the top popup and does nothing else.
			case 3:
				if(showSent) {
					showSent = false;
					break;
				}
				if(showReceived) {
					showReceived = false;
					break;
				}
				if(pendingMessageIndex > 0) {
					pendingMessageIndex--;
					break;
				}
				if(showProfileUpdated) {
					showProfileUpdated = false;
					GameMain.inputBlocked = false;
					break;
				}
				if(showNetworkCanceled) {
					break;
				}
				if(showPhoneBlocked) {
					showPhoneBlocked = false;
					break;
				}
                // The select key asks for a server refresh; its popups appear on return.
                if (keyCode == -5)//SELECT
                {
					if (introShown == 0) {
						introShown = 1;
					}
					GameMain.inputBlocked = false;
					sessionPending = true;
					connectTimer = 0;
					showProfileUpdated = false;
                    return;
                }
                // Key -6 opens the screen for the highlighted hub row.
                if (keyCode == -6)//SOFT KEY 2
                {
					if (subSelection == 0)
                    {
						menuState = 10;
                        return;
                    }
					if (subSelection == 1)
                    {
						menuState = 14;
                        return;
                    }
					if (subSelection == 2)
                    {
						menuState = 16;
                        return;
					}
					break;
				}
				subSelection = moveCursor(keyCode, subSelection, 3);
                break;

			// Help pages handle their own keys, including leaving.
			case 4:
				handleScrollKey(keyCode);
                break;

			case 5:
				handleOptionKey(keyCode);
                break;

			case 7:
                if (keyCode == -7)//SOFT KEY 3
                {
                    resetToMain();
                    return;
                }
				break;
        }
    }

    /**
     * Debug keys, active only while the local toggle is on. Every change is saved at once.
     */
    private static void keyCheat(int keyCode)
    {
        if(!cheatEnabled)
            return;
        if(keyCode == Canvas.KEY_NUM9)
        {
            if(GameCanvas.miniGameCheat == 0)
                GameCanvas.miniGameCheat = 1;
            else
                GameCanvas.miniGameCheat = 0;
        }
        // Toggling fills scores and levels for games 0 to 4 or clears them.
        if(keyCode == Canvas.KEY_NUM8)
        {
            GameCanvas.scoreCheat = !GameCanvas.scoreCheat;
            if(GameCanvas.scoreCheat)
            {
                for(int i = 0; i < 5; i++)
                {
                    gameScores[i] = 556;
                    gameLevels[i] = 2;
                }

            } else
            {
                for(int i = 0; i < 5; i++)
                {
                    gameScores[i] = 0;
                    gameLevels[i] = 0;
                }

            }
            SaveManager.saveGame();
        }
        if(keyCode == Canvas.KEY_NUM7)
        {
            coins = 9000;
            SaveManager.saveGame();
        }
        // Flips registration, which changes how many option rows appear.
        if(keyCode == Canvas.KEY_NUM5)
        {
            if(registered == 0)
                registered = 1;
            else
                registered = 0;
            SaveManager.saveGame();
        }
    }

    /**
     * Keys for the options screen. Each optionState handles its own keys; the list then handles
     * volume, sound effects, the sub-screens and leaving.
     */
    private static void handleOptionKey(int keyCode)
    {
        // With the cheat build, key 0 toggles the overlay; while it is on, every key goes to
        // keyCheat and the options ignore it.
        if(GameCanvas.cheatEnabled && optionState == 0)
        {
            if(keyCode == Canvas.KEY_NUM0)
                cheatEnabled = !cheatEnabled;
            if(cheatEnabled)
            {
                keyCheat(keyCode);
                return;
            }
        }
        // Key -7 backs out one level: reset confirmations return to the reset chooser, everything
        // else to the list.
        if(optionState != 0 && keyCode == -7)
        {
            // After a full reset the player is unregistered and the list drops to 2 rows, so the
            // cursor goes back to row 0.
            if(optionState == 56)
                optionSelection = 0;
            if(optionState == 51 || optionState == 55)
                optionState = 50;
            else
                optionState = 0;
            return;
        }
        // Key 1 asks to enable SMS only when it is off, and key 2 asks to disable it only when it
        // is on; pressing the key for the current setting just returns to the list.
        if(optionState == 30)
        {
            if(keyCode == Canvas.KEY_NUM1)
                if(smsEnabled == 0)
                {
                    pendingSmsState = 1;
                    sessionPending = true;
                    connectTimer = 0;
                } else
                {
                    optionState = 0;
                }
            else
            if(keyCode == Canvas.KEY_NUM2)
                if(smsEnabled == 1)
                {
                    pendingSmsState = 0;
                    sessionPending = true;
                    connectTimer = 0;
                } else
                {
                    optionState = 0;
                }
        } else
        if(optionState == 40)
        {
            // Key -6 opens phone entry. inputMode 10 makes drawRegistration show the "(10 digits)"
            // layout.
            if(keyCode == -6)
            {
                optionState = 41;
                GameMain.inputField = new TextInputField("", 10, 10, 11);
                dialogLines = DialogUi.wrapText("Enter your phone number", GameCanvas.screenWidth - 30);
                DialogUi.showMessage("OK", "EDIT", "BACK");
                inputMode = 10;
            }
        } else
        if(optionState == 41)
        {
            // Dismissing the same-number popup also starts a new empty field.
            if(showSameNumber)
                if(keyCode == -5)
                {
                    showSameNumber = false;
                    GameMain.inputField = new TextInputField("", 10, 10, 11);
                }
        } else
        if(optionState == 44)
        {
            // Asks to authenticate the new number by staging it and flagging a session.
            if(keyCode == -6)
            {
                pendingText = GameCanvas.newPhoneNumber;
                sessionPending = true;
                connectTimer = 0;
            }
        } else
        if(optionState == 50)
        {
            // Two choices, so either movement key flips between them.
            if(keyCode == -1 || keyCode == -2)
                if(confirmSelection == 0)
                    confirmSelection = 1;
                else
                    confirmSelection = 0;
            if(keyCode == -5 || keyCode == -6)
                if(confirmSelection == 0)
                    optionState = 51;
                else
                    optionState = 55;
        } else
        if(optionState == 51)
        {
            // Only game progress is reset; challenges and registration stay.
            if(keyCode == -6)
            {
                optionState = 52;
                resetGameData();
                SaveManager.saveGame();
            }
        } else
        if(optionState == 55 && keyCode == -6)
        {
            // Full reset: challenges, game data and registration.
            optionState = 56;
            resetChallengeData();
            resetGameData();
            registered = 0;
            SaveManager.saveGame();
        }
        // Everything below applies to the option list alone.
        if(optionState != 0)
            return;
        // Key -3 lowers the value of the highlighted slider.
        if(keyCode == -3)
        {
            if(optionSelection == 0)
            {
                // Volume wraps from 0 to 5 and plays a sample track at the new level.
                volumeLevel--;
                if(volumeLevel < 0)
                    volumeLevel = 5;
				SoundPlayer.setVolume(volumeLevel);
				SoundPlayer.playTrack(8);
                return;
            }
            if(optionSelection == 1)
            {
                // Sound effects wrap from 1 to 3.
                sfxLevel--;
                if(sfxLevel < 1)
                    sfxLevel = 3;
                else
                    return;
            }
        } else
        if(keyCode == -4 || keyCode == -5 || keyCode == -6)
        {
            // Keys -4, -5 and -6 raise sliders or open the highlighted sub-screen. Volume wraps
            // from 5 to 0.
            if(optionSelection == 0)
            {
                volumeLevel++;
                if(volumeLevel > 5)
                    volumeLevel = 0;
				SoundPlayer.setVolume(volumeLevel);
				SoundPlayer.playTrack(8);
                return;
            }
            if(optionSelection == 1)
            {
                sfxLevel++;
                if(sfxLevel > 3)
                {
                    sfxLevel = 1;
                    return;
                }
            } else
            {                
                // Rows 2 to 4 exist only when registered; the cursor cannot reach them otherwise.
                if(optionSelection == 2)
                {
                    optionState = 30;
                    return;
                }
                if(optionSelection == 3)
                {
                    optionState = 40;
                    return;
                }
                if(optionSelection == 4)
                {
                    optionState = 50;
                    confirmSelection = 0;
                    return;
                }
            }
        } else
        {
            // Saving here matters because moveCursor then handles the same -7 key by returning to
            // the main menu.
            if(keyCode == -7)
                SaveManager.saveGame();
			int _count = 2;
			if (registered == 1) {
				_count = 5;
			}
            // Movement is clamped to the rows currently shown.
            optionSelection = moveCursor(keyCode, optionSelection, _count);
        }
    }

    /**
     * Help paging wraps both ways: with 3 pages, going left from page 0 lands on page 2.
     */
    public static void handleScrollKey(int keyCode)
    {
        if(keyCode == -3)
        {
            helpPage--;
            if(helpPage < 0)
                helpPage = helpPageCount - 1;
			cursorMoved = true;
        } else
        if(keyCode == -4 || keyCode == -5 || keyCode == -6)
        {
            helpPage++;
            if(helpPage >= helpPageCount)
                helpPage = 0;
			cursorMoved = true;
        } else
        if(keyCode == -7)
        {
            // Clearing DialogUi drops the help text loaded for these pages.
            resetToMain();
            DialogUi.clear();
        }
    }

    /**
     * Keys for the challenge screens, states 10 to 17.
     */
    private static void keyChallenge(int keyCode)
    {
        switch(menuState)
        {
        case 10:
            // Stores the chosen game type and its score as the challenge to send, then opens the
            // note screen.
            if(keyCode == -5 || keyCode == -6)
            {
                GameMain.inputBlocked = false;
                NetworkClient.challengeType = (byte)gameSelection;
                NetworkClient.challengeScore = gameScores[gameSelection];
                menuState = 11;
                GameCanvas.pendingRefresh = true;
                break;
            }
            gameSelection = moveCursor(keyCode, gameSelection, 5);
            // game 3 is skipped
            if(gameSelection == 3)
            {
                // Moving up from 4 lands on 3 and is pushed to 2; moving down from 2 lands on 3
                // and is pushed to 4.
                if(keyCode == -1)
                {
                    gameSelection = 2;
                    break;
                }
                if(keyCode == -2)
                    gameSelection = 4;
            }
            break;

        case 11:
            // Key 1 accepts the note and goes to the recipient chooser; key 2 closes the panel and
            // keeps editing.
            if(dialogShown)
            {
                if(keyCode == Canvas.KEY_NUM1)
                {
                    dialogShown = false;
                    GameMain.inputBlocked = false;
                    menuState = 12;
                    useUserId = true;
                    return;
                }
                if(keyCode == Canvas.KEY_NUM2)
                {
                    dialogShown = false;
                    GameMain.inputBlocked = false;
                    GameCanvas.pendingRefresh = true;
                    return;
                }
            }
            break;

        case 12:
            // Either movement key flips between UserID and phone number.
            if(keyCode == -1 || keyCode == -2)
            {
                useUserId = !useUserId;
                break;
            }
            if(keyCode == -5)
            {
                dialogShown = false;
                GameMain.inputBlocked = false;
                menuState = 13;
                GameCanvas.pendingRefresh = true;
                return;
            }
            if(keyCode == -7)
            {
                menuState = 11;
                GameCanvas.pendingRefresh = true;
            }
            break;

        case 13:
            // The no-record popup closes on any key and returns to the hub.
            if(awaitingNoRecord)
            {
                awaitingNoRecord = false;
                menuState = 3;
                return;
            }
            if(dialogShown)
            {
                if(keyCode == Canvas.KEY_NUM1)
                {
                    dialogShown = false;
                    GameMain.inputBlocked = false;
                    // A game with no score cannot be sent, so the popup replaces the request.
                    if(NetworkClient.challengeScore == 0)
                    {
                        awaitingNoRecord = true;
                        return;
                    }
                    // A second confirmation while a request is pending does not restart it.
                    if(!sessionPending)
                    {
                        sessionPending = true;
                        connectTimer = 0;
                        break;
                    }
                } else
                {
                    if(keyCode == Canvas.KEY_NUM2)
                    {
                        dialogShown = false;
                        GameMain.inputBlocked = false;
                        GameCanvas.pendingRefresh = true;
                        return;
                    }
                }
            }
            break;

        // List navigation for received challenges. Key -7 leaves and resets the paging.
        case 14:
            if(keyCode == -7)
            {
                cursorRow = 0;
                scrollOffset = 0;
                menuState = 3;
                return;
            }
            if(receivedCount > 0)
            {
				if(keyCode == -5 || keyCode == -6)
                {
                    menuState = 15;
                    playSelected = true;
                    return;
                }
                // Moving down past row 3 scrolls instead. With 6 entries and offset 2, another
                // step gives offset 3, leaving -1 below the last page, so the offset is clamped
                // back to 2 = 6 - 4.
                if(keyCode == -2)
                {
                    if(cursorRow < receivedCount - 1)
                        cursorRow++;
                    if(cursorRow > 3)//MAX_SHOW_COUNT_IN_PAGE-1
                    {
                        cursorRow = 3;
                        scrollOffset++;
                        int i = (receivedCount - scrollOffset) - 4;//MAX_SHOW_COUNT_IN_PAGE
                        if(i < 0)
                        {
                            scrollOffset = receivedCount - 4;//MAX_SHOW_COUNT_IN_PAGE
                            return;
                        }
                    }
                } else
                if(keyCode == -1)
                {
                    // Moving up at row 0 scrolls the page back one entry while possible.
                    cursorRow--;
                    if(cursorRow < 0)
                    {
                        cursorRow = 0;
                        if(scrollOffset > 0)
                        {
                            scrollOffset--;
                            return;
                        }
                    }
                }
            }
            break;

        case 15:
            // Key 1 drops the challenge: its id is kept in droppedIds, the entry is removed, the
            // data is saved, and the list is shown again from the top.
            if(confirmDrop)
            {
                if(keyCode == Canvas.KEY_NUM1)
                {
                    confirmDrop = false;
                    GameMain.inputBlocked = false;
                    droppedIds[droppedCount] = challengeIds[cursorRow + scrollOffset];
                    droppedCount++;
                    GameMain.removeChallengerAt(cursorRow + scrollOffset);
                    SaveManager.saveGame();
                    cursorRow = 0;
                    scrollOffset = 0;
                    menuState = 14;
                    return;
                }
                if(keyCode == Canvas.KEY_NUM2)
                {
                    confirmDrop = false;
                    GameMain.inputBlocked = false;
                    return;
                }
                break;
            }
            // The select key plays the challenge's game type, switching straight into state 5 with
            // no pending transition, or opens the drop confirmation.
            if(keyCode == -5)
            {
                if(playSelected)
                {
                    launchingGame = true;
                    GameFlow.selection = gameTypes[cursorRow + scrollOffset];
                    GameCanvas.requestState(5);
					GameCanvas.changeState(3, 5);
					GameCanvas.state = 5;
					GameCanvas.pendingState = -1;
                    launchingGame = false;
                    GameMain.gameState = 0;
                } else
                {
                    confirmDrop = true;
                    GameMain.inputBlocked = true;
                }
                break;
            }
            if(keyCode == -7)
            {
                menuState = 14;
                return;
            }
            // Either movement key flips between Play and Drop.
            if(keyCode == -1 || keyCode == -2)
                playSelected = !playSelected;
            break;

        // Same paging rules as the received list, applied to the notes.
        case 16:
			if(keyCode == -7)
            {
                cursorRow = 0;
                scrollOffset = 0;
                menuState = 3;
            }
			if(noteCount > 0) {
				if(keyCode == -5 || keyCode == -6)
                {
                    menuState = 17;
                    return;
                }
                if(keyCode == -2)
                {
                    if(cursorRow < noteCount - 1)
                        cursorRow++;
                    if(cursorRow > 3)//MAX_SHOW_COUNT_IN_PAGE-1
                    {
                        cursorRow = 3;
                        scrollOffset++;
                        int i = (noteCount - scrollOffset) - 4;//MAX_SHOW_COUNT_IN_PAGE
                        if(i < 0)
                        {
                            scrollOffset = noteCount - 4;//MAX_SHOW_COUNT_IN_PAGE
                            return;
                        }
                    }
                } else
                if(keyCode == -1)
                {
                    cursorRow--;
                    if(cursorRow < 0)
                    {
                        cursorRow = 0;
                        if(scrollOffset > 0)
                        {
                            scrollOffset--;
                            return;
                        }
                    }
                }
            }
            break;

        // Both select and -7 return from a note to the note list.
        case 17:
            if(keyCode == -5)
            {
                menuState = 16;
                return;
            }
            if(keyCode == -7)
                menuState = 16;
            break;

        case 99:
            return;
        }
    }

    /**
     * Keys for the records, summary, ranking and registration screens.
     */
    private static void keyNetwork(int keyCode)
    {
        switch(menuState)
        {
        case 20:
            // The phone-blocked popup closes only on the select key; other keys are ignored.
            if(showPhoneBlocked)
            {
                if(keyCode == -5)
                {
                    showPhoneBlocked = false;
                    return;
                }
                break;
            }
            // Key -6 asks the server for the data behind states 22 and 31 to 37.
            if(keyCode == -6)
            {
                GameMain.inputBlocked = false;
                if(!sessionPending)
                {
                    sessionPending = true;
                    connectTimer = 0;
                    return;
                }
                break;
            }
            if(keyCode == -7)
            {
                resetToMain();
                return;
            }
            break;

        case 22:
            // Summary popups close one per key before the key does anything else.
            if(showReceived)
            {
                showReceived = false;
                return;
            }
            if(pendingMessageIndex > 0)
            {
                pendingMessageIndex--;
                return;
            }
            // From the summary, select or -6 opens the first ranking page; -7 goes back to
            // records.
            if(keyCode == -5 || keyCode == -6)
            {
            	menuState = 31;
            } else
            {
            	if(keyCode == -7)
            		menuState = 20;
            }
            break;

        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 37:
            // ranking pages cycle through 31..37 without 36
            if(keyCode == -4 || keyCode == -5 || keyCode == -6)
            {
                // 35 forward becomes 36 and is pushed to 37; 37 forward becomes 38 and wraps to
                // 31.
                menuState++;
                if(menuState > 37)
                    menuState = 31;
                if(menuState == 36)
                {
                    menuState = 37;
                    return;
                }
                break;
            }
            // 37 back becomes 36 and is pushed to 35; 31 back becomes 30 and wraps to 37.
            if(keyCode == -3)
            {
                menuState--;
                if(menuState < 31)
                    menuState = 37;
                if(menuState == 36)
                {
                    menuState = 35;
                    return;
                }
                break;
            }
            if(keyCode == -7)
                menuState = 20;
            break;

        case 41:
            keyRegistration(keyCode);
            break;
        }
    }

    /**
     * Moves a list cursor with clamping, not wrapping; an index of 7 out of 8 stays 7 on a further
     * down press. Because && binds before ||, -1 and -2 move the cursor in every state but 7,
     * while -3 and -4 move it only in state 4.
     */
    private static int moveCursor(int keyCode, int nCursorIndex, int nCursorCount)
    {
        // Cleared first, so it is set only when this call really moves the cursor.
        cursorMoved = false;
        if(menuState != 7 && keyCode == -1 || menuState == 4 && keyCode == -3)
        {
            nCursorIndex--;
            if(nCursorIndex < 0)
                nCursorIndex = 0;
            cursorMoved = true;
        } else
        if( (menuState != 7) && (keyCode == -2) || (menuState == 4) && (keyCode == -4) )
        {
            nCursorIndex++;
            if(nCursorIndex > nCursorCount - 1)
                nCursorIndex = nCursorCount - 1;
            cursorMoved = true;
        } else
        if(keyCode == -7 && menuState != 1)
            if(menuState == 10)
            {
                // From the game list, -7 returns to the hub and the returned 0 resets the game
                // cursor. Elsewhere, except on the main menu, -7 goes back to the main menu.
                menuState = 3;
                DialogUi.clear();
                nCursorIndex = 0;
            } else
            {
                resetToMain();
            }
        return nCursorIndex;
    }

    /**
     * Chooses the soft key labels. Normal states get their own set; while input is blocked, only a
     * right-side label shows during network activity.
     */
    private static void drawKeyInfo()
    {
		if (!GameMain.inputBlocked) {
            // While the note or recipient field is being edited, no labels are drawn.
            if ((menuState == 11 || menuState == 13) &&
                    (GameMain.inputField != null) && (GameMain.inputField.isEnabled())) {
				return;
			}
			switch (menuState)
            {
                case 1:
                    drawSoftKeys(-1, 1, -1);
                    break;

                case 3:
					// Before the intro is acknowledged, the centre label blinks on even frames.
					if (introShown == 0)
                    {
						drawSoftKeys(1, -1, 8);
						if (frame % 2 == 0)
                        {
							drawSoftKeys(-1, 6, -1);
						}
					} else {
						drawSoftKeys(1, 6, 8);
					}
                    break;

                case 4:
                    drawSoftKeys(2, -1, 8);
                    break;

                case 5:
					if (optionState == 0)
                    {
						drawSoftKeys(1, -1, 8);
					} else if (optionState == 40) {
						drawSoftKeys(9, -1, 10);
					} else if (optionState == 41) {
						// The registration form in this state draws its own options, so nothing is
						// drawn here.
						break;
					} else if (optionState == 44) {
						drawSoftKeys(9, -1, 10);
					} else if (optionState == 50) {
						drawSoftKeys(1, -1, 8);
					} else if (optionState == 51) {
						drawSoftKeys(9, -1, 10);
					} else if (optionState == 55) {
						drawSoftKeys(9, -1, 10);
					}
                    else
                    {
						drawSoftKeys(-1, -1, 8);
					}
                    break;

                case 7:
                    drawSoftKeys(-1, -1, 8);
                    break;

                case 10:
                    drawSoftKeys(1, -1, 8);
                    break;

                case 11:
                case 13:
					if (menuState == 13 && dialogShown) {
						break;
					}
					drawSoftKeys(-1, -1, 8);
					// The note screen offers its left key once any text is typed.
					if (menuState == 11)
                    {
						if (GameMain.inputField == null || GameMain.inputField.getContentLength() <= 0) break;
						drawSoftKeys(2, -1, -1);
						break;
					}
					if (menuState == 13)
                    {
						// The recipient screen offers its left key only for exactly 10 characters.
						if (GameMain.inputField == null || GameMain.inputField.getContentLength() != 10) break;
						drawSoftKeys(2, -1, -1);
						break;
					}
					drawSoftKeys(2, -1, -1);
                    break;

                case 12:
                    drawSoftKeys(-1, 1, 8);
					break;
                case 14:
					if (receivedCount == 0) {
						drawSoftKeys(-1, -1, 8);
						break;
					}
					drawSoftKeys(1, -1, 8);
                    break;

                case 15:
                case 17:
					drawSoftKeys(-1, -1, 8);
                    break;

                case 16:
					if(noteCount == 0) {
						drawSoftKeys(-1, -1, 8);
						break;
					}
                    drawSoftKeys(1, -1, 8);
                    break;

                case 20:
                    drawSoftKeys(0, -1, 8);
                    break;

                case 22:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    drawSoftKeys(2, -1, 8);
                    break;
            }
            return;
        }
        // Blocked input while connecting shows only the right label.
        if(connecting)
        {
            drawSoftKeys(-1, -1, 3);
            return;
        }
        if(menuState == 13 || menuState == 3 || menuState == 20 || menuState == 5)
        {
            drawSoftKeys(-1, -1, 3);
            return;
        }
        if(menuState == 41)
        {
            // The timeout message in registration (mode 50) gets no right label here.
            if(inputMode != 50)
            {
                drawSoftKeys(-1, -1, 3);
            }
            return;
        }
    }

    /**
     * Draws the connecting box once per call; each call adds a tick to the dot animation.
     */
    public static void drawConnecting()
    {
        connectTimer++;
        GameMain.drawPanel((GameCanvas.screenWidth - 100) / 2, (GameCanvas.screenHeight - 55) / 2, 100, 55);
        String s = "Connecting";
        // connectTimer % 4 adds 0 to 3 dots, so the text cycles "Connecting" through
        // "Connecting...".
        for(int i = 0; i < connectTimer % 4; i++)
            s = (new StringBuffer()).append(s).append(".").toString();

        // x is taken from the text without dots, so the dots grow to the right without shifting
        // the word.
        int textWidth = TextRenderer.measureString("Connecting");
        TextRenderer.drawStringColor(s, (GameCanvas.screenWidth - textWidth) / 2, (GameCanvas.screenHeight - 55) / 2 + 20, 0, 0xffffff);
        // connecting turns on from the second call, and input stays blocked while the box shows.
        if(connectTimer > 1)
            connecting = true;
        GameMain.inputBlocked = true;
    }

    /**
     * Ends the connecting state and unblocks input, besides drawing the error box.
     */
    public static void drawNetworkError()
    {
        GameMain.drawTextBox(110, TextRenderer.fontHeight + TextRenderer.fontHeight / 2, 5, "Network Error.| Please try again later", 0xffffff);
        connecting = false;
        GameMain.inputBlocked = false;
    }

    private static void drawNoRecordedScores()
    {
        GameMain.drawPanel((GameCanvas.screenWidth - 100) / 2, (GameCanvas.screenHeight - 70) / 2, 100, 70);
        TextRenderer.setTextColor(0xffffff);
        TextRenderer.drawStringWithColor("No recorded scores", GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 70) / 2 + 20, 90, 17, 20);
    }

    private static void drawDropConfirm()
    {
        StringBuffer sb;
        (sb = new StringBuffer("")).append("Do you really want to drop this challenge?").append("|").append("1.Yes  2.No");
        GameMain.drawCenteredText(GameCanvas.screenWidth - 10, sb.toString(), 0xffffff);
    }
	
	/**
	 * Draws the framed card used by states 10 to 17: a pale fill inset 17 pixels, then the frame
	 * image centred as a 172 by 193 area.
	 */
	private static void drawChallengeFrame() {
		GraphicsUtil.drawRect((GameCanvas.screenWidth - 172) / 2 + 17, (GameCanvas.screenHeight - 193) / 2 + 17, 140, 161, 0xF7E08C);
		SpriteLoader.drawFrame(GameCanvas.dobalImage, (GameCanvas.screenWidth - 172) / 2, (GameCanvas.screenHeight - 193) / 2, 0);
		String s = "Send a Challenge";
		// The title names the section: sending for 10 to 13, received for 14 and 15, results for
		// 16 and 17.
		if (menuState == 14 || menuState == 15) {
			s = "Received Notes";
		} else if (menuState == 16 || menuState == 17) {
			s = "Your Results";
		}
		int y = (GameCanvas.screenHeight - 193) / 2 + 20;
		TextRenderer.drawStringColor(s, GameCanvas.centerX, y, 17, 0);
		int width = TextRenderer.measureString(s) + 10;
		// The underline is 10 pixels wider than the title and sits 2 pixels below its text line.
		TextRenderer.drawLine(GameCanvas.centerX - width / 2, y + TextRenderer.fontHeight + 2, GameCanvas.centerX + width / 2, y + TextRenderer.fontHeight + 2, 0);
	}

    // soft key labels; -1 leaves a slot empty
    public static void drawSoftKeys(int nSoftleft, int nSoftcenter, int nSoftright)
    {
        // Each label is bottom aligned: the left one 1 pixel from the left edge, the centre one at
        // the middle, the right one 1 pixel from the right edge.
        if(nSoftleft != -1)
            SpriteLoader.drawFrameAtTransform(GameCanvas.keyInfoImage, 1, GameCanvas.screenHeight, nSoftleft, Graphics.BOTTOM | Graphics.LEFT);
        if(nSoftcenter != -1)
            SpriteLoader.drawFrameAtTransform(GameCanvas.keyInfoImage, GameCanvas.centerX, GameCanvas.screenHeight, nSoftcenter, Graphics.BOTTOM | Graphics.HCENTER);
        if(nSoftright != -1)
            SpriteLoader.drawFrameAtTransform(GameCanvas.keyInfoImage, GameCanvas.screenWidth - 1, GameCanvas.screenHeight, nSoftright, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private static void drawSentNotice()
    {
        String s = "Challenge Note has been successfully sent.";
        // Any result other than 1 is reported as a duplicate challenge.
        if(NetworkClient.putResult != 1)
			s = "You've already sent a challenge note for this game. |If the recipient abandons or defeats your challenge, you can challenge this person again.";
        GameMain.drawTextBox(GameCanvas.screenWidth - 20, 20, 20, s, 0xffffff);
    }

    /**
     * Three counters from the last refresh, separated by blank lines.
     */
    private static void drawReceivedSummary()
    {
        StringBuffer sb;
        (sb = new StringBuffer("")).append("Received Challenges:").append(Integer.toString(NetworkClient.newChallengeCount)).append("|");
        sb.append("|");
        sb.append("Defeated Challenges:").append(Integer.toString(NetworkClient.defeatedCount)).append("|");
        sb.append("|");
        sb.append("Surrendered Challenges:").append(Integer.toString(NetworkClient.surrenderedCount));
        GameMain.drawTextBox(140, TextRenderer.fontHeight + TextRenderer.fontHeight, TextRenderer.fontHeight, sb.toString(), 0xffffff);
    }

    private static void drawReceivedItem()
    {
        // pendingMessageIndex counts down, so with 3 gifts the entries at indexes 2, 1 and 0 are
        // shown in that order.
        String s = (new StringBuffer()).append("You have received ").append(GameText.itemNames[NetworkClient.giftItemIds[pendingMessageIndex - 1]]).append(" from ").append(NetworkClient.giftSenders[pendingMessageIndex - 1]).toString();
        GameMain.drawCenteredText(GameCanvas.screenWidth - 20, s, 0xffffff);
    }

    private static void drawProfileUpdated()
    {
        GameMain.drawCenteredText(GameCanvas.screenWidth - 20, "  |Your profile has successfully been updated.|", 0xffffff);
    }

    private static void drawNetworkCanceled()
    {
        GameMain.drawCenteredText(GameCanvas.screenWidth - 20, "  |Network connection canceled.|", 0xffffff);
    }

    private static void drawPhoneBlocked()
    {
        GameMain.drawCenteredText(GameCanvas.screenWidth - 20, "  |Your phone number is blocked. You should change your registered phone number to validate.|", 0xffffff);
    }

    private static void drawSameNumber()
    {
        GameMain.drawCenteredText(GameCanvas.screenWidth - 20, "  |You can not change to the same phone number.|", 0xffffff);
    }

    /**
     * Lays out the registration prompt centred around the panel middle, then the input field and
     * its hint.
     */
    private static void drawRegistration()
    {
        int spanY = 31 + Layout.panelHeight / 2;
        // With a field, the block height adds the field and half a line. With 3 lines, fontHeight
        // 12, spacing 6, a field 20 high and panelHeight 200, the block is 36 + 12 + 20 + 6 = 74
        // and starts at 131 - 37 = 94.
        if(inputMode == 30 || inputMode == 10)
            spanY -= (lineCount * TextRenderer.fontHeight + (lineCount - 1) * lineSpacing + DialogUi.fieldHeight(GameMain.inputField) + TextRenderer.fontHeight / 2) / 2;
        else
            spanY -= (lineCount * TextRenderer.fontHeight + (lineCount - 1) * lineSpacing) / 2;
        // Each prompt line is centred and followed by lineSpacing.
        for(int i = 0; i < dialogLines.length; i++)
        {
            TextRenderer.drawStringColor(dialogLines[i], GameCanvas.centerX, spanY, 17, 0xffffff);
            spanY = spanY + TextRenderer.fontHeight + lineSpacing;
        }

        DialogUi.drawAt(GameMain.inputField, GameCanvas.centerX - DialogUi.fieldWidth(GameMain.inputField) / 2, spanY);
        // The UserID step shows its length hint; its options appear only once 4 or more characters
        // are entered and the field is not being edited.
        if(inputMode == 30)
        {
            spanY = spanY + DialogUi.fieldHeight(GameMain.inputField) + lineSpacing;
            TextRenderer.drawStringAt(GameCanvas.centerX, spanY, "(4-12 characters)", 17);
            if(GameMain.inputField.getContentLength() >= 4 && !GameMain.inputField.isEnabled())
            {
                DialogUi.drawAll();
            }
        } else
        {
            // The phone step shows its options only for exactly 10 raw characters with editing
            // finished.
            if(inputMode == 10)
            {
                spanY = spanY + DialogUi.fieldHeight(GameMain.inputField) + lineSpacing;
                TextRenderer.drawStringAt(GameCanvas.centerX, spanY, "(10 digits)", 17);
                if(GameMain.inputField.getRawLength() == 10 && !GameMain.inputField.isEnabled())
                    DialogUi.drawAll();
            } else
            if(inputMode == 60)
                return;
            else
                DialogUi.drawAll();
        }
    }

    /**
     * Sets up one registration step: the wrapped prompt, the input field and the option labels.
     * The code i is then stored as inputMode; modes 60 and 80 also request a session.
     */
    public static void setDialogMode(int i, String s)
    {
        // Half a line between prompt lines, for every mode.
        lineSpacing = TextRenderer.fontHeight / 2;
        if(i == 0)
        {
            dialogLines = DialogUi.wrapText("This feature allows receiving of sms challenge messages. All text messaging will be charged in accordance to your subscription plan. Would you like to receive sms challenge messages?|1.Yes  2.No", wrapWidth);
            DialogUi.showMessage("", "", "BACK");
            GameMain.inputField = null;
        } else
        if(i == 30)
        {
            // The UserID field is pre-filled with s, so going back keeps the earlier entry.
            GameMain.inputField = new TextInputField(s, 12, 4, 12);
            dialogLines = DialogUi.wrapText("Please input a unique UserID for registration. |This UserID can not be changed once it has been entered.", wrapWidth);
            DialogUi.showMessage("OK", "EDIT", "BACK");
        } else
        if(i == 10)
        {
            GameMain.inputField = new TextInputField(s, 10, 10, 11);
            dialogLines = DialogUi.wrapText("Enter your phone number", wrapWidth);
            DialogUi.showMessage("OK", "EDIT", "BACK");
        } else
        if(i == 60)
        {
            // Waiting step: no field, and the network request starts.
            GameMain.inputField = null;
            dialogLines = DialogUi.wrapText("Connecting", wrapWidth);
            sessionPending = true;
            connectTimer = 0;
        } else
        if(i == 20)
        {
            dialogLines = DialogUi.wrapText((new StringBuffer()).append("An error has occurred. The phone number|").append(GameCanvas.phoneNumber).append("|is already in use.|Would you like to authenticate this phone number?").toString(), wrapWidth);
            DialogUi.showMessage("OK", "", "BACK");
        } else
        if(i == 40)
        {
            dialogLines = DialogUi.wrapText("This UserID has already been taken. Please choose another UserID.", wrapWidth);
            DialogUi.showMessage("", "", "BACK");
        } else
        if(i == 45)
        {
            dialogLines = DialogUi.wrapText("This is an invalid UserID. Please choose another UserID.", wrapWidth);
            DialogUi.showMessage("", "", "BACK");
        } else
        if(i == 50)
        {
            dialogLines = DialogUi.wrapText("Network has timed out.| Please try again later.", wrapWidth);
            DialogUi.showMessage("", "", "BACK");
        } else
        if(i == 55)
        {
            dialogLines = DialogUi.wrapText("  |Network connection canceled.|", wrapWidth);
            DialogUi.showMessage("", "", "BACK");
        } else
        if(i == 70)
        {
            // Completion marks the player registered and saves straight away, before the message
            // is shown.
            registered = 1;
            ackFlag = 0;
            SaveManager.saveGame();
            dialogLines = DialogUi.wrapText("Registration complete.", wrapWidth);
            DialogUi.showMessage("OK", "", "");
        } else
        if(i == 80)
        {
            GameMain.inputField = null;
            dialogLines = DialogUi.wrapText("Connecting", wrapWidth);
            sessionPending = true;
            connectTimer = 0;
            // Stages the current number for the authentication request.
            pendingText = GameCanvas.phoneNumber;
            DialogUi.showMessage("", "", "");
        } else
        if(i == 90)
        {
            GameMain.inputField = null;
            dialogLines = DialogUi.wrapText((new StringBuffer()).append("Authentication SMS|sent to|").append(GameCanvas.phoneNumber).toString(), wrapWidth);
            DialogUi.showMessage("OK", "", "");
        }
        inputMode = i;
        // Modes not listed leave dialogLines and lineCount as they were.
        if(dialogLines != null)
            lineCount = dialogLines.length;
        DialogUi.optionCount = 1;
    }

    /**
     * Registration key flow: SMS consent (0), then phone (10), then UserID (30), then waiting
     * (60). The other modes are reached by other callers of setDialogMode.
     */
    private static void keyRegistration(int keyCode)
    {
        // Every key first goes to the option selector, before the step checks it.
        DialogUi.moveSelection(keyCode);
        if(inputMode == 0)
        {
            // Keys 1, 2 and select answer the consent prompt; only key 2 turns SMS off.
            if(keyCode == Canvas.KEY_NUM1
				|| keyCode == Canvas.KEY_NUM2
				|| keyCode == -5)
            {
                if(keyCode == Canvas.KEY_NUM2)
                    smsEnabled = 0;
                else
                    smsEnabled = 1;
                setDialogMode(10, GameCanvas.phoneNumber);
                return;
            }
            if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
            {
                resetToMain();
                return;
            }
        } else
        if(inputMode == 10)
        {
            // Phone keys are ignored until exactly 10 raw characters are entered and editing is
            // off.
            if(GameMain.inputField.getRawLength() == 10 && !GameMain.inputField.isEnabled())
            {
                if(DialogUi.checkOption("OK", keyCode))
                {
                    // The number is accepted and the UserID step opens with the current UserID.
                    GameCanvas.phoneNumber = GameMain.inputField.getTrimmedText();
                    setDialogMode(30, GameCanvas.userId);
                }
                if(DialogUi.checkOption("EDIT", keyCode))
                    GameMain.inputField.setEnabled(true);
                if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(0, "");
                    return;
                }
            }
        } else
        if(inputMode == 30)
        {
            // UserID keys need 4 or more characters and editing finished.
            if(!GameMain.inputField.isEnabled() && GameMain.inputField.getContentLength() >= 4)
            {
                if(DialogUi.checkOption("OK", keyCode))
                {
                    GameCanvas.userId = GameMain.inputField.getTrimmedText();
                    // Stores the UserID and moves to the waiting step, which flags the session.
                    setDialogMode(60, "a");
                }
                if(DialogUi.checkOption("EDIT", keyCode))
                    GameMain.inputField.setEnabled(true);
                if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(10, GameCanvas.phoneNumber);
                    return;
                }
            }
        } else
        {
            // While waiting, keys are ignored.
            if(inputMode == 60)
                return;
            // After completion any key continues to the screen that asked for registration.
            if(inputMode == 70)
            {
                menuState = returnState;
                if(returnState == 3)
                {
                    subSelection = 0;
                    return;
                }
                if(returnState == 11)
                {
                    GameCanvas.startResultScene();
                    return;
                }
            } else
            if(inputMode == 20)
            {
                // On an in-use number, OK asks to authenticate it; BACK reopens an empty phone
                // entry.
                if(DialogUi.checkOption("OK", keyCode))
                {
                    setDialogMode(80, GameCanvas.phoneNumber);
                    return;
                }
                if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(10, "");
                    return;
                }
            } else
            if(inputMode == 40)
            {
                if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(30, GameCanvas.userId);
                    return;
                }
            } else
            if(inputMode == 45)
            {
                if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(30, "");
                    return;
                }
            } else
            if((inputMode == 50 || inputMode == 55))
            {
                // After a timeout or cancel, BACK leaves registration and unblocks input.
                if(DialogUi.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    resetToMain();
                    GameMain.inputBlocked = false;
                    return;
                }
            } else if (inputMode == 90) {
				if (DialogUi.checkOption("OK", keyCode)) {
					resetToMain();
					GameMain.inputBlocked = false;
				}
			}
        }
    }

    /**
     * Returns to the menu by replaying the opening: motion 0 restarts, and state 0 waits for it to
     * end before showing the main menu.
     */
    public static void resetToMain()
    {
        SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.mainMenuImage, 0, true, 1);
        menuState = 0;
        frame = 0;
        GameMain.inputField = null;
    }

    /**
     * Zeroes every element in place, so references held elsewhere see the cleared values.
     */
    private static void clearInts(int[] array)
    {
        for(int i = 0; i < array.length; i++)
            array[i] = 0;

    }

    /**
     * Uses empty strings rather than null, so drawing and equals calls on the entries keep
     * working.
     */
    private static void clearStrings(String[] array)
    {
        for(int i = 0; i < array.length; i++)
            array[i] = "";

    }

    private static void clearBytes(byte[] array)
    {
        for(int i = 0; i < array.length; i++)
            array[i] = 0;

    }

    /**
     * Clears progress, items, coins and records. Volume, sound effects, SMS and registration stay.
     */
    private static void resetGameData()
    {
        clearInts(gameScores);
        clearBytes(itemStates);
        clearBytes(itemCounts);
        clearBytes(gameLevels);
        coins = 0;
        recordCount = 0;
        extraRecord = 0;
        specialItem = 0;
        clearBytes(newItemFlags);
        resetFlag = 0;
    }

    /**
     * Clears every received challenge, dropped and beaten id, note and the challenge statistics,
     * with each count reset to 0.
     */
    private static void resetChallengeData()
    {
        receivedCount = 0;
        clearInts(challengeIds);
        clearStrings(senderNames);
        clearBytes(gameTypes);
        clearInts(challengeScores);
        clearStrings(challengeTexts);
        clearInts(droppedIds);
        clearInts(beatenIds);
        droppedCount = 0;
        beatenCount = 0;
        noteCount = 0;
        clearStrings(noteSenders);
        clearBytes(noteGameTypes);
        clearInts(noteDays);
        clearInts(noteScores);
        clearBytes(noteKinds);
        challengePoints = 0;
        challengesWon = 0;
        lostChallenges = 0;
    }

}
