package in.ubee.obfuscated;

public enum LocationType {
    COARSE, FINE;

    // merges two location types, FINE winning over COARSE
    public static LocationType merge(final LocationType t1,
                                     final LocationType t2) {
        // A null argument yields the other one, so two nulls give null.
        if (t1 == null)
            return t2;
        else if (t2 == null)
            return t1;
        return t1 == FINE || t2 == FINE ? FINE : COARSE;
    }
}
