// Stand-in for RapidMiner 5: one example of an example set, a data row read through the set's attributes.
package com.rapidminer.example;

import com.rapidminer.example.table.DataRow;

public class Example {

    private final DataRow row;
    private final ExampleSet exampleSet;

    public Example(DataRow row, ExampleSet exampleSet) {
        this.row = row;
        this.exampleSet = exampleSet;
    }

    public Attributes getAttributes() {
        return exampleSet.getAttributes();
    }

    /** NaN is a missing value; a nominal value is its mapping index. */
    public double getValue(Attribute attribute) {
        return attribute.getValue(row);
    }

    public void setValue(Attribute attribute, double value) {
        attribute.setValue(row, value);
    }

    public void setValue(Attribute attribute, String nominalValue) {
        setValue(attribute, attribute.getMapping().mapString(nominalValue));
    }

    public double getNumericalValue(Attribute attribute) {
        return getValue(attribute);
    }

    /** A missing value reads as "?"; a numerical value is written out as a number. */
    public String getNominalValue(Attribute attribute) {
        // RapidMiner throws AttributeTypeException for any non-nominal attribute; this stub gives
        // "?" or the number as text.
        double value = getValue(attribute);
        if (Double.isNaN(value)) {
            return "?";
        }
        return attribute.isNominal() ? attribute.getMapping().mapIndex((int) value) : Double.toString(value);
    }

    public double getLabel() {
        return getValue(getAttributes().getLabel());
    }

    public double getPredictedLabel() {
        return getValue(getAttributes().getPredictedLabel());
    }

    public void setPredictedLabel(double value) {
        setValue(getAttributes().getPredictedLabel(), value);
    }

    public double getId() {
        return getValue(getAttributes().getId());
    }

    /** The confidence attribute of a class has the role "confidence_" + class; without one it is missing. */
    public double getConfidence(String classValue) {
        Attribute confidence = getAttributes().getSpecial(Attributes.CONFIDENCE_NAME + "_" + classValue);
        return confidence == null ? Double.NaN : getValue(confidence);
    }

    public void setConfidence(String classValue, double confidence) {
        Attribute attribute = getAttributes().getSpecial(Attributes.CONFIDENCE_NAME + "_" + classValue);
        if (attribute == null) {
            throw new IllegalArgumentException("No confidence attribute for class '" + classValue + "'.");
        }
        setValue(attribute, confidence);
    }
}
