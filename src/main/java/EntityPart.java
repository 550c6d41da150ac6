/**
 * One drawn layer of a LevelEntity (its base look, body, top, overlay, status and the icons of its
 * urgent states): the Animation the entity's sprite field points at, and what that layer plays
 * (animation group, animation of the group, sequence). The save keeps a layer as those three and
 * the frame it was at (LevelEntity.write / LevelEntity.readPart); restore() puts it back.
 */
final class EntityPart {
    /** The player GameCanvas.drawWorld places and draws; LevelEntity's sprite field for it. */
    final Animation animation = new Animation();
    /** What the layer plays: -1 = nothing taken yet. */
    int group = -1;
    int anim;
    int sequence = -1;
    /** The frame read back from a save; restore() starts the sequence there. */
    int frame;
    /** False after a read until restore() or show() hands the values to the animation. */
    boolean applied;

    /**
     * Plays sequence `sequence` of animation `anim` of group `group` (sequence -1: nothing). A
     * layer that already plays it goes on undisturbed; one read back as that resumes at its frame.
     */
    void show(int group, int anim, int sequence) {
        if (group == this.group && anim == this.anim && sequence == this.sequence) {
            if (!applied) {
                restore();
            }
            return;
        }
        this.group = group;
        this.anim = anim;
        this.sequence = sequence;
        frame = 0;
        restore();
    }

    /** Hands the layer's values to its animation, the sequence resuming at `frame`. */
    void restore() {
        applied = true;
        if (group < 0) {
            return;
        }
        animation.select(group, anim);
        if (sequence >= 0) {
            animation.setState(sequence);
            animation.setFrame(frame);
        }
    }
}
