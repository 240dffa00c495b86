// Stand-in for RapidMiner 5: the examples of an example set drawn by a mapping, or those never drawn.
package com.rapidminer.example.set;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.tools.RandomGenerator;

import java.util.Arrays;

public class MappedExampleSet extends ParentExampleSet {

    private static final long serialVersionUID = 1L;

    /**
     * With useMappedExamples the view holds the parent's examples at the mapping's positions,
     * repeats included; otherwise the examples the mapping never names, in the parent's order.
     */
    public MappedExampleSet(ExampleSet parent, int[] mapping, boolean useMappedExamples) {
        super(parent, parent.getAttributes().clone(), useMappedExamples ? mapping.clone() : notMapped(parent.size(), mapping));
    }

    private static int[] notMapped(int size, int[] mapping) {
        boolean[] drawn = new boolean[size];
        for (int row : mapping) {
            drawn[row] = true;
        }
        int[] rows = new int[size];
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (!drawn[i]) {
                rows[count++] = i;
            }
        }
        return Arrays.copyOf(rows, count);
    }

    /** size draws with replacement, every example equally likely; sorted. */
    public static int[] createBootstrappingMapping(ExampleSet exampleSet, int size, RandomGenerator random) {
        int[] mapping = new int[size];
        for (int i = 0; i < size; i++) {
            mapping[i] = random.nextInt(exampleSet.size());
        }
        Arrays.sort(mapping);
        return mapping;
    }

    /** size draws with replacement, each example in proportion to its weight; sorted. */
    public static int[] createWeightedBootstrappingMapping(ExampleSet exampleSet, int size, RandomGenerator random) {
        Attribute weight = exampleSet.getAttributes().getWeight();
        double[] cumulative = new double[exampleSet.size()];
        double sum = 0.0d;
        for (int i = 0; i < cumulative.length; i++) {
            sum += exampleSet.getExample(i).getValue(weight);
            cumulative[i] = sum;
        }
        int[] mapping = new int[size];
        for (int i = 0; i < size; i++) {
            int index = Arrays.binarySearch(cumulative, random.nextDouble() * sum);
            mapping[i] = Math.min(index < 0 ? -index - 1 : index, cumulative.length - 1);
        }
        Arrays.sort(mapping);
        return mapping;
    }
}
