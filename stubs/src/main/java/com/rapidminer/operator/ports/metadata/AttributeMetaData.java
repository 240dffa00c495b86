// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): what an attribute is expected to be.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.tools.Ontology;

/**
 * Keeps only name, role, value type, mean and set relation, unlike RapidMiner's class, which also
 * describes value sets, value ranges and missing values.
 */
public class AttributeMetaData {

    private String name;
    private String role;
    private int valueType;
    private MeanMetaData mean = new MeanMetaData();
    private SetRelation valueSetRelation = SetRelation.EQUAL;

    public AttributeMetaData(String name, int valueType, String role) {
        this.name = name;
        this.valueType = valueType;
        this.role = role;
    }

    public AttributeMetaData copy() {
        AttributeMetaData copy = new AttributeMetaData(name, valueType, role);
        copy.mean = mean.copy();
        copy.valueSetRelation = valueSetRelation;
        return copy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    /** An empty role (or null) means regular. */
    public void setRole(String role) {
        this.role = role;
    }

    public boolean isSpecial() {
        return role != null && !role.isEmpty();
    }

    public boolean isNumerical() {
        return Ontology.isA(valueType, Ontology.NUMERICAL);
    }

    public void setType(int valueType) {
        this.valueType = valueType;
    }

    public MeanMetaData getMean() {
        return mean;
    }

    public void setValueSetRelation(SetRelation valueSetRelation) {
        this.valueSetRelation = valueSetRelation;
    }
}
