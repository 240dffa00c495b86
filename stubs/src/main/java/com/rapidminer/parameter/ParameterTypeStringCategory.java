// Stand-in for RapidMiner 5: a choice among strings, read as the chosen string.
package com.rapidminer.parameter;

public class ParameterTypeStringCategory extends ParameterType {

    private final String defaultValue;

    public ParameterTypeStringCategory(String key, String description, String[] values, String defaultValue) {
        super(key, description);
        this.defaultValue = defaultValue;
    }

    @Override
    public String getDefaultValueAsString() {
        return defaultValue;
    }
}
