/*
 * Keeps a clamped 0..1 ratio for each part. getProgress weights each ratio by the part's share,
 * and the four shares sum to 100000. Example: INIT full and REAL half give 2000 + 45000 = 47000.
 */
package com.meta.download.zip;

/**
 * A task's progress on 0..100000, made of parts that each fill their own share of the scale.
 */
class ProgressReporter {
    enum Type {
        /** Setting up: the size request, an encoded zip's tail. */
        INIT(2000),
        /** Creeps on while nothing real moves, so the caller sees life before the data flows. */
        FAKE(3000),
        /** Bytes downloaded. */
        REAL(90000),
        /** An encoded zip's entries written and files rebuilt. */
        EXT(5000);

        final long share;

        Type(long share) {
            this.share = share;
        }
    }

    private final double[] ratios = new double[Type.values().length];

    synchronized void setRatio(Type type, double ratio) {
        // Clamping keeps each part within its share, so the total never passes 100000.
        ratios[type.ordinal()] = Math.max(0, Math.min(1, ratio));
    }

    /** Moves the part on by so many points of the scale. */
    synchronized void advance(Type type, long points) {
        // Example: advance(FAKE, 300) adds 300/3000 = 0.1 to the FAKE ratio.
        setRatio(type, ratios[type.ordinal()] + points / (double) type.share);
    }

    synchronized long getProgress() {
        long progress = 0;
        for (Type type : Type.values()) {
            // Each part is truncated to a whole point before summing.
            progress += (long) (type.share * ratios[type.ordinal()]);
        }
        return progress;
    }
}
