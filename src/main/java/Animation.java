import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A frame animation player: the loading spinner, the title logo, the cursor, the hover highlight,
 * the hint marker and the sprites of the board's entities. It plays no sound.
 *
 * Its frames come from resource groups. LevelFlags.set loads a group's data before
 * select(group, anim) takes one of the group's animations. An animation is one strip image and a
 * list of sequences (the "states"); a sequence has a loop flag, a frame width and its frames, each
 * a left edge in the strip and a time in ms (the layout is described at the animation groups in
 * src/main/pack/data.txt).
 */
public final class Animation {
    /** The parsed groups, by group id, and the LevelFlags data each was parsed from. */
    private static final Animation[][] groups = new Animation[32][];
    private static final byte[][] parsedFrom = new byte[32][];

    // the selected animation's data (shared with the group's entry)
    private Sprite image;
    private int frameHeight;
    private boolean[] loops;
    private short[] widths;
    private short[][] offsets;
    private short[][] times;

    private int state = -1;
    private boolean loop;
    /** Index of the current frame within the current sequence. */
    int frame;
    private int time;
    private boolean finished;
    private int x;
    private int y;

    /**
     * Parses group data (the bytes LevelFlags loaded) into data-only players, one per animation,
     * with their images.
     */
    private static Animation[] parseGroup(byte[] data) {
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            Animation[] anims = new Animation[stream.readUnsignedByte()];
            for (int a = 0; a < anims.length; a++) {
                Animation anim = new Animation();
                int imageId = stream.readInt();
                int count = stream.readUnsignedByte();
                anim.loops = new boolean[count];
                anim.widths = new short[count];
                anim.offsets = new short[count][];
                anim.times = new short[count][];
                for (int s = 0; s < count; s++) {
                    anim.loops[s] = stream.readBoolean();
                    anim.widths[s] = stream.readShort();
                    int frames = stream.readUnsignedByte();
                    anim.offsets[s] = new short[frames];
                    anim.times[s] = new short[frames];
                    for (int f = 0; f < frames; f++) {
                        anim.offsets[s][f] = stream.readShort();
                        anim.times[s][f] = stream.readShort();
                    }
                }
                anim.image = new Sprite(Sprite.getResource(imageId));
                anim.frameHeight = anim.image.getHeight2();
                anims[a] = anim;
            }
            return anims;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Takes animation `anim` of group `group`. Nothing plays until setState or start. A group that
     * is not loaded leaves the player empty.
     */
    public void select(int group, int anim) {
        // A group is parsed once per load: LevelFlags hands out the same bytes until it reloads.
        byte[] data = LevelFlags.data(group);
        if (data != parsedFrom[group]) {
            groups[group] = data == null ? null : parseGroup(data);
            parsedFrom[group] = data;
        }
        Animation source = groups[group] != null ? groups[group][anim] : new Animation();
        image = source.image;
        frameHeight = source.frameHeight;
        loops = source.loops;
        widths = source.widths;
        offsets = source.offsets;
        times = source.times;
        state = -1;
        frame = 0;
        time = 0;
        finished = false;
    }

    /** Starts sequence `state` at its first frame, looping as its data says. */
    public void setState(int state) {
        start(state, loops != null && loops[state], 0);
    }

    /** Starts sequence `state` at `frame`; a looping sequence never finishes. */
    public void start(int state, boolean loop, int frame) {
        this.state = state;
        this.loop = loop;
        this.frame = frame;
        time = 0;
        finished = false;
    }

    /** Advances the sequence by `ms` milliseconds. A frame time of 0 holds that frame. */
    public void update(int ms) {
        if (isEmpty() || finished) {
            return;
        }
        short[] frameTimes = times[state];
        time += ms;
        while (frameTimes[frame] > 0 && time >= frameTimes[frame]) {
            time -= frameTimes[frame];
            if (frame + 1 < frameTimes.length) {
                frame++;
            } else if (loop) {
                frame = 0;
            } else {
                // the last frame stays up
                time = 0;
                finished = true;
                return;
            }
        }
    }

    /** True once a non-looping sequence has shown its last frame for its full time. */
    public boolean isFinished() {
        return finished;
    }

    /** True when there is nothing to draw: no animation taken, or no sequence started. */
    public boolean isEmpty() {
        return offsets == null || state < 0;
    }

    /** Jumps to frame `frame` of the current sequence; its time starts again. */
    public void setFrame(int frame) {
        this.frame = frame;
        time = 0;
        finished = false;
    }

    /** Sets where draw centres the frame, in screen pixels. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Frame width of the current sequence, 0 when there is none. */
    public int getWidth() {
        return isEmpty() ? 0 : widths[state];
    }

    /** Frame height (the strip's height) of the selected animation, 0 when none is selected. */
    public int getHeight() {
        return frameHeight;
    }

    /** Draws the current frame centred on the position. */
    public void draw(Graphics graphics) {
        if (isEmpty()) {
            return;
        }
        int width = widths[state];
        image.drawRegionAt(graphics, offsets[state][frame], width, frameHeight, x - (width >> 1), y - (frameHeight >> 1));
    }
}
