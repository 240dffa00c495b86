// Stand-in for RapidMiner 5: a real-valued parameter. The range is not checked.
package com.rapidminer.parameter;

public class ParameterTypeDouble extends ParameterType {

    private final double defaultValue;

    public ParameterTypeDouble(String key, String description, double min, double max, double defaultValue) {
        super(key, description);
        this.defaultValue = defaultValue;
    }

    @Override
    public String getDefaultValueAsString() {
        return Double.toString(defaultValue);
    }
}
