// Stand-in for RapidMiner 5: an example table held in memory.
package com.rapidminer.example.table;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.SimpleExampleSet;
import com.rapidminer.operator.OperatorException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps attributes as columns by list position and keeps rows in a list, and it builds example
 * sets as views over all of its rows. In RapidMiner 5, this class extends a shared abstract table
 * class, while this stub does all column bookkeeping itself.
 */
public class MemoryExampleTable implements ExampleTable {

    private static final long serialVersionUID = 1L;

    /** Column i holds attribute i; a removed column stays as null so the other indices keep. */
    private final List<Attribute> columns = new ArrayList<Attribute>();
    private final List<DataRow> rows = new ArrayList<DataRow>();

    /** Column index = position in the list. */
    public MemoryExampleTable(List<Attribute> attributes) {
        for (Attribute attribute : attributes) {
            addAttribute(attribute);
        }
    }

    @Override
    public int addAttribute(Attribute attribute) {
        attribute.setTableIndex(columns.size());
        columns.add(attribute);
        return attribute.getTableIndex();
    }

    @Override
    public void removeAttribute(Attribute attribute) {
        int index = attribute.getTableIndex();
        if (index >= 0 && index < columns.size()) {
            columns.set(index, null);
        }
    }

    public void addDataRow(DataRow row) {
        rows.add(row);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public DataRow getDataRow(int index) {
        return rows.get(index);
    }

    public int getNumberOfAttributes() {
        return columns.size();
    }

    public Attribute findAttribute(String name) throws OperatorException {
        for (Attribute attribute : columns) {
            if (attribute != null && attribute.getName().equals(name)) {
                return attribute;
            }
        }
        throw new OperatorException("No attribute '" + name + "' in the example table.");
    }

    /** Each attribute of the map gets its role; every other column is regular. */
    public ExampleSet createExampleSet(Map<Attribute, String> specialAttributes) {
        return new SimpleExampleSet(this, specialAttributes);
    }

    public ExampleSet createExampleSet(Attribute label, Attribute weight, Attribute id) {
        Map<Attribute, String> specialAttributes = new LinkedHashMap<Attribute, String>();
        if (label != null) {
            specialAttributes.put(label, "label");
        }
        if (weight != null) {
            specialAttributes.put(weight, "weight");
        }
        if (id != null) {
            specialAttributes.put(id, "id");
        }
        return createExampleSet(specialAttributes);
    }

    /** The attributes of the columns that are in use, in column order. */
    public List<Attribute> getAttributes() {
        List<Attribute> attributes = new ArrayList<Attribute>();
        for (Attribute attribute : columns) {
            if (attribute != null) {
                attributes.add(attribute);
            }
        }
        return attributes;
    }
}
