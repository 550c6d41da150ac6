import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
  static boolean active; public static int gameState; private static Board camera; private static int dragStartX; private static int cursorIndex; public static ActionQueue actionQueue; private static ActionQueue buffer; private static boolean hintVisible; public static boolean debugMode; private static CarouselMenu menu; private static byte phase; private static GameHud gameState2; private static SpeechBubble messageBox; private static Dialog audio; private static Dialog dialog; private static SpeechBubble overlay; private static byte[] imageData; private static int hue; private static Animation cursor2; private static Animation effects; private static Animation audioManager; private static Animation leftBar; private static Animation loadingSpinner; private static Sprite barSprite; private static int counter; private static int scrollOffset; private static Sprite iconA; private static Sprite fontRegular2; private static Sprite fontBold2; private static Sprite iconD; private static Sprite helpScreen; public static Sprite fontRegular; private static Sprite hintLabel; private static boolean initialized; private boolean dirty; private static boolean busy; private static GameConfig playerState; private static Sprite[] imgDigits; public static boolean easyMode; private static boolean dirty2; private static boolean needsRedraw; private static Sprite flagIcon; private static Sprite imgShield; private static Sprite alertIcon; private static Sprite imgCross; private static Sprite imgExit;

  private static void drawWorld(Graphics graphics) {
    int viewLeft = camera.getX();
    int viewTop = camera.getY();
    int viewRight = viewLeft + Sprite.screenWidth;
    int viewBottom = viewTop + Sprite.screenHeight;

    // markers are chained: each one holds the index the next lookup starts after
    int next = 0;
    for (int n = 0; n < playerState.spriteCount; n++) {
      // The loop runs spriteCount times and each lookup starts one past the previous marker's
      // index, so markers must be stored in increasing order.
      Marker marker = playerState.spriteAt(next);
      next = marker.onDrawChatText + 1;
      int w = hintLabel.getWidth2();
      int h = hintLabel.getHeight2();
      int left = marker.x - (w >> 1);
      int top = marker.y - (h >> 1);
      int right = marker.x + (w >> 1);
      int bottom = marker.y + (h >> 1);
      if (bottom > viewTop && top < viewBottom && right > viewLeft && left < viewRight) {
        int drawX = marker.x - (w >> 1) - camera.getX();
        int drawY = marker.y - (h >> 1) - camera.getY();
        graphics.setClip(0, 0, 500, 500);
        hintLabel.drawAt(graphics, drawX, drawY);
      }
    }

    // decorations are stored as (x, y, image index) triples
    int camX = camera.getX();
    int camY = camera.getY();
    int screenH = Sprite.screenHeight;
    for (int n = 0; n < playerState.decorationCount; n++) {
      // Decorations are culled only against the bottom edge: any whose y is at or above the screen
      // bottom is drawn, with x not tested.
      int x = playerState.decorations[n * 3] - camX;
      int y;
      if ((y = playerState.decorations[n * 3 + 1] - camY) <= screenH) {
        int w = imgDigits[playerState.decorations[n * 3 + 2]].getWidth2();
        int h = imgDigits[playerState.decorations[n * 3 + 2]].getHeight2();
        graphics.setClip(0, 0, 500, 500);
        imgDigits[playerState.decorations[n * 3 + 2]].drawAt(graphics, x - (w >> 1), y - (h >> 1));
      }
    }

    int pdx = camera.getX();
    int pdy = camera.getY();
    int left = camera.getX();
    int top = camera.getY();
    int right = left + Sprite.screenWidth;
    int bottom = top + Sprite.screenHeight;
    for (int u = 0; u < playerState.unitCount; u++) {
      LevelEntity lf = playerState.units[u];
      int drawX = lf.x - pdx;
      int drawY = lf.y - pdy;
      // Units are culled with a fixed 50x40 box around their position, the same box the pointer
      // hover test uses.
      int unitLeft = lf.x - 25;
      int unitTop = lf.y - 20;
      int unitRight = lf.x + 25;
      int unitBottom = lf.y + 20;
      if (unitBottom > top && unitTop < bottom && unitRight > left && unitLeft < right) {
        lf.sprite.setPosition(drawX, drawY);
        graphics.setClip(0, 0, 500, 500);
        lf.sprite.draw(graphics);
        if (lf.stack > 0) {
          // Stack pips sit 9 px apart, centered under the unit. For example, a stack of 3 is 27 px
          // wide and its first pip starts 13 px left of drawX.
          int stackWidth = 9 * lf.stack;
          graphics.setClip(0, 0, 500, 500);
          for (int k = 0; k < lf.stack; k++) {
            imgExit.drawAt(graphics, drawX - (stackWidth >> 1) + k * 9, drawY + 20 - 4);
          }
        }
      }

      // These status icons are drawn even when the unit is culled above.
      int barW = barSprite.getWidth2();
      int barH = barSprite.getHeight2();
      int iconX = drawX - 25 - 6;
      int iconY = drawY + 20;
      // The status icons form a column 6 px to the left of the unit's 50 px box. Only the flag and
      // the shield move the column up; the alert and the cross are drawn at the current height
      // without moving it.
      if (lf.flagged) {
        flagIcon.drawAt(graphics, iconX, iconY - 12);
        iconY -= 12;
      }

      if (lf.type == 1 && lf.alerted) {
        alertIcon.drawAt(graphics, iconX, iconY - 15);
      }

      if (lf.hasShield) {
        imgShield.drawAt(graphics, iconX, iconY - 14);
        iconY -= 14;
      }

      // The cross is not shown when the stack is exactly 4.
      if (lf.disabled && lf.stack != 4) {
        imgCross.drawAt(graphics, iconX, iconY - 15);
      }

      switch (lf.type) {
        case 0:
        case 1:
          if (!lf.bodySprite.isEmpty()) {
            lf.bodySprite.setPosition(drawX, drawY);
            lf.bodySprite.draw(graphics);
          }

          if (!lf.topSprite.isEmpty()) {
            lf.topSprite.setPosition(drawX, drawY);
            lf.topSprite.draw(graphics);
          }

          if (lf.overlaySprite != null && !lf.overlaySprite.isEmpty()) {
            lf.overlaySprite.setPosition(drawX, drawY);
            lf.overlaySprite.draw(graphics);
          }

          if (lf.statusSprite != null && !lf.statusSprite.isEmpty()) {
            lf.statusSprite.setPosition(drawX, drawY);
            lf.statusSprite.draw(graphics);
          }
          break;
        case 3:
          if (lf.statusSprite != null && !lf.statusSprite.isEmpty()) {
            lf.statusSprite.setPosition(drawX, drawY);
            lf.statusSprite.draw(graphics);
          }
          break;
        case 4:
        case 5:
          lf.typeSprite4.setPosition(drawX, drawY);
          lf.typeSprite4.draw(graphics);
          break;
        case 6:
          lf.typeSprite6.setPosition(drawX, drawY);
          lf.typeSprite6.draw(graphics);
          break;
        case 7:
          lf.typeSprite7.setPosition(drawX, drawY);
          lf.typeSprite7.draw(graphics);
          break;
        case 11:
          if (!lf.typeSprite11.isEmpty() && lf.lockTimer == 0) {
            lf.typeSprite11.setPosition(drawX, drawY);
            // No break after this block: type 11 goes on to draw the body and bar of the shared
            // case below.
            lf.typeSprite11.draw(graphics);
          }
          // falls through: type 11 also draws its body and bar
        case 8:
        case 9:
        case 10:
        case 12:
          {
            lf.bodySprite.setPosition(drawX, drawY - lf.bobOffset);
            lf.bodySprite.draw(graphics);
            int barX = drawX - (barW >> 1);
            int barY = drawY - 20 - barH;
            // Bars are hidden while gameState is 1.
            if (gameState != 1) {
              int barValue = lf.barValue;
              int barMax = lf.barMax;
              int fullW = barSprite.getWidth2();
              int fullH = barSprite.getHeight2();
              // The black rectangle covers the right-hand emptyW pixels of the bar sprite, so the
              // bar appears to shrink from the right.
              int emptyW = Sprite.lerp(0, fullW, barValue, barMax);
              int emptyX = barX + fullW - emptyW;
              barSprite.drawAt(graphics, barX, barY);
              graphics.setColor(0);
              if (emptyW > 0) {
                graphics.fillRect(emptyX, barY, emptyW, fullH);
              }
            }
            break;
          }
        case 13:
          lf.typeSprite13.setPosition(drawX, drawY);
          lf.typeSprite13.draw(graphics);
          break;
        default:
          break;
      }

      if (lf.showLabel) {
        drawCell(graphics, Tutorial.tipFont, drawX - 9, drawY - 20 + Tutorial.tipOffset);
      }
    }

    switch (phase) {
      case 2:
        if (hintVisible) {
          audioManager.draw(graphics);
        }
        break;
      default:
        break;
    }

    if (!GameHud.animating) {
      // off-screen indicators: count per direction so stacked icons are spread apart
      for (int d = 0; d < imageData.length; d++) {
        imageData[d] = 0;
      }

      for (int u = 0; u < playerState.unitCount; u++) {
        switch (playerState.units[u].type) {
          case 4:
          case 6:
          case 7:
          case 13:
            // Only units of these four types with a value of 0 or more get an indicator. The inner
            // switch covers exactly these types, so icon is never null here.
            if (playerState.units[u].value > -1) {
              LevelEntity lf = playerState.units[u];
              Sprite icon = null;
              int direction = 0;
              BitmapFont font = Sprite.fontRegular;
              int marginX = Sprite.screenWidth >> 2;
              int marginY = Sprite.screenHeight >> 2;
              int dx = lf.x - (camera.getX() + (Sprite.screenWidth >> 1));
              int dy = lf.y - (camera.getY() + (Sprite.screenHeight >> 1));
              int offsetX = 0;
              int offsetY = 0;
              String sample = Integer.toString(4);
              switch (lf.type) {
                case 4:
                  icon = iconD;
                  break;
                case 6:
                  icon = fontRegular2;
                  break;
                case 7:
                  icon = fontBold2;
                  break;
                case 13:
                  icon = helpScreen;
                  break;
                default:
                  break;
              }

              int iconW = icon.getWidth2();
              int iconH = icon.getHeight2();
              // The step is 18 px plus the width of one digit across and the font height down, so
              // neighbouring icons and their numbers do not overlap.
              int stepX = 18 + font.stringWidth(sample);
              int stepY = 18 + font.getHeight();
              // Side directions win only when |dy| is strictly less than |dx|, so an exact
              // diagonal falls to the up or down branches. A unit at the exact screen center gets
              // direction 0 with no offset and does not bump any counter.
              if (dx > 0 && Math.abs(dy) < Math.abs(dx)) {
                if (dy < -marginY) {
                  direction = 5;
                  // Each earlier icon in the same direction pushes this one one step further
                  // inward. For example, with stepX 24, the third icon pointing up-right lands 48
                  // px to the left.
                  int shiftX = -imageData[5] * stepX;
                  int shiftY = imageData[5] * stepY;
                  imageData[5]++;
                  offsetX = shiftX + hue;
                  offsetY = shiftY - hue;
                } else if (dy > marginY) {
                  direction = 7;
                  int shiftX = -imageData[7] * stepX;
                  int shiftY = -imageData[7] * stepY;
                  imageData[7]++;
                  offsetX = shiftX + hue;
                  offsetY = shiftY + hue;
                } else {
                  direction = 3;
                  int shiftX = -imageData[3] * stepX;
                  imageData[3]++;
                  offsetX = shiftX + hue;
                }
              } else if (dx < 0 && Math.abs(dy) < Math.abs(dx)) {
                if (dy < -marginY) {
                  direction = 4;
                  int shiftX = imageData[4] * stepX;
                  int shiftY = imageData[4] * stepY;
                  imageData[4]++;
                  offsetX = shiftX + hue;
                  offsetY = shiftY + hue;
                } else if (dy > marginY) {
                  direction = 6;
                  int shiftX = imageData[6] * stepX;
                  int shiftY = -imageData[6] * stepY;
                  imageData[6]++;
                  offsetX = shiftX - hue;
                  offsetY = shiftY + hue;
                } else {
                  direction = 2;
                  int shiftX = imageData[2] * stepX + 2;
                  imageData[2]++;
                  offsetX = shiftX + hue;
                }
              } else if (dy > 0) {
                if (dx < -marginX) {
                  direction = 6;
                  int shiftX = imageData[6] * stepX;
                  int shiftY = -imageData[6] * stepY;
                  imageData[6]++;
                  offsetX = shiftX - hue;
                  offsetY = shiftY + hue;
                } else if (dx > marginX) {
                  direction = 7;
                  int shiftX = -imageData[7] * stepX;
                  int shiftY = -imageData[7] * stepY;
                  imageData[7]++;
                  offsetX = shiftX + hue;
                  offsetY = shiftY + hue;
                } else {
                  direction = 1;
                  int shiftY = -imageData[1] * stepY;
                  imageData[1]++;
                  offsetY = shiftY + hue;
                }
              } else if (dy < 0) {
                if (dx < -marginX) {
                  direction = 4;
                  int shiftX = imageData[4] * stepX;
                  int shiftY = imageData[4] * stepY;
                  imageData[4]++;
                  offsetX = shiftX + hue;
                  offsetY = shiftY + hue;
                } else if (dx > marginX) {
                  direction = 5;
                  int shiftX = -imageData[5] * stepX;
                  int shiftY = imageData[5] * stepY;
                  imageData[5]++;
                  offsetX = shiftX + hue;
                  offsetY = shiftY - hue;
                } else {
                  direction = 0;
                  int shiftY = -imageData[0] * stepY;
                  imageData[0]++;
                  offsetY = shiftY + hue;
                }
              }

              int screenX = dx + (Sprite.screenWidth >> 1);
              int screenY = dy + (Sprite.screenHeight >> 1);
              // The clamp keeps the icon and its text inside the view: x stays in [0, width -
              // iconW - 18] and y in [0, height - 2*iconH]. On a view narrower than that, the min
              // is negative and the max turns it into 0.
              int clampedX = Math.max(Math.min(screenX, Sprite.screenWidth - (iconW + 18)), 0);
              int clampedY = Math.max(Math.min(screenY, Sprite.screenHeight - (iconH << 1)), 0);
              int x = clampedX + offsetX;
              int y = clampedY + offsetY;
              icon.drawAt(graphics, x, y);
              int arrowY = y + iconH;
              drawCell(graphics, direction, x, arrowY);
              font.draw(graphics, Integer.toString(lf.value), x + iconW, arrowY - iconH + (iconH >> 1));
            }
            break;
          default:
            break;
        }
      }
    }
  }

  private static boolean updatePointerHover() {
    // While a tip is active with its timer at 0, this returns early and every unit's hovered flag
    // keeps its previous value.
    if (Tutorial.tipActive && Tutorial.tipTimer == 0) {
      return false;
    }

    boolean anyHovered = false;
    for (int i = 0; i < playerState.unitCount; i++) {
      LevelEntity lf = playerState.units[i];
      int unitX = lf.x - camera.getX();
      int unitY = lf.y - camera.getY();
      lf.hovered = false;
      // The bounds are inclusive, ±25 by ±20 around the unit, in view coordinates taken from the
      // position stored by the last state-4 paint.
      if (Sprite.cameraOffsetX >= unitX - 25 && Sprite.cameraOffsetX <= unitX + 25 && Sprite.cameraOffsetY >= unitY - 20 && Sprite.cameraOffsetY <= unitY + 20) {
        lf.hovered = true;
        anyHovered = true;
      }
    }

    return anyHovered;
  }

  /**
   * Returns the first hovered unit in array order, or null when none is hovered.
   */
  private static LevelEntity getHoveredUnit() {
    for (int i = 0; i < playerState.unitCount; i++) {
      if (playerState.units[i].hovered) {
        return playerState.units[i];
      }
    }

    return null;
  }

  public final void render(Graphics graphics) {
    switch (gameState) {
      case 1:
        camera.draw(graphics);
        drawWorld(graphics);
        leftBar.setPosition(Sprite.screenWidth >> 1, (Sprite.screenHeight >> 3) + 8);
        leftBar.draw(graphics);
        menu.paint(graphics);
        overlay.paint(graphics, 0, 0);
        // When the dialog is shown it is painted last, on top of the world and menu.
        if (dialog.shown) {
          dialog.draw(graphics);
          return;
        }
        break;
      case 2:
      case 3:
        LevelSelectScreen.paint(graphics);
        return;
      case 4:
        {
          graphics.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
          camera.draw(graphics);
          drawWorld(graphics);
          if (playerState.mode == 0) {
            graphics.setClip(0, 0, 500, 500);
            int pdx = camera.getX();
            int pdy = camera.getY();
            LevelEntity hovered = getHoveredUnit();
            if (hovered != null) {
              int hx = hovered.x - pdx;
              int hy = hovered.y - pdy;
              // The frame is set only when it differs, so a frame already showing is left as it
              // is.
              if (effects.frame != 1) {
                effects.setFrame(1);
              }
              effects.setPosition(hx, hy);
              effects.draw(graphics);
            } else {
              // With no hovered unit, the highlight returns to state 0.
              effects.setState(0);
            }
          }
          gameState2.paint(graphics);
          messageBox.paint(graphics, playerState.offsetX, playerState.offsetY);
          if (!GameHud.animating && playerState.mode == 0) {
            int viewH = Sprite.screenHeight;
            graphics.setClip(0, 0, 500, 500);
            int pdx = camera.getX();
            int pdy = camera.getY();
            // The pointer position is stored in view coordinates here so the next hover test
            // matches what is on screen.
            int localX = Sprite.cameraX - pdx;
            int localY = Sprite.cameraY - pdy;
            Sprite.cameraOffsetX = localX;
            Sprite.cameraOffsetY = localY;
            // The cursor is skipped once it is below the bottom of the view.
            if (localY <= viewH) {
              cursor2.setPosition(localX, localY);
              cursor2.draw(graphics);
            }
          }

          if (Tutorial.tipShown && Tutorial.tipReady) {
            drawCell(graphics, Tutorial.tipFont, Tutorial.tipX, Tutorial.tipY + Tutorial.tipOffset);
          }
          if (audio.shown) {
            audio.draw(graphics);
          }
          if (busy && !audio.list.isHovered()) {
            // mark the active rows of the list with an icon in its left margin
            Dialog list = audio;
            BitmapFont font = Sprite.fontRegular;
            int contentW = fontRegular.getWidth2();
            int contentH = fontRegular.getHeight2();
            int rowPad = (font.getHeight() - contentH) >> 1;
            // This centers the mark across a 16 px span starting at contentX. For example, a 10 px
            // wide icon is offset by 3.
            int markX = list.contentX + ((16 - contentW) >> 1);
            // The clip reaches 16 px left of the list to include its margin and is trimmed at the
            // bottom by half the spare row space, so marks of rows scrolled past are cut off.
            graphics.setClip(list.x - 16, list.y, list.width + 16, list.height - ((font.getHeight() - 1 - contentH) >> 1));
            for (int i = 0; i < ItemStore.count; i++) {
              if (ItemStore.weights[i] != -1 && ItemStore.flags[i]) {
                // slotIds[i] is a list row. Subtracting scrollRow makes rows above the visible top
                // land above the clip.
                int markY = font.getHeight() * (ItemStore.weights[i] - list.scrollRow) + list.y + rowPad + ((font.getHeight() - 1 - contentH) >> 1);
                fontRegular.drawAt(graphics, markX, markY);
              }
            }

            // The full-view clip is restored so later painting is not limited to the list area.
            graphics.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
          }
          return;
        }
      case 5:
        camera.draw(graphics);
        drawWorld(graphics);
        menu.paint(graphics);
        overlay.paint(graphics, 0, 0);
        if (dialog.shown) {
          dialog.draw(graphics);
        }
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        graphics.setColor(0);
        graphics.fillRect(0, 0, Sprite.screenWidth, Sprite.screenHeight);
        loadingSpinner.setPosition(Sprite.screenWidth >> 1, Sprite.screenHeight >> 1);
        loadingSpinner.draw(graphics);
        // Anchor 17 is HCENTER | TOP in MIDP Graphics terms, so the text is centered 20 px below
        // the spinner.
        Sprite.fontRegular.drawString(graphics, Sprite.getString(570360175), Sprite.screenWidth / 2, (Sprite.screenHeight >> 1) + 20, 17);
        return;
      default:
        break;
    }
  }
}
