// Stand-in for RapidMiner 5: the attributes of an example set without its examples, as models keep them.
package com.rapidminer.example.set;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.ExampleTable;

public class HeaderExampleSet extends ExampleSet {

    private static final long serialVersionUID = 1L;

    public HeaderExampleSet(ExampleSet exampleSet) {
        super(exampleSet.getAttributes().clone());
    }

    @Override
    public ExampleTable getExampleTable() {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public DataRow getDataRow(int index) {
        throw new IndexOutOfBoundsException("A header example set has no examples.");
    }
}
