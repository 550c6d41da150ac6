/*
 * Shows a one-line message that slides across a banner at the top of the screen, and, when
 * showIcons is set, a stats row with a bar and counts for workers, materials and money.
 * showMessage sets the text and makes the bubble visible. update then moves textX each frame along
 * a path chosen by displayType. paint draws the banner, sliding it in or out while a transition
 * runs. setVisible starts each 200-long transition, which timer and active track, and the text is
 * not drawn during it.
 */
import javax.microedition.lcdui.Graphics;

final public class SpeechBubble
{
  private int priority;
  boolean visible;
  boolean active;
  boolean sticky;
  int displayType;
  String text;
  int textId;
  private int timer;
  private int textX;
  private int ageTimer;
  private int textWidth;
  /**
   * Six widths of the digit "4", used as the gap between stat groups.
   */
  final private int iconPadding = Sprite.fontRegular.stringWidth("4") * 6;
  GameConfig stats;
  public static Sprite bubbleImage;

  final void loadBubbleImage()
  {
    // The image is loaded once and shared by all bubbles, and its entry is dropped from the
    // resource cache right after loading.
    if (bubbleImage == null) {
      bubbleImage = new Sprite(Sprite.getResource(33555433));
      Sprite.resourceCache.remove(new Integer(33555433));
    }
    visible = false;
  }

  final void reset()
  {
    text = "";
    textId = 0;
    // Priority 5 after a reset lets any message with prio up to 5 take over.
    priority = 5;
    ageTimer = 0;
    sticky = false;
  }

  /**
   * Ends the text and hides the bubble. Only a visible bubble starts the 200 transition.
   */
  final void hide()
  {
    reset();
    if (visible) { setVisible(false);
    }
  }

  final void show(int stringId , int type)
  {
    showMessage(stringId, 0, null, type, false);
  }

  final void showMessage(int stringId, int prio, String message, int type, boolean sticky)
  {
    // A lower number wins: a message is refused only when its prio is greater than the current
    // one.
    if (prio > priority) { return;
    }
    BitmapFont font = Sprite.fontRegular;

    textX = 0;
    ageTimer = 0;
    displayType = type;
    // reset runs before sticky and priority are assigned, so those two values survive it.
    reset();
    this.sticky = sticky;
    priority = prio;
    // Id 0 means the literal message is used. Otherwise the text is looked up once, here.
    if (stringId != 0) {
      text = Sprite.getString(stringId);
      textId = stringId;
    } else {
      text = message;
    }
    // textWidth sets the end points of every scroll path in update.
    textWidth = font.stringWidth(text);
    if (!visible) { setVisible(true);
    }
  }

  final void update(int delta)
  {
    // The transition ends after 200 whichever way it was going.
    if (active) {
      timer += delta;
      if (timer >= 200) {
        timer = 0;
        active = false;
      }
    }
    if (this.visible)
    {
      ageTimer += delta;
      int elapsed;
      switch (displayType)
      {
      // Slides in from the right until ageTimer reaches 2500, then stays put with ageTimer pinned.
      // The subtracted span equals the distance from the right edge to the centred x,
      // screenWidth/2 - textWidth/2.
      case 4: 
        if (ageTimer < 2500) {
          textX = (Sprite.screenWidth - Sprite.sineAmplitude(ageTimer, 2500, 90, (Sprite.screenWidth >> 1) + (textWidth >> 1)));
        }
        else
        {
          ageTimer = 2500;
          textX = (Sprite.screenWidth - Sprite.sineAmplitude(ageTimer, 2500, 90, (Sprite.screenWidth >> 1) + (textWidth >> 1)));
        }
        return;
      // Slides in until 2500 and holds between 2500 and 3100. It then slides out to the left, and
      // at 5600 the text is emptied and ageTimer restarts while the bubble stays visible.
      case 3: 
        if (ageTimer <= 2500) {
          textX = (Sprite.screenWidth - Sprite.sineAmplitude(ageTimer, 2500, 90, (Sprite.screenWidth >> 1) + (textWidth >> 1)));
        }
        else if (ageTimer >= 5600)
        {
          reset();
          ageTimer = 0;
        }
        else if (ageTimer >= 3100)
        {
          elapsed = ageTimer - 3100;
          textX = (Sprite.screenWidth >> 1) - (textWidth >> 1) - Sprite.sineAmplitude(elapsed, 2500, 90, (Sprite.screenWidth >> 1) + (textWidth >> 1));
        }
        return;
      // Like type 3, but the text starts half its width left of the right edge, sits centred from
      // 2500 to 3100, and the bubble hides at 5600.
      case 2: 
        if (ageTimer <= 2500) {
          textX = (Sprite.screenWidth - (textWidth >> 1) - Sprite.sineAmplitude(ageTimer, 2500, 90, Sprite.screenWidth >> 1));
        }
        else if (ageTimer >= 5600)
        {
          reset();
          setVisible(false);
        }
        else if ((ageTimer >= 2500) && (ageTimer < 3100)) {
          textX = (Sprite.centerX - (textWidth >> 1));
        }
        else if (ageTimer >= 3100)
        {
          elapsed = ageTimer - 3100;
          textX = (((Sprite.screenWidth >> 1) - (textWidth >> 1) - Sprite.sineAmplitude(elapsed, 2500, 90, (Sprite.screenWidth >> 1) + (textWidth >> 1))));
        }
        return;
      }

      // Text wider than the screen scrolls from the right edge until fully off the left over 8000,
      // then loops. Shorter text settles centred after 1000: with width 240 and text 100 it stops
      // at x 70.
      if (textWidth > Sprite.screenWidth)
      {
        if (ageTimer >= 8000) { ageTimer = 0;
        }
        textX = Sprite.lerp(Sprite.screenWidth, -textWidth, ageTimer, 8000);
      }
      else
      {
        if (ageTimer >= 1000) {
          ageTimer = 1000;
        }
        textX = Sprite.lerp(Sprite.screenWidth, (Sprite.screenWidth >> 1) - (textWidth >> 1), ageTimer, 1000);
      }
    }
    else {
      // A hidden bubble is reset on every update.
      reset();
    }
  }

  final public void paint(Graphics g, int progress, int total)
  {
    if (this.active)
    {
      int bannerOffset = 0;
      int statsTop = 0;
      if (visible) {
        bannerOffset = Sprite.growthValue(0, 8, timer);
        statsTop = Sprite.growthValue(0, 12, timer);
      }
      else {
        // While hiding, the banner and stats slide from 8 and 12 back to 0 over 200.
        bannerOffset = Sprite.lerp(8, 0, timer, 200);
        statsTop = Sprite.lerp(12, 0, timer, 200);
      }
      paintBackground(g, 0, bannerOffset);
      if (showIcons) {
        paintStats(g, progress, total, statsTop);
      }
    }
    else if (visible)
    {
      paintBackground(g, 0, 8);
      if (showIcons) {
        paintStats(g, progress, total, 12);
      }
    }
    else {
      paintBackground(g, 0, 0);
      if (showIcons) paintStats(g, progress, total, 0);
    }
  }

  boolean showIcons = false;

  private void paintBackground(Graphics g, int x, int yOffset)
  {
    // One tile more than fits is drawn so a partial tile covers the right end. At yOffset 0 the
    // strip sits 9 pixels above the top.
    int tileX = 0;
    int tileWidth = CarouselMenu.highlight.getWidth2();
    int tileCount = Sprite.screenWidth / tileWidth;
    for (int i = 0; i <= tileCount; i++) {
      CarouselMenu.drawPixels(g, tileX, yOffset - 9, CarouselMenu.highlightPixels, CarouselMenu.highlight);
      tileX += tileWidth;
    }
    if ((visible) && (!active) && (textX != 0)) {
      Sprite.fontRegular.drawString(g, text, textX, 0);
    }
  }

  private void paintStats(Graphics g, int progress, int total, int top)
  {
    StringBuffer numberAsString = null;
    BitmapFont font = Sprite.fontRegular;

    // The black rectangle covers the bar from its right end, one pixel short of the image edge,
    // and shrinks from maxSize - 1 to 0 as progress reaches total.
    if ((!GameCanvas.secondCampaign) && (this.stats.level >= 3)) {
      int barWidth = bubbleImage.getWidth2();
      int barHeight = bubbleImage.getHeight2();
      int maxSize = barWidth - 9;
      int newWidth = Sprite.lerp(maxSize - 1, 0, progress, total);
      int x = maxSize - newWidth + 9 - 1;
      int barY = top + 2;
      int barH = 1;
      bubbleImage.drawAt(g, 0, top);
      g.setColor(0);
      g.fillRect(x, top, newWidth, barHeight);
      g.setColor(130, 130, 130);
      g.fillRect(x, barY, newWidth, barH);
    }

    int iconWidth = GameHud.workersIcon.getWidth2();
    // Groups are laid out right to left. Each step moves left by the padding plus the width of the
    // icon being placed, and by 2 more for money.
    int startX = Sprite.screenWidth - ((this.iconPadding >> 1) + iconWidth);
    GameHud.workersIcon.drawAt(g, startX, top + 2);
    numberAsString = new StringBuffer();
    Sprite.appendCompactNumber(this.stats.workers, numberAsString, false);
    font.drawString(g, numberAsString.toString(), startX + iconWidth, top - 1);

    numberAsString = new StringBuffer();
    iconWidth = GameHud.materialsIcon.getWidth2();
    startX -= this.iconPadding + iconWidth;
    GameHud.materialsIcon.drawAt(g, startX, top + 2);
    Sprite.appendCompactNumber(this.stats.materials, numberAsString, false);
    font.drawString(g, numberAsString.toString(), startX + iconWidth, top - 1);

    numberAsString = new StringBuffer();
    iconWidth = GameHud.moneyIcon.getWidth2();
    startX -= this.iconPadding + iconWidth + 2;
    GameHud.moneyIcon.drawAt(g, startX, top + 2);
    Sprite.appendCompactNumber(this.stats.money, numberAsString, true);
    font.drawString(g, numberAsString.toString(), startX + iconWidth, top - 1);
  }

  /**
   * A transition starts even when the value is unchanged, so callers check visible first.
   */
  private void setVisible(boolean shown)
  {
    visible = shown;
    active = true;
  }
}
