// Stand-in for RapidMiner 5: one row of an example table; values are read and written by column.
package com.rapidminer.example.table;

import com.rapidminer.example.Attribute;

import java.io.Serializable;

public abstract class DataRow implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The value of a column; a column the row has not stored yet is missing (NaN). */
    public abstract double get(int column);

    public abstract void set(int column, double value);

    public double get(Attribute attribute) {
        return attribute.getValue(this);
    }

    public void set(Attribute attribute, double value) {
        attribute.setValue(this, value);
    }
}
