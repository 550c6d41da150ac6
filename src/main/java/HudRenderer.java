import javax.microedition.lcdui.Graphics;

public final class HudRenderer {
	public static int tab;
	public static byte cursor;
	public static boolean loaded;
	public static boolean scrolling;
	public static boolean flashing;
	public static boolean pulsing;
	public static boolean glowing;

	private static GameState config;

	private static int scrollTime;
	private static int angle;
	private static int flashTime;
	private static int pulseTime;
	private static int glowTime;
	private static int arc;
	private static int flashOffset;
	private static int glowOffset;
	private static int pulseOffset;
	private static int scrollOffset;
	private static int rowHeight;

	public static int mode;
	public static int scrollDir;

	private static BitmapFont font = Fonts.regular;

	public static Item place;

	private static Sprite purchaseIcon;
	private static Sprite selectedPurchaseIcon;
	private static Sprite hireIcon;
	private static Sprite selectedHireIcon;
	private static Sprite lockedSelectedIcon;
	private static Sprite lockedIcon;
	private static Sprite tabIconA;
	private static Sprite tabIconB;
	private static Sprite tabIconC;
	private static Sprite tabIconD;
	private static Sprite tabBar;
	private static Sprite gaugeIcon;
	private static Sprite barFrame;
	private static Sprite yellowGauge;
	private static Sprite orangeGauge;
	private static Sprite serveGauge;
	private static Sprite upgradeGauge;
	private static Sprite clearGauge;
	private static Sprite extendGauge;
	private static Sprite buildGauge;

	public static Sprite moneyIcon;
	public static Sprite workersIcon;
	public static Sprite materialsIcon;
	private static Sprite selectorIcon;

	private static Sprite[] selectedSlots;
	private static Sprite[] slots;

	private static Sprite[] selectedBuildingIcons;

	private static Sprite[] buildingIcons;
	private static Sprite[] selectedUnitIcons;
	private static Sprite[] unitIcons;

	private static Sprite[] tabs;

	/*
	 * Positions of the two scroll arrows of the last paint
	 */
	int bottomIconX;
	int bottomIconY;
	int topIconX;
	int topIconY;

	private static String[] stringCache = new String[6];

	public HudRenderer() {
		int[] palette = new int[] { 5691239, 12320455,
				2801746, 1875532, 16043612, 16578228, 13937180, 11308580,
				16019036, 16560812, 14956060, 11812396, 6074084, 10277620,
				1345236, 1338020 };
	}

	static void bind(GameState state) {
		config = state;
		// tab returns to 0 together with the reset below, which clears place, so the next
		// paint stays out of the tab 3 branches.
		tab = 0;
		reset();
	}

	/*
	 * Loads the sprites of one loading step,
	 * or of all steps when loadAll is set
	 */
	public static void loadSprites(int step, boolean loadAll) {

		// busy stays set while every requested step loads and is cleared only at the end of this
		// call.
		TextLookup.busy = true;

		// Each step loads a fixed group, and loadAll runs every group in order. No group uses step
		// 6. The four sprites here are created only when null, so they survive a repeated step 0.
		// Sprites of later steps are replaced on every call.
		if (loadAll || step == 0) {
			if (selectorIcon == null) {
				selectorIcon = new Sprite(ImageLoader.load(33555440));
			}
			if (barFrame == null) {
				barFrame = new Sprite(ImageLoader.load(33555438));
			}
			if (moneyIcon == null) {
				moneyIcon = new Sprite(ImageLoader.load(33555436));
			}
			if (workersIcon == null) {
				workersIcon = new Sprite(ImageLoader.load(33555437));
			}
		}

		if (loadAll || step == 1) {
			if (materialsIcon == null) {
				materialsIcon = new Sprite(ImageLoader.load(33555435));
			}
			extendGauge = new Sprite(ImageLoader.load(33555422));
			yellowGauge = new Sprite(ImageLoader.load(33555424));
		}

		if (loadAll || step == 2) {
			orangeGauge = new Sprite(ImageLoader.load(33555419));
			serveGauge = new Sprite(ImageLoader.load(33555425));
			upgradeGauge = new Sprite(ImageLoader.load(33555423));
			clearGauge = new Sprite(ImageLoader.load(33555417));
		}

		if (loadAll || step == 3) {
			new Sprite(ImageLoader.load(33555421));
			buildGauge = new Sprite(ImageLoader.load(33555418));
			tabBar = new Sprite(ImageLoader.load(33555507));
		}

		/*
		 * The four tab icons
		 */
		if (loadAll || step == 4) {
			tabIconA = new Sprite(ImageLoader.load(33555497));
			tabIconB = new Sprite(ImageLoader.load(33555480));
			tabIconC = new Sprite(ImageLoader.load(33555478));
			tabIconD = new Sprite(ImageLoader.load(33555504));
		}

		if (loadAll || step == 5) {
			gaugeIcon = new Sprite(ImageLoader.load(33555420));
		}

		if (loadAll || step == 7) {
			hireIcon = new Sprite(ImageLoader.load(33555411));
			purchaseIcon = new Sprite(ImageLoader.load(33555400));
		}

		if (loadAll || step == 8) {
			selectedHireIcon = new Sprite(ImageLoader.load(33555381));
			selectedPurchaseIcon = new Sprite(ImageLoader.load(33555370));

			// selectedSlots is created only in this step. Steps 9 to 11 write into it, so a stepwise
			// load must run step 8 before them or they hit a null array.
			selectedSlots = new Sprite[14];
			selectedSlots[0] = new Sprite(ImageLoader.load(33555375));
			selectedSlots[1] = new Sprite(ImageLoader.load(33555377));
			selectedSlots[2] = new Sprite(ImageLoader.load(33555372));
		}

		if (loadAll || step == 9) {
			selectedSlots[3] = new Sprite(ImageLoader.load(33555361));
			selectedSlots[4] = new Sprite(ImageLoader.load(33555376));
			selectedSlots[5] = new Sprite(ImageLoader.load(33555371));
			selectedSlots[6] = new Sprite(ImageLoader.load(33555360));
		}

		if (loadAll || step == 10) {
			selectedSlots[9] = new Sprite(ImageLoader.load(33555368));
			selectedSlots[10] = new Sprite(ImageLoader.load(33555359));
			selectedSlots[11] = new Sprite(ImageLoader.load(33555380));
			selectedSlots[7] = new Sprite(ImageLoader.load(33555379));
		}

		if (loadAll || step == 11) {
			selectedSlots[8] = new Sprite(ImageLoader.load(33555378));
			selectedSlots[12] = new Sprite(ImageLoader.load(33555374));
			selectedSlots[13] = new Sprite(ImageLoader.load(33555373));
			lockedSelectedIcon = new Sprite(ImageLoader.load(33555369));
		}

		if (loadAll || step == 12) {
			// slots is created only here and filled further in steps 13, 14 and 17, which
			// must come after this one.
			slots = new Sprite[14];
			slots[0] = new Sprite(ImageLoader.load(33555405));
			slots[1] = new Sprite(ImageLoader.load(33555407));
			slots[2] = new Sprite(ImageLoader.load(33555402));
			slots[3] = new Sprite(ImageLoader.load(33555391));
		}

		if (loadAll || step == 13) {
			slots[4] = new Sprite(ImageLoader.load(33555406));
			slots[5] = new Sprite(ImageLoader.load(33555401));
			slots[6] = new Sprite(ImageLoader.load(33555390));
			slots[9] = new Sprite(ImageLoader.load(33555398));
		}

		if (loadAll || step == 14) {
			slots[10] = new Sprite(ImageLoader.load(33555389));
			slots[11] = new Sprite(ImageLoader.load(33555410));
			slots[12] = new Sprite(ImageLoader.load(33555404));
			slots[13] = new Sprite(ImageLoader.load(33555403));
		}

		if (loadAll || step == 15) {
			lockedIcon = new Sprite(ImageLoader.load(33555399));
		}

		if (loadAll || step == 16) {
			buildingIcons = new Sprite[7];
			for (int i = 0; i < buildingIcons.length; i++) {
				// Entries 0 to 5 take consecutive ids counted from the base, so entry 2 uses base
				// + 2. Entry 6 takes an id of its own.
				buildingIcons[i] = new Sprite(
						ImageLoader.load(i == 6 ? 33555382 : i + 33555392));
			}
		}

		if (loadAll || step == 17) {
			slots[7] = new Sprite(ImageLoader.load(33555409));
			slots[8] = new Sprite(ImageLoader.load(33555408));
		}

		if (loadAll || step == 18) {
			selectedBuildingIcons = new Sprite[7];
			for (int i = 0; i < selectedBuildingIcons.length; i++) {
				// Same layout as the building icons: entries 0 to 5 are consecutive from the base, and
				// entry 6 has its own id.
				selectedBuildingIcons[i] = new Sprite(
						ImageLoader.load(i == 6 ? 33555352 : i + 33555362));
			}
		}

		if (loadAll || step == 19) {
			// unitIcons is created here, and step 20 writes entries 3 and 4 into it, so
			// step 19 must run first.
			unitIcons = new Sprite[7];
			unitIcons[0] = new Sprite(ImageLoader.load(33555383));
			unitIcons[1] = new Sprite(ImageLoader.load(33555384));
			unitIcons[2] = new Sprite(ImageLoader.load(33555385));
		}

		/*
		 * The fifth unit icon depends on the current level
		 */
		if (loadAll || step == 20) {
			unitIcons[3] = new Sprite(ImageLoader.load(33555382));
			// Reads config.level, so bind must have run before this step. For other
			// levels entry 4 stays null. Paint reads entry 4 only when getSlotCount returns 5,
			// which happens only for these same three levels.
			switch (config.level) {
			case 20:
				unitIcons[4] = new Sprite(ImageLoader.load(33555386));
				break;
			case 29:
				unitIcons[4] = new Sprite(ImageLoader.load(33555387));
				break;
			case 32:
				unitIcons[4] = new Sprite(ImageLoader.load(33555388));
				break;
			default:
				unitIcons[4] = null;
				break;
			}
		}

		if (loadAll || step == 21) {
			// selectedUnitIcons is created here, and step 22 writes entry 4 into it, so this step
			// must come first.
			selectedUnitIcons = new Sprite[7];
			selectedUnitIcons[0] = new Sprite(ImageLoader.load(33555353));
			selectedUnitIcons[1] = new Sprite(ImageLoader.load(33555354));
			selectedUnitIcons[2] = new Sprite(ImageLoader.load(33555355));
			selectedUnitIcons[3] = new Sprite(ImageLoader.load(33555352));
		}

		if (loadAll || step == 22) {
			// Same level rule as step 20: entry 4 is null unless the level is 20, 29 or 32.
			switch (config.level) {
			case 20:
				selectedUnitIcons[4] = new Sprite(ImageLoader.load(33555356));
				break;
			case 29:
				selectedUnitIcons[4] = new Sprite(ImageLoader.load(33555357));
				break;
			case 32:
				selectedUnitIcons[4] = new Sprite(ImageLoader.load(33555358));
				break;
			default:
				selectedUnitIcons[4] = null;
				break;
			}
		}

		/*
		 * Header of each tab
		 */
		if ((loadAll || step == 23) && tabs == null) {
			// Reached only while tabs is null, so repeating step 23 keeps the existing
			// array and its sprites. Step 24 fills entries 2 and 3 and needs this array to exist.
			tabs = new Sprite[4];
			tabs[0] = new Sprite(ImageLoader.load(33555469));
			tabs[1] = new Sprite(ImageLoader.load(33555493));
		}

		if (loadAll || step == 24) {
			tabs[2] = new Sprite(ImageLoader.load(33555484));
			tabs[3] = new Sprite(ImageLoader.load(33555485));
		}

		loaded = true;

		TextLookup.busy = false;
	}

	static void releaseSprites() {
		purchaseIcon = null;
		selectedPurchaseIcon = null;
		hireIcon = null;
		selectedHireIcon = null;
		lockedSelectedIcon = null;
		lockedIcon = null;
		tabIconA = null;
		tabIconB = null;
		tabIconC = null;
		tabIconD = null;
		tabBar = null;
		gaugeIcon = null;
		barFrame = null;
		yellowGauge = null;
		orangeGauge = null;
		serveGauge = null;
		upgradeGauge = null;
		clearGauge = null;
		extendGauge = null;
		buildGauge = null;
		moneyIcon = null;
		workersIcon = null;
		materialsIcon = null;
		selectorIcon = null;

		// Each array is emptied before it is dropped. Arrays that are already null skip their
		// block.
		if (selectedSlots != null) {
			for (int i = 0; i < selectedSlots.length; i++)
				selectedSlots[i] = null;
			selectedSlots = null;
		}

		if (slots != null) {
			for (int i = 0; i < slots.length; i++)
				slots[i] = null;
			slots = null;
		}

		if (selectedBuildingIcons != null) {
			for (int i = 0; i < selectedBuildingIcons.length; i++)
				selectedBuildingIcons[i] = null;
			selectedBuildingIcons = null;
		}

		if (buildingIcons != null) {
			for (int i = 0; i < buildingIcons.length; i++)
				buildingIcons[i] = null;

			buildingIcons = null;
		}

		if (selectedUnitIcons != null) {
			for (int i = 0; i < selectedUnitIcons.length; i++)
				selectedUnitIcons[i] = null;

			selectedUnitIcons = null;
		}

		if (unitIcons != null) {
			for (int i = 0; i < unitIcons.length; i++)
				unitIcons[i] = null;

			unitIcons = null;
		}

		if (tabs != null) {
			for (int i = 0; i < tabs.length; i++)
				tabs[i] = null;

			tabs = null;
		}
	}

	/**
	 * Advances the scroll, wobble and gauge animations
	 * @param delta
	 */
	static void update(int delta) {
		if (scrolling) {
			// Once the timer reaches 500 the animation stops and the timer returns to 0. The
			// switch below still runs once in this call and sets scrollOffset from timer 0.
			if ((scrollTime += delta) >= 500) {
				scrollTime = 0;
				scrolling = false;
				scrollOffset = 0;
			}

			switch (scrollDir) {
			case 0:
				// rowHeight is passed to the wave here, but only paint sets it, so it is 0 before
				// the first paint.
				scrollOffset = MathUtil.wave(scrollTime, 500, 90, rowHeight);
				break;
			case 1:
				scrollOffset = -MathUtil.wave(scrollTime, 500, 90, rowHeight);
				break;
			default:
				break;
			}
		}

		// Pulls the cursor back to the first entry when it is at or above the entry count of tab 3.
		if (tab == 3 && cursor >= getCursorLimit()) {
			cursor = 0;
		}

		// The & 0x3ff keeps angle within 0 to 1023 and wraps it. For example, 1000 plus a step of
		// 50 gives 1050 & 1023 = 26. The arc runs on every call, not only while a flag is set.
		arc = MathUtil.wave(angle = (angle + delta) & 0x3ff, 1023, 360,
				4);

		if (flashing) {
			if ((flashTime += delta) >= 300) {
				flashTime = 0;
				// The flash has no gauge flag to clear, because tab 0 always shows its gauge.
				flashing = false;
			}
			flashOffset = MathUtil.wave(flashTime, 300, 180, 4);
		}

		if (glowing) {
			if ((glowTime += delta) >= 300) {
				glowTime = 0;
				glowing = false;
				// Ending the glow also closes the item gauge, so tab 2 shows its list again on
				// the next paint.
				config.itemGaugeActive = false;
			}
			glowOffset = MathUtil.wave(glowTime, 300, 180, 4);
		}

		if (pulsing) {
			if ((pulseTime += delta) >= 300) {
				pulseTime = 0;
				pulsing = false;
				// Ending the pulse closes the skill gauge, so tab 1 shows its list again on the
				// next paint.
				config.skillGaugeActive = false;
			}

			pulseOffset = MathUtil.wave(pulseTime, 300, 180, 4);
		}
	}

	/**
	 * Draws the side panel with its icons, the tab strip,
	 * the header and the text lines on the header
	 */
	final void paint(Graphics g) {
		if (!loaded) {
			return;
		}

		boolean showArrows = true;
		boolean showPanel = true;
		int current = tab;

		// Tab 3 needs place to be non-null. Page 3 of that tab has no side panel.
		if (current == 3 && place.page == 3) {
			showPanel = false;
		}

		if (showPanel) {
			// panelX is the x of the panel icons: 27 minus the background width. A background wider
			// than 27 therefore starts left of the screen edge.
			int panelX = 27 - CarouselMenu.background.getWidth();

			CarouselMenu.paintPanel(g, panelX, 70, 0, 140);

			// This fixed row pitch is also what update uses for the scroll.
			rowHeight = 46;

			int rowY = 70;

			int iconInset = 12;

			/*
			 * First visible row, one above the cursor, two while scrolling up
			 */
			byte first = 0;

			// The loops below draw four rows starting at first. At rest the first row is one
			// entry above the cursor, so the cursor sits in the second row. Direction 0 also
			// starts one row higher, at rowY = 70 - 46 = 24. Direction 1 starts two entries back at rowY
			// = 70.
			if (scrolling) {
				switch (scrollDir) {
				case 0:
					rowY = 70 - rowHeight;
					first = wrapIndex(current, cursor, 1);
					break;
				case 1:
					first = wrapIndex(current, cursor, 2);
					break;
				default:
					break;
				}
			} else {
				first = wrapIndex(current, cursor, 1);
			}

			switch (current) {
			case 0:
				drawBar(g, 0, 70, 0, config.progress, 15000, 65280,
						gaugeIcon);
				showArrows = false;
				break;

			case 1:
				if (config.skillGaugeActive) {
					drawBar(g, 0, 70, 0, config.skillGaugeValue,
							config.skillGaugeMax, 16776960, yellowGauge);
					showArrows = false;
					break;
				}
				g.setClip(0, 70, Screen.width, 140);
				// Rows start at 70, 116, 162 and 208, while the clip ends at 210, so the fourth
				// row only shows while the list scrolls. For example, with cursor 0 wrapIndex gives
				// 2, and slots 2, 3, 4 and 5 map to labels 2, 0, 1 and 2.
				for (int position = first; position < first + 3 + 1; position++) {
					Sprite icon;
					// position % 3 wraps both the highlight test and the label index, so the list
					// repeats around.
					if (position % 3 == cursor) {
						icon = selectedHireIcon;
					} else {
						icon = hireIcon;
					}

					int iconWidth = icon.getWidth();
					int iconHeight = icon.getHeight();

					icon.draw(g, panelX + iconInset, scrollOffset + rowY
							+ (rowHeight >> 1) - (iconHeight >> 1));

					drawCaption(g, panelX + iconInset + iconWidth - 13,
							scrollOffset + rowY + (rowHeight >> 1) + (iconHeight >> 1)
									- 9, MenuTables.skillLabels[position % 3]);

					rowY += rowHeight;
				}
				break;

			case 2:
				if (config.itemGaugeActive) {
					drawBar(g, 0, 70, 0, config.itemGaugeValue,
							config.itemGaugeMax, 16776960, orangeGauge);
					showArrows = false;
					break;
				}
				g.setClip(0, 70, Screen.width, 140);
				for (int position = first; position < first + 3 + 1; position++) {
					Sprite icon;
					if (position % 6 == cursor) {
						icon = selectedPurchaseIcon;
					} else {
						icon = purchaseIcon;
					}

					int iconWidth = icon.getWidth();
					int iconHeight = icon.getHeight();

					icon.draw(g, panelX + iconInset, scrollOffset + rowY
							+ (rowHeight >> 1) - (iconHeight >> 1));

					drawCaption(g, panelX + iconInset + iconWidth - 13,
							scrollOffset + rowY + (rowHeight >> 1) + (iconHeight >> 1)
									- 9, MenuTables.itemLabels[position % 6]);
					rowY += rowHeight;
				}
				break;

			case 3:
				switch (place.page) {
				case 0:
					g.setClip(0, 70, Screen.width, 140);
					for (int position = first; position < first + 3 + 1; position++) {
						int slot = position % MenuTables.statusEntries.length;
						int kind = MenuTables.statusEntries[slot];
						Sprite icon;

						/*
						 * Entries above the current level are drawn locked
						 */
						if (slot == cursor) {
							// A locked entry uses lockedSelectedIcon under the cursor and lockedIcon
							// elsewhere. The page 1 and page 2 branches follow the same rule.
							if (MathUtil.unlockLevel(kind) > config.level) {
								icon = lockedSelectedIcon;
							} else {
								icon = selectedSlots[kind];
							}
						} else if (MathUtil.unlockLevel(kind) > config.level) {
							icon = lockedIcon;
						} else {
							icon = slots[kind];
						}

						int iconHeight = icon.getHeight();
						icon.draw(g, panelX + iconInset, scrollOffset + rowY
								+ (rowHeight >> 1) - (iconHeight >> 1));
						rowY += rowHeight;
					}
					break;

				case 1: {
					showArrows = false;
					if (place.entry == 1) {
						showArrows = true;
						int choiceY = rowY + (rowHeight >> 1);
						for (int i = 0; i < 2; i++) {
							int slot = i % 2;
							int iconIndex;
							if (place.alternate) {
								iconIndex = MenuTables.alternateEntries[slot];
							} else {
								iconIndex = MenuTables.normalEntries[slot];
							}

							Sprite icon;
							if (slot == cursor) {
								if (iconIndex == 12
										&& config.level < MathUtil.unlockLevel(12)) {
									icon = lockedSelectedIcon;
								} else {
									icon = selectedSlots[iconIndex];
								}
							} else if (iconIndex == 12
									&& config.level < MathUtil.unlockLevel(12)) {
								icon = lockedIcon;
							} else {
								icon = slots[iconIndex];
							}

							int iconHeight = icon.getHeight();
							icon.draw(g, panelX + iconInset, choiceY
									+ (rowHeight >> 1) - (iconHeight >> 1) + 4);
							choiceY += rowHeight;
						}
						break;
					}
					g.setClip(0, 70, Screen.width, 140);
					int singleY = rowY + rowHeight;
					int iconHeight = selectedSlots[3].getHeight();
					selectedSlots[3].draw(g, panelX + iconInset, scrollOffset
							+ singleY + (rowHeight >> 1) - (iconHeight >> 1));
					break;
				}

				case 2:
					g.setClip(0, 70, Screen.width, 140);
					switch (mode) {
					case 0:
						for (int position = first; position < first + 3 + 1; position++) {
							int slot = position % MenuTables.pageSizes[place.page];
							int iconIndex = MenuTables.listEntries[slot];
							Sprite icon;
							if (slot == cursor) {
								icon = selectedSlots[iconIndex];
							} else {
								icon = slots[iconIndex];
							}

							int iconHeight = icon.getHeight();
							icon.draw(g, panelX + iconInset, scrollOffset + rowY
									+ (rowHeight >> 1) - (iconHeight >> 1));
							rowY += rowHeight;
						}
						break;

					case 1:
						for (int position = first; position < first + 3 + 1; position++) {
							Sprite icon;
							if (position % 7 == cursor) {
								// In hard mode every page entry counts as unlocked, whatever the
								// level.
								if (MenuTables.pageUnlockLevels[cursor] > config.level
										&& !GameEngine.hardMode) {
									icon = lockedSelectedIcon;
								} else {
									icon = selectedBuildingIcons[cursor];
								}
							} else if (MenuTables.pageUnlockLevels[position % 7] > config.level
									&& !GameEngine.hardMode) {
								icon = lockedIcon;
							} else {
								icon = buildingIcons[position % 7];
							}

							int iconHeight = icon.getHeight();
							icon.draw(g, panelX + iconInset, scrollOffset + rowY
									+ (rowHeight >> 1) - (iconHeight >> 1));
							rowY += rowHeight;
						}
						break;

					case 2:
						for (int position = first; position < first + 3 + 1; position++) {
							Sprite icon;
							// Entry 4 exists only when getSlotCount returns 5. This matches the
							// levels for which loadSprites fills entry 4 of both unit icon arrays.
							int slot = position % getSlotCount();
							if (slot == cursor) {
								if (MenuTables.extraUnlockLevels[cursor] > config.level
										&& !GameEngine.hardMode) {
									icon = lockedSelectedIcon;
								} else {
									icon = selectedUnitIcons[cursor];
								}
							} else if (MenuTables.extraUnlockLevels[slot] > config.level
									&& !GameEngine.hardMode) {
								icon = lockedIcon;
							} else {
								icon = unitIcons[slot];
							}

							int iconHeight = icon.getHeight();
							icon.draw(g, panelX + iconInset, scrollOffset + rowY
									+ (rowHeight >> 1) - (iconHeight >> 1));
							rowY += rowHeight;
						}
						break;

					default:
						break;
					}
					break;

				case 4: {
					showArrows = false;
					int singleY = rowY + rowHeight;
					int iconHeight = selectedSlots[6].getHeight();
					selectedSlots[6].draw(g, panelX + iconInset, scrollOffset
							+ singleY + (rowHeight >> 1) - (iconHeight >> 1));
					break;
				}

				case 5: {
					showArrows = false;
					int singleY = rowY + rowHeight;
					int iconHeight = selectedSlots[11].getHeight();
					selectedSlots[11].draw(g, panelX + iconInset, scrollOffset
							+ singleY + (rowHeight >> 1) - (iconHeight >> 1));
					break;
				}

				case 6: {
					int pairY = rowY + (rowHeight >> 1);
					for (int i = 0; i < 2; i++) {
						int slot = i % MenuTables.pageSizes[place.page];
						int iconIndex = MenuTables.pairEntries[slot];
						Sprite icon;
						if (slot == cursor) {
							icon = selectedSlots[iconIndex];
						} else {
							icon = slots[iconIndex];
						}

						int iconHeight = icon.getHeight();
						icon.draw(g, panelX + iconInset, scrollOffset
								+ pairY + (rowHeight >> 1) - (iconHeight >> 1));
						pairY += rowHeight;
					}
					break;
				}

				case 7: {
					g.setClip(0, 70, Screen.width, 140);
					showArrows = false;
					int singleY = rowY + rowHeight;
					int iconHeight = selectedSlots[6].getHeight();
					selectedSlots[6].draw(g, panelX + iconInset, scrollOffset
							+ singleY + (rowHeight >> 1) - (iconHeight >> 1));
					break;
				}

				case 8:
					drawBar(g, 0, 70, 0, place.gaugeValue,
							place.gaugeMax, 16776960, serveGauge);
					showArrows = false;
					break;

				case 9:
					drawBar(g, 0, 70, 0, place.gaugeValue,
							place.gaugeMax, 16776960, upgradeGauge);
					showArrows = false;
					break;

				case 10:
					drawBar(g, 0, 70, 0, place.gaugeValue,
							place.gaugeMax, 16776960, buildGauge);
					showArrows = false;
					break;

				case 11:
					drawBar(g, 0, 70, 0, place.gaugeValue,
							place.gaugeMax, 16776960, clearGauge);
					showArrows = false;
					break;

				case 12:
					drawBar(g, 0, 70, 0, place.gaugeValue,
							place.gaugeMax, 16776960, extendGauge);
					showArrows = false;
					break;

				case 13: {
					showArrows = true;
					int optionY = rowY + (rowHeight >> 1);
					for (int i = 0; i < 2; i++) {
						int slot = i % MenuTables.pageSizes[place.page];
						int iconIndex = MenuTables.otherPairEntries[slot];
						Sprite icon;
						if (slot == cursor) {
							icon = selectedSlots[iconIndex];
						} else {
							icon = slots[iconIndex];
						}

						int iconHeight = icon.getHeight();
						icon.draw(g, panelX + iconInset, optionY
								+ (rowHeight >> 1) - (iconHeight >> 1));
						optionY += rowHeight;
					}
					break;
				}

				default:
					break;
				}
				break;

			default:
				break;
			}
			// The clip is restored before the arrows are drawn, because they sit at y 61 and 201,
			// outside the panel clip of 70 to 210.
			g.setClip(0, 0, Screen.width, Screen.height);
			if (showArrows) {
				GameEngine.drawNumber(g, 1, panelX + 15 - 9, 201 - arc);
			}
			if (showArrows) {
				GameEngine.drawNumber(g, 0, panelX + 15 - 9, 61 + arc);
			}
			// These positions are stored even when showArrows is false. The arc moves the two
			// arrows in opposite directions: with arc 3, one is at 198 and the other at 64.
			topIconX = panelX + 15 - 9;
			topIconY = 201 - arc;
			bottomIconX = panelX + 15 - 9;
			bottomIconY = 61 + arc;
		}

		/*
		 * Tab strip, without the last tab when nothing is selected
		 */
		int tabCount = 4;

		// This is read before the null check below, so tabs needs an entry for every tab,
		// including 3.
		Sprite background = tabs[current];

		// Without a selected item the fourth tab is left out of the strip.
		if (place == null) {
			tabCount--;
		}

		int iconWidth = tabIconA.getWidth();
		int iconHeight = tabIconA.getHeight() - 2;

		// The strip is placed so that the first tab icon starts at x 100, and each tab lies one
		// icon width further right.
		int tabBarX = 100 - iconWidth;
		// With tab height h, inactive tabs land at Screen.height - 37 - h. The current tab, drawn
		// last, lands at Screen.height - 39 - h, 2 pixels higher.
		int tabBarY = Screen.height - 42 - iconHeight + 3;

		tabBar.draw(g, tabBarX, tabBarY);

		int iconX = tabBarX + iconWidth;

		for (int i = 0; i < tabCount; i++) {
			// The current tab is skipped here and drawn at the end, after the header.
			if (i != tab) {
				Sprite icon = null;
				switch (i) {
				case 0:
					icon = tabIconA;
					break;
				case 1:
					icon = tabIconB;
					break;
				case 2:
					icon = tabIconC;
					break;
				case 3:
					icon = tabIconD;
					break;
				default:
					break;
				}
				icon.draw(g, iconX, Screen.height - 42 - iconHeight + 3);
			}
			iconX += iconWidth;
		}

		int headerY = Screen.height - 42;

		background.draw(g, 0, headerY);

		// Header text is drawn only while the second cache slot is empty. clearStringCache empties
		// it.
		if (stringCache[1] == null) {
			switch (current) {
			case 0: {
				int y = headerY + 1;
				drawFormattedText(g, 0, y, 570360148, config.firstCurrency, 2);
				y += (Fonts.regular.getHeight() - 3);
				drawFormattedText(g, 1, y, 570360146, config.secondStat, 0);
				drawFormattedText(g, 1, y + (Fonts.regular.getHeight() - 3),
						570360147, config.thirdStat, 0);
				break;
			}

			case 1: {
				int y = headerY + 1;
				drawIconRow(g, moneyIcon, 1, y,
						config.slotCost(cursor));
				// The template is formatted twice: first with the limit, then with the owned
				// amount.
				String withLimit = MathUtil.format(TextLookup.get(570360151),
						config.secondCurrencyLimit);
				String text = MathUtil.format(withLimit,
						config.secondCurrency);
				font.drawString(g, text,
						Screen.width - font.stringWidth(text) - 1, y);
				break;
			}

			case 2: {
				int y = headerY + 1;
				drawIconRow(g, moneyIcon, 1, y, config.itemPrice(cursor));
				drawFormattedText(g, 1, y, 570360150, config.thirdCurrency, 2);
				break;
			}

			case 3:
				switch (place.page) {
				case 0: {
					int y = headerY + 1;
					String name = TextLookup.get(570360160 + place.entry);
					font.drawString(g, name,
							Screen.width - font.stringWidth(name) - 1, y);
					switch (MenuTables.statusEntries[cursor]) {
					case 0: {
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								place.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
						break;
					}
					case 1:
						if (place.upgradeLevel < place.maxUpgradeLevel()) {
							drawIconRow(g, materialsIcon, 1, y,
									MenuTables.thirdCurrencyCosts[place.entry][place.upgradeLevel]);
							drawIconRow(g, workersIcon, 1, y,
									MenuTables.secondCurrencyCosts[place.entry][place.upgradeLevel]);
							int lineY = y + (font.getHeight() - 3);
							drawFormattedText(g, 0, lineY, 570360185,
									place.primaryValue(1), 2);
							drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
									570360184, place.secondaryValue(1), 2);
						}
						break;
					case 2: {
						drawIconRow(g, materialsIcon, 1, y,
								place.thirdCurrencyCost());
						drawIconRow(g, workersIcon, 1, y,
								place.secondCurrencyCost());
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								place.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
						break;
					}
					case 3: {
						drawIconRow(g, workersIcon, 1, y,
								MenuTables.secondCurrencyPrices[place.entry]);
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								place.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
						break;
					}
					case 4: {
						/*
						 * Price only shown once its level is reached
						 */
						if (MathUtil.unlockLevel(4) <= config.level) {
							drawIconRow(g, workersIcon, 1, y,
									MenuTables.unlockedSecondCurrencyPrices[place.entry]);
						}
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								place.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
						break;
					}
					case 5: {
						if (MathUtil.unlockLevel(5) <= config.level) {
							drawIconRow(g, moneyIcon, 1, y,
									MenuTables.firstCurrencyPrices[place.entry]);
						}
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								place.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
						break;
					}
					default:
						break;
					}
					break;
				}

				case 1: {
					int y = headerY + 1;
					if (place.entry != 1 || MenuTables.normalEntries[cursor] == 3) {
						drawIconRow(g, workersIcon, 1, y,
								MenuTables.entrySecondCurrencyPrices[place.entry]);
					}

					// The rank index selects from rankNames and must lie within that table.
					byte unitType = MathUtil.rankIndex(config.level, place.entry);
					String name = TextLookup.get(MenuTables.rankNames[unitType]);
					font.drawString(g, name,
							Screen.width - font.stringWidth(name) - 1, y);
					drawFormattedText(g, 0, y + (font.getHeight() - 3), 570360183,
							place.primaryValue(0), 2);
					break;
				}

				case 2: {
					int y = headerY + 1;
					switch (mode) {
					case 0: {
						String name = TextLookup.get(570360218);
						font.drawString(g, name,
								Screen.width - font.stringWidth(name) - 1, y);
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								place.primaryValue(0), 2);
						break;
					}
					case 1: {
						if (cursor == 6) {
							String name = TextLookup.get(570360218);
							font.drawString(g, name,
									Screen.width - font.stringWidth(name) - 1, y);
							int lineY = y + (font.getHeight() - 3);
							drawFormattedText(g, 0, lineY, 570360183,
									place.primaryValue(0), 2);
							break;
						}
						drawIconRow(g, materialsIcon, 1, y,
								MenuTables.modeThirdCurrencyCosts[cursor]);
						drawIconRow(g, workersIcon, 1, y,
								MenuTables.modeSecondCurrencyCosts[cursor]);
						String name = TextLookup.get(570360160 + cursor);
						font.drawString(g, name,
								Screen.width - font.stringWidth(name) - 1, y);
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								MenuTables.primaryValues[cursor][0], 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, MenuTables.secondaryValues[cursor][0], 2);
						break;
					}
					case 2: {
						if (cursor == 3) {
							String name = TextLookup.get(570360218);
							font.drawString(g, name,
									Screen.width - font.stringWidth(name) - 1, y);
							int lineY = y + (font.getHeight() - 3);
							drawFormattedText(g, 0, lineY, 570360183,
									place.primaryValue(0), 2);
							break;
						}
						byte unitType = MathUtil.rankIndex(config.level, cursor);
						drawIconRow(g, materialsIcon, 1, y,
								MenuTables.rankThirdCurrencyCosts[unitType]);
						drawIconRow(g, workersIcon, 1, y,
								MenuTables.rankSecondCurrencyCosts[unitType]);
						String name = TextLookup.get(MenuTables.rankNames[unitType]);
						font.drawString(g, name,
								Screen.width - font.stringWidth(name) - 1, y);

						int value = MenuTables.rankValues[unitType];

						/*
						 * Boosted entries show 120 percent of the value
						 */
						if (place.boosted) {
							value = MathUtil.scale(value, 120, 100);
						}

						drawFormattedText(g, 0, y + (font.getHeight() - 3),
								570360183, value, 2);
						break;
					}
					default:
						break;
					}
					break;
				}

				case 3: {
					int y = headerY + 1;
					String name;
					if (place.state == 0) {
						name = TextLookup.get(570360218);
					} else {
						name = TextLookup.get(570360160 + place.entry);
					}
					font.drawString(g, name,
							Screen.width - font.stringWidth(name) - 1, y);

					String caption = TextLookup.get(570360242);
					font.drawString(g, caption, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);

					if (place.state != 0) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
					}
					break;
				}

				case 4: {
					int y = headerY + 1;
					String name;
					if (place.state == 0) {
						name = TextLookup.get(570360218);
					} else {
						name = TextLookup.get(570360160 + place.entry);
					}
					font.drawString(g, name,
							Screen.width - font.stringWidth(name) - 1, y);

					drawFormattedText(g, 0, y, 570360248,
							place.primaryValue(0), 1);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, place.secondaryValue(0), 2);
					break;
				}

				case 5: {
					int y = headerY + 1;
					String name;
					if (place.state == 0) {
						name = TextLookup.get(570360218);
					} else {
						name = TextLookup.get(570360160 + place.entry);
					}
					font.drawString(g, name,
							Screen.width - font.stringWidth(name) - 1, y);

					String caption;
					if (place.state == 0) {
						caption = TextLookup.get(570360230);
					} else {
						caption = TextLookup.get(570360228);
					}
					font.drawString(g, caption, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);

					if (place.state != 0) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
					}
					break;
				}

				case 6: {
					int y = headerY + 1;
					String name = TextLookup.get(570360160
							+ place.entry);
					font.drawString(g, name, Screen.width
							- font.stringWidth(name) - 1, y);

					String caption = TextLookup.get(570360244);
					font.drawString(g, caption, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, place.secondaryValue(0), 2);

					if (MenuTables.pairEntries[cursor] == 2) {
						drawIconRow(g, workersIcon, 1, y,
								place.secondCurrencyCost());
						drawIconRow(g, materialsIcon, 1, y,
								place.thirdCurrencyCost());
						break;
					}
					drawIconRow(g, workersIcon, 1, y,
							MenuTables.secondCurrencyPrices[place.entry]);
					break;
				}

				case 7: {
					int y = headerY + 1;
					String text = TextLookup.get(570360160 + place.entry);
					font.drawString(g, text,
							Screen.width - font.stringWidth(text) - 1, y);

					text = TextLookup.get(570360245);
					font.drawString(g, text, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, place.secondaryValue(0), 2);

					drawIconRow(g, moneyIcon, 1, y,
							place.firstCurrencyCost);
					break;
				}

				case 8: {
					int y = headerY + 1;
					String name = TextLookup.get(570360160
							+ place.entry);
					font.drawString(g, name, Screen.width
							- font.stringWidth(name) - 1, y);

					String caption = TextLookup.get(570360189);
					font.drawString(g, caption, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, place.secondaryValue(0), 2);
					break;
				}

				case 9: {
					int y = headerY + 1;
					String text = TextLookup.get(570360160 + place.entry);
					font.drawString(g, text,
							Screen.width - font.stringWidth(text) - 1, y);

					text = TextLookup.get(570360191);
					font.drawString(g, text, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360185,
							place.primaryValue(1), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360184, place.secondaryValue(1), 2);
					break;
				}

				case 10: {
					int y = headerY + 1;
					String text;
					if (place.state == 2) {
						text = TextLookup.get(MenuTables.rankNames[MathUtil
								.rankIndex(config.level, place.entry)]);
					} else {
						text = TextLookup.get(570360160
								+ place.entry);
					}
					font.drawString(g, text, Screen.width
							- font.stringWidth(text) - 1, y);

					text = TextLookup.get(570360217);
					font.drawString(g, text, 1, y);

					if (place.state == 1) {
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								MenuTables.primaryValues[place.entry][0], 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182,
								MenuTables.secondaryValues[place.entry][0], 2);
						break;
					}

					int value = MenuTables.rankValues[MathUtil.rankIndex(
							config.level, place.entry)];

					if (place.boosted) {
						value = MathUtil.scale(value, 120, 100);
					}

					drawFormattedText(g, 0, y + (font.getHeight() - 3),
							570360183, value, 2);
					break;
				}

				case 11: {
					int y = headerY + 1;
					String text;
					if (place.state == 2) {
						text = TextLookup.get(MenuTables.rankNames[MathUtil
								.rankIndex(config.level, place.entry)]);
					} else {
						text = TextLookup.get(570360160 + place.entry);
					}
					font.drawString(g, text,
							Screen.width - font.stringWidth(text) - 1, y);

					text = TextLookup.get(570360188);
					font.drawString(g, text, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);

					if (place.state != 2) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
					}
					break;
				}

				case 12: {
					int y = headerY + 1;
					String text = TextLookup.get(570360160 + place.entry);
					font.drawString(g, text,
							Screen.width - font.stringWidth(text) - 1, y);

					text = TextLookup.get(570360190);
					font.drawString(g, text, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, place.secondaryValue(0), 2);
					break;
				}

				case 13: {
					int y = headerY + 1;
					String name;
					if (place.state == 0) {
						name = TextLookup.get(570360218);
					} else {
						name = TextLookup.get(570360160
								+ place.entry);
					}
					font.drawString(g, name, Screen.width
							- font.stringWidth(name) - 1, y);

					drawFormattedText(g, 0, y, 570360240, place.count, 1);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							place.primaryValue(0), 2);

					if (place.state != 0) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, place.secondaryValue(0), 2);
					}
					break;
				}

				default:
					break;
				}
				break;

			default:
				break;
			}
		}

		/*
		 * Highlighted icon of the current tab
		 */
		int selectedTab = tab;

		Sprite icon = null;

		switch (selectedTab) {
		case 0:
			icon = tabIconA;
			break;
		case 1:
			icon = tabIconB;
			break;
		case 2:
			icon = tabIconC;
			break;
		case 3:
			icon = tabIconD;
			break;
		default:
			break;
		}

		int selectedHeight = icon.getHeight();
		// The current tab is placed using tabIconD's width. It lines up with the strip only
		// while all four tab icons share one width.
		int slotWidth = tabIconD.getWidth();

		icon.draw(g, 100 + selectedTab * slotWidth, Screen.height - 42 - selectedHeight + 3);
	}

	/**
	 * Draws a vertical gauge: a frame filled with the color,
	 * the empty part in black, and the gauge icon above it
	 */
	private static void drawBar(Graphics g, int x, int y,
			int offset, int value, int max, int color, Sprite icon) {

		// The frame is always centred on x 13 with its top at y 78.
		int frameWidth = barFrame.getWidth();
		int frameHeight = barFrame.getHeight();

		int frameX = 13 - (frameWidth >> 1);

		g.setColor(color);

		// The color first fills the whole frame area. The black part is drawn after the frame, so
		// it covers both from the top down over emptyHeight pixels.
		g.fillRect(frameX, 78, frameWidth, frameHeight);

		barFrame.draw(g, frameX, 78);

		int emptyX = 13 - (frameWidth >> 1);

		int emptyHeight = MathUtil.mapRange(0, frameHeight, value, max);

		g.setColor(0);
		g.fillRect(emptyX, 78, frameWidth, emptyHeight);

		int iconWidth = icon.getWidth();

		int lift = 0;

		// The animation is chosen by sprite identity: gaugeIcon flashes, yellowGauge pulses and
		// orangeGauge glows. Every other bar is drawn with no offset.
		if (icon == gaugeIcon) {
			lift = flashOffset;
		} else if (icon == yellowGauge) {
			lift = pulseOffset;
		} else if (icon == orangeGauge) {
			lift = glowOffset;
		}

		icon.draw(g, 13 - (iconWidth >> 1), 61 - lift);
	}

	/**
	 * Draws a text whose "%s" is replaced by the value,
	 * left aligned for align 1, right aligned for align 2
	 */
	private static void drawFormattedText(Graphics g, int x, int y, int textId,
			int value, int align) {
		StringBuffer number = new StringBuffer();
		String pattern = TextLookup.get(textId);
		MathUtil.appendNumber(value, number);
		String text = MathUtil.replace(pattern, "%s", number.toString());

		// align 1 pins x to 1, and 2 right-aligns the text 1 pixel from the screen edge. Any
		// other value keeps the given x. The width is measured with Fonts.regular, which is the
		// font held in font.
		switch (align) {
		case 1:
			x = 1;
			break;
		case 2:
			x = Screen.width - Fonts.regular.stringWidth(text) - 1;
			break;
		default:
			break;
		}

		font.drawString(g, text, x, y);
	}

	private static void drawCaption(Graphics g, int x, int y, int value) {

		// The selector icon sits 3 pixels below the text line, and the text starts 2 pixels after the
		// mark.
		selectorIcon.draw(g, x, y + 3);

		int textX = x + (selectorIcon.getWidth() + 2);

		String text = TextLookup.get(570360219);
		text = MathUtil.format(text, value);

		font.drawString(g, text, textX, y);
	}

	/**
	 * Draws a cost row: a mark telling whether the owned amount
	 * covers the value, the currency icon and the value
	 */
	private static void drawIconRow(Graphics g, Sprite icon, int x,
			int y, int cost) {

		Sprite marker = null;

		int labelId = 0;

		int textY = y;
		int iconY = y + 3;

		int iconWidth = icon.getWidth();

		// The offset from y picks the line, where a line is the font height minus 3. materialsIcon
		// goes two lines down and the other two icons one line down; with font height 15 the
		// materialsIcon row is 24 pixels lower. icon must be one of these three, otherwise
		// marker stays null.
		if (icon == materialsIcon) {
			iconY += (font.getHeight() - 3) << 1;
			textY += (font.getHeight() - 3) << 1;
			labelId = 570360236;

			// actionIcon marks an owned amount that covers the value, including an exactly equal
			// amount. actionIconAlt marks one that falls short.
			if (config.thirdCurrency >= cost) {
				marker = GameEngine.actionIcon;
			} else {
				marker = GameEngine.actionIconAlt;
			}
		} else if (icon == workersIcon) {
			iconY += (font.getHeight() - 3);
			textY += (font.getHeight() - 3);
			labelId = 570360236;
			if (config.secondCurrency >= cost) {
				marker = GameEngine.actionIcon;
			} else {
				marker = GameEngine.actionIconAlt;
			}
		} else if (icon == moneyIcon) {
			iconY += (font.getHeight() - 3);
			textY += (font.getHeight() - 3);
			labelId = 570360237;
			if (config.firstCurrency >= cost) {
				marker = GameEngine.actionIcon;
			} else {
				marker = GameEngine.actionIconAlt;
			}
		}

		marker.draw(g, 3, iconY);
		icon.draw(g, 11, iconY);
		int selectorX = 11 + (iconWidth + 1);
		// The icons sit 3 pixels below the text line and the selector icon 4 pixels below it.
		iconY += 1;
		selectorIcon.draw(g, selectorX, iconY);
		drawFormattedText(g, selectorX + (selectorIcon.getWidth() + 2), textY, labelId, cost, 0);
	}

	static void reset() {
		cursor = 0;
		scrollTime = 0;
		scrollOffset = 0;
		scrolling = false;
		mode = 0;
		// After this, paint must not run on tab 3 until place is set again.
		place = null;
	}

	/**
	 * Moves the cursor back by the given steps, wrapping around
	 * the number of entries of the tab
	 */
	static byte wrapIndex(int tabIndex, byte start, int steps) {
		// These capacities must match getCursorLimit. For example, with capacity 3, start 0 and two
		// steps, the cursor goes to 2 and then 1. A capacity left at 0 wraps to -1.
		byte count = 0;
		switch (tabIndex) {
		case 0:
			return 0;

		case 1:
			count = 3;
			break;

		case 2:
			count = 6;
			break;

		case 3:
			if (place.page == 2) {
				switch (mode) {
				case 0:
					count = MenuTables.pageSizes[place.page];
					break;
				case 1:
					count = 7;
					break;
				case 2:
					count = getSlotCount();
					break;
				default:
					break;
				}
				break;
			}
			if (place.page == 1) {
				if (place.entry == 1) {
					count = 2;
					break;
				}
				count = 1;
				break;
			}
			count = MenuTables.pageSizes[place.page];
			break;

		default:
			break;
		}

		// start is expected to lie within 0 to capacity - 1. Only the wrap below zero is handled
		// here.
		byte index = start;
		for (int i = 0; i < steps; i++) {
			if (--index < 0) {
				index = (byte) (count - 1);
			}
		}

		return index;
	}

	/**
	 * Number of entries of the current tab
	 */
	public static int getCursorLimit() {
		// Keep these counts in step with wrapIndex. The fixed 7 of mode 1 matches the seven-entry
		// building icon arrays.
		byte limit = 0;
		switch (tab) {
		case 0:
			limit = 0;
			break;

		case 1:
			limit = 3;
			break;

		case 2:
			limit = 6;
			break;

		case 3:
			if (place.page == 2) {
				switch (mode) {
				case 0:
					limit = MenuTables.pageSizes[place.page];
					return limit;
				case 1:
					limit = 7;
					return limit;
				case 2:
					limit = getSlotCount();
					return limit;
				default:
					return limit;
				}
			}
			if (place.page == 1) {
				if (place.entry == 1) {
					limit = 2;
					break;
				}
				limit = 1;
				break;
			}
			limit = MenuTables.pageSizes[place.page];
			break;

		default:
			break;
		}
		return limit;
	}

	public static void setMode(int newMode) {
		// The cursor and scroll timer restart, but the scrolling flag keeps its value.
		mode = newMode;
		cursor = 0;
		scrollTime = 0;
	}

	public static void clearStringCache() {
		for (int i = 0; i < stringCache.length; i++) {
			stringCache[i] = null;
		}
	}

	/*
	 * Outside hard mode the levels 20, 29 and 32 show a fifth entry
	 */
	private static byte getSlotCount() {
		int count;

		// This must agree with steps 20 and 22 of loadSprites, which fill entry 4 only for these
		// levels.
		if (!GameEngine.hardMode) {
			switch (config.level) {
			case 20:
			case 29:
			case 32:
				count = 5;
				break;
			default:
				count = 4;
				break;
			}
		} else {
			count = 4;
		}
		return (byte) count;
	}
}
