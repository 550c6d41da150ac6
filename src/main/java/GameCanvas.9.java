import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    static boolean active;
    public static ActionQueue actionQueue;
    private static byte phase;
    private static GameHud gameState2;
    private static SpeechBubble messageBox;
    private static int hue;
    public static boolean easyMode;
    private static String[] strings;
    private static Sprite iconA;
    private static GameConfig playerState;

    private int stringsDecoded = 0;
    private int frameDelayMs;
    private long runDurationMs;
    private static long elapsedMs;

    private static MIDlet midlet;
    private Image splashImage;
    private static int cursor;


    private static void loadConfig() {
        // Record 1 must exist. The second argument is 3 in easy mode and 2 otherwise, and
        // the settings are reloaded even when no data comes back.
        if (Sprite.hasStore(1)) {
            SaveData.loadSettings();
            byte[] blob = Sprite.readRecord(1, easyMode ? 3 : 2);
            if (blob == null) return;
            // On a short or damaged blob the IOException stops reading: fields read so far are
            // already overwritten, and the rest keep their old values.
            try {
                // Field order and types must match the written layout exactly; reordering one
                // field shifts every later value.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
                playerState.stat1 = in.readInt();
                playerState.stat2 = in.readInt();
                playerState.stat3 = in.readInt();
                playerState.stat4 = in.readInt();
                playerState.stat5 = in.readInt();
                playerState.stat6 = in.readInt();
                playerState.stat7 = in.readInt();
                playerState.stat8 = in.readInt();
                playerState.stat9 = in.readInt();
                playerState.stat10 = in.readInt();
                playerState.stat11 = in.readInt();
                playerState.stat12 = in.readInt();
                playerState.stat13 = in.readInt();
                playerState.stat14 = in.readInt();
                playerState.modeOneUnlocked = in.readBoolean();
                playerState.modeTwoUnlocked = in.readBoolean();
                playerState.stat15 = in.readInt();
                playerState.stat16 = in.readInt();
                playerState.stat17 = in.readInt();
                playerState.stat18 = in.readInt();
                playerState.stat19 = in.readInt();
                playerState.stat20 = in.readInt();
                playerState.stat21 = in.readInt();
                playerState.stat22 = in.readInt();
                playerState.stat23 = in.readInt();
                playerState.stat24 = in.readInt();
                playerState.stat25 = in.readInt();
                playerState.stat26 = in.readInt();
                playerState.stat27 = in.readInt();
                playerState.stat28 = in.readInt();
                playerState.stat29 = in.readInt();
                playerState.stat30 = in.readInt();
                playerState.stat31 = in.readInt();
                playerState.stat32 = in.readInt();
                playerState.stat33 = in.readInt();
                playerState.stat34 = in.readInt();
                playerState.stat35 = in.readInt();
                playerState.stat36 = in.readInt();
                playerState.stat37 = in.readInt();
                playerState.stat38 = in.readInt();
                playerState.stat39 = in.readInt();
                playerState.stat40 = in.readInt();
                playerState.stat41 = in.readInt();
                playerState.savedFlag1 = in.readBoolean();
                playerState.savedFlag2 = in.readBoolean();

                for (int i = 0; i < playerState.entities.length; i++) {
                    playerState.entities[i].kind = in.readByte();
                    playerState.entities[i].value1 = in.readInt();
                    playerState.entities[i].value2 = in.readInt();
                    playerState.entities[i].byteValue1 = in.readByte();
                    playerState.entities[i].byteValue2 = in.readByte();
                    playerState.entities[i].byteValue3 = in.readByte();
                    playerState.entities[i].byteValue4 = in.readByte();
                    playerState.entities[i].byteValue5 = in.readByte();
                    playerState.entities[i].value3 = in.readInt();
                    playerState.entities[i].value4 = in.readInt();
                    playerState.entities[i].value5 = in.readInt();
                    playerState.entities[i].value6 = in.readInt();
                    playerState.entities[i].value7 = in.readInt();
                    playerState.entities[i].value8 = in.readInt();
                    playerState.entities[i].value9 = in.readInt();
                    playerState.entities[i].value10 = in.readInt();
                    playerState.entities[i].value11 = in.readInt();
                    playerState.entities[i].flag1 = in.readBoolean();
                    playerState.entities[i].flag2 = in.readBoolean();
                    playerState.entities[i].flag3 = in.readBoolean();
                    playerState.entities[i].flag4 = in.readBoolean();
                    playerState.entities[i].flag5 = in.readBoolean();
                    playerState.entities[i].value12 = in.readInt();
                    playerState.entities[i].value13 = in.readInt();
                    playerState.entities[i].value14 = in.readInt();
                    playerState.entities[i].value15 = in.readInt();
                    playerState.entities[i].value16 = in.readInt();
                    // ticks is not stored and always starts at zero after loading.
                    playerState.entities[i].ticks = 0;

                    LevelEntity entity = playerState.entities[i];
                    DataInputStream dis = in;
                    // part1 is always read, and other parts only when present, so the set of
                    // non-null parts must match the one that was saved.
                    LevelEntity.readPart(dis, entity.part1);
                    if (entity.part2 != null) LevelEntity.readPart(dis, entity.part2);
                    if (entity.part3 != null) LevelEntity.readPart(dis, entity.part3);
                    if (entity.part4 != null) LevelEntity.readPart(dis, entity.part4);
                    if (entity.part5 != null) LevelEntity.readPart(dis, entity.part5);
                    if (entity.part6 != null) LevelEntity.readPart(dis, entity.part6);
                    if (entity.part7 != null) LevelEntity.readPart(dis, entity.part7);
                    if (entity.part8 != null) LevelEntity.readPart(dis, entity.part8);
                    if (entity.part9 != null) LevelEntity.readPart(dis, entity.part9);
                    if (entity.part10 != null) LevelEntity.readPart(dis, entity.part10);
                    // restore runs only after every part of the entity has been read, in the order
                    // 8, 9, 10, 6, 3.
                    if (entity.part8 != null) entity.part8.restore();
                    if (entity.part9 != null) entity.part9.restore();
                    if (entity.part10 != null) entity.part10.restore();
                    if (entity.part6 != null) entity.part6.restore();
                    if (entity.part3 != null) entity.part3.restore();
                }
                // The queue is cleared first so loaded actions replace the current ones rather
                // than extend them.
                actionQueue.clear();
                // The count is read before enabled and cursor, but the entries come after them;
                // each entry is four ints.
                int n = in.readInt();
                actionQueue.enabled = in.readBoolean();
                actionQueue.cursor = in.readInt();
                for (int i = 0; i < n; i++) {
                    int[] action = new int[4];
                    action[0] = in.readInt();
                    action[1] = in.readInt();
                    action[2] = in.readInt();
                    action[3] = in.readInt();
                    actionQueue.items.addElement(action);
                }
            } catch (IOException ioException) {}
        }
    }



    private static boolean selectFlag(boolean b) {
        return b ? SaveData.musicEnabled : SaveData.hintsEnabled;
    }

    public static void drawCell(Graphics g, int col, int x, int y) {
        // 144 / 8 is 18, so column col starts at col * 18; for example, col 3 starts at 54,
        // matching the 18-pixel cell.
        iconA.drawRegionAt(g, (col * 144) / 8, 18, 18, x, y);
    }

    private static boolean isActionAllowed() {
        boolean result = false;
        switch (GameHud.tab) {
            case 0:
                result = true;
                break;
            case 1:
                if (playerState.modeOneUnlocked) {
                    result = true;
                }
                break;
            case 2:
                if (playerState.modeTwoUnlocked) {
                    result = true;
                }
                break;
            case 3:
                // In mode 3 only selection types 8 to 12 are allowed; any other mode value gives
                // false.
                switch (GameHud.menuItem.type) {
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

    private static long expectedHash5 = 460089801L;
    private static long expectedHash15 = -1708168062L;
    private static long expectedHash17 = -1429424096L;

    private byte keyIndex = 2;
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long sha1ByteCount;
    private int sha1BufLen;
    private byte[] sha1Buffer;
    private int[] sha1Words;
    private static byte[] data;

    private void initRc4Key(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.rc4State[i] = (byte) i;
        }
        int i = 0;
        for (int i2 = 0; i2 < 256; i2++) {
            // State bytes are signed, and masking with 255 keeps the sum a valid index. An empty
            // key throws ArithmeticException from the modulo.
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
            // Bytes are taken from last to first, signed, and overflow wraps. For example, "A"
            // gives (147 * 147) ^ 65 = 21609 ^ 65 = 21544.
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
        // Without a class, a relative name is made absolute because the lookup goes through the
        // String class.
        if (!filename.startsWith("/")) filename = "/" + filename;
        return "".getClass().getResourceAsStream(filename);
    }

    private String decodeString(String value) {
        char[] chars = new char[value.length()];
        value.getChars(0, value.length(), chars, 0);
        int keyChar = 0;
        for (int i = 0; i < chars.length; i++) {
            // Each char becomes (c - 1) XOR its index; for example, 'b' (98) at index 0 gives 97,
            // 'a'.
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
            // The output index is masked the same way. Output is input XOR keystream, so one
            // routine both encrypts and decrypts.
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
        // The last assignment wins, so sha1H4 starts from this value and the earlier zero has no
        // effect.
        this.sha1H4 = -1009589776;
        // Both arrays are reallocated on every reset because sha1Finish drops them.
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
        // This counts bits, not bytes: each 64-byte block adds 512, and sha1Finish adds the
        // buffered bytes times 8.
        this.sha1ByteCount += 512;
    }

    private final void sha1Finish(byte[] digest, int digestOffset) {
        if (this.sha1Buffer != null) {
            byte[] buf = this.sha1Buffer;
            int p = this.sha1BufLen;
            // For example, two full blocks plus 10 buffered bytes give 1024 + 80 = 1104 bits.
            long totalBits = this.sha1ByteCount + (p << 3);
            int i = p + 1;
            buf[p] = Byte.MIN_VALUE;
            // The 0x80 padding byte goes right after the data. When more than 56 bytes are then
            // used, the 8-byte length no longer fits, so this block is zero-filled and hashed, and
            // a fresh block carries the length.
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
            // With the buffers dropped, later calls only re-emit the same digest, so sha1Reset
            // must run before new input is hashed.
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
        // A partly filled buffer is topped up first; if the input cannot fill it, the whole input
        // is appended below instead.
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
        // Whole blocks are hashed straight from the caller's array without copying.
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

    /**
     * Each byte is masked so sign extension cannot leak into the higher bytes.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    // RC4 keyed by SHA-1 of header and key; the trailing 20 bytes are a SHA-1 checksum of the plaintext
    private byte[] decryptData(byte[] key, byte[] encrypted) {
        // The minimum of 36 bytes covers the 8 header bytes, the 8-byte length and marker at the
        // start of the plaintext, and the 20-byte checksum. Byte 0 must equal keyIndex, which is 2
        // here.
        int length = encrypted.length;
        if (length < 36 || encrypted[0] != this.keyIndex) {
            throw new IllegalArgumentException();
        }
        sha1Reset();
        sha1Update(encrypted, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] sha1Key = sha1Digest();
        initRc4Key(sha1Key);
        // Everything after the 8-byte header is decrypted, checksum included. For example, 100
        // input bytes give 92 decrypted bytes, and the last 20 of them, at 72 to 91, are the
        // checksum.
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(encrypted, 8, decrypted, 0, length - 8);
        // The checksum covers the clear 8-byte header plus the decrypted bytes before the
        // checksum, so both parts must be hashed after the same reset.
        sha1Reset();
        sha1Update(encrypted, 0, 8);
        sha1Update(decrypted, 0, length - 8 - 20);
        byte[] checksum = sha1Digest();
        for (int i = 0; i < 20; i++) {
            if (checksum[i] != decrypted[(length - 28) + i]) {
                throw new IllegalArgumentException();
            }
        }
        // The plaintext starts with a big-endian length and a marker that must read -1; the
        // payload follows from byte 8.
        int expectedLength = readInt(decrypted, 0);
        int marker = readInt(decrypted, 4);
        byte[] result = new byte[expectedLength];
        if (marker != -1) {
            throw new IllegalArgumentException();
        }
        // This copies length - 36 bytes, which is 64 for a 100-byte input. If expectedLength is
        // smaller the copy throws, and if it is larger the tail of the result stays zero.
        System.arraycopy(decrypted, 8, result, 0, length - 8 - 28);
        return result;
    }

    private byte[] decryptResource() {
        try {
            byte[] combinedKey = new byte[16];
            System.arraycopy(decodeString("e2h<=3c4").getBytes(), 0, combinedKey, 0, 8);
            System.arraycopy(decodeString(":2g3hbad").getBytes(), 0, combinedKey, 8, 8);
            // Any exception, including a bad header, marker or checksum, yields null;
            // initResources then fails and destroys the MIDlet.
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
                // Each entry is a big-endian int stored as its decimal text; paint later passes
                // these through decodeString.
                int value = ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
                strings[i] = new StringBuffer().append("").append(value).toString();
                pos += 4;
            }
            // The image bytes start after 80 bytes, which is 20 four-byte values, the same count
            // paint decodes.
            int split = 80;
            this.splashImage = Image.createImage(data, split, data.length - split);
            // This releases the decrypted buffer once the image is built.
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
        // Anchor 20 is TOP | LEFT. The text is drawn black at four one-pixel offsets and then
        // white on top, giving an outline.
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
                    // elapsedMs advances by a fixed 64 per shown frame, whatever time really
                    // passed, so the splash lasts 2048 / 64 = 32 frames. Frames while hidden do
                    // not count.
                    elapsedMs += frameDelayMs;
                } else {
                    elapsedMs += frameDelayMs;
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
            // One string is decoded per frame, 20 in all, so they are ready only after 20 of the
            // 32 splash frames.
            if (stringsDecoded < 20) {
                strings[stringsDecoded] = decodeString(strings[stringsDecoded]);
                stringsDecoded++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            if (this.splashImage != null) {
                // Anchor 3 is HCENTER | VCENTER, which centres the splash.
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
        // When run ends, elapsedMs is exactly 2048, so the stored values equal the hash minus
        // 2048. A check only matches after the loop has finished and paint has decoded that
        // string.
        return expectedHash17 != ((long) hashString(strings[17]) - elapsedMs);
    }

    public static boolean isHashMismatch1() {
        return expectedHash5 != ((long) hashString(strings[5]) - elapsedMs);
    }

    public static boolean isHashMismatch2() {
        return expectedHash15 != ((long) hashString(strings[15]) - elapsedMs);
    }
}
