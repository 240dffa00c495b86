// Stand-in for RapidMiner 5: a boolean parameter.
package com.rapidminer.parameter;

public class ParameterTypeBoolean extends ParameterType {

    private final boolean defaultValue;

    public ParameterTypeBoolean(String key, String description, boolean defaultValue) {
        super(key, description);
        this.defaultValue = defaultValue;
    }

    @Override
    public String getDefaultValueAsString() {
        return Boolean.toString(defaultValue);
    }
}
