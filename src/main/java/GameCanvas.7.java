import javax.microedition.lcdui.Canvas;

/**
 * Canvas that routes input to menus, story screens and the in-game HUD according to gameState. All
 * state is held in static fields, so every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {
	static boolean active;
	public static int gameState;
	private static Clock clock;
	private static int selectedLevel;
	private static int dragStartX;
	private static int dragStartTime;
	public static Action actionQueue;
	private static Action buffer;
	private static boolean hintVisible;
	public static boolean queueOpen;
	private static Menu menu;
	private static byte phase;
	private static Screen messageBox;
	private static Dialog gameDialog;
	private static Dialog menuDialog;
	private static Screen overlay;
	private static byte[] resourceData;
	private static AudioManager musicPlayer;
	private static AudioManager effectPlayer;
	private static AudioManager alertPlayer;
	private static AudioManager ambientPlayer;
	private static SpriteSheet hudSprites;
	private static int animFrame;
	private static int animTick;
	private static SpriteSheet iconSprites;
	private static SpriteSheet buildingSprites;
	private static boolean initialized;
	private boolean paused;
	private static StringBuffer textBuffer;
	private static boolean queueDialogActive;
	private static GameConfig playerState;
	public static boolean goalReached;
	private static boolean soundMuted;
	private static SpriteSheet cursorSprites;
	private int frameCounter;

	/**
	 * Maps held key masks to a single key code, handles the two global events, then dispatches on
	 * gameState. Every path returns false.
	 */
	final boolean handleInput(int event, int key, int extra) {
		// pending pointer input is treated as a key press
		if (Keys.pendingPointer != 0) {
			event = -951956506;
		}
		// Each direction counts only while its digit-key mask is not also down. Here 65536 is the
		// mask the digit handler below treats as 4. Later checks overwrite key, so the priority
		// runs 2097152, then 16, 128, 256, 32, 64.
		if (Keys.isDown(64) && !Keys.isDown(65536)) {
			key = 64;
		}
		// 16384 is the mask treated below as digit 6.
		if (Keys.isDown(32) && !Keys.isDown(16384)) {
			key = 32;
		}
		// 262144 is the mask treated below as digit 2.
		if (Keys.isDown(256) && !Keys.isDown(262144)) {
			key = 256;
		}
		// 4096 is the mask treated below as digit 8.
		if (Keys.isDown(128) && !Keys.isDown(4096)) {
			key = 128;
		}
		// 16777232 is 16777216 + 16. Both bits lead to key 16, unless the digit-5 mask (32768) is
		// down.
		if (Keys.isDown(16777232) && !Keys.isDown(32768)) {
			key = 16;
		}
		// 10485760 is 2097152 + 8388608. This check comes last, so it overrides any direction or
		// fire mapped above.
		if (Keys.isDown(10485760)) {
			key = 2097152;
		}
		// fireHeld stays true while fire is the key or the digit-5 mask is held.
		if (key != 16 && !Keys.isDown(32768)) {
			Keys.fireHeld = false;
		} else {
			Keys.fireHeld = true;
		}
		switch (event) {
			// After stopping sound, this event still reaches the state dispatch. In state 4 it
			// also switches to screen 5.
			case 1411673571:
				Sound.stop();
				break;
			// In states 2 and 3 sound restarts. For every state this event returns at once and
			// skips the dispatch below.
			case 1967276899:
				switch (GameCanvas.gameState) {
					case 2:
					case 3:
						Sound.play(184549642, true);
						break;
					default:
						break;
				}
				return false;
			default:
				break;
		}
		// Breaking to done ends handling. In state 4 it also skips the setScreen call at the end.
		done: switch (GameCanvas.gameState) {
			// States 1 and 5 share menu navigation but handle selections differently. The nested
			// negated tests make up a chain: back keys go to the outer else, fire to the fire
			// block, then up (256), then down (128).
			case 1:
			case 5:
				{
					if (key != 2097152 && !Keys.isDown(2097152) && !Keys.isDown(8388608)) {
						if (!Keys.isDown(16) && key != 16 && !Keys.isDown(16777216)) {
							if (!Keys.isDown(256) && key != 256) {
								// While Menu.scrolling is set, new moves are ignored until the
								// slide animation clears it.
								if (!Keys.isDown(128) && key != 128 || Menu.scrolling) {
									break;
								}
								// A visible dialog that is not busy takes the navigation instead
								// of the menu.
								if (menuDialog.visible && !menuDialog.queue.busy) {
									menuDialog.selectNext();
									break;
								}
								if (Menu.enabled && !menuDialog.visible) {
									int previous = Menu.cursor;
									// Moving past the last item wraps the cursor to 0.
									if (++Menu.cursor >= Menu.itemCount()) {
										Menu.cursor = 0;
									} else if (Menu.cursor < 0) {
										Menu.cursor = Menu.itemCount() - 1;
									}
									// A slide starts only when the cursor actually moved and the
									// menu has more than two items.
									if (previous != Menu.cursor && Menu.itemCount() > 2) {
										Menu.scrolling = true;
										Menu.scrollDirection = 1;
										Menu.scrollOffset = 0;
									}
								}
								break;
							}
							if (!Menu.scrolling) {
								if (menuDialog.visible && !menuDialog.queue.busy) {
									menuDialog.selectPrevious();
									break;
								}
								if (Menu.enabled && !menuDialog.visible) {
									int previous = Menu.cursor;
									Menu.cursor = Menu.previous(Menu.cursor, 1);
									if (previous != Menu.cursor && Menu.itemCount() > 2) {
										Menu.scrolling = true;
										Menu.scrollDirection = 0;
										Menu.scrollOffset = 0;
									}
								}
							}
							break;
						}
						// Fire and back behave the same here: with the dialog visible in menu
						// state 3, the canvas leaves to App state 33.
						if (menuDialog.visible && Menu.state == 3) {
							GameCanvas.gameState = 0;
							App.nextState = 33;
							break;
						}
						if (menuDialog.visible) {
							// The menu is restored only when dismiss reports true.
							if (menuDialog.dismiss(false)) {
								if (!Menu.enabled) {
									showMenu(true);
								}
								switch (Menu.state) {
									case 2:
										Menu.open(0);
										break;
									case 8:
									case 9:
										Menu.open(0);
										break;
									default:
										break;
								}
							}
							break;
						}
						if (!Menu.scrolling && Menu.enabled) {
							int selected = Menu.selectedItem();
							// The first item set belongs to state 1. The switch after this block
							// belongs to state 5.
							if (GameCanvas.gameState == 1) {
								switch (selected) {
									case 570360098:
										App.confirm(false);
										break;
									case 570360099:
										App.confirm(false);
										break;
									case 570360100:
										App.confirm(true);
										break;
									case 570360101:
										App.confirm(true);
										break;
									case 570360123:
										Menu.open(0);
										break;
									case 570360127:
										switch (Menu.state) {
											case 2:
												hidePopup(overlay);
												// Progress2 is cleared field by field before
												// SaveData.write(1) runs, so whatever that write
												// reads from Progress2 is already reset.
												Progress2.started = false;
												Progress2.paused = false;
												Progress2.finished = false;
												Progress2.failed = false;
												Progress2.timer = 0;
												Progress2.bonusTaken = false;
												Progress2.stage = 0;
												Progress2.count = 0;
												Progress2.points = 0;
												Progress2.saved = false;
												Progress2.rated = false;
												SaveData.write(1);
												showMenu(false);
												buffer.show((byte) 5, 570360434);
												break;
											case 3:
												buffer.show((byte) 5, 570360467);
												break;
											case 8:
											case 9:
												App.setState(31);
												break;
											default:
												break;
										}
										break;
									case 570360128:
										switch (Menu.state) {
											case 2:
											case 3:
											case 8:
											case 9:
												hidePopup(overlay);
												Menu.open(0);
												break;
											default:
												break;
										}
										break;
									case 570360425:
										// With Config.flags[2] set, these items show a message
										// instead of opening their screen.
										if (Config.flags[2]) {
											buffer.show((byte) 5, 570360143);
											break;
										}
										setScreen(7);
										Sound.stop();
										break;
									case 570360426:
										if (Config.flags[2]) {
											buffer.show((byte) 5, 570360144);
											break;
										}
										// Screen 8 opens only once Progress2.count reaches 3.
										// Below that, a message is shown instead.
										if (Progress2.count >= 3) {
											setScreen(8);
											break;
										}
										buffer.show((byte) 5, 570360258);
										break;
									case 570360427:
										Menu.open(1);
										break;
									case 570360428:
										{
											// This is the only item here that creates textBuffer.
											// The other items clear it with delete, so it must
											// already exist when they run.
											textBuffer = null;
											textBuffer = new StringBuffer();
											Dialog.font = App.defaultFont;
											textBuffer.append(Resources.getString(570360113));
											textBuffer.append(Config.versionText);
											textBuffer.append(Resources.getString(570360114));
											textBuffer.append(Resources.getString(570360115));
											// The pending flags are tested in this order, and each
											// is cleared once used. One selection therefore uses
											// at most one flag and swaps the text for a fixed
											// character list in the chosen font.
											if (App.extendedCharsPending) {
												Dialog.font = App.latinFont;
												textBuffer.delete(0, textBuffer.length());
												textBuffer.append("!\"$\u00d7&'()+-/\u00a9#*:;<=>?@|{}[\\]~\u00ae1234567890\u00c0\u00e0\ufffd?\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\ufffd?\u00ed\u00ce\u00ee\ufffd?\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u00d8\u00f8\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\ufffd?\u00fd\u0178\u00ff\u00df|\u0114\u0115\u016e\u016f\u010c\ufffd?\u010e\ufffd?\u0147\u0148\u0158\u0159\u0160\u0161\u0164\u0165\u017d\u017e\u00bf");
												App.extendedCharsPending = false;
											} else if (App.defaultCharsPending) {
												System.out.println("bbbbbbbbbbbbbbbbbbb");
												Dialog.font = App.defaultFont;
												textBuffer.delete(0, textBuffer.length());
												textBuffer.append("!\"$\u00d7&'()+-/\u00a9#*:;<=>?@|{}[\\]~\u00ae1234567890\u00c0\u00e0\ufffd?\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\ufffd?\u00ed\u00ce\u00ee\ufffd?\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u00d8\u00f8\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\ufffd?\u00fd\u0178\u00ff\u00df|\u0114\u0115\u016e\u016f\u010c\ufffd?\u010e\ufffd?\u0147\u0148\u0158\u0159\u0160\u0161\u0164\u0165\u017d\u017e\u00bf");
												App.defaultCharsPending = false;
											} else if (App.customCharsPending) {
												System.out.println("ccccccccccccccccc");
												Dialog.font = new CharFont(1099511562248L);
												textBuffer.delete(0, textBuffer.length());
												textBuffer.append("!\"$\u00d7&'()+-/\u00a9#*:;<=>?@|\n                                         {}[\\]~\u00ae1234567890\n                                         \u00c0\u00e0\ufffd?\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\n                                       \u00c6\u00e6\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\n\u00cc\u00ec\ufffd?\u00ed\u00ce\u00ee\ufffd?\u00ef\n                                       \u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\n\u00d6\u00f6\u00d8\u00f8\u00d9\u00f9\n                                       \u00da\u00fa\u00db\u00fb\u00dc\u00fc\ufffd?\u00fd\u0178\u00ff\u00df|\n\u0114\u0115\u016e\u016f\u010c\ufffd?\n\n\u010e\ufffd?\u0147\u0148\u0158\u0159\u0160\u0161\u0164\u0165\u017d\u017e\u00bf");
												App.customCharsPending = false;
											}
											buffer.showText((byte) 6, 0, 570360094, 0);
											showMenu(false);
											break;
										}
									case 570360429:
										{
											textBuffer.delete(0, textBuffer.length());
											textBuffer.append(Resources.getString(570360109));
											if (Keys.settingOn) {
												textBuffer.append(Resources.getString(570360112));
											} else {
												textBuffer.append(Resources.getString(570360111));
											}
											buffer.showText((byte) 6, 0, 570360108, 0);
											showMenu(false);
											break;
										}
									case 570360430:
										showPopup(overlay, 570360431, 0, null, 4);
										Menu.open(2);
										break;
									case 570360432:
										showPopup(overlay, 570360433, 0, null, 4);
										Menu.open(3);
										break;
									case 570360859:
										App.linkUrl = Config.moreGamesUrl;
										App.setState(31);
										break;
									case 570360865:
										{
											// The literal comes first, so a null Config.linkMode
											// compares false instead of throwing.
											if ("2".equals(Config.linkMode)) {
												App.linkUrl = Config.altUrl;
												App.setState(31);
												break;
											}
											textBuffer.delete(0, textBuffer.length());
											textBuffer.append(Resources.getString(570360856));
											buffer.showText((byte) 6, 0, 0, 0);
											break;
										}
									case 570360880:
										buffer.show((byte) 5, 570360143);
										break;
									default:
										break;
								}
								break;
							}
							switch (selected) {
								case 570360098:
									App.confirm(false);
									break;
								case 570360099:
									App.confirm(false);
									break;
								case 570360100:
									App.confirm(true);
									break;
								case 570360101:
									App.confirm(true);
									break;
								case 570360119:
									startGame();
									setScreen(4);
									break;
								case 570360122:
									showPopup(overlay, 570360126, 0, null, 4);
									Menu.open(6);
									break;
								case 570360123:
									Menu.open(4);
									break;
								case 570360127:
									hidePopup(overlay);
									switch (Menu.state) {
										case 6:
											setScreen(6);
											goalReached = false;
											break;
										case 7:
											{
												loadLevel(selectedLevel);
												setScreen(4);
												verifyUnlock();
												break;
											}
										default:
											break;
									}
									break;
								case 570360128:
									hidePopup(overlay);
									switch (Menu.state) {
										case 6:
										case 7:
											Menu.open(4);
											break;
										default:
											break;
									}
									break;
								case 570360129:
									// This item is refused until the goal is reached or the player
									// level is at least 3.
									if (!goalReached && playerState.level < 3) {
										buffer.show((byte) 5, 570360131);
										break;
									}
									// Outside phases 2 and 3, verifyUnlock decides which of two
									// messages appears.
									if (phase != 2 && phase != 3) {
										if (verifyUnlock()) {
											buffer.show((byte) 5, 570360135);
											break;
										}
										buffer.show((byte) 5, 570360137);
										break;
									}
									buffer.show((byte) 5, 570360130);
									break;
								case 570360253:
									showPopup(overlay, 570360254, 0, null, 4);
									Menu.open(7);
									break;
								case 570360419:
									openQueue(buffer, false);
									showMenu(false);
									break;
								case 570360427:
									Menu.open(5);
									break;
								case 570360429:
									{
										textBuffer.delete(0, textBuffer.length());
										textBuffer.append(Resources.getString(570360109));
										if (Keys.settingOn) {
											textBuffer.append(Resources.getString(570360112));
										} else {
											textBuffer.append(Resources.getString(570360111));
										}
										buffer.showText((byte) 6, 0, 570360108, 0);
										showMenu(false);
										break;
									}
								default:
									break;
							}
						}
						break;
					}
					if (menuDialog.visible && Menu.state == 3) {
						GameCanvas.gameState = 0;
						App.nextState = 33;
						break;
					}
					int selected = Menu.selectedItem();
					if (GameCanvas.gameState == 5) {
						switch (selected) {
							case 570360098:
							case 570360099:
							case 570360100:
							case 570360101:
							case 570360123:
							case 570360127:
							case 570360128:
								showPopup(overlay, 570360117, 0, null, 4);
								Menu.open(4);
								break;
							case 570360129:
							case 570360419:
							case 570360429:
								{
									timeNow();
									// The game starts only when no dialog is showing and both
									// queues are idle and empty. Otherwise pending messages are
									// dropped, the dialog is forced shut and the menu comes back.
									if (!menuDialog.visible && !buffer.busy && buffer.pending.size() == 0 && menuDialog.queue.pending.size() == 0) {
										startGame();
										setScreen(4);
										break;
									}
									// Both queues are emptied before the forced dismiss, so
									// nothing queued is left behind after the dialog closes.
									buffer.clear();
									menuDialog.queue.clear();
									menuDialog.dismiss(true);
									showMenu(true);
									break;
								}
							default:
								startGame();
								setScreen(4);
								break;
						}
						break;
					}
					switch (selected) {
						case 570360098:
						case 570360099:
						case 570360100:
						case 570360101:
						case 570360123:
						case 570360128:
							hidePopup(overlay);
							Menu.open(0);
							break;
						case 570360127:
							hidePopup(overlay);
							switch (Menu.state) {
								case 2:
								case 8:
								case 9:
									{
										// Same idle test as above. Whichever branch runs, the menu
										// ends at page 0.
										if (!menuDialog.visible && !buffer.busy && buffer.pending.size() == 0 && menuDialog.queue.pending.size() == 0) {
											Menu.open(0);
											break;
										}
										buffer.clear();
										menuDialog.queue.clear();
										menuDialog.dismiss(true);
										showMenu(true);
										Menu.open(0);
										break;
									}
								default:
									Menu.open(0);
									break;
							}
							break;
						case 570360428:
						case 570360429:
							{
								if (!menuDialog.visible && !buffer.busy && buffer.pending.size() == 0 && menuDialog.queue.pending.size() == 0) {
									showPopup(overlay, 570360433, 0, null, 4);
									Menu.open(3);
									break;
								}
								buffer.clear();
								menuDialog.queue.clear();
								menuDialog.dismiss(true);
								showMenu(true);
								break;
							}
						default:
							// An unhandled selection first closes a visible dialog. Only when no
							// dialog is showing does it open menu page 3.
							if (menuDialog.visible) {
								menuDialog.dismiss(true);
								break;
							}
							showPopup(overlay, 570360433, 0, null, 4);
							Menu.open(3);
							break;
					}
					break;
				}
			case 2:
			case 3:
				{
					// The story screen gets the normalized key, not the raw one.
					StoryScreen.keyPressed(key);
					break;
				}
			case 4:
				{
					// No in-game input is handled until initialized is set.
					if (initialized) {
						hudInput: {
							// The HUD menu takes keys only while open, unlocked and not covered by
							// the game dialog.
							if (GameHud.menuOpen && !GameHud.locked && !gameDialog.visible) {
								switch (event) {
									case -951956506:
										switch (key) {
											case 16:
												if (!GameHud.sliding && !inputLocked()) {
													// tutorial steps only allow the action they teach
													if (Tutorial.active && Tutorial.step == 3) {
														if (GameHud.tab != 3) {
															showPopup(messageBox, 570360436, 1, null, 2);
															break;
														}
														if (GameHud.subMode == 1 && GameHud.cursor != 0) {
															showPopup(messageBox, 570360438, 1, null, 2);
															break;
														}
														if (GameData.buildActions[GameHud.cursor] != 9) {
															showPopup(messageBox, 570360437, 1, null, 2);
															break;
														}
														if (GameHud.menuItem.condition != 0) {
															showPopup(messageBox, 570360437, 1, null, 2);
															break;
														}
													} else {
														// Steps 7 and 8 ignore fire in the HUD menu without
														// showing a hint.
														if (Tutorial.active && Tutorial.step == 7 || Tutorial.active && Tutorial.step == 8) {
															break;
														}
														if (Tutorial.active && Tutorial.step == 9) {
															if (GameHud.tab != 3) {
																showPopup(messageBox, 570360436, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 10) {
															if (GameHud.tab != 3) {
																showPopup(messageBox, 570360436, 1, null, 2);
																break;
															}
															if (GameData.baseActions[GameHud.cursor] != 1) {
																showPopup(messageBox, 570360442, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 14) {
															if (GameHud.tab != 3) {
																showPopup(messageBox, 570360436, 1, null, 2);
																break;
															}
															if (GameHud.subMode == 1 && GameHud.cursor != 0) {
																showPopup(messageBox, 570360438, 1, null, 2);
																break;
															}
															if (GameData.buildActions[GameHud.cursor] != 9) {
																showPopup(messageBox, 570360437, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 16) {
															if (GameHud.tab != 2) {
																showPopup(messageBox, 570360444, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 15 && GameHud.tab != 3) {
															showPopup(messageBox, 570360444, 1, null, 2);
															break;
														}
													}
													// This second chain runs after the first. An action
													// needs both chains to let it through.
													if (Tutorial.active && Tutorial.step == 17) {
														if (GameHud.tab != 3) {
															showPopup(messageBox, 570360436, 1, null, 2);
															break;
														}
														if (GameHud.subMode == 0 && GameData.buildActions[GameHud.cursor] != 9) {
															showPopup(messageBox, 570360437, 1, null, 2);
															break;
														}
														if (GameHud.menuItem.kind == 5 || GameHud.menuItem.kind == 0) {
															break;
														}
													} else {
														if (Tutorial.active && Tutorial.step == 18) {
															break;
														}
														if (Tutorial.active && Tutorial.step == 19) {
															if (GameHud.tab != 3) {
																showPopup(messageBox, 570360436, 1, null, 2);
																break;
															}
															if (GameData.baseActions[GameHud.cursor] != 0) {
																showPopup(messageBox, 570360445, 1, null, 2);
																break;
															}
															if (GameHud.menuItem.kind == 5) {
																showPopup(messageBox, 570360445, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 20) {
															showPopup(messageBox, 570360460, 1, null, 2);
															break;
														}
													}
													switch (GameHud.tab) {
														case 0:
															if (!GameHud.locked) {}
															break;
														case 1:
															// Only one hire can run at a time. The cost is
															// checked before it is deducted, so a failed hire
															// leaves money unchanged.
															if (!playerState.hiring) {
																byte type = GameHud.cursor;
																int percent = 100;
																int result;
																if (playerState.money < playerState.hireCost(type)) {
																	result = 1;
																} else {
																	playerState.money -= playerState.hireCost(type);
																	playerState.hireType = type;
																	playerState.hiring = true;
																	// A nonzero count(1, 2, 0) passes 50 instead of 100
																	// as the percent to MathUtil.scale.
																	if (playerState.count(1, 2, 0) > 0) {
																		percent = 50;
																	}
																	playerState.hireTime = MathUtil.scale(GameData.hireDurations[type], percent, 0);
																	// The total is set equal to the starting time.
																	playerState.hireTimeTotal = playerState.hireTime;
																	result = 0;
																}
																if (result != 0) {
																	fail(1);
																	break;
																}
																if (GameData.hireCounts[playerState.hireType] > 1) {
																	messageBox.showMessage(570360223, 2);
																	break;
																}
																messageBox.showMessage(570360222, 2);
															}
															break;
														case 2:
															if (!playerState.training) {
																byte type = GameHud.cursor;
																int percent = 100;
																int result;
																if (playerState.money < playerState.trainCost(type)) {
																	result = 1;
																} else {
																	playerState.money -= playerState.trainCost(type);
																	playerState.trainType = type;
																	playerState.training = true;
																	// A nonzero count(1, 2, 2) passes 50 instead of 100
																	// as the percent.
																	if (playerState.count(1, 2, 2) > 0) {
																		percent = 50;
																	}
																	playerState.trainTime = MathUtil.scale(GameData.trainDurations[type], percent, 0);
																	// The level reduction comes after scaling and before
																	// the total is copied. If scale returns 4000, both
																	// trainTime and trainTimeTotal become 3000.
																	if (playerState.level < 3) {
																		playerState.trainTime -= 1000;
																	}
																	playerState.trainTimeTotal = playerState.trainTime;
																	result = 0;
																}
																if (result != 0) {
																	fail(1);
																	break;
																}
																messageBox.showMessage(570360221, 2);
															}
															break;
														case 3:
															switch (GameHud.menuItem.kind) {
																case 0:
																	switch (GameData.baseActions[GameHud.cursor]) {
																		case 0:
																			if (Tutorial.step != 9 && Tutorial.step != 10) {
																				beginPlacement();
																				messageBox.showMessage(570360228, 2);
																			}
																			break;
																		case 1:
																			{
																				byte typeIndex = GameHud.menuItem.typeIndex;
																				byte level = GameHud.menuItem.level;
																				int lacksWorkers = 0;
																				int lacksMaterials = 0;
																				int result;
																				// The level is checked against maxLevel before it
																				// indexes the upgrade tables. Result codes: 6 max
																				// level, 5 short of both, 4 short of materials, 2
																				// short of workers, 0 success.
																				if (level >= GameHud.menuItem.maxLevel()) {
																					result = 6;
																				} else {
																					// Both capacity and current workers must cover the
																					// requirement.
																					if (playerState.workerCapacity < GameData.upgradeWorkers[typeIndex][level]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.workers < GameData.upgradeWorkers[typeIndex][level]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.materials < GameData.upgradeMaterials[typeIndex][level]) {
																						lacksMaterials = 1;
																					}
																					if (lacksMaterials != 0 && lacksWorkers != 0) {
																						result = 5;
																					} else if (lacksMaterials != 0) {
																						result = 4;
																					} else if (lacksWorkers != 0) {
																						result = 2;
																					} else {
																						// Resources are deducted only on success. Progress
																						// and the unit added both use the same worker count.
																						playerState.workers -= GameData.upgradeWorkers[typeIndex][level];
																						playerState.materials -= GameData.upgradeMaterials[typeIndex][level];
																						GameHud.menuItem.setState((byte) 9, 0, false);
																						GameHud.menuItem.progress = GameData.upgradeWorkers[typeIndex][level];
																						playerState.addUnit(GameData.upgradeWorkers[typeIndex][level], GameHud.menuItem);
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360191, 2);
																				break;
																			}
																		case 2:
																			{
																				int result;
																				if ((result = tryUpgrade()) != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360189, 2);
																				break;
																			}
																		case 3:
																			{
																				int result;
																				if ((result = trainUnit(false)) != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360188, 2);
																				break;
																			}
																		case 4:
																			{
																				byte typeIndex = GameHud.menuItem.typeIndex;
																				int lacksWorkers = 0;
																				int result;
																				// Result codes: 7 level below MathUtil.cost(4), 8
																				// count(1, 2, 0) is zero, 9 already expanded, 2
																				// short of workers.
																				if (MathUtil.cost(4) > playerState.level) {
																					result = 7;
																				} else if (playerState.count(1, 2, 0) == 0) {
																					result = 8;
																				} else if (GameHud.menuItem.expanded) {
																					result = 9;
																				} else {
																					if (playerState.workerCapacity < GameData.expandWorkers[typeIndex]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.workers < GameData.expandWorkers[typeIndex]) {
																						lacksWorkers = 1;
																					}
																					if (lacksWorkers != 0) {
																						result = 2;
																					} else {
																						playerState.workers -= GameData.expandWorkers[typeIndex];
																						GameHud.menuItem.setState((byte) 12, 0, false);
																						GameHud.menuItem.progress = GameData.expandWorkers[typeIndex];
																						playerState.addUnit(GameData.expandWorkers[typeIndex], GameHud.menuItem);
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360190, 2);
																				break;
																			}
																		case 5:
																			{
																				byte typeIndex = GameHud.menuItem.typeIndex;
																				byte level = GameHud.menuItem.level;
																				int lacksMoney = 0;
																				int result;
																				// Result codes: 7 level below MathUtil.cost(5), 10
																				// count(1, 2, 2) is zero, 11 already insured.
																				if (MathUtil.cost(5) > playerState.level) {
																					result = 7;
																				} else if (playerState.count(1, 2, 2) == 0) {
																					result = 10;
																				} else if (GameHud.menuItem.insured) {
																					result = 11;
																				} else {
																					// Money is checked before level. An item at level 4
																					// or above without enough money reports 1, not 6.
																					if (playerState.money < GameData.insuranceCosts[typeIndex]) {
																						lacksMoney = 1;
																					}
																					if (lacksMoney != 0) {
																						result = 1;
																					} else if (level >= 4) {
																						result = 6;
																					} else {
																						playerState.money -= GameData.insuranceCosts[typeIndex];
																						GameHud.menuItem.insured = true;
																						playerState.insuredCount++;
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360224, 2);
																				break;
																			}
																		default:
																			break;
																	}
																	break;
																case 1:
																	switch (GameHud.menuItem.typeIndex) {
																		case 1:
																			// Items of typeIndex 1 use a different action table
																			// depending on switchedOn.
																			if (!GameHud.menuItem.switchedOn) {
																				switch (GameData.switchOffActions[GameHud.cursor]) {
																					case 3:
																						{
																							int result;
																							if ((result = trainUnit(false)) != 0) {
																								fail(result);
																								break;
																							}
																							messageBox.showMessage(570360188, 2);
																							break;
																						}
																					case 12:
																						// Switching on needs level at least
																						// MathUtil.cost(12). Switching off has no
																						// requirement.
																						if (playerState.level >= MathUtil.cost(12)) {
																							GameHud.menuItem.switchedOn = true;
																							messageBox.showMessage(570360249, 2);
																							break;
																						}
																						messageBox.showMessage(570360421, 2);
																						break;
																					default:
																						break;
																				}
																				break;
																			}
																			switch (GameData.switchOnActions[GameHud.cursor]) {
																				case 3:
																					{
																						int result;
																						if ((result = trainUnit(false)) != 0) {
																							fail(result);
																							break;
																						}
																						messageBox.showMessage(570360188, 2);
																						break;
																					}
																				case 13:
																					GameHud.menuItem.switchedOn = false;
																					messageBox.showMessage(570360251, 2);
																					break;
																				default:
																					break;
																			}
																			break;
																		default:
																			{
																				int result;
																				if ((result = trainUnit(false)) != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360188, 2);
																				break;
																			}
																	}
																	break;
																case 2:
																	switch (GameHud.subMode) {
																		case 0:
																			switch (GameData.buildActions[GameHud.cursor]) {
																				case 0:
																					beginPlacement();
																					messageBox.showMessage(570360230, 2);
																					break;
																				case 9:
																					GameHud.setSubMode(1);
																					break;
																				case 10:
																					GameHud.setSubMode(2);
																					break;
																				default:
																					break;
																			}
																			break;
																		case 1:
																			switch (GameHud.cursor) {
																				// Cursor 6 in sub-mode 1 returns to sub-mode 0
																				// instead of placing.
																				case 6:
																					GameHud.setSubMode(0);
																					break;
																				default:
																					{
																						int result;
																						if ((result = placeSpecial(GameHud.cursor, false)) != 0) {
																							fail(result);
																							break;
																						}
																						messageBox.showMessage(570360217, 2);
																						GameHud.subMode = 0;
																						break;
																					}
																			}
																			break;
																		case 2:
																			switch (GameHud.cursor) {
																				// Cursor 3 in sub-mode 2 returns to sub-mode 0
																				// instead of placing.
																				case 3:
																					GameHud.setSubMode(0);
																					break;
																				default:
																					{
																						int result;
																						if ((result = placeBuilding(MathUtil.buildingAt(playerState.level, GameHud.cursor), false))
																								!= 0) {
																							fail(result);
																							break;
																						}
																						messageBox.showMessage(570360217, 2);
																						break;
																					}
																			}
																			break;
																		default:
																			break;
																	}
																	break;
																case 4:
																	{
																		int result;
																		// The cost is checked before deduction. A failure
																		// always reports code 1.
																		if (playerState.money < GameHud.menuItem.repairCost(0)) {
																			result = 1;
																		} else {
																			playerState.money -= GameHud.menuItem.repairCost(0);
																			// condition is read again after setState, so the
																			// repair count and the message see whatever setState
																			// left.
																			if (GameHud.menuItem.condition == 0) {
																				GameHud.menuItem.setState((byte) 2, 0, false);
																			} else {
																				GameHud.menuItem.setState((byte) 0, 0, false);
																			}
																			GameHud.menuItem.animation.play(1);
																			if (GameHud.menuItem.condition == 1) {
																				playerState.repairCount++;
																			}
																			result = 0;
																		}
																		if (result != 0) {
																			fail(1);
																			break;
																		}
																		switch (GameHud.menuItem.condition) {
																			case 0:
																				messageBox.showMessage(570360246, 2);
																				break;
																			case 1:
																				messageBox.showMessage(570360247, 2);
																				break;
																			default:
																				break;
																		}
																		break;
																	}
																case 5:
																	beginMove();
																	GameHud.cursor = 0;
																	if (GameHud.menuItem.condition == 0) {
																		messageBox.showMessage(570360231, 2);
																		break;
																	}
																	messageBox.showMessage(570360229, 2);
																	break;
																case 6:
																	switch (GameData.serviceActions[GameHud.cursor]) {
																		case 2:
																			{
																				int result;
																				if ((result = tryUpgrade()) != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360189, 2);
																				break;
																			}
																		case 3:
																			{
																				int result;
																				if ((result = trainUnit(false)) != 0) {
																					fail(result);
																					break;
																				}
																				messageBox.showMessage(570360188, 2);
																				break;
																			}
																		default:
																			break;
																	}
																	break;
																case 7:
																	{
																		int cost = GameHud.menuItem.restoreCost;
																		int result;
																		if (playerState.money < cost) {
																			result = 1;
																		} else {
																			playerState.money -= cost;
																			GameHud.menuItem.setState((byte) 0, 0, false);
																			result = 0;
																		}
																		if (result != 0) {
																			fail(1);
																			break;
																		}
																		messageBox.showMessage(570360239, 2);
																		break;
																	}
																case 13:
																	switch (GameData.saleActions[GameHud.cursor]) {
																		case 7:
																			{
																				// A sale has no cost check. The sale value is added
																				// and the item's state set to 3.
																				messageBox.showMessage(570360234, 2);
																				playerState.soldCount++;
																				playerState.money += GameHud.menuItem.saleValue;
																				GameHud.menuItem.setState((byte) 3, 0, false);
																				GameHud.menuItem.animation.play(2);
																				break;
																			}
																		case 8:
																			if (Tutorial.active && Tutorial.step == 21) {
																				showPopup(messageBox, 570360461, 1, null, 2);
																				break;
																			}
																			messageBox.showMessage(570360235, 2);
																			beginPlacement();
																			GameHud.cursor = 0;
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
												}
												break;
											case 32:
												{
													if (Tutorial.active && Tutorial.step == 16) {
														break hudInput;
													}
													// There are four tabs, or three when no item is
													// selected, so tab 3 is reached only with a non-null
													// menuItem. With no item the order is 0, 1, 2, 0.
													int tabCount = 4;
													if (GameHud.menuItem == null) {
														tabCount--;
													}
													if (GameHud.tab == tabCount - 1) {
														GameHud.tab = 0;
													} else {
														GameHud.tab++;
													}
													if (GameHud.tab == 0) {
														hidePopup(messageBox);
													} else if (GameHud.tab == 3 && GameHud.menuItem.kind == 3) {
														hidePopup(messageBox);
													}
													GameHud.refresh();
													break;
												}
											case 64:
												{
													if (Tutorial.active && Tutorial.step == 16) {
														break hudInput;
													}
													int tabCount = 4;
													if (GameHud.menuItem == null) {
														tabCount--;
													}
													if (GameHud.tab == 0) {
														// Stepping back from tab 0 wraps to the last
														// available tab.
														GameHud.tab = tabCount - 1;
													} else {
														GameHud.tab--;
													}
													if (GameHud.tab == 0) {
														hidePopup(messageBox);
													} else if (GameHud.tab == 3 && GameHud.menuItem.kind == 3) {
														hidePopup(messageBox);
													}
													GameHud.refresh();
													break;
												}
											case 128:
												if (!GameHud.sliding) {
													if (inputLocked()) {
														break hudInput;
													}
													byte previousCursor = GameHud.cursor;
													// Moving past the last HUD item wraps the cursor to
													// 0.
													if (++GameHud.cursor >= GameHud.itemCount()) {
														GameHud.cursor = 0;
													} else if (GameHud.cursor < 0) {
														GameHud.cursor = (byte) (GameHud.itemCount() - 1);
													}
													// No slide starts on tab 3 when the item's kind has
													// two or fewer entries.
													if (previousCursor != GameHud.cursor && (GameHud.menuItem == null || GameHud.tab != 3 || GameData.kindItemCounts[GameHud.menuItem.kind] > 2)) {
														GameHud.sliding = true;
														GameHud.slideDirection = 1;
													}
												}
												break;
											case 256:
												if (!GameHud.sliding) {
													if (inputLocked()) {
														break hudInput;
													}
													byte previousCursor = GameHud.cursor;
													GameHud.cursor = GameHud.stepBack(GameHud.tab, GameHud.cursor, 1);
													if (previousCursor != GameHud.cursor && (GameHud.menuItem == null || GameHud.tab != 3 || GameData.kindItemCounts[GameHud.menuItem.kind] > 2)) {
														GameHud.sliding = true;
														GameHud.slideDirection = 0;
													}
												}
												break;
											default:
												break;
										}
										break;
									default:
										break;
								}
								GameHud.update();
							} else if (!gameDialog.visible && Keys.pointerState == 0) {
								dragStartX = 0;
								dragStartTime = 0;
							}
						}
						int nextScreen;
						// Cases that break out of screenChange reach setScreen(nextScreen) below.
						// Breaking to done skips it.
						screenChange: switch (event) {
							case 1411673571:
								nextScreen = 5;
								break;
							default:
								// number keys
								if (Keys.isDown(1048576)) {
									onDigit(0);
									break done;
								}
								if (Keys.isDown(524288)) {
									onDigit(1);
									break done;
								}
								if (Keys.isDown(262144)) {
									onDigit(2);
									break done;
								}
								if (Keys.isDown(131072)) {
									onDigit(3);
									break done;
								}
								if (Keys.isDown(65536)) {
									onDigit(4);
									break done;
								}
								if (Keys.isDown(32768)) {
									onDigit(5);
									break done;
								}
								if (Keys.isDown(16384)) {
									// Config.cheatsEnabled changes player values before the digit
									// is passed on.
									if (Config.cheatsEnabled) {
										playerState.debt -= 100000;
									}
									onDigit(6);
									break done;
								}
								if (Keys.isDown(8192)) {
									if (Config.cheatsEnabled) {
										playerState.money += 100000;
										playerState.workers += 2;
										playerState.workerCapacity += 2;
										// Workers and capacity are each capped at 50 after adding
										// 2.
										playerState.workers = Math.min(playerState.workers, 50);
										playerState.workerCapacity = Math.min(playerState.workerCapacity, 50);
										playerState.materials += 5000;
									}
									onDigit(7);
									break done;
								}
								if (Keys.isDown(4096)) {
									if (Config.cheatsEnabled) {
										Progress2.count = 34;
									}
									onDigit(8);
									break done;
								}
								if (Keys.isDown(2048)) {
									onDigit(9);
									if (Config.cheatsEnabled) {
										setPhase((byte) 2);
									}
									break done;
								}
								// Key 1024 skips this whole block and goes to the queue toggle
								// after it.
								if (!Keys.isDown(1024) && key != 1024) {
									// Key 512 toggles the HUD menu. Tutorial steps either block it
									// with a hint or require the cursor to be on an entity of kind
									// 4.
									if (Keys.isDown(512)) {
										if (Tutorial.active) {
											if (Tutorial.step == 6) {
												showPopup(messageBox, 570360439, 1, null, 2);
												break done;
											}
											if (Tutorial.step == 7) {
												break done;
											}
											if (Tutorial.step == 8) {
												LevelEntity entity;
												if ((entity = entityAtCursor()) == null) {
													showPopup(messageBox, 570360440, 1, null, 2);
													break done;
												}
												if (entity.kind != 4) {
													showPopup(messageBox, 570360440, 1, null, 2);
													break done;
												}
											} else {
												if (Tutorial.step == 9) {
													showPopup(messageBox, 570360441, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 10) {
													showPopup(messageBox, 570360442, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 15) {
													showPopup(messageBox, 570360444, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 16) {
													showPopup(messageBox, 570360463, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 17) {
													showPopup(messageBox, 570360466, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 18) {
													showPopup(messageBox, 570360466, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 19) {
													showPopup(messageBox, 570360445, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 20) {
													showPopup(messageBox, 570360460, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 21) {
													showPopup(messageBox, 570360461, 1, null, 2);
													break done;
												}
											}
										}
										// The HUD menu toggles only when there is at least one
										// entity and nothing locks or covers it.
										if (!GameHud.locked && !gameDialog.visible && !gameDialog.queue.busy && playerState.entityCount > 0) {
											showHudMenu(!GameHud.menuOpen);
										}
										break done;
									}
									if (key == 256) {
										if (gameDialog.visible) {
											gameDialog.selectPrevious();
										}
										break done;
									}
									if (key == 128) {
										if (gameDialog.visible) {
											gameDialog.selectNext();
										}
										break done;
									}
									// With neither back key down and no Config.forceBackKey, only
									// fire is handled here. With forceBackKey set, all remaining
									// input takes the back path.
									if (!Keys.isDown(2097152) && key != 2097152 && !Config.forceBackKey) {
										if (!Keys.isDown(16777232) && key != 16) {
											break done;
										}
										switch (phase) {
											case 0:
												if (gameDialog.visible) {
													// Closing the queue dialog clears both queue flags,
													// but only when dismiss reports true.
													boolean closed = gameDialog.dismiss(false);
													if (queueDialogActive && closed) {
														GameCanvas.queueOpen = false;
														queueDialogActive = false;
													}
													break done;
												}
												if (!GameHud.locked && !GameHud.menuOpen && !gameDialog.queue.busy && playerState.entityCount > 0) {
													// Tutorial steps 2 and 3 allow opening the menu only
													// on an entity with condition 0.
													if (Tutorial.active && (Tutorial.step == 2 || Tutorial.step == 3)) {
														if (entityAtCursor() == null) {
															showPopup(messageBox, 570360435, 1, null, 2);
															break done;
														}
														if (entityAtCursor().condition != 0) {
															showPopup(messageBox, 570360435, 1, null, 2);
															break done;
														}
													} else {
														if (Tutorial.active && Tutorial.step == 6) {
															showPopup(messageBox, 570360439, 1, null, 2);
															break done;
														}
														if (Tutorial.active && (Tutorial.step == 8 || Tutorial.step == 7)) {
															if (entityAtCursor() == null) {
																showPopup(messageBox, 570360440, 1, null, 2);
																break done;
															}
															if (entityAtCursor().kind != 4) {
																showPopup(messageBox, 570360440, 1, null, 2);
																break done;
															}
														} else if (Tutorial.active && Tutorial.step == 14) {
															if (entityAtCursor() == null) {
																showPopup(messageBox, 570360443, 1, null, 2);
																break done;
															}
															if (entityAtCursor().condition != 0 || entityAtCursor().kind != 2) {
																showPopup(messageBox, 570360443, 1, null, 2);
																break done;
															}
														}
													}
													showHudMenu(true);
												}
												break done;
											case 2:
												// With Config.flags[2] set, reaching
												// Config.demoLevelLimit leads to screen 6 before
												// anything else is checked.
												if (Config.flags[2] && playerState.level >= Config.demoLevelLimit) {
													nextScreen = 6;
													break screenChange;
												}
												if (gameDialog.visible) {
													// A successful dismiss with one action still pending
													// ends the phase. The result is screen 8 if the goal
													// was reached; otherwise a plain break leaves the
													// phase switch and leads to screen 7.
													if (gameDialog.dismiss(false) && GameCanvas.actionQueue.pending.size() == 1) {
														if (goalReached) {
															nextScreen = 8;
															break screenChange;
														}
														break;
													}
													break done;
												}
												// The same ending applies once the action queue is
												// idle and empty. While actions remain, nothing
												// happens.
												if (!GameCanvas.actionQueue.busy && GameCanvas.actionQueue.pending.size() == 0) {
													if (goalReached) {
														nextScreen = 8;
														break screenChange;
													}
													break;
												}
												break done;
											case 3:
												if (goalReached) {
													nextScreen = 8;
													break screenChange;
												}
												break;
											default:
												break done;
										}
										// Reached only through a plain break out of the phase
										// switch in phases 2 or 3.
										nextScreen = 7;
										break;
									}
									// The back path. In phase 0 with the HUD menu open, listed
									// tutorial steps leave to screen 5 instead of closing the
									// menu.
									switch (phase) {
										case 0:
											if (GameHud.menuOpen && !gameDialog.visible && !GameHud.locked) {
												if (Tutorial.active && Tutorial.step == 9) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 10) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 15) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 16) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 17) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 18) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 19) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 20) {
													nextScreen = 5;
													break;
												}
												if (Tutorial.active && Tutorial.step == 21) {
													nextScreen = 5;
													break;
												}
												showHudMenu(false);
												break done;
											}
											// Back with no HUD menu open calls setScreen(5)
											// directly and skips the shared call at the end.
											setScreen(5);
											break done;
										case 2:
										case 3:
											nextScreen = 5;
											break;
										default:
											break done;
									}
									break;
								}
								// Key 1024 closes the queue dialog when it is showing and idle.
								// Otherwise it opens the queue, only in phase 0 with nothing
								// visible, and counts each opening.
								if (queueDialogActive && gameDialog.visible && !gameDialog.queue.busy) {
									gameDialog.dismiss(true);
									queueDialogActive = false;
									GameCanvas.queueOpen = false;
									break done;
								}
								if (!GameCanvas.queueOpen && !gameDialog.visible && phase == 0) {
									GameCanvas.queueOpen = true;
									openQueue(GameCanvas.actionQueue, false);
									playerState.queueViews++;
								}
								break done;
						}
						setScreen(nextScreen);
					}
					break;
				}
			default:
				break;
		}
		return false;
	}
}
