/*
 * Keeps a running sum and count of weights so their mean can be read. Instances are reused through
 * a shared pool: obtain resets a pooled instance before returning it, and recycle hands it back.
 */
package in.ubee.private_;

public class Accumulator {

    private double sum;
    private int count;

    // Creation && Recycling {{{

    Accumulator() {
        reset();
    }

    public void recycle() {
        AccumulatorPool.getPool().release(this);
    }

    public static Accumulator obtain() {
        final Accumulator instance = AccumulatorPool.getPool().obtain();
        instance.reset();
        return instance;
    }

    // }}}

    // Functions {{{

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void add(double weight) {
        sum += weight;
        count++;
    }

    public void merge(Accumulator other) {
        this.sum += other.sum;
        this.count += other.count;
    }

    public double average() {
        // An accumulator with no weights gives NaN, because 0.0 divided by 0 is NaN in double
        // arithmetic.
        return sum / count;
    }

    // }}}
}
