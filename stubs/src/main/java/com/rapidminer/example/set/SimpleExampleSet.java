// Stand-in for RapidMiner 5: an example set over all rows of a memory example table.
package com.rapidminer.example.set;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.ExampleTable;
import com.rapidminer.example.table.MemoryExampleTable;

import java.util.Map;

public class SimpleExampleSet extends ExampleSet {

    private static final long serialVersionUID = 1L;

    private final ExampleTable table;

    /** The table's attributes in column order: those in the map get their role, the others are regular. */
    public SimpleExampleSet(MemoryExampleTable table, Map<Attribute, String> specialAttributes) {
        super(new Attributes());
        this.table = table;
        for (Attribute attribute : table.getAttributes()) {
            String role = specialAttributes.get(attribute);
            if (role == null) {
                getAttributes().addRegular(attribute);
            } else {
                getAttributes().setSpecialAttribute(attribute, role);
            }
        }
    }

    @Override
    public ExampleTable getExampleTable() {
        return table;
    }

    @Override
    public int size() {
        return table.size();
    }

    @Override
    public DataRow getDataRow(int index) {
        return table.getDataRow(index);
    }
}
