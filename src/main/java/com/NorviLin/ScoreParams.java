/*
 * An immutable holder of the ten tuning numbers. Every field is final and set once in the
 * constructor, so an instance passed through a scoring run cannot change under it. No argument
 * gets a range check.
 */
package com.NorviLin;

/** One consistent copy of the status ad score tuning (AppConfig score* values) for a StatusAdsEvaluator run. */
final class ScoreParams {
    final double threshold;
    final double durationExponent;
    final double scoreExponent;
    final double impressionExponent;
    final double remainderFactor;
    final double viewCountExponent;
    final double primaryKindWeight;
    final double secondaryKindWeight;
    final double primaryValueWeight;
    final double secondaryValueWeight;

    /**
     * All arguments are positional doubles, so swapping two of them still compiles; keep every
     * call site in the same order as the fields.
     */
    ScoreParams(double threshold, double durationExponent, double scoreExponent, double impressionExponent, double remainderFactor,
                double viewCountExponent, double primaryKindWeight, double secondaryKindWeight, double primaryValueWeight, double secondaryValueWeight) {
        this.threshold = threshold;
        this.durationExponent = durationExponent;
        this.scoreExponent = scoreExponent;
        this.impressionExponent = impressionExponent;
        this.remainderFactor = remainderFactor;
        this.viewCountExponent = viewCountExponent;
        this.primaryKindWeight = primaryKindWeight;
        this.secondaryKindWeight = secondaryKindWeight;
        this.primaryValueWeight = primaryValueWeight;
        this.secondaryValueWeight = secondaryValueWeight;
    }
}
