// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): the attributes an example set is expected to have.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.example.ExampleSet;

import java.util.ArrayList;
import java.util.List;

public class ExampleSetMetaData extends MetaData {

    private final List<AttributeMetaData> attributes = new ArrayList<AttributeMetaData>();
    private boolean superset;

    public ExampleSetMetaData() {
        super(ExampleSet.class);
    }

    public void clearRegular() {
        List<AttributeMetaData> special = new ArrayList<AttributeMetaData>();
        for (AttributeMetaData amd : attributes) {
            if (amd.isSpecial()) {
                special.add(amd);
            }
        }
        attributes.clear();
        attributes.addAll(special);
    }

    public AttributeMetaData getLabelMetaData() {
        for (AttributeMetaData amd : attributes) {
            if ("label".equals(amd.getRole())) {
                return amd;
            }
        }
        return null;
    }

    public AttributeMetaData addAttribute(AttributeMetaData amd) {
        attributes.add(amd);
        return amd;
    }

    /** The set may hold more attributes than listed. */
    public void attributesAreSuperset() {
        superset = true;
    }
}
