import javax.microedition.lcdui.Canvas;

/**
 * Game canvas: unit updates, production orders, scripted actions and objective text.
 */
public final class GameCanvas extends Canvas implements Runnable {

  static boolean active;
  public static int gameState;
  private static Board camera;
  private static int cursorIndex;
  private static int dragStartTime;
  public static ActionQueue actionQueue;
  private static ActionQueue buffer;
  private static boolean hintVisible;
  public static boolean debugMode;
  private static CarouselMenu menu;
  private static byte phase;
  private static SpeechBubble messageBox;
  private static Dialog audio;
  private static Dialog dialog;
  private static SpeechBubble overlay;
  private static byte[] imageData;
  private static boolean[] itemFlags;
  private static int hue;
  private static int hueCounter;
  private static Animation cursor2;
  private static Animation audioManager;
  private static int counter;
  public static Sprite fontRegular;
  public static Sprite fontBold;
  private static boolean initialized;
  private static StringBuffer outputBuffer;
  private static StringBuffer labelBuffer;
  private static boolean busy;
  private static GameConfig playerState;
  public static boolean easyMode;
  private static boolean dirty2;

  /**
   * Frees the indicator slot of units inside the camera view and hands a free slot
   * to off-screen units of kinds 4, 6, 7 and 13.
   */
  private static void updateUnits(int delta) {
    hueCounter += delta;
    // Masking keeps the counter in 0..1023 by wrapping it. For example, 1000 + 50 = 1050, and 1050
    // & 0x3FF = 26.
    hueCounter &= 0x3FF;
    hue = Sprite.sineAmplitude(hueCounter, 1023, 360, 2);

    for (int i = 0; i < playerState.unitCount; i++) {
      LevelEntity u = playerState.units[i];
      int ux = camera.getX();
      int uy = camera.getY();
      int maxX = ux + Sprite.screenWidth;
      int maxY = uy + Sprite.screenHeight;
      int minX = u.x - 20;
      int minY = u.y - 15;

      // A unit counts as visible when its 40 by 30 box centred on (x, y) overlaps the viewport at
      // all. Visible units give their slot back at once so off-screen units can reuse it.
      if (u.y + 15 > uy && minY < maxY && u.x + 20 > ux && minX < maxX) {
        if (u.slot > -1) { itemFlags[u.slot] = false; u.slot = -1; }
        continue;
      }
      switch (u.kind) {
        case 13: case 6: case 7: case 4:
          if (u.slot == -1) {
            byte s = -1;
            // Takes the lowest free slot of the nine. When all nine are taken, s stays -1, and the
            // unit tries again on the next update.
            for (int j = 0; j < 9; j++) {
              if (!itemFlags[j]) { itemFlags[j] = true; s = (byte) j; break; }
            }
            u.slot = s;
            // The hint is posted only once. The flag is set and stored straight away, so it is not
            // posted again on later updates.
            if (!SaveData.firstRun && playerState.level >= 3) {
              actionQueue.post((byte) 5, 570360458);
              SaveData.firstRun = true;
              SaveData.saveSettings();
            }
          }
          break;
        default:
          if (u.slot > -1) { itemFlags[u.slot] = false; u.slot = -1; }
          break;
      }
    }
  }

  private static void showTip(int type) {
    int msgId = 0;
    switch (type) {
      case 1: msgId = 570360156; break;
      case 2: msgId = 570360195; break;
      case 3: msgId = 570360195; break;
      case 4: msgId = 570360196; break;
      case 5: msgId = 570360197; break;
      case 6: msgId = 570360226; break;
      case 7: msgId = 570360421; break;
      case 8: msgId = 570360422; break;
      case 9: msgId = 570360424; break;
      case 10: msgId = 570360423; break;
      case 11: msgId = 570360227; break;
    }
    if (GameHud.tab == 3)
      messageBox.show(msgId, 3);
    else
      messageBox.show(msgId, 2);
  }

  /**
   * Returns 0 on success, or 2 when wood or gold is short. Mode 1 takes its cost from the building
   * table and any other mode from the recruit table. With forceNoCost the check is skipped and
   * workAmount is 1, but the cost is still taken from gold, so gold can drop below zero.
   */
  private static int trainUnit(boolean forceNoCost) {
    byte unitType = GameHud.menuItem.subType;
    boolean insufficient = false;
    if (!forceNoCost) {
      if (GameHud.menuItem.mode == 1) {
        if (playerState.wood < MenuTables.buildingCompletionCost[unitType]) insufficient = true;
        if (playerState.gold < MenuTables.buildingCompletionCost[unitType]) insufficient = true;
      } else {
        if (playerState.wood < MenuTables.recruitCompletionCost[unitType]) insufficient = true;
        if (playerState.gold < MenuTables.recruitCompletionCost[unitType]) insufficient = true;
      }
      if (insufficient) return 2;
    }
    if (GameHud.menuItem.mode == 1) {
      int cost;
      if (forceNoCost) {
        GameHud.menuItem.workAmount = 1;
        cost = MenuTables.buildingCompletionCost[unitType];
        playerState.gold -= cost;
        playerState.assignUnit(1, GameHud.menuItem);
      } else {
        GameHud.menuItem.workAmount = MenuTables.buildingCompletionCost[unitType];
        cost = MenuTables.buildingCompletionCost[unitType];
        playerState.gold -= cost;
        playerState.assignUnit(MenuTables.buildingCompletionCost[unitType], GameHud.menuItem);
      }
    } else {
      int cost;
      if (forceNoCost) {
        GameHud.menuItem.workAmount = 1;
        cost = MenuTables.recruitCompletionCost[unitType];
        playerState.gold -= cost;
        playerState.assignUnit(1, GameHud.menuItem);
      } else {
        GameHud.menuItem.workAmount = MenuTables.recruitCompletionCost[unitType];
        cost = MenuTables.recruitCompletionCost[unitType];
        playerState.gold -= cost;
        playerState.assignUnit(MenuTables.recruitCompletionCost[unitType], GameHud.menuItem);
      }
    }
    // After the order is set, mode and subType are reset to 0 so the unit carries no pending
    // production.
    GameHud.menuItem.setOrder((byte) 11, 0, false);
    GameHud.menuItem.mode = 0;
    GameHud.menuItem.subType = 0;
    return 0;
  }

  private static int tryUpgrade() {
    int woodCost = GameHud.menuItem.getUpgradeCost();
    int goldCost = GameHud.menuItem.getUpgradeFood();
    boolean lackG = false, lackW = false;
    if (playerState.wood < woodCost) lackW = true;
    if (playerState.gold < woodCost) lackW = true;
    if (playerState.food < goldCost) lackG = true;
    // Return codes: 5 means both resources are short, 4 means food is short, 2 means the other
    // resource is short, and 0 means success.
    if (lackG && lackW) return 5;
    if (lackG) return 4;
    if (lackW) return 2;
    playerState.gold -= woodCost;
    playerState.food -= goldCost;
    GameHud.menuItem.setOrder((byte) 8, 0, false);
    GameHud.menuItem.workAmount = (byte) woodCost;
    playerState.assignUnit(woodCost, GameHud.menuItem);
    return 0;
  }

  private static void finishBuilding() {
    playerState.actionCount++;
    GameHud.menuItem.setOrder((byte) 5, 0, false);
  }

  private static void idleUnit() {
    if (GameHud.menuItem.mode == 0) {
      GameHud.menuItem.setOrder((byte) 2, 0, false);
      return;
    }
    GameHud.menuItem.setOrder((byte) 0, 0, false);
  }

  /**
   * Returns 12 when there is no unit, 7 when the level is too low, 2 for wood, 3 for gold, 4 for
   * food, and 0 when started. All checks run before any deduction, so a failed call leaves the
   * resources unchanged. trainCount still counts the attempt.
   */
  private static int startBuilding(byte buildingId, boolean forceNoCost) {
    LevelEntity u = GameHud.menuItem;
    if (buildingId == 0) playerState.trainCount++;
    if (!forceNoCost) {
      if (u == null) return 12;
      if (!easyMode && MenuTables.offsets[buildingId] > playerState.level) return 7;
      if (playerState.wood < MenuTables.cardManaCosts[buildingId]) return 2;
      if (playerState.gold < MenuTables.cardManaCosts[buildingId]) return 3;
      if (playerState.food < MenuTables.cardHealthCosts[buildingId]) return 4;
      playerState.gold -= MenuTables.cardManaCosts[buildingId];
      playerState.food -= MenuTables.cardHealthCosts[buildingId];
    }
    u.mode = 1;
    u.subType = buildingId;
    u.setOrder((byte) 10, 0, false);
    if (forceNoCost) {
      playerState.gold -= MenuTables.cardManaCosts[buildingId];
      u.workAmount = 1;
      playerState.assignUnit(1, u);
    } else {
      u.workAmount = MenuTables.cardManaCosts[buildingId];
      playerState.assignUnit(MenuTables.cardManaCosts[buildingId], u);
    }

    // On level 3 and level 4, starting building 0 can post a one-off message, depending on the
    // counts of owned units. This does not happen in easy mode.
    if (playerState.level == 3 && buildingId == 0 && !easyMode) {
      if (playerState.countOwned((byte) 1, (byte) 1) - playerState.countUnits(3, 1, 1) < 1) {
        actionQueue.post((byte) 5, 570360447);
      }
    } else if (playerState.level == 4 && buildingId == 0
        && playerState.countType(1, 1) - playerState.countUnits(3, 1, 1) - playerState.countUnits(4, 1, 1) <= 2
        && !easyMode) {
      actionQueue.post((byte) 5, 570360448);
    }
    return 0;
  }

  private static int startRecruiting(byte recId, boolean forceNoCost) {
    LevelEntity u = GameHud.menuItem;
    // Costs and the level requirement are looked up by the index for this level. subType keeps the
    // raw recId.
    byte index = Sprite.mapVariant(playerState.level, recId);
    if (!forceNoCost) {
      if (u == null) return 12;
      if (MenuTables.lengths[index] > playerState.level && !easyMode) return 7;
      if (playerState.wood < MenuTables.unitManaCosts[index]) return 2;
      if (playerState.gold < MenuTables.unitManaCosts[index]) return 3;
      if (playerState.food < MenuTables.unitHealthCosts[index]) return 4;
      playerState.gold -= MenuTables.unitManaCosts[index];
      playerState.food -= MenuTables.unitHealthCosts[index];
    }
    u.mode = 2;
    u.subType = recId;
    u.setOrder((byte) 10, 0, false);
    if (forceNoCost) {
      playerState.gold -= MenuTables.unitManaCosts[index];
      u.workAmount = 1;
      playerState.assignUnit(1, u);
    } else {
      u.workAmount = MenuTables.unitManaCosts[index];
      playerState.assignUnit(MenuTables.unitManaCosts[index], u);
    }
    return 0;
  }

  /**
   * Each action runs in two phases. While isReady and not yet done, it starts its effect and sets
   * done. On later calls it completes only when its wait condition has cleared.
   */
  private void handleAction(ActionQueue action, Dialog dlg, SpeechBubble screen, int delta) {
    if (action.done) {
      int[] params = action.getParams();
      switch (params[0]) {
        case 1: case 2: case 3:
          if (screen.sticky) return;
          action.complete();
          break;
        case 4:
          // Counts down by the frame delta from the value set in the start phase. The action
          // completes on the first frame where the timer is at or below zero.
          action.timer -= delta;
          if (action.timer > 0) return;
          action.complete();
          break;
        case 5: case 6: case 7:
          // Waits until the dialog has finished animating and is unlocked, so the text is not cut
          // off.
          if (dlg.animator.isRunning() || dlg.locked) return;
          // With tips enabled, these two messages never call complete. The flow leaves through the
          // screen change or state 7 instead.
          if (params[1] == 570360845) {
            if (Sprite.upsellEnabled) {
              Sprite.pendingText = Sprite.upsellUrl;
              Sprite.setState(31);
            } else {
              action.complete();
            }
          } else if (params[1] == 570360143 && active) {
            if (Sprite.upsellEnabled) {
              changeState(7);
              SaveData.saveSettings();
              OptionFlags.soundEnabled = false;
              // Clearing active makes this branch run only once.
              active = false;
            } else {
              action.complete();
            }
          } else {
            action.complete();
          }
          break;
        case 10:
        case 12:
          action.complete();
          break;
        case 11:
          action.complete();
          break;
      }
      return;
    }

    if (action.isReady()) {
      int[] params = action.getParams();
      switch (params[0]) {
        case 1: case 2: case 3:
          screen.showMessage(params[1], 5, null, params[0], true);
          action.done = true;
          break;
        case 4:
          action.timer = params[1];
          action.done = true;
          break;
        case 5:
          dlg.showText(params[1], null, params[2]);
          action.done = true;
          break;
        case 6:
          // Shows text built earlier into labelBuffer. Case 7 shows outputBuffer, which
          // buildMenuText fills.
          dlg.showText(0, labelBuffer.toString(), params[2]);
          action.done = true;
          break;
        case 7:
          busy = true;
          dlg.showText(0, outputBuffer.toString(), params[2]);
          action.done = true;
          break;
        case 10:
          hintVisible = true;
          audioManager.setPosition(Sprite.screenWidth >> 1, Sprite.screenHeight >> 1);
          action.done = true;
          break;
        case 11:
          Tutorial.play(null, params[1], params[2], params[3]);
          action.done = true;
          break;
        case 12:
          Tutorial.stopAll();
          action.done = true;
          break;
      }
    }
  }

  /**
   * Builds one line of objective text for each ItemStore entry. It reads three ints per entry:
   * type, b1 and b2. It also records in weights how many lines each entry takes.
   */
  private static void buildMenuText(ActionQueue action, boolean hudItem) {
    outputBuffer.delete(0, outputBuffer.length());
    StringBuffer sb = outputBuffer;
    int msgId = 0;
    String extra = "";
    Sprite.getString(570360420);

    for (int i = 0; i < ItemStore.count; i++) {
      StringBuffer num = new StringBuffer();
      int type = ItemStore.values[i * 3];
      int b1 = ItemStore.values[i * 3 + 1];
      int b2 = ItemStore.values[i * 3 + 2];

      switch (type) {
        case 0: case 21:
          // Types 0 and 21 produce no text. They are marked with -1 and add nothing to the buffer.
          ItemStore.weights[i] = -1;
          continue;
        case 1:
          msgId = 570360391;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 2:
          msgId = 570360392;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 3:
          msgId = 570360393;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 4:
          // A count above 1 selects the plural template.
          msgId = b1 > 1 ? 570360394 : 570360395;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 5:
          msgId = 570360396;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 6:
          msgId = 570360397;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 7:
          msgId = 570360398;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 8:
          msgId = 570360399;
          break;
        case 9:
          msgId = 570360400;
          Sprite.appendFormattedNumber(b2, num);
          // The resource id is 1-based in b1, so b1 = 1 gives 570360160.
          extra = Sprite.getString(b1 + 570360160 - 1);
          if (b2 > 1) extra = ItemStore.getLabel(b1);
          break;
        case 10:
          msgId = b1 > 1 ? 570360401 : 570360402;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 11:
          msgId = 570360403;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 12:
          msgId = 570360404;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 13:
          msgId = b2 > 1 ? 570360405 : 570360406;
          Sprite.appendFormattedNumber(b2, num);
          extra = Sprite.getString(b1 + 570360160 - 1);
          if (b2 > 1) extra = ItemStore.getLabel(b1);
          break;
        case 14: {
          msgId = b2 > 1 ? 570360405 : 570360406;
          Sprite.appendFormattedNumber(b2, num);
          byte index = Sprite.mapVariant(ItemStore.listener.level, b1 - 1);
          extra = Sprite.getString(MenuTables.messageIds[index]);
          if (b2 > 1) extra = ItemStore.getLabel(b1);
          break;
        }
        case 15:
          msgId = 570360407;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 16:
          msgId = 570360408;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 17:
          msgId = 570360409;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 18:
          msgId = 570360410;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 19:
          msgId = 570360411;
          Sprite.appendFormattedNumber(b1, num);
          Sprite.appendFormattedNumber(b2, num);
          break;
        case 20:
          msgId = 570360412;
          Sprite.appendFormattedNumber(b1, num);
          break;
        case 22: case 23: case 24: case 25:
          msgId = 570360413 + (type - 22);
          Sprite.appendFormattedNumber(b1, num);
          extra = Sprite.getString(b2 + 570360160 - 1);
          if (b1 > 1) extra = ItemStore.getLabel(b2);
          break;
        case 26:
          msgId = 570360400;
          Sprite.appendFormattedNumber(b2, num);
          extra = Sprite.getString(MenuTables.messageIds[b1 - 1]);
          if (b2 > 1) extra = ItemStore.getLabel(b1);
          break;
        default:
          break;
      }
      String tpl = Sprite.getString(msgId);
      // Fills the template's two %s in order: the number first, then the name.
      String text = Sprite.replaceFirst(Sprite.replaceFirst(tpl, "%s", num.toString()), "%s", extra);
      sb.append(text);
      // Line count of the text added by this entry
      ItemStore.weights[i] = Sprite.fontRegular.measure(sb.toString(), 160)[1].length;
      // Measuring the whole buffer and subtracting gives the lines this entry adds after wrapping
      // into the text before it.
      ItemStore.weights[i] -= Sprite.fontRegular.measure(text.toString(), 160)[1].length;
      // Entries are separated by a blank line. The measurement above is taken before these
      // newlines are added.
      sb.append("\n");
      sb.append("\n");
    }
    playerState.buildCount++;
    // Queues a type 7 action, which handleAction shows from outputBuffer.
    action.enqueue((byte) 7, msgId, 570360419, 0);
  }

  private static void selectSlot(int item) {
    // Ignored while the HUD is animating or sliding, while phase is not 0, or while the audio
    // dialog is locked.
    if (GameHud.animating || GameHud.sliding || phase != 0) return;
    if (audio.locked) return;
    for (int i = 0; i < playerState.unitCount; ++i) {
      LevelEntity u = playerState.units[i];
      // Every unit is deselected first, so only the units holding this slot end up selected.
      u.selected = false;
      if (u.slot == item) {
        u.selected = true;
        Sprite.setCamera(u.x, u.y);
        resetCamera(!GameHud.animating);
      }
    }
  }

  private static void clearScreens() {
    buffer.reset();
    dialog.setActive(false);
    overlay.hide();
  }

  private static void updateUnitAI(int delta) {
    for (int i = 0; i < playerState.unitCount; ++i) {
      playerState.units[i].update(delta);

      // Units whose timer is above 8000 get an automatic order. menuItem is set first because the
      // helpers act on it, and it is left pointing at the last such unit.
      if (playerState.units[i].timer > 8000) {
        GameHud.menuItem = playerState.units[i];
        switch (playerState.units[i].kind) {
          case 0:
            // Sprite.randomInt(100) >= 33 passes for 67 of 100 values, so training is picked about two
            // times in three.
            if (Sprite.randomInt(100) >= 33) {
              trainUnit(true);
              break;
            }
            playerState.units[i].setOrder((byte) 4, 0, false);
            break;
          case 1:
            trainUnit(true);
            break;
          case 2:
            if (Sprite.randomInt(100) >= 33) {
              // Forced calls skip the level and resource checks, and the return code is ignored.
              startBuilding((byte) Sprite.randomInt(5), true);
              break;
            }
            startRecruiting((byte) Sprite.randomInt(2), true);
            break;
          case 3:
            switch (playerState.units[i].mode) {
              case 0:
                if (Sprite.randomInt(100) >= 66) {
                  startBuilding((byte) Sprite.randomInt(5), true);
                  break;
                }
                startRecruiting((byte) Sprite.randomInt(2), true);
                break;
              case 1:
                if (Sprite.randomInt(100) >= 33) {
                  trainUnit(true);
                  break;
                }
                playerState.units[i].setOrder((byte) 4, 0, false);
                break;
              case 2:
                trainUnit(true);
                break;
              default:
                break;
            }
            break;
          case 4:
            playerState.units[i].setOrder((byte) 3, 0, false);
            break;
          case 5:
            idleUnit();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Drops the board's tile, mask, colour, layer and sprite references. It also clears the action
   * queue and marks the canvas as not initialized.
   */
  private static void releaseAssets() {
    actionQueue.reset();
    playerState.release();
    camera.reset();
    camera.tiles = null;
    camera.masks = null;
    camera.colors = null;
    camera.layers = null;
    if (camera.sprites != null) {
      for (int i = 0; i < camera.sprites.length; ++i) {
        camera.sprites[i] = null;
      }
      camera.sprites = null;
    }
    initialized = false;
  }

  private static boolean verifyUnlock() {
    // Sets the unlock flag for the current difficulty, then returns the result of SaveData.saveGame().
    if (easyMode)
      SaveData.musicEnabled = true;
    else
      SaveData.hintsEnabled = true;
    return SaveData.saveGame();
  }

}
