/*
 * Holds one level and two float values, fixed at construction and readable only through getters,
 * since no setter is declared.
 */
package app.model;

public class Metrics {

    private int level;

    private float ratio;

    private float offset;

    public Metrics(int level, float ratio, float offset) {
        this.level = level;
        this.ratio = ratio;
        this.offset = offset;
    }

    public int getLevel() {
        return level;
    }

    public float getRatio() {
        return ratio;
    }

    public float getOffset() {
        return offset;
    }
}
