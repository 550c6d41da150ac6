import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    static boolean active;
    public static int gameState;
    private int previousState;
    private static Camera camera;
    private static int dragStartX;
    private static int cursorIndex;
    private static int dragStartTime;
    public static ActionQueue actionQueue;
    private static ActionQueue buffer;
    public static boolean debugMode;
    private static byte phase;
    private static FocusState gameState2;
    private static Popup messageBox;
    private static View audio;
    private static View dialog;
    private static Popup overlay;
    private static MenuBar audioManager;
    private static MenuBar leftBar;
    private static MenuBar loadingSpinner;
    private static int counter;
    private static int cursorY;
    private static int scrollOffset;
    private static int targetY;
    private static GameFont fontRegular2;
    private static GameFont fontBold2;
    private static boolean initialized;
    private boolean dirty;
    private static boolean busy;
    private static Level playerState;
    public static boolean easyMode;
    private static boolean dirty2;

    private static void runPhase(byte newPhase) {
        phase = newPhase;
        switch (phase) {
            case 2:
                SoundManager.play(184549645, false);
                if (FocusState.following) {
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
                } else if (!Config.flags[2] || playerState.number != 3) {
                    actionQueue.add((byte) 5, playerState.number + 570360307, 570360270, 0);
                    // Runs only when this chapter's progress equals the finished level's position
                    // plus one.
                    if (Records.chapterProgress[LevelIndex.chapterOf(playerState.number)] == LevelIndex.indexInChapter(playerState.number) + 1) {
                        actionQueue.add((byte) 5, LevelIndex.chapterOf(playerState.number) + 570360342, 570360271, 0);
                    }
                    if (playerState.number == 34) {
                        actionQueue.add((byte) 5, 570360350);
                    }
                    if (playerState.number == 2 && SaveData.nextLevel == 2) {
                        actionQueue.add((byte) 5, 570360354);
                    }
                } else {
                    actionQueue.add((byte) 5, 570360142, 570360141, 0);
                }
                if (easyMode) {
                    if (playerState.number == SaveData.nextEasyLevel) {
                        SaveData.nextEasyLevel++;
                    }
                    if (SaveData.nextEasyLevel == 6) {
                        SaveData.easyCompleted = true;
                    }
                    // nextEasyLevel runs past 5 only for the moment the finish flag is set. For
                    // example, finishing level 5 with nextEasyLevel 5 gives 6, sets easyCompleted,
                    // then clamps back to 5.
                    SaveData.nextEasyLevel = (byte) Math.min(SaveData.nextEasyLevel, 5);
                } else {
                    if (!Config.flags[2]) {
                        if (playerState.number == SaveData.nextLevel) {
                            SaveData.nextLevel++;
                        }
                    } else if (playerState.number == SaveData.nextLevel && Config.levelLimit > SaveData.nextLevel) {
                        SaveData.nextLevel++;
                    }
                    // The same pattern for normal mode. Finishing level 34 with nextLevel 34 gives
                    // 35, marks the game completed, and the line below stores 34 again.
                    if (SaveData.nextLevel == 35) {
                        SaveData.completed = true;
                    }
                    SaveData.nextLevel = (byte) Math.min(SaveData.nextLevel, 34);
                }
                // The run and its checkpoint are cleared before SaveData.save(), so a restart
                // after completion does not resume the finished level.
                if (easyMode) {
                    SaveData.easyInProgress = false;
                    SaveData.easyHasCheckpoint = false;
                    SaveData.easyCheckpoint = 0;
                } else {
                    SaveData.inProgress = false;
                    SaveData.hasCheckpoint = false;
                    SaveData.checkpoint = 0;
                }
                SaveData.save();
                break;
            case 3:
                if (FocusState.following) {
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
        SoundManager.stopAll();
        switch (gameState) {
            case 1:
                if (!active && Config.flags[2]) {
                    buffer.add((byte) 5, 570360845);
                }
                dirty2 = true;
                Hud.visible = false;
                overlay.reset();
                OverlayState.frame = 0;
                OverlayState.modal = false;
                OverlayState.kind = 0;
                dirty = false;
                if (!initialized) {
                    audio.setVisible(false);
                    actionQueue.clear();
                    FocusState.reset();
                    runPhase((byte) 0);
                    // Both times start at the same high value, so any real time recorded later
                    // will compare lower.
                    playerState.lastTime = 500000;
                    playerState.bestTime = 500000;
                }
                for (int i = 0; i < playerState.unitCount; i++) {
                    // Each unit gets its own random idle delay so units do not all start idling
                    // together.
                    playerState.units[i].idleDelay = RandomUtil.nextInt(8000);
                }
                leftBar.setItem(27, 0);
                leftBar.select(0);
                if (Config.altLayout) {
                    Softkeys.setLayout(3);
                } else {
                    Softkeys.setLayout(2);
                }
                break;
            case 2:
            case 3:
                if (Config.altLayout) {
                    Softkeys.setLayout(3);
                } else {
                    Softkeys.setLayout(2);
                }
                Cache.clear();
                SoundManager.play(184549642, true);
                break;
            case 4:
                if (Config.altLayout) {
                    Softkeys.setLayout(3);
                } else {
                    Softkeys.setLayout(2);
                }
                break;
            case 5:
                setShowOverlay(true);
                showPopup(overlay, 570360117, 0, null, 4);
                OverlayState.kind = 4;
                OverlayState.frame = 0;
                if (Config.altLayout) {
                    Softkeys.setLayout(3);
                } else {
                    Softkeys.setLayout(2);
                }
                break;
            case 6:
                Softkeys.offset = 0;
                // The menu opens here only when coming from state 4 or 5. Other sources only reset
                // the softkey offset.
                if (this.previousState == 4 || this.previousState == 5) {
                    openMenu();
                    return;
                }
                break;
            case 7:
            case 8:
                Softkeys.offset = 0;
                openMenu();
                // openMenu() has already run, so it still sees the easyMode value from before this
                // change.
                easyMode = (gameState == 8);
                break;
            case 9:
                Softkeys.offset = 0;
                break;
            default:
                break;
        }
    }

    private static void setShowOverlay(boolean show) {
        // enabled is set even when show is false. Only modal follows the argument.
        OverlayState.enabled = true;
        OverlayState.modal = show;
    }

    private static void resetCamera(boolean smooth) {
        if (!audio.visible) {
            FocusState.redraw = true;
        }
        FocusState.following = smooth;
        // The hovered unit is read before hasTarget is cleared and the camera state is reset
        // below.
        Unit unit = getHoveredUnit();
        FocusState.hasTarget = false;
        if (!smooth) {
            FocusState.target = null;
            // A hard reset also closes an open message box. A smooth follow leaves it up.
            if (messageBox.shown) {
                hidePopup(messageBox);
            }
        } else {
            FocusState.mode = 0;
            FocusState.delay = 0;
            FocusState.progress = 0;
        }
        if (unit != null) {
            FocusState.hasTarget = true;
            FocusState.target = unit;
            FocusState.mode = 3;
            if (FocusState.following) {
                // Pan from the current camera position towards the unit, centred on screen
                counter = camera.getX();
                cursorY = camera.getY();
                // Centres the unit on screen. With a 240x320 screen this gives unit.x - 120 and
                // unit.y - 140, leaving the target 20 pixels above centre.
                scrollOffset = unit.x - (Config.screenWidth >> 1);
                targetY = unit.y - ((Config.screenHeight >> 1) - 20);
            }
        } else {
            FocusState.target = null;
        }
        FocusState.update();
        cursorIndex = 0;
        dragStartTime = 0;
    }

    private static void hidePopup(Popup popup) {
        setPopup(popup, false, 0, 5, null, 0);
    }

    private static void showPopup(Popup popup, int message, int actions, String options, int mode) {
        setPopup(popup, true, message, actions, options, mode);
    }

    private static void setPopup(Popup popup, boolean run, int message, int actions, String options, int mode) {
        if (run) {
            // Repeat requests for the same text or message id in the same mode return here. They
            // neither reshow the popup nor mark it changed.
            if (options != null && popup.mode == mode && popup.text.equals(options)) {
                return;
            }
            // Message id 0 never counts as a repeat.
            if (message > 0 && popup.mode == mode && message == popup.messageId) {
                return;
            }
            popup.show(message, actions, options, mode, false);
        } else {
            popup.hide();
        }
        // changed is raised only when visibility actually flips, not on every call.
        if (popup.shown != run) {
            popup.changed = true;
        }
        popup.shown = run;
    }
}
