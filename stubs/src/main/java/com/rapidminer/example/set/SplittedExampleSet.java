// Stand-in for RapidMiner 5: an example set split into subsets, of which some are selected at a time.
package com.rapidminer.example.set;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.tools.RandomGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SplittedExampleSet extends ParentExampleSet {

    private static final long serialVersionUID = 1L;

    public static final String[] SAMPLING_NAMES = {"linear sampling", "shuffled sampling", "stratified sampling"};
    public static final int LINEAR_SAMPLING = 0;
    public static final int SHUFFLED_SAMPLING = 1;
    public static final int STRATIFIED_SAMPLING = 2;

    /** The subset of each example of the parent. */
    private final int[] partition;

    /** k subsets of (nearly) equal size, e.g. for a k-fold cross-validation. */
    public SplittedExampleSet(ExampleSet exampleSet, int numberOfSubsets, int samplingType, boolean useLocalRandomSeed, int localRandomSeed) {
        this(exampleSet, equalRatios(numberOfSubsets), samplingType, useLocalRandomSeed, localRandomSeed);
    }

    /** Subset 0 holds the share splitRatio, subset 1 the rest. */
    public SplittedExampleSet(ExampleSet exampleSet, double splitRatio, int samplingType, boolean useLocalRandomSeed, int localRandomSeed) {
        this(exampleSet, new double[]{splitRatio, 1.0d - splitRatio}, samplingType, useLocalRandomSeed, localRandomSeed);
    }

    /** Subset i holds the share ratios[i]; all subsets are selected at first. */
    public SplittedExampleSet(ExampleSet exampleSet, double[] ratios, int samplingType, boolean useLocalRandomSeed, int localRandomSeed) {
        super(exampleSet, exampleSet.getAttributes().clone(), allRows(exampleSet));
        Random random = useLocalRandomSeed ? new RandomGenerator(localRandomSeed) : RandomGenerator.getGlobalRandomGenerator();
        Integer[] order = order(exampleSet, samplingType, random);
        partition = new int[order.length];
        double cumulative = 0.0d;
        int start = 0;
        for (int subset = 0; subset < ratios.length; subset++) {
            cumulative += ratios[subset];
            int end = subset == ratios.length - 1 ? order.length : (int) Math.round(order.length * cumulative);
            for (int i = start; i < end; i++) {
                partition[order[i]] = subset;
            }
            start = Math.max(start, end);
        }
    }

    private static double[] equalRatios(int numberOfSubsets) {
        double[] ratios = new double[numberOfSubsets];
        Arrays.fill(ratios, 1.0d / numberOfSubsets);
        return ratios;
    }

    /**
     * The order in which the examples are cut into subsets: as they are, shuffled, or stratified.
     * Stratified orders the examples of each class (shuffled) by their relative position within
     * the class, so every stretch of the order holds the classes in proportion.
     */
    private static Integer[] order(ExampleSet exampleSet, int samplingType, Random random) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < exampleSet.size(); i++) {
            rows.add(i);
        }
        Attribute label = exampleSet.getAttributes().getLabel();
        if (samplingType == SHUFFLED_SAMPLING || (samplingType == STRATIFIED_SAMPLING && (label == null || !label.isNominal()))) {
            Collections.shuffle(rows, random);
        } else if (samplingType == STRATIFIED_SAMPLING) {
            Map<Double, List<Integer>> classes = new LinkedHashMap<Double, List<Integer>>();
            for (int row : rows) {
                double value = exampleSet.getExample(row).getValue(label);
                if (!classes.containsKey(value)) {
                    classes.put(value, new ArrayList<Integer>());
                }
                classes.get(value).add(row);
            }
            final double[] position = new double[rows.size()];
            for (List<Integer> members : classes.values()) {
                Collections.shuffle(members, random);
                for (int rank = 0; rank < members.size(); rank++) {
                    position[members.get(rank)] = (rank + 0.5d) / members.size();
                }
            }
            Collections.sort(rows, (a, b) -> Double.compare(position[a], position[b]));
        } else if (samplingType != LINEAR_SAMPLING) {
            throw new IllegalArgumentException("Unknown sampling type " + samplingType);
        }
        return rows.toArray(new Integer[0]);
    }

    public void selectSingleSubset(int index) {
        select(index, true);
    }

    public void selectAllSubsetsBut(int index) {
        select(index, false);
    }

    private void select(int index, boolean only) {
        int count = 0;
        int[] rows = new int[partition.length];
        for (int i = 0; i < partition.length; i++) {
            if ((partition[i] == index) == only) {
                rows[count++] = i;
            }
        }
        setRows(Arrays.copyOf(rows, count));
    }
}
