/*
 * Runs the play loop shared by several mini-games, picked by GameFlow.selection, as a
 * frame-by-frame state machine in gameState. update advances the intro (0), play (2), pause (3),
 * stage end (4) and the game-over and result screens (6, 7, 8), and render draws that state on top
 * of the selected game. Score, combo multiplier, challenger tracking and popup timers live in
 * static fields that update, the draw helpers and handleKey all read and write. Some draw helpers
 * also advance timers or add score, so render must run once per frame after update, and resetStage
 * must come before a return to state 0. The rest of the file covers the pause menu, the credits,
 * tutorial speech bubbles built from resource text files, help pages and text-input routing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameMain {
    /**
     * Top-level state: 0 stage intro, 2 play, 3 paused, 4 end-of-stage animation, 6 game-over
     * image, 7 result animation, 8 result screen. update does nothing for 1, 5 or any other value,
     * and handleKey reacts only in 2, 3, 7 and 8.
     */
    public static int gameState = 0;
    /**
     * Frame count raised by update and updateCredits unless Julta.paused. It must be 0 when state
     * 0 begins, because updateIntro starts the intro on value 1. Entering state 7 resets it so
     * animateResult can wait ten frames, and the result and credits screens time their animations
     * from it.
     */
    public static int frameCounter = 0;
    public static int playTicks = 0;
    /**
     * Frames drawScrollText has run; after 60 the text panel starts to slide off to the right.
     */
    public static int marqueeTicks = 0;
    /**
     * Stage length in frames for updateSpawnTimer, which sets it back to 60 on each call; the end
     * warning starts at frameLimit - 50, which is frame 10.
     */
    public static int frameLimit = 60;
    /**
     * Frames of the current round, counted by updateSpawnTimer outside the challenge phase;
     * startChallenge and resetStage set it back to zero.
     */
    public static int waveTimer = 0;
    public static boolean scrollLocked = false;
    /**
     * Frames since subMode 1 began. Frame 1 starts the challenge sprites and music, frame 35
     * starts the countdown sprite, and past 50 startChallenge ends the phase unless busyFlag holds
     * it.
     */
    public static int phaseTimer = 0;
    public static int exitTimer = 0;
    /**
     * 0 is normal play, 1 is the challenge phase opened by startChallengeMode, and 2 is set by
     * startChallenge when that phase closes; updateChallengeMode turns 2 back into 0 on the next
     * frame.
     */
    public static int subMode = 0;
    /**
     * Combo multiplier, 1 at rest. Each evade scored by updateScore raises it by one before it is
     * used, and updateCombo drops it back to 1 when the combo window runs out.
     */
    public static int multiplier = 1;
    /**
     * Hits counted by onHit during the challenge phase. They are turned into scoreGain and cleared
     * when the phase ends, and a count of 1 also changes how the hit popup starts.
     */
    public static int hitCount = 0;
    /**
     * Frames since the last evade. updateCombo compares it with 41 for selection 0 or 71 for the
     * other games, and drawComboFrame draws it as a shrinking gauge.
     */
    public static int comboTimer = 0;
    /**
     * Result of nextRandom(2) taken when the challenge phase starts: 0 picks track 2, anything
     * else track 3. It is kept so that resuming from pause replays the same track.
     */
    public static int lastRoll = 0;
    /**
     * True while the boost sprite on spritesSix[2] is shown; updateChallengeMode sets it once the
     * bubble sprite ends and clears it once the boost sprite ends.
     */
    public static boolean prevHeld = false;
    /**
     * Asks updateScore to turn hitCount into scoreGain on its next run; it is set when the
     * challenge phase ends.
     */
    public static boolean pendingScore = false;
    public static int score = 0;
    /**
     * One counter shared by the pop score, hit number and bonus number popups. Each popup raises
     * it and puts it back to 0 when it finishes, and onHit also restarts it.
     */
    public static int flashTimer = 0;
    /**
     * Points for one scored event, and also the number the pop score shows.
     */
    public static int scoreStep = 0;
    /**
     * Total for the challenge phase, hitCount times multiplier, shown by drawBonusNumber.
     */
    public static int scoreGain = 0;
    /**
     * Set by startNormalMode: the next updateScore adds scoreStep once and clears it.
     */
    public static boolean scoreAdd = false;
    /**
     * Set by startChallengeMode: the next updateScore raises multiplier and adds scoreStep times
     * the new multiplier.
     */
    public static boolean evadeFlag = false;
    /**
     * Shows the scoreStep popup above the player; updateFlash clears it once its timer passes 5.
     */
    public static boolean flashFlag = false;
    public static boolean exitFlag = false;
    public static boolean hitFlag = false;
    public static boolean bonusFlag = false;
    /**
     * Set whenever score passes the stored best for this game; it picks the high-score message on
     * the result screen.
     */
    public static boolean bestFlag = false;
    /**
     * Coins earned by the round, score / 50 rounded down; for example, a score of 137 gives 2.
     */
    public static int finalBonus = 0;
    public static boolean warningFlag = false;
    public static boolean laneInitPending = false;
    public static boolean scrollInitPending = false;
    public static boolean patternInitPending = false;
    public static boolean battleInitPending = false;
    /**
     * Number of received challenges for this game whose score is still at or above the current
     * score. The lowest such score goes in nearestDeadline and its slot in nearestIndex; all three
     * come from findNearestChallenger.
     */
    public static int challengerCount = 0;
    public static int nearestDeadline = 0;
    public static int nearestIndex = 0;
    /**
     * True while the challenger-beaten sprite plays. It stops updateBeatCheck from counting
     * another win until the sprite ends, after which beatenFlag is set.
     */
    public static boolean challengeActive = false;
    public static boolean beatenFlag = false;
    /**
     * Pause menu cursor, wrapping within 0 to 5: resume, help, volume, and three ConfirmDialog
     * prompts.
     */
    public static int menuIndex = 0;
    public static int pauseMenuFrame = 0;
    public static boolean menuOpen = false;
    public static int playerX;
    public static int playerY;
    public static int hopCount = 0;
    /**
     * Player frame kept across one step while paused, so the step does not move the animation.
     */
    public static int savedFrame = 0;
    /**
     * Held by the scroll game's lane moves. While it is set, startChallenge will not end the
     * challenge phase and a press does not start holding.
     */
    public static boolean busyFlag = false;
    public static boolean flagU = false;
    /**
     * Set with busyFlag when the scroll game's one-lane move starts in the challenge phase, so
     * later releases do not start it again; resetStage clears it.
     */
    public static boolean flagV = false;
    /**
     * Frame kept across one animateSprite call while paused.
     */
    public static int savedAnimFrame = 0;
    public static boolean flagX = false;
    public static boolean inputBlocked = false;
    /**
     * Left edge of the sliding text panel. scrollSpeed grows by 10 each frame once the slide
     * starts, so the panel speeds up as it goes.
     */
    public static int scrollX = 0;
    public static int scrollSpeed = 0;
    /**
     * Result screen choice: 0 is play again, 1 is back to the lab.
     */
    public static int dialogChoice = 0;
    /**
     * Set together with bestFlag at game over. Like offerChallenge, it shows the yes/no challenge
     * prompt and changes what keys do on the result screen.
     */
    public static boolean resultYes = false;
    public static boolean offerChallenge = false;
    public static int cachedWidth;
    /**
     * Pause flag used instead of gameState when GameFlow.selection is 5. It freezes sprites in
     * animateSprite and is cleared by resume in the pause menu.
     */
    public static boolean scenePaused = false;
    /**
     * Wrapped lines of the text being shown; the loaders below replace it and the text drawing
     * code iterates it.
     */
    public static String[] textLines = new String[11];
    public static boolean showLoading = false;
    /**
     * Loading progress as progressNum out of progressDen; drawLoadingBar draws nothing while
     * progressDen is 0.
     */
    public static int progressNum = 0;
    public static int progressDen = 0;
    /**
     * Single text field shared by every input screen. prepareTextInput or openNameInput create it
     * lazily, and it is set to null once its input is taken or cancelled.
     */
    public static TextInputField inputField;

    /**
     * Runs one frame of game logic for the current gameState; states 1 and 5 and unlisted values
     * are left untouched.
     */
    public static void update() {
        if (!Julta.paused) frameCounter++;
        switch(gameState) {
            // The intro runs this whole block every frame until updateIntro moves to state 2, so
            // stage setup, intro motions and the challenger scan repeat on each intro frame.
            // nearestIndex is zeroed first because findNearestChallenger leaves it alone when
            // nothing matches.
            case 0:
                prepareStage();
                startStageIntro();
                nearestIndex = 0;
                resultYes = false;
                offerChallenge = false;
                findNearestChallenger();
                updateIntro();
                break;
            case 1:
            case 5:
            default:
                break;
            // Order matters here. The selected game's update sets flags such as evadeFlag,
            // scoreAdd and pendingScore, updateScore turns them into score in the same frame, and
            // updateBeatCheck then compares that new score with the nearest challenger.
            case 2:
                playTicks++;
                switch(GameFlow.selection) {
                    case 0:
                        PatternGame.update();
                        break;
                    case 1:
                        BattleLogic.update();
                        break;
                    case 2:
                        LaneManager.updateFrame();
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        ScrollGame.update();
                }
                updateScore();
                updateBeatCheck();
                updateStageState();
                updateCombo();
                updateChallengeMode();
                updateFlash();
                break;
            case 3:
                updateMenu();
                break;
            case 6:
                updateGameOverFade();
                break;
            case 4:
                updateGameOver();
        }
    }

    /**
     * Draws the frame in layers: background first, the selected game over it, then the shared HUD
     * and popups. Several helpers change state while drawing. drawWarning clears warningFlag,
     * drawScrollText slides its panel, drawHitNumbers adds to score, the popups run their timers
     * and animateResult moves state 7 to 8. For that reason render has to be called once per
     * frame.
     */
    public static void render() {
        drawBackground();
        switch(GameFlow.selection) {
            case 0:
                PatternGame.render();
                break;
            case 1:
                BattleLogic.render();
                break;
            case 2:
                LaneManager.renderFrame();
                break;
            case 3:
            default:
                break;
            case 4:
                ScrollGame.draw();
        }
        if (gameState == 0) drawIntroSprite();
        if (gameState == 0 || gameState == 2 || gameState == 3) drawWarning();
        drawChallengeBubble();
        drawCountdown();
        drawOverlays();
        drawComboFrame();
        drawCounters();
        drawBoostSprite();
        drawGoalSprite();
        drawScrollText();
        drawScoreCounters();
        // Popups are drawn, and their timers advance, only during play; in any other state they
        // freeze where they are.
        if (gameState == 2) {
            drawPopScore();
            drawHitNumbers();
            drawBonusNumber();
        }
        if (gameState == 3) drawPauseScreen();
        // States 4, 6, 7 and 8 each draw their end-of-round layer last, over the HUD.
        switch(gameState) {
            case 4:
                drawPlayer();
                break;
            case 6:
                drawGameOverSprite();
                break;
            case 7:
                animateResult();
                break;
            case 8:
                drawResult();
        }
    }

    /**
     * Sets up the selected game's round; selection 3 and any other value have no stage to prepare.
     */
    private static void prepareStage() {
        switch(GameFlow.selection) {
            case 0:
                PatternGame.initPatterns();
                break;
            case 1:
                BattleLogic.resetLevel();
                break;
            case 2:
                LaneManager.startRound();
                break;
            case 3:
            default:
                break;
            case 4:
                ScrollGame.reset();
        }
    }

    /**
     * Starts the player's intro motion for the selected game: motion 11 for selection 0, 5 for
     * selection 1, 0 for selections 2 and 4, and nothing for the rest.
     */
    public static void startStageIntro() {
        switch(GameFlow.selection) {
            case 0:
                setAllMotions(11, true, 96);
                break;
            case 1:
                setAllMotions(5, true, 96);
                break;
            case 2:
            case 4:
                setAllMotions(0, true, 96);
        }
    }

    // Counts the challengers of the current game not yet beaten and finds the lowest score among them.
    private static void findNearestChallenger() {
        // Both outputs start at 0 before the scan. A nearestDeadline of 0 also means no candidate
        // has been found yet, so the first match is always taken.
        challengerCount = 0;
        nearestDeadline = 0;

        for (int i = 0; i < GameMenu.receivedCount; ++i) {
            if (GameMenu.gameTypes[i] == GameFlow.selection) {
                int challengeScore = GameMenu.challengeScores[i];
                // A challenger counts while its score is at or above the current score, so a tie
                // still counts as unbeaten. With challengers at 30, 12 and 45 for this game and a
                // score of 10, the scan ends with challengerCount 3 and nearestDeadline 12.
                if (challengeScore >= score) {
                    ++challengerCount;
                    if (nearestDeadline == 0) {
                        nearestIndex = i;
                        nearestDeadline = challengeScore;
                    } else if (nearestDeadline > challengeScore) {
                        nearestIndex = i;
                        nearestDeadline = challengeScore;
                    }
                }
            }
        }

    }

    private static void updateIntro() {
        // Frame 1 starts the intro music and the one-shot intro motion. The intro ends on the
        // first later frame where spritesFour[0] reports ended == 1.
        if (frameCounter == 1) {
            SoundPlayer.playTrack(0);
            SpriteLoader.setChangeMotion(GameCanvas.spritesFour[0], GameCanvas.gameCommonImage, 2, true, 1);
        } else if (GameCanvas.spritesFour[0].ended == 1) {
            gameState = 2;
        }

    }

    /**
     * Turns the flags set during play into score, taking at most one of three cases per frame, in
     * priority order: evadeFlag, then scoreAdd, then pendingScore. scoreStep is 1 for selections
     * 0, 1, 2 and 4, and selection 3 keeps the previous scoreStep.
     */
    private static void updateScore() {
        if (evadeFlag) {
            switch(GameFlow.selection) {
                case 0:
                    scoreStep = 1;
                    break;
                case 1:
                    scoreStep = 1;
                    break;
                case 2:
                    scoreStep = 1;
                    break;
                case 3:
                default:
                    break;
                case 4:
                    scoreStep = 1;
            }

            // The multiplier rises before it is applied: with multiplier 1 and score 48, an evade
            // makes the multiplier 2 and the score 50.
            ++multiplier;
            score += scoreStep * multiplier;
            // Detects crossing a multiple of 50 by comparing score / 50 before and after the gain.
            // 48 + 2 = 50 gives 0 against 1 and shows the warning sprite, while 50 + 2 = 52 gives
            // 1 against 1 and does not.
            if (score / 50 != (score - scoreStep * multiplier) / 50) {
                showWarning();
            }

            // The best score for this game is updated in GameMenu.gameScores as soon as it is
            // passed, not at game over, and bestFlag records that it happened.
            if (score > GameMenu.gameScores[GameFlow.selection]) {
                GameMenu.gameScores[GameFlow.selection] = score;
                bestFlag = true;
            }

            // Restarts the combo frame animation and the combo window, so every evade gives
            // updateCombo a fresh 41 or 71 frames.
            SpriteLoader.setChangeMotion(GameCanvas.spritesSix[4], GameCanvas.gameCommonImage, 4, true, 96);
            comboTimer = 0;
            evadeFlag = false;
        } else {
            if (scoreAdd) {
                switch(GameFlow.selection) {
                    case 0:
                        scoreStep = 1;
                        break;
                    case 1:
                        scoreStep = 1;
                        break;
                    case 2:
                        scoreStep = 1;
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        scoreStep = 1;
                }

                score += scoreStep;
                if (score / 50 != (score - scoreStep) / 50) {
                    showWarning();
                }

                if (score > GameMenu.gameScores[GameFlow.selection]) {
                    GameMenu.gameScores[GameFlow.selection] = score;
                    bestFlag = true;
                }

                scoreAdd = false;
            } else {
                // Closes the challenge phase total: scoreGain = hitCount * multiplier, so 3 hits
                // at multiplier 4 give 12. Score is not changed here; drawHitNumbers adds the
                // multiplier for each hit popup as it appears, and scoreGain is only shown by
                // drawBonusNumber.
                if (pendingScore) {
                    switch(GameFlow.selection) {
                        case 0:
                            scoreGain = hitCount * 1 * multiplier;
                            break;
                        case 1:
                            scoreGain = hitCount * 1 * multiplier;
                            break;
                        case 2:
                            scoreGain = hitCount * 1 * multiplier;
                            break;
                        case 3:
                        default:
                            break;
                        case 4:
                            scoreGain = hitCount * 1 * multiplier;
                    }

                    hitCount = 0;
                    pendingScore = false;
                }

            }
        }
    }

    /**
     * Fires on the first frame the score passes the lowest unbeaten challenger: it plays the goal
     * sprite, adds one to GameMenu.challengesWon and rescans with the new score. challengeActive
     * blocks another win until that sprite ends, and beatenFlag is then set. Example: with
     * challengers at 12 and 30, a score of 13 takes challengerCount from 2 to 1 and
     * nearestDeadline to 30.
     */
    private static void updateBeatCheck() {
        if (score > nearestDeadline && !challengeActive && challengerCount > 0) {
            SpriteLoader.setChangeMotion(GameCanvas.spritesFour[1], GameCanvas.gameCommonImage, 5, true, 1);
            challengeActive = true;
            // Track 1 is skipped during the challenge phase and while paused.
            if (subMode != 1 && gameState != 3) {
                SoundPlayer.playTrack(1);
            }

            GameMenu.challengesWon += 1;
            findNearestChallenger();
        } else if (GameCanvas.spritesFour[1].ended == 1 && challengeActive) {
            challengeActive = false;
            beatenFlag = true;
        }

    }

    /**
     * Moves every challenger of this game whose score is below the final score into
     * GameMenu.beatenIds, using the same strict comparison as findNearestChallenger. i is stepped
     * back after each removal because removeChallengerAt shifts the next entry into slot i.
     */
    public static void removeBeatenChallengers() {
        for (int i = 0; i < GameMenu.receivedCount; ++i) {
            if (GameMenu.gameTypes[i] == GameFlow.selection && GameMenu.challengeScores[i] < score) {
                GameMenu.beatenIds[GameMenu.beatenCount] = GameMenu.challengeIds[i];
                ++GameMenu.beatenCount;
                removeChallengerAt(i);
                --i;
            }
        }

    }

    /**
     * Deletes one received challenge by shifting the five parallel arrays left from index + 1,
     * then blanks the old last slot and decrements receivedCount. index must be below
     * receivedCount, and receivedCount must be at least 1. For example, removing index 1 of 4
     * entries moves entries 2 and 3 into slots 1 and 2 and clears slot 3.
     */
    public static void removeChallengerAt(int index) {
        for (int i = index + 1; i < GameMenu.receivedCount; ++i) {
            GameMenu.challengeIds[i - 1] = GameMenu.challengeIds[i];
            GameMenu.senderNames[i - 1] = GameMenu.senderNames[i];
            GameMenu.gameTypes[i - 1] = GameMenu.gameTypes[i];
            GameMenu.challengeScores[i - 1] = GameMenu.challengeScores[i];
            GameMenu.challengeTexts[i - 1] = GameMenu.challengeTexts[i];
        }

        GameMenu.challengeIds[GameMenu.receivedCount - 1] = 0;
        GameMenu.senderNames[GameMenu.receivedCount - 1] = "";
        GameMenu.gameTypes[GameMenu.receivedCount - 1] = 0;
        GameMenu.challengeScores[GameMenu.receivedCount - 1] = 0;
        GameMenu.challengeTexts[GameMenu.receivedCount - 1] = "";
        --GameMenu.receivedCount;
    }

    /**
     * Only the lane game (selection 2) ends its stage from here, once LaneManager.snapped is set;
     * endStage clears that flag again.
     */
    private static void updateStageState() {
        switch(GameFlow.selection) {
            case 2:
                if (LaneManager.snapped) {
                    endStage();
                }

                return;
            case 3:
            default:
                return;
            case 4:
        }
    }

    /**
     * Times out the combo outside the challenge phase. comboTimer counts up each frame while
     * multiplier is above 1, and reaching 41 for selection 0 or 71 for the other games resets
     * both. For example, a multiplier of 3 with no evade for 71 frames in selection 2 falls back
     * to 1.
     */
    private static void updateCombo() {
        if (multiplier > 1 && subMode != 1) {
            ++comboTimer;
            if (GameFlow.selection == 0) {
                if (comboTimer >= 41) {
                    comboTimer = 0;
                    multiplier = 1;
                }
            } else if (comboTimer >= 71) {
                comboTimer = 0;
                multiplier = 1;
            }
        }

    }

    /**
     * Steps the challenge phase. In subMode 1, the first frame starts the bubble, boost and speed
     * sprites and a random track. startChallenge then ends the phase after 50 frames, and this
     * method tracks when the boost sprite is shown. In subMode 2 it returns to normal play.
     */
    private static void updateChallengeMode() {
        if (subMode == 1) {
            ++phaseTimer;
            if (phaseTimer == 1) {
                SpriteLoader.setChangeMotion(GameCanvas.spritesSix[1], GameCanvas.gameCommonImage, 0, true, 1);
                SpriteLoader.setChangeMotion(GameCanvas.spritesSix[2], GameCanvas.gameCommonImage, 3, true, 1);
                // The speed label motion depends on the game: motion 0 for selections 2 and 4, 1
                // for selection 1, and none for selection 0.
                if (GameFlow.selection == 2 || GameFlow.selection == 4) {
                    SpriteLoader.setChangeMotion(GameCanvas.spritesSix[0], GameCanvas.gameCommonImage, 0, true, 96);
                } else if (GameFlow.selection == 1) {
                    SpriteLoader.setChangeMotion(GameCanvas.spritesSix[0], GameCanvas.gameCommonImage, 1, true, 96);
                }

                lastRoll = GraphicsUtil.nextRandom(2);
                // Music is not started while paused; handleMenuKey replays the same track from
                // lastRoll on resume.
                if (gameState != 3) {
                    if (lastRoll == 0) {
                        SoundPlayer.playTrack(2);
                    } else {
                        SoundPlayer.playTrack(3);
                    }
                }
            }

            startChallenge();
            // prevHeld turns on once the bubble sprite has ended while the boost sprite is still
            // running, and off once the boost sprite ends.
            if (GameCanvas.spritesSix[1].ended == 1 && !prevHeld && GameCanvas.spritesSix[2].ended != 1) {
                prevHeld = true;
            } else if (GameCanvas.spritesSix[2].ended == 1 && prevHeld) {
                prevHeld = false;
            }
        } else if (subMode == 2) {
            if (GameCanvas.spritesSix[5].ended == 1) {
                subMode = 0;
                phaseTimer = 0;
            }

            subMode = 0;
            phaseTimer = 0;
        }

    }

    /**
     * Keeps flashFlag up for five frames: flashTimer runs 1 to 5 and the sixth call clears both.
     * drawPopScore shows the number on values 2 to 5.
     */
    private static void updateFlash() {
        if (flashFlag) {
            ++flashTimer;
            if (flashTimer > 5) {
                flashTimer = 0;
                flashFlag = false;
            }
        }

    }

    /**
     * Maps the pause cursor to a frame of the in-game menu image. The volume row shows frame 3 +
     * volumeLevel; with volume in 0 to 5 that covers frames 3 to 8, just below frame 9 used by the
     * next row.
     */
    public static void updateMenu() {
        switch(menuIndex) {
            case 0:
                pauseMenuFrame = 1;
                break;
            case 1:
                pauseMenuFrame = 2;
                break;
            case 2:
                pauseMenuFrame = 3 + GameMenu.volumeLevel;
                break;
            case 3:
                pauseMenuFrame = 9;
                break;
            case 4:
                pauseMenuFrame = 10;
                break;
            case 5:
                pauseMenuFrame = 11;
        }

    }

    /**
     * Waits for the player's end-of-stage motion, and track 4 plays on any update that finds frame
     * 7 showing. Once the motion has ended past frame 14, it loads the game-over image if needed,
     * starts its motion and moves to state 6. It then picks the player's result motion in this
     * order: challengers remaining, challenger beaten, new best, otherwise.
     */
    private static void updateGameOver() {
        if (GameCanvas.playerSprite.frame == 7) {
            SoundPlayer.playTrack(4);
        }

        if (GameCanvas.playerSprite.ended == 1 && GameCanvas.playerSprite.frame > 14) {
            // The image stays cached in GameCanvas.gameOverImage. Choosing play again sets it back
            // to null, so it is loaded again at the next game over.
            if (GameCanvas.gameOverImage == null) {
                GameCanvas.gameOverImage = SpriteLoader.loadSpr("gameover.pzx");
            }

            SpriteLoader.setChangeMotion(GameCanvas.spritesFour[2], GameCanvas.gameOverImage, 0, true, 1);
            gameState = 6;
            if (challengerCount > 0) {
                setAllMotions(11, true, 96);
            } else if (beatenFlag) {
                setAllMotions(21, true, 96);
                offerChallenge = true;
            } else if (bestFlag) {
                setAllMotions(1, true, 96);
                resultYes = true;
            } else {
                setAllMotions(2, true, 96);
            }
        }

    }

    /**
     * When the first game-over motion ends, this switches to its second motion and state 7, and
     * restarts frameCounter so animateResult counts from 0.
     */
    private static void updateGameOverFade() {
        if (GameCanvas.spritesFour[2].ended == 1) {
            SpriteLoader.setChangeMotion(GameCanvas.spritesFour[2], GameCanvas.gameOverImage, 1, true, 96);
            gameState = 7;
            frameCounter = 0;
        }

    }

    /**
     * Fills the play area for the selected game below the top offset of 34 pixels used across this
     * file. During the challenge phase it fills the whole screen with color 0 instead. It then
     * draws the speed label and the game's foreground frames.
     */
    private static void drawBackground() {
        if (subMode != 1) {
            switch(GameFlow.selection) {
                case 0:
                    GraphicsUtil.drawRect(0, 34, GameCanvas.screenWidth, Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0), 7999);
                    PatternGame.drawBackground(0, 34);
                    break;
                case 1:
                    GraphicsUtil.drawRect(0, 34, GameCanvas.screenWidth, GameCanvas.screenHeight, 5474036);
                    // The earth image moves down 2 pixels per BattleLogic.level and stops being
                    // drawn once level * 2 reaches its height; with a height of 100 it shows
                    // through level 49.
                    if (BattleLogic.level * 2 < SpriteLoader.getImageHeight(GameCanvas.menuEarthImage, 0)) {
                        SpriteLoader.drawFrameAt(GameCanvas.menuEarthImage, 0, Layout.menuTopY - SpriteLoader.getImageHeight(GameCanvas.menuEarthImage, 0) + 34 + BattleLogic.level * 2, 0);
                    }
                    break;
                case 2:
                    // The lane background sits below the sky band drawn with frame 23, and its
                    // second frame is placed so that its bottom lands 103 pixels below
                    // panelBottom.
                    int panelBottom = 34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23);
                    int bgHeight = SpriteLoader.getImageHeight(GameCanvas.landSkyBgImage, 1);
                    SpriteLoader.drawFrameAt(GameCanvas.landSkyBgImage, 0, panelBottom, 0);
                    SpriteLoader.drawFrameAt(GameCanvas.landSkyBgImage, 0, panelBottom + 103 - bgHeight, 1);
                    break;
                case 3:
                case 5:
                default:
                    break;
                case 4:
                    SpriteLoader.drawFrame(GameCanvas.landSkyBgImage, 0, 34, 0);
                    GraphicsUtil.drawRect(0, 128, 176, Layout.menuTopY - 94, 0);
                    if (GameCanvas.screenWidth > 300) {
                        SpriteLoader.drawFrame(GameCanvas.landImage, 0, 34, 15);
                    } else {
                        SpriteLoader.drawFrame(GameCanvas.landImage, 0, 34, 15);
                    }
            }
        } else {
            GraphicsUtil.drawRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
        }

        drawSpeedLabel();
        switch(GameFlow.selection) {
            case 0:
                SpriteLoader.drawFrame(GameCanvas.repairImage, 0, Layout.panelTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) + 34, 0);
                break;
            case 1:
            default:
                break;
            case 2:
                SpriteLoader.drawFrame(GameCanvas.skyImage, 0, 34, 0);
                SpriteLoader.drawFrame(GameCanvas.skyImage, 0, 34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23) + 103, 1);
        }

    }

    /**
     * Draws the speed label only in the challenge phase: frame 0 for selections 2 and 4, frame 1
     * for selection 1, and nothing for the others.
     */
    private static void drawSpeedLabel() {
        if (subMode == 1) {
            if (GameFlow.selection != 2 && GameFlow.selection != 4) {
                if (GameFlow.selection == 1) {
                    animateSprite(GameCanvas.spritesSix[0], GameCanvas.gameSpeedImage, 0, 0, 1, 96);
                }
            } else {
                animateSprite(GameCanvas.spritesSix[0], GameCanvas.gameSpeedImage, 0, 0, 0, 96);
            }
        }

    }

    private static void drawIntroSprite() {
        animateSprite(GameCanvas.spritesFour[0], GameCanvas.gameCommonImage, 88, 34 + Layout.menuTopY / 2, 2, 1);
    }

    /**
     * The warning sprite floats 35 pixels above the player and clears warningFlag itself once its
     * one-shot motion has ended.
     */
    private static void drawWarning() {
        if (warningFlag) {
            animateSprite(GameCanvas.spritesFour[3], GameCanvas.gameCommonImage, playerX, playerY - 35, 8, 1);
            if (GameCanvas.spritesFour[3].ended == 1) {
                warningFlag = false;
            }
        }

    }

    /**
     * Shown in the challenge phase until the bubble sprite ends. From a multiplier of 6 the other
     * bubble variant is used and the number moves from x 75 to x 23. The multiplier digits appear
     * from the bubble's frame 3 on.
     */
    private static void drawChallengeBubble() {
        int labelX = 0;
        int numberX = 75;
        if (subMode == 1 && GameCanvas.spritesSix[1].ended != 1) {
            if (multiplier < 6) {
                animateSprite(GameCanvas.spritesSix[1], GameCanvas.gameCommonImage, 176, 59, 0, 1);
            } else {
                animateSprite(GameCanvas.spritesSix[1], GameCanvas.gameCommonImage, 176, 59, 1, 1);
                numberX = 23;
            }

            if (GameCanvas.spritesSix[1].frame >= 3) {
                drawNumberSprites(numberX, 85, multiplier, 1);
            }
        }

    }

    /**
     * Starts the countdown motion exactly once, on frame 35 of the phase, and keeps drawing it
     * after that; startChallenge resetting phaseTimer to 0 hides it.
     */
    private static void drawCountdown() {
        if (phaseTimer >= 35) {
            if (phaseTimer == 35) {
                SpriteLoader.setChangeMotion(GameCanvas.spritesSix[3], GameCanvas.gameCommonImage, 6, true, 1);
            }

            animateSprite(GameCanvas.spritesSix[3], GameCanvas.gameCommonImage, 88, 34, 6, 1);
        }

    }

    /**
     * In the scroll game an extra overlay is drawn during normal play. Then the top and bottom
     * bars are drawn, with the bottom one aligned to the screen's bottom edge, and frame 34 is
     * hidden while paused.
     */
    private static void drawOverlays() {
        switch(GameFlow.selection) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                break;
            case 4:
                if (subMode != 1 && !scrollLocked && gameState == 2) {
                    animateSprite(GameCanvas.spriteGrid[0][1], GameCanvas.landImage, 5, 30, 0, 1);
                }
        }

        SpriteLoader.drawFrame(GameCanvas.gameCommonImage, 0, 0, 32);
        SpriteLoader.drawFrame(GameCanvas.gameCommonImage, 0, GameCanvas.screenHeight - SpriteLoader.getFrameHeight(GameCanvas.gameCommonImage, 33), 33);
        if (gameState != 3) {
            SpriteLoader.drawFrame(GameCanvas.gameCommonImage, 0, GameCanvas.screenHeight - 1, 34);
        }

    }

    /**
     * Draws the combo frame and its timer gauge while a multiplier is active. The gauge is full in
     * the challenge phase. Otherwise its width shrinks linearly with comboTimer, over 40 frames
     * for selection 0 and 70 for the others. A 60 pixel gauge at comboTimer 10 in selection 0 is
     * 60 * 30 / 40 = 45 pixels wide.
     */
    private static void drawComboFrame() {
        if (multiplier > 1) {
            animateSprite(GameCanvas.spritesSix[4], GameCanvas.gameCommonImage, 86 + GameCanvas.offsetX, Layout.buttonRowY, 4, 96);
            int gaugeWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, 78);
            int gaugeHeight = SpriteLoader.getImageHeight(GameCanvas.gameCommonImage, 78);
            if (subMode == 1) {
                GraphicsUtil.drawImageClipped(GameCanvas.gameCommonImage.images[78], 86 + GameCanvas.offsetX, Layout.footerY, gaugeWidth, gaugeHeight, 0, 0);
            } else if (comboTimer < 71) {
                if (GameFlow.selection == 0) {
                    GraphicsUtil.drawImageClipped(GameCanvas.gameCommonImage.images[78], 86 + GameCanvas.offsetX, Layout.footerY, gaugeWidth * (40 - comboTimer) / 40, gaugeHeight, 0, 0);
                } else {
                    GraphicsUtil.drawImageClipped(GameCanvas.gameCommonImage.images[78], 86 + GameCanvas.offsetX, Layout.footerY, gaugeWidth * (70 - comboTimer) / 70, gaugeHeight, 0, 0);
                }
            }
        }

    }

    /**
     * Shows how many challengers remain and the score still needed. Counts below 10 get a leading
     * 0 drawn five pixels to the left, so 3 reads as 03. The last argument of drawScoreDigits is
     * the first frame of the digit set to use.
     */
    private static void drawCounters() {
        if (challengerCount > 0) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, 2, Layout.labelY, 0);
            if (challengerCount < 10) {
                drawScoreDigits(50, Layout.hintY, 0, 68);
            }

            drawScoreDigits(55, Layout.hintY, challengerCount, 68);
            drawScoreDigits(57, Layout.statusY, nearestDeadline, 12);
        }

    }

    private static void drawBoostSprite() {
        if (prevHeld) {
            // Centers the boost sprite on x 88 using half the width of frame 24.
            int offsetX = 88 - SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, 24) / 2;
            animateSprite(GameCanvas.spritesSix[2], GameCanvas.gameCommonImage, 0 + offsetX, 34, 3, 1);
        }

    }

    /**
     * Slides the text panel off to the right. Nothing moves while paused or while the scroll game
     * is locked. After 60 frames the speed grows by 10 each frame, so scrollX goes 0, 10, 30, 60,
     * 100 and so on until it reaches the screen width and the panel is no longer drawn.
     */
    private static void drawScrollText() {
        if (gameState == 3) return;
        if (GameFlow.selection == 4 && scrollLocked) return;
        ++marqueeTicks;
        if (marqueeTicks > 60) {
            scrollX += scrollSpeed;
            scrollSpeed += 10;
        }

        if (scrollX < GameCanvas.screenWidth) {
            int spareX = 0;
            int spareY = 0;
            int panelHeight;
            // The lane game gets a 44 pixel panel and the others 54. The panel sits 2 pixels above
            // the bottom edge, with lines fontHeight + 2 apart.
            if (GameFlow.selection == 2) {
                panelHeight = 44;
            } else {
                panelHeight = 54;
            }

            int panelY = GameCanvas.screenHeight - panelHeight - 2;
            drawPanel(scrollX, panelY, 106, panelHeight);

            for (int i = 0; i < textLines.length; ++i) {
                GraphicsUtil.drawNote(textLines[i], scrollX + 7, panelY + 6 + (TextRenderer.fontHeight + 2) * i, 16777215);
            }
        }

    }

    /**
     * While challengeActive the goal motion plays; once every challenger is beaten, a fixed frame
     * stays in its place.
     */
    private static void drawGoalSprite() {
        if (challengeActive) {
            animateSprite(GameCanvas.spritesFour[1], GameCanvas.gameCommonImage, 5, Layout.helpY, 5, 1);
        } else if (beatenFlag && challengerCount == 0) {
            SpriteLoader.drawFrame(GameCanvas.gameCommonImage, 5, Layout.helpY, 21);
        }

    }

    /**
     * Current score on the lower row (digit set 2) and the stored best for this game on the upper
     * row (digit set 12), both right-aligned at the same x.
     */
    private static void drawScoreCounters() {
        drawScoreDigits(158 + GameCanvas.offsetX, 18, score, 2);
        drawScoreDigits(158 + GameCanvas.offsetX, 4, GameMenu.gameScores[GameFlow.selection], 12);
    }

    /**
     * The popup rises 5 pixels per frame: at flashTimer 2 it is drawn 50 pixels above playerY, and
     * at 5 it is 65 pixels above.
     */
    private static void drawPopScore() {
        if (flashFlag && flashTimer > 1 && flashTimer <= 5) {
            drawNumberSprites(playerX - 5, playerY - 35 - 5 - flashTimer * 5, scoreStep, 3);
        }

    }

    /**
     * Shows the multiplier gained by a hit, above the cat in the battle game or above the player
     * otherwise. It also adds the value to score on the popup's first frame, so this draw call is
     * where hit points enter the score.
     */
    private static void drawHitNumbers() {
        if (hitFlag) {
            int digitShift = 0;
            int baseX;
            int baseY;
            if (GameFlow.selection == 1) {
                baseX = BattleLogic.catX[0];
                baseY = BattleLogic.catY[0] - 18;
            } else {
                baseX = playerX;
                baseY = playerY - 35;
            }

            int value;
            // Clamps to eight digits and counts the extra digits so the number grows to the left:
            // 123 gives digitShift 2, and the number starts two digit widths left of baseX.
            if ((value = multiplier) > 99999999) {
                value = 99999999;
            }

            if (value > 9999999) {
                digitShift = 7;
            } else if (value > 999999) {
                digitShift = 6;
            } else if (value > 99999) {
                digitShift = 5;
            } else if (value > 9999) {
                digitShift = 4;
            } else if (value > 999) {
                digitShift = 3;
            } else if (value > 99) {
                digitShift = 2;
            } else if (value > 9) {
                digitShift = 1;
            }

            int numberX = baseX - SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, 51) * digitShift;
            ++flashTimer;
            // A single hit hides the popup's first frame; after further hits it shows from frame
            // 1. Either way it rises 10 pixels a frame and ends after frame 3.
            if (hitCount == 1) {
                if (flashTimer > 1 && flashTimer <= 3) {
                    drawNumberSprites(numberX, baseY - flashTimer * 10, value, 2);
                }
            } else if (flashTimer <= 3) {
                drawNumberSprites(numberX, baseY - flashTimer * 10, value, 2);
            }

            // Score is credited once, on frame 1, with the same 50-point crossing check and
            // best-score update as updateScore. With multiplier 4 and score 47 it becomes 51 and
            // shows the warning.
            if (flashTimer == 1) {
                score += value;
                if (score / 50 != (score - value) / 50) {
                    showWarning();
                }

                if (score > GameMenu.gameScores[GameFlow.selection]) {
                    GameMenu.gameScores[GameFlow.selection] = score;
                    bestFlag = true;
                }
            } else if (flashTimer > 3) {
                flashTimer = 0;
                hitFlag = false;
            }

        }
    }

    /**
     * Shows scoreGain from the ended challenge phase on frames 3 to 5, only after the bubble
     * sprite has ended and not while the lane game's fall is running; frame 5 ends it.
     */
    private static void drawBonusNumber() {
        if (bonusFlag && subMode != 1 && !LaneManager.isFalling) {
            ++flashTimer;
            if (flashTimer > 2 && flashTimer <= 5 && GameCanvas.spritesSix[1].ended == 1) {
                drawNumberSprites(63, 34 + Layout.menuTopY / 2 - 20, scoreGain, 4);
            }

            if (flashTimer >= 5) {
                flashTimer = 0;
                bonusFlag = false;
            }

        }
    }

    /**
     * With help open, draws a scrolling text panel and soft keys; otherwise draws the in-game menu
     * image with the frame chosen by updateMenu. The PAUSE banner is drawn in both cases.
     */
    public static void drawPauseScreen() {
        if (menuOpen) {
            drawPanel(5, 31, GameCanvas.screenWidth - 10, Layout.panelHeight);
            GameMenu.drawTextScreens();
            GameMenu.drawSoftKeys(2, -1, 8);
        } else {
            drawPanel(3, GameCanvas.screenHeight - 3 - 160, 125, 160);
            SpriteLoader.drawFrame(GameCanvas.menuInGameImage, 3, GameCanvas.screenHeight - 3, 0);
            SpriteLoader.drawFrame(GameCanvas.menuInGameImage, 3, GameCanvas.screenHeight - 3, pauseMenuFrame);
        }

        TextRenderer.fillRectColor(0, 5, GameCanvas.screenWidth, TextRenderer.fontHeight * 2, 0);
        TextRenderer.drawRectOutline(0, 5, GameCanvas.screenWidth, TextRenderer.fontHeight * 2, 16777215);
        TextRenderer.drawStringColor("PAUSE", GameCanvas.centerX, TextRenderer.fontHeight / 2 + 6, 17, 16777215);
    }

    /**
     * Counts one hit toward the challenge phase total and restarts the hit popup drawn by
     * drawHitNumbers.
     */
    public static void onHit() {
        ++hitCount;
        hitFlag = true;
        flashTimer = 0;
    }

    private static void drawPlayer() {
        playAllSprites(playerX, playerY, 7, 1);
    }

    private static void drawGameOverSprite() {
        animateSprite(GameCanvas.spritesFour[2], GameCanvas.gameOverImage, 0, 34, 0, 1);
    }

    /**
     * After the result motion has run more than 10 frames, moves to the result screen, pays out
     * score / 50 coins and saves at once. A key press in state 7 does the same earlier through
     * handleKey.
     */
    private static void animateResult() {
        animateSprite(GameCanvas.spritesFour[2], GameCanvas.gameOverImage, 0, 34, 1, 96);
        if (frameCounter > 10) {
            gameState = 8;
            finalBonus = score / 50;
            GameMenu.coins += finalBonus;
            SaveManager.saveGame();
        }

    }

    /**
     * Draws the result screen. The message and player motion follow the same priority as
     * updateGameOver: remaining challengers, a beaten challenger, a new best, otherwise
     * encouragement. It also shows coins earned, the best and current scores, and the two choices
     * highlighted by dialogChoice.
     */
    private static void drawResult() {
        GraphicsUtil.drawRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 812);
        GraphicsUtil.drawRect(49, 2, 87, 110, 1382754);
        SpriteLoader.drawFrame(GameCanvas.gameOverImage, 0, 34, 6);
        if (challengerCount > 0) {
            if (challengerCount == 1) {
                TextRenderer.drawStringAnchored("You have " + challengerCount + " challenger to beat.", 30, 107, 10, 16777215);
            } else {
                TextRenderer.drawStringAnchored("You have " + challengerCount + " challengers to beat.", 30, 107, 10, 16777215);
            }

            playAllSprites(93, 113, 11, 96);
        } else if (beatenFlag) {
            TextRenderer.drawStringAnchored("You've beaten '" + GameMenu.senderNames[nearestIndex] + "'s challenge.", 30, GameCanvas.screenWidth - 20, 5, 16777215);
            playAllSprites(93, 113, 21, 96);
        } else if (bestFlag) {
            // The high-score message changes color every frame, cycling through three values by
            // frameCounter % 3.
            int color = 255;
            if (frameCounter % 3 == 0) {
                color = 16711680;
            } else if (frameCounter % 3 == 1) {
                color = '\uff00';
            }

            TextRenderer.drawWrappedText("YOU'VE REACHED A HIGH SCORE!", GameCanvas.centerX, 30, GameCanvas.screenWidth - 20, 17, TextRenderer.fontHeight / 2, color);
            playAllSprites(93, 113, 1, 96);
        } else {
            GraphicsUtil.drawTitle("Just a little bit more!", GameCanvas.screenWidth / 2, 30, 16777215);
            playAllSprites(93, 113, 2, 96);
        }

        drawCoinCount(15, 20);
        drawScoreDigits(159 + GameCanvas.offsetX, 149, GameMenu.gameScores[GameFlow.selection], 12);
        drawScoreDigits(159 + GameCanvas.offsetX, 166, score, 2);
        if (dialogChoice == 0) {
            GraphicsUtil.drawValue("PLAY AGAIN", 7, 185, 16777215);
            GraphicsUtil.drawHint("BACK TO LAB", GameCanvas.screenWidth - 7, 185, 5592405);
        } else {
            GraphicsUtil.drawNote("PLAY AGAIN", 7, 185, 5592405);
            GraphicsUtil.drawLabel("BACK TO LAB", GameCanvas.screenWidth - 7, 185, 16777215);
        }

        // The pair of arrow frames blinks, visible on two frames out of every four.
        if (frameCounter % 4 < 2) {
            SpriteLoader.drawFrameAtTransform(GameCanvas.gameCommonImage, GameCanvas.centerX - 3, 186, 121, 17);
            SpriteLoader.drawFrameAtTransform(GameCanvas.gameCommonImage, GameCanvas.centerX + 3, 186, 122, 17);
        }

        // The prompt is drawn over the screen when either prompt flag is set; handleKey then takes
        // keys 1 and 2 instead of the choice keys.
        if (resultYes || offerChallenge) {
            drawChallengeQuestion();
        }

        GameMenu.drawSoftKeys(-1, 1, -1);
    }

    /**
     * Builds the prompt text: a plain question after a new best, or one naming the beaten
     * challenger's sender when offerChallenge is set.
     */
    private static void drawChallengeQuestion() {
        StringBuffer buffer = new StringBuffer("");
        int boxWidth = GameCanvas.screenWidth - 20;
        if (resultYes) {
            buffer.append("Do you want to challenge").append("?").append(" |").append("1.Yes  2.No");
        } else {
            buffer.append("Do you want to challenge").append(" ").append(GameMenu.senderNames[nearestIndex]).append("? |").append("1.Yes  2.No");
        }

        drawTextBox(boxWidth, TextRenderer.fontHeight + 3, 5, buffer.toString(), 16777215);
    }

    /**
     * Restarts the warning motion from the start, so a new crossing during a running warning
     * replays it.
     */
    private static void showWarning() {
        warningFlag = true;
        SpriteLoader.setChangeMotion(GameCanvas.spritesFour[3], GameCanvas.gameCommonImage, 8, true, 1);
    }

    /**
     * Ends the round: plays track 5, starts the player's end motion and enters state 4, where
     * updateGameOver takes over. Each game places the player for that motion. The lane game also
     * clears LaneManager.snapped, the flag that made updateStageState call this method.
     */
    public static void endStage() {
        SoundPlayer.playTrack(5);
        setAllMotions(7, true, 1);
        gameState = 4;
        switch(GameFlow.selection) {
            case 0:
                playerY = Layout.menuTopY - SpriteLoader.getImageHeight(GameCanvas.repairImage, 0) + 34;
                break;
            case 1:
                BattleLogic.bottomY = BattleLogic.playerY + BattleLogic.spacing * 2;
                BattleLogic.jumpState = 0;
                break;
            case 2:
                playerY = SpriteLoader.getImageHeight(GameCanvas.skyImage, 23) + 103 + 34;
                LaneManager.snapped = false;
            case 3:
        }

    }

    /**
     * Ends the challenge phase once it has run past 50 frames and busyFlag is clear. It resets the
     * phase timers and popups and sets pendingScore and bonusFlag, so the next frame computes and
     * shows scoreGain. It also advances ScrollGame.phase.
     */
    private static void startChallenge() {
        if (phaseTimer > 50 && !busyFlag) {
            subMode = 2;
            phaseTimer = 0;
            exitTimer = 0;
            waveTimer = 0;
            flashTimer = 0;
            hitFlag = false;
            exitFlag = false;
            pendingScore = true;
            bonusFlag = true;
            ++ScrollGame.phase;
            if (GameFlow.selection == 4) {
                ScrollGame.waitCount = 1;
                ScrollGame.frozen = true;
                // The scroll game pushes the player toward the screen center by a third of the
                // distance; with width 176 and playerX 40 that is (88 - 40) / 3 = 16.
                ScrollGame.pushAmount = (GameCanvas.screenWidth / 2 - playerX) / 3;
                ScrollGame.pushFrames = 0;
                ScrollGame.holding = false;
            } else if (GameFlow.selection == 1) {
                BattleLogic.frames[0] = 4;
                SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, BattleLogic.frames[0], true, 1);
                BattleLogic.phase = 2;
                BattleLogic.jumpState = 0;
            }

            SpriteLoader.setChangeMotion(GameCanvas.spritesSix[5], GameCanvas.gameFireImage, 0, true, 1);
            SoundPlayer.stop();
        }

    }

    /**
     * Counts the round's frames during normal play and ends the stage once waveTimer passes 60. At
     * frame 10 the end warning motion starts, and drawEndSprite shows it from frame 11 onward.
     */
    public static void updateSpawnTimer() {
        if (gameState == 2 && subMode != 1) {
            frameLimit = 60;
            ++waveTimer;
            if (waveTimer > frameLimit) {
                endStage();
            } else if (waveTimer == frameLimit - 50) {
                SpriteLoader.setChangeMotion(GameCanvas.spritesSix[3], GameCanvas.gameCommonImage, 7, true, 1);
            }
        }

    }

    /**
     * Draws a number with sprite digits, highest digit first, after an optional prefix frame. The
     * style argument picks the digit set: style 1 uses frames from 31 with prefix 41 aligned to
     * their bottom, styles 2 and 3 use frames from 51 with prefix 61, style 4 uses frames from 31
     * without a prefix, and any other style uses frames from 0. Except for style 4, x first moves
     * past the width of frame base + 10.
     */
    private static void drawNumberSprites(int x, int y, int digits, int frame) {
        int baseFrame = 0;
        if (frame == 1) {
            baseFrame = 31;
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y + SpriteLoader.getImageHeight(GameCanvas.gameCommonImage, 31) - SpriteLoader.getImageHeight(GameCanvas.gameCommonImage, 41), 41);
        } else if (frame != 2 && frame != 3) {
            if (frame == 4) {
                baseFrame = 31;
            }
        } else {
            baseFrame = 51;
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y + 1, 61);
        }

        if (frame != 4) {
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + 10) + 1;
        }

        // Values above 99999999 are clamped. Each digit is drawn only when the value has that many
        // digits, so with style 2 the number 305 draws frames 54, 51 and 56 from left to right.
        if (digits > 99999999) {
            digits = 99999999;
        }

        if (digits > 9999999) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 10000000 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 10000000 % 10) + 1;
        }

        if (digits > 999999) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 1000000 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 1000000 % 10) + 1;
        }

        if (digits > 99999) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 100000 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 100000 % 10) + 1;
        }

        if (digits > 9999) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 10000 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 10000 % 10) + 1;
        }

        if (digits > 999) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 1000 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 1000 % 10) + 1;
        }

        if (digits > 99) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 100 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 100 % 10) + 1;
        }

        if (digits > 9) {
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits / 10 % 10);
            x += SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, baseFrame + digits / 10 % 10) + 1;
        }

        SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, baseFrame + digits % 10);
    }

    // Draws the number right-aligned at x, digit by digit from the lowest.
    private static void drawScoreDigits(int x, int y, int score, int color) {
        // The units digit goes right at x, and each higher digit k sits k times (width + 1)
        // further left. width is taken from the digit frame to its right, so equal digit widths
        // are assumed. For 42 with 8 pixel digits at x 100, the 2 is at 100 and the 4 at 91.
        SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x, y, color + score % 10);
        if (score > 99999999) {
            score = 99999999;
        }

        int digitWidth;
        if (score > 9) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1), y, color + score / 10 % 10);
        }

        if (score > 99) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score / 10 % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1) * 2, y, color + score / 100 % 10);
        }

        if (score > 999) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score / 100 % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1) * 3, y, color + score / 1000 % 10);
        }

        if (score > 9999) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score / 1000 % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1) * 4, y, color + score / 10000 % 10);
        }

        if (score > 99999) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score / 10000 % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1) * 5, y, color + score / 100000 % 10);
        }

        if (score > 999999) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score / 100000 % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1) * 6, y, color + score / 1000000 % 10);
        }

        if (score > 9999999) {
            digitWidth = SpriteLoader.getImageWidth(GameCanvas.gameCommonImage, color + score / 1000000 % 10);
            SpriteLoader.drawFrameAt(GameCanvas.gameCommonImage, x - (digitWidth + 1) * 7, y, color + score / 10000000 % 10);
        }

    }

    /**
     * Clears the round's score, combo, timers, popups and phase flags and marks the selected game
     * for a fresh start. GameMenu.gameScores and the received challenges are kept. Call it before
     * going back to state 0.
     */
    public static void resetStage() {
        score = 0;
        finalBonus = 0;
        LaneManager.level = 0;
        ScrollGame.difficulty = 0;
        PatternGame.roundCount = 0;
        BattleLogic.level = 0;
        comboTimer = 0;
        multiplier = 1;
        bestFlag = false;
        beatenFlag = false;
        exitTimer = 0;
        frameCounter = 0;
        waveTimer = 0;
        LaneManager.isFalling = false;
        evadeFlag = false;
        flashFlag = false;
        hitFlag = false;
        bonusFlag = false;
        prevHeld = false;
        hitCount = 0;
        phaseTimer = 0;
        subMode = 0;
        dialogChoice = 0;
        warningFlag = false;
        busyFlag = false;
        flagU = false;
        flagV = false;
        switch(GameFlow.selection) {
            case 0:
                patternInitPending = true;
                PatternGame.active = false;
                PatternGame.phaseStep = 0;
                break;
            case 1:
                battleInitPending = true;
            case 3:
            default:
                break;
            case 2:
                laneInitPending = true;
                break;
            case 4:
                scrollInitPending = true;
                ScrollGame.holding = false;
                scrollLocked = false;
        }

    }

    /**
     * Draws the selected game's hint for when a special move is possible, outside the challenge
     * phase. Battle shows it below level 4 while the cat waits on frame 2 or below. Lane marks the
     * tiles of the active lane when it is type 1 and has a match, the last tile with frame 24.
     * Scroll shows it from difficulty 2 while phase is below 6 and the block's left edge plus 8 is
     * left of the player.
     */
    public static void drawChallengeHints() {
        if (subMode != 1) {
            switch(GameFlow.selection) {
                case 0:
                case 3:
                default:
                    break;
                case 1:
                    if (BattleLogic.level < 4 && BattleLogic.waiting && GameCanvas.spriteGrid[0][BattleLogic.currentIndex].frame <= 2 && BattleLogic.phase == 0) {
                        SpriteLoader.drawFrame(GameCanvas.avoidImage, BattleLogic.catX[BattleLogic.currentIndex], BattleLogic.catY[BattleLogic.currentIndex] - SpriteLoader.getImageHeight(GameCanvas.catImage, 6), 2);
                    }
                    break;
                case 2:
                    for (int i = 0; i < LaneManager.laneSize[LaneManager.activeLane]; ++i) {
                        if (LaneManager.laneType[LaneManager.activeLane] == 1 && LaneManager.hasMatch) {
                            if (i == LaneManager.laneSize[LaneManager.activeLane] - 1) {
                                SpriteLoader.drawFrame(GameCanvas.skyImage, LaneManager.laneX[LaneManager.activeLane] + LaneManager.laneWidth[LaneManager.activeLane] * i, 34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23), 24);
                            } else {
                                SpriteLoader.drawFrame(GameCanvas.skyImage, LaneManager.laneX[LaneManager.activeLane] + LaneManager.laneWidth[LaneManager.activeLane] * i, 34 + SpriteLoader.getImageHeight(GameCanvas.skyImage, 23), 23);
                            }
                        }
                    }
                    break;
                case 4:
                    if (ScrollGame.difficulty >= 2 && ScrollGame.phase < 6 && ScrollGame.blockX[ScrollGame.currentIndex] + 8 < playerX) {
                        SpriteLoader.drawFrame(GameCanvas.landImage, ScrollGame.blockX[ScrollGame.currentIndex], ScrollGame.blockY[ScrollGame.currentIndex], 11);
                    }
            }
        }

    }

    public static void drawEndSprite() {
        // Shows the end warning from waveTimer 11 until the stage ends, only during play.
        if (waveTimer > frameLimit - 50 && gameState == 2) {
            animateSprite(GameCanvas.spritesSix[3], GameCanvas.gameCommonImage, 88, 34, 7, 1);
        }

    }

    /**
     * Starts the selected game's special move in place of a normal success. Battle enters the
     * challenge phase and runs its first frame at once, so sprites and music start on this key
     * press. The scroll game sets up a move two lanes ahead, wrapping at 7 so lane 6 leads to lane
     * 1. It sets busyFlag, which keeps startChallenge from ending a phase, and raises difficulty.
     */
    private static void triggerChallengeMove() {
        scoreAdd = false;
        flashFlag = false;
        switch (GameFlow.selection) {
            case 0:
                PatternGame.tick = 0;
                PatternGame.leftMarker = PatternGame.rightMarker;
                break;
            case 1:
                startChallengeMode();
                updateChallengeMode();
                BattleLogic.count = 1;
                break;
            case 2:
                exitTimer = 3;
                break;
            case 4:
                ScrollGame.nextLane = ScrollGame.currentIndex;
                ScrollGame.startLane = (ScrollGame.currentIndex+2) % 7;
                busyFlag = true;
                flagU = true;
                setAllMotions(3, true, 1);
                ++ScrollGame.difficulty;
            case 3:
        }

    }

    /**
     * Opens the challenge phase. evadeFlag makes the next updateScore raise the multiplier and
     * score, and subMode 1 with phaseTimer 0 lets updateChallengeMode begin on its next call.
     */
    public static void startChallengeMode() {
        scoreAdd = false;
        flashFlag = false;
        evadeFlag = true;
        exitFlag = true;
        subMode = 1;
        phaseTimer = 0;
    }

    /**
     * Records an ordinary success: the next updateScore adds scoreStep and the pop score shows it.
     * The scroll game also plays track 6 unless paused.
     */
    public static void startNormalMode() {
        evadeFlag = false;
        exitFlag = false;
        scoreAdd = true;
        flashFlag = true;
        if (GameFlow.selection == 4 && gameState != 3) {
            SoundPlayer.playTrack(6);
        }
    }

    /**
     * Sets one motion on the player body. The head gets it too unless GameCanvas.state is 5 with a
     * nonzero GameFlow.stateFlag, and the effect sprite gets only motions 3, 4, 7, 9 and 17.
     * stepAllSprites and playAllSprites apply the same rules, so the parts stay in step.
     */
    public static void setAllMotions(int motion, boolean priority, int repeat) {
        SpriteLoader.setChangeMotion(GameCanvas.playerSprite, GameCanvas.gamePlayerImage, motion, priority, repeat);
        if (GameCanvas.state != 5 || GameFlow.stateFlag == 0) {
            SpriteLoader.setChangeMotion(GameCanvas.headSprite, GameCanvas.gamePlayerHeadImage, motion, priority, repeat);
            if (motion == 3 || motion == 4 || motion == 7 || motion == 9 || motion == 17) {
                SpriteLoader.setChangeMotion(GameCanvas.effectSprite, GameCanvas.gamePlayerEffectImage, motion, priority, repeat);
            }
        }

    }

    /**
     * Steps the body, head and effect sprites with the same rules as setAllMotions, with delta
     * standing in for the motion in the checks. While paused only the body frame is saved, and the
     * effect sprite is put back to that same frame.
     */
    public static void stepAllSprites(int x, int y, int delta) {
        if (gameState == 3) {
            savedFrame = GameCanvas.playerSprite.frame;
        }

        SpriteLoader.stepAnimation(GameCanvas.playerSprite, GameCanvas.gamePlayerImage, x, y, delta);
        if (GameCanvas.state != 5 || GameFlow.stateFlag == 0) {
            SpriteLoader.stepAnimation(GameCanvas.headSprite, GameCanvas.gamePlayerHeadImage, x, y, delta);
            if (delta == 3 || delta == 4 || delta == 7 || delta == 9 || delta == 17) {
                SpriteLoader.stepAnimation(GameCanvas.effectSprite, GameCanvas.gamePlayerEffectImage, x, y, delta);
            }
        }

        // While paused the animation frame is restored so the sprites do not advance.
        if (gameState == 3) {
            GameCanvas.playerSprite.frame = savedFrame;
            if ((GameCanvas.state != 5 || GameFlow.stateFlag == 0) && (delta == 3 || delta == 4 || delta == 7 || delta == 9 || delta == 17)) {
                GameCanvas.effectSprite.frame = savedFrame;
            }
        }

    }

    /**
     * Same as stepAllSprites but through animateSprite, which also sets each sprite's mode from
     * flags and freezes it while the game or scene is paused.
     */
    public static void playAllSprites(int x, int y, int delta, int flags) {
        if (gameState == 3) {
            savedFrame = GameCanvas.playerSprite.frame;
        }

        animateSprite(GameCanvas.playerSprite, GameCanvas.gamePlayerImage, x, y, delta, flags);
        if (GameCanvas.state != 5 || GameFlow.stateFlag == 0) {
            animateSprite(GameCanvas.headSprite, GameCanvas.gamePlayerHeadImage, x, y, delta, flags);
            if (delta == 3 || delta == 4 || delta == 7 || delta == 9 || delta == 17) {
                animateSprite(GameCanvas.effectSprite, GameCanvas.gamePlayerEffectImage, x, y, delta, flags);
            }
        }

        if (gameState == 3) {
            GameCanvas.playerSprite.frame = savedFrame;
            if ((GameCanvas.state != 5 || GameFlow.stateFlag == 0) && (delta == 3 || delta == 4 || delta == 7 || delta == 9 || delta == 17)) {
                GameCanvas.effectSprite.frame = savedFrame;
            }
        }

    }

    /**
     * Routes a key by state. On the result screen without a prompt, keys -3 and -4 toggle
     * dialogChoice and -5 confirms. With a prompt, key 1 asks GameCanvas for state 3 and key 2
     * closes the prompt. In state 7 any key skips to the result. In play, -6 pauses and -5 or 5
     * acts for the selected game, and state 3 hands the key to handleMenuKey.
     */
    public static void handleKey(int key) {
        if (gameState >= 4) {
            if (gameState == 8) {
                if (!resultYes && !offerChallenge) {
                    if (key == -4 || key == -3) {
                        if (dialogChoice == 0) {
                            dialogChoice = 1;
                        } else {
                            dialogChoice = 0;
                        }
                        return;
                    }

                    if (key == -5) {
                        // Play again first removes the challengers beaten with this score, then
                        // resets, returns to the intro and drops the game-over image so it is
                        // reloaded.
                        if (dialogChoice == 0) {
                            removeBeatenChallengers();
                            resetStage();
                            gameState = 0;
                            GameCanvas.gameOverImage = null;
                        } else {
                            GameCanvas.requestState(4);
                        }

                        return;
                    }
                } else {
                    if (key == Canvas.KEY_NUM1) {
                        GameCanvas.requestState(3);
                        return;
                    }

                    if (key == Canvas.KEY_NUM2) {
                        resultYes = false;
                        offerChallenge = false;
                        return;
                    }
                }
            } else if (gameState == 7) {
                // Skipping pays the same score / 50 coins that animateResult would, and leaving
                // state 7 keeps animateResult from paying again.
                gameState = 8;
                finalBonus = score / 50;
                GameMenu.coins += finalBonus;
                SaveManager.saveGame();
                setAllMotions(1, true, 96);

                return;
            }
        } else {
            if (gameState == 3) {
                handleMenuKey(key);
                return;
            }

            if (gameState == 2) {
                // Pausing stops the music and puts the cursor on the first row; handleMenuKey
                // restarts the challenge track on resume.
                if (key == -6) {
                    menuIndex = 0;
                    SoundPlayer.stop();
                    gameState = 3;
                    return;
                }

                if (key == -5 || key == Canvas.KEY_NUM5) {
                    switch(GameFlow.selection) {
                        case 0:
                            if (!PatternGame.shifted && !PatternGame.active) {
                                PatternGame.active = true;
                            }
                            break;
                        case 1:
                            // With GameCanvas.cheatEnabled and miniGameCheat 1, a press outside
                            // the challenge phase also starts the special move.
                            if (GameCanvas.cheatEnabled && GameCanvas.miniGameCheat == 1 && subMode != 1) {
                                triggerChallengeMove();
                            }

                            if (!BattleLogic.moving && BattleLogic.phase == 0) {
                                // Outside the challenge phase, a press while the cat is not
                                // waiting ends the stage.
                                if ((subMode == 1 || !BattleLogic.waiting) && subMode != 1) {
                                    endStage();
                                    break;
                                }

                                BattleLogic.moving = true;
                                if (subMode != 1) {
                                    SoundPlayer.playTrack(19);
                                }

                                if (subMode != 1) {
                                    ++BattleLogic.level;
                                }

                                BattleLogic.mode = 0;
                                // The timing window depends on the new level. On even levels a cat
                                // frame of 1 or 2 starts the special move, and on odd levels 1 to
                                // 3. In the challenge phase every press counts as a hit, and
                                // outside a window it is an ordinary success. For example, level 3
                                // with cat frame 3 starts the move, but level 4 with frame 3 does
                                // not.
                                if (BattleLogic.level % 2 == 0 && (GameCanvas.spriteGrid[0][BattleLogic.currentIndex].frame >= 1 && GameCanvas.spriteGrid[0][BattleLogic.currentIndex].frame <= 2) && subMode != 1 && BattleLogic.waiting) {
                                    triggerChallengeMove();
                                } else if (BattleLogic.level % 2 == 1 && (GameCanvas.spriteGrid[0][BattleLogic.currentIndex].frame >= 1 && GameCanvas.spriteGrid[0][BattleLogic.currentIndex].frame <= 3) && subMode != 1 && BattleLogic.waiting) {
                                    triggerChallengeMove();
                                } else if (subMode == 1) {
                                    onHit();
                                } else {
                                    startNormalMode();
                                }

                                setAllMotions(5, true, 0);
                                SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.catImage, 2, true, 1);
                            }
                        case 3:
                        default:
                            break;
                        case 2:
                            // Starts the lane game's fall and clears its match state and any
                            // pending bonus popup.
                            LaneManager.isFalling = true;
                            hopCount = 0;
                            LaneManager.hasMatch = false;
                            if (subMode != 1) {
                                SoundPlayer.playTrack(7);
                            }

                            bonusFlag = false;
                            break;
                        case 4:
                            // The scroll game takes two presses: the first starts holding and the
                            // second releases. Presses are ignored while locked, frozen or waiting
                            // for a drop.
                            if (!scrollLocked && !ScrollGame.pendingDrop && !ScrollGame.frozen) {
                                if (!ScrollGame.holding && subMode != 1) {
                                    if (!busyFlag && subMode != 1) {
                                        ScrollGame.holding = true;
                                        setAllMotions(1, true, 96);
                                    }
                                } else {
                                    ScrollGame.holding = false;
                                    if (subMode != 1) {
                                        // On release the player is kept 2 pixels inside the
                                        // current block: with blockX 50 and width 30, playerX 85
                                        // becomes 78 and 45 becomes 52.
                                        if (playerX > ScrollGame.blockX[ScrollGame.currentIndex] + ScrollGame.blockWidth[ScrollGame.currentIndex] - 2) {
                                            playerX = ScrollGame.blockX[ScrollGame.currentIndex] + ScrollGame.blockWidth[ScrollGame.currentIndex] - 2;
                                        } else if (playerX < ScrollGame.blockX[ScrollGame.currentIndex] + 2) {
                                            playerX = ScrollGame.blockX[ScrollGame.currentIndex] + 2;
                                        }
                                    }

                                    if (GameCanvas.cheatEnabled && GameCanvas.miniGameCheat == 1 && subMode != 1) {
                                        triggerChallengeMove();
                                    }

                                    // In the challenge phase the release starts a one-lane move
                                    // once, guarded by flagV and busyFlag. Outside it, a release
                                    // within the block's first 8 pixels, from difficulty 2 and
                                    // with no earlier drop, starts the special move. Anything else
                                    // is a normal drop counted in waitCount.
                                    if (subMode == 1) {
                                        if (!flagV && !busyFlag) {
                                            ScrollGame.nextLane = ScrollGame.currentIndex;
                                            ScrollGame.startLane = (ScrollGame.currentIndex + 1) % 7;
                                            ScrollGame.scrollSpeed = 0;
                                            busyFlag = true;
                                            flagV = true;
                                            setAllMotions(10, true, 1);
                                        }
                                    } else if (!busyFlag && ScrollGame.waitCount < 1 && ScrollGame.difficulty >= 2 && playerX >= ScrollGame.blockX[ScrollGame.currentIndex] && playerX <= ScrollGame.blockX[ScrollGame.currentIndex] + 8) {
                                        triggerChallengeMove();
                                    } else {
                                        ScrollGame.pendingDrop = true;
                                        setAllMotions(2, true, 1);
                                        ++ScrollGame.waitCount;
                                    }

                                    if (subMode != 1) {
                                        if (GraphicsUtil.nextRandom(2) == 0) {
                                            SoundPlayer.playTrack(17);
                                        } else {
                                            SoundPlayer.playTrack(18);
                                        }

                                        ++ScrollGame.stepCount;
                                    }
                                }
                            }
                    }
                }
            }

        }
    }

    /**
     * Keys for the pause screen. With help open, -7 closes it and, outside selection 5, loads the
     * one-line tip for this game as stage 18; other keys scroll the help. With help closed, -1 and
     * -2 move the cursor through 0 to 5 with wrap, -3 and -4 change volume only on row 2, -5
     * activates a row and -6 resumes.
     */
    public static void handleMenuKey(int key) {
        if (menuOpen) {
            if (key != -7) {
                GameMenu.handleScrollKey(key);
                return;
            }

            menuOpen = false;
            DialogUi.clear();
            GameMenu.menuState = 1;
            GameMenu.helpPage = 0;
            if (GameFlow.selection != 5) {
                GameFlow.stage = 18;
                GameFlow.subStage = GameFlow.selection;
                loadStageText();
                return;
            }
        } else {
            if (key == -2) {
                ++menuIndex;
                if (menuIndex > 5) {
                    menuIndex = 0;
                }
                return;
            }

            if (key == -1) {
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = 5;
                }
                return;
            }

            if (key == -4) {
                if (menuIndex == 2) {
                    // Volume wraps within 0 to 5, and track 8 plays as a sample at the new level.
                    ++GameMenu.volumeLevel;
                    if (GameMenu.volumeLevel > 5) {
                        GameMenu.volumeLevel = 0;
                    }

                    SoundPlayer.setVolume(GameMenu.volumeLevel);
                    SoundPlayer.playTrack(8);
                }

                return;
            }

            if (key == -3) {
                if (menuIndex == 2) {
                    --GameMenu.volumeLevel;
                    if (GameMenu.volumeLevel < 0) {
                        GameMenu.volumeLevel = 5;
                    }

                    SoundPlayer.setVolume(GameMenu.volumeLevel);
                    SoundPlayer.playTrack(8);
                }

                return;
            }

            if (key == -5) {
                switch(menuIndex) {
                    case 0:
                        // Resuming selection 5 clears scenePaused instead of changing gameState.
                        if (GameFlow.selection == 5) {
                            scenePaused = false;
                            return;
                        }

                        // Pausing stopped the music, so the challenge phase gets its track back
                        // from lastRoll.
                        gameState = 2;
                        if (subMode == 1) {
                            if (lastRoll == 0) {
                                SoundPlayer.playTrack(2);
                            } else {
                                SoundPlayer.playTrack(3);
                            }
                        }
                        break;
                    case 1:
                        menuOpen = true;
                        GameMenu.menuState = 4;
                        GameMenu.helpPage = GameFlow.selection + 1;
                        GameMenu.helpPage = 0;
                        loadHelpText();
                        break;
                    case 2:
                        ++GameMenu.volumeLevel;
                        if (GameMenu.volumeLevel > 5) {
                            GameMenu.volumeLevel = 0;
                        }

                        SoundPlayer.setVolume(GameMenu.volumeLevel);
                        SoundPlayer.playTrack(8);
                        break;
                    case 3:
                        ConfirmDialog.showLabExitPrompt();
                        break;
                    case 4:
                        ConfirmDialog.showMenuPrompt();
                        break;
                    case 5:
                        ConfirmDialog.showQuitPrompt();
                }

                return;
            }

            if (key == -6) {
                menuIndex = 0;
                if (GameFlow.selection == 5) {
                    scenePaused = false;
                    return;
                }

                gameState = 2;
                if (subMode == 1) {
                    if (lastRoll == 0) {
                        SoundPlayer.playTrack(2);
                    } else {
                        SoundPlayer.playTrack(3);
                    }
                }
            }
        }

    }

    /**
     * Wraps text to boxWidth - 15 and lets ConfirmDialog lay the lines out around the screen's
     * vertical center. It then draws a horizontally centered panel behind them and each line
     * centered on the screen.
     */
    public static void drawTextBox(int boxWidth, int yOffset, int padding, String text, int color) {
        String[] lines = DialogUi.wrapText(text, boxWidth - 15);
        ConfirmDialog.layoutAt(GameCanvas.centerY, lines.length, yOffset, padding);
        drawPanel((GameCanvas.screenWidth - boxWidth) / 2, ConfirmDialog.startY, boxWidth, ConfirmDialog.totalHeight);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawStringColor(lines[i], GameCanvas.screenWidth / 2, ConfirmDialog.lineY(i), 3, color);
        }
    }

    public static void drawCenteredText(int boxWidth, String text, int color) {
        // Text box with a line offset of one and a half font heights and half a font height of
        // padding.
        drawTextBox(boxWidth, TextRenderer.fontHeight + TextRenderer.fontHeight / 2, TextRenderer.fontHeight / 2, text, color);
    }

    // Draws a framed panel from the popup image: corners, tiled edges and a filled center.
    public static void drawPanel(int x, int y, int width, int height) {
        // Each edge is tiled with (length - 2 * corner) / tile + 1 tiles, rounding up so no gap is
        // left, and the far corner is drawn after the tiles of its edge. Width 100 with 8 pixel
        // corners and 10 pixel tiles gives 84 / 10 + 1 = 9 top tiles.
        cachedWidth = width;
        SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x, y, 0);

        int i;
        for(i = 0; i < (width - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0) * 2) / SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 1) + 1; ++i) {
            SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x + SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0) + i * SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 1), y, 1);
        }

        SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x + width - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 2), y, 2);

        for(i = 0; i < (height - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0) * 2) / SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 3) + 1; ++i) {
            SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x, y + SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 0) + i * SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 3), 3);
        }

        // The center fill sits inside the corner width on every side.
        GraphicsUtil.drawRect(x + SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0), y + SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 0), width - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0) * 2, height - SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 0) * 2, 811);
        SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0);
        SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0);
        SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0);

        for(i = 0; i < (height - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 0) * 2) / SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 4) + 1; ++i) {
            SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x + width - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 2), y + SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 2) + i * SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 4), 4);
        }

        SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x, y + height - SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 5), 5);

        for(i = 0; i < (width - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 5) * 2) / SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 6) + 1; ++i) {
            SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x + SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 5) + i * SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 6), y + height - SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 5), 6);
        }

        SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, x + width - SpriteLoader.getImageWidth(GameCanvas.gamePopupImage, 5), y + height - SpriteLoader.getImageHeight(GameCanvas.gamePopupImage, 5), 7);
    }

    /**
     * Draws fixed frames instead of animating, with the same head rule as setAllMotions; the
     * effect layer appears only for frame index 2.
     */
    public static void drawPlayerSprites(int x, int y, int index) {
        SpriteLoader.drawFrame(GameCanvas.gamePlayerImage, x, y, index);
        if (GameCanvas.state != 5 || GameFlow.stateFlag == 0) {
            SpriteLoader.drawFrame(GameCanvas.gamePlayerHeadImage, x, y, index);
            if (index == 2) {
                SpriteLoader.drawFrame(GameCanvas.gamePlayerEffectImage, x, y, index);
            }
        }

    }

    /**
     * Sets the sprite's mode from flags, then steps and draws it. While paused (state 3, selection
     * 5 with scenePaused, or Julta.paused) the frame is saved before the step and restored after,
     * so the sprite is drawn without advancing.
     */
    public static void animateSprite(ObjectState obj, SpriteSheet sheet, int x, int y, int delta, int flags) {
        obj.mode = (byte)flags;
        if (gameState == 3 || GameFlow.selection == 5 && scenePaused || Julta.paused) {
            savedAnimFrame = obj.frame;
        }

        SpriteLoader.stepAnimation(obj, sheet, x, y, delta);
        if (gameState == 3 || GameFlow.selection == 5 && scenePaused || Julta.paused) {
            obj.frame = savedAnimFrame;
        }

    }

    /**
     * Drives the ending sequence by frameCounter. Frame 75 starts the ending animation, and from
     * frame 153 it sets GameMenu.extraRecord to 1, saves and asks GameCanvas for state 7.
     */
    public static void updateCredits() {
        if (!Julta.paused) frameCounter++;

        if (frameCounter == 75) {
            SpriteLoader.setChangeMotion(GameCanvas.spriteGrid[0][0], GameCanvas.gameEndingImage, 0, true, 1);
        } else if (frameCounter >= 153) {
            GameMenu.extraRecord = 1;
            SaveManager.saveGame();
            GameCanvas.requestState(7);
        }

    }

    /**
     * Each caption is visible in a frame window: 0 to 59, 15 to 59, 60 to 107 and 93 to 107, then
     * three lines appearing at 108, 123 and 138 until 153. The ending image plays from 75 to 107
     * once it is loaded.
     */
    public static void drawCredits() {
        GraphicsUtil.drawRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);

        if (frameCounter < 60) {
            GraphicsUtil.drawTitle("Finally,", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, 16777215);
        }

        if (frameCounter >= 15 && frameCounter < 60) {
            GraphicsUtil.drawTitle("TOTO has arrived on Earth.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 16777215);
            GraphicsUtil.drawTitle("However, he has recognized", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20, 16777215);
            TextRenderer.drawStringAnchored("that he had missed something in his research:", GameCanvas.screenHeight / 2 + 40, GameCanvas.screenWidth - 10, 10, 16777215);
        }

        if (frameCounter >= 60 && frameCounter < 108) {
            GraphicsUtil.drawTitle("the Earthlings", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 4, 16777215);
        }

        if (frameCounter >= 75 && frameCounter < 108 && GameCanvas.gameEndingImage != null) {
            SpriteLoader.playAnimation(GameCanvas.spriteGrid[0][0],  GameCanvas.gameEndingImage, 0, GameCanvas.screenHeight * 2 / 5, 0, 1);
        }

        if (frameCounter >= 93 && frameCounter < 108) {
            GraphicsUtil.drawTitle("were HUGE.", GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 3 / 4, 16777215);
        }

        if (frameCounter >= 108 && frameCounter < 153) {
            GraphicsUtil.drawTitle("Hey!", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 30, 16777215);
        }

        if (frameCounter >= 123 && frameCounter < 153) {
            GraphicsUtil.drawTitle("Get up!", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 16777215);
        }

        if (frameCounter >= 138 && frameCounter < 153) {
            GraphicsUtil.drawTitle("Hey!", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 30, 16777215);
        }

    }

    /**
     * A key press jumps to the end of the current caption window, such as 40 to 60. The window
     * before the ending animation jumps to 74, not 75, so the next updateCredits increment lands
     * on 75 and still starts the animation. Presses early in a window do nothing.
     */
    public static void skipCredits() {
        if (frameCounter > 5 && frameCounter < 15) {
            frameCounter = 15;
        } else if (frameCounter > 30 && frameCounter < 60) {
            frameCounter = 60;
        } else if (frameCounter > 65 && frameCounter < 75) {
            frameCounter = 74;
        } else if (frameCounter > 98 && frameCounter < 108) {
            frameCounter = 108;
        } else if (frameCounter > 113 && frameCounter < 123) {
            frameCounter = 123;
        } else if (frameCounter > 128 && frameCounter < 138) {
            frameCounter = 138;
        } else if (frameCounter > 143 && frameCounter < 153) {
            frameCounter = 153;
        }

    }

    /**
     * Picks where the speech bubble for the current tutorial text goes and which tail it gets,
     * from GameFlow.stage and subStage. Most cases use x 15, y 85 with style 2. In stages 1 to 4
     * and 10, the listed subStages switch to x 45 with style 1. Stages 8, 16, 17, 18 and unlisted
     * ones draw nothing, and nothing is drawn while subStage is 0 or less.
     */
    public static void drawTutorialHints() {
        if (GameFlow.subStage > 0) {
            switch(GameFlow.stage) {
                case 1:
                    if (GameFlow.subStage != 1 && GameFlow.subStage != 2 && GameFlow.subStage != 4 && GameFlow.subStage != 5 && GameFlow.subStage != 10 && GameFlow.subStage != 17) {
                        drawTextPanel(15, 85, 2);
                    } else {
                        drawTextPanel(45, 85, 1);
                    }
                    break;
                case 2:
                    if (GameFlow.subStage != 2 && GameFlow.subStage != 3 && GameFlow.subStage != 8 && GameFlow.subStage != 9 && GameFlow.subStage != 10 && GameFlow.subStage != 21) {
                        drawTextPanel(15, 85, 2);
                    } else {
                        drawTextPanel(45, 85, 1);
                    }
                    break;
                case 3:
                    if (GameFlow.subStage != 2 && GameFlow.subStage != 3 && GameFlow.subStage != 6 && GameFlow.subStage != 9) {
                        drawTextPanel(15, 85, 2);
                    } else {
                        drawTextPanel(45, 85, 1);
                    }
                    break;
                case 4:
                    if (GameFlow.subStage != 3 && GameFlow.subStage != 4 && GameFlow.subStage != 6 && GameFlow.subStage != 8) {
                        drawTextPanel(15, 85, 2);
                    } else {
                        drawTextPanel(45, 85, 1);
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    drawTextPanel(15, 85, 2);
                    break;
                case 8:
                case 16:
                case 17:
                case 18:
                default:
                    break;
                case 10:
                    if (GameFlow.subStage == 9) {
                        drawTextPanel(45, 85, 1);
                    } else {
                        drawTextPanel(15, 85, 2);
                    }
                    break;
                case 19:
                    if (GameMenu.resetFlag == 1) {
                        if (GameFlow.subStage != 1 && GameFlow.subStage != 2 && GameFlow.subStage != 4 && GameFlow.subStage != 6 && GameFlow.subStage != 7 && GameFlow.subStage != 11 && GameFlow.subStage != 13 && GameFlow.subStage != 16 && GameFlow.subStage != 18 && GameFlow.subStage != 21 && GameFlow.subStage != 24) {
                            if (GameFlow.subStage != 8 && GameFlow.subStage != 14) {
                                drawTextPanel(40, 67, 2);
                            } else {
                                drawTextPanel(40, 67, 3);
                            }
                        } else {
                            drawTextPanel(Layout.rightX - 100, Layout.midY - 95, 1);
                        }
                    } else if (GameMenu.resetFlag == 2) {
                        if (GameFlow.subStage != 1 && GameFlow.subStage != 5) {
                            if (GameFlow.subStage != 2 && GameFlow.subStage != 7) {
                                drawTextPanel(15, 85, 2);
                            } else {
                                drawTextPanel(40, 67, 2);
                            }
                        } else {
                            drawTextPanel(Layout.rightX - 100, Layout.midY - 95, 1);
                        }
                    }
                    break;
                case 20:
                    drawTextPanel(40, 67, 2);
                    break;
                case 21:
                    // On the spaceship screen the bubble follows Layout offsets indexed by
                    // selectedType - 1, so selectedType must be at least 1 here.
                    if (SpaceshipGame.selectedSlot != 1 && SpaceshipGame.selectedSlot != 2) {
                        if (SpaceshipGame.selectedSlot != 3 || SpaceshipGame.chosenOption != 1) {
                            if (SpaceshipGame.selectedSlot != 1 && SpaceshipGame.selectedSlot != 4 && SpaceshipGame.selectedSlot != 7) {
                                drawTextPanel(0 + Layout.xOffsets[SpaceshipGame.selectedType - 1] - 95 - 20, Layout.yOffsets[SpaceshipGame.selectedType - 1] - 90 + 5, 1);
                            } else {
                                drawTextPanel(0 + Layout.xOffsets[SpaceshipGame.selectedType - 1], Layout.yOffsets[SpaceshipGame.selectedType - 1] - 90 + 5, 2);
                            }
                        } else if (SpaceshipGame.stage == 1) {
                            drawTextPanel(35, -10, 1);
                        }
                    }
                    break;
                case 22:
                    drawTextPanel(15, 85, 2);
            }
        }

    }

    /**
     * Style 1 keeps the bubble's right edge at x + 120 for widths of 60 and more, so width 80
     * moves x right by 40. The bubble's bottom is anchored at y + 45 and its top never rises above
     * 5, so height 60 at y 85 starts at 70. Lines are drawn 15 pixels apart.
     */
    private static void drawTextPanel(int x, int y, int style) {
        ++GameFlow.counter;
        if (style == 1) {
            if (GameFlow.bubbleWidth < 60) {
                x += 60;
            } else {
                x += 120 - GameFlow.bubbleWidth;
            }
        }

        if ((y = y + 45 - GameFlow.bubbleHeight) < 5) {
            y = 5;
        }

        drawSpeechBubble(x, y, GameFlow.bubbleWidth, GameFlow.bubbleHeight, style);
        // In stage 20, the lines from ItemMenu.firstOptionLine on are options. The one under
        // menuCursor is drawn with drawValue and the others in a second color; a firstOptionLine
        // of 0 means there are no options.
        if (GameFlow.stage == 20) {
            for (int i = 0; i < textLines.length; ++i) {
                if (i >= ItemMenu.firstOptionLine && ItemMenu.firstOptionLine != 0) {
                    if (i == ItemMenu.firstOptionLine + ItemMenu.menuCursor - 1 && ItemMenu.menuCursor > 0 && GameFlow.subStage != 1 && GameFlow.subStage != 10) {
                        GraphicsUtil.drawValue(textLines[i], x, y + 15 * i, 0);
                    } else {
                        GraphicsUtil.drawNote(textLines[i], x, y + 15 * i, 11184810);
                    }
                } else {
                    GraphicsUtil.drawNote(textLines[i], x, y + 15 * i, 0);
                }
            }
        } else {
            for (int i = 0; i < textLines.length; ++i) {
                GraphicsUtil.drawNote(textLines[i], x, y + 15 * i, 0);
            }
        }

    }

    /**
     * Sets the bubble height to 15 pixels per wrapped line, then lets computeTextWidth find the
     * width and possibly shorten the height.
     */
    private static void measureTextLines(String[] lines, int start, int maxCount) {
        GameFlow.bubbleWidth = 0;
        GameFlow.bubbleHeight = lines.length * 15;
        computeTextWidth(start, maxCount);
    }

    // Measures the widest line and, at the first empty line, cuts the box height to the lines above it.
    private static void computeTextWidth(int startIndex, int maxCount) {
        // lineIndex moves with i, so it counts the non-empty lines before the first empty one.
        // That count sets the height for 1 to 5 lines, and i is then pushed past the end to stop
        // the loop. The lines Hi, there and an empty line give height 30.
        int lineIndex = startIndex;
        int end;
        if ((end = startIndex + maxCount) > textLines.length) {
            end = textLines.length;
        }

        for (int i = startIndex; i < end; ++i) {
            if (!textLines[lineIndex].equals("")) {
                if (GameFlow.bubbleWidth < TextRenderer.measureText(textLines[lineIndex])) {
                    GameFlow.bubbleWidth = TextRenderer.measureText(textLines[lineIndex]);
                }

                GameFlow.counter = 0;
                ++lineIndex;
            } else {
                if (lineIndex == 1) {
                    GameFlow.bubbleHeight = 15;
                } else if (lineIndex == 2) {
                    GameFlow.bubbleHeight = 30;
                } else if (lineIndex == 3) {
                    GameFlow.bubbleHeight = 45;
                } else if (lineIndex == 4) {
                    GameFlow.bubbleHeight = 60;
                } else if (lineIndex == 5) {
                    GameFlow.bubbleHeight = 75;
                }

                i = startIndex + maxCount;
            }
        }

        // Short text still gets a bubble four character widths wide.
        if (GameFlow.bubbleWidth < GraphicsUtil.charWidth * 4) {
            GameFlow.bubbleWidth = GraphicsUtil.charWidth * 4;
        }

    }

    /**
     * Draws a speech bubble as a filled rectangle 5 pixels wider than boxWidth, with its edges
     * tiled by border frames centered on the outline. The last tile of each edge sits flush at the
     * far end, then come four corner frames and a tail chosen by controlType. Only type 1 plays
     * the talk sound, and all three types clear GameFlow.talkSoundPending, so the sound plays once
     * per text.
     */
    private static void drawSpeechBubble(int startX, int startY, int boxWidth, int boxHeight, int controlType) {
        int left = startX - 1;
        int top = startY - 1;
        int width = boxWidth + 5;
        GraphicsUtil.drawRect(left, top, width, boxHeight, 16777215);
        int edgeWidth = SpriteLoader.getImageWidth(GameCanvas.commonImage, 5);
        int edgeHeight = SpriteLoader.getImageHeight(GameCanvas.commonImage, 5);
        int topRightWidth = SpriteLoader.getImageWidth(GameCanvas.commonImage, 7);
        int topRightHeight = SpriteLoader.getImageHeight(GameCanvas.commonImage, 7);
        int bottomLeftWidth = SpriteLoader.getImageWidth(GameCanvas.commonImage, 11);
        int bottomLeftHeight = SpriteLoader.getImageHeight(GameCanvas.commonImage, 11);
        int bottomRightWidth = SpriteLoader.getImageWidth(GameCanvas.commonImage, 13);
        int bottomRightHeight = SpriteLoader.getImageHeight(GameCanvas.commonImage, 13);

        int offset;
        for(offset = 0; offset < (width - edgeWidth) / edgeWidth; ++offset) {
            SpriteLoader.drawFrameAt(GameCanvas.commonImage, left + edgeWidth / 2 + edgeWidth * offset, top - edgeHeight / 2, 6);
            SpriteLoader.drawFrameAt(GameCanvas.commonImage, left + edgeWidth / 2 + edgeWidth * offset, boxHeight + top - edgeHeight / 2, 12);
        }

        SpriteLoader.drawFrameAt(GameCanvas.commonImage, width + left - edgeWidth / 2 - edgeWidth, top - edgeHeight / 2, 6);
        SpriteLoader.drawFrameAt(GameCanvas.commonImage, width + left - edgeWidth / 2 - edgeWidth, boxHeight + top - edgeHeight / 2, 12);

        for(offset = 0; offset < (boxHeight - edgeHeight) / edgeHeight; ++offset) {
            SpriteLoader.drawFrameAt(GameCanvas.commonImage, left - edgeWidth / 2, top + edgeHeight / 2 + edgeHeight * offset, 8);
            SpriteLoader.drawFrameAt(GameCanvas.commonImage, width + left - edgeWidth / 2, top + edgeHeight / 2 + edgeHeight * offset, 10);
        }

        SpriteLoader.drawFrameAt(GameCanvas.commonImage, left - edgeWidth / 2, boxHeight + top - edgeHeight / 2 - edgeHeight, 8);
        SpriteLoader.drawFrameAt(GameCanvas.commonImage, width + left - edgeWidth / 2, boxHeight + top - edgeHeight / 2 - edgeHeight, 10);
        SpriteLoader.drawFrameAt(GameCanvas.commonImage, left - edgeWidth / 2, top - edgeHeight / 2, 5);
        SpriteLoader.drawFrameAt(GameCanvas.commonImage, width + left - topRightWidth / 2, top - topRightHeight / 2, 7);
        SpriteLoader.drawFrameAt(GameCanvas.commonImage, left - bottomLeftWidth / 2, boxHeight + top - bottomLeftHeight / 2, 11);
        SpriteLoader.drawFrameAt(GameCanvas.commonImage, width + left - bottomRightWidth / 2, boxHeight + top - bottomRightHeight / 2, 13);
        if (controlType == 1) {
            offset = left;
            // Type 1 puts the tail 40 pixels from the right edge on bubbles wider than 40,
            // otherwise at the left edge; the sound is skipped while paused.
            if (width > 40) {
                offset = left + (width - 40);
            }

            SpriteLoader.drawFrameAt(GameCanvas.commonImage, offset, boxHeight + top + edgeHeight / 2 - 1, 15);
            if (GameFlow.talkSoundPending) {
                if (gameState != 3) {
                    SoundPlayer.playTrack(9);
                }

                GameFlow.talkSoundPending = false;
            }
        } else if (controlType == 2) {
            if (width > 30) {
                width = 30;
            }

            SpriteLoader.drawFrameAt(GameCanvas.commonImage, left + width - edgeWidth, boxHeight + top + edgeHeight / 2 - 1, 14);
            if (GameFlow.talkSoundPending) {
                GameFlow.talkSoundPending = false;
            }
        } else if (controlType == 3) {
            // Type 3 puts the tail 20 pixels in but pulls it back to stay inside: left 40, width
            // 30 and a 16 pixel tail give 60, moved back to 54.
            offset = left + 20;
            int tailWidth = SpriteLoader.getImageWidth(GameCanvas.commonImage, 16);
            if (offset + tailWidth > left + width) {
                offset -= offset + tailWidth - (left + width);
            }

            SpriteLoader.drawFrameAt(GameCanvas.commonImage, offset, boxHeight + top + edgeHeight / 2 - 1, 16);
            if (GameFlow.talkSoundPending) {
                GameFlow.talkSoundPending = false;
            }
        }

    }

    /**
     * Marks the subStages whose text should play the talk sound when its bubble is drawn.
     * runScript calls this right after advancing subStage, so the values tested here are the
     * advanced ones.
     */
    private static void checkSubStageFlag() {
        switch(GameFlow.stage) {
            case 1:
                if (GameFlow.subStage == 1 || GameFlow.subStage == 3 || GameFlow.subStage == 4 || GameFlow.subStage == 6 || GameFlow.subStage == 10 || GameFlow.subStage == 12 || GameFlow.subStage == 17 || GameFlow.subStage == 19) {
                    GameFlow.talkSoundPending = true;
                }
                break;
            case 2:
                if (GameFlow.subStage == 1 || GameFlow.subStage == 2 || GameFlow.subStage == 4 || GameFlow.subStage == 8 || GameFlow.subStage == 12 || GameFlow.subStage == 21) {
                    GameFlow.talkSoundPending = true;
                }
                break;
            case 3:
                if (GameFlow.subStage == 1 || GameFlow.subStage == 3 || GameFlow.subStage == 4 || GameFlow.subStage == 5 || GameFlow.subStage == 6 || GameFlow.subStage == 8 || GameFlow.subStage == 9) {
                    GameFlow.talkSoundPending = true;
                }
                break;
            case 4:
                if (GameFlow.subStage == 1 || GameFlow.subStage == 4 || GameFlow.subStage == 5 || GameFlow.subStage == 7 || GameFlow.subStage == 8 || GameFlow.subStage == 9) {
                    GameFlow.talkSoundPending = true;
                }
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (GameFlow.subStage == 1) {
                    GameFlow.talkSoundPending = true;
                }
                break;
            case 8:
            case 16:
            case 17:
            case 18:
            default:
                break;
            case 10:
                if (GameFlow.subStage == 1 || GameFlow.subStage == 9) {
                    GameFlow.talkSoundPending = true;
                }
                break;
            case 19:
                if (GameMenu.resetFlag == 1) {
                    if (GameFlow.subStage == 1 || GameFlow.subStage == 3 || GameFlow.subStage == 4 || GameFlow.subStage == 5 || GameFlow.subStage == 6 || GameFlow.subStage == 9 || GameFlow.subStage == 11 || GameFlow.subStage == 12 || GameFlow.subStage == 13 || GameFlow.subStage == 15 || GameFlow.subStage == 17 || GameFlow.subStage == 18 || GameFlow.subStage == 19 || GameFlow.subStage == 21 || GameFlow.subStage == 22 || GameFlow.subStage == 24) {
                        GameFlow.talkSoundPending = true;
                    }
                } else if (GameMenu.resetFlag == 2 && (GameFlow.subStage == 1 || GameFlow.subStage == 2 || GameFlow.subStage == 3 || GameFlow.subStage == 5 || GameFlow.subStage == 6 || GameFlow.subStage == 7)) {
                    GameFlow.talkSoundPending = true;
                }
        }

    }

    /**
     * Loads the text for the current stage and subStage. Most stages read one line of their script
     * through drawScriptText with a wrap width and line limit. Stages 17 and 18 wrap one line from
     * a tip file, and stage 19 picks its file by GameMenu.resetFlag. textLines is cleared first,
     * so a stage not listed here leaves it null when GameFlow.checkDialogEnd runs.
     */
    public static void loadStageText() {
        textLines = null;
        if (GameFlow.stage == 1) {
            drawScriptText("lab_1.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 45 - 10, 0, 4);
        } else if (GameFlow.stage == 2) {
            drawScriptText("lab_2.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 45 - 10, 0, 4);
        } else if (GameFlow.stage == 3) {
            drawScriptText("lab_3.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 45 - 10, 0, 4);
        } else if (GameFlow.stage == 4) {
            drawScriptText("lab_4.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 45 - 10, 0, 4);
        } else if (GameFlow.stage == 5) {
            drawScriptText("first_repair.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 7) {
            drawScriptText("first_sky.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 9) {
            drawScriptText("first_land.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 6) {
            drawScriptText("first_avoid.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 10) {
            drawScriptText("first_earth.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 11) {
            drawScriptText("over_score_1.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 12) {
            drawScriptText("over_score_2.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 13) {
            drawScriptText("over_score_3.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 14) {
            drawScriptText("over_score_4.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 15) {
            drawScriptText("over_score_5.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 15 - 10, 0, 4);
        } else if (GameFlow.stage == 17) {
            loadTextInto("tutorial_tip.txt", GameFlow.subStage, GameCanvas.screenWidth - 20);
        } else if (GameFlow.stage == 18) {
            loadTextInto("one_line_tip.txt", GameFlow.subStage, 91);
        } else if (GameFlow.stage == 19) {
            if (GameMenu.resetFlag == 1) {
                drawScriptText("earthroom_1.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 40 - 10, 0, 6);
            } else {
                drawScriptText("earthroom_2.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 40 - 10, 0, 6);
            }
        } else if (GameFlow.stage == 20) {
            drawScriptText("earthroom_item.txt", GameFlow.subStage, 1, GameCanvas.screenWidth - 40 - 10, 0, 5);
        } else if (GameFlow.stage == 21) {
            drawScriptText("spaceship_item.txt", GameFlow.subStage, 1, 50, 0, 6);
        } else if (GameFlow.stage == 22) {
            drawScriptText("earth_invasion.txt", GameFlow.subStage, 1, 70, 0, 5);
        }

        GameFlow.checkDialogEnd();
    }

    /**
     * Wraps only when mode is 0; otherwise textLines keeps its earlier contents. runScript passes
     * its third argument here as mode.
     */
    private static void loadTextFile(String fileName, int maxWidth, int mode) {
        if (mode == 0) {
            textLines = DialogUi.wrapText(fileName, maxWidth);
        }
    }

    /**
     * Draws the round's coin gain left-aligned: the coin icon one pixel higher, a second symbol,
     * then the digits highest first, using the width of frame 2 for every digit. y is lifted by
     * the digit height so the digits end at the given y, and 125 draws frames 3, 4 and 7.
     */
    private static void drawCoinCount(int x, int y) {
        int value = finalBonus;
        y -= SpriteLoader.getImageHeight(GameCanvas.coinImage, 2);
        SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y - 1, 0);
        x += SpriteLoader.getImageWidth(GameCanvas.coinImage, 0) + 2;
        SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 1);
        x += SpriteLoader.getImageWidth(GameCanvas.coinImage, 1) + 2;
        int digitWidth = SpriteLoader.getImageWidth(GameCanvas.coinImage, 2);
        if (value > 9999999) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 10000000 % 10);
            x += digitWidth + 1;
        }

        if (value > 999999) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 1000000 % 10);
            x += digitWidth + 1;
        }

        if (value > 99999) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 100000 % 10);
            x += digitWidth + 1;
        }

        if (value > 9999) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 10000 % 10);
            x += digitWidth + 1;
        }

        if (value > 999) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 1000 % 10);
            x += digitWidth + 1;
        }

        if (value > 99) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 100 % 10);
            x += digitWidth + 1;
        }

        if (value > 9) {
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value / 10 % 10);
            x += digitWidth + 1;
        }

        SpriteLoader.drawFrameAt(GameCanvas.coinImage, x, y, 2 + value % 10);
    }

    public static void drawCoinCounter(int x, int y) {
        drawRightNumber(x, y, GameMenu.coins);
    }

    /**
     * Draws a value right-aligned at x with the coin digits, lowest digit first and moving left,
     * then places the symbol and coin icon left of the highest digit.
     */
    private static void drawRightNumber(int x, int y, int value) {
        y -= SpriteLoader.getImageHeight(GameCanvas.coinImage, 2);
        int digitWidth = SpriteLoader.getImageWidth(GameCanvas.coinImage, 2);
        int drawX = x - (digitWidth + 1);
        SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value % 10);
        if (value > 9) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 10 % 10);
        }

        if (value > 99) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 100 % 10);
        }

        if (value > 999) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 1000 % 10);
        }

        if (value > 9999) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 10000 % 10);
        }

        if (value > 99999) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 100000 % 10);
        }

        if (value > 999999) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 1000000 % 10);
        }

        if (value > 9999999) {
            drawX -= digitWidth + 1;
            SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 2 + value / 10000000 % 10);
        }

        drawX -= SpriteLoader.getImageWidth(GameCanvas.coinImage, 1) + 2;
        SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y, 1);
        drawX -= SpriteLoader.getImageWidth(GameCanvas.coinImage, 0) + 2;
        SpriteLoader.drawFrameAt(GameCanvas.coinImage, drawX, y - 1, 0);
    }

    public static void drawLoadingBar() {
        // Draws only while showLoading is set and progressDen is nonzero, which also keeps the
        // division defined. The panel is one and a half times the bar frame's width and twice its
        // height. The fill is clipped to progressNum / progressDen of its width, so 3 of 4 on an
        // 80 pixel bar shows 60.
        if (showLoading && progressDen != 0) {
            drawPanel((GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[12].getWidth() * 3 / 2) / 2, (GameCanvas.screenHeight - GameCanvas.gamePopupImage.images[12].getHeight() * 2) / 2, GameCanvas.gamePopupImage.images[12].getWidth() * 3 / 2, GameCanvas.gamePopupImage.images[12].getHeight() * 2);
            SpriteLoader.drawFrameAt(GameCanvas.gamePopupImage, (GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[12].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.gamePopupImage.images[12].getHeight()) / 2, 12);
            GraphicsUtil.drawImageClipped(GameCanvas.gamePopupImage.images[13], (GameCanvas.screenWidth - GameCanvas.gamePopupImage.images[13].getWidth()) / 2, (GameCanvas.screenHeight - GameCanvas.gamePopupImage.images[13].getHeight()) / 2, GameCanvas.gamePopupImage.images[13].getWidth() * progressNum / progressDen, GameCanvas.gamePopupImage.images[13].getHeight(), 0, 0);
        }

    }

    // Returns the line with the given index from a resource file whose lines end with CR LF.
    public static String readTextLine(String fileName, int targetIndex) {
        // Lines are counted at each CR LF pair, so a line is found only when it ends with CR LF;
        // for the bytes A, CR, LF, B, CR, LF, index 1 gives B. Null is returned when the index is
        // not reached or reading fails, and the failure is printed to standard error. The bytes
        // become a String with the platform's default encoding.
        String line = null;
        Object unusedRef = null;
        int length = 0;
        int pos = 0;
        int lineCount = 0;
        int lineStart = 0;

        try {
            byte[] data = ResourceLoader.readResource("/" + fileName);
            length = data.length;

            for(pos = 0; pos < length - 1; ++pos) {
                if (data[pos] == 13 && data[pos + 1] == 10) {
                    ++lineCount;
                    if (lineCount == targetIndex + 1) {
                        line = new String(data, lineStart, pos - lineStart);
                        // Setting pos to length ends the scan once the line is found.
                        pos = length;
                    } else {
                        lineStart = pos + 2;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return line;
    }

    public static void loadText(String fileName, int width) {
        loadTextInto(fileName, 0, width);
    }

    /**
     * Wraps one resource line to maxWidth into textLines; readTextLine gives null when the line is
     * missing.
     */
    private static void loadTextInto(String fileName, int index, int maxWidth) {
        String line = readTextLine(fileName, index);
        textLines = DialogUi.wrapText(line, maxWidth);
    }

    /**
     * Reads script line startIndex and shows it through runScript, mode times; every call in this
     * file passes 1. On the spaceship item screen (GameCanvas.state 8 with SpaceshipGame.state 3),
     * a line is shown only when it matches a filled slot on the current page after adding the zone
     * offset. The first slot's line is passed with 0 as runScript's third argument, and the second
     * slot's with 3, after which it stops. An empty second slot (-1) also stops.
     */
    public static void drawScriptText(String scriptName, int startIndex, int mode, int x, int y, int numLines) {
        for(int i = 0; i < mode; ++i) {
            String line = readTextLine(scriptName, startIndex);
            if (GameCanvas.state == 8 && SpaceshipGame.state == 3) {
                if (SpaceshipGame.filledSlots[SpaceshipGame.pageStart + 0] == startIndex + SpaceshipGame.zoneOffsets[SpaceshipGame.selectedZone - 1]) {
                    runScript(line, x, 0, numLines);
                    ++startIndex;
                    continue;
                }

                if (SpaceshipGame.filledSlots[SpaceshipGame.pageStart + 1] == startIndex + SpaceshipGame.zoneOffsets[SpaceshipGame.selectedZone - 1]) {
                    runScript(line, x, 3, numLines);
                    return;
                }

                if (SpaceshipGame.filledSlots[SpaceshipGame.pageStart + 1] == -1) {
                    return;
                }

                ++startIndex;
            } else {
                runScript(line, x, y, numLines);
                ++startIndex;
                y += numLines;
            }
        }

    }

    /**
     * Wraps the line when the third argument is 0, sizes the bubble from up to 5, 6 or 2 lines
     * depending on the stage, and advances subStage. Stages 1 to 15 and 19 then mark the talk
     * sound. For stage 20 the new subStage picks the option layout: 2 gives firstOptionLine 1, 3
     * gives 3, and 5, 6 and 8 give 2, with the cursor on 1; other values have no options.
     */
    private static void runScript(String script, int width, int maxWidth, int mode) {
        GameFlow.counter = 0;
        loadTextFile(script, width, maxWidth);
        if (GameFlow.stage >= 1 && GameFlow.stage <= 15) {
            measureTextLines(textLines, 0, 5);
            ++GameFlow.subStage;
            checkSubStageFlag();
        } else if (GameFlow.stage == 19) {
            measureTextLines(textLines, 0, 6);
            ++GameFlow.subStage;
            checkSubStageFlag();
        } else if (GameFlow.stage == 21) {
            measureTextLines(textLines, 0, 2);
            ++GameFlow.subStage;
        } else if (GameFlow.stage == 20) {
            measureTextLines(textLines, 0, 5);
            ++GameFlow.subStage;
            ItemMenu.firstOptionLine = 0;
            if (GameFlow.subStage != 2 && GameFlow.subStage != 3 && GameFlow.subStage != 5 && GameFlow.subStage != 6 && GameFlow.subStage != 8) {
            } else {
                ItemMenu.menuCursor = 1;
                if (GameFlow.subStage == 2) {
                    ItemMenu.firstOptionLine = 1;
                } else if (GameFlow.subStage == 8) {
                    ItemMenu.firstOptionLine = 2;
                } else if (GameFlow.subStage == 5) {
                    ItemMenu.firstOptionLine = 2;
                } else if (GameFlow.subStage == 3) {
                    ItemMenu.firstOptionLine = 3;
                } else if (GameFlow.subStage == 6) {
                    ItemMenu.firstOptionLine = 2;
                }
            }
        } else if (GameFlow.stage == 22) {
            measureTextLines(textLines, 0, 5);
            ++GameFlow.subStage;
        }

    }

    /**
     * Creates the shared input field once, in menu state 13 or canvas states 7 and 8. After a
     * challenger is beaten with user ids on, the field starts with that challenger's sender name;
     * otherwise it starts empty. The field settings depend on GameMenu.useUserId.
     */
    public static void prepareTextInput() {
        if (GameMenu.menuState == 13 || GameCanvas.state == 7 || GameCanvas.state == 8) {
            if (beatenFlag) {
                if (inputField == null) {
                    if (GameMenu.useUserId) {
                        inputField = new TextInputField(GameMenu.senderNames[nearestIndex], 12, 4, 12);
                    } else {
                        inputField = new TextInputField("", 10, 10, 11);
                    }

                    inputField.setEnabled(true);
                }
            } else if (inputField == null) {
                if (GameMenu.useUserId) {
                    inputField = new TextInputField("", 12, 4, 12);
                } else {
                    inputField = new TextInputField("", 10, 10, 11);
                }

                inputField.setEnabled(true);
            }
        }

    }

    /**
     * Creates the field for name entry in insert mode, leaving an existing field as it is.
     */
    public static void openNameInput() {
        if (inputField == null) {
            inputField = new TextInputField("", 12, 2, 12);
            inputField.setInsertMode(true);
        }

    }

    /**
     * Passes a key to the input field, which must exist, and acts on the result: 2 takes the
     * trimmed text and 1 backs out. The first match among canvas state 7, canvas state 8, menu
     * state 11 and menu state 13 decides where the text goes. Afterwards a result of 1 disposes of
     * any remaining field, and menu state 41 picks its return dialog by GameMenu.inputMode. The
     * phone number option starts a session only for a changed number.
     */
    public static void handleInputResult(int key) {
        int result = inputField.handleKey(key);
        if (GameCanvas.state == 7) {
            if (result == 2) {
                ItemMenu.text = inputField.getTrimmedText();
                inputField.setEnabled(false);
                inputField = null;
                ItemMenu.giftMode = 2;
                GameMenu.sessionPending = true;
                GameMenu.connectTimer = 0;
            } else if (result == 1) {
                ItemMenu.giftMode = 0;
                GameFlow.subStage = 5;
                loadStageText();
            }
        } else if (GameCanvas.state == 8) {
            if (result == 2) {
                ItemMenu.text = inputField.getTrimmedText();
                inputField.setEnabled(false);
                inputField = null;
                ItemMenu.giftMode = 2;
                GameMenu.sessionPending = true;
                GameMenu.connectTimer = 0;
            } else if (result == 1) {
                ItemMenu.giftMode = 0;
                ItemMenu.showingItemList = true;
                ItemMenu.fillSelection();
            }
        } else if (GameMenu.menuState == 11) {
            if (result == 2) {
                NetworkClient.challengeText = inputField.getTrimmedText();
                // An empty challenge text is refused and the field stays open.
                if (NetworkClient.challengeText.equals("")) {
                    return;
                }

                inputField.setEnabled(false);
                inputField = null;
                GameMenu.menuState = 12;
            } else if (result == 1) {
                GameMenu.menuState = 10;
            }
        } else if (GameMenu.menuState != 99) {
            if (GameMenu.menuState == 13) {
                if (result == 2) {
                    NetworkClient.challengeId = inputField.getTrimmedText();
                    inputField.setEnabled(false);
                    inputField = null;
                    GameMenu.dialogShown = true;
                } else if (result == 1) {
                    GameMenu.menuState = 11;
                    GameCanvas.pendingRefresh = true;
                }
            }
        }

        if (result == 1 && inputField != null) {
            inputField.setEnabled(false);
            inputField = null;
        }

        if (GameMenu.menuState == 41 && result == 1) {
            if (GameMenu.inputMode == 10) {
                GameMenu.setDialogMode(0, "");
            } else if (GameMenu.inputMode == 30) {
                GameMenu.setDialogMode(10, GameCanvas.phoneNumber);
            } else {
                GameMenu.resetToMain();
            }
        }

        if (GameMenu.menuState == 5 && GameMenu.optionState == 41) {
            if (result == 2) {
                GameCanvas.newPhoneNumber = inputField.getTrimmedText();
                inputField.setEnabled(false);
                inputField = null;
                if (!GameCanvas.newPhoneNumber.equals(GameCanvas.phoneNumber)) {
                    GameMenu.sessionPending = true;
                    GameMenu.connectTimer = 0;
                } else {
                    GameMenu.showSameNumber = true;
                }
            } else if (result == 1) {
                GameMenu.optionState = 40;
            }
        }

    }

    // Wraps all help pages into one list and records where each page starts.
    public static void loadHelpText() {
        // Pages 1 to 13 come from the first line of files menu_help_1.txt to menu_help_13.txt.
        // starts holds the list index of each page's first wrapped line, so a first page of 3
        // lines makes the second page start at 3. A page with no lines keeps a start of 0.
        Vector lines = new Vector();
        int wrapWidth = GameMenu.wrapWidth;
        int[] starts = new int[13];
        int lineIndex = 0;

        for(int page = 1; page < 14; ++page) {
            String[] wrapped =
                    DialogUi.wrapText(readTextLine("menu_help_" + page + ".txt", 0), wrapWidth);

            for(int i = 0; i < wrapped.length; ++i) {
                if (i == 0) {
                    starts[page - 1] = lineIndex;
                }

                lines.addElement(wrapped[i]);
                ++lineIndex;
            }
        }

        DialogUi.setLines(lines, starts, TextRenderer.fontHeight, TextRenderer.fontHeight / 2, Layout.panelHeight - 16);
        GameMenu.helpPageCount = DialogUi.pageCount;
    }
}
