/*
 * Mutable point with x, y and z coordinates, an accuracy and a count. Instances are reused through
 * PointPool instead of being allocated each time.
 */
package in.ubee.private_;

/**
 * Point object with x,y,z values pooled through PointPool.
 */
public class PooledPoint {

    // Instance variables

    private float x;
    private float y;
    private float z;
    private double accuracy;
    private int count;

    PooledPoint() {
    }

    // Creation && Recycling {{{

    public static PooledPoint obtain() {
        // Fields are not reset here, so a reused point keeps its previous user's values until each
        // setter is called.
        return PointPool.getPool().obtain();
    }

    public void recycle() {
        PointPool.getPool().release(this);
    }

    public Vector3 toVector3() {
        // Only the coordinates are carried over; accuracy and count are not part of the vector.
        return Vector3.of(x, y, z);
    }

    // }}}

    // Getters && Setters {{{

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

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // }}}
}
