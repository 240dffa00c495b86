// Stand-in for RapidMiner 5: an attribute and its role in an example set (null for a regular one).
package com.rapidminer.example;

import java.io.Serializable;

public class AttributeRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Attribute attribute;
    private final String specialName;

    public AttributeRole(Attribute attribute, String specialName) {
        this.attribute = attribute;
        this.specialName = specialName;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public String getSpecialName() {
        return specialName;
    }

    public boolean isSpecial() {
        return specialName != null;
    }
}
