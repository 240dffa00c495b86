// Stand-in for RapidMiner 5: the string <-> index mapping of a nominal attribute.
package com.rapidminer.example.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class here; RapidMiner's NominalMapping is an interface.
 */
public class NominalMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> values = new ArrayList<String>();
    private final Map<String, Integer> indices = new HashMap<String, Integer>();

    /** Returns the index of the value, adding it with the next index when it is new. */
    public int mapString(String value) {
        Integer index = indices.get(value);
        if (index == null) {
            index = values.size();
            values.add(value);
            indices.put(value, index);
        }
        return index;
    }

    public String mapIndex(int index) {
        if (index < 0 || index >= values.size()) {
            throw new IllegalArgumentException("No nominal value with index " + index + " in " + values);
        }
        return values.get(index);
    }

    /** Returns the index of the value, or -1 when it is not mapped; adds nothing. */
    public int getIndex(String value) {
        Integer index = indices.get(value);
        return index == null ? -1 : index;
    }

    public int size() {
        return values.size();
    }

    public List<String> getValues() {
        return new ArrayList<String>(values);
    }
}
