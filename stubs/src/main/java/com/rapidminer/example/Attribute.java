// Stand-in for RapidMiner 5: an attribute, a named and typed column of an example table.
package com.rapidminer.example;

import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.NominalMapping;
import com.rapidminer.tools.Ontology;

import java.io.Serializable;

public class Attribute implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;
    private final int valueType;
    private int tableIndex = -1;
    private NominalMapping mapping;
    /**
     * Set on the views of a remapped example set: the column stores indices of this mapping, which
     * are read and written as indices of the attribute's own mapping.
     */
    private NominalMapping columnMapping;

    public Attribute(String name, int valueType) {
        this.name = name;
        this.valueType = valueType;
        if (isNominal()) {
            mapping = new NominalMapping();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValueType() {
        return valueType;
    }

    public boolean isNominal() {
        return Ontology.isA(valueType, Ontology.NOMINAL);
    }

    public boolean isNumerical() {
        return Ontology.isA(valueType, Ontology.NUMERICAL);
    }

    public NominalMapping getMapping() {
        if (mapping == null) {
            // RapidMiner's own numerical attributes throw UnsupportedOperationException here; this
            // stub throws IllegalStateException instead.
            throw new IllegalStateException("Attribute '" + name + "' is numerical: it has no nominal mapping.");
        }
        return mapping;
    }

    /** The attribute then shares the given mapping. */
    public void setMapping(NominalMapping mapping) {
        this.mapping = mapping;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    /**
     * A copy reading the same column whose values are indices of the target mapping, translated by
     * their strings; a string the target lacks reads as missing.
     */
    public Attribute remapTo(NominalMapping target) {
        Attribute copy = (Attribute) clone();
        if (columnMapping == null) {
            copy.columnMapping = mapping;
        }
        copy.mapping = target;
        if (copy.columnMapping == target) {
            copy.columnMapping = null;
        }
        return copy;
    }

    /** Drops a remapping, so the attribute reads the raw column values. */
    public void clearTransformations() {
        columnMapping = null;
    }

    public double getValue(DataRow row) {
        double value = row.get(tableIndex);
        if (columnMapping == null || Double.isNaN(value)) {
            return value;
        }
        int index = mapping.getIndex(columnMapping.mapIndex((int) value));
        return index < 0 ? Double.NaN : index;
    }

    public void setValue(DataRow row, double value) {
        if (columnMapping != null && !Double.isNaN(value)) {
            value = columnMapping.mapString(mapping.mapIndex((int) value));
        }
        row.set(tableIndex, value);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
