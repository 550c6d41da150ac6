import javax.microedition.lcdui.Canvas;

//## class GameCanvas
public final class GameCanvas
  extends Canvas
  implements Runnable
{
  static boolean running;
  public static int gameState;
  private static Camera camera;
  private static int scoreBetween;
  private static int scrollSpeedX;
  private static int scrollSpeedY;
  public static Action actionQueue;
  private static Action action;
  private static boolean showingPlayerHint;
  public static boolean hintVisible;
  private static Settings settings;
  private static byte phase;
  private static GameHud hud;
  private static InfoBox infoBox;
  private static Layer gameLayer;
  private static Layer menuLayer;
  private static InfoBox overlay;
  private static int frameTime;
  private static Animation cursorAnimation;
  private static Animation selectionAnimation;
  private static Animation hintAnimation;
  private static Animation audioManager;
  private static Animation loadingAnimation;
  private static int counter;
  private static int cursorY;
  private static int scrollOffset;
  private static int targetY;
  private static Sprite backgroundSprite;
  private static Sprite iconSprite;
  private static boolean initialized;
  private boolean dirty;
  private static StringBuffer labelBuffer;
  private static PlayerState playerState;
  public static boolean easyMode;
  private static boolean level6HintShown;
  private static boolean level0HintShown;
  private static boolean level1HintShown;
  private static Sprite arrowSprite;
  private static int levelLoadFrame;
  private static int introFrame;
  public static int loadingTimer;

  final void update(int tick) {
    switch (gameState) {
      case 1:
        audioManager.update(tick);
        playerState.updateTime(tick);
        updateUnitAI(tick);

        // dirty makes the overlay appear only once per entry into state 1. State 6 clears it
        // again.
        if (!dirty && !Settings.active && audioManager.isFinished()) {
          setShowOverlay(true);
          dirty = true;
        }
        // falls through

      case 5:
        // State 1 falls through to here, so the settings, overlay and menu layer update in both
        // states.
        Settings.update(tick);
        overlay.update(tick);
        menuLayer.update(tick);
        handleAction(action, menuLayer, overlay, tick);
        break;

      case 2:
      case 3:
        {
          int result = Music.update(tick);

          // Result 1 chooses a mission. State 3 uses the selected index as is, while state 2
          // combines index and sub-index through levelIndex.
          if (result == 1) {
            if (gameState == 3) {
              scoreBetween = Music.selectedIndex;
            } else {
              scoreBetween = MathUtil.levelIndex(Music.selectedIndex, Music.selectedSubIndex);
            }
            changeState(9);
            return;
          }

          // Result 2 leaves for state 6 and always clears easy mode.
          if (result == 2) {
            changeState(6);
            easyMode = false;
            return;
          }

          break;
        }

      case 4:
        {
          loadingTimer -= tick;

          // After the timer passes 500, each frame takes 10 back and spends one repeat. With
          // frames of 10 ticks or more, one repeat then fires every frame. The timer is zeroed
          // when the repeats run out.
          if (Options.repeatCount > 0) {
            if ((Fonts.repeatTimer += tick) > 500) {
              Fonts.repeatTimer -= 10;
              Options.repeatCount--;
            }
          } else {
            Fonts.repeatTimer = 0;
          }

          gameLayer.update(tick);
          if (showingPlayerHint) {
            hintAnimation.update(tick);
          }
          handleAction(actionQueue, gameLayer, infoBox, tick);

          // The mask keeps pulseTime in 0 to 1023, wrapping every 1024 ticks.
          Effects.pulseTime = (Effects.pulseTime + tick) & 0x3ff;
          Effects.pulseValue = MathUtil.oscillate(Effects.pulseTime, 1023, 360, 4);

          // advance the tutorial once the current step's condition is met
          if (!Effects.blocked && Effects.active) {
            boolean stepDone = false;
            switch (Effects.step) {
              case 0:
                if (GameHud.animating) {
                  stepDone = true;
                }
                break;
              case 1:
                if (!GameHud.animating) {
                  stepDone = true;
                }
                break;
              case 2:
                // Step 2 needs a selected menu item before its owner can be read.
                if (GameHud.menuItem == null) {
                  stepDone = false;
                  break;
                }
                stepDone = GameHud.animating && GameHud.menuItem.owner == 0;
                break;
              case 3:
                if (GameHud.menuItem != null) {
                  // refresh runs every frame while an item is selected, whether or not the step
                  // completes.
                  Effects.refresh();
                  if (GameHud.menuItem.type == 10) {
                    stepDone = true;
                  }
                }
                break;
              case 4:
                // This requires exactly one, not at least one.
                if (Effects.player.builtCount == 1) {
                  stepDone = true;
                }
                break;
              case 6:
                if (Effects.player.repairedCount > 0) {
                  stepDone = true;
                }
                break;
              case 7:
                if (Effects.orders.pending.size() == 0 && !Effects.orders.active) {
                  stepDone = true;
                }
                break;
              case 8:
                if (GameHud.animating && !GameHud.sliding && GameHud.menuItem != null && GameHud.menuItem.type == 4) {
                  stepDone = true;
                }
                break;
              case 9:
                if (Effects.player.recruitedCount > 0) {
                  stepDone = true;
                }
                break;
              case 10:
                if (GameHud.animating && !GameHud.sliding && GameHud.menuItem != null && GameHud.menuItem.type == 9) {
                  stepDone = true;
                }
                break;
              case 11:
                if (Effects.player.trainedCount > 0) {
                  stepDone = true;
                }
                break;
              case 12:
                if (Effects.orders.pending.size() == 0 && !Effects.orders.active) {
                  stepDone = true;
                }
                break;
              case 14:
                if (Effects.player.soldCount > 0) {
                  stepDone = true;
                }
                break;
              case 15:
                if (GameHud.animating && GameHud.tab == 2) {
                  stepDone = true;
                }
                break;
              case 16:
                if (Effects.player.troops >= 75) {
                  stepDone = true;
                }
                break;
              case 17:
                if (Effects.player.countEntities(0, 1, 0) > 0) {
                  stepDone = true;
                }
                break;
              case 18:
                if (GameHud.animating && GameHud.menuItem != null && GameHud.menuItem.type == 0 && GameHud.menuItem.kind == 0) {
                  stepDone = true;
                }
                break;
              case 19:
                if (Effects.player.upgradedCount > 0) {
                  stepDone = true;
                }
                break;
              case 20:
                if (Effects.player.countEntities(13, 1, 0) > 0) {
                  stepDone = true;
                }
                break;
              case 21:
                if (Effects.player.lostCount > 0) {
                  stepDone = true;
                }
                break;
              default:
                break;
            }

            if (stepDone) {
              Effects.active = false;
              Effects.advance();
            }
          }

          // tooltip for the item under the hud cursor
          int text = 0;
          StringBuffer additionalValText = null;

          int additionalVal = -1;

          if (GameHud.animating) {
            switch (GameHud.tab) {
              case 1:
                if (!playerState.crystalRewardActive) {
                  // An amount of 1 uses a separate string from larger amounts.
                  if (GameData.crystalAmounts[GameHud.cursor] == 1) {
                    text = 570360152;
                  } else {
                    text = 570360153;
                  }
                  additionalVal = GameData.crystalAmounts[GameHud.cursor];
                }
                break;
              case 2:
                if (!playerState.troopRewardActive) {
                  text = 570360154;
                  additionalVal = GameData.troopAmounts[GameHud.cursor];
                }
                break;
              case 3:
                // Tab 3 reads menuItem without a null check, so a menu item must be selected
                // whenever tab 3 is active.
                switch (GameHud.menuItem.type) {
                  case 0:
                    switch (GameData.trainingItems[GameHud.cursor]) {
                      case 0:
                        text = 570360173;
                        break;
                      case 1:
                        text = 570360176;
                        break;
                      case 3:
                        text = 570360177;
                        break;
                      case 4:
                        // A required level above the player's swaps in the shared locked text.
                        if (MathUtil.requiredLevel(4) > playerState.level) {
                          text = 570360421;
                          break;
                        }
                        text = 570360181;
                        break;
                      case 5:
                        if (MathUtil.requiredLevel(5) > playerState.level) {
                          text = 570360421;
                          break;
                        }
                        text = 570360180;
                        break;
                      default:
                        break;
                    }
                    break;
                  case 1:
                    if (GameHud.menuItem.kind == 1) {
                      if (!GameHud.menuItem.upgraded) {
                        switch (GameData.researchItems[GameHud.cursor]) {
                          case 3:
                            text = 570360178;
                            break;
                          case 12:
                            if (MathUtil.requiredLevel(12) > playerState.level) {
                              text = 570360421;
                              break;
                            }
                            text = 570360250;
                            break;
                          default:
                            break;
                        }
                        break;
                      }
                      switch (GameData.advancedResearchItems[GameHud.cursor]) {
                        case 3:
                          text = 570360178;
                          break;
                        case 13:
                          if (MathUtil.requiredLevel(12) > playerState.level) {
                            text = 570360421;
                            break;
                          }
                          text = 570360252;
                          break;
                        default:
                          break;
                      }
                      break;
                    }
                    text = 570360178;
                    break;
                  case 2:
                    switch (GameHud.mode) {
                      case 0:
                        switch (GameData.buildItems[GameHud.cursor]) {
                          case 0:
                            text = 570360194;
                            break;
                          case 9:
                            text = 570360192;
                            break;
                          case 10:
                            text = 570360193;
                            break;
                          default:
                            break;
                        }
                        break;
                      case 1:
                        switch (GameHud.cursor) {
                          case 0:
                            text = 570360199;
                            break;
                          case 1:
                            text = 570360206;
                            break;
                          case 2:
                            text = 570360207;
                            break;
                          case 3:
                            text = 570360208;
                            break;
                          case 4:
                            text = 570360209;
                            break;
                          case 5:
                            text = 570360210;
                            break;
                          case 6:
                            text = 570360198;
                            break;
                          default:
                            break;
                        }
                        // This is checked after the switch so the locked text wins over any entry
                        // text. Easy mode unlocks every recruit.
                        if (GameData.recruitLevels[GameHud.cursor] > playerState.level && !easyMode) {
                          text = 570360421;
                        }
                        break;
                      case 2:
                        switch (GameHud.cursor) {
                          case 0:
                            text = 570360213;
                            break;
                          case 1:
                            text = 570360211;
                            break;
                          case 2:
                            text = 570360212;
                            break;
                          case 3:
                            text = 570360198;
                            break;
                          case 4:
                          case 5:
                          case 6:
                            // These entries only have text at levels 20, 29 and 32. At any other
                            // level, no tooltip appears.
                            switch (playerState.level) {
                              case 20:
                                text = 570360214;
                                break;
                              case 29:
                                text = 570360215;
                                break;
                              case 32:
                                text = 570360216;
                                break;
                              default:
                                break;
                            }
                            break;
                          default:
                            break;
                        }
                        if (GameData.upgradeLevels[GameHud.cursor] > playerState.level && !easyMode) {
                          text = 570360421;
                        }
                        break;
                      default:
                        break;
                    }
                    break;
                  case 4:
                    text = 570360241;
                    additionalVal = GameHud.menuItem.getPrice(0);
                    break;
                  case 5:
                    if (GameHud.menuItem.owner == 0) {
                      text = 570360243;
                      break;
                    }
                    text = 570360174;
                    break;
                  case 6:
                    switch (GameData.defenseItems[GameHud.cursor]) {
                      case 2:
                        text = 570360179;
                        break;
                      case 3:
                        text = 570360177;
                        break;
                      default:
                        break;
                    }
                    break;
                  case 7:
                    text = 570360238;
                    break;
                  case 13:
                    switch (GameData.towerItems[GameHud.cursor]) {
                      case 7:
                        text = 570360232;
                        additionalVal = GameHud.menuItem.value;
                        break;
                      case 8:
                        text = 570360233;
                        additionalVal = GameHud.menuItem.value;
                        break;
                      default:
                        break;
                    }
                    break;
                  default:
                    break;
                }
                break;
              default:
                break;
            }

            if (text != 0) {
              additionalValText = new StringBuffer();

              // labelBuffer is shared, so it is emptied before each tooltip is built.
              labelBuffer.delete(0, labelBuffer.length());

              String label = Resources.getString(text);
              if (additionalVal != -1) {
                MathUtil.formatNumber(additionalVal, additionalValText, false);
                String formatted = MathUtil.replace(label, "%s", additionalValText.toString());
                labelBuffer.append(formatted);
              } else {
                labelBuffer.append(label);
              }

              // The tooltip is built but not shown while the HUD slides.
              if (!GameHud.sliding) {
                setPopup(infoBox, true, 0, 2, labelBuffer.toString(), 4);
              }
            }
          }

          infoBox.update(tick);

          // skip update if game is paused
          if (!gameLayer.paused) {
            updateUnits(tick);

            PlayerState player = playerState;
            // Only an undecided game (result 0) advances timers and checks objectives. Result 1 is
            // set on a win and 2 when time runs out.
            if (player.result == 0) {
              player.elapsed += tick;
              player.timeLeft -= tick;
              // Easy mode gives the tick back, so timeLeft does not shrink here and the time limit
              // cannot end the game. Outside easy mode, time only runs out from level 3 on.
              if (easyMode) {
                player.timeLeft += tick;
              } else if (player.timeLeft <= 0 && player.level >= 3) {
                player.result = 2;
                // If storage is busy, it is stopped and delayed by 500 instead of starting
                // playback.
                if (Storage.busy) {
                  Storage.stop();
                  Storage.delay(500);
                } else {
                  Storage.play(184549643, false);
                }
              }

              // The AI only issues orders while more than 4000 ticks of the round remain. With a
              // roundLength of 10000, that is the first 6000 ticks of every round.
              if (player.roundTimer > 4000) {
                // send the idle unit with the highest priority to attack
                boolean attackOrdered;
                if ((easyMode ? player.level >= 0 : player.level >= 4) && !Objectives.finalPhase) {
                  player.attackTimer -= tick;
                  if (player.elapsed >= player.attackStart && player.attackTimer <= 0) {
                    int bestPriority = -1;
                    int bestIndex = -1;
                    for (int n = 0; n < player.entityCount; n++) {
                      // Strictly greater keeps the lowest index on a priority tie. Locked units
                      // and units not above attackThreshold are never picked.
                      if (player.entities[n].type == 0 && player.entities[n].priority > player.attackThreshold
                          && player.entities[n].priority > bestPriority && !player.entities[n].locked) {
                        bestPriority = player.entities[n].priority;
                        bestIndex = n;
                      }
                    }
                    Entity target = bestIndex != -1 ? player.entities[bestIndex] : null;
                    // The unit whose menu is open and animating in the HUD is not sent away. If
                    // the chosen unit is the menu item, the HUD cursor is reset to 0.
                    if (target != null && (target != GameHud.menuItem || !GameHud.animating)) {
                      target.order((byte) 6, 0, false);
                      if (GameHud.menuItem == target) {
                        GameHud.cursor = 0;
                      }
                      // The timer is reset only when an order went out. Otherwise it stays at or
                      // below zero and the search repeats next frame.
                      player.attackTimer = player.attackInterval;
                      attackOrdered = true;
                    } else {
                      attackOrdered = false;
                    }
                  } else {
                    attackOrdered = false;
                  }
                } else {
                  attackOrdered = false;
                }
                if (attackOrdered) {
                  player.recalculate();
                }

                // order a tower action
                boolean towerOrdered = false;
                // Towers act from level 2 on, or at any level in easy mode. Level 2 outside easy
                // mode also waits until the tutorial is past step 21.
                if ((player.level >= 2 || easyMode) && (easyMode || player.level != 2 || Effects.step > 21)) {
                  player.towerTimer -= tick;
                  if (player.elapsed > player.towerStart && player.towerTimer <= 0) {
                    Entity target = player.findTowerTarget(15000);
                    if (target == null) {
                      int activeTowers = 0;
                      for (int n = 0; n < player.entityCount; n++) {
                        if (player.entities[n].type == 3 && player.entities[n].active) {
                          activeTowers++;
                        }
                      }
                      if (activeTowers > 0) {
                        target = player.findTowerTarget(15000);
                      }
                    }
                    if (target != null) {
                      target.order((byte) 4, 0, false);
                      player.towerTimer = player.towerInterval;
                      towerOrdered = true;
                    } else {
                      // With no target, the next try comes after 3025 ticks instead of the normal
                      // interval.
                      player.towerTimer = 3025;
                    }
                  }
                }
                if (towerOrdered) {
                  player.recalculate();
                }

                // trade an old unit at a price that drops with the number of similar units
                boolean tradeOrdered;
                // Trading starts after level 1, or at any level in easy mode. Level 2 outside easy
                // mode waits for tutorial step 20, one step earlier than towers.
                if ((player.level > 1 || easyMode) && (player.level != 2 || easyMode || Effects.step >= 20)) {
                  player.tradeTimer -= tick;
                  if (player.tradeTimer <= 0) {
                    Entity target;
                    if ((target = player.findIdle(5)) == null) {
                      player.tradeTimer = player.tradeInterval;
                      tradeOrdered = false;
                    } else {
                      // Given the check above, level 1 only reaches this point in easy mode.
                      int minLifetime = 5000;
                      if (player.level == 1) {
                        minLifetime = 25000;
                      }
                      if (player.level == 2) {
                        minLifetime = 2000;
                      }
                      if (target.lifetime > minLifetime) {
                        int sameKind;
                        // Both counts include the target itself, so one is taken off each before
                        // the discount is worked out. A count of zero stays zero.
                        if ((sameKind = player.countEntities(5, target.owner, target.kind)) > 0) {
                          sameKind--;
                        }
                        int total;
                        if ((total = player.countType((byte) 5)) > 0) {
                          total--;
                        }
                        int otherKinds;
                        if ((otherKinds = total - sameKind) < 0) {
                          otherKinds = 0;
                        }
                        int percent;
                        // Trade price falls 10 percent for each other unit of the same kind and 5
                        // percent for each unit of another kind, with a floor of 60 percent.
                        // Example: with 3 units of this kind among 5 of type 5, sameKind is 2,
                        // otherKinds is 2, and the percent is 100 - 20 - 10 = 70.
                        if ((percent = 100 - (sameKind * 10 + otherKinds * 5)) < 60) {
                          percent = 60;
                        }
                        int price = MathUtil.applyPercent(target.getPrice(0), percent, 500);
                        target.order((byte) 13, price, false);
                        player.tradeTimer = player.tradeInterval;
                        tradeOrdered = true;
                      } else {
                        player.tradeTimer = player.tradeInterval;
                        tradeOrdered = false;
                      }
                    }
                  } else {
                    tradeOrdered = false;
                  }
                } else {
                  tradeOrdered = false;
                }
                if (tradeOrdered) {
                  player.recalculate();
                }

                // order a build action when nothing else is busy
                boolean buildOrdered;
                // Outside easy mode, builds start at level 13; in easy mode, at level 2.
                if ((easyMode || player.level >= 13) && (!easyMode || player.level >= 2)) {
                  player.buildTimer -= tick;
                  if (player.elapsed >= player.buildStart && player.buildTimer <= 0) {
                    // Any busy entity postpones the build by 1024 ticks. The idle unit must also
                    // have lived more than 12000 ticks.
                    if (player.countBusy() > 0) {
                      player.buildTimer = 1024;
                      buildOrdered = false;
                    } else {
                      Entity target;
                      if ((target = player.findIdle(0)) == null) {
                        player.buildTimer = player.buildInterval;
                        buildOrdered = false;
                      } else if (target.lifetime > 12000) {
                        target.order((byte) 7, 0, false);
                        player.buildTimer = player.buildInterval;
                        buildOrdered = true;
                      } else {
                        player.buildTimer = 1024;
                        buildOrdered = false;
                      }
                    }
                  } else {
                    buildOrdered = false;
                  }
                } else {
                  buildOrdered = false;
                }
                if (buildOrdered) {
                  player.recalculate();
                }
              }

              player.roundTimer -= tick;
              int income = player.getIncome();
              if (player.roundTimer <= 0) {
                player.totalIncome += income;
                // The timer is set back to the full round length, so any overshoot past zero is
                // dropped. Income is read every frame but only added at round end.
                player.roundTimer = player.roundLength;
                GameHud.refreshNeeded = true;
                for (int n = 0; n < player.entityCount; n++) {
                  if (player.entities[n].type == 0) {
                    player.entities[n].sprite.setFrame(0);
                  }
                }
                player.recalculate();
                if (loadingTimer <= 0) {
                  Storage.play(184549644, false);
                }
              }

              player.updateTime(tick);

              // check the mission objectives
              int remaining = Objectives.count;
              int openScoreGoals = 0;
              for (int n = 0; n < Objectives.count; n++) {
                // Objectives.data holds three ints per goal: type, target and a parameter. Several
                // types store a kind as kind + 1, hence the goalTarget - 1 and goalParam - 1
                // below.
                int goalType = Objectives.data[n * 3];
                int goalTarget = Objectives.data[n * 3 + 1];
                int goalParam = Objectives.data[n * 3 + 2];
                boolean reached;
                switch (goalType) {
                  case 1:
                    reached = Objectives.player.recruitedCount >= goalTarget;
                    break;
                  case 2:
                    reached = Objectives.player.builtCount >= goalTarget;
                    break;
                  case 3:
                    reached = Objectives.player.countDefenses() >= goalTarget;
                    break;
                  case 4:
                    reached = Objectives.player.researchedCount >= goalTarget;
                    break;
                  case 5:
                    reached = Objectives.player.countBusy() >= goalTarget;
                    break;
                  case 6:
                    {
                      int excluded = Objectives.player.countType((byte) 10);
                      PlayerState owner = Objectives.player;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].owner == 0) {
                          count++;
                        }
                      }
                      // Every type-10 entity is subtracted whatever its owner, while only owner-0
                      // entities are counted.
                      reached = count - excluded >= goalTarget;
                      break;
                    }
                  case 7:
                    {
                      PlayerState owner = Objectives.player;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].owner == 1 && owner.entities[e].type != 3
                            && owner.entities[e].level >= 4) {
                          count++;
                        }
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 8:
                    {
                      int excluded = Objectives.player.countType((byte) 10);
                      reached = Objectives.player.countUnits(0, 0) + excluded == 0;
                      break;
                    }
                  case 9:
                    {
                      // Entities owned in that kind, minus those of type 3 and 4, must reach
                      // goalParam.
                      int owned = Objectives.player.countOwned(1, goalTarget - 1);
                      reached = owned - Objectives.player.countEntities(3, 1, goalTarget - 1)
                          - Objectives.player.countEntities(4, 1, goalTarget - 1) >= goalParam;
                      break;
                    }
                  case 10:
                    reached = Objectives.player.destroyedCount >= goalTarget;
                    break;
                  case 11:
                    reached = Objectives.player.totalIncome >= goalTarget;
                    break;
                  case 12:
                    reached = Objectives.player.capturedCount >= goalTarget;
                    break;
                  case 13:
                    {
                      PlayerState owner = Objectives.player;
                      int kind = goalTarget - 1;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].type != 10 && owner.entities[e].type != 3 && owner.entities[e].owner == 1
                            && owner.entities[e].kind == kind && owner.entities[e].active) {
                          count++;
                        }
                      }
                      reached = count >= goalParam;
                      break;
                    }
                  case 14:
                    {
                      PlayerState owner = Objectives.player;
                      int kind = goalTarget - 1;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].type != 10 && owner.entities[e].type != 3 && owner.entities[e].owner == 2
                            && owner.entities[e].kind == kind && owner.entities[e].active) {
                          count++;
                        }
                      }
                      reached = count >= goalParam;
                      break;
                    }
                  case 15:
                    {
                      PlayerState owner = Objectives.player;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].type != 3 && owner.entities[e].type != 4 && owner.entities[e].active) {
                          count++;
                        }
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 16:
                    reached = Objectives.player.score >= goalTarget;
                    break;
                  case 17:
                    reached = Objectives.player.tradedCount >= goalTarget;
                    break;
                  case 18:
                    reached = Objectives.player.lostCount >= goalTarget;
                    break;
                  case 19:
                    {
                      int count = 0;
                      switch (goalParam) {
                        case 1:
                          count = Objectives.player.recruitedCount;
                          break;
                        case 2:
                          count = Objectives.player.builtCount;
                          break;
                        case 4:
                          count = Objectives.player.researchedCount;
                          break;
                        case 17:
                          count = Objectives.player.tradedCount;
                          break;
                        case 18:
                          count = Objectives.player.upgradedCount;
                          break;
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                          count = Objectives.player.trainedCount;
                          break;
                        default:
                          break;
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 20:
                    reached = Objectives.player.money >= goalTarget;
                    break;
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                    {
                      PlayerState owner = Objectives.player;
                      // Types 22 to 25 map to minimum levels 1 to 4. For example, type 24 needs
                      // level 3 or higher.
                      int minLevel = goalType - 22 + 1;
                      int kind = goalParam - 1;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].owner == 1 && owner.entities[e].kind == kind
                            && owner.entities[e].type != 3 && owner.entities[e].level >= minLevel) {
                          count++;
                        }
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 26:
                    {
                      int owned = Objectives.player.countOwned(2, goalTarget - 1);
                      reached = owned - Objectives.player.countEntities(3, 2, goalTarget - 1)
                          - Objectives.player.countEntities(4, 2, goalTarget - 1) >= goalParam;
                      break;
                    }
                  default:
                    // Unknown goal types count as reached, so they cannot block a win.
                    reached = true;
                    break;
                }
                Objectives.completed[n] = reached;
                if (reached) {
                  remaining--;
                } else if (Objectives.data[n * 3] == 16) {
                  openScoreGoals++;
                }
              }

              boolean won;
              // A win needs every goal reached, no type-11 entity left, and no type-6 or type-8
              // entity. If only the latter remain, pending is set and phase 0 pushes a one-time
              // hint.
              if (remaining <= 0) {
                if (Objectives.player.countType((byte) 11) == 0) {
                  if (Objectives.player.countType((byte) 6) + Objectives.player.countType((byte) 8) == 0) {
                    Objectives.pending = false;
                    won = true;
                  } else {
                    Objectives.pending = true;
                    won = false;
                  }
                } else {
                  won = false;
                }
              } else {
                // finalPhase is set when the single open goal left is accompanied by an open score
                // goal, which means that goal is a score goal. It stops the AI from ordering
                // attacks.
                if (remaining == 1 && openScoreGoals > 0) {
                  Objectives.finalPhase = true;
                } else {
                  Objectives.finalPhase = false;
                }
                won = false;
              }
              if (won) {
                player.result = 1;
              }
            }

            // one-time advisor messages
            if (playerState.timeLeft <= 60000 && !playerState.timeWarningShown && !easyMode && playerState.level >= 3) {
              playerState.timeWarningShown = true;
              actionQueue.push((byte) 5, 570360355);
            }
            if (playerState.level == 6 && !easyMode && playerState.elapsed > 15000 && playerState.researchedCount == 0 && !level6HintShown
                && playerState.countType((byte) 11) == 0) {
              actionQueue.push((byte) 5, 570360450);
              level6HintShown = true;
            }
            if (playerState.level == 0 && !easyMode && hud.idleTime > 20000 && !level0HintShown && Effects.step == 5) {
              // Touch input picks a different message.
              actionQueue.push((byte) 5, Options.touchInput ? 570360456 : 570360455);
              level0HintShown = true;
            }
            if (playerState.level == 1 && !easyMode && playerState.elapsed > 60000 && !level1HintShown && Effects.step == 13
                && playerState.countDefenses() >= 3) {
              actionQueue.push((byte) 5, 570360459);
              level1HintShown = true;
            }

            // scroll the cursor with the keys and drag the camera at the screen edges
            if (!GameHud.animating && !gameLayer.paused) {
              // This is integer division, so frames shorter than 20 ticks add nothing to the
              // scroll speed, and a 40-tick frame adds 2. Speeds are capped at plus or minus 25,
              // and a direction only speeds up while its paired key is not held.
              int step = tick * 50 / 1000;
              if (Options.isKeyDown(256) && !Options.isKeyDown(262144)) {
                scrollSpeedY = Math.max(scrollSpeedY - step, -25);
              }
              if (Options.isKeyDown(128) && !Options.isKeyDown(4096)) {
                scrollSpeedY = Math.min(scrollSpeedY + step, 25);
              }
              if (Options.isKeyDown(64) && !Options.isKeyDown(65536)) {
                scrollSpeedX = Math.max(scrollSpeedX - step, -25);
              }
              if (Options.isKeyDown(32) && !Options.isKeyDown(16384)) {
                scrollSpeedX = Math.min(scrollSpeedX + step, 25);
              }
              int speedX = scrollSpeedX;
              int speedY = scrollSpeedY;
              Cursor.dx = speedX;
              Cursor.dy = speedY;
              Cursor.moveTo(Cursor.x + speedX, Cursor.y + speedY);

              int cameraX = camera.getX();
              int cameraY = camera.getY();
              int offsetX = Cursor.x - Screen.halfWidth;
              int offsetY = Cursor.y - Screen.halfHeight;
              // The camera only follows when the cursor is within 40 of a screen edge and moving
              // toward it. Each move shifts it by both speeds.
              if (offsetX <= cameraX - Screen.halfWidth + 40 && scrollSpeedX < 0) {
                camera.moveTo(cameraX + Cursor.dx, cameraY + Cursor.dy);
              }
              if (offsetX >= cameraX + Screen.halfWidth - 40 && scrollSpeedX > 0) {
                camera.moveTo(cameraX + Cursor.dx, cameraY + Cursor.dy);
              }
              if (offsetY <= cameraY - Screen.halfHeight + 40 && scrollSpeedY < 0) {
                camera.moveTo(cameraX + Cursor.dx, cameraY + Cursor.dy);
              }
              if (offsetY >= cameraY + Screen.halfHeight - 40 && scrollSpeedY > 0) {
                camera.moveTo(cameraX + Cursor.dx, cameraY + Cursor.dy);
              }
              if (!gameLayer.paused) {
                updateCursorTarget();
              }
            }

            cursorAnimation.update(tick);
            hud.update(tick);
            selectionAnimation.update(tick);

            // timed troop and crystal rewards
            StringBuffer buffer = new StringBuffer();
            if (playerState.troopRewardActive) {
              playerState.troopTimer -= tick;
              if (playerState.troopTimer <= 0) {
                // The reward is added once, guarded by the shown flag. The message is shown again
                // every frame while the reward stays active and its timer is spent.
                if (!GameHud.troopRewardShown) {
                  playerState.troops += GameData.troopAmounts[playerState.troopRewardIndex];
                  if (loadingTimer <= 0) {
                    Storage.play(184549653, false);
                  }
                }
                String label = Resources.getString(570360159);
                MathUtil.appendNumber(GameData.troopAmounts[playerState.troopRewardIndex], buffer);
                String message = MathUtil.replace(label, "%s", buffer.toString());
                showMessage(infoBox, 0, 0, message, 2);
                GameHud.troopRewardShown = true;
              }
            }
            if (playerState.crystalRewardActive) {
              playerState.crystalTimer -= tick;
              if (playerState.crystalTimer <= 0) {
                if (!GameHud.crystalRewardShown) {
                  playerState.money += GameData.crystalAmounts[playerState.crystalRewardIndex];
                  // Crystals raise both money and maxMoney by the same amount.
                  playerState.maxMoney += GameData.crystalAmounts[playerState.crystalRewardIndex];
                  if (loadingTimer <= 0) {
                    Storage.play(184549653, false);
                  }
                }
                String message = MathUtil.replaceNumber(Resources.getString(570360157), GameData.crystalAmounts[playerState.crystalRewardIndex]);
                showMessage(infoBox, 0, 0, message, 2);
                GameHud.crystalRewardShown = true;
              }
            }

            updateObjects(tick);

            if (!GameHud.sliding) {
              if (GameHud.visible && GameHud.animating) {
                camera.moveTo(scrollOffset, targetY);
              }
            } else if (GameHud.visible && GameHud.animating) {
              // While the HUD slides, the camera is interpolated from (counter, cursorY) toward
              // (scrollOffset, targetY) by slideTime against 200. Once sliding stops, it is pinned
              // to the target.
              int x = MathUtil.interpolate(counter, scrollOffset, GameHud.slideTime, 200);
              int y = MathUtil.interpolate(cursorY, targetY, GameHud.slideTime, 200);
              camera.moveTo(x, y);
            }

            // Results are only acted on in phase 0. A timed-out game runs phase 3 and a won game
            // runs phase 2.
            switch (phase) {
              case 0:
                if (playerState.result == 2) {
                  runPhase((byte) 3);
                } else if (playerState.result == 1) {
                  runPhase((byte) 2);
                }

                if (Objectives.pending && !playerState.towerHintShown) {
                  actionQueue.push((byte) 5, 570360418);
                  playerState.towerHintShown = true;
                }
                break;
              default:
                break;
            }
          }
          return;
        }

      case 6:
        {
          loadingAnimation.update(tick);

          // Frame 0 resets the settings menu and the dirty flag. A game not yet initialized also
          // gets 500000 money and maxMoney.
          if (introFrame == 0) {
            overlay.clear();
            Settings.state = 0;
            Settings.active = false;
            Settings.timer = 0;

            this.dirty = false;

            if (!initialized) {
              gameLayer.reset(true);
              actionQueue.clear();
              GameHud.reset();
              runPhase((byte) 0);

              playerState.maxMoney = 500000;
              playerState.money = 500000;
            }
          }

          // load the tutorial step by step
          if (!initialized && introFrame >= 1 && introFrame <= 36) {
            runAction(0, false, introFrame, false);
          }

          if (introFrame == 37) {
            changeState(1);
            Storage.play(184549632, false);
          }

          // This runs after the switch at 37, so the counter wraps on the same frame.
          if (++introFrame == 38) {
            introFrame = 0;
            return;
          }

          break;
        }

      case 7:
      case 8:
        {
          loadingAnimation.update(tick);
          // One load step runs per frame until Music reports loaded. State 7 then leads to 2, and
          // 8 to 3.
          if (!Music.loaded) {
            Music.loadStep(false);
            return;
          }
          changeState(gameState == 7 ? 2 : 3);
          return;
        }

      case 9:
        {
          loadingAnimation.update(tick);
          // load the selected mission step by step
          if (initialized || levelLoadFrame != 0) {
            if (!initialized && levelLoadFrame >= 1 && levelLoadFrame <= 36) {
              runAction(scoreBetween, isTutorialEnabled(easyMode), levelLoadFrame, false);
            } else if (levelLoadFrame == 37) {
              changeState(4);
              // While loadingTimer is above zero, the round and reward sounds are skipped, so they
              // stay silent for the first 13000 ticks of a mission.
              loadingTimer = 13000;
              Storage.play(184549634 + MathUtil.trackForLevel(playerState.level), false);
            }
          }

          if (++levelLoadFrame == 38) {
            levelLoadFrame = 0;
            return;
          }

          break;
        }

      default:
        break;
    }
  }
}
