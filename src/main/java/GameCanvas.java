import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Most state here is static, so it outlives any one canvas; a new instance sees values left by the
 * last unless they are reset.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

  static boolean active;
  public static int gameState;
  private int previousState;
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

  private static byte[] imageData;
  private static boolean[] itemFlags;
  private static int hue;
  private static int hueCounter;
  private static Animation cursor2;
  private static Animation effects;
  private static Animation audioManager;
  private static Animation leftBar;
  private static Animation loadingSpinner;
  private static Sprite barSprite;
  private static int counter;
  private static int cursorY;
  private static int scrollOffset;
  private static int targetY;
  private static Sprite iconA;
  private static Sprite fontRegular2;
  private static Sprite fontBold2;
  private static Sprite iconD;
  private static Sprite helpScreen;
  public static Sprite fontRegular;
  public static Sprite fontBold;
  private static Sprite hintLabel;
  private static boolean initialized;
  private boolean dirty;
  private static StringBuffer outputBuffer;
  private static StringBuffer labelBuffer;

  private static boolean busy;
  private static GameConfig playerState;
  private static Sprite[] imgDigits;
  public static boolean easyMode;
  private static boolean dirty2;
  private static boolean bonusAwarded;
  private static boolean needsRedraw;
  private static boolean fightEventSent;
  private static Sprite flagIcon;
  private static Sprite imgShield;
  private static Sprite alertIcon;
  private static Sprite imgCross;
  private static Sprite imgExit;
  private static int outroFrame;

  private static int introFrame;
  public static int loadingTimer;
  private static String[] strings;
  private static byte[] data;
  private int stringsDecoded = 0;
  private int frameDelayMs;
  private long runDurationMs;
  private static long elapsedMs;
  private static MIDlet midlet;
  private Image splashImage;
  private byte keyIndex = (byte) 2;
  /**
   * One entry per byte value. Java bytes are signed, so a value read back must be masked with 0xFF
   * before use as an index.
   */
  private final byte[] rc4State = new byte[256];
  private int rc4I;
  private int rc4J;
  /**
   * Five 32-bit chaining words, as SHA-1 keeps.
   */
  private int sha1H0;
  private int sha1H1;
  private int sha1H2;
  private int sha1H3;
  private int sha1H4;
  /**
   * A long, so the count keeps going past 2^31 bytes; SHA-1 padding needs the length as 64 bits.
   */
  private long sha1ByteCount;
  /**
   * Counts bytes waiting in sha1Buffer.
   */
  private int sha1BufLen;
  private byte[] sha1Buffer;
  private int[] sha1Words;
  private static int cursor;
  /**
   * Each long here holds a value within int range, so narrowing it to int loses nothing. Some
   * values repeat (2 and 7, 6 and 17, 9 and 14, 10 and 12); changing one does not change its twin.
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
}
