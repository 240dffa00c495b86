// Stand-in for RapidMiner 5: a reported number.
package com.rapidminer.operator;

public abstract class ValueDouble extends Value {

    /**
     * The documentationOnly flag is dropped, unlike in RapidMiner, whose Value keeps it.
     */
    public ValueDouble(String key, String description, boolean documentationOnly) {
        super(key, description);
    }

    public abstract double getDoubleValue();

    @Override
    public Object getValue() {
        return getDoubleValue();
    }
}
