// Stand-in for RapidMiner 5: creates empty data rows (every value missing) of a given width.
package com.rapidminer.example.table;

import java.util.Arrays;

public class DataRowFactory {

    public static final int TYPE_DOUBLE_ARRAY = 0;

    private final int type;

    public DataRowFactory(int type, char decimalPointCharacter) {
        // RapidMiner offers more row types; here they throw.
        if (type != TYPE_DOUBLE_ARRAY) {
            throw new IllegalArgumentException("Only double array data rows are offered, not type " + type);
        }
        this.type = type;
    }

    public DataRow create(int size) {
        double[] values = new double[size];
        Arrays.fill(values, Double.NaN);
        return new DoubleArrayDataRow(values);
    }
}
