import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    static boolean active;
    public static int gameState;
    private int previousState;
    private static Board camera;
    private static int dragStartX;
    private static int cursorIndex;
    private static int dragStartTime;
    public static ActionQueue actionQueue;
    private static ActionQueue buffer;
    public static boolean debugMode;
    private static byte phase;
    private static GameHud gameState2;
    private static SpeechBubble messageBox;
    private static Dialog audio;
    private static Dialog dialog;
    private static SpeechBubble overlay;
    private static Animation audioManager;
    private static Animation leftBar;
    private static Animation loadingSpinner;
    private static int counter;
    private static int cursorY;
    private static int scrollOffset;
    private static int targetY;
    private static Sprite fontRegular2;
    private static Sprite fontBold2;
    private static boolean initialized;
    private boolean dirty;
    private static boolean busy;
    private static GameConfig playerState;
    public static boolean easyMode;
    private static boolean dirty2;

    private static void runPhase(byte newPhase) {
        phase = newPhase;
        switch (phase) {
            case 2:
                OptionFlags.play(184549645, false);
                if (GameHud.animating) {
                    resetCamera(false);
                }
                actionQueue.clear();
                audio.content.reset();
                audio.setVisible(false);
                busy = false;
                actionQueue.add((byte) 4, 1000);
                actionQueue.add((byte) 10);
                if (easyMode) {
                    if (playerState.number == 5) {
                        actionQueue.add((byte) 5, 570360351);
                    } else {
                        actionQueue.add((byte) 5, 570360353, 570360271, 0);
                    }
                } else if (!Sprite.buttonPressed[2] || playerState.number != 3) {
                    actionQueue.add((byte) 5, playerState.number + 570360307, 570360270, 0);
                    // Runs only when this chapter's progress equals the finished level's position
                    // plus one.
                    if (Sprite.levelSizes[Sprite.worldOfLevel(playerState.number)] == Sprite.levelInWorld(playerState.number) + 1) {
                        actionQueue.add((byte) 5, Sprite.worldOfLevel(playerState.number) + 570360342, 570360271, 0);
                    }
                    if (playerState.number == 34) {
                        actionQueue.add((byte) 5, 570360350);
                    }
                    if (playerState.number == 2 && SaveData.difficulty == 2) {
                        actionQueue.add((byte) 5, 570360354);
                    }
                } else {
                    actionQueue.add((byte) 5, 570360142, 570360141, 0);
                }
                if (easyMode) {
                    if (playerState.number == SaveData.level) {
                        SaveData.level++;
                    }
                    if (SaveData.level == 6) {
                        SaveData.vibrationEnabled = true;
                    }
                    // SaveData.level (the next easy level) runs past 5 only for the moment the
                    // finish flag is set. For example, finishing level 5 with it at 5 gives 6, sets
                    // vibrationEnabled (easy mode finished), then clamps back to 5.
                    SaveData.level = (byte) Math.min(SaveData.level, 5);
                } else {
                    if (!Sprite.buttonPressed[2]) {
                        if (playerState.number == SaveData.difficulty) {
                            SaveData.difficulty++;
                        }
                    } else if (playerState.number == SaveData.difficulty && Sprite.demoLevelLimit > SaveData.difficulty) {
                        SaveData.difficulty++;
                    }
                    // The same pattern for normal mode, with SaveData.difficulty as the next level.
                    // Finishing level 34 with it at 34 gives 35, marks the game completed
                    // (soundEnabled), and the line below stores 34 again.
                    if (SaveData.difficulty == 35) {
                        SaveData.soundEnabled = true;
                    }
                    SaveData.difficulty = (byte) Math.min(SaveData.difficulty, 34);
                }
                // The run and its checkpoint are cleared before SaveData.saveSettings(), so a
                // restart after completion does not resume the finished level.
                if (easyMode) {
                    SaveData.musicEnabled = false;
                    SaveData.gameOver = false;
                    SaveData.highScore = 0;
                } else {
                    SaveData.hintsEnabled = false;
                    SaveData.paused = false;
                    SaveData.musicVolume = 0;
                }
                SaveData.saveSettings();
                break;
            case 3:
                if (GameHud.animating) {
                    resetCamera(false);
                }
                // This path only queues actions. Unlike phase 2, it neither advances progress nor
                // saves.
                actionQueue.add((byte) 4, 1000);
                actionQueue.add((byte) 5, playerState.number + 570360356);
                return;
            default:
                break;
        }
    }

    final void changeState(int newState) {
        // previousState is captured before the switch so that case 6 can tell where it came from.
        this.previousState = gameState;
        gameState = newState;
        // Every state change silences all sounds first. Cases 2 and 3 then start their own sound.
        OptionFlags.stop();
        switch (gameState) {
            case 1:
                if (!active && Sprite.buttonPressed[2]) {
                    buffer.add((byte) 5, 570360845);
                }
                dirty2 = true;
                Hud.visible = false;
                overlay.reset();
                CarouselMenu.selectedIndex = 0;
                CarouselMenu.collapsed = false;
                CarouselMenu.menuMode = 0;
                dirty = false;
                if (!initialized) {
                    audio.setVisible(false);
                    actionQueue.clear();
                    GameHud.reset();
                    runPhase((byte) 0);
                    // Both times start at the same high value, so any real time recorded later
                    // will compare lower.
                    playerState.lastTime = 500000;
                    playerState.bestTime = 500000;
                }
                for (int i = 0; i < playerState.unitCount; i++) {
                    // Each unit gets its own random idle delay so units do not all start idling
                    // together.
                    playerState.units[i].idleDelay = Sprite.randomInt(8000);
                }
                leftBar.select(27, 0);
                leftBar.setState(0);
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                break;
            case 2:
            case 3:
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                Sprite.clearCache();
                OptionFlags.play(184549642, true);
                break;
            case 4:
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                break;
            case 5:
                setShowOverlay(true);
                showPopup(overlay, 570360117, 0, null, 4);
                CarouselMenu.menuMode = 4;
                CarouselMenu.selectedIndex = 0;
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                break;
            case 6:
                Sprite.softkeyHeight = 0;
                // The level's assets are released here only when coming from state 4 or 5. Other
                // sources only reset the softkey offset.
                if (this.previousState == 4 || this.previousState == 5) {
                    releaseAssets();
                    return;
                }
                break;
            case 7:
            case 8:
                Sprite.softkeyHeight = 0;
                releaseAssets();
                // releaseAssets() has already run, so it still sees the easyMode value from before
                // this change.
                easyMode = (gameState == 8);
                break;
            case 9:
                Sprite.softkeyHeight = 0;
                break;
            default:
                break;
        }
    }

    private static void setShowOverlay(boolean show) {
        // animating is set even when show is false. Only collapsed follows the argument.
        CarouselMenu.animating = true;
        CarouselMenu.collapsed = show;
    }

    private static void resetCamera(boolean smooth) {
        if (!audio.visible) {
            GameHud.sliding = true;
        }
        GameHud.animating = smooth;
        // The hovered unit is read before visible is cleared and the camera state is reset
        // below.
        LevelEntity unit = getHoveredUnit();
        GameHud.visible = false;
        if (!smooth) {
            GameHud.menuItem = null;
            // A hard reset also closes an open message box. A smooth follow leaves it up.
            if (messageBox.visible) {
                hidePopup(messageBox);
            }
        } else {
            GameHud.tab = 0;
            GameHud.cursor = 0;
            GameHud.mode = 0;
        }
        if (unit != null) {
            GameHud.visible = true;
            GameHud.menuItem = unit;
            GameHud.tab = 3;
            if (GameHud.animating) {
                // Pan from the current camera position towards the unit, centred on screen
                counter = camera.getX();
                cursorY = camera.getY();
                // Centres the unit on screen. With a 240x320 screen this gives unit.x - 120 and
                // unit.y - 140, leaving the target 20 pixels above centre.
                scrollOffset = unit.x - (Sprite.screenWidth >> 1);
                targetY = unit.y - ((Sprite.screenHeight >> 1) - 20);
            }
        } else {
            GameHud.menuItem = null;
        }
        GameHud.clearStringCache();
        cursorIndex = 0;
        dragStartTime = 0;
    }

    private static void hidePopup(SpeechBubble popup) {
        setPopup(popup, false, 0, 5, null, 0);
    }

    private static void showPopup(SpeechBubble popup, int message, int actions, String options, int mode) {
        setPopup(popup, true, message, actions, options, mode);
    }

    private static void setPopup(SpeechBubble popup, boolean run, int message, int actions, String options, int mode) {
        if (run) {
            // Repeat requests for the same text or message id in the same mode return here. They
            // neither reshow the popup nor mark it active.
            if (options != null && popup.displayType == mode && popup.text.equals(options)) {
                return;
            }
            // Message id 0 never counts as a repeat.
            if (message > 0 && popup.displayType == mode && message == popup.textId) {
                return;
            }
            popup.showMessage(message, actions, options, mode, false);
        } else {
            popup.hide();
        }
        // active is raised only when visibility actually flips, not on every call.
        if (popup.visible != run) {
            popup.active = true;
        }
        popup.visible = run;
    }
}
