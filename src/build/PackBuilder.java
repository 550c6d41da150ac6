import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's resource pack from the plain-text sources in src/main/pack into the class
 * output directory, in the formats Sprite's readers take (openStream, loadIndex, loadBytes,
 * getString, loadIntArray). The Maven build runs it in generate-resources:
 *
 *     java PackBuilder.java src/main/pack target/classes
 *
 * Where a resource goes depends on its id only:
 * - bit 0x20000000 set: entry (id & 0x7FFF) of the packed file (id >>> 16) & 255, and file 255
 *   means "the current locale's string file" (the locale table names that file);
 * - otherwise a single file named "/" + Integer.toHexString(id & 0x7FFF).
 * A packed file is itself a single file named by its number: u16 flags (0x8000 consecutive ids
 * from one base, 0x4000 int offsets), u16 count, per entry u16 id and u16 (or int) offset, then
 * an int end offset; offsets count from the start of the file. This writer uses explicit ids and
 * u16 offsets (a packed file stays under 64 KiB).
 *
 * Sources (see the comments at the top of each file):
 *   locales.txt        name, alt name and string file number of each locale, in table order
 *   strings-NAME.txt   the strings of locale NAME: "id text" per line
 *   boot.txt           the boot table (no handles, the locale table) and the int arrays
 *   images.txt         placeholder PNGs: "id WxH [COLSxROWS] [clear]"
 *   sounds.txt         short silent MIDI files (type 0x0B ids)
 *   data.txt           binary records written from typed values (b1 s2 i3; b0*400 repeats)
 */
public class PackBuilder {

    static final int PACKED = 0x20000000;

    /** Single files, by name. */
    static Map<String, byte[]> files = new TreeMap<String, byte[]>();
    /** Packed files, by file number, then by entry number. */
    static Map<Integer, TreeMap<Integer, byte[]>> packs = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
    /** Where each output came from, for error messages. */
    static Map<String, String> origin = new TreeMap<String, String>();

    static File dir;
    static String where;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            throw new IllegalArgumentException("usage: PackBuilder <source dir> <output dir>");
        }
        dir = new File(args[0]);
        File out = new File(args[1]);

        List<String[]> locales = new ArrayList<String[]>();
        for (String[] t : records("locales.txt")) {
            if (t.length != 3) {
                fail("expected: name altName stringFile");
            }
            locales.add(t);
        }
        if (locales.isEmpty()) {
            fail("no locale");
        }
        readStrings(locales);
        readBoot(locales);
        readImages();
        readSounds();
        readData();

        out.mkdirs();
        int count = 0;
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> pack : packs.entrySet()) {
            String name = Integer.toHexString(pack.getKey().intValue());
            put(name, packFile(pack.getValue()), "pack file " + pack.getKey());
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(out, file.getKey()).toPath(), file.getValue());
            count++;
        }
        System.out.println("PackBuilder: " + count + " files (" + packs.size() + " packed) in " + out);
    }

    // ---- sources ----

    static void readStrings(List<String[]> locales) throws IOException {
        Map<Integer, String> first = null;
        for (String[] locale : locales) {
            int file = number(locale[2]);
            if (file < 0 || file > 254) {
                fail("string file must be 0..254: " + locale[2]);
            }
            String name = "strings-" + locale[0] + ".txt";
            Map<Integer, String> texts = new LinkedHashMap<Integer, String>();
            List<String> lines = lines(name);
            for (int n = 0; n < lines.size(); n++) {
                where = name + ":" + (n + 1);
                String line = lines.get(n);
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int space = indexOfSpace(line);
                if (space < 0) {
                    fail("expected: id text");
                }
                int id = number(line.substring(0, space));
                if ((id & PACKED) == 0 || (id >>> 16 & 255) != 255) {
                    fail("not a locale string id (packed, file 255): " + id);
                }
                if (texts.containsKey(Integer.valueOf(id))) {
                    fail("string " + id + " given twice");
                }
                texts.put(Integer.valueOf(id), unescape(line.substring(space).stripLeading()));
            }
            if (first == null) {
                first = texts;
            } else if (!first.keySet().equals(texts.keySet())) {
                where = name;
                fail("locale " + locale[0] + " does not hold the same string ids as " + locales.get(0)[0]);
            }
            for (Map.Entry<Integer, String> e : texts.entrySet()) {
                byte[] bytes = e.getValue().getBytes(StandardCharsets.UTF_8);
                if (bytes.length == 0) {
                    // getString reads a single 0 byte as ""
                    bytes = new byte[1];
                }
                where = name;
                putEntry(file, e.getKey().intValue() & 0x7FFF, bytes, name + " " + e.getKey());
            }
        }
    }

    static void readBoot(List<String[]> locales) throws IOException {
        int table = 0;
        for (String[] t : records("boot.txt")) {
            if (t[0].equals("table") && t.length == 2) {
                table = number(t[1]);
            } else if (t[0].equals("ints") && t.length >= 2) {
                int id = number(t[1]);
                if ((id & 0x1F000000) != 0x05000000) {
                    fail("an int array id has type 0x05: " + id);
                }
                int[] values = numbers(t, 2);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(bytes);
                data.writeShort(values.length);
                for (int v : values) {
                    data.writeInt(v);
                }
                add(id, bytes.toByteArray());
            } else {
                fail("expected: table ID | ints ID VALUE...");
            }
        }
        if (table == 0) {
            fail("boot.txt names no table");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(0); // no handles: the code reads no type 0x06 id
        data.writeByte(locales.size());
        for (String[] locale : locales) {
            data.writeUTF(locale[0]);
            data.writeUTF(locale[1].replace('_', ' '));
            data.writeInt(number(locale[2]));
        }
        add(table, bytes.toByteArray());
    }

    static void readImages() throws IOException {
        for (String[] t : records("images.txt")) {
            if (t.length < 2) {
                fail("expected: id WxH [COLSxROWS] [clear]");
            }
            int id = number(t[0]);
            int[] size = pair(t[1]);
            int[] cells = {1, 1};
            boolean clear = false;
            for (int i = 2; i < t.length; i++) {
                if (t[i].equals("clear")) {
                    clear = true;
                } else {
                    cells = pair(t[i]);
                }
            }
            if (size[0] < 1 || size[1] < 1 || cells[0] < 1 || cells[1] < 1) {
                fail("bad size");
            }
            add(id, png(size[0], size[1], cells[0], cells[1], clear));
        }
    }

    static void readSounds() throws IOException {
        for (String[] t : records("sounds.txt")) {
            for (int i = 0; i < t.length; i++) {
                int id = number(t[i]);
                if ((id & 0x1F000000) != 0x0B000000) {
                    fail("a sound id has type 0x0B (MIDI): " + id);
                }
                add(id, midi());
            }
        }
    }

    static void readData() throws IOException {
        for (String[] record : records("data.txt")) {
            int id = number(record[0]);
            // "b0*400" stands for 400 values b0
            List<String> t = new ArrayList<String>();
            for (String v : record) {
                int star = v.indexOf('*');
                for (int n = star < 0 ? 1 : Integer.parseInt(v.substring(star + 1)); n > 0; n--) {
                    t.add(star < 0 ? v : v.substring(0, star));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            for (int i = 1; i < t.size(); i++) {
                String v = t.get(i);
                if (v.startsWith("b")) {
                    data.writeByte(number(v.substring(1)));
                } else if (v.startsWith("s")) {
                    data.writeShort(number(v.substring(1)));
                } else if (v.startsWith("i")) {
                    data.writeInt(number(v.substring(1)));
                } else {
                    fail("a value is b<byte>, s<short> or i<int>: " + v);
                }
            }
            add(id, bytes.toByteArray());
        }
    }

    // ---- placing resources ----

    static void add(int id, byte[] bytes) {
        if ((id & PACKED) != 0) {
            int file = id >>> 16 & 255;
            if (file == 255) {
                fail("file 255 is the locale's string file: put " + id + " in strings-*.txt");
            }
            putEntry(file, id & 0x7FFF, bytes, where);
        } else {
            put(Integer.toHexString(id & 0x7FFF), bytes, where);
        }
    }

    static void putEntry(int file, int entry, byte[] bytes, String from) {
        TreeMap<Integer, byte[]> pack = packs.get(Integer.valueOf(file));
        if (pack == null) {
            pack = new TreeMap<Integer, byte[]>();
            packs.put(Integer.valueOf(file), pack);
        }
        String key = file + "/" + Integer.toHexString(entry);
        if (pack.containsKey(Integer.valueOf(entry))) {
            fail("entry " + Integer.toHexString(entry) + " of pack file " + file + " given twice: " + origin.get(key)
                    + " and " + from);
        }
        origin.put(key, from);
        pack.put(Integer.valueOf(entry), bytes);
    }

    static void put(String name, byte[] bytes, String from) {
        if (files.containsKey(name)) {
            fail("file /" + name + " given twice: " + origin.get(name) + " and " + from);
        }
        origin.put(name, from);
        files.put(name, bytes);
    }

    static byte[] packFile(TreeMap<Integer, byte[]> entries) throws IOException {
        int count = entries.size();
        int dataSize = 0;
        for (byte[] b : entries.values()) {
            dataSize += b.length;
        }
        if (4 + count * 4 + 4 + dataSize > 0xFFFF) {
            fail("a packed file over 64 KiB needs int offsets (flag 0x4000), which this writer does not write");
        }
        int offset = 4 + count * 4 + 4;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(0);
        data.writeShort(count);
        for (Map.Entry<Integer, byte[]> e : entries.entrySet()) {
            data.writeShort(e.getKey().intValue());
            data.writeShort(offset);
            offset += e.getValue().length;
        }
        data.writeInt(offset);
        for (byte[] b : entries.values()) {
            data.write(b);
        }
        return bytes.toByteArray();
    }

    // ---- placeholders ----

    /** An RGBA PNG: a dark fill, or clear, with a grey outline around each cell. */
    static byte[] png(int width, int height, int cols, int rows, boolean clear) throws IOException {
        byte[] raw = new byte[(width * 4 + 1) * height];
        int cellW = Math.max(1, width / cols);
        int cellH = Math.max(1, height / rows);
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                boolean edge = x % cellW == 0 || x % cellW == cellW - 1 || y % cellH == 0 || y % cellH == cellH - 1;
                int rgb = edge ? 0x808080 : 0x303030;
                int alpha = edge || !clear ? 255 : 0;
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
                raw[p++] = (byte) alpha;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.writeByte(8); // bit depth
        h.writeByte(6); // RGBA
        h.writeByte(0);
        h.writeByte(0);
        h.writeByte(0);
        chunk(bytes, "IHDR", header.toByteArray());
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            z.write(buffer, 0, deflater.deflate(buffer));
        }
        chunk(bytes, "IDAT", z.toByteArray());
        chunk(bytes, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        data.writeInt(body.length);
        data.write(name);
        data.write(body);
        data.writeInt((int) crc.getValue());
    }

    /** A format-0 MIDI file: one program change, then a quarter note (half a second) of rest. */
    static byte[] midi() {
        return new byte[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 7,
            0, (byte) 0xC0, 0,             // program change, channel 1
            96, (byte) 0xFF, 0x2F, 0       // end of track after 96 ticks
        };
    }

    // ---- text ----

    static List<String> lines(String name) throws IOException {
        File f = new File(dir, name);
        if (!f.exists()) {
            where = name;
            fail("missing source");
        }
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    /** The lines of a source without comments ("#" to the end of the line), split at spaces. */
    static List<String[]> records(String name) throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        List<String> lines = lines(name);
        for (int n = 0; n < lines.size(); n++) {
            where = name + ":" + (n + 1);
            String line = lines.get(n);
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            line = line.trim();
            if (line.length() > 0) {
                result.add(line.split("\\s+"));
            }
        }
        return result;
    }

    static int indexOfSpace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** \n, \t and \\ escapes; "" alone is the empty text. */
    static String unescape(String s) {
        if (s.equals("\"\"")) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    static int number(String s) {
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return (int) Long.parseLong(s.substring(2), 16);
            }
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            fail("not a number: " + s);
            return 0;
        }
    }

    static int[] numbers(String[] t, int from) {
        int[] values = new int[t.length - from];
        for (int i = from; i < t.length; i++) {
            values[i - from] = number(t[i]);
        }
        return values;
    }

    static int[] pair(String s) {
        int x = s.indexOf('x');
        if (x < 0) {
            fail("expected WxH: " + s);
        }
        return new int[] {number(s.substring(0, x)), number(s.substring(x + 1))};
    }

    static void fail(String message) {
        throw new IllegalStateException((where == null ? "" : where + ": ") + message);
    }
}
