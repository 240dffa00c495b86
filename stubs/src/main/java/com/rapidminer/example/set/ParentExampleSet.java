// Stand-in for RapidMiner 5: a view of some rows of another example set, in an order of its own.
package com.rapidminer.example.set;

import com.rapidminer.example.Attributes;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.ExampleTable;

public abstract class ParentExampleSet extends ExampleSet {

    private static final long serialVersionUID = 1L;

    private final ExampleSet parent;
    /** Positions in the parent of the examples of this view. */
    private int[] rows;

    protected ParentExampleSet(ExampleSet parent, Attributes attributes, int[] rows) {
        super(attributes);
        this.parent = parent;
        this.rows = rows;
    }

    protected void setRows(int[] rows) {
        this.rows = rows;
    }

    @Override
    public ExampleTable getExampleTable() {
        return parent.getExampleTable();
    }

    @Override
    public int size() {
        return rows.length;
    }

    @Override
    public DataRow getDataRow(int index) {
        return parent.getDataRow(rows[index]);
    }

    protected static int[] allRows(ExampleSet exampleSet) {
        int[] rows = new int[exampleSet.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        return rows;
    }
}
