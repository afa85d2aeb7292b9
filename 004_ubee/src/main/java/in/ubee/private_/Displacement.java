package in.ubee.private_;

/**
 * A 2D offset (or velocity); the in-place operations return this.
 */
public class Displacement {

    private double x;
    private double y;

    public Displacement(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Displacement copy() {
        return new Displacement(x, y);
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getMagnitude() {
        return Math.hypot(x, y);
    }

    public Displacement divide(double divisor) {
        x /= divisor;
        y /= divisor;
        return this;
    }

    public Displacement scale(double factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    /** Rotates counter-clockwise by the angle in radians. */
    public Displacement rotate(double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double rx = x * cos - y * sin;
        y = x * sin + y * cos;
        x = rx;
        return this;
    }

    /** @return a new displacement, this less the other */
    public Displacement subtract(Displacement other) {
        return new Displacement(x - other.x, y - other.y);
    }

    public void reset() {
        x = 0;
        y = 0;
    }
}
