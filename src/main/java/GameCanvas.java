/*
 * Runs the game's full-screen canvas and its single game loop. A background thread, started on the
 * first showNotify, runs each frame in this order: apply a queued screen change, apply at most one
 * queued key, update the active screen, repaint, load any newly requested screen, then sleep for
 * what is left of the frame budget. The integer `state` picks the screen, and the same switch on
 * it is repeated in updateFrame, paint and handleKey, which pass the work to GameMenu, GameFlow,
 * GameMain, ItemMenu, SpaceshipGame and the other screen classes. Screen changes go through
 * requestState, which only records pendingState. changeState then drops the old screen's objects
 * and loads the new screen's sprite sheets into the static image fields. Key events from the UI
 * thread reach the loop only through pendingKey and keyState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    // --- Static fields ---
    public static Julta midlet;
    /**
     * Set in the constructor; the static load and repaint helpers use it to force a paint outside
     * the loop.
     */
    public static GameCanvas instance;
    /**
     * Created once by showNotify and never replaced, so pausing and resuming reuses the same loop
     * thread.
     */
    private static Thread gameThread;
    public static SplashScreen splashScreen;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    private long frameStartTime;
    /**
     * Counted up once per updateFrame and reset to 0 when one of the gated screens accepts a key;
     * handleKey needs it above 1 in states 5 (selection 5), 6, 7 and 8.
     */
    public static int idleFrames = 0;
    /**
     * Selects the active screen in update, paint and key dispatch; it only changes at the start of
     * a loop pass, by taking over pendingState.
     */
    public static int state;
    /**
     * -1 means no change is queued; any other value becomes `state` at the start of the next loop
     * pass.
     */
    public static int pendingState = -1;
    /**
     * -9999 means no key is waiting; otherwise it holds the key code that keyPressed accepted.
     */
    public static int pendingKey = -9999;
    // 0 = no key waiting, 1 = key queued for the game thread, 2 = key handled this frame
    public static int keyState = 0;
    /**
     * Empty until filled elsewhere.
     */
    public static String userId = "";
    public static String phoneNumber = "";
    public static String newPhoneNumber = "";
    public static int frameCount;
    public static SoundPrompt soundPrompt;
    public static OutroScreen outroScreen;
    public static boolean running;
    /**
     * Set only when the application property Cheat_key is exactly "ON".
     */
    public static boolean cheatEnabled = false;

    public static SpriteSheet coinImage = null;
    public static SpriteSheet commonImage = null;
    public static SpriteSheet dobalImage = null;
    public static SpriteSheet earthRoomImage = null;
    public static SpriteSheet avoidImage = null;
    public static SpriteSheet catImage = null;
    public static SpriteSheet gameEndingImage = null;
    public static SpriteSheet gameFireImage = null;
    public static SpriteSheet gameItemImage = null;
    public static SpriteSheet landImage = null;
    public static SpriteSheet landSkyBgImage = null;
    public static SpriteSheet gamePopupImage = null;
    public static SpriteSheet repairImage = null;
    public static SpriteSheet skyImage = null;
    public static SpriteSheet gameSpaceImage = null;
    public static SpriteSheet keyInfoImage = null;
    public static SpriteSheet menuEarthImage = null;
    public static SpriteSheet uiLabTitleImage = null;
    public static SpriteSheet gameCommonImage = null;
    public static SpriteSheet gameEarthImage = null;
    public static SpriteSheet gamePlayerImage = null;
    public static SpriteSheet gamePlayerHeadImage = null;
    public static SpriteSheet gamePlayerEffectImage = null;
    public static SpriteSheet doctorImage = null;
    public static SpriteSheet gameCircleImage = null;
    public static SpriteSheet circleImage1 = null;
    public static SpriteSheet circleImage2 = null;
    public static SpriteSheet circleImage3 = null;
    public static SpriteSheet circleImage4 = null;
    public static SpriteSheet uiLabImage = null;
    public static SpriteSheet uiLabPreviewImage = null;
    public static SpriteSheet menuTextImage = null;
    public static SpriteSheet menuTextSelectedImage = null;
    public static SpriteSheet itemUiImage = null;
    public static SpriteSheet gameSpeedImage = null;
    public static SpriteSheet gameOverImage = null;
    public static SpriteSheet menuInGameImage = null;
    public static SpriteSheet mainMenuImage = null;
    public static SpriteSheet labTextImage = null;
    public static SpriteSheet logoImage = null;

    /**
     * Animation state objects are created in initSprites on the first entry to the title screen,
     * so they stay null during the splash and sound prompt screens.
     */
    public static ObjectState playerSprite = null;
    public static ObjectState headSprite = null;
    public static ObjectState effectSprite = null;
    public static ObjectState doctorSprite = null;
    /**
     * Three rows of five; changeState binds spriteGrid[0][0] to the main menu sheet.
     */
    public static ObjectState[][] spriteGrid = new ObjectState[3][5];
    public static ObjectState[] spritesSix = new ObjectState[6];
    public static ObjectState[] spritesFour = new ObjectState[4];
    /**
     * When set, updateFrame opens the name input or prepares text input once and then clears it.
     */
    public static boolean pendingRefresh = false;

    /**
     * Computed once in initLayout from the fixed 176-pixel width, so it works out to 0.
     */
    public static int offsetX = 0;
    public static byte miniGameCheat = 0;
    public static boolean scoreCheat = false;
    public static int paintCount;

    // --- Non-static fields ---
    public int hideCount = 0;
    public int showCount = 0;

    /**
     * Guards initLayout so the panel sizes are worked out only on the first showNotify.
     */
    static boolean layoutDone = false;

    // --- Constructor ---
    public GameCanvas(Julta midlet) {
        // Writes the static midlet field, which handleKey and updateFrame use to quit or open an
        // external page.
        this.midlet = midlet;
        instance = this;

        // The popup sheet is loaded before anything else and clearImages never drops it, so popups
        // can be drawn on every screen, including the splash.
        setFullScreenMode(true);
        gamePopupImage = SpriteLoader.loadSpr("game_popup.pzx");
        // Starts on the splash screen; the loop does not run yet, because the thread only starts
        // in showNotify.
        state = 1;

        TextRenderer.initFont();
        DialogUi.init();
        SoundPlayer.loadTracks();

        // Applies the stored menu volume to the sound player as soon as the tracks are loaded.
        SoundPlayer.setVolume(GameMenu.volumeLevel);
        Julta.paused = false;

        Object unused = null;

        String cheatProp;
        // The assignment inside the condition reads the property once. A missing property gives
        // null, and the && stops before equals is called.
        if ((cheatProp = midlet.getAppProperty("Cheat_key")) != null && cheatProp.equals("ON")) {
            cheatEnabled = true;
        }

        splashScreen = new SplashScreen();
        logoImage = SpriteLoader.loadSpr("gamevil_logo.pzx");
    }

    /**
     * Makes fresh ObjectState instances for every single sprite slot and array slot; called on
     * each entry to state 2, so any earlier animation state is replaced.
     */
    private static void initSprites() {
        playerSprite = new ObjectState();
        headSprite = new ObjectState();
        effectSprite = new ObjectState();
        doctorSprite = new ObjectState();

        // The loop index runs over the five columns of each of the three grid rows.
        for (int r = 0; r < 5; r++) {
            spriteGrid[0][r] = new ObjectState();
            spriteGrid[1][r] = new ObjectState();
            spriteGrid[2][r] = new ObjectState();
        }

        for (int r = 0; r < 6; r++) {
            spritesSix[r] = new ObjectState();
        }

        for (int r = 0; r < 4; r++) {
            spritesFour[r] = new ObjectState();
        }
    }

    /**
     * Reads the device size on each showNotify, but the values are then overwritten, so every
     * later layout sum works from 176x208.
     */
    private void initScreenSize() {
        screenWidth = getWidth();
        screenHeight = getHeight();

        String logMsg = " LCD_WIDTH =" + screenWidth;

        logMsg += " LCD_HEIGHT=" + screenHeight;

        // the layout is fixed to 176x208 whatever the device reports
        screenWidth = 176;
        screenHeight = 208;
        // With the fixed size this gives centerX 88 and centerY 104.
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    public final void run() {
        // Keeps looping while `running` is true; nothing shown here clears it, and the loop only
        // stops by quitting the midlet.
        while (running) {
            long elapsed;

            // While paused the pass skips all work, sleep and frame counting, and just tests the
            // flag again.
            if (Julta.paused) {
                continue;
            }

            frameCount++;
            frameStartTime = System.currentTimeMillis();

            // A key handled in the previous pass unlocks the queue only now, so keyPressed can
            // accept at most one key per pass.
            if (keyState == 2) {
                keyState = 0;
            }

            // pendingState is cleared here, before update and paint run, so the changeState call
            // below sees only a request made during this same pass.
            if (pendingState != -1) {
                state = pendingState;
                pendingState = -1;
            }

            // Only a key that keyPressed fully queued (keyState 1) is handled; marking it 2 keeps
            // the queue closed until the next pass starts.
            if (pendingKey != -9999 && keyState == 1) {
                handleKey(pendingKey);
                pendingKey = -9999;
                keyState = 2;
            }

            updateFrame();
            SoundPlayer.update();
            // serviceRepaints blocks until paint has run, so the frame is drawn before any new
            // screen starts loading.
            repaint();
            serviceRepaints();
            // Loads run at the end of the pass using the old and requested states. For example, a
            // request for state 3 made while in state 2 unloads the title here, and `state` itself
            // becomes 3 at the top of the next pass.
            changeState(state, pendingState);

            elapsed = computeFrameDelay();
            // A frame that used up its whole budget yields instead of sleeping, so the loop never
            // sleeps for a zero or negative time.
            if (elapsed > 0L) {
                sleep(elapsed);
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * Returns how long to sleep: a base period, minus 20 ms for each step of GameMenu.sfxLevel,
     * minus the time already spent since frameStartTime. For example, with sfxLevel 2, a level of
     * 15 and 30 ms of work: 190 - 40 - 30 = 120 ms. The result can be negative.
     */
    private long computeFrameDelay() {
        long delay;
        long elapsed;

        delay = 0L;

        // Only gameplay (state 5) that is not in gameState 3 speeds up, and only for selections 0,
        // 1, 2 and 4, each judged by its own level counter. Selection 5 and every other state use
        // the 200 ms base.
        if (state == 5 && GameMain.gameState != 3) {
            // The checks above 20 come first; if they were tested after the checks above 10, the
            // 180 ms base could never be reached.
            if ((GameFlow.selection == 0 && PatternGame.roundCount > 20)
                    || (GameFlow.selection == 1 && BattleLogic.level > 20)
                    || (GameFlow.selection == 2 && LaneManager.level > 20)
                    || (GameFlow.selection == 4 && ScrollGame.difficulty > 20)) {
                elapsed = 180
                        - GameMenu.sfxLevel * 20
                        - (System.currentTimeMillis() - frameStartTime);
            } else if ((GameFlow.selection == 0 && PatternGame.roundCount > 10)
                    || (GameFlow.selection == 1 && BattleLogic.level > 10)
                    || (GameFlow.selection == 2 && LaneManager.level > 10)
                    || (GameFlow.selection == 4 && ScrollGame.difficulty > 10)) {
                elapsed = 190
                        - GameMenu.sfxLevel * 20
                        - (System.currentTimeMillis() - frameStartTime);
            } else {
                elapsed = 200
                        - GameMenu.sfxLevel * 20
                        - (System.currentTimeMillis() - frameStartTime);
            }
        } else {
            elapsed = 200
                    - GameMenu.sfxLevel * 20
                    - (System.currentTimeMillis() - frameStartTime);
        }

        return elapsed;
    }

    /**
     * Queues the change for the next pass and turns on the loading bar at once, so paint draws the
     * bar, not the old screen, while the new screen loads.
     */
    public static void requestState(int newState) {
        pendingState = newState;
        GameMain.showLoading = true;
    }

    /**
     * Does nothing when no change is queued (-1) or when the target equals the current state.
     * Otherwise it first drops objects that belong only to the screen being left, then sets up the
     * target screen.
     */
    public static void changeState(int oldState, int newState) {
        if (newState == -1) {
            return;
        }
        if (oldState != newState) {
            switch (oldState) {
                // Leaving the splash, the sound prompt or the spaceship room drops its objects so
                // they can be garbage collected.
                case 1:
                    splashScreen = null;
                    break;
                case 2:
                    soundPrompt = null;
                    break;
                case 8:
                    SpaceshipGame.unloadZoneNames();
                    break;
                default:
                    break;
            }

            switch (newState) {
                case 2:
                    // The title screen is the first to need the animation state objects, so they
                    // are created here.
                    initSprites();
                    loadTitle();
                    GameMenu.frame = 0;
                    GameMenu.showOptions = false;
                    // With the fixed 208-pixel height, the last argument is 158.
                    GameMenu.scrollMenu = new ScrollTrack(8, 34,
                            7, 25, 34, screenHeight - 50);
                    break;

                case 3:
                    // The game is saved before the main menu sheets are loaded.
                    SaveManager.saveGame();
                    loadMainMenu();
                    GameMenu.menuState = 0;
                    SpriteLoader.setChangeMotion(spriteGrid[0][0], mainMenuImage,
                            0, true, 1);
                    GameMenu.mainSelection = 0;
                    GameMenu.frame = 0;
                    GameMain.scenePaused = false;

                    // A result or challenge offer left over from the last game is taken once. An
                    // unregistered user gets the registration dialog (menuState 41), which returns
                    // to menuState 11; a registered user goes straight to the result scene.
                    if (GameMain.resultYes || GameMain.offerChallenge) {
                        GameMain.offerChallenge = false;
                        GameMain.resultYes = false;
                        if (GameMenu.registered == 0) {
                            GameMenu.menuState = 41;
                            GameMenu.returnState = 11;
                            GameMenu.setDialogMode(0, "");
                        } else {
                            startResultScene();
                        }
                    }
                    break;

                case 4:
                    // Entering the lab resets the score, multiplier, combo and stage, so each
                    // visit starts a new run.
                    ItemMenu.reset();
                    SaveManager.saveGame();
                    loadLab();
                    GameMain.scenePaused = false;
                    GameFlow.showingScores = false;
                    GameFlow.screen = 1;
                    GameFlow.frames = 0;
                    GameMain.score = 0;
                    GameMain.multiplier = 1;
                    GameMain.comboTimer = 0;
                    GameMain.subMode = 0;
                    GameMain.resetStage();
                    GameMain.finalBonus = 0;
                    GameMain.gameState = 0;
                    GameFlow.dialogSkipped = false;

                    // Only the chosen mini-game has its init flag set, so GameMain prepares just
                    // that game later. Selection 1 also has its level counters zeroed here.
                    switch (GameFlow.selection) {
                        case 0:
                            GameMain.patternInitPending = true;
                            PatternGame.active = false;
                            PatternGame.phaseStep = 0;
                            break;
                        case 1:
                            BattleLogic.level = 0;
                            BattleLogic.mode = 0;
                            BattleLogic.count = 0;
                            BattleLogic.phase = 0;
                            GameMain.battleInitPending = true;
                            break;
                        case 2:
                            GameMain.laneInitPending = true;
                            break;
                        case 4:
                            GameMain.scrollInitPending = true;
                            break;
                        default:
                            break;
                    }

                    GameFlow.startNext();
                    break;

                case 5:
                    GameMain.frameCounter = 0;
                    GameMain.resetStage();
                    GameFlow.stage = 18;
                    // The stage text for gameplay is chosen by stage 18 plus the selected game as
                    // the sub-stage.
                    GameFlow.subStage = GameFlow.selection;
                    GameMain.loadStageText();
                    GameMain.scrollX = 70;
                    // Gameplay sheets are loaded here only when GameMenu.launchingGame is set; in
                    // that path repaintIfNotSaving skips its forced repaints.
                    if (GameMenu.launchingGame) {
                        loadGameImages();
                    }
                    break;

                case 6:
                    gameEndingImage = SpriteLoader.loadSpr("game_ending.pzx");
                    GameMain.frameCounter = 0;
                    break;

                case 7:
                    loadEarthRoom();
                    ItemMenu.reset();
                    // resetFlag counts entries into this room up to 3 and saves each time it goes
                    // up. Entry 1 shows stage 19 text, entry 2 shows stage 19 with the dialog
                    // open, and from entry 3 on it is stage 20 with ItemMenu.phase 1. It stays at
                    // 3, so later entries repeat the third branch without saving.
                    if (GameMenu.resetFlag < 3) {
                        GameMenu.resetFlag++;
                        SaveManager.saveGame();
                    }

                    if (GameMenu.resetFlag == 1) {
                        GameFlow.stage = 19;
                        GameFlow.subStage = 0;
                        GameMain.loadStageText();
                    } else if (GameMenu.resetFlag == 2) {
                        GameFlow.dialogOpen = true;
                        GameFlow.stage = 19;
                        GameFlow.subStage = 0;
                        GameMain.loadStageText();
                    } else if (GameMenu.resetFlag > 2) {
                        GameFlow.dialogOpen = true;
                        GameFlow.stage = 20;
                        GameFlow.subStage = 0;
                        GameMain.loadStageText();
                        ItemMenu.phase = 1;
                    }
                    break;

                case 8:
                    loadItemRoom();
                    SpaceshipGame.firstRun = true;
                    SpaceshipGame.state = 0;
                    SpaceshipGame.menuOpen = true;
                    // The help text is loaded first so its line count can size the spaceship info
                    // box.
                    GameMain.loadText("spaceship_first_help.txt", 160);
                    SpaceshipGame.updateBoxPosition(TextRenderer.getLineCount());
                    break;

                case 9:
                    // The saved game is read before the sound prompt is built, so the volume the
                    // prompt may change comes from the save.
                    SaveManager.loadGame();
                    soundPrompt = new SoundPrompt(0, screenWidth, screenHeight);
                    keyInfoImage = SpriteLoader.loadSpr("key_info.pzx");
                    break;

                case 10:
                    outroScreen = new OutroScreen(screenWidth, screenHeight);
                    // The outro's timer starts now; updateFrame quits the midlet once outroScreen
                    // reports it has expired.
                    outroScreen.setStartTime(System.currentTimeMillis());
                    ConfirmDialog.visible = false;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Moves the main menu to its result entry and copies the selected game and its stored score
     * into the network challenge fields, then opens name input. The cast to byte relies on the
     * selection being a small index into gameScores.
     */
    public static void startResultScene() {
        GameMenu.mainSelection = 1;
        GameMenu.menuState = 11;
        GameMenu.gameSelection = GameFlow.selection;
        NetworkClient.challengeType = (byte) GameMenu.gameSelection;
        NetworkClient.challengeScore = GameMenu.gameScores[GameMenu.gameSelection];
        GameMain.openNameInput();
    }

    // commonImage and gamePopupImage are kept across screens
    private static void clearImages() {
        coinImage = null;
        dobalImage = null;
        earthRoomImage = null;
        avoidImage = null;
        catImage = null;
        gameEndingImage = null;
        gameFireImage = null;
        gameItemImage = null;
        landImage = null;
        landSkyBgImage = null;
        repairImage = null;
        skyImage = null;
        gameSpaceImage = null;
        menuEarthImage = null;
        uiLabTitleImage = null;
        gameCommonImage = null;
        keyInfoImage = null;
        gameEarthImage = null;
        gamePlayerImage = null;
        gamePlayerHeadImage = null;
        gamePlayerEffectImage = null;
        doctorImage = null;
        gameCircleImage = null;
        circleImage1 = null;
        circleImage2 = null;
        circleImage3 = null;
        circleImage4 = null;
        uiLabImage = null;
        uiLabPreviewImage = null;
        menuTextImage = null;
        menuTextSelectedImage = null;
        itemUiImage = null;
        gameSpeedImage = null;
        gameOverImage = null;
        menuInGameImage = null;
        mainMenuImage = null;
        labTextImage = null;
        logoImage = null;
    }

    /**
     * Loads the sheets for the selected mini-game, then the sheets shared by gameplay. The value
     * put in progressDen before the first forced repaint makes paint show the loading bar.
     * Selection 3 matches no case and gets only the shared sheets.
     */
    public static void loadGameImages() {
        clearImages();
        GameMain.progressDen = 11;
        repaintIfNotSaving();
        gameCommonImage = SpriteLoader.loadSpr("game_common.pzx");

        switch (GameFlow.selection) {
            case 0:
                GameMain.progressDen = 11;
                gameCircleImage = SpriteLoader.loadSpr("game_circle.pzx");
                // The same file is loaded four times, each after a different setPaletteIndex call
                // (0 to 3), which gives four circle sheets from one source.
                SpriteLoader.setPaletteIndex(0);
                circleImage1 = SpriteLoader.loadSpr("game_circle.pzx");
                SpriteLoader.setPaletteIndex(1);
                circleImage2 = SpriteLoader.loadSpr("game_circle.pzx");
                SpriteLoader.setPaletteIndex(2);
                circleImage3 = SpriteLoader.loadSpr("game_circle.pzx");
                SpriteLoader.setPaletteIndex(3);
                circleImage4 = SpriteLoader.loadSpr("game_circle.pzx");
                repairImage = SpriteLoader.loadSpr("game_repair.pzx");
                break;
            case 1:
                GameMain.progressDen = 8;
                repaintIfNotSaving();
                catImage = SpriteLoader.loadSpr("game_cat.pzx");
                avoidImage = SpriteLoader.loadSpr("game_avoid.pzx");
                menuEarthImage = SpriteLoader.loadSpr("menu_earth.pzx");
                break;
            case 2:
                GameMain.progressDen = 7;
                repaintIfNotSaving();
                skyImage = SpriteLoader.loadSpr("game_sky.pzx");
                landSkyBgImage = SpriteLoader.loadSpr("game_land_sky_bg.pzx");
                break;
            case 4:
                GameMain.progressDen = 7;
                repaintIfNotSaving();
                landImage = SpriteLoader.loadSpr("game_land.pzx");
                landSkyBgImage = SpriteLoader.loadSpr("game_land_sky_bg.pzx");
                break;
            case 5:
                GameMain.progressDen = 5;
                repaintIfNotSaving();
                loadSpace();
                gameEarthImage = SpriteLoader.loadSpr("game_earth.pzx");
                gameFireImage = SpriteLoader.loadSpr("game_fire.pzx");
                gameOverImage = SpriteLoader.loadSpr("gameover.pzx");
                break;
            default:
                break;
        }

        menuInGameImage = SpriteLoader.loadSpr("menu_in_game.pzx");
        keyInfoImage = SpriteLoader.loadSpr("key_info.pzx");
        // Selection 5 uses the space scene and has no player, so the player, fire and speed sheets
        // are loaded only for the other games.
        if (GameFlow.selection != 5) {
            loadPlayer();
            loadPlayerHead();
            loadPlayerEffect();
            gameFireImage = SpriteLoader.loadSpr("game_fire.pzx");
            gameSpeedImage = SpriteLoader.loadSpr("game_speed.pzx");
        }

        coinImage = SpriteLoader.loadSpr("coin.pzx");
        // Called last, so the loading bar and any key pressed during the load are cleared only
        // once every sheet is in place.
        resetState();
    }

    /**
     * The stage argument is not used; every caller gets the same player sheet.
     */
    private static void loadPlayerForStage(int stage) {
        loadPlayer();
    }

    private static void loadPlayer() {
        gamePlayerImage = SpriteLoader.loadSpr("game_player.pzx");
    }

    private static void loadPlayerEffect() {
        gamePlayerEffectImage = SpriteLoader.loadSpr("game_player_effect.pzx");
    }

    public static void loadPlayerHead() {
        gamePlayerHeadImage = SpriteLoader.loadSpr("game_player_head_0.pzx");
    }

    /**
     * Forces an immediate paint, so the loading bar appears before a long load starts. It is
     * skipped while GameMenu.launchingGame is set.
     */
    public static void repaintIfNotSaving() {
        if (GameMenu.launchingGame) {
            return;
        }
        instance.repaint();
        instance.serviceRepaints();
    }

    private static void loadEarthRoom() {
        clearImages();
        GameMain.progressDen = 10;
        repaintIfNotSaving();
        earthRoomImage = SpriteLoader.loadSpr("earth_room.pzx");
        loadPlayerForStage(7);
        loadPlayerHead();
        loadPlayerEffect();
        doctorImage = SpriteLoader.loadSpr("game_doctor.pzx");
        // One forced repaint part way through, which moves the loading progress forward.
        tickRepaint();
        keyInfoImage = SpriteLoader.loadSpr("key_info.pzx");
        coinImage = SpriteLoader.loadSpr("coin.pzx");
        gameItemImage = SpriteLoader.loadSpr("game_item.pzx");
        resetState();
    }

    private static void loadTitle() {
        clearImages();
        // Sets progressDen to 4 and then increments it, leaving 5.
        GameMain.progressDen = 4;
        GameMain.progressDen++;
        repaintIfNotSaving();
        uiLabTitleImage = SpriteLoader.loadSpr("ui_lab_title.pzx");
        menuEarthImage = SpriteLoader.loadSpr("menu_earth.pzx");
        loadSpace();
        gameFireImage = SpriteLoader.loadSpr("game_fire.pzx");
        commonImage = SpriteLoader.loadSpr("common.pzx");
        resetState();
    }

    private static void loadMainMenu() {
        clearImages();
        GameMain.progressDen = 8;
        repaintIfNotSaving();
        mainMenuImage = SpriteLoader.loadSpr("mainmenu.pzx");
        menuEarthImage = SpriteLoader.loadSpr("menu_earth.pzx");
        loadSpace();
        tickRepaint();
        menuTextImage = SpriteLoader.loadSpr("menu_text.pzx");
        // The selected-text sheet is the same file loaded again after palette index 0 is set.
        SpriteLoader.setPaletteIndex(0);
        menuTextSelectedImage = SpriteLoader.loadSpr("menu_text.pzx");
        keyInfoImage = SpriteLoader.loadSpr("key_info.pzx");
        dobalImage = SpriteLoader.loadSpr("dobal.pzx");
        resetState();
    }

    public static void loadLab() {
        clearImages();
        GameMain.progressDen = 9;
        repaintIfNotSaving();
        uiLabImage = SpriteLoader.loadSpr("ui_lab.pzx");
        tickRepaint();
        keyInfoImage = SpriteLoader.loadSpr("key_info.pzx");
        loadPlayerForStage(4);
        loadPlayerHead();
        loadPlayerEffect();
        doctorImage = SpriteLoader.loadSpr("game_doctor.pzx");
        uiLabPreviewImage = SpriteLoader.loadSpr("ui_lab_preview.pzx");
        labTextImage = SpriteLoader.loadSpr("lab_text.pzx");
        resetState();
    }

    private static void loadSpace() {
        gameSpaceImage = SpriteLoader.loadSpr("game_space.pzx");
    }

    /**
     * Ends a load: drops any key queued while loading, so it does not reach the new screen, hides
     * the loading bar and zeroes both progress counters.
     */
    private static void resetState() {
        pendingKey = -9999;
        keyState = 0;
        GameMain.showLoading = false;
        GameMain.progressNum = 0;
        GameMain.progressDen = 0;
    }

    /**
     * Only while the loading bar is shown, adds one to progressNum and blocks until the bar is
     * painted again.
     */
    public static void tickRepaint() {
        if (GameMain.showLoading) {
            GameMain.progressNum++;
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    /**
     * Forces a paint only while GameMenu.connecting is set, so the connection display can refresh
     * outside the loop's normal paint.
     */
    public static void repaintIfFlagged() {
        if (GameMenu.connecting) {
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    private static void loadItemRoom() {
        clearImages();
        GameMain.progressDen = 10;
        repaintIfNotSaving();
        gameItemImage = SpriteLoader.loadSpr("game_item.pzx");
        itemUiImage = SpriteLoader.loadSpr("item_ui.pzx");
        tickRepaint();
        keyInfoImage = SpriteLoader.loadSpr("key_info.pzx");
        menuTextImage = SpriteLoader.loadSpr("menu_text.pzx");
        SpriteLoader.setPaletteIndex(0);
        menuTextSelectedImage = SpriteLoader.loadSpr("menu_text.pzx");
        loadPlayerForStage(8);
        loadPlayerHead();
        loadPlayerEffect();
        doctorImage = SpriteLoader.loadSpr("game_doctor.pzx");
        // The zone names loaded here are released by changeState when state 8 is left.
        SpaceshipGame.loadZoneNames();
        resetState();
    }

    // --- Static utility methods ---

    public static void sleep(long millis) {
        // An interrupt ends the wait early and skips the yield; the caller is not told.
        try {
            Thread.sleep(millis);
            Thread.yield();
        } catch (InterruptedException e) {
            return;
        }
    }

    // --- Canvas overrides ---

    public final void keyPressed(int keyCode) {
        // Runs on the UI thread. It queues a key only when the queue is empty (keyState 0) and the
        // code is a digit '0' to '9' or one of -1 to -8. Any other key, or any key that arrives
        // while the queue is full, is dropped.
        boolean validKey;

        if (keyState == 0) {
            validKey = false;
            switch (keyCode) {
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case '0':
                case -8:
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                    validKey = true;
                    break;
                default:
                    break;
            }

            if (!validKey) {
                return;
            }

            // pendingKey is written before keyState becomes 1, so the loop's check never handles a
            // code that has not been set yet.
            pendingKey = keyCode;
            keyState = 1;
        }

        // This check runs even when the key was not queued, so -7 still cancels a running
        // connection while another key is waiting. The cancel flag is set only once.
        if (keyCode != 0 && GameMenu.connecting && keyCode == -7 && !NetworkClient.cancelled) {
            NetworkClient.cancelled = true;
        }
    }

    /**
     * Runs on the game thread for the single key queued in this pass. The order of checks decides
     * who gets the key: an enabled input field, then a network error message, then the confirm
     * dialog, and only then the current screen.
     */
    private static void handleKey(int key) {
        // key codes -32 and -33 are ignored
        if (key != -32 && key != -33) {
            if (Julta.paused) {
                return;
            }
            // An enabled text field takes every key, before any remapping.
            if (GameMain.inputField != null && GameMain.inputField.isEnabled()) {
                GameMain.handleInputResult(key);
                return;
            }
            // Outside the spaceship room, '4' and '6' become -3 and -4, so the screens see one
            // code for each direction. State 8 receives the raw digits.
            if (state != 8) {
                if (key == '4') {
                    key = -3;
                } else if (key == '6') {
                    key = -4;
                }
            }
            // While a connection error is shown, any key closes it and moves the menu back:
            // menuState 13 goes to 10, 21 and above go to 20, and 5 resets optionState. The key
            // goes no further. Error state 41 is left alone.
            if (GameMenu.connectFailed && GameMenu.menuState != 41) {
                GameMenu.connectFailed = false;
                if (GameMenu.menuState == 13) {
                    GameMenu.menuState = 10;
                } else if (GameMenu.menuState >= 21) {
                    GameMenu.menuState = 20;
                } else if (GameMenu.menuState == 5) {
                    GameMenu.optionState = 0;
                }
                ItemMenu.giftMode = 0;
                return;
            }

            // Result 1 means the dialog used the key; result 2 means it was confirmed and acts on
            // dialogType. Any other result lets the key reach the current screen.
            switch (ConfirmDialog.onInput(key)) {
                case 1:
                    return;
                case 2:
                    if (ConfirmDialog.dialogType == 0) {
                        // requestState turns the loading bar on, and it is turned off again at
                        // once, so the outro opens with no loading display.
                        requestState(10);
                        GameMain.showLoading = false;
                        return;
                    }
                    if (ConfirmDialog.dialogType == 1) {
                        requestState(4);
                        GameMain.showLoading = true;
                        return;
                    }
                    if (ConfirmDialog.dialogType == 3) {
                        requestState(3);
                        GameMain.showLoading = true;
                        GameMain.gameState = 0;
                        return;
                    }
                    if (ConfirmDialog.dialogType == 2) {
                        // Opens an external page through the platform and then quits. An exception
                        // from either call is caught, so the key press just ends.
                        try {
                            midlet.platformRequest("http://games.example/moregames/index.php");
                            midlet.quit();
                        } catch (Exception e) {
                            // intentionally empty
                        }
                        return;
                    }
                    return;
                default:
                    break;
            }

            switch (state) {
                case 2:
                    GameMenu.exitTitle();
                    break;
                case 3:
                    GameMenu.keyPressed(key);
                    break;
                case 4:
                    GameFlow.onKey(key);
                    break;
                case 5:
                    if (GameFlow.selection == 5) {
                        // These screens accept a key only after more than one frame has passed
                        // since the last accepted key, and then reset the count. Keys pressed
                        // sooner are dropped, not delayed.
                        if (idleFrames > 1) {
                            GameScene.keyPressed(key);
                            idleFrames = 0;
                        }
                    } else {
                        GameMain.handleKey(key);
                    }
                    break;
                case 6:
                    if (idleFrames > 1) {
                        GameMain.skipCredits();
                        idleFrames = 0;
                    }
                    break;
                case 7:
                    if (idleFrames > 1) {
                        ItemMenu.handleKey(key);
                        idleFrames = 0;
                    }
                    break;
                case 8:
                    if (idleFrames > 1) {
                        SpaceshipGame.handleKey(key);
                        idleFrames = 0;
                    }
                    break;
                case 9:
                    // The prompt reports true when a choice is made, and the title screen is then
                    // queued. Choosing sound on raises a zero volume to 3; choosing sound off
                    // forces it to 0. Either change is saved, but a volume that is already above
                    // zero is kept and not saved again.
                    if (soundPrompt.handleKey(key)) {
                        requestState(2);
                        GameMain.showLoading = true;
                        if (soundPrompt.soundOn) {
                            if (GameMenu.volumeLevel == 0) {
                                GameMenu.volumeLevel = 3;
                                SaveManager.saveGame();
                            }
                        } else {
                            GameMenu.volumeLevel = 0;
                            SaveManager.saveGame();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Canvas.paint override
    protected final void paint(Graphics g) {
        // The Graphics object is handed to the drawing helpers first, since they draw through it
        // rather than through a parameter.
        paintCount++;
        GraphicsUtil.setGraphics(g);
        TextRenderer.beginDraw(g);

        // While loading, only the loading bar is drawn, and the screen, overlays and dialog are
        // skipped.
        if (GameMain.showLoading) {
            GameMain.drawLoadingBar();
            return;
        }

        // Once connectTimer reaches 3, the screen and HUD are no longer drawn; only the network
        // overlays and the confirm dialog below are painted.
        if (GameMenu.connectTimer < 3) {
            switch (state) {
                case 1:
                    SplashScreen.paint(g);
                    break;
                case 2:
                    GameMenu.drawTitle();
                    break;
                case 3:
                    GameMenu.drawMenu();
                    break;
                case 4:
                    GameFlow.draw();
                    break;
                case 5:
                    if (GameFlow.selection == 5) {
                        GameScene.drawFrame();
                    } else {
                        GameMain.render();
                    }
                    break;
                case 6:
                    GameMain.drawCredits();
                    break;
                case 7:
                    ItemMenu.draw();
                    break;
                case 8:
                    SpaceshipGame.render();
                    break;
                case 9:
                    soundPrompt.draw();
                    break;
                case 10:
                    outroScreen.draw(g);
                    break;
                default:
                    break;
            }

            drawHud();
            DialogUi.drawIfVisible(GameMain.inputField);
        }

        // A connection error has priority over the connecting display; at most one of the two is
        // drawn.
        if (GameMenu.connectFailed) {
            GameMenu.drawNetworkError();
        } else if (GameMenu.sessionPending) {
            GameMenu.drawConnecting();
        }

        // The confirm dialog is drawn last, so it sits above every screen and network overlay.
        ConfirmDialog.render();

        // A loader sets progressDen before its first forced repaint, so this turns the loading bar
        // back on for the next paint. resetState zeroes progressDen, so this stops once the load
        // is done.
        if (GameMain.progressDen > 0) {
            GameMain.showLoading = true;
        }
    }

    /**
     * Draws the input field at (21, 105) only when one exists and neither the menu nor the screen
     * is in one of the states that handle text entry themselves (menu states 5, 11, 13, 41 and 99,
     * and screens 7 and 8).
     */
    private static void drawHud() {
        if (GameMain.inputField == null) {
            return;
        }

        if (GameMenu.menuState == 41) {
            return;
        }
        if (GameMenu.menuState == 5) {
            return;
        }
        if (GameMenu.menuState == 11) {
            return;
        }
        if (state == 7) {
            return;
        }
        if (state == 8) {
            return;
        }
        if (GameMenu.menuState == 13) {
            return;
        }
        if (GameMenu.menuState == 99) {
            return;
        }

        DialogUi.drawAt(GameMain.inputField, 21, 105);
    }

    // --- Main game update dispatcher ---
    private static void updateFrame() {
        // The loop already skips paused passes, so this counts each frame that does run.
        if (!Julta.paused) {
            idleFrames++;
        }
        switch (state) {
            case 1:
                splashScreen.update();
                break;
            case 2:
                GameMenu.updateTitle();
                break;
            case 3:
                GameMenu.updateMenu();
                break;
            case 4:
                GameFlow.update();
                break;
            case 5:
                // Selection 5's scene gets no update call here; it changes only through
                // GameScene.keyPressed and is drawn by GameScene.drawFrame.
                if (GameFlow.selection != 5) {
                    GameMain.update();
                }
                break;
            case 6:
                GameMain.updateCredits();
                break;
            case 7:
                ItemMenu.update();
                break;
            case 8:
                SpaceshipGame.update();
                break;
            case 10:
                // The outro ends the application once its timer runs out.
                if (outroScreen.isExpired()) {
                    midlet.quit();
                }
                break;
            default:
                break;
        }

        if (pendingRefresh) {
            if (GameMenu.menuState == 11) {
                GameMain.openNameInput();
            } else {
                GameMain.prepareTextInput();
            }
            pendingRefresh = false;
        }

        // Runs every frame whatever the state, so a network session keeps going across screen
        // changes.
        NetworkClient.runSession();
    }

    @Override
    public final void hideNotify() {
        hideCount++;
        onPause();
    }

    /**
     * Runs only on the first hide after a resume. It stops sound, drops any queued key and pauses
     * active gameplay. Selection 5 is paused only when GameScene.endTimer is 5 and no intro is
     * playing; other games move from gameState 2 to 3.
     */
    private static void onPause() {
        if (Julta.paused) {
            return;
        }
        Julta.paused = true;
        SoundPlayer.player.hide();
        pendingKey = -9999;
        keyState = 0;

        if (state == 5) {
            if (GameFlow.selection == 5) {
                if (GameScene.endTimer == 5 && !GameScene.introPlaying) {
                    GameMain.scenePaused = true;
                }
            } else {
                if (GameMain.gameState == 2) {
                    GameMain.gameState = 3;
                }
            }
        }
    }

    @Override
    public final void showNotify() {
        // Unpauses before anything else, so a loop thread that already exists continues with its
        // next pass.
        showCount++;
        Julta.paused = false;
        if (gameThread == null) {
            running = true;
            // The thread is created once. setPriority(1) is Thread.MIN_PRIORITY, so the UI thread
            // that delivers keys and paints runs ahead of the loop.
            gameThread = new Thread(this);
            gameThread.start();
            gameThread.setPriority(1);
        }

        // Screen size is set again on every show, but initLayout derives the panel sizes only the
        // first time.
        initScreenSize();
        initLayout();
        SoundPlayer.player.show();

        // The title music starts again on resume only once the title has finished loading.
        if (state == 2 && !GameMain.showLoading) {
            SoundPlayer.playTrack(15);
        }

        // Keys pressed while hidden, or before this point, are thrown away so that the resumed
        // screen starts with an empty queue.
        pendingKey = -9999;
        keyState = 0;
    }

    private static void initLayout() {
        if (!layoutDone) {
            layoutDone = true;
            // With the fixed 176x208 size: panelHeight = 208 - 31 - 14 = 163, panelWidth = 166,
            // wrapWidth = 150 and offsetX = 0.
            Layout.panelHeight = screenHeight - 31 - 14;
            Layout.panelWidth = screenWidth - 10;
            GameMenu.wrapWidth = Layout.panelWidth - 16;
            offsetX = (screenWidth - 176) / 2;
        }
    }

}
