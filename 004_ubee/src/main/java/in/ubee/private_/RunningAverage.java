/*
 * Accumulates a sum and a count to give a mean, with instances reused through RunningAveragePool
 * via obtain and release.
 */
package in.ubee.private_;

public class RunningAverage {

    private double sum;
    private int count;

    RunningAverage() {
        reset();
    }

    public void release() {
        RunningAveragePool.getPool().release(this);
    }

    public static RunningAverage obtain() {
        RunningAverage avg = RunningAveragePool.getPool().obtain();
        // Pooled instances keep their old sum and count, so obtain clears them first.
        avg.reset();
        return avg;
    }

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void add(double newVal) {
        sum += newVal;
        count++;
    }

    public void merge(RunningAverage other) {
        sum += other.sum;
        count += other.count;
    }

    /**
     * Adding 2 and 4 gives 3.0; with no values the result is 0.0 / 0, which is NaN.
     */
    public double average() {
        return sum / count;
    }
}
