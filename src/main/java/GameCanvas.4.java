import javax.microedition.lcdui.Canvas;

//## class GameCanvas
public final class GameCanvas
  extends Canvas
  implements Runnable
{
  static boolean active;
  public static int gameState;
  private static Board camera;
  private static int dragStartX;
  private static int cursorIndex;
  private static int dragStartTime;
  public static ActionQueue actionQueue;
  private static ActionQueue buffer;
  private static boolean hintVisible;
  public static boolean debugMode;
  private static CarouselMenu menu;
  private static byte phase;
  private static GameHud gameState2;
  private static SpeechBubble messageBox;
  private static Dialog audio;
  private static Dialog dialog;
  private static SpeechBubble overlay;
  private static int hue;
  private static Animation cursor2;
  private static Animation effects;
  private static Animation audioManager;
  private static Animation leftBar;
  private static Animation loadingSpinner;
  private static int counter;
  private static int cursorY;
  private static int scrollOffset;
  private static int targetY;
  private static Sprite iconA;
  private static Sprite fontRegular2;
  private static boolean initialized;
  private boolean dirty;
  private static StringBuffer labelBuffer;
  private static GameConfig playerState;
  public static boolean easyMode;
  private static boolean bonusAwarded;
  private static boolean needsRedraw;
  private static boolean fightEventSent;
  private static Sprite flagIcon;
  private static int outroFrame;
  private static int introFrame;
  public static int loadingTimer;

  final void update(int tick) {
    switch (gameState) {
      case 1:
        leftBar.update(tick);
        playerState.updateTime(tick);
        updateUnitAI(tick);

        // dirty makes the overlay appear only once per entry into state 1. State 6 clears it
        // again.
        if (!dirty && !CarouselMenu.collapsed && leftBar.isFinished()) {
          setShowOverlay(true);
          dirty = true;
        }
        // falls through

      case 5:
        // State 1 falls through to here, so the settings, overlay and menu layer update in both
        // states.
        CarouselMenu.update(tick);
        overlay.update(tick);
        dialog.update(tick);
        handleAction(buffer, dialog, overlay, tick);
        break;

      case 2:
      case 3:
        {
          int result = LevelSelectScreen.update(tick);

          // Result 1 chooses a mission. State 3 uses the selected index as is, while state 2
          // combines index and sub-index through globalLevelIndex.
          if (result == 1) {
            if (gameState == 3) {
              dragStartX = LevelSelectScreen.currentLevel;
            } else {
              dragStartX = Sprite.globalLevelIndex(LevelSelectScreen.currentLevel, LevelSelectScreen.selectedIndex);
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
          if (Sprite.repeatCount > 0) {
            if ((Sprite.repeatTimer += tick) > 500) {
              Sprite.repeatTimer -= 10;
              Sprite.repeatCount--;
            }
          } else {
            Sprite.repeatTimer = 0;
          }

          audio.update(tick);
          if (hintVisible) {
            audioManager.update(tick);
          }
          handleAction(actionQueue, audio, messageBox, tick);

          // The mask keeps pulseTime in 0 to 1023, wrapping every 1024 ticks.
          Tutorial.pulseTime = (Tutorial.pulseTime + tick) & 0x3ff;
          Tutorial.pulseValue = Sprite.sineAmplitude(Tutorial.pulseTime, 1023, 360, 4);

          // advance the tutorial once the current step's condition is met
          if (!Tutorial.blocked && Tutorial.active) {
            boolean stepDone = false;
            switch (Tutorial.step) {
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
                  Tutorial.refresh();
                  if (GameHud.menuItem.type == 10) {
                    stepDone = true;
                  }
                }
                break;
              case 4:
                // This requires exactly one, not at least one.
                if (Tutorial.player.builtCount == 1) {
                  stepDone = true;
                }
                break;
              case 6:
                if (Tutorial.player.repairedCount > 0) {
                  stepDone = true;
                }
                break;
              case 7:
                if (Tutorial.orders.pending.size() == 0 && !Tutorial.orders.active) {
                  stepDone = true;
                }
                break;
              case 8:
                if (GameHud.animating && !GameHud.sliding && GameHud.menuItem != null && GameHud.menuItem.type == 4) {
                  stepDone = true;
                }
                break;
              case 9:
                if (Tutorial.player.recruitedCount > 0) {
                  stepDone = true;
                }
                break;
              case 10:
                if (GameHud.animating && !GameHud.sliding && GameHud.menuItem != null && GameHud.menuItem.type == 9) {
                  stepDone = true;
                }
                break;
              case 11:
                if (Tutorial.player.trainedCount > 0) {
                  stepDone = true;
                }
                break;
              case 12:
                if (Tutorial.orders.pending.size() == 0 && !Tutorial.orders.active) {
                  stepDone = true;
                }
                break;
              case 14:
                if (Tutorial.player.soldCount > 0) {
                  stepDone = true;
                }
                break;
              case 15:
                if (GameHud.animating && GameHud.tab == 2) {
                  stepDone = true;
                }
                break;
              case 16:
                if (Tutorial.player.troops >= 75) {
                  stepDone = true;
                }
                break;
              case 17:
                if (Tutorial.player.countEntities(0, 1, 0) > 0) {
                  stepDone = true;
                }
                break;
              case 18:
                if (GameHud.animating && GameHud.menuItem != null && GameHud.menuItem.type == 0 && GameHud.menuItem.kind == 0) {
                  stepDone = true;
                }
                break;
              case 19:
                if (Tutorial.player.upgradedCount > 0) {
                  stepDone = true;
                }
                break;
              case 20:
                if (Tutorial.player.countEntities(13, 1, 0) > 0) {
                  stepDone = true;
                }
                break;
              case 21:
                if (Tutorial.player.lostCount > 0) {
                  stepDone = true;
                }
                break;
              default:
                break;
            }

            if (stepDone) {
              Tutorial.active = false;
              Tutorial.advance();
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
                  if (Sprite.difficultyLevels[GameHud.cursor] == 1) {
                    text = 570360152;
                  } else {
                    text = 570360153;
                  }
                  additionalVal = Sprite.difficultyLevels[GameHud.cursor];
                }
                break;
              case 2:
                if (!playerState.troopRewardActive) {
                  text = 570360154;
                  additionalVal = Sprite.unlockCosts[GameHud.cursor];
                }
                break;
              case 3:
                // Tab 3 reads menuItem without a null check, so a menu item must be selected
                // whenever tab 3 is active.
                switch (GameHud.menuItem.type) {
                  case 0:
                    switch (Sprite.tierIndices[GameHud.cursor]) {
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
                        if (Sprite.unlockSlot(4) > playerState.level) {
                          text = 570360421;
                          break;
                        }
                        text = 570360181;
                        break;
                      case 5:
                        if (Sprite.unlockSlot(5) > playerState.level) {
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
                        switch (Sprite.engineCosts[GameHud.cursor]) {
                          case 3:
                            text = 570360178;
                            break;
                          case 12:
                            if (Sprite.unlockSlot(12) > playerState.level) {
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
                      switch (Sprite.shieldCosts[GameHud.cursor]) {
                        case 3:
                          text = 570360178;
                          break;
                        case 13:
                          if (Sprite.unlockSlot(12) > playerState.level) {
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
                        switch (Sprite.bonusTargets[GameHud.cursor]) {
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
                        if (Sprite.levelOffsets[GameHud.cursor] > playerState.level && !easyMode) {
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
                        if (Sprite.worldOffsets[GameHud.cursor] > playerState.level && !easyMode) {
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
                    switch (Sprite.hullCosts[GameHud.cursor]) {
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
                    switch (Sprite.weaponCosts[GameHud.cursor]) {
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

              String label = Sprite.getString(text);
              if (additionalVal != -1) {
                Sprite.appendCompactNumber(additionalVal, additionalValText, false);
                String formatted = Sprite.replaceFirst(label, "%s", additionalValText.toString());
                labelBuffer.append(formatted);
              } else {
                labelBuffer.append(label);
              }

              // The tooltip is built but not shown while the HUD slides.
              if (!GameHud.sliding) {
                setPopup(messageBox, true, 0, 2, labelBuffer.toString(), 4);
              }
            }
          }

          messageBox.update(tick);

          // skip update if game is paused
          if (!audio.paused) {
            updateUnits(tick);

            GameConfig player = playerState;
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
                // If OptionFlags is busy, it is stopped and delayed by 500 instead of starting
                // playback.
                if (OptionFlags.busy) {
                  OptionFlags.stop();
                  OptionFlags.delay(500);
                } else {
                  OptionFlags.play(184549643, false);
                }
              }

              // The AI only issues orders while more than 4000 ticks of the round remain. With a
              // roundLength of 10000, that is the first 6000 ticks of every round.
              if (player.roundTimer > 4000) {
                // send the idle unit with the highest priority to attack
                boolean attackOrdered;
                if ((easyMode ? player.level >= 0 : player.level >= 4) && !ItemStore.dirty) {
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
                    LevelEntity target = bestIndex != -1 ? player.entities[bestIndex] : null;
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
                if ((player.level >= 2 || easyMode) && (easyMode || player.level != 2 || Tutorial.step > 21)) {
                  player.towerTimer -= tick;
                  if (player.elapsed > player.towerStart && player.towerTimer <= 0) {
                    LevelEntity target = player.findTowerTarget(15000);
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
                if ((player.level > 1 || easyMode) && (player.level != 2 || easyMode || Tutorial.step >= 20)) {
                  player.tradeTimer -= tick;
                  if (player.tradeTimer <= 0) {
                    LevelEntity target;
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
                        int price = Sprite.percentOfRounded(target.getPrice(0), percent, 500);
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
                      LevelEntity target;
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
                GameHud.flashing = true;
                for (int n = 0; n < player.entityCount; n++) {
                  if (player.entities[n].type == 0) {
                    player.entities[n].sprite.setFrame(0);
                  }
                }
                player.recalculate();
                if (loadingTimer <= 0) {
                  OptionFlags.play(184549644, false);
                }
              }

              player.updateTime(tick);

              // check the mission objectives
              int remaining = ItemStore.count;
              int openScoreGoals = 0;
              for (int n = 0; n < ItemStore.count; n++) {
                // ItemStore.values holds three ints per goal: type, target and a parameter.
                // Several types store a kind as kind + 1, hence the goalTarget - 1 and
                // goalParam - 1 below.
                int goalType = ItemStore.values[n * 3];
                int goalTarget = ItemStore.values[n * 3 + 1];
                int goalParam = ItemStore.values[n * 3 + 2];
                boolean reached;
                switch (goalType) {
                  case 1:
                    reached = ItemStore.listener.recruitedCount >= goalTarget;
                    break;
                  case 2:
                    reached = ItemStore.listener.builtCount >= goalTarget;
                    break;
                  case 3:
                    reached = ItemStore.listener.countDefenses() >= goalTarget;
                    break;
                  case 4:
                    reached = ItemStore.listener.researchedCount >= goalTarget;
                    break;
                  case 5:
                    reached = ItemStore.listener.countBusy() >= goalTarget;
                    break;
                  case 6:
                    {
                      int excluded = ItemStore.listener.countType((byte) 10);
                      GameConfig owner = ItemStore.listener;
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
                      GameConfig owner = ItemStore.listener;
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
                      int excluded = ItemStore.listener.countType((byte) 10);
                      reached = ItemStore.listener.countUnits(0, 0) + excluded == 0;
                      break;
                    }
                  case 9:
                    {
                      // Entities owned in that kind, minus those of type 3 and 4, must reach
                      // goalParam.
                      int owned = ItemStore.listener.countOwned(1, goalTarget - 1);
                      reached = owned - ItemStore.listener.countEntities(3, 1, goalTarget - 1)
                          - ItemStore.listener.countEntities(4, 1, goalTarget - 1) >= goalParam;
                      break;
                    }
                  case 10:
                    reached = ItemStore.listener.destroyedCount >= goalTarget;
                    break;
                  case 11:
                    reached = ItemStore.listener.totalIncome >= goalTarget;
                    break;
                  case 12:
                    reached = ItemStore.listener.capturedCount >= goalTarget;
                    break;
                  case 13:
                    {
                      GameConfig owner = ItemStore.listener;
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
                      GameConfig owner = ItemStore.listener;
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
                      GameConfig owner = ItemStore.listener;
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
                    reached = ItemStore.listener.score >= goalTarget;
                    break;
                  case 17:
                    reached = ItemStore.listener.tradedCount >= goalTarget;
                    break;
                  case 18:
                    reached = ItemStore.listener.lostCount >= goalTarget;
                    break;
                  case 19:
                    {
                      int count = 0;
                      switch (goalParam) {
                        case 1:
                          count = ItemStore.listener.recruitedCount;
                          break;
                        case 2:
                          count = ItemStore.listener.builtCount;
                          break;
                        case 4:
                          count = ItemStore.listener.researchedCount;
                          break;
                        case 17:
                          count = ItemStore.listener.tradedCount;
                          break;
                        case 18:
                          count = ItemStore.listener.upgradedCount;
                          break;
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                          count = ItemStore.listener.trainedCount;
                          break;
                        default:
                          break;
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 20:
                    reached = ItemStore.listener.money >= goalTarget;
                    break;
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                    {
                      GameConfig owner = ItemStore.listener;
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
                      int owned = ItemStore.listener.countOwned(2, goalTarget - 1);
                      reached = owned - ItemStore.listener.countEntities(3, 2, goalTarget - 1)
                          - ItemStore.listener.countEntities(4, 2, goalTarget - 1) >= goalParam;
                      break;
                    }
                  default:
                    // Unknown goal types count as reached, so they cannot block a win.
                    reached = true;
                    break;
                }
                ItemStore.flags[n] = reached;
                if (reached) {
                  remaining--;
                } else if (ItemStore.values[n * 3] == 16) {
                  openScoreGoals++;
                }
              }

              boolean won;
              // A win needs every goal reached, no type-11 entity left, and no type-6 or type-8
              // entity. If only the latter remain, pending is set and phase 0 pushes a one-time
              // hint.
              if (remaining <= 0) {
                if (ItemStore.listener.countType((byte) 11) == 0) {
                  if (ItemStore.listener.countType((byte) 6) + ItemStore.listener.countType((byte) 8) == 0) {
                    ItemStore.pending = false;
                    won = true;
                  } else {
                    ItemStore.pending = true;
                    won = false;
                  }
                } else {
                  won = false;
                }
              } else {
                // ItemStore.dirty is set when the single open goal left is accompanied by an open
                // score goal, which means that goal is a score goal. It stops the AI from ordering
                // attacks.
                if (remaining == 1 && openScoreGoals > 0) {
                  ItemStore.dirty = true;
                } else {
                  ItemStore.dirty = false;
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
            if (playerState.level == 6 && !easyMode && playerState.elapsed > 15000 && playerState.researchedCount == 0 && !bonusAwarded
                && playerState.countType((byte) 11) == 0) {
              actionQueue.push((byte) 5, 570360450);
              bonusAwarded = true;
            }
            if (playerState.level == 0 && !easyMode && gameState2.elapsed > 20000 && !needsRedraw && Tutorial.step == 5) {
              // Touch input picks a different message.
              actionQueue.push((byte) 5, Pointer.touchInput ? 570360456 : 570360455);
              needsRedraw = true;
            }
            if (playerState.level == 1 && !easyMode && playerState.elapsed > 60000 && !fightEventSent && Tutorial.step == 13
                && playerState.countDefenses() >= 3) {
              actionQueue.push((byte) 5, 570360459);
              fightEventSent = true;
            }

            // scroll the cursor with the keys and drag the camera at the screen edges
            if (!GameHud.animating && !audio.paused) {
              // This is integer division, so frames shorter than 20 ticks add nothing to the
              // scroll speed, and a 40-tick frame adds 2. Speeds are capped at plus or minus 25,
              // and a direction only speeds up while its paired key is not held.
              int step = tick * 50 / 1000;
              if (Sprite.isKeyPressed(256) && !Sprite.isKeyPressed(262144)) {
                dragStartTime = Math.max(dragStartTime - step, -25);
              }
              if (Sprite.isKeyPressed(128) && !Sprite.isKeyPressed(4096)) {
                dragStartTime = Math.min(dragStartTime + step, 25);
              }
              if (Sprite.isKeyPressed(64) && !Sprite.isKeyPressed(65536)) {
                cursorIndex = Math.max(cursorIndex - step, -25);
              }
              if (Sprite.isKeyPressed(32) && !Sprite.isKeyPressed(16384)) {
                cursorIndex = Math.min(cursorIndex + step, 25);
              }
              int speedX = cursorIndex;
              int speedY = dragStartTime;
              Sprite.targetCameraX = speedX;
              Sprite.targetCameraY = speedY;
              Sprite.setCamera(Sprite.cameraX + speedX, Sprite.cameraY + speedY);

              int cameraX = camera.getX();
              int cameraY = camera.getY();
              int offsetX = Sprite.cameraX - Sprite.centerX;
              int offsetY = Sprite.cameraY - Sprite.centerY;
              // The camera only follows when the cursor is within 40 of a screen edge and moving
              // toward it. Each move shifts it by both speeds.
              if (offsetX <= cameraX - Sprite.centerX + 40 && cursorIndex < 0) {
                camera.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (offsetX >= cameraX + Sprite.centerX - 40 && cursorIndex > 0) {
                camera.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (offsetY <= cameraY - Sprite.centerY + 40 && dragStartTime < 0) {
                camera.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (offsetY >= cameraY + Sprite.centerY - 40 && dragStartTime > 0) {
                camera.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (!audio.paused) {
                updatePointerHover();
              }
            }

            cursor2.update(tick);
            gameState2.update(tick);
            effects.update(tick);

            // timed troop and crystal rewards
            StringBuffer buffer = new StringBuffer();
            if (playerState.troopRewardActive) {
              playerState.troopTimer -= tick;
              if (playerState.troopTimer <= 0) {
                // The reward is added once, guarded by the shown flag. The message is shown again
                // every frame while the reward stays active and its timer is spent.
                if (!GameHud.glowing) {
                  playerState.troops += Sprite.unlockCosts[playerState.troopRewardIndex];
                  if (loadingTimer <= 0) {
                    OptionFlags.play(184549653, false);
                  }
                }
                String label = Sprite.getString(570360159);
                Sprite.appendFormattedNumber(Sprite.unlockCosts[playerState.troopRewardIndex], buffer);
                String message = Sprite.replaceFirst(label, "%s", buffer.toString());
                showPopup(messageBox, 0, 0, message, 2);
                GameHud.glowing = true;
              }
            }
            if (playerState.crystalRewardActive) {
              playerState.crystalTimer -= tick;
              if (playerState.crystalTimer <= 0) {
                if (!GameHud.pulsing) {
                  playerState.money += Sprite.difficultyLevels[playerState.crystalRewardIndex];
                  // Crystals raise both money and maxMoney by the same amount.
                  playerState.maxMoney += Sprite.difficultyLevels[playerState.crystalRewardIndex];
                  if (loadingTimer <= 0) {
                    OptionFlags.play(184549653, false);
                  }
                }
                String message = Sprite.formatInt(Sprite.getString(570360157), Sprite.difficultyLevels[playerState.crystalRewardIndex]);
                showPopup(messageBox, 0, 0, message, 2);
                GameHud.pulsing = true;
              }
            }

            notifySprites(tick);

            if (!GameHud.sliding) {
              if (GameHud.visible && GameHud.animating) {
                camera.moveTo(scrollOffset, targetY);
              }
            } else if (GameHud.visible && GameHud.animating) {
              // While the HUD slides, the camera is interpolated from (counter, cursorY) toward
              // (scrollOffset, targetY) by slideTime against 200. Once sliding stops, it is pinned
              // to the target.
              int x = Sprite.lerp(counter, scrollOffset, GameHud.slideTime, 200);
              int y = Sprite.lerp(cursorY, targetY, GameHud.slideTime, 200);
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

                if (ItemStore.pending && !playerState.towerHintShown) {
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
          loadingSpinner.update(tick);

          // Frame 0 resets the settings menu and the dirty flag. A game not yet initialized also
          // gets 500000 money and maxMoney.
          if (introFrame == 0) {
            overlay.reset();
            CarouselMenu.selectedIndex = 0;
            CarouselMenu.collapsed = false;
            CarouselMenu.menuMode = 0;

            this.dirty = false;

            if (!initialized) {
              audio.reset(true);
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
            OptionFlags.play(184549632, false);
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
          loadingSpinner.update(tick);
          // One load step runs per frame until LevelSelectScreen reports loaded. State 7 then
          // leads to 2, and 8 to 3.
          if (!LevelSelectScreen.loaded) {
            LevelSelectScreen.loadResources(false);
            return;
          }
          changeState(gameState == 7 ? 2 : 3);
          return;
        }

      case 9:
        {
          loadingSpinner.update(tick);
          // load the selected mission step by step
          if (initialized || outroFrame != 0) {
            if (!initialized && outroFrame >= 1 && outroFrame <= 36) {
              runAction(dragStartX, selectFlag(easyMode), outroFrame, false);
            } else if (outroFrame == 37) {
              changeState(4);
              // While loadingTimer is above zero, the round and reward sounds are skipped, so they
              // stay silent for the first 13000 ticks of a mission.
              loadingTimer = 13000;
              OptionFlags.play(184549634 + Sprite.worldOfLevel(playerState.level), false);
            }
          }

          if (++outroFrame == 38) {
            outroFrame = 0;
            return;
          }

          break;
        }

      default:
        break;
    }
  }
}
