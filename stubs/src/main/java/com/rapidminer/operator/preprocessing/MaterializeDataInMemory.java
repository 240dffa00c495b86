// Stand-in for RapidMiner 5: copies an example set into a new memory table.
package com.rapidminer.operator.preprocessing;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeRole;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.DataRowFactory;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.parameter.UndefinedParameterError;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaterializeDataInMemory {

    /**
     * Unlike RapidMiner, where this class is an operator placed in a process, this stub cannot be
     * instantiated and offers only the static copy.
     */
    private MaterializeDataInMemory() {
    }

    /**
     * A set with the same attributes, roles, examples and values in a table of its own, so nothing
     * added to it reaches the source. Nominal attributes keep sharing their mappings.
     */
    public static ExampleSet materializeExampleSet(ExampleSet source, int dataManagement) throws UndefinedParameterError {
        List<Attribute> sourceAttributes = new ArrayList<Attribute>();
        List<Attribute> attributes = new ArrayList<Attribute>();
        Map<Attribute, String> specialAttributes = new LinkedHashMap<Attribute, String>();
        Map<Attribute, String> roles = new IdentityHashMap<Attribute, String>();
        for (Iterator<AttributeRole> it = source.getAttributes().specialAttributes(); it.hasNext();) {
            AttributeRole role = it.next();
            roles.put(role.getAttribute(), role.getSpecialName());
        }
        for (Iterator<Attribute> it = source.getAttributes().allAttributes(); it.hasNext();) {
            Attribute attribute = it.next();
            Attribute copy = AttributeFactory.createAttribute(attribute);
            copy.clearTransformations();
            sourceAttributes.add(attribute);
            attributes.add(copy);
            if (roles.containsKey(attribute)) {
                specialAttributes.put(copy, roles.get(attribute));
            }
        }
        MemoryExampleTable table = new MemoryExampleTable(attributes);
        // The dataManagement argument is ignored, so rows are always double arrays, unlike
        // RapidMiner, which builds rows of the type it is given.
        DataRowFactory factory = new DataRowFactory(DataRowFactory.TYPE_DOUBLE_ARRAY, '.');
        for (Example example : source) {
            DataRow row = factory.create(attributes.size());
            for (int i = 0; i < attributes.size(); i++) {
                row.set(attributes.get(i), example.getValue(sourceAttributes.get(i)));
            }
            table.addDataRow(row);
        }
        return table.createExampleSet(specialAttributes);
    }
}
