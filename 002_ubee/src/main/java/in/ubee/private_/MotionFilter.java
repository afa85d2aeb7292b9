/*
 * Low-pass filters accelerometer readings into a gravity vector and tracks its magnitude and
 * latest change.
 */
package in.ubee.private_;

public class MotionFilter {
    private double magnitude;
    private static double magnitudeDelta;
    private float gravityX;
    private float gravityY;
    private float gravityZ;
    private long lastTime;

    public void update(float accelX, float accelY, float accelZ, long eventTime) {
        double prevMagnitude = Math.sqrt(this.gravityX * this.gravityX + this.gravityY * this.gravityY + this.gravityZ * this.gravityZ);
        // The weight of the new reading grows with the time since the last update: a gap of 23
        // time units gives 0.5, and a gap of 0 leaves gravity unchanged. With lastTime starting at
        // 0, the first update takes nearly all of the reading.
        float decayFactor = 1.0F / (1.0F + (float)(eventTime - this.lastTime) / 23.0F);
        decayFactor = 1.0F - decayFactor;
        this.gravityX = (1.0F - decayFactor) * this.gravityX + decayFactor * accelX;
        this.gravityY = (1.0F - decayFactor) * this.gravityY + decayFactor * accelY;
        this.gravityZ = (1.0F - decayFactor) * this.gravityZ + decayFactor * accelZ;
        this.magnitude = Math.sqrt(this.gravityX * this.gravityX + this.gravityY * this.gravityY + this.gravityZ * this.gravityZ);
        // Stored in a static field, so it holds the change from the most recent update of any
        // instance.
        magnitudeDelta = this.magnitude - prevMagnitude;
        this.lastTime = eventTime;
    }

    public static double getMagnitudeDelta() {
        return magnitudeDelta;
    }

    public double getMagnitude() {
        return this.magnitude;
    }

    public float getGravityZ() {
        return this.gravityZ;
    }

    public long getLastTime() {
        return this.lastTime;
    }
}
