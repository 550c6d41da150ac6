import javax.microedition.lcdui.Canvas;

/**
 * Canvas that routes input to menus, story screens and the in-game HUD according to gameState. All
 * state is held in static fields, so every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {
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
	private static SpeechBubble messageBox;
	private static Dialog audio;
	private static Dialog dialog;
	private static SpeechBubble overlay;
	private static byte[] imageData;
	private static Animation cursor2;
	private static Animation effects;
	private static Animation audioManager;
	private static Animation leftBar;
	private static Sprite barSprite;
	private static int counter;
	private static int cursorY;
	private static Sprite iconA;
	private static Sprite fontRegular2;
	private static boolean initialized;
	private boolean dirty;
	private static StringBuffer labelBuffer;
	private static boolean busy;
	private static GameConfig playerState;
	public static boolean easyMode;
	private static boolean dirty2;
	private static Sprite flagIcon;
	private int stringsDecoded;

	/**
	 * Maps held key masks to a single key code, handles the two global events, then dispatches on
	 * gameState. Every path returns false.
	 */
	final boolean handleInput(int event, int key, int extra) {
		// pending pointer input is treated as a key press
		if (Pointer.pendingPointer != 0) {
			event = -951956506;
		}
		// Each direction counts only while its digit-key mask is not also down. Here 65536 is the
		// mask the digit handler below treats as 4. Later checks overwrite key, so the priority
		// runs 2097152, then 16, 128, 256, 32, 64.
		if (Sprite.wasKeyReleased(64) && !Sprite.wasKeyReleased(65536)) {
			key = 64;
		}
		// 16384 is the mask treated below as digit 6.
		if (Sprite.wasKeyReleased(32) && !Sprite.wasKeyReleased(16384)) {
			key = 32;
		}
		// 262144 is the mask treated below as digit 2.
		if (Sprite.wasKeyReleased(256) && !Sprite.wasKeyReleased(262144)) {
			key = 256;
		}
		// 4096 is the mask treated below as digit 8.
		if (Sprite.wasKeyReleased(128) && !Sprite.wasKeyReleased(4096)) {
			key = 128;
		}
		// 16777232 is 16777216 + 16. Both bits lead to key 16, unless the digit-5 mask (32768) is
		// down.
		if (Sprite.wasKeyReleased(16777232) && !Sprite.wasKeyReleased(32768)) {
			key = 16;
		}
		// 10485760 is 2097152 + 8388608. This check comes last, so it overrides any direction or
		// fire mapped above.
		if (Sprite.wasKeyReleased(10485760)) {
			key = 2097152;
		}
		// fireHeld stays true while fire is the key or the digit-5 mask is held.
		if (key != 16 && !Sprite.wasKeyReleased(32768)) {
			Pointer.fireHeld = false;
		} else {
			Pointer.fireHeld = true;
		}
		switch (event) {
			// After stopping sound, this event still reaches the state dispatch. In state 4 it
			// also switches to screen 5.
			case 1411673571:
				OptionFlags.stop();
				break;
			// In states 2 and 3 sound restarts. For every state this event returns at once and
			// skips the dispatch below.
			case 1967276899:
				switch (GameCanvas.gameState) {
					case 2:
					case 3:
						OptionFlags.play(184549642, true);
						break;
					default:
						break;
				}
				return false;
			default:
				break;
		}
		// Breaking to done ends handling. In state 4 it also skips the changeState call at the end.
		done: switch (GameCanvas.gameState) {
			// States 1 and 5 share menu navigation but handle selections differently. The nested
			// negated tests make up a chain: back keys go to the outer else, fire to the fire
			// block, then up (256), then down (128).
			case 1:
			case 5:
				{
					if (key != 2097152 && !Sprite.wasKeyReleased(2097152) && !Sprite.wasKeyReleased(8388608)) {
						if (!Sprite.wasKeyReleased(16) && key != 16 && !Sprite.wasKeyReleased(16777216)) {
							if (!Sprite.wasKeyReleased(256) && key != 256) {
								// While CarouselMenu.spinning is set, new moves are ignored until the
								// slide animation clears it.
								if (!Sprite.wasKeyReleased(128) && key != 128 || CarouselMenu.spinning) {
									break;
								}
								// A visible dialog that is not busy takes the navigation instead
								// of the menu.
								if (dialog.visible && !dialog.queue.busy) {
									dialog.selectNext();
									break;
								}
								if (CarouselMenu.collapsed && !dialog.visible) {
									int previous = CarouselMenu.selectedIndex;
									// Moving past the last item wraps the cursor to 0.
									if (++CarouselMenu.selectedIndex >= CarouselMenu.getItemCount()) {
										CarouselMenu.selectedIndex = 0;
									} else if (CarouselMenu.selectedIndex < 0) {
										CarouselMenu.selectedIndex = CarouselMenu.getItemCount() - 1;
									}
									// A slide starts only when the cursor actually moved and the
									// menu has more than two items.
									if (previous != CarouselMenu.selectedIndex && CarouselMenu.getItemCount() > 2) {
										CarouselMenu.spinning = true;
										CarouselMenu.spinMode = 1;
										CarouselMenu.scrollOffset = 0;
									}
								}
								break;
							}
							if (!CarouselMenu.spinning) {
								if (dialog.visible && !dialog.queue.busy) {
									dialog.selectPrevious();
									break;
								}
								if (CarouselMenu.collapsed && !dialog.visible) {
									int previous = CarouselMenu.selectedIndex;
									CarouselMenu.selectedIndex = CarouselMenu.wrapIndex(CarouselMenu.selectedIndex, 1);
									if (previous != CarouselMenu.selectedIndex && CarouselMenu.getItemCount() > 2) {
										CarouselMenu.spinning = true;
										CarouselMenu.spinMode = 0;
										CarouselMenu.scrollOffset = 0;
									}
								}
							}
							break;
						}
						// Fire and back behave the same here: with the dialog visible in menu
						// state 3, the canvas leaves to App state 33.
						if (dialog.visible && CarouselMenu.menuMode == 3) {
							GameCanvas.gameState = 0;
							Sprite.gameState = 33;
							break;
						}
						if (dialog.visible) {
							// The menu is restored only when dismiss reports true.
							if (dialog.dismiss(false)) {
								if (!CarouselMenu.collapsed) {
									setShowOverlay(true);
								}
								switch (CarouselMenu.menuMode) {
									case 2:
										CarouselMenu.setMode(0);
										break;
									case 8:
									case 9:
										CarouselMenu.setMode(0);
										break;
									default:
										break;
								}
							}
							break;
						}
						if (!CarouselMenu.spinning && CarouselMenu.collapsed) {
							int selected = CarouselMenu.getSelectedItemId();
							// The first item set belongs to state 1. The switch after this block
							// belongs to state 5.
							if (GameCanvas.gameState == 1) {
								switch (selected) {
									case 570360098:
										OptionFlags.confirm(false);
										break;
									case 570360099:
										OptionFlags.confirm(false);
										break;
									case 570360100:
										OptionFlags.confirm(true);
										break;
									case 570360101:
										OptionFlags.confirm(true);
										break;
									case 570360123:
										CarouselMenu.setMode(0);
										break;
									case 570360127:
										switch (CarouselMenu.menuMode) {
											case 2:
												hidePopup(overlay);
												// The progress fields are cleared one by one before
												// SaveData.saveSettings() runs, so whatever that write
												// reads from them is already reset.
												SaveData.soundEnabled = false;
												SaveData.vibrationEnabled = false;
												SaveData.hintsEnabled = false;
												SaveData.musicEnabled = false;
												SaveData.musicVolume = 0;
												SaveData.firstRun = false;
												SaveData.highScore = 0;
												SaveData.difficulty = 0;
												SaveData.level = 0;
												SaveData.paused = false;
												SaveData.gameOver = false;
												SaveData.saveSettings();
												setShowOverlay(false);
												buffer.show((byte) 5, 570360434);
												break;
											case 3:
												buffer.show((byte) 5, 570360467);
												break;
											case 8:
											case 9:
												Sprite.setState(31);
												break;
											default:
												break;
										}
										break;
									case 570360128:
										switch (CarouselMenu.menuMode) {
											case 2:
											case 3:
											case 8:
											case 9:
												hidePopup(overlay);
												CarouselMenu.setMode(0);
												break;
											default:
												break;
										}
										break;
									case 570360425:
										// With Sprite.buttonPressed[2] set, these items show a message
										// instead of opening their screen.
										if (Sprite.buttonPressed[2]) {
											buffer.show((byte) 5, 570360143);
											break;
										}
										changeState(7);
										OptionFlags.stop();
										break;
									case 570360426:
										if (Sprite.buttonPressed[2]) {
											buffer.show((byte) 5, 570360144);
											break;
										}
										// Screen 8 opens only once SaveData.difficulty reaches 3.
										// Below that, a message is shown instead.
										if (SaveData.difficulty >= 3) {
											changeState(8);
											break;
										}
										buffer.show((byte) 5, 570360258);
										break;
									case 570360427:
										CarouselMenu.setMode(1);
										break;
									case 570360428:
										{
											// This is the only item here that creates labelBuffer.
											// The other items clear it with delete, so it must
											// already exist when they run.
											labelBuffer = null;
											labelBuffer = new StringBuffer();
											Dialog.font = Sprite.fontRegular;
											labelBuffer.append(Sprite.getString(570360113));
											labelBuffer.append(Sprite.midletVersion);
											labelBuffer.append(Sprite.getString(570360114));
											labelBuffer.append(Sprite.getString(570360115));
											// The pending flags are tested in this order, and each
											// is cleared once used. One selection therefore uses
											// at most one flag and swaps the text for a fixed
											// character list in the chosen font.
											if (Sprite.extendedCharsPending) {
												Dialog.font = Sprite.fontSmall;
												labelBuffer.delete(0, labelBuffer.length());
												labelBuffer.append("!\"$\u00d7&'()+-/\u00a9#*:;<=>?@|{}[\\]~\u00ae1234567890\u00c0\u00e0\ufffd?\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\ufffd?\u00ed\u00ce\u00ee\ufffd?\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u00d8\u00f8\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\ufffd?\u00fd\u0178\u00ff\u00df|\u0114\u0115\u016e\u016f\u010c\ufffd?\u010e\ufffd?\u0147\u0148\u0158\u0159\u0160\u0161\u0164\u0165\u017d\u017e\u00bf");
												Sprite.extendedCharsPending = false;
											} else if (Sprite.defaultCharsPending) {
												System.out.println("bbbbbbbbbbbbbbbbbbb");
												Dialog.font = Sprite.fontRegular;
												labelBuffer.delete(0, labelBuffer.length());
												labelBuffer.append("!\"$\u00d7&'()+-/\u00a9#*:;<=>?@|{}[\\]~\u00ae1234567890\u00c0\u00e0\ufffd?\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\ufffd?\u00ed\u00ce\u00ee\ufffd?\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u00d8\u00f8\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\ufffd?\u00fd\u0178\u00ff\u00df|\u0114\u0115\u016e\u016f\u010c\ufffd?\u010e\ufffd?\u0147\u0148\u0158\u0159\u0160\u0161\u0164\u0165\u017d\u017e\u00bf");
												Sprite.defaultCharsPending = false;
											} else if (Sprite.customCharsPending) {
												System.out.println("ccccccccccccccccc");
												Dialog.font = new BitmapFont(1099511562248L);
												labelBuffer.delete(0, labelBuffer.length());
												labelBuffer.append("!\"$\u00d7&'()+-/\u00a9#*:;<=>?@|\n                                         {}[\\]~\u00ae1234567890\n                                         \u00c0\u00e0\ufffd?\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\n                                       \u00c6\u00e6\u00c7\u00e7\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\n\u00cc\u00ec\ufffd?\u00ed\u00ce\u00ee\ufffd?\u00ef\n                                       \u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\n\u00d6\u00f6\u00d8\u00f8\u00d9\u00f9\n                                       \u00da\u00fa\u00db\u00fb\u00dc\u00fc\ufffd?\u00fd\u0178\u00ff\u00df|\n\u0114\u0115\u016e\u016f\u010c\ufffd?\n\n\u010e\ufffd?\u0147\u0148\u0158\u0159\u0160\u0161\u0164\u0165\u017d\u017e\u00bf");
												Sprite.customCharsPending = false;
											}
											buffer.showText((byte) 6, 0, 570360094, 0);
											setShowOverlay(false);
											break;
										}
									case 570360429:
										{
											labelBuffer.delete(0, labelBuffer.length());
											labelBuffer.append(Sprite.getString(570360109));
											if (Pointer.touchInput) {
												labelBuffer.append(Sprite.getString(570360112));
											} else {
												labelBuffer.append(Sprite.getString(570360111));
											}
											buffer.showText((byte) 6, 0, 570360108, 0);
											setShowOverlay(false);
											break;
										}
									case 570360430:
										showPopup(overlay, 570360431, 0, null, 4);
										CarouselMenu.setMode(2);
										break;
									case 570360432:
										showPopup(overlay, 570360433, 0, null, 4);
										CarouselMenu.setMode(3);
										break;
									case 570360859:
										Sprite.pendingText = Sprite.moreGamesUrl;
										Sprite.setState(31);
										break;
									case 570360865:
										{
											// The literal comes first, so a null Sprite.wapType
											// compares false instead of throwing.
											if ("2".equals(Sprite.wapType)) {
												Sprite.pendingText = Sprite.altUrl;
												Sprite.setState(31);
												break;
											}
											labelBuffer.delete(0, labelBuffer.length());
											labelBuffer.append(Sprite.getString(570360856));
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
									OptionFlags.confirm(false);
									break;
								case 570360099:
									OptionFlags.confirm(false);
									break;
								case 570360100:
									OptionFlags.confirm(true);
									break;
								case 570360101:
									OptionFlags.confirm(true);
									break;
								case 570360119:
									clearScreens();
									changeState(4);
									break;
								case 570360122:
									showPopup(overlay, 570360126, 0, null, 4);
									CarouselMenu.setMode(6);
									break;
								case 570360123:
									CarouselMenu.setMode(4);
									break;
								case 570360127:
									hidePopup(overlay);
									switch (CarouselMenu.menuMode) {
										case 6:
											changeState(6);
											easyMode = false;
											break;
										case 7:
											{
												loadLevel(dragStartX);
												changeState(4);
												verifyUnlock();
												break;
											}
										default:
											break;
									}
									break;
								case 570360128:
									hidePopup(overlay);
									switch (CarouselMenu.menuMode) {
										case 6:
										case 7:
											CarouselMenu.setMode(4);
											break;
										default:
											break;
									}
									break;
								case 570360129:
									// This item is refused outside easy mode while the player
									// level is below 3.
									if (!easyMode && playerState.level < 3) {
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
									CarouselMenu.setMode(7);
									break;
								case 570360419:
									buildMenuText(buffer, false);
									setShowOverlay(false);
									break;
								case 570360427:
									CarouselMenu.setMode(5);
									break;
								case 570360429:
									{
										labelBuffer.delete(0, labelBuffer.length());
										labelBuffer.append(Sprite.getString(570360109));
										if (Pointer.touchInput) {
											labelBuffer.append(Sprite.getString(570360112));
										} else {
											labelBuffer.append(Sprite.getString(570360111));
										}
										buffer.showText((byte) 6, 0, 570360108, 0);
										setShowOverlay(false);
										break;
									}
								default:
									break;
							}
						}
						break;
					}
					if (dialog.visible && CarouselMenu.menuMode == 3) {
						GameCanvas.gameState = 0;
						Sprite.gameState = 33;
						break;
					}
					int selected = CarouselMenu.getSelectedItemId();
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
								CarouselMenu.setMode(4);
								break;
							case 570360129:
							case 570360419:
							case 570360429:
								{
									timeNow();
									// The game starts only when no dialog is showing and both
									// queues are idle and empty. Otherwise pending messages are
									// dropped, the dialog is forced shut and the menu comes back.
									if (!dialog.visible && !buffer.busy && buffer.pending.size() == 0 && dialog.queue.pending.size() == 0) {
										clearScreens();
										changeState(4);
										break;
									}
									// Both queues are emptied before the forced dismiss, so
									// nothing queued is left behind after the dialog closes.
									buffer.clear();
									dialog.queue.clear();
									dialog.dismiss(true);
									setShowOverlay(true);
									break;
								}
							default:
								clearScreens();
								changeState(4);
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
							CarouselMenu.setMode(0);
							break;
						case 570360127:
							hidePopup(overlay);
							switch (CarouselMenu.menuMode) {
								case 2:
								case 8:
								case 9:
									{
										// Same idle test as above. Whichever branch runs, the menu
										// ends at page 0.
										if (!dialog.visible && !buffer.busy && buffer.pending.size() == 0 && dialog.queue.pending.size() == 0) {
											CarouselMenu.setMode(0);
											break;
										}
										buffer.clear();
										dialog.queue.clear();
										dialog.dismiss(true);
										setShowOverlay(true);
										CarouselMenu.setMode(0);
										break;
									}
								default:
									CarouselMenu.setMode(0);
									break;
							}
							break;
						case 570360428:
						case 570360429:
							{
								if (!dialog.visible && !buffer.busy && buffer.pending.size() == 0 && dialog.queue.pending.size() == 0) {
									showPopup(overlay, 570360433, 0, null, 4);
									CarouselMenu.setMode(3);
									break;
								}
								buffer.clear();
								dialog.queue.clear();
								dialog.dismiss(true);
								setShowOverlay(true);
								break;
							}
						default:
							// An unhandled selection first closes a visible dialog. Only when no
							// dialog is showing does it open menu page 3.
							if (dialog.visible) {
								dialog.dismiss(true);
								break;
							}
							showPopup(overlay, 570360433, 0, null, 4);
							CarouselMenu.setMode(3);
							break;
					}
					break;
				}
			case 2:
			case 3:
				{
					// The story screen gets the normalized key, not the raw one.
					LevelSelectScreen.handleKey(key);
					break;
				}
			case 4:
				{
					// No in-game input is handled until initialized is set.
					if (initialized) {
						hudInput: {
							// The HUD menu takes keys only while open, unlocked and not covered by
							// the game dialog.
							if (GameHud.animating && !GameHud.sliding && !audio.visible) {
								switch (event) {
									case -951956506:
										switch (key) {
											case 16:
												if (!GameHud.scrolling && !isActionAllowed()) {
													// tutorial steps only allow the action they teach
													if (Tutorial.active && Tutorial.step == 3) {
														if (GameHud.tab != 3) {
															showPopup(messageBox, 570360436, 1, null, 2);
															break;
														}
														if (GameHud.mode == 1 && GameHud.cursor != 0) {
															showPopup(messageBox, 570360438, 1, null, 2);
															break;
														}
														if (Sprite.bonusTargets[GameHud.cursor] != 9) {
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
															if (Sprite.tierIndices[GameHud.cursor] != 1) {
																showPopup(messageBox, 570360442, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 14) {
															if (GameHud.tab != 3) {
																showPopup(messageBox, 570360436, 1, null, 2);
																break;
															}
															if (GameHud.mode == 1 && GameHud.cursor != 0) {
																showPopup(messageBox, 570360438, 1, null, 2);
																break;
															}
															if (Sprite.bonusTargets[GameHud.cursor] != 9) {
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
														if (GameHud.mode == 0 && Sprite.bonusTargets[GameHud.cursor] != 9) {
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
															if (Sprite.tierIndices[GameHud.cursor] != 0) {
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
															if (!GameHud.sliding) {}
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
																	// as the percent to Sprite.percentOfRounded.
																	if (playerState.count(1, 2, 0) > 0) {
																		percent = 50;
																	}
																	playerState.hireTime = Sprite.percentOfRounded(Sprite.scoreThresholdsB[type], percent, 0);
																	// The total is set equal to the starting time.
																	playerState.hireTimeTotal = playerState.hireTime;
																	result = 0;
																}
																if (result != 0) {
																	showTip(1);
																	break;
																}
																if (Sprite.difficultyLevels[playerState.hireType] > 1) {
																	messageBox.show(570360223, 2);
																	break;
																}
																messageBox.show(570360222, 2);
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
																	playerState.trainTime = Sprite.percentOfRounded(Sprite.sizeSteps[type], percent, 0);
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
																	showTip(1);
																	break;
																}
																messageBox.show(570360221, 2);
															}
															break;
														case 3:
															switch (GameHud.menuItem.kind) {
																case 0:
																	switch (Sprite.tierIndices[GameHud.cursor]) {
																		case 0:
																			if (Tutorial.step != 9 && Tutorial.step != 10) {
																				finishBuilding();
																				messageBox.show(570360228, 2);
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
																					if (playerState.workerCapacity < Sprite.waveSpawns[typeIndex][level]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.workers < Sprite.waveSpawns[typeIndex][level]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.materials < Sprite.waveDelays[typeIndex][level]) {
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
																						playerState.workers -= Sprite.waveSpawns[typeIndex][level];
																						playerState.materials -= Sprite.waveDelays[typeIndex][level];
																						GameHud.menuItem.setState((byte) 9, 0, false);
																						GameHud.menuItem.progress = Sprite.waveSpawns[typeIndex][level];
																						playerState.addUnit(Sprite.waveSpawns[typeIndex][level], GameHud.menuItem);
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360191, 2);
																				break;
																			}
																		case 2:
																			{
																				int result;
																				if ((result = tryUpgrade()) != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360189, 2);
																				break;
																			}
																		case 3:
																			{
																				int result;
																				if ((result = trainUnit(false)) != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360188, 2);
																				break;
																			}
																		case 4:
																			{
																				byte typeIndex = GameHud.menuItem.typeIndex;
																				int lacksWorkers = 0;
																				int result;
																				// Result codes: 7 level below Sprite.unlockSlot(4), 8
																				// count(1, 2, 0) is zero, 9 already expanded, 2
																				// short of workers.
																				if (Sprite.unlockSlot(4) > playerState.level) {
																					result = 7;
																				} else if (playerState.count(1, 2, 0) == 0) {
																					result = 8;
																				} else if (GameHud.menuItem.expanded) {
																					result = 9;
																				} else {
																					if (playerState.workerCapacity < Sprite.expandWorkers[typeIndex]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.workers < Sprite.expandWorkers[typeIndex]) {
																						lacksWorkers = 1;
																					}
																					if (lacksWorkers != 0) {
																						result = 2;
																					} else {
																						playerState.workers -= Sprite.expandWorkers[typeIndex];
																						GameHud.menuItem.setState((byte) 12, 0, false);
																						GameHud.menuItem.progress = Sprite.expandWorkers[typeIndex];
																						playerState.addUnit(Sprite.expandWorkers[typeIndex], GameHud.menuItem);
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360190, 2);
																				break;
																			}
																		case 5:
																			{
																				byte typeIndex = GameHud.menuItem.typeIndex;
																				byte level = GameHud.menuItem.level;
																				int lacksMoney = 0;
																				int result;
																				// Result codes: 7 level below Sprite.unlockSlot(5), 10
																				// count(1, 2, 2) is zero, 11 already insured.
																				if (Sprite.unlockSlot(5) > playerState.level) {
																					result = 7;
																				} else if (playerState.count(1, 2, 2) == 0) {
																					result = 10;
																				} else if (GameHud.menuItem.insured) {
																					result = 11;
																				} else {
																					// Money is checked before level. An item at level 4
																					// or above without enough money reports 1, not 6.
																					if (playerState.money < Sprite.insuranceCosts[typeIndex]) {
																						lacksMoney = 1;
																					}
																					if (lacksMoney != 0) {
																						result = 1;
																					} else if (level >= 4) {
																						result = 6;
																					} else {
																						playerState.money -= Sprite.insuranceCosts[typeIndex];
																						GameHud.menuItem.insured = true;
																						playerState.insuredCount++;
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360224, 2);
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
																				switch (Sprite.engineCosts[GameHud.cursor]) {
																					case 3:
																						{
																							int result;
																							if ((result = trainUnit(false)) != 0) {
																								showTip(result);
																								break;
																							}
																							messageBox.show(570360188, 2);
																							break;
																						}
																					case 12:
																						// Switching on needs level at least
																						// Sprite.unlockSlot(12). Switching off has no
																						// requirement.
																						if (playerState.level >= Sprite.unlockSlot(12)) {
																							GameHud.menuItem.switchedOn = true;
																							messageBox.show(570360249, 2);
																							break;
																						}
																						messageBox.show(570360421, 2);
																						break;
																					default:
																						break;
																				}
																				break;
																			}
																			switch (Sprite.shieldCosts[GameHud.cursor]) {
																				case 3:
																					{
																						int result;
																						if ((result = trainUnit(false)) != 0) {
																							showTip(result);
																							break;
																						}
																						messageBox.show(570360188, 2);
																						break;
																					}
																				case 13:
																					GameHud.menuItem.switchedOn = false;
																					messageBox.show(570360251, 2);
																					break;
																				default:
																					break;
																			}
																			break;
																		default:
																			{
																				int result;
																				if ((result = trainUnit(false)) != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360188, 2);
																				break;
																			}
																	}
																	break;
																case 2:
																	switch (GameHud.mode) {
																		case 0:
																			switch (Sprite.bonusTargets[GameHud.cursor]) {
																				case 0:
																					finishBuilding();
																					messageBox.show(570360230, 2);
																					break;
																				case 9:
																					GameHud.setMode(1);
																					break;
																				case 10:
																					GameHud.setMode(2);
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
																					GameHud.setMode(0);
																					break;
																				default:
																					{
																						int result;
																						if ((result = startBuilding(GameHud.cursor, false)) != 0) {
																							showTip(result);
																							break;
																						}
																						messageBox.show(570360217, 2);
																						GameHud.mode = 0;
																						break;
																					}
																			}
																			break;
																		case 2:
																			switch (GameHud.cursor) {
																				// Cursor 3 in sub-mode 2 returns to sub-mode 0
																				// instead of placing.
																				case 3:
																					GameHud.setMode(0);
																					break;
																				default:
																					{
																						int result;
																						if ((result = startRecruiting(Sprite.mapVariant(playerState.level, GameHud.cursor), false))
																								!= 0) {
																							showTip(result);
																							break;
																						}
																						messageBox.show(570360217, 2);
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
																			GameHud.menuItem.animation.setState(1);
																			if (GameHud.menuItem.condition == 1) {
																				playerState.repairCount++;
																			}
																			result = 0;
																		}
																		if (result != 0) {
																			showTip(1);
																			break;
																		}
																		switch (GameHud.menuItem.condition) {
																			case 0:
																				messageBox.show(570360246, 2);
																				break;
																			case 1:
																				messageBox.show(570360247, 2);
																				break;
																			default:
																				break;
																		}
																		break;
																	}
																case 5:
																	idleUnit();
																	GameHud.cursor = 0;
																	if (GameHud.menuItem.condition == 0) {
																		messageBox.show(570360231, 2);
																		break;
																	}
																	messageBox.show(570360229, 2);
																	break;
																case 6:
																	switch (Sprite.hullCosts[GameHud.cursor]) {
																		case 2:
																			{
																				int result;
																				if ((result = tryUpgrade()) != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360189, 2);
																				break;
																			}
																		case 3:
																			{
																				int result;
																				if ((result = trainUnit(false)) != 0) {
																					showTip(result);
																					break;
																				}
																				messageBox.show(570360188, 2);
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
																			showTip(1);
																			break;
																		}
																		messageBox.show(570360239, 2);
																		break;
																	}
																case 13:
																	switch (Sprite.weaponCosts[GameHud.cursor]) {
																		case 7:
																			{
																				// A sale has no cost check. The sale value is added
																				// and the item's state set to 3.
																				messageBox.show(570360234, 2);
																				playerState.soldCount++;
																				playerState.money += GameHud.menuItem.saleValue;
																				GameHud.menuItem.setState((byte) 3, 0, false);
																				GameHud.menuItem.animation.setState(2);
																				break;
																			}
																		case 8:
																			if (Tutorial.active && Tutorial.step == 21) {
																				showPopup(messageBox, 570360461, 1, null, 2);
																				break;
																			}
																			messageBox.show(570360235, 2);
																			finishBuilding();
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
													GameHud.reset();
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
													GameHud.reset();
													break;
												}
											case 128:
												if (!GameHud.scrolling) {
													if (isActionAllowed()) {
														break hudInput;
													}
													byte previousCursor = GameHud.cursor;
													// Moving past the last HUD item wraps the cursor to
													// 0.
													if (++GameHud.cursor >= GameHud.getCursorLimit()) {
														GameHud.cursor = 0;
													} else if (GameHud.cursor < 0) {
														GameHud.cursor = (byte) (GameHud.getCursorLimit() - 1);
													}
													// No slide starts on tab 3 when the item's kind has
													// two or fewer entries.
													if (previousCursor != GameHud.cursor && (GameHud.menuItem == null || GameHud.tab != 3 || Sprite.unitTypeLevels[GameHud.menuItem.kind] > 2)) {
														GameHud.scrolling = true;
														GameHud.scrollDir = 1;
													}
												}
												break;
											case 256:
												if (!GameHud.scrolling) {
													if (isActionAllowed()) {
														break hudInput;
													}
													byte previousCursor = GameHud.cursor;
													GameHud.cursor = GameHud.wrapIndex(GameHud.tab, GameHud.cursor, 1);
													if (previousCursor != GameHud.cursor && (GameHud.menuItem == null || GameHud.tab != 3 || Sprite.unitTypeLevels[GameHud.menuItem.kind] > 2)) {
														GameHud.scrolling = true;
														GameHud.scrollDir = 0;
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
								GameHud.clearStringCache();
							} else if (!audio.visible && Pointer.pointerState == 0) {
								cursorIndex = 0;
								dragStartTime = 0;
							}
						}
						int nextScreen;
						// Cases that break out of screenChange reach changeState(nextScreen) below.
						// Breaking to done skips it.
						screenChange: switch (event) {
							case 1411673571:
								nextScreen = 5;
								break;
							default:
								// number keys
								if (Sprite.wasKeyReleased(1048576)) {
									selectSlot(0);
									break done;
								}
								if (Sprite.wasKeyReleased(524288)) {
									selectSlot(1);
									break done;
								}
								if (Sprite.wasKeyReleased(262144)) {
									selectSlot(2);
									break done;
								}
								if (Sprite.wasKeyReleased(131072)) {
									selectSlot(3);
									break done;
								}
								if (Sprite.wasKeyReleased(65536)) {
									selectSlot(4);
									break done;
								}
								if (Sprite.wasKeyReleased(32768)) {
									selectSlot(5);
									break done;
								}
								if (Sprite.wasKeyReleased(16384)) {
									// Sprite.cheatsEnabled changes player values before the digit
									// is passed on.
									if (Sprite.cheatsEnabled) {
										playerState.debt -= 100000;
									}
									selectSlot(6);
									break done;
								}
								if (Sprite.wasKeyReleased(8192)) {
									if (Sprite.cheatsEnabled) {
										playerState.money += 100000;
										playerState.workers += 2;
										playerState.workerCapacity += 2;
										// Workers and capacity are each capped at 50 after adding
										// 2.
										playerState.workers = Math.min(playerState.workers, 50);
										playerState.workerCapacity = Math.min(playerState.workerCapacity, 50);
										playerState.materials += 5000;
									}
									selectSlot(7);
									break done;
								}
								if (Sprite.wasKeyReleased(4096)) {
									if (Sprite.cheatsEnabled) {
										SaveData.difficulty = 34;
									}
									selectSlot(8);
									break done;
								}
								if (Sprite.wasKeyReleased(2048)) {
									selectSlot(9);
									if (Sprite.cheatsEnabled) {
										runPhase((byte) 2);
									}
									break done;
								}
								// Key 1024 skips this whole block and goes to the queue toggle
								// after it.
								if (!Sprite.wasKeyReleased(1024) && key != 1024) {
									// Key 512 toggles the HUD menu. Tutorial steps either block it
									// with a hint or require the cursor to be on an entity of kind
									// 4.
									if (Sprite.wasKeyReleased(512)) {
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
												if ((entity = getHoveredUnit()) == null) {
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
										if (!GameHud.sliding && !audio.visible && !audio.queue.busy && playerState.entityCount > 0) {
											resetCamera(!GameHud.animating);
										}
										break done;
									}
									if (key == 256) {
										if (audio.visible) {
											audio.selectPrevious();
										}
										break done;
									}
									if (key == 128) {
										if (audio.visible) {
											audio.selectNext();
										}
										break done;
									}
									// With neither back key down and no Sprite.forceBackKey, only
									// fire is handled here. With forceBackKey set, all remaining
									// input takes the back path.
									if (!Sprite.wasKeyReleased(2097152) && key != 2097152 && !Sprite.forceBackKey) {
										if (!Sprite.wasKeyReleased(16777232) && key != 16) {
											break done;
										}
										switch (phase) {
											case 0:
												if (audio.visible) {
													// Closing the queue dialog clears both queue flags,
													// but only when dismiss reports true.
													boolean closed = audio.dismiss(false);
													if (busy && closed) {
														GameCanvas.debugMode = false;
														busy = false;
													}
													break done;
												}
												if (!GameHud.sliding && !GameHud.animating && !audio.queue.busy && playerState.entityCount > 0) {
													// Tutorial steps 2 and 3 allow opening the menu only
													// on an entity with condition 0.
													if (Tutorial.active && (Tutorial.step == 2 || Tutorial.step == 3)) {
														if (getHoveredUnit() == null) {
															showPopup(messageBox, 570360435, 1, null, 2);
															break done;
														}
														if (getHoveredUnit().condition != 0) {
															showPopup(messageBox, 570360435, 1, null, 2);
															break done;
														}
													} else {
														if (Tutorial.active && Tutorial.step == 6) {
															showPopup(messageBox, 570360439, 1, null, 2);
															break done;
														}
														if (Tutorial.active && (Tutorial.step == 8 || Tutorial.step == 7)) {
															if (getHoveredUnit() == null) {
																showPopup(messageBox, 570360440, 1, null, 2);
																break done;
															}
															if (getHoveredUnit().kind != 4) {
																showPopup(messageBox, 570360440, 1, null, 2);
																break done;
															}
														} else if (Tutorial.active && Tutorial.step == 14) {
															if (getHoveredUnit() == null) {
																showPopup(messageBox, 570360443, 1, null, 2);
																break done;
															}
															if (getHoveredUnit().condition != 0 || getHoveredUnit().kind != 2) {
																showPopup(messageBox, 570360443, 1, null, 2);
																break done;
															}
														}
													}
													resetCamera(true);
												}
												break done;
											case 2:
												// With Sprite.buttonPressed[2] set, reaching
												// Sprite.demoLevelLimit leads to screen 6 before
												// anything else is checked.
												if (Sprite.buttonPressed[2] && playerState.level >= Sprite.demoLevelLimit) {
													nextScreen = 6;
													break screenChange;
												}
												if (audio.visible) {
													// A successful dismiss with one action still pending
													// ends the phase. The result is screen 8 in easy
													// mode; otherwise a plain break leaves the
													// phase switch and leads to screen 7.
													if (audio.dismiss(false) && GameCanvas.actionQueue.pending.size() == 1) {
														if (easyMode) {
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
													if (easyMode) {
														nextScreen = 8;
														break screenChange;
													}
													break;
												}
												break done;
											case 3:
												if (easyMode) {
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
											if (GameHud.animating && !audio.visible && !GameHud.sliding) {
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
												resetCamera(false);
												break done;
											}
											// Back with no HUD menu open calls changeState(5)
											// directly and skips the shared call at the end.
											changeState(5);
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
								if (busy && audio.visible && !audio.queue.busy) {
									audio.dismiss(true);
									busy = false;
									GameCanvas.debugMode = false;
									break done;
								}
								if (!GameCanvas.debugMode && !audio.visible && phase == 0) {
									GameCanvas.debugMode = true;
									buildMenuText(GameCanvas.actionQueue, false);
									playerState.queueViews++;
								}
								break done;
						}
						changeState(nextScreen);
					}
					break;
				}
			default:
				break;
		}
		return false;
	}
}
