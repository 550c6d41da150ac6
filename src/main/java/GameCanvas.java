/*
 * Runs the game on a full-screen MIDP canvas. Each frame, update advances whatever gameState
 * selects and render draws it. handleInput turns key events into menu choices, HUD orders and
 * state changes, and changeState resets menus, softkeys, sound and assets on each switch. Level
 * data flows from the per-frame loadStep calls and loadLevel into the one shared playerState,
 * which the unit AI, the goal checks, the drawing code and the save loader all read and write, so
 * initGame must run first. A separate instance path shows a splash: GameCanvas(MIDlet) decrypts
 * the embedded table with SHA-1 and RC4, and run paces the splash before handing over to the
 * engine.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that routes input to menus, story screens and the in-game HUD according to gameState, and
 * runs unit updates, production orders, scripted actions and objective text. Most state here is
 * static, so it outlives any one canvas; a new instance sees values left by the last unless they
 * are reset.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

  /**
   * Starts true in the static block. handleAction clears it once, when the dialog for message
   * 570360143 closes while Sprite.upsellEnabled is set. After that, every entry to state 1 with
   * featureFlags[2] set queues message 570360845 on menuQueue.
   */
  static boolean active;
  /**
   * Selects the branch in update, render and handleInput. 1 is the title with its self-playing
   * world, 2 and 3 are level select, 4 is a level in play, 5 is the in-level menu drawn over the
   * board, and 6 to 9 are loading screens with the spinner. handleInput sets 0 when it hands
   * control to Sprite.gameState 33, and no branch here handles 0.
   */
  public static int gameState;
  /**
   * Written by changeState before gameState changes. It is read only on entry to state 6, which
   * releases the level assets only when the previous state was 4 or 5.
   */
  private int previousState;
  /**
   * Created in initGame at the screen size. getX and getY give the view's top-left corner in world
   * pixels, which every draw and hit test subtracts from entity positions.
   */
  private static Board board;
  /**
   * Chosen on the level select screen in update states 2 and 3. It is then used by the state 9
   * loader, by loadStep to pick flags 13 to 15, and by the restart item of the in-level menu in
   * menu mode 7.
   */
  private static int selectedLevel;
  /**
   * Cursor speed in pixels per frame on each axis, built up in update while arrow keys are held
   * and clamped to -25..25. update never lowers it when a key is released. handleInput zeroes both
   * axes when the HUD is closed, no dialog shows and Sprite.inputState is 0, and setHudOpen zeroes
   * them too.
   */
  private static int scrollSpeedX;
  private static int scrollSpeedY;
  /**
   * Scripted actions for the level. Each entry is an int array whose first value is the action
   * type handled in handleAction: 4 waits, 5 to 7 show dialog text, 10 shows the hint marker, and
   * 11 and 12 show or hide the tutorial arrow. loadConfig rebuilds its entries from a save record.
   */
  public static ActionQueue levelQueue;
  /**
   * The same kind of queue for the title and in-level menus. update runs it through handleAction
   * with menuDialog and menuBanner in states 1 and 5 only.
   */
  private static ActionQueue menuQueue;
  /**
   * Set by action 10 once a level is won. It makes update animate hintMarker and drawWorld draw it
   * while phase is 2, and loadLevel clears it.
   */
  private static boolean hintVisible;

  /**
   * True while the objectives text is queued or on screen, so the key 1024 handler does not queue
   * a second copy. Closing that dialog clears it, and loadConfig sets it again from the restored
   * queue.
   */
  public static boolean objectivesQueued;
  /**
   * The carousel instance painted in states 1 and 5. Its selection, mode and animation flags are
   * static fields on CarouselMenu, which the code here reads and writes directly.
   */
  private static CarouselMenu menu;
  /**
   * 0 while the level runs, 2 after a win and 3 after time runs out, as runPhase sets from
   * playerState.result. Number-key selection, the objectives key and fire and back in state 4 all
   * branch on it.
   */
  private static byte phase;
  /**
   * Created in initGame. update calls its update on each level frame and render paints it. Its
   * elapsed time gates the level 0 panel hint. Most HUD state sits in static GameHud fields.
   */
  private static GameHud hud;
  /**
   * Popup inside a level for tooltips, order results and tips. setPopup skips requests that repeat
   * the shown text, so update can ask for the tooltip on every frame.
   */
  private static SpeechBubble levelBanner;
  /**
   * Dialog box of a level. While it is visible, update pauses the level clock, the AI, the goal
   * checks, deliveries and scrolling.
   */
  private static Dialog levelDialog;
  /**
   * menuDialog and menuBanner are the dialog and popup of the title and in-level menus, driven by
   * menuQueue.
   */
  private static Dialog menuDialog;
  private static SpeechBubble menuBanner;

  /**
   * Nine entries, all zero until written. It has the same length as slotTaken, so any index from
   * 0 to 8 is valid for both arrays, and 9 or more throws ArrayIndexOutOfBoundsException on
   * either.
   */
  private static byte[] indicatorCounts;
  /**
   * One flag per number-key slot. updateIndicatorSlots marks a slot taken when it gives it to an
   * off-screen unit, and frees it when that unit comes into view or leaves the indicated states.
   * loadLevel frees all nine.
   */
  private static boolean[] slotTaken;
  /**
   * Pixel offset added to every indicator so the icons sway. updateIndicatorSlots recomputes it
   * each level frame from wobbleTime through Sprite.sineAmplitude, with 2 as the last argument.
   */
  private static int wobble;
  /**
   * Milliseconds into the sway cycle, kept in 0..1023 by masking with 0x3FF after each addition.
   */
  private static int wobbleTime;
  /**
   * Animation drawn at the camera point in a level while the HUD is closed. loadLevel selects set
   * 8 for it.
   */
  private static Animation boardCursor;
  /**
   * Drawn over the hovered unit with frame 1, and reset to state 0 when nothing is hovered.
   * loadLevel selects set 9.
   */
  private static Animation hoverHighlight;
  /**
   * Set 25, started only when level flag 25 is set. It is shown at the screen centre after action
   * 10, during phase 2.
   */
  private static Animation hintMarker;
  /**
   * Title animation, set 27. Once it is finished, update slides in the title menu.
   */
  private static Animation titleLogo;
  /**
   * Spinner on the loading screens of states 6 to 9. initGame creates it; the static block does
   * not.
   */
  private static Animation loadingSpinner;
  /**
   * Progress bar image drawn over units with jobs. Load step 1 loads it, and drawWorld uses it for
   * every unit, so the step must have run first.
   */
  private static Sprite barSprite;
  /**
   * Where the view was when the HUD opened on a unit. While GameHud.sliding is set, update
   * interpolates from here to panTargetX and panTargetY.
   */
  private static int panStartX;
  private static int panStartY;
  /**
   * View corner that puts the selected unit at the horizontal centre and 20 px above the vertical
   * centre. update pins the board here while the HUD stays open on that place.
   */
  private static int panTargetX;
  private static int panTargetY;
  /**
   * Strip of 18x18 arrow cells drawn by drawCell, loaded at load step 5.
   */
  private static Sprite arrowStrip;
  /**
   * Off-screen indicator icons: demandIcon for state 6, wornIcon for 7, brokenIcon for 4 and
   * offerIcon for 13. All four load at load step 3.
   */
  private static Sprite demandIcon;
  private static Sprite wornIcon;
  private static Sprite brokenIcon;
  private static Sprite offerIcon;
  /**
   * Tick mark that render draws beside each reached goal in the objectives dialog. It loads at
   * load step 6 along with unmetMark.
   */
  public static Sprite metMark;
  public static Sprite unmetMark;
  /**
   * Drawn centred on each marker in drawWorld, loaded at load step 2.
   */
  private static Sprite markerIcon;
  /**
   * Set by load step 36 and cleared by releaseAssets. While it is set, both loaders skip steps 1
   * to 36. In state 4, handleInput ignores all input until it is set.
   */
  private static boolean initialized;
  /**
   * Instance flag set once the title menu has slid in after the logo finished, so update slides it
   * only once per visit. changeState(1) and title-load frame 0 clear it.
   */
  private boolean dirty;
  /**
   * Holds the objectives text built by queueObjectives. Action 7 shows it, and the wrapped line
   * counts of the same text give ItemStore.goalRows.
   */
  private static StringBuffer outputBuffer;
  /**
   * Holds the text that action 6 shows, such as the about and help screens. The text is read when
   * the action starts, not when it is queued, and in state 4 the tooltip code rewrites this buffer
   * every frame.
   */
  private static StringBuffer labelBuffer;

  /**
   * Set when action 7 shows the objectives, so that render marks the reached goals. Dismissing
   * that dialog clears it.
   */
  private static boolean objectivesShown;
  /**
   * The one GameConfig used for every level and for the title world. loadLevel zeroes and refills
   * it and loadConfig overwrites it from a save, so references held elsewhere stay valid across
   * levels.
   */
  private static GameConfig playerState;
  /**
   * Indexed by the third value of each decoration triple, so those values must lie in 0..18.
   */
  private static Sprite[] decorationImages;
  /**
   * True for the second campaign, which existing comments call easy mode. changeState(8) sets it
   * and changeState(7) clears it. It switches the level resource, the start values, the goals, the
   * AI timing rules and which save flag applies.
   */
  public static boolean secondCampaign;
  /**
   * Set on the first entry to state 1 and never cleared here. After that, title-load steps 7 and 9
   * to 16 no longer set level flags.
   */
  private static boolean titleEntered;
  /**
   * One-time hint flags for levels 6, 0 and 1. loadLevel clears all three.
   */
  private static boolean clearingHintShown;
  private static boolean panelHintShown;
  private static boolean atWorkHintShown;
  /**
   * Marks drawn beside a unit. flagIcon shows when it is expanded, alertIcon when it is switched
   * on in state 1, imgShield when insured and imgCross when locked below level 4. levelPip repeats
   * once per level. All load at load step 6.
   */
  private static Sprite flagIcon;
  private static Sprite imgShield;
  private static Sprite alertIcon;
  private static Sprite imgCross;
  private static Sprite levelPip;
  /**
   * Frame counter of the state 9 loader. Frames 1 to 36 run load steps, frame 37 starts the level,
   * and reaching 38 resets it to 0.
   */
  private static int levelLoadFrame;

  /**
   * The same counter for the title loader in state 6.
   */
  private static int titleLoadFrame;
  /**
   * Set to 13000 when a level starts and lowered on every level frame. The round-end and delivery
   * sounds play only once it is 0 or below, so they stay silent for the first 13 seconds.
   */
  public static int loadingTimer;
  /**
   * Twenty entries. initResources fills them with the decimal form of 4-byte values, and paint
   * then decodes one per splash frame. isHashMismatch0 to 2 hash entries 17, 5 and 15.
   */
  private static String[] strings;
  /**
   * The 2135-byte encrypted table from the static block. initResources replaces it with the
   * decrypted bytes, then sets it to null once the strings and splashImage are taken out.
   */
  private static byte[] data;
  /**
   * How many strings entries paint has decoded so far. It rises by one per splash frame until all
   * 20 are done.
   */
  private int stringsDecoded = 0;
  /**
   * Splash frame period. run sleeps to fill each frame up to 64 ms, and adds 64 to elapsedMs for
   * each shown frame.
   */
  private int frameDelayMs;
  /**
   * Splash length. At 64 ms per shown frame this is 32 frames.
   */
  private long runDurationMs;
  /**
   * Splash time, counted by run in whole frame steps, so it ends at exactly 2048 (32 × 64). The
   * hash checks subtract it, and GameCanvas(MIDlet) resets it to 0.
   */
  private static long elapsedMs;
  /**
   * Owning MIDlet, stored by GameCanvas(MIDlet). It is used for the Display, for notifyDestroyed
   * when unpacking fails, and by startGame.
   */
  private static MIDlet midlet;
  /**
   * Image decoded from the decrypted table. paint centres it on black during the splash.
   */
  private Image splashImage;
  /**
   * decryptData rejects any input whose first byte differs from this value.
   */
  private byte keyIndex = (byte) 2;
  /**
   * RC4 permutation of 0..255, built by initRc4Key and stirred by rc4Crypt.
   */
  private final byte[] rc4State = new byte[256];
  /**
   * RC4 indexes kept between rc4Crypt calls, so one stream can be processed in pieces.
   */
  private int rc4I;
  private int rc4J;
  /**
   * SHA-1 chaining values h0 to h4. sha1Reset sets them and every sha1Transform adds into them.
   */
  private int sha1H0;
  private int sha1H1;
  private int sha1H2;
  private int sha1H3;
  private int sha1H4;
  /**
   * Despite its name, this counts message bits: sha1Transform adds 512 per 64-byte block, and
   * sha1Finish adds 8 per buffered byte before writing the length.
   */
  private long sha1ByteCount;
  /**
   * Number of bytes waiting in sha1Buffer, always 0..63 between calls.
   */
  private int sha1BufLen;
  /**
   * Holds a partial 64-byte block. sha1Finish sets it and sha1Words to null, so sha1Reset must run
   * before any new hash.
   */
  private byte[] sha1Buffer;
  private int[] sha1Words;
  /**
   * 0 during the splash and raised by markStarted. timeNow, loadResource, getCurrentDisplayable,
   * paint and run all change behaviour on cursor < 1.
   */
  private static int cursor;
  /**
   * Constants for the hash checks: isHashMismatch0, 1 and 2 read expectedHash17, expectedHash5 and
   * expectedHash15.
   */
  private static int expectedHash0 = 884679031;
  private static long expectedHash1 = -1634563036;
  private static int expectedHash2 = 1324138052;
  private static long expectedHash3 = 1952935516;
  private static int expectedHash4 = 456141970;
  private static long expectedHash5 = 460089801;
  private static int expectedHash6 = -1429424096;
  private static long expectedHash7 = 1324138052;
  private static int expectedHash8 = 3172254;
  private static long expectedHash9 = -516222615;
  private static int expectedHash10 = 19526;
  private static long expectedHash11 = -895833641;
  private static int expectedHash12 = 19526;
  private static long expectedHash13 = 452322091;
  private static int expectedHash14 = -516222615;
  private static long expectedHash15 = -1708168062;
  private static int expectedHash16 = -1462724187;
  private static long expectedHash17 = -1429424096;
  private static int expectedHash18 = -126577053;
  private static long expectedHash19 = 1557970996;

	// Static state of the game's main canvas: a string table, byte and flag arrays, shared
	// elements, text buffers and a byte table filled in the static initializer.
	static
	{
		// Twenty entries because initResources reads 20 × 4 = 80 bytes of decrypted data into them
		// before the image starts.
		strings = new String[20];
		// decryptData needs at least 36 bytes (8 header, 8 length and marker, 20 checksum); the
		// table filled below has 2135.
		data = new byte[2135];
		cursor = 0;
		// Must start true; handleAction and changeState depend on this first value.
		active = true;
		// indicatorCounts and slotTaken both have nine entries, one per slot, so indexes 0 to 8
		// are valid in both.
		indicatorCounts = new byte[9];
		slotTaken = new boolean[9];
		// These four animations exist from class load. loadLevel relies on hintMarker,
		// hoverHighlight and boardCursor being non-null.
		boardCursor = new Animation();
		hoverHighlight = new Animation();
		hintMarker = new Animation();
		titleLogo = new Animation();
		// Both buffers exist from class load. The menu code clears labelBuffer with delete before
		// filling it, which assumes it exists.
		outputBuffer = new StringBuffer();
		labelBuffer = new StringBuffer();
		Object placeholder = null;
		byte[] scratch = new byte[2135];
		// decryptData compares this first byte with keyIndex and throws when they differ.
		data[0] = 2;
		// Bytes 1 to 7 are hashed together with the key to make the RC4 key. They are not
		// decrypted themselves.
		data[1] = 80;
		data[2] = -106;
		data[3] = 62;
		data[4] = 13;
		data[5] = -120;
		data[6] = -59;
		data[7] = 57;
		// From index 8 on, every byte is RC4 ciphertext: decrypted byte k comes from data[8 + k].
		// Indexes 8 to 11 decrypt to the big-endian result length.
		data[8] = -101;
		data[9] = 126;
		data[10] = -108;
		data[11] = -59;
		// Indexes 12 to 15 decrypt to the marker, which decryptData requires to equal -1.
		data[12] = -76;
		data[13] = 52;
		data[14] = 15;
		data[15] = 95;
		// The payload starts at index 16. Its first 80 bytes become the 20 strings and the rest
		// becomes the splash image.
		data[16] = 80;
		data[17] = -23;
		data[18] = -70;
		data[19] = 93;
		data[20] = 36;
		data[21] = 72;
		data[22] = -57;
		data[23] = 29;
		data[24] = 20;
		data[25] = 80;
		data[26] = -12;
		data[27] = 95;
		data[28] = -43;
		data[29] = 112;
		data[30] = -46;
		data[31] = 62;
		data[32] = -52;
		data[33] = 53;
		data[34] = -66;
		data[35] = -82;
		data[36] = 17;
		data[37] = 1;
		data[38] = 86;
		data[39] = 11;
		data[40] = 74;
		data[41] = 27;
		data[42] = 9;
		data[43] = 116;
		data[44] = -13;
		data[45] = 114;
		data[46] = 57;
		data[47] = -110;
		data[48] = -18;
		data[49] = 125;
		data[50] = 127;
		data[51] = 32;
		data[52] = -11;
		data[53] = -47;
		data[54] = 41;
		data[55] = -44;
		data[56] = -82;
		data[57] = -107;
		data[58] = -49;
		data[59] = 19;
		data[60] = -70;
		data[61] = -7;
		data[62] = 64;
		data[63] = -20;
		data[64] = 20;
		data[65] = -41;
		data[66] = 49;
		data[67] = -34;
		data[68] = 84;
		data[69] = 2;
		data[70] = 110;
		data[71] = -127;
		data[72] = 2;
		data[73] = -59;
		data[74] = 78;
		data[75] = 90;
		data[76] = 102;
		data[77] = 126;
		data[78] = -93;
		data[79] = -19;
		data[80] = -65;
		data[81] = -105;
		data[82] = -15;
		data[83] = -45;
		data[84] = 4;
		data[85] = 31;
		data[86] = -121;
		data[87] = -49;
		data[88] = 94;
		data[89] = -76;
		data[90] = 60;
		data[91] = 126;
		data[92] = 82;
		data[93] = 87;
		data[94] = -23;
		data[95] = 1;
		// Index 96 is payload byte 80, where initResources starts the image data.
		data[96] = 14;
		data[97] = -48;
		data[98] = -66;
		data[99] = 93;
		data[100] = -97;
		data[101] = -110;
		data[102] = -36;
		data[103] = -48;
		data[104] = -59;
		data[105] = 36;
		data[106] = -63;
		data[107] = -11;
		data[108] = -33;
		data[109] = 55;
		data[110] = 66;
		data[111] = -116;
		data[112] = -97;
		data[113] = -109;
		data[114] = 52;
		data[115] = -15;
		data[116] = 66;
		data[117] = -57;
		data[118] = -94;
		data[119] = 3;
		data[120] = 71;
		data[121] = -7;
		data[122] = 35;
		data[123] = -30;
		data[124] = -103;
		data[125] = 29;
		data[126] = 54;
		data[127] = -28;
		data[128] = 96;
		data[129] = 84;
		data[130] = -88;
		data[131] = 11;
		data[132] = 17;
		data[133] = -73;
		data[134] = -120;
		data[135] = 47;
		data[136] = -93;
		data[137] = -112;
		data[138] = 56;
		data[139] = 90;
		data[140] = -117;
		data[141] = -91;
		data[142] = -13;
		data[143] = -62;
		data[144] = 53;
		data[145] = -88;
		data[146] = -107;
		data[147] = 68;
		data[148] = -68;
		data[149] = 16;
		data[150] = 109;
		data[151] = 90;
		data[152] = 27;
		data[153] = 96;
		data[154] = 76;
		data[155] = 64;
		data[156] = -5;
		data[157] = 74;
		data[158] = -74;
		data[159] = -94;
		data[160] = -10;
		data[161] = 106;
		data[162] = -96;
		data[163] = 103;
		data[164] = 1;
		data[165] = 95;
		data[166] = -34;
		data[167] = 52;
		data[168] = -11;
		data[169] = -35;
		data[170] = 64;
		data[171] = -69;
		data[172] = 76;
		data[173] = 21;
		data[174] = -30;
		data[175] = 62;
		data[176] = 84;
		data[177] = 107;
		data[178] = 73;
		data[179] = -5;
		data[180] = 101;
		data[181] = 77;
		data[182] = -63;
		data[183] = -99;
		data[184] = 10;
		data[185] = 107;
		data[186] = 0;
		data[187] = -53;
		data[188] = -85;
		data[189] = -102;
		data[190] = 105;
		data[191] = -75;
		data[192] = 27;
		data[193] = 46;
		data[194] = -74;
		data[195] = 126;
		data[196] = -67;
		data[197] = -101;
		data[198] = 108;
		data[199] = -33;
		data[200] = 3;
		data[201] = 59;
		data[202] = 124;
		data[203] = 2;
		data[204] = 26;
		data[205] = 105;
		data[206] = -107;
		data[207] = -112;
		data[208] = -47;
		data[209] = -71;
		data[210] = 69;
		data[211] = 26;
		data[212] = 95;
		data[213] = 68;
		data[214] = 73;
		data[215] = 39;
		data[216] = 123;
		data[217] = -43;
		data[218] = 50;
		data[219] = 82;
		data[220] = -120;
		data[221] = 62;
		data[222] = 53;
		data[223] = -109;
		data[224] = -58;
		data[225] = -23;
		data[226] = -76;
		data[227] = -68;
		data[228] = 84;
		data[229] = -33;
		data[230] = -22;
		data[231] = -25;
		data[232] = 19;
		data[233] = 74;
		data[234] = -30;
		data[235] = -82;
		data[236] = -65;
		data[237] = 82;
		data[238] = -76;
		data[239] = -74;
		data[240] = -110;
		data[241] = 17;
		data[242] = -35;
		data[243] = 111;
		data[244] = 28;
		data[245] = -28;
		data[246] = 42;
		data[247] = 32;
		data[248] = -10;
		data[249] = -79;
		data[250] = 118;
		data[251] = 34;
		data[252] = 18;
		data[253] = 37;
		data[254] = -6;
		data[255] = -69;
		data[256] = 107;
		data[257] = -40;
		data[258] = 17;
		data[259] = 39;
		data[260] = -85;
		data[261] = -12;
		data[262] = 57;
		data[263] = 93;
		data[264] = -32;
		data[265] = 39;
		data[266] = -69;
		data[267] = 87;
		data[268] = -41;
		data[269] = -122;
		data[270] = -127;
		data[271] = 36;
		data[272] = -21;
		data[273] = 20;
		data[274] = -100;
		data[275] = -29;
		data[276] = 33;
		data[277] = -34;
		data[278] = 116;
		data[279] = -83;
		data[280] = 71;
		data[281] = 103;
		data[282] = 84;
		data[283] = 62;
		data[284] = 123;
		data[285] = -47;
		data[286] = -9;
		data[287] = -49;
		data[288] = 37;
		data[289] = 117;
		data[290] = 16;
		data[291] = -107;
		data[292] = 115;
		data[293] = -62;
		data[294] = 99;
		data[295] = 0;
		data[296] = -102;
		data[297] = 35;
		data[298] = 10;
		data[299] = 44;
		data[300] = 27;
		data[301] = -106;
		data[302] = 53;
		data[303] = 74;
		data[304] = -123;
		data[305] = -46;
		data[306] = 21;
		data[307] = 75;
		data[308] = -73;
		data[309] = 49;
		data[310] = -65;
		data[311] = -23;
		data[312] = -104;
		data[313] = -20;
		data[314] = -124;
		data[315] = -74;
		data[316] = -109;
		data[317] = 85;
		data[318] = -36;
		data[319] = 16;
		data[320] = 35;
		data[321] = -111;
		data[322] = -53;
		data[323] = 78;
		data[324] = 63;
		data[325] = 97;
		data[326] = 28;
		data[327] = 63;
		data[328] = -34;
		data[329] = -57;
		data[330] = -42;
		data[331] = -44;
		data[332] = -108;
		data[333] = 45;
		data[334] = 68;
		data[335] = 114;
		data[336] = -33;
		data[337] = -44;
		data[338] = -25;
		data[339] = -77;
		data[340] = -73;
		data[341] = 125;
		data[342] = -123;
		data[343] = 55;
		data[344] = 29;
		data[345] = -39;
		data[346] = -104;
		data[347] = -80;
		data[348] = 2;
		data[349] = 100;
		data[350] = -14;
		data[351] = 100;
		data[352] = -67;
		data[353] = 1;
		data[354] = -102;
		data[355] = 37;
		data[356] = 93;
		data[357] = 63;
		data[358] = 0;
		data[359] = 8;
		data[360] = 31;
		data[361] = -13;
		data[362] = 72;
		data[363] = -108;
		data[364] = -30;
		data[365] = 36;
		data[366] = 82;
		data[367] = 59;
		data[368] = 71;
		data[369] = -57;
		data[370] = 7;
		data[371] = -108;
		data[372] = 43;
		data[373] = 42;
		data[374] = 37;
		data[375] = 42;
		data[376] = 104;
		data[377] = -7;
		data[378] = 49;
		data[379] = -127;
		data[380] = 1;
		data[381] = 52;
		data[382] = -61;
		data[383] = -115;
		data[384] = -21;
		data[385] = -54;
		data[386] = 60;
		data[387] = -15;
		data[388] = 96;
		data[389] = 47;
		data[390] = -121;
		data[391] = -109;
		data[392] = -27;
		data[393] = 50;
		data[394] = 27;
		data[395] = 110;
		data[396] = 55;
		data[397] = -113;
		data[398] = -33;
		data[399] = 114;
		data[400] = 39;
		data[401] = 79;
		data[402] = 70;
		data[403] = -91;
		data[404] = 86;
		data[405] = 92;
		data[406] = 79;
		data[407] = -91;
		data[408] = -23;
		data[409] = 34;
		data[410] = -72;
		data[411] = -117;
		data[412] = -108;
		data[413] = -125;
		data[414] = -48;
		data[415] = -116;
		data[416] = 1;
		data[417] = 53;
		data[418] = -101;
		data[419] = 44;
		data[420] = 113;
		data[421] = -28;
		data[422] = -81;
		data[423] = -14;
		data[424] = -54;
		data[425] = -122;
		data[426] = 107;
		data[427] = 21;
		data[428] = -69;
		data[429] = -66;
		data[430] = -26;
		data[431] = -94;
		data[432] = -6;
		data[433] = -74;
		data[434] = -100;
		data[435] = -67;
		data[436] = 119;
		data[437] = -11;
		data[438] = 77;
		data[439] = -78;
		data[440] = -119;
		data[441] = -4;
		data[442] = -16;
		data[443] = 104;
		data[444] = 3;
		data[445] = 67;
		data[446] = 81;
		data[447] = -86;
		data[448] = -1;
		data[449] = 126;
		data[450] = -41;
		data[451] = -16;
		data[452] = -5;
		data[453] = -1;
		data[454] = -124;
		data[455] = 20;
		data[456] = -36;
		data[457] = -57;
		data[458] = 4;
		data[459] = 34;
		data[460] = -95;
		data[461] = 2;
		data[462] = 119;
		data[463] = -24;
		data[464] = 125;
		data[465] = 17;
		data[466] = 89;
		data[467] = 67;
		data[468] = 20;
		data[469] = -85;
		data[470] = 31;
		data[471] = 78;
		data[472] = 20;
		data[473] = -107;
		data[474] = -45;
		data[475] = 116;
		data[476] = 60;
		data[477] = 74;
		data[478] = 3;
		data[479] = -124;
		data[480] = 76;
		data[481] = -73;
		data[482] = -109;
		data[483] = -70;
		data[484] = 58;
		data[485] = 10;
		data[486] = -118;
		data[487] = 34;
		data[488] = -53;
		data[489] = 42;
		data[490] = 78;
		data[491] = 6;
		data[492] = 99;
		data[493] = -29;
		data[494] = 84;
		data[495] = 98;
		data[496] = 11;
		data[497] = -1;
		data[498] = 24;
		data[499] = 50;
		data[500] = 84;
		data[501] = -79;
		data[502] = 2;
		data[503] = -82;
		data[504] = -74;
		data[505] = 83;
		data[506] = -7;
		data[507] = 84;
		data[508] = -67;
		data[509] = 127;
		data[510] = 46;
		data[511] = 22;
		data[512] = -12;
		data[513] = 80;
		data[514] = -56;
		data[515] = -25;
		data[516] = -103;
		data[517] = 63;
		data[518] = 70;
		data[519] = -106;
		data[520] = 81;
		data[521] = -5;
		data[522] = 73;
		data[523] = -55;
		data[524] = -119;
		data[525] = 119;
		data[526] = -124;
		data[527] = -1;
		data[528] = -70;
		data[529] = -105;
		data[530] = -33;
		data[531] = 73;
		data[532] = 16;
		data[533] = -1;
		data[534] = 62;
		data[535] = 72;
		data[536] = -128;
		data[537] = -107;
		data[538] = 106;
		data[539] = 65;
		data[540] = -91;
		data[541] = 103;
		data[542] = -68;
		data[543] = 28;
		data[544] = -93;
		data[545] = -36;
		data[546] = -75;
		data[547] = 107;
		data[548] = -56;
		data[549] = 85;
		data[550] = -116;
		data[551] = -70;
		data[552] = 49;
		data[553] = 66;
		data[554] = 81;
		data[555] = -10;
		data[556] = 125;
		data[557] = 5;
		data[558] = 62;
		data[559] = 51;
		data[560] = 78;
		data[561] = -34;
		data[562] = 108;
		data[563] = -50;
		data[564] = -15;
		data[565] = 45;
		data[566] = -80;
		data[567] = 49;
		data[568] = 84;
		data[569] = 106;
		data[570] = 105;
		data[571] = -20;
		data[572] = -90;
		data[573] = -4;
		data[574] = 13;
		data[575] = 56;
		data[576] = -21;
		data[577] = -92;
		data[578] = -89;
		data[579] = 117;
		data[580] = 18;
		data[581] = 112;
		data[582] = 39;
		data[583] = 93;
		data[584] = 26;
		data[585] = 121;
		data[586] = -81;
		data[587] = 32;
		data[588] = 15;
		data[589] = -42;
		data[590] = 88;
		data[591] = -114;
		data[592] = 47;
		data[593] = 27;
		data[594] = 70;
		data[595] = 65;
		data[596] = 81;
		data[597] = -36;
		data[598] = 55;
		data[599] = -23;
		data[600] = 26;
		data[601] = 88;
		data[602] = 122;
		data[603] = 2;
		data[604] = -39;
		data[605] = -108;
		data[606] = 96;
		data[607] = 88;
		data[608] = -123;
		data[609] = 15;
		data[610] = -125;
		data[611] = 27;
		data[612] = 97;
		data[613] = 31;
		data[614] = -71;
		data[615] = 111;
		data[616] = -61;
		data[617] = -37;
		data[618] = -54;
		data[619] = -97;
		data[620] = -119;
		data[621] = 52;
		data[622] = -11;
		data[623] = -61;
		data[624] = -91;
		data[625] = -126;
		data[626] = 72;
		data[627] = -109;
		data[628] = 44;
		data[629] = -18;
		data[630] = 20;
		data[631] = -102;
		data[632] = -63;
		data[633] = -55;
		data[634] = -21;
		data[635] = 46;
		data[636] = -45;
		data[637] = -89;
		data[638] = 80;
		data[639] = 57;
		data[640] = 17;
		data[641] = 26;
		data[642] = 6;
		data[643] = 18;
		data[644] = -38;
		data[645] = 72;
		data[646] = -94;
		data[647] = -39;
		data[648] = -116;
		data[649] = -30;
		data[650] = -111;
		data[651] = 106;
		data[652] = -104;
		data[653] = -117;
		data[654] = -92;
		data[655] = 8;
		data[656] = 101;
		data[657] = 5;
		data[658] = -79;
		data[659] = 11;
		data[660] = 87;
		data[661] = -120;
		data[662] = 64;
		data[663] = -77;
		data[664] = 78;
		data[665] = -43;
		data[666] = 4;
		data[667] = 79;
		data[668] = -58;
		data[669] = 23;
		data[670] = 116;
		data[671] = -85;
		data[672] = 95;
		data[673] = -71;
		data[674] = -71;
		data[675] = 127;
		data[676] = 97;
		data[677] = 115;
		data[678] = 95;
		data[679] = 9;
		data[680] = -94;
		data[681] = 52;
		data[682] = 101;
		data[683] = 32;
		data[684] = 87;
		data[685] = 125;
		data[686] = 25;
		data[687] = 36;
		data[688] = 123;
		data[689] = -19;
		data[690] = -85;
		data[691] = -50;
		data[692] = -58;
		data[693] = -7;
		data[694] = 61;
		data[695] = -71;
		data[696] = 118;
		data[697] = 119;
		data[698] = -50;
		data[699] = 37;
		data[700] = -13;
		data[701] = -10;
		data[702] = -102;
		data[703] = 34;
		data[704] = -42;
		data[705] = -91;
		data[706] = 56;
		data[707] = -6;
		data[708] = 19;
		data[709] = -101;
		data[710] = 9;
		data[711] = -104;
		data[712] = 17;
		data[713] = 81;
		data[714] = -90;
		data[715] = 41;
		data[716] = 44;
		data[717] = -9;
		data[718] = 16;
		data[719] = 31;
		data[720] = -22;
		data[721] = 123;
		data[722] = -98;
		data[723] = 99;
		data[724] = -52;
		data[725] = 89;
		data[726] = 112;
		data[727] = -91;
		data[728] = -92;
		data[729] = 39;
		data[730] = -106;
		data[731] = -118;
		data[732] = 51;
		data[733] = 84;
		data[734] = 30;
		data[735] = -86;
		data[736] = 2;
		data[737] = -45;
		data[738] = 27;
		data[739] = -90;
		data[740] = -7;
		data[741] = -116;
		data[742] = -66;
		data[743] = 69;
		data[744] = -120;
		data[745] = -17;
		data[746] = -91;
		data[747] = 75;
		data[748] = 34;
		data[749] = 63;
		data[750] = -102;
		data[751] = 43;
		data[752] = -83;
		data[753] = 72;
		data[754] = 108;
		data[755] = 58;
		data[756] = -128;
		data[757] = -97;
		data[758] = -123;
		data[759] = 79;
		data[760] = 71;
		data[761] = 116;
		data[762] = -106;
		data[763] = 108;
		data[764] = -120;
		data[765] = -7;
		data[766] = 58;
		data[767] = 49;
		data[768] = -48;
		data[769] = 84;
		data[770] = 2;
		data[771] = 111;
		data[772] = -103;
		data[773] = -26;
		data[774] = -53;
		data[775] = 107;
		data[776] = -97;
		data[777] = 8;
		data[778] = 86;
		data[779] = 114;
		data[780] = 85;
		data[781] = 51;
		data[782] = -110;
		data[783] = 77;
		data[784] = -85;
		data[785] = -60;
		data[786] = -114;
		data[787] = 19;
		data[788] = -75;
		data[789] = -10;
		data[790] = 111;
		data[791] = -18;
		data[792] = -90;
		data[793] = 13;
		data[794] = -58;
		data[795] = -37;
		data[796] = -116;
		data[797] = -86;
		data[798] = 83;
		data[799] = 5;
		data[800] = -12;
		data[801] = 57;
		data[802] = 27;
		data[803] = 125;
		data[804] = -74;
		data[805] = -94;
		data[806] = 24;
		data[807] = 117;
		data[808] = -9;
		data[809] = -46;
		data[810] = -115;
		data[811] = -14;
		data[812] = -124;
		data[813] = 7;
		data[814] = 55;
		data[815] = -34;
		data[816] = -116;
		data[817] = 63;
		data[818] = -67;
		data[819] = 95;
		data[820] = -6;
		data[821] = 80;
		data[822] = 66;
		data[823] = -48;
		data[824] = -83;
		data[825] = -102;
		data[826] = -33;
		data[827] = 0;
		data[828] = -83;
		data[829] = -86;
		data[830] = 115;
		data[831] = -62;
		data[832] = -76;
		data[833] = -74;
		data[834] = 48;
		data[835] = -11;
		data[836] = -37;
		data[837] = -98;
		data[838] = 120;
		data[839] = -4;
		data[840] = -100;
		data[841] = -121;
		data[842] = -68;
		data[843] = 64;
		data[844] = -17;
		data[845] = 121;
		data[846] = -31;
		data[847] = 26;
		data[848] = 71;
		data[849] = 93;
		data[850] = 62;
		data[851] = -59;
		data[852] = 34;
		data[853] = 101;
		data[854] = -84;
		data[855] = -43;
		data[856] = 10;
		data[857] = -52;
		data[858] = 4;
		data[859] = -56;
		data[860] = 65;
		data[861] = 63;
		data[862] = 6;
		data[863] = -86;
		data[864] = 117;
		data[865] = 101;
		data[866] = 16;
		data[867] = 63;
		data[868] = 69;
		data[869] = 87;
		data[870] = -35;
		data[871] = 37;
		data[872] = -68;
		data[873] = -19;
		data[874] = 45;
		data[875] = 120;
		data[876] = -54;
		data[877] = 112;
		data[878] = -9;
		data[879] = 1;
		data[880] = 107;
		data[881] = 115;
		data[882] = 16;
		data[883] = -90;
		data[884] = 69;
		data[885] = 41;
		data[886] = -41;
		data[887] = 5;
		data[888] = 41;
		data[889] = 34;
		data[890] = 53;
		data[891] = -95;
		data[892] = 100;
		data[893] = 55;
		data[894] = -68;
		data[895] = 60;
		data[896] = 92;
		data[897] = 24;
		data[898] = 77;
		data[899] = 99;
		data[900] = -12;
		data[901] = -26;
		data[902] = -37;
		data[903] = -65;
		data[904] = 100;
		data[905] = 30;
		data[906] = 6;
		data[907] = 35;
		data[908] = 26;
		data[909] = -9;
		data[910] = 9;
		data[911] = -13;
		data[912] = -47;
		data[913] = -70;
		data[914] = 54;
		data[915] = 86;
		data[916] = 35;
		data[917] = -96;
		data[918] = 116;
		data[919] = 52;
		data[920] = 107;
		data[921] = 0;
		data[922] = -29;
		data[923] = -112;
		data[924] = -121;
		data[925] = -96;
		data[926] = 125;
		data[927] = -55;
		data[928] = 36;
		data[929] = 89;
		data[930] = 34;
		data[931] = -105;
		data[932] = 85;
		data[933] = 13;
		data[934] = -67;
		data[935] = -82;
		data[936] = -66;
		data[937] = -30;
		data[938] = 81;
		data[939] = -3;
		data[940] = 32;
		data[941] = -61;
		data[942] = 97;
		data[943] = -34;
		data[944] = -4;
		data[945] = -8;
		data[946] = -63;
		data[947] = -10;
		data[948] = 76;
		data[949] = 27;
		data[950] = -104;
		data[951] = 3;
		data[952] = -21;
		data[953] = -36;
		data[954] = 72;
		data[955] = 52;
		data[956] = 87;
		data[957] = -119;
		data[958] = -6;
		data[959] = 47;
		data[960] = 126;
		data[961] = 62;
		data[962] = -96;
		data[963] = 105;
		data[964] = 80;
		data[965] = -1;
		data[966] = 79;
		data[967] = 73;
		data[968] = -81;
		data[969] = -57;
		data[970] = -101;
		data[971] = -93;
		data[972] = -118;
		data[973] = -50;
		data[974] = 33;
		data[975] = -45;
		data[976] = -27;
		data[977] = -109;
		data[978] = -107;
		data[979] = 27;
		data[980] = 64;
		data[981] = -66;
		data[982] = -84;
		data[983] = -4;
		data[984] = 80;
		data[985] = -15;
		data[986] = -78;
		data[987] = 41;
		data[988] = -76;
		data[989] = -98;
		data[990] = 115;
		data[991] = -64;
		data[992] = 55;
		data[993] = 88;
		data[994] = 15;
		data[995] = -42;
		data[996] = -115;
		data[997] = -103;
		data[998] = 112;
		data[999] = -117;
		data[1000] = 116;
		data[1001] = 69;
		data[1002] = -108;
		data[1003] = 124;
		data[1004] = -1;
		data[1005] = 98;
		data[1006] = 89;
		data[1007] = -78;
		data[1008] = -119;
		data[1009] = 32;
		data[1010] = -3;
		data[1011] = -14;
		data[1012] = -12;
		data[1013] = -96;
		data[1014] = -112;
		data[1015] = 71;
		data[1016] = 117;
		data[1017] = -77;
		data[1018] = -37;
		data[1019] = -71;
		data[1020] = -126;
		data[1021] = 40;
		data[1022] = 62;
		data[1023] = -86;
		data[1024] = 18;
		data[1025] = -108;
		data[1026] = -19;
		data[1027] = -60;
		data[1028] = 57;
		data[1029] = 31;
		data[1030] = -62;
		data[1031] = -63;
		data[1032] = -72;
		data[1033] = -67;
		data[1034] = -33;
		data[1035] = -114;
		data[1036] = -61;
		data[1037] = 126;
		data[1038] = -43;
		data[1039] = 91;
		data[1040] = -28;
		data[1041] = -50;
		data[1042] = -19;
		data[1043] = 96;
		data[1044] = -26;
		data[1045] = -73;
		data[1046] = -44;
		data[1047] = 85;
		data[1048] = 16;
		data[1049] = -28;
		data[1050] = -79;
		data[1051] = -107;
		data[1052] = 48;
		data[1053] = 79;
		data[1054] = 29;
		data[1055] = 43;
		data[1056] = 112;
		data[1057] = 87;
		data[1058] = -57;
		data[1059] = 126;
		data[1060] = -97;
		data[1061] = 9;
		data[1062] = 32;
		data[1063] = -74;
		data[1064] = -82;
		data[1065] = 56;
		data[1066] = -104;
		data[1067] = -6;
		data[1068] = -14;
		data[1069] = -86;
		data[1070] = 95;
		data[1071] = 117;
		data[1072] = -9;
		data[1073] = 110;
		data[1074] = -102;
		data[1075] = 108;
		data[1076] = -77;
		data[1077] = -79;
		data[1078] = -109;
		data[1079] = 9;
		data[1080] = -70;
		data[1081] = 73;
		data[1082] = -113;
		data[1083] = -118;
		data[1084] = 56;
		data[1085] = 75;
		data[1086] = -56;
		data[1087] = -84;
		data[1088] = -25;
		data[1089] = -112;
		data[1090] = 50;
		data[1091] = -43;
		data[1092] = -88;
		data[1093] = 32;
		data[1094] = 56;
		data[1095] = 79;
		data[1096] = -94;
		data[1097] = 127;
		data[1098] = 63;
		data[1099] = 25;
		data[1100] = 115;
		data[1101] = -76;
		data[1102] = -46;
		data[1103] = -19;
		data[1104] = 75;
		data[1105] = 106;
		data[1106] = -61;
		data[1107] = -104;
		data[1108] = 79;
		data[1109] = 60;
		data[1110] = -14;
		data[1111] = 39;
		data[1112] = 14;
		data[1113] = -72;
		data[1114] = 73;
		data[1115] = -75;
		data[1116] = -19;
		data[1117] = -74;
		data[1118] = 36;
		data[1119] = -99;
		data[1120] = 41;
		data[1121] = 33;
		data[1122] = 86;
		data[1123] = -15;
		data[1124] = -4;
		data[1125] = 72;
		data[1126] = -19;
		data[1127] = -112;
		data[1128] = 13;
		data[1129] = 126;
		data[1130] = -29;
		data[1131] = -101;
		data[1132] = 104;
		data[1133] = 47;
		data[1134] = 64;
		data[1135] = 107;
		data[1136] = 19;
		data[1137] = -41;
		data[1138] = 119;
		data[1139] = 63;
		data[1140] = 17;
		data[1141] = -5;
		data[1142] = -40;
		data[1143] = 26;
		data[1144] = 7;
		data[1145] = -23;
		data[1146] = 55;
		data[1147] = -70;
		data[1148] = 10;
		data[1149] = 114;
		data[1150] = 28;
		data[1151] = -33;
		data[1152] = -106;
		data[1153] = -114;
		data[1154] = -106;
		data[1155] = 31;
		data[1156] = 51;
		data[1157] = 46;
		data[1158] = -47;
		data[1159] = -121;
		data[1160] = -8;
		data[1161] = -105;
		data[1162] = -70;
		data[1163] = -30;
		data[1164] = 60;
		data[1165] = -63;
		data[1166] = -91;
		data[1167] = -118;
		data[1168] = 67;
		data[1169] = -21;
		data[1170] = 57;
		data[1171] = -10;
		data[1172] = 17;
		data[1173] = 114;
		data[1174] = -85;
		data[1175] = -75;
		data[1176] = -75;
		data[1177] = -107;
		data[1178] = -126;
		data[1179] = -57;
		data[1180] = -93;
		data[1181] = -111;
		data[1182] = -58;
		data[1183] = 55;
		data[1184] = -45;
		data[1185] = 100;
		data[1186] = 114;
		data[1187] = 44;
		data[1188] = -40;
		data[1189] = -125;
		data[1190] = -80;
		data[1191] = 100;
		data[1192] = 116;
		data[1193] = 16;
		data[1194] = 1;
		data[1195] = -35;
		data[1196] = -83;
		data[1197] = 99;
		data[1198] = -103;
		data[1199] = -33;
		data[1200] = -46;
		data[1201] = 17;
		data[1202] = 104;
		data[1203] = -63;
		data[1204] = -12;
		data[1205] = 92;
		data[1206] = 72;
		data[1207] = -113;
		data[1208] = -86;
		data[1209] = -38;
		data[1210] = -91;
		data[1211] = 61;
		data[1212] = 3;
		data[1213] = -11;
		data[1214] = -115;
		data[1215] = 18;
		data[1216] = -128;
		data[1217] = 1;
		data[1218] = 94;
		data[1219] = -2;
		data[1220] = 115;
		data[1221] = -116;
		data[1222] = 25;
		data[1223] = 97;
		data[1224] = -8;
		data[1225] = -9;
		data[1226] = -17;
		data[1227] = 9;
		data[1228] = 22;
		data[1229] = 18;
		data[1230] = -35;
		data[1231] = -71;
		data[1232] = -83;
		data[1233] = -77;
		data[1234] = 9;
		data[1235] = 116;
		data[1236] = -59;
		data[1237] = -2;
		data[1238] = -50;
		data[1239] = -2;
		data[1240] = 18;
		data[1241] = -94;
		data[1242] = -56;
		data[1243] = -95;
		data[1244] = 85;
		data[1245] = -58;
		data[1246] = -70;
		data[1247] = 112;
		data[1248] = 45;
		data[1249] = 88;
		data[1250] = 60;
		data[1251] = 7;
		data[1252] = 119;
		data[1253] = -96;
		data[1254] = -68;
		data[1255] = 21;
		data[1256] = -69;
		data[1257] = 32;
		data[1258] = -115;
		data[1259] = -64;
		data[1260] = -109;
		data[1261] = -1;
		data[1262] = -18;
		data[1263] = 66;
		data[1264] = -76;
		data[1265] = 98;
		data[1266] = -55;
		data[1267] = 97;
		data[1268] = 109;
		data[1269] = -106;
		data[1270] = 20;
		data[1271] = -3;
		data[1272] = 82;
		data[1273] = -25;
		data[1274] = 17;
		data[1275] = -64;
		data[1276] = -74;
		data[1277] = -38;
		data[1278] = 75;
		data[1279] = -75;
		data[1280] = 24;
		data[1281] = -116;
		data[1282] = 25;
		data[1283] = 77;
		data[1284] = 116;
		data[1285] = -78;
		data[1286] = -83;
		data[1287] = -102;
		data[1288] = 65;
		data[1289] = 77;
		data[1290] = 115;
		data[1291] = 97;
		data[1292] = -45;
		data[1293] = 4;
		data[1294] = -99;
		data[1295] = -52;
		data[1296] = 55;
		data[1297] = 54;
		data[1298] = -55;
		data[1299] = 86;
		data[1300] = 76;
		data[1301] = -90;
		data[1302] = -63;
		data[1303] = -46;
		data[1304] = 91;
		data[1305] = 109;
		data[1306] = 83;
		data[1307] = -11;
		data[1308] = 90;
		data[1309] = -79;
		data[1310] = 71;
		data[1311] = 118;
		data[1312] = -15;
		data[1313] = 97;
		data[1314] = -55;
		data[1315] = -9;
		data[1316] = -115;
		data[1317] = -14;
		data[1318] = 38;
		data[1319] = 87;
		data[1320] = -96;
		data[1321] = 39;
		data[1322] = 58;
		data[1323] = 75;
		data[1324] = -125;
		data[1325] = -125;
		data[1326] = 79;
		data[1327] = 36;
		data[1328] = 45;
		data[1329] = 104;
		data[1330] = 121;
		data[1331] = 18;
		data[1332] = 84;
		data[1333] = 109;
		data[1334] = -34;
		data[1335] = 85;
		data[1336] = 92;
		data[1337] = 29;
		data[1338] = 104;
		data[1339] = -60;
		data[1340] = 5;
		data[1341] = 105;
		data[1342] = -92;
		data[1343] = 6;
		data[1344] = 96;
		data[1345] = 111;
		data[1346] = 21;
		data[1347] = 73;
		data[1348] = 127;
		data[1349] = -84;
		data[1350] = -63;
		data[1351] = 102;
		data[1352] = -6;
		data[1353] = 6;
		data[1354] = 86;
		data[1355] = -110;
		data[1356] = 62;
		data[1357] = -53;
		data[1358] = 48;
		data[1359] = 31;
		data[1360] = -21;
		data[1361] = 98;
		data[1362] = 71;
		data[1363] = -83;
		data[1364] = -11;
		data[1365] = -15;
		data[1366] = -118;
		data[1367] = -4;
		data[1368] = -121;
		data[1369] = -86;
		data[1370] = 33;
		data[1371] = -84;
		data[1372] = 15;
		data[1373] = 74;
		data[1374] = 2;
		data[1375] = -114;
		data[1376] = 31;
		data[1377] = -74;
		data[1378] = -61;
		data[1379] = -125;
		data[1380] = -105;
		data[1381] = 12;
		data[1382] = -4;
		data[1383] = -84;
		data[1384] = 101;
		data[1385] = 73;
		data[1386] = 117;
		data[1387] = 123;
		data[1388] = -65;
		data[1389] = 55;
		data[1390] = 91;
		data[1391] = -44;
		data[1392] = 82;
		data[1393] = 69;
		data[1394] = -35;
		data[1395] = -100;
		data[1396] = -123;
		data[1397] = 12;
		data[1398] = -5;
		data[1399] = -6;
		data[1400] = 24;
		data[1401] = -41;
		data[1402] = -39;
		data[1403] = -51;
		data[1404] = 93;
		data[1405] = -69;
		data[1406] = 116;
		data[1407] = -28;
		data[1408] = -45;
		data[1409] = 86;
		data[1410] = 3;
		data[1411] = -125;
		data[1412] = -79;
		data[1413] = -22;
		data[1414] = -116;
		data[1415] = -53;
		data[1416] = 51;
		data[1417] = -66;
		data[1418] = -98;
		data[1419] = -16;
		data[1420] = 58;
		data[1421] = -66;
		data[1422] = 83;
		data[1423] = 75;
		data[1424] = 32;
		data[1425] = -28;
		data[1426] = 47;
		data[1427] = -41;
		data[1428] = -98;
		data[1429] = -49;
		data[1430] = 44;
		data[1431] = 73;
		data[1432] = -41;
		data[1433] = 3;
		data[1434] = -108;
		data[1435] = -113;
		data[1436] = -83;
		data[1437] = 33;
		data[1438] = 13;
		data[1439] = 97;
		data[1440] = -27;
		data[1441] = 95;
		data[1442] = -40;
		data[1443] = -13;
		data[1444] = -53;
		data[1445] = -39;
		data[1446] = 46;
		data[1447] = 21;
		data[1448] = -125;
		data[1449] = 26;
		data[1450] = -59;
		data[1451] = -105;
		data[1452] = 76;
		data[1453] = -104;
		data[1454] = 72;
		data[1455] = -102;
		data[1456] = 28;
		data[1457] = -30;
		data[1458] = -122;
		data[1459] = -124;
		data[1460] = 49;
		data[1461] = 86;
		data[1462] = -61;
		data[1463] = 48;
		data[1464] = -26;
		data[1465] = -108;
		data[1466] = 52;
		data[1467] = 8;
		data[1468] = 81;
		data[1469] = -86;
		data[1470] = 51;
		data[1471] = 73;
		data[1472] = 1;
		data[1473] = 110;
		data[1474] = -3;
		data[1475] = -103;
		data[1476] = -91;
		data[1477] = -100;
		data[1478] = -97;
		data[1479] = -22;
		data[1480] = -59;
		data[1481] = 46;
		data[1482] = 44;
		data[1483] = 9;
		data[1484] = -112;
		data[1485] = 63;
		data[1486] = 124;
		data[1487] = -87;
		data[1488] = 25;
		data[1489] = -94;
		data[1490] = -44;
		data[1491] = -100;
		data[1492] = 115;
		data[1493] = 95;
		data[1494] = -69;
		data[1495] = -122;
		data[1496] = 97;
		data[1497] = -61;
		data[1498] = 53;
		data[1499] = 66;
		data[1500] = -22;
		data[1501] = 8;
		data[1502] = -18;
		data[1503] = -28;
		data[1504] = -20;
		data[1505] = 6;
		data[1506] = -54;
		data[1507] = 125;
		data[1508] = 98;
		data[1509] = 79;
		data[1510] = 103;
		data[1511] = -97;
		data[1512] = 57;
		data[1513] = 90;
		data[1514] = -90;
		data[1515] = 106;
		data[1516] = 58;
		data[1517] = 59;
		data[1518] = 62;
		data[1519] = 117;
		data[1520] = 9;
		data[1521] = 81;
		data[1522] = -78;
		data[1523] = -70;
		data[1524] = -12;
		data[1525] = -53;
		data[1526] = 111;
		data[1527] = 28;
		data[1528] = -121;
		data[1529] = 63;
		data[1530] = -121;
		data[1531] = -90;
		data[1532] = 11;
		data[1533] = 2;
		data[1534] = -59;
		data[1535] = -44;
		data[1536] = -56;
		data[1537] = -43;
		data[1538] = 42;
		data[1539] = -102;
		data[1540] = -113;
		data[1541] = -123;
		data[1542] = 26;
		data[1543] = 39;
		data[1544] = 14;
		data[1545] = -107;
		data[1546] = 69;
		data[1547] = 25;
		data[1548] = -41;
		data[1549] = -106;
		data[1550] = -70;
		data[1551] = -13;
		data[1552] = 106;
		data[1553] = -96;
		data[1554] = -47;
		data[1555] = 120;
		data[1556] = -8;
		data[1557] = -52;
		data[1558] = -77;
		data[1559] = -108;
		data[1560] = -113;
		data[1561] = 58;
		data[1562] = 86;
		data[1563] = 67;
		data[1564] = -99;
		data[1565] = -87;
		data[1566] = 99;
		data[1567] = 2;
		data[1568] = 87;
		data[1569] = -31;
		data[1570] = -90;
		data[1571] = -55;
		data[1572] = -70;
		data[1573] = -112;
		data[1574] = -33;
		data[1575] = -108;
		data[1576] = 116;
		data[1577] = -14;
		data[1578] = -51;
		data[1579] = 126;
		data[1580] = 45;
		data[1581] = 102;
		data[1582] = -79;
		data[1583] = 56;
		data[1584] = -19;
		data[1585] = 41;
		data[1586] = 46;
		data[1587] = 77;
		data[1588] = 0;
		data[1589] = -5;
		data[1590] = 114;
		data[1591] = -89;
		data[1592] = 30;
		data[1593] = -25;
		data[1594] = -73;
		data[1595] = -14;
		data[1596] = 103;
		data[1597] = 52;
		data[1598] = 118;
		data[1599] = -112;
		data[1600] = -115;
		data[1601] = -120;
		data[1602] = 74;
		data[1603] = -26;
		data[1604] = -42;
		data[1605] = -96;
		data[1606] = -28;
		data[1607] = -28;
		data[1608] = -98;
		data[1609] = 9;
		data[1610] = -36;
		data[1611] = 103;
		data[1612] = 110;
		data[1613] = -115;
		data[1614] = 22;
		data[1615] = 122;
		data[1616] = -84;
		data[1617] = 83;
		data[1618] = -78;
		data[1619] = -71;
		data[1620] = -19;
		data[1621] = 85;
		data[1622] = 124;
		data[1623] = 79;
		data[1624] = -122;
		data[1625] = -27;
		data[1626] = -32;
		data[1627] = -78;
		data[1628] = 113;
		data[1629] = 78;
		data[1630] = 104;
		data[1631] = 91;
		data[1632] = -23;
		data[1633] = 48;
		data[1634] = -70;
		data[1635] = 60;
		data[1636] = -67;
		data[1637] = 95;
		data[1638] = 67;
		data[1639] = 109;
		data[1640] = 48;
		data[1641] = 66;
		data[1642] = -55;
		data[1643] = -36;
		data[1644] = -102;
		data[1645] = -45;
		data[1646] = -99;
		data[1647] = -91;
		data[1648] = 121;
		data[1649] = 124;
		data[1650] = 63;
		data[1651] = -12;
		data[1652] = 39;
		data[1653] = -62;
		data[1654] = 112;
		data[1655] = -116;
		data[1656] = 95;
		data[1657] = 46;
		data[1658] = -119;
		data[1659] = 90;
		data[1660] = -52;
		data[1661] = 33;
		data[1662] = -76;
		data[1663] = -78;
		data[1664] = -56;
		data[1665] = 3;
		data[1666] = 36;
		data[1667] = -62;
		data[1668] = -45;
		data[1669] = -96;
		data[1670] = 111;
		data[1671] = 11;
		data[1672] = -128;
		data[1673] = 9;
		data[1674] = 9;
		data[1675] = -32;
		data[1676] = -22;
		data[1677] = 52;
		data[1678] = 73;
		data[1679] = -64;
		data[1680] = -91;
		data[1681] = 44;
		data[1682] = 52;
		data[1683] = 71;
		data[1684] = 42;
		data[1685] = -76;
		data[1686] = -124;
		data[1687] = -57;
		data[1688] = -10;
		data[1689] = 23;
		data[1690] = 65;
		data[1691] = 85;
		data[1692] = -21;
		data[1693] = -89;
		data[1694] = 95;
		data[1695] = 27;
		data[1696] = 87;
		data[1697] = 52;
		data[1698] = 68;
		data[1699] = 30;
		data[1700] = -31;
		data[1701] = -42;
		data[1702] = -124;
		data[1703] = -15;
		data[1704] = -89;
		data[1705] = 33;
		data[1706] = 33;
		data[1707] = 71;
		data[1708] = 14;
		data[1709] = -55;
		data[1710] = -31;
		data[1711] = 86;
		data[1712] = 65;
		data[1713] = 121;
		data[1714] = -26;
		data[1715] = -39;
		data[1716] = 115;
		data[1717] = -72;
		data[1718] = -66;
		data[1719] = -47;
		data[1720] = 11;
		data[1721] = 76;
		data[1722] = 61;
		data[1723] = 63;
		data[1724] = -86;
		data[1725] = 99;
		data[1726] = 65;
		data[1727] = -106;
		data[1728] = 116;
		data[1729] = 44;
		data[1730] = -72;
		data[1731] = 109;
		data[1732] = -124;
		data[1733] = 90;
		data[1734] = -119;
		data[1735] = -38;
		data[1736] = 0;
		data[1737] = 122;
		data[1738] = 77;
		data[1739] = 83;
		data[1740] = -14;
		data[1741] = 98;
		data[1742] = -20;
		data[1743] = -16;
		data[1744] = -37;
		data[1745] = 103;
		data[1746] = -60;
		data[1747] = -122;
		data[1748] = 63;
		data[1749] = 13;
		data[1750] = -93;
		data[1751] = -59;
		data[1752] = 71;
		data[1753] = -21;
		data[1754] = -57;
		data[1755] = -121;
		data[1756] = 116;
		data[1757] = 97;
		data[1758] = -52;
		data[1759] = -125;
		data[1760] = 36;
		data[1761] = -44;
		data[1762] = -49;
		data[1763] = 95;
		data[1764] = 110;
		data[1765] = 126;
		data[1766] = 61;
		data[1767] = 21;
		data[1768] = 58;
		data[1769] = -26;
		data[1770] = -84;
		data[1771] = 44;
		data[1772] = -22;
		data[1773] = 23;
		data[1774] = -30;
		data[1775] = -35;
		data[1776] = -57;
		data[1777] = 71;
		data[1778] = 119;
		data[1779] = 99;
		data[1780] = 115;
		data[1781] = -18;
		data[1782] = 31;
		data[1783] = -48;
		data[1784] = 56;
		data[1785] = -118;
		data[1786] = -30;
		data[1787] = 22;
		data[1788] = 105;
		data[1789] = -104;
		data[1790] = 108;
		data[1791] = -117;
		data[1792] = -72;
		data[1793] = 82;
		data[1794] = -48;
		data[1795] = 40;
		data[1796] = 40;
		data[1797] = -27;
		data[1798] = -72;
		data[1799] = 109;
		data[1800] = -93;
		data[1801] = -52;
		data[1802] = -65;
		data[1803] = 50;
		data[1804] = -64;
		data[1805] = -116;
		data[1806] = -6;
		data[1807] = 112;
		data[1808] = -39;
		data[1809] = 85;
		data[1810] = -23;
		data[1811] = -81;
		data[1812] = -108;
		data[1813] = -94;
		data[1814] = 108;
		data[1815] = -99;
		data[1816] = -45;
		data[1817] = -33;
		data[1818] = -101;
		data[1819] = 54;
		data[1820] = 7;
		data[1821] = -38;
		data[1822] = -21;
		data[1823] = -103;
		data[1824] = -63;
		data[1825] = -45;
		data[1826] = 12;
		data[1827] = -107;
		data[1828] = -108;
		data[1829] = 86;
		data[1830] = -116;
		data[1831] = -97;
		data[1832] = 98;
		data[1833] = 58;
		data[1834] = -97;
		data[1835] = -32;
		data[1836] = -128;
		data[1837] = 77;
		data[1838] = -5;
		data[1839] = 15;
		data[1840] = 39;
		data[1841] = 83;
		data[1842] = 31;
		data[1843] = -36;
		data[1844] = 49;
		data[1845] = 18;
		data[1846] = 57;
		data[1847] = 82;
		data[1848] = 9;
		data[1849] = 94;
		data[1850] = 41;
		data[1851] = 10;
		data[1852] = 109;
		data[1853] = -5;
		data[1854] = -22;
		data[1855] = -122;
		data[1856] = -122;
		data[1857] = 30;
		data[1858] = 23;
		data[1859] = -93;
		data[1860] = -50;
		data[1861] = 75;
		data[1862] = -61;
		data[1863] = -31;
		data[1864] = -9;
		data[1865] = -57;
		data[1866] = 9;
		data[1867] = 64;
		data[1868] = 26;
		data[1869] = 2;
		data[1870] = -37;
		data[1871] = -46;
		data[1872] = 24;
		data[1873] = 25;
		data[1874] = -93;
		data[1875] = -93;
		data[1876] = 5;
		data[1877] = 118;
		data[1878] = 115;
		data[1879] = 27;
		data[1880] = -112;
		data[1881] = 96;
		data[1882] = -105;
		data[1883] = 69;
		data[1884] = -110;
		data[1885] = -22;
		data[1886] = -42;
		data[1887] = 39;
		data[1888] = -122;
		data[1889] = -115;
		data[1890] = -115;
		data[1891] = -79;
		data[1892] = -116;
		data[1893] = 62;
		data[1894] = -61;
		data[1895] = -73;
		data[1896] = 101;
		data[1897] = -53;
		data[1898] = 79;
		data[1899] = -85;
		data[1900] = 47;
		data[1901] = -71;
		data[1902] = -67;
		data[1903] = 78;
		data[1904] = -112;
		data[1905] = 72;
		data[1906] = 123;
		data[1907] = -60;
		data[1908] = -91;
		data[1909] = 39;
		data[1910] = -66;
		data[1911] = -119;
		data[1912] = 48;
		data[1913] = 11;
		data[1914] = 4;
		data[1915] = -46;
		data[1916] = 89;
		data[1917] = -71;
		data[1918] = -108;
		data[1919] = -53;
		data[1920] = 7;
		data[1921] = -69;
		data[1922] = 54;
		data[1923] = 112;
		data[1924] = -26;
		data[1925] = 79;
		data[1926] = -123;
		data[1927] = -87;
		data[1928] = 79;
		data[1929] = 26;
		data[1930] = -4;
		data[1931] = -7;
		data[1932] = -74;
		data[1933] = 87;
		data[1934] = -44;
		data[1935] = -127;
		data[1936] = 91;
		data[1937] = 127;
		data[1938] = 122;
		data[1939] = 45;
		data[1940] = 74;
		data[1941] = 76;
		data[1942] = 67;
		data[1943] = -49;
		data[1944] = -37;
		data[1945] = -69;
		data[1946] = 105;
		data[1947] = 69;
		data[1948] = -59;
		data[1949] = -88;
		data[1950] = -37;
		data[1951] = -102;
		data[1952] = -107;
		data[1953] = 56;
		data[1954] = -19;
		data[1955] = -29;
		data[1956] = 94;
		data[1957] = -93;
		data[1958] = 110;
		data[1959] = 5;
		data[1960] = -44;
		data[1961] = 99;
		data[1962] = -107;
		data[1963] = -48;
		data[1964] = 46;
		data[1965] = -30;
		data[1966] = 15;
		data[1967] = -116;
		data[1968] = 126;
		data[1969] = 9;
		data[1970] = -59;
		data[1971] = -26;
		data[1972] = 39;
		data[1973] = -81;
		data[1974] = 85;
		data[1975] = -52;
		data[1976] = 59;
		data[1977] = -127;
		data[1978] = 64;
		data[1979] = -46;
		data[1980] = 75;
		data[1981] = 79;
		data[1982] = 36;
		data[1983] = 31;
		data[1984] = 101;
		data[1985] = -94;
		data[1986] = 126;
		data[1987] = -15;
		data[1988] = -23;
		data[1989] = -56;
		data[1990] = -69;
		data[1991] = 103;
		data[1992] = -126;
		data[1993] = 8;
		data[1994] = 70;
		data[1995] = -49;
		data[1996] = 90;
		data[1997] = -54;
		data[1998] = 28;
		data[1999] = 10;
		data[2000] = 102;
		data[2001] = -23;
		data[2002] = 79;
		data[2003] = -33;
		data[2004] = 43;
		data[2005] = 76;
		data[2006] = -18;
		data[2007] = 46;
		data[2008] = 118;
		data[2009] = 51;
		data[2010] = -119;
		data[2011] = 11;
		data[2012] = -4;
		data[2013] = 118;
		data[2014] = 84;
		data[2015] = 13;
		data[2016] = -69;
		data[2017] = 68;
		data[2018] = -116;
		data[2019] = -59;
		data[2020] = 45;
		data[2021] = 21;
		data[2022] = 16;
		data[2023] = 123;
		data[2024] = 117;
		data[2025] = -118;
		data[2026] = -42;
		data[2027] = 9;
		data[2028] = 78;
		data[2029] = 8;
		data[2030] = 74;
		data[2031] = -68;
		data[2032] = -18;
		data[2033] = 100;
		data[2034] = -32;
		data[2035] = 110;
		data[2036] = -100;
		data[2037] = -120;
		data[2038] = -64;
		data[2039] = -95;
		data[2040] = -118;
		data[2041] = -103;
		data[2042] = -31;
		data[2043] = -118;
		data[2044] = -113;
		data[2045] = 43;
		data[2046] = 10;
		data[2047] = -81;
		data[2048] = -111;
		data[2049] = -60;
		data[2050] = 82;
		data[2051] = -35;
		data[2052] = 109;
		data[2053] = 112;
		data[2054] = -32;
		data[2055] = -112;
		data[2056] = -18;
		data[2057] = 63;
		data[2058] = 49;
		data[2059] = 50;
		data[2060] = 103;
		data[2061] = 81;
		data[2062] = 10;
		data[2063] = 123;
		data[2064] = -72;
		data[2065] = -43;
		data[2066] = 105;
		data[2067] = -88;
		data[2068] = -108;
		data[2069] = 46;
		data[2070] = 1;
		data[2071] = 101;
		data[2072] = -51;
		data[2073] = 85;
		data[2074] = -26;
		data[2075] = -121;
		data[2076] = 12;
		data[2077] = 68;
		data[2078] = 58;
		data[2079] = 23;
		data[2080] = -52;
		data[2081] = 69;
		data[2082] = -61;
		data[2083] = -8;
		data[2084] = 15;
		data[2085] = 22;
		data[2086] = -27;
		data[2087] = -43;
		data[2088] = 21;
		data[2089] = -69;
		data[2090] = 62;
		data[2091] = 43;
		data[2092] = 0;
		data[2093] = 86;
		data[2094] = -93;
		data[2095] = -103;
		data[2096] = -27;
		data[2097] = 47;
		data[2098] = 11;
		data[2099] = 47;
		data[2100] = -16;
		data[2101] = -38;
		data[2102] = -92;
		data[2103] = -125;
		data[2104] = 4;
		data[2105] = 54;
		data[2106] = -122;
		data[2107] = -9;
		data[2108] = 123;
		data[2109] = 114;
		data[2110] = 107;
		data[2111] = -55;
		data[2112] = 39;
		data[2113] = -127;
		data[2114] = 64;
		// The last 20 bytes, from index 2115 (2135 - 20), decrypt to the SHA-1 checksum that
		// decryptData checks against the header and payload. The payload copied out is 2135 - 36 =
		// 2099 bytes.
		data[2115] = -100;
		data[2116] = -18;
		data[2117] = -105;
		data[2118] = 63;
		data[2119] = 101;
		data[2120] = -110;
		data[2121] = -33;
		data[2122] = -9;
		data[2123] = 89;
		data[2124] = -80;
		data[2125] = 30;
		data[2126] = 52;
		data[2127] = -97;
		data[2128] = 35;
		data[2129] = 71;
		data[2130] = 87;
		data[2131] = -26;
		data[2132] = 12;
		data[2133] = -85;
		data[2134] = 98;
	}

    /**
     * Unlike GameCanvas(MIDlet), this constructor leaves midlet, splashImage and strings
     * untouched. paint and run on such a canvas take their engine branches only once cursor has
     * been raised.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        // Soft-key commands go to commandAction, which passes them to Sprite.handleCommand.
        setCommandListener(this);
    }

    /**
     * Creates the shared objects that loadLevel and loadStep use, so it must run before either of
     * them.
     */
    public static void initGame() {
        // The HUD, banners, dialogs, menu, queues and playerState are all replaced, so calling
        // initGame again discards any loaded level.
        hud = new GameHud();
        levelBanner = new SpeechBubble();
        levelDialog = new Dialog();
        menuDialog = new Dialog();
        menuBanner = new SpeechBubble();
        menu = new CarouselMenu();
        levelQueue = new ActionQueue();
        menuQueue = new ActionQueue();
        playerState = new GameConfig();
        // The board is sized to the screen at this moment; its getX and getY later give the view
        // origin.
        board = new Board(Sprite.screenWidth, Sprite.screenHeight);
        // Level flag 0 is set at startup; loadStep sets the others.
        LevelFlags.set(0, 0);
        (loadingSpinner = new Animation()).select(0, 0);
        // The spinner starts in state 3; the frames that shows are up to Animation.
        loadingSpinner.setState(3);
        // Settings are read from storage after all shared objects exist.
        SaveData.loadSettings();
    }

    /**
     * Zeroes every per-level counter before loading, so no value from the previous level survives.
     * playerState.level is set to level only after this.
     */
    private static void loadLevel(int level) {
        // clear() is followed by explicit zeroing of every counter named here, so nothing depends
        // on which fields clear() itself resets.
        playerState.clear();
        playerState.level = 0;
        playerState.firstGroupCount = 0;
        playerState.secondGroupCount = 0;
        playerState.thirdGroupCount = 0;
        playerState.fourthGroupCount = 0;
        playerState.linkCount = 0;
        playerState.entityCount = 0;
        playerState.roundLength = 0;
        playerState.payCount = 0;
        playerState.roundTimer = 0;
        playerState.timeLeft = 0;
        playerState.timeLimit = 0;
        playerState.money = 0;
        playerState.score = 0;
        playerState.income = 0;
        playerState.workerCapacity = 0;
        playerState.workers = 0;
        playerState.hireType = 0;
        playerState.materials = 0;
        playerState.hireTime = 0;
        playerState.hireTimeTotal = 0;
        playerState.hiring = false;
        playerState.purchasing = false;
        playerState.purchaseType = 0;
        playerState.purchaseTime = 0;
        playerState.elapsed = 0;
        playerState.demandInterval = 0;
        playerState.wearInterval = 0;
        playerState.breakdownStart = 0;
        playerState.tickLength = 0;
        playerState.payInterval = 0;
        playerState.demandStart = 0;
        playerState.wearStart = 0;
        playerState.tradeInterval = 0;
        playerState.demandTimer = 0;
        playerState.wearTimer = 0;
        playerState.tickTimer = 0;
        playerState.payTimer = 0;
        playerState.builtCount = 0;
        playerState.brokenCount = 0;
        playerState.repairCount = 0;
        playerState.upgradedCount = 0;
        playerState.firstCardCount = 0;
        playerState.listedCount = 0;
        playerState.soldCount = 0;
        playerState.clearedCount = 0;
        playerState.expandedCount = 0;
        playerState.servedCount = 0;
        playerState.tradedCount = 0;
        playerState.totalIncome = 0;
        playerState.timeWarningShown = false;
        playerState.pendingHintShown = false;
        // level is written after the zeroing above, so the zeroing cannot erase it.
        playerState.level = level;
        int resourceId;
        // secondCampaign wins over gameState when picking the resource. Each level uses a stride of 5
        // ids, so level 2 lies 10 ids past level 0. Under state 6 the id does not depend on the
        // level.
        if (secondCampaign) {
            // Example: easy level 2 reads id 50332519 + 10 = 50332529.
            resourceId = 50332519 + level * 5;
        } else {
            switch (gameState) {
                case 2:
                case 3:
                    // In states 2 and 3 the id is level × 5, so level 3 reads id 15.
                    resourceId = level * 5;
                    break;
                case 6:
                    // In state 6 the title world always comes from this single resource.
                    resourceId = 50332549;
                    break;
                default:
                    // Other states, such as 9 during level loading and 5 for a restart from the
                    // menu, use this table: level 3 reads 50332344 + 15 = 50332359.
                    resourceId = 50332344 + level * 5;
                    break;
            }
        }
        // The stream is read through DataInputStream, so every header short is big-endian and
        // signed.
        DataInputStream stream = new DataInputStream(Sprite.openStream(resourceId));
        try {
            // Header: two skipped shorts, four entity group sizes and the link count
            stream.readShort();
            // The four group sizes are summed into entityCount below, so they must be zero or
            // more.
            stream.readShort();
            playerState.firstGroupCount = stream.readShort();
            playerState.secondGroupCount = stream.readShort();
            playerState.thirdGroupCount = stream.readShort();
            playerState.fourthGroupCount = stream.readShort();
            playerState.linkCount = stream.readShort();
            // Example: groups of 4, 3, 2 and 1 give 10 entities, indexed 0 to 9 across the four
            // groups.
            playerState.entityCount = playerState.firstGroupCount + playerState.secondGroupCount + playerState.thirdGroupCount + playerState.fourthGroupCount;
            stream.readShort();
            // Fresh arrays on each load, so no entity from the previous level survives.
            playerState.entityStates = new byte[playerState.entityCount];
            playerState.entities = new LevelEntity[playerState.entityCount];
            // Every slot gets a LevelEntity bound to playerState before any group is read into it.
            for (int entityIdx = 0; entityIdx < playerState.entities.length; entityIdx++) {
                playerState.entities[entityIdx] = new LevelEntity(playerState);
            }
            // Three shorts per link, so 5 links take 15 entries.
            playerState.links = new short[playerState.linkCount * 3];
            // Each group reader returns an int that becomes the second argument of the next,
            // starting from 0. The groups are read in the order first, second, third, fourth.
            playerState.readFourthGroup(stream, playerState.readThirdGroup(stream, playerState.readSecondGroup(stream, playerState.readFirstGroup(stream, 0))));
            // Links come after all four groups in the stream.
            playerState.readLinks(stream);
        } catch (IOException e) {
            // A read failure is only printed. prepare and the defaults below still run on whatever
            // was read.
            e.printStackTrace();
        }
        playerState.prepare();
        // Only delays still zero after prepare() get a generated default; nonzero values from the
        // level data are kept. breakdownInterval alone passes the level number plus one as the last
        // argument.
        if (playerState.demandStart == 0) {
            playerState.demandStart = Sprite.interpolateByLevel(1, 45000, 30000, 0);
        }
        if (playerState.tradeInterval == 0) {
            playerState.tradeInterval = Sprite.interpolateByLevel(1, 90000, 30000, 0);
        }
        if (playerState.demandInterval == 0) {
            playerState.demandInterval = Sprite.interpolateByLevel(1, 45000, 30000, 0);
        }
        if (playerState.breakdownInterval == 0) {
            playerState.breakdownInterval = Sprite.interpolateByLevel(1, 60000, 45000, playerState.level + 1);
        }
        if (playerState.wearStart == 0) {
            playerState.wearStart = Sprite.interpolateByLevel(1, 120000, 60000, 0);
        }
        if (playerState.breakdownStart == 0) {
            playerState.breakdownStart = Sprite.interpolateByLevel(1, 45000, 15000, 0);
        }
        if (playerState.wearInterval == 0) {
            playerState.wearInterval = Sprite.interpolateByLevel(1, 180000, 90000, 0);
        }
        if (playerState.tickLength == 0) {
            // One second per tick unless the level data gives another length.
            playerState.tickLength = 1000;
        }
        // The statistics round and the pay round are always 15000 ms, whatever the level data held.
        playerState.roundLength = 15000;
        playerState.roundTimer = playerState.roundLength;
        playerState.payInterval = 15000;
        if (secondCampaign) {
            // -1 means no limit. update adds each tick back in this mode, so timeLeft stays at -1.
            playerState.timeLimit = -1;
            // The start tables are indexed by level, so level must lie within each table.
            playerState.money = Sprite.secondStartMoney[level];
            playerState.materials = Sprite.secondStartMaterials[level];
            playerState.workerCapacity = Sprite.secondStartWorkers[level];
            playerState.workers = playerState.workerCapacity;
            ItemStore.init(1, playerState);
            // The single easy-mode goal has type 11, which update treats as met once totalIncome
            // reaches incomeTargets[level].
            ItemStore.setEntry(0, 11, Sprite.incomeTargets[level], 0);
        } else {
            // Seconds to milliseconds: a 300-second limit gives 300000.
            playerState.timeLimit = Sprite.timeLimitSeconds[level] * 1000;
            playerState.money = Sprite.startMoney[level];
            playerState.materials = Sprite.startMaterials[level];
            playerState.workerCapacity = Sprite.startWorkers[level];
            playerState.workers = playerState.workerCapacity;
            // Four goal rows. Types 0 and 21 get no objectives text and count as reached.
            ItemStore.init(4, playerState);
            ItemStore.setEntry(0, Sprite.goal1Types[level], Sprite.goal1Targets[level], Sprite.goal1Params[level]);
            ItemStore.setEntry(1, Sprite.goal2Types[level], Sprite.goal2Targets[level], Sprite.goal2Params[level]);
            ItemStore.setEntry(2, Sprite.goal3Types[level], Sprite.goal3Targets[level], Sprite.goal3Params[level]);
            ItemStore.setEntry(3, Sprite.goal4Types[level], Sprite.goal4Targets[level], Sprite.goal4Params[level]);
        }
        // Each recurring timer starts at its full interval, so the first demand, tick, wear and
        // pay come one interval after the start.
        playerState.demandTimer = playerState.demandInterval;
        playerState.tickTimer = playerState.tickLength;
        playerState.wearTimer = playerState.wearInterval;
        playerState.payTimer = playerState.payInterval;
        playerState.timeLeft = playerState.timeLimit;
        playerState.elapsed = 0;
        // resetEntities runs before applyTimers, and both run after all the timers above are set.
        playerState.resetEntities();
        playerState.applyTimers();
        // From here on the HUD reads this playerState.
        GameHud.bind(playerState);
        // Centres the view on the board: a 1000-px-wide board on a 240-px screen puts the left
        // edge at 500 - 120 = 380.
        board.moveTo((board.width >> 1) - (Sprite.screenWidth >> 1), (board.height >> 1) - (Sprite.screenHeight >> 1));
        levelBanner.reset();
        levelBanner.showIcons = true;
        levelBanner.stats = playerState;
        // The level banner shows stats icons from playerState, and starts hidden and not sticky.
        levelBanner.loadBubbleImage();
        levelBanner.active = false;
        levelBanner.sticky = false;
        levelDialog.setVisible(false);
        // Earlier scripted actions are dropped before this level's intro texts are queued.
        levelQueue.clear();
        GameHud.reset();
        GameHud.open = false;
        // Phase 0 has no entry actions in runPhase, so this only stores the phase.
        runPhase((byte) 0);
        // slotTaken, hintMarker, hoverHighlight and boardCursor are not created in initGame, so they must
        // already be non-null when a level loads.
        for (int flagIdx = 0; flagIdx < slotTaken.length; flagIdx++) {
            // All nine number-key slots become free.
            slotTaken[flagIdx] = false;
        }
        if (LevelFlags.isSet(25)) {
            hintMarker.select(25, 0);
            hintMarker.start(0, true, 0);
        }
        // Set 9 in state 0; render switches it to frame 1 over a hovered unit.
        hoverHighlight.select(9, 0);
        hoverHighlight.setState(0);
        boardCursor.select(8, 0);
        boardCursor.setState(0);
        // Camera point in the middle of the current view.
        Sprite.setCamera(board.getX() + (Sprite.screenWidth >> 1), board.getY() + (Sprite.screenHeight >> 1));
        Sprite.enableCameraBounds();
        // The bounds passed to Sprite.setCameraBounds sit 7 px inside the board on each side.
        int cursorX = board.width - 7;
        int cursorY = board.height - 7;
        Sprite.setCameraBounds(7, cursorX, cursorY);
        // The hint marker, the objectives flags and the text-hint flags all restart for each
        // level.
        hintVisible = false;
        objectivesQueued = false;
        objectivesShown = false;
        if (secondCampaign) {
            // One intro text per level: 570360272 + level outside easy mode, and a single id for
            // every easy level.
            levelQueue.add((byte) 5, 570360352);
        } else {
            levelQueue.add((byte) 5, level + 570360272);
        }
        if (!secondCampaign) {
            switch (level) {
                case 3:
                    int imgW = SpeechBubble.bubbleImage.getWidth2();
                    int imgH = SpeechBubble.bubbleImage.getHeight2();
                    // Action 11 shows the tutorial arrow near the middle of the bubble image's
                    // width, at its height. A text follows, then action 12 hides the arrow, then
                    // one more text.
                    levelQueue.add((byte) 11, (imgW - 2) >> 1, imgH, 0);
                    levelQueue.add((byte) 5, 570360451);
                    levelQueue.add((byte) 12);
                    levelQueue.add((byte) 5, 570360446);
                    break;
                case 4:
                    levelQueue.add((byte) 5, 570360452);
                    break;
                case 5:
                    levelQueue.add((byte) 5, 570360453);
                    break;
                case 6:
                    levelQueue.add((byte) 5, 570360462);
                    break;
                default:
                    break;
            }
        }
        // Only normal levels above 1 turn on objectivesQueued. Levels 2 to 5 build the menu text with
        // true, and later levels with false.
        if (level > 1 && !secondCampaign) {
            objectivesQueued = true;
            if (level > 5) {
                queueObjectives(levelQueue, false);
            } else {
                queueObjectives(levelQueue, true);
            }
        } else if (secondCampaign) {
            // Easy levels queue the objectives but leave objectivesQueued false, so the key 1024
            // handler can still queue them again.
            queueObjectives(levelQueue, false);
        }
        clearingHintShown = false;
        panelHintShown = false;
        atWorkHintShown = false;
        // Tutorial works on this level's playerState and levelQueue.
        Tutorial.player = playerState;
        Tutorial.actions = levelQueue;
        Tutorial.done = false;
        Tutorial.reset();
        // Levels above 2 and all easy levels skip the Tutorial sequence. The others start one step
        // before their entry in tutorialFirstSteps.
        if (level > 2 || secondCampaign) {
            Tutorial.done = true;
            Tutorial.active = false;
        }
        if (!Tutorial.done) {
            Tutorial.step = Sprite.tutorialFirstSteps[level] - 1;
            Tutorial.advance();
        }
    }

    /**
     * One step of the staged loader. update calls it once per frame with resourceType 1 to 36 from
     * states 6 and 9. Images load only while their field is null, so they persist between levels,
     * while the board, dialog, HUD bindings and flags load each time. Step 31 loads the level
     * itself, and step 36 sets initialized and may put a saved game over it.
     */
    private static void loadStep(int level, boolean resume, int resourceType, boolean silent) {
        // playerState.level is set to level before any resource branch runs, even when no
        // level is loaded.
        playerState.level = level;
        if (resourceType == 1) {
            if (barSprite == null) {
                barSprite = new Sprite(Sprite.getResource(33555427));
            }
            // The title world in state 6 passes 1 as the second argument to board.load; other
            // states pass 4.
            if (gameState == 6) {
                board.load(level, 1);
            } else {
                board.load(level, 4);
            }
        }
        if (resourceType == 2) {
            // The dialog content depends on the world that holds the level. The second argument is
            // true only while a level loads in state 9.
            int configId = Sprite.worldOfLevel(level);
            if (gameState == 9) {
                levelDialog.load(configId, true);
            } else {
                levelDialog.load(configId, false);
            }
            if (markerIcon == null) {
                markerIcon = new Sprite(Sprite.getResource(33555440));
            }
        }
        if (resourceType == 3) {
            if (demandIcon == null) {
                demandIcon = new Sprite(Sprite.getResource(33555417));
            }
            if (wornIcon == null) {
                wornIcon = new Sprite(Sprite.getResource(33555416));
            }
            if (brokenIcon == null) {
                brokenIcon = new Sprite(Sprite.getResource(33555414));
            }
            if (offerIcon == null) {
                offerIcon = new Sprite(Sprite.getResource(33555415));
            }
        }
        if (resourceType == 4) {
            if (decorationImages == null) {
                // The 19 decoration images come from consecutive ids starting at the first one.
                decorationImages = new Sprite[19];
                // Example: image 5 comes from id 33555334 + 5 = 33555339.
                for (int imgIdx = 0; imgIdx < decorationImages.length; imgIdx++) {
                    decorationImages[imgIdx] = new Sprite(Sprite.getResource(imgIdx + 33555334));
                }
            }
        }
        if (resourceType == 5) {
            if (arrowStrip == null) {
                arrowStrip = new Sprite(Sprite.getResource(33555413));
            }
            // In state 6, step 5 clears flags 13 to 15 and sets 27, so the title world never
            // carries one level's special flags.
            if (gameState == 6) {
                LevelFlags.clear(13, 0);
                LevelFlags.clear(14, 0);
                LevelFlags.clear(15, 0);
                if (!LevelFlags.isSet(27)) {
                    LevelFlags.set(27, 0);
                }
            }
            if (gameState == 9) {
                // In state 9, flag 25 is set once, and flags 18, 24 and 16 are set together while
                // flag 16 is still missing.
                if (!LevelFlags.isSet(25)) {
                    LevelFlags.set(25, 0);
                }
                if (!LevelFlags.isSet(16)) {
                    LevelFlags.set(18, 0);
                    LevelFlags.set(24, 0);
                    LevelFlags.set(16, 0);
                }
                // Which of flags 13 to 15 is set depends on selectedLevel. Other
                // levels set none.
                switch (selectedLevel) {
                    case 20:
                        LevelFlags.set(13, 0);
                        break;
                    case 29:
                        LevelFlags.set(14, 0);
                        break;
                    case 32:
                        LevelFlags.set(15, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        if (resourceType == 6) {
            if (metMark == null) {
                metMark = new Sprite(Sprite.getResource(33555434));
            }
            if (unmetMark == null) {
                unmetMark = new Sprite(Sprite.getResource(33555435));
            }
            if (imgCross == null) {
                imgCross = new Sprite(Sprite.getResource(33555429));
            }
            if (flagIcon == null) {
                flagIcon = new Sprite(Sprite.getResource(33555430));
            }
            if (alertIcon == null) {
                alertIcon = new Sprite(Sprite.getResource(33555431));
            }
            if (imgShield == null) {
                imgShield = new Sprite(Sprite.getResource(33555428));
            }
            if (levelPip == null) {
                levelPip = new Sprite(Sprite.getResource(33555432));
            }
        }
        // Steps 7 and 9 to 16 set flags only on the first title load, before changeState(1) raises
        // titleEntered.
        if (resourceType == 7 && gameState == 6 && !titleEntered) {
            LevelFlags.set(7, 0);
            LevelFlags.set(6, 0);
            LevelFlags.set(8, 0);
        }
        // Type 8 only rebinds the HUD. Types 9 to 33 map to index 0 to 24. Only indexes 0 to 7 set
        // progress flags, and only in state 6 with titleEntered clear.
        if (resourceType >= 8 && resourceType <= 33) {
            if (resourceType == 8) {
                GameHud.bind(playerState);
            } else {
                if (gameState == 6) {
                    int listenerIdx = resourceType - 9;
                    if (!titleEntered) {
                        if (listenerIdx == 0) {
                            LevelFlags.set(1, 0);
                            LevelFlags.set(2, 0);
                        }
                        if (listenerIdx == 1) {
                            LevelFlags.set(3, 0);
                            LevelFlags.set(4, 0);
                        }
                        if (listenerIdx == 2) {
                            LevelFlags.set(5, 0);
                        }
                        if (listenerIdx == 3) {
                            LevelFlags.set(10, 0);
                            LevelFlags.set(11, 0);
                        }
                        if (listenerIdx == 4) {
                            LevelFlags.set(12, 0);
                            LevelFlags.set(7, 0);
                        }
                        if (listenerIdx == 5) {
                            LevelFlags.set(9, 0);
                            LevelFlags.set(21, 0);
                        }
                        if (listenerIdx == 6) {
                            LevelFlags.set(19, 0);
                            LevelFlags.set(17, 0);
                        }
                        if (listenerIdx == 7) {
                            LevelFlags.set(22, 0);
                            LevelFlags.set(20, 0);
                        }
                    }
                }
                // Type 31 also reloads the level, which resets all level state.
                if (resourceType == 31) {
                    loadLevel(level);
                }
                if (gameState == 9) {
                    // While a level loads, types 9 to 33 load HUD sprite groups 0 to 24: type 9
                    // gives group 0.
                    GameHud.loadSprites(resourceType - 9, false);
                }
            }
        }
        if (resourceType >= 34 && resourceType <= 35) {
            // Types 34 and 35 both rebuild the menu items, and load menu image groups 0 and 1.
            CarouselMenu.buildMenuItems();
            CarouselMenu.loadImages(resourceType - 34, false);
        }
        if (resourceType == 36) {
            // From now on, both loaders skip their load steps until releaseAssets clears this
            // flag.
            initialized = true;
            // The saved game is loaded over the level only when resume is set, the current mode
            // has a saved game (hasSavedGame), and level is the level saved for that mode. Normal
            // mode also requires level to be at least 3.
            if (secondCampaign && resume) {
                if (hasSavedGame(secondCampaign) && level == SaveData.secondSavedLevel) {
                    loadConfig();
                    return;
                }
            } else if (resume && level >= 3 && hasSavedGame(secondCampaign) && level == SaveData.savedLevel) {
                loadConfig();
            }
        }
    }

    /**
     * Advances every entity by delta in index order. It is called from the state 4 branch after
     * the timers, goal checks and deliveries of the frame.
     */
    private static void updateEntities(int delta) {
        for (int idx = 0; idx < playerState.entityCount; idx++) {
            playerState.entities[idx].update(delta);
        }
    }

  /**
   * Per-frame logic switched on gameState, with tick as the frame time in milliseconds. State 1
   * runs the title world's self-play and then falls into state 5's menu handling. States 2 and 3
   * run level select, state 4 runs the level, and states 6 to 9 advance their loaders one step per
   * frame. render draws what this leaves.
   */
  final void update(int tick) {
    switch (gameState) {
      case 1:
        titleLogo.update(tick);
        // The title world's clock and units keep running even though no level is being played.
        playerState.updateTime(tick);
        // updateUnitAI updates every title unit and gives long-idle ones random orders.
        updateUnitAI(tick);

        // The menu slides in once, after the logo finishes, because dirty is set here.
        if (!dirty && !CarouselMenu.shown && titleLogo.isFinished()) {
          slideMenu(true);
          dirty = true;
        }
        // falls through

      case 5:
        // State 1 falls through to here, so the menu, menuBanner and the menuDialog update in both
        // states.
        CarouselMenu.update(tick);
        menuBanner.update(tick);
        menuDialog.update(tick);
        // Menu scripted actions run only in states 1 and 5.
        handleAction(menuQueue, menuDialog, menuBanner, tick);
        break;

      case 2:
      case 3:
        {
          // Result 1 means a level was chosen and 2 means back; any other value keeps the screen.
          int result = LevelSelectScreen.update(tick);

          // Result 1 chooses a mission. State 3 uses the selected index as is, while state 2
          // combines index and sub-index through globalLevelIndex.
          if (result == 1) {
            // The screen's resources are released before leaving, in both cases.
            LevelSelectScreen.releaseResources();
            if (gameState == 3) {
              selectedLevel = LevelSelectScreen.currentLevel;
            } else {
              selectedLevel = Sprite.globalLevelIndex(LevelSelectScreen.currentLevel, LevelSelectScreen.selectedIndex);
            }
            changeState(9);
            return;
          }

          if (result == 2) {
            LevelSelectScreen.releaseResources();
            // Back goes to the title loader, and secondCampaign is cleared after the change.
            changeState(6);
            secondCampaign = false;
            return;
          }

          break;
        }

      case 4:
        {
          loadingTimer -= tick;

          // Key repeat: once repeatTimer passes 500 it drops by only 10, so after the first 500 ms
          // each later frame longer than 10 ms releases another repeat. For example, 505 becomes
          // 495, a 16 ms frame then makes 511, and that releases the next one.
          if (Sprite.repeatCount > 0) {
            if ((Sprite.repeatTimer += tick) > 500) {
              Sprite.repeatTimer -= 10;
              Sprite.repeatCount--;
            }
          } else {
            // The repeat timer restarts from 0 whenever no repeats are pending.
            Sprite.repeatTimer = 0;
          }

          levelDialog.update(tick);
          if (hintVisible) {
            hintMarker.update(tick);
          }
          // Scripted level actions run every frame, even while the level dialog is open.
          handleAction(levelQueue, levelDialog, levelBanner, tick);

          // pulseTime stays within 0..1023 and sets the bob offset of the tutorial tip.
          Tutorial.pulseTime = (Tutorial.pulseTime + tick) & 0x3ff;
          Tutorial.tipOffset = Sprite.sineAmplitude(Tutorial.pulseTime, 1023, 360, 4);

          // advance the tutorial once the current step's condition is met
          if (!Tutorial.done && Tutorial.active) {
            // Only the steps listed in this switch finish on a condition here. Other steps, such
            // as 5 and 13, never finish from this switch.
            boolean stepDone = false;
            switch (Tutorial.step) {
              case 0:
                if (GameHud.open) {
                  stepDone = true;
                }
                break;
              case 1:
                if (!GameHud.open) {
                  stepDone = true;
                }
                break;
              case 2:
                // Step 2 needs a selected menu item before its category can be read.
                if (GameHud.place == null) {
                  stepDone = false;
                  break;
                }
                stepDone = GameHud.open && GameHud.place.category == 0;
                break;
              case 3:
                if (GameHud.place != null) {
                  Tutorial.refresh();
                  if (GameHud.place.state == 10) {
                    stepDone = true;
                  }
                }
                break;
              // Step 4 needs builtCount to be exactly 1 at the moment of the check.
              case 4:
                if (Tutorial.player.builtCount == 1) {
                  stepDone = true;
                }
                break;
              case 6:
                if (Tutorial.player.brokenCount > 0) {
                  stepDone = true;
                }
                break;
              // Steps 7 and 12 finish once every queued action has run and none is busy.
              case 7:
                if (Tutorial.actions.pending.size() == 0 && !Tutorial.actions.busy) {
                  stepDone = true;
                }
                break;
              case 8:
                if (GameHud.open && !GameHud.sliding && GameHud.place != null && GameHud.place.state == 4) {
                  stepDone = true;
                }
                break;
              case 9:
                if (Tutorial.player.repairCount > 0) {
                  stepDone = true;
                }
                break;
              case 10:
                if (GameHud.open && !GameHud.sliding && GameHud.place != null && GameHud.place.state == 9) {
                  stepDone = true;
                }
                break;
              case 11:
                if (Tutorial.player.upgradedCount > 0) {
                  stepDone = true;
                }
                break;
              case 12:
                if (Tutorial.actions.pending.size() == 0 && !Tutorial.actions.busy) {
                  stepDone = true;
                }
                break;
              case 14:
                if (Tutorial.player.firstCardCount > 0) {
                  stepDone = true;
                }
                break;
              case 15:
                if (GameHud.open && GameHud.tab == 2) {
                  stepDone = true;
                }
                break;
              // Step 16 waits for at least 75 materials.
              case 16:
                if (Tutorial.player.materials >= 75) {
                  stepDone = true;
                }
                break;
              case 17:
                if (Tutorial.player.count(0, 1, 0) > 0) {
                  stepDone = true;
                }
                break;
              case 18:
                if (GameHud.open && GameHud.place != null && GameHud.place.state == 0 && GameHud.place.index == 0) {
                  stepDone = true;
                }
                break;
              case 19:
                if (Tutorial.player.listedCount > 0) {
                  stepDone = true;
                }
                break;
              case 20:
                if (Tutorial.player.count(13, 1, 0) > 0) {
                  stepDone = true;
                }
                break;
              case 21:
                if (Tutorial.player.soldCount > 0) {
                  stepDone = true;
                }
                break;
              default:
                break;
            }

            // The tip is switched off before advancing, so Tutorial.advance decides whether the
            // next one shows.
            if (stepDone) {
              Tutorial.active = false;
              Tutorial.advance();
            }
          }

          // tooltip for the item under the hud cursor
          int textId = 0;
          // A fresh buffer for the formatted number, on each frame the tooltip is built.
          StringBuffer additionalValText = null;

          // -1 means the text has no number; 0 would still be formatted and inserted.
          int additionalVal = -1;

          if (GameHud.open) {
            switch (GameHud.tab) {
              case 1:
                // The hire and material tabs show their tooltip only while no hire or purchase is
                // under way.
                if (!playerState.hiring) {
                  // An amount of 1 takes the singular text.
                  if (Sprite.hireAmounts[GameHud.cursor] == 1) {
                    textId = 570360152;
                  } else {
                    textId = 570360153;
                  }
                  additionalVal = Sprite.hireAmounts[GameHud.cursor];
                }
                break;
              case 2:
                if (!playerState.purchasing) {
                  textId = 570360154;
                  additionalVal = Sprite.materialAmounts[GameHud.cursor];
                }
                break;
              case 3:
                // Tab 3 reads place without a null check, so a menu item must be selected
                // whenever tab 3 is active.
                switch (GameHud.place.state) {
                  case 0:
                    // The order under the cursor picks the text. Orders whose unlock level is
                    // above the current level show 570360421 instead.
                    switch (Sprite.buildingOrders[GameHud.cursor]) {
                      case 0:
                        textId = 570360173;
                        break;
                      case 1:
                        textId = 570360176;
                        break;
                      case 3:
                        textId = 570360177;
                        break;
                      case 4:
                        if (Sprite.orderUnlockLevel(4) > playerState.level) {
                          textId = 570360421;
                          break;
                        }
                        textId = 570360181;
                        break;
                      case 5:
                        if (Sprite.orderUnlockLevel(5) > playerState.level) {
                          textId = 570360421;
                          break;
                        }
                        textId = 570360180;
                        break;
                      default:
                        break;
                    }
                    break;
                  case 1:
                    // Places of index 1 use separate on and off order tables, chosen by
                    // switchedOn.
                    if (GameHud.place.index == 1) {
                      if (!GameHud.place.switchedOn) {
                        switch (Sprite.switchOnOrders[GameHud.cursor]) {
                          case 3:
                            textId = 570360178;
                            break;
                          case 12:
                            if (Sprite.orderUnlockLevel(12) > playerState.level) {
                              textId = 570360421;
                              break;
                            }
                            textId = 570360250;
                            break;
                          default:
                            break;
                        }
                        break;
                      }
                      switch (Sprite.switchOffOrders[GameHud.cursor]) {
                        case 3:
                          textId = 570360178;
                          break;
                        case 13:
                          if (Sprite.orderUnlockLevel(12) > playerState.level) {
                            textId = 570360421;
                            break;
                          }
                          textId = 570360252;
                          break;
                        default:
                          break;
                      }
                      break;
                    }
                    textId = 570360178;
                    break;
                  case 2:
                    // Lot menus: mode 0 is the root, 1 the building list and 2 the unit list.
                    // Outside easy mode, locked entries show 570360421.
                    switch (GameHud.mode) {
                      case 0:
                        switch (Sprite.lotOrders[GameHud.cursor]) {
                          case 0:
                            textId = 570360194;
                            break;
                          case 9:
                            textId = 570360192;
                            break;
                          case 10:
                            textId = 570360193;
                            break;
                          default:
                            break;
                        }
                        break;
                      case 1:
                        switch (GameHud.cursor) {
                          case 0:
                            textId = 570360199;
                            break;
                          case 1:
                            textId = 570360206;
                            break;
                          case 2:
                            textId = 570360207;
                            break;
                          case 3:
                            textId = 570360208;
                            break;
                          case 4:
                            textId = 570360209;
                            break;
                          case 5:
                            textId = 570360210;
                            break;
                          case 6:
                            textId = 570360198;
                            break;
                          default:
                            break;
                        }
                        if (Sprite.buildingUnlockLevels[GameHud.cursor] > playerState.level && !secondCampaign) {
                          textId = 570360421;
                        }
                        break;
                      case 2:
                        switch (GameHud.cursor) {
                          case 0:
                            textId = 570360213;
                            break;
                          case 1:
                            textId = 570360211;
                            break;
                          case 2:
                            textId = 570360212;
                            break;
                          case 3:
                            textId = 570360198;
                            break;
                          case 4:
                          case 5:
                          case 6:
                            // Cursor 4 to 6 on the unit list has a text only on levels 20, 29 and
                            // 32.
                            switch (playerState.level) {
                              case 20:
                                textId = 570360214;
                                break;
                              case 29:
                                textId = 570360215;
                                break;
                              case 32:
                                textId = 570360216;
                                break;
                              default:
                                break;
                            }
                            break;
                          default:
                            break;
                        }
                        if (Sprite.unitUnlockLevels[GameHud.cursor] > playerState.level && !secondCampaign) {
                          textId = 570360421;
                        }
                        break;
                      default:
                        break;
                    }
                    break;
                  case 4:
                    textId = 570360241;
                    // The number shown is getPrice(0), the same price the repair order charges.
                    additionalVal = GameHud.place.getPrice(0);
                    break;
                  case 5:
                    if (GameHud.place.category == 0) {
                      textId = 570360243;
                      break;
                    }
                    textId = 570360174;
                    break;
                  case 6:
                    switch (Sprite.demandOrders[GameHud.cursor]) {
                      case 2:
                        textId = 570360179;
                        break;
                      case 3:
                        textId = 570360177;
                        break;
                      default:
                        break;
                    }
                    break;
                  case 7:
                    textId = 570360238;
                    break;
                  case 13:
                    switch (Sprite.offerOrders[GameHud.cursor]) {
                      case 7:
                        textId = 570360232;
                        additionalVal = GameHud.place.saleValue;
                        break;
                      case 8:
                        textId = 570360233;
                        additionalVal = GameHud.place.saleValue;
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

            if (textId != 0) {
              additionalValText = new StringBuffer();

              // labelBuffer is rebuilt each frame, so it holds only the current tooltip.
              labelBuffer.delete(0, labelBuffer.length());

              String label = Sprite.getString(textId);
              // The formatted number replaces the first %s in the text.
              if (additionalVal != -1) {
                Sprite.appendCompactNumber(additionalVal, additionalValText, false);
                String formatted = Sprite.replaceFirst(label, "%s", additionalValText.toString());
                labelBuffer.append(formatted);
              } else {
                labelBuffer.append(label);
              }

              // Nothing is shown while the HUD slides. setPopup returns early while the same text
              // already shows in mode 4, so this call does not restart the popup each frame.
              if (!GameHud.sliding) {
                setPopup(levelBanner, true, 0, 2, labelBuffer.toString(), 4);
              }
            }
          }

          levelBanner.update(tick);

          // skip update while the dialog is open (the game is paused)
          if (!levelDialog.visible) {
            // Runs only while the dialog is closed, so slots and the sway freeze while it is open.
            updateIndicatorSlots(tick);

            GameConfig player = playerState;
            if (player.result == 0) {
              player.elapsed += tick;
              // timeLeft falls by tick; in easy mode the next lines add it straight back.
              player.timeLeft -= tick;
              if (secondCampaign) {
                player.timeLeft += tick;
              } else if (player.timeLeft <= 0 && player.level >= 3) {
                // Only levels 3 and up can end on time. Levels 0 to 2 keep running with timeLeft
                // below zero.
                player.result = 2;
                // With vibration on, the sound is stopped and the device vibrates for 500 ms
                // instead of playing the time-up sound.
                if (OptionFlags.vibrationEnabled) {
                  OptionFlags.stop();
                  OptionFlags.vibrate(500);
                } else {
                  OptionFlags.play(184549643, false);
                }
              }

              // The AI only issues orders while more than 4000 ticks of the round remain. With a
              // roundLength of 15000, that is the first 11000 ticks of every round.
              if (player.roundTimer > 4000) {
                // ask the building longest at work (workSeconds) to grow
                boolean demandOrdered;
                if ((secondCampaign ? player.level >= 0 : player.level >= 4) && !ItemStore.dirty) {
                  // demandTimer counts down only while the AI may act. When no candidate is found
                  // it is not reset, so the search repeats on every frame.
                  player.demandTimer -= tick;
                  if (player.elapsed >= player.demandStart && player.demandTimer <= 0) {
                    // Starting at -1 lets any workSeconds above demandThreshold win the first
                    // comparison.
                    int mostSeconds = -1;
                    int bestIndex = -1;
                    for (int n = 0; n < player.entityCount; n++) {
                      // Strictly greater keeps the lowest index on a tie. Locked units
                      // and units not above demandThreshold are never picked.
                      if (player.entities[n].state == 0 && player.entities[n].workSeconds > player.demandThreshold
                          && player.entities[n].workSeconds > mostSeconds && !player.entities[n].locked) {
                        mostSeconds = player.entities[n].workSeconds;
                        bestIndex = n;
                      }
                    }
                    LevelEntity target = bestIndex != -1 ? player.entities[bestIndex] : null;
                    // The unit whose panel is open in the HUD is not sent away. If
                    // the chosen unit is the menu item, the HUD cursor is reset to 0.
                    if (target != null && (target != GameHud.place || !GameHud.open)) {
                      target.setOrder((byte) 6, 0, false);
                      if (GameHud.place == target) {
                        GameHud.cursor = 0;
                      }
                      // The timer is reset to demandInterval only when an order was actually
                      // given.
                      player.demandTimer = player.demandInterval;
                      demandOrdered = true;
                    } else {
                      demandOrdered = false;
                    }
                  } else {
                    demandOrdered = false;
                  }
                } else {
                  demandOrdered = false;
                }
                if (demandOrdered) {
                  player.recalculate();
                }

                // order a breakdown
                boolean breakdownOrdered = false;
                // Breakdowns come from level 2 on, or at any level in easy mode. Level 2 outside easy
                // mode also waits until the tutorial is past step 21.
                if ((player.level >= 2 || secondCampaign) && (secondCampaign || player.level != 2 || Tutorial.step > 21)) {
                  player.breakdownTimer -= tick;
                  // Unlike demand and wear, a breakdown needs elapsed strictly above
                  // breakdownStart.
                  if (player.elapsed > player.breakdownStart && player.breakdownTimer <= 0) {
                    LevelEntity target = player.findBreakdownTarget(15000);
                    if (target == null) {
                      int activeTowers = 0;
                      for (int n = 0; n < player.entityCount; n++) {
                        if (player.entities[n].state == 3 && player.entities[n].active) {
                          activeTowers++;
                        }
                      }
                      if (activeTowers > 0) {
                        target = player.findBreakdownTarget(15000);
                      }
                    }
                    if (target != null) {
                      target.setOrder((byte) 4, 0, false);
                      player.breakdownTimer = player.breakdownInterval;
                      breakdownOrdered = true;
                    } else {
                      // With no target found, the next attempt comes after 3025 ms.
                      player.breakdownTimer = 3025;
                    }
                  }
                }
                if (breakdownOrdered) {
                  player.recalculate();
                }

                // trade an old unit at a price that drops with the number of similar units
                boolean tradeOrdered;
                // Trading starts after level 1, or at any level in easy mode. Level 2 outside easy
                // mode waits for tutorial step 20, one step earlier than breakdowns.
                if ((player.level > 1 || secondCampaign) && (player.level != 2 || secondCampaign || Tutorial.step >= 20)) {
                  player.tradeTimer -= tick;
                  if (player.tradeTimer <= 0) {
                    LevelEntity target;
                    // With no candidate, the timer restarts at the full interval.
                    if ((target = player.findIdle(5)) == null) {
                      player.tradeTimer = player.tradeInterval;
                      tradeOrdered = false;
                    } else {
                      // Level 1 waits for units older than 25000 ms, level 2 for 2000 ms, and
                      // other levels for 5000 ms.
                      int minLifetime = 5000;
                      if (player.level == 1) {
                        minLifetime = 25000;
                      }
                      if (player.level == 2) {
                        minLifetime = 2000;
                      }
                      if (target.lifetime > minLifetime) {
                        int sameKind;
                        // Both counts drop by one when positive, and otherKinds is held at zero or
                        // more.
                        if ((sameKind = player.count(5, target.category, target.index)) > 0) {
                          sameKind--;
                        }
                        int total;
                        if ((total = player.countInState((byte) 5)) > 0) {
                          total--;
                        }
                        int otherKinds;
                        if ((otherKinds = total - sameKind) < 0) {
                          otherKinds = 0;
                        }
                        int percent;
                        // Trade price falls 10 percent for each other unit of the same kind and 5
                        // percent for each unit of another kind, with a floor of 60 percent.
                        // Example: with 3 units of this kind among 5 in state 5, sameKind is 2,
                        // otherKinds is 2, and the percent is 100 - 20 - 10 = 70.
                        if ((percent = 100 - (sameKind * 10 + otherKinds * 5)) < 60) {
                          percent = 60;
                        }
                        // Sprite.percentOfRounded scales getPrice(0) by percent, with 500 as its
                        // last argument. The result becomes the value of the order.
                        int price = Sprite.percentOfRounded(target.getPrice(0), percent, 500);
                        target.setOrder((byte) 13, price, false);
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

                // wear a place down when nothing else is busy
                boolean wearOrdered;
                // Outside easy mode, wear starts at level 13; in easy mode, at level 2.
                if ((secondCampaign || player.level >= 13) && (!secondCampaign || player.level >= 2)) {
                  // wearTimer counts down only at levels that allow wear.
                  player.wearTimer -= tick;
                  if (player.elapsed >= player.wearStart && player.wearTimer <= 0) {
                    // Any busy entity postpones the wear by 1024 ticks. The idle unit must also
                    // have lived more than 12000 ticks.
                    if (player.countBusy() > 0) {
                      player.wearTimer = 1024;
                      wearOrdered = false;
                    } else {
                      LevelEntity target;
                      if ((target = player.findIdle(0)) == null) {
                        player.wearTimer = player.wearInterval;
                        wearOrdered = false;
                      } else if (target.lifetime > 12000) {
                        target.setOrder((byte) 7, 0, false);
                        player.wearTimer = player.wearInterval;
                        wearOrdered = true;
                      } else {
                        player.wearTimer = 1024;
                        wearOrdered = false;
                      }
                    }
                  } else {
                    wearOrdered = false;
                  }
                } else {
                  wearOrdered = false;
                }
                if (wearOrdered) {
                  player.recalculate();
                }
              }

              // roundTimer falls every frame whether or not the AI ran, which makes the quiet
              // window at the end of each round.
              player.roundTimer -= tick;
              // Income is read every frame but added to totalIncome only when a round ends.
              int income = player.getIncome();
              if (player.roundTimer <= 0) {
                player.totalIncome += income;
                player.roundTimer = player.roundLength;
                GameHud.flashing = true;
                // Units in state 0 restart their sprite at frame 0 each round.
                for (int n = 0; n < player.entityCount; n++) {
                  if (player.entities[n].state == 0) {
                    player.entities[n].sprite.setFrame(0);
                  }
                }
                player.recalculate();
                // The round sound stays silent for the first 13 seconds of a level.
                if (loadingTimer <= 0) {
                  OptionFlags.play(184549644, false);
                }
              }

              // updateTime runs after the round check and before the goal check.
              player.updateTime(tick);

              // check the mission objectives
              int remaining = ItemStore.count;
              // Counts open goals of type 16 (score), for the dirty test below.
              int openScoreGoals = 0;
              for (int n = 0; n < ItemStore.count; n++) {
                // ItemStore.goals holds three ints per goal: type, target and a parameter.
                // Several types store a kind as kind + 1, hence the goalTarget - 1 and
                // goalParam - 1 below.
                int goalType = ItemStore.goals[n * 3];
                int goalTarget = ItemStore.goals[n * 3 + 1];
                int goalParam = ItemStore.goals[n * 3 + 2];
                boolean reached;
                switch (goalType) {
                  case 1:
                    // Each goal is read from ItemStore.playerState, which ItemStore.init bound to
                    // playerState in loadLevel.
                    reached = ItemStore.playerState.repairCount >= goalTarget;
                    break;
                  case 2:
                    reached = ItemStore.playerState.builtCount >= goalTarget;
                    break;
                  case 3:
                    // Goal 3 counts units at work right now, so it can become unmet again.
                    reached = ItemStore.playerState.countAtWork() >= goalTarget;
                    break;
                  case 4:
                    reached = ItemStore.playerState.clearedCount >= goalTarget;
                    break;
                  case 5:
                    reached = ItemStore.playerState.countBusy() >= goalTarget;
                    break;
                  case 6:
                    {
                      int excluded = ItemStore.playerState.countInState((byte) 10);
                      GameConfig owner = ItemStore.playerState;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].category == 0) {
                          count++;
                        }
                      }
                      // Every entity in state 10 is subtracted whatever its category, while only
                      // lots (category 0) are counted.
                      reached = count - excluded >= goalTarget;
                      break;
                    }
                  case 7:
                    {
                      GameConfig owner = ItemStore.playerState;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].category == 1 && owner.entities[e].state != 3
                            && owner.entities[e].level >= 4) {
                          count++;
                        }
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 8:
                    {
                      int excluded = ItemStore.playerState.countInState((byte) 10);
                      // Goal 8 is met when countOwned(0, 0) plus the number of entities in state
                      // 10 is 0.
                      reached = ItemStore.playerState.countOwned(0, 0) + excluded == 0;
                      break;
                    }
                  case 9:
                    {
                      // Category-1 entities of that index, minus those in states 3 and 4, must
                      // reach goalParam.
                      int owned = ItemStore.playerState.countOwned(1, goalTarget - 1);
                      reached = owned - ItemStore.playerState.count(3, 1, goalTarget - 1)
                          - ItemStore.playerState.count(4, 1, goalTarget - 1) >= goalParam;
                      break;
                    }
                  case 10:
                    // These goals compare running totals, which only grow within a level.
                    reached = ItemStore.playerState.expandedCount >= goalTarget;
                    break;
                  case 11:
                    reached = ItemStore.playerState.totalIncome >= goalTarget;
                    break;
                  case 12:
                    reached = ItemStore.playerState.servedCount >= goalTarget;
                    break;
                  case 13:
                    {
                      GameConfig owner = ItemStore.playerState;
                      int kind = goalTarget - 1;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].state != 10 && owner.entities[e].state != 3 && owner.entities[e].category == 1
                            && owner.entities[e].index == kind && owner.entities[e].active) {
                          count++;
                        }
                      }
                      reached = count >= goalParam;
                      break;
                    }
                  case 14:
                    {
                      GameConfig owner = ItemStore.playerState;
                      int kind = goalTarget - 1;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].state != 10 && owner.entities[e].state != 3 && owner.entities[e].category == 2
                            && owner.entities[e].index == kind && owner.entities[e].active) {
                          count++;
                        }
                      }
                      reached = count >= goalParam;
                      break;
                    }
                  case 15:
                    {
                      GameConfig owner = ItemStore.playerState;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].state != 3 && owner.entities[e].state != 4 && owner.entities[e].active) {
                          count++;
                        }
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 16:
                    reached = ItemStore.playerState.score >= goalTarget;
                    break;
                  case 17:
                    reached = ItemStore.playerState.tradedCount >= goalTarget;
                    break;
                  case 18:
                    reached = ItemStore.playerState.soldCount >= goalTarget;
                    break;
                  case 19:
                    {
                      int count = 0;
                      // Goal 19 reads the counter that goalParam selects. Other parameter values
                      // leave count at 0, so such a goal is reached only when goalTarget is 0 or
                      // less.
                      switch (goalParam) {
                        case 1:
                          count = ItemStore.playerState.repairCount;
                          break;
                        case 2:
                          count = ItemStore.playerState.builtCount;
                          break;
                        case 4:
                          count = ItemStore.playerState.clearedCount;
                          break;
                        case 17:
                          count = ItemStore.playerState.tradedCount;
                          break;
                        case 18:
                          count = ItemStore.playerState.listedCount;
                          break;
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                          count = ItemStore.playerState.upgradedCount;
                          break;
                        default:
                          break;
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 20:
                    // Goal 20 compares the workers free right now, which drop while jobs use them.
                    reached = ItemStore.playerState.workers >= goalTarget;
                    break;
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                    {
                      GameConfig owner = ItemStore.playerState;
                      // Types 22 to 25 need building level 1 to 4: type 24 needs level 3 or more.
                      int minLevel = goalType - 22 + 1;
                      int kind = goalParam - 1;
                      int count = 0;
                      for (int e = 0; e < owner.entityCount; e++) {
                        if (owner.entities[e].category == 1 && owner.entities[e].index == kind
                            && owner.entities[e].state != 3 && owner.entities[e].level >= minLevel) {
                          count++;
                        }
                      }
                      reached = count >= goalTarget;
                      break;
                    }
                  case 26:
                    {
                      int owned = ItemStore.playerState.countOwned(2, goalTarget - 1);
                      reached = owned - ItemStore.playerState.count(3, 2, goalTarget - 1)
                          - ItemStore.playerState.count(4, 2, goalTarget - 1) >= goalParam;
                      break;
                    }
                  default:
                    // Unknown types, and types 0 and 21, count as reached.
                    reached = true;
                    break;
                }
                // render reads goalReached to place the tick marks.
                ItemStore.goalReached[n] = reached;
                // Goals are not latched: each frame recomputes every one of them.
                if (reached) {
                  remaining--;
                } else if (ItemStore.goals[n * 3] == 16) {
                  openScoreGoals++;
                }
              }

              boolean won;
              // A win needs every goal reached, no entity in state 11 left, and none in state 6
              // or 8. If only the latter remain, pending is set and phase 0 pushes a one-time
              // hint.
              if (remaining <= 0) {
                if (ItemStore.playerState.countInState((byte) 11) == 0) {
                  if (ItemStore.playerState.countInState((byte) 6) + ItemStore.playerState.countInState((byte) 8) == 0) {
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
              // result 1 makes phase 0 switch to phase 2 later in this same frame.
              if (won) {
                player.result = 1;
              }
            }

            // one-time advisor messages
            if (playerState.timeLeft <= 60000 && !playerState.timeWarningShown && !secondCampaign && playerState.level >= 3) {
              // Shown once per level when 60 seconds or less remain, from level 3 up.
              playerState.timeWarningShown = true;
              levelQueue.add((byte) 5, 570360355);
            }
            // Level 6 hint after 15 seconds with nothing cleared and no unit in state 11.
            if (playerState.level == 6 && !secondCampaign && playerState.elapsed > 15000 && playerState.clearedCount == 0 && !clearingHintShown
                && playerState.countInState((byte) 11) == 0) {
              levelQueue.add((byte) 5, 570360450);
              clearingHintShown = true;
            }
            // Uses the HUD's own elapsed time, not playerState.elapsed.
            if (playerState.level == 0 && !secondCampaign && hud.elapsed > 20000 && !panelHintShown && Tutorial.step == 5) {
              levelQueue.add((byte) 5, Pointer.touchInput ? 570360456 : 570360455);
              panelHintShown = true;
            }
            if (playerState.level == 1 && !secondCampaign && playerState.elapsed > 60000 && !atWorkHintShown && Tutorial.step == 13
                && playerState.countAtWork() >= 3) {
              levelQueue.add((byte) 5, 570360459);
              atWorkHintShown = true;
            }

            // scroll the cursor with the keys and drag the camera at the screen edges
            if (!GameHud.open && !levelDialog.visible) {
              // Speed gained per frame, in integer arithmetic: a 40 ms frame adds 2, and frames
              // under 20 ms add 0.
              int step = tick * 50 / 1000;
              // Each arrow counts only while its paired digit bit is not held: 262144 with 256,
              // 4096 with 128, 65536 with 64 and 16384 with 32, the same pairs that handleInput
              // uses.
              if (Sprite.isKeyHeld(256) && !Sprite.isKeyHeld(262144)) {
                scrollSpeedY = Math.max(scrollSpeedY - step, -25);
              }
              if (Sprite.isKeyHeld(128) && !Sprite.isKeyHeld(4096)) {
                scrollSpeedY = Math.min(scrollSpeedY + step, 25);
              }
              if (Sprite.isKeyHeld(64) && !Sprite.isKeyHeld(65536)) {
                scrollSpeedX = Math.max(scrollSpeedX - step, -25);
              }
              if (Sprite.isKeyHeld(32) && !Sprite.isKeyHeld(16384)) {
                scrollSpeedX = Math.min(scrollSpeedX + step, 25);
              }
              int speedX = scrollSpeedX;
              int speedY = scrollSpeedY;
              // The speed is also this frame's board shift, if the board moves.
              Sprite.targetCameraX = speedX;
              Sprite.targetCameraY = speedY;
              // The camera point moves by the speed, within the bounds set in loadLevel.
              Sprite.setCamera(Sprite.cameraX + speedX, Sprite.cameraY + speedY);

              int cameraX = board.getX();
              int cameraY = board.getY();
              int offsetX = Sprite.cameraX - Sprite.centerX;
              int offsetY = Sprite.cameraY - Sprite.centerY;
              // The board follows only when the cursor is within 40 px of that view edge and
              // moving toward it. For example, with the board at x 380 and speed -5, a cursor at
              // 415 moves the board to 375.
              if (offsetX <= cameraX - Sprite.centerX + 40 && scrollSpeedX < 0) {
                board.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (offsetX >= cameraX + Sprite.centerX - 40 && scrollSpeedX > 0) {
                board.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (offsetY <= cameraY - Sprite.centerY + 40 && scrollSpeedY < 0) {
                board.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (offsetY >= cameraY + Sprite.centerY - 40 && scrollSpeedY > 0) {
                board.moveTo(cameraX + Sprite.targetCameraX, cameraY + Sprite.targetCameraY);
              }
              if (!levelDialog.visible) {
                updatePointerHover();
              }
            }

            // These animations advance only while the level dialog is closed.
            boardCursor.update(tick);
            hud.update(tick);
            hoverHighlight.update(tick);

            // hires and material purchases that have run their time
            StringBuffer buffer = new StringBuffer();
            // purchasing stays set here. GameHud.glowing keeps the materials from being added
            // again on later frames while purchaseTime stays at or below zero.
            if (playerState.purchasing) {
              playerState.purchaseTime -= tick;
              if (playerState.purchaseTime <= 0) {
                if (!GameHud.glowing) {
                  // Materials arrive when purchaseTime runs out; the money was paid when the
                  // purchase started.
                  playerState.materials += Sprite.materialAmounts[playerState.purchaseType];
                  if (loadingTimer <= 0) {
                    OptionFlags.play(184549653, false);
                  }
                }
                String label = Sprite.getString(570360159);
                Sprite.appendFormattedNumber(Sprite.materialAmounts[playerState.purchaseType], buffer);
                String message = Sprite.replaceFirst(label, "%s", buffer.toString());
                showPopup(levelBanner, 0, 0, message, 2);
                // The popup is requested on every frame after the end, and setPopup skips repeats
                // of the same text.
                GameHud.glowing = true;
              }
            }
            if (playerState.hiring) {
              playerState.hireTime -= tick;
              if (playerState.hireTime <= 0) {
                if (!GameHud.pulsing) {
                  // hireType indexes hireAmounts the same way as when the hire was ordered.
                  playerState.workers += Sprite.hireAmounts[playerState.hireType];
                  // A hire raises both workers and workerCapacity by the same amount.
                  playerState.workerCapacity += Sprite.hireAmounts[playerState.hireType];
                  if (loadingTimer <= 0) {
                    OptionFlags.play(184549653, false);
                  }
                }
                String message = Sprite.formatInt(Sprite.getString(570360157), Sprite.hireAmounts[playerState.hireType]);
                showPopup(levelBanner, 0, 0, message, 2);
                GameHud.pulsing = true;
              }
            }

            // Units update after the deliveries and before the camera follows the selected place.
            updateEntities(tick);

            if (!GameHud.sliding) {
              if (GameHud.onPlace && GameHud.open) {
                // Once sliding ends, the board stays pinned to the selected unit while the HUD is
                // open on it.
                board.moveTo(panTargetX, panTargetY);
              }
            } else if (GameHud.onPlace && GameHud.open) {
              // While the HUD slides, the camera is interpolated from (panStartX, panStartY) toward
              // (panTargetX, panTargetY) by slideTime against 200. Once sliding stops, it is pinned
              // to the target.
              int x = Sprite.lerp(panStartX, panTargetX, GameHud.slideTime, 200);
              int y = Sprite.lerp(panStartY, panTargetY, GameHud.slideTime, 200);
              board.moveTo(x, y);
            }

            // Phase 0 watches for the end of the level: result 2 leads to phase 3 and result 1 to
            // phase 2.
            switch (phase) {
              case 0:
                if (playerState.result == 2) {
                  runPhase((byte) 3);
                } else if (playerState.result == 1) {
                  runPhase((byte) 2);
                }

                if (ItemStore.pending && !playerState.pendingHintShown) {
                  levelQueue.add((byte) 5, 570360418);
                  playerState.pendingHintShown = true;
                }
                break;
              default:
                break;
            }
          }
          // State 4 returns here, so nothing after the switch runs.
          return;
        }

      case 6:
        {
          loadingSpinner.update(tick);

          // Frame 0 resets the settings menu and the dirty flag. A game not yet initialized also
          // gets 500000 workers and workerCapacity.
          if (titleLoadFrame == 0) {
            // Frame 0 puts the title menu back to its first item, hidden, in mode 0.
            menuBanner.reset();
            CarouselMenu.selectedIndex = 0;
            CarouselMenu.shown = false;
            CarouselMenu.menuMode = 0;

            this.dirty = false;

            if (!initialized) {
              levelDialog.setVisible(false);
              levelQueue.clear();
              GameHud.reset();
              runPhase((byte) 0);

              playerState.workerCapacity = 500000;
              playerState.workers = 500000;
            }
          }

          // load the tutorial step by step
          if (!initialized && titleLoadFrame >= 1 && titleLoadFrame <= 36) {
            // Title loading uses level 0 with resume false, so no saved game is restored.
            loadStep(0, false, titleLoadFrame, false);
          }

          // Frame 37 enters the title and starts its sound.
          if (titleLoadFrame == 37) {
            changeState(1);
            OptionFlags.play(184549632, false);
          }

          // Frames run 0 to 37. Reaching 38 resets the counter to 0 and returns, so the next visit
          // starts again at frame 0.
          if (++titleLoadFrame == 38) {
            titleLoadFrame = 0;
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
            // Each call loads one more piece, and the state stays 7 or 8 until loaded is set.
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
          if (initialized || levelLoadFrame != 0) {
            // Frame 0 does nothing. If a level is already initialized, frames 1 to 36 skip loading
            // and frame 37 still starts the level.
            if (!initialized && levelLoadFrame >= 1 && levelLoadFrame <= 36) {
              // The save may be restored only when the current campaign has one; load step 36
              // makes the remaining checks.
              loadStep(selectedLevel, hasSavedGame(secondCampaign), levelLoadFrame, false);
            } else if (levelLoadFrame == 37) {
              changeState(4);
              // Starts the 13000 ms during which round and delivery sounds stay silent.
              loadingTimer = 13000;
              // The sound id is offset by the level's world.
              OptionFlags.play(184549634 + Sprite.worldOfLevel(playerState.level), false);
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

  /**
   * Draws the level world in view coordinates, world position minus board.getX and getY. The order
   * is markers, decorations, then each unit with its marks and state layer, then the phase-2 hint,
   * and, with the HUD closed, the edge indicators. Unit sprites are culled with a 50x40 box around
   * each unit's centre.
   */
  private static void drawWorld(Graphics graphics) {
    int viewLeft = board.getX();
    int viewTop = board.getY();
    int viewRight = viewLeft + Sprite.screenWidth;
    int viewBottom = viewTop + Sprite.screenHeight;

    // markers are chained: each one holds the index the next lookup starts after
    int next = 0;
    // markerAt(next) gives the next marker at or after index next.
    for (int n = 0; n < playerState.markerCount; n++) {
      // The loop runs markerCount times and each lookup starts one past the previous marker's
      // index, so markers must be stored in increasing order.
      Marker marker = playerState.markerAt(next);
      next = marker.entityIndex + 1;
      // The marker size is read from the icon on each pass.
      int w = markerIcon.getWidth2();
      int h = markerIcon.getHeight2();
      int left = marker.x - (w >> 1);
      int top = marker.y - (h >> 1);
      int right = marker.x + (w >> 1);
      int bottom = marker.y + (h >> 1);
      // Drawn only when its box overlaps the view.
      if (bottom > viewTop && top < viewBottom && right > viewLeft && left < viewRight) {
        int drawX = marker.x - (w >> 1) - board.getX();
        int drawY = marker.y - (h >> 1) - board.getY();
        // The clip is reset to a fixed 500x500 area before each draw, so an earlier clip cannot
        // cut this one off.
        graphics.setClip(0, 0, 500, 500);
        markerIcon.drawAt(graphics, drawX, drawY);
      }
    }

    // decorations are stored as (x, y, image index) triples
    int camX = board.getX();
    int camY = board.getY();
    int screenH = Sprite.screenHeight;
    // Each decoration takes three ints, so decoration n starts at n * 3.
    for (int n = 0; n < playerState.decorationCount; n++) {
      int x = playerState.decorations[n * 3] - camX;
      int y;
      // Only decorations whose centre lies below the screen are skipped; the rest are drawn and
      // left to the clip.
      if ((y = playerState.decorations[n * 3 + 1] - camY) <= screenH) {
        int w = decorationImages[playerState.decorations[n * 3 + 2]].getWidth2();
        int h = decorationImages[playerState.decorations[n * 3 + 2]].getHeight2();
        graphics.setClip(0, 0, 500, 500);
        decorationImages[playerState.decorations[n * 3 + 2]].drawAt(graphics, x - (w >> 1), y - (h >> 1));
      }
    }

    int originX = board.getX();
    int originY = board.getY();
    int left = board.getX();
    int top = board.getY();
    int right = left + Sprite.screenWidth;
    int bottom = top + Sprite.screenHeight;
    // Entities are drawn in index order, so later ones overlap earlier ones.
    for (int u = 0; u < playerState.entityCount; u++) {
      LevelEntity unit = playerState.entities[u];
      int drawX = unit.x - originX;
      int drawY = unit.y - originY;
      // The unit box is 50 px wide and 40 px tall around its x and y.
      int unitLeft = unit.x - 25;
      int unitTop = unit.y - 20;
      int unitRight = unit.x + 25;
      int unitBottom = unit.y + 20;
      if (unitBottom > top && unitTop < bottom && unitRight > left && unitLeft < right) {
        unit.sprite.setPosition(drawX, drawY);
        graphics.setClip(0, 0, 500, 500);
        unit.sprite.draw(graphics);
        if (unit.level > 0) {
          // Level pips sit 9 px apart, centered under the unit. For example, level 3 is 27 px
          // wide and its first pip starts 13 px left of drawX.
          int stackWidth = 9 * unit.level;
          graphics.setClip(0, 0, 500, 500);
          for (int k = 0; k < unit.level; k++) {
            levelPip.drawAt(graphics, drawX - (stackWidth >> 1) + k * 9, drawY + 20 - 4);
          }
        }
      }

      // From here on, the code runs for every unit, whether or not it passed the view test above.
      int barW = barSprite.getWidth2();
      int barH = barSprite.getHeight2();
      // Marks sit 31 px left of the centre and stack upward from 20 px below it. On an expanded,
      // insured unit the flag lands at drawY + 8 and the shield at drawY - 6.
      int iconX = drawX - 25 - 6;
      int iconY = drawY + 20;
      if (unit.expanded) {
        flagIcon.drawAt(graphics, iconX, iconY - 12);
        iconY -= 12;
      }

      // Shown for switched-on units in state 1.
      if (unit.state == 1 && unit.switchedOn) {
        alertIcon.drawAt(graphics, iconX, iconY - 15);
      }

      if (unit.insured) {
        imgShield.drawAt(graphics, iconX, iconY - 14);
        iconY -= 14;
      }

      // The cross is not shown at level 4.
      if (unit.locked && unit.level != 4) {
        imgCross.drawAt(graphics, iconX, iconY - 15);
      }

      // Each state adds its own layer over the base sprite.
      switch (unit.state) {
        case 0:
        case 1:
          // States 0 and 1 draw the body, top, overlay and status layers in that order, skipping
          // empty ones.
          if (!unit.bodySprite.isEmpty()) {
            unit.bodySprite.setPosition(drawX, drawY);
            unit.bodySprite.draw(graphics);
          }

          if (!unit.topSprite.isEmpty()) {
            unit.topSprite.setPosition(drawX, drawY);
            unit.topSprite.draw(graphics);
          }

          if (unit.overlaySprite != null && !unit.overlaySprite.isEmpty()) {
            unit.overlaySprite.setPosition(drawX, drawY);
            unit.overlaySprite.draw(graphics);
          }

          if (unit.statusSprite != null && !unit.statusSprite.isEmpty()) {
            unit.statusSprite.setPosition(drawX, drawY);
            unit.statusSprite.draw(graphics);
          }
          break;
        case 3:
          if (unit.statusSprite != null && !unit.statusSprite.isEmpty()) {
            unit.statusSprite.setPosition(drawX, drawY);
            unit.statusSprite.draw(graphics);
          }
          break;
        // States 4 and 5 share the broken animation.
        case 4:
        case 5:
          unit.brokenAnimation.setPosition(drawX, drawY);
          unit.brokenAnimation.draw(graphics);
          break;
        case 6:
          unit.demandAnimation.setPosition(drawX, drawY);
          unit.demandAnimation.draw(graphics);
          break;
        case 7:
          unit.wornAnimation.setPosition(drawX, drawY);
          unit.wornAnimation.draw(graphics);
          break;
        case 11:
          if (!unit.clearAnimation.isEmpty() && unit.lockTimer == 0) {
            unit.clearAnimation.setPosition(drawX, drawY);
            // No break after this block: state 11 goes on to draw the body and bar of the shared
            // case below.
            unit.clearAnimation.draw(graphics);
          }
          // falls through: state 11 also draws its body and bar
        case 8:
        case 9:
        case 10:
        case 12:
          {
            // bobOffset lifts the body of units in job states.
            unit.bodySprite.setPosition(drawX, drawY - unit.bobOffset);
            unit.bodySprite.draw(graphics);
            int barX = drawX - (barW >> 1);
            // The bar sits just above the unit's 40-px box.
            int barY = drawY - 20 - barH;
            // The title world, state 1, shows no progress bars.
            if (gameState != 1) {
              int barValue = unit.progress;
              int barMax = unit.progressMax;
              int fullW = barSprite.getWidth2();
              int fullH = barSprite.getHeight2();
              // Sprite.lerp maps progress against progressMax onto 0..fullW, and that many pixels
              // at the right end are painted black over the bar.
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
          unit.offerAnimation.setPosition(drawX, drawY);
          unit.offerAnimation.draw(graphics);
          break;
        default:
          break;
      }

      // The tutorial tip arrow over this unit bobs by tipOffset.
      if (unit.showLabel) {
        drawCell(graphics, Tutorial.tipCell, drawX - 9, drawY - 20 + Tutorial.tipOffset);
      }
    }

    switch (phase) {
      case 2:
        if (hintVisible) {
          hintMarker.draw(graphics);
        }
        break;
      default:
        break;
    }

    if (!GameHud.open) {
      // off-screen indicators: count per direction so stacked icons are spread apart
      for (int d = 0; d < indicatorCounts.length; d++) {
        indicatorCounts[d] = 0;
      }

      for (int u = 0; u < playerState.entityCount; u++) {
        switch (playerState.entities[u].state) {
          case 4:
          case 6:
          case 7:
          case 13:
            // Only units in these four states that hold a number-key slot (off the screen) get an
            // indicator. The inner switch covers exactly these states, so icon is never null here.
            if (playerState.entities[u].slot > -1) {
              LevelEntity unit = playerState.entities[u];
              Sprite icon = null;
              int direction = 0;
              BitmapFont font = Sprite.fontRegular;
              // A unit more than a quarter screen off the main axis counts as a diagonal
              // direction.
              int marginX = Sprite.screenWidth >> 2;
              int marginY = Sprite.screenHeight >> 2;
              // dx and dy measure the unit's distance from the view centre.
              int dx = unit.x - (board.getX() + (Sprite.screenWidth >> 1));
              int dy = unit.y - (board.getY() + (Sprite.screenHeight >> 1));
              int offsetX = 0;
              int offsetY = 0;
              // The width of one digit sets the horizontal step, so a slot number fits beside each
              // icon.
              String sample = Integer.toString(4);
              switch (unit.state) {
                case 4:
                  icon = brokenIcon;
                  break;
                case 6:
                  icon = demandIcon;
                  break;
                case 7:
                  icon = wornIcon;
                  break;
                case 13:
                  icon = offerIcon;
                  break;
                default:
                  break;
              }

              int iconW = icon.getWidth2();
              int iconH = icon.getHeight2();
              // Stacked indicators in one direction sit 18 px plus a digit's width apart across,
              // or 18 px plus the font height apart down.
              int stepX = 18 + font.stringWidth(sample);
              int stepY = 18 + font.getHeight();
              // Direction numbers are 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6
              // down-left and 7 down-right, and they also pick the arrow cell. A unit mostly to
              // the right gets 3, unless dy lies beyond a quarter screen, which makes it 5 or 7.
              if (dx > 0 && Math.abs(dy) < Math.abs(dx)) {
                if (dy < -marginY) {
                  direction = 5;
                  int shiftX = -indicatorCounts[5] * stepX;
                  int shiftY = indicatorCounts[5] * stepY;
                  indicatorCounts[5]++;
                  offsetX = shiftX + wobble;
                  offsetY = shiftY - wobble;
                } else if (dy > marginY) {
                  direction = 7;
                  int shiftX = -indicatorCounts[7] * stepX;
                  int shiftY = -indicatorCounts[7] * stepY;
                  indicatorCounts[7]++;
                  offsetX = shiftX + wobble;
                  offsetY = shiftY + wobble;
                } else {
                  direction = 3;
                  int shiftX = -indicatorCounts[3] * stepX;
                  indicatorCounts[3]++;
                  offsetX = shiftX + wobble;
                }
              } else if (dx < 0 && Math.abs(dy) < Math.abs(dx)) {
                if (dy < -marginY) {
                  direction = 4;
                  int shiftX = indicatorCounts[4] * stepX;
                  int shiftY = indicatorCounts[4] * stepY;
                  indicatorCounts[4]++;
                  offsetX = shiftX + wobble;
                  offsetY = shiftY + wobble;
                } else if (dy > marginY) {
                  direction = 6;
                  int shiftX = indicatorCounts[6] * stepX;
                  int shiftY = -indicatorCounts[6] * stepY;
                  indicatorCounts[6]++;
                  offsetX = shiftX - wobble;
                  offsetY = shiftY + wobble;
                } else {
                  direction = 2;
                  // The stack on the left edge starts 2 px in.
                  int shiftX = indicatorCounts[2] * stepX + 2;
                  indicatorCounts[2]++;
                  offsetX = shiftX + wobble;
                }
              } else if (dy > 0) {
                if (dx < -marginX) {
                  direction = 6;
                  int shiftX = indicatorCounts[6] * stepX;
                  int shiftY = -indicatorCounts[6] * stepY;
                  indicatorCounts[6]++;
                  offsetX = shiftX - wobble;
                  offsetY = shiftY + wobble;
                } else if (dx > marginX) {
                  direction = 7;
                  int shiftX = -indicatorCounts[7] * stepX;
                  int shiftY = -indicatorCounts[7] * stepY;
                  indicatorCounts[7]++;
                  offsetX = shiftX + wobble;
                  offsetY = shiftY + wobble;
                } else {
                  direction = 1;
                  int shiftY = -indicatorCounts[1] * stepY;
                  indicatorCounts[1]++;
                  offsetY = shiftY + wobble;
                }
              } else if (dy < 0) {
                if (dx < -marginX) {
                  direction = 4;
                  int shiftX = indicatorCounts[4] * stepX;
                  int shiftY = indicatorCounts[4] * stepY;
                  indicatorCounts[4]++;
                  offsetX = shiftX + wobble;
                  offsetY = shiftY + wobble;
                } else if (dx > marginX) {
                  direction = 5;
                  int shiftX = -indicatorCounts[5] * stepX;
                  int shiftY = indicatorCounts[5] * stepY;
                  indicatorCounts[5]++;
                  offsetX = shiftX + wobble;
                  offsetY = shiftY - wobble;
                } else {
                  direction = 0;
                  int shiftY = indicatorCounts[0] * stepY;
                  indicatorCounts[0]++;
                  offsetY = shiftY + wobble;
                }
              }

              // Screen position of the unit itself, before clamping.
              int screenX = dx + (Sprite.screenWidth >> 1);
              int screenY = dy + (Sprite.screenHeight >> 1);
              // Clamped so the icon and its 18-px arrow fit: x to 0..screenWidth - iconW - 18 and
              // y to 0..screenHeight - 2 × iconH.
              int clampedX = Math.max(Math.min(screenX, Sprite.screenWidth - (iconW + 18)), 0);
              int clampedY = Math.max(Math.min(screenY, Sprite.screenHeight - (iconH << 1)), 0);
              int x = clampedX + offsetX;
              int y = clampedY + offsetY;
              icon.drawAt(graphics, x, y);
              // The arrow cell goes right under the icon, and the slot digit to its right, half an
              // icon up.
              int arrowY = y + iconH;
              drawCell(graphics, direction, x, arrowY);
              font.drawString(graphics, Integer.toString(unit.slot), x + iconW, arrowY - iconH + (iconH >> 1));
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Marks the units under the board cursor using Sprite.cameraOffsetX and cameraOffsetY, which
   * render stores each frame, so the test uses the cursor position of the last drawn frame.
   */
  private static boolean updatePointerHover() {
    // While tutorial step 0 (open the menu) waits, this returns early and every unit's hovered
    // flag keeps its previous value.
    if (Tutorial.active && Tutorial.step == 0) {
      return false;
    }

    // The result tells whether any unit is hovered; update does not use it.
    boolean anyHovered = false;
    for (int i = 0; i < playerState.entityCount; i++) {
      LevelEntity unit = playerState.entities[i];
      int unitX = unit.x - board.getX();
      int unitY = unit.y - board.getY();
      unit.hovered = false;
      // Same 50x40 box as drawWorld: a unit at 100, 80 is hovered for cursor x 75..125 and y
      // 60..100.
      if (Sprite.cameraOffsetX >= unitX - 25 && Sprite.cameraOffsetX <= unitX + 25 && Sprite.cameraOffsetY >= unitY - 20 && Sprite.cameraOffsetY <= unitY + 20) {
        unit.hovered = true;
        anyHovered = true;
      }
    }

    return anyHovered;
  }

  /**
   * Returns the hovered unit with the lowest index, or null. Several units can be hovered at once
   * when their boxes overlap.
   */
  private static LevelEntity getHoveredUnit() {
    for (int i = 0; i < playerState.entityCount; i++) {
      if (playerState.entities[i].hovered) {
        return playerState.entities[i];
      }
    }

    return null;
  }

  /**
   * Draws the frame for gameState after update has moved everything. In state 4 it also stores the
   * cursor's view position for the next hover test.
   */
  public final void render(Graphics graphics) {
    switch (gameState) {
      case 1:
        // Title: the world behind the logo, then the menu, banner and dialog.
        board.draw(graphics);
        drawWorld(graphics);
        // The logo is centred horizontally, an eighth of the screen height plus 8 px from the top.
        titleLogo.setPosition(Sprite.screenWidth >> 1, (Sprite.screenHeight >> 3) + 8);
        titleLogo.draw(graphics);
        menu.paint(graphics);
        menuBanner.paint(graphics, 0, 0);
        if (menuDialog.shown) {
          menuDialog.draw(graphics);
          return;
        }
        break;
      case 2:
      case 3:
        // Level select draws its whole screen itself.
        LevelSelectScreen.paint(graphics);
        return;
      case 4:
        {
          // Full-screen clip for the level frame.
          graphics.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
          board.draw(graphics);
          drawWorld(graphics);
          // The hover highlight and cursor are drawn only while the level is undecided.
          if (playerState.result == 0) {
            graphics.setClip(0, 0, 500, 500);
            int originX = board.getX();
            int originY = board.getY();
            LevelEntity hovered = getHoveredUnit();
            if (hovered != null) {
              int hx = hovered.x - originX;
              int hy = hovered.y - originY;
              // Frame 1 is set only when it changes, so the animation does not restart each frame.
              if (hoverHighlight.frame != 1) {
                hoverHighlight.setFrame(1);
              }
              hoverHighlight.setPosition(hx, hy);
              hoverHighlight.draw(graphics);
            } else {
              hoverHighlight.setState(0);
            }
          }
          hud.paint(graphics);
          // The banner gets elapsed and timeLimit to draw the time.
          levelBanner.paint(graphics, playerState.elapsed, playerState.timeLimit);
          if (!GameHud.open && playerState.result == 0) {
            int viewH = Sprite.screenHeight;
            graphics.setClip(0, 0, 500, 500);
            int originX = board.getX();
            int originY = board.getY();
            int localX = Sprite.cameraX - originX;
            int localY = Sprite.cameraY - originY;
            // Stored for updatePointerHover on the next update.
            Sprite.cameraOffsetX = localX;
            Sprite.cameraOffsetY = localY;
            // The cursor is not drawn below the screen.
            if (localY <= viewH) {
              boardCursor.setPosition(localX, localY);
              boardCursor.draw(graphics);
            }
          }

          // The tip arrow shows only when the tutorial both asks for it and has it ready.
          if (Tutorial.tipShown && Tutorial.tipReady) {
            drawCell(graphics, Tutorial.tipCell, Tutorial.tipX, Tutorial.tipY + Tutorial.tipOffset);
          }
          if (levelDialog.shown) {
            levelDialog.draw(graphics);
          }
          if (objectivesShown && !levelDialog.queue.isRunning()) {
            // mark the active rows of the list with an icon in its left margin
            Dialog list = levelDialog;
            BitmapFont font = Sprite.fontRegular;
            int contentW = metMark.getWidth2();
            int contentH = metMark.getHeight2();
            // Vertical padding that centres the mark within a text row.
            int rowPad = (font.getHeight() - contentH) >> 1;
            // Marks sit centred in a 16-px margin to the left of the list text.
            int markX = list.contentX + ((16 - contentW) >> 1);
            // The clip is widened 16 px to the left so the marks show, and cut at the bottom of
            // the list.
            graphics.setClip(list.x - 16, list.y, list.width + 16, list.height - ((font.getHeight() - 1 - contentH) >> 1));
            for (int i = 0; i < ItemStore.count; i++) {
              if (ItemStore.goalRows[i] != -1 && ItemStore.goalReached[i]) {
                // Row position minus the rows scrolled away: with 12-px rows, row 3 and scrollRow
                // 1 put the mark 24 px below list.y, plus the padding.
                int markY = font.getHeight() * (ItemStore.goalRows[i] - list.scrollRow) + list.y + rowPad + ((font.getHeight() - 1 - contentH) >> 1);
                metMark.drawAt(graphics, markX, markY);
              }
            }

            // Clip restored to the whole screen.
            graphics.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
          }
          return;
        }
      case 5:
        // In-level menu: the world stays drawn behind it, without the HUD.
        board.draw(graphics);
        drawWorld(graphics);
        menu.paint(graphics);
        menuBanner.paint(graphics, 0, 0);
        if (menuDialog.shown) {
          menuDialog.draw(graphics);
        }
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        // Loading screens: black fill, the spinner at the centre and a text 20 px below it.
        graphics.setColor(0);
        graphics.fillRect(0, 0, Sprite.screenWidth, Sprite.screenHeight);
        loadingSpinner.setPosition(Sprite.screenWidth >> 1, Sprite.screenHeight >> 1);
        loadingSpinner.draw(graphics);
        Sprite.fontRegular.drawString(graphics, Sprite.getString(570360175), Sprite.screenWidth / 2, (Sprite.screenHeight >> 1) + 20, Graphics.HCENTER | Graphics.TOP);
        return;
      default:
        break;
    }
  }

    /**
     * Stores the phase and runs its entry actions. Phase 2 ends a won level: sound, HUD closed,
     * queues cleared, a 1000 ms pause, the hint marker, result texts, unlock progress and a
     * settings save. Phase 3 ends a lost level by closing the HUD and queuing a pause and a loss
     * text behind whatever is already queued. Other values only store the phase.
     */
    private static void runPhase(byte newPhase) {
        phase = newPhase;
        switch (phase) {
            case 2:
                OptionFlags.play(184549645, false);
                // The HUD closes through setHudOpen, so its camera and banner resets run.
                if (GameHud.open) {
                    setHudOpen(false);
                }
                // Both queues and the dialog are emptied, so the result texts come next.
                levelQueue.clear();
                levelDialog.queue.clear();
                levelDialog.setVisible(false);
                objectivesShown = false;
                levelQueue.add((byte) 4, 1000);
                // Action 10 shows the hint marker in the middle of the screen.
                levelQueue.add((byte) 10);
                if (secondCampaign) {
                    // Easy mode: level 5 has its own text, and other levels share one text with a
                    // second id.
                    if (playerState.level == 5) {
                        levelQueue.add((byte) 5, 570360351);
                    } else {
                        levelQueue.add((byte) 5, 570360353, 570360271, 0);
                    }
                } else if (!Sprite.featureFlags[2] || playerState.level != 3) {
                    // One text per level, with 570360270 as the second id. With featureFlags[2]
                    // set, level 3 gets a different pair instead.
                    levelQueue.add((byte) 5, playerState.level + 570360307, 570360270, 0);
                    // The last level of its world: in a world of 6 levels that is levelInWorld 5,
                    // and a world text follows.
                    if (Sprite.levelSizes[Sprite.worldOfLevel(playerState.level)] == Sprite.levelInWorld(playerState.level) + 1) {
                        levelQueue.add((byte) 5, Sprite.worldOfLevel(playerState.level) + 570360342, 570360271, 0);
                    }
                    if (playerState.level == 34) {
                        levelQueue.add((byte) 5, 570360350);
                    }
                    // Extra text when level 2 is finished while it is the highest unlocked level.
                    if (playerState.level == 2 && SaveData.unlockedLevel == 2) {
                        levelQueue.add((byte) 5, 570360354);
                    }
                } else {
                    levelQueue.add((byte) 5, 570360142, 570360141, 0);
                }
                if (secondCampaign) {
                    // Only finishing the highest unlocked level unlocks the next one; replays
                    // change nothing.
                    if (playerState.level == SaveData.secondUnlockedLevel) {
                        SaveData.secondUnlockedLevel++;
                    }
                    if (SaveData.secondUnlockedLevel == 6) {
                        SaveData.secondCampaignFinished = true;
                    }
                    // SaveData.secondUnlockedLevel runs past 5 only for the moment the
                    // finish flag is set. For example, finishing level 5 with it at 5 gives 6, sets
                    // secondCampaignFinished, then clamps back to 5.
                    SaveData.secondUnlockedLevel = (byte) Math.min(SaveData.secondUnlockedLevel, 5);
                } else {
                    if (!Sprite.featureFlags[2]) {
                        if (playerState.level == SaveData.unlockedLevel) {
                            SaveData.unlockedLevel++;
                        }
                    } else if (playerState.level == SaveData.unlockedLevel && Sprite.demoLevelLimit > SaveData.unlockedLevel) {
                        SaveData.unlockedLevel++;
                    }
                    // The same pattern for normal mode, with SaveData.unlockedLevel as the next level.
                    // Finishing level 34 with it at 34 gives 35, marks the game completed
                    // (campaignFinished), and the line below stores 34 again.
                    if (SaveData.unlockedLevel == 35) {
                        SaveData.campaignFinished = true;
                    }
                    SaveData.unlockedLevel = (byte) Math.min(SaveData.unlockedLevel, 34);
                }
                // The run and its checkpoint are cleared before SaveData.saveSettings(), so a
                // restart after completion does not resume the finished level.
                if (secondCampaign) {
                    SaveData.secondCampaignSaved = false;
                    SaveData.gameOver = false;
                    SaveData.highScore = 0;
                } else {
                    SaveData.campaignSaved = false;
                    SaveData.paused = false;
                    SaveData.musicVolume = 0;
                }
                // Settings, including unlock progress, are written once for either campaign.
                SaveData.saveSettings();
                break;
            case 3:
                if (GameHud.open) {
                    setHudOpen(false);
                }
                // Phase 3 leaves the queue as it is, so the loss text waits behind any earlier
                // actions.
                levelQueue.add((byte) 4, 1000);
                levelQueue.add((byte) 5, playerState.level + 570360356);
                return;
            default:
                break;
        }
    }

    /**
     * Switches gameState, remembering the old value, stops sound and runs the entry actions of the
     * new state. Nothing is loaded here, because states 6 to 9 load through update. Entry to state
     * 4 only sets the softkeys, so a level must already be loaded.
     */
    final void changeState(int newState) {
        this.previousState = gameState;
        gameState = newState;
        OptionFlags.stop();
        switch (gameState) {
            case 1:
                // The message queued here runs through handleAction on menuQueue.
                if (!active && Sprite.featureFlags[2]) {
                    menuQueue.add((byte) 5, 570360845);
                }
                titleEntered = true;
                GameHud.onPlace = false;
                menuBanner.reset();
                CarouselMenu.selectedIndex = 0;
                CarouselMenu.shown = false;
                CarouselMenu.menuMode = 0;
                dirty = false;
                // Without a loaded level, the title resets the level HUD and gives the self-play
                // endless workers.
                if (!initialized) {
                    levelDialog.setVisible(false);
                    levelQueue.clear();
                    GameHud.reset();
                    runPhase((byte) 0);
                    // The title world's self-play may lend workers without end.
                    playerState.workerCapacity = 500000;
                    playerState.workers = 500000;
                }
                for (int i = 0; i < playerState.entityCount; i++) {
                    // Each place gets its own random time since its last order, so the self-play
                    // (orders past 8000 ms) does not move them all together.
                    playerState.entities[i].lifetime = Sprite.randomInt(8000);
                }
                titleLogo.select(27, 0);
                titleLogo.setState(0);
                // Softkey layout 3 with positiveEnabled, otherwise 2; states 1 to 5 all make the
                // same choice.
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                break;
            case 2:
            case 3:
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                Sprite.clearCache();
                LevelSelectScreen.initSelection();
                // Sound 184549642 starts with true as play's second argument, as the event handler
                // in handleInput does again for these states.
                OptionFlags.play(184549642, true);
                break;
            case 4:
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                break;
            case 5:
                // The in-level menu slides in on its first item in mode 4, with banner 570360117.
                slideMenu(true);
                showPopup(menuBanner, 570360117, 0, null, 4);
                CarouselMenu.menuMode = 4;
                CarouselMenu.selectedIndex = 0;
                if (Sprite.positiveEnabled) {
                    Sprite.updateSoftkeys(3);
                } else {
                    Sprite.updateSoftkeys(2);
                }
                break;
            case 6:
                // Entering the title loader from a level or its menu frees the level; from any
                // other state only the softkey height is cleared.
                Sprite.softkeyHeight = 0;
                // The level's assets are released here only when coming from state 4 or 5. Other
                // sources only reset the softkey offset.
                if (this.previousState == 4 || this.previousState == 5) {
                    releaseAssets();
                    return;
                }
                break;
            case 7:
            case 8:
                Sprite.softkeyHeight = 0;
                // Both level select loaders always free the level first.
                releaseAssets();
                // releaseAssets() has already run, so it still sees the secondCampaign value from before
                // this change.
                secondCampaign = (gameState == 8);
                break;
            case 9:
                // The loader in update does the work for state 9.
                Sprite.softkeyHeight = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the carousel by setting CarouselMenu.shown, with animating set so that it
     * slides.
     */
    private static void slideMenu(boolean show) {
        // animating is set even when show is false. Only shown follows the argument.
        CarouselMenu.animating = true;
        CarouselMenu.shown = show;
    }

    /**
     * Opens or closes the level HUD. Opening resets it to tab 0. If a unit is hovered, it becomes
     * the place with tab 3 and, when opening, a pan that centres it is prepared. Closing hides the
     * banner. Scrolling stops in every case.
     */
    private static void setHudOpen(boolean open) {
        if (!levelDialog.visible) {
            // No slide animation starts while the level dialog is visible.
            GameHud.sliding = true;
        }
        GameHud.open = open;
        // The hovered unit is read before onPlace is cleared and the camera state is reset
        // below.
        LevelEntity unit = getHoveredUnit();
        GameHud.onPlace = false;
        if (!open) {
            GameHud.place = null;
            if (levelBanner.visible) {
                hidePopup(levelBanner);
            }
        } else {
            // Opening starts at tab 0, cursor 0 and mode 0, unless a hovered unit switches it to
            // tab 3 below.
            GameHud.tab = 0;
            GameHud.cursor = 0;
            GameHud.mode = 0;
        }
        // A hovered unit becomes the place even when closing, so closing over a unit leaves
        // GameHud.place pointing at it.
        if (unit != null) {
            GameHud.onPlace = true;
            GameHud.place = unit;
            GameHud.tab = 3;
            if (GameHud.open) {
                // Pan from the current camera position towards the unit, centred on screen
                panStartX = board.getX();
                panStartY = board.getY();
                // Example: on a 240x320 screen, a unit at 600, 400 gives a target corner of 480,
                // 260.
                panTargetX = unit.x - (Sprite.screenWidth >> 1);
                panTargetY = unit.y - ((Sprite.screenHeight >> 1) - 20);
            }
        } else {
            GameHud.place = null;
        }
        // HUD text is rebuilt after any change of tab, cursor or place.
        GameHud.clearStringCache();
        scrollSpeedX = 0;
        scrollSpeedY = 0;
    }

    /**
     * Hides through setPopup with priority 5 and no text.
     */
    private static void hidePopup(SpeechBubble popup) {
        setPopup(popup, false, 0, 5, null, 0);
    }

    /**
     * Shows a message by id or by text, through setPopup's duplicate check.
     */
    private static void showPopup(SpeechBubble popup, int textId, int priority, String text, int mode) {
        setPopup(popup, true, textId, priority, text, mode);
    }

    /**
     * The single place where popups are shown and hidden. It skips requests that would show the
     * same text or id again in the same mode, and raises active whenever visibility changes.
     */
    private static void setPopup(SpeechBubble popup, boolean show, int textId, int priority, String text, int mode) {
        if (show) {
            // Repeat requests for the same text or message id in the same mode return here. They
            // neither reshow the popup nor mark it active.
            if (text != null && popup.displayType == mode && popup.text.equals(text)) {
                return;
            }
            if (textId > 0 && popup.displayType == mode && textId == popup.textId) {
                return;
            }
            // The last argument passed here is false; handleAction passes true for queued banner
            // messages.
            popup.showMessage(textId, priority, text, mode, false);
        } else {
            popup.hide();
        }
        // active is raised only when visibility actually flips, not on every call.
        if (popup.visible != show) {
            popup.active = true;
        }
        popup.visible = show;
    }

	final boolean handleInput(int event, int key, int extra) {
		// Any key bit of this frame makes this the key event, the only event the HUD menu takes.
		if (Sprite.lastInput != 0) {
			event = -951956506;
		}
		if (Sprite.wasKeyPressed(64) && !Sprite.wasKeyPressed(65536)) {
			key = 64;
		}
		if (Sprite.wasKeyPressed(32) && !Sprite.wasKeyPressed(16384)) {
			key = 32;
		}
		if (Sprite.wasKeyPressed(256) && !Sprite.wasKeyPressed(262144)) {
			key = 256;
		}
		if (Sprite.wasKeyPressed(128) && !Sprite.wasKeyPressed(4096)) {
			key = 128;
		}
		if (Sprite.wasKeyPressed(16777232) && !Sprite.wasKeyPressed(32768)) {
			key = 16;
		}
		if (Sprite.wasKeyPressed(10485760)) {
			key = 2097152;
		}
		if (key != 16 && !Sprite.wasKeyPressed(32768)) {
			Pointer.fireHeld = false;
		} else {
			Pointer.fireHeld = true;
		}
		switch (event) {
			case 1411673571:
				OptionFlags.stop();
				break;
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
			case 1:
			case 5:
				{
					if (key != 2097152 && !Sprite.wasKeyPressed(2097152) && !Sprite.wasKeyPressed(8388608)) {
						if (!Sprite.wasKeyPressed(16) && key != 16 && !Sprite.wasKeyPressed(16777216)) {
							if (!Sprite.wasKeyPressed(256) && key != 256) {
								// While CarouselMenu.spinning is set, new moves are ignored until the
								// slide animation clears it.
								if (!Sprite.wasKeyPressed(128) && key != 128 || CarouselMenu.spinning) {
									break;
								}
								if (menuDialog.visible && !menuDialog.queue.busy) {
									menuDialog.selectNext();
									break;
								}
								if (CarouselMenu.shown && !menuDialog.visible) {
									int previous = CarouselMenu.selectedIndex;
									if (++CarouselMenu.selectedIndex >= CarouselMenu.getItemCount()) {
										CarouselMenu.selectedIndex = 0;
									} else if (CarouselMenu.selectedIndex < 0) {
										CarouselMenu.selectedIndex = CarouselMenu.getItemCount() - 1;
									}
									if (previous != CarouselMenu.selectedIndex && CarouselMenu.getItemCount() > 2) {
										CarouselMenu.spinning = true;
										CarouselMenu.spinMode = 1;
										CarouselMenu.scrollOffset = 0;
									}
								}
								break;
							}
							if (!CarouselMenu.spinning) {
								if (menuDialog.visible && !menuDialog.queue.busy) {
									menuDialog.selectPrevious();
									break;
								}
								if (CarouselMenu.shown && !menuDialog.visible) {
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
						// state 3, the canvas leaves to the engine's state 33 (Sprite.gameState).
						if (menuDialog.visible && CarouselMenu.menuMode == 3) {
							GameCanvas.gameState = 0;
							Sprite.gameState = 33;
							break;
						}
						if (menuDialog.visible) {
							if (menuDialog.dismiss(false)) {
								if (!CarouselMenu.shown) {
									slideMenu(true);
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
						if (!CarouselMenu.spinning && CarouselMenu.shown) {
							int selected = CarouselMenu.getSelectedItemId();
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
												hidePopup(menuBanner);
												// The progress fields are cleared one by one before
												// SaveData.saveSettings() runs, so whatever that write
												// reads from them is already reset.
												SaveData.campaignFinished = false;
												SaveData.secondCampaignFinished = false;
												SaveData.campaignSaved = false;
												SaveData.secondCampaignSaved = false;
												SaveData.musicVolume = 0;
												SaveData.slotHintShown = false;
												SaveData.highScore = 0;
												SaveData.unlockedLevel = 0;
												SaveData.secondUnlockedLevel = 0;
												SaveData.paused = false;
												SaveData.gameOver = false;
												SaveData.saveSettings();
												slideMenu(false);
												menuQueue.add((byte) 5, 570360434);
												break;
											case 3:
												menuQueue.add((byte) 5, 570360467);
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
												hidePopup(menuBanner);
												CarouselMenu.setMode(0);
												break;
											default:
												break;
										}
										break;
									case 570360425:
										// With Sprite.featureFlags[2] set, these items show a message
										// instead of opening their screen.
										if (Sprite.featureFlags[2]) {
											menuQueue.add((byte) 5, 570360143);
											break;
										}
										changeState(7);
										OptionFlags.stop();
										break;
									case 570360426:
										if (Sprite.featureFlags[2]) {
											menuQueue.add((byte) 5, 570360144);
											break;
										}
										// Screen 8 opens only once SaveData.unlockedLevel reaches 3.
										// Below that, a message is shown instead.
										if (SaveData.unlockedLevel >= 3) {
											changeState(8);
											break;
										}
										menuQueue.add((byte) 5, 570360258);
										break;
									case 570360427:
										CarouselMenu.setMode(1);
										break;
									case 570360428:
										{
											// This is the only item here that creates labelBuffer.
											// The other items clear it with delete, so it must
											// already exist when they run.
											labelBuffer = new StringBuffer();
											Dialog.font = Sprite.fontRegular;
											labelBuffer.append(Sprite.getString(570360113));
											labelBuffer.append(Sprite.midletVersion);
											labelBuffer.append(Sprite.getString(570360114));
											labelBuffer.append(Sprite.getString(570360115));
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
											menuQueue.add((byte) 6, 0, 570360094, 0);
											slideMenu(false);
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
											menuQueue.add((byte) 6, 0, 570360108, 0);
											slideMenu(false);
											break;
										}
									case 570360430:
										showPopup(menuBanner, 570360431, 0, null, 4);
										CarouselMenu.setMode(2);
										break;
									case 570360432:
										showPopup(menuBanner, 570360433, 0, null, 4);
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
											menuQueue.add((byte) 6, 0, 0, 0);
											break;
										}
									case 570360880:
										menuQueue.add((byte) 5, 570360143);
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
									showPopup(menuBanner, 570360126, 0, null, 4);
									CarouselMenu.setMode(6);
									break;
								case 570360123:
									CarouselMenu.setMode(4);
									break;
								case 570360127:
									hidePopup(menuBanner);
									switch (CarouselMenu.menuMode) {
										case 6:
											changeState(6);
											secondCampaign = false;
											break;
										case 7:
											{
												loadLevel(selectedLevel);
												changeState(4);
												saveGame();
												break;
											}
										default:
											break;
									}
									break;
								case 570360128:
									hidePopup(menuBanner);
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
									if (!secondCampaign && playerState.level < 3) {
										menuQueue.add((byte) 5, 570360131);
										break;
									}
									// Outside phases 2 and 3, saveGame decides which of two
									// messages appears.
									if (phase != 2 && phase != 3) {
										if (saveGame()) {
											menuQueue.add((byte) 5, 570360135);
											break;
										}
										menuQueue.add((byte) 5, 570360137);
										break;
									}
									menuQueue.add((byte) 5, 570360130);
									break;
								case 570360253:
									showPopup(menuBanner, 570360254, 0, null, 4);
									CarouselMenu.setMode(7);
									break;
								case 570360419:
									queueObjectives(menuQueue, false);
									slideMenu(false);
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
										menuQueue.add((byte) 6, 0, 570360108, 0);
										slideMenu(false);
										break;
									}
								default:
									break;
							}
						}
						break;
					}
					if (menuDialog.visible && CarouselMenu.menuMode == 3) {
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
								showPopup(menuBanner, 570360117, 0, null, 4);
								CarouselMenu.setMode(4);
								break;
							case 570360129:
							case 570360419:
							case 570360429:
								{
									timeNow();
									if (!menuDialog.visible && !menuQueue.busy && menuQueue.pending.size() == 0 && menuDialog.queue.pending.size() == 0) {
										clearScreens();
										changeState(4);
										break;
									}
									menuQueue.clear();
									menuDialog.queue.clear();
									menuDialog.dismiss(true);
									slideMenu(true);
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
							hidePopup(menuBanner);
							CarouselMenu.setMode(0);
							break;
						case 570360127:
							hidePopup(menuBanner);
							switch (CarouselMenu.menuMode) {
								case 2:
								case 8:
								case 9:
									{
										if (!menuDialog.visible && !menuQueue.busy && menuQueue.pending.size() == 0 && menuDialog.queue.pending.size() == 0) {
											CarouselMenu.setMode(0);
											break;
										}
										menuQueue.clear();
										menuDialog.queue.clear();
										menuDialog.dismiss(true);
										slideMenu(true);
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
								if (!menuDialog.visible && !menuQueue.busy && menuQueue.pending.size() == 0 && menuDialog.queue.pending.size() == 0) {
									showPopup(menuBanner, 570360433, 0, null, 4);
									CarouselMenu.setMode(3);
									break;
								}
								menuQueue.clear();
								menuDialog.queue.clear();
								menuDialog.dismiss(true);
								slideMenu(true);
								break;
							}
						default:
							if (menuDialog.visible) {
								menuDialog.dismiss(true);
								break;
							}
							showPopup(menuBanner, 570360433, 0, null, 4);
							CarouselMenu.setMode(3);
							break;
					}
					break;
				}
			case 2:
			case 3:
				{
					LevelSelectScreen.handleKey(key);
					break;
				}
			case 4:
				{
					if (initialized) {
						hudInput: {
							if (GameHud.open && !GameHud.sliding && !levelDialog.visible) {
								switch (event) {
									case -951956506:
										switch (key) {
											case 16:
												if (!GameHud.scrolling && !isTabLocked()) {
													// tutorial steps only allow the action they teach
													if (Tutorial.active && Tutorial.step == 3) {
														if (GameHud.tab != 3) {
															showPopup(levelBanner, 570360436, 1, null, 2);
															break;
														}
														if (GameHud.mode == 1 && GameHud.cursor != 0) {
															showPopup(levelBanner, 570360438, 1, null, 2);
															break;
														}
														if (Sprite.lotOrders[GameHud.cursor] != 9) {
															showPopup(levelBanner, 570360437, 1, null, 2);
															break;
														}
														if (GameHud.place.category != 0) {
															showPopup(levelBanner, 570360437, 1, null, 2);
															break;
														}
													} else {
														if (Tutorial.active && Tutorial.step == 7 || Tutorial.active && Tutorial.step == 8) {
															break;
														}
														if (Tutorial.active && Tutorial.step == 9) {
															if (GameHud.tab != 3) {
																showPopup(levelBanner, 570360436, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 10) {
															if (GameHud.tab != 3) {
																showPopup(levelBanner, 570360436, 1, null, 2);
																break;
															}
															if (Sprite.buildingOrders[GameHud.cursor] != 1) {
																showPopup(levelBanner, 570360442, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 14) {
															if (GameHud.tab != 3) {
																showPopup(levelBanner, 570360436, 1, null, 2);
																break;
															}
															if (GameHud.mode == 1 && GameHud.cursor != 0) {
																showPopup(levelBanner, 570360438, 1, null, 2);
																break;
															}
															if (Sprite.lotOrders[GameHud.cursor] != 9) {
																showPopup(levelBanner, 570360437, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 16) {
															if (GameHud.tab != 2) {
																showPopup(levelBanner, 570360444, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 15 && GameHud.tab != 3) {
															showPopup(levelBanner, 570360444, 1, null, 2);
															break;
														}
													}
													if (Tutorial.active && Tutorial.step == 17) {
														if (GameHud.tab != 3) {
															showPopup(levelBanner, 570360436, 1, null, 2);
															break;
														}
														if (GameHud.mode == 0 && Sprite.lotOrders[GameHud.cursor] != 9) {
															showPopup(levelBanner, 570360437, 1, null, 2);
															break;
														}
														if (GameHud.place.state == 5 || GameHud.place.state == 0) {
															break;
														}
													} else {
														if (Tutorial.active && Tutorial.step == 18) {
															break;
														}
														if (Tutorial.active && Tutorial.step == 19) {
															if (GameHud.tab != 3) {
																showPopup(levelBanner, 570360436, 1, null, 2);
																break;
															}
															if (Sprite.buildingOrders[GameHud.cursor] != 0) {
																showPopup(levelBanner, 570360445, 1, null, 2);
																break;
															}
															if (GameHud.place.state == 5) {
																showPopup(levelBanner, 570360445, 1, null, 2);
																break;
															}
														} else if (Tutorial.active && Tutorial.step == 20) {
															showPopup(levelBanner, 570360460, 1, null, 2);
															break;
														}
													}
													switch (GameHud.tab) {
														case 0:
															if (!GameHud.sliding) {}
															break;
														case 1:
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
																	playerState.hireTime = Sprite.percentOfRounded(Sprite.hireTimes[type], percent, 0);
																	playerState.hireTimeTotal = playerState.hireTime;
																	result = 0;
																}
																if (result != 0) {
																	showTip(1);
																	break;
																}
																if (Sprite.hireAmounts[playerState.hireType] > 1) {
																	levelBanner.show(570360223, 2);
																	break;
																}
																levelBanner.show(570360222, 2);
															}
															break;
														case 2:
															if (!playerState.purchasing) {
																byte type = GameHud.cursor;
																int percent = 100;
																int result;
																if (playerState.money < playerState.purchaseCost(type)) {
																	result = 1;
																} else {
																	playerState.money -= playerState.purchaseCost(type);
																	playerState.purchaseType = type;
																	playerState.purchasing = true;
																	if (playerState.count(1, 2, 2) > 0) {
																		percent = 50;
																	}
																	playerState.purchaseTime = Sprite.percentOfRounded(Sprite.materialTimes[type], percent, 0);
																	// The level reduction comes after scaling and before
																	// the total is copied. If scale returns 4000, both
																	// purchaseTime and purchaseTimeTotal become 3000.
																	if (playerState.level < 3) {
																		playerState.purchaseTime -= 1000;
																	}
																	playerState.purchaseTimeTotal = playerState.purchaseTime;
																	result = 0;
																}
																if (result != 0) {
																	showTip(1);
																	break;
																}
																levelBanner.show(570360221, 2);
															}
															break;
														case 3:
															switch (GameHud.place.state) {
																case 0:
																	switch (Sprite.buildingOrders[GameHud.cursor]) {
																		case 0:
																			if (Tutorial.step != 9 && Tutorial.step != 10) {
																				putUpForSale();
																				levelBanner.show(570360228, 2);
																			}
																			break;
																		case 1:
																			{
																				byte typeIndex = GameHud.place.index;
																				byte level = GameHud.place.level;
																				int lacksWorkers = 0;
																				int lacksMaterials = 0;
																				int result;
																				if (level >= GameHud.place.getMaxLevel()) {
																					result = 6;
																				} else {
																					if (playerState.workerCapacity < Sprite.upgradeWorkers[typeIndex][level]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.workers < Sprite.upgradeWorkers[typeIndex][level]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.materials < Sprite.upgradeMaterials[typeIndex][level]) {
																						lacksMaterials = 1;
																					}
																					if (lacksMaterials != 0 && lacksWorkers != 0) {
																						result = 5;
																					} else if (lacksMaterials != 0) {
																						result = 4;
																					} else if (lacksWorkers != 0) {
																						result = 2;
																					} else {
																						// Resources are deducted only on success. The job
																						// and the workers lent both use the same worker count.
																						playerState.workers -= Sprite.upgradeWorkers[typeIndex][level];
																						playerState.materials -= Sprite.upgradeMaterials[typeIndex][level];
																						GameHud.place.setOrder((byte) 9, 0, false);
																						GameHud.place.workAmount = Sprite.upgradeWorkers[typeIndex][level];
																						playerState.assignUnit(Sprite.upgradeWorkers[typeIndex][level], GameHud.place);
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360191, 2);
																				break;
																			}
																		case 2:
																			{
																				int result;
																				if ((result = tryUpgrade()) != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360189, 2);
																				break;
																			}
																		case 3:
																			{
																				int result;
																				if ((result = startClearing(false)) != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360188, 2);
																				break;
																			}
																		case 4:
																			{
																				byte typeIndex = GameHud.place.index;
																				int lacksWorkers = 0;
																				int result;
																				// Result codes: 7 level below Sprite.orderUnlockLevel(4), 8
																				// count(1, 2, 0) is zero, 9 already expanded, 2
																				// short of workers.
																				if (Sprite.orderUnlockLevel(4) > playerState.level) {
																					result = 7;
																				} else if (playerState.count(1, 2, 0) == 0) {
																					result = 8;
																				} else if (GameHud.place.expanded) {
																					result = 9;
																				} else {
																					if (playerState.workerCapacity < MenuTables.extendWorkers[typeIndex]) {
																						lacksWorkers = 1;
																					}
																					if (playerState.workers < MenuTables.extendWorkers[typeIndex]) {
																						lacksWorkers = 1;
																					}
																					if (lacksWorkers != 0) {
																						result = 2;
																					} else {
																						playerState.workers -= MenuTables.extendWorkers[typeIndex];
																						GameHud.place.setOrder((byte) 12, 0, false);
																						GameHud.place.workAmount = MenuTables.extendWorkers[typeIndex];
																						playerState.assignUnit(MenuTables.extendWorkers[typeIndex], GameHud.place);
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360190, 2);
																				break;
																			}
																		case 5:
																			{
																				byte typeIndex = GameHud.place.index;
																				byte level = GameHud.place.level;
																				int lacksMoney = 0;
																				int result;
																				// Result codes: 7 level below Sprite.orderUnlockLevel(5), 10
																				// count(1, 2, 2) is zero, 11 already insured.
																				if (Sprite.orderUnlockLevel(5) > playerState.level) {
																					result = 7;
																				} else if (playerState.count(1, 2, 2) == 0) {
																					result = 10;
																				} else if (GameHud.place.insured) {
																					result = 11;
																				} else {
																					if (playerState.money < MenuTables.insuranceCosts[typeIndex]) {
																						lacksMoney = 1;
																					}
																					if (lacksMoney != 0) {
																						result = 1;
																					} else if (level >= 4) {
																						result = 6;
																					} else {
																						playerState.money -= MenuTables.insuranceCosts[typeIndex];
																						GameHud.place.insured = true;
																						playerState.insuredCount++;
																						result = 0;
																					}
																				}
																				if (result != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360224, 2);
																				break;
																			}
																		default:
																			break;
																	}
																	break;
																case 1:
																	switch (GameHud.place.index) {
																		case 1:
																			// Items of index 1 use a different action table
																			// depending on switchedOn.
																			if (!GameHud.place.switchedOn) {
																				switch (Sprite.switchOnOrders[GameHud.cursor]) {
																					case 3:
																						{
																							int result;
																							if ((result = startClearing(false)) != 0) {
																								showTip(result);
																								break;
																							}
																							levelBanner.show(570360188, 2);
																							break;
																						}
																					case 12:
																						// Switching on needs level at least
																						// Sprite.orderUnlockLevel(12). Switching off has no
																						// requirement.
																						if (playerState.level >= Sprite.orderUnlockLevel(12)) {
																							GameHud.place.switchedOn = true;
																							levelBanner.show(570360249, 2);
																							break;
																						}
																						levelBanner.show(570360421, 2);
																						break;
																					default:
																						break;
																				}
																				break;
																			}
																			switch (Sprite.switchOffOrders[GameHud.cursor]) {
																				case 3:
																					{
																						int result;
																						if ((result = startClearing(false)) != 0) {
																							showTip(result);
																							break;
																						}
																						levelBanner.show(570360188, 2);
																						break;
																					}
																				case 13:
																					GameHud.place.switchedOn = false;
																					levelBanner.show(570360251, 2);
																					break;
																				default:
																					break;
																			}
																			break;
																		default:
																			{
																				int result;
																				if ((result = startClearing(false)) != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360188, 2);
																				break;
																			}
																	}
																	break;
																case 2:
																	switch (GameHud.mode) {
																		case 0:
																			switch (Sprite.lotOrders[GameHud.cursor]) {
																				case 0:
																					putUpForSale();
																					levelBanner.show(570360230, 2);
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
																						levelBanner.show(570360217, 2);
																						GameHud.mode = 0;
																						break;
																					}
																			}
																			break;
																		case 2:
																			switch (GameHud.cursor) {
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
																						levelBanner.show(570360217, 2);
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
																		if (playerState.money < GameHud.place.getPrice(0)) {
																			result = 1;
																		} else {
																			playerState.money -= GameHud.place.getPrice(0);
																			// category is read again after setOrder, so the
																			// repair count and the message see whatever setOrder
																			// left.
																			if (GameHud.place.category == 0) {
																				GameHud.place.setOrder((byte) 2, 0, false);
																			} else {
																				GameHud.place.setOrder((byte) 0, 0, false);
																			}
																			GameHud.place.statusSprite.setState(1);
																			if (GameHud.place.category == 1) {
																				playerState.repairCount++;
																			}
																			result = 0;
																		}
																		if (result != 0) {
																			showTip(1);
																			break;
																		}
																		switch (GameHud.place.category) {
																			case 0:
																				levelBanner.show(570360246, 2);
																				break;
																			case 1:
																				levelBanner.show(570360247, 2);
																				break;
																			default:
																				break;
																		}
																		break;
																	}
																case 5:
																	takeOffSale();
																	GameHud.cursor = 0;
																	if (GameHud.place.category == 0) {
																		levelBanner.show(570360231, 2);
																		break;
																	}
																	levelBanner.show(570360229, 2);
																	break;
																case 6:
																	switch (Sprite.demandOrders[GameHud.cursor]) {
																		case 2:
																			{
																				int result;
																				if ((result = tryUpgrade()) != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360189, 2);
																				break;
																			}
																		case 3:
																			{
																				int result;
																				if ((result = startClearing(false)) != 0) {
																					showTip(result);
																					break;
																				}
																				levelBanner.show(570360188, 2);
																				break;
																			}
																		default:
																			break;
																	}
																	break;
																case 7:
																	{
																		int cost = GameHud.place.restoreCost;
																		int result;
																		if (playerState.money < cost) {
																			result = 1;
																		} else {
																			playerState.money -= cost;
																			GameHud.place.setOrder((byte) 0, 0, false);
																			result = 0;
																		}
																		if (result != 0) {
																			showTip(1);
																			break;
																		}
																		levelBanner.show(570360239, 2);
																		break;
																	}
																case 13:
																	switch (Sprite.offerOrders[GameHud.cursor]) {
																		case 7:
																			{
																				levelBanner.show(570360234, 2);
																				playerState.soldCount++;
																				playerState.money += GameHud.place.saleValue;
																				GameHud.place.setOrder((byte) 3, 0, false);
																				GameHud.place.statusSprite.setState(2);
																				break;
																			}
																		case 8:
																			if (Tutorial.active && Tutorial.step == 21) {
																				showPopup(levelBanner, 570360461, 1, null, 2);
																				break;
																			}
																			levelBanner.show(570360235, 2);
																			putUpForSale();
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
													// place. With no item the order is 0, 1, 2, 0.
													int tabCount = 4;
													if (GameHud.place == null) {
														tabCount--;
													}
													if (GameHud.tab == tabCount - 1) {
														GameHud.tab = 0;
													} else {
														GameHud.tab++;
													}
													if (GameHud.tab == 0) {
														hidePopup(levelBanner);
													} else if (GameHud.tab == 3 && GameHud.place.state == 3) {
														hidePopup(levelBanner);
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
													if (GameHud.place == null) {
														tabCount--;
													}
													if (GameHud.tab == 0) {
														GameHud.tab = tabCount - 1;
													} else {
														GameHud.tab--;
													}
													if (GameHud.tab == 0) {
														hidePopup(levelBanner);
													} else if (GameHud.tab == 3 && GameHud.place.state == 3) {
														hidePopup(levelBanner);
													}
													GameHud.reset();
													break;
												}
											case 128:
												if (!GameHud.scrolling) {
													if (isTabLocked()) {
														break hudInput;
													}
													byte previousCursor = GameHud.cursor;
													if (++GameHud.cursor >= GameHud.getCursorLimit()) {
														GameHud.cursor = 0;
													} else if (GameHud.cursor < 0) {
														GameHud.cursor = (byte) (GameHud.getCursorLimit() - 1);
													}
													// No slide starts on tab 3 when the item's state has
													// two or fewer entries.
													if (previousCursor != GameHud.cursor && (GameHud.place == null || GameHud.tab != 3 || Sprite.orderCounts[GameHud.place.state] > 2)) {
														GameHud.scrolling = true;
														GameHud.scrollDir = 1;
													}
												}
												break;
											case 256:
												if (!GameHud.scrolling) {
													if (isTabLocked()) {
														break hudInput;
													}
													byte previousCursor = GameHud.cursor;
													GameHud.cursor = GameHud.wrapIndex(GameHud.tab, GameHud.cursor, 1);
													if (previousCursor != GameHud.cursor && (GameHud.place == null || GameHud.tab != 3 || Sprite.orderCounts[GameHud.place.state] > 2)) {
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
							} else if (!levelDialog.visible && Sprite.inputState == 0) {
								scrollSpeedX = 0;
								scrollSpeedY = 0;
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
								if (Sprite.wasKeyPressed(1048576)) {
									selectSlot(0);
									break done;
								}
								if (Sprite.wasKeyPressed(524288)) {
									selectSlot(1);
									break done;
								}
								if (Sprite.wasKeyPressed(262144)) {
									selectSlot(2);
									break done;
								}
								if (Sprite.wasKeyPressed(131072)) {
									selectSlot(3);
									break done;
								}
								if (Sprite.wasKeyPressed(65536)) {
									selectSlot(4);
									break done;
								}
								if (Sprite.wasKeyPressed(32768)) {
									selectSlot(5);
									break done;
								}
								if (Sprite.wasKeyPressed(16384)) {
									// Sprite.cheatsEnabled changes player values before the digit
									// is passed on.
									if (Sprite.cheatsEnabled) {
										playerState.timeLeft -= 100000;
									}
									selectSlot(6);
									break done;
								}
								if (Sprite.wasKeyPressed(8192)) {
									if (Sprite.cheatsEnabled) {
										playerState.money += 100000;
										playerState.workers += 2;
										playerState.workerCapacity += 2;
										playerState.workers = Math.min(playerState.workers, 50);
										playerState.workerCapacity = Math.min(playerState.workerCapacity, 50);
										playerState.materials += 5000;
									}
									selectSlot(7);
									break done;
								}
								if (Sprite.wasKeyPressed(4096)) {
									if (Sprite.cheatsEnabled) {
										SaveData.unlockedLevel = 34;
									}
									selectSlot(8);
									break done;
								}
								if (Sprite.wasKeyPressed(2048)) {
									selectSlot(9);
									if (Sprite.cheatsEnabled) {
										runPhase((byte) 2);
									}
									break done;
								}
								if (!Sprite.wasKeyPressed(1024) && key != 1024) {
									// Key 512 toggles the HUD menu. Tutorial steps either block it
									// with a hint or require the cursor to be on an entity in state
									// 4.
									if (Sprite.wasKeyPressed(512)) {
										if (Tutorial.active) {
											if (Tutorial.step == 6) {
												showPopup(levelBanner, 570360439, 1, null, 2);
												break done;
											}
											if (Tutorial.step == 7) {
												break done;
											}
											if (Tutorial.step == 8) {
												LevelEntity entity;
												if ((entity = getHoveredUnit()) == null) {
													showPopup(levelBanner, 570360440, 1, null, 2);
													break done;
												}
												if (entity.state != 4) {
													showPopup(levelBanner, 570360440, 1, null, 2);
													break done;
												}
											} else {
												if (Tutorial.step == 9) {
													showPopup(levelBanner, 570360441, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 10) {
													showPopup(levelBanner, 570360442, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 15) {
													showPopup(levelBanner, 570360444, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 16) {
													showPopup(levelBanner, 570360463, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 17) {
													showPopup(levelBanner, 570360466, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 18) {
													showPopup(levelBanner, 570360466, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 19) {
													showPopup(levelBanner, 570360445, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 20) {
													showPopup(levelBanner, 570360460, 1, null, 2);
													break done;
												}
												if (Tutorial.step == 21) {
													showPopup(levelBanner, 570360461, 1, null, 2);
													break done;
												}
											}
										}
										if (!GameHud.sliding && !levelDialog.visible && !levelDialog.queue.busy && playerState.entityCount > 0) {
											setHudOpen(!GameHud.open);
										}
										break done;
									}
									if (key == 256) {
										if (levelDialog.visible) {
											levelDialog.selectPrevious();
										}
										break done;
									}
									if (key == 128) {
										if (levelDialog.visible) {
											levelDialog.selectNext();
										}
										break done;
									}
									// With neither back key down and no Sprite.forceBackKey, only
									// fire is handled here. With forceBackKey set, all remaining
									// input takes the back path.
									if (!Sprite.wasKeyPressed(2097152) && key != 2097152 && !Sprite.forceBackKey) {
										if (!Sprite.wasKeyPressed(16777232) && key != 16) {
											break done;
										}
										switch (phase) {
											case 0:
												if (levelDialog.visible) {
													boolean closed = levelDialog.dismiss(false);
													if (objectivesShown && closed) {
														GameCanvas.objectivesQueued = false;
														objectivesShown = false;
													}
													break done;
												}
												if (!GameHud.sliding && !GameHud.open && !levelDialog.queue.busy && playerState.entityCount > 0) {
													// Tutorial steps 2 and 3 allow opening the menu only
													// on an entity of category 0.
													if (Tutorial.active && (Tutorial.step == 2 || Tutorial.step == 3)) {
														if (getHoveredUnit() == null) {
															showPopup(levelBanner, 570360435, 1, null, 2);
															break done;
														}
														if (getHoveredUnit().category != 0) {
															showPopup(levelBanner, 570360435, 1, null, 2);
															break done;
														}
													} else {
														if (Tutorial.active && Tutorial.step == 6) {
															showPopup(levelBanner, 570360439, 1, null, 2);
															break done;
														}
														if (Tutorial.active && (Tutorial.step == 8 || Tutorial.step == 7)) {
															if (getHoveredUnit() == null) {
																showPopup(levelBanner, 570360440, 1, null, 2);
																break done;
															}
															if (getHoveredUnit().state != 4) {
																showPopup(levelBanner, 570360440, 1, null, 2);
																break done;
															}
														} else if (Tutorial.active && Tutorial.step == 14) {
															if (getHoveredUnit() == null) {
																showPopup(levelBanner, 570360443, 1, null, 2);
																break done;
															}
															if (getHoveredUnit().category != 0 || getHoveredUnit().state != 2) {
																showPopup(levelBanner, 570360443, 1, null, 2);
																break done;
															}
														}
													}
													setHudOpen(true);
												}
												break done;
											case 2:
												// With Sprite.featureFlags[2] set, reaching
												// Sprite.demoLevelLimit leads to screen 6 before
												// anything else is checked.
												if (Sprite.featureFlags[2] && playerState.level >= Sprite.demoLevelLimit) {
													nextScreen = 6;
													break screenChange;
												}
												if (levelDialog.visible) {
													// A successful dismiss with one action still pending
													// ends the phase. The result is screen 8 in easy
													// mode; otherwise a plain break leaves the
													// phase switch and leads to screen 7.
													if (levelDialog.dismiss(false) && GameCanvas.levelQueue.pending.size() == 1) {
														if (secondCampaign) {
															nextScreen = 8;
															break screenChange;
														}
														break;
													}
													break done;
												}
												if (!GameCanvas.levelQueue.busy && GameCanvas.levelQueue.pending.size() == 0) {
													if (secondCampaign) {
														nextScreen = 8;
														break screenChange;
													}
													break;
												}
												break done;
											case 3:
												if (secondCampaign) {
													nextScreen = 8;
													break screenChange;
												}
												break;
											default:
												break done;
										}
										nextScreen = 7;
										break;
									}
									switch (phase) {
										case 0:
											if (GameHud.open && !levelDialog.visible && !GameHud.sliding) {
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
												setHudOpen(false);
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
								if (objectivesShown && levelDialog.visible && !levelDialog.queue.busy) {
									levelDialog.dismiss(true);
									objectivesShown = false;
									GameCanvas.objectivesQueued = false;
									break done;
								}
								if (!GameCanvas.objectivesQueued && !levelDialog.visible && phase == 0) {
									GameCanvas.objectivesQueued = true;
									queueObjectives(GameCanvas.levelQueue, false);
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

  /**
   * Frees the indicator slot of units inside the camera view and hands a free slot
   * to off-screen units of kinds 4, 6, 7 and 13.
   */
  private static void updateIndicatorSlots(int delta) {
    wobbleTime += delta;
    wobbleTime &= 0x3FF;
    wobble = Sprite.sineAmplitude(wobbleTime, 1023, 360, 2);

    for (int i = 0; i < playerState.entityCount; i++) {
      LevelEntity u = playerState.entities[i];
      int viewX = board.getX();
      int viewY = board.getY();
      int maxX = viewX + Sprite.screenWidth;
      int maxY = viewY + Sprite.screenHeight;
      int minX = u.x - 20;
      int minY = u.y - 15;

      if (u.y + 15 > viewY && minY < maxY && u.x + 20 > viewX && minX < maxX) {
        if (u.slot > -1) { slotTaken[u.slot] = false; u.slot = -1; }
        continue;
      }
      switch (u.state) {
        case 13: case 6: case 7: case 4:
          if (u.slot == -1) {
            byte freeSlot = -1;
            // Takes the lowest free slot of the nine. When all nine are taken, freeSlot stays -1, and the
            // unit tries again on the next update.
            for (int j = 0; j < 9; j++) {
              if (!slotTaken[j]) { slotTaken[j] = true; freeSlot = (byte) j; break; }
            }
            u.slot = freeSlot;
            if (!SaveData.slotHintShown && playerState.level >= 3) {
              levelQueue.add((byte) 5, 570360458);
              SaveData.slotHintShown = true;
              SaveData.saveSettings();
            }
          }
          break;
        default:
          if (u.slot > -1) { slotTaken[u.slot] = false; u.slot = -1; }
          break;
      }
    }
  }

  private static void showTip(int result) {
    int msgId = 0;
    switch (result) {
      case 1: msgId = 570360156; break;
      case 2: msgId = 570360195; break;
      case 3: msgId = 570360195; break;
      case 4: msgId = 570360196; break;
      case 5: msgId = 570360197; break;
      case 6: msgId = 570360226; break;
      case 7: msgId = 570360421; break;
      case 8: msgId = 570360422; break;
      case 9: msgId = 570360424; break;
      case 10: msgId = 570360423; break;
      case 11: msgId = 570360227; break;
    }
    if (GameHud.tab == 3)
      levelBanner.show(msgId, 3);
    else
      levelBanner.show(msgId, 2);
  }

  /**
   * Returns 0 on success, or 2 when workerCapacity or workers are short. A building (category 1)
   * takes its cost from the building table and any other category from the recruit table. With
   * forceNoCost the check is skipped and workAmount is 1, but the cost is still taken from workers,
   * so workers can drop below zero.
   */
  private static int startClearing(boolean forceNoCost) {
    byte unitType = GameHud.place.index;
    boolean insufficient = false;
    if (!forceNoCost) {
      if (GameHud.place.category == 1) {
        if (playerState.workerCapacity < MenuTables.buildingClearWorkers[unitType]) insufficient = true;
        if (playerState.workers < MenuTables.buildingClearWorkers[unitType]) insufficient = true;
      } else {
        if (playerState.workerCapacity < MenuTables.unitClearWorkers[unitType]) insufficient = true;
        if (playerState.workers < MenuTables.unitClearWorkers[unitType]) insufficient = true;
      }
      if (insufficient) return 2;
    }
    if (GameHud.place.category == 1) {
      int cost;
      if (forceNoCost) {
        GameHud.place.workAmount = 1;
        cost = MenuTables.buildingClearWorkers[unitType];
        playerState.workers -= cost;
        playerState.assignUnit(1, GameHud.place);
      } else {
        GameHud.place.workAmount = MenuTables.buildingClearWorkers[unitType];
        cost = MenuTables.buildingClearWorkers[unitType];
        playerState.workers -= cost;
        playerState.assignUnit(MenuTables.buildingClearWorkers[unitType], GameHud.place);
      }
    } else {
      int cost;
      if (forceNoCost) {
        GameHud.place.workAmount = 1;
        cost = MenuTables.unitClearWorkers[unitType];
        playerState.workers -= cost;
        playerState.assignUnit(1, GameHud.place);
      } else {
        GameHud.place.workAmount = MenuTables.unitClearWorkers[unitType];
        cost = MenuTables.unitClearWorkers[unitType];
        playerState.workers -= cost;
        playerState.assignUnit(MenuTables.unitClearWorkers[unitType], GameHud.place);
      }
    }
    // After the order is set, category and index are reset to 0: the place is a lot being cleared,
    // and an empty lot once the job is done.
    GameHud.place.setOrder((byte) 11, 0, false);
    GameHud.place.category = 0;
    GameHud.place.index = 0;
    return 0;
  }

  private static int tryUpgrade() {
    int workersNeeded = GameHud.place.getUpgradeWorkers();
    int materialsNeeded = GameHud.place.getUpgradeMaterials();
    boolean lacksMaterials = false, lacksWorkers = false;
    if (playerState.workerCapacity < workersNeeded) lacksWorkers = true;
    if (playerState.workers < workersNeeded) lacksWorkers = true;
    if (playerState.materials < materialsNeeded) lacksMaterials = true;
    // Return codes: 5 means both resources are short, 4 means materials are short, 2 means
    // workers are short, and 0 means success.
    if (lacksMaterials && lacksWorkers) return 5;
    if (lacksMaterials) return 4;
    if (lacksWorkers) return 2;
    playerState.workers -= workersNeeded;
    playerState.materials -= materialsNeeded;
    GameHud.place.setOrder((byte) 8, 0, false);
    GameHud.place.workAmount = (byte) workersNeeded;
    playerState.assignUnit(workersNeeded, GameHud.place);
    return 0;
  }

  private static void putUpForSale() {
    playerState.listedCount++;
    GameHud.place.setOrder((byte) 5, 0, false);
  }

  private static void takeOffSale() {
    if (GameHud.place.category == 0) {
      GameHud.place.setOrder((byte) 2, 0, false);
      return;
    }
    GameHud.place.setOrder((byte) 0, 0, false);
  }

  /**
   * Returns 12 when there is no unit, 7 when the level is too low, 2 for workerCapacity, 3 for
   * workers, 4 for materials, and 0 when started. All checks run before any deduction, so a failed
   * call leaves the resources unchanged. firstCardCount still counts the attempt.
   */
  private static int startBuilding(byte buildingId, boolean forceNoCost) {
    LevelEntity u = GameHud.place;
    if (buildingId == 0) playerState.firstCardCount++;
    if (!forceNoCost) {
      if (u == null) return 12;
      if (!secondCampaign && MenuTables.buildingUnlockLevels[buildingId] > playerState.level) return 7;
      if (playerState.workerCapacity < MenuTables.buildingWorkers[buildingId]) return 2;
      if (playerState.workers < MenuTables.buildingWorkers[buildingId]) return 3;
      if (playerState.materials < MenuTables.buildingMaterials[buildingId]) return 4;
      playerState.workers -= MenuTables.buildingWorkers[buildingId];
      playerState.materials -= MenuTables.buildingMaterials[buildingId];
    }
    u.category = 1;
    u.index = buildingId;
    u.setOrder((byte) 10, 0, false);
    if (forceNoCost) {
      playerState.workers -= MenuTables.buildingWorkers[buildingId];
      u.workAmount = 1;
      playerState.assignUnit(1, u);
    } else {
      u.workAmount = MenuTables.buildingWorkers[buildingId];
      playerState.assignUnit(MenuTables.buildingWorkers[buildingId], u);
    }

    if (playerState.level == 3 && buildingId == 0 && !secondCampaign) {
      if (playerState.countOwned(1, 1) - playerState.count(3, 1, 1) < 1) {
        levelQueue.add((byte) 5, 570360447);
      }
    } else if (playerState.level == 4 && buildingId == 0
        && playerState.countOwned(1, 1) - playerState.count(3, 1, 1) - playerState.count(4, 1, 1) <= 2
        && !secondCampaign) {
      levelQueue.add((byte) 5, 570360448);
    }
    return 0;
  }

  private static int startRecruiting(byte recId, boolean forceNoCost) {
    LevelEntity u = GameHud.place;
    // Costs and the level requirement are looked up by the index for this level. index keeps the
    // raw recId.
    byte index = Sprite.mapVariant(playerState.level, recId);
    if (!forceNoCost) {
      if (u == null) return 12;
      if (MenuTables.unitUnlockLevels[index] > playerState.level && !secondCampaign) return 7;
      if (playerState.workerCapacity < MenuTables.unitWorkers[index]) return 2;
      if (playerState.workers < MenuTables.unitWorkers[index]) return 3;
      if (playerState.materials < MenuTables.unitMaterials[index]) return 4;
      playerState.workers -= MenuTables.unitWorkers[index];
      playerState.materials -= MenuTables.unitMaterials[index];
    }
    u.category = 2;
    u.index = recId;
    u.setOrder((byte) 10, 0, false);
    if (forceNoCost) {
      playerState.workers -= MenuTables.unitWorkers[index];
      u.workAmount = 1;
      playerState.assignUnit(1, u);
    } else {
      u.workAmount = MenuTables.unitWorkers[index];
      playerState.assignUnit(MenuTables.unitWorkers[index], u);
    }
    return 0;
  }

  /**
   * Each action runs in two phases. While isReady and not yet busy, it starts its effect and sets
   * busy. On later calls it completes only when its wait condition has cleared.
   */
  private void handleAction(ActionQueue queue, Dialog dialog, SpeechBubble banner, int delta) {
    if (queue.busy) {
      int[] params = queue.getParams();
      switch (params[0]) {
        case 1: case 2: case 3:
          if (banner.sticky) return;
          queue.complete();
          break;
        case 4:
          queue.timer -= delta;
          if (queue.timer > 0) return;
          queue.complete();
          break;
        case 5: case 6: case 7:
          // Waits until the player has closed the dialog and its close step has run, so the next
          // text does not cut this one off.
          if (dialog.queue.isRunning() || dialog.visible) return;
          if (params[1] == 570360845) {
            if (Sprite.upsellEnabled) {
              Sprite.pendingText = Sprite.upsellUrl;
              Sprite.setState(31);
            } else {
              queue.complete();
            }
          } else if (params[1] == 570360143 && active) {
            if (Sprite.upsellEnabled) {
              changeState(7);
              SaveData.saveSettings();
              OptionFlags.soundEnabled = false;
              active = false;
            } else {
              queue.complete();
            }
          } else {
            queue.complete();
          }
          break;
        case 10:
        case 12:
          queue.complete();
          break;
        case 11:
          queue.complete();
          break;
      }
      return;
    }

    if (queue.isReady()) {
      int[] params = queue.getParams();
      switch (params[0]) {
        case 1: case 2: case 3:
          banner.showMessage(params[1], 5, null, params[0], true);
          queue.busy = true;
          break;
        case 4:
          queue.timer = params[1];
          queue.busy = true;
          break;
        case 5:
          dialog.showText(params[1], null, params[2]);
          queue.busy = true;
          break;
        case 6:
          // Shows text built earlier into labelBuffer. Case 7 shows outputBuffer, which
          // queueObjectives fills.
          dialog.showText(0, labelBuffer.toString(), params[2]);
          queue.busy = true;
          break;
        case 7:
          objectivesShown = true;
          dialog.showText(0, outputBuffer.toString(), params[2]);
          queue.busy = true;
          break;
        case 10:
          hintVisible = true;
          hintMarker.setPosition(Sprite.screenWidth >> 1, Sprite.screenHeight >> 1);
          queue.busy = true;
          break;
        case 11:
          Tutorial.showArrow(null, params[1], params[2], params[3]);
          queue.busy = true;
          break;
        case 12:
          Tutorial.hideArrow();
          queue.busy = true;
          break;
      }
    }
  }

  /**
   * Builds one line of objective text for each ItemStore entry. It reads three ints per entry:
   * goalType, goalTarget and goalParam. It also records in weights how many lines each entry takes.
   */
  private static void queueObjectives(ActionQueue queue, boolean hudItem) {
    outputBuffer.delete(0, outputBuffer.length());
    StringBuffer sb = outputBuffer;
    int msgId = 0;
    String extra = "";
    Sprite.getString(570360420);

    for (int i = 0; i < ItemStore.count; i++) {
      StringBuffer number = new StringBuffer();
      int goalType = ItemStore.goals[i * 3];
      int goalTarget = ItemStore.goals[i * 3 + 1];
      int goalParam = ItemStore.goals[i * 3 + 2];

      switch (goalType) {
        case 0: case 21:
          ItemStore.goalRows[i] = -1;
          continue;
        case 1:
          msgId = 570360391;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 2:
          msgId = 570360392;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 3:
          msgId = 570360393;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 4:
          msgId = goalTarget > 1 ? 570360394 : 570360395;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 5:
          msgId = 570360396;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 6:
          msgId = 570360397;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 7:
          msgId = 570360398;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 8:
          msgId = 570360399;
          break;
        case 9:
          msgId = 570360400;
          Sprite.appendFormattedNumber(goalParam, number);
          // The resource id is 1-based in goalTarget, so goalTarget = 1 gives 570360160.
          extra = Sprite.getString(goalTarget + 570360160 - 1);
          if (goalParam > 1) extra = ItemStore.getLabel(goalTarget);
          break;
        case 10:
          msgId = goalTarget > 1 ? 570360401 : 570360402;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 11:
          msgId = 570360403;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 12:
          msgId = 570360404;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 13:
          msgId = goalParam > 1 ? 570360405 : 570360406;
          Sprite.appendFormattedNumber(goalParam, number);
          extra = Sprite.getString(goalTarget + 570360160 - 1);
          if (goalParam > 1) extra = ItemStore.getLabel(goalTarget);
          break;
        case 14: {
          msgId = goalParam > 1 ? 570360405 : 570360406;
          Sprite.appendFormattedNumber(goalParam, number);
          byte index = Sprite.mapVariant(ItemStore.playerState.level, goalTarget - 1);
          extra = Sprite.getString(MenuTables.unitNameIds[index]);
          if (goalParam > 1) extra = ItemStore.getLabel(goalTarget);
          break;
        }
        case 15:
          msgId = 570360407;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 16:
          msgId = 570360408;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 17:
          msgId = 570360409;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 18:
          msgId = 570360410;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 19:
          msgId = 570360411;
          Sprite.appendFormattedNumber(goalTarget, number);
          Sprite.appendFormattedNumber(goalParam, number);
          break;
        case 20:
          msgId = 570360412;
          Sprite.appendFormattedNumber(goalTarget, number);
          break;
        case 22: case 23: case 24: case 25:
          msgId = 570360413 + (goalType - 22);
          Sprite.appendFormattedNumber(goalTarget, number);
          extra = Sprite.getString(goalParam + 570360160 - 1);
          if (goalTarget > 1) extra = ItemStore.getLabel(goalParam);
          break;
        case 26:
          msgId = 570360400;
          Sprite.appendFormattedNumber(goalParam, number);
          extra = Sprite.getString(MenuTables.unitNameIds[goalTarget - 1]);
          if (goalParam > 1) extra = ItemStore.getLabel(goalTarget);
          break;
        default:
          break;
      }
      String template = Sprite.getString(msgId);
      String text = Sprite.replaceFirst(Sprite.replaceFirst(template, "%s", number.toString()), "%s", extra);
      sb.append(text);
      // Line count of the text added by this entry
      ItemStore.goalRows[i] = Sprite.fontRegular.wrapText(sb.toString(), 160)[1].length;
      ItemStore.goalRows[i] -= Sprite.fontRegular.wrapText(text, 160)[1].length;
      sb.append("\n");
      sb.append("\n");
    }
    playerState.buildCount++;
    queue.add((byte) 7, msgId, 570360419, 0);
  }

  private static void selectSlot(int slot) {
    // Ignored while the HUD is open or sliding, while phase is not 0, or while the level
    // dialog is open.
    if (GameHud.open || GameHud.sliding || phase != 0) return;
    if (levelDialog.visible) return;
    for (int i = 0; i < playerState.entityCount; ++i) {
      LevelEntity u = playerState.entities[i];
      // Every unit is deselected first, so only the unit holding this slot ends up under the
      // cursor, where setHudOpen opens the panel on it.
      u.hovered = false;
      if (u.slot == slot) {
        u.hovered = true;
        Sprite.setCamera(u.x, u.y);
        setHudOpen(!GameHud.open);
      }
    }
  }

  private static void clearScreens() {
    menuQueue.clear();
    menuDialog.setVisible(false);
    menuBanner.hide();
  }

  private static void updateUnitAI(int delta) {
    for (int i = 0; i < playerState.entityCount; ++i) {
      playerState.entities[i].update(delta);

      // Places left more than 8000 ms since their last order get an automatic order. GameHud.place is set
      // first because the helpers act on it, and it is left pointing at the last such place.
      if (playerState.entities[i].lifetime > 8000) {
        GameHud.place = playerState.entities[i];
        switch (playerState.entities[i].state) {
          case 0:
            // Sprite.randomInt(100) >= 33 passes for 67 of 100 values, so clearing is picked about two
            // times in three.
            if (Sprite.randomInt(100) >= 33) {
              startClearing(true);
              break;
            }
            playerState.entities[i].setOrder((byte) 4, 0, false);
            break;
          case 1:
            startClearing(true);
            break;
          case 2:
            if (Sprite.randomInt(100) >= 33) {
              startBuilding((byte) Sprite.randomInt(5), true);
              break;
            }
            startRecruiting((byte) Sprite.randomInt(2), true);
            break;
          case 3:
            switch (playerState.entities[i].category) {
              case 0:
                if (Sprite.randomInt(100) >= 66) {
                  startBuilding((byte) Sprite.randomInt(5), true);
                  break;
                }
                startRecruiting((byte) Sprite.randomInt(2), true);
                break;
              case 1:
                if (Sprite.randomInt(100) >= 33) {
                  startClearing(true);
                  break;
                }
                playerState.entities[i].setOrder((byte) 4, 0, false);
                break;
              case 2:
                startClearing(true);
                break;
              default:
                break;
            }
            break;
          case 4:
            playerState.entities[i].setOrder((byte) 3, 0, false);
            break;
          case 5:
            takeOffSale();
            break;
          default:
            break;
        }
      }
    }
  }

  private static void releaseAssets() {
    levelQueue.clear();
    playerState.release();
    board.reset();
    board.tiles = null;
    board.masks = null;
    board.colors = null;
    board.layers = null;
    if (board.sprites != null) {
      for (int i = 0; i < board.sprites.length; ++i) {
        board.sprites[i] = null;
      }
      board.sprites = null;
    }
    initialized = false;
  }

  private static boolean saveGame() {
    // Marks the current campaign as having a saved game, then returns the result of SaveData.saveGame().
    if (secondCampaign)
      SaveData.secondCampaignSaved = true;
    else
      SaveData.campaignSaved = true;
    return SaveData.saveGame();
  }

    private static void loadConfig() {
        // Record 1 must exist. The second argument is 3 in easy mode and 2 otherwise, and
        // the settings are reloaded even when no data comes back.
        if (Sprite.hasStore(1)) {
            SaveData.loadSettings();
            byte[] blob = Sprite.readRecord(1, secondCampaign ? 3 : 2);
            if (blob == null) return;
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
                playerState.level = in.readInt();
                playerState.money = in.readInt();
                playerState.workers = in.readInt();
                playerState.workerCapacity = in.readInt();
                playerState.materials = in.readInt();
                playerState.elapsed = in.readInt();
                playerState.timeLeft = in.readInt();
                playerState.roundTimer = in.readInt();
                playerState.payTimer = in.readInt();
                playerState.payCount = in.readInt();
                playerState.hireType = in.readInt();
                playerState.hireTime = in.readInt();
                playerState.hireTimeTotal = in.readInt();
                playerState.purchaseType = in.readInt();
                playerState.hiring = in.readBoolean();
                playerState.purchasing = in.readBoolean();
                playerState.purchaseTime = in.readInt();
                playerState.purchaseTimeTotal = in.readInt();
                playerState.demandTimer = in.readInt();
                playerState.breakdownTimer = in.readInt();
                playerState.tradeTimer = in.readInt();
                playerState.wearTimer = in.readInt();
                playerState.tickTimer = in.readInt();
                playerState.totalIncome = in.readInt();
                playerState.result = in.readInt();
                playerState.builtCount = in.readInt();
                playerState.brokenCount = in.readInt();
                playerState.repairCount = in.readInt();
                playerState.upgradedCount = in.readInt();
                playerState.firstCardCount = in.readInt();
                playerState.listedCount = in.readInt();
                playerState.soldCount = in.readInt();
                playerState.clearedCount = in.readInt();
                playerState.expandedCount = in.readInt();
                playerState.servedCount = in.readInt();
                playerState.tradedCount = in.readInt();
                playerState.insuredCount = in.readInt();
                playerState.queueViews = in.readInt();
                playerState.buildCount = in.readInt();
                playerState.timeLimit = in.readInt();
                playerState.income = in.readInt();
                playerState.score = in.readInt();
                playerState.demandThreshold = in.readInt();
                playerState.timeWarningShown = in.readBoolean();
                playerState.pendingHintShown = in.readBoolean();
                // A hire or purchase whose time had run out was paid before the save: only its
                // flourish is left, and the pay runs only while that is off.
                GameHud.pulsing = playerState.hiring && playerState.hireTime <= 0;
                GameHud.glowing = playerState.purchasing && playerState.purchaseTime <= 0;

                for (int i = 0; i < playerState.entities.length; i++) {
                    playerState.entities[i].state = in.readByte();
                    playerState.entities[i].x = in.readInt();
                    playerState.entities[i].y = in.readInt();
                    playerState.entities[i].category = in.readByte();
                    playerState.entities[i].index = in.readByte();
                    playerState.entities[i].level = in.readByte();
                    playerState.entities[i].countdown = in.readByte();
                    playerState.entities[i].workSeconds = in.readByte();
                    playerState.entities[i].workAmount = in.readInt();
                    playerState.entities[i].progress = in.readInt();
                    playerState.entities[i].progressMax = in.readInt();
                    playerState.entities[i].saleValue = in.readInt();
                    playerState.entities[i].restoreCost = in.readInt();
                    playerState.entities[i].lockTimer = in.readInt();
                    playerState.entities[i].active = in.readBoolean();
                    playerState.entities[i].expanded = in.readBoolean();
                    playerState.entities[i].insured = in.readBoolean();
                    playerState.entities[i].switchedOn = in.readBoolean();
                    playerState.entities[i].bonus = in.readBoolean();
                    // lifetime is not stored and always starts at zero after loading.
                    playerState.entities[i].lifetime = 0;

                    LevelEntity entity = playerState.entities[i];
                    // basePart is always read, and other parts only when present, so the set of
                    // non-null parts must match the one that was saved.
                    LevelEntity.readPart(in, entity.basePart);
                    if (entity.bodyPart != null) LevelEntity.readPart(in, entity.bodyPart);
                    if (entity.topPart != null) LevelEntity.readPart(in, entity.topPart);
                    if (entity.overlayPart != null) LevelEntity.readPart(in, entity.overlayPart);
                    if (entity.statusPart != null) LevelEntity.readPart(in, entity.statusPart);
                    if (entity.brokenPart != null) LevelEntity.readPart(in, entity.brokenPart);
                    if (entity.demandPart != null) LevelEntity.readPart(in, entity.demandPart);
                    if (entity.wornPart != null) LevelEntity.readPart(in, entity.wornPart);
                    if (entity.clearPart != null) LevelEntity.readPart(in, entity.clearPart);
                    if (entity.offerPart != null) LevelEntity.readPart(in, entity.offerPart);
                    // restore runs only after every part of the entity has been read, in the order
                    // worn, clear, offer, broken, top; the other layers follow the entity's state
                    // again on its next update.
                    if (entity.wornPart != null) entity.wornPart.restore();
                    if (entity.clearPart != null) entity.clearPart.restore();
                    if (entity.offerPart != null) entity.offerPart.restore();
                    if (entity.brokenPart != null) entity.brokenPart.restore();
                    if (entity.topPart != null) entity.topPart.restore();
                }
                levelQueue.clear();
                // The count is read before busy and timer, but the entries come after them;
                // each entry is four ints.
                int stepCount = in.readInt();
                levelQueue.busy = in.readBoolean();
                levelQueue.timer = in.readInt();
                // objectivesQueued (the objectives text queued or showing) follows the loaded queue, not
                // the level load, or # could never open the objectives again.
                objectivesQueued = false;
                for (int i = 0; i < stepCount; i++) {
                    int[] step = new int[4];
                    step[0] = in.readInt();
                    step[1] = in.readInt();
                    step[2] = in.readInt();
                    step[3] = in.readInt();
                    levelQueue.pending.addElement(step);
                    if (step[0] == 7) objectivesQueued = true;
                }
                // Only a delay (4) goes on where it was: what a started step showed (its dialog,
                // a tutorial animation) is not saved, so it starts again and shows it anew.
                if (stepCount > 0 && levelQueue.getParams()[0] != 4) {
                    levelQueue.busy = false;
                }
            } catch (IOException ioException) {}
        }
    }



    private static boolean hasSavedGame(boolean secondCampaign) {
        return secondCampaign ? SaveData.secondCampaignSaved : SaveData.campaignSaved;
    }

    public static void drawCell(Graphics g, int col, int x, int y) {
        arrowStrip.drawRegionAt(g, (col * 144) / 8, 18, 18, x, y);
    }

    private static boolean isTabLocked() {
        boolean result = false;
        switch (GameHud.tab) {
            case 0:
                result = true;
                break;
            case 1:
                if (playerState.hiring) {
                    result = true;
                }
                break;
            case 2:
                if (playerState.purchasing) {
                    result = true;
                }
                break;
            case 3:
                // On tab 3 only items in states 8 to 12 (a job under way) give true; any other
                // state gives false.
                switch (GameHud.place.state) {
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        result = true;
                        break;
                }
                break;
        }
        return result;
    }
    
    
    static GameConfig getConfig() {
        return playerState;
    }
    
    
    public void startGame() throws Exception {
        ((GameMIDletBUILDLOT) midlet).initMain();
        ((GameMIDletBUILDLOT) midlet).startMain();
    }



    private void initRc4Key(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.rc4State[i] = (byte) i;
        }
        int i = 0;
        for (int i2 = 0; i2 < 256; i2++) {
            i = ((i + this.rc4State[i2]) + key[i2 % key.length]) & 255;
            byte b = this.rc4State[i2];
            this.rc4State[i2] = this.rc4State[i];
            this.rc4State[i] = b;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }

    private static final int hashString(String str) {
        byte[] data = str.getBytes();
        int h = 147;
        try {
            int j = data.length;
            while (j > 0) {
                h = (h * 147) ^ data[--j];
            }
        } catch (Exception e) {
        }
        return h;
    }

    public static long timeNow() {
        return cursor < 1 ? 0 : System.currentTimeMillis();
    }

    public static InputStream loadResource(Class clazz, String filename) {
        if (cursor < 1) return null;
        if (clazz != null) {
            return clazz.getResourceAsStream(filename);
        }
        if (!filename.startsWith("/")) filename = "/" + filename;
        return "".getClass().getResourceAsStream(filename);
    }

    private String decodeString(String value) {
        char[] chars = new char[value.length()];
        value.getChars(0, value.length(), chars, 0);
        int keyChar = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ((chars[i] - 1) ^ (keyChar++));
        }
        return new String(chars);
    }

    private void rc4Crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        int i = this.rc4I;
        int j = this.rc4J;
        for (int k = 0; k < length; k++) {
            i = (i + 1) & 255;
            j = (j + this.rc4State[i]) & 255;
            byte b = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = b;
            int idx = (this.rc4State[i] + this.rc4State[j]) & 255;
            dst[dstOffset + k] = (byte) (src[srcOffset + k] ^ this.rc4State[idx]);
        }
        this.rc4I = i;
        this.rc4J = j;
    }

    private final void sha1Reset() {
        this.sha1H0 = 1732584193;
        this.sha1H1 = -271733879;
        this.sha1H2 = -1732584194;
        this.sha1H3 = 271733878;
        this.sha1H4 = 0;
        this.sha1ByteCount = 0;
        this.sha1BufLen = 0;
        this.sha1H4 = -1009589776;
        this.sha1Buffer = new byte[64];
        this.sha1Words = new int[80];
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    private void sha1Transform(byte[] data, int offset) {
        int[] w = this.sha1Words;
        int i = 0;
        for (int i2 = offset; i < 16; i++) {
            w[i] = (data[i2] << 24) | ((data[i2 + 1] & 255) << 16) | ((data[i2 + 2] & 255) << 8) | (data[i2 + 3] & 255);
            i2 += 4;
        }
        for (int i3 = 16; i3 < 80; i3++) {
            int tmp = ((w[i3 - 3] ^ w[i3 - 8]) ^ w[i3 - 14]) ^ w[i3 - 16];
            w[i3] = (tmp << 1) | (tmp >>> 31);
        }
        int h0 = this.sha1H0;
        int h1 = this.sha1H1;
        int h2 = this.sha1H2;
        int h3 = this.sha1H3;
        int h4 = this.sha1H4;
        int idx = 0;
        while (idx < 20) {
            int temp = ((((h1 & h2) | (~h1 & h3)) + 1518500249 + ((h0 << 5) | (h0 >>> 27)) + w[idx]) + h4);
            h4 = h3;
            h3 = h2;
            h2 = (h1 << 30) | (h1 >>> 2);
            h1 = h0;
            h0 = temp;
            idx++;
        }
        while (idx < 40) {
            int temp = ((((h1 ^ h2) ^ h3) + 1859775393 + ((h0 << 5) | (h0 >>> 27)) + w[idx]) + h4);
            h4 = h3;
            h3 = h2;
            h2 = (h1 << 30) | (h1 >>> 2);
            h1 = h0;
            h0 = temp;
            idx++;
        }
        while (idx < 60) {
            int temp = (((h1 & h2) | (h1 & h3) | (h2 & h3)) + -1894007588 + ((h0 << 5) | (h0 >>> 27)) + w[idx]) + h4;
            h4 = h3;
            h3 = h2;
            h2 = (h1 << 30) | (h1 >>> 2);
            h1 = h0;
            h0 = temp;
            idx++;
        }
        while (idx < 80) {
            int temp = ((((h1 ^ h2) ^ h3) + -899497514 + ((h0 << 5) | (h0 >>> 27)) + w[idx]) + h4);
            h4 = h3;
            h3 = h2;
            h2 = (h1 << 30) | (h1 >>> 2);
            h1 = h0;
            h0 = temp;
            idx++;
        }
        this.sha1H0 += h0;
        this.sha1H1 += h1;
        this.sha1H2 += h2;
        this.sha1H3 += h3;
        this.sha1H4 += h4;
        this.sha1ByteCount += 512;
    }

    private final void sha1Finish(byte[] digest, int digestOffset) {
        if (this.sha1Buffer != null) {
            byte[] buf = this.sha1Buffer;
            int p = this.sha1BufLen;
            long totalBits = this.sha1ByteCount + (p << 3);
            int i = p + 1;
            buf[p] = Byte.MIN_VALUE;
            if (i > 56) {
                while (i < 64) {
                    buf[i] = 0;
                    i++;
                }
                sha1Transform(buf, 0);
                i = 0;
            }
            while (i < 56) {
                buf[i] = 0;
                i++;
            }
            writeInt(buf, 56, (int) (totalBits >> 32));
            writeInt(buf, 60, (int) totalBits);
            sha1Transform(buf, 0);
            this.sha1Buffer = null;
            this.sha1Words = null;
        }
        writeInt(digest, digestOffset, this.sha1H0);
        writeInt(digest, digestOffset + 4, this.sha1H1);
        writeInt(digest, digestOffset + 8, this.sha1H2);
        writeInt(digest, digestOffset + 12, this.sha1H3);
        writeInt(digest, digestOffset + 16, this.sha1H4);
    }

    private final byte[] sha1Digest() {
        byte[] out = new byte[20];
        sha1Finish(out, 0);
        return out;
    }

    private final void sha1Update(byte[] data, int offset, int length) {
        if (this.sha1BufLen > 0) {
            int needed = 64 - this.sha1BufLen;
            if (length >= needed) {
                System.arraycopy(data, offset, this.sha1Buffer, this.sha1BufLen, needed);
                sha1Transform(this.sha1Buffer, 0);
                this.sha1BufLen = 0;
                offset += needed;
                length -= needed;
            }
        }
        while (length >= 64) {
            sha1Transform(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, this.sha1Buffer, this.sha1BufLen, length);
        this.sha1BufLen += length;
    }

    public static Displayable getCurrentDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) return null;
        return cursor < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    private void markStarted() {
        cursor++;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    // RC4 keyed by SHA-1 of header and key; the trailing 20 bytes are a SHA-1 checksum of the plaintext
    private byte[] decryptData(byte[] key, byte[] encrypted) {
        int length = encrypted.length;
        if (length < 36 || encrypted[0] != this.keyIndex) {
            throw new IllegalArgumentException();
        }
        sha1Reset();
        sha1Update(encrypted, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] sha1Key = sha1Digest();
        initRc4Key(sha1Key);
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(encrypted, 8, decrypted, 0, length - 8);
        sha1Reset();
        sha1Update(encrypted, 0, 8);
        sha1Update(decrypted, 0, length - 8 - 20);
        byte[] checksum = sha1Digest();
        for (int i = 0; i < 20; i++) {
            if (checksum[i] != decrypted[(length - 28) + i]) {
                throw new IllegalArgumentException();
            }
        }
        int expectedLength = readInt(decrypted, 0);
        int marker = readInt(decrypted, 4);
        byte[] result = new byte[expectedLength];
        if (marker != -1) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(decrypted, 8, result, 0, length - 8 - 28);
        return result;
    }

    private byte[] decryptResource() {
        try {
            byte[] combinedKey = new byte[16];
            System.arraycopy(decodeString("e2h<=3c4").getBytes(), 0, combinedKey, 0, 8);
            System.arraycopy(decodeString(":2g3hbad").getBytes(), 0, combinedKey, 8, 8);
            return decryptData(combinedKey, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void initResources() {
        try {
            data = decryptResource();
            int pos = 0;
            for (int i = 0; i < strings.length; i++) {
                int value = ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
                strings[i] = new StringBuffer().append("").append(value).toString();
                pos += 4;
            }
            int split = 80;
            this.splashImage = Image.createImage(data, split, data.length - split);
            data = null;
            if (this.splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e2) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics g, String text, int x, int y) {
        int anchor = 20;
        g.setColor(0);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(16777215);
        g.drawString(text, x, y, anchor);
    }

    private void update() {
    }

    public GameCanvas(MIDlet owner) {
        frameDelayMs = 64;
        runDurationMs = 2048L;
        elapsedMs = 0L;
        midlet = owner;
        initResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        // Once the splash has run its course, a thread on this canvas is the engine's main loop.
        if (cursor >= 1) {
            Sprite.run();
            return;
        }
        while (elapsedMs < runDurationMs) {
            if (isShown()) {
                long frameStart = System.currentTimeMillis();
                update();
                repaint();
                serviceRepaints();
                int elapsedFrame = (int) (System.currentTimeMillis() - frameStart);
                if (elapsedFrame < frameDelayMs) {
                    try {
                        Thread.sleep(frameDelayMs - elapsedFrame);
                    } catch (Exception e) {
                    }
                    elapsedMs += frameDelayMs;
                } else {
                    elapsedMs += frameDelayMs;
                }
            } else {
                // Waits a frame for the canvas to be shown: a bare spin never sees it shown once
                // the loop is compiled, and the splash then never ends.
                try {
                    Thread.sleep(frameDelayMs);
                } catch (Exception e) {
                }
            }
        }
        // Until cursor is raised, timeNow returns 0 and loadResource and getCurrentDisplayable
        // return null.
        markStarted();
        try {
            startGame();
        } catch (Exception e) {
        }
    }

    public void start2() {
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        // Once cursor is raised, the engine draws the game instead of the splash.
        if (cursor < 1) {
            if (stringsDecoded < 20) {
                strings[stringsDecoded] = decodeString(strings[stringsDecoded]);
                stringsDecoded++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            if (this.splashImage != null) {
                g.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, 3);
            }
            return;
        }
        Sprite.paint(g);
    }

    protected void keyPressed(int keyCode) {
        Sprite.handleKeyInput(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        Sprite.handleKeyInput(keyCode, false);
    }

    protected void pointerPressed(int x, int y) {
        Pointer.pressed(x, y);
    }

    public void commandAction(Command command, Displayable displayable) {
        Sprite.handleCommand(command);
    }

    protected void hideNotify() {
        if (!Sprite.ignoreNotify) {
            Sprite.pause(true);
        }
    }

    protected void showNotify() {
        if (!Sprite.ignoreNotify) {
            Sprite.resume();
        }
    }

    // Integrity checks: compare stored values against hashes of the decoded strings
    public static boolean isHashMismatch0() {
        return expectedHash17 != ((long) hashString(strings[17]) - elapsedMs);
    }

    public static boolean isHashMismatch1() {
        return expectedHash5 != ((long) hashString(strings[5]) - elapsedMs);
    }

    public static boolean isHashMismatch2() {
        return expectedHash15 != ((long) hashString(strings[15]) - elapsedMs);
    }
}
