/*
 * Runs the level-select screen. initSelection picks the starting world and entry from save data.
 * loadResources is called repeatedly, loading one piece per call until loaded is set. After that,
 * update and handleKey run each frame and paint draws the result. Keys 64 and 32 start an 800 ms
 * slide that brings the neighbouring world's page in from two screen widths away while six
 * background layers scroll in parallax, and when the slide ends the pending world becomes current;
 * update reports a choice with 1 and a cancel with 2. Smoothly moving positions and scrolls are
 * kept in 10-bit fixed point (value << 10).
 */
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen {

	private static BitmapFont font = Sprite.fontRegular;
	private static Animation backLayer;
	private static Animation midLayer;
	private static Animation frontLayer;
	private static Animation farLayer;
	private static Animation hazeLayer;
	private static Animation cloudLayer;
	private static Animation overlayLayer;
	private static Sprite normalItemImage;
	private static Sprite highlightItemImage;
	private static Sprite dimItemImage;
	/**
	 * Layer scroll offsets in 10-bit fixed point. Each is the layer's left edge, since update adds
	 * half the width before setPosition.
	 */
	private static int backScroll;
	private static int midScroll;
	private static int frontScroll;
	private static int farScroll;
	private static int hazeScroll;
	private static int cloudScroll;
	public static int currentLevel;
	public static int selectedIndex;
	/**
	 * Highest unlocked entry index of the current world, from maxIndexFor. The pending pair hold
	 * the same values for the world sliding in.
	 */
	private static int maxSelection;
	private static int pendingLevel;
	private static int pendingMaxSelection;
	private static int arrowBounce;
	private static int cursorPulse;
	private static int arrowPhase;
	private static int pulsePhase;
	private static boolean sliding;
	private static int slideDirection;
	private static int slideTime;
	/**
	 * Pixel shift of the current page during a slide. slideDelta is its change since the previous
	 * frame and drives the layer parallax.
	 */
	private static int slideOffset;
	private static int slideDelta;
	private static int baseX;
	public static boolean levelChosen;
	private static boolean cancelled;
	public static Sprite[] itemImages;
	private static int itemX;
	private static int incomingItemX;
	private static String title;
	public static int leftArrowX;
	public static int leftArrowY;
	public static int rightArrowX;
	public static int rightArrowY;
	public static boolean loaded;
	private static int loadStep;
	private static TouchRegion[] touchRegions;

	public static void initSelection() {
		baseX = 38;
		levelChosen = false;
		cancelled = false;
		// Defaults to the newest unlocked world. A finished campaign without a save starts from
		// world 0 instead.
		currentLevel = getLevelCount();
		if(GameCanvas.secondCampaign && SaveData.secondCampaignFinished && !SaveData.secondCampaignSaved) {
			currentLevel = 0;
		} else if(!GameCanvas.secondCampaign && SaveData.campaignFinished && !SaveData.campaignSaved) {
			currentLevel = 0;
		}
		int levelProgress = 0;
		boolean hasProgress = false;
		// Saved progress overrides both cases. The normal campaign stores a global level and
		// converts it to a world here, while the second campaign stores the level directly.
		if(GameCanvas.secondCampaign && SaveData.secondCampaignSaved) {
			currentLevel = levelProgress = SaveData.secondSavedLevel;
			hasProgress = true;
		} else if(!GameCanvas.secondCampaign && SaveData.campaignSaved) {
			levelProgress = SaveData.savedLevel;
			currentLevel = Sprite.worldOfLevel(levelProgress);
			hasProgress = true;
		}
		pendingMaxSelection = maxIndexFor(currentLevel);
		maxSelection = pendingMaxSelection;
		pendingLevel = currentLevel;
		if(hasProgress) {
			if(!GameCanvas.secondCampaign) {
				selectedIndex = Sprite.levelInWorld(levelProgress);
			} else {
				selectedIndex = currentLevel;
			}
		} else {
			// Without a save the cursor sits on the newest unlocked entry, or on entry 0 once the
			// campaign is finished.
			selectedIndex = maxSelection;
		}
		if(GameCanvas.secondCampaign && SaveData.secondCampaignFinished && !hasProgress) {
			selectedIndex = 0;
		} else if(!GameCanvas.secondCampaign && SaveData.campaignFinished && !hasProgress) {
			selectedIndex = 0;
		}
		title = Sprite.getString(GameCanvas.secondCampaign ? 570360259 : 570360257);
	}

	public static void releaseResources() {
		normalItemImage = null;
		highlightItemImage = null;
		dimItemImage = null;
		// Clears the two level flag sets marked during loading, and resetting loadStep makes
		// loadResources start over.
		LevelFlags.clear(26, 0);
		LevelFlags.clear(27, 0);
		if(itemImages != null) {
			for(int i = 0; i < itemImages.length; i++) {
				itemImages[i] = null;
			}
			itemImages = null;
		}
		OptionFlags.stop();
		loaded = false;
		loadStep = 0;
	}

	public static void loadResources(boolean textLoading) {
		// Each call runs only the step matching loadStep and then advances it, so loading spreads
		// over twelve calls (steps 0 to 11) and loaded turns true on the twelfth; later calls load
		// nothing.
		Sprite.cacheDisabled = true;
		if(loadStep == 0) {
			if(normalItemImage == null) {
				normalItemImage = new Sprite(Sprite.getResource(0x2000411));
			}
			if(highlightItemImage == null) {
				highlightItemImage = new Sprite(Sprite.getResource(0x2000432));
			}
			if(dimItemImage == null) {
				dimItemImage = new Sprite(Sprite.getResource(0x2000427));
			}
		}
		if(loadStep == 1 && !LevelFlags.isSet(27)) {
			LevelFlags.set(27, 0);
		}
		if(loadStep == 2) {
			if(!LevelFlags.isSet(26)) {
				LevelFlags.set(26, 0);
			}
			backLayer = new Animation();
			backLayer.select(26, 0);
			backLayer.setState(0);
			midLayer = new Animation();
			midLayer.select(26, 0);
			midLayer.setState(0);
			frontLayer = new Animation();
			frontLayer.select(26, 0);
			frontLayer.setState(1);
			farLayer = new Animation();
			farLayer.select(26, 0);
			farLayer.setState(1);
			hazeLayer = new Animation();
			hazeLayer.select(26, 0);
			hazeLayer.setState(2);
			cloudLayer = new Animation();
			cloudLayer.select(26, 0);
			cloudLayer.setState(2);
			int backLayerW = backLayer.getWidth();
			int frontLayerW = frontLayer.getWidth();
			backScroll = 0;
			frontScroll = 0;
			// Each layer pair shares one animation state, and the second copy starts one layer
			// width to the left so the two tile a continuous strip.
			midScroll = -backLayerW << 10;
			farScroll = -frontLayerW << 10;
		}
		if(loadStep == 3) {
			overlayLayer = new Animation();
			overlayLayer.select(27, 0);
			overlayLayer.setState(1);
			// The overlay's top-left corner stays at (0, 0); Animation draws about the position.
			overlayLayer.setPosition(overlayLayer.getWidth() >> 1, overlayLayer.getHeight() >> 1);
		}
		if(loadStep == 4) {
			// Steps 4 to 11 fill itemImages one slot per call; drawLevels indexes it by level, so
			// paint must wait for loaded.
			itemImages = new Sprite[8];
			itemImages[0] = new Sprite(Sprite.getResource(0x20003F2));
		}
		if(loadStep == 5) {
			itemImages[1] = new Sprite(Sprite.getResource(0x20003F3));
		}
		if(loadStep == 6) {
			itemImages[2] = new Sprite(Sprite.getResource(0x20003F4));
		}
		if(loadStep == 7) {
			itemImages[3] = new Sprite(Sprite.getResource(0x20003F5));
		}
		if(loadStep == 8) {
			itemImages[4] = new Sprite(Sprite.getResource(0x20003F6));
		}
		if(loadStep == 9) {
			itemImages[5] = new Sprite(Sprite.getResource(0x20003F7));
		}
		if(loadStep == 10) {
			itemImages[6] = new Sprite(Sprite.getResource(0x20003F8));
		}
		if(loadStep == 11) {
			itemImages[7] = new Sprite(Sprite.getResource(0x20003F9));
			loaded = true;
		}
		Sprite.cacheDisabled = false;
		loadStep++;
	}

	public static void paint(Graphics g) {
		int menuIndex;
		font = Sprite.fontRegular;
		// After a flat sky fill the layers are drawn back to front, then the current page and,
		// during a slide, the incoming page on top.
		Sprite.fillRect(g, 0, 0, Sprite.screenWidth, Sprite.screenHeight, 0x53A3D0);
		backLayer.draw(g);
		midLayer.draw(g);
		frontLayer.draw(g);
		farLayer.draw(g);
		hazeLayer.draw(g);
		cloudLayer.draw(g);
		overlayLayer.draw(g);
		font.drawString(g, title, 10, 50);
		if(GameCanvas.secondCampaign) {
			// Easy-mode levels use table entries from index 2 on, so item counts, labels and
			// images are shared with normal mode by offset.
			menuIndex = currentLevel + 2;
		} else {
			menuIndex = currentLevel;
		}
		drawLevels(g, menuIndex, selectedIndex, maxSelection, false);
		if(sliding) {
			if(GameCanvas.secondCampaign) {
				menuIndex = pendingLevel + 2;
			} else {
				menuIndex = pendingLevel;
			}
			drawLevels(g, menuIndex, 0, pendingMaxSelection, true);
		}
	}

	private static void startSlide(int direction) {
		slideDirection = direction;
		slideTime = 0;
		sliding = true;
		switch(slideDirection) {
			case 2: // '\002'
				if(GameCanvas.secondCampaign) {
					// Direction 2 steps back and wraps to the last level: 6 levels in easy mode, 8
					// otherwise.
					pendingLevel = pendingLevel - 1 >= 0 ? pendingLevel - 1 : 5;
				} else {
					pendingLevel = pendingLevel - 1 >= 0 ? pendingLevel - 1 : 7;
				}
				break;

			case 3: // '\003'
				// Forward steps wrap by modulo, so the last level plus one returns to 0.
				pendingLevel++;
				if(GameCanvas.secondCampaign) {
					pendingLevel = pendingLevel % 6;
				} else {
					pendingLevel = pendingLevel % 8;
				}
				break;
		}
		pendingMaxSelection = maxIndexFor(pendingLevel);
		// The incoming page starts two screen widths away on the side it enters from; with a
		// 240-pixel screen a backward slide places it at baseX - 480.
		int offset = 0;
		switch(slideDirection) {
			case 2: // '\002'
				offset = -(Sprite.screenWidth << 1);
				break;

			case 3: // '\003'
				offset = Sprite.screenWidth << 1;
				break;
		}
		incomingItemX = baseX + slideOffset + offset;
	}

	public static int fixedToInt(int value) {
		return value >> 10;
	}

	public static int scaleFixed(int value, int base, int factor, int max) {
		// Integer steps truncate left to right, so the order matters: for value 400, base 800,
		// factor 90 this is 400*100/800 = 50, then 50*90/100 = 45 degrees, whose sine is 724 in
		// 10-bit fixed point.
		int scaled = Sprite.sine(value * 100 / base * factor / 100 << 10 >> 10);
		// The result is max times the sine in 10-bit fixed point: with sine 724 and max 480 the
		// product is 724*480 = 347520, the last step keeps that value, and it is 339 pixels after
		// >> 10.
		long half = max << 10;
		long product = scaled * half >> 10;
		scaled = (int)(((long)(int)product << 10) / 1024L);
		return scaled;
	}

	public static int update(int elapsed) {
		// Choice and cancel are checked before any animation runs, and 0 is returned while the
		// player is still selecting.
		if(cancelled) {
			return 2;
		}
		if(levelChosen) {
			return 1;
		}
		if(sliding) {
			slideTime += elapsed;
			// After 800 ms the pending world becomes current and the cursor resets to its first
			// entry.
			if(slideTime >= 800) {
				slideTime = 0;
				slideDelta = 0;
				sliding = false;
				slideOffset = 0;
				selectedIndex = 0;
				currentLevel = pendingLevel;
				maxSelection = pendingMaxSelection;
			} else {
				int previous = slideOffset;
				// The offset eases out along a quarter sine from 0 to two screen widths over the
				// 800 ms; forward slides move it to the left.
				slideOffset = scaleFixed(slideTime, 800, 90, Sprite.screenWidth << 1) >> 10;
				if(slideDirection == 3) {
					slideOffset = -slideOffset;
				}
				slideDelta = slideOffset - previous;
			}
		}
		// 0x3c00 and 0x6400 are 15 and 25 pixels in 10-bit fixed point, interpolated by the
		// elapsed time out of 1000 ms.
		int slowDrift = Sprite.lerp(0, 0x3c00, elapsed, 1000);
		int fastDrift = Sprite.lerp(0, 0x6400, elapsed, 1000);
		backLayer.update(elapsed);
		frontLayer.update(elapsed);
		hazeLayer.update(elapsed);
		// Nearer layer pairs take a larger share of the slide movement (a fifth, a third, then a
		// half), which gives the parallax.
		backScroll += slowDrift + (slideDelta / 5 << 10);
		midScroll += slowDrift + (slideDelta / 5 << 10);
		frontScroll += fastDrift + (slideDelta / 3 << 10);
		farScroll += fastDrift + (slideDelta / 3 << 10);
		hazeScroll += fastDrift + (slideDelta / 2 << 10);
		cloudScroll += fastDrift + (slideDelta / 2 << 10);
		// Wrapping follows the direction of travel. The steady drift and backward slides move
		// layers right, so a layer past its bound jumps to the matching negative bound; during a
		// forward slide the check runs the other way.
		if(slideDirection == 2 || !sliding) {
			if(backScroll >> 10 > 277) {
				backScroll = -277 << 10;
			}
			if(midScroll >> 10 > 277) {
				midScroll = -277 << 10;
			}
			if(frontScroll >> 10 > 189) {
				frontScroll = -189 << 10;
			}
			if(farScroll >> 10 > 189) {
				farScroll = -189 << 10;
			}
			if(hazeScroll >> 10 > 148) {
				hazeScroll = -148 << 10;
			}
			if(cloudScroll >> 10 > 148) {
				cloudScroll = -148 << 10;
			}
		} else if(slideDirection == 3) {
			if(backScroll >> 10 < -277) {
				backScroll = 277 << 10;
			}
			if(midScroll >> 10 < -277) {
				midScroll = 277 << 10;
			}
			if(frontScroll >> 10 < -189) {
				frontScroll = 189 << 10;
			}
			if(farScroll >> 10 < -189) {
				farScroll = 189 << 10;
			}
			if(hazeScroll >> 10 < -148) {
				hazeScroll = 148 << 10;
			}
			if(cloudScroll >> 10 < -148) {
				cloudScroll = 148 << 10;
			}
		}
		backLayer.setPosition((backScroll >> 10) + (backLayer.getWidth() >> 1), backLayer.getHeight() >> 1);
		midLayer.setPosition((midScroll >> 10) + (midLayer.getWidth() >> 1), midLayer.getHeight() >> 1);
		frontLayer.setPosition((frontScroll >> 10) + (frontLayer.getWidth() >> 1), frontLayer.getHeight() >> 1);
		farLayer.setPosition((farScroll >> 10) + (farLayer.getWidth() >> 1), farLayer.getHeight() >> 1);
		hazeLayer.setPosition((hazeScroll >> 10) + (hazeLayer.getWidth() >> 1), hazeLayer.getHeight() >> 1);
		cloudLayer.setPosition((cloudScroll >> 10) + (cloudLayer.getWidth() >> 1), cloudLayer.getHeight() >> 1);
		arrowPhase += elapsed;
		// Masking keeps each phase in 0 to 1023, so the arrow bounce and cursor pulse repeat every
		// 1024 ms.
		arrowPhase &= 0x3ff;
		int radius = 4;
		arrowBounce = Sprite.sineAmplitude(arrowPhase, 1023, 360, radius);
		pulsePhase += elapsed;
		pulsePhase &= 0x3ff;
		radius = 2;
		// cursorPulse is 2 times the sine in 10-bit fixed point. At phase 256 the angle is
		// 256*100/1023 = 25, then 25*360/100 = 90 degrees, giving 2048, which drawLevels shifts
		// down to 2 pixels.
		cursorPulse = scaleFixed(pulsePhase, 1023, 360, radius);
		int offset = 0;
		switch(slideDirection) {
			case 2: // '\002'
				offset = -(Sprite.screenWidth << 1);
				break;

			case 3: // '\003'
				offset = Sprite.screenWidth << 1;
				break;
		}
		// Item image positions follow the slide; incomingItemX is refreshed only while a slide
		// runs.
		itemX = baseX + slideOffset;
		if(sliding) {
			incomingItemX = baseX + slideOffset + offset;
		}
		return 0;
	}

	public static boolean handleKey(int key) {
		// Input is ignored during a slide, and every key is reported as handled.
		if(sliding) {
			return true;
		}
		if(key == 128) {
			selectedIndex++;
			// On the newest unlocked world the cursor cycles only through unlocked entries: with
			// maxSelection 2 it runs 0, 1, 2, then back to 0. Older worlds cycle through all their
			// entries.
			if(currentLevel == getLevelCount()) {
				selectedIndex %= maxSelection + 1;
			} else {
				selectedIndex %= MenuTables.counts[currentLevel];
			}
		} else if(key == 256) {
			selectedIndex--;
			if(selectedIndex < 0) {
				if(currentLevel == getLevelCount()) {
					selectedIndex = maxSelection;
				} else {
					selectedIndex = MenuTables.counts[currentLevel] - 1;
				}
			}
		} else if(key == 64) {
			startSlide(2);
		} else if(key == 32) {
			startSlide(3);
		} else if(key == 16) {
			// Only worlds up to the unlocked one can be confirmed.
			if(currentLevel <= getLevelCount()) {
				levelChosen = true;
				Sprite.inputState = 0;
			}
		} else if(Sprite.wasKeyPressed(0x200000) || Sprite.wasKeyPressed(0x800000)) {
			cancelled = true;
		}
		return true;
	}

	private static void drawLevels(Graphics g, int levelIndex, int selected, int maxIndex, boolean incoming) {
		font = Sprite.fontRegular;
		int offset = 0;
		// Only the incoming page gets this extra shift, the same two screen widths used in
		// startSlide; slideOffset moves both pages together.
		if(incoming) {
			switch(slideDirection) {
				case 2: // '\002'
				case 3: // '\003'
					offset = slideDirection != 2 ? Sprite.screenWidth << 1 : -(Sprite.screenWidth << 1);
					break;
			}
		}
		int itemW = normalItemImage.getWidth2();
		int itemH = normalItemImage.getHeight2();
		int listHeight = MenuTables.counts[levelIndex] * (itemH + 6);
		int imgH = itemImages[0].getHeight2();
		// Centres the list vertically on y 69. Four entries 20 pixels high span 4 * 26 = 104, so
		// the first starts at 69 - 52 plus half of itemImages[0]'s height.
		int imgY = 69 - (listHeight >> 1) + (imgH >> 1);
		if(GameCanvas.secondCampaign) {
			imgY = 69 + (imgH >> 1);
			Sprite img;
			// The second campaign shows a single entry, dimmed when its level (offset by 2) lies
			// beyond the unlocked level.
			if(getLevelCount() + 2 < levelIndex) {
				img = dimItemImage;
			} else {
				img = normalItemImage;
			}
			img.drawAt(g, 6 + slideOffset + offset, imgY);
			// The touch button and touchRegions are each created once, at the position of their
			// first draw.
			if(!ButtonRegistry.has("button")) {
				int keyCode = 0x1000010;
				TouchRegion region = TouchRegion.create(6 + slideOffset + offset, imgY, 17);
				region.action = 0;
				region.key = keyCode;
				ButtonRegistry.register("button", new Object[] {
					region
				});
				ButtonRegistry.activate("button");
			}
			if(touchRegions == null) {
				touchRegions = new TouchRegion[1];
				touchRegions[0] = TouchRegion.create(6 + slideOffset + offset, imgY, 17);
			}
		} else {
			for(int i = 0; i < MenuTables.counts[levelIndex]; i++) {
				Sprite img;
				int textShift = 0;
				int imageShift = 0;
				String text = String.valueOf(Sprite.globalLevelIndex(levelIndex, i) + 1);
				int textX = 6 + (itemW >> 1) - (font.stringWidth(text) >> 1);
				int textY = imgY + (itemH >> 1) - (font.getHeight() >> 1);
				// In an unlocked world the selected entry is highlighted and nudged right by the
				// pulse, entries up to maxIndex are normal, and later ones are dimmed. A locked
				// world is dimmed throughout.
				if(getLevelCount() >= levelIndex) {
					if(i == selected) {
						img = highlightItemImage;
						imageShift = 1 + (cursorPulse >> 10);
						textShift = 1 + (cursorPulse >> 10);
					} else if(i <= maxIndex) {
						img = normalItemImage;
					} else {
						img = dimItemImage;
					}
				} else {
					img = dimItemImage;
				}
				img.drawAt(g, 6 + imageShift + slideOffset + offset, imgY);
				font.drawString(g, text, textX + textShift + slideOffset + offset, textY);
				imgY += itemH + 6;
			}
		}
		int splitOffset = 0;
		if(GameCanvas.secondCampaign) {
			splitOffset = -15;
		}
		int labelY = 0;
		int labelX = 0;
		// The world name sits two small-font lines above the bottom, or three in the second
		// campaign to leave room for the target lines.
		String label = Sprite.getString(570360261 + levelIndex);
		labelX = (Sprite.screenWidth >> 1) - (Sprite.fontSmall.stringWidth(label) >> 1);
		labelY = Sprite.screenHeight - (Sprite.fontSmall.getHeight() << 1);
		if(GameCanvas.secondCampaign) {
			labelY = Sprite.screenHeight - Sprite.fontSmall.getHeight() * 3;
		}
		// minX and maxW grow to cover every text line, so the arrows flank the widest one.
		int minX = labelX;
		int maxW = Sprite.fontSmall.stringWidth(label);
		Sprite.fontSmall.drawString(g, label, labelX + offset + slideOffset, labelY + splitOffset);
		if(GameCanvas.secondCampaign) {
			StringBuffer statBuf = new StringBuffer();
			String template = Sprite.getString(570360260);
			// The easy level's money target (its goal, set in GameCanvas.loadLevel). Relies on the
			// easy-mode offset of 2 to index the levels from 0.
			Sprite.appendFormattedNumber(Sprite.incomeTargets[levelIndex - 2], statBuf);
			String formatted = Sprite.replaceFirst(template, "%s", statBuf.toString());
			// the formatted text is split after its last ':' into two centred lines
			int split = formatted.lastIndexOf(58);
			String firstLine = formatted.substring(0, split + 1);
			String secondLine = formatted.substring(split + 1);
			font = Sprite.fontRegular;
			labelX = (Sprite.screenWidth >> 1) - (font.stringWidth(firstLine) >> 1);
			labelY = labelY + font.getHeight();
			int lineGap = 2;
			labelY += lineGap;
			font.drawString(g, firstLine, labelX + offset + slideOffset, labelY + splitOffset);
			labelY = labelY - font.getHeight() / 2;
			if(labelX < minX) {
				minX = labelX;
			}
			if(maxW < font.stringWidth(firstLine)) {
				maxW = font.stringWidth(firstLine);
			}
			font = Sprite.fontRegular;
			labelX = (Sprite.screenWidth >> 1) - (font.stringWidth(secondLine) >> 1);
			labelY = labelY + font.getHeight();
			lineGap = 2;
			labelY += lineGap;
			font.drawString(g, secondLine, labelX + offset + slideOffset, labelY + splitOffset + 3);
			labelY = labelY - font.getHeight() / 2;
			if(labelX < minX) {
				minX = labelX;
			}
			if(maxW < font.stringWidth(secondLine)) {
				maxW = font.stringWidth(secondLine);
			}
		}
		int arrowOffset = 3;
		int arrowGap = 4;
		int arrowWidth = 18;
		int arrowMargin = arrowWidth + arrowGap;
		// The arrows bounce outward from the text. Their drawn X positions are stored in the
		// public arrow fields, and the stored Y leaves out arrowOffset.
		GameCanvas.drawCell(g, 2, (minX - arrowMargin) + offset + slideOffset - arrowBounce, labelY + arrowOffset + splitOffset);
		GameCanvas.drawCell(g, 3, minX + maxW + arrowGap + offset + slideOffset + arrowBounce, labelY + arrowOffset + splitOffset);
		leftArrowX = (minX - arrowMargin) + offset + slideOffset - arrowBounce;
		leftArrowY = labelY + splitOffset;
		rightArrowX = minX + maxW + arrowGap + offset + slideOffset + arrowBounce;
		rightArrowY = labelY + splitOffset;
		int imageX;
		if(incoming) {
			imageX = incomingItemX;
		} else {
			imageX = itemX;
		}
		// The level image is drawn at y 69 from the x that update computed for this page.
		itemImages[levelIndex].drawAt(g, imageX, 69);
	}

	public static int maxIndexFor(int levelIndex) {
		if(GameCanvas.secondCampaign) {
			return 0;
		}
		// With featureFlags[2] set, progress is capped at 3, so later levels count as not reached.
		byte progress = SaveData.unlockedLevel;
		if(Sprite.featureFlags[2] && progress >= 4) {
			progress = 3;
		}
		// Example: with progress at entry 2 of world 1, world 0 returns its full count, world 1
		// returns 2 and world 2 returns 0. The full count lets every entry pass drawLevels' i <=
		// maxIndex test.
		if(Sprite.worldOfLevel(progress) > levelIndex) {
			return MenuTables.counts[levelIndex];
		}
		if(Sprite.worldOfLevel(progress) == levelIndex) {
			return Sprite.levelInWorld(progress);
		} else {
			return 0;
		}
	}

	public static int getLevelCount() {
		// Gives the newest reachable index: the unlocked level itself in the second campaign, or
		// otherwise the world holding the unlocked level.
		if(GameCanvas.secondCampaign) {
			return SaveData.secondUnlockedLevel;
		} else {
			return Sprite.worldOfLevel(SaveData.unlockedLevel);
		}
	}
}
