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

	public static Item menuItem;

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

	public static Sprite staminaBar;
	public static Sprite manaBar;
	public static Sprite healthBar;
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
		int[] _title_coloer_table_value = new int[] { 5691239, 12320455,
				2801746, 1875532, 16043612, 16578228, 13937180, 11308580,
				16019036, 16560812, 14956060, 11812396, 6074084, 10277620,
				1345236, 1338020 };
	}

	static void bind(GameState state) {
		config = state;
		// tab returns to 0 together with the reset below, which clears menuItem, so the next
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
			if (staminaBar == null) {
				staminaBar = new Sprite(ImageLoader.load(33555436));
			}
			if (manaBar == null) {
				manaBar = new Sprite(ImageLoader.load(33555437));
			}
		}

		if (loadAll || step == 1) {
			if (healthBar == null) {
				healthBar = new Sprite(ImageLoader.load(33555435));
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
		staminaBar = null;
		manaBar = null;
		healthBar = null;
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
	 * @param timeDelta
	 */
	static void update(int timeDelta) {
		if (scrolling) {
			// Once the timer reaches 500 the animation stops and the timer returns to 0. The
			// switch below still runs once in this call and sets scrollOffset from timer 0.
			if ((scrollTime += timeDelta) >= 500) {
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
		arc = MathUtil.wave(angle = (angle + timeDelta) & 0x3ff, 1023, 360,
				4);

		if (flashing) {
			if ((flashTime += timeDelta) >= 300) {
				flashTime = 0;
				// The flash has no gauge flag to clear, because tab 0 always shows its gauge.
				flashing = false;
			}
			flashOffset = MathUtil.wave(flashTime, 300, 180, 4);
		}

		if (glowing) {
			if ((glowTime += timeDelta) >= 300) {
				glowTime = 0;
				glowing = false;
				// Ending the glow also closes the item gauge, so tab 2 shows its list again on
				// the next paint.
				config.itemGaugeActive = false;
			}
			glowOffset = MathUtil.wave(glowTime, 300, 180, 4);
		}

		if (pulsing) {
			if ((pulseTime += timeDelta) >= 300) {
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

		boolean drawArrows = true;
		boolean drawPanel = true;
		int currentTab = tab;

		// Tab 3 needs menuItem to be non-null. Page 3 of that tab has no side panel.
		if (currentTab == 3 && menuItem.page == 3) {
			drawPanel = false;
		}

		if (drawPanel) {
			// row is the x of the panel icons: 27 minus the background width. A background wider
			// than 27 therefore starts left of the screen edge.
			int row = 27 - CarouselMenu.background.getWidth();

			CarouselMenu.paintHighlight(g, row, 70, 0, 140);

			// This fixed row pitch is also what update uses for the scroll.
			rowHeight = 46;

			int y = 70;

			int rightNoFall = 12;

			/*
			 * First visible row, one above the cursor, two while scrolling up
			 */
			byte tabIndex = 0;

			// The loops below draw four rows starting at tabIndex. At rest the first row is one
			// entry above the cursor, so the cursor sits in the second row. Direction 0 also
			// starts one row higher, at y = 70 - 46 = 24. Direction 1 starts two entries back at y
			// = 70.
			if (scrolling) {
				switch (scrollDir) {
				case 0:
					y = 70 - rowHeight;
					tabIndex = wrapIndex(currentTab, cursor, 1);
					break;
				case 1:
					tabIndex = wrapIndex(currentTab, cursor, 2);
					break;
				default:
					break;
				}
			} else {
				tabIndex = wrapIndex(currentTab, cursor, 1);
			}

			switch (currentTab) {
			case 0:
				drawBar(g, 0, 70, 0, config.progress, 15000, 65280,
						gaugeIcon);
				drawArrows = false;
				break;

			case 1:
				if (config.skillGaugeActive) {
					drawBar(g, 0, 70, 0, config.skillGaugeValue,
							config.skillGaugeMax, 16776960, yellowGauge);
					drawArrows = false;
					break;
				}
				g.setClip(0, 70, Screen.width, 140);
				// Rows start at 70, 116, 162 and 208, while the clip ends at 210, so the fourth
				// row only shows while the list scrolls. For example, with cursor 0 wrapIndex gives
				// 2, and slots 2, 3, 4 and 5 map to labels 2, 0, 1 and 2.
				for (int slot = tabIndex; slot < tabIndex + 3 + 1; slot++) {
					Sprite ltNextIcon;
					// slot % 3 wraps both the highlight test and the label index, so the list
					// repeats around.
					if (slot % 3 == cursor) {
						ltNextIcon = selectedHireIcon;
					} else {
						ltNextIcon = hireIcon;
					}

					int width = ltNextIcon.getWidth();
					int height = ltNextIcon.getHeight();

					ltNextIcon.draw(g, row + rightNoFall, scrollOffset + y
							+ (rowHeight >> 1) - (height >> 1));

					drawCaption(g, row + rightNoFall + width - 13,
							scrollOffset + y + (rowHeight >> 1) + (height >> 1)
									- 9, MenuTables.skillLabels[slot % 3]);

					y += rowHeight;
				}
				break;

			case 2:
				if (config.itemGaugeActive) {
					drawBar(g, 0, 70, 0, config.itemGaugeValue,
							config.itemGaugeMax, 16776960, orangeGauge);
					drawArrows = false;
					break;
				}
				g.setClip(0, 70, Screen.width, 140);
				for (int slot = tabIndex; slot < tabIndex + 3 + 1; slot++) {
					Sprite ltNextIcon;
					if (slot % 6 == cursor) {
						ltNextIcon = selectedPurchaseIcon;
					} else {
						ltNextIcon = purchaseIcon;
					}

					int width = ltNextIcon.getWidth();
					int height = ltNextIcon.getHeight();

					ltNextIcon.draw(g, row + rightNoFall, scrollOffset + y
							+ (rowHeight >> 1) - (height >> 1));

					drawCaption(g, row + rightNoFall + width - 13,
							scrollOffset + y + (rowHeight >> 1) + (height >> 1)
									- 9, MenuTables.itemLabels[slot % 6]);
					y += rowHeight;
				}
				break;

			case 3:
				switch (menuItem.page) {
				case 0:
					g.setClip(0, 70, Screen.width, 140);
					for (int slot = tabIndex; slot < tabIndex + 3 + 1; slot++) {
						int index = slot % MenuTables.statusEntries.length;
						int spriteIndex = MenuTables.statusEntries[index];
						Sprite ltNextIcon;

						/*
						 * Entries above the current level are drawn locked
						 */
						if (index == cursor) {
							// A locked entry uses lockedSelectedIcon under the cursor and lockedIcon
							// elsewhere. The page 1 and page 2 branches follow the same rule.
							if (MathUtil.unlockLevel(spriteIndex) > config.level) {
								ltNextIcon = lockedSelectedIcon;
							} else {
								ltNextIcon = selectedSlots[spriteIndex];
							}
						} else if (MathUtil.unlockLevel(spriteIndex) > config.level) {
							ltNextIcon = lockedIcon;
						} else {
							ltNextIcon = slots[spriteIndex];
						}

						int height = ltNextIcon.getHeight();
						ltNextIcon.draw(g, row + rightNoFall, scrollOffset + y
								+ (rowHeight >> 1) - (height >> 1));
						y += rowHeight;
					}
					break;

				case 1: {
					drawArrows = false;
					if (menuItem.entry == 1) {
						drawArrows = true;
						int entryY = y + (rowHeight >> 1);
						for (int i = 0; i < 2; i++) {
							int index = i % 2;
							int spriteIndex;
							if (menuItem.alternate) {
								spriteIndex = MenuTables.alternateEntries[index];
							} else {
								spriteIndex = MenuTables.normalEntries[index];
							}

							Sprite ltNextIcon;
							if (index == cursor) {
								if (spriteIndex == 12
										&& config.level < MathUtil.unlockLevel(12)) {
									ltNextIcon = lockedSelectedIcon;
								} else {
									ltNextIcon = selectedSlots[spriteIndex];
								}
							} else if (spriteIndex == 12
									&& config.level < MathUtil.unlockLevel(12)) {
								ltNextIcon = lockedIcon;
							} else {
								ltNextIcon = slots[spriteIndex];
							}

							int height = ltNextIcon.getHeight();
							ltNextIcon.draw(g, row + rightNoFall, entryY
									+ (rowHeight >> 1) - (height >> 1) + 4);
							entryY += rowHeight;
						}
						break;
					}
					g.setClip(0, 70, Screen.width, 140);
					int entryY = y + rowHeight;
					int height = selectedSlots[3].getHeight();
					selectedSlots[3].draw(g, row + rightNoFall, scrollOffset
							+ entryY + (rowHeight >> 1) - (height >> 1));
					break;
				}

				case 2:
					g.setClip(0, 70, Screen.width, 140);
					switch (mode) {
					case 0:
						for (int slot = tabIndex; slot < tabIndex + 3 + 1; slot++) {
							int index = slot % MenuTables.pageSizes[menuItem.page];
							int spriteIndex = MenuTables.listEntries[index];
							Sprite ltNextIcon;
							if (index == cursor) {
								ltNextIcon = selectedSlots[spriteIndex];
							} else {
								ltNextIcon = slots[spriteIndex];
							}

							int nextHeight = ltNextIcon.getHeight();
							ltNextIcon.draw(g, row + rightNoFall, scrollOffset + y
									+ (rowHeight >> 1) - (nextHeight >> 1));
							y += rowHeight;
						}
						break;

					case 1:
						for (int slot = tabIndex; slot < tabIndex + 3 + 1; slot++) {
							Sprite ltNextIcon;
							if (slot % 7 == cursor) {
								// In hard mode every page entry counts as unlocked, whatever the
								// level.
								if (MenuTables.pageUnlockLevels[cursor] > config.level
										&& !GameEngine.hardMode) {
									ltNextIcon = lockedSelectedIcon;
								} else {
									ltNextIcon = selectedBuildingIcons[cursor];
								}
							} else if (MenuTables.pageUnlockLevels[slot % 7] > config.level
									&& !GameEngine.hardMode) {
								ltNextIcon = lockedIcon;
							} else {
								ltNextIcon = buildingIcons[slot % 7];
							}

							int nextHeight = ltNextIcon.getHeight();
							ltNextIcon.draw(g, row + rightNoFall, scrollOffset + y
									+ (rowHeight >> 1) - (nextHeight >> 1));
							y += rowHeight;
						}
						break;

					case 2:
						for (int slot = tabIndex; slot < tabIndex + 3 + 1; slot++) {
							Sprite ltNextIcon;
							// Entry 4 exists only when getSlotCount returns 5. This matches the
							// levels for which loadSprites fills entry 4 of both unit icon arrays.
							int index = slot % getSlotCount();
							if (index == cursor) {
								if (MenuTables.extraUnlockLevels[cursor] > config.level
										&& !GameEngine.hardMode) {
									ltNextIcon = lockedSelectedIcon;
								} else {
									ltNextIcon = selectedUnitIcons[cursor];
								}
							} else if (MenuTables.extraUnlockLevels[index] > config.level
									&& !GameEngine.hardMode) {
								ltNextIcon = lockedIcon;
							} else {
								ltNextIcon = unitIcons[index];
							}

							int nextHeight = ltNextIcon.getHeight();
							ltNextIcon.draw(g, row + rightNoFall, scrollOffset + y
									+ (rowHeight >> 1) - (nextHeight >> 1));
							y += rowHeight;
						}
						break;

					default:
						break;
					}
					break;

				case 4: {
					drawArrows = false;
					int entryY = y + rowHeight;
					int height = selectedSlots[6].getHeight();
					selectedSlots[6].draw(g, row + rightNoFall, scrollOffset
							+ entryY + (rowHeight >> 1) - (height >> 1));
					break;
				}

				case 5: {
					drawArrows = false;
					int entryY = y + rowHeight;
					int height = selectedSlots[11].getHeight();
					selectedSlots[11].draw(g, row + rightNoFall, scrollOffset
							+ entryY + (rowHeight >> 1) - (height >> 1));
					break;
				}

				case 6: {
					int entryY = y + (rowHeight >> 1);
					for (int i = 0; i < 2; i++) {
						int index = i % MenuTables.pageSizes[menuItem.page];
						int spriteIndex = MenuTables.pairEntries[index];
						Sprite ltNextIcon;
						if (index == cursor) {
							ltNextIcon = selectedSlots[spriteIndex];
						} else {
							ltNextIcon = slots[spriteIndex];
						}

						int nextHeight = ltNextIcon.getHeight();
						ltNextIcon.draw(g, row + rightNoFall, scrollOffset
								+ entryY + (rowHeight >> 1) - (nextHeight >> 1));
						entryY += rowHeight;
					}
					break;
				}

				case 7: {
					g.setClip(0, 70, Screen.width, 140);
					drawArrows = false;
					int entryY = y + rowHeight;
					int height = selectedSlots[6].getHeight();
					selectedSlots[6].draw(g, row + rightNoFall, scrollOffset
							+ entryY + (rowHeight >> 1) - (height >> 1));
					break;
				}

				case 8:
					drawBar(g, 0, 70, 0, menuItem.gaugeValue,
							menuItem.gaugeMax, 16776960, serveGauge);
					drawArrows = false;
					break;

				case 9:
					drawBar(g, 0, 70, 0, menuItem.gaugeValue,
							menuItem.gaugeMax, 16776960, upgradeGauge);
					drawArrows = false;
					break;

				case 10:
					drawBar(g, 0, 70, 0, menuItem.gaugeValue,
							menuItem.gaugeMax, 16776960, buildGauge);
					drawArrows = false;
					break;

				case 11:
					drawBar(g, 0, 70, 0, menuItem.gaugeValue,
							menuItem.gaugeMax, 16776960, clearGauge);
					drawArrows = false;
					break;

				case 12:
					drawBar(g, 0, 70, 0, menuItem.gaugeValue,
							menuItem.gaugeMax, 16776960, extendGauge);
					drawArrows = false;
					break;

				case 13: {
					drawArrows = true;
					int entryY = y + (rowHeight >> 1);
					for (int i = 0; i < 2; i++) {
						int index = i % MenuTables.pageSizes[menuItem.page];
						int spriteIndex = MenuTables.otherPairEntries[index];
						Sprite ltNextIcon;
						if (index == cursor) {
							ltNextIcon = selectedSlots[spriteIndex];
						} else {
							ltNextIcon = slots[spriteIndex];
						}

						int nextHeight = ltNextIcon.getHeight();
						ltNextIcon.draw(g, row + rightNoFall, entryY
								+ (rowHeight >> 1) - (nextHeight >> 1));
						entryY += rowHeight;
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
			if (drawArrows) {
				GameEngine.drawNumber(g, 1, row + 15 - 9, 201 - arc);
			}
			if (drawArrows) {
				GameEngine.drawNumber(g, 0, row + 15 - 9, 61 + arc);
			}
			// These positions are stored even when drawArrows is false. The arc moves the two
			// arrows in opposite directions: with arc 3, one is at 198 and the other at 64.
			topIconX = row + 15 - 9;
			topIconY = 201 - arc;
			bottomIconX = row + 15 - 9;
			bottomIconY = 61 + arc;
		}

		/*
		 * Tab strip, without the last tab when nothing is selected
		 */
		int tabCount = 4;

		// This is read before the null check below, so tabs needs an entry for every tab,
		// including 3.
		Sprite header = tabs[currentTab];

		// Without a selected item the fourth tab is left out of the strip.
		if (menuItem == null) {
			tabCount--;
		}

		int tabWidth = tabIconA.getWidth();
		int i_2 = tabIconA.getHeight() - 2;

		// The strip is placed so that the first tab icon starts at x 100, and each tab lies one
		// icon width further right.
		int tabBarWidth = 100 - tabWidth;
		// With tab height h, inactive tabs land at Screen.height - 37 - h. The current tab, drawn
		// last, lands at Screen.height - 39 - h, 2 pixels higher.
		int y_ = Screen.height - 42 - i_2 + 3;

		tabBar.draw(g, tabBarWidth, y_);

		int j_ = tabBarWidth + tabWidth;

		for (int i = 0; i < tabCount; i++) {
			// The current tab is skipped here and drawn at the end, after the header.
			if (i != tab) {
				Sprite ltNextIcon = null;
				switch (i) {
				case 0:
					ltNextIcon = tabIconA;
					break;
				case 1:
					ltNextIcon = tabIconB;
					break;
				case 2:
					ltNextIcon = tabIconC;
					break;
				case 3:
					ltNextIcon = tabIconD;
					break;
				default:
					break;
				}
				ltNextIcon.draw(g, j_, Screen.height - 42 - i_2 + 3);
			}
			j_ += tabWidth;
		}

		int headerY = Screen.height - 42;

		header.draw(g, 0, headerY);

		// Header text is drawn only while the second cache slot is empty. clearStringCache empties
		// it.
		if (stringCache[1] == null) {
			switch (currentTab) {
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
				drawIconRow(g, staminaBar, 1, y,
						config.slotCost((int) cursor));
				// The template is formatted twice: first with the limit, then with the owned
				// amount.
				String string = MathUtil.format(TextLookup.get(570360151),
						config.secondCurrencyLimit);
				String statusString = MathUtil.format(string,
						config.secondCurrency);
				font.drawString(g, statusString,
						Screen.width - font.stringWidth(statusString) - 1, y);
				break;
			}

			case 2: {
				int y = headerY + 1;
				drawIconRow(g, staminaBar, 1, y, config.itemPrice(cursor));
				drawFormattedText(g, 1, y, 570360150, config.thirdCurrency, 2);
				break;
			}

			case 3:
				switch (menuItem.page) {
				case 0: {
					int y = headerY + 1;
					String string = TextLookup.get(570360160 + menuItem.entry);
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);
					switch (MenuTables.statusEntries[cursor]) {
					case 0: {
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								menuItem.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
						break;
					}
					case 1:
						if (menuItem.upgradeLevel < menuItem.maxUpgradeLevel()) {
							drawIconRow(g, healthBar, 1, y,
									MenuTables.thirdCurrencyCosts[menuItem.entry][menuItem.upgradeLevel]);
							drawIconRow(g, manaBar, 1, y,
									MenuTables.secondCurrencyCosts[menuItem.entry][menuItem.upgradeLevel]);
							int lineY = y + (font.getHeight() - 3);
							drawFormattedText(g, 0, lineY, 570360185,
									menuItem.primaryValue(1), 2);
							drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
									570360184, menuItem.secondaryValue(1), 2);
						}
						break;
					case 2: {
						drawIconRow(g, healthBar, 1, y,
								menuItem.thirdCurrencyCost());
						drawIconRow(g, manaBar, 1, y,
								menuItem.secondCurrencyCost());
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								menuItem.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
						break;
					}
					case 3: {
						drawIconRow(g, manaBar, 1, y,
								MenuTables.secondCurrencyPrices[menuItem.entry]);
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								menuItem.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
						break;
					}
					case 4: {
						/*
						 * Price only shown once its level is reached
						 */
						if (MathUtil.unlockLevel(4) <= config.level) {
							drawIconRow(g, manaBar, 1, y,
									MenuTables.unlockedSecondCurrencyPrices[menuItem.entry]);
						}
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								menuItem.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
						break;
					}
					case 5: {
						if (MathUtil.unlockLevel(5) <= config.level) {
							drawIconRow(g, staminaBar, 1, y,
									MenuTables.firstCurrencyPrices[menuItem.entry]);
						}
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								menuItem.primaryValue(0), 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
						break;
					}
					default:
						break;
					}
					break;
				}

				case 1: {
					int y = headerY + 1;
					if (menuItem.entry != 1 || MenuTables.normalEntries[cursor] == 3) {
						drawIconRow(g, manaBar, 1, y,
								MenuTables.entrySecondCurrencyPrices[menuItem.entry]);
					}

					// The rank index selects from rankNames and must lie within that table.
					byte pos = MathUtil.rankIndex(config.level, menuItem.entry);
					String string = TextLookup.get(MenuTables.rankNames[pos]);
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);
					drawFormattedText(g, 0, y + (font.getHeight() - 3), 570360183,
							menuItem.primaryValue(0), 2);
					break;
				}

				case 2: {
					int y = headerY + 1;
					switch (mode) {
					case 0: {
						String string = TextLookup.get(570360218);
						font.drawString(g, string,
								Screen.width - font.stringWidth(string) - 1, y);
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								menuItem.primaryValue(0), 2);
						break;
					}
					case 1: {
						if (cursor == 6) {
							String string = TextLookup.get(570360218);
							font.drawString(g, string,
									Screen.width - font.stringWidth(string) - 1, y);
							int lineY = y + (font.getHeight() - 3);
							drawFormattedText(g, 0, lineY, 570360183,
									menuItem.primaryValue(0), 2);
							break;
						}
						drawIconRow(g, healthBar, 1, y,
								MenuTables.modeThirdCurrencyCosts[cursor]);
						drawIconRow(g, manaBar, 1, y,
								MenuTables.modeSecondCurrencyCosts[cursor]);
						String string = TextLookup.get(570360160 + cursor);
						font.drawString(g, string,
								Screen.width - font.stringWidth(string) - 1, y);
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								MenuTables.primaryValues[cursor][0], 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, MenuTables.secondaryValues[cursor][0], 2);
						break;
					}
					case 2: {
						if (cursor == 3) {
							String string = TextLookup.get(570360218);
							font.drawString(g, string,
									Screen.width - font.stringWidth(string) - 1, y);
							int lineY = y + (font.getHeight() - 3);
							drawFormattedText(g, 0, lineY, 570360183,
									menuItem.primaryValue(0), 2);
							break;
						}
						byte pos = MathUtil.rankIndex(config.level, cursor);
						drawIconRow(g, healthBar, 1, y,
								MenuTables.rankThirdCurrencyCosts[pos]);
						drawIconRow(g, manaBar, 1, y,
								MenuTables.rankSecondCurrencyCosts[pos]);
						String string = TextLookup.get(MenuTables.rankNames[pos]);
						font.drawString(g, string,
								Screen.width - font.stringWidth(string) - 1, y);

						int fusionValue = MenuTables.rankValues[pos];

						/*
						 * Boosted entries show 120 percent of the value
						 */
						if (menuItem.boosted) {
							fusionValue = MathUtil.scale(fusionValue, 120, 100);
						}

						drawFormattedText(g, 0, y + (font.getHeight() - 3),
								570360183, fusionValue, 2);
						break;
					}
					default:
						break;
					}
					break;
				}

				case 3: {
					int y = headerY + 1;
					String string;
					if (menuItem.state == 0) {
						string = TextLookup.get(570360218);
					} else {
						string = TextLookup.get(570360160 + menuItem.entry);
					}
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					String statusString = TextLookup.get(570360242);
					font.drawString(g, statusString, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);

					if (menuItem.state != 0) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
					}
					break;
				}

				case 4: {
					int y = headerY + 1;
					String string;
					if (menuItem.state == 0) {
						string = TextLookup.get(570360218);
					} else {
						string = TextLookup.get(570360160 + menuItem.entry);
					}
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					drawFormattedText(g, 0, y, 570360248,
							menuItem.primaryValue(0), 1);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, menuItem.secondaryValue(0), 2);
					break;
				}

				case 5: {
					int y = headerY + 1;
					String string;
					if (menuItem.state == 0) {
						string = TextLookup.get(570360218);
					} else {
						string = TextLookup.get(570360160 + menuItem.entry);
					}
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					String statusString;
					if (menuItem.state == 0) {
						statusString = TextLookup.get(570360230);
					} else {
						statusString = TextLookup.get(570360228);
					}
					font.drawString(g, statusString, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);

					if (menuItem.state != 0) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
					}
					break;
				}

				case 6: {
					int y = headerY + 1;
					String statusString = TextLookup.get(570360160
							+ menuItem.entry);
					font.drawString(g, statusString, Screen.width
							- font.stringWidth(statusString) - 1, y);

					String string = TextLookup.get(570360244);
					font.drawString(g, string, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, menuItem.secondaryValue(0), 2);

					if (MenuTables.pairEntries[cursor] == 2) {
						drawIconRow(g, manaBar, 1, y,
								menuItem.secondCurrencyCost());
						drawIconRow(g, healthBar, 1, y,
								menuItem.thirdCurrencyCost());
						break;
					}
					drawIconRow(g, manaBar, 1, y,
							MenuTables.secondCurrencyPrices[menuItem.entry]);
					break;
				}

				case 7: {
					int y = headerY + 1;
					String string = TextLookup.get(570360160 + menuItem.entry);
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					string = TextLookup.get(570360245);
					font.drawString(g, string, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, menuItem.secondaryValue(0), 2);

					drawIconRow(g, staminaBar, 1, y,
							menuItem.firstCurrencyCost);
					break;
				}

				case 8: {
					int y = headerY + 1;
					String statusString = TextLookup.get(570360160
							+ menuItem.entry);
					font.drawString(g, statusString, Screen.width
							- font.stringWidth(statusString) - 1, y);

					String string = TextLookup.get(570360189);
					font.drawString(g, string, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, menuItem.secondaryValue(0), 2);
					break;
				}

				case 9: {
					int y = headerY + 1;
					String string = TextLookup.get(570360160 + menuItem.entry);
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					string = TextLookup.get(570360191);
					font.drawString(g, string, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360185,
							menuItem.primaryValue(1), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360184, menuItem.secondaryValue(1), 2);
					break;
				}

				case 10: {
					int y = headerY + 1;
					String statusString;
					if (menuItem.state == 2) {
						statusString = TextLookup.get(MenuTables.rankNames[MathUtil
								.rankIndex(config.level, menuItem.entry)]);
					} else {
						statusString = TextLookup.get(570360160
								+ menuItem.entry);
					}
					font.drawString(g, statusString, Screen.width
							- font.stringWidth(statusString) - 1, y);

					statusString = TextLookup.get(570360217);
					font.drawString(g, statusString, 1, y);

					if (menuItem.state == 1) {
						int lineY = y + (font.getHeight() - 3);
						drawFormattedText(g, 0, lineY, 570360183,
								MenuTables.primaryValues[menuItem.entry][0], 2);
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182,
								MenuTables.secondaryValues[menuItem.entry][0], 2);
						break;
					}

					int value = MenuTables.rankValues[MathUtil.rankIndex(
							config.level, menuItem.entry)];

					if (menuItem.boosted) {
						value = MathUtil.scale(value, 120, 100);
					}

					drawFormattedText(g, 0, y + (font.getHeight() - 3),
							570360183, value, 2);
					break;
				}

				case 11: {
					int y = headerY + 1;
					String string;
					if (menuItem.state == 2) {
						string = TextLookup.get(MenuTables.rankNames[MathUtil
								.rankIndex(config.level, menuItem.entry)]);
					} else {
						string = TextLookup.get(570360160 + menuItem.entry);
					}
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					string = TextLookup.get(570360188);
					font.drawString(g, string, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);

					if (menuItem.state != 2) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
					}
					break;
				}

				case 12: {
					int y = headerY + 1;
					String string = TextLookup.get(570360160 + menuItem.entry);
					font.drawString(g, string,
							Screen.width - font.stringWidth(string) - 1, y);

					string = TextLookup.get(570360190);
					font.drawString(g, string, 1, y);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);
					drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
							570360182, menuItem.secondaryValue(0), 2);
					break;
				}

				case 13: {
					int y = headerY + 1;
					String statusString;
					if (menuItem.state == 0) {
						statusString = TextLookup.get(570360218);
					} else {
						statusString = TextLookup.get(570360160
								+ menuItem.entry);
					}
					font.drawString(g, statusString, Screen.width
							- font.stringWidth(statusString) - 1, y);

					drawFormattedText(g, 0, y, 570360240, menuItem.count, 1);

					int lineY = y + (font.getHeight() - 3);
					drawFormattedText(g, 0, lineY, 570360183,
							menuItem.primaryValue(0), 2);

					if (menuItem.state != 0) {
						drawFormattedText(g, 0, lineY + (font.getHeight() - 3),
								570360182, menuItem.secondaryValue(0), 2);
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

		Sprite ltBar = null;

		switch (selectedTab) {
		case 0:
			ltBar = tabIconA;
			break;
		case 1:
			ltBar = tabIconB;
			break;
		case 2:
			ltBar = tabIconC;
			break;
		case 3:
			ltBar = tabIconD;
			break;
		default:
			break;
		}

		int i = ltBar.getHeight();
		// The current tab is placed using tabIconD's width. It lines up with the strip only
		// while all four tab icons share one width.
		int k = tabIconD.getWidth();

		ltBar.draw(g, 100 + selectedTab * k, Screen.height - 42 - i + 3);
	}

	/**
	 * Draws a vertical gauge: a frame filled with the color,
	 * the empty part in black, and the gauge icon above it
	 */
	private static void drawBar(Graphics g, int xOffset, int yOffset,
			int unUsed, int current, int capacity, int color, Sprite ltIcon) {

		// The frame is always centred on x 13 with its top at y 78.
		int barFrameWidth = barFrame.getWidth();
		int barFrameHeight = barFrame.getHeight();

		int x = 13 - (barFrameWidth >> 1);

		int j = barFrameWidth;
		int k = barFrameHeight;

		g.setColor(color);

		// The color first fills the whole frame area. The black part is drawn after the frame, so
		// it covers both from the top down over l pixels.
		g.fillRect(x, 78, j, k);

		barFrame.draw(g, x, 78);

		int emptyX = 13 - (barFrameWidth >> 1);

		int l = MathUtil.mapRange(0, barFrameHeight, current, capacity);

		g.setColor(0);
		g.fillRect(emptyX, 78, barFrameWidth, l);

		int iconWidth = ltIcon.getWidth();

		int sOff = 0;

		// The animation is chosen by sprite identity: gaugeIcon flashes, yellowGauge pulses and
		// orangeGauge glows. Every other bar is drawn with no offset.
		if (ltIcon == gaugeIcon) {
			sOff = flashOffset;
		} else if (ltIcon == yellowGauge) {
			sOff = pulseOffset;
		} else if (ltIcon == orangeGauge) {
			sOff = glowOffset;
		}

		ltIcon.draw(g, 13 - (iconWidth >> 1), 61 - sOff);
	}

	/**
	 * Draws a text whose "%s" is replaced by the value,
	 * left aligned for alignType 1, right aligned for alignType 2
	 */
	private static void drawFormattedText(Graphics g, int x, int y, int main,
			int currentValue, int alignType) {
		StringBuffer sb = new StringBuffer();
		String stringText = TextLookup.get(main);
		MathUtil.appendNumber(currentValue, sb);
		String textString = MathUtil.replace(stringText, "%s", sb.toString());

		// alignType 1 pins x to 1, and 2 right-aligns the text 1 pixel from the screen edge. Any
		// other value keeps the given x. The width is measured with Fonts.regular, which is the
		// font held in font.
		switch (alignType) {
		case 1:
			x = 1;
			break;
		case 2:
			x = Screen.width - Fonts.regular.stringWidth(textString) - 1;
			break;
		default:
			break;
		}

		font.drawString(g, textString, x, y);
	}

	private static void drawCaption(Graphics g, int row, int y, int subCatonger) {

		// The selector icon sits 3 pixels below the text line, and the text starts 2 pixels after the
		// mark.
		selectorIcon.draw(g, row, y + 3);

		int x = row + (selectorIcon.getWidth() + 2);

		String string = TextLookup.get(570360219);
		string = MathUtil.format(string, subCatonger);

		font.drawString(g, string, x, y);
	}

	/**
	 * Draws a cost row: a mark telling whether the owned amount
	 * covers the value, the currency icon and the value
	 */
	private static void drawIconRow(Graphics g, Sprite sprite, int unused,
			int y, int value) {

		Sprite ltOptionIcon = null;

		int sID = 0;

		int b2 = y;
		int b = y + 3;

		int width = sprite.getWidth();

		// The offset from y picks the line, where a line is the font height minus 3. healthBar
		// goes two lines down and the other two icons one line down; with font height 15 the
		// healthBar row is 24 pixels lower. sprite must be one of these three, otherwise
		// ltOptionIcon stays null.
		if (sprite == healthBar) {
			b += (font.getHeight() - 3) << 1;
			b2 += (font.getHeight() - 3) << 1;
			sID = 570360236;

			// actionIcon marks an owned amount that covers the value, including an exactly equal
			// amount. actionIconAlt marks one that falls short.
			if (config.thirdCurrency >= value) {
				ltOptionIcon = GameEngine.actionIcon;
			} else {
				ltOptionIcon = GameEngine.actionIconAlt;
			}
		} else if (sprite == manaBar) {
			b += (font.getHeight() - 3);
			b2 += (font.getHeight() - 3);
			sID = 570360236;
			if (config.secondCurrency >= value) {
				ltOptionIcon = GameEngine.actionIcon;
			} else {
				ltOptionIcon = GameEngine.actionIconAlt;
			}
		} else if (sprite == staminaBar) {
			b += (font.getHeight() - 3);
			b2 += (font.getHeight() - 3);
			sID = 570360237;
			if (config.firstCurrency >= value) {
				ltOptionIcon = GameEngine.actionIcon;
			} else {
				ltOptionIcon = GameEngine.actionIconAlt;
			}
		}

		ltOptionIcon.draw(g, 3, b);
		sprite.draw(g, 11, b);
		int x = 11 + (width + 1);
		// The icons sit 3 pixels below the text line and the selector icon 4 pixels below it.
		b += 1;
		selectorIcon.draw(g, x, b);
		drawFormattedText(g, x + (selectorIcon.getWidth() + 2), b2, sID, value, 0);
	}

	static void reset() {
		cursor = 0;
		scrollTime = 0;
		scrollOffset = 0;
		scrolling = false;
		mode = 0;
		// After this, paint must not run on tab 3 until menuItem is set again.
		menuItem = null;
	}

	/**
	 * Moves the cursor back by the given steps, wrapping around
	 * the number of entries of the tab
	 */
	static byte wrapIndex(int subCat, byte start, int stepModifier) {
		// These capacities must match getCursorLimit. For example, with capacity 3, start 0 and two
		// steps, the cursor goes to 2 and then 1. A capacity left at 0 wraps to -1.
		byte stepCapacity = 0;
		switch (subCat) {
		case 0:
			return 0;

		case 1:
			stepCapacity = 3;
			break;

		case 2:
			stepCapacity = 6;
			break;

		case 3:
			if (menuItem.page == 2) {
				switch (mode) {
				case 0:
					stepCapacity = MenuTables.pageSizes[menuItem.page];
					break;
				case 1:
					stepCapacity = 7;
					break;
				case 2:
					stepCapacity = getSlotCount();
					break;
				default:
					break;
				}
				break;
			}
			if (menuItem.page == 1) {
				if (menuItem.entry == 1) {
					stepCapacity = 2;
					break;
				}
				stepCapacity = 1;
				break;
			}
			stepCapacity = MenuTables.pageSizes[menuItem.page];
			break;

		default:
			break;
		}

		// start is expected to lie within 0 to capacity - 1. Only the wrap below zero is handled
		// here.
		byte currentcursor = start;
		for (int i = 0; i < stepModifier; i++) {
			if (--currentcursor < 0) {
				currentcursor = (byte) (stepCapacity - 1);
			}
		}

		return currentcursor;
	}

	/**
	 * Number of entries of the current tab
	 */
	public static int getCursorLimit() {
		// Keep these counts in step with wrapIndex. The fixed 7 of mode 1 matches the seven-entry
		// building icon arrays.
		byte total = 0;
		switch (tab) {
		case 0:
			total = 0;
			break;

		case 1:
			total = 3;
			break;

		case 2:
			total = 6;
			break;

		case 3:
			if (menuItem.page == 2) {
				switch (mode) {
				case 0:
					total = MenuTables.pageSizes[menuItem.page];
					return total;
				case 1:
					total = 7;
					return total;
				case 2:
					total = getSlotCount();
					return total;
				default:
					return total;
				}
			}
			if (menuItem.page == 1) {
				if (menuItem.entry == 1) {
					total = 2;
					break;
				}
				total = 1;
				break;
			}
			total = MenuTables.pageSizes[menuItem.page];
			break;

		default:
			break;
		}
		return total;
	}

	public static void setMode(int m) {
		// The cursor and scroll timer restart, but the scrolling flag keeps its value.
		mode = m;
		cursor = 0;
		scrollTime = 0;
	}

	public static void clearStringCache() {
		for (int n = 0; n < stringCache.length; n++) {
			stringCache[n] = null;
		}
	}

	/*
	 * Outside hard mode the levels 20, 29 and 32 show a fifth entry
	 */
	private static byte getSlotCount() {
		int lightState;

		// This must agree with steps 20 and 22 of loadSprites, which fill entry 4 only for these
		// levels.
		if (!GameEngine.hardMode) {
			switch (config.level) {
			case 20:
			case 29:
			case 32:
				lightState = 5;
				break;
			default:
				lightState = 4;
				break;
			}
		} else {
			lightState = 4;
		}
		return (byte) lightState;
	}
}
