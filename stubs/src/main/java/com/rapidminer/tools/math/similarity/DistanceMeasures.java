// Stand-in for RapidMiner 5: the numerical distance measures an operator can choose from.
package com.rapidminer.tools.math.similarity;

import com.rapidminer.operator.Operator;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeCategory;

import java.util.ArrayList;
import java.util.List;

public class DistanceMeasures {

    public static final String PARAMETER_NUMERICAL_MEASURE = "numerical_measure";

    public static final String[] NUMERICAL_MEASURES = {"EuclideanDistance", "ManhattanDistance", "ChebychevDistance", "CamberraDistance"};

    private DistanceMeasures() {
    }

    /**
     * Offers only the numerical measure choice, unlike RapidMiner, whose list also holds the
     * measure type and the mixed, nominal and divergence measure choices.
     */
    public static List<ParameterType> getParameterTypes(Operator operator) {
        List<ParameterType> types = new ArrayList<ParameterType>();
        ParameterType type = new ParameterTypeCategory(PARAMETER_NUMERICAL_MEASURE, "Select measure", NUMERICAL_MEASURES, 0);
        type.setExpert(false);
        types.add(type);
        return types;
    }

    /** The measure at the index of NUMERICAL_MEASURES. */
    static DistanceMeasure createMeasure(int index) {
        switch (index) {
            case 0:
                return new Minkowski(2);
            case 1:
                return new Minkowski(1);
            case 2:
                return new Minkowski(Double.POSITIVE_INFINITY);
            case 3:
                return new Camberra();
            default:
                throw new IllegalArgumentException("No distance measure " + index);
        }
    }

    /** (sum |a-b|^p)^(1/p); p = infinity gives the largest |a-b|. */
    private static class Minkowski extends DistanceMeasure {

        private static final long serialVersionUID = 1L;

        private final double p;

        Minkowski(double p) {
            this.p = p;
        }

        @Override
        public double calculateDistance(double[] value1, double[] value2) {
            double sum = 0.0d;
            for (int i = 0; i < value1.length; i++) {
                double d = Math.abs(value1[i] - value2[i]);
                sum = Double.isInfinite(p) ? Math.max(sum, d) : sum + Math.pow(d, p);
            }
            return Double.isInfinite(p) ? sum : Math.pow(sum, 1.0d / p);
        }
    }

    /** sum |a-b| / |a+b|. */
    private static class Camberra extends DistanceMeasure {

        private static final long serialVersionUID = 1L;

        @Override
        public double calculateDistance(double[] value1, double[] value2) {
            double sum = 0.0d;
            for (int i = 0; i < value1.length; i++) {
                sum += Math.abs(value1[i] - value2[i]) / Math.abs(value1[i] + value2[i]);
            }
            return sum;
        }
    }
}
