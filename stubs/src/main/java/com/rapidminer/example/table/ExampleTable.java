// Stand-in for RapidMiner 5: the rows and columns that example sets are views of.
package com.rapidminer.example.table;

import com.rapidminer.example.Attribute;

import java.io.Serializable;

public interface ExampleTable extends Serializable {

    /** Adds a column for the attribute and binds the attribute to it; no example set's attributes change. */
    int addAttribute(Attribute attribute);

    /** Frees the attribute's column; views that still hold the attribute keep reading its values. */
    void removeAttribute(Attribute attribute);

    int size();

    DataRow getDataRow(int index);
}
