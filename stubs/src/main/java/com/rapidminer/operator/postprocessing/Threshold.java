// Stand-in for RapidMiner 5: a confidence threshold that turns two-class confidences into a crisp class.
package com.rapidminer.operator.postprocessing;

import com.rapidminer.operator.AbstractIOObject;

public class Threshold extends AbstractIOObject {

    private static final long serialVersionUID = 1L;

    private final double threshold;
    private final String zeroClass;
    private final String oneClass;

    /** Above the threshold, the one class's confidence gives the one class; otherwise the zero class. */
    public Threshold(double threshold, String zeroClass, String oneClass) {
        this.threshold = threshold;
        this.zeroClass = zeroClass;
        this.oneClass = oneClass;
    }

    public double getThreshold() {
        return threshold;
    }

    public String getZeroClass() {
        return zeroClass;
    }

    public String getOneClass() {
        return oneClass;
    }

    @Override
    public String toString() {
        return "Threshold: " + threshold + " (" + zeroClass + ": 0, " + oneClass + ": 1)";
    }
}
