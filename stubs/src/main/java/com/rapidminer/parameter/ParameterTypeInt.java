// Stand-in for RapidMiner 5: an integer parameter; it may have no default. The range is not checked.
package com.rapidminer.parameter;

public class ParameterTypeInt extends ParameterType {

    private final Integer defaultValue;

    public ParameterTypeInt(String key, String description, int min, int max) {
        this(key, description, min, max, null);
    }

    public ParameterTypeInt(String key, String description, int min, int max, int defaultValue) {
        this(key, description, min, max, Integer.valueOf(defaultValue));
    }

    private ParameterTypeInt(String key, String description, int min, int max, Integer defaultValue) {
        super(key, description);
        this.defaultValue = defaultValue;
    }

    @Override
    public String getDefaultValueAsString() {
        return defaultValue == null ? null : defaultValue.toString();
    }
}
