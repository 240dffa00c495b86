// Stand-in for RapidMiner 5: a text parameter; an optional one reads as null while unset.
package com.rapidminer.parameter;

public class ParameterTypeString extends ParameterType {

    private final boolean optional;

    public ParameterTypeString(String key, String description) {
        this(key, description, false);
    }

    public ParameterTypeString(String key, String description, boolean optional) {
        super(key, description);
        this.optional = optional;
    }

    public ParameterTypeString(String key, String description, boolean optional, boolean expert) {
        this(key, description, optional);
        setExpert(expert);
    }

    public boolean isOptional() {
        return optional;
    }

    @Override
    public String getDefaultValueAsString() {
        return null;
    }
}
