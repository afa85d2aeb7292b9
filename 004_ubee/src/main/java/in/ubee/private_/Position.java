package in.ubee.private_;

/**
 * A position on a retail's map: x and y in map units and the floor level.
 */
public class Position {

    private float x;
    private float y;
    private int level;

    public Position(float x, float y, int level) {
        this.x = x;
        this.y = y;
        this.level = level;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Moves this position by the offset and returns it. */
    public Position translate(Displacement offset) {
        x += offset.getX();
        y += offset.getY();
        return this;
    }

    public double distanceTo(Position other) {
        return Math.hypot(x - other.x, y - other.y);
    }
}
