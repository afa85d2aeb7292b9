package in.ubee.private_;

/**
 * A 2D offset (or velocity); the in-place operations return this.
 */
public class Displacement {

    private static final ObjectPool<Displacement> POOL = new ObjectPool<Displacement>(new PoolFactory() {
        @Override
        public Object newObject() {
            return new Displacement(0, 0);
        }
    }, 64);

    private double x;
    private double y;
    /** A centroid's number of points and the sum of their squared distances from it. */
    private int count = 1;
    private double spread;

    public Displacement(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** A pooled point: give it back with {@link #release()}. */
    public static Displacement of(double x, double y) {
        Displacement point = POOL.obtain();
        point.x = x;
        point.y = y;
        point.count = 1;
        point.spread = 0;
        return point;
    }

    public void release() {
        POOL.release(this);
    }

    /** @return a new pooled point: the centroid of the points behind this and the other */
    public Displacement merge(Displacement other) {
        int total = count + other.count;
        double dx = other.x - x;
        double dy = other.y - y;
        Displacement centroid = of(x + dx * other.count / total, y + dy * other.count / total);
        centroid.count = total;
        centroid.spread = spread + other.spread + (dx * dx + dy * dy) * count * other.count / total;
        return centroid;
    }

    /** The root mean square distance of the merged points from this centroid. */
    public double getAccuracy() {
        return Math.sqrt(spread / count);
    }

    public LocationProto.PointProto toProto() {
        return LocationProto.PointProto.newBuilder().setX(x).setY(y).setAccuracy(getAccuracy()).setCount(count).build();
    }

    public static Displacement fromProto(LocationProto.PointProto proto) {
        Displacement point = new Displacement(proto.getX(), proto.getY());
        point.count = Math.max(1, proto.getCount());
        point.spread = proto.getAccuracy() * proto.getAccuracy() * point.count;
        return point;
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
