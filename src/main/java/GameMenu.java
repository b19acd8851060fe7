import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMenu
{
    public static boolean showOptions = false;
    public static boolean dialogShown = false;
    public static boolean confirmDrop = false;
	public static int textX;
	
    public static int optionState;
    
    public static int frame = 0;
    
    public static int menuState = 0;
	
    public static int mainSelection = 0;
    public static int listIndex = 0;
    public static int subSelection = 0;
	public static int optionSelection = 0;
	public static int confirmSelection = 0;
    public static int gameSelection = 0;
	
    public static boolean launchingGame = false;
    
    public static int[] gameScores = new int[5];
    public static byte[] recordBuffer = new byte[41];
    public static byte[] recordFlags = new byte[41];
    public static int coins = 0;
    public static byte[] gameLevels = new byte[6];
    public static byte recordCount = 0;
    public static byte extraRecord = 0;
    
    public static byte volumeLevel = 4;
    public static byte sfxLevel = 3;
    
    public static byte smsEnabled = 0;
    public static byte pendingSmsState = 0;
    
    public static byte receivedCount = 0;
    public static int[] challengeIds = new int[20];
    public static String[] senderNames = new String[20];
    public static byte[] gameTypes = new byte[20];
    public static int[] challengeScores = new int[20];
    public static String[] challengeTexts = new String[20];
    public static int[] savedIds = new int[20];
    public static int[] extraScores = new int[20];
    
    public static int savedCount = 0;
    public static int extraCount = 0;
    public static int noteCount = 0;
    public static String[] noteSenders = new String[10];
    public static byte[] noteGameTypes = new byte[10];
    public static int[] noteDays = new int[10];
    public static int[] noteScores = new int[10];
    public static byte[] noteKinds = new byte[10];
    
    public static int challengePoints = 0;
    public static int challengesWon = 0;
    public static int lostChallenges = 0;
    public static byte unusedByte = 0;
    public static byte[] resetBuffer = new byte[9];
    public static byte resetFlag = 0;
    public static byte introShown = 0;
    public static byte registered = 0;
	public static byte ackFlag = 0; 
	
	public static boolean dropSelected;
    public static int noteTotal;
	public static boolean cursorMoved = false;
    public static boolean showMessage = false;
    public static boolean connectionError = false;
    public static boolean unusedFlag = false;
    public static boolean awaitingNoRecord = false;
    public static int randomOffset = 0;
    public static boolean showSent = false;
    public static boolean showReceived = false;
    public static boolean showProfileUpdated = false;
    public static int pendingMessageIndex = 0;
    public static boolean showNetworkCanceled = false;
    public static boolean showPhoneBlocked = false;
    public static boolean showSameNumber = false;
    public static boolean useUserId = true;
    public static ScrollTrack scrollMenu;
    public static String pendingText = "";
	public static int scrollOffset = 0;
    public static int cursorRow = 0;
	public static boolean cheatEnabled;
	public static int messageTimer = 0;
	public static int inputMode;
	public static int returnState;
	public static String[] dialogLines;
	public static int lineSpacing;
	public static int lineCount;

    public static void updateTitle()
    {
        if (!Julta.inputLocked)
        {
            frame++;
        }
        if (frame == 1)
        {
            SoundPlayer.playTrack(15);
            SpriteLoader.setChangeMotion(Game.objects[0][0], Game.labelSheet, 0, true, 1);
            SpriteLoader.setChangeMotion(Game.objects[0][1], Game.labelSheet, 2, true, 1);
            SpriteLoader.setChangeMotion(Game.objects[0][2], Game.bannerSheet, 0, true, 1);
        }
        if (Game.objects[0][1].kind == 1)
        {
            SpriteLoader.setChangeMotion(Game.objects[0][1], Game.labelSheet, 3, true, 96);
            showOptions = true;
        }
        if (Game.objects[0][2].kind == 1)
        {
            SpriteLoader.setChangeMotion(Game.objects[0][2], Game.bannerSheet, 0, true, 1);
            randomOffset = (GraphicsUtil.nextRandom(9) - 4) * 5;
        }
    }

    public static void updateMenu()
    {
        if (!Julta.inputLocked)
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

    private static void openMainMenuWhenReady()
    {
        if (Game.objects[0][0].kind == 1)
        {
            SpriteLoader.setChangeMotion(Game.objects[0][0], Game.mainMenuImage, 1, true, 96);
            menuState = 1;
        }
    }

    public static void drawBackground(int nX, int nY, int nLogo)
    {
        SpriteLoader.drawFrame(Game.gameSpaceImage, nX, nY, 0 + nLogo);
    }

    public static void drawTitle()
    {
        drawBackground(0, 0, frame % 2);

        if (Game.bannerSheet != null)
        {
            GameUi.drawObject(Game.objects[0][2], Game.bannerSheet, 0 + randomOffset, 0, 0, 1);
        }
        GameUi.drawObject(Game.objects[0][0], Game.labelSheet, 0, 0, 0, 1);
		SpriteLoader.drawFrameAligned(Game.menuEarthImage, Game.centerX, Game.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
        if (showOptions)
        {
            GameUi.drawObject(Game.objects[0][1], Game.labelSheet, 0, 0, 3, 0x60);
            // blinking prompt
            if (frame % 4 > 1)
            {
				SpriteLoader.drawFrameAt(Game.labelSheet, 
								(Game.screenWidth - SpriteLoader.getImageWidth(Game.labelSheet, 12)) / 2, 
								(Game.screenHeight - SpriteLoader.getImageHeight(Game.labelSheet, 12)) * 19 / 20, 12);
            }
        }
        else
        {
            GameUi.drawObject(Game.objects[0][1], Game.labelSheet, 0, 0, 2, 1);
        }
		SpriteLoader.drawFrameAt(Game.labelSheet,
                         (Game.screenWidth - Game.labelSheet.images[11].getWidth()) / 2,
						 Game.screenHeight - Game.labelSheet.images[11].getHeight() * 3 / 2,
						 11);
    }

    private static void drawMenuOpening()
    {
        drawBackground(0, 0, frame % 2);
        if (Game.objects[0][0].x == 0)
        {
            GraphicsUtil.fillRect(76, 9, 29, 20, 16777215);
        }
        else
        {
            if (Game.objects[0][0].x == 1)
            {
                GraphicsUtil.fillRect(76, 9, 29, 85, 16777215);
            }
            else
            {
                if (Game.objects[0][0].x == 2)
                {
                    GraphicsUtil.fillRect(76, 9, 29, 150, 16777215);
                }
                else
                {
                    if (Game.objects[0][0].x == 3)
                    {
                        GraphicsUtil.fillRect(76, 9, 29, Game.screenHeight - 5, 16777215);
                    }
                    else
                    {
                        if (Game.objects[0][0].x > 3)
                        {
                            GraphicsUtil.fillRect(51, 5, 80, Game.screenHeight - 5, 16777215);
                        }
                    }
                }
            }
        }
        GameUi.drawObject(Game.objects[0][0], Game.mainMenuImage, 0, 0, 0, 1);
		SpriteLoader.drawFrameAligned(Game.menuEarthImage, Game.centerX, Game.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private static void drawMenuBackground()
    {
        drawBackground(0, 0, frame % 2);
        if (menuState == 1)
        {
            GraphicsUtil.fillRect(51, 5, 80, Game.screenHeight - 5, 16777215);
            GameUi.drawObject(Game.objects[0][0], Game.mainMenuImage, 0, 0, 1, 0x60);
        }
		SpriteLoader.drawFrameAligned(Game.menuEarthImage, Game.centerX, Game.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
        if (menuState <= 1)
        {
            return;
        }
        // challenge screens draw their own frame
        if (menuState < 10 || menuState > 17)
        {
            GameUi.drawPanel(5, 31, PanelLayout.scratchY, PanelLayout.scratchX);
        }
    }

    private static void drawScrollCursor(int nY)
    {
        if (cursorMoved)
        {
			SpriteLoader.drawFrame(Game.buttonSheet, 42, scrollMenu.itemY(nY), 3);
            cursorMoved = false;
        }
        else
        {
            drawTitleBar(Game.centerX, scrollMenu.itemY(nY), 105);
        }
    }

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

    private static void drawMenuScreens()
    {
        drawMenuBackground();
        drawScreenTitle();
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

    private static void drawHelp()
    {
        int nY = 31 + PanelLayout.scratchX / 2 - (GameUi.helpLines.length * TextUtil.fontHeight + (GameUi.helpLines.length - 1) * 14) / 2;
		for (int i = 0; i < GameUi.helpLines.length; i++)
        {
            if (GameUi.helpLines[i] != null && !GameUi.helpLines[i].equals(""))
            {
				TextUtil.drawTextAt(Game.centerX, nY + i * (14 + TextUtil.fontHeight), GameUi.helpLines[i], 0, 0xffffff);
            }
        }
    }

    private static void drawPage()
    {
        int page = listIndex;
        int start = TextHelper.lineStarts[page];
		int end = start;
		if (page <= TextHelper.lineStarts.length - 2)
        {
			end = TextHelper.lineStarts[page + 1] - 1;
		}
        else if (page == TextHelper.lineStarts.length - 1)
        {
            end = TextHelper.lines.length - 1;
        }

		int row = 0;
		for (int line = start; line <= end; line++)
        {
			int anchor = 0;
			int lineX = 13;
			// the first line of a page may be a centered heading
			if (row == 0)
            {
				for (int b = 0; b < TextHelper.breakIndexes.length; b++)
                {
					if (line == TextHelper.breakIndexes[b])
                    {
						anchor = 17;
						lineX = Game.centerX;
						break;
					}
				}
			}
			TextUtil.drawText(TextHelper.lines[line], lineX, 39 + (TextUtil.fontHeight + TextUtil.fontHeight / 2) * row, anchor, 0xffffff);
			row++;
		}

		drawPageIndicator(Game.centerX, Game.screenHeight - 13, listIndex + 1, noteTotal);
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

    private static void drawChallengeScreens()
    {
        if (menuState >= 10 && menuState <= 17)
        {
            drawChallengeFrame();
        }
        switch (menuState)
        {
            case 3:
                GraphicsUtil.drawBoldText("Challenge Points:" + challengePoints, 22, 46, 0xffffff);
                int pointsY;
                if (Game.screenHeight > 300)
                {
                    pointsY = 74;
                }
                else
                {
                    pointsY = 60;
                }
                GraphicsUtil.drawText("Challenges Won:" + challengesWon, 22, pointsY, 0xffffff);
                pointsY += 14;
                GraphicsUtil.drawText("Challenges Lost:" + lostChallenges, 22, pointsY, 0xffffff);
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
            case 10:
                GraphicsUtil.drawText("Select a game:", 22, 53, 0);
                for (int i = 0; i < 5; i++)
                {
                    int nY = 74 + 14 * i;
                    // game 3 is not listed
                    if (i != 3)
                    {
                        if (i >= 3)
                        {
                            nY = 74 + 14 * (i - 1);
                        }
                        if (gameSelection == i)
                        {
                            GraphicsUtil.drawBoldText(Texts.messages[i] + ": " + gameScores[i], 22, nY, 16711680);
                        }
                        else
                        {
                            GraphicsUtil.drawText(Texts.messages[i] + ": " + gameScores[i], 22, nY, 0x000000);
                        }
                    }
                }
				break;
            case 11:
				GraphicsUtil.drawText(Texts.messages[gameSelection] + ":" + gameScores[gameSelection], 22, 60, 0x000000);
				GraphicsUtil.drawText("Challenge Note: ", 22, 74, 0x555555);
				TextHelper.drawAt(GameUi.inputField, 21, 91);
				if (dialogShown)
                {
					GameUi.drawPanel((Game.screenWidth - 160) / 2, (Game.screenHeight - 130) / 2, 160, 130);
					GraphicsUtil.drawCenteredText(ChallengeData.challengeText + " will be", Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 20, 0xffffff);
					GraphicsUtil.drawCenteredText("recorded.", Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 40, 0xffffff);
					GraphicsUtil.drawCenteredText("Continue?", Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 60, 0xffffff);
					GraphicsUtil.drawCenteredText("1.Yes  2.No", Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 100, 0xffffff);
                }
				break;
            case 12:
				drawChallengeText();
				drawSender();
				int iLine = 116;
				String ws = "Enter Recipient's Info";
				String wss[] = null;
				int j = 0;
				wss = TextHelper.wrapText(ws, 130);
				for (j = 0; j < wss.length; j++)
                {
					GraphicsUtil.drawText(wss[j], 22, iLine, 0x555555);
					iLine += 14;
                }
				int iWidth = TextUtil.stringWidth("Phone Number") + 6;
				iWidth += 10;
				int iHeight = TextUtil.fontHeight * 2 + 6;
				iHeight += 2;
				int iMenuX = 22;
				int iMenuY = iLine;
				TextUtil.fillRect(iMenuX, iMenuY, iWidth, iHeight, 0);
				TextUtil.drawRect(iMenuX, iMenuY, iWidth, iHeight, 0xffffff);
				if (useUserId)
                {
					GraphicsUtil.drawText("UserID", iMenuX + 13, iMenuY + 3, 0xffffff);
					GraphicsUtil.drawText("Phone Number", iMenuX + 13, iMenuY + 3 + TextUtil.fontHeight + 2, 0x555555);
                }
                else
                {
					GraphicsUtil.drawText("UserID", iMenuX + 13, iMenuY + 3, 0x555555);
					GraphicsUtil.drawText("Phone Number", iMenuX + 13, iMenuY + 3 + TextUtil.fontHeight + 2, 0xffffff);
                }
				if (Game.frameCount % 4 < 2)
                {
					if (useUserId)
                    {
						TextUtil.fillRect(iMenuX + 4, iMenuY + 3 + 2, 4, 4, 0xffffff);
					}
                    else
                    {
						TextUtil.fillRect(iMenuX + 4, iMenuY + 3 + (TextUtil.fontHeight + 2) + 3, 4, 4, 0xffffff);
					}
				}
                break;
            case 13:
				drawChallengeText();
				drawSender();
				
				String strs[] = null;
				if (useUserId)
                {
					strs = TextHelper.wrapText("Recipient's UserID", 130);
				}
                else
                {
					strs = TextHelper.wrapText("Recipient's Phone Number", 130);
				}
				iLine = 116;
				for (int i = 0; i < strs.length; i++)
                {
					TextUtil.drawString(strs[i], 22, iLine, 0x555555);
					iLine += 14;
                }
				
				TextHelper.drawAt(GameUi.inputField, 21, iLine);
				if (GameUi.inputField != null)
                {
					iLine += 14;
                }
                if (dialogShown)
                {
					GameUi.drawPanel((Game.screenWidth - 160) / 2, (Game.screenHeight - 130) / 2, 160, 130);
					TextUtil.setColor(0xffffff);
					TextUtil.drawWrapped("You are going to challenge: |" + ChallengeData.challengeId, Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 20, GameUi.highlightColor - 15, 17, TextUtil.fontHeight / 2);
					GraphicsUtil.drawCenteredText("Continue?", Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 60, 0xffffff);
					GraphicsUtil.drawCenteredText("1.Yes  2.No", Game.screenWidth / 2, (Game.screenHeight - 130) / 2 + 100, 0xffffff);
                }
                if (showMessage)
                {
					GraphicsUtil.drawText(ChallengeData.challengeId, 22, iLine, 0);
                }
                else if (awaitingNoRecord)
                {
                    drawNoRecordedScores();
                }
                break;
            case 14:
				if (receivedCount == 0)
                {
					TextUtil.drawWrappedText("You currently have no received challenges.", Game.screenWidth / 2, 46 + 14 * (1 - scrollOffset), 0x8e, 17, 14, 0);
					break;
				}
				int shown = 0;
                byte limit;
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
            case 15:
                int gap = 28;
				if (Game.screenHeight < 300) {
					gap = 14;
				}
				iLine = 60;
				GraphicsUtil.drawText(Texts.messages[gameTypes[cursorRow + scrollOffset]] + " " + challengeScores[cursorRow + scrollOffset], 22, iLine, 0x000000);
				iLine += gap;
				GraphicsUtil.drawText(challengeTexts[cursorRow + scrollOffset], 22, iLine, 0);
				iLine += gap;
				GraphicsUtil.drawText("Sender: " + senderNames[cursorRow + scrollOffset], 22, iLine, 0x000000);
				iLine += gap;
				GraphicsUtil.drawCenteredText("Play Game", Game.screenWidth / 2, iLine, 0x000000);
				if (dropSelected)
                {
					TextUtil.drawRect(Game.centerX - 30, iLine - 2, 60, TextUtil.fontHeight + 4, 0xffffff);
				}
				iLine += 5 + TextUtil.fontHeight;
				GraphicsUtil.drawCenteredText("Drop Game", Game.screenWidth / 2, iLine, 0x000000);
				if (!dropSelected)
                {
					TextUtil.drawRect(Game.centerX - 30, iLine - 2, 60, TextUtil.fontHeight + 4, 0xffffff);
				}
				if (confirmDrop)
                {
					drawDropConfirm();
				}
				break;
            case 16:
				if (noteCount == 0)
                {
					TextUtil.drawWrappedText("There are no notes", Game.centerX, 46 + 14 * (1 - scrollOffset), 0x8e, 17, 14, 0);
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
            case 17:
                String sender = noteSenders[cursorRow + scrollOffset];
				String type = Texts.messages[noteGameTypes[cursorRow + scrollOffset]];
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
				
				TextUtil.drawWrappedText(sb.toString(), Game.screenWidth / 2, 60, 0x7F, 17, 14, 0);
                break;
            default:
                break;
        }
		if (showNetworkCanceled)
        {
			drawNetworkCanceled();
		}
    }
	
	private static void drawEntryList(int limit, String[] name, byte[] game_type, int count)
    {
        if (scrollOffset > 0 && (frame % 2) == 0)
        {
			SpriteLoader.drawFrameAt(Game.gamePopupImage, (Game.screenWidth - Game.gamePopupImage.images[8].getWidth()) / 2, 50, 8);
		}
        int i = 0;
		int j = 60;
		for (int k = scrollOffset; k < scrollOffset + limit; k++) {
            int nCor = 0;
			if (cursorRow == k - scrollOffset)
            {
				nCor = 16711680;
			}
			GraphicsUtil.drawText(name[k], 22, j, nCor);
			j += 14;
			GraphicsUtil.drawRightText(Texts.messages[(int)game_type[k]], Game.screenWidth - 22, j, nCor);

			i++;
			i++;
			j = 46 + 14 * (i + 1);
		}
		if (scrollOffset < count - 4 && (frame % 2) == 0)//MAX_SHOW_COUNT_IN_PAGE
        {
			SpriteLoader.drawFrameAt(Game.gamePopupImage, (Game.screenWidth - Game.gamePopupImage.images[9].getWidth()) / 2, j + 14, 9);
		}
	}

    private static void drawChallengeText()
    {
        String sTs = ChallengeData.challengeText;
        GraphicsUtil.drawText(sTs, 22, 74, 0);
    }

    private static void drawSender()
    {
        GraphicsUtil.drawText("Sender: " + Game.lastResult, 22, 102, 0);
    }

    private static void drawNetworkScreens()
    {
        int nY;
        switch (menuState)
        {
            case 20:
                TextUtil.drawTextAt(Game.centerX, 46, "MY RECORDS", 0, 0xffffff);
				
                nY = 74;
				
                for (int i = 0; i < 5; i++)
                {
                    if (i != 3) {
						TextUtil.drawTextAt(Game.centerX, nY, Texts.messages[i] + ":" + gameScores[i], 0, 0xffffff);
						nY += 14;
					}
				}
				
				int total = 0;
				for (int i = 0; i < 5; i++) {
					if (i != 3) {
						total += gameScores[i];
					}
				}
				
				TextUtil.drawTextAt(Game.centerX, 151, "Total Combined Score:" + total, 0, 0xffffff);
				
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
            case 31:
				drawRanking(6, ChallengeData.myRanking, challengePoints);
				drawPageIndicator(Game.centerX, Game.screenHeight - 13, 1, 6);
                break;
            case 32:
				drawRanking(0, ChallengeData.rankings[0], gameScores[0] + gameScores[1] + gameScores[2] + gameScores[3] + gameScores[4]);
				drawPageIndicator(Game.centerX, Game.screenHeight - 13, 2, 6);
                break;
            case 33:
				drawRanking(5, ChallengeData.rankings[5], gameScores[0]);
				drawPageIndicator(Game.centerX, Game.screenHeight - 13, 3, 6);
                break;
            case 34:
				drawRanking(4, ChallengeData.rankings[4], gameScores[1]);
				drawPageIndicator(Game.centerX, Game.screenHeight - 13, 4, 6);
				break;
            case 35:
				drawRanking(1, ChallengeData.rankings[1], gameScores[2]);
				drawPageIndicator(Game.centerX, Game.screenHeight - 13, 5, 6);
                break;
            case 37:
				drawRanking(2, ChallengeData.rankings[2], gameScores[4]);
				drawPageIndicator(Game.centerX, Game.screenHeight - 13, 6, 6);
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

	private static void drawPageIndicator(int x, int y, int page, int max)
    {
		drawPageCounter(x, y, page, max, true);
	}

    private static void drawPageCounter(int x, int y, int page, int max, boolean wrap) {
        GraphicsUtil.drawCenteredText((new StringBuffer()).append(page).append("/").append(max).toString(), x, y + 3, 0xffffff);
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
			SpriteLoader.drawFrameAt(Game.gamePopupImage, x - 15 - Game.gamePopupImage.images[10].getWidth(), y, 10);
		}
		if (showRight)
        {
			SpriteLoader.drawFrameAt(Game.gamePopupImage, x + 15, y, 11);
		}
	}

	private static void drawInfoLines()
    {
        for (int i = 0; i < GameUi.helpLines.length; i++)
        {
            GraphicsUtil.drawText(GameUi.helpLines[i], 13, 39 + 14 * i, 0xffffff);
        }
    }

    private static void drawRanking(int intel, int intC, int intH)
    {
        int j = 0;
		for (j = 0; j < ChallengeData.itemCounts[intel]; j++)
        {
			if (j % 2 == 0)
            {
				GraphicsUtil.fillRect(5, 46 + 14 * j - 2, Game.screenWidth - 10, 14, 0x999999);
			}
            else
            {
				GraphicsUtil.fillRect(5, 46 + 14 * j - 2, Game.screenWidth - 10, 14, 0x555555);
			}
		}

		for (j = 0; j < ChallengeData.itemCounts[intel]; j++)
        {
			if (ChallengeData.itemNames[intel][j] == null || ChallengeData.itemNames[intel][j].equals(""))
            {
				ChallengeData.itemNames[intel][j] = "1111";
			}
			GraphicsUtil.drawText((j + 1) + "." + ChallengeData.itemNames[intel][j], 13, 46 + 14 * j, 0xffffff);
			GraphicsUtil.drawRightText(ChallengeData.itemValues[intel][j] + " points", Game.screenWidth - 13, 46 + 14 * j, 0xffffff);
		}
        
		TextUtil.drawText("Your High Score", Game.centerX, 123, 17, 0xffffff);
		GraphicsUtil.drawText(Integer.toString(intC) + "." + Game.lastResult, 13, 137, 0xffffff);
		GraphicsUtil.drawRightText(intH + " points", Game.screenWidth - 13, 137, 0xffffff);
	}

    private static void drawOptions()
    {
		String s = null;
		if (optionState == 30)
        {
			s = "ON";
			if (smsEnabled == 0) {
				s = "OFF";
			}
			TextHelper.drawTextLines(
					"This feature allows receiving of sms challenge messages. All text messaging will be charged in accordance to your subscription plan. Would you like to receive sms challenge messages?" +
					"|1.Yes  2.No" +
					"|(Current status is " + s + ")", 
					textX, 31 + PanelLayout.scratchX / 2, TextUtil.fontHeight / 2);
		} else if (optionState == 31) {
			s = "enabled.";
			if (smsEnabled == 0) {
				s = "disabled.";
			}
			TextHelper.drawTextCentered("The receive sms feature has been " + s, textX);
		} else if (optionState == 40) {
			TextHelper.drawTextCentered("Your Phone is registered with this number:|" +
					Game.saveName + 
					"|Would you like to change this number?", textX);
		} else if (optionState == 41) {
			if (GameUi.inputField != null) {
				drawRegistration();
			}
			if (showSameNumber) {
				drawSameNumber();
			}
		} else if (optionState == 43) {
			TextHelper.drawTextCentered("Request accepted. |Your registered phone number changed to |" +
					Game.saveName, textX);
		} else if (optionState == 44) {
			TextHelper.drawTextCentered("An error has occurred. The phone number|" +
					Game.stageName + 
					"|is already in use.|Would you like to authenticate this phone number?", textX);
		} else if (optionState == 45) {
			TextHelper.drawTextCentered("Authentication SMS|sent to|" + Game.stageName, textX);
		} else if (optionState == 51) {
			TextHelper.drawTextCentered("Do you really want to reset all game data? This will not reset your challenge data.", textX);
		} else if (optionState == 52) {
			TextHelper.drawTextCentered("All game data has been reset.", textX);
		} else if (optionState == 55) {
			TextHelper.drawTextCentered("Do you really want to reset your UserID, phone number and all game data? On your next registraion you can not use your previous UserID.", textX);
		} else if (optionState == 56) {
			TextHelper.drawTextCentered("User data has been reset.", textX);
		} else if (optionState == 90) {
			TextHelper.drawTextCentered("Network has timed out.| Please try again later.", textX);
		}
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
		int buttonHeight = SpriteLoader.getFrameHeight(Game.buttonSheet, 13);
		int y = 31 + PanelLayout.scratchX / 2 - (_count * buttonHeight + (_count - 1) * 10) / 2;
		int cellHeight = buttonHeight + 10;
		
		for (int i = 0; i < _count; i++) {
			if (i != _cursor) {
				drawButtonCentered(Game.centerX, y + i * cellHeight, 140);
			}
		}
		
		drawSelectedButton(Game.screenWidth / 2 - 70, y + _cursor * cellHeight, 140);
		
		int x = Game.centerX;
		for (int i = 0; i < _count; i++) {
			int cy = 3 + y + i * cellHeight;
			
			if (optionState == 0) {
				if (i == 0) {//Volume Slider
					SpriteLoader.drawFrame(Game.menuTextImage, 42, cy, 12 + volumeLevel);
				} else if (i == 1) {//SFX Slider
					SpriteLoader.drawFrame(Game.menuTextImage, 42, cy, 17 + sfxLevel);
				} else if (i == 2) {//Receive SMS Feature
					SpriteLoader.drawFrameAligned(Game.menuTextImage, x, cy, 39, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 3) {//Change phone number
					SpriteLoader.drawFrameAligned(Game.menuTextImage, x, cy, 41, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 4) {//Reset Data
					SpriteLoader.drawFrameAligned(Game.menuTextImage, x, cy, 40, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (optionState == 50) {
				if (i == 0) {//Reset Game Data
					SpriteLoader.drawFrameAligned(Game.menuTextImage, x, cy, 42, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 1) {//Reset All
					SpriteLoader.drawFrameAligned(Game.menuTextImage, x, cy, 43, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		if (Game.cheatEnabled)
		{
			drawCheatMenu();	
		}
	}
	
	private static void drawCheatMenu()
	{
		TextUtil.drawText("cheat menu on/off(press 0)", 10, 40, 0, 0xffffff);
		if(!cheatEnabled)
            return;
        TextUtil.fillRect(0, 70, Game.screenWidth, Game.screenHeight - 70, 0);
        TextUtil.drawText("user data reset(Press 5)", 10, 70, 0, 0xffffff);  
        TextUtil.drawText("score coin(Press 7) : coin=" + coins, 10, 80, 0, 0xffffff);
        if(Game.scoreCheat)
        {
            TextUtil.drawText("score cheat(Press 8) : ON", 10, 90, 0, 0xffffff);
            
        } else
        {
            TextUtil.drawText("score cheat(Press 8) : OFF", 10, 90, 0, 0xffffff);
            
        }
        TextUtil.drawText("Fix That Ship! :" + gameScores[0], 30, 100, 0, 0xffffff);
        TextUtil.drawText("Bait'n Switch! :" + gameScores[1], 30, 110, 0, 0xffffff);
        TextUtil.drawText("Watch Out Now! :" + gameScores[2], 30, 120, 0, 0xffffff);
        TextUtil.drawText("Walk of Fate! :" + gameScores[4], 30, 130, 0, 0xffffff);
        if(Game.scoreCheat)
        {
            TextUtil.drawText("Unlocked EARTH INVASION", 30, 140, 0, 0xffffff);
        } else
        {
            TextUtil.drawText("Locked EARTH INVASION", 30, 140, 0, 0xaaaaaa);
        }
        if(Game.miniGameCheat == 0)
        {
            TextUtil.drawText("Mini Game Cheat(press 9) : OFF", 10, 150, 0, 0xffffff);
        } else
        {
            TextUtil.drawText("Mini Game Cheat(press 9) : ON", 10, 150, 0, 0xffffff);
        }
	}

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
            case 1:
                _cursor = mainSelection;
                _count = 8;
                _menuIconStart = 0;
                y = 34;
                scrollMenu.scrollTo(_cursor);
                scrollMenu.update();
                break;
                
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
					drawButtonCentered(Game.centerX, scrollMenu.itemY(i), visW);
				} else {
					drawButtonCentered(Game.centerX, y + i * 25, visW);
				}
			}
		}
        if (menuState == 1) {
			drawScrollCursor(_cursor);
        } else {
            drawSelectedButton(Game.screenWidth / 2 - visW / 2, y + _cursor * 25, visW);
        }
		int offsetY = 2;
		for (int i = 0; i < _count; i++) {
            int cy = Game.centerX;
			int cy_scroll = scrollMenu.itemY(i) + offsetY;
			if (i == _cursor) {
				if (menuState == 1) {
					if (i == _count - 1) {
						SpriteLoader.drawFrameAligned(Game.selectSheet, cy, cy_scroll, 34, Graphics.TOP | Graphics.HCENTER);
					}
                    else if (i == _count - 2) {
						SpriteLoader.drawFrameAligned(Game.selectSheet, cy, cy_scroll, 36, Graphics.TOP | Graphics.HCENTER);
					} else {
						SpriteLoader.drawFrameAligned(Game.selectSheet, cy, cy_scroll, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					SpriteLoader.drawFrameAligned(Game.selectSheet, cy, y + offsetY + i * 25, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (menuState == 1) {
				if (i == _count - 1) {
					SpriteLoader.drawFrameAligned(Game.menuTextImage, cy, cy_scroll, 34, Graphics.TOP | Graphics.HCENTER);
				} else if (i == _count - 2) {
					SpriteLoader.drawFrameAligned(Game.menuTextImage, cy, cy_scroll, 36, Graphics.TOP | Graphics.HCENTER);
				} else {
					SpriteLoader.drawFrameAligned(Game.menuTextImage, cy, cy_scroll, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				SpriteLoader.drawFrameAligned(Game.menuTextImage, cy, y + offsetY + i * 25, _menuIconStart + i, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (menuState == 1) {
			SpriteLoader.drawFrame(Game.mainMenuImage, 0, 0, 8);
			SpriteLoader.drawFrameAligned(Game.menuEarthImage, Game.centerX, Game.screenHeight, 0, Graphics.BOTTOM | Graphics.HCENTER);
			if (scrollMenu.stopIndex != -1) {
				int delta1 = (Game.screenHeight - 50) + 25;
				boolean canScrollUp = false;
				boolean canScrollDown = false;
				for (int i = 0; i < _count; i++) {
					if (scrollMenu.itemY(i) < scrollMenu.window) {
						canScrollUp = true;
					} else if (scrollMenu.itemY(i) > scrollMenu.limit) {
						canScrollDown = true;
					}
				}
				if (canScrollUp && Game.frameCount % 8 < 4) {
					SpriteLoader.drawFrameAligned(Game.menuTextImage, 23, 20, 37, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (canScrollDown && Game.frameCount % 8 < 4) {
					SpriteLoader.drawFrameAligned(Game.menuTextImage, 23, delta1, 38, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
        if (Game.cheatEnabled && menuState == 1) {
            TextUtil.drawText("Cheat key build", 1, 5, 0, 0xaaaaaa);
        }
	}

    private static void drawButtonCentered(int x, int y, int visW)
    {
		drawButton(x - visW / 2, y, visW);
	}

	public static void drawButton(int x, int y, int visW) {
        SpriteLoader.drawFrame(Game.buttonSheet, x, y, 13);
        TextUtil.fillRect(x + 6, y, visW - 12, 19, 0xB6DBFF);
        SpriteLoader.drawFrame(Game.buttonSheet, x + (visW - 6), y, 14);
	}
	
	public static void drawSelectedButton(int x, int y, int visW) {
        SpriteLoader.drawFrame(Game.buttonSheet, x, y, 15);
        TextUtil.fillRect(x + 6, y, visW - 12, 19, 0xFF6D55);
        SpriteLoader.drawFrame(Game.buttonSheet, x + (visW - 6), y, 16);
	}

    private static void drawScreenTitle()
    {
        switch (menuState)
        {
            case 7:
                drawHeader(5);
                break;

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
                drawHeaderWide(4, PanelLayout.scratchY);
                break;

            case 32:
                drawHeaderWide(27, PanelLayout.scratchY);
                break;

            case 33:
                drawHeaderWide(28, PanelLayout.scratchY);
                break;

            case 34:
                drawHeaderWide(29, PanelLayout.scratchY);
				break;

            case 35:
                drawHeaderWide(30, PanelLayout.scratchY);
				break;

            case 37:
                drawHeaderWide(31, PanelLayout.scratchY);
                break;
				
			case 41:
				drawHeader(35);//regist user data
				break;
        }
    }
	
	private static void drawTitleBar(int x, int y, int visW) {
        // bar is built from 8 pixel wide middle pieces between two end pieces
        int width = visW - 9 - 8;
        int barWidth = 17 + width / 8 * 8;
        int _x = x - barWidth / 2;
        int _y = y - 3;
        
        SpriteLoader.drawFrame(Game.buttonSheet, _x, _y, 17);
        for(int i = 0; i < width / 8; i++)
        {
            SpriteLoader.drawFrame(Game.buttonSheet, _x + 9 + 8 * i, _y, 18);
        }
        SpriteLoader.drawFrame(Game.buttonSheet, _x + 9 + 8 * (width / 8), _y, 19);
        
        if(Game.screenWidth >= barWidth + 23 + 23)
        {
            SpriteLoader.drawFrame(Game.buttonSheet, _x - 23, y + 2, 20 + Game.frameCount % 3);
            SpriteLoader.drawFrame(Game.buttonSheet, (_x + barWidth) + 1, y + 2, 20 + Game.frameCount % 3);
        }
	}
	
	private static void drawHeader(int logo) {
        drawHeaderBar(logo, 105);
	}
	
	private static void drawHeaderWide(int logo, int visW) {
        drawHeaderBar(logo, visW);
	}

	private static void drawHeaderBar(int logo, int visW) {
        drawTitleBar(Game.centerX, 5, visW);
        SpriteLoader.drawFrameAligned(Game.selectSheet, Game.screenWidth / 2, 7, logo, Graphics.TOP | Graphics.HCENTER);
	}
	
    public static void exitTitle()
    {
        if (showOptions)
        {
			SoundPlayer.updatePlayer();
			Game.requestState(3);
		}
    }

    public static void keyPressed(int keyCode)
    {
        if(showNetworkCanceled)
        {
            showNetworkCanceled = false;
            GameUi.inputBlocked = false;
            if(menuState == 41)
            {
                resetToMain();
                return;
            }
			if (menuState == 13) {
				menuState = 3;
				return;
			}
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

    private static void keyMainMenu(int keyCode)
    {
        switch (menuState)
        {
			case 0:
                if (Game.objects[0][0].kind != 1)
                {
					SpriteLoader.setChangeMotion(Game.objects[0][0], Game.mainMenuImage, 1, true, 96);
					menuState = 1;
                }
                break;

			case 1:
                if (keyCode == -5)
                {
					if (mainSelection == 0)
                    {
						PlayState.selection = 0;
						PlayState.stateFlag = 0;
						GameUi.lastState = 0;
						Game.requestState(4);
					}
                    else if (mainSelection == 1)
                    {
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
						listIndex = 0;
						GameUi.startGame();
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
						menuState = 7;
						GameUi.loadText("menu_help_14.txt", 0, 1, textX, 0, 10);
						// the line "a" in the help text is replaced by the version
						for (int i = 0; i < GameUi.helpLines.length; i++)
                        {
							if (GameUi.helpLines[i].equals("a"))
                            {
								GameUi.helpLines[i] = "v" + ((MIDlet)Game.midlet).getAppProperty("MIDlet-Version");
								break;
							}
						}
					}
                    else if (mainSelection == 6)
                    {
						Prompts.showBrowserPrompt();
					}
                    else if (mainSelection == 7)
                    {
						Prompts.showQuitPrompt();
					}
					frame = 0;
                    return;
                }
				mainSelection = moveCursor(keyCode, mainSelection, 8);
				break;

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
					GameUi.inputBlocked = false;
					break;
				}
				if(showNetworkCanceled) {
					break;
				}
				if(showPhoneBlocked) {
					showPhoneBlocked = false;
					break;
				}
                if (keyCode == -5)//SELECT
                {
					if (introShown == 0) {
						introShown = 1;
					}
					GameUi.inputBlocked = false;
					showMessage = true;
					messageTimer = 0;
					showProfileUpdated = false;
                    return;
                }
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

    private static void keyCheat(int keyCode)
    {
        if(!cheatEnabled)
            return;
        if(keyCode == 57)// 9
        {
            if(Game.miniGameCheat == 0)
                Game.miniGameCheat = 1;
            else
                Game.miniGameCheat = 0;
        }
        if(keyCode == 56)// 8
        {
            Game.scoreCheat = !Game.scoreCheat;
            if(Game.scoreCheat)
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
            SaveData.saveGame();
        }
        if(keyCode == 55)// 7
        {
            coins = 9000;
            SaveData.saveGame();
        }
        if(keyCode == 53)// 5
        {
            if(registered == 0)
                registered = 1;
            else
                registered = 0;
            SaveData.saveGame();
        }
    }

    private static void handleOptionKey(int keyCode)
    {
        if(Game.cheatEnabled && optionState == 0)
        {
            if(keyCode == 48)// 0
                cheatEnabled = !cheatEnabled;
            if(cheatEnabled)
            {
                keyCheat(keyCode);
                return;
            }
        }
        String s = (new StringBuffer()).append(" key_menu_option, nMenu_Option_State=").append(optionState).toString();
        if(optionState != 0 && keyCode == -7)
        {
            if(optionState == 56)
                optionSelection = 0;
            if(optionState == 51 || optionState == 55)
                optionState = 50;
            else
                optionState = 0;
            return;
        }
        if(optionState == 30)
        {
            if(keyCode == 49)// 1
                if(smsEnabled == 0)
                {
                    pendingSmsState = 1;
                    showMessage = true;
                    messageTimer = 0;
                } else
                {
                    optionState = 0;
                }
            else
            if(keyCode == 50)// 2
                if(smsEnabled == 1)
                {
                    pendingSmsState = 0;
                    showMessage = true;
                    messageTimer = 0;
                } else
                {
                    optionState = 0;
                }
        } else
        if(optionState == 40)
        {
            if(keyCode == -6)
            {
                optionState = 41;
                GameUi.inputField = new TextInputField("", 10, 10, 11);
                dialogLines = TextHelper.wrapText("Enter your phone number", Game.screenWidth - 30);
                TextHelper.showMessage("OK", "EDIT", "BACK");
                inputMode = 10;
            }
        } else
        if(optionState == 41)
        {
            if(showSameNumber)
                if(keyCode == -5)
                {
                    showSameNumber = false;
                    GameUi.inputField = new TextInputField("", 10, 10, 11);
                }
        } else
        if(optionState == 44)
        {
            if(keyCode == -6)
            {
                pendingText = Game.stageName;
                showMessage = true;
                messageTimer = 0;
            }
        } else
        if(optionState == 50)
        {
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
            if(keyCode == -6)
            {
                optionState = 52;
                resetGameData();
                SaveData.saveGame();
            }
        } else
        if(optionState == 55 && keyCode == -6)
        {
            optionState = 56;
            resetChallengeData();
            resetGameData();
            registered = 0;
            SaveData.saveGame();
        }
        if(optionState != 0)
            return;
        if(keyCode == -3)
        {
            if(optionSelection == 0)
            {
                volumeLevel--;
                if(volumeLevel < 0)
                    volumeLevel = 5;
				SoundPlayer.playEffect(volumeLevel);
				SoundPlayer.playTrack(8);
                return;
            }
            if(optionSelection == 1)
            {
                sfxLevel--;
                if(sfxLevel < 1)
                    sfxLevel = 3;
                else
                    return;
            }
        } else
        if(keyCode == -4 || keyCode == -5 || keyCode == -6)
        {
            if(optionSelection == 0)
            {
                volumeLevel++;
                if(volumeLevel > 5)
                    volumeLevel = 0;
				SoundPlayer.playEffect(volumeLevel);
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
            if(keyCode == -7)
                SaveData.saveGame();
			int _count = 2;
			if (registered == 1) {
				_count = 5;
			}
            optionSelection = moveCursor(keyCode, optionSelection, _count);
        }
    }

    public static void handleScrollKey(int keyCode)
    {
        if(keyCode == -3)
        {
            listIndex--;
            if(listIndex < 0)
                listIndex = noteTotal - 1;
			cursorMoved = true;
        } else
        if(keyCode == -4 || keyCode == -5 || keyCode == -6)
        {
            listIndex++;
            if(listIndex >= noteTotal)
                listIndex = 0;
			cursorMoved = true;
        } else
        if(keyCode == -7)
        {
            resetToMain();
            TextHelper.clear();
        }
    }

    private static void keyChallenge(int keyCode)
    {
        String s = (new StringBuffer()).append(" key_Menu_Challenge, nMenu_State=").append(menuState).toString();
        switch(menuState)
        {
        case 10:
            if(keyCode == -5 || keyCode == -6)
            {
                GameUi.inputBlocked = false;
                ChallengeData.challengeType = (byte)gameSelection;
                ChallengeData.challengeScore = gameScores[gameSelection];
                menuState = 11;
                Game.redrawRequested = true;
                break;
            }
            gameSelection = moveCursor(keyCode, gameSelection, 5);
            // game 3 is skipped
            if(gameSelection == 3)
            {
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
            if(dialogShown)
            {
                if(keyCode == 49)//NUM_1
                {
                    dialogShown = false;
                    GameUi.inputBlocked = false;
                    menuState = 12;
                    useUserId = true;
                    return;
                }
                if(keyCode == 50)//NUM_2
                {
                    dialogShown = false;
                    GameUi.inputBlocked = false;
                    Game.redrawRequested = true;
                    return;
                }
            }
            break;

        case 12:
            if(keyCode == -1 || keyCode == -2)
            {
                useUserId = !useUserId;
                break;
            }
            if(keyCode == -5)
            {
                dialogShown = false;
                GameUi.inputBlocked = false;
                menuState = 13;
                Game.redrawRequested = true;
                return;
            }
            if(keyCode == -7)
            {
                menuState = 11;
                Game.redrawRequested = true;
            }
            break;

        case 13:
            if(awaitingNoRecord)
            {
                awaitingNoRecord = false;
                menuState = 3;
                return;
            }
            if(dialogShown)
            {
                if(keyCode == 49)//NUM_1
                {
                    dialogShown = false;
                    GameUi.inputBlocked = false;
                    if(ChallengeData.challengeScore == 0)
                    {
                        awaitingNoRecord = true;
                        return;
                    }
                    if(!showMessage)
                    {
                        showMessage = true;
                        messageTimer = 0;
                        break;
                    }
                } else
                {
                    if(keyCode == 50)//NUM_2
                    {
                        dialogShown = false;
                        GameUi.inputBlocked = false;
                        Game.redrawRequested = true;
                        return;
                    }
                }
            }
            break;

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
                    dropSelected = true;
                    return;
                }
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
            if(confirmDrop)
            {
                if(keyCode == 49)//NUM_1
                {
                    confirmDrop = false;
                    GameUi.inputBlocked = false;
                    savedIds[savedCount] = challengeIds[cursorRow + scrollOffset];
                    savedCount++;
                    GameUi.removeEntry(cursorRow + scrollOffset);
                    SaveData.saveGame();
                    cursorRow = 0;
                    scrollOffset = 0;
                    menuState = 14;
                    return;
                }
                if(keyCode == 50)//NUM_2
                {
                    confirmDrop = false;
                    GameUi.inputBlocked = false;
                    return;
                }
                break;
            }
            if(keyCode == -5)
            {
                if(dropSelected)
                {
                    launchingGame = true;
                    PlayState.selection = gameTypes[cursorRow + scrollOffset];
                    Game.requestState(5);
					Game.changeState(3, 5);
					Game.state = 5;
					Game.pendingState = -1;
                    launchingGame = false;
                    GameUi.exitCode = 0;
                } else
                {
                    confirmDrop = true;
                    GameUi.inputBlocked = true;
                }
                break;
            }
            if(keyCode == -7)
            {
                menuState = 14;
                return;
            }
            if(keyCode == -1 || keyCode == -2)
                dropSelected = !dropSelected;
            break;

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

    private static void keyNetwork(int keyCode)
    {
        String s = (new StringBuffer()).append(" key_Menu_Network, nMenu_State=").append(menuState).append(",key=").append(keyCode).toString();
        switch(menuState)
        {
        case 20:
            if(showPhoneBlocked)
            {
                if(keyCode == -5)
                {
                    showPhoneBlocked = false;
                    return;
                }
                break;
            }
            if(keyCode == -6)
            {
                GameUi.inputBlocked = false;
                if(!showMessage)
                {
                    showMessage = true;
                    messageTimer = 0;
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

    private static int moveCursor(int keyCode, int nCursorIndex, int nCursorCount)
    {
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
                menuState = 3;
                GameUi.clearDialog();
                nCursorIndex = 0;
            } else
            {
                resetToMain();
            }
        return nCursorIndex;
    }

    private static void drawKeyInfo()
    {
		if (!GameUi.inputBlocked) {
            if ((menuState == 11 || menuState == 13) &&
                    (GameUi.inputField != null) && (GameUi.inputField.isEnabled())) {
				return;
			}
			switch (menuState)
            {
                case 1:
                    drawSoftKeys(-1, 1, -1);
                    break;

                case 3:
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
					if (menuState == 11)
                    {
						if (GameUi.inputField == null || GameUi.inputField.getContentLength() <= 0) break;
						drawSoftKeys(2, -1, -1);
						break;
					}
					if (menuState == 13)
                    {
						if (GameUi.inputField == null || GameUi.inputField.getContentLength() != 10) break;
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
        if(connectionError)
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
            if(inputMode != 50)
            {
                drawSoftKeys(-1, -1, 3);
            }
            return;
        } else
        {
            String s = (new StringBuffer()).append(" CGame.bHide_keyInfo = true, but CGameMenu.bConnecting= false. nMenu_State=").append(menuState).toString();
        }
    }

    public static void drawConnecting()
    {
        messageTimer++;
        GameUi.drawPanel((Game.screenWidth - 100) / 2, (Game.screenHeight - 55) / 2, 100, 55);
        String s = "Connecting";
        for(int i = 0; i < messageTimer % 4; i++)
            s = (new StringBuffer()).append(s).append(".").toString();

        int textWidth = TextUtil.stringWidth("Connecting");
        TextUtil.drawText(s, (Game.screenWidth - textWidth) / 2, (Game.screenHeight - 55) / 2 + 20, 0, 0xffffff);
        if(messageTimer > 1)
            connectionError = true;
        GameUi.inputBlocked = true;
    }

    public static void drawNetworkError()
    {
        GameUi.drawNoticeAt(110, TextUtil.fontHeight + TextUtil.fontHeight / 2, 5, "Network Error.| Please try again later", 0xffffff);
        connectionError = false;
        GameUi.inputBlocked = false;
    }

    private static void drawNoRecordedScores()
    {
        GameUi.drawPanel((Game.screenWidth - 100) / 2, (Game.screenHeight - 70) / 2, 100, 70);
        TextUtil.setColor(0xffffff);
        TextUtil.drawWrapped("No recorded scores", Game.screenWidth / 2, (Game.screenHeight - 70) / 2 + 20, 90, 17, 20);
    }

    private static void drawDropConfirm()
    {
        StringBuffer sb;
        (sb = new StringBuffer("")).append("Do you really want to drop this challenge?").append("|").append("1.Yes  2.No");
        GameUi.drawNotice(Game.screenWidth - 10, sb.toString(), 0xffffff);
    }
	
	private static void drawChallengeFrame() {
		GraphicsUtil.fillRect((Game.screenWidth - 172) / 2 + 17, (Game.screenHeight - 193) / 2 + 17, 140, 161, 0xF7E08C);
		SpriteLoader.drawFrame(Game.dobalImage, (Game.screenWidth - 172) / 2, (Game.screenHeight - 193) / 2, 0);
		String s = "Send a Challenge";
		if (menuState == 14 || menuState == 15) {
			s = "Received Notes";
		} else if (menuState == 16 || menuState == 17) {
			s = "Your Results";
		}
		int y = (Game.screenHeight - 193) / 2 + 20;
		TextUtil.drawText(s, Game.centerX, y, 17, 0);
		int width = TextUtil.stringWidth(s) + 10;
		TextUtil.drawLine(Game.centerX - width / 2, y + TextUtil.fontHeight + 2, Game.centerX + width / 2, y + TextUtil.fontHeight + 2, 0);
	}

    // soft key labels; -1 leaves a slot empty
    public static void drawSoftKeys(int nSoftleft, int nSoftcenter, int nSoftright)
    {
        if(nSoftleft != -1)
            SpriteLoader.drawFrameAtTransform(Game.keyInfoImage, 1, Game.screenHeight, nSoftleft, Graphics.BOTTOM | Graphics.LEFT);
        if(nSoftcenter != -1)
            SpriteLoader.drawFrameAtTransform(Game.keyInfoImage, Game.centerX, Game.screenHeight, nSoftcenter, Graphics.BOTTOM | Graphics.HCENTER);
        if(nSoftright != -1)
            SpriteLoader.drawFrameAtTransform(Game.keyInfoImage, Game.screenWidth - 1, Game.screenHeight, nSoftright, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private static void drawSentNotice()
    {
        String s = "Challenge Note has been successfully sent.";
        if(ChallengeData.putResult != 1)
			s = "You've already sent a challenge note for this game. |If the recipient abandons or defeats your challenge, you can challenge this person again.";
        GameUi.drawNoticeAt(Game.screenWidth - 20, 20, 20, s, 0xffffff);
    }

    private static void drawReceivedSummary()
    {
        StringBuffer sb;
        (sb = new StringBuffer("")).append("Received Challenges:").append(Integer.toString(ChallengeData.newChallengeCount)).append("|");
        sb.append("|");
        sb.append("Defeated Challenges:").append(Integer.toString(ChallengeData.extraScore)).append("|");
        sb.append("|");
        sb.append("Surrendered Challenges:").append(Integer.toString(ChallengeData.extraBonus));
        GameUi.drawNoticeAt(140, TextUtil.fontHeight + TextUtil.fontHeight, TextUtil.fontHeight, sb.toString(), 0xffffff);
    }

    private static void drawReceivedItem()
    {
        String s = (new StringBuffer()).append("You have received ").append(Texts.itemNames[ChallengeData.itemIdList[pendingMessageIndex - 1]]).append(" from ").append(ChallengeData.itemNameList[pendingMessageIndex - 1]).toString();
        GameUi.drawNotice(Game.screenWidth - 20, s, 0xffffff);
    }

    private static void drawProfileUpdated()
    {
        GameUi.drawNotice(Game.screenWidth - 20, "  |Your profile has successfully been updated.|", 0xffffff);
    }

    private static void drawNetworkCanceled()
    {
        GameUi.drawNotice(Game.screenWidth - 20, "  |Network connection canceled.|", 0xffffff);
    }

    private static void drawPhoneBlocked()
    {
        GameUi.drawNotice(Game.screenWidth - 20, "  |Your phone number is blocked. You should change your registered phone number to validate.|", 0xffffff);
    }

    private static void drawSameNumber()
    {
        GameUi.drawNotice(Game.screenWidth - 20, "  |You can not change to the same phone number.|", 0xffffff);
    }

    private static void drawRegistration()
    {
        int spanY = 31 + PanelLayout.scratchX / 2;
        if(inputMode == 30 || inputMode == 10)
            spanY -= (lineCount * TextUtil.fontHeight + (lineCount - 1) * lineSpacing + TextHelper.fieldHeight(GameUi.inputField) + TextUtil.fontHeight / 2) / 2;
        else
            spanY -= (lineCount * TextUtil.fontHeight + (lineCount - 1) * lineSpacing) / 2;
        for(int i = 0; i < dialogLines.length; i++)
        {
            TextUtil.drawText(dialogLines[i], Game.centerX, spanY, 17, 0xffffff);
            spanY = spanY + TextUtil.fontHeight + lineSpacing;
        }

        TextHelper.drawAt(GameUi.inputField, Game.centerX - TextHelper.fieldWidth(GameUi.inputField) / 2, spanY);
        if(inputMode == 30)
        {
            spanY = spanY + TextHelper.fieldHeight(GameUi.inputField) + lineSpacing;
            TextUtil.drawLabel(Game.centerX, spanY, "(4-12 characters)", 17);
            if(GameUi.inputField.getContentLength() >= 4 && !GameUi.inputField.isEnabled())
            {
                TextHelper.drawAll();
            }
        } else
        {
            if(inputMode == 10)
            {
                spanY = spanY + TextHelper.fieldHeight(GameUi.inputField) + lineSpacing;
                TextUtil.drawLabel(Game.centerX, spanY, "(10 digits)", 17);
                if(GameUi.inputField.getRawLength() == 10 && !GameUi.inputField.isEnabled())
                    TextHelper.drawAll();
            } else
            if(inputMode == 60)
                return;
            else
                TextHelper.drawAll();
        }
    }

    public static void setDialogMode(int i, String s)
    {
        lineSpacing = TextUtil.fontHeight / 2;
        if(i == 0)
        {
            dialogLines = TextHelper.wrapText("This feature allows receiving of sms challenge messages. All text messaging will be charged in accordance to your subscription plan. Would you like to receive sms challenge messages?|1.Yes  2.No", textX);
            TextHelper.showMessage("", "", "BACK");
            GameUi.inputField = null;
        } else
        if(i == 30)
        {
            GameUi.inputField = new TextInputField(s, 12, 4, 12);
            dialogLines = TextHelper.wrapText("Please input a unique UserID for registration. |This UserID can not be changed once it has been entered.", textX);
            TextHelper.showMessage("OK", "EDIT", "BACK");
        } else
        if(i == 10)
        {
            GameUi.inputField = new TextInputField(s, 10, 10, 11);
            dialogLines = TextHelper.wrapText("Enter your phone number", textX);
            TextHelper.showMessage("OK", "EDIT", "BACK");
        } else
        if(i == 60)
        {
            GameUi.inputField = null;
            dialogLines = TextHelper.wrapText("Connecting", textX);
            showMessage = true;
            messageTimer = 0;
        } else
        if(i == 20)
        {
            dialogLines = TextHelper.wrapText((new StringBuffer()).append("An error has occurred. The phone number|").append(Game.saveName).append("|is already in use.|Would you like to authenticate this phone number?").toString(), textX);
            TextHelper.showMessage("OK", "", "BACK");
        } else
        if(i == 40)
        {
            dialogLines = TextHelper.wrapText("This UserID has already been taken. Please choose another UserID.", textX);
            TextHelper.showMessage("", "", "BACK");
        } else
        if(i == 45)
        {
            dialogLines = TextHelper.wrapText("This is an invalid UserID. Please choose another UserID.", textX);
            TextHelper.showMessage("", "", "BACK");
        } else
        if(i == 50)
        {
            dialogLines = TextHelper.wrapText("Network has timed out.| Please try again later.", textX);
            TextHelper.showMessage("", "", "BACK");
        } else
        if(i == 55)
        {
            dialogLines = TextHelper.wrapText("  |Network connection canceled.|", textX);
            TextHelper.showMessage("", "", "BACK");
        } else
        if(i == 70)
        {
            registered = 1;
            ackFlag = 0;
            SaveData.saveGame();
            dialogLines = TextHelper.wrapText("Registration complete.", textX);
            TextHelper.showMessage("OK", "", "");
        } else
        if(i == 80)
        {
            GameUi.inputField = null;
            dialogLines = TextHelper.wrapText("Connecting", textX);
            showMessage = true;
            messageTimer = 0;
            pendingText = Game.saveName;
            TextHelper.showMessage("", "", "");
        } else
        if(i == 90)
        {
            GameUi.inputField = null;
            dialogLines = TextHelper.wrapText((new StringBuffer()).append("Authentication SMS|sent to|").append(Game.saveName).toString(), textX);
            TextHelper.showMessage("OK", "", "");
        }
        inputMode = i;
        if(dialogLines != null)
            lineCount = dialogLines.length;
        TextHelper.optionCount = 1;
    }

    private static void keyRegistration(int keyCode)
    {
        TextHelper.moveSelection(keyCode);
        if(inputMode == 0)
        {
            if(keyCode == 49//NUM_1
				|| keyCode == 50//NUM_2
				|| keyCode == -5)
            {
                if(keyCode == 50)//NUM_2
                    smsEnabled = 0;
                else
                    smsEnabled = 1;
                setDialogMode(10, Game.saveName);
                return;
            }
            if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
            {
                resetToMain();
                return;
            }
        } else
        if(inputMode == 10)
        {
            if(GameUi.inputField.getRawLength() == 10 && !GameUi.inputField.isEnabled())
            {
                if(TextHelper.checkOption("OK", keyCode))
                {
                    Game.saveName = GameUi.inputField.getTrimmedText();
                    setDialogMode(30, Game.lastResult);
                }
                if(TextHelper.checkOption("EDIT", keyCode))
                    GameUi.inputField.setEnabled(true);
                if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(0, "");
                    return;
                }
            }
        } else
        if(inputMode == 30)
        {
            if(!GameUi.inputField.isEnabled() && GameUi.inputField.getContentLength() >= 4)
            {
                if(TextHelper.checkOption("OK", keyCode))
                {
                    Game.lastResult = GameUi.inputField.getTrimmedText();
                    setDialogMode(60, "a");
                }
                if(TextHelper.checkOption("EDIT", keyCode))
                    GameUi.inputField.setEnabled(true);
                if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(10, Game.saveName);
                    return;
                }
            }
        } else
        {
            if(inputMode == 60)
                return;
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
                    Game.resumeGame();
                    return;
                }
            } else
            if(inputMode == 20)
            {
                if(TextHelper.checkOption("OK", keyCode))
                {
                    setDialogMode(80, Game.saveName);
                    return;
                }
                if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(10, "");
                    return;
                }
            } else
            if(inputMode == 40)
            {
                if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(30, Game.lastResult);
                    return;
                }
            } else
            if(inputMode == 45)
            {
                if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    setDialogMode(30, "");
                    return;
                }
            } else
            if((inputMode == 50 || inputMode == 55))
            {
                if(TextHelper.checkOption("BACK", keyCode))//SOFT KEY 3
                {
                    resetToMain();
                    GameUi.inputBlocked = false;
                    return;
                }
            } else if (inputMode == 90) {
				if (TextHelper.checkOption("OK", keyCode)) {
					resetToMain();
					GameUi.inputBlocked = false;
				}
			}
        }
    }

    public static void resetToMain()
    {
        SpriteLoader.setChangeMotion(Game.objects[0][0], Game.mainMenuImage, 0, true, 1);
        menuState = 0;
        frame = 0;
        GameUi.inputField = null;
    }

    private static void clearInts(int[] array)
    {
        for(int i = 0; i < array.length; i++)
            array[i] = 0;

    }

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

    private static void resetGameData()
    {
        clearInts(gameScores);
        clearBytes(recordBuffer);
        clearBytes(recordFlags);
        clearBytes(gameLevels);
        coins = 0;
        recordCount = 0;
        extraRecord = 0;
        unusedByte = 0;
        clearBytes(resetBuffer);
        resetFlag = 0;
    }

    private static void resetChallengeData()
    {
        receivedCount = 0;
        clearInts(challengeIds);
        clearStrings(senderNames);
        clearBytes(gameTypes);
        clearInts(challengeScores);
        clearStrings(challengeTexts);
        clearInts(savedIds);
        clearInts(extraScores);
        savedCount = 0;
        extraCount = 0;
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
