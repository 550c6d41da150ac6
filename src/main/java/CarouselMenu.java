import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Side menu that scrolls a wrapping list of text rows through a 140-pixel window starting at y 90.
 * menuMode decides where the item ids come from and how many rows there are.
 */
public final class CarouselMenu {
	private static BitmapFont font = Sprite.fontSmall;
	public static int menuMode;

	public static Sprite background;
	public static Sprite highlight;
	private static Sprite highlightGlow;
    
	int lastTextY;
	int lowerIconX;
	int lowerIconY;
	int upperIconX;
	int upperIconY;

	private static int[] backgroundPixels;
	public static int[] highlightPixels;
	private static int[] highlightGlowPixels;

	private static int[] menuItems;

	/**
	 * Builds the mode-0 list only once, so the key states read here stay fixed for later calls.
	 * The order of addElement calls is the display and selection order.
	 */
	public static void buildMenuItems()
	{
		if (menuItems != null) {
			return;
		}
		java.util.Vector ids = new java.util.Vector();
		if (Sprite.featureFlags[2]) {
			ids.addElement(new Integer(570360859));
		}
		if (Sprite.featureFlags[2])
			ids.addElement(new Integer(570360880));
		else {
			ids.addElement(new Integer(570360425));
		}
		if (Sprite.featureFlags[0])
			ids.addElement(new Integer(570360865));
		ids.addElement(new Integer(570360426));
		ids.addElement(new Integer(570360430));
		ids.addElement(new Integer(570360427));
		ids.addElement(new Integer(570360429));
		ids.addElement(new Integer(570360428));
		ids.addElement(new Integer(570360432));
		menuItems = new int[ids.size()];
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = ((Integer)ids.elementAt(i)).intValue();
		}
	}

	/**
	 * Loads the sprites and converts their pixels once into ARGB buffers for drawPixels. Background
	 * runs only for mode 0 or force, and only while it is null. The highlight buffers are rebuilt
	 * on every mode-1 or forced call, even when the sprites are cached. Sprite.cacheDisabled stays
	 * true for the whole call.
	 */
	public static void loadImages(int mode, boolean force) {
		Sprite.cacheDisabled = true;
		if ((force || mode == 0) && background == null) {
			background = new Sprite(Sprite.getResource(33555490));
			backgroundPixels = new int[background.getWidth2() * background.getHeight2()];
			background.image.getRGB(backgroundPixels, 0, background.getWidth2(), 0, 0, background.getWidth2(), background.getHeight2());
			for (int i = 0; i < backgroundPixels.length; i++)
			{
				// A pixel equal to this exact value becomes 0, which is fully transparent to
				// drawPixels. Every other pixel is ANDed with the mask.
				if (backgroundPixels[i] == -65281) {
					backgroundPixels[i] = 0;
				} else {
					backgroundPixels[i] &= -2013265920;
				}
			}
		}
		if ((force) || (mode == 1)) {
			if (highlight == null) {
				highlight = new Sprite(Sprite.getResource(33555511));
			}
			if (highlightGlow == null) {
				highlightGlow = new Sprite(Sprite.getResource(33555471));
			}
			highlightPixels = new int[highlight.getWidth2() * highlight.getHeight2()];
			highlight.image.getRGB(highlightPixels, 0, highlight.getWidth2(), 0, 0, highlight.getWidth2(), highlight.getHeight2());
			for (int i = 0; i < highlightPixels.length; i++)
			{
				highlightPixels[i] &= -2013265920;
			}
			highlightGlowPixels = new int[highlightGlow.getWidth2() * highlightGlow.getHeight2()];
			highlightGlow.image.getRGB(highlightGlowPixels, 0, highlightGlow.getWidth2(), 0, 0, highlightGlow.getWidth2(), highlightGlow.getHeight2());
			for (int i = 0; i < highlightGlowPixels.length; i++) {
				if (highlightGlowPixels[i] == -65281) {
					highlightGlowPixels[i] = 0;
				} else {
					highlightGlowPixels[i] &= -2013265920;
				}
			}
		}
		Sprite.cacheDisabled = false;
	}

	public static boolean spinning;

	public static int selectedIndex;

	private static int savedIndex;

	public static boolean shown;

	public static boolean animating;

	private static int spinTimer;

	private static int phaseTimer;

	private static int itemHeight;

	static int scrollOffset;

	public static int spinMode;

	private static int bobPhase;

	private static int swayPhase;

	public static int bounce;

	private static int bobOffset;

	/**
	 * Advances every timer by delta. Opening and closing take 200, a spin takes 500, and the idle
	 * bounce and bob repeat every 1024.
	 */
	public static void update(int delta)
	{
		if (animating)
		{
			phaseTimer += delta;
			if (phaseTimer >= 200)
			{
				phaseTimer = 0;
				animating = false;
				// Once the closing phase ends, any spin still running is cancelled so rows start
				// at rest.
				if (!shown)
				{
					spinTimer = 0;
					scrollOffset = 0;
					spinning = false;
				}
			}
		}

		if (spinning)
		{
			spinTimer += delta;
			// When the spin ends, the scroll snaps to 0 and the idle sway restarts from phase 0.
			// While spinning, bounce ramps from 0 to 12, the centre the idle sway then swings
			// around.
			if (spinTimer >= 500) {
				spinTimer = 0;
				spinning = false;
				scrollOffset = 0;
				swayPhase = 0;
			} else { 
				bounce = Sprite.lerp(0, 12, spinTimer, 500); 
			}
			// Mode 0 scrolls down by up to itemHeight and mode 1 scrolls up. itemHeight is only
			// set in paintMenu, so it is 0 before the first paint.
			switch (spinMode) {
				case 0:
					scrollOffset = LevelSelectScreen.fixedToInt(LevelSelectScreen.scaleFixed(spinTimer, 500, 90, itemHeight));
					break;
				case 1:
					scrollOffset = -Sprite.sineAmplitude(spinTimer, 500, 90, itemHeight);
			}
		} else {    
			swayPhase += delta;
			// Masking with 1023 keeps the phase in 0..1023 however large delta grows.
			swayPhase &= 1023;
			bounce = Sprite.sineAmplitude(swayPhase, 1023, 360, 2);
			bounce += 12;
		}

		bobPhase += delta;
		bobPhase &= 1023;
		bobOffset = Sprite.sineAmplitude(bobPhase, 1023, 360, 4);
	}
	
	/**
	 * Draws only while animating or shown. A hidden menu at rest draws nothing here.
	 */
	final void paint(Graphics g) {
		if (animating) { // animating
			int dx = 0;
			int dy = 0;
			if (shown) {
				dx = Sprite.growthValue(0, 42, phaseTimer);
				dy = Sprite.growthValue(0, 27, phaseTimer);
			} else {
				dy = Sprite.lerp(27, 0, phaseTimer, 200);
			}
			// The menu is shifted left by 27 - dy. Hiding, it slides from 0 to -27 over 200;
			// showing, it eases back from -27 to 0.
			paintMenu(g, -(27 - dy), 0);
		} else if (shown) {
			paintMenu(g, 0, 0);
		}
	}

	/**
	 * Draws four rows into a window that holds three rows of 46 (140 / 46 = 3). The extra row
	 * covers the one sliding in during a spin.
	 */
	private void paintMenu(Graphics g, int dx, int dy)
	{
		// Places the background so its right edge sits at x 27.
		int menuX = 27 - background.getWidth2();
        // 140: height of the open menu
        
		paintPanel(g, menuX, 90, dx, 140);
		int height = this.itemHeight = 46; 
        // height of each menu item shown on screen  => selection text lines
        
		int trueY = 90;// the hightlighted y to start on , necessary for spinning some menus
		int item = 0; 
        //item index of first menu item which needs to be painted

		if (spinning)
		{
			switch (spinMode) {
				case 0:
					trueY -= this.itemHeight;
					item = wrapIndex(selectedIndex, 1);
					break;
				case 1:
					item = wrapIndex(selectedIndex, 2);
                // start painting the down-menu sliding from above, so need review intermediate text items
			}
		} else {
			item = wrapIndex(selectedIndex, 1);
            // just selected edge item is now top-most, so start painting with it as top
		}
        
		// The clip hides the extra row outside the window.
		g.setClip(0, 90, Sprite.screenWidth, 140);
		switch (menuMode)
		{
			case 0:
				for (int i = item; i < item + 3 + 1; i++) {
					// Rows past the end wrap to the start. An item count of 0 makes this modulo
					// throw.
					int mi = i % getItemCount();
					String stringToDraw = Sprite.getString(menuItems[mi]);
					int x = menuX + dx + 12;
					int y = trueY + scrollOffset + (height >> 1) - (font.getHeight() >> 1);
					if (mi == selectedIndex) {
						x += bounce;
						lastTextY = y;
					}

					int blinkingItem = 1;  
					if (Sprite.featureFlags[2]) {
						blinkingItem = 2;
					}
					if (Sprite.featureFlags[0]) {
                    // the item at blinkingItem blinks
						if ((mi != blinkingItem) || (this.blinkCounter > 10))
						{
							font.drawString(g, stringToDraw, x, y);
						}
						this.blinkCounter += 1;
						if (this.blinkCounter > 20) {
							this.blinkCounter = 0;
						}
					}
					else {
						font.drawString(g, stringToDraw, x, y);
					}
					trueY += height;
				}
				break;
			case 1:
			case 5:
				for (int i = item; i < item + 3 + 1; i++) {
					int mi = i % getItemCount();
					int x = menuX + dx + 12;
					int y = trueY + scrollOffset + (height >> 1) - (font.getHeight() >> 1);
					if (mi == selectedIndex) {
						x += bounce;
						lastTextY = y;
					}
					String s = Sprite.getString(getItemId(mi));
					font.drawString(g, s, x, y);
					trueY += height;
				}
				break;
			case 4:
				for (int i = item; i < item + 3 + 1; i++) {
					int mi = i % getItemCount();
					String stringToDraw = Sprite.getString(MenuTables.resourceIds[mi]);
					int x = menuX + dx + 12;
					int y = trueY + scrollOffset + (height >> 1) - (font.getHeight() >> 1);
					if (mi == selectedIndex) {
						x += bounce;
						lastTextY = y;
					}
					font.drawString(g, stringToDraw, x, y);
					trueY += height;
				}
				break;

			case 8:
			case 9:
			case 2:
			case 3:
			case 6:
			case 7:
				// These two-row modes neither wrap nor scroll. Rows start half a row lower, so at
				// rest they sit at y 136 and 182.
				String stringToDraw;
				int x,y;
				int tmpTrueY = trueY;
				tmpTrueY += height >> 1;
				for (int i = 0; i < 2; i++) {
					x = menuX + dx + 12;
					y = tmpTrueY + (height >> 1);
					stringToDraw = Sprite.getString(getItemId(i));
					if (i == selectedIndex)
					{
						x += bounce;
						lastTextY = y;
					}
					font.drawString(g, stringToDraw, x, y);
					tmpTrueY += height;
				}

				break;
		}
		g.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
		if (!animating) {
			// The two markers appear only at rest and bob in opposite directions. Their positions
			// are stored in the fields for other code to read.
			GameCanvas.drawCell(g, 1, menuX + dx + 15 - 9, 221 - bobOffset);
			lowerIconX = menuX + dx + 15 - 9;
			lowerIconY = 221 - bobOffset;
			GameCanvas.drawCell(g, 0, menuX + dx + 15 - 9, 81 + bobOffset);
			upperIconX = menuX + dx + 15 - 9;
			upperIconY = 81 + bobOffset;
		}
	}

	/**
	 * Steps index back delta times, wrapping below 0. With 8 items, wrapIndex(0, 2) is 6, and a
	 * delta of 0 returns index unchanged.
	 */
	public static int wrapIndex(int index, int delta) {
		int numItems = getItemCount();
		for (int i = 0; i < delta; i++) { // decrement with wrap-around if < 0
			index--;
			if (index < 0) {
				index = numItems - 1;
			}
		}
		return index;
	}

	/**
	 * An unlisted mode gives 0, which makes the modulo in paint and getSelectedItemId throw.
	 */
	public static int getItemCount() {
		int itemCount = 0;
		switch (menuMode) {
			case 0:
				itemCount = menuItems.length;
				break;
			case 1:
			case 5:
				itemCount = 3;
				break;
			case 2:
			case 3:
			case 6:
			case 8:
			case 9:
			case 7:
				itemCount = 2;
				break;
			case 4:
				itemCount = MenuTables.resourceIds.length;
				break;
		}
		return itemCount;
	}

	/**
	 * In modes 1 and 5, the first two ids follow the current OptionFlags, so the label shows the
	 * toggle state.
	 */
	public static int getSelectedItemId() {
		int selectedItem = selectedIndex % getItemCount();
		int itemId = 0;
		switch (menuMode)
		{
			case 0:
				itemId = menuItems[selectedItem];
				break;
			case 5:
			case 1:
				switch (selectedItem)
				{
					case 0:
						itemId = OptionFlags.soundEnabled ? 570360098 : 570360099;
						break;
					case 1:
						itemId = OptionFlags.vibrationEnabled ? 570360100 : 570360101;
						break;
					case 2:
						itemId = 570360123;
						break;
				} 
				break;
			case 4:
				itemId = MenuTables.resourceIds[selectedItem];
				break;
			case 8:
			case 9:
			case 2:
			case 3:
			case 6:
			case 7:
				itemId = MenuTables.extraIds[selectedItem];
				break;
		}
		return itemId;
	}

	/**
	 * Mode 0 is not handled here and gives 0. Mode-0 painting reads menuItems directly.
	 */
	private static int getItemId(int index) {
		int itemId = 0;
		switch (menuMode)
		{
            case 5:
			case 1:
				switch (index) {
					case 0:
						itemId = OptionFlags.soundEnabled ? 570360098 : 570360099;
						break;
					case 1:
						itemId = OptionFlags.vibrationEnabled ? 570360100 : 570360101;
						break;
					case 2:
						itemId = 570360123;
						break;
				} 
				break;
			case 4:
				itemId = MenuTables.resourceIds[index];
				break;
			case 8:
			case 9:
			case 2:
			case 3:
			case 6:
			case 7:
				itemId = MenuTables.extraIds[index];
				break;
		}
		return itemId;
	}

	private int blinkCounter = 0;

	/**
	 * Modes 0 and 4 restore the index saved on leaving. The two- and three-row modes save it and
	 * start at row 0.
	 */
	public static void setMode(int mode) {
		menuMode = mode;
		switch (menuMode) 
		{
			case 0:
			case 4:
				selectedIndex = savedIndex;
				break;
			
            case 8:
            case 9:
			case 1:
                case 5:
			case 2:
			case 3:
			case 6:
			case 7:
				savedIndex = selectedIndex;
				selectedIndex = 0;
				break;
			default:
				savedIndex = selectedIndex;
				break;
		}
	}

	/**
	 * The x argument is replaced by the background position. The stack is background, then 140 /
	 * strip-height copies of the strip (7 for a 20-pixel strip), then the glow.
	 */
	public static void paintPanel(Graphics g, int x, int y, int dx, int menuHeight)
	{
		int patternWidth = background.getWidth2();
		int stackHeight = background.getHeight2();
		x = 27 - patternWidth;
		drawPixels(g, x + dx, y, backgroundPixels, background);
		
        // repeat the middle strip to fill the menu height
		int stripHeight = highlight.getHeight2();
		int stripCount = 140 / stripHeight;
		for (int i = 0; i < stripCount; i++)
		{
			drawPixels(g, x + dx, y + stackHeight, highlightPixels, highlight);
			stackHeight += stripHeight;
		}
		drawPixels(g, x + dx, y + stackHeight, highlightGlowPixels, highlightGlow);
	}


	/**
	 * The buffer must hold width * height pixels, since each row is read at a scanlength equal to
	 * the sprite width.
	 */
	public static void drawPixels(Graphics g, int x, int y, int[] pixels, Sprite image) {
			// Through an RGB image, not drawRGB: MicroEmulator's drawRGB writes straight into the
			// screen, ignoring clip, translation and alpha, and throws once a row leaves the screen
			// (as the banner strip at y < 0 does).
			g.drawImage(Image.createRGBImage(pixels, image.getWidth2(), image.getHeight2(), true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
