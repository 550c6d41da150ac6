/**
 * A marker the level sets on one of its entities: GameCanvas.drawWorld draws the hint label centred
 * on it.
 * GameConfig.markerAt hands them out in entity order; each remembers the index of its entity, so
 * the next lookup starts after it.
 */
final class Marker {
    /** Index of the marked entity in GameConfig.entities. */
    final int entityIndex;
    /** Board position (px) of the label's centre. */
    final int x;
    final int y;

    Marker(int entityIndex, int x, int y) {
        this.entityIndex = entityIndex;
        this.x = x;
        this.y = y;
    }
}
