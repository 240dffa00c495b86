// Stand-in for RapidMiner 5: a data row holding its values in a double array, by column index.
package com.rapidminer.example.table;

import java.util.Arrays;

public class DoubleArrayDataRow extends DataRow {

    private static final long serialVersionUID = 1L;

    private double[] values;

    public DoubleArrayDataRow(double[] values) {
        this.values = values;
    }

    @Override
    public double get(int column) {
        return column < values.length ? values[column] : Double.NaN;
    }

    @Override
    public void set(int column, double value) {
        if (column >= values.length) {
            int oldLength = values.length;
            values = Arrays.copyOf(values, column + 1);
            Arrays.fill(values, oldLength, values.length, Double.NaN);
        }
        values[column] = value;
    }
}
