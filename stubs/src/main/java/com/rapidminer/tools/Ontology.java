// Stand-in for RapidMiner 5: the value types of attributes and how they nest.
package com.rapidminer.tools;

public class Ontology {

    public static final int ATTRIBUTE_VALUE = 0;
    public static final int NOMINAL = 1;
    public static final int NUMERICAL = 2;
    public static final int INTEGER = 3;
    public static final int REAL = 4;
    public static final int STRING = 5;
    public static final int BINOMINAL = 6;
    public static final int POLYNOMINAL = 7;

    /** The parent of each value type, by type number; ATTRIBUTE_VALUE is the root. */
    private static final int[] PARENTS = {-1, ATTRIBUTE_VALUE, ATTRIBUTE_VALUE, NUMERICAL, NUMERICAL, NOMINAL, NOMINAL, NOMINAL};

    private Ontology() {
    }

    /** Whether the type is the other type or lies under it. */
    public static boolean isA(int type, int superType) {
        for (int t = type; t >= 0 && t < PARENTS.length; t = PARENTS[t]) {
            if (t == superType) {
                return true;
            }
        }
        return false;
    }
}
