// Stand-in for RapidMiner 5: a distance between numerical vectors.
package com.rapidminer.tools.math.similarity;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;

import java.io.Serializable;

public abstract class DistanceMeasure implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The distance between the example's regular attribute values, in their order, and the values. */
    public double calculateDistance(Example example, double[] values) {
        double[] exampleValues = new double[values.length];
        int i = 0;
        for (Attribute attribute : example.getAttributes()) {
            exampleValues[i++] = example.getValue(attribute);
        }
        return calculateDistance(exampleValues, values);
    }

    public abstract double calculateDistance(double[] value1, double[] value2);
}
