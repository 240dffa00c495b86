// Stand-in for RapidMiner 5: creates attributes; a new attribute has no column until a table adds it.
package com.rapidminer.example.table;

import com.rapidminer.example.Attribute;

public class AttributeFactory {

    private AttributeFactory() {
    }

    public static Attribute createAttribute(String name, int valueType) {
        // One plain class; RapidMiner builds a subclass per type.
        return new Attribute(name, valueType);
    }

    /** A copy of the attribute named functionName(name), with its type and mapping, without a column. */
    public static Attribute createAttribute(Attribute attribute, String functionName) {
        Attribute copy = (Attribute) attribute.clone();
        copy.setName(functionName + "(" + attribute.getName() + ")");
        copy.setTableIndex(-1);
        return copy;
    }

    /** A copy with the same name, type and mapping that reads the same column. */
    public static Attribute createAttribute(Attribute attribute) {
        return (Attribute) attribute.clone();
    }
}
