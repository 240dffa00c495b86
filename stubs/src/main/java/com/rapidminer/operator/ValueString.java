// Stand-in for RapidMiner 5: a reported text value.
package com.rapidminer.operator;

public abstract class ValueString extends Value {

    /**
     * The documentationOnly flag is dropped, unlike in RapidMiner, whose Value keeps it.
     */
    public ValueString(String key, String description, boolean documentationOnly) {
        super(key, description);
    }

    public abstract String getStringValue();

    @Override
    public Object getValue() {
        return getStringValue();
    }
}
